/*
 * Wraps the native library: the constructor initializes the box from name, key and secret first,
 * then synchronized methods store encrypted pairs and read decrypted values one call at a time.
 */
package com.luck.lib.security.internal;

/**
 * 功能描述:  动态库封装
 *
 */
public class LcHandler {

    protected NativeLib mNativeLib;

    public LcHandler(String boxName, String boxKey, String boxSecret) {
        mNativeLib = new NativeLib();
        mNativeLib.initBox(boxName, boxKey, boxSecret);
    }

    public synchronized void saveBoxKeyValue(String key, String value) {
        mNativeLib.encryptsKeyValue(key, value);
    }

    public synchronized String getDecryptsValue(String key) {
        return mNativeLib.decryptsValue(key);
    }
}
