// Stand-in replacement of the station's server, for local runs and tests (not the real service).
// One port serves everything. It works as the app's HTTP proxy: plain requests come in origin form
// or absolute form (GET http://radio.example/api/... HTTP/1.1) and are routed on the path only,
// and CONNECT radio-stream.example:8133 is tunnelled to the TLS title websocket (TitleSocket).
// Served: the JSON API (Station), the endless MP3 stream, finite samples, PNG covers and the
// listening counter (/tns/listen, read back through tnsEvents() or GET /tns/events).
package stationserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StationServer implements Closeable {

    /** One hit of the listening counter: state "1" (playing, heartbeat) or "0" (stopped). */
    public record TnsEvent(String state, String src, String advid) {}

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String WS_HOST = "radio-stream.example";
    static final int WS_PORT = 8133;
    private static final int ICY_METAINT = 16000;
    private static final long BURST_FRAMES = Media.framesFor(2); // sent at once when a stream starts

    private final Station station;
    private final ServerSocket server;
    private final TitleSocket titles; // null when there is no key store
    private final ExecutorService pool;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final List<TnsEvent> tns = new CopyOnWriteArrayList<>();
    private volatile boolean closed;
    private volatile double sampleSeconds;

    private StationServer(Station station, int port) throws IOException {
        this.station = station;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        });
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Path keystore = Path.of(System.getProperty("station.keystore", "target/station-key.p12"));
        TitleSocket ts = null;
        if (keystore.toFile().isFile()) {
            ts = new TitleSocket(station, keystore, "changeit".toCharArray(), pool);
        } else {
            System.err.println("stationserver: no key store at " + keystore.toAbsolutePath()
                    + " (make one with stubs/server/make-cert.sh); the title websocket is off");
        }
        titles = ts;
        pool.execute(this::acceptLoop);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the system clock and the data file's anchor. */
    public static StationServer start(int port) { return start(port, Clock.systemUTC(), null); }

    /** Same, with the clock given (the playlist position and every time in the answers follow it). */
    public static StationServer start(int port, Clock clock) { return start(port, clock, null); }

    /** Same, also moving the playlist's anchor (null = the data file's anchor). */
    public static StationServer start(int port, Clock clock, Instant anchor) {
        try {
            return new StationServer(new Station(Station.loadData(), clock, anchor), port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getLocalPort(); }

    /** Sets the length of every sample in seconds (0, the start: the data's rule, Station.sampleSeconds). */
    public void sampleSeconds(double seconds) { sampleSeconds = seconds; }

    /** The listening-counter hits so far, oldest first (a snapshot). */
    public List<TnsEvent> tnsEvents() { return List.copyOf(tns); }

    /** The current vote count of a track (0 for an unknown id). */
    public int votes(long id) { return station.votes(id); }

    /** Votes a track got in a block poll. */
    public int blockVotes(long block, long id) { return station.blockVotes(block, id); }

    @Override
    public void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (titles != null) titles.close();
        for (Socket s : open) closeQuietly(s);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StationServer s = start(port);
        System.out.println("stationserver listening on 127.0.0.1:" + s.port()
                + " (HTTP API, streams, HTTP/HTTPS proxy; title websocket " + (s.titles != null ? "on" : "off") + ")");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- connections

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                open.add(s);
                pool.execute(() -> handle(s));
            } catch (IOException e) {
                if (!closed) System.err.println("stationserver: accept failed: " + e);
            }
        }
    }

    private void handle(Socket s) {
        try (s) {
            s.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (!closed) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] req = line.split(" ");
                Map<String, String> headers = readHeaders(in);
                if (req.length != 3 || headers == null) {
                    reply(out, 400, "text/plain", "bad request\n".getBytes(), false, false);
                    out.flush();
                    return;
                }
                Long bodyLength = Station.num(headers.getOrDefault("content-length", "0"));
                in.skipNBytes(bodyLength == null || bodyLength < 0 ? 0 : bodyLength);
                if (req[0].equals("CONNECT")) {
                    tunnel(req[1], s, in, out);
                    return;
                }
                boolean keep = req[2].equals("HTTP/1.1") && !"close".equalsIgnoreCase(headers.get("connection"))
                        && !"close".equalsIgnoreCase(headers.get("proxy-connection"));
                boolean more = serve(req[0], req[1], headers, out, keep);
                out.flush();
                if (!more) return;
            }
        } catch (IOException | RuntimeException e) {
            if (!closed && !(e instanceof java.net.SocketException) && !(e instanceof java.net.SocketTimeoutException))
                System.err.println("stationserver: " + e);
        } finally {
            open.remove(s);
        }
    }

    /** Answers one request; returns false when the connection must end (streams). */
    private boolean serve(String method, String target, Map<String, String> headers, OutputStream out, boolean keep)
            throws IOException {
        boolean head = method.equals("HEAD");
        int q = target.indexOf('?');
        String query = q < 0 ? "" : target.substring(q + 1);
        List<String> seg = segments(q < 0 ? target : target.substring(0, q));
        String first = seg.isEmpty() ? "" : seg.get(0);
        if (first.equals("api")) {
            JsonElement json = station.api(seg);
            if (json != null) return reply(out, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8), head, keep);
        } else if ((first.equals("stream") || first.equals("stream2")) && seg.size() == 3 && seg.get(2).endsWith(".mp3")) {
            Station.Channel ch = station.channel(seg.get(1));
            Long kbps = Station.num(seg.get(2).substring(0, seg.get(2).length() - 4));
            if (ch != null && kbps != null && ch.qualities().contains(kbps.intValue()) && Media.validBitrate(kbps.intValue())) {
                stream(out, kbps.intValue(), "1".equals(headers.get("icy-metadata")), head);
                return false;
            }
        } else if (first.equals("samples") && seg.size() == 2 && seg.get(1).endsWith(".mp3")) {
            Long id = Station.num(seg.get(1).substring(0, seg.get(1).length() - 4));
            Station.Track t = id == null ? null : station.track(id);
            if (t != null) return sample(out, Media.silence(128, sampleSeconds > 0 ? sampleSeconds : Station.sampleSeconds(t)), headers.get("range"), head, keep);
        } else if (first.equals("covers") && seg.size() == 2) {
            String[] p = seg.get(1).split("[_.]");
            Long id = p.length == 3 && p[2].equals("png") ? Station.num(p[0]) : null;
            if (id != null && station.track(id) != null && (p[1].equals("150") || p[1].equals("400")))
                return reply(out, 200, "image/png", Media.cover(id, Integer.parseInt(p[1])), head, keep);
        } else if (first.equals("tns") && seg.size() == 2 && seg.get(1).equals("listen")) {
            Map<String, String> params = query(query);
            String state = params.get("state");
            if (!"1".equals(state) && !"0".equals(state)) return reply(out, 400, "text/plain", "state must be 1 or 0\n".getBytes(), head, keep);
            tns.add(new TnsEvent(state, params.getOrDefault("src", ""), params.getOrDefault("advid", "")));
            return reply(out, 200, "text/plain", "ok\n".getBytes(), head, keep);
        } else if (first.equals("tns") && seg.size() == 2 && seg.get(1).equals("events")) {
            JsonArray a = new JsonArray();
            for (TnsEvent e : tns) a.add(Station.obj("state", e.state(), "src", e.src(), "advid", e.advid()));
            return reply(out, 200, "application/json; charset=utf-8", GSON.toJson(a).getBytes(StandardCharsets.UTF_8), head, keep);
        }
        return reply(out, 404, "text/plain", "not found\n".getBytes(), head, keep);
    }

    // ---------------------------------------------------------------- media

    /** The endless live stream: silent frames at real-time pace, from the item on air now onwards. */
    private void stream(OutputStream out, int kbps, boolean icy, boolean head) throws IOException {
        String h = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nCache-Control: no-cache\r\nConnection: close\r\n"
                + "icy-name: " + ascii(station.title) + "\r\nicy-br: " + kbps + "\r\n"
                + (icy ? "icy-metaint: " + ICY_METAINT + "\r\n" : "") + "\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        if (head) return;
        Media.Frames frames = new Media.Frames(kbps);
        Media.IcyWriter meta = icy ? new Media.IcyWriter(out, ICY_METAINT) : null;
        long start = station.now(), t0 = System.nanoTime(), sent = 0;
        while (!closed) {
            long due = BURST_FRAMES + Media.framesFor((System.nanoTime() - t0) / 1e9);
            if (meta != null) {
                Station.Slot s = station.slotAt(start + Media.nanosOf(sent) / 1_000_000_000L);
                meta.title(s == null ? "" : s.track().full());
            }
            for (; sent < due; sent++) {
                if (meta != null) meta.write(frames.next());
                else out.write(frames.next());
            }
            out.flush();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A finite sample with Content-Length; a "bytes=a-b" range is honoured. */
    private boolean sample(OutputStream out, byte[] body, String range, boolean head, boolean keep) throws IOException {
        if (range == null || !range.startsWith("bytes=")) return reply(out, 200, "audio/mpeg", body, head, keep);
        String[] ab = range.substring(6).split("-", -1);
        Long a = Station.num(ab[0]), b = ab.length > 1 && !ab[1].isEmpty() ? Station.num(ab[1]) : Long.valueOf(body.length - 1);
        if (a == null || b == null || a >= body.length || a > b) {
            out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + body.length
                    + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            return keep;
        }
        int from = a.intValue(), to = (int) Math.min(b, body.length - 1);
        byte[] part = Arrays.copyOfRange(body, from, to + 1);
        out.write(("HTTP/1.1 206 Partial Content\r\nContent-Type: audio/mpeg\r\nContent-Range: bytes " + from + "-" + to + "/"
                + body.length + "\r\nContent-Length: " + part.length + "\r\nConnection: " + (keep ? "keep-alive" : "close")
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(part);
        return keep;
    }

    // ---------------------------------------------------------------- CONNECT

    /** CONNECT: radio-stream.example:8133 goes to the TLS title websocket, a target on this machine is joined, the rest refused. */
    private void tunnel(String target, Socket client, InputStream in, OutputStream out) throws IOException {
        int colon = target.lastIndexOf(':');
        String host = colon < 0 ? target : target.substring(0, colon).replace("[", "").replace("]", "");
        Long port = colon < 0 ? null : Station.num(target.substring(colon + 1));
        Socket dest = null;
        int code = 403;
        if (port != null && port > 0 && port < 65536) {
            try {
                if (host.equalsIgnoreCase(WS_HOST) && port == WS_PORT) {
                    code = 502;
                    if (titles != null) dest = new Socket(InetAddress.getLoopbackAddress(), titles.port());
                } else if (isLocal(host)) {
                    code = 502;
                    dest = new Socket();
                    dest.connect(new InetSocketAddress(InetAddress.getByName(host), port.intValue()), 5000);
                }
            } catch (IOException e) {
                dest = null;
            }
        }
        if (dest == null) {
            reply(out, code, "text/plain", (code == 403 ? "only this machine can be reached\n" : "cannot connect\n").getBytes(), false, false);
            out.flush();
            return;
        }
        open.add(dest);
        try (Socket d = dest) {
            client.setSoTimeout(0);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(d.getOutputStream());
                    d.shutdownOutput();
                } catch (IOException ignored) {
                    closeQuietly(d);
                }
            });
            d.getInputStream().transferTo(client.getOutputStream());
        } finally {
            open.remove(dest);
        }
    }

    /** localhost or an IP literal of this machine; host names are never looked up. */
    private static boolean isLocal(String host) {
        if (host.equalsIgnoreCase("localhost")) return true;
        if (!host.matches("[0-9.]+|[0-9a-fA-F:]*:[0-9a-fA-F:.]*")) return false;
        try {
            InetAddress a = InetAddress.getByName(host);
            return a.isLoopbackAddress() || NetworkInterface.getByInetAddress(a) != null;
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static boolean reply(OutputStream out, int code, String type, byte[] body, boolean head, boolean keep)
            throws IOException {
        String reason = switch (code) {
            case 200 -> "OK";
            case 400 -> "Bad Request";
            case 403 -> "Forbidden";
            case 404 -> "Not Found";
            default -> "Bad Gateway";
        };
        String h = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: " + (keep ? "keep-alive" : "close") + "\r\n\r\n";
        out.write(h.getBytes(StandardCharsets.ISO_8859_1));
        if (!head) out.write(body);
        return keep;
    }

    /** Path segments of an origin-form or absolute-form target, without empty ones (so a trailing slash does not matter). */
    static List<String> segments(String target) {
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        List<String> out = new ArrayList<>();
        for (String s : target.split("/")) if (!s.isEmpty()) out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        return out;
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One CRLF- or LF-terminated line (ISO-8859-1), null at end of stream. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() > 16384) throw new IOException("line too long");
            b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /** Header fields up to the empty line, names in lower case; null at a premature end. */
    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        for (int i = 0; i < 200; i++) {
            String line = readLine(in);
            if (line == null) return null;
            if (line.isEmpty()) return h;
            int colon = line.indexOf(':');
            if (colon > 0) h.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return null;
    }

    private static String ascii(String s) { return s.replaceAll("[^\\x20-\\x7E]", "?"); }

    static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
