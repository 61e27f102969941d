/*
 * Opens the main activity and drives two slide-up player panels through their views: the first
 * (rootPlayer) lists StaticValues.arrHistory, the second (rootPlayer2) plays and lists
 * StaticValues.arrChart. Expected values come from the shared static lists, PlayerHelper's current
 * track and PlayerService's static fields, and are compared with view text, translationY and child
 * counts. Cover taps, share and copy are checked through the playback fields, the started chooser
 * intent, toasts and the clipboard. Several assertions depend on the test server's data, such as a
 * chart of exactly ten tracks.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.reactivex.disposables.Disposable;

import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.features.analitics.TnsCounterHelper;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.Poll;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.data.ListHelper;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.ChartKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;

/** Jobs 6, 7, 8 and 10: the two slide-up players, a sample on a cover tap, share and copy. */
public class PlayersTest extends AppTest {

    /**
     * Opens player one from the on-air page's mini-player, checks its rows against arrHistory,
     * then closes it by a quick pull-down and again by its close button.
     */
    @Test
    public void playerOneOpensWithTheWasOnAirListAndClosesByButtonOrPullDown() throws Exception {
        MainActivity activity = launch().get();
        // The history list and a real current track must both be loaded before the panel opens, or
        // rows and title would be compared with empty data.
        assertTrue(waitFor(() -> !StaticValues.arrHistory.isEmpty() && PlayerHelper.Companion.getCurrPlay().getUidTrack().length() > 1));
        View player = activity.findViewById(R.id.rootPlayer);
        ViewGroup list = activity.findViewById(R.id.trackPollContainerCard);

        page(activity, OnAirKt.class).findViewById(R.id.playerLayout).performClick();
        run(1000);
        // The panel moves up by the screen height less 15 dp; e.g. a 1920 px screen at density 2
        // puts it at -(1920 - 30) = -1890 px, checked to within 1 px.
        float open = -(MainActivity.Companion.getHeightScreen() - 15 * activity.getResources().getDisplayMetrics().density);
        assertEquals("slid up", open, player.getTranslationY(), 1);
        List<NewSongsTrack> history = StaticValues.arrHistory;
        // One row per history entry plus a trailing spacer view, so the count is size + 1.
        assertEquals("a row a track, then the spacer", history.size() + 1, list.getChildCount());
        assertEquals(history.get(0).getShort().getTitleExecutorFull(), text(list.getChildAt(0), R.id.artist));
        assertEquals(history.get(0).getShort().getTitleTrack(), text(list.getChildAt(0), R.id.track));
        assertEquals(history.get(0).lastTimeStringTime, text(list.getChildAt(0), R.id.timeText));
        assertEquals(PlayerHelper.Companion.getCurrPlay().getTrack(), ((TextView) activity.findViewById(R.id.card_trackCard)).getText().toString());

        View scroll = activity.findViewById(R.id.scrollViewCard);
        // Both drags pull 100 px (y 100 to 200): over 150 ms that is about 0.67 px/ms and must
        // leave the panel open, over 30 ms about 3.3 px/ms and must close it.
        drag(scroll, 100, 200, 150);
        run(500);
        assertEquals("a slow pull leaves it open", open, player.getTranslationY(), 1);
        drag(scroll, 100, 200, 30);
        run(500);
        assertEquals("a quick pull-down closes it", 0, player.getTranslationY(), 0);
        // Closing also empties the list container.
        assertEquals(0, list.getChildCount());

        page(activity, OnAirKt.class).findViewById(R.id.playerLayout).performClick();
        run(1000);
        assertEquals(open, player.getTranslationY(), 1);
        activity.findViewById(R.id.btnCloseForm).performClick();
        run(500);
        assertEquals("the close button closes it", 0, player.getTranslationY(), 0);
    }

