/*
 * Robolectric tests that launch MainActivity against a StationServer and compare what the pages
 * and players show, and what reaches the server, with what the server answers for the same paths,
 * read directly through api and result. The class-wide server is restarted on a fixed clock, so an
 * answer cannot change between the app's request and the test's. Tests that need time to move
 * start their own server and point Hosts back in finally. Helpers turn both JSON items and shown
 * rows into "artist - track votes" strings, so whole lists compare in one assertion.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.core.Utils.PersistenceHelper;
import ru.talsaro.likefm.core.Utils.model.LikeDO;
import ru.talsaro.likefm.core.network.ApiFactory;
import ru.talsaro.likefm.core.widgets.WheelView;
import ru.talsaro.likefm.features.mainScreen.domain.model.cashe.HelperCallbackFirst;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.WasBroadcast;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.Track;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.TrackManager;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.host.Hosts;
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.NetworkHelper;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.ChartKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.SearchCard;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.onAir.presenters.OnAirKt;
import ru.talsaro.likefm.ru.talsaro.likefm.features.player.PlayerHelper;
import stationserver.StationServer;

/**
 * Jobs 3, 4, 5, 9, 11, 18 and 19: what the app shows and sends, compared with what the station
 * server stand-in answers. The class's server runs on a stopped clock, so titles and lists hold
 * still; the track-change and search tests start their own server with a moved playlist anchor.
 */
public class StationDataTest extends AppTest {

    @BeforeClass
    public static void stopTheStationClock() {
        // The server inherited from AppTest is closed and replaced. Port 0 lets the system pick a
        // free port, and Hosts is pointed at whichever port was taken.
        server.close();
        server = StationServer.start(0, Clock.fixed(Instant.now(), ZoneOffset.UTC), null);
        Hosts.pointAt(server.port());
    }

    @Test
    public void listsLoadIntoTheirPagesAtStart() throws Exception {
        MainActivity activity = launch().get();
        // The expected rows come from the same server, so the comparison does not depend on its
        // data; history rows also carry their broadcast time.
        List<String> novelties = rows(result("/api/musicdb/getNoveltyTracks/").getAsJsonArray("list"), false);
        List<String> chart = rows(result("/api/musicdb/getChartTracks/1/").getAsJsonArray("list"), false);
        List<String> history = rows(result("/api/radiostation/getHistoryBroadcast").getAsJsonArray("list"), true);
        ViewGroup newSongs = list(page(activity, OnAirKt.class));
        ViewGroup broadcast = list(page(activity, SearchCard.class));
        View chartPage = page(activity, ChartKt.class).requireView();

        // The chart list has two children fewer than tracks because its first child is a header
        // that shows three tracks; 10 chart tracks, for example, give 8 children. The wait's
        // result is not asserted, but the comparisons that follow fail if it ran out.
        waitFor(() -> newSongs.getChildCount() == novelties.size() && broadcast.getChildCount() == history.size()
                && list(chartPage).getChildCount() == chart.size() - 2);
        assertEquals("new songs on the on-air page", novelties, shownRows(newSongs, false));
        assertEquals("broadcast history on the search page", history, shownRows(broadcast, true));

        List<String> shownChart = new ArrayList<>();
        // The header's three slots use no suffix, 2 and 3, and hold tracks 0 to 2.
        View header = list(chartPage).getChildAt(0);
        shownChart.add(text(header, R.id.artist) + " - " + text(header, R.id.track) + " " + text(header, R.id.cntPoll));
        shownChart.add(text(header, R.id.artist2) + " - " + text(header, R.id.track2) + " " + text(header, R.id.cntPoll2));
        shownChart.add(text(header, R.id.artist3) + " - " + text(header, R.id.track3) + " " + text(header, R.id.cntPoll3));
        // Child i holds track i + 2 and shows place i + 3, since places start at 1; child 1, for
        // example, is place 4.
        for (int i = 1; i < list(chartPage).getChildCount(); i++) {
            View row = list(chartPage).getChildAt(i);
            assertEquals("place of chart row " + i, String.valueOf(i + 3), text(row, R.id.place));
            shownChart.add(text(row, R.id.artist) + " - " + text(row, R.id.track) + " " + text(row, R.id.cntPoll));
        }
        assertEquals("chart: all tracks, most votes first", chart, shownChart);
        // The first-place views sit on the page outside the list and must repeat the top track.
        assertEquals("first place", chart.get(0), text(chartPage, R.id.artist_one) + " - "
                + text(chartPage, R.id.track_one) + " " + text(chartPage, R.id.cntPoll_one));
    }

