/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.source;

/**
 * A source of media. Every source of this stand-in extends {@link BaseMediaSource}, which is what
 * the player reads.
 */
public interface MediaSource {

    /** Identifies a period of a source. */
    final class MediaPeriodId {

        public final Object periodUid;

        public MediaPeriodId(Object periodUid) {
            this.periodUid = periodUid;
        }
    }
}
