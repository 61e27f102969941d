/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

/** Playback speed and pitch. */
public final class PlaybackParameters {

    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
