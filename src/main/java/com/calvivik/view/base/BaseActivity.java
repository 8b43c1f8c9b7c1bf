/*
 * Common base for the app's screens. It wraps each layout in a FrameLayout under a coloured strip
 * the height of the status bar, and tracks when the app leaves the foreground so the next onResume
 * can ask for a pattern unlock or a face check. It also offers shared helpers for async work,
 * progress dialogs, device values and saving files. loginOut does network teardown through
 * EMobileTask, then clears stored login state in the callback and opens LoginActivity.
 * checkVersion fetches upgrade data on a thread and posts it to handler, which shows
 * UpdateDialogFragment; downLoadFun then downloads the package, checks its signature against the
 * installed app and starts the installer.
 */
package com.calvivik.view.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.LoginActivity;
import com.calvivik.view.MainActivity;
import com.calvivik.view.R;
import com.calvivik.view.WelcomeActivity;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.dialog.ISimpleDialogListener;
import com.calvivik.view.dialog.UpdateDialogFragment;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.task.AsyncCallable;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.task.ProgressCallable;
import com.calvivik.view.upgrade.DownLoadManager;
import com.calvivik.view.upgrade.UpdataInfo;
import com.calvivik.view.upgrade.UpdataInfoParser;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.LockPatternUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationKey;
import io.rong.imlib.RongIMClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The lint check is suppressed because handler and downLoadHandler are anonymous Handler
 * subclasses, and each holds a reference to this activity.
 */
