/*
 * Chains into process-wide crash handling: on any uncaught exception it calls HttpManager's cache
 * cleanup, then hands the exception to the default handler that was installed before this object
 * was created.
 */
package com.lorsalin.base.lchttp;

public class CrashUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

    private final Thread.UncaughtExceptionHandler mExceptionHandler;

    public CrashUncaughtExceptionHandler() {

        mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        HttpManager.getInstance().removeAndCloseCache();
        mExceptionHandler.uncaughtException(t, e);
    }
}
