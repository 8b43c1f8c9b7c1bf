/*
 * Singleton tracker that follows the application's activity lifecycle and sends launch, session
 * and page-view events, along with crash and custom events, to an upload transfer. init() must run
 * first. It builds the instance, registers the lifecycle callbacks, creates the worker pool,
 * copies TrackConfig into UploadOption, builds and starts the transfer, and points LuckyError and
 * EventTrack back at trackEvent(). Each event is turned into JSON by CommMessageProcess, on a pool
 * thread or inline for "error" events, and then goes to the transfer's crash, real-time or normal
 * method. Static counters and timestamps hold the foreground state that the callbacks share.
 */
package com.lorsalin.track.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorsalin.error.LuckyError;
import com.lorsalin.event.EventTrack;
import com.lorsalin.track.base.config.TrackConfig;
import com.lorsalin.track.base.constrant.EventType;
import com.lorsalin.track.base.constrant.TrackType;
import com.lorsalin.track.base.impl.AbsEventMessage;
import com.lorsalin.track.base.impl.ITrackEvent;
import com.lorsalin.track.lib.launch.LaunchMessage;
import com.lorsalin.track.lib.launch.LaunchType;
import com.lorsalin.track.lib.page.PageMassage;
import com.lorsalin.track.lib.page.PageType;
import com.lorsalin.track.lib.process.CommMessageProcess;
import com.lorsalin.track.lib.utils.DeviceInfoHelper;
import com.lorsalin.track.lib.utils.Utils;
import com.lorsalin.upload.DefaultMessageTransfer;
import com.lorsalin.upload.IMessageTransfer;
import com.lorsalin.upload.ITransferCrashMessageCallBack;
import com.lorsalin.upload.UploadOption;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the Application given to init() as its base context; getInstance() hands out the single
 * instance.
 */
public class LuckyTrack extends ContextWrapper {


    public final static String TAG = "LuckyTrack";
    @Deprecated
    TextView log;
    /**
     * Volatile so that the unlocked null checks in init() and getInstance() see an instance that
     * was fully built inside the lock.
     */
    private static volatile LuckyTrack instance;
    /**
     * Built once in init() from the UploadOption settings; every message that is processed without
     * error ends in one of its transfer methods.
     */
    private static IMessageTransfer transfer;
    /**
     * Created on first use by config(), so callers can change it before init(), which copies the
     * upload settings from it.
     */
    private static TrackConfig trackConfig;
    /**
     * Runs every event except "error" events; it is created in init() together with the instance.
     */
    private static ExecutorService executorService;
    /**
     * Count of started but not yet stopped activities. When it drops to zero the app counts as
     * backgrounded, and the next start from zero counts as a hot start.
     */
    public static int activityCount;
    /**
     * Count of created but not yet destroyed activities; an activity created while this is zero or
     * below triggers a cold-start event.
     */
    public static int activityLifeCount;
    /**
     * Time the app last went to the background, or class-load time before that; the next
     * foreground compares it with the session timeout.
     */
    public static long sessionIdTime = System.currentTimeMillis();
    /**
     * Resume time of the most recent activity, read by the activity onPause to compute page
     * duration; a single field, so only the latest resume is kept.
     */
    private static long baseStartActivityTime;
    /**
     * Same as the activity field, but for fragments reported through the public fragment hooks.
     */
    private static long baseStartFragmentTime;


    private LuckyTrack(Context base) {
        super(base);
    }

