// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a renderer whose native library does not run here: the map view. It holds the map's state (AMap) and draws nothing of its own; the layer's
// lifecycle calls (onCreate/onResume/onPause/onDestroy) are kept so that getMap works only between
// onCreate and onDestroy, as with the real view.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private AMap map;
	private boolean resumed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (map == null) {
			map = new AMap();
		}
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public boolean isResumed() {
		return resumed;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		if (map != null) {
			map.setMyLocationEnabled(false);
			map.clear();
		}
		map = null;
	}
}
