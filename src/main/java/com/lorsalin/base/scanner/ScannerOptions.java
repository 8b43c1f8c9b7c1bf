/*
 * Carries the overlay's look and the decoder's format filter. The Builder writes the
 * package-private fields directly, and build() hands back that same instance, so a setter called
 * after build() still changes the built options. ScannerView.setScannerOptions reads scanMode to
 * choose barcode formats and rewrites the four colour fields in place. ViewfinderView then reads
 * the rest through the getters while drawing.
 */
package com.lorsalin.base.scanner;

import android.graphics.Color;

/**
 * 扫码界面的样式与解码设置, 由Builder构建
 */
public class ScannerOptions {

    /**
     * 激光线样式: 纯色线, 图片线, 图片网格
     */
    public enum LaserStyle {
        COLOR_LINE, RES_LINE, RES_GRID
    }

    /**
     * 只扫一维码时setScanMode的取值; 其它取值为zxing的BarcodeFormat名
     */
    public static final String ONE_D_MODE = "ONE_D_MODE";

    /**
     * A bitmap is loaded in ViewfinderView only for RES_LINE or RES_GRID with a non-zero
     * laserLineResId; otherwise the plain colour line is drawn.
     */
    LaserStyle laserStyle = LaserStyle.COLOR_LINE;
    int laserLineColor = Color.GREEN;
    int laserLineResId;
    /**
     * Pixels, not dp: ViewfinderView uses this value as is and raises it to at least 1.
     */
    int laserLineHeight = 2;
    int frameStrokeColor = Color.WHITE;
    /**
     * The border stroke is applied in pixels; unlike the corner sizes, it is not converted from
     * dp.
     */
    int frameStrokeWidth = 1;
    int frameCornerColor = Color.GREEN;
    /**
     * Corner length and width are dp values, converted by ViewfinderView.dp when drawn.
     */
    int frameCornerLength = 15;
    int frameCornerWidth = 2;
    boolean frameCornerInside;
    int frameWidth;
    int frameHeight;
    /**
     * Zero or negative keeps the frame vertically centred; a positive value is converted from dp
     * and clamped so that the frame stays inside the view.
     */
    int frameTopMargin;
    /**
     * A translucent black: alpha 0x60 (96 of 255) over black, painted on the four strips around
     * the frame.
     */
    int frameOutsideColor = 0x60000000;
    String tipText;
    int tipTextColor = Color.WHITE;
    /**
     * Interpreted as sp through COMPLEX_UNIT_SP when drawn.
     */
    int tipTextSize = 15;
    boolean tipTextToFrameTop;
    /**
     * Interpreted as dp: the gap between the frame edge and the nearer edge of the tip text.
     */
    int tipTextToFrameMargin = 20;
    /**
     * 0 disables the beep in ScannerView.playBeep.
     */
    int mediaResId;
    /**
     * Null or empty selects every BarcodeFormat; a name that BarcodeFormat.valueOf rejects also
     * falls back to every format.
     */
    String scanMode;

    public LaserStyle getLaserStyle() {
        return laserStyle;
    }

    public int getLaserLineColor() {
        return laserLineColor;
    }

    public int getLaserLineResId() {
        return laserLineResId;
    }

    public int getLaserLineHeight() {
        return laserLineHeight;
    }

    public int getFrameStrokeColor() {
        return frameStrokeColor;
    }

    public int getFrameStrokeWidth() {
        return frameStrokeWidth;
    }

    public int getFrameCornerColor() {
        return frameCornerColor;
    }

    public int getFrameCornerLength() {
        return frameCornerLength;
    }

    public int getFrameCornerWidth() {
        return frameCornerWidth;
    }

    public boolean isFrameCornerInside() {
        return frameCornerInside;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameTopMargin() {
        return frameTopMargin;
    }

    public int getFrameOutsideColor() {
        return frameOutsideColor;
    }

    public String getTipText() {
        return tipText;
    }

    public int getTipTextColor() {
        return tipTextColor;
    }

    public int getTipTextSize() {
        return tipTextSize;
    }

    public boolean isTipTextToFrameTop() {
        return tipTextToFrameTop;
    }

    public int getTipTextToFrameMargin() {
        return tipTextToFrameMargin;
    }

    public int getMediaResId() {
        return mediaResId;
    }

    public String getScanMode() {
        return scanMode;
    }

    /**
     * Every setter changes the one ScannerOptions created with the builder and returns this for
     * chaining.
     */
    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        /**
         * Sets the style and its drawable together; with COLOR_LINE the resId is stored, but
         * ViewfinderView does not load it.
         */
        public Builder setLaserStyle(LaserStyle style, int resId) {
            options.laserStyle = style;
            options.laserLineResId = resId;
            return this;
        }

        public Builder setLaserLineColor(int color) {
            // Also forces COLOR_LINE, so calling this after setLaserStyle drops a picture laser;
            // the order of the two calls matters.
            options.laserStyle = LaserStyle.COLOR_LINE;
            options.laserLineColor = color;
            return this;
        }

        /**
         * @param height 激光线高度, 像素
         */
        public Builder setLaserLineHeight(int height) {
            options.laserLineHeight = height;
            return this;
        }

        public Builder setFrameStrokeColor(int color) {
            options.frameStrokeColor = color;
            return this;
        }

        public Builder setFrameStrokeWidth(int width) {
            options.frameStrokeWidth = width;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public Builder setFrameCornerLength(int dp) {
            options.frameCornerLength = dp;
            return this;
        }

        public Builder setFrameCornerWidth(int dp) {
            options.frameCornerWidth = dp;
            return this;
        }

        /**
         * 边角画在边框内侧
         */
        public Builder setFrameCornerInside(boolean inside) {
            options.frameCornerInside = inside;
            return this;
        }

        /**
         * 扫描框大小, dp; 0为按屏幕宽度
         */
        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        /**
         * 扫描框距顶部的距离, dp; 0为垂直居中
         */
        public Builder setFrameTopMargin(int dp) {
            options.frameTopMargin = dp;
            return this;
        }

        public Builder setFrameOutsideColor(int color) {
            options.frameOutsideColor = color;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        /**
         * @param sp 提示文字大小
         */
        public Builder setTipTextSize(int sp) {
            options.tipTextSize = sp;
            return this;
        }

        /**
         * 提示文字在扫描框上方(默认在下方)
         */
        public Builder setTipTextToFrameTop(boolean top) {
            options.tipTextToFrameTop = top;
            return this;
        }

        /**
         * @param dp 提示文字与扫描框的距离
         */
        public Builder setTipTextToFrameMargin(int dp) {
            options.tipTextToFrameMargin = dp;
            return this;
        }

        /**
         * 扫码成功时播放的声音(raw资源), 0为不播放
         */
        public Builder setMediaResId(int resId) {
            options.mediaResId = resId;
            return this;
        }

        /**
         * @param mode zxing的BarcodeFormat名(如QR_CODE), 或ONE_D_MODE; 不设置为全部格式
         */
        public Builder setScanMode(String mode) {
            options.scanMode = mode;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so repeated build() calls on one
         * Builder share one options object.
         */
        public ScannerOptions build() {
            return options;
        }
    }
}
