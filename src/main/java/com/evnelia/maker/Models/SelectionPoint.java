package com.evnelia.maker.Models;

/**
 * A point on a song's waveform, or a group of them: its x position, its height (or the group's
 * size) and the times, in milliseconds, where it starts and ends.
 */
public class SelectionPoint {
    public final int xposition;
    public final int yposition;
    public final double startsec;
    public final double endsec;

    public SelectionPoint(int xposition, int yposition, double startsec, double endsec) {
        this.xposition = xposition;
        this.yposition = yposition;
        this.startsec = startsec;
        this.endsec = endsec;
    }
}
