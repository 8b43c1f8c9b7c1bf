// Stand-in for the FloatWindow library (com.yhao.floatwindow, served only by JitPack, not Maven Central).
package com.yhao.floatwindow;

public class Screen {
    public static final int width = 0;
    public static final int height = 1;
}
