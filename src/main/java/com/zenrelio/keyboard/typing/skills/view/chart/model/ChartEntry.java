/*
 * Holds one chart point: a count and a timestamp in milliseconds. The one-argument constructor
 * leaves the timestamp at 0 until setTimestamp is called. getDay returns the stored timestamp
 * unchanged, without rounding it to the start of a day.
 */
package com.zenrelio.keyboard.typing.skills.view.chart.model;

public class ChartEntry {

    private int count;
    private long timestamp;

    public ChartEntry(int count) {
        this.count = count;
    }

    public ChartEntry(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The day this entry counts, as a timestamp in millis.
     */
    public long getDay() {
        return timestamp;
    }
}