    /** As the pager does with a page out of reach: its view goes and comes back, while themes and lists change. */
    @Test
    public void pagesBuildTheirListsAgainWhenTheirViewsComeBackAndATrackLacksACover() throws Exception {
        MainActivity activity = launch().get();
        Fragment chart = page(activity, ChartKt.class), onAir = page(activity, OnAirKt.class);
        List<NewSongsTrack> tracks = StaticValues.arrChart, novelties = StaticValues.arrActiveNewSongs;
        // The sizes above 4 and above 1 guarantee the track at index 4 and the novelty row at
        // index 1 used below.
        assertTrue(waitFor(() -> tracks.size() > 4 && list(chart).getChildCount() == tracks.size() - 2
                && novelties.size() > 1 && list(onAir).getChildCount() == novelties.size()));
        // Clearing covers on the shared StaticValues tracks makes the rebuilt rows deal with a
        // missing cover.
        tracks.get(4).getShort().setCover(null);
        novelties.get(0).getShort().setCover(null);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detaching removes the pages' views while the fragments stay; the dark-mode switch is
        // toggled while the views are gone.
        fm.beginTransaction().detach(chart).detach(onAir).commitNow();
        ((Switch) activity.findViewById(R.id.swDarkMode)).performClick();
        run(500);
        // Each view is attached and detached again straight away, and then attached once more
        // after a pause.
        fm.beginTransaction().attach(chart).attach(onAir).commitNow();
        fm.beginTransaction().detach(chart).detach(onAir).commitNow();
        run(1500);
        fm.beginTransaction().attach(chart).attach(onAir).commitNow();
        assertTrue("both lists again, the tracks without a cover among them", waitFor(() ->
                list(chart).getChildCount() == tracks.size() - 2 && list(onAir).getChildCount() == novelties.size()));
        // Child 2 of the chart list is track index 4, the one whose cover was cleared.
        assertEquals(tracks.get(4).getShort().getTitleTrack(), text(list(chart).getChildAt(2), R.id.track));

        ViewGroup card2 = activity.findViewById(R.id.trackPollContainerCard2);
        // Tapping a chart row's artist must fill player 2's list with one child per chart track,
        // plus one more.
        list(chart).getChildAt(1).findViewById(R.id.artist).performClick();
        assertTrue("player 2's chart list", waitFor(() -> card2.getChildCount() == tracks.size() + 1));
        list(onAir).getChildAt(1).findViewById(R.id.artist).performClick();
        // The tap on a new-songs row replaces that list; its first child then shows novelty 0, the
        // one without a cover.
        assertTrue("player 2's new-songs list", waitFor(() -> card2.getChildCount() == novelties.size() + 1
                && novelties.get(0).getShort().getTitleTrack().equals(text(card2.getChildAt(0), R.id.track))));
    }

