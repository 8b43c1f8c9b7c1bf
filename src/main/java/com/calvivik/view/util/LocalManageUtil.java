/*
 * A stored selection index drives everything: 1, 2 and 3 pick simplified Chinese, traditional
 * Chinese and English, and any other value follows the system locale. saveSelectLanguage stores
 * the index and applies it at once to the application's resource configuration.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 应用内语言：保存选择、取对应的 Locale、把它设到资源上。
 */
public class LocalManageUtil {

	/**
	 * Indexed by the stored selection, so this order must match the cases in getSetLanguageLocale;
	 * an out-of-range index shows the first name.
	 */
	private static final String[] NAMES = { "跟随系统", "简体中文", "繁體中文", "English" };

	/** 选中语言的显示名（与语言切换页的名字一致） */
	public static String getSelectLanguage(Context context) {
		int select = SPUtil.getInstance(context).getSelectLanguage();
		if (select < 0 || select >= NAMES.length) {
			select = 0;
		}
		return NAMES[select];
	}

	public static Locale getSystemLocale() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android 7.0 on, the first entry of the user's locale list is used.
			return LocaleList.getDefault().get(0);
		}
		return Locale.getDefault();
	}

	/** 选中语言对应的 Locale，"跟随系统"时为系统语言 */
	public static Locale getSetLanguageLocale(Context context) {
		switch (SPUtil.getInstance(context).getSelectLanguage()) {
		case 1:
			return Locale.SIMPLIFIED_CHINESE;
		case 2:
			return Locale.TRADITIONAL_CHINESE;
		case 3:
			return Locale.ENGLISH;
		default:
			return getSystemLocale();
		}
	}

	public static void saveSelectLanguage(Context context, int select) {
		SPUtil.getInstance(context).saveLanguage(select);
		setApplicationLanguage(context);
	}

	/** 把选中的语言设到应用的资源上 */
	public static void setApplicationLanguage(Context context) {
		Resources resources = context.getApplicationContext().getResources();
		Configuration config = resources.getConfiguration();
		Locale locale = getSetLanguageLocale(context);
		// Sets both the older locale field and, from Android 7.0 on, the locale list, so code
		// reading either one sees the chosen language.
		config.locale = locale;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.setLocales(new LocaleList(locale));
		}
		// Only the application context's resources are updated here.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
