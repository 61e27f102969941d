// Stand-in replacement of the station's server, for local runs and tests (not the real service):
// the catalogue and looping playlist read from the data file, the in-memory vote counts, and every
// JSON answer of the /api/... endpoints, computed from that data and the clock at request time.
package stationserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Station {
    static final String BASE = "http://radio.example";
    static final String VOTED = "Голос успешно засчитан";
    static final int HISTORY_LIMIT = 20;
    static final int BLOCK_SIZE = 3;

    record Track(long id, String artist, String title, int duration, boolean novelty) {
        String full() { return artist + " - " + title; }
    }

    /** Item number n of the endless playlist (n = 0 starts at the anchor), with its bounds in epoch seconds. */
    record Slot(long n, Track track, long start, long end) {}

    record Channel(int id, String title, List<Integer> qualities) {}

    final String title;
    final long anchor;
    private final Clock clock;
    private final Map<Long, Track> tracks = new LinkedHashMap<>();
    private final Map<Integer, Channel> channels = new LinkedHashMap<>();
    private final long[] playlist;
    private final long[] offset; // offset[i] = start of playlist item i within one cycle
    private final long cycle;
    private final Map<Long, Integer> votes = new HashMap<>();
    private final Map<String, Integer> blockVotes = new HashMap<>();

    Station(JsonObject data, Clock clock, Instant anchorOverride) {
        this.clock = clock;
        title = data.has("title") ? data.get("title").getAsString() : "Station";
        anchor = anchorOverride != null ? anchorOverride.getEpochSecond()
                : OffsetDateTime.parse(data.get("anchor").getAsString()).toEpochSecond();
        for (JsonElement e : data.getAsJsonArray("tracks")) {
            JsonObject o = e.getAsJsonObject();
            Track t = new Track(o.get("id").getAsLong(), o.get("artist").getAsString(), o.get("title").getAsString(),
                    o.get("duration").getAsInt(), o.has("novelty") && o.get("novelty").getAsBoolean());
            if (t.id < 10 || t.duration <= 0 || tracks.put(t.id, t) != null)
                throw new IllegalStateException("bad or duplicate track " + t.id + " in the station data");
            votes.put(t.id, o.has("votes") ? o.get("votes").getAsInt() : 0);
        }
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            List<Integer> q = new ArrayList<>();
            o.getAsJsonArray("qualities").forEach(x -> q.add(x.getAsInt()));
            channels.put(o.get("id").getAsInt(), new Channel(o.get("id").getAsInt(), o.get("title").getAsString(), q));
        }
        JsonArray pl = data.getAsJsonArray("playlist");
        playlist = new long[pl.size()];
        offset = new long[pl.size()];
        long sum = 0;
        for (int i = 0; i < playlist.length; i++) {
            playlist[i] = pl.get(i).getAsLong();
            if (!tracks.containsKey(playlist[i])) throw new IllegalStateException("playlist names unknown track " + playlist[i]);
            offset[i] = sum;
            sum += tracks.get(playlist[i]).duration;
        }
        if (sum == 0) throw new IllegalStateException("empty playlist");
        cycle = sum;
    }

    /** The data file: system property station.data, else stubs/server/data/station.json, else classpath /station.json. */
    static JsonObject loadData() {
        String prop = System.getProperty("station.data");
        Path file = Path.of(prop != null ? prop : "stubs/server/data/station.json");
        try {
            if (prop != null || Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            try (InputStream in = Station.class.getResourceAsStream("/station.json")) {
                if (in == null) throw new IllegalStateException("station data not found: set -Dstation.data=FILE");
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read station data " + file, e);
        }
    }

    // ---------------------------------------------------------------- schedule

    long now() { return clock.instant().getEpochSecond(); }

    Track track(long id) { return tracks.get(id); }

    Channel channel(String id) {
        Long n = num(id);
        return n == null ? null : channels.get(n.intValue());
    }

    Slot slot(long n) {
        int i = (int) Math.floorMod(n, (long) playlist.length);
        long start = anchor + Math.floorDiv(n, (long) playlist.length) * cycle + offset[i];
        Track t = tracks.get(playlist[i]);
        return new Slot(n, t, start, start + t.duration);
    }

    /** The item on air at epoch second t, or null before the anchor (nothing was on air yet). */
    Slot slotAt(long t) {
        if (t < anchor) return null;
        long k = (t - anchor) / cycle, r = (t - anchor) % cycle;
        int i = playlist.length - 1;
        while (offset[i] > r) i--;
        return slot(k * playlist.length + i);
    }

    synchronized int votes(long id) { return votes.getOrDefault(id, 0); }

    synchronized int blockVotes(long block, long id) { return blockVotes.getOrDefault(block + ":" + id, 0); }

    // ---------------------------------------------------------------- routing of /api/...

    /** The JSON answer for the path segments of an /api request, or null for 404. */
    JsonElement api(List<String> s) {
        int n = s.size();
        if (n < 3 || !s.get(0).equals("api")) return null;
        switch (s.get(1) + "/" + s.get(2)) {
            case "radiostation/getTitleBroadcast": return n == 3 ? title() : null;
            case "channel/getTrackOnAir": return n == 5 && channel(s.get(3)) != null ? title() : null;
            case "radiostation/HistoryBroadcast": return n == 3 ? historyWithList() : null;
            case "channel/getHistoryBroadcast": return n == 5 && channel(s.get(3)) != null ? historyArray() : null;
            case "radiostation/getHistoryBroadcast": return n == 3 ? recentTracks() : null;
            case "radiostation/searchBroadcastAir": return n == 9 ? search(s.subList(3, 9)) : null;
            case "musicdb/getNoveltyTracks": return n == 3 ? novelties() : null;
            case "musicdb/getChartTracks": return n == 4 && s.get(3).equals("1") ? chart() : null;
            case "polls/poll": return n == 6 ? vote(s.get(4)) : null;
            case "console/getActiveBlockPoll": return n == 3 ? activeBlockPoll() : null;
            case "console/pollTracksFromActiveBlock": return n == 6 ? blockVote(s.get(3), s.get(4)) : null;
            case "channel/getServers": return n == 7 ? servers(s.get(3), s.get(4), s.get(6)) : null;
            default: return null;
        }
    }

    // ---------------------------------------------------------------- answers

    /** TrackManager: the item on air now. Also the text of every websocket frame. */
    JsonObject title() {
        long now = now();
        Slot c = slotAt(now);
        if (c == null) return null;
        Track t = c.track;
        String id = String.valueOf(t.id);
        JsonObject cover = obj("uid", id, "cover150", coverUrl(t, 150), "cover400", coverUrl(t, 400));
        JsonObject sh = obj("mdbUidTrack", id, "uidTrack", id, "titleExecutorFull", t.artist, "titleExecutor", t.artist,
                "titleTrack", t.title, "title", t.full(), "sample", sampleUrl(t), "cover", cover);
        JsonObject stat = obj("startSong", String.valueOf(c.start), "finishSong", String.valueOf(c.end),
                "lastTime", String.valueOf(c.end - now), "serverTime", String.valueOf(now));
        return ok(obj("short", sh, "stat", stat, "poll", obj("uidTrack", t.id, "balSummaObject", votes(t.id))));
    }

    /** The items that started at or before now (the one on air first), at most HISTORY_LIMIT. */
    List<Slot> history() {
        List<Slot> out = new ArrayList<>();
        Slot c = slotAt(now());
        for (long n = c == null ? -1 : c.n; n >= 0 && out.size() < HISTORY_LIMIT; n--) out.add(slot(n));
        return out;
    }

    /** HistoryManager (radiostation/HistoryBroadcast): result.list of History. */
    JsonObject historyWithList() {
        JsonArray list = historyItems();
        return ok(obj("allCount", String.valueOf(list.size()), "list", list));
    }

    /** HistoryManager101 (channel/getHistoryBroadcast): result is the array of History. */
    JsonObject historyArray() { return ok(historyItems()); }

    private JsonArray historyItems() {
        JsonArray a = new JsonArray();
        for (Slot s : history()) {
            Track t = s.track;
            String id = String.valueOf(t.id), time = hhmm(s.start);
            JsonObject cover = obj("uid", id, "cover150", coverUrl(t, 150), "cover400", coverUrl(t, 400));
            JsonObject sh = obj("mdbUidTrack", id, "titleExecutorFull", t.artist, "titleExecutor", t.artist,
                    "titleTrack", t.title, "title", t.full(), "sample", sampleUrl(t), "cover", cover);
            a.add(obj("id", id, "time", time, "titleExecutor", t.artist, "titleTrack", t.title,
                    "wasBroadcast", obj("time", time), "short", sh));
        }
        return a;
    }

    /** radiostation/getHistoryBroadcast: result.list of NewSongsTrack with lastTimeStringTime. */
    JsonObject recentTracks() {
        JsonArray list = new JsonArray();
        for (Slot s : history()) list.add(listItem(s.track, hhmm(s.start)));
        return ok(obj("allCount", list.size(), "list", list));
    }

    /** searchBroadcastAir/{month}/{day}/{year}/{hour}/{min}/{order}: items on air in [H:min, H:min + 60 min). */
    JsonObject search(List<String> p) {
        Long month = num(p.get(0)), day = num(p.get(1)), year = num(p.get(2)), hour = num(p.get(3)), min = num(p.get(4));
        if (month == null || day == null || year == null || hour == null || min == null) return null;
        LocalDateTime from;
        try {
            from = LocalDateTime.of(year.intValue(), month.intValue(), day.intValue(), hour.intValue(), min.intValue());
        } catch (DateTimeException e) {
            return null;
        }
        ZoneId zone = ZoneId.systemDefault();
        long ws = from.atZone(zone).toEpochSecond(), we = from.plusHours(1).atZone(zone).toEpochSecond();
        long now = now();
        List<Slot> found = new ArrayList<>();
        if (ws <= now && we > anchor) {
            for (Slot s = slotAt(Math.max(ws, anchor)); s.start < we && s.start <= now; s = slot(s.n + 1)) found.add(s);
        }
        if (!p.get(5).equalsIgnoreCase("ASC")) java.util.Collections.reverse(found);
        JsonArray tracksJson = new JsonArray();
        for (Slot s : found) tracksJson.add(listItem(s.track, hhmm(s.start)));
        JsonObject period = obj("startDateString", from.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                "startTimeString", from.format(DateTimeFormatter.ofPattern("HH:mm")),
                "endTimeString", from.plusHours(1).format(DateTimeFormatter.ofPattern("HH:mm")));
        return ok(obj("period", period, "allCount", found.size(), "tracks", tracksJson));
    }

    /** NewSongManager: the tracks flagged as novelty, in catalogue order. */
    JsonObject novelties() {
        JsonArray list = new JsonArray();
        tracks.values().stream().filter(Track::novelty).forEach(t -> list.add(listItem(t, null)));
        return ok(obj("allCount", list.size(), "list", list));
    }

    /** NewSongManager: every track by current votes, most first, ties by id; index 0 is place 1. */
    JsonObject chart() {
        List<Track> all = new ArrayList<>(tracks.values());
        all.sort(Comparator.comparingInt((Track t) -> -votes(t.id)).thenComparingLong(Track::id));
        JsonArray list = new JsonArray();
        all.forEach(t -> list.add(listItem(t, null)));
        return ok(obj("allCount", list.size(), "list", list));
    }

    /** PollForTrack reply to polls/poll/1/{id}/1: counts one vote for a known track. */
    JsonObject vote(String idText) {
        Long id = num(idText);
        if (id == null || !tracks.containsKey(id)) return pollReply(false, "Трек не найден");
        synchronized (this) {
            votes.merge(id, 1, Integer::sum);
        }
        return pollReply(true, VOTED);
    }

    /** Block number n + 1 while slot n is on air; it offers the next BLOCK_SIZE items. */
    JsonObject activeBlockPoll() {
        long now = now();
        Slot c = slotAt(now);
        if (c == null) return obj("status", "0", "errorCode", "1");
        long uid = c.n + 1;
        JsonArray list = new JsonArray();
        for (int i = 1; i <= BLOCK_SIZE; i++) {
            Slot s = slot(c.n + i);
            Track t = s.track;
            JsonObject sh = obj("track", t.full(), "titleTrack", t.title, "titleExecutor", t.artist,
                    "titleExecutorFull", t.artist, "uidTrack", t.id, "mdbUidTrack", t.id, "duration", t.duration,
                    "sample", sampleUrl(t), "cover", obj("uid", t.id, "cover150", coverUrl(t, 150), "cover400", coverUrl(t, 400)));
            JsonObject stat = obj("startSong", s.start, "finishSong", s.end, "lastTime", t.duration, "serverTime", now);
            JsonObject poll = obj("uid", uid, "uid_track", t.id, "countVoice", blockVotes(uid, t.id));
            list.add(obj("short", sh, "stat", stat, "poll", poll));
        }
        JsonObject block = obj("uid", uid, "track", "Что поставить следующим?", "timeStartPoll", c.start,
                "timeEndPoll", c.end, "serverTime", now, "timeLeft", c.end - now);
        return ok(obj("blockPoll", block, "tracks", list));
    }

    /** PollForTrack reply to console/pollTracksFromActiveBlock/{block}/{track}/1. */
    JsonObject blockVote(String blockText, String trackText) {
        Long block = num(blockText), id = num(trackText);
        Slot c = slotAt(now());
        if (block == null || c == null || block != c.n + 1) return pollReply(false, "Голосование не найдено");
        for (int i = 1; i <= BLOCK_SIZE; i++) {
            if (id != null && slot(c.n + i).track.id == id) {
                synchronized (this) {
                    blockVotes.merge(block + ":" + id, 1, Integer::sum);
                }
                return pollReply(true, VOTED);
            }
        }
        return pollReply(false, "Трек не участвует в голосовании");
    }

    /** ServerManager for getServers/{id}/{type}/{format}/{quality}: the exact quality first, then the nearest. */
    JsonObject servers(String channelId, String type, String qualityText) {
        Channel ch = channel(channelId);
        if (ch == null) return obj("status", "0", "errorCode", "1", "result", new JsonArray());
        Long q = num(qualityText);
        long want = q == null ? 128 : q;
        List<Integer> qs = new ArrayList<>(ch.qualities);
        qs.sort(Comparator.comparingLong((Integer x) -> Math.abs(x - want)).thenComparing(Comparator.reverseOrder()));
        JsonArray a = new JsonArray();
        String[][] mirrors = {{"stream", "main"}, {"stream2", "mirror"}};
        for (int quality : qs) {
            for (String[] m : mirrors) {
                a.add(obj("titleChannel", ch.title, "uidServer", String.valueOf(a.size() + 1), "titleServer", m[1],
                        "quality", String.valueOf(quality), "broadcast", "1", "format", "mp3",
                        "urlStream", BASE + "/" + m[0] + "/" + ch.id + "/" + quality + ".mp3", "protocols", "http"));
            }
        }
        return obj("status", "1", "errorCode", "0", "result", a);
    }

    // ---------------------------------------------------------------- helpers

    /** One NewSongsTrack: short (ShortModel, Integer ids) + poll; time, if given, as lastTimeStringTime. */
    private JsonObject listItem(Track t, String time) {
        JsonObject cover = obj("uid", t.id, "cover150", coverUrl(t, 150), "cover400", coverUrl(t, 400));
        JsonObject sh = obj("uidTrack", t.id, "mdbUidTrack", t.id, "titleExecutor", t.artist, "titleExecutorFull", t.artist,
                "titleTrack", t.title, "track", t.full(), "duration", t.duration, "sample", sampleUrl(t), "cover", cover);
        return obj("short", sh, "poll", obj("uidPoll", 1, "uidTrack", t.id, "balSummaObject", votes(t.id)),
                "lastTimeStringTime", time);
    }

    static String coverUrl(Track t, int size) { return BASE + "/covers/" + t.id + "_" + size + ".png"; }

    static String sampleUrl(Track t) { return BASE + "/samples/" + t.id + ".mp3"; }

    /** Sample length: a quarter of the track, kept within 30..60 s. */
    static int sampleSeconds(Track t) { return Math.max(30, Math.min(60, t.duration / 4)); }

    static String hhmm(long epochSecond) {
        return DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(epochSecond));
    }

    private static JsonObject ok(JsonElement result) { return obj("status", "1", "errorCode", "0", "result", result); }

    private static JsonObject pollReply(boolean ok, String text) {
        return obj("status", ok ? 1 : 0, "errorCode", ok ? 0 : 1, "result", text);
    }

    static Long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number x) o.addProperty(k, x);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }
}
