/*
 * Sets up process-wide state at app start: the shared "mPref" preferences, environment and
 * foreground tracking, the HTTP client, the image loader, the saved server address, usage
 * tracking, and, when switched on, the IM client with its location provider. After that it holds
 * login data and chat caches, and lazily creates the voice, vibration and VPN helpers, all reached
 * through static fields and getters. Login getters fall back to preferences when the in-memory
 * value is missing, and the password is stored only in encrypted form.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calvivik.view.bean.GroupsItem;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.bean.QuickNews;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.EmobileSK;
import com.calvivik.view.util.StringUtil;
import com.garneza.sslvpn.IVPNHelper;
import com.talrivex.AppInitManage;
import com.talrivex.bean.QueryEhrEmpInfoRespond;
import com.talrivex.env.EnvConfig;
import com.talrivex.lkm.watermark.WaterMarkManager;
import com.talrivex.utils.AppForegroundUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

/**
 * 应用入口：全局的偏好设置、网络客户端和登录后的缓存数据。
 */
public class EMobileApplication extends Application {

	private static final String TAG = "EMobileApplication";

	/** 全局偏好设置，文件名 "mPref"（NotifyingService 也按这个名字读取） */
	public static SharedPreferences mPref;
	/**
	 * Both references are set to this instance in onCreate.
	 */
	public static EMobileApplication mApplication;
	public static EMobileApplication mApplication1;
	public static EMobileHttpClient mClient;

	/** 登录返回的 modules */
	public static List<MenuItem> navItems;
	public static List<QuickNews> qList;
	public static List<GroupsItem> appGroups;

	public static List<Conversation> conversationCacheData;
	/**
	 * This map and the copy-on-write lists below can be used from several threads without extra
	 * locking.
	 */
	public static Map<String, Conversation.ConversationType> cacheNotNotifyData = java.util.Collections.synchronizedMap(new HashMap<String, Conversation.ConversationType>());
	public static List<String> NotCareIdCache = new CopyOnWriteArrayList<String>();
	public static List<String> CacheMessageId = new CopyOnWriteArrayList<String>();
	public static List<io.rong.imlib.model.Message> searchMsgs;
	public static List<String> modifyGroupsIDs = new ArrayList<String>();
	public static List<String> currentConversationMembers = new CopyOnWriteArrayList<String>();
	public static List<Map<String, String>> voteAndnoticeCache = new CopyOnWriteArrayList<Map<String, String>>();
	public static List<Map<String, String>> clearDataChatIcon;
	public static IVPNHelper topVPNService;
	public static int nav_message_area_click = 0;
	public static boolean hideReadCount = false;
	public static boolean shouldUpDataAtMessageCache = false;

	/** 聊天中 @ 的人员 id */
	public List<String> countIds = new CopyOnWriteArrayList<String>();

	/**
	 * Preference key of the encrypted password.
	 */
	private static final String PREF_PASS = "emPassWord";
	private String userName;
	private String passWord;
	private String modifyPassToken;
	private String serverAdd;
	private String chatToLoginId = "";
	private String ryAppKey;
	private ArrayList<Map<String, String>> selectedList;
	private QueryEhrEmpInfoRespond ehrEmpSupInfo;
	private RongIM.LocationProvider.LocationCallback lastLocationCallback;
	private Vibrator vibrator;
	private NativeAgoraAPI mAgoraAPI;
	private RtcEngine mRtcEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so code reached from the rest of onCreate can already use the
		// static instance and preferences.
		mApplication = this;
		mApplication1 = this;
		mPref = getSharedPreferences("mPref", Context.MODE_PRIVATE);

		EnvConfig.init(this);
		AppForegroundUtils.init(this);

		// WelcomeActivity 的 CacheThread 在调用 getInstance 之前就用到了 EMobileHttpClient.httpClient
		mClient = EMobileHttpClient.getInstance(this);

		// Universal Image Loader: the picture screens (chat pictures, previews, lists) display through it; it
		// must be configured once per process before its first use
		if (!com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
					com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
		}

		// 设置里的 "serverAdd" 是登录成功时的服务器根地址（不带 /client.do）
		String savedServer = mPref.getString("serverAdd", null);
		if (StringUtil.isNotEmpty(savedServer)) {
			// For example, a saved "<root>" becomes "<root>/client.do", while a value that already
			// ends in /client.do is kept as is.
			Constants.serverAdd = savedServer.endsWith("/client.do") ? savedServer : savedServer + "/client.do";
		}
		ryAppKey = mPref.getString("ryAppKey", null);

