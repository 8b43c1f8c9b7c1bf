/*
 * Stand-in for com.almetix.iapprevision.iAppRevision, the entry point of the almetix iAppRevision
 * handwriting-revision SDK (vendor, no registry serves it; used under a licence key). Only the members
 * the app uses. The stand-in cannot verify a licence key, so setiAppRevisionViewLic leaves the view
 * unable to draw: the licence check stays in force. Pen settings and the revision fields are kept.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

public class iAppRevision {

	// Revision context shared with the signature windows
	public static String currentUserName = "";
	public static String recordID = "";
	public static String fieldName = "";
	public static String editType = "";
	public static String signaturePassword = "";
	public static String signatureMarkName = "";
	public static String signatureImageType = ".png";

	private static iAppRevision instance;

	private final Context context;
	private final String lic;
	private final String licPath;

	private iAppRevision(Context context, String lic, String licPath) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.lic = lic;
		this.licPath = licPath;
	}

	public static synchronized iAppRevision getiAppRevisionInstance(Context context, String lic, String licPath) {
		if (instance == null || !TextUtils.equals(instance.lic, lic) || !TextUtils.equals(instance.licPath, licPath)) {
			instance = new iAppRevision(context, lic, licPath);
		}
		return instance;
	}

	/** Whether the licence was verified; the stand-in cannot verify one */
	public boolean isLicenceValid() {
		return false;
	}

	/** Applies the licence to a handwriting view: without a verified licence the view cannot draw */
	public void setiAppRevisionViewLic(iAppRevisionAlmeTixView view) {
		if (view != null) {
			view.setCanDraw(isLicenceValid());
		}
	}

	/** Clears the text box of a revision field */
	public void resetAppRevisionEditText(EditText editText) {
		if (editText != null) {
			editText.setText("");
		}
	}

	private SharedPreferences penPrefs(String name) {
		return context.getSharedPreferences(TextUtils.isEmpty(name) ? AlmetixSignConfig.DEFAULT_FILE : name, Context.MODE_PRIVATE);
	}

	/** Pen width from the settings file of that name */
	public void setPenMaxSizeName(iAppRevisionAlmeTixView view, String name) {
		if (view != null) {
			view.setPenSize(penPrefs(name).getFloat("penMaxSize", 8f));
		}
	}

	/** Pen colour from the settings file of that name */
	public void setPenColorName(iAppRevisionAlmeTixView view, String name) {
		if (view != null) {
			view.setPenColor(penPrefs(name).getInt("penColor", 0xff000000));
		}
	}

	/** Pen type from the settings file of that name (the stand-in draws one type) */
	public void setPenTypeName(iAppRevisionAlmeTixView view, String name) {
		penPrefs(name).getInt("penType", 0);
	}

	/** Signature history of the current record kept on the signature server; none without a server */
	public String getSignatureHistory() {
		return "";
	}
}
