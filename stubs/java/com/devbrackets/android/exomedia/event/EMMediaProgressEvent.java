/*
 * Stand-in for ExoMedia 2's EMMediaProgressEvent (not served by any registry): position, duration
 * and buffer of the item that plays.
 */
package com.devbrackets.android.exomedia.event;

public class EMMediaProgressEvent {
    private final long position;
    private final long duration;
    private final int bufferPercent;

    public EMMediaProgressEvent(long position, int bufferPercent, long duration) {
        this.position = position;
        this.bufferPercent = bufferPercent;
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public float getBufferPercentFloat() {
        return bufferPercent / 100f;
    }
}
