package ru.talsaro.likefm;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import ru.talsaro.likefm.Config;
import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.core.network.ApiFactory;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.DB;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.host.Hosts;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.NewSongsKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;
import stationserver.StationServer;

/**
 * Base of the tests that run the app as a device does: the station server stand-in in-process,
 * the app's hosts pointed at it by the JVM's proxy settings, the launcher activity and the
 * services it starts. The app keeps its state in statics, which outlive one test's Application,
 * so they are reset before each test; so are the kept-alive connections of its HTTP client, which
 * would otherwise go on to the host a former test pointed the names at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StationServer server;

    @BeforeClass
    public static void startServer() {
        server = StationServer.start(0);
        Hosts.pointAt(server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void resetAppStatics() throws Exception {
        Field db = DB.class.getDeclaredField("ourInstance");
        db.setAccessible(true);
        db.set(null, null);
        Field client = ApiFactory.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        ((okhttp3.OkHttpClient) client.get(null)).connectionPool().evictAll();
        StaticValues.arrActiveNewSongs.clear();
        StaticValues.arrChart.clear();
        StaticValues.arrHistory.clear();
        StaticValues.arrActiveBlockPoll.clear();
        PlayerHelper.Companion.getArrForNotify().clear();
        PlayerHelper.Companion.getArrAnotherNotify().clear();
        PlayerHelper.Companion.setIMsg(null);
        PlayerHelper.Companion.getCurrPlay().setOnAir(true);
        MainActivity.Companion.setIMsg(null);
        NewSongsKt.Companion.setIMsg(null);
        PlayerService.isPlaying = false;
        PlayerService.anotherId = -1;
        PlayerService.historyId = -1;
        ConfigClass.DARKMODE = false;
        Config.Companion.setLikeActiveBlock_uidBlock(0);
        Config.Companion.setLikeActiveBlock_uidTrack(0);
    }

    /**
     * Stops what a test left playing, ends Glide's loads (so none lands in the next test), and
     * points the hosts back at the station server, with the data's sample lengths.
     */
    @After
    public void stopPlayback() {
        if (PlayerService.iMsg != null) ((PlayerService) PlayerService.iMsg).playerStop();
        com.bumptech.glide.Glide.tearDown();
        Hosts.pointAt(server.port());
        server.sampleSeconds(0);
    }

    /** Starts the app from the launcher intent, with the services it asks for. */
    protected ActivityController<MainActivity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Hosts.startRequestedServices();
        return controller;
    }

    /** Lets real time and the main looper run together until the condition holds (or 15 s pass). */
    protected static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Lets real time and the main looper run for ms. */
    protected static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    protected static <T extends Activity> T activity(ActivityController<T> c) {
        return c.get();
    }
}
