/*
 * Loads a native library the first time the class is used and exposes two native lookups keyed by
 * a client id and an environment string. ENV maps each named environment to the string passed as
 * env.
 */
package com.talrivex.lka.agw;

import android.util.Log;

public class AGWBridge {

    static {
        Log.d("AGWBridge","loadLibrary");
        // This runs once, during class initialization, so the library is loaded before either
        // native method can be called.
        System.loadLibrary("lka-agw_101");
    }

    public static native String getAkv(String cid, String env);

    public static native String getSecret(String cid, String env);

    public enum ENV {
        INTERNATIONAL_TEST_01("i-test01"),
        INTERNATIONAL_TEST_02("i-test02"),
        INTERNATIONAL_TEST_03("i-test03"),
        INTERNATIONAL_UAT("i-uat"),
        INTERNATIONAL_PRODUCTION("i-prod"),
        CHINA_TEST_03("test03"),
        CHINA_TEST_04("test04"),
        CHINA_UAT("uat"),
        CHINA_PRODUCTION("prod");

        private final String value;

        ENV(String val) {
            this.value = val;
        }

        public String getValue() {
            return this.value;
        }
    }
}
