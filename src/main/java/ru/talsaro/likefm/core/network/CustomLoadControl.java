package ru.talsaro.likefm.core.network;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

/**
 * Custom {@link LoadControl} implementation. Loads media data into a single buffer pool, with
 * thresholds for both the target buffer size and the minimum duration of buffered media required
 * for playback to start or resume.
 */
public final class CustomLoadControl implements LoadControl {

    /**
     * Listener of internal bufferedDurationUs changes
     */
    public interface EventListener {
        /**
         * Called each time new sample collected
         * @param bufferedDurationUs buffered duration in us
         */
        void onBufferedDurationSample(long bufferedDurationUs);
    }

    /**
     * The default minimum duration of media that the player will attempt to ensure is buffered at all
     * times, in milliseconds.
     */
    public static final int DEFAULT_MIN_BUFFER_MS = 3000;

    /**
     * The default maximum duration of media that the player will attempt to buffer, in milliseconds.
     */
    public static final int DEFAULT_MAX_BUFFER_MS = 10000;

    /**
     * The default duration of media that must be buffered for playback to start or resume following a
     * user action such as a seek, in milliseconds.
     */
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 0;

    /**
     * The default duration of media that must be buffered for playback to resume after a rebuffer,
     * in milliseconds. A rebuffer is defined to be caused by buffer depletion rather than a user
     * action.
     */
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 0;

    /**
     * The default priority for the control in a {@link PriorityTaskManager}. Used during loading.
     */
    public static final int LOADING_PRIORITY = 0;

    private final long bufferForPlaybackAfterRebufferUs;
    private final long bufferForPlaybackUs;
    /**
     * Public and mutable. It multiplies both buffer watermarks for all track types, not just
     * video. Those watermarks are read only in the constructor, so later changes do not affect
     * them. onTracksSelected reads it on each call.
     */
    public static int VIDEO_BUFFER_SCALE_UP_FACTOR = 4;
    private final DefaultAllocator allocator;
    private boolean isBuffering;
    private int targetBufferSize;
    private final long minBufferUs;
    private final long maxBufferUs;
    private final PriorityTaskManager priorityTaskManager;
    private EventListener bufferedDurationListener;
    private Handler eventHandler;

    /**
     * Constructs a new instance, using the {@code DEFAULT_*} constants defined in this class.
     */
    public CustomLoadControl() {
        // Without a listener and handler, no buffered-duration samples are posted.
        this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
    }

