/*
 * Tracks left-right shaking from sensor events using only the x value. Readings beyond the
 * THRESHOLD band are stored as the latest left or right point, and points older than INTERVAL are
 * cleared. A static TIMESTAMP records when a right-then-left pair was seen after a quiet gap. The
 * class exposes no result, and onAccuracyChanged does nothing.
 */
package com.calvivik.view.listener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeListener implements SensorEventListener {
	static final float SHAKE_THRESHOLD = 1200.0F;
	long lastUpdate;
	float x;
	float y;
	float z;
	long lastShakeTime = 0L;
	float last_x = 0.0F;
	float last_y = 0.0F;
	float last_z = 0.0F;
	int count = 0;
	private Point leftPoint = new Point();
	private Point rightPoint = new Point();
	int THRESHOLD = 8;// 左右晃动的阈值
	/**
	 * Event timestamps are in nanoseconds, so 150000000 is 150 ms.
	 */
	int INTERVAL = 150000000;// 判断左右晃动时序时间阈值。即两次未动作时间间隔需要小于此值
	/**
	 * Multiplied by 1000 where used, giving a quiet gap of 1e9 ns, one second.
	 */
	float NOACTION = 1000000;// 判定无动作的时长阈值，
	/**
	 * Static, so it is shared by all instances.
	 */
	private static long TIMESTAMP = 0;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * X 轴左右晃动 时序
	 */

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x_acc = event.values[0];
		float timeStamp = event.timestamp;
		/**
		 * 左右晃动部分代码
		 */
		if (x_acc > THRESHOLD || x_acc < THRESHOLD) {
			// 先判断是否是无动作时长，
			if (leftPoint.getX() > THRESHOLD && rightPoint.getX() < -THRESHOLD) {
				// Updated only when the right point came before the left one and more than one
				// second has passed since the last update.
				if (rightPoint.getTimeStamp() < leftPoint.getTimeStamp() && event.timestamp - TIMESTAMP > NOACTION * 1000) {
					TIMESTAMP = event.timestamp;
				}
			}
		}
		if (x_acc > THRESHOLD) {
			// 存入左点
			leftPoint.setX(x_acc);
			leftPoint.setTimeStamp(timeStamp);
		} else if (x_acc < -THRESHOLD) {
			// 存入右点
			rightPoint.setX(x_acc);
			rightPoint.setTimeStamp(timeStamp);
		} else {
			// 不采集无意义（不能表示左右晃动态势）数据
		}
		// A stale left point is cleared by setting x to 0, which drops it inside the band; for
		// example, a +9 reading 200 ms old is reset.
		if ((leftPoint.getX() > THRESHOLD) && (event.timestamp - leftPoint.getTimeStamp()) > INTERVAL) {
			// 超时当前left无意义
			leftPoint.setTimeStamp(event.timestamp);
			leftPoint.setX(0);
		}
		if ((rightPoint.getX() < -THRESHOLD) && (event.timestamp - rightPoint.getTimeStamp()) > INTERVAL) {
			// 超时当前 right无意义
			rightPoint.setTimeStamp(event.timestamp);
			rightPoint.setX(0);
		}
	}
}
