/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Repeats its child source without end: when the body ends, the player opens it again. */
public final class LoopingMediaSource extends BaseMediaSource {

    private final BaseMediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this(asBase(childSource));
    }

    private LoopingMediaSource(BaseMediaSource child) {
        super(child.getStandInUri(), child.getStandInDataSourceFactory(), null);
        this.childSource = child;
    }

    private static BaseMediaSource asBase(MediaSource source) {
        if (source == null) throw new NullPointerException("childSource");
        return (BaseMediaSource) source;
    }

    @Override
    public boolean isStandInLooping() {
        return true;
    }

    @Override
    public void dispatchStandInLoadError(IOException error) {
        childSource.dispatchStandInLoadError(error);
    }
}
