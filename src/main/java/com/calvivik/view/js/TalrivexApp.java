/*
 * Exposes read-only values to JavaScript in a WebView, meant to be registered under the name in
 * JS_NAME; each method carries JavascriptInterface so a page can call it.
 */
package com.calvivik.view.js;

import android.webkit.JavascriptInterface;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.util.ActivityUtil;

public class TalrivexApp {
    public  final String PLATFORM = "Android";
    public static final String JS_NAME = "nativeSupportApp";

    public TalrivexApp() {
    }

    @JavascriptInterface
    public int getNetworkStatus() {
        // Passes through the code from checkInternetStatus, except that 3 is reported to the page
        // as -1.
        int connectType = ActivityUtil.checkInternetStatus(EMobileApplication.mApplication);
        if(connectType == 3) return -1;
        return connectType;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return "8.4.2";
    }

    @JavascriptInterface
    public String getPlatform() {
        return PLATFORM;
    }
}
