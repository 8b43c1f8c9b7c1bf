/*
 * Callback pair through which a location request reports its JSON result.
 */
package com.calvivik.view.util;

import org.json.JSONObject;

public interface LocationResultListener {

    void success(JSONObject locaionJson);//定位成功

    void faile(JSONObject locaionJson);// 定位失败
}