    /**
     * Only the first call builds the instance. Set up config() before calling, because the upload
     * options are read once when the transfer is built.
     */
    public static void init(Application context) {
        // Double-checked locking. The first check avoids the lock on later calls, and the second
        // stops two racing first calls from building two instances.
        if (instance == null) {
            synchronized (LuckyTrack.class) {
                if (instance == null) {
                    instance = new LuckyTrack(context);
                    context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                            if (activityLifeCount <= 0) {
                                appStart(LaunchType.APP_START_COLD);
                            }
                            activityLifeCount++;
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                            if (activityCount <= 0) {
                                // Runs only when coming back from the background. Example: stopped
                                // at 1000, timeout 30000, started again at 32000; 31000 ≥ 30000,
                                // so a new session id and a session_id_refresh event are sent
                                // before the hot-start event.
                                if (System.currentTimeMillis() - sessionIdTime >= config().getSessionTimeOut()) {
                                    DeviceInfoHelper.refreshSessionId();  //session超时后，切换sessionId
                                    sessionRrefresh();
                                }
                                appStart(LaunchType.APP_START_HOT);
                            }
                            activityCount++;
                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            onResume(activity);
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            onPause(activity);
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                            // Pairs with the increase in onActivityStarted. At zero the stop time
                            // is saved for the session-timeout check and app_end is sent.
                            activityCount--;
                            if (activityCount <= 0) {
                                sessionIdTime = System.currentTimeMillis();
                                appEnd();
                            }
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            // Pairs with the increase in onActivityCreated, so the next create at
                            // zero counts as a cold start again.
                            activityLifeCount--;
                        }
                    });
                    // Keeps three core threads, has no upper bound and lets extra idle threads end
                    // after 60 seconds. The SynchronousQueue stores no tasks, so each event is
                    // handed to an idle thread or starts a new one rather than waiting.
                    executorService = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new ThreadFactory() {
                                private final AtomicInteger threadNumber = new AtomicInteger(1);

                                @Override
                                public Thread newThread(@NonNull Runnable r) {
                                    // Threads are numbered from 1, giving names such as
                                    // LuckyTrack-Thread-1 and LuckyTrack-Thread-2.
                                    return new Thread(r, "LuckyTrack" + "-Thread-" + threadNumber.getAndIncrement());
                                }
                            }
                    );
                }

                // The transfer is built only once, and only after config() exists, because the
                // upload options are read from trackConfig at this point.
                if (transfer == null) {
                    // Called for its side effect of creating trackConfig, since the next lines
                    // read the field directly.
                    config();
                    UploadOption.getInstance().setDebug(TrackConfig.DEBUG);
                    UploadOption.getInstance().setHost(trackConfig.getHost());
                    UploadOption.getInstance().setPort(trackConfig.getHostPort());
                    UploadOption.getInstance().setAppKey(trackConfig.getAppKey());
                    UploadOption.getInstance().setUseTcp(trackConfig.getUseTcp());
                    transfer = new DefaultMessageTransfer(context);
                }
                // Crash and custom events from these modules re-enter through
                // getInstance().trackEvent(); the instance was assigned above, so getInstance()
                // does not throw here.
                LuckyError.tracker(context, new ITrackEvent() { //注册error异常捕获
                    @Override
                    public void trackEvent(AbsEventMessage msg) {
                        LuckyTrack.getInstance().trackEvent(msg);
                    }
                });
                EventTrack.init(context, new ITrackEvent() { //注册自定义事件
                    @Override
                    public void trackEvent(AbsEventMessage msg) {
                        LuckyTrack.getInstance().trackEvent(msg);
                    }
                });
            }
            // Sensor registration and transfer start happen after the lock is released, and the
            // transfer must already have been built above.
            DeviceInfoHelper.injectSensorAccelerometer(); //注册加速度传感器
            DeviceInfoHelper.injectSensorGyroScope(); //注册陀螺仪传感器
            transfer.start();
            //日志
            if (TrackConfig.DEBUG) Log.d(TAG, config().toString());

        }

    }

    public void stop() {
        transfer.stop();
    }

    public static LuckyTrack getInstance() {
        if (instance == null) {
            // Every tracking path goes through getInstance(), so any event before init() throws
            // here.
            throw new RuntimeException("AppTrackSDK 尚未init,无法正常使用");
        }
        return instance;
    }

    /**
     * Creates the config on first use; later calls return the same object, so changes made before
     * init() reach the upload options.
     */
    public static TrackConfig config() {
        if (trackConfig == null) {
            trackConfig = new TrackConfig();
        }
        return trackConfig;
    }

    /**
     * A null message is accepted and handed to the pool, where the runnable returns at once.
     */
    public void trackEvent(final AbsEventMessage msg) {
        // error messages are handled synchronously so they are sent before a crash ends the process
        if (msg != null && "error".equals(msg.eventCode)) {
            new TrackEventRunnable(msg).run();
        } else {
            executorService.execute(new TrackEventRunnable(msg));
        }
    }

    /**
     * Turns one message into JSON and sends it by kind. Error events go to the crash method, whose
     * callback only logs; real-time messages go to the real-time method; all others go to the
     * normal method.
     */
    private class TrackEventRunnable implements Runnable {
        AbsEventMessage msg;

        private TrackEventRunnable(AbsEventMessage msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            // Guards the null message that trackEvent() lets through.
            if (msg == null) return;
            try {
                long start = System.currentTimeMillis();
                // CommMessageProcess turns the message into the object that is sent; its JSON
                // string is what every transfer method receives.
                String result = JSONObject.toJSONString(CommMessageProcess.processMessage(msg));
                if (TrackConfig.DEBUG) {
                    Log.d(TAG, "properties:" + msg.properties);
                    String resultFormat = Utils.responseFormat(result);
                    Log.d(TAG, Thread.currentThread().getName() + resultFormat);
                    long end = System.currentTimeMillis();
                    long gap = end - start;
                    Log.d(TAG, Thread.currentThread().getName() + "单次消息处理耗时" + gap);
                }
                if ("error".equals(msg.eventCode)) {
                    transfer.transferCrashMessage(result, new ITransferCrashMessageCallBack() {
                        @Override
                        public void transferCrashMessageCallBack(boolean b) {
                            if (TrackConfig.DEBUG) {
                                Log.d(TAG, "CrashMessageCallBack:" + b);
                            }
                        }
                    });
                } else if (msg.isRealTime()) {
                    transfer.transferRealTimeMessage(result);
                } else {
                    transfer.transferMessage(result);
                }
                // Only reached when processing and transfer did not throw; after an exception the
                // message is not recycled.
                msg.recycleUnchecked();
            } catch (Exception e) {
                if (TrackConfig.DEBUG) {
                    Log.e(TAG, "properties:" + msg.properties);
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    try {
                        e.printStackTrace(pw);
                        Log.e(TAG, e.toString());
                    } catch (Exception e1) {
                    } finally {
                        pw.close();
                    }
                }
            }
        }
    }


    /**
     * Saves the resume time for onPause and sends page_start. The properties field is built from
     * the message before it is assigned, so it holds the message's other fields.
     */
    private static void onResume(Activity activity) {
        baseStartActivityTime = System.currentTimeMillis();
        PageMassage pageMassage = new PageMassage();
        pageMassage.eventCode = PageType.PAGE_START;
        pageMassage.trackType = TrackType.TRACK_TYPE_AUTO;
        pageMassage.eventType = EventType.PV;
        pageMassage.pageStartTime = System.currentTimeMillis();
        pageMassage.pageId = activity.getClass().getName();
        pageMassage.pageTitle = activity.getTitle().toString();
        pageMassage.properties = JSONObject.toJSONString(pageMassage);
        getInstance().trackEvent(pageMassage);
    }


    /**
     * Duration is now minus the last stored activity resume time. Example: resumed at 10000 and
     * paused at 12500 give duration 2500 ms.
     */
    private static void onPause(Activity activity) {
        PageMassage pageMassage = new PageMassage();
        pageMassage.eventCode = PageType.PAGE_END;
        pageMassage.trackType = TrackType.TRACK_TYPE_AUTO;
        pageMassage.eventType = EventType.PV;
        pageMassage.pageStartTime = baseStartActivityTime;
        pageMassage.pageEndTime = System.currentTimeMillis();
        pageMassage.duration = pageMassage.pageEndTime - pageMassage.pageStartTime;
        pageMassage.pageId = activity.getClass().getName();
        pageMassage.pageTitle = activity.getTitle().toString();
        pageMassage.properties = JSONObject.toJSONString(pageMassage);
        getInstance().trackEvent(pageMassage);
    }

    /**
     * Public because fragments are not covered by the activity callbacks: the host fragment must
     * call this from its own onResume. Unlike the activity version, it sets no page title.
     */
    public static void onResume(Fragment fragment) {
        baseStartFragmentTime = System.currentTimeMillis();
        PageMassage pageMassage = new PageMassage();
        pageMassage.eventCode = PageType.PAGE_START;
        pageMassage.trackType = TrackType.TRACK_TYPE_AUTO;
        pageMassage.eventType = EventType.PV;
        pageMassage.pageStartTime = System.currentTimeMillis();
        pageMassage.pageId = fragment.getClass().getName();
        pageMassage.properties = JSONObject.toJSONString(pageMassage);
        getInstance().trackEvent(pageMassage);
    }

    /**
     * Must be paired with onResume(Fragment). The duration uses baseStartFragmentTime, the time of
     * the latest fragment resume.
     */
    public static void onPause(Fragment fragment) {
        PageMassage pageMassage = new PageMassage();
        pageMassage.eventCode = PageType.PAGE_END;
        pageMassage.trackType = TrackType.TRACK_TYPE_AUTO;
        pageMassage.eventType = EventType.PV;
        pageMassage.pageStartTime = baseStartFragmentTime;
        pageMassage.pageEndTime = System.currentTimeMillis();
        pageMassage.duration = pageMassage.pageEndTime - pageMassage.pageStartTime;
        pageMassage.pageId = fragment.getClass().getName();
        pageMassage.properties = JSONObject.toJSONString(pageMassage);
        getInstance().trackEvent(pageMassage);
    }

    /**
     * Sends app_start with the cold or hot type. The is_first_day preference defaults to true and
     * is cleared the first time it is read as true, so only the first appStart, appEnd or
     * sessionRrefresh event carries true.
     */
    private static void appStart(int type) {
        LaunchMessage startMessage = new LaunchMessage();
        startMessage.eventCode = LaunchType.APP_START;
        startMessage.trackType = TrackType.TRACK_TYPE_NO_AUTO;
        startMessage.eventType = EventType.SDK;
        startMessage.launchType = type;
        startMessage.isFirstDay = CommMessageProcess.sharedPreferences.getBoolean("is_first_day", true);
        if (startMessage.isFirstDay) {
            CommMessageProcess.editor.putBoolean("is_first_day", false);
            // commit() writes the cleared flag synchronously, so the next event reads false.
            CommMessageProcess.editor.commit();
        }
        startMessage.properties = JSONObject.toJSONString(startMessage);
        getInstance().trackEvent(startMessage);
    }

    /**
     * Sent when the last started activity stops. It leaves launchType unset, and it shares the
     * same first-day flag handling as appStart.
     */
    private static void appEnd() {
        LaunchMessage startMessage = new LaunchMessage();
        startMessage.eventCode = LaunchType.APP_END;
        startMessage.trackType = TrackType.TRACK_TYPE_NO_AUTO;
        startMessage.eventType = EventType.SDK;
        startMessage.isFirstDay = CommMessageProcess.sharedPreferences.getBoolean("is_first_day", true);
        if (startMessage.isFirstDay) {
            CommMessageProcess.editor.putBoolean("is_first_day", false);
            CommMessageProcess.editor.commit();
        }
        startMessage.properties = JSONObject.toJSONString(startMessage);
        getInstance().trackEvent(startMessage);
    }

    /**
     * Sent after DeviceInfoHelper has switched the session id. Unlike appStart and appEnd, it does
     * not fill properties before tracking.
     */
    private static void sessionRrefresh() {
        LaunchMessage startMessage = new LaunchMessage();
        startMessage.eventCode = LaunchType.SESSION_ID_REFRESH;
        startMessage.trackType = TrackType.TRACK_TYPE_NO_AUTO;
        startMessage.eventType = EventType.SDK;
        startMessage.isFirstDay = CommMessageProcess.sharedPreferences.getBoolean("is_first_day", true);
        if (startMessage.isFirstDay) {
            CommMessageProcess.editor.putBoolean("is_first_day", false);
            CommMessageProcess.editor.commit();
        }
        getInstance().trackEvent(startMessage);
    }


    /**
     * Only stores the view in the deprecated log field.
     */
    @Deprecated
    public void setLogView(TextView view) {
        this.log = view;
    }

}