    /**
     * With one-second samples, taps a chart row to play its sample in player two, steps with next
     * and previous, lets samples advance by themselves to the last, plays from the card's own
     * list, then closes it.
     */
    @Test
    public void playerTwoPlaysAChartListWithPreviousNextAndGoesOnWhenASampleEnds() throws Exception {
        server.sampleSeconds(1);
        MainActivity activity = launch().get();
        activity.findViewById(R.id.navMenuChart).performClick();
        ViewGroup chartRows = page(activity, ChartKt.class).findViewById(R.id.trackPollContainer);
        // The chart page shows 8 rows for a 10-track chart and row 1 is expected to be chart index
        // 3, so rows start at chart index 2.
        assertTrue(waitFor(() -> StaticValues.arrChart.size() == 10 && chartRows.getChildCount() == 8));
        List<NewSongsTrack> chart = StaticValues.arrChart;
        TextView title = activity.findViewById(R.id.card_trackCard2);
        TextView artist = activity.findViewById(R.id.card_artistCard2);

        chartRows.getChildAt(1).findViewById(R.id.artist).performClick();
        assertEquals("the tapped row, place 4", chart.get(3).getShort().getTitleTrack(), title.getText().toString());
        assertEquals(chart.get(3).getShort().getTitleExecutorFull(), artist.getText().toString());
        // anotherId holds the uid of the sample being played; -1 means none.
        assertEquals((int) chart.get(3).getShort().getUidTrack(), PlayerService.anotherId);
        run(300);
        assertEquals("it stays there while the sample plays", chart.get(3).getShort().getTitleTrack(), title.getText().toString());
        // The poll is cleared only for the like tap, then restored so later steps see the original
        // data.
        Poll votes = chart.get(3).getPoll();
        chart.get(3).setPoll(null);
        String count = text(activity.findViewById(R.id.rootPlayer2), R.id.cntPollCardCard2);
        activity.findViewById(R.id.btn_poll_cardCard2).performClick();
        assertEquals("a like on a track without votes counts nothing", count, text(activity.findViewById(R.id.rootPlayer2), R.id.cntPollCardCard2));
        chart.get(3).setPoll(votes);
        // next and previous move one chart index at a time: 3 to 4, then back to 3.
        activity.findViewById(R.id.next).performClick();
        assertEquals("next", chart.get(4).getShort().getTitleTrack(), title.getText().toString());
        activity.findViewById(R.id.prev).performClick();
        assertEquals("previous", chart.get(3).getShort().getTitleTrack(), title.getText().toString());

        // Each sample that ends is expected to start the next chart index, so the title moves on
        // to index 6 and later to index 9 without any tap.
        assertTrue("each sample that ends starts the next",
                waitFor(() -> title.getText().toString().equals(chart.get(6).getShort().getTitleTrack())));
        // Index 9 is the last of ten; once its sample has ended anotherId is -1, and next must
        // leave the title unchanged.
        assertTrue("up to the last",
                waitFor(() -> title.getText().toString().equals(chart.get(9).getShort().getTitleTrack()) && PlayerService.anotherId == -1));
        activity.findViewById(R.id.next).performClick();
        assertEquals("next stops at the last", chart.get(9).getShort().getTitleTrack(), title.getText().toString());
        assertEquals(-1, PlayerService.anotherId);

        ViewGroup list = activity.findViewById(R.id.trackPollContainerCard2);
        // Ten chart rows plus one spacer make 11 children; the list fills later, hence the wait.
        assertTrue("the chart under the card, then the spacer", waitFor(() -> list.getChildCount() == 11));
        assertEquals("4", text(list.getChildAt(3), R.id.place));
        // Row 3 shows place "4" because places count from 1 while indices count from 0.
        assertEquals("the row's gradient is themed", R.drawable.transparent_rect, resId(list.getChildAt(3).findViewById(R.id.imgBGGradient)));
        list.getChildAt(5).findViewById(R.id.track).performClick();
        assertEquals("a row of the list plays that track", chart.get(5).getShort().getTitleTrack(), title.getText().toString());
        // The two cover cards must not share one LayoutParams object, so sizing one cannot resize
        // the other.
        assertNotSame("the card has its own square", activity.findViewById(R.id.cardCard).getLayoutParams(),
                activity.findViewById(R.id.cardCard2).getLayoutParams());

        activity.findViewById(R.id.btnCloseForm2).performClick();
        run(500);
        assertEquals(0, activity.findViewById(R.id.rootPlayer2).getTranslationY(), 0);
        assertEquals(0, list.getChildCount());
    }

    /**
     * Message 43 with arg1 1, 2 and 3 is expected to start, in turn, the refresh subscription held
     * in the ListHelper static field at the same position in timers; destroying the activity must
     * dispose all three.
     */
    @Test
    public void theRefreshTimersOfPlayerTwosListsEndWithTheScreen() throws Exception {
        ActivityController<MainActivity> c = launch();
        assertTrue(waitFor(() -> StaticValues.arrChart.size() == 10 && !StaticValues.arrActiveNewSongs.isEmpty() && !StaticValues.arrHistory.isEmpty()));
        String[] timers = {"subForChart", "subForNewSongs", "subForUpdate"};
        // mode picks timers[mode - 1]: 1 is subForChart, 2 subForNewSongs, 3 subForUpdate.
        for (int mode = 1; mode <= 3; mode++) {
            c.get().handleMessage(Message.obtain(null, 43, mode, 0));
            run(1000);
            assertFalse(timers[mode - 1] + " runs", ReflectionHelpers.<Disposable>getStaticField(ListHelper.class, timers[mode - 1]).isDisposed());
        }
        // The full pause, stop, destroy sequence runs the activity's lifecycle callbacks, where
        // the subscriptions must end.
        c.pause().stop().destroy();
        for (String timer : timers) {
            assertTrue(timer + " ends with the screen", ReflectionHelpers.<Disposable>getStaticField(ListHelper.class, timer).isDisposed());
        }
    }

