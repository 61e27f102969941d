/*
 * Drives MainActivity through its menu, volume controls and Back key. The first test opens the
 * menu after a stop and restart, then turns dark mode on. It opens and closes About and checks the
 * feedback and rating intents, including the browser fallback. It then relaunches to check that
 * dark mode is kept and that switching it off restores the light status bar. The second test moves
 * the music volume with seek-bar taps, the two mute buttons and the volume keys. The third checks
 * that Back closes open panels one at a time, and that a second press with nothing open exits and
 * stops PlayerService.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;

/** Jobs 12, 13 and 14: the menu (dark theme, About, feedback, rating), volume, and Back. */
public class MenuTest extends AppTest {

    @Test
    public void menuAfterABackgroundSpellKeepsTheDarkThemeAcrossARestartAndOpensAboutMailAndStore() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // Stops the activity, lets 300 ms of real and looper time pass, then brings it back
        // through restart, start and resume as the system does.
        controller.pause().stop();
        run(300);
        controller.restart().start().resume();
        MainActivity activity = controller.get();
        // Translations are in pixels, so dp values are scaled by density: the open menu sits at
        // -300 dp.
        float density = activity.getResources().getDisplayMetrics().density;

        // Uses PlayersTest's page helper to reach the on-air page's menu button.
        PlayersTest.page(activity, OnAirKt.class).findViewById(R.id.openMenuBtn).performClick();
        run(600);
        assertEquals("the menu opens after the app comes back", View.VISIBLE, activity.findViewById(R.id.dimedBg).getVisibility());
        // A tolerance of 1 px allows for rounding of the scaled value.
        assertEquals(-300 * density, activity.findViewById(R.id.mainMenu).getTranslationY(), 1);

        ((Switch) activity.findViewById(R.id.swDarkMode)).performClick();
        // The progress bar shows while the theme change is applied and is gone once it is done.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuProgressBar).getVisibility());
        run(600);
        assertTrue(ConfigClass.DARKMODE);
        assertEquals(View.GONE, activity.findViewById(R.id.menuProgressBar).getVisibility());
        // The main content's background becomes the dark colour.
        assertEquals(Color.parseColor("#353639"), background(activity.findViewById(R.id.main_content)));

