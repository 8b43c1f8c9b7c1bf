// Stand-in for Baidu's face-platform SDK and its UI module (com.baidu.idl.face.platform), which no
// registry serves.
// One image the engine took: JPEG as Base64 (and its encrypted form, which this stand-in never
// makes: null).
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private String base64;
    private String secBase64;

    public ImageInfo() {
    }

    public ImageInfo(String base64) {
        this.base64 = base64;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getSecBase64() {
        return secBase64;
    }

    public void setSecBase64(String secBase64) {
        this.secBase64 = secBase64;
    }
}
