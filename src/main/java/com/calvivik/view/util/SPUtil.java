/*
 * Keeps a few app-wide flags in one private SharedPreferences file, reached through a single
 * lazily built instance. Each save writes one key with commit, and each getter falls back to a
 * default (0 or false) when the key was never written.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 语言选择等少量开关的存取（偏好文件 "sp_util"）。
 */
public class SPUtil {

	private static final String SP_NAME = "sp_util";
	private static final String TAG_LANGUAGE = "language_select";
	private static final String TAG_OPENED_MULTI_LANGUAGE = "has_opened_multi_language";
	private static final String TAG_FROM_LOGIN = "is_from_login_activity";

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile SPUtil instance;
	private final SharedPreferences mSharedPreferences;

	private SPUtil(Context context) {
		// The application context is used so the singleton does not hold on to the Activity it was
		// first created from.
		mSharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static SPUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (SPUtil.class) {
				if (instance == null) {
					instance = new SPUtil(context);
				}
			}
		}
		return instance;
	}

	/** 选中的语言序号：0 跟随系统，1 简体中文，2 繁體中文，3 English */
	public void saveLanguage(int select) {
		// commit writes synchronously on the calling thread; its boolean result is discarded.
		mSharedPreferences.edit().putInt(TAG_LANGUAGE, select).commit();
	}

	public int getSelectLanguage() {
		// 0 is also the default, so a fresh install follows the system language.
		return mSharedPreferences.getInt(TAG_LANGUAGE, 0);
	}

	public void saveHasOpenedMultiLanguage(boolean opened) {
		mSharedPreferences.edit().putBoolean(TAG_OPENED_MULTI_LANGUAGE, opened).commit();
	}

	public boolean getHasOpenedMultiLanguage() {
		return mSharedPreferences.getBoolean(TAG_OPENED_MULTI_LANGUAGE, false);
	}

	public void saveIsFromLoginActivity(boolean fromLogin) {
		mSharedPreferences.edit().putBoolean(TAG_FROM_LOGIN, fromLogin).commit();
	}

	public boolean getIsFromLoginActivity() {
		return mSharedPreferences.getBoolean(TAG_FROM_LOGIN, false);
	}
}
