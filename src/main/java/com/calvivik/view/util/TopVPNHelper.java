/*
 * Runs a VPN client session from an Android activity: it checks and sets the gateway address, logs
 * in with a password and an optional captcha, and then handles each asynchronous result passed
 * into dealAcceptExecResult. Each successful step starts the next one: the server config leads to
 * login, login to a resource request, and resources to service start. getInstance must be called
 * first, because it sets the activity context and creates the loading dialogs that later methods
 * use. The VPN service object is kept in a static field and shared with the application class.
 * Outcomes go to an optional OnFinishListener and to toasts, and are mirrored in shared
 * preferences through setPref, clearPref and setVPNStatus.
 */
package com.calvivik.view.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.TopVPNLoginActivity;
import com.calvivik.view.TopVPNLoginActivity.TopVPNInfo;
import com.calvivik.view.WelcomeActivity;
import com.garneza.sslvpn.IVPNHelper;
import com.garneza.sslvpn.datadef.BaseAccountInfo;
import com.garneza.sslvpn.datadef.BaseCaptchaInfo;
import com.garneza.sslvpn.datadef.BaseConfigInfo;
import com.garneza.sslvpn.datadef.BaseResourceInfo;
import com.garneza.sslvpn.datadef.ServiceAuthCfg;
import com.garneza.sslvpn.datadef.VPNStaus;
import com.garneza.sslvpn.datadef.eExtraCodeType;
import com.garneza.sslvpn.datadef.eLoginType;
import com.garneza.sslvpn.datadef.eOperateType;
import com.garneza.sslvpn.datadef.pf.ResourceInfoForConnect;
import com.garneza.sslvpn.lib.TrafficStatistic;
import com.garneza.sslvpn.lib.VPNService;
import com.garneza.sslvpn.util.FeatureCodeHelper;

public class TopVPNHelper {

	/**
	 * Mirrors EMobileApplication.topVPNService. While it is null, most methods here return without
	 * doing anything.
	 */
	public static IVPNHelper topVPNService = null;
	private static final String TAG = TopVPNHelper.class.getSimpleName();
	// 验证基本信息
	public static ServiceAuthCfg m_sacAuthCfgInfo = null;
	// 资源信息数组
	public static BaseResourceInfo[] m_briArrayResInfo = null;
	// 应用接入数据数组
	public static ResourceInfoForConnect[] m_rifcpArrayConnectResInfo = null;
	// 数据通讯使用的端口、协议信息
	public static int m_iWorkModule = 2;
	public static String strAddr;
	/**
	 * Changes only when the address has exactly one colon. Because it is static, a port parsed
	 * earlier is kept when a later address has no port. An unparsable port sets it to -1.
	 */
	public static int iRemotePort = 443;
	private Activity context;
	private Dialog loginDialog;
	private Dialog logoutDialog;
	private LinearLayout relLogout;
	private LinearLayout relLogin;
	private OnFinishListener listener;
	/**
	 * Set to true only when the server config reports GID_TYPE_ON. It gates requestCaptcha.
	 */
	private boolean hasCaptcha = false;
	/**
	 * Saved by initVPNAndLogin together with the user name, and written to preferences by setPref
	 * after a successful start.
	 */
	private String tevPasswordValue;
	private String tevNameValue;
	/**
	 * When true, a session that is already logged in is reported to the listener as LoginSuccess.
	 */
	private boolean isFromWelcome = false;
	private String tevIPValue;
	/**
	 * While true, doConfigurationVPN shows the loading dialog and a config reply skips the captcha
	 * fetch. It is reset to false once config handling finishes.
	 */
	private boolean clickLogined = false;

