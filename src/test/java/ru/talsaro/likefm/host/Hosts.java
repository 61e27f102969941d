package ru.talsaro.likefm.host;

import android.app.Service;
import android.content.Intent;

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

    /** Creates and starts each service the app asked to start since the last call. */
    public static void startRequestedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }
}
