/*
 * Robolectric tests over MainActivity launched through AppTest. They first check that each pager
 * page and the activity's window hold views of the expected classes under the ids the code looks
 * up. Then they drive clicks, touches and the passing of time to check that the menu, the About
 * page and the players open, that the foreground notification repeats the on-air title, and that
 * the day wheel maps items to days. A further test checks that a search page destroyed just after
 * new history arrives leaves no refresh or registered player behind. Small helpers find a page's
 * view, assert views and build drags.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import ru.talsaro.likefm.core.widgets.WheelView;
import ru.talsaro.likefm.core.widgets.adapters.DayArrayAdapter;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.ChartKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.SearchCard;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;

/** The screens' layouts hold the views their code looks up, and each screen opens; the search wheels. */
public class ScreensTest extends AppTest {

    @Test
    public void eachPageHasTheViewsItsCodeLooksUp() throws Exception {
        // Views are looked up page by page because the pages reuse ids such as root, scrollView
        // and artist, and an activity-wide lookup would find only one of them.
        MainActivity activity = launch().get();
        View onAir = page(activity, OnAirKt.class);
        has(onAir, ConstraintLayout.class, R.id.root, R.id.topLayout);
        has(onAir, NestedScrollView.class, R.id.scrollView);
        has(onAir, LinearLayout.class, R.id.layoutScroll, R.id.playerLayout, R.id.trackPollContainer);
        has(onAir, CardView.class, R.id.card, R.id.cardTop);
        has(onAir, ImageView.class, R.id.bigCover, R.id.btn_poll_card, R.id.btn_poll_player, R.id.elipse, R.id.imageView,
                R.id.openMenuBtn, R.id.playBtnOnCover, R.id.playPauseButton, R.id.topLayout_openMenuBtn, R.id.cover);
        has(onAir, TextView.class, R.id.artist, R.id.card_artist, R.id.card_track, R.id.cntPoll, R.id.cntPollCard,
                R.id.textView11, R.id.textView2, R.id.topLayout_textView2, R.id.track);
        has(onAir, ProgressBar.class, R.id.progressBar_playpause);

        View chart = page(activity, ChartKt.class);
        has(chart, ConstraintLayout.class, R.id.root, R.id.topLayout);
        has(chart, NestedScrollView.class, R.id.scrollView);
        has(chart, LinearLayout.class, R.id.layoutScroll, R.id.trackPollContainer, R.id.playerLayout);
        has(chart, ImageView.class, R.id.btn_poll_player, R.id.playPauseButton, R.id.topLayout_openMenuBtn, R.id.cover,
                R.id.elipse, R.id.cover_one, R.id.btn_poll_one);
        has(chart, TextView.class, R.id.artist, R.id.cntPoll, R.id.topLayout_textView2, R.id.track, R.id.artist_one,
                R.id.track_one, R.id.cntPoll_one);
        has(chart, ProgressBar.class, R.id.progressBar_playpause, R.id.progressBar_one);

        View search = page(activity, SearchCard.class);
        has(search, ConstraintLayout.class, R.id.root, R.id.topLayout, R.id.bgSearchCard, R.id.constraintLayout2);
        has(search, NestedScrollView.class, R.id.scrollView);
        has(search, LinearLayout.class, R.id.layoutScroll, R.id.trackPollContainer, R.id.dimedBgS, R.id.llsearch,
                R.id.player_preview_search);
        has(search, CardView.class, R.id.searchCard);
        has(search, WheelView.class, R.id.day, R.id.timePicker2hour);
        has(search, Button.class, R.id.btnSearch);
        has(search, ImageView.class, R.id.btn_poll_player, R.id.cover, R.id.elipse, R.id.openMenuBtn, R.id.playPauseButton,
                R.id.topLayout_openMenuBtn);
        has(search, TextView.class, R.id.artist, R.id.btnChoiceTime, R.id.cntPoll, R.id.textPeriod,
                R.id.textTime, R.id.textView, R.id.textView13, R.id.textView14, R.id.textView2, R.id.topLayout_textView2, R.id.track);
        has(search, ProgressBar.class, R.id.progressBarSearch, R.id.progressBar_playpause);
        has(search, View.class, R.id.include2);
    }

