// Stand-in for the XCodeScanner library (cn.simonlee.xcodescanner, camera plus native ZBar decoder),
// which no registry serves.
// ZBar is a native engine, absent here: the decoder keeps the code types it is given; no frame
// reaches it from the stand-in camera.
package cn.simonlee.xcodescanner.core;

public class ZBarDecoder extends GraphicDecoder {

    private final int[] codeTypes;

    public ZBarDecoder(DecodeListener listener, int[] codeTypes) {
        super(listener);
        this.codeTypes = codeTypes == null ? new int[0] : codeTypes.clone();
    }

    public int[] getCodeTypes() {
        return codeTypes.clone();
    }
}
