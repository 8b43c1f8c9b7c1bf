package com.almetix.commonrequestauthority;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.SparseArray;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Base of the licence registration tasks (AlmeTixPermitManage, AppRegisterTask): runs the check in
 * the background and hands back a code -> text map. Holds the local licence file path and the days
 * the licence is still valid (-1: no limit, -2: registration date after today).
 */
public abstract class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> implements AlmetixConstant {

	protected static final boolean DEBUG = false;

	/** Local licence file; defaults to iApp.lic on the external storage */
	protected String licFilePath = new java.io.File(Environment.getExternalStorageDirectory(), LOCAL_LICFILEPATH).getAbsolutePath();

	/** Days the licence is still valid; -1 without limit */
	protected long validTime = -1;

	/**
	 * Whether the device has a network connection (an interface that is up and not loopback with
	 * an address). Nothing is contacted.
	 */
	protected boolean checkNetConnected() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				if (addresses.hasMoreElements()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Text of a licence type: "0" forever, "1" limited, "2" unlimited, "3" trial
	 */
	protected String getAuthorizationType(String licType) {
		if (LICTYPE_FOREVER.equals(licType)) {
			return "永久授权";
		} else if (LICTYPE_LIMIT.equals(licType)) {
			return "期限授权";
		} else if (LICTYPE_UNLIMIT.equals(licType)) {
			return "无限制授权";
		} else if (LICTYPE_PROBATION.equals(licType)) {
			return "试用版";
		}
		return "未知授权";
	}

	public long getValidTime() {
		return validTime;
	}

	public String getLicFilePath() {
		return licFilePath;
	}
}
