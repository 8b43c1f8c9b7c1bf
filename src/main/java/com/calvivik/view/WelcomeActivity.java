/*
 * Runs the app's launch screen and decides where the user goes next: the login screen, face
 * verification, the gesture lock or the main screen. Launch extras are copied into shared
 * preferences first. hasLogined then checks the stored credentials and, if they pass, starts
 * CacheThread to restore cookies, user data and conversation lists in the background. The end of
 * the splash (video completion, countdown finish, skip or fallback fade) calls onAnimationEnd,
 * which checks runtime permissions and can bring up the SSL VPN through SangforAuth before
 * openOperation routes the user. openOperation waits on the isCacheFinish flag shared with
 * CacheThread, and a second thread caps that wait at about five seconds.
 */
package com.calvivik.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Config;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.listener.ShakeListener;
import com.calvivik.view.monitor.AppTrack;
import com.calvivik.view.push.PushManager;
import com.calvivik.view.retrofit.HttpHelper;
import com.calvivik.view.sqlite.EM_DataBase;
import com.calvivik.view.sqlite.MessageDatabaseManager;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.EmobileSK;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.LockPatternUtils;
import com.calvivik.view.widget.LockPatternView;
import com.google.gson.Gson;
import com.talrivex.env.DomainConfig;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Implements the animation listener so the fallback fade-in can end the splash, the pattern
 * listener so the gesture lock can be checked, and IVpnDelegate so SangforAuth results arrive in
 * vpnCallback.
 */
