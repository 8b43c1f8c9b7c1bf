/*
 * Keeps one shared list of bitmaps handed to addBitmap, skipping null and already-listed ones, so
 * that destoryBitmap can later recycle those not yet recycled and remove them from the list.
 */
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//用于回收bitmmap
public class BitmmapControl {
	private static BitmmapControl instance = null;

	private BitmmapControl() {
	}

	public static BitmmapControl getInstance() {
		// Created on the first call and returned unchanged afterwards.
		if (instance == null) {
			instance = new BitmmapControl();
		}
		return instance;
	}

	private List<Bitmap> datas = new ArrayList<Bitmap>();

	public void addBitmap(Bitmap bitmap) {
		if (bitmap != null && !datas.contains(bitmap)) {
			datas.add(bitmap);
		}
	}

	public void destoryBitmap() {
		Iterator<Bitmap> iterator = datas.iterator();
		while (iterator.hasNext()) {
			Bitmap bitmap = iterator.next();
			try {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					// Removal only follows a recycle that did not throw, so a bitmap whose recycle
					// fails stays listed for a later pass.
					iterator.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
