/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads the bytes of a URI. One instance is used by one thread. */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the URI. Returns the length in bytes, or {@code C.LENGTH_UNSET} if not known. */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to {@code readLength} bytes, blocking until some arrive. Returns the number read,
     * or {@code C.RESULT_END_OF_INPUT} at the end.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** The URI opened, or null when not open. */
    Uri getUri();

    /** Closes the source; closing a closed one does nothing. */
    void close() throws IOException;
}
