/*
 * Integer codes that mark an event as tracked automatically (1) or manually (2).
 */
package com.lorsalin.track.base.constrant;

public interface TrackType {
    /**
     * 自动
     */
    int TRACK_TYPE_AUTO = 1;
    /**
     * 手动
     */
    int TRACK_TYPE_NO_AUTO = 2;
}
