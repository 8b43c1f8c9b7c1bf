/*
 * Mutable pair of an x reading and its timestamp, which ShakeListener uses to remember the latest
 * strong reading on each side.
 */
package com.calvivik.view.listener;

class Point {
	private float timestamp;
	private float x;

	public float getTimeStamp() {
		return timestamp;
	}

	public float getX() {
		return x;
	}

	public void setTimeStamp(float timestamp) {
		this.timestamp = timestamp;
	}

	public void setX(float x) {
		this.x = x;
	}
}