    @Test
    public void playStartsTheFirstStreamShowsTheTitleAndCountsListening() throws Exception {
        MainActivity activity = launch().get();
        View onAir = page(activity, OnAirKt.class).requireView();
        JsonObject onAirNow = result("/api/radiostation/getTitleBroadcast/").getAsJsonObject("short");
        String artist = onAirNow.get("titleExecutorFull").getAsString(), track = onAirNow.get("titleTrack").getAsString();
        // The stream list path is built from ConfigClass's channel fields, and the first urlStream
        // in the list is the one playback must use.
        String firstUrl = api("/api/channel/getServers/" + ConfigClass.channelId + "/" + ConfigClass.channleType + "/"
                + ConfigClass.stationFormat + "/" + ConfigClass.quality + "/").getAsJsonArray("result")
                .get(0).getAsJsonObject().get("urlStream").getAsString();

        // The artist must appear in all three title views: the page's card, its mini player and
        // the activity's player 1 card.
        assertTrue("the title on air is shown", waitFor(() -> artist.equals(text(onAir, R.id.card_artist))
                && artist.equals(text(onAir, R.id.artist)) && artist.equals(text(activity, R.id.card_artistCard))));
        assertEquals(track, text(onAir, R.id.card_track));
        assertEquals(track, text(onAir, R.id.track));
        assertEquals(track, text(activity, R.id.card_trackCard));

        // The number of listening events before play, so the event that play sends is the one at
        // this index.
        int counted = server.tnsEvents().size();
        ImageView playPause = onAir.findViewById(R.id.playPauseButton);
        playPause.performClick();
        assertTrue("the stream plays", waitFor(() -> PlayerService.isPlaying && server.tnsEvents().size() > counted));
        // Play must send a new event with state 1, and stop another with state 0; src names the
        // stream that was played.
        StationServer.TnsEvent listening = server.tnsEvents().get(counted);
        assertEquals("1", listening.state());
        assertEquals("the first server of the list plays", firstUrl, listening.src());
        // Glide loads the icon, so the shown drawable carries no resource id, and the model Glide
        // was given is compared instead.
        assertTrue("stop icon while playing", waitFor(() -> glideModel(playPause).equals(R.drawable.likefm_template_stop)));

        run(1000);
        int playing = server.tnsEvents().size();
        playPause.performClick();
        assertTrue("stopped", waitFor(() -> server.tnsEvents().size() > playing
                && glideModel(playPause).equals(R.drawable.likefm_template_play)));
        assertEquals("0", server.tnsEvents().get(playing).state());
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void likeIsCountedOnceKeptAndShown() throws Exception {
        MainActivity activity = launch().get();
        ViewGroup newSongs = list(page(activity, OnAirKt.class));
        // The id of the first novelty, whose row is child 0 of the on-air list.
        long id = result("/api/musicdb/getNoveltyTracks/").getAsJsonArray("list").get(0).getAsJsonObject()
                .getAsJsonObject("short").get("uidTrack").getAsLong();
        // The server's vote count before the tap; the row must show the same number.
        int votes = server.votes(id);
        assertTrue(waitFor(() -> newSongs.getChildCount() > 0));
        ImageView like = newSongs.getChildAt(0).findViewById(R.id.btn_poll);
        TextView count = newSongs.getChildAt(0).findViewById(R.id.cntPoll);
        assertEquals(String.valueOf(votes), count.getText().toString());

        like.performClick();
        assertTrue("the vote reaches the server", waitFor(() -> server.votes(id) == votes + 1));
        // Once the server has counted the vote, the button must show like_setted and the count
        // must have risen by one.
        assertEquals(R.drawable.like_setted, resId(like));
        assertEquals(String.valueOf(votes + 1), count.getText().toString());
        // The like is kept by track id, as read back through PersistenceHelper.
        assertTrue("kept in pers.json", PersistenceHelper.getPersDO(activity).containsInLikeList(new LikeDO(id)));

        like.performClick();
        // A second of time gives any vote from the second tap the chance to arrive before the
        // count is checked.
        run(1000);
        assertEquals("a second tap sends no vote", votes + 1, server.votes(id));
        assertEquals(String.valueOf(votes + 1), count.getText().toString());
    }

    @Test
    public void trackChangePushedByTheWebsocketIsShown() throws Exception {
        // The first playlist item (13, 165 s) has been on air for 60 s; 12 follows it.
        MovedClock clock = new MovedClock();
        // MovedClock shifts only this server's time; the app keeps the real clock.
        StationServer station = StationServer.start(0, clock, Instant.now().minusSeconds(60));
        Hosts.pointAt(station.port());
        // Once baseUrl is moved to this host, it catches any HTTP title request, so its request
        // count shows whether the change came over the websocket alone.
        MockWebServer titleHost = new MockWebServer();
        try {
            MainActivity activity = launch().get();
            View onAir = page(activity, OnAirKt.class).requireView();
            assertTrue("title at start", waitFor(() -> "Весна в кармане".equals(text(onAir, R.id.card_track))));
            titleHost.start();
            ConfigClass.baseUrl = titleHost.url("/").toString();

            // After 165 - 60 + 1 = 106 s, the first item ended one second ago, so the server's
            // current item is the next one.
            clock.shift = Duration.ofSeconds(165 - 60 + 1);
            assertTrue("title after the change", waitFor(() -> "Paper Boats".equals(text(onAir, R.id.card_track))));
            assertEquals("Marble Coast", text(onAir, R.id.card_artist));
            assertEquals("Paper Boats", text(activity, R.id.card_trackCard));
            assertEquals("no HTTP title request", 0, titleHost.getRequestCount());

            ((PlayerService) PlayerService.iMsg).onDestroy();
            run(1000);
            // The clock moves a further 187 s, and the title must still be the one shown before
            // the service stopped.
            clock.shift = Duration.ofSeconds(165 - 60 + 1 + 187);
            run(2000);
            assertEquals("a stopped service shows no later push", "Paper Boats", text(onAir, R.id.card_track));
        } finally {
            titleHost.shutdown();
            station.close();
            // The class server is pointed at again, so later tests reach it.
            Hosts.pointAt(server.port());
        }
    }

    @Test
    public void aTitleWithoutItsVoteCountIsShownWithNone() throws Exception {
        launch();
        // The player must first have a real title, with a track id longer than one character,
        // before that title is overwritten below.
        assertTrue(waitFor(() -> PlayerHelper.Companion.getCurrPlay().getUidTrack().length() > 1));
        JsonObject title = api("/api/radiostation/getTitleBroadcast/");
        // The server's title answer is edited so that it lacks balSummaObject and has a new track
        // name, then Gson parses it into a TrackManager.
        title.getAsJsonObject("result").getAsJsonObject("poll").remove("balSummaObject");
        title.getAsJsonObject("result").getAsJsonObject("short").addProperty("titleTrack", "No Votes Yet");
        // setTitle is called by reflection on the running service, with its parameter type given
        // so the method can be found.
        ReflectionHelpers.callInstanceMethod(PlayerService.iMsg, "setTitle",
                ReflectionHelpers.ClassParameter.from(TrackManager.class, new Gson().fromJson(title, TrackManager.class)));
        assertEquals("No Votes Yet", PlayerHelper.Companion.getCurrPlay().getTrack());
        // A missing vote count must show as "0" rather than fail.
        assertEquals("0", PlayerHelper.Companion.getCurrPlay().getPollCnt());
    }

    @Test
    public void searchShowsWhatWasOnAirInTheChosenHour() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // The anchor is two hours ago if that is still today, otherwise midnight today, so the
        // playlist starts today and its day can be picked on the wheel; at 01:30, for example, two
        // hours back is yesterday, so midnight is used.
        LocalDateTime anchor = now.minusHours(2).toLocalDate().equals(now.toLocalDate())
                ? now.minusHours(2) : now.toLocalDate().atStartOfDay();
        // This server runs on the real clock, with its playlist starting at the anchor.
        StationServer station = StationServer.start(0, Clock.systemUTC(), anchor.atZone(ZoneId.systemDefault()).toInstant());
        Hosts.pointAt(station.port());
        ArrayList<NewSongsTrack> history = StaticValues.arrHistory;
        List<Thread> writers = new CopyOnWriteArrayList<>();
        // The history list is replaced with one that records the thread behind every add and
        // addAll, so the loop at the end can check that each write came from the test's main
        // thread.
        StaticValues.arrHistory = new ArrayList<NewSongsTrack>() {
            @Override
            public boolean add(NewSongsTrack t) {
                writers.add(Thread.currentThread());
                return super.add(t);
            }

            @Override
            public boolean addAll(Collection<? extends NewSongsTrack> c) {
                writers.add(Thread.currentThread());
                return super.addAll(c);
            }
        };
        try {
            MainActivity activity = launch().get();
            activity.findViewById(R.id.navMenuSearch).performClick();
            View search = page(activity, SearchCard.class).requireView();

            // The search hour is the anchor's hour, which contains the start of the playlist.
            LocalDateTime hour = anchor.truncatedTo(ChronoUnit.HOURS);
            List<String> expected = rows(result("/api/radiostation/searchBroadcastAir/" + hour.getMonthValue() + "/"
                    + hour.getDayOfMonth() + "/" + hour.getYear() + "/" + hour.getHour() + "/0/DESC").getAsJsonArray("tracks"), true);
            assertFalse(expected.isEmpty());
            search(search, hour);
            assertEquals("what was on air then", expected, shownRows(list(search), true));

            run(600);
            search(search, hour.minusHours(1));
            // An hour before the anchor's hour lies before the playlist began, so that search must
            // leave the list empty.
            assertEquals("nothing before the playlist began", 0, list(search).getChildCount());
            assertFalse(writers.isEmpty());
            for (Thread writer : writers) assertEquals("the history list is filled on the main thread", Thread.currentThread(), writer);
        } finally {
            // The original history list and the class server are restored for later tests.
            StaticValues.arrHistory = history;
            station.close();
            Hosts.pointAt(server.port());
        }
    }

