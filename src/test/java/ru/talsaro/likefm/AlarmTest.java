/*
 * Checks the alarm path end to end under Robolectric. Alarms written to the DB are scheduled
 * through AlarmManagerHelper, and firing one leads to AlarmScreen and then AlarmPlayService being
 * started. The service either plays a stream from the fetched server list or falls back to a
 * looping sound on the alarm stream. Server-list and stream requests are steered by setting
 * http.proxyPort, so each test points it at the port it needs. Every started service controller
 * and the MockWebServer are kept in fields so the @After method can destroy and shut them down.
 * Private fields of the service and screen are read by reflection.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import ru.talsaro.likefm.features.alarm.AlarmBroadcast;
import ru.talsaro.likefm.features.alarm.AlarmManagerHelper;
import ru.talsaro.likefm.features.alarm.AlarmPlayService;
import ru.talsaro.likefm.features.alarm.AlarmScreen;
import ru.talsaro.likefm.features.mainScreen.domain.model.alarm.AlarmModel;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB;
import ru.talsaro.likefm.host.Hosts;

/** Job 16: alarms stored in the DB are scheduled, fire the alarm screen, and play the station or the bundled sound. */
public class AlarmTest extends AppTest {
    /**
     * Holds every controller made by startAlarmService, in start order. The fallback test reads
     * index 1 as its second service.
     */
    private final List<ServiceController<AlarmPlayService>> services = new CopyOnWriteArrayList<>();
    private MockWebServer mock;

    @After
    public void stopAlarms() throws Exception {
        // Destroys each started service so none keeps playing into the next test.
        for (ServiceController<AlarmPlayService> s : services) s.destroy();
        if (mock != null) mock.shutdown();
    }

    @Test
    public void storedAlarmFiresTheScreenWhichPlaysTheStation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        Calendar inThreeDays = (Calendar) now.clone();
        // Three days ahead falls on a weekday other than today, so the weekly alarm's next firing
        // lies between two and four days away, as checked below.
        inThreeDays.add(Calendar.DAY_OF_YEAR, 3);
        // Three alarms: 07:05 enabled daily, 08:30 disabled, and 09:15 enabled for one weekday
        // only.
        DB.getInstance(app).createAlarm(alarm(7, 5, true, -1));
        DB.getInstance(app).createAlarm(alarm(8, 30, false, -1));
        // Calendar numbers weekdays 1 (Sunday) to 7, so subtracting 1 gives a 0-based index. The
        // loop below checks that the alarm lands on that same weekday.
        DB.getInstance(app).createAlarm(alarm(9, 15, true, inThreeDays.get(Calendar.DAY_OF_WEEK) - 1));

        AlarmManagerHelper.setAlarms(app);

