/*
 * Copies the session cookies of the shared HTTP client into the WebView CookieManager so web pages
 * reuse the same login.
 */
package com.calvivik.view.util;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.calvivik.view.http.EMobileHttpClient;

import org.apache.http.cookie.Cookie;

/**
 * 登录后把 http 客户端拿到的 cookie（会话）交给 WebView，让网页页面沿用同一个会话。
 */
public class WebViewCookieManager {

	public static void setCookie(Context context) {
		try {
			if (EMobileHttpClient.httpClient == null) {
				return;
			}
			CookieManager cm = CookieManager.getInstance();
			cm.setAcceptCookie(true);
			String url = Constants.serverAdd == null ? "" : Constants.serverAdd.replace("/client.do", "");
			for (Cookie cookie : EMobileHttpClient.httpClient.getCookieStore().getCookies()) {
				// e.g. "JSESSIONID=abc; path=/" when the cookie has no path.
				String value = cookie.getName() + "=" + cookie.getValue() + "; path="
						+ (cookie.getPath() == null ? "/" : cookie.getPath());
				cm.setCookie(url, value);
				if (cookie.getDomain() != null) {
					// Also set under the cookie's own domain when it has one.
					cm.setCookie(cookie.getDomain(), value);
				}
			}
			cm.flush();
		} catch (Throwable e) {
			Log.w("WebViewCookieManager", "set cookie failed", e);
		}
	}
}
