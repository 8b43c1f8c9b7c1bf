/*
 * Shows status-bar notifications for push text, clears them, and keeps a launcher badge count in
 * step with them. pushMessage and pushMessageAppKilled build the same notification; only
 * pushMessage first checks isRunningInFront. After building it, both raise the stored hwWindowNum
 * preference by one through updateHuaWeiWindowNum. setIsRunningInFront(true) cancels every
 * notification and resets the badge to 0. HuaWindowState caches, on first use, whether the badge
 * provider is called at all. huaWeiToken and xiaoMiRegist hold push registration ids that
 * PushRegisterIQ reads.
 */
package com.calvivik.view.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.service.NotifyingService;
import com.calvivik.view.util.StringUtil;

import java.lang.reflect.Method;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 消息推送管理器
 *
 */
public class PushManager {

	/**
	 * Created on the first getInstance call and shared by every caller in the process.
	 */
	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/**
	 * 弹出推送消息
	 *
	 * @param con
	 * @param message
	 */
	public synchronized void pushMessage(Context con, CharSequence message) {
		// A null message or the String "" produces neither a notification nor a badge change.
		if (message == null || "".equals(message))
			return;
		// While the flag is true nothing is shown and the badge is not raised; because the flag
		// starts true, setIsRunningInFront(false) must run before anything appears.
		if (isRunningInFront){
			return;
		}
		try{
			// A stored logged-out flag suppresses the notification; if reading the preference
			// throws, the method goes on and shows it.
			if (EMobileApplication.mPref.getBoolean("isLoginOut", false)){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// 在Android进行通知处理，首先需要重系统哪里获得通知管理器NotificationManager，它是一个系统Service。
		try {
			//点击跳转
			int NOTIFYID = (int) System.currentTimeMillis();
			Intent intent = new Intent("com.calvivik.view.service.NotifyingService");
			intent.setClass(con, NotifyingService.class);
			// Tapping the notification starts NotifyingService; FLAG_UPDATE_CURRENT reuses any
			// existing PendingIntent with the same request code and updates it.
			PendingIntent contentIntent = PendingIntent.getService(con, NOTIFYID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = null;

			// Builder.build() exists from API 16; lower levels fall back to the older
			// getNotification().
			if(Build.VERSION.SDK_INT>=16) {
			n=new Notification.Builder(con)
					.setSmallIcon(R.drawable.icon)//设置状态栏的通知图标
					.setTicker(message)//通知时在状态栏显示的内容
					.setContentTitle("Talrivex OA")//通知显示的标题
					.setContentText(message)// 通知的详细内容
					.setAutoCancel(true)//点击通知后，通知自动删除
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentIntent(contentIntent).build();//通知指向的页面
			}else{
				Notification.Builder b=new Notification.Builder(con);
				b.setSmallIcon(R.drawable.icon);//设置状态栏的通知图标
				b.setTicker(message);//通知时在状态栏显示的内容
				b.setContentTitle("Talrivex OA");//通知显示的标题
				b.setContentText(message);// 通知的详细内容
				b.setAutoCancel(true);//点击通知后，通知自动删除
				b.setDefaults(Notification.DEFAULT_ALL);
				b.setContentIntent(contentIntent);
				n=b.getNotification();
			}

			manager.notify(NOTIFYID, n); // 把声明的通知值付给通知管理器
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// The new count is the stored value plus one, so a stored 2 becomes 3; failures are
			// ignored, and the value is saved only if the badge call succeeds.
			int num=EMobileApplication.mPref.getInt("hwWindowNum",0)+1;
			getInstance().updateHuaWeiWindowNum(con,num);
		}catch (Exception exx){

		}
	}

	/**
	 * 弹出推送消息
	 *
	 * @param con
	 * @param message
	 */
	public synchronized void pushMessageAppKilled(Context con, CharSequence message) {
		// Same steps as pushMessage but without the isRunningInFront check, so text is shown even
		// while the app is in front; MessageReceiver calls it for non-JSON payloads.
		if (message == null || "".equals(message))
			return;

		try{
			if (EMobileApplication.mPref.getBoolean("isLoginOut", false)){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// 在Android进行通知处理，首先需要重系统哪里获得通知管理器NotificationManager，它是一个系统Service。
		try {
			//点击跳转
			int NOTIFYID = (int) System.currentTimeMillis();
			Intent intent = new Intent("com.calvivik.view.service.NotifyingService");
			intent.setClass(con, NotifyingService.class);
			PendingIntent contentIntent = PendingIntent.getService(con, NOTIFYID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = null;

			if(Build.VERSION.SDK_INT>=16) {
				n=new Notification.Builder(con)
						.setSmallIcon(R.drawable.icon)//设置状态栏的通知图标
						.setTicker(message)//通知时在状态栏显示的内容
						.setContentTitle("Talrivex OA")//通知显示的标题
						.setContentText(message)// 通知的详细内容
						.setAutoCancel(true)//点击通知后，通知自动删除
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(contentIntent).build();//通知指向的页面
			}else{
				Notification.Builder b=new Notification.Builder(con);
				b.setSmallIcon(R.drawable.icon);//设置状态栏的通知图标
				b.setTicker(message);//通知时在状态栏显示的内容
				b.setContentTitle("Talrivex OA");//通知显示的标题
				b.setContentText(message);// 通知的详细内容
				b.setAutoCancel(true);//点击通知后，通知自动删除
				b.setDefaults(Notification.DEFAULT_ALL);
				b.setContentIntent(contentIntent);
				n=b.getNotification();
			}

			manager.notify(NOTIFYID, n); // 把声明的通知值付给通知管理器
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			int num=EMobileApplication.mPref.getInt("hwWindowNum",0)+1;
			getInstance().updateHuaWeiWindowNum(con,num);
		}catch (Exception exx){

		}
	}

	/**
	 * 清除所有推送消息
	 *
	 * @param con
	 */
	public void cleanPush(Context con) {
		// Cancels every notification this app has posted, including those from both push methods;
		// errors are only printed.
		try {
			NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancelAll();// 清空所有通知
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts true, so pushMessage shows nothing until setIsRunningInFront(false) has been called.
	 */
	public boolean isRunningInFront = true;

	/**
	 * Ignores its argument and returns the flag.
	 */
	public boolean isRunningForground(Context paramContext) {
		return isRunningInFront;
	}

	public void setIsRunningInFront(boolean isRunningInFront) {
		this.isRunningInFront = isRunningInFront;
		// Coming to the front clears all notifications and sets both the badge and the stored
		// count back to 0.
		if(this.isRunningInFront){
			cleanPush(EMobileApplication.mApplication);
			updateHuaWeiWindowNum(EMobileApplication.mApplication,0);
		}
	}

	/**
	 * Once this is 1, whether from detection or from any exception below, the badge provider is
	 * not called again by this instance.
	 */
	private int HuaWindowState=0;//窗口显示信息。0：还没判断；1：不是华为桌面，不用显示角标；2：是华为桌面，需要显示角标
	/**
	 * 更新华为角标信息
	 * @param context
	 * @param windowNum
	 */
	public void updateHuaWeiWindowNum(Context context,int windowNum){
		try{
			// Detection runs only on the first call; the state is set to 1 beforehand, so a lookup
			// that throws or finds no match leaves badges off.
			if(HuaWindowState==0){
				HuaWindowState=1;
				//判断是否是华为手机
				Class[] paramTypes = { String.class };
				Object[] params = { "ro.build.version.emui" };
				Class systemPropertiesClass = null;
				// SystemProperties is a hidden platform class, so its static get(String) is
				// reached by reflection to read the "ro.build.version.emui" property.
				systemPropertiesClass = Class.forName("android.os.SystemProperties");
				Method method = systemPropertiesClass.getDeclaredMethod("get",paramTypes);
				String native_version=(String)method.invoke(systemPropertiesClass, params);
				// The second underscore-separated segment is parsed as a float, defaulting to 0:
				// "X_4.1" gives 4.1 and enables badges, while "X_3.0" or "X_abc" leaves the state
				// at 1.
				if(StringUtil.isNotEmpty(native_version)&&native_version.contains("_")){
					String version=native_version.split("_")[1];
					float f=NumberUtils.toFloat(version, 0);
					if(f>=4.1f){//提供提示接口的是从4.1之后的版本
						HuaWindowState=2;
					}
				}
			}
			if(HuaWindowState!=2){
				return;
			}

			// The bundle names this package and WelcomeActivity as the launcher entry to badge,
			// along with the count to show.
			Bundle localBundle = new Bundle();
			localBundle.putString("package", "com.calvivik.view");
			localBundle.putString("class", "com.calvivik.view.WelcomeActivity");
			localBundle.putInt("badgenumber", windowNum);
			context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, localBundle);
			// Saved only after the provider call returns, so the next push adds one to the count
			// that is actually displayed.
			EMobileApplication.mPref.edit().putInt("hwWindowNum",windowNum).commit();
		}catch(Exception ex){
			// Any failure, in detection or in the provider call, turns badges off for the rest of
			// this instance's life.
			HuaWindowState=1;
		}


	}

	/**
	 * Set by MessageReceiver.onToken; stays null until a token arrives.
	 */
	public String huaWeiToken;
	/**
	 * Set by XiaoMiMessageReceiver when a register command succeeds.
	 */
	public String xiaoMiRegist;
}