		// 行为统计和崩溃上报：页面的 onResume 都要用 LuckyTrack，所以总是 init；只在设置 "monitor_enabled"
		// 打开时上报（到 DomainConfig.getMonitorDomain() 的主机），否则停掉上报
		try {
			String host = com.talrivex.env.DomainConfig.getMonitorDomain();
			// Drops a port from the domain, e.g. "host:8443" becomes "host"; the port comes from
			// "monitor_port" instead, 9099 by default.
			if (host.contains(":")) {
				host = host.substring(0, host.indexOf(':'));
			}
			com.lorsalin.track.lib.LuckyTrack.config().host(host)
					.hostPort(String.valueOf(mPref.getInt("monitor_port", 9099)))
					.appKey(mPref.getInt("monitor_app_key", 610100)).useTcp(true)
					.basicData(new com.calvivik.view.monitor.TrackBasicData())
					.appVersion(BuildConfig.VERSION_NAME).appVersionCode(String.valueOf(BuildConfig.VERSION_CODE));
			com.lorsalin.track.lib.LuckyTrack.init(this);
			if (!mPref.getBoolean("monitor_enabled", false)) {
				com.lorsalin.track.lib.LuckyTrack.getInstance().stop();
			}
		} catch (Throwable e) {
			// Any failure, even an Error, is only logged, so a tracking problem never stops app
			// start.
			Log.e(TAG, "track init failed", e);
		}

