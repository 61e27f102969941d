/*
 * Stand-in of ExoPlayer 2.9, written for this project. Audio output is a device that can't be had
 * here, so this stand-in decodes nothing and plays no sound; it has only the members the app uses.
 */
package com.google.android.exoplayer2.util;

import java.util.ArrayList;
import java.util.List;

/** Keeps the priorities of the running tasks. */
public final class PriorityTaskManager {

    private final List<Integer> priorities = new ArrayList<>();

    public PriorityTaskManager() {}

    /** Adds a task with the given priority. */
    public synchronized void add(int priority) {
        priorities.add(priority);
    }

    /** Removes one task with the given priority. */
    public synchronized void remove(int priority) {
        priorities.remove(Integer.valueOf(priority));
    }
}