    @Test
    public void searchResultShowsTheBroadcastTime() throws Exception {
        MainActivity activity = launch().get();
        ViewGroup rows = list(page(activity, SearchCard.class));
        assertTrue(waitFor(() -> rows.getChildCount() > 0));
        // Only the time of the first history item is changed. Message 37 then goes through
        // SearchCard's handler, and the row must show 12:34 by the time it returns.
        StaticValues.arrHistory.get(0).setWasBroadcast(new Gson().fromJson("{\"time\":\"12:34\"}", WasBroadcast.class));
        SearchCard.Companion.handleMessageS(Message.obtain(null, 37, 0, 0));
        assertEquals("12:34", text(rows.getChildAt(0), R.id.timeText));
    }

    @Test
    public void restCacheServesARepeatFromTheDbAndRetriesAFailure() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MockWebServer host = new MockWebServer();
        // The answers are served in order: a dropped connection, a 500, then three copies of the
        // server's title answer.
        host.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        host.enqueue(new MockResponse().setResponseCode(500));
        for (int i = 0; i < 3; i++) host.enqueue(new MockResponse().setBody(api("/api/radiostation/getTitleBroadcast/").toString()));
        host.start();
        try {
            ConfigClass.baseUrl = host.url("/").toString();
            List<TrackManager> titles = new CopyOnWriteArrayList<>();
            // Each delivered result is added, so the list's size counts the answers that reached
            // the callback.
            HelperCallbackFirst collect = new HelperCallbackFirst() {
                @Override
                public void run() {
                    titles.add((TrackManager) result);
                }
            };
            // The key after baseUrl names the cache entry; asking again with the same key must not
            // cause a new request.
            java.util.function.Consumer<String> request = key -> NetworkHelper.Companion.getCachedRestAPI(ctx, ConfigClass.baseUrl + key,
                    TrackManager.class, ConfigClass.timeOutForTitle, collect, ApiFactory.getService().getTrackInfo(NetworkHelper.Companion.getRequestHeader()));

            // The first request fails; while its retry waits, a second is answered 500 and a
            // third starts an hourly poll.
            request.accept("getTrackInfo");
            assertTrue(waitFor(() -> host.getRequestCount() == 1));
            request.accept("getTrackInfo/2");
            // The repeated variant gets 3600 s as its last argument; within the test only its
            // first request is expected.
            NetworkHelper.Companion.getCachedRestAPIRepeated(ctx, ConfigClass.baseUrl + "getTrackInfo/3", TrackManager.class,
                    ConfigClass.timeOutForTitle, collect, ApiFactory.getService().getTrackInfo(NetworkHelper.Companion.getRequestHeader()), 3600);
            assertTrue("each failed request is retried", waitFor(() -> titles.size() == 3));
            // Traced: request 1 hits the dropped connection and request 2 the 500, the repeated
            // request 3 gets a title, and the two retries get the other two titles, so five
            // requests give three titles.
            assertEquals(5, host.getRequestCount());
            request.accept("getTrackInfo");
            assertTrue(waitFor(() -> titles.size() == 4));
            // The fourth title arrives without a new request, served from the first key's entry.
            assertEquals("the repeat is served from the cache", 5, host.getRequestCount());
            // The first two titles collected must name the same track.
            assertEquals(((Track) titles.get(0).getResult()).getShorting().getTitleTrack(),
                    ((Track) titles.get(1).getResult()).getShorting().getTitleTrack());
        } finally {
            host.shutdown();
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The system clock moved forward by a shift the test sets. */
    private static final class MovedClock extends Clock {
        /**
         * volatile, so that a shift the test sets is seen by other threads reading this clock.
         */
        volatile Duration shift = Duration.ZERO;

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            // Zone changes are ignored; the shift is carried by instant alone.
            return this;
        }

        @Override
        public Instant instant() {
            // Real time plus the shift, so time keeps running after a jump.
            return Instant.now().plus(shift);
        }
    }

