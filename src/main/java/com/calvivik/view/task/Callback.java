/*
 * Receives a task's result, or its exception, after the task finishes.
 */
package com.calvivik.view.task;

/**
 * 异步任务结束后在主线程回调。
 */
public interface Callback<T> {
	void onCallback(T result);
}
