// Stand-in for the face kit's internal core library (internal.core.*), which no registry serves.
// Key-value settings of the face kit: kept in SharedPreferences "face_sdk_config" once
// FaceSdkInitializer.init() has given a context, in memory before that.
package internal.core.face.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {
    private static SharedPreferences prefs;
    private static final Map<String, String> memory = new HashMap<String, String>();

    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        prefs = context.getApplicationContext().getSharedPreferences("face_sdk_config", Context.MODE_PRIVATE);
        if (!memory.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> e : memory.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
            editor.apply();
            memory.clear();
        }
    }

    public static synchronized String get(String key) {
        if (prefs != null) {
            return prefs.getString(key, "");
        }
        String value = memory.get(key);
        return value == null ? "" : value;
    }

    public static synchronized void put(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        } else {
            memory.put(key, value);
        }
    }
}
