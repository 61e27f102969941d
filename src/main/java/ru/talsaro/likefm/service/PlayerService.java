/*
 * Runs radio playback as a foreground media service: it fetches the current channel's list of
 * stream addresses, plays them through ExoPlayer and moves to the next address on errors, and also
 * plays single history samples, other audio files and a looping alarm sound. Track titles arrive
 * both from a cached REST request and from a WebSocket push; each update is stored in bundleTrack,
 * sent to the UI and used to rebuild the foreground notification and the media session metadata.
 * Clients send numbered Message codes that handleMsg dispatches, and replies go out as numbered
 * messages through PlayerHelper. playerStart and playerStop bracket stream, history and file
 * playback: start requests audio focus, builds a player whose listener depends on the stream type
 * and takes a Wi-Fi lock; stop releases all of these and resets the shared static state.
 */
package ru.talsaro.likefm.service;

import android.app.Notification;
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
import android.os.Build;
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
import androidx.core.app.NotificationManagerCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.bumptech.glide.Glide;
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
import ru.talsaro.likefm.ConfigClass;
import ru.talsaro.likefm.MainActivity;
import ru.talsaro.likefm.MyApplication;
import ru.talsaro.likefm.NotificationHelper;
import ru.talsaro.likefm.PlayerHelper;
import ru.talsaro.likefm.StaticValues;
import ru.talsaro.likefm.TnsCounterHelper;
import ru.talsaro.likefm.Utils.CustomMediaCodecAudioTrackRenderer;
import ru.talsaro.likefm.Utils.model.Theme;
import ru.talsaro.likefm.model.cashe.DB;
import ru.talsaro.likefm.model.cashe.HelperCallbackFirst;
import ru.talsaro.likefm.model.cashe.RCall;
import ru.talsaro.likefm.model.history.History;
import ru.talsaro.likefm.model.history.HistoryManager;
import ru.talsaro.likefm.model.history.HistoryManager101;
import ru.talsaro.likefm.model.listServers.ServerManager;
import ru.talsaro.likefm.model.thematics.ThematicManager;
import ru.talsaro.likefm.model.thematics.Thematics;
import ru.talsaro.likefm.model.title.Cover;
import ru.talsaro.likefm.model.title.Track;
import ru.talsaro.likefm.model.title.TrackManager;
import ru.talsaro.likefm.network.ApiFactory;
import ru.talsaro.likefm.network.ServiceApi;
import ru.talsaro.likefm.ru.talsaro.likefm.network.NetworkHelper;

/**
 * The MediaSource event interfaces are implemented only so that this service can be passed as the
 * listener in buildMediaSource, and their callbacks are empty. IMsg lets other code push a Message
 * straight into handleMsg without going through a Messenger.
 */
public class PlayerService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, ExtractorMediaSource.EventListener, AdaptiveMediaSourceEventListener, IMsg {
    private Bitmap bitmapCover;
    /**
     * Static so other classes can read it. Each player listener sets it on READY, and playerStop
     * clears it; the notification builder and the toggle logic in handleMsg both read it.
     */
    public static boolean isPlaying;
    private Handler mainHandler;
    private MediaSessionCompat mMediaSession;
    private PlaybackStateCompat mPlaybackState;
    /**
     * Set to this instance in onCreate; until then handleMessageS drops every message it receives.
     */
    public static IMsg iMsg;
    /**
     * Its handler is created with the service, so incoming client messages run on that thread;
     * onBind hands out this Messenger's binder.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
    /**
     * Filled by message 1 and emptied by message 2. Outgoing messages do not go through this list,
     * because sendMessageToUI passes them to PlayerHelper instead.
     */
    private List<Messenger> mClients = new ArrayList<>();
    private ExoPlayer player;
    /**
     * Stream addresses for the current channel, in the order the server returned them. sendRequest
     * replaces the contents, and onPlayerError walks through them by index.
     */
    ArrayList<String> urlString;
    private AudioManager audioManager;
    /**
     * setTitle adds a track to history only while this is true; it starts out false.
     */
    private boolean needAddtoHistory = false;
    private WifiManager.WifiLock wifiLock;
    private TrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set true when a new player is built and false once it has been prepared; a player that
     * already exists keeps its source, and a later URL is ignored.
     */
    private boolean playerNeedsSource = true; //обновляем плеер, если меняем канал
    /**
     * True from playerStart, or from BUFFERING, until READY or playerStop. The toggle in handleMsg
     * treats a player that is still preparing as active and stops it rather than starting a second
     * one.
     */
    private boolean isPrepared = false;
    /**
     * False at first, so the stream-list request made in onCreate only fills and caches urlString.
     * The toggle and the channel change set it to true, and then sendRequest starts the first
     * address.
     */
    private boolean isAutoStart = false;
    /**
     * Index in urlString of the address onPlayerError tries next; sendRequest resets it to 1.
     */
    int streamUrlsNumber;
    private MediaControllerCompat mMediaController;
    private Timer mTimer;

    /**
     * Created lazily by buildDataSourceFactory and shared by every data source factory that asks
     * for a meter.
     */
    private DefaultBandwidthMeter BANDWIDTH_METER;

    /**
     * Current track as sent to clients, with the keys uidTrack, Duration, LastTime, poll, Cover,
     * Artist and Track; filled by setTitle.
     */
    Bundle bundleTrack;
    /**
     * Channel list as JSON under "json", kept so that clients registering later receive it with
     * code 30.
     */
    private Bundle bundleThematical;
    Bundle bundleCurrentProgress;

    HeadsetIntentReceiver receiver;
    IntentFilter receiverFilter;
    /**
     * History list as JSON under "History_Array", replayed to clients that register later.
     */
    Bundle bundleHistoryMassive;
    /**
     * Holds "time" as HH:mm while a sleep timer is pending; null or empty means no timer is set,
     * and code 28 is sent instead.
     */
    Bundle sleepTimerTimeBundle;
    private Handler sleepTimerHandler;

    ArrayList<History> histories;
    Track track;
    WifiManager wifiManager;
    PowerManager powerManager;
    OkHttpClient clientOkHTTP;
    WebSocket ws;
    /**
     * Consecutive WebSocket failures; onOpen resets it, and retries stop once it reaches 5.
     */
    int attemptConnectSocket = 0;

    private Timer historyTimer;
    private GetNextHistoryTimer getNextHistoryTimer;
    private ProgressBarRefresh progressBarRefresh;

    ServiceApi service101;
    ServiceApi service;
    Call<TrackManager> callTitle;
    Call<HistoryManager> callHistory;
    Call<ServerManager> callServer;
    Call<ThematicManager> callThematic;

    public static int anotherId = -1; //если id не равно -1, то идёт воспроизведение файла и id - уник номер файла
    /**
     * Index into histories of the sample being played, or -1. playerStop resets it.
     */
    public static int historyId = -1;

    /**
     * Encoded URL of the current source, sent with the counter requests in playerStop and in case
     * 53. tnsAdvid is filled by a background thread in onCreate.
     */
    public String tnsSrc;
    public String tnsAdvid;

    /**
     * Offline retry limit for the main stream. The counter below returns to 0 on READY, so only
     * failures in a row count toward it.
     */
    public final int maxBreakageCountInternet = 100;
    public int currentBreakageCountInternet = 0;

