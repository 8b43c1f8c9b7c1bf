/*
 * Bundles a Level2 state, an index, a time and a temperature into one mutable point with public
 * fields, plus a string form for logging.
 */
package com.galnenor.iot.sdk.data_module;

import com.galnenor.iot.sdk.util.Level2;

public class TPoint {
    public Level2 state;
    public int index;
    public long time;
    public float temp;

    public TPoint(Level2 state, int index, long time, float temp) {
        this.index = index;
        this.state = state;
        this.temp = temp;
        this.time = time;
    }

    @Override
    public String toString() {
        return "TPoint{" +
                "state=" + state +
                ", index=" + index +
                ", time=" + time +
                ", temp=" + temp +
                '}';
    }
}
