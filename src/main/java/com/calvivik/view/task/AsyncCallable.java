/*
 * A task that delivers its own result by invoking the given callback.
 */
package com.calvivik.view.task;

/**
 * 自己决定何时结束的任务：完成后调用 callback（在后台线程里调用也可以）。
 */
public interface AsyncCallable<T> {
	void call(Callback<T> callback) throws Exception;
}
