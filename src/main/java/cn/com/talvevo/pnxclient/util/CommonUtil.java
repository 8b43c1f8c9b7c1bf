/*
 * Static helpers for the SDK: emptiness checks, string joining, picking the CN out of a DN,
 * building a random signing original, detecting SM2 certificates and reading a device identifier.
 */
package cn.com.talvevo.pnxclient.util;

import java.security.SecureRandom;
import java.util.Collection;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.encoders.Hex;

/**
 * SDK通用工具.
 */
public class CommonUtil {

	public static boolean isEmpty(String s) {
		// Whitespace-only strings count as empty; the array and collection overloads test only for
		// null or zero length.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(byte[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static String buildString(Object... parts) {
		// Each part goes through StringBuilder.append(Object), so buildString("a", 1, null) gives
		// "a1null".
		StringBuilder sb = new StringBuilder();
		for (Object p : parts) {
			sb.append(p);
		}
		return sb.toString();
	}

	/** 取DN中的CN值, 没有CN时返回整个DN */
	public static String extractCN(String dn) {
		if (dn == null) {
			return null;
		}
		// Takes the first comma-separated part that starts with "CN=" in any case, so "O=Org,
		// cn=Test" gives "Test"; a DN without a CN comes back unchanged.
		String[] parts = dn.split(",");
		for (String p : parts) {
			String t = p.trim();
			if (t.regionMatches(true, 0, "CN=", 0, 3)) {
				return t.substring(3);
			}
		}
		return dn;
	}

	/** 生成签名用的随机原文(时间戳 + 16字节随机数的十六进制) */
	public static String genOriginal() {
		byte[] r = new byte[16];
		new SecureRandom().nextBytes(r);
		// Decimal milliseconds followed by the Hex encoding of 16 SecureRandom bytes, so two calls
		// in the same millisecond still differ.
		return System.currentTimeMillis() + new String(Hex.encode(r));
	}

	/** 国密证书: 签名算法为SM3withSM2, 或公钥为SM2公钥 */
	public static boolean isSM2Cert(X509Cert cert) {
		if (cert == null) {
			return false;
		}
		// The signature algorithm name is checked first; any exception while reading the public
		// key counts as not SM2.
		if ("SM3withSM2Encryption".equals(cert.getSignatureAlgName())) {
			return true;
		}
		try {
			JKey key = cert.getPublicKey();
			return key != null && "SM2_Public".equals(key.getKeyType());
		} catch (Exception e) {
			return false;
		}
	}

	/** 设备标识: WLAN MAC地址, 取不到时用 ANDROID_ID */
	public static String getLocalMacAddress(Activity activity) {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			mac = null;
		}
		// No MAC, a failure while reading it, or exactly "02:00:00:00:00:00" all fall back to
		// ANDROID_ID.
		if (isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
			mac = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return mac;
	}
}
