/*
 * Plays the alarm sound from an unbound service. On creation it asks the station server for stream
 * URLs, plays the first one with ExoPlayer and hands the list to the DB singleton. If the request
 * fails, or the reply starts no player, it plays a bundled mp3 on a loop instead. Each player
 * error stops the player, moves streamUrlsNumber on to the next URL, and switches to the bundled
 * sound once every URL has been tried. Starting playback takes audio focus and a partial wake
 * lock, plus a Wi-Fi lock for streams. playerStop releases these locks and the player, and
 * onDestroy cancels any pending request before calling it.
 */
package ru.talsaro.likefm.features.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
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
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.network.ServiceApi;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB;
import ru.talsaro.likefm.features.mainScreen.domain.model.listServers.ServerManager;
import ru.talsaro.likefm.ru.talsaro.likefm.core.MyApplication;

public class AlarmPlayService extends Service implements AudioManager.OnAudioFocusChangeListener {

    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private TrackSelector trackSelector;
    private SimpleExoPlayer player;
    private Handler mainHandler;
    private AudioManager audioManager;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Built lazily by buildDataSourceFactory and shared by every factory that is built with the
     * meter.
     */
    private DefaultBandwidthMeter BANDWIDTH_METER;
    private List<Messenger> mClients = new ArrayList<>();
    /**
     * True whenever the current player has no prepared source: playAlarm sets it when it builds a
     * player and clears it after prepare.
     */
    private boolean playerNeedsSource = true;
    private boolean isPrepared = false;
    private boolean isPlaying = false;

    /**
     * Holds the stream URLs of the last accepted server reply, in server order; streamUrlsNumber
     * is the index of the next one onPlayerError tries.
     */
    ArrayList<String> urlString;
    int streamUrlsNumber;