    /**
     * Constructs a new instance, using the {@code DEFAULT_*} constants defined in this class.
     * @param bufferedDurationListener Callback to this listener will be after each shouldContinueLoading call
     */
    public CustomLoadControl(EventListener bufferedDurationListener, Handler eventHandler) {
        // Both the listener and the handler must be non-null for samples to be posted.
        this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE));
        this.bufferedDurationListener = bufferedDurationListener;
        this.eventHandler = eventHandler;
    }

    /**
     * Constructs a new instance, using the {@code DEFAULT_*} constants defined in this class.
     *
     * @param allocator The {@link DefaultAllocator} used by the loader.
     */
    public CustomLoadControl(DefaultAllocator allocator) {
        this(allocator, DEFAULT_MIN_BUFFER_MS, DEFAULT_MAX_BUFFER_MS, DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS);
    }

    /**
     * Constructs a new instance.
     *
     * @param allocator                      The {@link DefaultAllocator} used by the loader.
     * @param minBufferMs                    The minimum duration of media that the player will attempt to
     *                                       ensure is buffered at all times, in milliseconds.
     * @param maxBufferMs                    The maximum duration of media that the player will attempt buffer,
     *                                       in milliseconds.
     * @param bufferForPlaybackMs            The duration of media that must be buffered for playback to start
     *                                       or resume following a user action such as a seek, in milliseconds.
     * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered for
     *                                       playback to resume after a rebuffer, in milliseconds. A rebuffer is
     *                                       defined to be caused by buffer depletion rather than a user action.
     */
    public CustomLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                             long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
        this(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                null);
    }

    /**
     * Constructs a new instance.
     *
     * @param allocator                      The {@link DefaultAllocator} used by the loader.
     * @param minBufferMs                    The minimum duration of media that the player will attempt to
     *                                       ensure is buffered at all times, in milliseconds.
     * @param maxBufferMs                    The maximum duration of media that the player will attempt buffer,
     *                                       in milliseconds.
     * @param bufferForPlaybackMs            The duration of media that must be buffered for playback to start
     *                                       or resume following a user action such as a seek, in milliseconds.
     * @param bufferForPlaybackAfterRebufferMs The default duration of media that must be buffered for
     *                                       playback to resume after a rebuffer, in milliseconds. A rebuffer is
     *                                       defined to be caused by buffer depletion rather than a user action.
     * @param priorityTaskManager            If not null, registers itself as a task with priority
     *                                       {@link #LOADING_PRIORITY} during loading periods, and unregisters
     *                                       itself during draining periods.
     */
    public CustomLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs,
                             long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs,
                             PriorityTaskManager priorityTaskManager) {
        this.allocator = allocator;
        // The multiplication is done in int before widening to long. With the defaults,
        // 3000*4*1000 gives a 12 s low watermark and 10000*4*1000 a 40 s high watermark.
        minBufferUs = minBufferMs * VIDEO_BUFFER_SCALE_UP_FACTOR * 1000L;
        maxBufferUs = maxBufferMs * VIDEO_BUFFER_SCALE_UP_FACTOR * 1000L;
        // Both defaults are 0, which lets playback start as soon as it is asked, see
        // shouldStartPlayback.
        bufferForPlaybackUs = bufferForPlaybackMs * 1000L;
        bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000L;
        this.priorityTaskManager = priorityTaskManager;
    }

    @Override
    public void onPrepared() {
        // Preparing keeps the allocated memory; only stop and release free the allocator.
        reset(false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                                 TrackSelectionArray trackSelections) {
        // Sums the default buffer sizes of renderers that have a selected track. A video renderer
        // multiplies the running total, including renderers counted before it, so order matters.
        // Audio A then video V gives (A+V)*4; video then audio gives 4V+A.
        targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections.get(i) != null) {
                targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
                if (renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO) {
                    targetBufferSize *= VIDEO_BUFFER_SCALE_UP_FACTOR;
                }
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onStopped() {
        reset(true);
    }

    @Override
    public void onReleased() {
        reset(true);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        // No back buffer is kept behind the playback position.
        return 0;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    private static final int ABOVE_HIGH_WATERMARK = 0;
    private static final int BETWEEN_WATERMARKS = 1;
    private static final int BELOW_LOW_WATERMARK = 2;

    /**
     *
     * @param bufferedDurationUs the amount of media that is currently buffered in microseconds
     * @param playbackSpeed the current playback speed
     * @return whether loading should continue
     */
    @Override
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        // Loading continues below the low watermark. It stops above the high watermark. Between
        // them it depends only on whether the allocated bytes have reached targetBufferSize.
        int bufferTimeState = getBufferTimeState(bufferedDurationUs);
        boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
        boolean wasBuffering = isBuffering;
        isBuffering = bufferTimeState == BELOW_LOW_WATERMARK
                || (bufferTimeState == BETWEEN_WATERMARKS && !targetBufferSizeReached);
        // Add and remove happen only when the state changes, so calls to the task manager stay
        // paired.
        if (priorityTaskManager != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(LOADING_PRIORITY);
            } else {
                priorityTaskManager.remove(LOADING_PRIORITY);
            }
        }
        // Posts one sample to the handler thread on every call, so the listener runs on that
        // thread, not the loading thread.
        if (bufferedDurationListener != null && eventHandler != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    bufferedDurationListener.onBufferedDurationSample(bufferedDurationUs);
                }
            });
        }
        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed,
                                       boolean rebuffering) {
        long minBufferDurationUs = rebuffering ? bufferForPlaybackAfterRebufferUs : bufferForPlaybackUs;
        // A threshold of 0 or less always allows start. Otherwise the buffered duration must reach
        // it.
        return minBufferDurationUs <= 0 || bufferedDurationUs >= minBufferDurationUs;
    }

    private int getBufferTimeState(long bufferedDurationUs) {
        // A duration exactly at either watermark counts as between them.
        return bufferedDurationUs > maxBufferUs ? ABOVE_HIGH_WATERMARK
                : (bufferedDurationUs < minBufferUs ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS);
    }

    private void reset(boolean resetAllocator) {
        targetBufferSize = 0;
        // Removes the priority only if it was added, which keeps add and remove balanced.
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(LOADING_PRIORITY);
        }
        isBuffering = false;
        if (resetAllocator) {
            // Frees allocated memory; this happens only on stop and release.
            allocator.reset();
        }
    }

}
