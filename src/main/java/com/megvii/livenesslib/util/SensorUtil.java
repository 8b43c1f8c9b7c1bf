package com.megvii.livenesslib.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells from the accelerometer whether the phone is held upright. With no accelerometer (or
 * before its first reading) the phone counts as upright.
 */
public class SensorUtil implements SensorEventListener {

	/** Gravity along the y axis above this (m/s²) means upright. */
	private static final float VERTICAL_Y = 6f;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	public float Y = -1;

	public SensorUtil(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (mSensor != null) {
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Y = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public boolean isVertical() {
		return mSensor == null || Y == -1 || Y >= VERTICAL_Y;
	}

	public void release() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}
}
