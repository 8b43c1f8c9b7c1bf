/*
 * Crash handler that, once installed through tracker, records activity lifecycle events via a
 * PageTracker and builds a report on any uncaught exception. The report combines the exception
 * text, a dump of all thread stacks, the page history, system log, foreground state, storage and
 * memory figures and elapsed run time, serialized to JSON inside an ErrorDetailBean. After handing
 * the report to the ITrackEvent it stops page tracking and passes the exception on to the handler
 * that was installed before it.
 */
package com.lorsalin.error.collect;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.lorsalin.error.LuckyError;
import com.lorsalin.error.entity.ErrorBean;
import com.lorsalin.error.entity.ErrorDetailBean;
import com.lorsalin.error.page.PageTracker;
import com.lorsalin.error.system.SystemInfo;
import com.lorsalin.error.system.SystemLogTractor;
import com.lorsalin.track.base.constrant.EventType;
import com.lorsalin.track.base.constrant.TrackType;
import com.lorsalin.track.base.impl.ITrackEvent;
import com.lorsalin.track.base.utils.DateUtil;
import com.lorsalin.track.base.utils.FileSizeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

public class ErrorTracker implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private Application application;
    private PageTracker pageTracker;

    private ITrackEvent iTrackEvent;


    /**
     * Track with the context of the application.
     *
     * @param context
     * @param trackEvent
     */
    public void tracker(Context context, ITrackEvent trackEvent) {
        this.context = context;
        iTrackEvent = trackEvent;
        // The cast requires the context to be the Application itself, as LuckyError supplies the
        // application context; any other Context type throws ClassCastException.
        application = (Application) context;
        pageTracker = new PageTracker();
        pageTracker.register(application);
        // The previous handler is saved before replacing it so uncaughtException can delegate to
        // it; calling tracker twice would chain a second instance in front of the first.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        ErrorDetailBean errorDetailBean = collectErrorInfo(thread, e);
        // Reporting happens before delegating, since the previous handler may end the process.
        iTrackEvent.trackEvent(errorDetailBean);
        // Unregistering comes after the report, by which point the page history has already been
        // drained into it.
        pageTracker.unRegister(application);
        defaultHandler.uncaughtException(thread, e);
    }


    private ErrorDetailBean collectErrorInfo(Thread thread, Throwable e) {
        if (e == null) {
            return null;
        }
        ErrorBean errorBean = new ErrorBean();
        // The literal marks the error as a Java exception in the JSON type field.
        errorBean.errorType = "1";//Java
        errorBean.errorName = e.toString();
        errorBean.errorStack = getThreadStack(thread, e);
        // getTrackerPage empties the page deque, so the history can be read only once.
        errorBean.errorPage = pageTracker.getTrackerPage();
        errorBean.errorSystemLog = SystemLogTractor.getSystemLog(context);
        errorBean.errorForegroundStatus = pageTracker.getForegroundState();
        errorBean.errorSdcardSize = SystemInfo.getSdCardSize();
        errorBean.errorStorageSpace = SystemInfo.getStorageSpace();
        errorBean.errorMemorySpace = SystemInfo.getMemorySpace(context);
        FileSizeUtil.getSDCardSpace();
        long endTime = System.currentTimeMillis();
        // Elapsed time since LuckyError.tracker ran, formatted by DateUtil.
        errorBean.errorRunningTime = DateUtil.getRunningTimeMill(LuckyError.startTime, endTime);
        ErrorDetailBean errorDetailBean = new ErrorDetailBean();
        errorDetailBean.eventCode = ErrorDetailBean.EVENT_CODE;
        errorDetailBean.trackType = TrackType.TRACK_TYPE_NO_AUTO;
        errorDetailBean.eventType = EventType.DEBUG;
        // fastjson writes the ErrorBean using its @JSONField names, so for example errorStack
        // appears under the key stack.
        errorDetailBean.properties = JSONObject.toJSONString(errorBean);
        return errorDetailBean;
    }

    /**
     * 获取ThrowableInfo
     *
     * @param tr
     * @return
     */
    private String getThrowableInfo(Throwable tr) {
        // Captures the full printStackTrace output, including any causes, as one string.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        tr.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    /**
     * 获取Thread Stack Info,包括所有线程的Stack Info
     *
     * @param thread
     * @return
     */
    private String getThreadStack(Thread thread, Throwable ex) {
        // Layout: the crashing thread's name, its exception trace, a blank line, then each live
        // thread's name followed by one frame per line, in the map's iteration order.
        StringBuilder threadStringBuilder = new StringBuilder();
        threadStringBuilder.append(thread.getName());
        threadStringBuilder.append("\n");
        //current thread
        String throwableInfo = getThrowableInfo(ex);
        threadStringBuilder.append(throwableInfo);
        threadStringBuilder.append("\n");
        // The snapshot is taken inside the handler, so it lists the crashing thread again with its
        // current frames, which differ from the exception's trace.
        Map<Thread, StackTraceElement[]> stackTraceElementMap = Thread.getAllStackTraces();
        Set<Thread> threadSet = stackTraceElementMap.keySet();
        //all threads
        for (Thread newThread : threadSet) {
            StackTraceElement[] stackTraceElements = stackTraceElementMap.get(newThread);
            if (stackTraceElements == null) {
                return "";
            }
            threadStringBuilder.append(newThread.getName());
            threadStringBuilder.append("\n");
            for (StackTraceElement stack : stackTraceElements) {
                threadStringBuilder.append(stack.toString());
                threadStringBuilder.append("\n");
            }
        }
        return threadStringBuilder.toString();
    }


}
