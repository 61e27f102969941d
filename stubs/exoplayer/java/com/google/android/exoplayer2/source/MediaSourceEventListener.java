/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;

import java.io.IOException;

/** Events of a media source. The stand-in sources never call it. */
public interface MediaSourceEventListener {

    /** Describes a load. */
    final class LoadEventInfo {
        public LoadEventInfo() {}
    }

    /** Describes the media of a load. */
    final class MediaLoadData {
        public MediaLoadData() {}
    }

    void onMediaPeriodCreated(int windowIndex, MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                       MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                         MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                        MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                     MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaPeriodId mediaPeriodId,
                             MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaPeriodId mediaPeriodId,
                                   MediaLoadData mediaLoadData);
}
