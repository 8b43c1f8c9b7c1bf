/*
 * Describes a run of samples between a first and a last SamplePoint. The state, min and max
 * temperatures and the lock flag are set by callers after construction.
 */
package com.galnenor.iot.sdk.data_module;

import temperature.curve.point.SamplePoint;

import com.galnenor.iot.sdk.util.Level2;

public class TempSection {
    //起始点
    private SamplePoint pointFirst;
    private SamplePoint pointLast;
    private Level2 state;
    /**
     * Both bounds stay 0 until their setters are called, because the constructor computes neither.
     */
    private float minTemp;
    private float maxTemp;
    /**
     * Starts false, and only setLock changes it.
     */
    private boolean lock = false;

    public TempSection(SamplePoint pointFirst, SamplePoint pointLast) {
        this.pointFirst = pointFirst;
        this.pointLast = pointLast;
    }

    public SamplePoint gePointDFirst() {
        return pointFirst;
    }

    public SamplePoint gePointDLast() {
        return pointLast;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }

    /**
     * Counts points inclusively from the two end indices, so first index 3 and last index 7 give 7
     * - 3 + 1 = 5. Returns 0 when either end is null.
     */
    public int getSection_size() {
        if (pointFirst != null && pointLast != null) {
            return pointLast.getIndex() - pointFirst.getIndex() + 1;
        }
        return 0;
    }

    public Level2 getState() {
        return state;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setMaxTemp(float maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(float minTemp) {
        this.minTemp = minTemp;
    }

    public void setState(Level2 state) {
        this.state = state;
    }


}
