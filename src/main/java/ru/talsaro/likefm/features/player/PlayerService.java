/*
 * Plays a radio station's live stream and short sample files with ExoPlayer, keeps a foreground
 * notification and a media session in step with playback, and reports state to the UI through
 * numbered Message codes. On creation it opens a WebSocket and a cached REST request for the
 * current track, loads the play history, and asks the server-list API for stream URLs. Track data
 * flows through setTitle into bundleTrack, the notification and UI message 8. Commands arrive in
 * handleMsg, either from bound clients through the Messenger or through the static iMsg. Only one
 * player lives in the player field, and playerStart builds one only when that field is null, so
 * callers run playerStop before switching between stream, history sample, other file or alarm. The
 * sleep timer, audio-focus loss, headset unplug and the media session's pause all end in
 * playerStop.
 */
package ru.talsaro.likefm.features.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Response;

import ru.talsaro.likefm.Config;
import ru.talsaro.likefm.R;
import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.IMsg;
import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.core.Utils.CustomMediaCodecAudioTrackRenderer;
import ru.talsaro.likefm.core.network.ApiFactory;
import ru.talsaro.likefm.core.network.ServiceApi;
import ru.talsaro.likefm.features.analitics.TnsCounterHelper;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.RCall;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.History;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.HistoryManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.HistoryManager101;
import ru.talsaro.likefm.features.mainScreen.domain.model.listServers.ServerManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.thematics.ThematicManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.Cover;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.Track;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.TrackManager;
import ru.talsaro.likefm.ru.talsaro.likefm.core.MyApplication;
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.NetworkHelper;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.notification.NotificationHelper;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;

/**
 * The service answers audio-focus changes. It also passes itself as the event listener to every
 * media source it builds, although those callbacks are empty here. As IMsg it receives commands
 * through handleMessage, which shares handleMsg with the Messenger path.
 */