    /** Opens the search card, turns the two wheels to the given day and hour, and presses search. */
    private static void search(View page, LocalDateTime hour) throws Exception {
        View card = page.findViewById(R.id.searchCard);
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Item 25 is today, and each item back is one day earlier; yesterday, for example, is item
        // 24.
        int day = 25 - (int) ChronoUnit.DAYS.between(hour.toLocalDate(), LocalDate.now());
        ((WheelView) page.findViewById(R.id.day)).setCurrentItem(day);
        ((WheelView) page.findViewById(R.id.timePicker2hour)).setCurrentItem(hour.getHour());
        page.findViewById(R.id.btnSearch).performClick();
        // The progress bar must show as soon as search is clicked, and the wait ends when it is
        // hidden again once the answer has been handled.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBarSearch).getVisibility());
        assertTrue("search answered", waitFor(() -> page.findViewById(R.id.progressBarSearch).getVisibility() != View.VISIBLE));
    }

    private static <F extends Fragment> F page(MainActivity activity, Class<F> cls) {
        // The first fragment of the class is returned with its own type, so callers can use it as
        // that class.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getSimpleName() + " is not in the pager");
    }

    /**
     * Both overloads read trackPollContainer, the list that each page fills, from either a
     * fragment or a view.
     */
    private static ViewGroup list(Fragment page) {
        return page.requireView().findViewById(R.id.trackPollContainer);
    }

