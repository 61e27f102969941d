// Stand-in replacement of the station's server, for local runs and tests (not the real service):
// the title websocket wss://radio-stream.example:8133/?channelName=...&type=android. An internal TLS
// server socket on 127.0.0.1 (key from the station key store) to which StationServer tunnels
// CONNECT radio-stream.example:8133. It does the RFC 6455 handshake with the JDK only, pushes the
// title JSON (the same as getTitleBroadcast) as a text frame on connect and at each track change,
// answers pings and closes cleanly on a close frame.
package stationserver;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Serves a TLS websocket on an OS-chosen loopback port, keyed from a PKCS12 store. The constructor
 * starts an accept loop on the shared pool, and each connection gets its own pool task that
 * answers the upgrade handshake and registers the client's output stream in the clients map. A
 * second task polls the station every 500 ms and sends the title JSON as a text frame whenever the
 * slot number changes. The handling thread meanwhile reads frames, answering pings and echoing a
 * close code before returning. close() sets the closed flag, shuts the server socket, and sends
 * each registered client a 1001 close before closing it.
 */
final class TitleSocket implements Closeable {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final int OP_TEXT = 0x1, OP_CLOSE = 0x8, OP_PING = 0x9, OP_PONG = 0xA;

    private final Station station;
    private final SSLServerSocket server;
    private final ExecutorService pool;
    private final Map<Socket, OutputStream> clients = new ConcurrentHashMap<>();
    private volatile boolean closed;

    TitleSocket(Station station, Path keystore, char[] password, ExecutorService pool) throws IOException {
        this.station = station;
        this.pool = pool;
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot use key store " + keystore + ": " + e, e);
        }
        pool.execute(this::acceptLoop);
    }

    int port() { return server.getLocalPort(); }

    @Override
    public void close() {
        closed = true;
        StationServer.closeQuietly(server);
        for (Map.Entry<Socket, OutputStream> c : clients.entrySet()) {
            try {
                send(c.getValue(), OP_CLOSE, new byte[]{0x03, (byte) 0xE9}); // 1001 going away
            } catch (IOException ignored) {
            }
            StationServer.closeQuietly(c.getKey());
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                pool.execute(() -> handle(s));
            } catch (IOException e) {
                if (!closed) System.err.println("stationserver: websocket accept failed: " + e);
            }
        }
    }

    private void handle(Socket s) {
        try (s) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line = StationServer.readLine(in);
            Map<String, String> h = StationServer.readHeaders(in);
            String key = h == null ? null : h.get("sec-websocket-key");
            if (line == null || !line.startsWith("GET ") || key == null || !"websocket".equalsIgnoreCase(h.get("upgrade"))) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            clients.put(s, out);
            pool.execute(() -> pushTitles(s, out));
            readFrames(in, out);
        } catch (IOException | GeneralSecurityException e) {
            // the peer went away or failed the TLS handshake
        } finally {
            clients.remove(s);
        }
    }

    /** Sends the title now and again whenever the item on air changes, while the socket is open. */
    private void pushTitles(Socket s, OutputStream out) {
        long last = Long.MIN_VALUE;
        try {
            while (!closed && clients.containsKey(s)) {
                Station.Slot c = station.slotAt(station.now());
                if (c != null && c.n() != last) {
                    JsonObject title = station.title();
                    if (title != null) send(out, OP_TEXT, StationServer.GSON.toJson(title).getBytes(StandardCharsets.UTF_8));
                    last = c.n();
                }
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            StationServer.closeQuietly(s);
        }
    }

    private void readFrames(InputStream in, OutputStream out) throws IOException {
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return;
            long len = b1 & 0x7F;
            if (len == 126) len = (in.read() << 8) | in.read();
            else if (len == 127) len = java.nio.ByteBuffer.wrap(in.readNBytes(8)).getLong();
            if (len < 0 || len > 1 << 20) {
                send(out, OP_CLOSE, new byte[]{0x03, (byte) 0xF1}); // 1009 too big
                return;
            }
            byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
            byte[] payload = in.readNBytes((int) len);
            if (payload.length < len) return;
            if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i & 3];
            switch (b0 & 0x0F) {
                case OP_PING -> send(out, OP_PONG, payload);
                case OP_CLOSE -> {
                    send(out, OP_CLOSE, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                }
                default -> { } // text, binary, pong, continuation: nothing to do
            }
        }
    }

    /** One unmasked final frame. */
    private static void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >> 8);
                out.write(payload.length & 0xFF);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xFF);
            }
            out.write(payload);
            out.flush();
        }
    }
}
