/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/** Utility methods. */
public final class Util {

    private Util() {}

    /**
     * The content type of a file name or URI path by its ending: {@code .mpd} DASH, {@code .m3u8}
     * HLS, {@code .ism}/{@code .isml} (optionally followed by {@code /manifest...}) SmoothStreaming,
     * anything else (and null) {@link C#TYPE_OTHER}. Case does not matter.
     */
    @C.ContentType
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return C.TYPE_OTHER;
        }
        String name = fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.matches(".*\\.isml?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }

    /** A default buffer size in bytes for a {@code C.TRACK_TYPE_*} track type (0 if unknown). */
    public static int getDefaultBufferSize(int trackType) {
        int segment = C.DEFAULT_BUFFER_SEGMENT_SIZE;
        switch (trackType) {
            case C.TRACK_TYPE_DEFAULT:
                return (54 + 200 + 2) * segment;
            case C.TRACK_TYPE_AUDIO:
                return 54 * segment;
            case C.TRACK_TYPE_VIDEO:
                return 200 * segment;
            case C.TRACK_TYPE_TEXT:
                return 2 * segment;
            default:
                return 0;
        }
    }
}
