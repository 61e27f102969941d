/*
 * Launches the app from its launcher intent and checks the main screen. The pager has three pages,
 * and PlayerService runs in the foreground with notification id 1488. The app asks to ignore
 * battery optimisation for its own package. The bottom buttons switch the pager to pages 1, 2 and
 * 0 and set the status-bar icon style.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;

/** Job 1 and 2: the app starts as the launcher starts it, and the bottom buttons switch the pages. */
public class MainScreenTest extends AppTest {

    @Test
    public void startShowsThreePagesAndRunsThePlayerInTheForeground() throws Exception {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());

        // launch starts the services the activity requested, so iMsg is then the running
        // PlayerService.
        PlayerService service = (PlayerService) PlayerService.iMsg;
        assertNotNull("PlayerService started", service);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("in the foreground with its notification", notification);
        assertEquals(1488, shadowOf(service).getLastForegroundNotificationId());

        // Other activities may be started first, so started intents are skipped until the battery
        // prompt or until none remain.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        while (prompt != null && !Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(prompt.getAction())) {
            prompt = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the battery-optimisation prompt is asked", prompt);
        assertEquals("package:" + activity.getPackageName(), prompt.getDataString());
    }

    @Test
    public void bottomButtonsSwitchThePages() throws Exception {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.container);
        activity.findViewById(R.id.navMenuChart).performClick();
        assertEquals(1, pager.getCurrentItem());
        // A value of 0 means no system-UI flags at all, so the light-status-bar flag is off on the
        // chart page.
        assertEquals("chart page: dark status-bar icons off", 0, activity.getWindow().getDecorView().getSystemUiVisibility());
        activity.findViewById(R.id.navMenuSearch).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The search page sets exactly the light-status-bar flag and no other flag.
        assertEquals("light theme: dark icons", View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.getWindow().getDecorView().getSystemUiVisibility());
        activity.findViewById(R.id.navMenuOnAir).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
