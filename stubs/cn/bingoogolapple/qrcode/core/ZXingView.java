// Stand-in for the ZXing flavour of the BGAQRCode scanner view (cn.bingoogolapple:bga-qrcode-zxing),
// which no registry serves. The camera is a device: see QRCodeView. Each preview frame is turned to
// portrait, as the library does for a portrait screen, and decoded with ZXing (served: zxing core).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingView extends QRCodeView {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false))));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}
