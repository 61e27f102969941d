package ru.talsaro.likefm.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What a device does for Retrofit: there it delivers callbacks on the main thread, a choice it
 * makes from java.vm.name ("Dalvik") once, when its Platform class is first loaded. Under
 * Robolectric that name is the JVM's and the callbacks would run on OkHttp's threads, so before
 * the first Application of each sandbox Retrofit's Platform is loaded as on Android.
 */
public class RetrofitOnMainThread implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, RetrofitOnMainThread.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
