/*
 * Stand-in for com.almetix.iapprevision.AlmetixSignConfig of the almetix iAppRevision SDK (vendor, no
 * registry serves it): pen settings of a signature view. Settings live in a SharedPreferences file
 * (the "XML" named by the caller) under penMaxSize / penColor / penType, and are applied to the view.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.almetix.kinggridsign.AlmeTixView;

public class AlmetixSignConfig {

	public static final String DEFAULT_FILE = "pen_info";

	private final Context context;

	public AlmetixSignConfig(Context context) {
		this.context = context;
	}

	public AlmetixSignConfig(Context context, AlmeTixView v, String password, String signDataType, String saveFilePath,
			int penColor, int penMaxSize) {
		this(context, v, password, signDataType, saveFilePath, penColor, penMaxSize, 0);
	}

	public AlmetixSignConfig(Context context, AlmeTixView v, String password, String signDataType, String saveFilePath,
			int penColor, int penMaxSize, int shapeType) {
		this.context = context;
		apply(v, penColor, penMaxSize, shapeType);
	}

	public AlmetixSignConfig(View almetixSignatureView, Context context, AlmeTixView v, String password, String signDataType,
			String saveFilePath, int penColor, int penMaxSize, int revisionEffect) {
		this.context = context;
		apply(v, penColor, penMaxSize, revisionEffect);
	}

	private void apply(AlmeTixView v, int penColor, int penMaxSize, int type) {
		if (v != null) {
			v.setPenColor(penColor);
			v.setPenSize(penMaxSize);
		}
		prefs(DEFAULT_FILE).edit().putInt("penColor", penColor).putFloat("penMaxSize", penMaxSize).putInt("penType", type).commit();
	}

	private SharedPreferences prefs(String fileName) {
		return context.getSharedPreferences(fileName == null || fileName.length() == 0 ? DEFAULT_FILE : fileName, Context.MODE_PRIVATE);
	}

	public float getPenMaxSizeFromXML(String fileName) {
		return prefs(fileName).getFloat("penMaxSize", 8f);
	}

	public int getPenColorFromXML(String fileName) {
		return prefs(fileName).getInt("penColor", Color.BLACK);
	}

	public int getPenTypeFromXML(String fileName) {
		return prefs(fileName).getInt("penType", 0);
	}
}
