// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn.util;

import java.security.MessageDigest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Device feature code sent with the login: SHA-1 (hex) of ANDROID_ID, manufacturer and model. */
public class FeatureCodeHelper {

	public static String getPhoneFeatureCode(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String src = id + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return src;
		}
	}
}
