/*
 * Gates a screen behind a login session and gives it certificate helpers. returnedOnCreate runs
 * the parent's setup first and only then _onCreate, which sends the user to LoginActivity and
 * finishes the screen when no server address or config is held. isSessionKeyOk and reLogin lead to
 * the same two hooks: with a session key, doAfterSessionKeyOk runs at once; otherwise reLogin logs
 * in again and, on a true result, calls doAfterSessionKeyOk and then reLoginedCallback. The
 * certificate methods read only the first entry of the certificate store and set up the CA support
 * on first use.
 */
package com.calvivik.view.base;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import android.content.Intent;
import android.os.Bundle;

import com.calvivik.view.LoginActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.task.Callback;

/**
 * 需要已登录会话的页面：没有会话时转到登录页；会话过期时 reLogin() 静默重新登录，
 * 成功后回调 reLoginedCallback() 让页面重做刚才失败的请求。
 */
public class BaseLoginedActivity extends BaseActivity {

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		// When the parent's setup declines, _onCreate is skipped, so subclass setup never runs on
		// a screen the parent refused.
		if (!super.returnedOnCreate(savedInstanceState)) {
			return false;
		}
		return _onCreate(savedInstanceState);
	}

	/** 子类在这里初始化；返回 false 表示没有登录会话，页面不应继续 */
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Both values are needed: an empty server address or a null config each count as no
		// session.
		if (StringUtil.isEmpty(Constants.serverAdd) || Constants.config == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// finish() together with false lets subclass overrides that call super stop before
			// they touch session data.
			finish();
			return false;
		}
		return true;
	}

	/** 会话过期后用缓存的账号重新登录 */
	public void reLogin() {
		ActivityUtil.Login(this, new Callback<Boolean>() {
			@Override
			public void onCallback(Boolean result) {
				// A null or false result does nothing here; only the error callback tells the user
				// about a failure.
				if (result != null && result) {
					// This order lets the session-dependent setup run before the failed request is
					// retried.
					doAfterSessionKeyOk();
					reLoginedCallback();
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				ExceptionWorkAndToast.ExceptionToast(BaseLoginedActivity.this, e);
			}
		});
	}

	/** 有会话时接着做 doAfterSessionKeyOk，没有时先静默重新登录；返回当前是否已有会话 */
	public boolean isSessionKeyOk() {
		if (StringUtil.isNotEmpty(Constants.sessionKey)) {
			doAfterSessionKeyOk();
			return true;
		}
		// The false result only reports the state on entry, so callers should do their session
		// work in the hooks, not after this returns.
		reLogin();
		return false;
	}

	/** 拿到会话之后要做的事 */
	public void doAfterSessionKeyOk() {
	}

	/** 重新登录成功后重做失败的请求 */
	public void reLoginedCallback() {
	}

	// ---- ca-pki-vpn ----

	/**
	 * 本机CA证书(证书库第一张)的信息. 信息项: "11" 有效期起始, "12" 有效期截止, "14" 证书拥有者单位(主题O),
	 * "17" 证书拥有者通用名(主题CN); 其他项为 null. 没有证书时返回 null. 在工作线程调用.
	 */
	public String getCertInfo(String type) {
		if (certSupport == null) {
			initCAClass();
		}
		List<CertEntry> certs = getCert();
		if (certs == null || certs.isEmpty()) {
			return null;
		}
		CertEntry cert = certs.get(0);
		// A new formatter on each call keeps concurrent worker-thread calls from sharing one
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		if ("11".equals(type)) {
			// A missing date gives null rather than an exception.
			return cert.getNotBefore() == null ? null : f.format(cert.getNotBefore());
		} else if ("12".equals(type)) {
			return cert.getNotAfter() == null ? null : f.format(cert.getNotAfter());
		} else if ("14".equals(type)) {
			return dnValue(cert.getSubject(), "O");
		} else if ("17".equals(type)) {
			return CommonUtil.extractCN(cert.getSubject());
		}
		return null;
	}

	/**
	 * Splits a DN on commas and returns the text after "key=" in the first part that matches,
	 * ignoring case. For "CN=Li, OU=IT, O=Dept A" with key "O": "CN=Li" fails, "OU=IT" fails
	 * because its second character is 'U', not '=', and "O=Dept A" gives "Dept A". If no part
	 * matches, the result is null.
	 */
	private static String dnValue(String dn, String key) {
		if (dn == null) {
			return null;
		}
		for (String part : dn.split(",")) {
			String t = part.trim();
			if (t.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
				return t.substring(key.length() + 1);
			}
		}
		return null;
	}

	/**
	 * 修改本机CA证书的私钥口令. 返回 JSON {"returnCode":0} 成功; 失败时 returnCode 为 -1,
	 * errorCode/errorMsg 为证书库的错误码与描述.
	 */
	public String modifyCertPass(String oldPass, String newPass) {
		JSONObject result = new JSONObject();
		try {
			if (certSupport == null) {
				initCAClass();
			}
			List<CertEntry> certs = getCert();
			// With no certificate, the reply has returnCode -1 and errorMsg, but no errorCode.
			if (certs == null || certs.isEmpty()) {
				result.put("returnCode", -1);
				result.put("errorMsg", "no certificate");
				return result.toString();
			}
			try {
				// A false result without an exception also gives -1, with no error fields.
				boolean ok = certSupport.changeCertPassword(certs.get(0).getAilas(), oldPass, newPass);
				result.put("returnCode", ok ? 0 : -1);
			} catch (PNXClientException e) {
				result.put("returnCode", -1);
				result.put("errorCode", e.getErrorCode());
				result.put("errorMsg", e.getErrorDesc());
			}
		} catch (JSONException e) {
			// put with literal keys does not fail
		}
		return result.toString();
	}

	/** 设备与证书绑定成功时调用; 默认转到 doAfterBindSuccess */
	public void hasBindSuccess() {
		// Subclasses can override this method to replace the default step, or override
		// doAfterBindSuccess to add to it.
		doAfterBindSuccess();
	}

	/** 绑定成功后要做的事 */
	public void doAfterBindSuccess() {
	}

	/** 人脸认证: 打开人脸核验页, 结果回到 onActivityResult 的请求码 3210 */
	public void faceAuth() {
		ActivityUtil.openFaceVertify(this, 3210, null, 0, 0);
	}
}
