/*
 * Receives the scan-window brightness after a preview frame yields no code.
 */
package com.lorsalin.base.scanner;

/**
 * 未扫到码时回调当前画面的亮度(扫描框内的平均亮度, 0-255), 用来提示打开闪光灯.
 * 需ScanConfig.detectBalckNum(true)开启.
 */
public interface OnScanFailListener {
    void blackNum(int num);
}
