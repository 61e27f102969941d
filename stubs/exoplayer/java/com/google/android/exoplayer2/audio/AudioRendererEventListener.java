/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.audio;

/** Events of an audio renderer. The stand-in never calls it. */
public interface AudioRendererEventListener {
}