	/**
	 * Reuses the application-wide service, or creates one from the application context. If
	 * creation throws, it prints the stack trace and returns null. The dialogs are rebuilt on
	 * every call and bound to the given activity.
	 */
	public IVPNHelper getInstance(Activity context) {
		loginDialog = ActivityUtil.createLoadingDialog(context,
				context.getString(R.string.vpn_login_loading));
		logoutDialog = ActivityUtil.createLoadingDialog(context,
				context.getString(R.string.vpn_login_exiting));
		this.context = context;
		topVPNService = EMobileApplication.topVPNService;
		if (topVPNService == null) {
			try {
				EMobileApplication.topVPNService = VPNService
						.getVPNInstance(context.getApplicationContext());
				topVPNService = EMobileApplication.topVPNService;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return topVPNService;
	}

	private void showLoginDialog() {
		if (loginDialog != null) {
			loginDialog.show();
		}

	}

	private void dismissLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}

	}

	private void showLogoutDialog() {
		if (logoutDialog != null) {
			logoutDialog.show();
		}

	}

	private void dismissLogoutDialog() {
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
		}

	}

	/**
	 * 登录VPN，结果在dealAcceptExecResult()中处理
	 */
	private void loginIn(BaseAccountInfo bai) {
		loginDialog.show();
		if (topVPNService == null)
			return;
		// The reply arrives later as OPERATION_AUTH_LOGININFO and OPERATION_LOGIN_SYSTEM.
		topVPNService.loginVOne(bai);
	}

	public void getResource() {
		if (topVPNService == null)
			return;
		topVPNService.requestVPNResInfo();

	}

	public void startService() {
		if (topVPNService == null) {
			return;
		}
		// Work mode 2 uses the overload that takes the context. Every other mode calls the
		// no-argument form.
		if (2 == m_iWorkModule) {
			topVPNService.startService(context, null);
		} else {
			topVPNService.startService();
		}
	}

	public void closeService() {
		// The logout dialog stays up until the close or logout result dismisses it through
		// logOutFail or dismissLogoutDialog.
		showLogoutDialog();
		if (topVPNService == null)
			return;
		topVPNService.closeService();
	}

	public void vpnLoginOut() {
		if (topVPNService == null)
			return;
		topVPNService.logoutVOne();
	}

	/**
	 * Reports open only when the sync state shows both logged in and running, and the network is
	 * connected. The result is always stored in preferences; for example, logged in and running
	 * with no network stores false.
	 */
	public boolean getVPNStatus() {
		if (topVPNService == null) {
			setVPNStatus(false);
			return false;
		}
		int syncStatus = topVPNService.getVPNRunningStateInSyncMode();
		boolean isOpen = (VPNStaus.IsUserLoggedin(syncStatus) && VPNStaus
				.IsVPNServiceRunning(syncStatus)) ? true : false;
		isOpen = isOpen && NetworkUtil.isNetConnect();
		setVPNStatus(isOpen);
		return isOpen;
	}

	public void setClickedStatus(boolean clickLogined) {
		this.clickLogined = clickLogined;
	}

	/**
	 * 第一步 配置VPN地址
	 */
	public boolean doConfigurationVPN(String tevIPValue, boolean isFromWelcome)
			throws Exception {
		this.isFromWelcome = isFromWelcome;
		this.tevIPValue = tevIPValue;
		if (clickLogined) {
			showLoginDialog();
		}
		strAddr = tevIPValue;
		if ("".equals(strAddr)) {
			Toast.makeText(context, "VPN网关地址不能为空！", Toast.LENGTH_SHORT).show();
			dismissLoginDialog();
			return false;
		} else {
			if (-1 < strAddr.indexOf("http://")) {
				Toast.makeText(context, "VPN网关地址不支持HTTP，请输入HTTPS协议地址！",
						Toast.LENGTH_SHORT).show();
				dismissLoginDialog();
				return false;
			}

			int indexOfHTTPS;
			if (-1 < (indexOfHTTPS = strAddr.indexOf("https://"))) {
				strAddr = strAddr.substring(indexOfHTTPS
						+ "https://".length());
			}

			final String[] strAddrArray = strAddr.split(":");
			if (2 == strAddrArray.length) {
				if ((1 > strAddrArray[0].length())
						|| (1 > strAddrArray[1].length())) {
					Toast.makeText(context, "非法的VPN网关地址！", Toast.LENGTH_SHORT)
							.show();
					dismissLoginDialog();
					return false;
				}
				strAddr = strAddrArray[0];
				try {
					// A non-numeric port becomes -1 so that the sign check below rejects it. "0"
					// passes.
					iRemotePort = Integer.parseInt(strAddrArray[1], 10);
				} catch (NumberFormatException numberformatException) {
					iRemotePort = -1;
				}
				if (0 > iRemotePort) {
					Toast.makeText(context, "非法的VPN网关地址！", Toast.LENGTH_SHORT)
							.show();
					dismissLoginDialog();
					return false;
				}
			}
		}
		// Config is built only after validation passes. It is sent to the service only when no
		// user is logged in.
		BaseConfigInfo bci = new BaseConfigInfo();
		bci.m_iLogLevel = 255;
		bci.m_blAutoReConnect = true;
		bci.m_iRetryCount = 10;
		bci.m_iTimeOut = 5;
		bci.m_iEnableModule = m_iWorkModule;
		bci.m_strVPNIP = strAddr;
		bci.m_iServerPort = iRemotePort;
		bci.m_iWorkMode = 0;
		// Three outcomes follow. Not logged in sends the config, and the reply comes back as
		// OPERATION_GET_SERVERCFG. Logged in with a network counts as done. Any other state,
		// including a null service, reports noNetWork. The method returns true in all three cases.
		if (null != topVPNService
				&& !VPNStaus.IsUserLoggedin(topVPNService
						.getVPNRunningStateInSyncMode())) {
			topVPNService.setConfigInfo(bci);
		} else if (NetworkUtil.isNetConnect() && null != topVPNService
				&& VPNStaus.IsUserLoggedin(topVPNService
						.getVPNRunningStateInSyncMode())) {
			if(listener!=null&&isFromWelcome){
				listener.LoginSuccess();
				Toast.makeText(context,
						context.getString(R.string.vpn_login_success), Toast.LENGTH_SHORT)
						.show();
			}
			clickLogined = false;
			dismissLoginDialog();
			Log.e("ryt", "已经登录");
		} else {
			clickLogined = false;
			dismissLoginDialog();
			if (listener != null) {
				listener.noNetWork();
			}
		}
		return true;
	}

	/**
	 * 第二步 主要用来验证基本信息
	 */
	public void initVPNAndLogin(String strUserName, String strPassword,
			String m_strExtraCode) {
		// An empty name or password returns silently, with no dialog and no callback.
		if (TextUtils.isEmpty(strUserName) || TextUtils.isEmpty(strPassword))
			return;
		tevNameValue = strUserName;
		tevPasswordValue = strPassword;
		BaseAccountInfo bai = new BaseAccountInfo();
		bai.m_iLoginType = eLoginType.LOGIN_TYPE_CODEWORD.value();
		bai.m_strAccount = strUserName;
		bai.m_strLoginPasswd = strPassword;
		// The captcha type is set only when a code is actually given.
		if (!TextUtils.isEmpty(m_strExtraCode)) {
			bai.m_strExtraCode = m_strExtraCode;
			bai.m_iExtraCodeType = eExtraCodeType.EXTRA_CODE_CAPTCHA.value();
		}

		// Filled from FeatureCodeHelper whenever the new account object carries no feature code.
		if (bai.m_strPhoneFeatureCode == null) {
			bai.m_strPhoneFeatureCode = FeatureCodeHelper
					.getPhoneFeatureCode(context);
		}
		loginIn(bai);
	}

	/**
	 * 判断是否开启了验证码
	 */
	public boolean isHasCaptcha() {
		return hasCaptcha;
	}

	/**
	 * Does nothing unless the server config said the captcha is on.
	 */
	public void requestCaptcha() {
		if (topVPNService == null || !hasCaptcha)
			return;
		topVPNService.requestCaptcha();
	}

	/**
	 * 反馈操作结果
	 */
	public void dealAcceptExecResult(int requestType, int result, Object data,
			Object data1) {
		// Maps requestType to an operation and branches on it. In most branches result 0 means
		// success. Replies chain to the next request, and resultMessage is only written to the log
		// at the end.
		String resultMessage = null;
		eOperateType operType = eOperateType.valueOf(requestType);
		switch (operType) {
		case OPERATION_GET_SERVERCFG: {// 获取验证等基本信息--配置VPN地址执行该操作
			if (result == 0) {
				String strCertificateContent = topVPNService
						.getCertificateContentInSyncMode();
				Log.i(TAG, "证书内容：" + strCertificateContent);
				if (data != null) {

					m_sacAuthCfgInfo = (ServiceAuthCfg) data;
					// 根据此项内容决定显示何种界面
					switch (m_sacAuthCfgInfo.m_ectCaptchaType) {
					case GID_TYPE_OFF:
						resultMessage = "获取服务器配置成功，无验证码";
						hasCaptcha = false;
						break;
					case GID_TYPE_ON:
						resultMessage = "获取服务器配置成功，有验证码";
						hasCaptcha = true;
						break;
					case GID_TYPE_AUTO:
						resultMessage = "获取服务器配置成功，验证码自动启用";
						hasCaptcha = false;
						break;
					}

				} else {
					resultMessage = "获取服务器配置成功!";
				}
				// Without a listener, the flow stops here. With a listener, the captcha flag is
				// reported first. The flow then continues to getConfigInfoSuccess when there is no
				// captcha or login was clicked; otherwise it fetches a captcha image first.
				if (listener!=null) {
					listener.isHasCaptcha(hasCaptcha);
					if (!hasCaptcha||clickLogined) {
						clickLogined = false;
						listener.getConfigInfoSuccess();
					}else{
						requestCaptcha();
					}
				}
				
			} else {
				// On failure the stored VPN flags are cleared. An empty server message is replaced
				// by a hint to check the address.
				resultMessage = "获取服务端配置失败，返回："
						+ topVPNService.getErrorInfoByCode(result);
				String loginFail = topVPNService.getErrorInfoByCode(result);
				clearPref();
				if (listener != null) {
					if (TextUtils.isEmpty(loginFail)) {
						loginFail = "vpn地址错误，请检查";
					}
					dismissLoginDialog();
					listener.getConfigInfoFail(loginFail);
				}
			}
			break;
		}
		case OPERATION_AUTH_LOGININFO: {// 获取登录验证信息--点击登录执行该操作
			if (0 == result) {
				if (null != data1) {
					String strTokenInfoKey = (String) data1;
					if (0 < strTokenInfoKey.length()) {
						Toast.makeText(context, "Token:" + strTokenInfoKey,
								Toast.LENGTH_SHORT).show();
					}
				}

				resultMessage = "验证用户账户信息成功! ";
			} else {
				resultMessage = "非法的验证信息，返回："
						+ topVPNService.getErrorInfoByCode(result);
				String loginFail = topVPNService.getErrorInfoByCode(result);
				if (TextUtils.isEmpty(loginFail)) {
					loginFail = "用户不存在或密码错误";
				}
				// A captcha error message triggers a fresh captcha, so the next try uses a new
				// image.
				if (!TextUtils.isEmpty(loginFail)
						&& loginFail.contains("验证码输入错误")) {
					requestCaptcha();
				}
				// Code -40077 is not reported as a failure here; OPERATION_LOGIN_SYSTEM handles it
				// through the kick-user path.
				if (result != -40077) {
					afterVPNFailed(loginFail);
				}
			}
			break;
		}
		case OPERATION_LOGIN_SYSTEM: {// 登录VPN信息--点击登录执行该操作
			if (0 == result) {
				String strCertificateContent = topVPNService
						.getCertificateContentInSyncMode();
				// 获取资源信息
				getResource();
				Log.i(TAG, "证书内容：" + strCertificateContent);
				resultMessage = "成功登入VPN系统! ";
			} else {
				// On the welcome screen with no captcha, the other session is kicked at once;
				// otherwise the user is asked first. Both paths, and -40039, return early and skip
				// the final log.
				if (-40077 == result) {
					if (!hasCaptcha&&context instanceof WelcomeActivity) {
						kickTheCurrentUserOffImmediately();  //直接踢用户下线
					}else{
						showKickUserDialog();
					}
					return;
				} else if(-40039==result){
					return;
				}else {
					resultMessage = "登入VPN系统失败，返回："
							+ topVPNService.getErrorInfoByCode(result);
					// An error text containing "已经登录" switches the layouts to the login view
					// before the failure is reported.
					if (resultMessage.contains("已经登录")) {
						showLogin(); // 显示成登录
					}
					String loginFail = topVPNService.getErrorInfoByCode(result);
					if (TextUtils.isEmpty(loginFail)) {
						loginFail = "用户不存在或密码错误";
					}
					afterVPNFailed(loginFail);
				}
			}
			break;
		}
		case OPERATION_GET_RESOURCE: {// 获取资源--登陆成功则请求执行该操作
			if (0 != result) {
				resultMessage = "获取资源数据失败，返回"
						+ topVPNService.getErrorInfoByCode(result);
				String loginFail = topVPNService.getErrorInfoByCode(result);
				if (TextUtils.isEmpty(loginFail)) {
					loginFail = "用户不存在或密码错误";
				}
				afterVPNFailed(loginFail);
			} else {
				// Counts resources for the log message only. For example, in mode 2 the key is
				// "na", so modules "na", "pf" and "NA" give 2. In mode 1, "pf" entries plus the
				// connect array length are counted. The service starts whatever the count.
				int iTotalCount = 0;
				m_briArrayResInfo = ((BaseResourceInfo[]) (data));
				m_rifcpArrayConnectResInfo = ((ResourceInfoForConnect[]) (data1));
				if (null != m_briArrayResInfo) {
					String resModuleKey = (1 == m_iWorkModule) ? "pf"
							: "na";
					for (int i = 0; i < m_briArrayResInfo.length; i++) {
						if (resModuleKey
								.equalsIgnoreCase(m_briArrayResInfo[i].m_strModule)) {
							iTotalCount++;
						}
					}
				}
				if (1 == m_iWorkModule) {
					if (null != m_rifcpArrayConnectResInfo) {
						iTotalCount += m_rifcpArrayConnectResInfo.length;
					}
				}
				if (iTotalCount > 0) {
					resultMessage = "获取资源数据成功，总共" + iTotalCount + "个";
				} else {
					resultMessage = "暂无可用资源数据";
				}
				startService();
			}
			break;
		}
		case OPERATION_START_SERVICE: { // 启动VPN服务--获取资源成功则请求执行此操作
			if (0 == result) {
				// The exchange data is fetched only in mode 1, and only for logging.
				if (1 == m_iWorkModule) {
					String m_strURLPassMapping = topVPNService
							.getExchangeDataFromMode(0);
					Log.i(TAG, "data:" + m_strURLPassMapping);
				}
				// Traffic figures are synced and logged only. afterVPNSuccess then completes the
				// login.
				TrafficStatistic ts = topVPNService.getTrafficStatisticInstance();
				int iRet = ts.syncTrafficStatisticData();
				Log.i(TAG, "syncTrafficStatisticData ret:" + iRet);
				iRet = ts.getSendPacketCount();
				Log.i(TAG, "getSendPacketCount ret:" + iRet);
				Log.i(TAG, "getRecvBytes ret:" + ts.getRecvBytes());
				afterVPNSuccess();
				resultMessage = "启动VPN服务成功! ";
			} else {
				resultMessage = "启动VPN服务失败，返回："
						+ topVPNService.getErrorInfoByCode(result);
				String loginFail = topVPNService.getErrorInfoByCode(result);
				if (TextUtils.isEmpty(loginFail)) {
					loginFail = "用户不存在或密码错误";
				}
				afterVPNFailed(loginFail);
			}
			break;
		}
		case OPERATION_CLOSE_SERVICE:// 停掉VPN服务
			// After a successful close the session is logged out, and that reply arrives as
			// OPERATION_LOGOUT_SYSTEM.
			if (0 == result) {
				vpnLoginOut();
				clearPref(); 
				resultMessage = "VPN服务已成功关闭! ";
			} else {
				resultMessage = "关闭VPN失败，原因："
						+ topVPNService.getErrorInfoByCode(result);
				logOutFail(context
						.getString(R.string.logout_failed));
				dismissLogoutDialog();
			}
			break;
		case OPERATION_LOGOUT_SYSTEM:// 注销登陆信息--关闭VPN执行该操作
			if (0 == result) {
				// With no stored server config a captcha is requested unconditionally. Otherwise
				// it is requested only when the captcha is not OFF.
				if (m_sacAuthCfgInfo != null) {
					if (ServiceAuthCfg.eCaptchaType.GID_TYPE_OFF != m_sacAuthCfgInfo.m_ectCaptchaType) {
						// 若有验证码则重新获取验证码
						topVPNService.requestCaptcha();
					}
					clearPref();
					showLogin();
				} else {
					topVPNService.requestCaptcha();
					showLogin();
				}
				// logOutFail is used here only to show the success toast and dismiss the logout
				// dialog.
				logOutFail(context
						.getString(R.string.logout_success));
				if (listener != null) {
					listener.vpnExitfinish();
				}
				resultMessage = "成功登出VPN系统! ";
			} else {
				resultMessage = "登出VPN系统失败，" + topVPNService.getErrorInfoByCode(result);
				logOutFail("VPN注销失败，请重试");
			}
			break;
		case OPERATION_GET_CAPTCHA: // 获取验证码--VPN地址中使能验证码时需要执行此操作
			// The image is decoded from the first m_iLength bytes. A null bitmap means the bytes
			// could not be decoded.
			if (data != null) {
				// 服务端返回BaseCaptchaInfo类型
				BaseCaptchaInfo bci = (BaseCaptchaInfo) data;
				// 转换为图片进行展示
				Bitmap bitmap = BitmapFactory.decodeByteArray(bci.m_btData, 0,
						bci.m_iLength);
				if (null != bitmap) {
					if (listener != null) {
						listener.requestCaptchaSuccess(bitmap);
					}
					resultMessage = "获取验证码成功!";
				} else {
					resultMessage = "验证码格式错误!";
					if (listener != null) {
						listener.requestCaptchaFail("验证码格式错误!");
					}
				}
			} else {// 返回的错误描述信息-获取验证码
				resultMessage = "获取验证码失败，返回："
						+ topVPNService.getErrorInfoByCode(result);
				if (listener != null) {
					listener.requestCaptchaFail(resultMessage);
				}
			}
			break;
		case OPERATION_UPLOAD_FEATURECODE: // 上传终端特征码
			if (0 == result) {
				resultMessage = "校验硬件特征码成功! ";
			} else {
				resultMessage = "校验硬件特征码失败 ";
			}
			break;
		case OPERATION_MODIFY_PASSWORD: {// 更改VPN登陆密码
			if (result == 0) {
				resultMessage = "修改密码成功，请使用新密码重新登陆";
			} else {
				resultMessage = "修改密码失败，返回："
						+ topVPNService.getErrorInfoByCode(result);
			}
			break;
		}
		case OPERATION_GET_KEEPSTATUS: { // 查询VPN运行状态--是否运行中
			// Here result is a status value read through the VPNStaus checks, not an error code.
			resultMessage = "当前VPN状态："
					+ (VPNStaus.IsUserLoggedin(result) ? "用户已成功登入VPN系统"
							: "用户尚未登入VPN系统") + "，"
					+ (VPNStaus.IsVPNServiceRunning(result) ? "VPN服务正在运行"
							: "VPN服务尚未启动") + "(当前系统返回：" + result + ")";
			break;
		}
		case OPERATION_CHECK_NETSTATUS: {// 网络检测结果
			resultMessage = "网络状态检测："
					+ topVPNService.getErrorInfoByCode(result);
			break;
		}
		case OPERATION_TRYFIX_VPNTUNNEL:// 修复隧道
			resultMessage = "修复隧道失败："
					+ topVPNService.getErrorInfoByCode(result);
			break;
		case OPERATION_NETCONFIG_NETACCESS:// 探测网络请求结果
			// Returns before the final log, so nothing is recorded for this operation.
			return;
		case OPERATION_MODIFY_TELPHONE: // 修改手机
			// Only negative results build a message; otherwise resultMessage stays null when it is
			// logged.
			if (result < 0) {
				resultMessage = "修改手机号码失败："
						+ topVPNService.getErrorInfoByCode(result);
			}
			break;
		case OPERATION_MODIFY_EMAIL: // 修改邮箱地址
			if (result < 0) {
				resultMessage = "修复邮箱地址失败："
						+ topVPNService.getErrorInfoByCode(result);
			}
			break;
		case OPERATION_FORGET_PASSWD: // 找回密码
			if (result < 0) {
				resultMessage = "找回密码失败："
						+ topVPNService.getErrorInfoByCode(result);
			} else {
				resultMessage = "密码已成功发送到："
						+ data;
			}
			break;
		default: {
			// Unknown operations count as successful for any result of zero or more.
			if (result >= 0) {
				resultMessage = "执行操作" + requestType + "成功完成! ";
			} else {
				resultMessage = "执行操作" + requestType + "失败，返回："
						+ topVPNService.getErrorInfoByCode(result);
			}
			break;
		}
		}
		// On failure a non-empty data1 is appended after "&". A numeric string such as "12" is
		// translated through getErrorInfoByCode, and any other text is appended as it is.
		if ((result < 0) && (data1 != null) && !"".equals(data1)) {
			resultMessage += "&";
			try {
				resultMessage += topVPNService.getErrorInfoByCode(Integer
						.parseInt((String) data1));
			} catch (NumberFormatException ne) {
				resultMessage += (String) data1;
			}
		}
		// This log is the only output of resultMessage.
		LogUtils.showErrorLog("ryt", resultMessage);

	}

	private void showKickUserDialog() {
		// The positive button is labelled cancel and reports failure. The negative button kicks
		// the other session.
		AlertDialog.Builder builder = new Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("当前用户已经登录，是否继续登录（踢出）？");
		builder.setPositiveButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				afterVPNFailed("VPN登录失败");
			}
		});
		builder.setNegativeButton("踢出", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				kickTheCurrentUserOffImmediately();
			}
		});
		builder.show();
	}

	private void kickTheCurrentUserOffImmediately() {
		// A captcha is read only when the context is TopVPNLoginActivity. An empty value is passed
		// on as null.
		String m_strExtraCode = null;
		if (context instanceof TopVPNLoginActivity) {
			m_strExtraCode = ((TopVPNLoginActivity) context).getCaptcha();
		}
		topVPNService
				.kickTheCurrentUserOffImmediately(TextUtils
						.isEmpty(m_strExtraCode) ? null : m_strExtraCode);
	}

	/**
	 * Shows any message, not only failures, and closes the logout dialog.
	 */
	public void logOutFail(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		dismissLogoutDialog();
	}

	/**
	 * Clears "isusevpn", marks this VPN as used and connected, and stores the address, user name
	 * and password. Each put uses its own editor and applies asynchronously.
	 */
	public void setPref() {
		EMobileApplication.mPref.edit().putBoolean("isusevpn", false).apply();
		EMobileApplication.mPref.edit().putBoolean(TopVPNInfo.IS_TOP_VPN.getValue(), true).apply();
		EMobileApplication.mPref.edit().putBoolean(TopVPNInfo.VPN_STATUS.getValue(), true).apply();
		EMobileApplication.mPref.edit().putString(TopVPNInfo.VPN_IP.getValue(), tevIPValue).apply();
		EMobileApplication.mPref.edit().putString(TopVPNInfo.VPN_USER_NAME.getValue(), tevNameValue).apply();
		EMobileApplication.mPref.edit().putString(TopVPNInfo.VPN_PSW.getValue(), tevPasswordValue).apply();
	}

	/**
	 * Resets only the status flag and the used flag. The stored address and credentials are kept.
	 */
	public static void clearPref() {
		EMobileApplication.mPref.edit().putBoolean(TopVPNInfo.VPN_STATUS.getValue(), false).apply();
		EMobileApplication.mPref.edit().putBoolean(TopVPNInfo.IS_TOP_VPN.getValue(), false).apply();
	}
	
	public static void setVPNStatus(boolean status) {
		EMobileApplication.mPref.edit().putBoolean(TopVPNInfo.VPN_STATUS.getValue(), status).apply();
	}

	/**
	 * Shows the login layout and hides the logout layout. Each change is made only when the
	 * current visibility differs.
	 */
	public void showLogin() {
		if (this.relLogin != null
				&& relLogin.getVisibility() != View.VISIBLE)
			relLogin.setVisibility(View.VISIBLE);
		if (this.relLogin != null
				&& relLogout.getVisibility() != View.GONE)
			relLogout.setVisibility(View.GONE);
	}

	/**
	 * The reverse of showLogin: hides the login layout and shows the logout layout.
	 */
	public void hideLogin() {
		if (this.relLogin != null
				&& relLogin.getVisibility() != View.GONE)
			relLogin.setVisibility(View.GONE);
		if (this.relLogin != null && relLogout.getVisibility() != View.VISIBLE)
			relLogout.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends the chain: it dismisses the dialog, switches to the logout view, saves preferences,
	 * shows a toast and notifies the listener.
	 */
	public void afterVPNSuccess() {
		dismissLoginDialog();
		hideLogin();
		setPref();
		Toast.makeText(context, context.getString(R.string.vpn_login_success),
				Toast.LENGTH_SHORT).show();
		if (listener != null) {
			listener.LoginSuccess();
		}
	}

	/**
	 * The listener is told first, then the flags are cleared, the message is shown and the loading
	 * dialog is closed.
	 */
	public void afterVPNFailed(String msg) {
		if (listener != null) {
			listener.LoginFail();
		}
		clearPref();
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		dismissLoginDialog();
	}

	/**
	 * Each setter returns this, so setup calls can be chained.
	 */
	public TopVPNHelper setLoginlayout(LinearLayout relLogin) {
		this.relLogin = relLogin;
		return this;
	}

	public TopVPNHelper setLogoutlayout(LinearLayout relLogout) {
		this.relLogout = relLogout;
		return this;
	}

	public TopVPNHelper setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Receives outcomes from doConfigurationVPN and dealAcceptExecResult. Every callback runs only
	 * when a listener has been set.
	 */
	public interface OnFinishListener {
		public void LoginSuccess();

		public void LoginFail();

		public void vpnExitfinish();
		
		public void getConfigInfoSuccess();
		
		public void getConfigInfoFail(String msg);
		
		public void requestCaptchaSuccess(Bitmap bitmap);
		
		public void requestCaptchaFail(String msg);

		public void noNetWork();

		void isHasCaptcha(boolean hasCaptcha);
	}

	/**
	 * All methods are empty, so callers can override only the callbacks they need.
	 */
	public static class SimpleOnFinishListener implements OnFinishListener {

		@Override
		public void LoginSuccess() {
		}

		@Override
		public void LoginFail() {
			
		}

		@Override
		public void vpnExitfinish() {
		}

		@Override
		public void getConfigInfoSuccess() {
		}

		@Override
		public void getConfigInfoFail(String msg) {
			
		}

		@Override
		public void requestCaptchaSuccess(Bitmap bitmap) {
			
		}

		@Override
		public void requestCaptchaFail(String msg) {
		}

		@Override
		public void noNetWork() {
			
		}

		@Override
		public void isHasCaptcha(boolean hasCaptcha) {
			
		}

	}
}
