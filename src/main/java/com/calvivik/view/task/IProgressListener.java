/*
 * Receives progress values from a task. EMobileTask shows them on its dialog.
 */
package com.calvivik.view.task;

public interface IProgressListener {
	void onProgressUpdate(int value);
}
