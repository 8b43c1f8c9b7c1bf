package com.lorsalin.base.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * 扫码成功回调
 */
public interface OnScannerCompletionListener {
    /**
     * @param rawResult    解码结果
     * @param parsedResult 按内容类型解析后的结果(网址, 文本, 名片...)
     * @param barcode      解码所用的画面, 可能为null
     */
    void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
