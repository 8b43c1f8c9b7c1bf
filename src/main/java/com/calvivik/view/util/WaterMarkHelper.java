/*
 * Lazily created singleton that switches on watermark drawing for supported views and gives them
 * their text. The text is Constants.config.watermark when set; otherwise it is the contact's last
 * name followed by up to the last four characters returned by StringUtil.getFilterNum for the
 * mobile number. Both overloads read the shared static Constants.config and Constants.contactItem
 * and do nothing when config is null or isShowWaterMark is false. Views of unsupported types are
 * left untouched.
 */
package com.calvivik.view.util;

import android.view.View;
import android.widget.ListView;

import com.calvivik.view.widget.SwipeListView;

import io.rong.imkit.WaterMarkListView;

/**
 * 水印
 */
public class WaterMarkHelper {

    private WaterMarkHelper(){

    }

    private static WaterMarkHelper waterMarkHelper;

    /**
     * The instance is created at most once per check under the class lock; later calls return the
     * stored object.
     */
    public static WaterMarkHelper getInstance(){
        if(waterMarkHelper == null) {
            synchronized (WaterMarkHelper.class) {
                if (waterMarkHelper == null) {
                    waterMarkHelper = new WaterMarkHelper();
                }
            }
        }
        return waterMarkHelper;
    }

    /**
     * Chosen by static type: a ListView passed as a plain View goes to the View overload instead,
     * which ignores list types.
     */
    public void addWaterMark(ListView view){
        if(Constants.config!=null && Constants.config.isShowWaterMark) {
            if(view instanceof WaterMarkListView) {

                ((WaterMarkListView) view).isShowWaterMark = true;
                if(StringUtil.isEmpty(Constants.config.watermark)){
                    // With no contact, the flag is still set but no content is given, so the view
                    // keeps whatever text it already had.
                    if(Constants.contactItem != null) {
                        String loginId = StringUtil.getFilterNum(Constants.contactItem.mobile);
                        if(loginId.length() > 4){
                            // Example: "13800001234" becomes "1234"; a result of four or fewer
                            // characters is used whole.
                            loginId = loginId.substring(loginId.length() - 4);
                        }
                        ((WaterMarkListView) view).setWaterMartContent(Constants.contactItem.lastname + loginId);
                    }
                } else {
                    ((WaterMarkListView) view).setWaterMartContent(Constants.config.watermark);
                }
            } else if(view instanceof SwipeListView) {

                ((SwipeListView) view).isShowWaterMark = true;
                // Same steps as the branch above, applied through the SwipeListView cast.
                if(StringUtil.isEmpty(Constants.config.watermark)){
                    if(Constants.contactItem != null) {
                        String loginId = StringUtil.getFilterNum(Constants.contactItem.mobile);
                        if(loginId.length() > 4){
                            loginId = loginId.substring(loginId.length() - 4);
                        }
                        ((SwipeListView) view).setWaterMartContent(Constants.contactItem.lastname + loginId);
                    }
                } else {
                    ((SwipeListView) view).setWaterMartContent(Constants.config.watermark);
                }
            }
        }
    }

    /**
     * Only this package's WaterMaskFrameLayout is handled here; any other View is ignored.
     */
    public void addWaterMark(View view) {
        if(Constants.config!=null && Constants.config.isShowWaterMark) {

            if(view instanceof WaterMaskFrameLayout){
                ((WaterMaskFrameLayout) view).isShowWaterMark = true;
                if(StringUtil.isEmpty(Constants.config.watermark)){
                    if(Constants.contactItem != null) {
                        String loginId = StringUtil.getFilterNum(Constants.contactItem.mobile);
                        if(loginId.length() > 4){
                            // Keeps the last four characters, as in the list branches.
                            loginId = loginId.substring(loginId.length() - 4);
                        }
                        ((WaterMaskFrameLayout) view).setWaterMartContent(Constants.contactItem.lastname + loginId);
                    }
                } else {
                    ((WaterMaskFrameLayout) view).setWaterMartContent(Constants.config.watermark);
                }
            }
        }
    }
}
