/*
 * Runs a background calendar sync loop and routes push-notification taps to the app's screens.
 * onCreate clears the shared isSyingCal flag and starts the loop. Each round runs on a new thread
 * that waits 15 minutes, syncs when a scope id and session key exist, then posts Syn_Cal_Msg to
 * mHandler, whose dispatchMessage starts the next round. onStartCommand keeps the first non-empty
 * scope id it receives. For intents with this service's own action, it opens MainActivity if a
 * task of this package is running, or WelcomeActivity otherwise, copying push extras. onDestroy
 * sets destroyed and drops queued messages so the loop ends.
 */
package com.calvivik.view.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.WelcomeActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.talrivex.env.DomainConfig;

import java.util.Calendar;
import java.util.List;

/**
 * 同步日历
 */

public class NotifyingService extends Service {
    private final int Syn_Cal_Msg = 1001;
    private String scuduleScopeId;
    /**
     * Written by onDestroy and read by the worker thread after its sleep; volatile makes that
     * write visible across the two threads.
     */
    private volatile boolean destroyed;
    /**
     * Built in a field initializer, so it binds to the main looper where the system constructs
     * services; messages posted from a worker are dispatched there.
     */
    private final Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Code 1000 is accepted and ignored, code 1 sends the organization broadcast, and
                // any other code only reaches super.dispatchMessage.
                case 1000:
                    break;
                case 1:
                    Intent intent = new Intent("com.calvivik.view.organization");
                    sendBroadcast(intent);
                    break;
                case Syn_Cal_Msg:
                    synCal();
                    break;
            }
            // Runs after the switch for every message, so a message callback or handleMessage
            // still gets its turn.
            super.dispatchMessage(msg);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    private void synCal() {
        // If either check fails, no thread starts and nothing reschedules, so the loop stays
        // stopped until onCreate calls synCal again.
        if (!destroyed && CalUtil.hasLocalCal(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 正在同步时不再安排下一次同步
                    boolean reschedule = true;
                    // Becomes true only after this round writes isSyingCal, so finally clears the
                    // flag only for the round that took it.
                    boolean ownsFlag = false;
                    try {
                        // Waits 15 * 60 * 1000 = 900000 ms before every round, including the first
                        // after onCreate; an interrupt is caught below and the round still
                        // reschedules.
                        Thread.sleep(15 * 60 * 1000);
                        // Returning skips the reschedule, so a service destroyed during the wait
                        // ends the loop.
                        if (destroyed) {
                            return;
                        }
                        SharedPreferences mPref = getSharedPreferences("mPref", Context.MODE_PRIVATE);
                        // Both auto-sync settings are keyed per server and user: base URL plus
                        // stored username forms the key prefix.
                        String url = DomainConfig.getBaseUrl() + EMobileApplication.mPref.getString("username", "");
                        boolean calAutoToPhone = mPref.getBoolean(url + "calAutoToPhone", false);
                        boolean calAutoToEmobile = mPref.getBoolean(url + "calAutoToEmobile", false);
                        if (null != scuduleScopeId && !"".equals(scuduleScopeId) &&
                                !ActivityUtil.isNull(Constants.sessionKey)) {
                            // isSyingCal works as a lock in the application preferences; if
                            // another sync holds it, this round neither syncs nor schedules
                            // another.
                            if (!EMobileApplication.mPref.getBoolean("isSyingCal", false)) {
                                EMobileApplication.mPref.edit().putBoolean("isSyingCal", true).commit();
                                ownsFlag = true;
                                if (calAutoToPhone) {
                                    // Refreshes schedules from one year before to one year after
                                    // now before copying them into the phone calendar.
                                    ActivityUtil.updateSchduleDate(NotifyingService.this, scuduleScopeId, CalUtil.getPreYearTime(Calendar.getInstance()), CalUtil.getNextYearTime(Calendar.getInstance()));
                                    CalUtil.synchronToLocal(NotifyingService.this);
                                }
                                if (calAutoToEmobile) {
                                    CalUtil.synchronToEcology(NotifyingService.this, scuduleScopeId);
                                }
                            } else {
                                reschedule = false;
                            }
                        }
                    } catch (Exception e) {
                        // Failures are printed and swallowed; reschedule stays true unless the
                        // busy branch cleared it, so the loop goes on.
                        e.printStackTrace();
                    } finally {
                        if (ownsFlag) {
                            EMobileApplication.mPref.edit().putBoolean("isSyingCal", false).commit();
                        }
                    }
                    if (reschedule) {
                        // The handler calls synCal on its own thread, which starts the next
                        // worker; the gap between rounds is 15 minutes plus the sync time.
                        mHandler.sendEmptyMessage(Syn_Cal_Msg);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A process killed mid-sync never ran the finally block, so a stale true would make
            // every round take the busy branch and stop the loop.
            EMobileApplication.mPref.edit().putBoolean("isSyingCal", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        synCal();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Removes a round not yet dispatched; a worker already sleeping sees destroyed when it
        // wakes.
        mHandler.removeMessages(Syn_Cal_Msg);
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // Only replaced while empty, so later intents cannot change a scope id already set.
            if (StringUtil.isEmpty(scuduleScopeId)) {
                scuduleScopeId = intent.getStringExtra("scuduleScopeId");
            }

            if (intent != null && "com.calvivik.view.service.NotifyingService".equals(intent.getAction())) {
                // 如果app不存在，则打开欢迎页.
                if (isRunning(this))
                {
                    ComponentName componetName = new ComponentName(this.getPackageName(), this.getPackageName() + ".MainActivity");

                    Intent launchAppIntent = new Intent();
                    launchAppIntent.setComponent(componetName);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    putPushExtras(intent, launchAppIntent);
                    this.startActivity(launchAppIntent);
                } else {
                    Intent launchAppIntent = new Intent(this, WelcomeActivity.class);
                    launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    putPushExtras(intent, launchAppIntent);
                    startActivity(launchAppIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and restarts the loop.
        return START_STICKY;
    }


    /**
     * JPush的点击参数（JPushReceiver放入的 module/scope/detail/url/alert）按WelcomeActivity.openWorkCenter
     * 读取的名字（isFromPush, moduleid, scopeid, detailid, url, alert）传给要打开的页面.
     */
    private void putPushExtras(Intent from, Intent to) {
        // Nothing is copied unless isFromJPush is set, so other launches carry none of these
        // extras.
        if (from.getBooleanExtra("isFromJPush", false)) {
            to.putExtra(WelcomeActivity.IS_FROM_PUSH, true);
            to.putExtra("moduleid", from.getStringExtra("module"));
            to.putExtra("scopeid", from.getStringExtra("scope"));
            to.putExtra("detailid", from.getStringExtra("detail"));
            to.putExtra("url", from.getStringExtra("url"));
            to.putExtra("alert", from.getStringExtra("alert"));
        }
    }

    /**
     * 判断App是否有任务正在运行
     */
    private boolean isRunning(Context context) {

        boolean bl = false;

        try {

            String pkgName = context.getPackageName();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE requests every task reported; a task counts only if its top
            // activity belongs to this package.
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {

                String pkg = taskInfo.topActivity.getPackageName();
                if (pkgName.equals(pkg)) {
                    bl = true;
                    break;
                }

            }

        } catch (Exception e) {
            // Any failure leaves bl false, so onStartCommand falls back to WelcomeActivity.
            e.printStackTrace();
        }

        return bl;
    }
}