        activity.findViewById(R.id.llAbout).performClick();
        run(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageLayoutAbout).getVisibility());
        // A delta of 0 requires the menu to be fully back at its closed position.
        assertEquals("About closes the menu", 0, activity.findViewById(R.id.mainMenu).getTranslationY(), 0);
        activity.findViewById(R.id.btnCloseFormAbout).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.pageLayoutAbout).getVisibility());

        // Clears intents started earlier, so the next read is the one for feedback.
        drainStarted(activity);
        activity.findViewById(R.id.llfeedback).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the mail intent is read out
        // of it.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Сообщение об ошибке", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.llrateApp).performClick();
        // Activities are not yet checked for a handler, so the store intent counts as started.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.talsaro.likefm", store.getDataString());
        // The web intent is made resolvable by a fake browser entry for this URL.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=ru.talsaro.likefm"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities(true), starting an intent with no handler throws, so the store
        // intent fails and the app opens the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.llrateApp).performClick();
        assertEquals("without a store app the web page opens", web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again, so later starts in this test are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The count before the screen is destroyed; after relaunch the count must be equal, so the
        // old screen's helpers are removed as the new one's are added.
        int helpers = PlayerHelper.Companion.getArrForNotify().size();
        controller.pause().stop().destroy();
        // Clearing the static flag shows the relaunch restores dark mode from the saved setting
        // and not from the leftover static.
        ConfigClass.DARKMODE = false;
        MainActivity again = launch().get();
        assertEquals("the closed screen's player helpers are let go", helpers, PlayerHelper.Companion.getArrForNotify().size());
        assertTrue("the switch is kept", ((Switch) again.findViewById(R.id.swDarkMode)).isChecked());
        assertTrue(ConfigClass.DARKMODE);
        assertEquals(Color.parseColor("#353639"), background(again.findViewById(R.id.main_content)));
        ((Switch) again.findViewById(R.id.swDarkMode)).performClick();
        run(600);
        // Back to light: the status bar turns white and has exactly the light-status-bar flag.
        assertEquals("light again: dark icons on a white bar", View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, again.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(Color.WHITE, again.getWindow().getStatusBarColor());
    }

    @Test
    public void seekBarsMuteTogglesAndVolumeKeysSetTheMusicVolume() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starts at level 5 so the bars' first progress can be checked against it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        MainActivity activity = launch().get();
        SeekBar bar1 = activity.findViewById(R.id.seekBar);
        SeekBar bar2 = activity.findViewById(R.id.seekBar2);
        // The bar's maximum is the stream's maximum level, so one step of progress is one volume
        // step.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar1.getMax());
        assertEquals(5, bar1.getProgress());
        assertEquals(5, bar2.getProgress());

        // A tap at fraction 0 lands on the bar's left padding, which gives progress 0 and mutes.
        tap(bar1, 0);
        assertEquals("a tap at the start of the bar", 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, bar2.getProgress());
        // The button shows the sound-off icon; resId reads the resource the drawable was made
        // from.
        assertEquals(R.drawable.btn_sound_off, resId(activity.findViewById(R.id.imageView11)));
        activity.findViewById(R.id.imageView11).performClick();
        assertEquals("unmute with no level kept gives 1", 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.btn_sound_on, resId(activity.findViewById(R.id.imageView11)));

        // Each volume-up press raises the level by one (1 to 2 to 3), and both bars follow.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, bar1.getProgress());
        assertEquals(3, bar2.getProgress());

        // The second mute button remembers the level, so muting gives 0 and a second click
        // restores 3.
        activity.findViewById(R.id.imageView112).performClick();
        assertEquals("mute", 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, bar1.getProgress());
        activity.findViewById(R.id.imageView112).performClick();
        assertEquals("unmute restores the level", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, bar1.getProgress());

        // Volume down moves the level from 3 to 2, and the second bar follows.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, bar2.getProgress());
    }

    @Test
    public void backClosesMenuPlayersAndAboutInTurnThenASecondPressExitsAndStopsTheService() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        View onAir = PlayersTest.page(activity, OnAirKt.class);
        ViewGroup newSongs = onAir.findViewById(R.id.trackPollContainer);
        // Waits until the new-songs rows match the list and a current track id is known, so the
        // player panels have content to open with.
        assertTrue(waitFor(() -> newSongs.getChildCount() == StaticValues.arrActiveNewSongs.size() && newSongs.getChildCount() > 0
                && PlayerHelper.Companion.getCurrPlay().getUidTrack().length() > 1));
        View player1 = activity.findViewById(R.id.rootPlayer);
        View player2 = activity.findViewById(R.id.rootPlayer2);

        // Opening player 1 and then the menu from its card stacks two panels for Back to close in
        // turn.
        onAir.findViewById(R.id.playerLayout).performClick();
        run(500);
        activity.findViewById(R.id.openMenuBtnCard).performClick();
        run(500);
        key(activity, KeyEvent.KEYCODE_BACK);
        run(500);
        assertEquals("the menu first", 0, activity.findViewById(R.id.mainMenu).getTranslationY(), 0);
        // Player 1 is still open after the first Back, as its negative translation shows.
        assertTrue(player1.getTranslationY() < 0);
        key(activity, KeyEvent.KEYCODE_BACK);
        run(500);
        assertEquals("then player 1", 0, player1.getTranslationY(), 0);

        // Tapping the artist in the first new-songs row opens player 2.
        newSongs.getChildAt(0).findViewById(R.id.artist).performClick();
        run(500);
        assertTrue(player2.getTranslationY() < 0);
        key(activity, KeyEvent.KEYCODE_BACK);
        run(500);
        assertEquals("player 2", 0, player2.getTranslationY(), 0);

        onAir.findViewById(R.id.openMenuBtn).performClick();
        run(500);
        activity.findViewById(R.id.llAbout).performClick();
        run(500);
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("About", View.GONE, activity.findViewById(R.id.pageLayoutAbout).getVisibility());

        // With nothing open, the first Back only shows a toast asking for another press, and the
        // activity stays.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("для выхода еще раз нажмите назад", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue("a second press exits", activity.isFinishing());
        // Destroying the finishing activity stops PlayerService.
        controller.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
    }

    private static void key(MainActivity activity, int code) {
        // Sends a full press, down and then up, as a hardware key would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A tap on the seek bar at the given fraction of its track. */
    private static void tap(SeekBar bar, float fraction) {
        // x is the left padding plus the fraction of the track width. With left padding 16, width
        // 200 and right padding 16, fraction 0.5 gives 16 + 0.5 × 168 = 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, at half the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static int resId(ImageView v) {
        // Gives 0 when no drawable is set; otherwise the resource id Robolectric recorded for the
        // drawable.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static int background(View v) {
        // The cast expects a plain colour background; any other drawable fails the test with a
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Reads and discards started intents until none remain.
     */
    private static void drainStarted(MainActivity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's battery prompt and any earlier start
        }
    }
}
