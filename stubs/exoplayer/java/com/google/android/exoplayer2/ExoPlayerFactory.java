/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/** Creates players. */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    /** A player that hands each chunk of bytes read to the given renderers. */
    public static ExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector) {
        return new StandInPlayer(renderers, null);
    }

    /** A player that drives no renderer. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(null);
    }

    /** A player that drives no renderer; the load control is told of prepare, stop and release. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        return new SimpleExoPlayer(loadControl);
    }
}
