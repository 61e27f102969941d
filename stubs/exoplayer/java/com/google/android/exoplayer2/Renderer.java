/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

import java.nio.ByteBuffer;

/** Something the player feeds with media. */
public interface Renderer {

    /** One of the {@code C.TRACK_TYPE_*} constants. */
    int getTrackType();

    /**
     * Stand-in hook (not in ExoPlayer): the player calls it on its reading thread with each chunk of
     * undecoded bytes it has read. The default does nothing.
     *
     * @param chunk the bytes read, from position 0 to the limit
     * @param positionUs microseconds since the first bytes of this preparation arrived
     * @param elapsedRealtimeUs {@code SystemClock.elapsedRealtime()} in microseconds
     */
    default void renderStandInChunk(ByteBuffer chunk, long positionUs, long elapsedRealtimeUs)
            throws ExoPlaybackException {
    }
}
