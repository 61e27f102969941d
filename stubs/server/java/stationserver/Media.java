// Stand-in replacement of the station's server, for local runs and tests (not the real service):
// the bytes it serves as media. Silent MPEG-1 Layer III frames made in code (a fixed 4-byte header
// and a zero payload, mono 44.1 kHz), optional Icecast (ICY) title metadata inside the stream, and
// plain one-colour PNG covers drawn with javax.imageio.
package stationserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Media {
    static final int RATE = 44100;
    static final int SAMPLES_PER_FRAME = 1152;
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final Map<String, byte[]> COVERS = new ConcurrentHashMap<>();

    private Media() {}

    static boolean validBitrate(int kbps) { return kbps > 0 && index(kbps) > 0; }

    private static int index(int kbps) {
        for (int i = 1; i < KBPS.length; i++) if (KBPS[i] == kbps) return i;
        return -1;
    }

    /** Frames needed for the given number of seconds. */
    static long framesFor(double seconds) { return (long) Math.ceil(seconds * RATE / SAMPLES_PER_FRAME); }

    /** Nanoseconds of audio in the first n frames. */
    static long nanosOf(long frames) { return frames * SAMPLES_PER_FRAME * 1_000_000_000L / RATE; }

    /** An endless source of silent frames; the padding bit keeps the average bitrate exact. */
    static final class Frames {
        private final byte[] plain, padded;
        private final int rest;
        private int acc;

        Frames(int kbps) {
            int idx = index(kbps);
            if (idx <= 0) throw new IllegalArgumentException("no MPEG-1 Layer III bitrate " + kbps);
            int bytes = 144 * kbps * 1000 / RATE;
            rest = 144 * kbps * 1000 % RATE;
            plain = frame(idx, bytes, false);
            padded = frame(idx, bytes + 1, true);
        }

        byte[] next() {
            acc += rest;
            if (acc < RATE) return plain;
            acc -= RATE;
            return padded;
        }

        private static byte[] frame(int idx, int length, boolean pad) {
            byte[] f = new byte[length];
            f[0] = (byte) 0xFF;                          // sync
            f[1] = (byte) 0xFB;                          // sync, MPEG-1, Layer III, no CRC
            f[2] = (byte) (idx << 4 | (pad ? 2 : 0));    // bitrate, 44.1 kHz, padding
            f[3] = (byte) 0xC4;                          // mono, original
            return f;
        }
    }

    /** A finite MP3 body of the given length. */
    static byte[] silence(int kbps, double seconds) {
        Frames f = new Frames(kbps);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long i = framesFor(seconds); i > 0; i--) out.writeBytes(f.next());
        return out.toByteArray();
    }

    /** Writes audio bytes with an ICY metadata block after every metaInt bytes (Icecast style). */
    static final class IcyWriter {
        private final OutputStream out;
        private final int metaInt;
        private int sinceMeta;
        private String title, sentTitle;

        IcyWriter(OutputStream out, int metaInt) {
            this.out = out;
            this.metaInt = metaInt;
        }

        void title(String t) { title = t; }

        void write(byte[] b) throws IOException {
            int off = 0;
            while (off < b.length) {
                int n = Math.min(b.length - off, metaInt - sinceMeta);
                out.write(b, off, n);
                off += n;
                sinceMeta += n;
                if (sinceMeta == metaInt) {
                    sinceMeta = 0;
                    if (title == null || title.equals(sentTitle)) {
                        out.write(0);
                    } else {
                        byte[] text = ("StreamTitle='" + title.replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
                        int blocks = Math.min(255, (text.length + 15) / 16);
                        byte[] meta = new byte[blocks * 16];
                        System.arraycopy(text, 0, meta, 0, Math.min(text.length, meta.length));
                        out.write(blocks);
                        out.write(meta);
                        sentTitle = title;
                    }
                }
            }
        }
    }

    /** A square PNG of one colour, chosen from the track id. */
    static byte[] cover(long id, int size) {
        return COVERS.computeIfAbsent(id + "_" + size, k -> {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((float) ((id * 0.618034) % 1.0), 0.55f, 0.85f);
            for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
