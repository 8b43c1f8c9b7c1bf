// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: map options (logo place).
package com.amap.api.maps;

public final class AMapOptions {
	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;
	public static final int LOGO_POSITION_BOTTOM_CENTER = 1;
	public static final int LOGO_POSITION_BOTTOM_RIGHT = 2;
}
