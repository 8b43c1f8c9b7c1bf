/*
 * Keeps one shared list of open activities in the order they were added. Callers can finish all of
 * them, all but the newest, all but MainActivity, or only certain screens. Each list method locks
 * the single instance and loops over a copy, so finishing or removing entries does not break the
 * loop. The static part picks a window background from one stored index, "bgimg", and doChangeBkg
 * repaints every listed activity with it.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MainActivity;
import com.calvivik.view.MessageSearchActivity;
import com.calvivik.view.MessageSearchMoreActivity;
import com.calvivik.view.MessageSearchResultActivity;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的页面栈（用于退出、切换账号时关闭页面）和页面背景的切换。
 */
public class AppClose {

	/** 内置背景图；之后是 bgPaths 里的自定义背景文件，"bgimg" 里存两者合起来的序号 */
	public static int[] resIds = new int[] { R.drawable.accout__main_bg, R.drawable.accout_second_bg };
	/**
	 * Filled only by loadBgPaths when the class loads, so images added to the folder later are not
	 * seen; the order is whatever File.listFiles returns, which it does not guarantee.
	 */
	public static List<String> bgPaths = new ArrayList<String>();

	private static AppClose instance;
	private final ArrayList<Activity> activitys = new ArrayList<Activity>();

	static {
		loadBgPaths();
	}

	private AppClose() {
	}

	public static synchronized AppClose getInstance() {
		if (instance == null) {
			instance = new AppClose();
		}
		return instance;
	}

	public synchronized void Add(Activity activity) {
		if (activity != null && !activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	public synchronized void Remove(Activity activity) {
		activitys.remove(activity);
	}

	/** 关闭所有页面 */
	public synchronized void Close() {
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, including activities that were already finishing, so the list
		// keeps no reference to them.
		activitys.clear();
	}

	/** 关闭除最上面一个之外的所有页面 */
	public synchronized void CloseOther() {
		if (activitys.isEmpty()) {
			return;
		}
		// The last added entry counts as the top whether or not it is already finishing;
		// afterwards the list holds only that entry.
		Activity top = activitys.get(activitys.size() - 1);
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			if (activity != top && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activitys.clear();
		activitys.add(top);
	}

	/** 回到主页面：关闭主页面之上的所有页面 */
	public synchronized void closeExceptMain() {
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			if (!(activity instanceof MainActivity)) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
				// Removed even when it was already finishing, so only MainActivity instances stay
				// in the list.
				activitys.remove(activity);
			}
		}
	}

	/** 关闭消息搜索的几个页面 */
	public synchronized void closeMsgSearchActivity() {
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			if (activity instanceof MessageSearchActivity || activity instanceof MessageSearchMoreActivity
					|| activity instanceof MessageSearchResultActivity) {
				activity.finish();
				activitys.remove(activity);
			}
		}
	}

	public synchronized void closeWorkCenterSettingActivity() {
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			if (activity instanceof WorkCenterSettingActivity) {
				activity.finish();
				activitys.remove(activity);
			}
		}
	}

	public synchronized Activity getCurrActivity() {
		// Walks from newest to oldest: with [A, B] where B is finishing, A is returned; an empty
		// or all-finishing list gives null.
		for (int i = activitys.size() - 1; i >= 0; i--) {
			Activity activity = activitys.get(i);
			if (activity != null && !activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	public synchronized ArrayList<Activity> getActivitys() {
		return new ArrayList<Activity>(activitys);
	}

	public synchronized int getAcyCount() {
		return activitys.size();
	}

	// ---------------- 背景 ----------------

	private static void loadBgPaths() {
		bgPaths.clear();
		// Only files directly in this folder and ending in .jpg, .jpeg or .png (any case) count;
		// subfolders are ignored, and a missing folder lists as null and leaves bgPaths empty.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.calvivik.view/bg");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName().toLowerCase();
				if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg"))) {
					bgPaths.add(f.getAbsolutePath());
				}
			}
		}
	}

	private static Drawable getBg(Activity activity, int index) {
		if (index >= 0 && index < resIds.length) {
			return activity.getResources().getDrawable(resIds[index]);
		}
		// Example: with two built-in images, index 3 becomes fileIndex 1, the second path in
		// bgPaths; a negative or too large index gives null.
		int fileIndex = index - resIds.length;
		if (fileIndex >= 0 && fileIndex < bgPaths.size()) {
			return BitmapDrawable.createFromPath(bgPaths.get(fileIndex));
		}
		return null;
	}

	/** 按 "bgimg" 给页面设置背景 */
	public static void setCurrentBg(Activity activity) {
		if (activity == null || EMobileApplication.mPref == null) {
			return;
		}
		// Default 0 is the first built-in image; a null drawable (bad index or unreadable file)
		// leaves the window background unchanged.
		Drawable bg = getBg(activity, EMobileApplication.mPref.getInt("bgimg", 0));
		if (bg != null) {
			activity.getWindow().setBackgroundDrawable(bg);
		}
	}

	/** 选中新背景：保存序号并换掉所有打开页面的背景 */
	public static void doChangeBkg(int position) {
		EMobileApplication.mPref.edit().putInt("bgimg", position).commit();
		// getActivitys returns a copy, so the repaint loop runs without holding the list's lock.
		for (Activity activity : getInstance().getActivitys()) {
			setCurrentBg(activity);
		}
	}
}
