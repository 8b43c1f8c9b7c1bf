// Stand-in for the Huawei AppGallery Connect config com.huawei.agconnect.config.AGConnectServicesConfig (vendor SDK
// served by no registry): reads values from the app's agconnect-services.json asset when there is one.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;

public class AGConnectServicesConfig {
    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject json = new JSONObject();
        try {
            InputStream in = context.getAssets().open("agconnect-services.json");
            byte[] buf = new byte[in.available()];
            int n = in.read(buf);
            in.close();
            json = new JSONObject(new String(buf, 0, Math.max(n, 0), "UTF-8"));
        } catch (Exception ignored) {
        }
        return new AGConnectServicesConfig(json);
    }

    /** A value by path, e.g. "client/app_id"; null when absent. */
    public String getString(String path) {
        Object node = json;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return node == null ? null : node.toString();
    }
}
