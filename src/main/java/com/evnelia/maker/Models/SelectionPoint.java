package com.evnelia.maker.Models;

/**
 * A point on a song's waveform, or a group of them: its x position, its height (or the group's
 * size) and the times, in milliseconds, where it starts and ends.
 */
public class SelectionPoint {
    public final int xposition;
    public final int yposition;
    public final double startMs;
    public final double endMs;

    public SelectionPoint(int xposition, int yposition, double startMs, double endMs) {
        this.xposition = xposition;
        this.yposition = yposition;
        this.startMs = startMs;
        this.endMs = endMs;
    }
}
