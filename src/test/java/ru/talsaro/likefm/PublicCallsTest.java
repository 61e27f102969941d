/*
 * Calls the public entry points of RequestHelper and NewSongsKt directly and checks their results
 * against what the test server answers for the same API paths, read through the api helper. One
 * test compares the parsed active block poll with the server's JSON, sends two votes, and checks
 * which vote Config and PersistenceHelper keep and how many the server counted. The other two add
 * the new-songs fragment to the main activity by hand and check its best-track card, its rows and
 * its list's visibility. stopPolling disposes the poll subscription after every test.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.talsaro.likefm.core.StaticValues;
import ru.talsaro.likefm.core.Utils.PersistenceHelper;
import ru.talsaro.likefm.features.analitics.TnsCounterHelper;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongsTrack;
import ru.talsaro.likefm.features.player.PlayerService;
import ru.talsaro.likefm.ru.talsaro.likefm.core.network.RequestHelper;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.MainActivity;
import ru.talsaro.likefm.ru.talsaro.likefm.features.mainScreen.presenters.NewSongsKt;

/** Job 20: the public calls the app has no caller for — the active block poll and the new-songs page. */
public class PublicCallsTest extends AppTest {

    @After
    public void stopPolling() {
        // The subscription lives in RequestHelper's companion object, so without this it would
        // keep running after the test.
        if (RequestHelper.Companion.getSubsPoll() != null) RequestHelper.Companion.getSubsPoll().dispose();
    }

    @Test
    public void activeBlockPollIsReadAndAVoteForOneOfItsTracksIsKept() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The server's answer is read first, so expected counts, uids and times come from the same
        // data the app parses.
        JsonObject answer = api("/api/console/getActiveBlockPoll/");
        JsonObject block = answer.getAsJsonObject("blockPoll");
        JsonArray tracks = answer.getAsJsonArray("tracks");
        long uid = block.get("uid").getAsLong();

        RequestHelper.Companion.getActivePoll(ctx);
        // The app's list must first reach the server's track count, then match its uids entry by
        // entry in order.
        assertTrue(waitFor(() -> StaticValues.arrActiveBlockPoll.size() == tracks.size()));
        assertEquals(uid, Config.Companion.getActivePollBlockUid());
        for (int i = 0; i < tracks.size(); i++) {
            assertEquals(tracks.get(i).getAsJsonObject().getAsJsonObject("short").get("uidTrack").getAsInt(),
                    (int) StaticValues.arrActiveBlockPoll.get(i).getShort().getUidTrack());
        }
        // Worked case: timeStartPoll 1000 and timeEndPoll 1600 give a duration of 600; with 100
        // left, progress must be 500.
        int duration = block.get("timeEndPoll").getAsInt() - block.get("timeStartPoll").getAsInt();
        assertEquals(duration, MainActivity.Companion.getDurationPoll());
        assertEquals(duration - MainActivity.Companion.getTimeLeftPoll(), MainActivity.Companion.getProgressPoll());

        long track = StaticValues.arrActiveBlockPoll.get(1).getShort().getUidTrack();
        // A vote for track "99" goes first and is expected to be refused by the server; the vote
        // for a real track of the block follows.
        RequestHelper.Companion.pollForActiveBlockPoll(ctx, String.valueOf(uid), "99");
        RequestHelper.Companion.pollForActiveBlockPoll(ctx, String.valueOf(uid), String.valueOf(track));
        // The server must count exactly one vote for the track and Config must hold the block uid;
        // run(500) then lets any late answer to the refused vote arrive before the kept track is
        // read.
        assertTrue(waitFor(() -> server.blockVotes(uid, track) == 1 && Config.Companion.getLikeActiveBlock_uidBlock() == uid));
        run(500);
        assertEquals("the vote the server took is kept, not the refused one", track, Config.Companion.getLikeActiveBlock_uidTrack());
        assertEquals(0, server.blockVotes(uid, 99));
        // The same block and track pair must also be stored through PersistenceHelper.
        assertEquals(Long.valueOf(uid), PersistenceHelper.getPersDO(ctx).getactiveBlockUIDBlock());
        assertEquals(Long.valueOf(track), PersistenceHelper.getPersDO(ctx).getactiveBlockUIDTrack());
    }

    @Test
    public void newSongsPageOpenedAsAFragmentShowsTheNewSongs() throws Exception {
        MainActivity activity = launch().get();
        int novelties = api("/api/musicdb/getNoveltyTracks/").getAsJsonArray("list").size();
        // The stream list is awaited too, because the later card tap plays a sample through the
        // service.
        assertTrue(waitFor(() -> StaticValues.arrActiveNewSongs.size() == novelties
                && ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(PlayerService.iMsg, "urlString")).size() > 0));

        NewSongsKt page = NewSongsKt.Companion.getInstanse();
        // commitNow adds the page to android.R.id.content synchronously, so its view exists on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View view = page.requireView();
        NewSongsTrack best = StaticValues.arrActiveNewSongs.get(0);
        assertEquals(best.getShort().getTitleExecutorFull(), text(view, R.id.bestArtist));
        assertEquals(best.getShort().getTitleTrack(), text(view, R.id.bestTrack));
        assertEquals("its likes", String.valueOf(best.getPoll().getBalSummaObject()), text(view, R.id.textLike1));
        ViewGroup rows = view.findViewById(R.id.trackPollContainer);
        assertEquals(novelties, rows.getChildCount());
        assertEquals(StaticValues.arrActiveNewSongs.get(1).getShort().getTitleTrack(), text(rows.getChildAt(1), R.id.track));
        // The list starts GONE; tapping the first card plays the best track's sample and, after
        // 600 ms, must show the list.
        assertEquals(View.GONE, rows.getVisibility());

        view.findViewById(R.id.imgCard1).performClick();
        assertEquals("the best one's sample", TnsCounterHelper.encodeURIComponent(best.getShort().getSample()),
                ((PlayerService) PlayerService.iMsg).tnsSrc);
        run(600);
        assertEquals("and the card opens on the list", View.VISIBLE, rows.getVisibility());

        // Detaching destroys the page's view; message 35 is sent while no view exists, and the
        // view built on attach must still hold every row.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        NewSongsKt.Companion.handleMessageS(Message.obtain(null, 35, 0, 0));
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals("its new view has the list too", novelties,
                ((ViewGroup) page.requireView().findViewById(R.id.trackPollContainer)).getChildCount());
    }

    @Test
    public void newSongsPageWithFewerSongsThanCardsShowsThemInItsList() throws Exception {
        MainActivity activity = launch().get();
        int novelties = api("/api/musicdb/getNoveltyTracks/").getAsJsonArray("list").size();
        assertTrue(waitFor(() -> StaticValues.arrActiveNewSongs.size() == novelties));
        // Cuts the shared list to its first three entries before the page is built, so the page
        // must show all 3 in its list even with fewer songs than cards.
        StaticValues.arrActiveNewSongs.subList(3, StaticValues.arrActiveNewSongs.size()).clear();
        NewSongsKt page = NewSongsKt.Companion.getInstanse();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(3, ((ViewGroup) page.requireView().findViewById(R.id.trackPollContainer)).getChildCount());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The station server's own answer (its "result") to an API path, read straight from it. */
    private static JsonObject api(String path) throws Exception {
        // Proxy.NO_PROXY keeps the request on the local test server whatever proxy the JVM is set
        // to use.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection(Proxy.NO_PROXY);
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // Only the "result" object of the JSON body is returned; try-with-resources closes the
            // reader.
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
        }
    }
}
