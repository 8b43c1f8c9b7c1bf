package com.calvivik.view.scan;

/**
 * Posted on the event bus with a code read outside the scanner (e.g. from a picture in the album),
 * so that an open scan screen can finish with it.
 */
public class QrResultEvent {

	public String result;

	public QrResultEvent(String result) {
		this.result = result;
	}
}
