/*
 * Single callback that receives one AbsEventMessage to be tracked.
 */
package com.lorsalin.track.base.impl;

public interface ITrackEvent {
    void trackEvent(AbsEventMessage eventMessage);
}