    @Test
    public void menuAboutAndPlayerOpen() throws Exception {
        MainActivity activity = launch().get();
        // The decor view spans the whole window, so the menu, the About page and both player
        // cards, which sit outside the pager, are found from it.
        View main = activity.getWindow().getDecorView();
        has(main, CoordinatorLayout.class, R.id.main_content);
        has(main, ViewPager.class, R.id.container);
        has(main, ConstraintLayout.class, R.id.llAbout, R.id.llfeedback, R.id.llrateApp, R.id.mainMenu, R.id.pageLayoutAbout,
                R.id.rootPlayer, R.id.rootPlayer2, R.id.rootPlayer2TopL, R.id.rootPlayerTopL);
        has(main, CardView.class, R.id.cardCard, R.id.cardCard2, R.id.cardCardTopCard, R.id.cardCardTopCard2, R.id.mainMenuCardV);
        has(main, NestedScrollView.class, R.id.scrollViewCard, R.id.scrollViewCard2);
        has(main, LinearLayout.class, R.id.dimedBg, R.id.layoutScrollCard, R.id.layoutScrollCard2, R.id.llm1, R.id.llm2,
                R.id.llm3, R.id.llm4, R.id.llm5, R.id.trackPollContainerCard, R.id.trackPollContainerCard2);
        has(main, SeekBar.class, R.id.seekBar, R.id.seekBar2);
        has(main, Switch.class, R.id.swDarkMode);
        has(main, ProgressBar.class, R.id.menuProgressBar, R.id.progressBarCard2);
        has(main, ImageView.class, R.id.bigCoverCard, R.id.bigCoverCard2, R.id.btnCloseForm, R.id.btnCloseForm2,
                R.id.btnCloseFormAbout, R.id.btn_poll_cardCard, R.id.btn_poll_cardCard2, R.id.imageView10, R.id.imageView11,
                R.id.imageView112, R.id.imageView6, R.id.imageView77, R.id.imageView8, R.id.imageView9, R.id.imageViewCard,
                R.id.imageViewCard2, R.id.next, R.id.openMenuBtnCard, R.id.openMenuBtnCard2, R.id.playBtnOnPlayerCard,
                R.id.playBtnOnPlayerCard2, R.id.prev, R.id.shareBtnCard, R.id.shareBtnCard2);
        has(main, TextView.class, R.id.btnAbout, R.id.card_artistCard, R.id.card_artistCard2, R.id.card_trackCard,
                R.id.card_trackCard2, R.id.cntPollCardCard, R.id.cntPollCardCard2, R.id.textAbout1, R.id.textView112,
                R.id.textView113, R.id.textView12, R.id.textView15, R.id.textView17, R.id.textView18, R.id.textView20,
                R.id.textView22, R.id.textView2Card, R.id.textView2Card2, R.id.textView4, R.id.textView5, R.id.textView6);
        has(main, View.class, R.id.about, R.id.i2);

        View onAir = page(activity, OnAirKt.class);
        onAir.findViewById(R.id.openMenuBtn).performClick();
        // The menu slides in, so its state is read only after half a second; a negative
        // translationY means it has moved up into view.
        run(500);
        assertEquals("the menu opens", View.VISIBLE, activity.findViewById(R.id.dimedBg).getVisibility());
        assertTrue(activity.findViewById(R.id.mainMenu).getTranslationY() < 0);
        activity.findViewById(R.id.llAbout).performClick();
        run(500);
        assertEquals("About shows", View.VISIBLE, activity.findViewById(R.id.pageLayoutAbout).getVisibility());
        activity.findViewById(R.id.btnCloseFormAbout).performClick();
        // No wait is needed here: closing About hides its page at once, unlike opening it.
        assertEquals(View.GONE, activity.findViewById(R.id.pageLayoutAbout).getVisibility());

        // Tapping the on-air page's mini player must slide player 1 up, which shows after the
        // pause as a negative translationY.
        onAir.findViewById(R.id.playerLayout).performClick();
        run(500);
        assertTrue("player 1 slides up", activity.findViewById(R.id.rootPlayer).getTranslationY() < 0);
    }

