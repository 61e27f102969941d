/*
 * Declares the Retrofit endpoints of the radio station HTTP API: track on air, stream server
 * lists, popular, new and chart tracks, feed items, broadcast history, news, broadcast search,
 * channels, polls and station info. Each method sends a GET with a fixed USER-AGENT header plus
 * whatever the caller's header map holds, and returns an unexecuted Call that the caller must
 * execute or enqueue. Several URLs are declared twice, once returning a raw String or Gson
 * JsonObject and once a typed model, so the converters registered on the Retrofit instance decide
 * how each body is parsed.
 */
package ru.talsaro.likefm.core.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.ActiveBlockPoll;
import ru.talsaro.likefm.features.mainScreen.domain.model.blockPoll.PollForTrack;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.HistoryManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.history.HistoryManager101;
import ru.talsaro.likefm.features.mainScreen.domain.model.listServers.ServerManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.news.NewsManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.newsongs.NewSongManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.popularTrack.PopularTrackManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.searchBroadcast.SearchBroadcastManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.thematics.ThematicManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.title.TrackManager;
import ru.talsaro.likefm.features.mainScreen.domain.model.videoStreaming.VideoStreamManager;

/**
 * Retrofit generates the implementation via Retrofit.create. Each path starts with a slash, so it
 * resolves against the host of the base URL and replaces any path that the base URL carries.
 */
public interface ServiceApi {

    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/getTitleBroadcast/?dataFormat=json")
    Call<TrackManager> getTrackInfo(@HeaderMap Map<String, String> headers);

