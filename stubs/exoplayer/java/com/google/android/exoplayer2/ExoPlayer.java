/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** A player that plays a {@link MediaSource}. */
public interface ExoPlayer extends Player {

    /** Starts loading the source; any earlier source is dropped first. */
    void prepare(MediaSource mediaSource);
}