    ServiceApi service101;
    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    Call<ServerManager> callServer;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Playback starts later, from the network callback. onCreate runs once per service
        // instance, so a second startService while the service runs sends no new request.
        getStreamUrlAndPlay();
    }
    /**
     * Reuses the handler and data source factory and builds a player only when the field is null.
     * It prepares stringUrl only if that player has no source yet, so switching to another URL
     * needs playerStop first, as onPlayerError does.
     */
    private void playAlarm(String stringUrl){
        requestAudioFocus();

        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = buildDataSourceFactory(true);
        }
        if (player == null) {
            trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
            // 131584 is the allocator's per-allocation size in bytes. The player built above is
            // released; only the one built on the next lines gets the listener and the load control.
            player.release();
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 131584));
            player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector,loadControl);
            player.addListener(mExoPlayerListener);

            player.setPlayWhenReady(true);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            // With no known URLs it returns before taking any lock; the new player stays without a
            // source and playerNeedsSource stays true.
            if (urlString == null || urlString.size() == 0) return;
            MediaSource mediaSource = buildMediaSource(
                    Uri.parse(stringUrl), "MP3");
            player.prepare(mediaSource);
            playerNeedsSource = false;
        }
        isPrepared = true;

        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "likeFM:wakeLogTag");
        // Untimed, unlike the fallback's lock, so it is held until playerStop releases it.
        wakeLock.acquire();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // A stream needs the network, so a full Wi-Fi lock keeps the radio up while the CPU
            // lock holds.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "WIFI_LOCK_NAME");
        }
        if (wifiLock != null ) {
            if(!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        }
        player.setVolume(1f);
    }

    /**
     * With useBandwidthMeter false the application's factory gets null instead of the meter; the
     * meter itself is built once and reused.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        if (BANDWIDTH_METER == null) {
            BANDWIDTH_METER = new DefaultBandwidthMeter();
        }
        return ((MyApplication)getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // An explicit extension wins over the URI. The bundled file is passed with null, so its
        // last path segment alarm.mp3 decides, which gives TYPE_OTHER.
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri.getLastPathSegment()) :
                Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming load manifests through a factory without the meter and
                // chunks through the metered mediaDataSourceFactory, which playAlarm or the
                // fallback set beforehand.
                return new DashMediaSource(uri,
                        buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        mainHandler, null);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, null);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(), mainHandler, null);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
            default:
                return null;
        }
    }

    /**
     * No focus change has a handler, so the alarm keeps playing at full volume after focus is
     * lost.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    private void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream and keeps the manager, so abandonAudioFocus
        // can undo the request.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void abandonAudioFocus() {
        // audioManager is still null when playerStop runs before any playback started, for example
        // when onDestroy comes during the server request.
        if (audioManager != null) audioManager.abandonAudioFocus(this);
    }

    public void getStreamUrlAndPlay(){
        if(urlString == null){
            // The list is kept across calls, so onPlayerError always reads the same object that
            // onResponse fills.
            urlString = new ArrayList<String>();
        }
        try{
            sendRequest();
        }catch (Exception e){

        }
    }

    public void sendRequest() {
        service101 = ((MyApplication)getApplication()).getServiceApi101();
        // The reply arrives on the callback below, on the main thread.
        callServer = service101.listServers(
                ((MyApplication)getApplication()).getRequestHeader(),
                ConfigClass.channelId,
                ConfigClass.channleType,
                ConfigClass.stationFormat,
                128);
        callServer.enqueue(new Callback<ServerManager>() {
            @Override
            public void onResponse(Call<ServerManager> call, Response<ServerManager> response) {
                // A reply that starts no player (a non-2xx reply, a rejected status, an empty
                // list) falls back to the bundled sound below.
                if (response.isSuccessful()) {
                    try {
                        // Only status "1" with error code "0" is accepted. A null body, field or
                        // result throws into the catch and leaves player null.
                        if(response.body().getStatus().equals("1") &&
                                response.body().getErrorCode().equals("0")) {
                            // Old URLs are dropped so that the indexes match this reply only.
                            urlString.clear();
                            for(int i = 0; i < response.body().getResult().length; i++){
                                urlString.add(response.body().getResult()[i].getUrlStream());
                            }

                            String[] arrayUrls = new String[urlString.size()];
                            arrayUrls = urlString.toArray(arrayUrls);
                            //start play
                            playAlarm(urlString.get(0));
                            streamUrlsNumber = 1;

                            // The same URLs go to the DB singleton, in order, with the channel id,
                            // type and format used in the request.
                            DB.getInstance(getApplicationContext()).addStreamURLtoCashe(
                                    String.valueOf(ConfigClass.channelId),
                                    ConfigClass.channleType,
                                    arrayUrls,
                                    ConfigClass.stationFormat
                            );

                        }
                    }catch (Exception e){
                    }
                }
                // The test is on player, not on success. An exception thrown after playAlarm built
                // its player, for example by the DB call, therefore still skips the fallback.
                if (player == null) playerStandartAlarmStart();
            }

            @Override
            public void onFailure(Call<ServerManager> call, Throwable t) {
                // A call cancelled by onDestroy ends here too, and plays nothing.
                if (!call.isCanceled()) playerStandartAlarmStart();
            }

        });
    }

    /**
     * Only errors lead to any action. The fallback player never gets this listener.
     */
    Player.EventListener mExoPlayerListener = new Player.EventListener() {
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

            if  (playbackState == Player.STATE_READY) {
                isPlaying = true;
                isPrepared = false;
            }
            if (playbackState == Player.STATE_BUFFERING){
                isPrepared = true;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        // Plays the URL at streamUrlsNumber and then advances the index, or switches to the
        // bundled sound once all URLs are used. With three URLs, index 0 plays first, the next two
        // errors play 1 and 2, and a third error starts the fallback. The fallback player has no
        // listener, so its errors cannot loop back here.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Releases the failed player and its locks, so playAlarm builds a new player and takes
            // fresh locks.
            playerStop();
            if(urlString != null) {
                if (streamUrlsNumber >= urlString.size()) {
                    playerStop();
                    playerStandartAlarmStart();
                } else {
                    playAlarm(urlString.get(streamUrlsNumber));
                    streamUrlsNumber += 1;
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
     * Each step checks for null or for a held lock, so a second call does nothing more;
     * onPlayerError's fallback branch makes such a call. The Wi-Fi lock is released but the field
     * keeps it until the next playAlarm replaces it.
     */
    public void playerStop(){
        abandonAudioFocus();
        if (wakeLock != null) {
            // The fallback's timed lock may have lapsed already.
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld())wifiLock.release();
        }
        if (player != null) {
            player.stop();
            player.release();
            // A null player lets playAlarm build a new one, and it is also what onResponse tests
            // before falling back.
            player = null;
            trackSelector = null;
        }

        isPlaying = false;
        isPrepared = false;
    }

    /**
     * Runs when AlarmScreen calls stopService, cancelling a pending server request, ending playback
     * and releasing the locks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (callServer != null) callServer.cancel();
        playerStop();
    };

    /**
     * Plays the bundled alarm.mp3 on repeat. Each caller reaches it with player null: from
     * onResponse, from onFailure, or after playerStop. Overwriting the field therefore drops no
     * live player. It takes focus and a timed wake lock but no Wi-Fi lock, since the file is
     * local.
     */
    public void playerStandartAlarmStart(){
        requestAudioFocus();

        if (mainHandler == null) {
            mainHandler = new Handler();
        }
        if (mediaDataSourceFactory == null) {
            mediaDataSourceFactory = buildDataSourceFactory(true);
        }
        trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        player.setPlayWhenReady(true);
        playerNeedsSource = true;
        // Loading local assets file as alarm Test.
        final MediaSource source =
                buildMediaSource(Uri.fromFile(new File("//android_asset/alarm.mp3")), null);



        // Without a loop count, LoopingMediaSource repeats the file until the player stops.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(source);

        player.prepare(loopingMediaSource);
        // Routes the sound to the alarm stream, so the device's alarm volume applies to it.
        player.setAudioStreamType(AudioManager.STREAM_ALARM);

        isPrepared = true;

        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "likeFM:wakeLogTag");
        // 10 * 60 * 1000 = 600000 ms, so the CPU lock lapses by itself after ten minutes even if
        // the sound keeps looping.
        long timeout = 10 * 60 * 1000L;
        wakeLock.acquire(timeout);

        player.setVolume(1.0f);

    }




}
