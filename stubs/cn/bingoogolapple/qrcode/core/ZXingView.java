// Stand-in for the ZXing flavour of the BGAQRCode scanner view (cn.bingoogolapple:bga-qrcode-zxing),
// which no registry serves. A camera is a device: see QRCodeView. A frame handed to
// processFrameText() (the text the ZXing decoder read from it) reaches the Delegate.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void processFrameText(String text) {
        onPostParseData(text);
    }
}
