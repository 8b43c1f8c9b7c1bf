/*
 * Builds JSON payloads for web-page and menu events and sends each one through
 * AppTrack.eventRealDebug, so every event here takes the real-time path with type 6. Most methods
 * put their fields into an inner fastjson object, serialize it, and store that text under a single
 * "details" key. The details value is therefore a JSON string nested inside the outer object, not
 * an object. reportHomePageLoad stores the raw URL under details instead.
 */
package com.calvivik.view.monitor;

import com.alibaba.fastjson.JSONObject;
import com.calvivik.view.bean.MenuItem;

public class TrackHelper {

    /**
     * 上报开始加载页面
     * @param pageType 页面类型
     * @param url
     */
    public static void reportWebStart(String pageType, String url) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageType", pageType);
        jsonObject.put("url", url);

        JSONObject details = new JSONObject();
        // Example: pageType "flow" and url "u" produce an outer payload {"details":"..."}, with
        // the inner object's text stored as an escaped string.
        details.put("details", jsonObject.toJSONString());
        AppTrack.eventRealDebug("web_start", details.toJSONString());
    }


    /**
     * 上报页面加载成功事件
     * @param pageType
     * @param url
     */
    public static void reportWebSuccess(String pageType, String url) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageType", pageType);
        jsonObject.put("url", url);

        JSONObject details = new JSONObject();
        details.put("details", jsonObject.toJSONString());
        AppTrack.eventRealDebug("web_success", details.toJSONString());
    }

    /**
     * 上报接口错误
     * @param pageType
     * @param url
     * @param errCode
     * @param errMessage
     */
    public static void reportWebError(String pageType, String url, int errCode, String errMessage) {
        JSONObject jsonObject = new JSONObject();
        // errCode stays a number, and the URL and page type go under apiUrl and fail_page, not the
        // keys used by the start and success events.
        jsonObject.put("errCode", errCode);
        jsonObject.put("apiUrl", url);
        jsonObject.put("errMessage", errMessage);
        jsonObject.put("fail_page", pageType);

        JSONObject details = new JSONObject();
        details.put("details", jsonObject.toJSONString());
        AppTrack.eventRealDebug("web_error", details.toJSONString());
    }

    /**
     * 上报 Home heightLight menu 点击事件
     * @param item
     */
    public static void reportEntryClick(MenuItem item) {
        // A null item sends no event at all.
        if (item == null) {
            return;
        }
        JSONObject details = new JSONObject();
        // The whole MenuItem is serialized through fastjson's bean serialization.
        details.put("details", JSONObject.toJSONString(item));
        AppTrack.eventRealDebug("entry_click", details.toJSONString());
    }

    /**
     * 上报 首页加载完成
     * @param homeUrl
     */
    public static void reportHomePageLoad(String homeUrl) {
        JSONObject details = new JSONObject();
        details.put("details", homeUrl);
        AppTrack.eventRealDebug("homepage_load_url", details.toJSONString());
    }

    /**
     * Holds the page-type strings meant for the pageType arguments above.
     */
    public class WEB_PAGE {
        public static final String FLOW = "flow";
        public static final String FRAGMENT = "fragment";
        public static final String ACTIVITY = "activity";
    }

}
