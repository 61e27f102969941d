/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Constants. */
public final class C {

    private C() {}

    /** Marks an int holding one of the {@code TYPE_*} content types. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {}

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final int TRACK_TYPE_DEFAULT = 0;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    /** Size in bytes of one allocation of the default allocator. */
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;

    /** A length that is not known. */
    public static final long LENGTH_UNSET = -1;

    /** What a read returns at the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;
}
