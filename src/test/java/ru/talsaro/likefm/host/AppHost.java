package ru.talsaro.likefm.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry (README, "Start the app"): runs AppHostRun, which hosts the app under
 * Robolectric, and exits the JVM when it ends (Robolectric leaves threads behind).
 */
public class AppHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHostRun.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
