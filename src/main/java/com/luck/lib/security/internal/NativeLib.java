package com.luck.lib.security.internal;

/**
 * 功能描述:  动态库接口定义
 *
 */
public class NativeLib {
    static {
        // Runs once, on first use of this class; a missing library fails here with
        // UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Package-private, so only code in this package creates instances and can call initBox.
     */
    NativeLib() {
    }

    /**
     * 初始化
     *
     * @param boxName
     * @param boxKey
     * @param boxSecret
     */
    native void initBox(String boxName, String boxKey, String boxSecret);

    /**
     * 保存(加密)的key,value信息
     *
     * @param key
     * @param value
     */
    public native void encryptsKeyValue(String key, String value);

    /**
     * 根据key获取value信息(解密)
     *
     * @param key
     * @return value
     */
    public native String decryptsValue(String key);
}
