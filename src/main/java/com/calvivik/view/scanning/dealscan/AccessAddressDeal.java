/*
 * Builds the address to open from a scanned result and opens it in WebViewActivity, then finishes
 * the scanning activity.
 */
package com.calvivik.view.scanning.dealscan;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.scanning.IScanDeal;

/**
 * 扫描到一个地址，把地址传递到webviewActivity界面进行访问。
 *
 */
public class AccessAddressDeal implements IScanDeal {
    @Override
    public void deal(Activity activity, String result, String server, String mTargetUrl, int mCameratype) {
        String url = "";
        // Both result and server must be non-null. A result containing the scan-login path is
        // appended to the whole server address.
        if (result.contains("/passport/scanlogin/doscan")) {
            url = server + result;
            enterWebView(activity, url, server);
        } else if (result.startsWith("/mobile/plugin/")) {
            // For example, server host/client.do and result /mobile/plugin/a give
            // host/mobile/plugin/a.
            url = server.replace("/client.do", "") + result;
            enterWebView(activity, url, server);
        } else {
            // Otherwise a non-empty target URL wins over the raw result.
            enterWebView(activity, !TextUtils.isEmpty(mTargetUrl)?mTargetUrl:result, server);
        }
    }

    private void enterWebView(Activity activity, String url, String server) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", activity.getResources().getString(R.string.scan));
        intent.putExtra("server", server);
        activity.startActivity(intent);
        activity.finish();
    }
}
