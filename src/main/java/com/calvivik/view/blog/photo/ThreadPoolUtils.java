/*
 * Runs background tasks on one shared pool of at most three daemon threads fed by an unbounded
 * queue. Callers only hand Runnables to execute, which silently drops null tasks.
 */
package com.calvivik.view.blog.photo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片下载等后台任务共用的线程池
 */
public class ThreadPoolUtils {

	private static final int CORE_POOL_SIZE = 3;
	/**
	 * Core and maximum sizes are equal and the queue below has no bound, so the pool never grows
	 * past three threads and extra tasks wait in the queue.
	 */
	private static final int MAX_POOL_SIZE = 3;
	private static final long KEEP_ALIVE_SECONDS = 30;

	private static final ExecutorService POOL;

	static {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						// Threads are numbered as they are created, so replacements for timed-out
						// threads get new numbers such as blog-image-4.
						Thread t = new Thread(r, "blog-image-" + count.getAndIncrement());
						t.setDaemon(true);
						return t;
					}
				});
		// Core threads also exit after 30 idle seconds, so an idle pool holds no threads and the
		// next task starts a fresh one.
		executor.allowCoreThreadTimeOut(true);
		POOL = executor;
	}

	private ThreadPoolUtils() {
	}

	/** 在线程池中执行任务 */
	public static void execute(Runnable runnable) {
		if (runnable != null) {
			POOL.execute(runnable);
		}
	}
}
