// Stand-in for the Sangfor SSL VPN client SDK (com.sangfor.ssl), which no registry serves.
package com.sangfor.ssl.common;

public class VpnCommon {

	/** dotted IPv4 address -> the SDK's long form (a.b.c.d -> a<<24|b<<16|c<<8|d); 0 when not an IPv4 address */
	public static long ipToLong(String ip) {
		if (ip == null) {
			return 0;
		}
		String[] p = ip.trim().split("\\.");
		if (p.length != 4) {
			return 0;
		}
		long v = 0;
		try {
			for (String s : p) {
				int b = Integer.parseInt(s);
				if (b < 0 || b > 255) {
					return 0;
				}
				v = (v << 8) | b;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return v;
	}

	public static String longToIp(long v) {
		return ((v >> 24) & 0xff) + "." + ((v >> 16) & 0xff) + "." + ((v >> 8) & 0xff) + "." + (v & 0xff);
	}
}
