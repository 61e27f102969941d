package ru.talsaro.likefm.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stationserver.StationServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, as a device does it: starts the station server stand-in and points
 * the app's hosts at it through the JVM's proxy settings, creates the Application from the
 * manifest, starts the launcher activity from the launcher intent and every service the app asks
 * to start, runs the main looper for app.seconds (default 60), writes the window to app.png
 * (default target/app.png) every 5 s and at the end, and prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppHostRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        StationServer server = StationServer.start(Integer.getInteger("station.port", 0));
        Hosts.pointAt(server.port());
        System.out.println("station server on 127.0.0.1:" + server.port());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        long seconds = Long.getLong("app.seconds", 60);
        String png = System.getProperty("app.png", "target/app.png");
        for (int tick = 1; tick <= seconds * 10; tick++) {
            Hosts.startRequestedServices();
            Hosts.deliverBroadcasts();
            Thread.sleep(100);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (tick % 50 == 0 || tick == seconds * 10) {
                writePng(activity.getWindow().getDecorView(), png);
            }
        }
        System.out.println("window written to " + png);
        server.close();
    }

    private static void writePng(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
