// Stand-in for the XCodeScanner library (cn.simonlee.xcodescanner, camera plus native ZBar decoder),
// which no registry serves.
// The decoder is an engine: see ZBarDecoder.
package cn.simonlee.xcodescanner.core;

public abstract class GraphicDecoder {

    public interface DecodeListener {
        /**
         * @param result  the text read, or null when the frame held no code
         * @param type    code type (ZBar symbol type)
         * @param quality ZBar's quality figure
         * @param error   0, or the decoder's error code
         */
        void decodeComplete(String result, int type, int quality, int error);
    }

    private DecodeListener decodeListener;

    public GraphicDecoder(DecodeListener listener) {
        this.decodeListener = listener;
    }

    public void setDecodeListener(DecodeListener listener) {
        this.decodeListener = listener;
    }

    protected void deliverResult(String result, int type, int quality, int error) {
        DecodeListener listener = decodeListener;
        if (listener != null) {
            listener.decodeComplete(result, type, quality, error);
        }
    }

    public void detach() {
        decodeListener = null;
    }
}
