/*
 * Checks the Retrofit ServiceApi against a MockWebServer. Each test enqueues an answer, makes a
 * call, compares the path the server recorded with the expected one and then reads the parsed
 * body. setUp points ConfigClass.baseUrl at the server before obtaining the service, and tearDown
 * shuts the server down.
 */
package ru.talsaro.likefm;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.talsaro.likefm.core.ConfigClass;
import ru.talsaro.likefm.core.network.ApiFactory;
import ru.talsaro.likefm.core.network.ServiceApi;
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.PollForTrack;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongManager;

/** The REST paths the app asks for, and the answers parsed into its models. */
public class ServiceApiTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * An empty header map passed to every call; the tests check paths, not headers.
     */
    private final Map<String, String> headers = new HashMap<>();
    private ServiceApi api;

    @Before
    public void setUp() throws Exception {
        server.start();
        // This is set before getService so that the service obtained next sends its requests to
        // this server; every test relies on this order.
        ConfigClass.baseUrl = server.url("/").toString();
        api = ApiFactory.getService();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String pathOf(retrofit2.Call<?> call) throws Exception {
        // The response is ignored. takeRequest blocks until the server has recorded a request, so
        // the path returned is this call's.
        call.execute();
        return server.takeRequest().getPath();
    }

    @Test
    public void listsAndSearchUseTheStationPaths() throws Exception {
        // The novelty answer nests each track's short and poll parts in result.list; one item is
        // enough to check the parsing.
        server.enqueue(new MockResponse().setBody("{\"status\":\"1\",\"result\":{\"allCount\":1,\"list\":"
                + "[{\"short\":{\"uidTrack\":1001,\"titleTrack\":\"Song\"},\"poll\":{\"uidTrack\":1001,\"balSummaObject\":7}}]}}"));
        NewSongManager novelties = api.getMusicNovelties(headers).execute().body();
        assertEquals("/api/musicdb/getNoveltyTracks/?dataFormat=json", server.takeRequest().getPath());
        assertEquals("Song", novelties.getResult().getNewSongs().get(0).getShort().getTitleTrack());

        server.enqueue(new MockResponse().setBody("{}"));
        assertEquals("/api/musicdb/getChartTracks/1/?dataFormat=json", pathOf(api.getChartTracks2(headers)));
        server.enqueue(new MockResponse().setBody("{}"));
        assertEquals("/api/radiostation/getHistoryBroadcast?idCity=1", pathOf(api.getHistoryBroadcast2(headers)));
        server.enqueue(new MockResponse().setBody("{}"));
        // The six arguments appear as path segments in the order they are passed, followed by the
        // JSON format query.
        assertEquals("/api/radiostation/searchBroadcastAir/12/5/2026/9/0/DESC?dataFormat=json",
                pathOf(api.getsearchBroadcastAir2(headers, 12, 5, 2026, 9, 0, "DESC")));
        server.enqueue(new MockResponse().setBody("{}"));
        assertEquals("/api/radiostation/getTitleBroadcast/?dataFormat=json", pathOf(api.getTrackInfo(headers)));
    }

    @Test
    public void anAnswerSlowerThanTenSecondsStillArrives() throws Exception {
        // The headers arrive 11 s late, so the call must allow more than ten seconds before it
        // times out.
        server.enqueue(new MockResponse().setBody("{}").setHeadersDelay(11, TimeUnit.SECONDS));
        assertEquals(200, api.getTrackInfo(headers).execute().code());
    }

    @Test
    public void voteAnswerCarriesANumericStatus() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"result\":\"Голос успешно засчитан\"}"));
        PollForTrack answer = api.pollForTrack(headers, "1001").execute().body();
        // The track id, passed as a string, ends up in the poll path between fixed segments.
        assertEquals("/api/polls/poll/1/1001/1?dataFormat=json", server.takeRequest().getPath());
        assertEquals(Integer.valueOf(1), answer.getStatus());
        assertEquals("Голос успешно засчитан", answer.getResult());
    }
}
