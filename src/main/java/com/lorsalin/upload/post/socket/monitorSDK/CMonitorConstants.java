/*
 * Holds constant values used by the monitor channel: the business-type byte for text messages,
 * state strings and network-type labels.
 */
package com.lorsalin.upload.post.socket.monitorSDK;

public class CMonitorConstants {

    /**
     * Set as the bus type on every text message built by CMonitorChannel.sendMessage.
     */
    public static final byte MONITOR_BUS_TYPE_NORMAL = 0x00;

    public static final String STATE_NO_NETWORK       = "state_no_network";
    public static final String MONITOR_STATE_NETTY_EXCEPTION       = "monitor_netty_exception";
    public static final String MONITOR_STATE_NETTY_CLOSED          = "monitor_netty_close";



    public static final String WIFI                   = "wifi";
    public static final String G4                     = "4G";
    public static final String G3                     = "3G";
    public static final String EDGE                   = "EDGE";
    public static final String GPRS                   = "GPRS";
    public static final String DEFAULT                = "default";
}
