/*
 * Drives the player service under Robolectric and checks how it answers taps on its notification
 * button, media-session callbacks, audio-focus changes, headset broadcasts and numbered messages
 * passed to its static handleMessageS. Each test first waits until the service instance published
 * in the static PlayerService.iMsg has a non-empty urlString list. The helpers launch, waitFor and
 * run are inherited from AppTest. Private service fields (the session, its callback, the player,
 * the histories list) are read by reflection. The main looper is advanced either by time (run,
 * idleMainLooper) or one task at a time (runTasksUntil).
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import ru.talsaro.likefm.features.analitics.TnsCounterHelper;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.History;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.host.Hosts;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;

/**
 * Jobs 15 and 17: the notification's play/stop button, the media session (lock screen, headset
 * buttons), headset unplug and audio focus; the service's own handlers (sleep timer, history
 * sample, alarm sound, channel change).
 */
public class PlayerServiceTest extends AppTest {

    /**
     * Checks the notification and the session metadata against the current track, then taps the
     * notification button three times, comparing the returned broadcast action and isPlaying after
     * each tap.
     */
    @Test
    public void notificationButtonPlaysAndStopsAndTheNotificationAndLockScreenShowTheTrackWithItsCover() throws Exception {
        launch();
        // launch() is expected to have started the service, which stores itself in the static
        // iMsg; the cast relies on that object being a PlayerService.
        PlayerService service = (PlayerService) PlayerService.iMsg;
        // Waits for the stream list and for a current play record whose uidTrack is longer than
        // one character, so the artist and title read next belong to a real track.
        assertTrue(waitFor(() -> serverList(service) && PlayerHelper.Companion.getCurrPlay().getUidTrack().length() > 1));
        String artist = PlayerHelper.Companion.getCurrPlay().getArtist();
        String track = PlayerHelper.Companion.getCurrPlay().getTrack();
        // The cover arrives after the text, so the last foreground notification is polled until it
        // carries a large icon.
        assertTrue("the cover reaches the notification",
                waitFor(() -> shadowOf(service).getLastForegroundNotification().getLargeIcon() != null));
        // Reads the metadata the session holds by reflection, two levels down: the session's
        // mImpl, then that object's mMetadata.
        MediaMetadataCompat lockScreen = ReflectionHelpers.getField(ReflectionHelpers.getField(session(service), "mImpl"), "mMetadata");
        assertEquals(artist, lockScreen.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(track, lockScreen.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertNotNull(lockScreen.getBitmap(MediaMetadataCompat.METADATA_KEY_ART));

        // tapNotificationButton returns the action of the broadcast the tap sent; the expected
        // actions alternate "stop", "play", "stop", and isPlaying must follow each one.
        assertEquals("the button shows play", "stop", tapNotificationButton());
        assertTrue("and starts the stream", waitFor(() -> PlayerService.isPlaying));
        // Half a second of looper time lets playback settle and the notification be rebuilt before
        // the next tap inflates it again.
        run(500);
        assertEquals("then it shows stop", "play", tapNotificationButton());
        run(300);
        assertFalse("and stops it", PlayerService.isPlaying);
        assertEquals("the button shows play again", "stop", tapNotificationButton());
        assertTrue(waitFor(() -> PlayerService.isPlaying));
    }

    /**
     * Plays through the session callback, feeds the audio-focus listener three changes, then sends
     * two headset broadcasts, checking isPlaying and the player's playWhenReady after each step.
     */
    @Test
    public void sessionButtonsHeadsetUnplugAndAudioFocus() throws Exception {
        launch();
        PlayerService service = (PlayerService) PlayerService.iMsg;
        assertTrue(waitFor(() -> serverList(service)));
        // The callback is taken from the service's private field so onPlay and onPause can be
        // called as a lock screen or headset button would.
        MediaSessionCompat.Callback buttons = ReflectionHelpers.getField(service, "mMediaSessionCallback");

        buttons.onPlay();
        assertTrue("a first play from the lock screen or a headset", waitFor(() -> PlayerService.isPlaying));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request, which the first onPlay made; calling it
        // directly delivers each focus change.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // A transient loss must clear playWhenReady while isPlaying stays true, so a later GAIN
        // can resume; the lasting LOSS clears isPlaying instead.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse("a short loss pauses", playWhenReady(service));
        assertTrue(PlayerService.isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue("and focus back resumes", playWhenReady(service));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse("a lasting loss stops", PlayerService.isPlaying);

        buttons.onPlay();
        assertTrue(waitFor(() -> PlayerService.isPlaying));
        buttons.onPause();
        assertFalse("pause", PlayerService.isPlaying);

        buttons.onPlay();
        assertTrue(waitFor(() -> PlayerService.isPlaying));
        // The standard "state" extra of ACTION_HEADSET_PLUG is 1 for plugged in and 0 for
        // unplugged; only 0 is expected to stop playback.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // run(300) gives the registered receiver looper time to handle the broadcast before
        // isPlaying is read.
        run(300);
        assertTrue("plugging in changes nothing", PlayerService.isPlaying);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        run(300);
        assertFalse("unplugging stops", PlayerService.isPlaying);
    }

    /**
     * Calls the static handler directly: after message 4 the test expects playback; 26 with arg1
     * 120000 arms the sleep timer and 29 cancels it.
     */
    @Test
    public void sleepTimerStopsAtItsMinuteAndCancelKeepsPlaying() throws Exception {
        // The service is built without any activity.
        startService();
        PlayerService.handleMessageS(Message.obtain(null, 4));
        assertTrue(waitFor(() -> PlayerService.isPlaying));

        PlayerService.handleMessageS(Message.obtain(null, 26, 120_000, 0));
        PlayerService.handleMessageS(Message.obtain(null, 29));
        // Advancing 121 s of main-looper time passes any stop the first timer could have
        // scheduled, so isPlaying still true shows the cancel held.
        ShadowLooper.idleMainLooper(121, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("a cancelled timer does not stop", PlayerService.isPlaying);

        // The timer runs to the start of the minute 2 min from now: between 1 and 2 min.
        PlayerService.handleMessageS(Message.obtain(null, 26, 120_000, 0));
        // Worked case: the stop falls between 60 and 120 s ahead, so at 59 s it cannot have fired,
        // and after 59 + 61 = 120 s it must have, whatever second of the minute the clock showed.
        ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("still playing before its time", PlayerService.isPlaying);
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse("stopped at its time", PlayerService.isPlaying);
    }

    /**
     * Covers message 14 carrying a History_Id, then 23, 20 and 31, reading the private histories
     * list to know which sample entry 1 should play.
     */
    @Test
    public void historySampleAlarmSoundAndChannelChange() throws Exception {
        PlayerService service = startService();
        // histories is filled after the service starts, so the test waits for it before taking the
        // reference.
        assertTrue(waitFor(() -> ReflectionHelpers.getField(service, "histories") != null));
        List<History> histories = ReflectionHelpers.getField(service, "histories");

        // The same id sent twice toggles: the first sets historyId to 0, the second is expected to
        // reset it to -1.
        PlayerService.handleMessageS(history(0));
        assertEquals(0, PlayerService.historyId);
        PlayerService.handleMessageS(history(0));
        assertEquals("the same sample again stops it", -1, PlayerService.historyId);

        // The server is set with sampleSeconds(1) before the sample is requested; the test then
        // expects the sample to reach its end within runTasksUntil's 15 s limit.
        server.sampleSeconds(1);
        String sample = histories.get(1).getShorting().getSample();
        PlayerService.handleMessageS(history(1));
        // Running one task at a time checks the condition between tasks, so a playing state that
        // lasts only a few tasks is still seen.
        assertTrue("the history sample plays", runTasksUntil(() -> PlayerService.isPlaying));
        assertTrue("to its end", runTasksUntil(() -> PlayerService.historyId == -1 && !PlayerService.isPlaying));
        // After the end, the server must have logged a TNS event with state "0" whose src equals
        // this sample's URL.
        assertTrue(waitFor(() -> server.tnsEvents().stream().anyMatch(e -> e.state().equals("0") && e.src().equals(sample))));
        // The playback-failure toast must not be the latest one, so the end came from the sample
        // finishing.
        assertNotEquals("Не удалось воспроизвести трек", ShadowToast.getTextOfLatestToast());

        PlayerService.handleMessageS(Message.obtain(null, 23));
        assertTrue("the alarm sound plays", waitFor(() -> PlayerService.isPlaying));
        // Three seconds is longer than the 2.1 s the assertion gives for the sound, so isPlaying
        // still true means it looped.
        run(3000);
        assertTrue("and loops past its 2.1 s", PlayerService.isPlaying);
        PlayerService.handleMessageS(Message.obtain(null, 20));
        assertFalse(PlayerService.isPlaying);

        PlayerService.handleMessageS(Message.obtain(null, 31));
        assertTrue("a channel change starts the stream", waitFor(() -> PlayerService.isPlaying));
        // tnsSrc must equal the stream address passed through the same URL encoder the app uses.
        assertEquals(TnsCounterHelper.encodeURIComponent("http://radio.example/stream/100/128.mp3"), service.tnsSrc);
    }

    /**
     * startCommand(0, 1) passes no flags and start id 1; the wait for the stream list makes the
     * returned service ready for playback messages.
     */
    private PlayerService startService() throws Exception {
        Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        PlayerService service = (PlayerService) PlayerService.iMsg;
        assertTrue(waitFor(() -> serverList(service)));
        return service;
    }

    /**
     * Message.obtain(null, 14) leaves the target null because the message goes straight to
     * handleMessageS, not through a Handler; the index travels in a Bundle under "History_Id".
     */
    private static Message history(int id) {
        Message m = Message.obtain(null, 14);
        Bundle b = new Bundle();
        b.putInt("History_Id", id);
        m.setData(b);
        return m;
    }

    /**
     * True once the private urlString list exists and has at least one entry; several waits use it
     * as the readiness signal.
     */
    private static boolean serverList(PlayerService service) {
        List<?> urls = ReflectionHelpers.getField(service, "urlString");
        return urls != null && !urls.isEmpty();
    }

    private static MediaSessionCompat session(PlayerService service) {
        return ReflectionHelpers.getField(service, "mMediaSession");
    }

    /**
     * The player is held as Object and getPlayWhenReady is called by reflection, so its type is
     * never named here.
     */
    private static boolean playWhenReady(PlayerService service) {
        Object player = ReflectionHelpers.getField(service, "player");
        return ReflectionHelpers.callInstanceMethod(player, "getPlayWhenReady");
    }

    /**
     * Taps the button of the notification as shown, and delivers the broadcast it sends to the
     * receiver it names, as the system does for a receiver of the manifest.
     */
    private static String tapNotificationButton() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the RemoteViews of the notification posted under id 1488 into a throwaway
        // FrameLayout, giving real views whose click sends the button's pending intent.
        View shown = shadowOf(nm).getNotification(1488).contentView.apply(app, new FrameLayout(app));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Counting recorded broadcasts before the click lets the new one be picked out by index.
        int before = sent.size();
        shown.findViewById(R.id.play_stop).performClick();
        sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("the button sends one broadcast", before + 1, sent.size());
        String action = sent.get(before).getAction();
        // The action is read before delivery; delivering runs the receiver, which changes playback
        // and the notification for the next tap.
        Hosts.deliverBroadcasts();
        return action;
    }

    /** Runs the main looper's tasks one at a time until the condition holds (or 15 s pass). */
    private static boolean runTasksUntil(BooleanSupplier condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The 15 s limit is wall-clock time, not looper time: when the looper is idle the thread
        // sleeps 5 ms and checks again, letting other threads post work.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            if (main.isIdle()) Thread.sleep(5);
            else main.runOneTask();
        }
        // A final check after the deadline catches a condition that became true during the last
        // sleep.
        return condition.getAsBoolean();
    }
}
