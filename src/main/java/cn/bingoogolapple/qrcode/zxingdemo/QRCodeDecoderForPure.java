/*
 * Decodes images that hold only the barcode itself, with no margin or background, using
 * QRCodeDecoder's hints plus PURE_BARCODE. It tries a GlobalHistogramBinarizer first and a
 * HybridBinarizer second, the reverse of QRCodeDecoder, and returns null when both fail.
 */
package cn.bingoogolapple.qrcode.zxingdemo;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 解析“纯”二维码图片（图片里只有码本身，没有留白或背景，例如截图或生成的二维码），
 * QRCodeDecoder 找不到定位点时再用它试一次。
 */
public class QRCodeDecoderForPure {

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        // Reading QRCodeDecoder.HINTS runs that class's static initializer first, so the copy
        // already holds the formats and the charset. Because this is a copy, PURE_BARCODE is not
        // added to the shared map.
        HINTS.putAll(QRCodeDecoder.HINTS);
        HINTS.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
    }

    private QRCodeDecoderForPure() {
    }

    /**
     * 同步解析本地图片
     *
     * @param picturePath 本地图片路径
     * @return 内容 或 null
     */
    public static String QRCodeDecoderForPure(String picturePath) {
        // Loads the file at the same reduced size QRCodeDecoder uses.
        return syncDecodeQRCode(QRCodeDecoder.getDecodeAbleBitmap(picturePath));
    }

    /**
     * 同步解析bitmap
     *
     * @return 内容 或 null
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // This runs outside the try, so an exception while reading the pixels reaches the caller
        // instead of becoming null.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), HINTS);
            return result.getText();
        } catch (Exception e) {
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
                return result.getText();
            } catch (Exception e2) {
                return null;
            }
        }
    }
}
