/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Base of the sources of this stand-in: a URI and the factory that opens it. The player reads the
 * URI as one stream of bytes, whatever the source type; manifests and chunks are not parsed.
 * The {@code StandIn} methods are hooks of this stand-in, not ExoPlayer API.
 */
public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    /** The URI the player reads. */
    public final Uri getStandInUri() {
        return uri;
    }

    /** The factory whose data source opens {@link #getStandInUri()}. */
    public final DataSource.Factory getStandInDataSourceFactory() {
        return dataSourceFactory;
    }

    /** Whether the player reopens the URI when its body ends, instead of ending. */
    public boolean isStandInLooping() {
        return false;
    }

    /**
     * Called by the player on its reading thread when opening or reading failed, before it reports
     * the player error. Posts {@link #onStandInLoadError} to the event handler, if there is one.
     */
    public void dispatchStandInLoadError(final IOException error) {
        if (eventHandler != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    onStandInLoadError(error);
                }
            });
        }
    }

    /** Runs on the event handler's thread; tells the source's listener, if it takes load errors. */
    protected void onStandInLoadError(IOException error) {}
}