    @Test
    public void notificationShowsTheTrackOnItsOwnLayout() throws Exception {
        MainActivity activity = launch().get();
        // The lookup is scoped to playerLayout so that the mini player's own artist view is the
        // one read.
        TextView artist = page(activity, OnAirKt.class).findViewById(R.id.playerLayout).findViewById(R.id.artist);
        // iMsg is cast to PlayerService so that Robolectric's shadow can report the notification
        // the service last put in the foreground.
        PlayerService service = (PlayerService) PlayerService.iMsg;
        // The wait ends only when the mini player has a non-empty artist and the notification's
        // inflated tvArtist shows the same text. Before there is any foreground notification, text
        // returns null, equals is false and the polling goes on.
        assertTrue("the title arrives", waitFor(() -> artist.getText().length() > 0
                && artist.getText().toString().equals(text(shadowOf(service).getLastForegroundNotification(), R.id.tvArtist))));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Both the collapsed and the expanded view must be built from the notification layout.
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification, notification.bigContentView.getLayoutId());
        // Applying the RemoteViews inflates the layout the way the shade would, so its text and
        // drawable can be read like ordinary views.
        View shown = notification.contentView.apply(getApplication(), new FrameLayout(getApplication()));
        TextView track = page(activity, OnAirKt.class).findViewById(R.id.playerLayout).findViewById(R.id.track);
        assertEquals(track.getText().toString(), ((TextView) shown.findViewById(R.id.tvTrack)).getText().toString());
        has(shown, ImageView.class, R.id.play_stop, R.id.bgimg);
        assertNotNull(((ImageView) shown.findViewById(R.id.bgimg)).getDrawable());
    }

    @Test
    public void dayWheelFollowsADragToToday() throws Exception {
        MainActivity activity = launch().get();
        // The search page is opened first, and the pause after it gives the wheel time to be laid
        // out, which the height check confirms.
        activity.findViewById(R.id.navMenuSearch).performClick();
        WheelView day = page(activity, SearchCard.class).findViewById(R.id.day);
        assertTrue(day.getViewAdapter() instanceof DayArrayAdapter);
        run(300);
        assertTrue("laid out", day.getHeight() > 0);
        assertEquals(0, day.getCurrentItem());

        // Dragging up from three quarters to one quarter of the height must move the wheel forward
        // but not to the end; the bounds 0 < item < 25 check both.
        drag(day, day.getHeight() * 0.75f, day.getHeight() * 0.25f);
        int moved = day.getCurrentItem();
        assertTrue("a drag up moves the wheel on: " + moved, moved > 0 && moved < 25);
        // Each full-height drag moves the wheel on. The loop stops as soon as item 25, the last,
        // is reached, and after at most 30 drags if the wheel stalls.
        for (int i = 0; i < 30 && day.getCurrentItem() < 25; i++) drag(day, day.getHeight() - 1, 1);
        assertEquals("the last day", 25, day.getCurrentItem());
        // Item 25 is today and item 24 is yesterday, so items count back day by day from the last
        // one. getItem gets no recycled view and the wheel as its parent.
        View today = day.getViewAdapter().getItem(day.getCurrentItem(), null, day);
        assertEquals("Сегодня", ((TextView) today.findViewById(R.id.time2_monthday)).getText().toString());
        View yesterday = day.getViewAdapter().getItem(24, null, day);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -1);
        // The expected label uses the pattern MMM d in the default locale: a month abbreviation
        // followed by the day number.
        assertEquals(new SimpleDateFormat("MMM d").format(c.getTime()),
                ((TextView) yesterday.findViewById(R.id.time2_monthday)).getText().toString());
    }

    @Test
    public void dayWheelGoesBackIntoTheYearBefore() {
        Calendar third = new java.util.GregorianCalendar(2027, Calendar.JANUARY, 3);
        // Item 22 is three steps before the base item 25. With a base day three days into January,
        // the adapter has to cross the year boundary and land on the last day of the year before.
        View item = new DayArrayAdapter(getApplication(), third).getItem(22, null, new FrameLayout(getApplication()));
        java.util.Date newYearsEve = new java.util.GregorianCalendar(2026, Calendar.DECEMBER, 31).getTime();
        assertEquals(new SimpleDateFormat("MMM d").format(newYearsEve),
                ((TextView) item.findViewById(R.id.time2_monthday)).getText().toString());
        // The weekday is checked on its own because a wrong year would still give the right month
        // and day but a different weekday.
        assertEquals("the weekday of 31 December 2026", new SimpleDateFormat("EEE").format(newYearsEve),
                ((TextView) item.findViewById(R.id.time2_weekday)).getText().toString());
    }

    @Test
    public void searchCardHeldDownStaysOpen() throws Exception {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.navMenuSearch).performClick();
        View search = page(activity, SearchCard.class), card = search.findViewById(R.id.searchCard);
        long t = SystemClock.uptimeMillis();
        // A press held for 600 ms before the finger lifts; the llsearch panel must still be
        // visible after it.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(600);
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("the search card is still open", View.VISIBLE, search.findViewById(R.id.llsearch).getVisibility());
    }

    @Test
    public void searchPageClosedJustAfterTheHistoryArrivesLeavesNothingBehind() throws Exception {
        ActivityController<MainActivity> c = launch();
        // The SearchCard fragment itself is needed, not just its view, because its track list is
        // read by reflection.
        SearchCard search = (SearchCard) c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchCard).findFirst().get();
        ViewGroup rows = search.requireView().findViewById(R.id.trackPollContainer);
        // Waiting until history rows are shown makes sure arrTracks already holds the holders
        // whose players are checked at the end.
        assertTrue(waitFor(() -> rows.getChildCount() > 0));
        // A copy is taken so that the holders to check at the end stay available whatever happens
        // to the field's list when the page is destroyed.
        List<SearchCard.HolderTrack> shown = new ArrayList<>(ReflectionHelpers.<List<SearchCard.HolderTrack>>getField(search, "arrTracks"));
        List<Throwable> errors = new ArrayList<>();
        TestScheduler clock = new TestScheduler();
        // Errors that reach RxJava's global handler are collected instead of thrown, so the
        // assertion below can list them.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Every computation-scheduler timer now runs on the TestScheduler, so a delayed refresh
        // can fire only when the clock is advanced, which happens after the page is gone.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // Message 35 goes through the companion's handler twice, just before the activity is
            // paused, stopped and destroyed.
            SearchCard.Companion.handleMessageS(Message.obtain(null, 35, 0, 0));
            SearchCard.Companion.handleMessageS(Message.obtain(null, 35, 0, 0));
            c.pause().stop().destroy();
            run(2000);
            // Five minutes of virtual time fire any timer that the messages scheduled, and the
            // short run after it lets any posted work finish.
            clock.advanceTimeBy(5, TimeUnit.MINUTES);
            run(200);
            assertEquals("no refresh after the page is gone", new ArrayList<>(), errors);
        } finally {
            // reset restores the default schedulers and error handling for the other tests, even
            // when an assertion has failed.
            RxJavaPlugins.reset();
        }
        // Each shown row's PlayerHelper must be gone from the shared arrAnotherNotify list once
        // the page is destroyed.
        for (SearchCard.HolderTrack h : shown) {
            assertFalse("its rows' players are released", PlayerHelper.Companion.getArrAnotherNotify().contains(h.getPlayerHelper()));
        }
    }

    /** A finger put down at fromY, moved in small steps to toY and lifted. */
    private static void drag(View v, float fromY, float toY) {
        // All events share the down time t. The moves come every 10 ms and the up at 120 ms; for
        // example, a drag from 300 to 100 moves through 280, 260 and so on down to 100.
        long t = SystemClock.uptimeMillis();
        // x stays at the horizontal centre, so the gesture is purely vertical.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The text of a view of the notification's layout, as the notification shade shows it. */
    private static String text(Notification n, int id) {
        // Returning null lets a waitFor condition keep polling until the service has a foreground
        // notification.
        if (n == null) return null;
        return ((TextView) n.contentView.apply(getApplication(), new FrameLayout(getApplication())).findViewById(id)).getText().toString();
    }

    /** Each id is a view of the class under root. */
    private static void has(View root, Class<? extends View> cls, int... ids) {
        for (int id : ids) {
            View v = root.findViewById(id);
            // The resource entry name makes a failure message name the id, as in "artist is
            // there".
            String name = root.getResources().getResourceEntryName(id);
            // This is checked before the class test because a missing view would otherwise fail
            // with a NullPointerException at v.getClass().
            assertNotNull(name + " is there", v);
            assertTrue(name + " is a " + cls.getSimpleName() + ", not " + v.getClass().getName(), cls.isInstance(v));
        }
    }

    private static View page(MainActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the class in the support fragment manager wins; requireView
            // throws if that fragment has no view.
            if (cls.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }
}