    private static ViewGroup list(View page) {
        return page.findViewById(R.id.trackPollContainer);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resId(ImageView view) {
        Drawable d = view.getDrawable();
        // Zero when there is no drawable; otherwise the id Robolectric recorded when the drawable
        // was made from a resource.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** What the app last asked Glide to show in the view (Glide shows it re-encoded, without its resource id). */
    private static Object glideModel(ImageView view) {
        // A new target on the same view reads the request Glide stored on it. When nothing has
        // been loaded, the empty string returned equals no drawable id.
        Request request = new DrawableImageViewTarget(view).getRequest();
        if (request == null) return "";
        try {
            // The model is read from the request's field of that name by reflection; if the field
            // is missing, the test fails.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** "artist - track votes" per row, with the time first for history rows. */
    private static List<String> shownRows(ViewGroup list, boolean timed) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // History rows get their time first, as in "12:34 Artist - Track 7".
            out.add((timed ? text(row, R.id.timeText) + " " : "") + text(row, R.id.artist) + " - "
                    + text(row, R.id.track) + " " + text(row, R.id.cntPoll));
        }
        return out;
    }

    private static List<String> rows(JsonArray items, boolean timed) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject(), s = o.getAsJsonObject("short");
            // Each item gives the same string as a shown row: lastTimeStringTime for history, then
            // short.titleExecutorFull, short.titleTrack and poll.balSummaObject.
            out.add((timed ? o.get("lastTimeStringTime").getAsString() + " " : "") + s.get("titleExecutorFull").getAsString()
                    + " - " + s.get("titleTrack").getAsString() + " " + o.getAsJsonObject("poll").get("balSummaObject").getAsInt());
        }
        return out;
    }

    /** The station's answer to a GET on its fixed host (reached through the same proxy settings as the app). */
    private static JsonObject api(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://radio.example" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The body is read as UTF-8 JSON; an answer that is not a JSON object makes
            // getAsJsonObject throw.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonObject result(String path) throws Exception {
        // The answer's result member, which holds the lists and titles the tests compare.
        return api(path).getAsJsonObject("result");
    }
}
