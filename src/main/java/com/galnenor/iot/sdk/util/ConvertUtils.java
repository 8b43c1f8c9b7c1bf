/*
 * Provides static helpers for the SDK: checking and formatting MAC strings, turning hex text into
 * bytes, parsing a JSON trigger list into ModuleProfileTrigger objects, testing and displaying
 * temperatures, and reading the local time-zone offset. The methods work independently, with three
 * exceptions: isValidMac uses removeWhitespace, formatMac uses stripMacSeparators, and hexToBytes
 * maps each digit through hexDigitValue. None of the methods reads or writes a shared field.
 */
package com.galnenor.iot.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.data_module.ModuleProfileTrigger;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertUtils {
    private static Pattern illegalCharPattern = Pattern.compile("[\\\\/:*?\"<>|]");

    /**
     * Only whitespace is removed before matching, and the pattern needs exactly twelve characters
     * from the digit and letter class. So "aabb ccdd eeff" passes, while "aa:bb:cc:dd:ee:ff" fails
     * because colons stay in.
     */
    public static boolean isValidMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        String address = removeWhitespace(mac);
        return address.matches("[[0-9]|[a-f]|[A-F]]{4}[[0-9]|[a-f]|[A-F]]{4}[[0-9]|[a-f]|[A-F]]{4}");
    }

    public static String stripMacSeparators(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return mac;
        }
        // Removes every whitespace, '+', ':' and '.' character. A null or empty input is returned
        // unchanged.
        return mac.replaceAll("[\\s+]|[:]|[.]", "");
    }

    public static String removeWhitespace(String name) {
        // Null and empty input both come back as "", never null, so isValidMac can match on the
        // result without a null check.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(name);
        return builder.toString().replaceAll("\\s+", "");
    }

    /**
     * Precondition: after stripping separators, at least twelve characters must remain, or charAt
     * throws; any characters beyond the twelfth are ignored. Null or empty input returns null.
     */
    public static String formatMac(String mac) {
        StringBuilder formatMac = new StringBuilder();
        String macString = stripMacSeparators(mac);
        if (TextUtils.isEmpty(macString)) {
            return null;
        }

        // Adds a colon after each odd index except the last. For example, "aabbccddeeff" becomes
        // "aa:bb:cc:dd:ee:ff".
        for (int n = 0; n < 12; ++n) {
            formatMac.append(macString.charAt(n));
            if (n % 2 == 1 && n != 11) {
                formatMac.append(":");
            }
        }

        return formatMac.toString();
    }

    /**
     * Any parse failure, including a missing "triggers" key (getJSONArray throws instead of
     * returning null), is caught and printed. The method then returns the triggers built so far,
     * or an empty list.
     */
    public static ArrayList<ModuleProfileTrigger> parseTriggers(String data) {
        ArrayList<ModuleProfileTrigger> ret = new ArrayList<ModuleProfileTrigger>();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray = json.getJSONArray("triggers");
            if (jsonArray == null) {
                return ret;
            }
            for (int idx = 0; idx < jsonArray.length(); idx ++) {
                JSONObject jsonObject = jsonArray.getJSONObject(idx);
                ModuleProfileTrigger profileTrigger = new ModuleProfileTrigger();
                profileTrigger.setType(jsonObject.getInt("type"));
                if (jsonObject.has("duration")) {
                    profileTrigger.setDuration((float) jsonObject.getDouble("duration"));
                }
                // types 0 and 3 carry two conditions; type 0 is put first in the list
                if (profileTrigger.getType() == 0
                        || profileTrigger.getType() == 3)
                {
                    profileTrigger.setSymbol(jsonObject.getInt("symbol1"));
                    profileTrigger.setSymbol_second(jsonObject.getInt("symbol2"));
                    profileTrigger.setTemp((float) jsonObject.getDouble("temp1"));
                    profileTrigger.setTemp_second((float) jsonObject.getDouble("temp2"));
                    if (profileTrigger.getType() == 0) {
                        // Every type 0 trigger is inserted at index 0, so a later type 0 ends up
                        // ahead of an earlier one.
                        ret.add(0, profileTrigger);
                    } else {
                        ret.add(profileTrigger);
                    }
                } else {
                    profileTrigger.setSymbol(jsonObject.getInt("symbol"));
                    profileTrigger.setTemp((float) jsonObject.getDouble("temp"));
                    ret.add(profileTrigger);
                }
                // The section index is the position in the JSON array, not in the returned list.
                // For example, for types [1, 0] the list is [type 0 with index 1, type 1 with
                // index 0].
                profileTrigger.setSectionIndex(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        // Whitespace, '+' and ':' are removed and letters are upper-cased, because hexDigitValue
        // only finds upper-case digits. An odd length drops the final digit, since byteLength
        // rounds down; for example, "0a:ff" gives the bytes 0x0A and 0xFF.
        hex = hex.replaceAll("[\\s+]|[:]", "").toUpperCase();
        int byteLength = hex.length() / 2;
        char[] hexChars = hex.toCharArray();
        byte[] d = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte hexDigitValue(char hexDigit) {
        String HEX_DIGITS = "0123456789ABCDEF";
        // The value is the digit's position in the upper-case digit string, so 'A' gives 10 and
        // 'F' gives 15.
        return (byte) HEX_DIGITS.indexOf(hexDigit);
    }

    public static String formatTemperature(Context context, float temperature) {
        String temperatureStr= "";
        // -10000.0F is the same default that ModuleOrder gives conn_temp, so an unset reading
        // yields "". A null context also yields "".
        if (context == null || temperature == -10000.0F) {
            return temperatureStr;
        }

        // Values with magnitude under 0.05, such as -0.03, are replaced by exactly 0 before
        // formatting.
        temperature = Math.abs(temperature) >= 0.05 ? temperature : 0;
        temperatureStr = context.getResources().getString(R.string.unit_c_num, temperature);
        return temperatureStr;
    }

    // operation: 0 = below, 1 = above; operationType: 0 = strict, 1 = inclusive
    public static boolean isTriggered(int operation, int operationType, float temperature, float triggerTemp) {
        // A threshold equal to the temperature triggers only in inclusive mode. For example, with
        // operation 0, temperature 5 and trigger 5, type 0 gives false and type 1 gives true. An
        // unknown operationType returns false without logging.
        if (operation == 0) {
            if (operationType == 0
                    && temperature < triggerTemp) {
                return true;
            }
            if (operationType == 1
                    && temperature <= triggerTemp) {
                return true;
            }
            return false;
        } else if (operation == 1) {
            if (operationType == 0
                    && temperature > triggerTemp) {
                return true;
            }
            if (operationType == 1
                    && temperature >= triggerTemp) {
                return true;
            }
            return false;
        } else {
            Log.e("TxtUtils", "activeTrigger: 错误的比较类型");
            return false;
        }
    }

    /**
     * Gives the offset in milliseconds at the current instant, including daylight saving. For
     * example, a UTC+8 zone gives 28800000.
     */
    public static long getTimeZoneOffset() {
        TimeZone localtz = TimeZone.getDefault();
        return localtz.getOffset(System.currentTimeMillis());
    }
}
