/*
 * Extends a one-thread executor, whose threads come from NamedThreadFactory, with a side path for
 * delayed work. scheduleDelayed runs a command once after a delay on its own short-lived
 * scheduler. remove cancels the latest such scheduler before removing the task from the pool's
 * queue. Only the newest scheduler is kept, so an earlier delayed command can no longer be
 * cancelled once another one has been scheduled.
 */
package com.galnenor.iot.sdk.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DelayedThreadPool extends ThreadPoolExecutor {
    private ScheduledExecutorService scheduler;

    public DelayedThreadPool() {
            // One core thread and one maximum thread over an unbounded queue means tasks run one
            // at a time, in order. AbortPolicy therefore only rejects tasks after shutdown.
            super(1,
            1,
            5,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new NamedThreadFactory(),
            new AbortPolicy());
    }

    public void scheduleDelayed(Runnable command, long delay) {
        // Each call creates a new scheduler and replaces the field. The command, delayed by the
        // given number of milliseconds, runs on that scheduler's thread rather than on this pool's
        // worker.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(command, delay, TimeUnit.MILLISECONDS);
        // The pending delayed command still runs after shutdown; the thread then ends.
        scheduler.shutdown();
    }

    @Override
    public boolean remove(Runnable task) {
        if (scheduler != null) {
            // shutdown followed by shutdownNow cancels the latest scheduler's delayed command,
            // whatever task is passed. awaitTermination with a zero timeout returns at once.
            scheduler.shutdown();
            try {
                scheduler.awaitTermination(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduler.shutdownNow();
        }
        return super.remove(task);
    }

    /**
     * Names threads pool-N-thread-M, where N counts factories and M counts threads per factory. It
     * also forces each thread to be non-daemon with normal priority.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon()) t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
