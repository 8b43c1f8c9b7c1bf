/*
 * Holds one process-wide volatile flag that ScannerView reads on its decode thread before it
 * computes brightness for a frame with no code.
 */
package com.lorsalin.base.scanner;

/**
 * 扫码的全局开关
 */
public class ScanConfig {

    private static volatile boolean sDetectBlackNum = false;

    /**
     * 是否在解码失败时检测画面亮度并回调OnScanFailListener
     */
    public static void detectBalckNum(boolean detect) {
        sDetectBlackNum = detect;
    }

    public static boolean isDetectBlackNum() {
        return sDetectBlackNum;
    }
}
