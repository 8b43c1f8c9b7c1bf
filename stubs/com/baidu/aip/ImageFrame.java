// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// One camera frame as ARGB pixels.
package com.baidu.aip;

public class ImageFrame {
    private int[] argb;
    private int width;
    private int height;

    public ImageFrame() {
    }

    public ImageFrame(int[] argb, int width, int height) {
        this.argb = argb;
        this.width = width;
        this.height = height;
    }

    public int[] getArgb() { return argb; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
