/*
 * A task that returns a result while reporting progress through a listener.
 */
package com.calvivik.view.task;

/**
 * 会报告进度的任务，listener 接收 0–100 的百分比。
 */
public interface ProgressCallable<T> {
	T call(IProgressListener listener) throws Exception;
}
