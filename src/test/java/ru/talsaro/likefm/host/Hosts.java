package ru.talsaro.likefm.host;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What the Android host does for the app in runs and tests. */
public class Hosts {

    /** Points the app's fixed hosts at the station server stand-in on this port. */
    public static void pointAt(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Hands each broadcast the app sent since the last call to the manifest receiver it names. */
    public static void deliverBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        for (Intent intent : sent) {
            for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, new Intent(intent));
            }
        }
    }

    /** Creates and starts each service the app asked to start since the last call. */
    public static void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }
}