public class PlayerService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener,
        ExtractorMediaSource.EventListener,
        AdaptiveMediaSourceEventListener, IMsg {

    Call<ServerManager> callServer;
    Call<HistoryManager> callHistory;
    Call<TrackManager> callTitle;
    Call<ThematicManager> callThematic;
    Bundle bundleTrack;
    private Bundle bundleThematical;

    /**
     * Index of the next stream URL to try after a main-stream error. sendRequest sets it to 1
     * because index 0 has just been started, and onPlayerError wraps it back to 0 once it reaches
     * the list size.
     */
    int streamUrlsNumber;

    /**
     * Set to the live service in onCreate, so the static handleMessageS can route messages into
     * handleMsg without holding a reference to the service.
     */
    public static IMsg iMsg;
    /**
     * Static, so other classes can read it. It is set true only in a listener's STATE_READY branch
     * and cleared in playerStop.
     */
    public static boolean isPlaying;

    Track track;

    private Handler mainHandler;
    /**
     * historyId and anotherId stay at -1 unless a history sample or another file is playing.
     * handleMsg uses them with isPlaying to tell the live stream apart from a sample, and
     * playerStop resets both to -1.
     */
    public static int historyId = -1;
    public static int anotherId = -1;
    private DataSource.Factory mediaDataSourceFactory;
    private DefaultBandwidthMeter BANDWIDTH_METER;
    private AudioManager audioManager;
    ArrayList<History> histories;

    public String tnsSrc;
    public String tnsAdvid;

    private Bitmap bitmapCover;
    /**
     * Guards the history append in setTitle. It starts false, and no code in this class sets it.
     */
    private boolean needAddtoHistory = false;
    /**
     * Bound clients send commands through this Messenger. Its handler is created during
     * construction, so it runs on the thread that builds the service.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * Filled by message 1 and trimmed by message 2. Replies do not go through these messengers;
     * they go through sendMessageToUI.
     */
    private List<Messenger> mClients = new ArrayList<Messenger>();

    Bundle bundleHistoryMassive;
    WifiManager wifiManager;

    private Timer historyTimer;

    /**
     * True when the current player has not yet been prepared with a media source. playerStart
     * prepares a source only while this is set, then clears it, so a second start on the same
     * player does not re-prepare it.
     */
    private boolean playerNeedsSource = true;
    /**
     * Marks a start in progress: set by playerStart, playerAlarmStart and STATE_BUFFERING, and
     * cleared on STATE_READY and in playerStop. The toggle in handleMsg starts the stream only
     * when both this and isPlaying are false.
     */
    private boolean isPrepared = false;
    private TrackSelector trackSelector;
    /**
     * Tells sendRequest's callback whether to start playing the first URL it receives. It is set
     * before each request meant to play, but nothing here resets it.
     */
    private boolean isAutoStart = false;

    private GetNextHistoryTimer getNextHistoryTimer;
    HeadsetIntentReceiver receiver;
    IntentFilter receiverFilter;

    private MediaSessionCompat mMediaSession;
    private PlaybackStateCompat mPlaybackState;
    private MediaControllerCompat mMediaController;

    // WakeLock
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private ExoPlayer player = null;

    private ProgressBarRefresh progressBarRefresh;

    ArrayList<String> urlString;

    ServiceApi service;
    ServiceApi service101;

    OkHttpClient clientOkHTTP;
    WebSocket ws;

    private Handler sleepTimerHandler; // Таймер сна

    Bundle sleepTimerTimeBundle;

    /**
     * Cap and counter for retries while the device reports no connection. The counter is cleared
     * when the main stream reaches STATE_READY, or when the cap is hit and the user is told to
     * check the connection.
     */
    public final int maxBreakageCountInternet = 100;
    public int currentBreakageCountInternet = 0;
    PowerManager powerManager;

    /**
     * Listener for the live stream (type 2). It announces readiness, drives the notification and
     * media session, and fails over between stream URLs on errors.
     */
    private Player.EventListener mExoPlayerListenerMainStream = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Readiness means real playback: the start is no longer pending, the notification is
            // rebuilt with the new play state, and the offline retry count starts again from zero.
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
                showNotification();
                sendMessageToUI(3, 0, null);
                currentBreakageCountInternet = 0;

                // Goes through the session's own controller, which leads to
                // mMediaSessionCallback.onPlay. That requests the server list again, and because
                // the player already exists and holds a source, playerStart then only re-takes the
                // locks.
                mMediaController.getTransportControls().play();
            }
            // Buffering counts as a pending start, so a toggle from the UI during buffering falls
            // into the stop branch rather than starting a second request.
            if (playbackState == Player.STATE_BUFFERING) {
                isPrepared = true;
                sendMessageToUI(21, 0, null);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // On an error the player is always released; the next playerStart builds a fresh one
            // for the chosen URL.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

            playerStop();
            if (urlString != null) {
                playerStop();
                // Wraps the failover index. With three URLs and the index at 1 after sendRequest,
                // successive errors play URLs 1 and 2, then the index reaches 3, resets to 0, and
                // URL 0 plays again, cycling for as long as the device stays online.
                if (streamUrlsNumber >= urlString.size()) {
                    streamUrlsNumber = 0;
                }

                // Online, each error moves to the next URL. Offline, the same URL is retried
                // without advancing the index, up to maxBreakageCountInternet times; after that
                // the counter resets, a toast is shown, and playback stays stopped.
                if (StaticValues.isOnline(getApplicationContext())) {

                    tnsSrc = TnsCounterHelper.encodeURIComponent(urlString.get(streamUrlsNumber));
                    playerStart(urlString.get(streamUrlsNumber), 2);
                    streamUrlsNumber++;
                } else {
                    // Проверим интернет-соединение
                    if (currentBreakageCountInternet < maxBreakageCountInternet) {
                        currentBreakageCountInternet++; // Увеличиваем счетчик не успешных попыток соединиться с Интернетом
                        // повторим запуск проигрывателя

                        tnsSrc = TnsCounterHelper.encodeURIComponent(urlString.get(streamUrlsNumber));
                        playerStart(urlString.get(streamUrlsNumber), 2);
                    } else {
                        currentBreakageCountInternet = 0;
                        Toast.makeText(PlayerService.this, "Проверьте соединение с интернетом",
                                Toast.LENGTH_SHORT).show();
                        playerStop();
                    }

                }
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Listener for a history sample (type 0). Readiness sends UI message 14, and reaching the end
     * of the sample stops and releases the player.
     */
    private Player.EventListener mExoPlayerListenerHistory = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {

                isPlaying = true;
                isPrepared = false;
                sendMessageToUI(14, 0, null);
            }
            if (playbackState == Player.STATE_ENDED) {
                // Проиграли сэмпл, отключаемся
                playerStop();
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // Any playback error in a history sample is reported with the no_history string and
            // stops the player. There is no retry here, unlike the main stream.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Listener for another file started by message 16 (type 1). It sends 17 when ready and 19 on
     * error.
     */
    private Player.EventListener mExoPlayerListenerAnotherFile = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {

                isPlaying = true;
                isPrepared = false;

                sendMessageToUI(17, 0, null);
            }
            if (playbackState == Player.STATE_ENDED) {
                playerStop();
                // Completion is delivered straight to MainActivity's IMsg as message 18, bypassing
                // PlayerHelper, and only when that handler is set.
                if(MainActivity.Companion.getIMsg() != null)
                MainActivity.Companion.getIMsg().handleMessage(Message.obtain(null, 18));

            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history),
                    Toast.LENGTH_SHORT).show();
            playerStop();
            sendMessageToUI(19, 0, null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Listener for the looping alarm sound. Its error path sends UI message 24 after stopping the
     * player.
     */
    private Player.EventListener mExoPlayerListenerStandartAlarm = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {

                isPlaying = true;
                isPrepared = false;
            }
            if (playbackState == Player.STATE_ENDED) {
                // Проиграли сэмпл, отключаемся
                playerStop();
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
            sendMessageToUI(24, 0, null);
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * Static entry point that forwards to the service instance stored in iMsg. It does nothing
     * while no service has been created.
     */
    public static void handleMessageS(Message msg) {

        if (iMsg != null) {
            iMsg.handleMessage(msg);
        }
    }

    /**
     * Wraps the code and arg1 in a Message and attaches the bundle only when one is given.
     * Delivery goes through PlayerHelper, not the registered client messengers.
     */
    void sendMessageToUI(int msg, int arg1, Bundle data) {
        Message msgToUI = Message.obtain(null, msg, arg1, 0);
        if (data != null) {
            msgToUI.setData(data);
        }
        PlayerHelper.handleMessageS(msgToUI);
    }

    @Override
    public void onCreate() {

        // The advertising ID is fetched on its own thread. Until it arrives, tnsAdvid is null when
        // the counter requests in handleMsg and playerStop run.
        new Thread(() -> tnsAdvid = TnsCounterHelper.getAdvertisingID(getApplicationContext())).start();

        // Puts the service in the foreground with a placeholder notification before any network
        // work starts.
        doEmptyNotification("", "LikeFM");
        setMetadata("LikeFM", "", null);

        super.onCreate();

        // Assigned after super.onCreate, so handleMessageS starts reaching this instance from here
        // on.
        iMsg = this;
        receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadsetIntentReceiver();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state to HeadsetIntentReceiver at once.
        registerReceiver(receiver, receiverFilter);

        // Each startup step has its own try block, so a failure in the title or history request
        // still lets the stream request and session setup run.
        try {
            getTitle2();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при получении титров", Toast.LENGTH_SHORT).show();
        }

        try {
            getHistory2();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при получении истории", Toast.LENGTH_SHORT).show();
        }

        try {
            getStreamUrlAndPlay();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при  проигрывании", Toast.LENGTH_SHORT).show();
        }

        // The media session and its controller exist only from here on; listener code that calls
        // mMediaController expects this to have run.
        createMediaSession();
    }

    private void showNotification() {

        // The work is posted to the main looper because setTitle also runs on the WebSocket
        // thread, and Glide's into() must be called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {

                    if (bundleTrack != null && !bundleTrack.isEmpty()) {
                        try {
                            final String finalArtist = bundleTrack.getString("Artist");
                            final String finalTrack = bundleTrack.getString("Track");
                            String cover = bundleTrack.getString("Cover");

                            // The text-only notification goes up first, so artist and title change
                            // at once while the cover loads; a cover that loads later replaces it.
                            doEmptyNotification(finalArtist, finalTrack);

                            // bundleTrack stores "NoCover" when setTitle found no usable cover, so
                            // both that marker and a missing key lead to a text-only notification.
                            if (cover == null || cover.equals("NoCover")) {
                                if (finalArtist != null && finalTrack != null) {
                                    doEmptyNotification(finalArtist, finalTrack);
                                    setMetadata(finalTrack, finalArtist, null);

                                } else {
                                    doEmptyNotification("", "");
                                    setMetadata("", "", null);

                                }
                            } else {
                                try {

                                    // The bitmap is loaded into a bare Target rather than a view.
                                    // A failure keeps the text-only notification, and a success
                                    // rebuilds it with the image.
                                    RequestBuilder<Bitmap> requestBuilder = Glide
                                            .with(getBaseContext())
                                            .asBitmap()
                                            .load(cover)
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                                    requestBuilder.into(new Target<Bitmap>() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onStop() {

                                        }

                                        @Override
                                        public void onDestroy() {

                                        }

                                        @Override
                                        public void onLoadStarted(@Nullable Drawable placeholder) {

                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            doEmptyNotification(finalArtist, finalTrack);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                            doNotification(resource, finalArtist, finalTrack);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }

                                        @Override
                                        public void getSize(@NonNull SizeReadyCallback cb) {
                                            // Reports SIZE_ORIGINAL so that Glide delivers the
                                            // cover at its full source size instead of waiting for
                                            // a view to measure.
                                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                        }

                                        @Override
                                        public void removeCallback(@NonNull SizeReadyCallback cb) {

                                        }

                                        @Override
                                        public void setRequest(@Nullable Request request) {

                                        }

                                        @Nullable
                                        @Override
                                        public Request getRequest() {
                                            return null;
                                        }
                                    });

                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }

                            }


                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    } else {
                        // Without track data, the notification and session metadata fall back to
                        // the app name.
                        doEmptyNotification("", "LikeFM");
                        setMetadata("LikeFM", "", null);

                    }
                }
        );
    }

    /**
     * Reuses the foreground id shared with doNotification, so each call replaces the single
     * ongoing notification instead of adding another one.
     */
    private void doEmptyNotification(String artist, String track) {
        startForeground(1488, NotificationHelper.Companion.buildNotification2(getApplicationContext(), artist, track, isPlaying, null).build());
    }

    /**
     * Null artist or track switches both labels to empty strings. In either case the bitmap
     * becomes the large icon and the session artwork.
     */
    private void doNotification(Bitmap bitmap, String artist, String track) {
        NotificationCompat.Builder notificationCompat;
        if (artist != null && track != null) {

            notificationCompat = NotificationHelper.Companion.buildNotification2(getApplicationContext(), artist, track, isPlaying, bitmap);
            notificationCompat.setLargeIcon(bitmap);

            setMetadata(track, artist, bitmap);

        } else {
            notificationCompat = NotificationHelper.Companion.buildNotification2(getApplicationContext(), "", "", isPlaying, bitmap);
            notificationCompat.setLargeIcon(bitmap);

            setMetadata("", "", bitmap);
        }
        startForeground(1488, notificationCompat.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Binding clients get the Messenger's binder. onGetRoot is not involved in this path.
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which this method ignores.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    @Override
    public void notifyAboutMsg(Message msg) {

    }

    @Override
    public void handleMessage(Message msg) {
        handleMsg(msg);
    }

    /**
     * Routes Messenger traffic into handleMsg. The no-argument Handler constructor binds it to the
     * looper of the thread that creates the service.
     */
    private class IncomingMessageHandler extends Handler {

        // Default constructor
        IncomingMessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    }

    private void handleMsg(Message msg) {
        // Codes not listed here are ignored.
        switch (msg.what) {
            // Sends a counter request with flag "1" for the current source and then falls through
            // into case 1, since no break separates them.
            case 53:

                TnsCounterHelper.requestToTNS(tnsAdvid, tnsSrc, "1");

            case 1:
                // Registers the reply messenger and replays every cached piece of state: thematic,
                // track, history and sleep-timer time (or 28 when no timer is set). It finishes
                // with 3 only when the live stream is playing, and with 6 otherwise, so a newly
                // registered client receives the current state at once.
                mClients.add(msg.replyTo);

                if (bundleThematical != null && !bundleThematical.isEmpty()) {
                    sendMessageToUI(30, 0, bundleThematical);
                }

                if (bundleTrack != null && !bundleTrack.isEmpty()) {
                    sendMessageToUI(8, 0, bundleTrack);

                }
                if (bundleHistoryMassive != null) {
                    sendMessageToUI(13, 0, bundleHistoryMassive);
                }
                if (sleepTimerTimeBundle != null && !sleepTimerTimeBundle.isEmpty()) {
                    sendMessageToUI(27, 0, sleepTimerTimeBundle);

                } else {
                    sendMessageToUI(28, 0, null);
                }

                if (isPlaying == true && historyId == -1 && anotherId == -1) {
                    sendMessageToUI(3, 0, null);
                } else {
                    sendMessageToUI(6, 0, null);

                }
                break;

            case 2:
                mClients.remove(msg.replyTo);
                break;

            // Play/pause toggle. If a sample is playing, it is stopped and the live stream is
            // requested. If nothing is playing or pending, the stream is requested. Otherwise, the
            // live stream is playing or a start is pending, and it is stopped.
            case 4:

                if (isPlaying == true && historyId != -1 || isPlaying == true && anotherId != -1) {

                    playerStop();
                    isAutoStart = true;
                    getStreamUrlAndPlay();

                } else if (isPlaying == false && isPrepared == false) {
                    isAutoStart = true;
                    getStreamUrlAndPlay();
                    break;
                } else {
                    playerStop();
                    break;
                }
                break;

            // History_Id is both the marker and the index into histories. Sending the id of the
            // sample already playing stops it; any other id stops the current playback and starts
            // that entry's sample as type 0.
            case 14:

                if (historyId == ((Integer) msg.getData().get("History_Id"))) {
                    playerStop();
                } else {
                    playerStop();
                    historyId = ((Integer) msg.getData().get("History_Id"));

                    tnsSrc = TnsCounterHelper.encodeURIComponent(histories.get((Integer) (msg.getData().get("History_Id"))).getShorting().getSample());

                    playerStart(histories.get((Integer) (msg.getData().get("History_Id"))).getShorting().getSample(), 0);
                }

                break;

            // A null or empty Sample is ignored, leaving current playback untouched. Otherwise
            // playback stops and the file starts as type 1, recording ANOTHER_Id.
            case 16:

                String url = msg.getData().getString("Sample");
                if (url == null) {
                    break;
                }

                if (url.equals("") == false) {
                    playerStop();
                    anotherId = ((Integer) msg.getData().get("ANOTHER_Id"));

                    tnsSrc = TnsCounterHelper.encodeURIComponent(msg.getData().getString("Sample"));

                    playerStart(msg.getData().getString("Sample"), 1);
                    Log.d("PlayerService", url);
                    Log.d("PlayerService", String.valueOf(anotherId));
                }

                break;

            case 20:
                playerStop();
                break;

            // The alarm always builds a fresh player, so the stop must come first to release the
            // previous one.
            case 23:
                // Если будильник установлен, запускаем ему трансляцию

                playerStop(); // останавливаем предыдущий стрим, если он был.
                playerAlarmStart(); // запускаем будильник
                break;

            // arg1 is the delay in milliseconds, and the target time is floored to a whole minute.
            // From 12:00:40 with arg1 600000, the target 12:10:40 becomes 12:10:00, the delay is
            // 560000 ms, and the UI receives "12:10". Any earlier pending timer is removed first,
            // so only one runs at a time.
            case 26:
                Calendar currentTime = new GregorianCalendar();
                Calendar futureTime = new GregorianCalendar();
                futureTime.setTimeInMillis(currentTime.getTimeInMillis() + msg.arg1);
                futureTime.set(Calendar.SECOND, 0); // Убираем секунды

                if (sleepTimerHandler == null) sleepTimerHandler = new Handler();

                sleepTimerHandler.removeCallbacks(sleepTimer);

                long milliSeconds = futureTime.getTimeInMillis() - currentTime.getTimeInMillis();

                sleepTimerHandler.postDelayed(sleepTimer, milliSeconds);

                // Переведем в часы минуты и секунды
                GregorianCalendar openSleepTimerDialogTime = new GregorianCalendar();
                openSleepTimerDialogTime.setTimeInMillis(futureTime.getTimeInMillis() - currentTime.getTimeInMillis());

                if (sleepTimerTimeBundle == null) { // Если раньше еще не создавали
                    sleepTimerTimeBundle = new Bundle();
                }

                sleepTimerTimeBundle.clear(); // Очищаем
                sleepTimerTimeBundle = new Bundle(); // Упаковываем время в бандл и отправляем в UI

                sleepTimerTimeBundle.putString("time", String.format("%02d:%02d", futureTime.get(Calendar.HOUR_OF_DAY), futureTime.get(Calendar.MINUTE)));

                sendMessageToUI(27, 0, sleepTimerTimeBundle);
                break;

            // The handler is created if missing, so removeCallbacks cannot hit null. The time
            // bundle is dropped so that case 1 later replays 28 rather than a stale time.
            case 29:
                try {
                    if (sleepTimerHandler == null) sleepTimerHandler = new Handler();
                    sleepTimerHandler.removeCallbacks(sleepTimer);
                    if (sleepTimerTimeBundle != null) { // Если уже создали bundle, то зачищаем его
                        sleepTimerTimeBundle.clear();
                        sleepTimerTimeBundle = null;
                    }
                    sendMessageToUI(28, 0, null); // Посылаем, что таймер сна остановлен
                } catch (Exception exception) {
                    // Не нашли таймер сна, скорее всего он и так уже закрыт, вываливаем из ошибки
                }
                break;

            // Channel change: the title and history are refreshed, then the stream list is
            // requested again with autostart set. The current player is stopped first in every
            // branch except the idle one, where there is nothing to stop.
            case 31:
                getTitle2();
                getHistory2();

                if (isPlaying == true && historyId != -1 || isPlaying == true && anotherId != -1) {

                    playerStop();
                    isAutoStart = true;
                    onChangeThematical();

                } else if (isPlaying == false && isPrepared == false) {
                    isAutoStart = true;
                    onChangeThematical();
                } else {
                    playerStop();
                    isAutoStart = true;
                    onChangeThematical();
                }

                break;
        }
    }

    class ProgressBarRefresh extends AsyncTask<Integer, Integer, Void> {
        @Override // Выполняем в фоновом режиме
        protected Void doInBackground(Integer... params) {

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }
    }

    /**
     * type selects the listener and renderer: 2 is the live stream, 0 a history sample, 1 another
     * file. The type is applied only when player is null, so a call on an existing player keeps
     * that player's listener and source.
     */
    public void playerStart(String urlString, int type) {

        if (Config.Companion.getLOG()) Log.v("player_another", "playerStart");

        requestAudioFocus();

        // Audio focus is requested before this check, so a null or empty URL still takes focus
        // without starting a player.
        if (urlString == null) {
            return;
        }
        if (urlString.equals("")) {
            return;
        }


        if (mainHandler == null) mainHandler = new Handler();
        if (mediaDataSourceFactory == null) mediaDataSourceFactory = buildDataSourceFactory(true);

        if (player == null) {
            // A fresh track selector is paired with each new player; playerStop clears both fields
            // together.
            trackSelector = new DefaultTrackSelector();

            // Only the live stream uses the custom audio renderer passed as the sole renderer; the
            // other types get a SimpleExoPlayer with default renderers. Any other type leaves
            // player null, and the following setPlayWhenReady call then fails.
            if (type == 2) {
                player = ExoPlayerFactory.newInstance(new Renderer[]{
                        new CustomMediaCodecAudioTrackRenderer(
                                getBaseContext(),
                                MediaCodecSelector.DEFAULT)
                }, trackSelector);

                player.addListener(mExoPlayerListenerMainStream);
            }

            if (type == 0) {
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                player.addListener(mExoPlayerListenerHistory);
            }

            if (type == 1) {
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                player.addListener(mExoPlayerListenerAnotherFile);
            }

            // With playWhenReady set before prepare, playback begins as soon as the source is
            // ready, which fires the listener's STATE_READY.
            player.setPlayWhenReady(true); //run file when ready
            playerNeedsSource = true;
        }

        if (playerNeedsSource && urlString != null) {
            // This checks the field list of stream URLs, not the parameter, so a history or sample
            // start also returns here while no stream URLs have been loaded.
            if (this.urlString == null || this.urlString.size() == 0) {
                return;
            }
            // The "MP3" override makes content-type inference see ".mp3", which yields TYPE_OTHER
            // and an ExtractorMediaSource whatever the URL's path ends with.
            MediaSource mediaSource = buildMediaSource(Uri.parse(urlString), "MP3");
            player.prepare(mediaSource);
            playerNeedsSource = false;
        }

        // The locks below are taken on every call, including repeated calls on an already-prepared
        // player; isHeld keeps the Wi-Fi lock from being acquired twice.
        isPrepared = true;

        powerManager = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE));

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // One lock for the service: playerStop releases it and the next start takes it again.
        if (wifiManager != null && wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFI_LOCK_NAME");
        }
        try {
            if (wifiLock != null) {
                if (!wifiLock.isHeld()) wifiLock.acquire();
            }
        } catch (UnsupportedOperationException uoe) {
        }
    }

    /**
     * The alarm does not check for an existing player and overwrites the field, so callers stop
     * first. It takes no Wi-Fi lock because the sound comes from a local file.
     */
    public void playerAlarmStart() {
        requestAudioFocus();

        if (mainHandler == null) mainHandler = new Handler();

        if (mediaDataSourceFactory == null) mediaDataSourceFactory = buildDataSourceFactory(true);

        trackSelector = new DefaultTrackSelector();

        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        player.addListener(mExoPlayerListenerStandartAlarm);

        player.setPlayWhenReady(true); //run file when ready
        playerNeedsSource = true;

        // The file name "alarm.mp3" is the last path segment, which infers TYPE_OTHER, so it also
        // plays through an ExtractorMediaSource.
        MediaSource mediaSource = buildMediaSource(Uri.fromFile(new File("//android_asset/alarm.mp3")),
                null);

        // LoopingMediaSource repeats the sound without end, so only a stop message, the sleep
        // timer, focus loss or an error ends the alarm.
        LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);

        player.prepare(loopingSource);

        isPrepared = true;

        powerManager = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE));
    }

    /**
     * The common stop path for every playback type. It sends a counter request with flag "0",
     * gives up audio focus, tells the UI with message 6, releases the wake and Wi-Fi locks,
     * releases the player, and resets all play flags and sample ids.
     */
    public void playerStop() {

        TnsCounterHelper.requestToTNS(tnsAdvid, tnsSrc, "0");
        abandonAudioFocus();

        if (Config.Companion.getLOG()) Log.v("player_another", "playerStop");

        Map<String, String> params = new HashMap<String, String>();

        ConnectivityManager cm = (ConnectivityManager)
                getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        try {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                isConnected = ni.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("connection", String.valueOf(isConnected));

        sendMessageToUI(6, 0, null);

        // wakeLock is nulled after release, while the Wi-Fi lock object is kept for the next
        // playerStart to acquire again.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wifiLock != null) {
            if (wifiLock.isHeld())
                wifiLock.release();
        }

        // Nulling player is what lets the next playerStart build a new player with a new listener
        // type.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }
        isPlaying = false;
        isPrepared = false;
        historyId = -1;
        anotherId = -1;
        // Reports STATE_STOPPED to the session, whose actions then offer play again.
        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
    }

    /**
     * The URL list is created lazily so the response callback in sendRequest can clear and fill
     * it. The list is kept between requests, and a failed request leaves the previous URLs in
     * place.
     */
    public void getStreamUrlAndPlay() {

        if (urlString == null) {
            urlString = new ArrayList<>();
        }

        sendRequest();
    }

    public void onChangeThematical() {
        if (urlString == null) {
            urlString = new ArrayList<>();
        }
        sendRequest();
    }

    /**
     * Asks the server-list API for the stream URLs of the configured channel, type, format and
     * quality. The work happens asynchronously in the Retrofit callback.
     */
    public void sendRequest() {
        service101 = ((MyApplication) getApplication()).getServiceApi101();
        callServer = service101.listServers(((MyApplication) getApplication()).getRequestHeader(),
                ConfigClass.channelId, ConfigClass.channleType, ConfigClass.stationFormat, ConfigClass.quality);
        callServer.enqueue(new retrofit2.Callback<ServerManager>() {

            @Override
            public void onResponse(Call<ServerManager> call, Response<ServerManager> response) {
                try {
                    // Only status "1" with error code "0" is accepted. A null body or a null field
                    // throws, and the catch below swallows the exception, leaving the old URL
                    // list.
                    if (response.isSuccessful() && response.body().getStatus().equals("1")
                            && response.body().getErrorCode().equals("0")) {

                        // Cleared only on an accepted response, then refilled in server order, so
                        // index 0 is the first result.
                        urlString.clear();

                        for (int i = 0; i < response.body().getResult().length; i++) {
                            final String url = response.body().getResult()[i].getUrlStream();
                            urlString.add(url);
                        }

                        String[] urlsCopy = new String[urlString.size()];

                        urlString.toArray(urlsCopy);
                        // Starts the first URL only when a play was asked for. Either way the
                        // failover index points at the second URL, so the first error moves on to
                        // it.
                        if (isAutoStart) {
                            tnsSrc = TnsCounterHelper.encodeURIComponent(urlString.get(0));
                            playerStart(urlString.get(0), 2);
                        }
                        streamUrlsNumber = 1;

                        // The array copy of the URLs is handed to the DB cache under the channel's
                        // id, type and format.
                        DB.getInstance(getApplicationContext())
                                .addStreamURLtoCashe(String.valueOf(ConfigClass.channelId),
                                        ConfigClass.channleType, urlsCopy, ConfigClass.stationFormat);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ServerManager> call, Throwable t) {
                // An unknown host sends UI message 7. Other failures show a toast and send 15.
                if (t instanceof UnknownHostException) {
                    sendMessageToUI(7, 0, null);
                } else {
                    Toast.makeText(getApplicationContext(), "Канал недоступен, попробуйте позже", Toast.LENGTH_SHORT).show();
                    sendMessageToUI(15, 0, null);
                }
            }
        });
    }

    /**
     * Every branch returns early when no player exists, so focus changes between playbacks do
     * nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (player == null) return;
                else {
                    player.setPlayWhenReady(true);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback and release media player
                if (player == null) return;
                else {
                    if (player != null && isPlaying == true) {
                        playerStop();
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                if (player == null) return;
                else {
                    if (player != null && isPlaying == true) {
                        player.setPlayWhenReady(false);
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (player == null) return;
                break;
        }
    }

    /**
     * Two sources feed setTitle: the WebSocket pushes title updates, and the cached REST request
     * supplies the current track right away.
     */
    private void getTitle2() {

        startOkHTTPSocket("wss://radio-stream.example:8133/?channelName=www.likefm.ru1&type=android");

        doTitleApiRequest();

    }

    private void doTitleApiRequest() {

        // Channel ids 100 and 219 use the main API and its getTrackInfo key; every other id uses
        // the channel-specific call, with the channel id in the cache key, so each channel is
        // cached separately.
        final String cacheKeyAPI = ConfigClass.channelId != 100 && ConfigClass.channelId != 219
                ? "101.ru/getTrackInfo/" + ConfigClass.channelId
                : ConfigClass.baseUrl + "getTrackInfo";

        final HashMap<String, String> requestHeader = ((MyApplication) getApplication()).getRequestHeader();
        RCall rCall = () -> {

            if (ConfigClass.channelId != 100 && ConfigClass.channelId != 219) {

                service101 = ApiFactory.getService101();
                return service101.getTrackInfo101(requestHeader, ConfigClass.channelId, ConfigClass.channleType);
            } else {

                service = ApiFactory.getService();
                return service.getTrackInfo(requestHeader);
            }

        };

        // NetworkHelper receives the cache key, the title timeout and the call built by rCall; its
        // callback passes the resulting TrackManager to setTitle.
        NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), cacheKeyAPI, TrackManager.class, ConfigClass.timeOutForTitle, new HelperCallbackFirst() {
            @Override
            public void run() {

                TrackManager tm = (TrackManager) this.result;
                setTitle(tm);

            }
        }, rCall.rCall());
    }

    /**
     * Turns a TrackManager into bundleTrack, sends it as message 8, may prepend a history entry,
     * and rebuilds the notification. A null manager is ignored, which covers a WebSocket message
     * that parses to nothing.
     */
    private void setTitle(TrackManager trackManager) {
        if (trackManager == null) return;

        track = (Track) trackManager.getResult();
        if (bundleTrack == null) {
            bundleTrack = new Bundle();
        }
        // The bundle is cleared and refilled in place, so a client replayed in case 1 always gets
        // the latest track.
        bundleTrack.clear();

        long startSong = track.getStat().getStartSong();
        long finishSong = track.getStat().getFinishSong();
        long lastTime = track.getStat().getLastTime();

        bundleTrack.putString("uidTrack", track.getShorting().getMdbUidTrack());
        // Duration is finish minus start in the API's units; a start of 1000 and a finish of 1210
        // give 210.
        bundleTrack.putLong("Duration", finishSong - startSong);
        bundleTrack.putLong("LastTime", lastTime);

        // Stays 0 when the poll is not a LinkedTreeMap holding a Double, because the cast
        // exception is caught, and counts as 0 when the poll lacks the score.
        Double poll = 0d;

        try{
            poll = (Double) ((LinkedTreeMap) ((Track) trackManager.getResult()).getPoll()).get("balSummaObject");

        } catch(Exception e){ e.printStackTrace();}

        bundleTrack.putString("poll", String.valueOf(poll == null ? 0 : poll.intValue()));

        Object cover = track.getShorting().getCover();
        // A cover equal to Boolean false, as the API can send, or a missing cover both become
        // "NoCover". A value that will not parse as Cover also falls back to it.
        if (cover == null || cover.equals(false)) {
            bundleTrack.putString("Cover", "NoCover");
        } else {

            // проверка на ошибку парсинга
            try {
                Cover coverObject = (Cover) StaticValues.getObject(cover, Cover.class);
                bundleTrack.putString("Cover", coverObject.getCover400());
            } catch (Exception e) {
                bundleTrack.putString("Cover", "NoCover");
            }
        }

        // Artist preference: the full performer title, then the short one, both requiring a
        // non-empty track title; otherwise the combined title becomes Artist and Track is empty.
        if (track.getShorting().getTitleExecutorFull() != null && !track.getShorting().getTitleExecutorFull().equals("")
                && !track.getShorting().getTitleTrack().equals("")) {
            bundleTrack.putString("Artist", track.getShorting().getTitleExecutorFull());
            bundleTrack.putString("Track", track.getShorting().getTitleTrack());
        } else if (track.getShorting().getTitleExecutor() != null && !track.getShorting().getTitleExecutor().equals("")
                && !track.getShorting().getTitleTrack().equals("")) {
            bundleTrack.putString("Artist", track.getShorting().getTitleExecutor());
            bundleTrack.putString("Track", track.getShorting().getTitleTrack());
        } else {
            bundleTrack.putString("Artist", track.getShorting().getTitle());
            bundleTrack.putString("Track", "");
        }

        sendMessageToUI(8, 0, bundleTrack);

        // Only a track with at least 2 seconds left, per getlastTime, can be added. Each add
        // inserts at the front and removes the last entry, keeping the list length unchanged.
        if (getlastTime(track.getStat().getFinishSong()) >= 2) {
            // Добавлять в список истории
            if (needAddtoHistory && histories != null
                    && track.getShorting().getTitleExecutorFull() != null && !track.getShorting().getTitleExecutorFull().equals("")
                    && !track.getShorting().getTitleTrack().equals("")) {
                History history = new History(getCurrentTime(),
                        track.getShorting(),
                        track.getShorting().getMdbUidTrack(),
                        track.getShorting().getTitleExecutorFull(),
                        track.getShorting().getTitleTrack());

                histories.add(0, history);
                histories.remove(histories.size() - 1);
                Log.d("History", "History");

                bundleHistoryMassive = new Bundle();
                bundleHistoryMassive.putString("History_Array", new Gson().toJson(histories));
                sendMessageToUI(13, 0, bundleHistoryMassive);
            } else if (needAddtoHistory && histories != null
                    && track.getShorting().getTitleExecutor() != null && !track.getShorting().getTitleExecutor().equals("")
                    && !track.getShorting().getTitleTrack().equals("")) {
                History history = new History(getCurrentTime(),
                        track.getShorting(),
                        track.getShorting().getMdbUidTrack(),
                        track.getShorting().getTitleExecutor(),
                        track.getShorting().getTitleTrack());

                histories.add(0, history);
                histories.remove(histories.size() - 1);
                Log.d("History", "History");

                bundleHistoryMassive = new Bundle();
                bundleHistoryMassive.putString("History_Array", new Gson().toJson(histories));
                sendMessageToUI(13, 0, bundleHistoryMassive);
            }
        }

        // Runs after the bundle is filled, because showNotification reads Artist, Track and Cover
        // from it.
        showNotification();
    }

    /**
     * Loads the play history and sends it as JSON under "History_Array" in message 13. Channel 100
     * uses the main API, whose result wraps the list; other channels use an API that returns the
     * list directly.
     */
    public void getHistory2() {
        final HashMap<String, String> requestHeader = ((MyApplication) getApplication()).getRequestHeader();

        RCall rCall = () -> {

            if (ConfigClass.channelId == 100) {

                service = ApiFactory.getService();
                return service.getHistoryBroadcast(requestHeader);
            } else {
                service101 = ApiFactory.getService101();
                return service101.getHistoryBroadcast101(requestHeader,
                        ConfigClass.channelId, ConfigClass.channleType);
            }
        };

        if (ConfigClass.channelId == 100) {

            final String cacheKeyRestAPI = ConfigClass.baseUrl + "getHistoryBroadcast";

            NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), cacheKeyRestAPI, HistoryManager.class, ConfigClass.timeOutForHistory, new HelperCallbackFirst() {
                @Override
                public void run() {

                    HistoryManager historyManager = (HistoryManager) this.result;

                    histories = historyManager.getResult().getList();
                    if (bundleHistoryMassive == null) {
                        bundleHistoryMassive = new Bundle();
                    }
                    bundleHistoryMassive.clear();
                    bundleHistoryMassive.putString("History_Array", new Gson().toJson(histories));
                    sendMessageToUI(13, 0, bundleHistoryMassive);
                }
            }, rCall.rCall());
        } else { // 101 ru
            final String cacheKeyAPI = "101.ru/getHistoryBroadcast101/" + ConfigClass.channelId;

            NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), cacheKeyAPI, HistoryManager101.class, ConfigClass.timeOutForHistory, new HelperCallbackFirst() {
                @Override
                public void run() {

                    HistoryManager101 historyManager = (HistoryManager101) this.result;

                    histories = historyManager.getResult();
                    if (bundleHistoryMassive == null) {
                        bundleHistoryMassive = new Bundle();
                    }
                    bundleHistoryMassive.clear();
                    bundleHistoryMassive.putString("History_Array", new Gson().toJson(histories));
                    sendMessageToUI(13, 0, bundleHistoryMassive);
                }
            }, rCall.rCall());
        }
    }

    /**
     * Uncached history request with a retry: on failure it schedules getHistory2 ten seconds
     * later. The timer and task are rebuilt on every call, because a TimerTask can be scheduled
     * only once and the old timer is cancelled first.
     */
    public void getHistory() {

        if (historyTimer != null) {
            historyTimer.cancel();
            historyTimer.purge();
            historyTimer = null;
        }

        historyTimer = new Timer();
        getNextHistoryTimer = new GetNextHistoryTimer();

        service = ((MyApplication) getApplication()).getServiceApi();
        callHistory = service.getHistoryBroadcast(((MyApplication) getApplication()).getRequestHeader());
        callHistory.enqueue(new retrofit2.Callback<HistoryManager>() {
            @Override
            public void onResponse(Call<HistoryManager> call, Response<HistoryManager> response) {
                try {
                    if (response.body().getStatus().equals("1")
                            && response.body().getErrorCode().equals("0")) {

                        histories = response.body().getResult().getList();
                        if (bundleHistoryMassive == null) {
                            bundleHistoryMassive = new Bundle();
                        }
                        bundleHistoryMassive.clear();
                        bundleHistoryMassive.putString("History_Array", new Gson().toJson(histories));
                        sendMessageToUI(13, 0, bundleHistoryMassive);

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<HistoryManager> call, Throwable t) {
                // The retry is scheduled before the failure is reported, so it happens for unknown
                // hosts as well as for other errors.
                historyTimer.schedule(getNextHistoryTimer, 10 * 1000);
                if (t instanceof UnknownHostException)
                    sendMessageToUI(7, 0, null);
                else
                    t.printStackTrace();
            }
        });
    }

    /**
     * Timer callbacks run on the Timer's thread; the task still starts a separate thread for
     * getHistory2.
     */
    class GetNextHistoryTimer extends TimerTask {

        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getHistory2();
                }
            }).start();
        }
    }

    /**
     * Formats the device's local time as hours and minutes, for example "14:05", and is used as
     * the history entry's time.
     */
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Asks for permanent music focus with this service as the listener, so onAudioFocusChange
     * receives every later change.
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * The bandwidth meter is created once and shared. Passing false builds a factory without it,
     * which buildMediaSource uses for manifest loading.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        if (BANDWIDTH_METER == null) {
            BANDWIDTH_METER = new DefaultBandwidthMeter();
        }

        return ((MyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // A non-empty override extension takes precedence over the URI's last path segment when
        // the content type is inferred.
        @C.ContentType int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension)
                ? "." + overrideExtension
                : uri.getLastPathSegment());

        // Adaptive types load their manifest without the bandwidth meter and their media chunks
        // with mediaDataSourceFactory; progressive media uses the extractor source. A type outside
        // these four yields null.
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, this);

            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory,
                        new DefaultExtractorsFactory(), mainHandler, this);
            default: {
                return null;
            }
        }
    }

    /**
     * Media-source load events are received but not acted on.
     */
    @Override
    public void onLoadError(IOException error) {
    }

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    /**
     * Calculates the seconds left until the given end time
     *
     * @param endTimeSec end time in seconds
     * @return seconds left until the end time
     */
    private long getlastTime(long endTimeSec) {

        TimeZone timeZone = TimeZone.getTimeZone("Europe/Moscow");
        Calendar mCalendar = Calendar.getInstance(timeZone);
        long timeSeconds = mCalendar.getTimeInMillis() / 1000L;

        // A finish at the current epoch second plus 90 returns 90; a track that has already ended
        // gives a negative value.
        return endTimeSec - timeSeconds;
    }

    /**
     * Runs when the sleep delay expires: drops the displayed time, tells the UI with 28 that the
     * timer is off, and stops playback.
     */
    Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {

            if (sleepTimerTimeBundle != null) {
                sleepTimerTimeBundle.clear(); // Очищаем
                sleepTimerTimeBundle = null;
            }

            sendMessageToUI(28, 0, null);
            playerStop();
        }
    };

    /**
     * Teardown order: focus, session, pending sleep timer, headset receiver, in-flight calls,
     * title socket, then the player itself, before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        abandonAudioFocus();

        if (mMediaSession != null) {
            mMediaSession.setCallback(null);
            mMediaSession.release();
            mMediaSession = null;
        }

        if (sleepTimerHandler != null) {
            if (sleepTimer != null) {
                sleepTimerHandler.removeCallbacks(sleepTimer);
            }
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (callServer != null) {
            callServer.cancel();
        }
        if (callHistory != null) {
            callHistory.cancel();
        }
        if (callTitle != null) {
            callTitle.cancel();
        }
        // The title socket closes with the service, so no later push reaches it.
        if (ws != null) {
            ws.close(1000, "service destroyed");
        }
        if (clientOkHTTP != null)
            clientOkHTTP.dispatcher().executorService().shutdown();

        playerStop();

        super.onDestroy();
    }

    /**
     * The session starts with STATE_NONE and takes media buttons and transport controls. Its
     * controller is the one the main-stream listener uses to report play.
     */
    public void createMediaSession() {

        mPlaybackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 1.0f)
                .build();
        mMediaSession = new MediaSessionCompat(this, "MusicService");
        mMediaSession.setCallback(mMediaSessionCallback);
        mMediaSession.setActive(true);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setPlaybackState(mPlaybackState);
        try {
            mMediaController = new MediaControllerCompat(this, mMediaSession.getSessionToken());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Session play fetches the URL list and starts the stream; session pause stops playback
     * entirely rather than pausing. Each body catches its own exceptions, so a failure never
     * propagates to the session.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public void onPlay() {
            super.onPlay();
            try {
                isAutoStart = true;
                getStreamUrlAndPlay();
                mMediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPause() {
            try {
                super.onPause();
                playerStop();
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * PLAYING advertises pause; any other state advertises play. Position and speed are always 0
     * because the stream is live.
     */
    private void setMediaPlaybackState(int state) {
        try {
            PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
            } else {
                playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
            }
            playbackstateBuilder.setState(state, 0, 0);
            if (mMediaSession != null) mMediaSession.setPlaybackState(playbackstateBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The title comes first and the artist second.
     */
    private void setMetadata(String title, String artist, Bitmap bitmap) {
        try {

            // Artwork is added only when a bitmap is given; otherwise the metadata carries just
            // the artist, the title and a track count of one.
            if (bitmap != null) {
                mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                        .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                        .build());
            } else {
                mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Only this app's own package gets a browse root; a null root makes the framework refuse
        // any other client.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(R.string.app_name), null);
        }

        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The browse tree is empty: every parent id returns a null item list.
        result.sendResult(null);
    }

    /**
     * State 0, headphones unplugged, stops playback only when a player exists and is playing;
     * plugging in changes nothing.
     */
    public class HeadsetIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:

                        if (null != player && isPlaying == true) {
                            playerStop();
                        }
                        break;
                    case 1:

                        break;
                    default:

                }
            }
        }
    }

    /**
     * Consecutive WebSocket failures since the last successful open.
     */
    int attemptConnectSocket = 0;

    /**
     * Replaces any existing socket and client before connecting, so a channel switch never leaves
     * two sockets pushing titles into setTitle.
     */
    void startOkHTTPSocket(final String url) {

        if (ws != null) {
            ws.close(1000, "switch channel");
        }
        if (clientOkHTTP != null)
            clientOkHTTP.dispatcher().executorService().shutdown();

        this.clientOkHTTP = new OkHttpClient();

        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
        this.ws = clientOkHTTP.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                attemptConnectSocket = 0;
                super.onOpen(webSocket, response);
            }

            // Each text frame is parsed as a TrackManager and handled on OkHttp's thread. setTitle
            // then sends the UI message and posts the notification work to the main looper.
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Gson gson = new Gson();
                TrackManager trackManager = gson.fromJson(text, TrackManager.class);

                setTitle(trackManager);

                super.onMessage(webSocket, text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {

                super.onClosed(webSocket, code, reason);
            }

            // Counts failures: the 1st through 4th trigger a reconnect after a ten-second sleep on
            // a new thread, the 5th stops retrying, and a successful open resets the count. A
            // reconnect happens only while MainActivity reports that it exists.
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {

                attemptConnectSocket += 1;
                if (attemptConnectSocket < 5) {

                    new Thread(new Runnable() { //задержка перед реконнектом

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (MainActivity.Companion.isExist())
                                startOkHTTPSocket(url);
                        }
                    }).start();
                }
                super.onFailure(webSocket, t, response);
            }
        });
    }
}