@SuppressLint("HandlerLeak") 
public class BaseActivity extends FragmentActivity implements
		ISimpleDialogListener,RongIMClient.ConnectionStatusListener {
	
	/**
	 * Root container, created only when canUseStatueBar() is true. The strip is added first, and
	 * every content view is inserted at index 0, so the strip, as the later child, draws over the
	 * content.
	 */
	public FrameLayout group;
	/**
	 * The dialog created by showProgrssDialog. Any earlier one is dismissed before it is replaced,
	 * so only one is tracked.
	 */
	public Dialog progressDialog;
	protected SharedPreferences mPref;
	protected EMobileHttpClient mClient;
	protected Resources mR;
	public LockPatternUtils mLockPatternUtils;
	/**
	 * Static, so it is shared by every screen. It is set when the app goes to the background with
	 * isOpenLocked on, and it is cleared by the onResume that opens the lock screen.
	 */
	public static boolean shouldOpenLock;
	/**
	 * Static. It is set on backgrounding when the server-and-user-specific useFaceVertify
	 * preference is on. It makes onResume launch face verification with request code 3210, and it
	 * is cleared when that result comes back.
	 */
	public static boolean shouldOpenFaceVertiviy;
	/** Cleared when a new login (account, company or language switch) restarts MainActivity. */
	public static boolean isUpdataDialogShowLestOnce;
	protected InputMethodManager imm;
	private TelephonyManager tm;
	
	/**
	 * All four fields stay null until initCAClass runs; getCert reads certSupport without a null
	 * check.
	 */
	public PNXClientContext pnxClientContext;          //PNX客户端上下文
	public CertSupport certSupport;                    //证书支持接口
	public AuthenticationSupport authenticationSupport;//认证功能支持接口
	public AuthAskSupport authAskSupport;              //免信用挑战功能支持接口

	/**
	 * Null unless canUseStatueBar() was true in onCreate, so the public strip setters below check
	 * it first.
	 */
	private View statusBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // 被系统恢复时，重新从欢迎页启动
        if (savedInstanceState != null) {
            // The restore path starts WelcomeActivity with no animation, closes through AppClose
            // and exits the process, returning before super.onCreate, so nothing from the killed
            // state is rebuilt.
            overridePendingTransition(R.anim.none, R.anim.none);
            startActivity(new Intent(this, WelcomeActivity.class));
            AppClose.getInstance().Close();
            System.exit(0);
            return;
        }
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);

		// Registers this activity with AppClose before anything else; finish() removes it again.
		AppClose.getInstance().Add(this);

		super.onCreate(savedInstanceState);
		// The strip and group must exist before returnedOnCreate and any subclass setContentView
		// call, because the setContentView overrides add views into group.
		if (canUseStatueBar()) {
			group = new FrameLayout(getApplicationContext());
			statusBarView = createStatusBar();
			group.addView(statusBarView);
			super.setContentView(group, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			// Makes the strip visible; setContentView later reads that visibility to decide
			// whether the content fits system windows.
			setTranslucentStatus(true);
		}
		
		mLockPatternUtils = new LockPatternUtils(this);
		mR = getResources();
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A protected hook that fills mPref and mClient from the application. It runs before the
		// home-key receiver is registered.
		returnedOnCreate(savedInstanceState);
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which reports home, recents, lock and assist;
		// onDestroy unregisters it.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// On API 21 and above, every screen except WelcomeActivity gets the light device theme
		// without an action bar.
		if(!(this instanceof WelcomeActivity)){
			if (Build.VERSION.SDK_INT >= 21) {
				setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
			}
		}

	}


	/**
	 * The layout is inflated with group supplying layout params but is not attached, and
	 * setContentView(View) then places it under the strip. Any view with id head_layout is tinted
	 * with the configured nav colour; the try also absorbs the failure when Constants.config is
	 * still null.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (canUseStatueBar()) {
			View view = getLayoutInflater().inflate(layoutResID,group,false);
			setContentView(view);
		}else {
			super.setContentView(layoutResID);
		}
		try {
			View head_layout = findViewById(R.id.head_layout);
			if (head_layout != null) {
				head_layout.setBackgroundColor(Constants.config.navcolor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(View view) {
		// Passes null params, so the three-argument override adds the view with whatever params it
		// already carries.
		if (canUseStatueBar()) {
			setContentView(view,null);
		}else {
			super.setContentView(view);
		}
	}

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// On API 19 and above, the content fits system windows only while the strip is visible, so
		// it is padded below the translucent status bar instead of drawn under it.
		if (canUseStatueBar()) {
			if (params == null) {
				group.addView(view,0);
			}else {
				group.addView(view,0,params);
			}
			if (Build.VERSION.SDK_INT >= 19) {
				if(statusBarView.getVisibility() ==View.VISIBLE){
					view.setFitsSystemWindows(true);
				}else {
					view.setFitsSystemWindows(false);
				}
			}
		}else {
			super.setContentView(view,params);
		}
	}
	
	 public boolean canUseStatueBar(){
		return ActivityUtil.canUseStatueBar();
	}
    private View createStatusBar() {
        // A full-width plain View as tall as getStatusHeight(). It uses the configured nav colour,
        // or a fixed colour when config is not loaded yet.
        View statusBarView = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusHeight());
		statusBarView.setBackgroundColor(Constants.config==null?Color.parseColor("#017afd"): Constants.config.navcolor);
        statusBarView.setLayoutParams(layoutParams);
        return statusBarView;
    }
  
    
    public void setStatusBarColorBg(int color){
		// This setter and the two after it do nothing when the strip was never created.
		if (statusBarView != null) {
			statusBarView.setBackgroundColor(color);
		}
	}
	public void setStatusBarBackGround(int resId){
		if (statusBarView != null) {
			statusBarView.setBackgroundResource(resId);
		}
	}
	public void setStatusBarAlpha(float alpha) {
		if (statusBarView != null) {
			statusBarView.setAlpha(alpha);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		// Only called once statusBarView exists. The translucent flag is toggled only on API 19
		// and above, but the strip's visibility follows on at every level.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			if (Build.VERSION.SDK_INT >= 19) {
				winParams.flags |= bits;
			}
			statusBarView.setVisibility(View.VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= 19) {
				winParams.flags &= ~bits;
			}
			statusBarView.setVisibility(View.GONE);
		}
	}

	public void loginOut() {
		// LoginActivity never logs itself out. The Callable handed to EMobileTask unregisters
		// push, sends the server logout, closes XMPP and drops cached Rong notifications. Each
		// step is in its own try so that one failure does not skip the rest. The success callback
		// then wipes local state and opens LoginActivity.
		if (this instanceof LoginActivity)
			return;
		// Cleared before the task starts, so the flag is already false while teardown runs.
		Constants.hasPCLoginStatus = false;
		EMobileTask.doAsync(this, null, getString(R.string.loging_out),new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				try {
					if(Constants.config!=null && Constants.config.isOpenfireModule){
						XmppClient.getInstance().unRegisterPush(new OnMessageSendStatueCallBack() {
							@Override
							public void onFailed(String errorStr, Object arg) {
							}
							
							@Override
							public void onScuccess(String iqResStr, Object arg) {
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				EMobileHttpClient.sendLogOutWithOutThread();
				try {
					if(Constants.config != null && Constants.config.isOpenfireModule && XmppConnection.getConnection() != null){
						XmppConnection.closeConnection();
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Builds each ConversationKey from a cached conversation id and the value
					// stored for it, then removes that key from Rong's notification cache.
					Iterator<String> its = EMobileApplication.cacheNotNotifyData.keySet().iterator();
					while (its.hasNext()) {
						String conversationId = its.next();
						ConversationKey conversationKey = ConversationKey.obtain(conversationId, EMobileApplication.cacheNotNotifyData.get(conversationId));
						RongContext.getInstance().mNotificationCache.map.remove(conversationKey.getKey());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				try {
					// RongIM is disconnected in the callback, after the Callable has finished; its
					// result is not checked.
					if (RongIM.getInstance()!=null) RongIM.getInstance().disconnect(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(EMobileApplication.conversationCacheData!=null)
					EMobileApplication.conversationCacheData.clear();
				EMobileApplication.NotCareIdCache.clear();
				EMobileApplication.cacheNotNotifyData.clear();
				SharedPreferences mPref = EMobileApplication.mPref;
				// The push status is copied into the push_Status file before the same preference
				// is blanked further down.
				String data = mPref.getString("pushStatus", "");
				try {
					ObjectToFile.writeObject(data, "push_Status");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Removes the preference whose key is the stored ryudid value, not the ryudid
				// entry itself.
				String name = mPref.getString("ryudid", "");
				mPref.edit().remove(name).commit();
				// This editor uses the activity's mPref, which returnedOnCreate takes from
				// EMobileApplication.mPref. All of the flags below land together in one commit().
				SharedPreferences.Editor editor = BaseActivity.this.mPref.edit();
                editor.putBoolean("autoLogin", false);
				editor.putBoolean("encryptpassword", false);
				editor.putBoolean("hasLogined", false);
				editor.putBoolean("isLoginOut", true);

				EMobileApplication.mApplication1.setPassWord("");
				editor.putString("save_app_key", "");

				editor.remove("exit_app");
				editor.putString("pushStatus", "");
				editor.commit();
				Constants.hasCustomMoudel = false;
				// Other tracked activities are closed before LoginActivity starts and this one
				// finishes.
				AppClose.getInstance().CloseOther();
				NotificationManager mNM = (NotificationManager) BaseActivity.this
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNM.cancelAll();
				// removeAllCookies followed by flush writes the cookie removal to storage, so
				// WebViews after logout start without the old session.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookies(null);
				cookieManager.flush();
				EMobileApplication.mApplication1.clearLoginInfo();
				Intent intent = new Intent(BaseActivity.this,
						LoginActivity.class);
				// shouldAutoPass is read from the application preferences, which the edits above
				// leave unchanged.
				intent.putExtra("shouldAutoPass",
				EMobileApplication.mPref.getBoolean("shouldAutoPass", false));

				startActivity(intent);
				BaseActivity.this.finish();
				Log.i("LoginOut", "BaseActivity loginOut: "+BaseActivity.this);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception result) {
			}
		}, false,true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so that analytics sees each foreground
		// period.
		MobclickAgent.onPause(this);
	}

	//获取当前语言
	public String getLan() {
		return getLanguage();
	}
	/**
	 * 在onCreate中调用
	 */
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// Always returns true. ADJUST_RESIZE shrinks the window when the keyboard appears, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		mPref = EMobileApplication.mPref;
		mClient = EMobileApplication.mClient;
		// 设置 Activity布局和界面更新软键盘不影响布局
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return true;
	}

	// 输入法隐藏和显示
	public void hideOrShowSoftInput(boolean show, EditText editText) {
		// imm is set in onCreate, so calling this earlier throws.
		if (show)
			imm.showSoftInput(editText, 0);
		else
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the try.
		try {
			if (mHomeKeyEventReceiver != null)
				unregisterReceiver(mHomeKeyEventReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The keyboard is hidden while a focused window token still exists. Then AppClose drops
		// this activity, and the reverse slide is applied after super.finish(), which is when
		// overridePendingTransition takes effect.
		try {
			if (imm != null && imm.isActive()) {
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppClose.getInstance().Remove(this);
		super.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	// toast显示
	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	public <T> void doAsync(Callable<T> callable, Callback<T> callback,
			Callback<Exception> errCallback, boolean isCDialog,String message) {
		// Passes a null title, and the caller's isCDialog as the last argument.
		EMobileTask.doAsync(this, null,
				message, callable, callback, errCallback, false,isCDialog);
	}
	
	public <T> void doAsync(CharSequence title, CharSequence message,
			Callable<T> callable, Callback<T> callback,boolean isCDialog) {
		EMobileTask.doAsync(this, title, message, callable, callback, null,
				false,isCDialog);
	}
	
	public <T> void doAsync(int title, int message, Callable<T> callable,
			Callback<T> callback) {
		// Same as the five-argument form, with no error callback.
		this.doAsync(title, message, callable, callback, null);
	}
	public <T> void doAsync(int title, int message, Callable<T> callable,
			Callback<T> callback, Callback<Exception> errCallback) {
		EMobileTask.doAsync(this, title, message, callable, callback,
				errCallback);
	}

	/**
	 * Forwards a ProgressCallable, so EMobileTask can report progress with the given message
	 * resource.
	 */
	public <T> void doProgressAsync(int message,
			ProgressCallable<T> callable, Callback<T> callback,
			Callback<Exception> errCallback) {
		EMobileTask.doProgressAsync(this, message, callable, callback,
				errCallback);
	}

	public <T> void doAsync(int title, int message,
			AsyncCallable<T> asyncCallable, Callback<T> callback,
			Callback<Exception> errCallback) {
		EMobileTask.doAsync(this, title, message, asyncCallable, callback,
				errCallback);
	}

	// 版本名
	public String getVersionName() throws Exception {
		// Throws when the package lookup fails. The upgrade check compares this string exactly
		// with the server's version.
		return getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	}
	

	public String getDeviceId_2() {
		// Returns Build.SERIAL when READ_PHONE_STATE is not granted, or when TelephonyManager
		// returns no id.
		if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return Build.SERIAL;
		}
		String deviceId = tm.getDeviceId();
		return deviceId == null ? Build.SERIAL : deviceId;
	}
	
	@SuppressLint("MissingPermission")
	public String getToken() {
		// Uses the TelephonyManager that was fetched in onCreate.
		return tm.getSimSerialNumber();
	}

	// sdk版本
	public int getAndroidSDKVersion() {
		// Parses the string Build.VERSION.SDK; for example "28" gives 28. An unparsable value
		// leaves 0.
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	// sdk版本id
	public String getClientOs() {
		return android.os.Build.ID;
	}

	// sdk版本Release
	public String getClientOsVer() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getSDPath() {
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取跟目录
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public void delFiles(String path) {
		// Deletes only the direct children, then the folder. File.delete removes only empty
		// directories, so a non-empty subfolder keeps both itself and the parent. A missing path
		// or a plain file is ignored.
		File file = new File(path);

		if (file.exists() && file.isDirectory()) {

			if (file.listFiles().length > 0) {
				File[] list = file.listFiles();
				for (File f: list) {
					f.delete();
				}
			}
			file.delete();
		}
	}
	public File saveBitmapToSdCard(Bitmap bitmap, String path,
			String bitmapName) {
		FileOutputStream b = null;
		File img ;
		// path is appended directly to the storage root, so it needs a leading separator. For
		// example, "/pics/" and "a" give root/pics/a.png. Empty values fall back to the app image
		// folder and temp_image. Null is returned when there is no storage or the write fails.
		String file_path = getSDPath();
		if (file_path == null) {
			DisplayToast("No SDCard!");
			return null;
		}
		if (path != null && !"".equals(path)) {
			file_path += path;
		}else {
			file_path += "/Android/data/com.calvivik.view/image/";
		}
		if (bitmapName==null || "".equals(bitmapName)) {
			bitmapName ="temp_image";
		}
		File file = new File(file_path);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}

		img = new File(file_path, bitmapName + ".png");
		if (!img.exists()) {
			try {
				img.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			b = new FileOutputStream(img);				 
			// PNG is lossless, so the quality value of 50 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, b);
			b.flush();
			b.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Once writing is attempted, the bitmap is recycled even on failure, so callers must
			// not draw it afterwards.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return img;
	}
	
	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		// With nonRoot true, the face and lock flags are armed from preferences, so the next
		// onResume challenges the user. With false, both flags are cleared. In both cases, pushes
		// are marked to show in the notification bar while the app is in the background.
		if(nonRoot){
			if(mPref!=null&&mPref.getBoolean(ActivityUtil.getServerAndUserString()+"useFaceVertify", false))
				shouldOpenFaceVertiviy =  true;
			else
				shouldOpenFaceVertiviy =  false;
			if(mPref!=null&&mPref.getBoolean("isOpenLocked", false))
				setShouldOpenLock(true);
			else	
				setShouldOpenLock(false);
		}else{
			setShouldOpenLock(false);
			shouldOpenFaceVertiviy = false;
		}
		Constants.pushShouldShowInPushBar = true;
		return super.moveTaskToBack(nonRoot);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3210 is the face check launched by onResume. Other codes, and 3210 results that are
		// not RESULT_OK, go to super.
		if(android.app.Activity.RESULT_OK == resultCode && requestCode==3210 && data != null){
			// Cleared first, because onActivityResult runs before onResume and would otherwise
			// relaunch the check.
			shouldOpenFaceVertiviy = false;
			if(!data.getBooleanExtra("isSuccess", false)){
				final int vertifyFailedCount =  data.getIntExtra("vertifyFailedCount", 0);
				final int liveFailedCount =  data.getIntExtra("liveFailedCount", 0);
				// vertifyFailedCount 1 shows the compare-failed dialog, and liveFailedCount from 1
				// to 3 shows the timeout dialog. For example, (0, 2) gives the timeout dialog,
				// while (0, 0) or (2, 5) logs out at once. Retry passes both counts back into
				// openFaceVertify, so the tallies carry over.
				if(vertifyFailedCount != 1 && (liveFailedCount < 1 || liveFailedCount > 3))
					loginOut();
				else{
					AlertDialog alertDialog = new AlertDialog(this);
					alertDialog.builder();
					if(vertifyFailedCount == 1)
						alertDialog.setMsg(getString(R.string.face_compare_failed));
					else
						alertDialog.setMsg(getString(R.string.operation_timo_out));
					alertDialog.setTitle(getString(R.string.tip));
					alertDialog.setCancelable(false);
					alertDialog.setNegativeButton(getString(R.string.to_login_page),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loginOut();
						}
					});
					alertDialog.setPositiveButton(getString(R.string.try_again),new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityUtil.openFaceVertify(BaseActivity.this, 3210,null,vertifyFailedCount,liveFailedCount);
						}
					});
					alertDialog.show();
				}
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registers this activity as the RongIM connection listener each time it comes to the
			// front; onChanged ignores the events.
			if (RongIM.getInstance()!=null && RongIM.getInstance().getRongIMClient() != null) {
				RongIM.getInstance().setConnectionStatusListener(this);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// The face check takes precedence over the pattern lock. Both are skipped on
		// WelcomeActivity and LoginActivity.
		if(BaseActivity.shouldOpenFaceVertiviy && !(this instanceof WelcomeActivity) && !(this instanceof LoginActivity)){
			ActivityUtil.openFaceVertify(this,3210,null,0,0);
		}else if(shouldOpenLock()){
			if (mLockPatternUtils!=null&&mLockPatternUtils.savedPatternExists()&&
					!(this instanceof WelcomeActivity) && 
					!(this instanceof LoginActivity)) {
				// The lock screen is WelcomeActivity in lock mode. The flag is cleared right
				// after, so the lock opens only once per background trip, and only when a pattern
				// is saved.
				Intent intent =new Intent(this,WelcomeActivity.class);
				intent.putExtra("isLockMode", true);
				startActivity(intent);
				setShouldOpenLock(false);
			}
		}
		// Pushes are kept out of the notification bar while a screen is in front.
		Constants.pushShouldShowInPushBar = false;
		MobclickAgent.onResume(this);
	}
	
	public boolean shouldOpenLock() {
		return shouldOpenLock;
	}
	
	public void setShouldOpenLock(boolean shouldOpenLock) {
		BaseActivity.shouldOpenLock = shouldOpenLock;
	}

	/**
	 * The reasons home, recents, lock and assist all count as leaving the app. Any other reason,
	 * or a missing one, clears both flags. On Welcome and Login screens, both flags are also
	 * cleared.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";//最近键
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";// 锁屏
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				boolean onHome = false;
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					Constants.pushShouldShowInPushBar = true;
					onHome = true;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					Constants.pushShouldShowInPushBar = true;
					onHome = true;
				} else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_LOCK)){
					Constants.pushShouldShowInPushBar = true;
					onHome = true;
				} else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_ASSIST)) {
					Constants.pushShouldShowInPushBar = true;
					onHome = true;
				}
				if(onHome && mPref!=null&&mPref.getBoolean("isOpenLocked", false) && !(BaseActivity.this instanceof WelcomeActivity) && !(BaseActivity.this instanceof LoginActivity)){
					setShouldOpenLock(true);
				}else{
					setShouldOpenLock(false);
				}
				if(onHome && mPref!=null&&mPref.getBoolean(ActivityUtil.getServerAndUserString()+"useFaceVertify", false) && 
						(!(BaseActivity.this instanceof WelcomeActivity) && !(BaseActivity.this instanceof LoginActivity))){
					shouldOpenFaceVertiviy =  true;
				}else{
					shouldOpenFaceVertiviy =  false;
				}
			}
		}
	};
	
	public void checkVersion() {
		// Starts the check on a new thread each time it is called; results come back through
		// handler.
		new Thread(new CheckVersionTask()).start();
	}

	public void checkVersion2() {
		new Thread(new CheckVersionTask()).start();
	}

	/**
	 * Written by handler on message 1. downLoadApk takes the package URL from it when it is set.
	 */
	protected UpdataInfo info;
	/**
	 * Created during construction, so it runs on the main thread. Message 1 carries the raw
	 * response text, 2 marks a failed check and does nothing, and 3 shows the download-failure
	 * toast. Messages that arrive after finish or destroy are dropped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (isFinishing()) {
				return;
			}
			if (Build.VERSION.SDK_INT >= 17 && isDestroyed()) {
				return;
			}
			switch (msg.what) {
			case 1:
				try {
					info = UpdataInfoParser.getUpdataInfo(msg.obj.toString(),getResources());
					String version = getVersionName();
					// On MainActivity, a version mismatch always shows the dialog with true. On
					// other screens a mismatch shows it only while isFirstClick is false and then
					// sets it; a match shows the dialog with false.
					if(BaseActivity.this instanceof MainActivity){
						if (!info.getVersion().equals(version)) {
							UpdateDialogFragment.show(BaseActivity.this, true);
						}
					}else{
						if (!info.getVersion().equals(version)) {
							if(!isFirstClick){
								isFirstClick = true;
								UpdateDialogFragment.show(BaseActivity.this, true);
							}
						} else {
							UpdateDialogFragment.show(BaseActivity.this, false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				break;
			case 3:
				DisplayToast(getResources().getString(R.string.download_fail));
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Blocks repeated update dialogs on non-main screens until firstClick() resets it.
	 */
	private boolean isFirstClick;

	public class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			try {
				// Returns at once when serverVersion is blank, and no message is posted.
				if(StringUtils.isBlank(Constants.serverVersion))
					return;
				// The client id depends on config.isInner.
				String master = "androidmobileruijikafei";
				if (Constants.config!=null && Constants.config.isInner) {
					master = "androidmobilerong";
				}
				if(StringUtil.isEmpty(Constants.serverVersion) && Constants.config!=null && !StringUtil.isEmpty(Constants.config.version)){
					Constants.serverVersion = Constants.config.version;
				}
				// The model and SDK are URL-encoded with the platform default charset;
				// serverVersion is inserted as it is.
				String url = com.talrivex.env.DomainConfig.getUpdateUrl() + "/clientupgrade.do?clientid=" + master
						+ "&serverVersion=" + Constants.serverVersion + "&model="
						+ URLEncoder.encode(Build.MODEL) + "&clientOSVersion="
						+ URLEncoder.encode(Build.VERSION.SDK);
				InputStream is = EMobileApplication.mClient
						.getHttpEntity(url).getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				JSONObject json = JSonUtil.paraJsonObject(sb.toString());
				// When the server version differs from the installed one, a non-blank log URL is
				// saved as download/log.txt, and a blank one deletes any old log.txt.
				if (!ActivityUtil.isNull(ActivityUtil.getDataFromJson(json, "version"))){
					if(!getVersionName().equals(JSonUtil.getString(json,"version"))){
						String logUrl = JSonUtil.getString(json,"log");
						if(StringUtils.isBlank(logUrl)){
							File logFile = new File(Environment.getExternalStorageDirectory()+"/Android/data/com.calvivik.view/download/log.txt");
							if(logFile.exists()){
								logFile.delete();
							}
						}else{
							FileOutputStream fos = null;
							BufferedInputStream bis = null;
							try {
								URL url2 = new URL(logUrl);
								URLConnection conn = url2.openConnection();
								conn.connect();
								InputStream is3 = conn.getInputStream();
								File sdcard = Environment.getExternalStorageDirectory();
								File dir = new File(sdcard.getAbsolutePath() + "/Android/data/com.calvivik.view/download/");
								if (!dir.exists()) {
									dir.mkdirs();
								}
								File logFile = new File(dir, "log.txt");
								fos = new FileOutputStream(logFile);
								bis = new BufferedInputStream(is3);
								byte[] buffer2 = new byte[1024];
								int len2;
								while ((len2 = bis.read(buffer2)) != -1) {
									fos.write(buffer2, 0, len2);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}finally {
								try {
									if(fos!=null)
										fos.close();
									if(bis!=null)
										bis.close();
									if(is!=null)
										is.close();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				}
				// The full text is posted whether or not the versions differ; the handler parses
				// it and compares again.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = sb.toString();
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void firstClick(){
		// Lets the next mismatch found by a non-main screen show the update dialog again.
		isFirstClick = false;
	}

	@Override
	public void downLoadFun() {
		// Uses info, which is set only after a successful check reaches handler.
		downLoadApk(info.getUrl());

	}

	protected void downLoadApk(final String downLoadUrl) {
		// The dialog cannot be cancelled and stays up until downLoadHandler receives 2.
		// DownLoadManager gets that handler: message 1 sets the percent from arg1 and the size
		// text from obj, and message 2 dismisses.
		final Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
		View view = View.inflate(this, R.layout.down_load_layout, null);
		final ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.progressBar);
		final TextView percent = (TextView) view
				.findViewById(R.id.percenter);
		final TextView size = (TextView) view.findViewById(R.id.size);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		@SuppressLint("HandlerLeak")
		final Handler downLoadHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					progressBar.setProgress(msg.arg1);
					percent.setText(msg.arg1 + "%");
					if(msg.obj != null){
						size.setText(msg.obj.toString());
					}
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}
		};
		(new Thread() {
			public void run() {
				try {

					String downloadUrl = null;
					if (info == null) {
						// Without info, the server is asked with a fixed client id for JSON whose
						// "url" field gives the package. A non-blank downLoadUrl replaces that
						// query URL.
						String url = com.talrivex.env.DomainConfig.getUpdateUrl() + "/clientupgrade.do?clientid=androidmobile";
						if(!StringUtils.isBlank(downLoadUrl)){
							url = downLoadUrl;
						}
						URL url2 = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) url2
								.openConnection();
						conn.setConnectTimeout(5000);
						InputStream is = conn.getInputStream();
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line;
						try {
							while ((line = br.readLine()) != null) {
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						JSONObject json = StringUtil.String2Json(sb.toString());
						downloadUrl = json.getString("url");
					} else {
						downloadUrl = info.getUrl();
					}
					File file = DownLoadManager.getFileFromServer(downloadUrl,
							downLoadHandler);
					// A package that fails the check is deleted and an IOException is thrown, so
					// the catch reports failure through handler's message 3 and closes the dialog.
					if (!hasSameSignature(file)) {
						if (file != null) {
							file.delete();
						}
						throw new IOException("Downloaded package does not match the installed application signature");
					}
					// Waits 3000 ms before starting the installer; the progress dialog is closed
					// only after the install intent is sent.
					Thread.sleep(3000);
					installApk(file);
					downLoadHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
					downLoadHandler.sendEmptyMessage(2);
				}
			};
		}).start();
	}

	private boolean hasSameSignature(File file) throws PackageManager.NameNotFoundException {
		// False for a missing file, an unreadable archive, a different package name or empty
		// signature lists. The signatures are compared as sets, so order is ignored: {A} matches
		// {A}, while {A,B} does not match {A}.
		if (file == null || !file.exists()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		if (own.signatures == null || own.signatures.length == 0) {
			return false;
		}
		return new HashSet<Signature>(Arrays.asList(archive.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
	}

	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// From API 24, a file URI cannot be passed to another app, so a FileProvider content URI
		// is used with read permission granted to the installer.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			Uri apkPathUri = FileProvider.getUriForFile(this,"com.calvivik.view.fileProvider",file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkPathUri,"application/vnd.android.package-archive");;
		}else{
			intent.setDataAndType( Uri.fromFile(file),"application/vnd.android.package-archive");
		}
		startActivity(intent);
	}
	
	public void showProgrssDialog(String title, String content){
		try {
			// Skipped while finishing, to avoid showing a dialog on a closing window. Any current
			// dialog is closed first.
			if(isFinishing())
				return;
			dismissProgrssDialog();
			progressDialog = ActivityUtil.createProgressDialog(this, title, content, true, false);
			progressDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void dismissProgrssDialog(){
		try {
			if(progressDialog != null && progressDialog.isShowing()){
				// cancel() also fires any cancel listener; the dismiss() after it covers dialogs
				// whose cancel does not close them.
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取状态栏高度
	 * 
	 * @return
	 */
	public int getStatusHeight(){
		// Looks up the system status_bar_height dimension. It returns 0 when that dimension does
		// not exist, which makes the strip zero height.
		int statusHeight = 0;
		int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusHeight = this.getResources().getDimensionPixelSize(resourceId);
		}
		return statusHeight;
	}

	/**
	 *
	 * 是否存在CA证书
	 * @return
	 */
	public boolean isHaveCACert(){
		// Gives false both when there are no certificates and when getCert failed and returned
		// null.
		List<CertEntry> cert = getCert();
		if (cert == null || cert.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 得到证书
	 *
	 */
	public List<CertEntry> getCert() {
		// Needs initCAClass first. A PNXClientException is logged and returns null.
		List<CertEntry> certList=null;
		try {
			certList = certSupport.getCertList();
		} catch (PNXClientException e) {
			e.printStackTrace();
		}
		return certList;
	}

	/**
	 *
	 * CA
	 * 初始化证书
	 */
	public void initCAClass(){
		// If keystore initialisation fails, a toast is shown, but the three support objects are
		// still created from the context.
		pnxClientContext = PNXClientContext.getInstance(this);
		try {
			pnxClientContext.initKeyStore("STORAGEAREA", "");
		} catch (PNXClientException e) {
			e.printStackTrace();
			Toast.makeText(this, "初始化证书失败", Toast.LENGTH_SHORT).show();
		}
		certSupport = pnxClientContext.createCertSupport();
		authenticationSupport = pnxClientContext.createAuthenticationSupport();
		authAskSupport = pnxClientContext.createAuthAskSupport();
	}

	/**
	 * These callbacks do nothing here; subclasses that need dialog buttons or Rong connection
	 * changes override them.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {}
	
	@Override
	public void onChanged(ConnectionStatus connectionStatus) {
	}


}
