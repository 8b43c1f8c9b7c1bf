/*
 * Stand-in for the almetix iAppOffice SDK (com.almetix.iappoffice.IAppOffice), the vendor engine that
 * opens and edits Office files inside a customised WPS build under a licence key (copyright string).
 * No registry serves it. This stand-in keeps only the members the app calls. It can tell whether the
 * customised WPS app is installed, but it has no engine and cannot verify a licence key, so appOpen
 * always refuses: the licence check stays in force.
 */
package com.almetix.iappoffice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class IAppOffice {

	/** The customised WPS packages the engine drives */
	private static final String[] WPS_PACKAGES = { "cn.wps.moffice_eng", "cn.wps.moffice", "cn.wps.moffice_i18n" };

	private final Context context;
	private String copyRight;
	private String fileType;
	private String userName;
	private String fileName;
	private boolean initialized;

	public IAppOffice(Context context) {
		this.context = context;
	}

	public void setCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}

	public void init() {
		initialized = true;
	}

	/** Releases the engine; appOpen needs init() again afterwards */
	public void unInit() {
		initialized = false;
	}

	/** Whether one of the WPS builds the engine drives is installed */
	public boolean isWPSInstalled() {
		if (context == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		for (String pkg : WPS_PACKAGES) {
			try {
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// try the next one
			} catch (RuntimeException e) {
				// package manager unavailable
			}
		}
		return false;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Opens the file in the engine. The stand-in has no engine and cannot verify the licence key,
	 * so it always refuses.
	 * @param editable whether the file is opened for editing
	 */
	public void appOpen(boolean editable) {
		if (!initialized) {
			throw new IllegalStateException("IAppOffice.init() was not called");
		}
		if (TextUtils.isEmpty(copyRight)) {
			throw new SecurityException("iAppOffice: no licence key");
		}
		throw new SecurityException("iAppOffice: licence key cannot be verified; engine not available ("
				+ fileName + ", " + fileType + ", " + userName + ", editable=" + editable + ")");
	}
}