public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener, //
        LockPatternView.OnPatternListener, IVpnDelegate {
    /**
     * Shake animation played on the tip text after each counted wrong pattern.
     */
    private Animation mShakeAnim;
    private LockPatternView lockView;
    private ImageLoader mImageLoader;
    private String timestamp, loginTokenFromThird, loginId;
    private String userName;
    private String passWord;
    private String serverAdd;
    private Intent intent;
    /**
     * Holds the CacheThread started by cacheData; onDestroy only drops this reference and does not
     * stop the thread.
     */
    private Thread cacheThread;
    private String server;
    private TextView welcomeText, tipText;
    private LinearLayout llSkip;
    private TextView tvTime;
    /**
     * Countdown behind the skip button; it is cancelled on skip and in onDestroy, so onFinish
     * cannot end the splash a second time.
     */
    private CountDownTimer mSkipTimer;
    private TextView welcomeTitle;
    private ImageView welcome;
    private VideoView videoView;// 背景视频播放
    SensorManager sensorManager;
    /**
     * Registered for the accelerometer in onResume and unregistered in onPause, so it only
     * receives events while the screen is in front.
     */
    private final ShakeListener shakeListener = new ShakeListener();
    /**
     * Preference key; when true, onAnimationEnd connects the VPN before any routing happens.
     */
    private final String IS_USE_VPN = "isusevpn";

    /**
     * Request code for face verification; onActivityResult matches on it, and a retry passes it
     * again.
     */
    private final int REQ_CODE_FACE_VERTIFY = 3210; // 人脸比对验证请求码
    /**
     * The "what" value the timer task posts every 300 ms so the handler can check video progress.
     */
    public static final int UPDATE_VIDEO_VIEW = 155;

    //权限申请
    private final int PERMISSION_REQ_CODE = 100;
    public static final String WELCOME_BG_IMG = "welcomebgimg";
    public static final String WELCOME_TITLE = "welcomeTitle";
    public static final String WELCOM_COLOR = "welcomcolor";
    public static final String SHOULD_AUTO_LOGIN = "shouldAutoLogin";
    public static final String IS_OPEN_LOCKED = "isOpenLocked";
    public static final String USE_FACE_VERTIFY = "useFaceVertify";
    public static final String IS_LOGIN_OUT = "isLoginOut";
    public static final String IS_FROM_PUSH = "isFromPush";//是否从推送进入

    /**
     * Folder under external storage whose direct entries onAnimationStart deletes.
     */
    private final String FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/Android/data/com.calvivik.view/dat0/";
    /**
     * Set through hasLogined in showWelcomeView; openOperation uses it to choose between the login
     * path and the post-login path.
     */
    private boolean hasLogin;
    private boolean isFromBrowser;//判断是否是其他应用分享到此应用的标志
    private Bundle fromBrowserBundle;//分享数据
    public WelcomeActivity welcomeActivity = null;
    /**
     * This default is overwritten in init by the "isLockMode" intent extra, which defaults to
     * false, so lock mode is on only when the caller asks for it.
     */
    boolean isLockMode = true; // 是否为手势锁屏模式
    private View lockLayout, forgetPass, toLogin;
    private ImageView userHead;

    /**
     * Posted 1000 ms after a wrong pattern. It is removed when a new pattern starts or the view
     * clears, so a fresh attempt is not wiped halfway through.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            lockView.clearPattern();//清空手势
        }
    };
    /**
     * Shared between threads. CacheThread, waitThread2, cacheData and showWelcomeView set it;
     * waitThread and openOperation read it. True means routing may go ahead.
     */
    private boolean isCacheFinish = false;
    /**
     * Scheduled once in showVideo. The handler cancels it and sets it to null once playback passes
     * 200 ms, and onDestroy does the same if that never happens.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        public void run() {
            handler.sendEmptyMessage(UPDATE_VIDEO_VIEW);
        }
    };
    /**
     * Both wait threads send a message to waitHandler. This guard makes only the first one call
     * openOperation.
     */
    private boolean isWaitHandlerDone = false;//有线程访问handler时的标志位
    private Handler waitHandler = new Handler() {
        // dispatchMessage is overridden, so any message triggers the check, whatever its "what"
        // value.
        public void dispatchMessage(Message msg) {
            if (!isWaitHandlerDone) {
                isWaitHandlerDone = true;
                openOperation();
            }
        }
    };
    private Thread waitThread = new Thread() {
        @Override
        public void run() {

            // Polls every 500 ms until CacheThread or waitThread2 sets the flag, then notifies
            // waitHandler.
            while (!isCacheFinish) {
                try {
                    sleep(500);
                } catch (Exception e) {

                }

            }
            isCacheFinish = true;
            waitHandler.sendEmptyMessage(100);
        }
    };
    /**
     * Caps the wait: after 5000 ms it forces the flag and notifies waitHandler. If caching takes 8
     * s, routing still starts at about 5 s, and the later message from waitThread is ignored by
     * the isWaitHandlerDone guard.
     */
    private Thread waitThread2 = new Thread() {
        @Override
        public void run() {

            try {
                sleep(5000);
            } catch (Exception e) {

            }
            isCacheFinish = true;
            waitHandler.sendEmptyMessage(100);
        }
    };
    private Runnable showPR = new Runnable() {
        @Override
        public void run() {
            showProgrssDialog("", "");
        }
    };
    // 视频播放开始后隐藏遮挡在视频上的图片
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Waiting until the position passes 200 ms means video frames are already showing
            // before the cover image is removed. The timer is then cancelled, so later ticks stop.
            if (msg.what == UPDATE_VIDEO_VIEW && videoView.getCurrentPosition() > 200) {
                welcome.setVisibility(View.GONE);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    };
    /**
     * Loading dialog shown while the VPN connects. afterVPNSuccess and afterVPNFailed dismiss it,
     * so it must be assigned before operateVPN is called.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the launch as an analytics event; the rest of the setup happens in
        // returnedOnCreate.
        AppTrack.eventAction("app_start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sensorManager is assigned in init2, so init2 must have run before the first onResume.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(shakeListener, sensor, //
                SensorManager.SENSOR_DELAY_UI);
        try {
            // The video is the splash only when no welcome image URL is configured, so only then
            // is playback resumed.
            if (videoView != null&&StringUtil.isEmpty(EMobileApplication.mPref.getString(WELCOME_BG_IMG,""))) {
                videoView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean returnedOnCreate(Bundle arg0) {
        // Copies single sign-on and third-party launch parameters from the intent into
        // preferences, where later screens read them.
        intent = getIntent();
        if (intent != null) {
            String server = intent.getStringExtra("server");
            String userName = intent.getStringExtra("userName");
            String passWord = intent.getStringExtra("passWord");
            boolean isFromThird = intent.getBooleanExtra("isFromThird", false);
            // Only non-empty extras overwrite stored values, so a plain launch keeps the values
            // saved earlier.
            if (!ActivityUtil.isNull(userName)) {
                EMobileApplication.mPref.edit().putString("userName", userName).commit();
            }
            if (!ActivityUtil.isNull(passWord)) {
                EMobileApplication.mApplication1.setPassWord(passWord);
            }
            if (!ActivityUtil.isNull(server)) {
                EMobileApplication.mPref.edit().putString("server", server).commit();
            }
            // Always written, so a launch without the extra resets isFromThird to false.
            EMobileApplication.mPref.edit().putBoolean("isFromThird", isFromThird).commit();

            loginTokenFromThird = intent.getStringExtra("loginTokenFromThird");
            timestamp = intent.getStringExtra("timestamp");
            loginId = intent.getStringExtra("loginId");
            this.server = intent.getStringExtra("server");
            if (!ActivityUtil.isNull(loginTokenFromThird)) {
                EMobileApplication.mPref.edit().putString("loginTokenFromThird", loginTokenFromThird).commit();
            }
            if (!ActivityUtil.isNull(timestamp)) {
                EMobileApplication.mPref.edit().putString("timestamp", timestamp).commit();
            }

            if (!ActivityUtil.isNull(this.server)) {
                EMobileApplication.mPref.edit().putString("server", this.server).commit();
            }

            // isDanDianLogin ends up true exactly when a non-empty loginId was passed; otherwise
            // it is reset to false.
            if (!ActivityUtil.isNull(loginId)) {
                EMobileApplication.mPref.edit().putString("loginId", loginId).commit();
                EMobileApplication.mPref.edit().putBoolean("isDanDianLogin", true).commit();
            } else {
                EMobileApplication.mPref.edit().putBoolean("isDanDianLogin", false).commit();
            }
        }
        welcomeActivity = this;
        // Views are built only when the base class setup succeeds. init must run before init2,
        // because init2 uses welcome, videoView, lockLayout and isLockMode, which init assigns.
        boolean b = super.returnedOnCreate(arg0);
        if (b) {
            init();
            init2();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wires the gesture-lock view and the forgot-pattern button, resolves the server address, then
     * shows either the lock or the splash.
     */
    private void init2() {
        forgetPass = findViewById(R.id.forget_pass);
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot pattern: closes the other activities, clears the saved gesture, the
                // auto-login flags and the in-memory password, then opens login without auto pass.
                AppClose.getInstance().CloseOther();
                ActivityUtil.clearGusture(mLockPatternUtils, mPref);
                EMobileApplication.mPref.edit().putBoolean("hasLogined", false).commit();
                EMobileApplication.mPref.edit().putBoolean("shouldAutoPass", false).commit();
                EMobileApplication.mPref.edit().putBoolean("isFromThird", false).commit();

                EMobileApplication.mApplication1.setPassWord("");
                openLoginActivity(false);
            }
        });
        tipText = (TextView) findViewById(R.id.tip_text);
        llSkip = (LinearLayout) findViewById(R.id.ll_skip);
        tvTime = (TextView) findViewById(R.id.tv_time);
        lockView = (LockPatternView) findViewById(R.id.lock_view);
        lockView.setTactileFeedbackEnabled(true);
        lockView.setOnPatternListener(this);
        // Reads the "username" key; an empty result later makes hasLogined return false.
        userName = mPref.getString("username", null);
        passWord = EMobileApplication.mApplication1.getPassWord();

        //获取缓存的url
        serverAdd = DomainConfig.getBaseUrl();
        // Ensures a Config exists so the isInner check below cannot fail on null.
        if (Constants.config == null) {
            Constants.config = new Config();
        }
        if (Constants.config.isInner) {
            if (!StringUtil.isEmpty(serverAdd) && !serverAdd.startsWith("https")) {
                serverAdd = "https://" + serverAdd.replace("http://", "");
            }
        }
        // Must be assigned here, before onResume registers the shake listener.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (isLockMode) {
            lockLayout.setVisibility(View.VISIBLE);

            welcome.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);

            // In lock mode with no saved gesture file the lock cannot be opened, so the session is
            // reset and the user is sent to login.
            if (!LockPatternUtils.isGestureFileExtise(this)) {
                AppClose.getInstance().CloseOther();
                EMobileApplication.mPref.edit().putBoolean("hasLogined", false).commit();
                EMobileApplication.mPref.edit().putBoolean("shouldAutoPass", false).commit();
                ActivityUtil.clearGusture(mLockPatternUtils, mPref);
                openLoginActivity(false);
            }
        } else {
            // Outside lock mode the splash runs, which calls hasLogined and may start CacheThread.
            showWelcomeView();
        }
    }

    private void init() {
        // URLEncoder turns spaces into '+', so the device model is compared here with its spaces
        // encoded.
        if ("MIX+2".equals(URLEncoder.encode(Build.MODEL))) {  //全面屏变色
            setContentView(R.layout.welcome_for_mix);
        } else {
            setContentView(R.layout.welcome);
        }
        PushManager.getInstance().cleanPush(this);
        com.calvivik.view.push.HwPushUtils.getHwPushIntentData(getIntent());
        if (!ActivityUtil.isXiaoMiPhone()) {
            if (ActivityUtil.isHuaWeiPhone()) {
                com.huawei.android.pushagent.api.PushManager.requestToken(this);
            }
        }
        setStatusBarColorBg(getResources().getColor(R.color.transparent));
        //启动欢迎界面时判断是否是其他应用跳转至自己应用的,如果是,已经登录就分享到对应界面,如果没有登录就跳转到登录界面再跳转到工作台
        Intent intent = getIntent();
        if (intent != null) {
            // The share bundle is kept and later forwarded to either the login screen or the main
            // screen, whichever opens.
            isFromBrowser = intent.hasExtra("share_form_brower");
            if (isFromBrowser) {
                fromBrowserBundle = intent.getBundleExtra("share_form_brower");
            }
        }
        try {
            MobclickAgent.setDebugMode(true);
            MobclickAgent.openActivityDurationTrack(false);
            EMobileApplication.mPref.edit().putBoolean("isHResouseLoading", false).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        EMobileApplication.mPref.edit().putString("operationStatus", "2").commit();
        welcomeText = (TextView) findViewById(R.id.welcome_text);
        StringBuffer sb = new StringBuffer();
        String year = Calendar.getInstance().get(Calendar.YEAR) + "";
        sb.append("Copyright@2001-" + year + " Sample Corp All rights reserved");
        welcomeText.setText(sb.toString());
        mImageLoader = ImageLoader.getInstance(this);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        welcome = (ImageView) findViewById(R.id.welcome);
        welcomeTitle = (TextView) findViewById(R.id.welcome_title);
        videoView = (VideoView) findViewById(R.id.videoView);
        // Replaces the field default before init2 reads isLockMode.
        isLockMode = getIntent().getBooleanExtra("isLockMode", false);
        lockLayout = findViewById(R.id.lock_layout);
        userHead = (ImageView) findViewById(R.id.user_head);
        String headpic = mPref.getString("userHeadpic", "");
        if (!ActivityUtil.isNull(headpic)) {
            if (!headpic.startsWith("http")) {
                headpic = Constants.serverAdd.replace("/client.do", "") + headpic;
            }
            mImageLoader.DisplayImage(headpic, userHead, false);
        }
        toLogin = (View) findViewById(R.id.to_login);
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is taken out of AppClose before Close is called, and it ends
                // through the finish in openLoginActivity.
                AppClose.getInstance().Remove(WelcomeActivity.this);
                AppClose.getInstance().Close();

                EMobileApplication.mPref.edit().putBoolean("hasLogined", false).commit();
                EMobileApplication.mPref.edit().putBoolean("shouldAutoPass", false).commit();
                EMobileApplication.mPref.edit().putBoolean("isFromThird", false).commit();

                openLoginActivity(false);
            }
        });
    }

    /**
     * 显示欢迎界面
     */
    private void showWelcomeView() {
        // 判断当前是否有登录过
        hasLogin = hasLogined();
        //如果没有登录过就将缓存完成的标志位置为true
        if (!hasLogin) {
            // With no login there is nothing to cache, so openOperation does not wait.
            isCacheFinish = true;
        }
        welcomeTitle.setVisibility(View.VISIBLE);
        if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString(WELCOME_TITLE, ""))) {
            int val = 0;
            // parseColor throws on an invalid string, which leaves val at 0. A value of 0 keeps
            // the layout's color, so fully transparent black "#00000000" also leaves the title
            // color unchanged.
            if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString(WELCOM_COLOR, ""))) {
                try {
                    val = Color.parseColor(EMobileApplication.mPref.getString(WELCOM_COLOR, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (val != 0) {
                welcomeTitle.setTextColor(val);
            }

            welcomeTitle.setText(EMobileApplication.mPref.getString(WELCOME_TITLE, ""));
        } else {
            welcomeTitle.setVisibility(View.GONE);
        }
        // Picks the splash content, either the cached image with a countdown or the video, after
        // the title is set.
        setWelcomeView();

    }

    /**
     * Plays the bundled video full screen. Completion ends the splash, and an error switches to
     * the welcome image with a fade.
     */
    private void showVideo() {
        setStatusBarColorBg(getResources().getColor(R.color.transparent));
        //videoview抗锯齿
        DisplayMetrics dm = ActivityUtil.getDisplayMetrics(this);
        // Fixes the surface to the screen's pixel size so the video is not scaled at a lower
        // resolution.
        videoView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.stopPlayback();
                // Passing null routes completion through the same exit as the countdown and the
                // skip button.
                onAnimationEnd(null);
            }
        });
        //如果出错则弹出图片的逻辑处理
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                welcome.setVisibility(View.VISIBLE);
                welcomeText.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.GONE);
                welcome.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Fades from 0.3 to 1.0 opacity over 2000 ms. This activity is the listener, so
                // onAnimationStart runs the folder cleanup and onAnimationEnd continues routing.
                AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
                animation.setDuration(2000);
                animation.setAnimationListener(WelcomeActivity.this);
                welcome.startAnimation(animation);
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });
        // Loads the video from this package's resources by numeric resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131689484"));
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {

                        // Once frames start rendering, the video view's background is cleared so
                        // it no longer hides the picture.
                        if (i == mediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) { // 视频开始渲染后去掉背景色
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });
        videoView.start();
        // The task only posts to handler; the position check runs on the main thread.
        timer.schedule(task, 0, 300);//定时检查播放进度，视频开始播放后去掉遮挡在视频之上的闪屏
    }

    /**
     * Routes the user once caching is done. It is called from onAnimationEnd, from the permission
     * result, after a VPN login and from waitHandler.
     */
    private void openOperation() {
        if (!isCacheFinish) {//如果没有缓存完成就启动等待线程
            // isAlive keeps a thread that is already running from being started again while
            // caching is still in progress.
            if (waitThread != null && !waitThread.isAlive()) {
                waitThread.start();
            }
            if (waitThread2 != null && !waitThread2.isAlive()) {
                waitThread2.start();
            }
            return;
        }
        //缓存完成后将等待线程置空
        try {
            // After caching finishes, the wait threads are no longer needed, so their references
            // are dropped.
            if (waitThread != null) {
                waitThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (waitThread2 != null) {
                waitThread2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 如果没有登录，则跳转到登录页面
        if (!hasLogin) {
            // Not logged in: opens login, and a shouldAutoPass flag that was never stored counts
            // as true.
            openLoginActivity(EMobileApplication.mPref.getBoolean("shouldAutoPass", true));
        } else {
            // The gesture lock takes precedence over face verification when both are enabled.
            if (mPref.getBoolean("isOpenLocked", false) && mLockPatternUtils != null && mLockPatternUtils.savedPatternExists()) {
                lockLayout.setVisibility(View.VISIBLE);
                welcome.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.INVISIBLE);
            } else if (mPref.getBoolean(ActivityUtil.getServerAndUserString() + USE_FACE_VERTIFY, false)) { // 判断是否使用人脸比对验证
                // The outcome comes back in onActivityResult under REQ_CODE_FACE_VERTIFY.
                ActivityUtil.openFaceVertify(this, REQ_CODE_FACE_VERTIFY, null, 0, 0);
            } else {
                openWorkCenter();
            }
        }
    }


    /**
     * 这里启动一个线程
     * 1、加载 scheduleSelectUser 或 scheduleIsShared 2个日程相关的缓存
     * 2、读取 emcks cookie列表数据  并把 JSESSIONID 放到Constants.sessionKey 中
     * 3、登录服务器
     * 4、从本地读取用户信息 userInfo_dat 到 Constants.contactItem   添加dataBaseName
     * 5、读取本地数据库文件
     * 6、从本地读取配置信息config_dat到Constants.config
     * 7、读取本地文件
     */
    private void cacheData() {
        // Called from hasLogined after hasLogin has been set. Without a login, the flag is set at
        // once so openOperation does not wait.
        if (hasLogin) {
            cacheThread = new CacheThread();
            cacheThread.start();
        } else {
            isCacheFinish = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops shake detection while the screen is not in front.
        sensorManager.unregisterListener(shakeListener);
        try {
            // The video is suspended only on API 17 and above, and only when it is the splash (no
            // welcome image configured).
            if (videoView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&&StringUtil.isEmpty(EMobileApplication.mPref.getString(WELCOME_BG_IMG,""))) {
                videoView.suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置图片和文字
     */
    private void setWelcomeView() {
        SharedPreferences preferences = EMobileApplication.mPref;
        // An empty URL means no welcome image is configured, so only the video is shown.
        String welcomeInternetImageURL = preferences.getString(WELCOME_BG_IMG, "");

        if (!ActivityUtil.isNull(welcomeInternetImageURL)) {
            File parentFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.calvivik.view/welcomebgimg/");

            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            final File newFile = new File(parentFile.getAbsolutePath(), "welcomebgimg");
            // The cached image is used only when it was downloaded from the currently configured
            // URL, still exists and is not empty.
            if (welcomeInternetImageURL.equals(mPref.getString("currwelcomebgimg", "")) && newFile.exists() && newFile.length() != 0) {
                welcomeText.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.GONE);
                welcome.setBackgroundColor(getResources().getColor(R.color.transparent));
                Glide.with(this).load(newFile).skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(welcome);
                //启动倒计时 该行代码要放置在视图显示以后
                int mTimeCount = EMobileApplication.mPref.getInt("duration", 3);
                // A stored duration of zero or less falls back to 3, so a "duration" of 0 still
                // gives a 3-second countdown.
                if(mTimeCount<=0){
                    mTimeCount = 3;
                }
                startCountDown(mTimeCount);
                // The skip button cancels the countdown first, so its onFinish does not call
                // onAnimationEnd again.
                llSkip.setVisibility(View.VISIBLE);
                llSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSkipTimer != null) {
                            mSkipTimer.cancel();
                        }
                        onAnimationEnd(null);
                    }
                });
                // Returning here skips showVideo, so the image and the video never play together.
                return;
            } else {
                // The download runs while the video plays on this launch. On success the URL is
                // recorded, so the next launch takes the cached-image branch.
                HttpHelper.downloadFile(welcomeInternetImageURL, newFile.getAbsolutePath(), new HttpHelper.DownloadCallback() {
                    @Override
                    public void downloadSucess() {
                        // 指定下次启动
                        mPref.edit().putString("currwelcomebgimg", welcomeInternetImageURL).commit();
                    }

                    @Override
                    public void downloadFail() {

                    }
                });
            }
        }
        // Reached both when no image is configured and when the image is not cached yet.
        showVideo();
    }

    /**
     * 判断用户是否登录
     */
    private boolean hasLogined() {
        // Nulls become empty strings so the length checks below cannot fail.
        if (userName == null) {
            userName = "";
        }
        if (passWord == null) {
            passWord = "";
        }
        // Implausible stored values wipe the credentials: for example, a 40-character username, a
        // stored mobile password of 32 characters or more, or a 32-character username with isUPEN
        // set.
        if (userName.length() > 32 || (EMobileApplication.mPref.getString("mobilePassWord", "").length() >= 32) || (userName.length() == 32 && EMobileApplication.mPref.getBoolean("isUPEN", false))) {
            EMobileApplication.mPref.edit().putString("username", "").commit();
            EMobileApplication.mPref.edit().putString("mobilePassWord", "").commit();
            EMobileApplication.mPref.edit().putBoolean("isUPEN", false).commit();
            EMobileApplication.mApplication1.setUserName("");
            EMobileApplication.mApplication1.setPassWord("");
            return false;
        }
        // An explicit logout flag blocks automatic login whatever credentials are stored.
        if (!mPref.getBoolean(IS_LOGIN_OUT, false)) {
            if (userName != null && !userName.equals("")) {
                if (passWord != null && !passWord.equals("")) {
                    if (serverAdd != null && !serverAdd.equals("")) {
                        if (serverAdd.indexOf("https://") != -1) {
                            Constants.serverAdd = serverAdd + "/client.do";
                        } else if (serverAdd.indexOf("http://") != -1) {
                            Constants.serverAdd = serverAdd + "/client.do";
                        } else {
                            Constants.serverAdd = "http://" + serverAdd + "/client.do";
                        }
                        // For inner configurations the login counts only when the address contains
                        // the fixed gateway host; any other address returns false.
                        if (Constants.config != null && Constants.config.isInner && !Constants.serverAdd.contains("m.mobile-gateway.example")) {
                            return false;
                        } else {
                            EMobileApplication.mApplication1.setUserName(userName);
                            EMobileApplication.mApplication1.setPassWord(passWord);
                            // Reloads the saved config; if none can be read from "config_dat", the
                            // user is treated as not logged in.
                            Constants.config = (Config) ObjectToFile.readObject("config_dat");
                            if (Constants.config == null) {
                                return false;
                            }
                            // Set before cacheData, because cacheData checks hasLogin and the
                            // caller assigns the field only after this method returns.
                            hasLogin = true;
                            cacheData();
                            return true;
                        }

                    }
                }

            }
        }
        return false;
    }

    /**
     * Deletes only the direct entries of the folder. A subdirectory that is not empty stays,
     * because File.delete fails on it.
     */
    public void deleteAll(File directory) {
        File[] list = directory.listFiles();
        for (int i = 0; i < list.length; ++i) {//循环删除所有文件
            list[i].delete();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // When the stored "versionName" equals getVersionName(), FILE_PATH is emptied and the name
        // is written back. Any exception, including one from a missing folder, is caught, so the
        // fade still runs.
        try {
            String versionName = getVersionName();
            if (EMobileApplication.mPref.getString("versionName", "").equals(versionName)) {
                deleteAll(new File(FILE_PATH));
                EMobileApplication.mPref.edit().putString("versionName", versionName).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Single exit of the splash, reached from video completion, the end of the fallback fade, the
     * countdown's onFinish and the skip button.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // When isTwickPack reports true, a prompt that cannot be cancelled is shown and the
        // activity finishes on OK or after 3000 ms, whichever comes first.
        if (isTwickPack()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.prompt));
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.keystore_error));
            builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.create();
            builder.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
            return;
        }
        // When permissions are missing, a request is made and the flow resumes in
        // onRequestPermissionsResult instead of here.
        if (checkFilePression()) {
            if (EMobileApplication.mPref.getBoolean(IS_USE_VPN, false)) {
                SangforAuth auth = SangforAuth.getInstance();
                int status = auth.vpnQueryStatus();//获取当前vpn状态
                if (5 == status) {  //vpn状态已经是在线
                    openOperation();
                } else {
                    // Loads the saved VPN address and splits it into vpnIP and vpnPort. The dialog
                    // is created before operateVPN because both VPN outcome handlers dismiss it.
                    editVpnIp = EMobileApplication.mPref.getString("vpnIP", "");
                    splitEditVpnIp(editVpnIp);
                    vpnusername = EMobileApplication.mPref.getString("vpnusername", "");
                    vpnpassword = EMobileApplication.mPref.getString("vpnpassword", "");
                    Log.e("VPN", "ip" + vpnIP + ",name" + vpnusername);
                    dialog = ActivityUtil.createLoadingDialog(WelcomeActivity.this, getString(R.string.vpn_login_loading));
                    dialog.show();
                    operateVPN();
                }
            } else {
                openOperation();
            }
        }
    }

    /**
     * Runs for mTimeCount × 1000 ms with one-second ticks. Integer division shows whole seconds,
     * so 2400 ms left is shown as "2s".
     */
    private void startCountDown(int mTimeCount) {
        mSkipTimer = new CountDownTimer(mTimeCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Finishing the countdown ends the splash the same way the skip button does.
                onAnimationEnd(null);
            }
        };
        mSkipTimer.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_CODE://file permission
                // An empty result array, for example from an interrupted request, starts neither a
                // dialog nor routing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        // The first denied permission stops the loop. The message names phone
                        // state or storage, and OK finishes the activity.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getResources().getString(R.string.prompt));
                            builder.setCancelable(false);
                            if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {//phone state
                                builder.setMessage(getString(R.string.no_phone_state));
                            } else {//file permission
                                builder.setMessage(getString(R.string.no_file_premission));
                            }
                            builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            });

                            builder.create();
                            builder.show();
                            // Returning here skips the later super call as well as routing.
                            return;
                        }
                    }
                    // All permissions granted: the same VPN-or-route branch as in onAnimationEnd.
                    if (EMobileApplication.mPref.getBoolean(IS_USE_VPN, false)) {
                        SangforAuth auth = SangforAuth.getInstance();
                        int status = auth.vpnQueryStatus();//获取当前vpn状态
                        if (5 == status) {  //vpn状态已经是在线
                            openOperation();
                        } else {
                            editVpnIp = EMobileApplication.mPref.getString("vpnIP", "");
                            splitEditVpnIp(editVpnIp);
                            vpnusername = EMobileApplication.mPref.getString("vpnusername", "");
                            vpnpassword = EMobileApplication.mPref.getString("vpnpassword", "");
                            Log.e("VPN", "ip" + vpnIP + ",name" + vpnusername);
                            dialog = ActivityUtil.createLoadingDialog(WelcomeActivity.this, getString(R.string.vpn_login_loading));
                            dialog.show();
                            operateVPN();
                        }
                    } else {
                        openOperation();
                    }
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Below API 23, permissions are granted at install time, so this returns true. Otherwise only
     * the missing permissions are requested, and false tells the caller to stop.
     */
    private boolean checkFilePression() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_PHONE_STATE};
            List<String> reqPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(permission);
                }
            }

            if (!reqPermissions.isEmpty()) {
                requestPermissions(reqPermissions.toArray(new String[reqPermissions.size()]), PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful face-verification results that carry data are handled here; everything
        // else goes to the superclass.
        if (RESULT_OK == resultCode && requestCode == REQ_CODE_FACE_VERTIFY && data != null) {
            if (data.getBooleanExtra("isSuccess", false)) { // 人脸比对成功
                openWorkCenter();
            } else {
                // 判断是否需要退出人脸验证
                int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);
                int liveFailedCount = data.getIntExtra("liveFailedCount", 0);
                // Exits with a dialog when vertifyFailedCount is 1 or liveFailedCount is between 1
                // and 3. For example, liveFailedCount 2 shows the timeout message, and
                // vertifyFailedCount 1 shows the compare-failed message.
                boolean isExit = vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3);
                if (isExit) {
                    com.calvivik.view.widget.AlertDialog m = new com.calvivik.view.widget.AlertDialog(WelcomeActivity.this);
                    m.builder();
                    if (vertifyFailedCount == 1) {
                        m.setMsg(getString(R.string.face_compare_failed));
                    } else {
                        m.setMsg(getString(R.string.operation_timo_out));
                    }
                    m.setTitle(getString(R.string.tip));
                    m.setCancelable(false);
                    m.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    m.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A retry passes both counts back so the verifier can keep counting
                            // from them.
                            ActivityUtil.openFaceVertify(WelcomeActivity.this, REQ_CODE_FACE_VERTIFY, null, vertifyFailedCount, liveFailedCount);
                        }
                    });
                    m.show();
                } else {
                    // Any other failure, such as vertifyFailedCount 2 or both counts at 0, sends
                    // the user to login.
                    openLoginActivity(false);
                }

            }


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 打开工作中心
     */
    private void openWorkCenter() {
        // Opens the main screen, forwarding any push and share data, and finishes this activity so
        // Back does not return to the splash.
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtra("isFromWelcome", true);
        EMobileApplication.mPref.edit().putBoolean("isFromEmobile", true).commit();
        //从推送进入时把推送参数传给主页面
        Intent fromIntent = getIntent();
        // Push parameters are copied only when the launch came from a push, so the main screen can
        // open the matching item.
        if (fromIntent.getBooleanExtra(IS_FROM_PUSH, false)) {
            String moduleid = fromIntent.getStringExtra("moduleid");
            String scopeid = fromIntent.getStringExtra("scopeid");
            String title = fromIntent.getStringExtra("alert");
            String detailid = fromIntent.getStringExtra("detailid");
            String url = fromIntent.getStringExtra("url");
            intent.putExtra("moduleid", moduleid);
            intent.putExtra("scopeid", scopeid);
            intent.putExtra("title", title);
            intent.putExtra("detailid", detailid);
            intent.putExtra("isFromPush", true);
            intent.putExtra("url", url);
            intent.putExtra("targetID", fromIntent.getStringExtra("targetID"));
            intent.putExtra("calInfo", fromIntent.getSerializableExtra("calInfo"));
        }
        if (isFromBrowser) {//如果是从其他分享到我们APP的应用进入我们的APP
            intent.putExtra("share_form_brower", fromBrowserBundle);
        }
        startActivity(intent);
        // No transition animation, so the splash goes straight to the main screen.
        overridePendingTransition(R.anim.none, R.anim.none);
        finish();
    }

    /**
     * 打开登录界面
     */
    private void openLoginActivity(boolean shouldAutoPass) {
        // Opens the login screen with the share bundle and the auto-pass choice, then finishes
        // this activity.
        Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
        if (isFromBrowser) {
            loginIntent.putExtra("share_form_brower", fromBrowserBundle);
        }
        loginIntent.putExtra("shouldAutoPass", shouldAutoPass);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    public void onPatternCleared() {
        // Cancels a pending clear, so the next attempt is not reset by a runnable left from the
        // last wrong pattern.
        lockView.removeCallbacks(mClearPatternRunnable);
    }

    @Override
    public void onPatternStart() {
        // Starting a new pattern also cancels the delayed clear, so the view is not wiped while
        // the user draws.
        lockView.removeCallbacks(mClearPatternRunnable);
        patternInProgress(); // 图案输入过程中
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Correct pattern: shows the unlocked state, then either leaves lock mode or opens the
        // main screen.
        if (mLockPatternUtils.checkPattern(pattern)) { // 手势密码输入正确
            lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            tipText.setTextColor(getResources().getColor(R.color.work_center_list_bottom_title));
            tipText.setText(getString(R.string.unlocked));
            setShouldOpenLock(false);

            // In lock mode the activity just finishes, unless SHOULD_AUTO_LOGIN asks for the login
            // screen, in which case hasLogined is cleared first.
            if (isLockMode) {
                boolean shouldAutoLogin = getIntent().getBooleanExtra(SHOULD_AUTO_LOGIN, false);
                if (shouldAutoLogin) {
                    Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
                    edit.putBoolean("hasLogined", false);
                    loginIntent.putExtra(SHOULD_AUTO_LOGIN, true);
                    edit.commit();
                    startActivity(loginIntent);
                    finish();
                } else {
                    finish();
                }
            } else {
                openWorkCenter();
            }
            // A successful unlock resets the stored failure count.
            EMobileApplication.mPref.edit().putInt("mFailedPatternAttemptsSinceLastTimeout", 0).commit();
        } else { // 手势密码输入错误
            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // A wrong pattern stays visible for 1000 ms before mClearPatternRunnable resets the
            // view.
            lockView.postDelayed(mClearPatternRunnable, 1000);
            // Patterns shorter than 4 cells are shown as wrong but do not count toward the limit.
            if (pattern.size() >= 4) { // 判断手势密码输入位数
                int mFailedPatternAttemptsSinceLastTimeout = EMobileApplication.mPref.getInt("mFailedPatternAttemptsSinceLastTimeout", 0);
                mFailedPatternAttemptsSinceLastTimeout++;
                EMobileApplication.mPref.edit().putInt("mFailedPatternAttemptsSinceLastTimeout", mFailedPatternAttemptsSinceLastTimeout).commit();

                // The count is kept in preferences, so it persists across launches. After the
                // third counted miss, retry is 2; after the fifth it is 0, which logs the user
                // out.
                int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                if (retry >= 0) {
                    tipText.setTextColor(0xffff0000);
                    tipText.setText(String.format(getString(R.string.password_mistake_can_also_enter_again_several_times), retry));
                    tipText.startAnimation(mShakeAnim);
                    if (retry == 0) {
                        // Out of attempts: closes the other activities, clears the lock and login
                        // flags, resets the count and the password, then opens login.
                        AppClose.getInstance().CloseOther();
                        SharedPreferences.Editor edit = mPref.edit();
                        edit.putBoolean("isOpenLocked", false);
                        edit.putBoolean("hasLogined", false);
                        edit.putBoolean("shouldAutoPass", false);
                        edit.putInt("mFailedPatternAttemptsSinceLastTimeout", 0);
                        edit.putBoolean("isFromThird", false);

                        EMobileApplication.mApplication1.setPassWord("");
                        edit.commit();
                        openLoginActivity(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击“返回”，后台运行
        if (keyCode == KeyEvent.KEYCODE_BACK && lockLayout.getVisibility() == View.VISIBLE) {
            // While the lock is visible, Back moves the whole task to the background instead of
            // finishing, so the lock stays in place.
            return super.moveTaskToBack(true);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private boolean isTwickPack() {
        return false;
    }

    private void patternInProgress() {

    }

    /**
     * Background loader started by cacheData. Each step has its own try block, so one failure does
     * not skip the rest. The final line sets isCacheFinish, which the wait threads and
     * openOperation rely on.
     */
    class CacheThread extends Thread {
        @Override
        public void run() {
            LogUtil.d("isCacheFinish", "onCacheThread");
            try {
                // Stores the content view's top offset in Constants.TopBarHeight and clears the
                // two cached schedule selections.
                int top = getWindow().findViewById(android.R.id.content).getTop();
                Constants.TopBarHeight = top;
                SharedPreferences.Editor edit = EMobileApplication.mPref.edit();
                edit.putString("scheduleSelectUser", "");
                edit.putString("scheduleIsShared", "");
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Restores saved cookies: each entry in the "emcks" preferences is decrypted with
                // a key from a string resource and parsed by Gson into a BasicClientCookie.
                SharedPreferences preferences = getSharedPreferences("emcks", Context.MODE_PRIVATE);
                Map<String, ?> all = preferences.getAll();
                if (all != null) {
                    Set<String> keySet = all.keySet();
                    Iterator iterator = keySet.iterator();
                    Gson gson = new Gson();
                    BasicClientCookie cookie;
                    while (iterator.hasNext()) {
                        String key = iterator.next().toString();
                        String decryptEmobileSK = EmobileSK.decryptEmobileSK(WelcomeActivity.this.getString(R.string.jsonCookie), (String) all.get(key));
                        LogUtil.i("MainActivity", "WelcomeActivity Cookie" + key);
                        // An entry that fails to decrypt is skipped, so one bad cookie does not
                        // stop the others.
                        if (decryptEmobileSK == null) {
                            continue;
                        }
                        cookie = gson.fromJson(decryptEmobileSK, BasicClientCookie.class);
                        // Cookies go into the shared HttpClient store, so later requests send
                        // them. The JSESSIONID entry also becomes Constants.sessionKey.
                        EMobileHttpClient.httpClient.getCookieStore().addCookie(cookie);
                        if ("JSESSIONID".equals(key)) {
                            Constants.sessionKey = cookie.getValue();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A background login runs only when login data was cached earlier.
                if (mPref.getBoolean("hasCacheLoginDatas", false)) {
                    EMobileHttpClientData.loginInWelCome(WelcomeActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //预加载会话缓存数据
                int[] conversationTypes = {Conversation.ConversationType.PRIVATE.getValue(), Conversation.ConversationType.DISCUSSION.getValue()};
                // getUserInfo may have just loaded Constants.config. The conversation source
                // depends on its module flag, and any failure leaves an empty list rather than an
                // unset value.
                if (Constants.config.isOpenfireModule) {
                    EMobileApplication.conversationCacheData = MessageDatabaseManager.getInstance().getNewPriAndDisConversationList();
                } else {
                    EMobileApplication.conversationCacheData = RongIMClient.getInstance().mLibHandler.getConversationListByType(conversationTypes);
                }
            } catch (Exception e) {
                e.printStackTrace();
                EMobileApplication.conversationCacheData = new ArrayList<>();
            }

            LogUtil.d("isCacheFinish", "isCacheFinish = true");
            // Signals waitThread that routing can proceed.
            isCacheFinish = true;
        }

        private void getUserInfo() {
            // Loads the cached contact and derives the per-user database name.
            Constants.contactItem = (ContactItem) ObjectToFile.readObject("userInfo_dat");

            try {
                String serverAddNoLine = Constants.serverAdd + Constants.contactItem.id;
                String newName = serverAddNoLine.replace(".", "").replace("/", "").replace(":", "");
                newName = newName.replace("https", "").replace("http", "");
                mPref.edit().putString("dataBaseName", newName).commit();
                if (StringUtil.isNotEmpty(newName)) {
                    // The database check runs only for a non-empty name. If the contact is
                    // missing, the exception is caught and no name is stored.
                    EM_DataBase.checkSHUDB(WelcomeActivity.this, newName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Falls back to the saved config when none is set yet.
            if (Constants.config == null) {
                Constants.config = (Config) ObjectToFile.readObject("config_dat");
            }

            // Navigation items, lists, app groups and message types are assigned straight from
            // their cache files.
            EMobileApplication.navItems = (List) ObjectToFile.readObject("navItems_dat");
            EMobileApplication.qList = (List) ObjectToFile.readObject("qlist_dat");
            Constants.headpic = mPref.getString("userHeadpic", "");
            EMobileApplication.appGroups = (List) ObjectToFile.readObject("GROUPS_DATA");
            Constants.messageTypes = (List) ObjectToFile.readObject("messageTypes");

        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so their callbacks cannot touch this activity after it is destroyed.
        if (mSkipTimer != null) {
            mSkipTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (cacheThread != null) {
            // Only the reference is dropped; a running CacheThread continues to completion.
            cacheThread = null;
        }

    }

    /**
     * VPN settings, filled from preferences before operateVPN. vpnPort stays 443 unless the saved
     * address includes a port.
     */
    public String editVpnIp;
    public String vpnIP;
    public String vpnusername;
    public String vpnpassword;
    public int vpnPort = 443;
    public final String TAG = "VPNTAG";

    /**
     * Initialises SangforAuth with this activity as the delegate and a 25-second connect timeout,
     * then starts resolving the server address. The results come back through vpnCallback.
     */
    public void operateVPN() {
        try {
            SangforAuth auth = SangforAuth.getInstance();
            auth.init(this.getApplication(), this, this, 1);
            auth.setLoginParam("Auth.Connect.timeout", String.valueOf(25));
            initSslVpn();
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Address resolution may block, so it runs in an AsyncTask. The return value is always true;
     * the real outcome arrives through callbacks.
     */
    public boolean initSslVpn() {
        // 解析VPN服务器地址，该操作耗时，做线程操作
        InitSslVpnTask mInitSslVpnTask = new InitSslVpnTask();
        mInitSslVpnTask.execute();
        return true;
    }

    @Override
    public void vpnCallback(int result, int detail) {
        // 获取SangforAuth单例
        final SangforAuth auth = SangforAuth.getInstance();
        // The normal sequence is: vpnInit triggers case 1, which calls doVpnLogin(1). Then case 2
        // with detail 17, or case 5, calls doResourceRequest, which leads to openOperation. Cases
        // -1 and -3 go to login through afterVPNFailed.
        switch (result) {
            case 1:// VPN初始化成功
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + auth.vpnQueryStatus());
                displayToast("RESULT_VPN_INIT_SUCCESS, current vpn status is " + auth.vpnQueryStatus());
                doVpnLogin(1);

                break;
            case -2:// VPN初始化失败
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + auth.vpnGeterr());
                displayToast("RESULT_VPN_INIT_FAIL, error is " + auth.vpnGeterr());
                break;
            case 2:// VPN认证成功
                if (detail == 17) {
                    // 认证全部完成
                    Log.i(TAG, "welcom to sangfor sslvpn!");
                    displayToast("welcom to sangfor sslvpn!");
                    auth.getModuleUsed();
                    doResourceRequest();
                } else {// 认证没有完成，需要继续认证
                    Log.i(TAG, "auth success, and need next auth, next auth type is " + detail);
                    displayToast("auth success, and need next auth, next auth type is " + detail);
                    // Detail 2 only shows a toast and starts no further login step. Any other
                    // detail is passed to doVpnLogin as the next auth type.
                    switch (detail) {
                        case 2:
                            Toast.makeText(WelcomeActivity.this, "you need send sms code.", Toast.LENGTH_LONG).show();
                            break;
                        default:
                            doVpnLogin(detail);
                            break;
                    }
                }

                break;
            case 4:// VPN认证取消
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                displayToast("RESULT_VPN_AUTH_CANCEL");
                break;
            case 3:// VPN认证下线
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                displayToast("RESULT_VPN_AUTH_LOGOUT");
                break;
            case -1:// VPN认证失败
                Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + auth.vpnGeterr());
                displayToast("vpn登录失败");
                displayToast("RESULT_VPN_AUTH_FAIL, error is " + auth.vpnGeterr());
                afterVPNFailed("VPN登录失败," + auth.vpnGeterr());
                break;
            case 5:// VPN建立隧道成功（L3VPN是Level 3 VPN，VPN3层隧道）
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
                displayToast("RESULT_VPN_L3VPN_SUCCESS");
                doResourceRequest();
                break;
            case -3:// VPN隧道建立失败
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + auth.vpnGeterr());
                displayToast("RESULT_VPN_L3VPN_FAIL, error is " + auth.vpnGeterr());
                afterVPNFailed("RESULT_VPN_L3VPN_FAIL, error is " + auth.vpnGeterr());
                break;
            case 12:// VPN设备在线
                Log.i(TAG, "online");
                displayToast("online");
                break;
            case 13:// VPN设备下线
                Log.i(TAG, "offline");
                displayToast("offline");
                break;
            default:
                // 未知结果
                Log.i(TAG, "default result, vpn result is " + result);
                displayToast("default result, vpn result is " + result);
                break;
        }
    }

    @Override
    public void reloginCallback(int result, int detail) {
    }

    @Override
    public void vpnRndCodeCallback(byte[] data) {
    }

    private void displayToast(String s) {

    }

    private void doResourceRequest() {
        // Saves the VPN address and credentials that worked, then continues to routing.
        EMobileApplication.mPref.edit().putString("vpnIP", editVpnIp).commit();
        EMobileApplication.mPref.edit().putString("vpnusername", vpnusername).commit();
        EMobileApplication.mPref.edit().putString("vpnpassword", vpnpassword).commit();
        afterVPNSuccess();
    }

    /**
     * Resolves vpnIP in the background. A failed lookup leaves mIAddr null, and onPostExecute
     * turns that into afterVPNFailed.
     */
    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
        InetAddress mIAddr = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // 解析VPN服务器地址
                mIAddr = InetAddress.getByName(vpnIP);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SangforAuth auth = SangforAuth.getInstance();
            // An empty host address covers both a failed lookup and an empty vpnIP.
            String mVpnServer = "";
            if (mIAddr != null) {
                mVpnServer = mIAddr.getHostAddress();
            }

            if (TextUtils.isEmpty(mVpnServer)) {
                // 解析VPN服务器地址失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afterVPNFailed("解析VPN服务器地址失败");
                    }
                });

                return;
            }
            // The dotted address is converted to the long form vpnInit takes, and the result
            // arrives as case 1 or -2 in vpnCallback.
            long vpnAddr = VpnCommon.ipToLong(mVpnServer);
            boolean ret = auth.vpnInit(vpnAddr, vpnPort);
            if (!ret) {
                // VPN初始化失败
                return;
            }
        }
    }

    /**
     * Type 1 sets the name and password parameters before logging in; type 3 logs in without them;
     * types 0 and 2 do nothing. The return value is only logged.
     */
    private void doVpnLogin(int authType) {
        Log.d(TAG, "doVpnLogin authType " + authType);
        boolean ret = false;
        // 获取SangforAuth单例
        final SangforAuth auth = SangforAuth.getInstance();
        switch (authType) {

            case 0:
                break;
            case 1://用户名密码
                auth.setLoginParam("NamePasswordAuth.name", vpnusername);
                auth.setLoginParam("NamePasswordAuth.password", vpnpassword);
                ret = auth.vpnLogin(1);
                break;
            case 2:
                //短信验证码
                break;
            case 3:
                ret = auth.vpnLogin(3);
                break;
            default:
                Log.w(TAG, "default authType " + authType);
                break;
        }
        if (ret) {
            // VPN开始认证
            Log.i(TAG, "success to call login method");
        }
    }

    public void afterVPNSuccess() {
        DisplayToast(getString(R.string.vpn_login_success));
        // dialog was created in onAnimationEnd or onRequestPermissionsResult before the VPN
        // started.
        dialog.dismiss();
        openOperation();

    }

    public void afterVPNFailed(String info) {
        DisplayToast(getString(R.string.vpn_login_failure));
        dialog.dismiss();
        // A VPN failure falls back to the login screen without auto pass.
        openLoginActivity(false);
    }

    public void splitEditVpnIp(String editVpnIp) {
        if (editVpnIp.contains("https://")) {
            vpnIP = editVpnIp.replace("https://", "");
        } else if (editVpnIp.contains("http://")) {
            vpnIP = editVpnIp.replace("http://", "");
        } else {
            vpnIP = editVpnIp;
        }
        if (vpnIP.contains(":")) {
            String[] arr = vpnIP.split(":");
            vpnIP = arr[0];
            try {
                vpnPort = Integer.parseInt(arr[1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public boolean canUseStatueBar() {
        // Returns true to the base class's status-bar hook.
        return true;
    }
}
