/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 * It keeps the pace of the audio it reads: a finite medium plays, and ends, in real time.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The playing logic of the stand-in (not ExoPlayer API).
 *
 * <p>{@link #prepare} starts one daemon reading thread. It opens the source's URI with the source's
 * data source factory and reads the body, discarding the bytes after handing each chunk to the
 * renderers (none for {@link SimpleExoPlayer}). Nothing is decoded or played, but the audio time of
 * the bytes read is counted from their MPEG audio frame headers ({@link AudioClock}), and reading
 * keeps at most {@link #READ_AHEAD_MS} ahead of the time played: the real time since READY, counted
 * while playWhenReady is true. A live stream, which arrives at that pace, is read as it arrives.
 *
 * <p>States: prepare gives {@link Player#STATE_BUFFERING}; the first bytes read give
 * {@link Player#STATE_READY}; the end of a finite body gives {@link Player#STATE_ENDED} once the
 * time played reaches the audio time read, except for a looping source, which is then opened again
 * at once (after {@link #LOOP_PAUSE_MS} when its pass held no audio frames; a looping pass that
 * read nothing ends instead). Reading only goes on while playWhenReady is true; with false the thread
 * waits, so READY is first reached with playWhenReady true. An IOException while opening or
 * reading (an HTTP status outside 2xx included) becomes an {@link ExoPlaybackException} of type
 * {@link ExoPlaybackException#TYPE_SOURCE}, reported through onPlayerError and followed by
 * {@link Player#STATE_IDLE}; an exception thrown by a renderer ends the reading the same way
 * (a RuntimeException as {@link ExoPlaybackException#TYPE_UNEXPECTED}).
 *
 * <p>Listener calls are posted to the main looper and carry the playWhenReady and state of the
 * moment they were posted; {@link #getPlaybackState()} changes when the event is posted. A change
 * of playWhenReady is reported with the current state (also when IDLE). {@link #stop()} and
 * {@link #release()} report nothing and drop the events posted before them that have not run
 * yet; a new prepare drops the not yet run events of the previous reading thread. The reading
 * thread ends at its next check after a stop, release or new prepare (after the read in progress
 * returns: at once for a flowing stream, at most after the 8 s HTTP read timeout for a silent one),
 * and calls no renderer after it has seen it.
 */
class StandInPlayer implements ExoPlayer {

    /** Pause before a looping source whose pass held no audio frames is opened again. */
    static final long LOOP_PAUSE_MS = 250;

    /** How far reading may run ahead of the time played. */
    static final long READ_AHEAD_MS = 2000;

    private static final int CHUNK_SIZE = 16 * 1024;

    private final Renderer[] renderers;
    private final LoadControl loadControl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners =
            new CopyOnWriteArraySet<>();

    private final Object lock = new Object();
    // Guarded by lock.
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;
    /** Bumped by prepare, stop and release: a reader of an older session is dead. */
    private int session;
    /** Bumped by stop and release: events posted before are dropped. */
    private int stops;
    /** The time played in this session before {@link #countingSince}. */
    private long playedNanos;
    /** System.nanoTime() when the time played last began to count, or -1 while it does not. */
    private long countingSince = -1;

    StandInPlayer(Renderer[] renderers, LoadControl loadControl) {
        this.renderers = renderers == null ? new Renderer[0] : renderers.clone();
        this.loadControl = loadControl;
    }

    // Player

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        synchronized (lock) {
            if (released || this.playWhenReady == playWhenReady) return;
            this.playWhenReady = playWhenReady;
            updateCount();
            lock.notifyAll();
            postStateChanged(stops, NO_SESSION, playWhenReady, playbackState);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        synchronized (lock) {
            return playWhenReady;
        }
    }

    @Override
    public int getPlaybackState() {
        synchronized (lock) {
            return playbackState;
        }
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        if (!(mediaSource instanceof BaseMediaSource)) {
            throw new IllegalArgumentException("Not a source of this stand-in: " + mediaSource);
        }
        BaseMediaSource source = (BaseMediaSource) mediaSource;
        int sessionNow;
        synchronized (lock) {
            if (released) return;
            sessionNow = ++session;
            lock.notifyAll();
            playbackState = STATE_BUFFERING;
            updateCount();
            playedNanos = 0;
            postStateChanged(stops, NO_SESSION, playWhenReady, STATE_BUFFERING);
        }
        if (loadControl != null) loadControl.onPrepared();
        Thread thread = new Thread(new Reader(sessionNow, source), "ExoPlayerStandIn-reader");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (released) return;
            session++;
            stops++;
            playbackState = STATE_IDLE;
            updateCount();
            lock.notifyAll();
        }
        if (loadControl != null) loadControl.onStopped();
    }

    @Override
    public void release() {
        synchronized (lock) {
            if (released) return;
            released = true;
            session++;
            stops++;
            playbackState = STATE_IDLE;
            updateCount();
            lock.notifyAll();
        }
        if (loadControl != null) loadControl.onReleased();
    }

    // Events

    private static final int NO_SESSION = -1;

    /** Whether a reader of this session may go on. */
    private boolean isCurrent(int readerSession) {
        synchronized (lock) {
            return !released && session == readerSession;
        }
    }

    /**
     * Whether an event may still be delivered: no stop or release since it was posted and, for an
     * event of a reader, no newer prepare either.
     */
    private boolean deliverable(int stopsAtPost, int sessionAtPost) {
        synchronized (lock) {
            return !released && stops == stopsAtPost
                    && (sessionAtPost == NO_SESSION || session == sessionAtPost);
        }
    }

    /** Posts a state report; called holding the lock, so reports keep the order of the changes. */
    private void postStateChanged(final int stopsAtPost, final int sessionAtPost,
                                  final boolean pwr, final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    if (!deliverable(stopsAtPost, sessionAtPost)) return;
                    listener.onPlayerStateChanged(pwr, state);
                }
            }
        });
    }

    /** Called on the reading thread: moves to a state and reports it, if still current. */
    private void moveTo(int readerSession, int state) {
        synchronized (lock) {
            if (released || session != readerSession) return;
            playbackState = state;
            updateCount();
            postStateChanged(stops, readerSession, playWhenReady, state);
        }
    }

    /** Called on the reading thread: reports an error and then IDLE, if still current. */
    private void fail(final int readerSession, final ExoPlaybackException error) {
        synchronized (lock) {
            if (released || session != readerSession) return;
            playbackState = STATE_IDLE;
            updateCount();
            final boolean pwr = playWhenReady;
            final int stopsNow = stops;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Player.EventListener listener : listeners) {
                        if (!deliverable(stopsNow, readerSession)) return;
                        listener.onPlayerError(error);
                    }
                    for (Player.EventListener listener : listeners) {
                        if (!deliverable(stopsNow, readerSession)) return;
                        listener.onPlayerStateChanged(pwr, STATE_IDLE);
                    }
                }
            });
        }
    }

    // Time played

    /** Counts the time played while playWhenReady is true and the state READY; holding the lock. */
    private void updateCount() {
        boolean on = playWhenReady && playbackState == STATE_READY;
        if (on == countingSince >= 0) return;
        if (on) {
            countingSince = System.nanoTime();
        } else {
            playedNanos += System.nanoTime() - countingSince;
            countingSince = -1;
        }
    }

    /**
     * Waits until the time played reaches {@code nanos}. Returns false once the reader's session
     * is dead.
     */
    private boolean awaitPlayed(int readerSession, long nanos) throws InterruptedException {
        synchronized (lock) {
            long leftNs;
            while (!released && session == readerSession && (leftNs = nanos - playedNanos
                    - (countingSince < 0 ? 0 : System.nanoTime() - countingSince)) > 0) {
                lock.wait(countingSince < 0 ? 0 : Math.max(1, leftNs / 1_000_000L));
            }
            return !released && session == readerSession;
        }
    }

    // Reading

    /** Waits while playWhenReady is false. Returns false once the reader's session is dead. */
    private boolean awaitPlayWhenReady(int readerSession) throws InterruptedException {
        synchronized (lock) {
            while (!released && session == readerSession && !playWhenReady) {
                lock.wait();
            }
            return !released && session == readerSession;
        }
    }

    /** Waits up to {@code millis} of real time. Returns false once the reader's session is dead. */
    private boolean pause(int readerSession, long millis) throws InterruptedException {
        long deadline = System.nanoTime() + millis * 1_000_000L;
        synchronized (lock) {
            long leftNs;
            while (!released && session == readerSession
                    && (leftNs = deadline - System.nanoTime()) > 0) {
                lock.wait(Math.max(1, leftNs / 1_000_000L));
            }
            return !released && session == readerSession;
        }
    }

    private final class Reader implements Runnable {

        private final int readerSession;
        private final BaseMediaSource source;

        Reader(int session, BaseMediaSource source) {
            this.readerSession = session;
            this.source = source;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[CHUNK_SIZE];
            boolean ready = false;
            long firstBytesNanos = 0;
            DataSource dataSource = null;
            AudioClock audio = new AudioClock();
            try {
                while (true) {
                    dataSource = source.getStandInDataSourceFactory().createDataSource();
                    dataSource.open(new DataSpec(source.getStandInUri()));
                    long passBytes = 0;
                    long passStartNanos = audio.nanos;
                    while (true) {
                        if (!awaitPlayWhenReady(readerSession)) return;
                        int read = dataSource.read(buffer, 0, buffer.length);
                        if (!isCurrent(readerSession)) return;
                        if (read == C.RESULT_END_OF_INPUT) break;
                        if (read == 0) continue;
                        passBytes += read;
                        audio.add(buffer, read);
                        if (!ready) {
                            ready = true;
                            firstBytesNanos = System.nanoTime();
                            moveTo(readerSession, STATE_READY);
                        }
                        long positionUs = (System.nanoTime() - firstBytesNanos) / 1000;
                        long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
                        for (Renderer renderer : renderers) {
                            if (!isCurrent(readerSession)) return;
                            renderer.renderStandInChunk(ByteBuffer.wrap(buffer, 0, read),
                                    positionUs, elapsedRealtimeUs);
                        }
                        if (!awaitPlayed(readerSession,
                                audio.nanos - READ_AHEAD_MS * 1_000_000L)) return;
                    }
                    closeQuietly(dataSource);
                    dataSource = null;
                    if (!awaitPlayed(readerSession, audio.nanos)) return;
                    if (!source.isStandInLooping() || passBytes == 0) {
                        moveTo(readerSession, STATE_ENDED);
                        return;
                    }
                    if (audio.nanos == passStartNanos && !pause(readerSession, LOOP_PAUSE_MS)) {
                        return;
                    }
                }
            } catch (IOException e) {
                if (isCurrent(readerSession)) {
                    source.dispatchStandInLoadError(e);
                    fail(readerSession, ExoPlaybackException.createForSource(e));
                }
            } catch (ExoPlaybackException e) {
                fail(readerSession, e);
            } catch (RuntimeException e) {
                fail(readerSession, ExoPlaybackException.createForUnexpected(e));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                closeQuietly(dataSource);
            }
        }
    }

    /**
     * The audio time in MPEG audio Layer III bytes (MPEG-1, 2 and 2.5), from the frame headers:
     * frames x samples per frame / sample rate. Each frame's body is skipped by the length its
     * header gives; bytes that start no frame (a tag, metadata) are stepped over one at a time.
     */
    static final class AudioClock {
        private static final int[][] KBPS = {
                {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, // MPEG-1
                {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};    // MPEG-2, 2.5
        private static final int[] RATES = {44100, 48000, 32000};

        /** The audio time of the frames whose headers were read. */
        long nanos;
        private final byte[] header = new byte[4];
        private int headerBytes;
        /** Bytes of the current frame still to skip. */
        private int skip;

        void add(byte[] bytes, int length) {
            int i = 0;
            while (i < length) {
                if (skip > 0) {
                    int n = Math.min(skip, length - i);
                    skip -= n;
                    i += n;
                    continue;
                }
                header[headerBytes++] = bytes[i++];
                if (headerBytes < 4) continue;
                int frameLength = frame();
                if (frameLength > 0) {
                    skip = frameLength - 4;
                    headerBytes = 0;
                } else {
                    System.arraycopy(header, 1, header, 0, 3);
                    headerBytes = 3;
                }
            }
        }

        /** Counts the frame that the header starts and returns its length, or 0 for no header. */
        private int frame() {
            int version = (header[1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
            int bitrate = (header[2] >> 4) & 15;
            int rateIndex = (header[2] >> 2) & 3;
            if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xE6) != 0xE2 || version == 1
                    || bitrate == 0 || bitrate == 15 || rateIndex == 3) {
                return 0;
            }
            int rate = RATES[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samples = version == 3 ? 1152 : 576;
            nanos += samples * 1_000_000_000L / rate;
            return samples / 8 * KBPS[version == 3 ? 0 : 1][bitrate] * 1000 / rate
                    + ((header[2] >> 1) & 1);
        }
    }

    private static void closeQuietly(DataSource dataSource) {
        if (dataSource == null) return;
        try {
            dataSource.close();
        } catch (IOException | RuntimeException ignored) {
            // The source is given up either way.
        }
    }
}