		// IM setup runs only when the RONGYUN switch is on and, like tracking, only logs if it
		// fails.
		if (AppInitManage.RONGYUN) {
			try {
				RongIM.init(this);
				com.calvivik.view.rongmessage.RongMessageRegistry.register(this);
				// a workflow notice is kept for the notice list where it arrives (cloud and Openfire mode alike)
				io.rong.imlib.RongIMClient.addOnReceiveMessageListener(new io.rong.imlib.RongIMClient.OnReceiveMessageListener() {
					@Override
					public boolean onReceived(io.rong.imlib.model.Message message, int left) {
						com.valberen.view.fragment.WorkMessageDetailFragment.saveFlowNotice(message);
						return false;
					}
				});
				RongIM.setLocationProvider(new RongIM.LocationProvider() {
					@Override
					public void onStartLocation(Context context, LocationCallback callback) {
						// Kept so the location screen can hand its result back through
						// getLastLocationCallback.
						lastLocationCallback = callback;
						android.content.Intent intent = new android.content.Intent(context, RongIMLocationActivity.class);
						// Needed because the given context may not be an activity.
						intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} catch (Throwable e) {
				Log.e(TAG, "RongIM init failed", e);
			}
		}
	}

	/** 服务器地址为 https 时才校验证书（NetworkUtil 据此决定是否信任所有证书） */
	public static boolean isCheckSSL() {
		// Before onCreate has loaded preferences, the answer is false.
		if (mPref == null) {
			return false;
		}
		return mPref.getBoolean("isCheckSSL", false);
	}

	// ---------------- 登录信息 ----------------

	/** 当前登录名：内存里没有时取设置里上次登录成功的 "username" */
	public String getUserName() {
		// The preference value is returned but not cached, so later calls read it again until
		// setUserName is called.
		if (userName == null && mPref != null) {
			return mPref.getString("username", null);
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** 密码只以加密形式落盘 */
	public String getPassWord() {
		// A successful decryption is cached in passWord, so later calls skip it; when nothing
		// decrypts, the method returns an empty string, never null.
		if (passWord == null && mPref != null) {
			String enc = mPref.getString(PREF_PASS, null);
			if (StringUtil.isNotEmpty(enc)) {
				passWord = EmobileSK.decryptEmobileSK(getString(R.string.emobileSuperKey), enc);
			}
		}
		return passWord == null ? "" : passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
		if (mPref != null) {
			// An empty password removes the stored copy; when encryption yields null, the old
			// stored value stays.
			if (TextUtils.isEmpty(passWord)) {
				mPref.edit().remove(PREF_PASS).commit();
			} else {
				String enc = EmobileSK.encryptEmobileSK(getString(R.string.emobileSuperKey), passWord);
				if (enc != null) {
					mPref.edit().putString(PREF_PASS, enc).commit();
				}
			}
		}
	}

	public String getModifyPassToken() {
		return modifyPassToken;
	}

	public void setModifyPassToken(String modifyPassToken) {
		this.modifyPassToken = modifyPassToken;
	}

	/** 当前服务器地址；内存里没有时取设置里上次登录的 "serverAdd" */
	public String getServerAdd() {
		if (serverAdd == null && mPref != null) {
			return mPref.getString("serverAdd", null);
		}
		return serverAdd;
	}

	/** 只记在内存里："serverAdd" 设置由登录页和切换公司页按根地址自己保存 */
	public void setServerAdd(String serverAdd) {
		this.serverAdd = serverAdd;
	}

	public String getChatToLoginId() {
		return chatToLoginId;
	}

	public void setChatToLoginId(String chatToLoginId) {
		this.chatToLoginId = chatToLoginId;
	}

	/** 退出登录时清掉内存中的登录信息 */
	public void clearLoginInfo() {
		// Passing an empty password also deletes the saved encrypted one. User name, server
		// address and IM app key are left as they are.
		setPassWord("");
		modifyPassToken = null;
		chatToLoginId = "";
		ehrEmpSupInfo = null;
		countIds.clear();
		selectedList = null;
		navItems = null;
		qList = null;
		appGroups = null;
		Constants.sessionKey = "";
		Constants.contactItem = null;
		Constants.navList = null;
	}

	// ---------------- 聊天 ----------------

	/**
	 * 融云的用户 id 形如 "人员id|ryudid"，从本地人员库取名字和头像。
	 */
	public UserInfo setRongIMUser(String userid) {
		if (userid == null) {
			return new UserInfo("", "", null);
		}
		// Keeps the part before the first "|", e.g. "1024|abc" looks up "1024"; an id without "|"
		// is used whole.
		String id = userid.contains("|") ? userid.substring(0, userid.indexOf("|")) : userid;
		String name = id;
		String portrait = null;
		try {
			Map<String, String> user = SQLTransaction.getInstance().queryUserInfoByID(id);
			if (user == null) {
				// Falls back to queryQuiteMemberByID when the first lookup finds nothing.
				user = SQLTransaction.getInstance().queryQuiteMemberByID(id);
			}
			if (user != null) {
				if (StringUtil.isNotEmpty(user.get("Name"))) {
					name = user.get("Name");
				}
				portrait = user.get("HeaderURL");
			}
		} catch (Exception e) {
			// A failed lookup is only logged; the id then serves as the name and no portrait is
			// set.
			Log.w(TAG, "query user " + id + " failed", e);
		}
		// A relative portrait path is joined to the server root, e.g. "<root>/client.do" with
		// "/pic/1.png" gives "<root>/pic/1.png".
		if (StringUtil.isNotEmpty(portrait) && !portrait.startsWith("http") && Constants.serverAdd != null) {
			portrait = Constants.serverAdd.replace("/client.do", "") + portrait;
		}
		// A null or empty portrait becomes a null Uri.
		return new UserInfo(userid, name, StringUtil.isEmpty(portrait) ? null : android.net.Uri.parse(portrait));
	}

	public void setRYappKey(String appKey) {
		// Kept in memory and in preferences, so onCreate can reload it on the next start.
		this.ryAppKey = appKey;
		if (mPref != null) {
			mPref.edit().putString("ryAppKey", appKey).commit();
		}
	}

	public String getRYappKey() {
		return ryAppKey;
	}

	public ArrayList<Map<String, String>> getSelectedList() {
		return selectedList;
	}

	public void setSelectedList(ArrayList<Map<String, String>> selectedList) {
		this.selectedList = selectedList;
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return lastLocationCallback;
	}

	// ---------------- 水印 ----------------

	public void setEhrEmpSupInfo(QueryEhrEmpInfoRespond info) {
		this.ehrEmpSupInfo = info;
	}

	public QueryEhrEmpInfoRespond getEhrEmpSupInfo() {
		return ehrEmpSupInfo;
	}

	/** 在页面上盖一层"姓名 工号"的水印 */
	public void addWaterMarker(Activity activity) {
		// Does nothing for a missing or finishing activity.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The mark shows the contact's last name, or the login name when that is empty, followed
		// by the login name.
		String name = Constants.contactItem != null ? Constants.contactItem.lastname : null;
		String num = mPref.getString("username", "");
		if (StringUtil.isEmpty(name)) {
			name = num;
		}
		WaterMarkManager.getInstance().setText(name == null ? "" : name, num).show(activity);
	}

	// ---------------- 语音 ----------------

	public Vibrator getVibrator() {
		if (vibrator == null) {
			// Looked up on first use and reused afterwards.
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}

	public NativeAgoraAPI getmAgoraAPI() {
		if (mAgoraAPI == null) {
			// Created on first use with the "agoraAppId" preference, which is empty when unset.
			mAgoraAPI = AgoraAPIOnlySignal.getInstance(this, mPref.getString("agoraAppId", ""));
		}
		return mAgoraAPI;
	}

	public RtcEngine getmRtcEngine() throws Exception {
		if (mRtcEngine == null) {
			// If create throws, the field stays null and the next call tries again.
			mRtcEngine = RtcEngine.create(this, mPref.getString("agoraAppId", ""), new IRtcEngineEventHandler() {
			});
		}
		return mRtcEngine;
	}

	// ---------------- VPN ----------------

	/** 深信服 VPN 被注销（超时、被踢）时提示用户并记下状态 */
	public void setSangforLogoutListener() {
		com.sangfor.sdk.SFUemSDK.getInstance().registerLogoutListener(new com.sangfor.sdk.base.SFLogoutListener() {
			@Override
			public void onLogout(com.sangfor.sdk.base.SFLogoutType type, com.sangfor.sdk.base.SFBaseMessage message) {
				// Clears the logged-in flag first. The toast is posted to the main looper because
				// the listener may run on another thread.
				mPref.edit().putBoolean("sangforVpnLogined", false).commit();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EMobileApplication.this, "VPN 已断开", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// Registering marks the VPN as logged in right away; the listener turns the flag off on
		// logout.
		mPref.edit().putBoolean("sangforVpnLogined", true).commit();
	}
}