    /**
     * Listener for the main stream (type 2). It reports state to the UI and handles failover.
     */
    private Player.EventListener mExoPlayerListenerMainStream = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // READY marks playback as active, clears the preparing flag, rebuilds the notification
            // with the playing state, sends 3 and resets the offline retry counter.
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
                showNotification();
                sendMessageToUI(3, 0, null);
                currentBreakageCountInternet = 0;
                // On API 21 and up, this play() reaches mMediaSessionCallback.onPlay, which
                // fetches the stream list again through getStreamUrlAndPlay and sets STATE_PLAYING
                // on the session.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mMediaController.getTransportControls().play();
                }
            }
            // BUFFERING counts as preparing and sends 21, so the UI can show loading until READY.
            if (playbackState == Player.STATE_BUFFERING) {
                isPrepared = true;
                sendMessageToUI(21, 0, null);
            }
        }

        // Moves on through urlString. While online, each error plays the entry at streamUrlsNumber
        // and then advances the index, wrapping to 0 once it runs past the end. Example with three
        // URLs, after sendRequest played entry 0 and set the index to 1: the errors play entry 1
        // (index becomes 2), then entry 2 (index 3), then the index wraps and entry 0 plays (index
        // 1).
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            playerStop();
            if (urlString != null) {
                playerStop();
                // With a single URL, the index 1 set by sendRequest is already past the end, so
                // every retry goes back to entry 0.
                if (streamUrlsNumber >= urlString.size()) {
                    streamUrlsNumber = 0;
                }
                // Offline, the index does not move: the same entry is retried up to 100 times in a
                // row. On the 101st failure in a row a toast is shown, playback stops, and the
                // counter starts again from 0.
                if (!StaticValues.isOnline(getApplicationContext())) {
                    // без сети повторяем тот же адрес, пока не исчерпан лимит попыток
                    if (currentBreakageCountInternet < maxBreakageCountInternet) {
                        currentBreakageCountInternet++;
                        tnsSrc = TnsCounterHelper.encodeURIComponent(urlString.get(streamUrlsNumber));
                        playerStart(urlString.get(streamUrlsNumber), 2);
                    } else {
                        currentBreakageCountInternet = 0;
                        Toast.makeText(PlayerService.this, "Проверьте соединение с интернетом", Toast.LENGTH_SHORT).show();
                        playerStop();
                    }
                    return;
                }
                // The address is chosen before the index moves on, so tnsSrc matches the URL
                // actually being played.
                tnsSrc = TnsCounterHelper.encodeURIComponent(urlString.get(streamUrlsNumber));
                playerStart(urlString.get(streamUrlsNumber), 2);
                streamUrlsNumber++;
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    };

    /**
     * Listener for a single history sample (type 0). READY sends 14, the end of the sample stops
     * the player, and an error shows a toast and stops.
     */
    private Player.EventListener mExoPlayerListenerHistory = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
                sendMessageToUI(14, 0, null);
            }
            if (playbackState == Player.STATE_ENDED) {
                playerStop();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(ru.talsaro.likefm.R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    };

    /**
     * Listener for another audio file (type 1). READY sends 17, and an error shows a toast, stops
     * and sends 19.
     */
    private Player.EventListener mExoPlayerListenerAnotherFile = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
                sendMessageToUI(17, 0, null);
            }
            if (playbackState == Player.STATE_ENDED) {
                playerStop();
                // At the end of the file, code 18 goes straight to MainActivity's IMsg, not
                // through sendMessageToUI, and only when that handler is set.
                if (MainActivity.Companion.getIMsg() != null) {
                    MainActivity.Companion.getIMsg().handleMessage(Message.obtain(null, 18));
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(ru.talsaro.likefm.R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
            sendMessageToUI(19, 0, null);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    };

    /**
     * Listener for the alarm sound. READY only updates the flags and sends nothing to the UI; an
     * error stops playback and sends 24.
     */
    private Player.EventListener mExoPlayerListenerStandartAlarm = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
            }
            if (playbackState == Player.STATE_ENDED) {
                playerStop();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Toast.makeText(getApplicationContext(), getResources().getString(ru.talsaro.likefm.R.string.no_history), Toast.LENGTH_SHORT).show();
            playerStop();
            sendMessageToUI(24, 0, null);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    };

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent and
     * flags are not read.
     */
    @Override
    public int onStartCommand(Intent mIntent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {

        // Runs on its own thread so that onCreate does not wait for it; tnsAdvid stays null until
        // the thread has assigned it.
        new Thread(() -> {
            this.tnsAdvid = TnsCounterHelper.getAdvertisingID(getApplicationContext());
        }).start();

        doEmptyNotification("", "LikeFM");
        setMetadata("LikeFM", "", null);
        super.onCreate();
        // From here on, handleMessageS delivers messages to this instance.
        iMsg = this;

        IntentFilter filter = new IntentFilter(
                Intent.ACTION_HEADSET_PLUG);
        receiver = new HeadsetIntentReceiver();
        registerReceiver(receiver, filter);

        // Each request has its own try, so a synchronous failure in one still lets the next one
        // run. Network failures arrive later in callbacks and are not caught here.
        try { //запрос названия трека
            getTitle2();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при получении титров", Toast.LENGTH_SHORT).show();
        }

        try { //запрос истории
            getHistory2();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при получении истории", Toast.LENGTH_SHORT).show();
        }

        try { //запрос ссылки на поток
            getStreamUrlAndPlay();
        } catch (Exception e) {
            Toast.makeText(this, "Ошибка при  проигрывании", Toast.LENGTH_SHORT).show();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            createMediaSession();
        }
    }

    /**
     * Reads artist, track and cover from bundleTrack and shows the foreground notification and
     * session metadata: without a cover, right away; with a cover, after Glide has loaded the
     * bitmap. An empty bundle gives a placeholder titled LikeFM.
     */
    @SuppressWarnings("ConstantConditions")
    private void showNotification() {
        // Posted to the main looper because setTitle can run on the WebSocket's reader thread, and
        // Glide's into() must be called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bundleTrack != null && !bundleTrack.isEmpty()) {
                try {
                    String artist = bundleTrack.getString("Artist");
                    String track = bundleTrack.getString("Track");
                    String cover = bundleTrack.getString("Cover");
                    // With no cover, a null artist or track blanks both, so the notification never
                    // shows half a title.
                    if (cover == null || cover == "NoCover") {
                        if (artist == null || track == null) {
                            artist = "";
                            track = "";
                        }
                        doEmptyNotification(artist, track);
                        setMetadata(track, artist, null);
                    } else {
                        final String finalArtist = artist;
                        final String finalTrack = track;
                        try {
                            // A hand-written Target receives the bitmap. Only the ready and failed
                            // callbacks do anything: ready builds the notification with art, and
                            // failed falls back to text only.
                            Glide.with(this.getApplicationContext())
                                    .asBitmap()
                                    .load(cover)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(new Target<Bitmap>() {
                                        @Override
                                        public void onLoadStarted(@Nullable Drawable drawable) {

                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable drawable) {
                                            doEmptyNotification(finalArtist, finalTrack);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                            doNotification(bitmap, finalArtist, finalTrack);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable drawable) {

                                        }

                                        @Override
                                        public void getSize(@NonNull SizeReadyCallback sizeReadyCallback) {
                                            // Reports the original size, so Glide decodes the
                                            // cover at full resolution instead of waiting for a
                                            // view to be measured.
                                            sizeReadyCallback.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                        }

                                        @Override
                                        public void removeCallback(@NonNull SizeReadyCallback sizeReadyCallback) {

                                        }

                                        @Override
                                        public void setRequest(@Nullable Request request) {

                                        }

                                        @Nullable
                                        @Override
                                        public Request getRequest() {
                                            // With no stored request, Glide finds no earlier load
                                            // to cancel on this target, so each call starts a load
                                            // of its own.
                                            return null;
                                        }

                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onStop() {

                                        }

                                        @Override
                                        public void onDestroy() {

                                        }
                                    });
                        } catch (Throwable thr) {
                            thr.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else {
                doEmptyNotification("", "LikeFM");
                setMetadata("LikeFM", "", null);
            }
        });
    }


    /**
     * Shows the notification without art, using the current isPlaying. Calling startForeground
     * again with the same id replaces the notification already shown.
     */
    final void doEmptyNotification(String artist, String track) {
        startForeground(1488,
                NotificationHelper.Companion.buildNotification2(getApplicationContext(), artist, track, isPlaying, null).build());
    }

    /**
     * Same as doEmptyNotification, but with the cover as the large icon and as the session art. A
     * null artist or track blanks both in the notification and in the metadata.
     */
    final void doNotification(Bitmap bitmap, String artist, String track) {
        NotificationCompat.Builder b;
        if (artist == null || track == null) {
            b = NotificationHelper.Companion.buildNotification2(getApplicationContext(), "", "", isPlaying, bitmap);
            b.setLargeIcon(bitmap);
            setMetadata("", "", bitmap);
        } else {
            b = NotificationHelper.Companion.buildNotification2(getApplicationContext(), artist, track, isPlaying, bitmap);
            b.setLargeIcon(bitmap);
            setMetadata(track, artist, bitmap);
        }
        startForeground(1488, b.build());
    }

    /**
     * Variant that updates the notification through NotificationManagerCompat.notify with the same
     * id instead of startForeground, so it changes what is shown without entering the foreground.
     * It is not posted to the main thread, so the Glide branch needs a main-thread caller.
     */
    private void showNotification2() {
        if (bundleTrack != null && !bundleTrack.isEmpty()) {
            String artist = bundleTrack.getString("Artist");
            String track = bundleTrack.getString("Track");
            String cover = bundleTrack.getString("Cover");

            Notification.Builder n = NotificationHelper.Companion.buildNotification(getApplicationContext(), artist, track, cover);

            if (cover == null || cover == "NoCover") {
                setMetadata(track, artist, null);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                notificationManager.notify(1488, n.build());
            } else {
                Glide.with(this.getApplicationContext())
                        .asBitmap()
                        .load(cover)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(new Target<Bitmap>() {
                            @Override
                            public void onLoadStarted(@Nullable Drawable drawable) {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable drawable) {
                                setMetadata(track, artist, null);
                                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                                notificationManager.notify(1488, n.build());
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                n.setLargeIcon(bitmap);
                                setMetadata(track, artist, bitmap);
                                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                                notificationManager.notify(1488, n.build());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable drawable) {
                            }

                            @Override
                            public void getSize(@NonNull SizeReadyCallback sizeReadyCallback) {
                                sizeReadyCallback.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            }

                            @Override
                            public void removeCallback(@NonNull SizeReadyCallback sizeReadyCallback) {
                            }

                            @Override
                            public void setRequest(@Nullable Request request) {
                            }

                            @Nullable
                            @Override
                            public Request getRequest() {
                                return null;
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onStop() {
                            }

                            @Override
                            public void onDestroy() {
                            }
                        });
            }
        } else {

            Notification.Builder n = NotificationHelper.Companion.buildNotification(getApplicationContext(), "", "LikeFM", null);
            setMetadata("LikeFM", "", null);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            notificationManager.notify(1488, n.build());
        }
    }

    /**
     * Returns the Messenger's binder for every intent, in place of the browser service's own
     * binder, so bound clients talk to the service through IncomingMessageHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Passes each Messenger message to handleMsg on the thread this handler was created on.
     */
    private class IncomingMessageHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    }

    /**
     * IMsg entry point; reaches the same dispatch as the Messenger path.
     */
    @Override
    public void handleMessage(Message msg) {
        handleMsg(msg);
    }

    /**
     * Static entry point for code that holds no reference to the service; does nothing before
     * onCreate has set iMsg.
     */
    public static void handleMessageS(Message msg) {
        if (iMsg != null) {
            iMsg.handleMessage(msg);
        }
    }

    @Override
    public void notifyAboutMsg(Message msg) {

    }

    /**
     * Builds a Message with what set to key and arg1 set to arg, attaches the bundle when one is
     * given, and hands it to PlayerHelper.handleMessageS. setData stores the Bundle object itself,
     * and the fields passed here, such as bundleTrack, are cleared and refilled in place later.
     */
    void sendMessageToUI(int key, int arg, Bundle data) {
        final Message msg = Message.obtain(null, key, arg, 0);
        if (data != null) msg.setData(data);
        PlayerHelper.handleMessageS(msg);
    }

    /**
     * Dispatches client commands by msg.what. Codes not listed are ignored.
     */
    private void handleMsg(Message msg) {
        switch (msg.what) {
            // Sends a counter request with flag 1 for the current source. It has no break, so it
            // falls through into case 1: the sender is registered again and the full state is
            // replayed.
            case 53:
                TnsCounterHelper.requestToTNS(this.tnsAdvid, this.tnsSrc, "1");
                // далее, как при регистрации клиента, повторно отправляется текущее состояние
            case 1:
                // Registers the sender and replays the cached state so that a newly bound UI
                // catches up: channels (30), track (8), history (13), the sleep timer time (27) or
                // its absence (28), then 3 if the main stream is playing and 6 otherwise. The list
                // accepts the same Messenger more than once.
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
                // 3 is sent only for the main stream; a history sample or file that is playing
                // reports 6 here.
                if (isPlaying && historyId == -1 && anotherId == -1) {
                    sendMessageToUI(3, 0, null);
                } else {
                    sendMessageToUI(6, 0, null);
                }
                break;
            case 2:
                mClients.remove(msg.replyTo);
                break;
            // Play/stop toggle for the main stream. A history sample or file that is playing is
            // stopped and replaced by the stream; when idle and not preparing, the stream is
            // fetched and started; in every other case, that is the stream playing or any
            // preparation under way, playback stops.
            case 4:
                if (isPlaying && historyId != -1 || isPlaying && anotherId != -1){
                    playerStop();
                    isAutoStart = true;
                    getStreamUrlAndPlay();
                }else if (!isPlaying && !isPrepared) {
                    isAutoStart = true;
                    getStreamUrlAndPlay();
                } else {
                    playerStop();
                }
                break;

            case 14:
                // Sending the id of the sample already playing stops it. Otherwise the sample at
                // index History_Id in histories is played as type 0. The message must carry
                // History_Id as an Integer, and histories must be loaded with that index in range.
                // historyId is set after playerStop because playerStop resets it to -1.
                if (historyId == ((Integer) msg.getData().get("History_Id")).intValue()){
                    playerStop();
                }else{
                    playerStop();
                    historyId = (Integer) msg.getData().get("History_Id");
                    tnsSrc = TnsCounterHelper.encodeURIComponent(histories.get((Integer) msg.getData().get("History_Id")).getShorting().getSample());
                    playerStart(histories.get((Integer) msg.getData().get("History_Id")).getShorting().getSample(), 0);
                }
                break;

            case 16:
                // An empty or missing Sample is ignored. Otherwise the current playback is stopped
                // first, and only then is anotherId set, since playerStop resets it.
                String sample = msg.getData().getString("Sample");
                if (sample != null && !sample.equals("")) {
                    playerStop();
                    anotherId = (Integer) msg.getData().get("ANOTHER_Id");
                    tnsSrc = TnsCounterHelper.encodeURIComponent(msg.getData().getString("Sample"));
                    playerStart(msg.getData().getString("Sample"), 1);
                    Log.d("PlayerService", sample);
                    Log.d("PlayerService", String.valueOf(anotherId));
                }
                break;

            case 20:
                playerStop();
                break;

            // Replaces any playback with the looping alarm sound.
            case 23:
                playerStop();
                playerAlarmStart();
                break;

            // msg.arg1 is the delay in milliseconds. The target is cut to a whole minute so that
            // the HH:mm shown matches the moment the timer fires. At 22:10:37 with arg1 at
            // 1,800,000, the target becomes 22:40:00 plus the current second's milliseconds, the
            // runnable fires 29 min 23 s later, and "22:40" is sent with code 27.
            case 26:
                Calendar currentTime = new GregorianCalendar();
                Calendar futureTime = new GregorianCalendar();

                futureTime.setTimeInMillis(currentTime.getTimeInMillis() + msg.arg1);
                futureTime.set(Calendar.SECOND, 0);

                if (sleepTimerHandler == null) {
                    // The handler is created on the thread that handles this message, and the
                    // runnable later runs on that same thread.
                    sleepTimerHandler = new Handler();
                }
                // Removing the same runnable first means a new timer replaces the old one instead
                // of adding a second stop.
                sleepTimerHandler.removeCallbacks(sleepTimer);
                sleepTimerHandler.postDelayed(sleepTimer, futureTime.getTimeInMillis() - currentTime.getTimeInMillis());

                Calendar openSleepTimerDialogTime = new GregorianCalendar();
                openSleepTimerDialogTime.setTimeInMillis(futureTime.getTimeInMillis() - currentTime.getTimeInMillis());


                if (sleepTimerTimeBundle == null) {
                    sleepTimerTimeBundle = new Bundle();
                }
                sleepTimerTimeBundle.clear();

                // A fresh bundle is built each time, so a bundle sent with an earlier message is
                // not changed by this one.
                sleepTimerTimeBundle = new Bundle();
                sleepTimerTimeBundle.putString("time", String.format("%02d:%02d", futureTime.get(Calendar.HOUR_OF_DAY), futureTime.get(Calendar.MINUTE)));
                sendMessageToUI(27, 0, sleepTimerTimeBundle);
                break;

            // Cancels the pending sleep timer, forgets the time shown and sends 28. Any exception
            // is swallowed.
            case 29:
                try {
                    if (sleepTimerHandler == null) {
                        sleepTimerHandler = new Handler();
                    }
                    sleepTimerHandler.removeCallbacks(sleepTimer);

                    if (sleepTimerTimeBundle != null) {
                        sleepTimerTimeBundle.clear();
                        sleepTimerTimeBundle = null;
                    }
                    sendMessageToUI(28, 0, null);
                } catch (Exception e) {
                }
                break;

            // Channel change: reloads the title, which reconnects the socket, and the history for
            // the channel now set in ConfigClass, then requests the new server list with autostart
            // on. Every branch calls onChangeThematical; the branches differ only in whether
            // playerStop runs first, and it is skipped only when nothing is playing or preparing.
            case 31:
                getTitle2();
                getHistory2();
                if (isPlaying && historyId != -1 || isPlaying && anotherId != -1){
                    playerStop();
                    isAutoStart = true;
                    onChangeThematical();
                }else if (!isPlaying && !isPrepared) {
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

    /**
     * Plays a URL as stream type 2 (main stream, with the custom audio renderer), 0 (history
     * sample) or 1 (other file). The type matters only when no player exists, since it picks the
     * renderer and listener of the new player. The history and file paths call playerStop first,
     * so a new player with the matching listener is built.
     */
    public void playerStart(String url, int streamType) {
        if (Config.Companion.getLOG()) Log.v("player_another", "playerStart");
        requestAudioFocus();
        if (url == null || url.equals("")) {
            return;
        }

        if (mainHandler == null) {
            mainHandler = new Handler();
        }

        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = buildDataSourceFactory(true);
        }

        // A new player gets a new DefaultTrackSelector, and playerNeedsSource is set so that the
        // source is attached just below.
        if (player == null) {
            trackSelector = new DefaultTrackSelector();
            //определяем для каких типов установлен listener
            if (streamType == 2) {
                // Only the main stream uses the custom renderer list; the other types use the
                // default set of renderers.
                player = ExoPlayerFactory.newInstance(new Renderer[]{new CustomMediaCodecAudioTrackRenderer(getBaseContext(), MediaCodecSelector.DEFAULT)}, trackSelector);
                player.addListener(mExoPlayerListenerMainStream);
            }
            if (streamType == 0) {
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                player.addListener(mExoPlayerListenerHistory);
            }
            if (streamType == 1) {
                player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                player.addListener(mExoPlayerListenerAnotherFile);
            }

            // With playWhenReady set, playback starts as soon as preparation reaches READY, and
            // that state change is what the chosen listener reacts to.
            player.setPlayWhenReady(true);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {

            // This guard applies to every stream type, so history and file playback also need a
            // stream list that has already been fetched and is not empty.
            if (urlString == null || urlString.size() == 0) {
                return;
            }
            MediaSource audioSource;
            // The "MP3" hint makes buildMediaSource choose a progressive ExtractorMediaSource
            // whatever the URL looks like.
            audioSource = buildMediaSource(Uri.parse(url), "MP3");
            player.prepare(audioSource);
            playerNeedsSource = false;
        }

        isPrepared = true;

        //Работа с часами процессора и WiFi
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

        // WIFI_MODE_FULL keeps Wi-Fi fully active while the screen is off, so the stream keeps
        // loading.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // One lock for the service: playerStop releases it and the next start takes it again.
        if (wifiManager != null && wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFI_LOCK_NAME");
        }

        try {
            if (wifiLock != null) {
                // The isHeld check avoids a second acquire: a WifiLock counts references by
                // default, and each acquire would need its own release, while playerStop releases
                // once.
                if (!wifiLock.isHeld()) wifiLock.acquire();
            }
        } catch (UnsupportedOperationException uoe) {
        }
        //Конец работы с часами и WiFi
    }

    /**
     * Plays the bundled alarm sound in a loop with its own listener. Unlike playerStart, it always
     * builds a new player, and case 23 calls playerStop first so that the previous player is
     * released before this one replaces the field. No Wi-Fi lock is taken here.
     */
    public void playerAlarmStart() {
        requestAudioFocus();

        if (mainHandler == null) {
            mainHandler = new Handler();
        }

        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = buildDataSourceFactory(true);
        }

        trackSelector = new DefaultTrackSelector();
        //определяем для каких типов установлен listener

        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        player.addListener(mExoPlayerListenerStandartAlarm);

        player.setPlayWhenReady(true);
        playerNeedsSource = true;

        // No extension is passed below, so the type is inferred from the last path segment, and a
        // name ending in .mp3 gives the progressive extractor source.
        Uri uri = Uri.fromFile(new File("//android_asset/alarm.mp3"));
        if (playerNeedsSource) {
            MediaSource audioSource;
            audioSource = buildMediaSource(uri, null);
            // LoopingMediaSource repeats its source without end, so the alarm plays until
            // playerStop.
            LoopingMediaSource loopingSource = new LoopingMediaSource(audioSource);
            player.prepare(loopingSource);
        }

        isPrepared = true;

        //Работа с часами процессора и WiFi
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Ends any playback and returns the service to idle; each release is guarded by a null or
     * isHeld check, so it can also run when nothing is playing. Order: counter request, audio
     * focus, UI code 6, locks, player, flags, session state, and finally leaving the foreground.
     */
    public void playerStop() {
        // Reports the end of listening for the current tnsSrc with flag 0; case 53 sends flag 1.
        TnsCounterHelper.requestToTNS(tnsAdvid, tnsSrc,"0");

        abandonAudioFocus();
        if (Config.Companion.getLOG()) Log.v("player_another", "playerStop");

        Map<String, Object> param = new HashMap<>();
        ConnectivityManager connManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetwork = false;
        try {
            NetworkInfo currentNetworkInfo = connManager.getActiveNetworkInfo();
            if (currentNetworkInfo != null) isNetwork = currentNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        param.put("connection", String.valueOf(isNetwork));

        sendMessageToUI(6, 0, null);

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        // Only the hold is released; the lock object is kept so that the next playerStart acquires
        // it again.
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        // The player is released and set to null so that the next playerStart builds a new one
        // with the listener for its stream type.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
        }

        isPlaying = false;
        isPrepared = false;
        // Resetting both ids means the toggle and registration logic treat no history sample or
        // file as active.
        historyId = -1;
        anotherId = -1;

        setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        // stopForeground(true) also removes the notification; showNotification brings it back on
        // the main stream's next READY.
        stopForeground(true);
    }

    /**
     * Makes sure urlString exists and then requests the server list; whether playback starts
     * depends on isAutoStart when the answer arrives.
     */
    public void getStreamUrlAndPlay() {
        if (urlString == null) {
            urlString = new ArrayList<>();
        }

        sendRequest();
    }

    /**
     * Same steps as getStreamUrlAndPlay, called on a channel change after ConfigClass holds the
     * new channel.
     */
    public void onChangeThematical() {
        if (urlString == null) {
            urlString = new ArrayList<>();
        }
        sendRequest();
    }

    /**
     * Asks the server-list endpoint for the channel, type, format and quality currently set in
     * ConfigClass. Retrofit runs the callback later on the main thread on Android, so urlString is
     * replaced only when the answer arrives.
     */
    public void sendRequest() {
        service101 = ((MyApplication) getApplication()).getServiceApi101();
       callServer = service101.listServers(
                ((MyApplication) getApplication()).getRequestHeader(),
                ru.talsaro.likefm.ConfigClass.channelId, ru.talsaro.likefm.ConfigClass.channleType, ru.talsaro.likefm.ConfigClass.stationFormat, ru.talsaro.likefm.ConfigClass.quality
        );
        callServer.enqueue(new retrofit2.Callback<ServerManager>() {
            @Override
            public void onResponse(Call<ServerManager> call,
                                   Response<ServerManager> response) {
                try {
                    // Only a successful HTTP response whose body has status "1" and error code "0"
                    // replaces the list; anything else keeps the old urlString. A null body throws
                    // inside the try, and the exception is only printed.
                    if (response.isSuccessful() && response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        urlString.clear();
                        for (int i = 0; i < response.body().getResult().length; i++) {
                            urlString.add(response.body().getResult()[i].getUrlStream());
                        }

                        String[] cashe = new String[urlString.size()];
                        String[] streamUrls = urlString.toArray(cashe);

                        // With autostart on, the first address is played as the main stream.
                        if (isAutoStart) {    //автовоспроизведение
                            tnsSrc = TnsCounterHelper.encodeURIComponent(urlString.get(0));
                            playerStart(urlString.get(0), 2);
                        }

                        // 1 is the next entry to try, because entry 0 was just used; onPlayerError
                        // wraps this index when the list has a single entry.
                        streamUrlsNumber = 1;

                        // The addresses are also stored in the local DB under the channel id, type
                        // and format.
                        DB db = DB.getInstance(getApplicationContext());
                        db.addStreamURLtoCashe(String.valueOf(ru.talsaro.likefm.ConfigClass.channelId), ru.talsaro.likefm.ConfigClass.channleType, streamUrls,
                                ru.talsaro.likefm.ConfigClass.stationFormat);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ServerManager> call, Throwable t) {
                // Rethrowing sorts the failure by type: a host that cannot be resolved sends 7,
                // and anything else shows a toast and sends 15.
                try {
                    throw t;
                } catch (UnknownHostException uhe) {
                    sendMessageToUI(7, 0, null);
                } catch (Throwable throwable) {
                    Toast.makeText(getApplicationContext(), "Канал недоступен, попробуйте позже", Toast.LENGTH_SHORT).show();
                    sendMessageToUI(15, 0, null);
                }
            }
        });
    }

    /**
     * Builds the channel list for the current group, sends it as JSON under "json" with code 30,
     * and keeps it in bundleThematical for clients that register later. Group 999 is built
     * locally; other groups go through the cached REST helper.
     */
    public void getThematical() {
        MyApplication app = (MyApplication) getApplication();
        // For group 999 the entries come from the addition themes in ConfigClass.persDO. If any
        // link in that chain is null, an empty list is sent.
        if (ConfigClass.idGroup == 999) {
            ThematicManager thmath = new ThematicManager();
            List<Thematics> themat = new ArrayList<>();
            if (ConfigClass.persDO != null && ConfigClass.persDO.getThematicalAdditionList() != null && ConfigClass.persDO.getThematicalAdditionList().theme != null){
                List<Theme> ths = ConfigClass.persDO.getThematicalAdditionList().theme;
                for (Theme th : ths) {
                    Thematics thm = new Thematics();
                    thm.setId(th.id);
                    // Each local entry gets setAacFormat(1) and keeps the theme's own format and
                    // quality values.
                    thm.setAacFormat(1);
                    thm.setRusName(th.name);
                    thm.format = th.format;
                    thm.quality = th.quality;
                    themat.add(thm);
                }
            }
            thmath.setResult(themat);

            Gson gsonBuilder = new Gson();
            String json = gsonBuilder.toJson(thmath);
            bundleThematical = new Bundle();
            bundleThematical.putString("json", json);

            sendMessageToUI(30, 0, bundleThematical);
        } else {
            RCall rCall = () -> ApiFactory.getService101().listChannels(app.getRequestHeader(), ConfigClass.idGroup);
            // The request is identified to the cached helper by the fixed string "getThematical"
            // and is given ConfigClass.timeOutForNews. A cast or serialization failure is only
            // printed.
            NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), "getThematical", ThematicManager.class, ConfigClass.timeOutForNews, new HelperCallbackFirst() {
                @Override
                public void run() {
                    try {
                        ThematicManager thmath = (ThematicManager) this.result;
                        Gson gsonBuilder = new Gson();
                        String json = gsonBuilder.toJson(thmath);
                        bundleThematical = new Bundle();
                        bundleThematical.putString("json", json);

                        sendMessageToUI(30, 0, bundleThematical);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, rCall.rCall());
        }
    }

    /**
     * Plain Retrofit variant without the cache helper. It serializes whatever body arrives, and
     * its failure handling is the same as in sendRequest.
     */
    private void getThematical2() {
        service101 = ((MyApplication) getApplication()).getServiceApi101();
        callThematic = service101.listChannels(
                ((MyApplication) getApplication()).getRequestHeader(),
                ConfigClass.idGroup
        );
        callThematic.enqueue(new retrofit2.Callback<ThematicManager>() {
            @Override
            public void onResponse(Call<ThematicManager> call, Response<ThematicManager> response) {

                try {
                    Gson gsonBuilder = new Gson();
                    String json = gsonBuilder.toJson(response.body());
                    bundleThematical = new Bundle();
                    bundleThematical.putString("json", json);

                    sendMessageToUI(30, 0, bundleThematical);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ThematicManager> call, Throwable t) {
                try {
                    throw t;
                } catch (UnknownHostException uhe) {
                    sendMessageToUI(7, 0, null);
                } catch (Throwable throwable) {
                    Toast.makeText(getApplicationContext(), "Канал недоступен, попробуйте позже", Toast.LENGTH_SHORT).show();
                    sendMessageToUI(15, 0, null);
                }
            }
        });
    }

    /**
     * A permanent loss of focus stops and releases the player. A transient loss only pauses it by
     * clearing playWhenReady, and a later gain resumes the same player; after a permanent loss the
     * player is null, and a gain does nothing. Ducking is ignored, so the volume stays unchanged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (player != null) player.setPlayWhenReady(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (player != null) {
                    if (isPlaying) playerStop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player != null) {
                    if (isPlaying) player.setPlayWhenReady(false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    /**
     * The title comes over two paths that both end in setTitle: the WebSocket pushes updates, and
     * the REST request fetches the current value. Opening the socket also closes any previous one.
     */
    private void getTitle2() {
        String url = "wss://radio.example:8133/?channelName=www.likefm.ru1&type=android";
        startOkHTTPSocket(url);
        doTitleApiRequest();
    }

    private void doTitleApiRequest() {
        // Channels 100 and 219 use the main API, and every other channel uses service101 with its
        // id and type. The string identifies the request to the cached helper and includes the
        // channel id for the other channels.
        String url = ConfigClass.channelId != 100 && ConfigClass.channelId != 219
                ? "101.ru/getTrackInfo/" + ConfigClass.channelId
                : ConfigClass.baseUrl + "getTrackInfo";

        HashMap<String, String> headers = ((MyApplication) getApplication()).getRequestHeader();

        // The lambda reads ConfigClass again when the call is built and picks the service to
        // match.
        RCall rCall = () -> {
            if (ConfigClass.channelId != 100 && ConfigClass.channelId != 219) {
                service101 = ApiFactory.getService101();
                return service101.getTrackInfo101(headers,
                        ConfigClass.channelId,
                        ConfigClass.channleType);
            } else {
                service = ApiFactory.getService();
                return service.getTrackInfo(headers);
            }
        };

        NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), url, TrackManager.class, ConfigClass.timeOutForTitle, new HelperCallbackFirst() {
            @Override
            public void run() {
                TrackManager trackManager = (TrackManager) this.result;
                setTitle(trackManager);
            }
        }, rCall.rCall());
    }

    /**
     * Turns a TrackManager into bundleTrack, sends it with code 8, may add the track to history,
     * and refreshes the notification. It is called from the REST helper and from the socket's
     * reader thread, which is why showNotification posts its work to the main thread. A null
     * manager is ignored.
     */
    private void setTitle(TrackManager trackManager) {
        if (trackManager == null) return;

        this.track = trackManager.getResult();

        if (bundleTrack == null) bundleTrack = new Bundle();
        bundleTrack.clear();

        long startSong = this.track.getStat().getStartSong();
        long finishSong = this.track.getStat().getFinishSong();
        long lastTime = this.track.getStat().getLastTime();
        bundleTrack.putString("uidTrack", this.track.getShorting().getMdbUidTrack());
        // Duration is finish minus start from the track stats, in seconds, since getlastTime
        // compares finishSong with epoch seconds; a start of 1,000,000 and a finish of 1,000,215
        // give 215.
        bundleTrack.putLong("Duration", finishSong - startSong);
        bundleTrack.putLong("LastTime", lastTime);
        Double poll = 0.00;

        // Gson turns untyped JSON objects into LinkedTreeMap with Double numbers, so the poll
        // score is read as a Double and then cut to an int string; a missing score counts as 0.
        try {
            LinkedTreeMap pollMap = (LinkedTreeMap) trackManager.getResult().getPoll();
            poll = (Double) pollMap.get("balSummaObject");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A score of 12.7 becomes "12", -3.0 becomes "-3", and a null score becomes "0".
        bundleTrack.putString("poll", String.valueOf(poll == null ? 0 : poll.intValue()));

        // The cover field may be a JSON object or the boolean false. Only a value other than false
        // is parsed into Cover; false or a failed parse gives the "NoCover" marker that
        // showNotification checks.
        if (this.track.getShorting().getCover() != null && !this.track.getShorting().getCover().equals(false)) {
            try {
                Cover cover = (Cover) StaticValues.getObject(this.track.getShorting().getCover(), Cover.class);
                bundleTrack.putString("Cover", cover.getCover400());
            } catch (Exception e) {
                bundleTrack.putString("Cover", "NoCover");
            }
        } else bundleTrack.putString("Cover", "NoCover");

        // The artist is chosen in order: full performer title, then short performer title, each
        // only with a non-empty track title; otherwise the general title goes in Artist and Track
        // is left empty.
        if (this.track.getShorting().getTitleExecutorFull() != null
                && !this.track.getShorting().getTitleExecutorFull().equals("")
                && !this.track.getShorting().getTitleTrack().equals("")) {
            bundleTrack.putString("Artist", this.track.getShorting().getTitleExecutorFull());
            bundleTrack.putString("Track", this.track.getShorting().getTitleTrack());
        } else if (this.track.getShorting().getTitleExecutor() != null
                && !this.track.getShorting().getTitleExecutor().equals("")
                && !this.track.getShorting().getTitleTrack().equals("")) {
            bundleTrack.putString("Artist", this.track.getShorting().getTitleExecutor());
            bundleTrack.putString("Track", this.track.getShorting().getTitleTrack());
        } else {
            bundleTrack.putString("Artist", this.track.getShorting().getTitle());
            bundleTrack.putString("Track", "");
        }
        sendMessageToUI(8, 0, bundleTrack);

        // в историю попадает трек, до конца которого осталось не меньше 2 секунд
        if (getlastTime(this.track.getStat().getFinishSong()) >= 2) {
            // History uses the same artist choice but never the general-title fallback. The track
            // must also have at least 2 s left: with a finish at epoch second 1,000,300 and the
            // current second at 1,000,299, only 1 s is left and nothing is added.
            if (this.needAddtoHistory && histories != null && this.track.getShorting().getTitleExecutorFull() != null
                    && !this.track.getShorting().getTitleExecutorFull().equals("")
                    && !this.track.getShorting().getTitleTrack().equals("")) {
                History item = new History(getCurrentTime(), this.track.getShorting(),
                        this.track.getShorting().getMdbUidTrack(),
                        this.track.getShorting().getTitleExecutorFull(),
                        this.track.getShorting().getTitleTrack());
                // Adding at the front and removing the last entry keeps the length: a list of 20
                // stays at 20, with the oldest entry dropped.
                histories.add(0, item);
                histories.remove((histories.size() - 1));

                Log.d("History", "History");

                //в случае добавления в историю вкладываем массив в бандл и отправляем
                Gson gsonHistory = new Gson();
                bundleHistoryMassive = new Bundle();
                bundleHistoryMassive.putString("History_Array", gsonHistory.toJson(histories));
                sendMessageToUI(13, 0, bundleHistoryMassive);
            } else if (this.needAddtoHistory && histories != null && this.track.getShorting().getTitleExecutor() != null
                    && !this.track.getShorting().getTitleExecutor().equals("")
                    && !this.track.getShorting().getTitleTrack().equals("")) {
                History item = new History(getCurrentTime(), this.track.getShorting(),
                        this.track.getShorting().getMdbUidTrack(),
                        this.track.getShorting().getTitleExecutor(),
                        this.track.getShorting().getTitleTrack());
                histories.add(0, item);
                histories.remove((histories.size() - 1));

                Log.d("History", "History");

                //в случае добавления в историю вкладываем массив в бандл и отправляем
                Gson gsonHistory = new Gson();
                bundleHistoryMassive = new Bundle();
                bundleHistoryMassive.putString("History_Array", gsonHistory.toJson(histories));
                sendMessageToUI(13, 0, bundleHistoryMassive);
            }
        }
        showNotification();
    }

    /**
     * Loads the broadcast history for the current channel through the cached REST helper and sends
     * it as JSON under "History_Array" with code 13. Channel 100 uses the main API, whose result
     * wraps the list; the other channels use service101, whose result is the list itself.
     */
    public void getHistory2() {
        HashMap<String, String> headers = ((MyApplication) getApplication()).getRequestHeader();

        RCall rCall = () -> {
            if (ConfigClass.channelId == 100) {
                service = ApiFactory.getService();
                return service.getHistoryBroadcast(headers);
            } else {
                service101 = ApiFactory.getService101();
                return service101.getHistoryBroadcast101(headers,
                        ConfigClass.channelId,
                        ConfigClass.channleType);
            }
        };

        String url;
        if (ConfigClass.channelId == 100) { //отрабатывает на Мейн
            url = ConfigClass.baseUrl + "getHistoryBroadcast";

            NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), url, HistoryManager.class, ConfigClass.timeOutForHistory, new HelperCallbackFirst() {
                @Override
                public void run() {
                    HistoryManager history = (HistoryManager) this.result;
                    // histories is replaced as a whole, and case 14 indexes into whichever list is
                    // current when its message arrives.
                    histories = history.getResult().getList();

                    if (bundleHistoryMassive == null) bundleHistoryMassive = new Bundle();
                    bundleHistoryMassive.clear();

                    Gson gsonHistory = new Gson();

                    bundleHistoryMassive.putString("History_Array", gsonHistory.toJson(histories));
                    sendMessageToUI(13, 0, bundleHistoryMassive);
                }
            }, rCall.rCall());
        } else {    //все остальные каналы
            url = "101.ru/getHistoryBroadcast101/" + ConfigClass.channelId;

            NetworkHelper.Companion.getCachedRestAPI(getBaseContext(), url, HistoryManager101.class, ConfigClass.timeOutForHistory, new HelperCallbackFirst() {
                @Override
                public void run() {
                    HistoryManager101 history = (HistoryManager101) this.result;
                    histories = history.getResult();

                    if (bundleHistoryMassive == null) bundleHistoryMassive = new Bundle();
                    bundleHistoryMassive.clear();

                    Gson gsonHistory = new Gson();

                    bundleHistoryMassive.putString("History_Array", gsonHistory.toJson(histories));
                    sendMessageToUI(13, 0, bundleHistoryMassive);
                }
            }, rCall.rCall());
        }
    }

    /**
     * Direct Retrofit history request for the main API, with a retry: each call replaces the timer
     * and the task, and a failed request schedules GetNextHistoryTimer 10 s later, which reloads
     * through getHistory2. A body whose status is not "1" and error code not "0" is dropped
     * without notice.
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
        callHistory = service.getHistoryBroadcast(
                ((MyApplication) getApplication()).getRequestHeader()
        );
        callHistory.enqueue(new retrofit2.Callback<HistoryManager>() {
            @Override
            public void onResponse(Call<HistoryManager> call, Response<HistoryManager> response) {
                try {
                    if (response.body().getStatus().equals("1") && response.body().getErrorCode().equals("0")) {
                        histories = response.body().getResult().getList();

                        if (bundleHistoryMassive == null) bundleHistoryMassive = new Bundle();
                        bundleHistoryMassive.clear();

                        Gson gsonHistory = new Gson();

                        bundleHistoryMassive.putString("History_Array", gsonHistory.toJson(histories));

                        sendMessageToUI(13, 0, bundleHistoryMassive);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<HistoryManager> call, Throwable t) {
                historyTimer.schedule(getNextHistoryTimer, 10000);
                try {
                    throw t;
                } catch (UnknownHostException uhe) {
                    sendMessageToUI(7, 0, null);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Seconds left until finishTime, given in epoch seconds. The time zone passed to Calendar does
     * not change getTimeInMillis, which always counts from the UTC epoch. Example: a finish at
     * 1,000,120 with the current second at 1,000,100 gives 20.
     */
    private long getlastTime(long finishTime) {
        return finishTime - (Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow")).getTimeInMillis()) / 1000;
    }

    /**
     * Wall-clock time in the device's default zone, such as "09:05", stamped on the history
     * entries setTitle adds.
     */
    public String getCurrentTime() {
        return new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
    }

    /**
     * Asks for permanent focus on the music stream with this service as the listener, and keeps
     * audioManager for abandonAudioFocus.
     */
    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Does nothing until focus has been requested at least once, because audioManager is set only
     * in requestAudioFocus.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * false gives a factory without the meter; buildMediaSource uses that for the DASH and
     * SmoothStreaming manifests and the metered mediaDataSourceFactory for the media data.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        if (BANDWIDTH_METER == null) BANDWIDTH_METER = new DefaultBandwidthMeter();
        return ((MyApplication) getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Picks the source type from a file extension: the override, with "MP3" becoming ".MP3", or
     * else the URI's last path segment. ExoPlayer matches these without regard to case, so ".MP3"
     * gives TYPE_OTHER and a progressive ExtractorMediaSource, while manifest names give DASH,
     * SmoothStreaming or HLS. Events go to this service through mainHandler, so playerStart and
     * playerAlarmStart set it before calling here.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, this);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, this);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(), mainHandler, this);
            default: {
                return null;
            }
        }
    }

    /**
     * Replaces the title socket: the previous socket is closed with the normal code 1000, the
     * previous client's dispatcher threads are shut down, and a new client opens the URL. Text
     * frames are parsed as TrackManager JSON and handed to setTitle on OkHttp's reader thread;
     * binary frames are ignored.
     */
    void startOkHTTPSocket(String url) {
        // Закрываем соединение со старым каналом
        if (ws != null) {
            ws.close(1000,"switch channel");
        }
        if (clientOkHTTP != null){
            clientOkHTTP.dispatcher().executorService().shutdown();
        }

        okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();

        clientOkHTTP = new OkHttpClient();

        ws = clientOkHTTP.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                attemptConnectSocket = 0;
                super.onOpen(webSocket, response);
            }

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

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                // Each failure counts up, and a retry follows 10 s later on a new thread while the
                // count stays below 5. From 0, failures 1 to 4 each retry and the fifth stops
                // retrying; a successful open resets the count.
                attemptConnectSocket++;
                if (attemptConnectSocket < 5){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The socket is reopened only while MainActivity exists. The retry
                            // builds a new client and closes the socket that failed.
                            if (MainActivity.Companion.isExist()) {
                                startOkHTTPSocket(url);
                            }
                        }
                    }).start();
                }
                super.onFailure(webSocket, t, response);
            }
        });
    }

    /**
     * Load errors from the extractor are ignored here; failures that end playback reach the player
     * listeners' onPlayerError.
     */
    @Override
    public void onLoadError(IOException error) {
    }

    /**
     * Teardown order: audio focus, session, sleep timer, receiver, pending calls and the title
     * socket first, then playerStop.
     */
    @Override
    public void onDestroy() {
        abandonAudioFocus();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            if (mMediaSession != null) {
                // The callback is cleared before release so that late transport controls no longer
                // reach playerStop or getStreamUrlAndPlay.
                mMediaSession.setCallback(null);
                mMediaSession.release();
                mMediaSession = null;
            }
        }

        if (sleepTimerHandler != null && sleepTimer != null) sleepTimerHandler.removeCallbacks(sleepTimer);
        if (receiver != null) unregisterReceiver(receiver);

        if (callServer != null) callServer.cancel();
        if (callHistory != null) callHistory.cancel();
        if (callTitle != null) callTitle.cancel();
        // The title socket closes with the service, so no later push reaches it.
        if (ws != null) ws.close(1000, "service destroyed");
        if (clientOkHTTP != null) clientOkHTTP.dispatcher().executorService().shutdown();

        // playerStop runs last: besides releasing the player and the locks, it sends the stop
        // counter request and code 6, and leaves the foreground.
        playerStop();
        super.onDestroy();
    }

    /**
     * Stops playback when headphones are unplugged (state 0) while the player is playing; plugging
     * them in (1) does not resume. A missing state extra reads as -1 and is ignored.
     */
    public class HeadsetIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0: //Headset is unplugged
                        if (player != null) {
                            if (isPlaying)
                                playerStop();
                        }
                        break;
                    case 1: //Headset is plugged
                        break;
                    default:
                }
            }
        }
    }

    /**
     * The MediaSource event callbacks from here on receive events from the sources built in
     * buildMediaSource and do nothing.
     */
    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {

    }

    /**
     * Returning true makes the system call onRebind, instead of onBind, when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * Runs on the Timer's thread and passes the reload to a new thread that calls getHistory2.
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
     * Posted by case 26 on sleepTimerHandler, and cancelled by passing this same instance to
     * removeCallbacks. When it fires it forgets the time shown, sends 28 and stops playback.
     */
    Runnable sleepTimer = new Runnable() {
        @Override
        public void run() {
            if (sleepTimerTimeBundle != null) {
                sleepTimerTimeBundle.clear();
                sleepTimerTimeBundle = null;
            }
            sendMessageToUI(28, 0, null);
            playerStop();
        }
    };

    /**
     * Its background step returns null without doing any work, and its progress update only calls
     * super.
     */
    class ProgressBarRefresh extends AsyncTask<Integer, Integer, Void> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            return null;
        }
    }

    /**
     * Creates an active session that handles media buttons and transport controls, starting in
     * STATE_NONE, and a controller on its own token. Called only on API 21 and up; below that the
     * session and controller stay null.
     */
    public void createMediaSession() {
        mPlaybackState = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 1)
                .build();
        mMediaSession = new MediaSessionCompat(this, "MusicService");

        mMediaSession.setCallback(mMediaSessionCallback);

        mMediaSession.setActive(true);
        mMediaSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setPlaybackState(mPlaybackState);

        try {
            // The service's own handle on the session; the main-stream listener calls play()
            // through it on READY.
            mMediaController = new MediaControllerCompat(this, mMediaSession.getSessionToken());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Media buttons and system transport controls arrive here. Play fetches the stream list again,
     * starting it only if isAutoStart is set, and sets STATE_PLAYING; pause stops playback fully
     * instead of pausing, then sets STATE_STOPPED. Exceptions are swallowed.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            try {
                getStreamUrlAndPlay();
                mMediaSession.setActive(true);
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } catch (Exception e) {
            }
        }
        @Override
        public void onPause() {
            try {
                super.onPause();
                playerStop();
                setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Publishes a state with position 0 and speed 0. While playing, the actions offered are
     * play/pause and pause; in any other state they are play/pause and play. Nothing is published
     * below API 21 or before the session exists.
     */
    private void setMediaPlaybackState(int state) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
                if (state == PlaybackStateCompat.STATE_PLAYING) {
                    playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
                } else {
                    playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
                }

                playbackStateBuilder.setState(state, 0,0);

                if (mMediaSession != null) {
                    mMediaSession.setPlaybackState(playbackStateBuilder.build());
                }
            }
        }catch (Exception e){}
    }

    /**
     * Sets title, artist and a track count of 1 on the session, plus the cover as art when there
     * is one. Below API 21 nothing is set, and any failure, including a missing session, is only
     * printed.
     */
    private void setMetadata(String title, String artist, Bitmap cover){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (cover != null) {
                    mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, cover)
                            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                            .build());
                }else{
                    mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)
                            .build());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only this app's own package gets a browse root; any other caller receives null, which
     * refuses the connection.
     */
    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            return new BrowserRoot(getString(ru.talsaro.likefm.R.string.app_name), null);
        }
        return null;
    }

    /**
     * The browse tree is empty: every parent gets a null result.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }
}
