/*
 * Default handler that sorts a scan result into an address, a vCard or plain text. Addresses go to
 * the code 1 handler and vCards to the code 5 handler, both made through DealFactory; plain text
 * is shown only in views that setView supplied beforehand.
 */
package com.calvivik.view.scanning.dealscan;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.scanning.DealFactory;
import com.calvivik.view.scanning.IScanDeal;

public class ClientDefaultDeal implements IScanDeal {

    private TextView mTvLinkAddr;
    private RelativeLayout mEditLayout;
    private Button mBtnOpenInBrowser;


    @Override
    public void deal(final Activity activity, String result, String server, String mTargetUrl, int mCameraType) {
        String url = "";
        // Uses the same address rules as AccessAddressDeal. Here the built URL only decides the
        // branch, and the raw result is what gets passed on.
        if (result.contains("/passport/scanlogin/doscan")) {
            url = server + result;
        } else if (result.startsWith("/mobile/plugin/")) {
            url = server.replace("/client.do", "") + result;
        } else if (result.startsWith("http")) {
            url = result;
        }
        if (!TextUtils.isEmpty(url)) {
            // 1: 访问地址
            IScanDeal iScanDeal = DealFactory.createDealAction(1);
            iScanDeal.deal(activity, result, server, mTargetUrl, mCameraType);
        } else {
            ContactItem item = AddCardDeal.praseVcard(result);
            if (item != null) {
                // 5: 添加名片
                IScanDeal iScanDeal = DealFactory.createDealAction(5);
                iScanDeal.deal(activity, result, server, mTargetUrl, mCameraType);
            } else if (mEditLayout != null && mBtnOpenInBrowser != null && mTvLinkAddr != null) {
                mEditLayout.setVisibility(View.VISIBLE);
                mBtnOpenInBrowser.setVisibility(View.GONE);
                mTvLinkAddr.setText(result);

            }
        }
    }


    /**
     * Returns this so it can be chained, e.g. new ClientDefaultDeal().setView(a, b, c).deal(...).
     */
    public ClientDefaultDeal setView(TextView mTvLinkAddr, RelativeLayout mEditLayout, Button mBtnOpenInBrowser) {
        this.mTvLinkAddr = mTvLinkAddr;
        this.mEditLayout = mEditLayout;
        this.mBtnOpenInBrowser = mBtnOpenInBrowser;
        return this;
    }
}
