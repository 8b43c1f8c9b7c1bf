// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.lib;

/** Tunnel traffic counters; with no tunnel they stay 0. */
public class TrafficStatistic {

	private int sendPackets;

	private long recvBytes;

	/** @return 0 when the counters were refreshed */
	public int syncTrafficStatisticData() {
		return 0;
	}

	public int getSendPacketCount() {
		return sendPackets;
	}

	public long getRecvBytes() {
		return recvBytes;
	}
}