        // Robolectric's shadow records each alarm set on the AlarmManager instead of firing it.
        List<ScheduledAlarm> scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals("the disabled alarm is not scheduled", 2, scheduled.size());
        ScheduledAlarm daily = null;
        for (ScheduledAlarm a : scheduled) {
            // The PendingIntent's saved intent shows which receiver gets the alarm and which
            // extras it carries.
            Intent fired = shadowOf(a.operation).getSavedIntent();
            assertEquals(AlarmBroadcast.class.getName(), fired.getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(a.triggerAtTime);
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            // Trigger times are whole minutes: the seconds are zero, and the hour and minute match
            // the extras.
            assertEquals(0, at.get(Calendar.SECOND));
            assertEquals(fired.getIntExtra("timeHour", -1), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(fired.getIntExtra("timeMinute", -1), at.get(Calendar.MINUTE));
            // Milliseconds from the test's start. The daily alarm must come within 24 h
            // (86,400,000 ms); the weekly one must come after 2 days and no later than 4.
            long ahead = a.triggerAtTime - now.getTimeInMillis();
            // An hour of 7 marks the daily alarm. Any other scheduled alarm must be the 09:15
            // weekly one, because the 08:30 alarm is disabled.
            if (fired.getIntExtra("timeHour", -1) == 7) {
                daily = a;
                assertTrue("the next 07:05, within a day", ahead > 0 && ahead <= 24 * 3600_000L);
            } else {
                assertEquals("the weekly alarm on its one day", inThreeDays.get(Calendar.DAY_OF_WEEK), at.get(Calendar.DAY_OF_WEEK));
                assertTrue(ahead > 2 * 24 * 3600_000L && ahead <= 4 * 24 * 3600_000L);
            }
        }
        assertNotNull(daily);

        // Fires the daily alarm as AlarmManager would. deliverBroadcasts hands it to its receiver,
        // and run lets the looper work that follows finish.
        daily.operation.send();
        Hosts.deliverBroadcasts();
        run(200);
        // The alarm ends in AlarmScreen being started; its intent is reused to build the activity
        // so the extras are present.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmScreen.class.getName(), screen.getComponent().getClassName());
        ActivityController<AlarmScreen> controller = Robolectric.buildActivity(AlarmScreen.class, screen).setup();
        AlarmScreen alarmScreen = controller.get();
        // The screen shows the hour and minute from the extras as two digits each: 7 and 5 become
        // 07 : 05.
        assertEquals("07 : 05", ((TextView) alarmScreen.findViewById(R.id.alarm_screen_time)).getText().toString());
        // The count is still two after firing, so firing sets the alarms again rather than
        // dropping the fired one.
        assertEquals("rescheduled after firing", 2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // The next started service is the play service. It is built and started here with the
        // intent that was sent.
        AlarmPlayService service = startAlarmService(shadowOf(app).getNextStartedService());
        // waitFor polls the private isPlaying flag for up to 15 s.
        assertTrue("the station plays", waitFor(() -> (Boolean) field(service, "isPlaying")));
        assertTrue(((List<?>) field(service, "urlString")).get(0).toString().endsWith("/128.mp3"));
        // Station playback uses the music stream, while the fallback sound uses the alarm stream.
        assertEquals(AudioManager.STREAM_MUSIC, ((SimpleExoPlayer) field(service, "player")).getAudioStreamType());

        // Pausing and stopping the screen is what leaving by Home does. Idling the looper 61 s
        // lets any task posted with a delay up to that time run.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse("left by home, the screen lets go of its wake lock", ((PowerManager.WakeLock) field(alarmScreen, "mWakeLock")).isHeld());
        // The dismiss button stops the play service and finishes the screen.
        alarmScreen.findViewById(R.id.alarm_screen_button).performClick();
        assertEquals(AlarmPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarmScreen.isFinishing());
    }

    @Test
    public void withoutTheStationTheBundledSoundPlaysOn() throws Exception {
        // Opening a socket on port 0 gets a free port; closing it leaves a port where nothing
        // listens.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // The server-list request goes through a proxy on that port, so it cannot connect.
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // A fresh service with no extras. With no server list, it must fall back to the bundled
        // sound.
        AlarmPlayService noList = startAlarmService(new Intent(RuntimeEnvironment.getApplication(), AlarmPlayService.class));
        assertTrue("no server list: the bundled sound", waitFor(() -> playsTheBundledSound(noList)));

        List<String> streams = new CopyOnWriteArrayList<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String target = request.getRequestLine().split(" ")[1]; // absolute form: we are the proxy
                // The server-list path gets two stream URLs. Every other request, the streams
                // included, gets 404.
                if (target.contains("/api/channel/getServers/100/audio/mp3/128/")) {
                    return new MockResponse().setBody("{\"status\":\"1\",\"errorCode\":\"0\",\"result\":["
                            + "{\"urlStream\":\"http://radio.example/down/100/128.mp3\"},"
                            + "{\"urlStream\":\"http://radio.example/down2/100/128.mp3\"}]}");
                }
                // Records each stream URL requested, in order, so the test can check both were
                // tried before the fallback.
                if (target.endsWith(".mp3")) streams.add(target);
                return new MockResponse().setResponseCode(404);
            }
        });
        mock.start();
        // The proxy is now the mock, so both the list and the streams come from its dispatcher.
        System.setProperty("http.proxyPort", String.valueOf(mock.getPort()));
        AlarmPlayService allDown = startAlarmService(new Intent(RuntimeEnvironment.getApplication(), AlarmPlayService.class));
        assertTrue("every stream failed: the bundled sound", waitFor(() -> playsTheBundledSound(allDown)));
        // Each listed stream was tried once, in list order, before the fallback began.
        assertEquals(List.of("http://radio.example/down/100/128.mp3", "http://radio.example/down2/100/128.mp3"), streams);
        // After another second the fallback must still be READY, which shows it keeps playing.
        run(1000);
        assertTrue("and it plays on", playsTheBundledSound(allDown));
        // Moves the main looper 11 minutes ahead, so delayed tasks in that span run before the
        // service is destroyed.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        services.get(1).destroy(); // past the ten minutes of its wake lock
        // Destroying the service releases its player and sets the field back to null.
        assertNull(field(allDown, "player"));
    }

    @Test
    public void aRefusedOrEmptyServerListGivesTheBundledSound() throws Exception {
        // A one-slot array, so the anonymous dispatcher reads whichever reply the loop set for the
        // current pass.
        String[] reply = new String[1];
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A null reply gives HTTP 503; any other value is sent as a 200 body.
                return reply[0] == null ? new MockResponse().setResponseCode(503) : new MockResponse().setBody(reply[0]);
            }
        });
        mock.start();
        System.setProperty("http.proxyPort", String.valueOf(mock.getPort()));
        // Three failing cases: HTTP 503, a body with status 0 and an error code, and status 1 with
        // an empty result. Each must give the bundled sound.
        for (String body : new String[]{null, "{\"status\":\"0\",\"errorCode\":\"3\"}", "{\"status\":\"1\",\"errorCode\":\"0\",\"result\":[]}"}) {
            reply[0] = body;
            // A new service for each reply; startAlarmService keeps each one so @After destroys
            // them all.
            AlarmPlayService service = startAlarmService(new Intent(RuntimeEnvironment.getApplication(), AlarmPlayService.class));
            assertTrue("reply " + body + ": the bundled sound", waitFor(() -> playsTheBundledSound(service)));
        }
    }

    @Test
    public void anAlarmStoppedBeforeTheServerListArrivesStaysSilent() throws Exception {
        mock = new MockWebServer();
        // The list arrives only after a one-second header delay, so the service can be destroyed
        // while the request is still in flight.
        mock.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("{\"status\":\"1\",\"errorCode\":\"0\","
                + "\"result\":[{\"urlStream\":\"http://radio.example/stream/100/128.mp3\"}]}"));
        mock.start();
        System.setProperty("http.proxyPort", String.valueOf(mock.getPort()));
        // Built directly rather than through startAlarmService, so it is not in services; it is
        // destroyed right below.
        ServiceController<AlarmPlayService> c = Robolectric.buildService(AlarmPlayService.class).create().startCommand(0, 1);
        c.destroy();
        // Two seconds covers the delayed reply. Arriving after destroy, it must neither create a
        // player nor take a wake lock.
        run(2000);
        assertNull("no player", field(c.get(), "player"));
        assertNull("no wake lock", field(c.get(), "wakeLock"));
    }

    /**
     * What the system does for a broadcast to a receiver of the manifest (Robolectric registers
     * none from a compiled manifest): each broadcast sent so far reaches its receiver's onReceive.
     */
    private AlarmPlayService startAlarmService(Intent intent) {
        // Creates the service and starts it with flags 0 and startId 1. It keeps the controller
        // for @After and returns the instance.
        ServiceController<AlarmPlayService> c = Robolectric.buildService(AlarmPlayService.class, intent).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    /** The looping asset player: on the alarm stream, READY. */
    private static boolean playsTheBundledSound(AlarmPlayService service) {
        SimpleExoPlayer player = (SimpleExoPlayer) field(service, "player");
        // A null player means none was made or it was already released. READY on STREAM_ALARM
        // tells the fallback apart from the station, which uses STREAM_MUSIC.
        return player != null && player.getAudioStreamType() == AudioManager.STREAM_ALARM
                && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Builds an alarm named "alarm". A negative onlyDay leaves every repeat day unset; any other
     * value sets just that day.
     */
    private static AlarmModel alarm(int hour, int minute, boolean enabled, int onlyDay) {
        AlarmModel m = new AlarmModel();
        m.name = "alarm";
        m.timeHour = hour;
        m.timeMinute = minute;
        m.isEnabled = enabled;
        if (onlyDay >= 0) m.setRepeatingDay(onlyDay, true);
        return m;
    }

    /**
     * Reads a field declared on the object's own runtime class, not an inherited one. A missing
     * field fails the test as an AssertionError.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