    /**
     * Path values are converted with String.valueOf and URL-encoded, then placed by name. For
     * example, idChannel 5, type "a", formatStream "b" and quality 128 give
     * /api/channel/getServers/5/a/b/128/?fortest=1&dataFormat=notflv.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0", })
    @GET("/api/channel/getServers/{idChannel}/{type}/{formatStream}/{quality}/?fortest=1&dataFormat=notflv")
    Call<ServerManager> listServers(@HeaderMap Map<String, String> headers,
                                    @Path("idChannel") int idChannel,
                                    @Path("type") String type,
                                    @Path("formatStream") String formatStream,
                                    @Path("quality") int quality);

    /**
     * Maps into the same ServerManager model as listServers but takes only the channel and type
     * segments.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/channel/getListServersChannel/{idChannel}/{type}/?fortest=1&dataFormat=json")
    Call<ServerManager> listServers2(@HeaderMap Map<String, String> headers,
                                     @Path("idChannel") int idChannel,
                                     @Path("type") String type);

    /**
     * Same URL as getPopularTracks2; this variant hands back the unparsed body text, which needs a
     * converter able to produce String.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/getPopularTracks/{id}/{count}/?dataFormat=json")
    Call<String> getPopularTracks(@HeaderMap Map<String, String> headers,
                                    @Path("id") int id,
                                    @Path("count") int count);


    /**
     * Same request as getPopularTracks, parsed into PopularTrackManager.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/getPopularTracks/{id}/{count}/?dataFormat=json")
    Call<PopularTrackManager> getPopularTracks2(@HeaderMap Map<String, String> headers,
                                  @Path("id") int id,
                                  @Path("count") int count);

    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/musicdb/getNoveltyTracks/?dataFormat=json")
    Call<NewSongManager> getMusicNovelties(@HeaderMap Map<String, String> headers);

    /**
     * The chart segment is fixed at 1; getChartTracks2 sends the identical request but parses into
     * NewSongManager.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/musicdb/getChartTracks/1/?dataFormat=json")
    Call<String> getChartTracks(@HeaderMap Map<String, String> headers);

    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/musicdb/getChartTracks/1/?dataFormat=json")
    Call<NewSongManager> getChartTracks2(@HeaderMap Map<String, String> headers);

    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/lenta/GetFromLenta/{tema}/0/{start}/{count}?dataFormat=json")
    Call<String> getListProgramms(@HeaderMap Map<String, String> headers,
                                  @Path("tema") String tema,
                                  @Path("start") int start,
                                  @Path("count") int count,
                                  @Query("filter") String filter,
                                  @Query("width") int width);

    /**
     * Uses the same feed endpoint as getListProgramms, but the start and count segments are fixed
     * at 0 and 2, and it sends width and height instead of filter.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/lenta/GetFromLenta/{tema}/0/0/2?dataFormat=json")
    Call<String> getListActions(@HeaderMap Map<String, String> headers,
                                  @Path("tema") String tema,
                                  @Query("width") int width,
                                  @Query("height") int height);

    /**
     * The feed topic segment is fixed to sponsor with fixed start 0 and count 2, so no parameters
     * beyond headers are needed.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/lenta/GetFromLenta/sponsor/0/0/2?dataFormat=json")
    Call<String> callDetiSponsor(@HeaderMap Map<String, String> headers);

    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/HistoryBroadcast/?dataFormat=json")
    Call<HistoryManager> getHistoryBroadcast(@HeaderMap Map<String, String> headers);

    /**
     * Unlike the other history call, this URL has no dataFormat parameter and a fixed idCity
     * query, and it returns a generic JsonObject.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/getHistoryBroadcast?idCity=1")
    Call<JsonObject> getHistoryBroadcast2(@HeaderMap Map<String, String> headers);

    /**
     * startRecord is placed before the fixed segment 7, and rubrics after it; width and height are
     * appended as query parameters.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/news/listNews/{startRecord}/7/{rubrics}?dataFormat=json")
    Call<String> listNews(@HeaderMap Map<String, String> headers,
                          @Path("startRecord") int startRecord,
                          @Path("rubrics") String rubrics,
                          @Query("width") int width,
                          @Query("height") int height);

    /**
     * Identical request to listNews, parsed into NewsManager instead of raw text.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/news/listNews/{startRecord}/7/{rubrics}?dataFormat=json")
    Call<NewsManager> listNews20(@HeaderMap Map<String, String> headers,
                          @Path("startRecord") int startRecord,
                          @Path("rubrics") String rubrics,
                          @Query("width") int width,
                          @Query("height") int height);

    /**
     * Integers are written without zero padding, so month 3 is sent as 3, not 03. The order
     * segment is a free string passed through URL-encoding.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/searchBroadcastAir/{month}/{day}/{year}/{hour}/{min}/{order}?dataFormat=json")
    Call<JsonObject> getsearchBroadcastAir2(@HeaderMap Map<String, String> headers,
                                            @Path("month") int month,
                                            @Path("day") int day,
                                            @Path("year") int year,
                                            @Path("hour") int hour,
                                            @Path("min") int min,
                                            @Path("order") String order);

    /**
     * Same URL as getsearchBroadcastAir2, parsed into SearchBroadcastManager.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/searchBroadcastAir/{month}/{day}/{year}/{hour}/{min}/{order}?dataFormat=json")
    Call<SearchBroadcastManager> getsearchBroadcastAir(@HeaderMap Map<String, String> headers,
                                                       @Path("month") int month,
                                                       @Path("day") int day,
                                                       @Path("year") int year,
                                                       @Path("hour") int hour,
                                                       @Path("min") int min,
                                                       @Path("order") String order);


    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/channel/ListChannels/channel/{id}/?dataFormat=json")
    Call<ThematicManager> listChannels(@HeaderMap Map<String, String> headers,
                                       @Path("id") int id);

    /**
     * Both uid strings are URL-encoded as path values, so a slash inside a uid would be sent as
     * %2F rather than splitting the path. The trailing 1 is fixed.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/console/pollTracksFromActiveBlock/{activePollBlockUid}/{uidTrack}/1?dataFormat=json")
    Call<PollForTrack> pollForActiveBlockPoll(@HeaderMap Map<String, String> headers,
                                              @Path("activePollBlockUid") String activePollBlockUid,
                                              @Path("uidTrack") String uidTrack);

    /**
     * Returns the same PollForTrack model as pollForActiveBlockPoll, but only the track uid varies
     * and the other segments are fixed.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/polls/poll/1/{uidTrack}/1?dataFormat=json")
    Call<PollForTrack> pollForTrack(@HeaderMap Map<String, String> headers,
                                    @Path("uidTrack") String uidTrack);

    /**
     * Takes no parameters besides headers and maps the response into ActiveBlockPoll.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/console/getActiveBlockPoll/?dataFormat=json")
    Call<ActiveBlockPoll> getActiveBlockPoll(@HeaderMap Map<String, String> headers);

    /**
     * The station id segment is fixed in the URL, and the response is parsed into
     * VideoStreamManager.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/radiostation/getAboutStation/402?dataFormat=json")
    Call<VideoStreamManager> getAboutStation(@HeaderMap Map<String, String> headers);


    /**
     * Channel-scoped history that takes the same idChannel and type pair as listServers2, and
     * parses into HistoryManager101.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/channel/getHistoryBroadcast/{idChannel}/{type}/?dataFormat=json")
    Call<HistoryManager101> getHistoryBroadcast101(@HeaderMap Map<String, String> headers,
                                                   @Path("idChannel") int idChannel,
                                                   @Path("type") String type);

    /**
     * Channel-scoped counterpart of getTrackInfo, parsed into the same TrackManager model.
     */
    @Headers({
            "USER-AGENT: AndroidApp_likefm_7.0"})
    @GET("/api/channel/getTrackOnAir/{idChannel}/{type}/?dataFormat=json")
    Call<TrackManager> getTrackInfo101(@HeaderMap Map<String, String> headers,
                                                   @Path("idChannel") int idChannel,
                                                   @Path("type") String type);
}