    /**
     * A cover tap on an on-air row plays its sample, a second tap stops it, and a sample address
     * the server does not serve ends with the playback-failure toast.
     */
    @Test
    public void aCoverTapPlaysTheSampleAndASecondTapStopsIt() throws Exception {
        MainActivity activity = launch().get();
        View onAir = page(activity, OnAirKt.class);
        ViewGroup rows = onAir.findViewById(R.id.trackPollContainer);
        // Needs more than two rows, exactly one per arrActiveNewSongs entry, and a service with a
        // stream list, so row 1 matches list entry 1 and playback can start.
        assertTrue(waitFor(() -> rows.getChildCount() > 2 && rows.getChildCount() == StaticValues.arrActiveNewSongs.size() && PlayerService.iMsg != null
                && ((List<?>) org.robolectric.util.ReflectionHelpers.getField(PlayerService.iMsg, "urlString")).size() > 0));
        PlayerService service = (PlayerService) PlayerService.iMsg;
        NewSongsTrack track = StaticValues.arrActiveNewSongs.get(1);
        View row = rows.getChildAt(1);

        row.findViewById(R.id.cover).performClick();
        // tnsSrc holds the sample address in URL-encoded form, produced by the same helper the
        // test calls.
        assertEquals(TnsCounterHelper.encodeURIComponent(track.getShort().getSample()), service.tnsSrc);
        assertEquals((int) track.getShort().getUidTrack(), PlayerService.anotherId);
        // The row's progress bar is VISIBLE while its sample plays and INVISIBLE, not GONE, once
        // stopped.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
        assertEquals("the mini-player shows the sample", track.getShort().getTitleTrack(), text(onAir.findViewById(R.id.playerLayout), R.id.track));
        run(1000);
        assertTrue("a second later it still plays", PlayerService.isPlaying);
        row.findViewById(R.id.cover).performClick();
        run(300);
        assertFalse(PlayerService.isPlaying);
        assertEquals(-1, PlayerService.anotherId);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.progressBar).getVisibility());

        // Gives row 2 a sample address the test server is expected not to have; the tap must
        // report failure through the toast and leave anotherId at -1.
        StaticValues.arrActiveNewSongs.get(2).getShort().setSample("http://radio.example/samples/99.mp3");
        rows.getChildAt(2).findViewById(R.id.cover).performClick();
        assertTrue("a sample the server lacks is reported",
                waitFor(() -> "Не удалось воспроизвести трек".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(-1, PlayerService.anotherId);
    }

    /**
     * Shares from player one's card, copies from the card's artist and from a row's long click,
     * then shares again with activity checking turned on.
     */
    @Test
    public void shareSendsTheTrackAndCopyPutsTrackAndArtistOnTheClipboard() throws Exception {
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> !StaticValues.arrHistory.isEmpty() && PlayerHelper.Companion.getCurrPlay().getUidTrack().length() > 1));
        page(activity, OnAirKt.class).findViewById(R.id.playerLayout).performClick();
        run(1000);
        String artist = PlayerHelper.Companion.getCurrPlay().getArtist();
        String track = PlayerHelper.Companion.getCurrPlay().getTrack();

        activity.findViewById(R.id.shareBtnCard).performClick();
        // The share button starts a chooser wrapping an ACTION_SEND intent whose text must begin
        // with the fixed Russian sentence naming artist and track.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Я слушаю " + artist + " - " + track + " в мобильном приложении LikeFM."));

        activity.findViewById(R.id.card_artistCard).performClick();
        // The copied text is the track, two spaces, then the artist; a toast confirms the copy.
        assertEquals(track + "  " + artist, clip());
        assertEquals("скопировано", ShadowToast.getTextOfLatestToast());
        // Row 1 of the card's list shows arrHistory entry 1, as rows follow the list in order.
        NewSongsTrack row = StaticValues.arrHistory.get(1);
        ((ViewGroup) activity.findViewById(R.id.trackPollContainerCard)).getChildAt(1).findViewById(R.id.artist).performLongClick();
        assertEquals(row.getShort().getTitleTrack() + "  " + row.getShort().getTitleExecutorFull(), clip());

        // checkActivities(true) makes Robolectric's startActivity throw when no activity matches
        // the intent, so the second share must end in the app's not-available toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.shareBtnCard).performClick();
        assertEquals("no app to share with", "На вашем устройстве не доступна эта функция", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Package-private; returns the view of the first attached fragment of the given class and
     * fails the test with an AssertionError when none is present.
     */
    static View page(MainActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView v) {
        // getCreatedFromResId, from Robolectric's drawable shadow, is the resource id the drawable
        // was loaded from; a view without a drawable gives 0.
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip is null when nothing was copied, so this throws rather than return an
        // empty string.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Two touch events on the view, gapMs of real time apart, the finger moving from y0 down to y1. */
    private static void drag(View v, float y0, float y1, long gapMs) throws Exception {
        // Event times are built from uptimeMillis plus gapMs and the thread also sleeps gapMs, so
        // code measuring speed from either event time or the clock sees the same gap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        Thread.sleep(gapMs);
        // MOVE and UP share the later time and the end y, so the whole distance y1 - y0 is covered
        // within gapMs.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + gapMs, MotionEvent.ACTION_MOVE, 50, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + gapMs, MotionEvent.ACTION_UP, 50, y1, 0));
    }
}
