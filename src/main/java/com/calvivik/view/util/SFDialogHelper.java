/*
 * Maps each VPN secondary-authentication type to the dialog title and the layout used for that
 * step; both switches cover the same six types.
 */
package com.calvivik.view.util;

import com.calvivik.view.R;
import com.sangfor.sdk.base.SFAuthType;

/**
 * 深信服VPN二次认证对话框: 各认证方式的标题与对话框布局. 不支持的认证方式标题为 null.
 */
public class SFDialogHelper {

	public static String getDialogTitle(SFAuthType authType) {
		if (authType == null) {
			return null;
		}
		switch (authType) {
			case AUTH_TYPE_PASSWORD:
				return "用户名密码认证";
			case AUTH_TYPE_RAND:
				return "图形验证码认证";
			case AUTH_TYPE_SMS:
				return "短信验证码认证";
			case AUTH_TYPE_RENEW_PASSWORD:
				return "修改密码";
			case AUTH_TYPE_TOKEN:
				return "动态令牌认证";
			case AUTH_TYPE_RADIUS:
				return "挑战认证";
			default:
				return null;
		}
	}

	/**
	 * There is no null check here, so a null authType makes the switch throw NullPointerException;
	 * -1 marks an unsupported type and is not a resource id.
	 */
	public static int getAuthDialogViewId(SFAuthType authType) {
		switch (authType) {
			case AUTH_TYPE_PASSWORD:
				return R.layout.sf_auth_password;
			case AUTH_TYPE_RAND:
				return R.layout.sf_auth_rand;
			case AUTH_TYPE_SMS:
				return R.layout.sf_auth_sms;
			case AUTH_TYPE_RENEW_PASSWORD:
				return R.layout.sf_auth_renew_password;
			case AUTH_TYPE_TOKEN:
				return R.layout.sf_auth_token;
			case AUTH_TYPE_RADIUS:
				return R.layout.sf_auth_radius;
			default:
				return -1;
		}
	}
}
