/*
 * Wraps one SharedPreferences file for storing and reading typed values by key. Each instance
 * keeps the application context and a file name, falling back to lucky_update_cache when the name
 * is empty; every call looks the preferences up again through getSP, and writes use a synchronous
 * commit. Writes pick the editor method from the runtime type of the value, while reads take a
 * VALUE_IS_* code to choose the getter. The typed getters wrap those reads and return a fixed
 * fallback when the read throws.
 */
package com.talrivex.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class UpdateSpUtil {
    public final static String APP_SP_CACHE = "lucky_update_cache";
    public static final int VALUE_IS_STRING = 0;
    public static final int VALUE_IS_BOOLEAN = 1;
    public static final int VALUE_IS_INT = 2;
    public static final int VALUE_IS_FLOAT = 3;
    public static final int VALUE_IS_LONG = 4;
    public static final int VALUE_IS_DOUBLE = 5;

    private String mFileName;
    private Context mContext;

    private UpdateSpUtil(Context ctx, String fileName) {
        // The application context is kept instead of the caller's, so an instance outliving an
        // activity does not hold on to it.
        mContext = ctx.getApplicationContext();
        mFileName = fileName;
    }

    private UpdateSpUtil(Context ctx) {
        mContext = ctx.getApplicationContext();
        mFileName = APP_SP_CACHE;
    }

    public static UpdateSpUtil getSharePreferenceUtil(Context ctx, String fileName) {
        return new UpdateSpUtil(ctx, fileName);
    }

    public static UpdateSpUtil getSharePreferenceUtil(Context ctx) {
        return new UpdateSpUtil(ctx);
    }

    /**
     * Writes one key and commits at once; a null value deletes the key instead.
     */
    public void saveOrUpdateAttribute(String key, Object value) {
        SharedPreferences sp = getSP(Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        saveOrUpdateValue(editor, key, value);
        editor.commit();
    }

    private SharedPreferences getSP(int mode) {
        SharedPreferences sharedPreferences = null;
        try {
            String cfgFileName = mFileName;
            // Covers a null or empty name passed to the two-argument factory.
            if (TextUtils.isEmpty(mFileName)) {
                cfgFileName = APP_SP_CACHE;
            }
            sharedPreferences = mContext.getSharedPreferences(
                    cfgFileName, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null if getSharedPreferences threw.
        return sharedPreferences;
    }


    private void saveOrUpdateValue(SharedPreferences.Editor editor, String key, Object value) {
        // Only String, Boolean, Integer, Float and Long are written; a value of any other type,
        // such as a Double, leaves the key unchanged.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
    }

    public Map<String, ?> getAll(String key) {
        SharedPreferences sp = getSP(Context.MODE_APPEND);
        Map<String, ?> map = sp.getAll();
        return map;
    }


    public Object getAttributeByKey(String key, int valueType) {
        SharedPreferences sp = getSP(Context.MODE_APPEND);
        Object object = null;
        // A missing key yields the type's default: empty string, false or zero; any other code,
        // VALUE_IS_DOUBLE included, returns null.
        switch (valueType) {
            case VALUE_IS_STRING:
                object = sp.getString(key, "");
                break;
            case VALUE_IS_BOOLEAN:
                object = sp.getBoolean(key, false);
                break;
            case VALUE_IS_INT:
                object = sp.getInt(key, 0);
                break;
            case VALUE_IS_FLOAT:
                object = sp.getFloat(key, 0.f);
                break;
            case VALUE_IS_LONG:
                object = sp.getLong(key, 0L);
                break;
            default:
                break;
        }
        return object;
    }

    /**
     * 根据key获取value：String
     */
    public String getAttributeByString(String key) {
        // Null only when the read throws, e.g. the key holds a non-string value; a missing key
        // gives an empty string.
        String value = null;
        try {
            value = (String) getAttributeByKey(key, VALUE_IS_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Long getAttributeByLong(String key) {
        // -1 is returned only if the read throws, e.g. the key holds an int rather than a long; a
        // missing key gives 0.
        Long value = -1L;
        try {
            value = (Long) getAttributeByKey(key, VALUE_IS_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Float getAttributeByFloat(String key) {
        // -1 if the read throws, 0 for a missing key.
        Float value = -1f;
        try {
            value = (Float) getAttributeByKey(key, VALUE_IS_FLOAT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Integer getAttributeByInteger(String key) {
        // -1 if the read throws, 0 for a missing key.
        Integer value = -1;
        try {
            value = (Integer) getAttributeByKey(key, VALUE_IS_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public Boolean getAttributeByBoolean(String key) {
        // False for both a missing key and a failed read, so the two cannot be told apart.
        Boolean value = false;
        try {
            value = (Boolean) getAttributeByKey(key, VALUE_IS_BOOLEAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void deleteAttributeByKey(String key) {
        // Removes one key and commits synchronously.
        SharedPreferences sp = getSP(Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit().remove(key);
        editor.commit();
    }

    public void clearSharePreference() {
        // Removes every key in this file only; other preference files are untouched.
        SharedPreferences sp = getSP(Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
}
