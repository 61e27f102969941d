/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

/** Describes a media format. The stand-in only carries a MIME type. */
public final class Format {

    public final String id;
    public final String sampleMimeType;

    /** Stand-in constructor. */
    public Format(String id, String sampleMimeType) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
    }
}
