/*
 * Tests live-stream playback in PlayerService. The mini-player button starts the stream and a
 * Wi-Fi lock, and a second press stops both. In the second test the JVM's HTTP proxy is a
 * MockWebServer that serves a two-URL server list. It answers the first stream with 404 and the
 * second with data, and records the order in which streams are requested. The mock is shut down
 * after each test.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import ru.talsaro.likefm.features.analitics.TnsCounterHelper;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.host.Hosts;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;

/** Job 4: the live stream is chosen from the station's server list, with fail-over to the next URL. */
public class LiveStreamTest extends AppTest {
    private MockWebServer mock;

    @After
    public void stopMock() throws Exception {
        if (mock != null) mock.shutdown();
    }

    @Test
    public void miniPlayerButtonPlaysTheFirstStreamAndStopsIt() throws Exception {
        MainActivity activity = launch().get();
        // The play button inside the player layout of the on-air page, which page finds among the
        // activity's fragments.
        View miniPlay = page(activity, OnAirKt.class).findViewById(R.id.playerLayout).findViewById(R.id.playPauseButton);
        // launch started the service, and iMsg then holds the running instance.
        PlayerService service = (PlayerService) PlayerService.iMsg;

        miniPlay.performClick();
        assertTrue("the stream plays", waitFor(() -> PlayerService.isPlaying));
        assertEquals(TnsCounterHelper.encodeURIComponent("http://radio.example/stream/100/128.mp3"), service.tnsSrc);
        // wifiLock is private, so it is read by reflection.
        WifiManager.WifiLock wifi = ReflectionHelpers.getField(service, "wifiLock");
        assertTrue("Wi-Fi stays up for the stream", wifi.isHeld());

        // Lets playback settle before the second press.
        run(1500);
        miniPlay.performClick();
        run(1500);
        assertFalse("a second press stops it", PlayerService.isPlaying);
        assertFalse("and lets Wi-Fi go", wifi.isHeld());
    }

    @Test
    public void aStreamThatCannotBeOpenedGivesWayToTheNext() throws Exception {
        List<String> streams = new CopyOnWriteArrayList<>();
        mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestLine().split(" ")[1]; // absolute form: we are the proxy
                // Any server-list request gets two URLs: the first answers 404, and the second
                // answers 256 KiB of zero bytes.
                if (path.contains("/api/channel/getServers/")) {
                    return new MockResponse().setBody("{\"status\":\"1\",\"errorCode\":\"0\",\"result\":["
                            + "{\"urlStream\":\"http://radio.example/down/100/128.mp3\"},"
                            + "{\"urlStream\":\"http://radio.example/up/100/128.mp3\"}]}");
                }
                if (path.endsWith(".mp3")) streams.add(path);
                if (path.endsWith("/up/100/128.mp3")) return new MockResponse().setBody(new Buffer().write(new byte[256 * 1024]));
                return new MockResponse().setResponseCode(404);
            }
        });
        mock.start();
        // Sets the JVM's HTTP proxy to the mock, so the app's requests arrive here with absolute
        // URLs.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mock.getPort()));

        // The service is started without the activity, so this test drives it through its static
        // handler alone.
        Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        // Sends the service's static handler a message whose what is 4, after which the test waits
        // for playback.
        PlayerService.handleMessageS(Message.obtain(null, 4));

        assertTrue("the second stream plays", waitFor(() -> PlayerService.isPlaying));
        // subList(0, 2) checks only the first two stream requests, in order; later requests are
        // not checked.
        assertEquals(List.of("http://radio.example/down/100/128.mp3", "http://radio.example/up/100/128.mp3"),
                streams.subList(0, 2));
    }

    /**
     * Returns the root view of the first fragment that is an instance of cls. The test fails if no
     * fragment matches.
     */
    private static View page(MainActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }
}
