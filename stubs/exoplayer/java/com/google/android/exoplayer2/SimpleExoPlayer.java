/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2;

import android.media.AudioManager;

/**
 * The player made by {@link ExoPlayerFactory#newSimpleInstance}. It drives no renderer; the volume
 * and the audio stream type are only stored.
 */
public class SimpleExoPlayer extends StandInPlayer {

    private volatile float volume = 1f;
    private volatile int audioStreamType = AudioManager.STREAM_MUSIC;

    SimpleExoPlayer(LoadControl loadControl) {
        super(new Renderer[0], loadControl);
    }

    public void setVolume(float audioVolume) {
        volume = audioVolume;
    }

    public float getVolume() {
        return volume;
    }

    public void setAudioStreamType(int streamType) {
        audioStreamType = streamType;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }
}
