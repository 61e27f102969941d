/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.upstream;

/** The default allocator. The stand-in allocates nothing, so the total is always 0. */
public final class DefaultAllocator implements Allocator {

    private final int individualAllocationSize;
    private int targetBufferSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized void reset() {
        targetBufferSize = 0;
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return 0;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
