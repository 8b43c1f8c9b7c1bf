package com.calvivik.view.voice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.util.Constants;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.MoveType;
import com.yhao.floatwindow.Screen;

import io.agora.NativeAgoraAPI;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.widget.AsyncImageView;

public class VoiceChatViewActivity extends
        AppCompatActivity
{

    private static final String LOG_TAG = VoiceChatViewActivity.class.getSimpleName();

    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
    LinearLayout ll_user_send;

    LinearLayout ll_user_call;

    LinearLayout ll_user_receive;

    AsyncImageView iv_user_head;

    TextView tv_user_name;

    Chronometer tv_user_time;

    ImageView iv_user_call_mute;

    ImageView iv_user_call_speaker;
    ImageView iv_narrow;

    String channelName;
    String headImageUri;
    String channelKey;
    String userName;
    boolean isBack = false;
    boolean isSend = false;
    long backTime;
    int userId;
    private RtcEngine mRtcEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_chat_view);
        isBack = getIntent().getBooleanExtra("isBack", false);



        //启动本界面分为以下几种情况：
        //1、点击后台浮球返回正在进行的通话
        //2、主动呼叫别人，等待对方接受或拒绝
        //3、收到通话邀请

        initializeAgoraEngine();
        headImageUri = getIntent().getStringExtra("headImageUri");
        channelName = getIntent().getStringExtra("channelName");
        userId = getIntent().getIntExtra("userId", 0);
        isSend = getIntent().getBooleanExtra("send", false);
        userName= getIntent().getStringExtra("userName");
        channelKey= getIntent().getStringExtra("channelKey");
        backTime = getIntent().getLongExtra("backTime", 0);

        //记录一些语音通话信息
         VoiceUtils.recordImformation(userName,channelName,userId,headImageUri,channelKey);


        initView();
        if (isBack)
        {

            initBackCall(backTime);
            receiveInviteCallBack();
            inviteCallBack();

        } else
        {
            if (isSend)
            {
                initCallPeer();//呼叫别人
                //信令加入该频道
                joinSignChannel(channelName);

            } else
            {
                initReceive(); //收到通知


            }
        }


    }

    public void joinSignChannel(String channelName)
    {
        // 首先加入频道
        EMobileApplication.mApplication.getmAgoraAPI().channelJoin(channelName);
        EMobileApplication.mApplication.getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            /**
             * 当加入频道成功时，sdk通知应用程序
             * */
            @Override
            public void onChannelJoined(String channelID) {
                super.onChannelJoined(channelID);
                Log.e("sw", "信令自己加入频道成功，频道id："+channelID);
                if(isSend){
                inviteUserToChannel(channelID,""+userId,"");}
            }

            @Override
            public void onChannelJoinFailed(String channelID, int ecode) {
                super.onChannelJoinFailed(channelID, ecode);
                Log.e("sw", "信令自己加入频道失败，频道id："+channelID+ecode);
                VoiceUtils.sendVoiceMessage(""+userId,"0");



            }
        });

    }


    @SuppressLint("WrongViewCast")
    public void initView()
    {
        ll_user_send = findViewById(R.id.ll_user_send);
        ll_user_send.setVisibility(View.GONE);
        ll_user_call = findViewById(R.id.ll_user_call);

        ll_user_receive = findViewById(R.id.ll_user_receive);

        iv_user_head = findViewById(R.id.iv_user_head);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_time = findViewById(R.id.tv_user_time);
        iv_narrow= findViewById(R.id.iv_narrow);
        iv_narrow.setVisibility(View.GONE);
        tv_user_time.setVisibility(View.INVISIBLE);
        int defaultId = R.drawable.rc_default_discussion_portrait;
        iv_user_call_mute = findViewById(R.id.iv_user_call_mute);
        iv_user_call_speaker = findViewById(R.id.iv_user_call_speaker);
        iv_user_head.setAvatar(headImageUri, defaultId);
        tv_user_name.setText(userName);
    }

    public void initReceive()
    {
        ll_user_call.setVisibility(View.GONE);
        ll_user_send.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.VISIBLE);

        receiveInviteCallBack();

    }

    public void initCallPeer()
    {
        VoiceUtils.sendOutlineVoice("发起语音沟通","" + userId);
        ll_user_send.setVisibility(View.VISIBLE);
        ll_user_call.setVisibility(View.GONE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(false);
        iv_user_call_speaker.setEnabled(false);
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setText("正在呼叫...");
    }

    public void initCall()
    {
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);
        timeAppear();

    }

    public void initBackCall(long backTime)
    {
        ll_user_send.setVisibility(View.GONE);
        ll_user_call.setVisibility(View.VISIBLE);
        ll_user_receive.setVisibility(View.GONE);
        iv_user_call_mute.setEnabled(true);
        iv_user_call_speaker.setEnabled(true);
        iv_narrow.setVisibility(View.VISIBLE);
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setBase(backTime);
        tv_user_time.setFormat("%s");
        tv_user_time.start();
    }

    private void initAgoraEngineAndJoinChannel(String channelName,int userId)
    {

        //使用当前登录用户的id作为音频频道的uid
        joinChannel(channelName, Integer.parseInt(Constants.contactItem.id));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Log.i(LOG_TAG, "onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : "none") + " " + requestCode);

        switch (requestCode)
        {
            case PERMISSION_REQ_ID_RECORD_AUDIO:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initAgoraEngineAndJoinChannel(channelName, userId);
                } else
                {
                    showLongToast("No permission for " + Manifest.permission.RECORD_AUDIO);
                    finish();
                }
                break;
            }
        }
    }

    public final void showLongToast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    /*
     *
     * @param view view of this event source
     */
    public void onLocalAudioMuteClicked(View view)
    {
        Log.e("sw", "点击了静音按钮");
        ImageView iv = (ImageView) view;
        if (iv.isSelected())
        {
            iv.setSelected(false);
        } else
        {
            iv.setSelected(true);
        }

        if (mRtcEngine != null)
        {
            mRtcEngine.muteLocalAudioStream(view.isSelected());

        }
    }

    /*
     * @param view view of this event source
     */
    public void onSwitchSpeakerphoneClicked(View view)
    {
        ImageView iv = (ImageView) view;
        if (iv.isSelected())
        {
            iv.setSelected(false);
        } else
        {
            iv.setSelected(true);
        }

        if (mRtcEngine != null)
        {

             mRtcEngine.setEnableSpeakerphone(view.isSelected());
        }
    }

    /*
     * @param view view of this event source
     */
    public void onEncCallClicked(View view)
    {
        try
        {
            EMobileApplication.mPref.edit().putBoolean("haveBall", false).commit();
            FloatWindow.destroy();
            leaveChannel();
            String time=VoiceUtils.getChronometerSeconds(tv_user_time);
           VoiceUtils.sendVoiceMessage(""+userId,""+time);
            finish();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /*
     * @param view view of this event source
     */
    public void onEncCallClickedSend(View view)
    {
        if(isSend){
        //取消呼叫，一个指令，一个呼叫邮件 ，设置为0
        VoiceUtils.sendOutlineVoice("对方已取消呼叫","" + userId);
        EMobileApplication.mApplication.getmAgoraAPI().channelInviteEnd(channelName, ""+userId, 0);

        VoiceUtils.sendVoiceMessage(""+userId,"0");

        finish();
        }
    }





    private void initializeAgoraEngine()
    {
        try
        {
            mRtcEngine = EMobileApplication.mApplication.getmRtcEngine();
        } catch (Exception e)
        {
            Log.e("sw", Log.getStackTraceString(e));

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel(String channelName,int userId)
    {
        try
        {

            if (mRtcEngine != null)
            {
                //语音呼叫用channelname来判断邀约关系
                 int isJoin = mRtcEngine.joinChannel(channelKey, channelName, null, userId);

                 //听筒设置
                 int isSpeaker= mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);

                 Log.e("sw","加入音频返回码："+isJoin+"频道名"+channelName+"---userId:"+userId+"是否默认听筒，0为是："+isSpeaker);

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void leaveChannel()
    {
        //退出自己的信令频道
        EMobileApplication.mApplication.getmAgoraAPI().channelLeave(channelName);
        Log.e("sw","离开频道");
        EMobileApplication.mPref.edit().putBoolean("haveBall", false).commit();
        try
        {
            if (mRtcEngine != null)
            {

                mRtcEngine.leaveChannel();
                 mRtcEngine = null;
            }
            FloatWindow.destroy();
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }



    private void inviteUserToChannel(String channelId, String account, String extra)
    {
        EMobileApplication.mApplication.getmAgoraAPI().channelInviteUser(channelId, account, 0);
        inviteCallBack();
        Log.e("sw","信令邀请对方，channelID："+channelId+"account:"+account);
    }

    public void onReceiveAccept(View view)
    {
        if (EMobileApplication.mApplication.getVibrator() != null)
        {
            EMobileApplication.mApplication.getVibrator().cancel();
        }
        initCall();

        EMobileApplication.mApplication.getmAgoraAPI().channelInviteAccept(channelName, ""+userId, 0,"");
        Log.e("sw","信令自己接受邀请，channelID："+channelName+"account:"+userId);

        joinSignChannel(channelName);


        if (VoiceUtils.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO))
        {
            initAgoraEngineAndJoinChannel(channelName, userId);
        }

        receiveInviteCallBack();

    }

    public void onNarrowChange(View view)
    {
        boolean s = EMobileApplication.mPref.getBoolean("haveBall", false);
        if(!s)
        {
            EMobileApplication.mPref.edit().putBoolean("haveBall", true).commit();
            Chronometer textView = new Chronometer(getApplicationContext());
            textView.setText("111111");
            textView.setBase(VoiceUtils.convertStrTimeToLong(tv_user_time.getText().toString()));
            textView.setFormat("%s");
            textView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            textView.setBackgroundResource(R.drawable.desktop_call);
            textView.setTextSize(14);
            textView.setPadding(0,0,0,5);
            textView.start();
              textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("sw","2222222222");
                VoiceUtils.backVoiceActivity(getApplicationContext(),EMobileApplication.mPref.getString("swusername",""),EMobileApplication.mPref.getString("swchannelID",""),EMobileApplication.mPref.getInt("swaccount",0),EMobileApplication.mPref.getString("swimageurl",""),true,VoiceUtils.convertStrTimeToLong(textView.getText().toString()));

            }
        });
            FloatWindow.with(getApplicationContext())
                    .setView(textView)
                    .setWidth(Screen.width, 0.2f)//设置悬浮控件宽高
                    .setHeight(Screen.width, 0.2f)
                    .setX(Screen.width, 0.7f)                   //设置控件初始位置
                    .setY(Screen.height, 0.2f)
                    .setMoveType(MoveType.slide)
                    .setFilter(false, VoiceChatViewActivity.class)//设置隐藏指定页面
                    .setMoveStyle(300, null)//设置贴边动画时长为300ms
                    .setDesktopShow(true)//桌面显示
                    .build();
        }else{

                try{
                    FloatWindow.get().show();
                }catch(Exception e)
                {
                    e.printStackTrace();
                    EMobileApplication.mPref.edit().putBoolean("haveBall", false).commit();
                }

        }
        finish();
    }
    public void onReceiveRefuse(View view)
    {
        if (EMobileApplication.mApplication.getVibrator() != null)
        {
            EMobileApplication.mApplication.getVibrator().cancel();
        }

        EMobileApplication.mApplication.getmAgoraAPI().channelInviteRefuse(channelName, ""+userId, 0,"");

      finish();
    }

    public void inviteCallBack()
    {
        EMobileApplication.mApplication.getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onInviteReceived(final String channelID, final String account, int uid, String extra) {
                super.onInviteReceived(channelID, account, uid, extra);

                Log.e("sw","3信令收到呼叫邀请：channelID："+channelID+"对方account是："+account);
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         //根据accout获取userName
                         String userName=VoiceUtils.getUserName(VoiceChatViewActivity.this,account);
                        if(userName!=null){
                        VoiceUtils.intentVoiceActivity(VoiceChatViewActivity.this,userName,channelID,account,VoiceUtils.getImageUrl(account),false);}
                    }
                });
            }

            @Override
            public void onInviteAcceptedByPeer(final String channelID, String account, int uid, String extra) {
                super.onInviteAcceptedByPeer(channelID, account, uid, extra);
                Log.e("sw","信令呼叫被对方接受，channelID："+channelID);
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        initCall();

                        if (VoiceUtils.checkSelfPermission(VoiceChatViewActivity.this, android.Manifest.permission.RECORD_AUDIO, PERMISSION_REQ_ID_RECORD_AUDIO))
                        {
                            initAgoraEngineAndJoinChannel(channelName, userId);
                        }

                    }
                });
            }

            @Override
            public void onInviteRefusedByPeer(final String channelID, final String account, int uid, String extra) {
                super.onInviteRefusedByPeer(channelID, account, uid, extra);
                Log.e("sw","信令呼叫被对方拒绝，channelID："+channelID);
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      //拒绝则保存离线语音邮件
                        VoiceUtils.sendVoiceMessage(account,"0");
                        VoiceChatViewActivity.this.finish();
                    }
                });


            }

            @Override
            public void onInviteFailed(final String channelID, final String account, int uid, int ecode, final String extra) {
                super.onInviteFailed(channelID, account, uid, ecode, extra);
                Log.e("sw","信令呼叫失败，channelID："+channelID+"错误码"+ecode+"----extra："+extra);

                //取消呼叫，一个指令，一个呼叫邮件 ，设置为0
                VoiceUtils.sendOutlineVoice("对方已取消呼叫","" + account);
                EMobileApplication.mApplication.getmAgoraAPI().channelInviteEnd(channelName, ""+userId, 0);

                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VoiceUtils.sendVoiceMessage(account,"0");
                        Toast.makeText(VoiceChatViewActivity.this,"呼叫失败",Toast.LENGTH_SHORT).show();
                        VoiceChatViewActivity.this.finish();
                    }
                });
                VoiceChatViewActivity.this.finish();
            }

            @Override
            public void onInviteEndByMyself(final String channelID, String account, int uid) {
                super.onInviteEndByMyself(channelID, account, uid);
                Log.e("sw","信令当呼叫被自己结束，channelID："+channelID+"account"+account);
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //自己信令退出
                        leaveChannel();
                        VoiceChatViewActivity.this.finish();
                    }
                });

            }

            @Override
            public void onInviteEndByPeer(final String channelID, final String account, int uid, String extra) {
                super.onInviteEndByPeer(channelID, account, uid, extra);
                Log.e("sw","信令当呼叫被对方结束时，channelID："+channelID+"account"+account);
                //自己信令退出
                if (EMobileApplication.mApplication.getVibrator() != null)
                {
                    EMobileApplication.mApplication.getVibrator().cancel();
                }
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        leaveChannel();
                        VoiceChatViewActivity.this.finish();
                    }
                });
            }

            @Override
            public void onChannelUserLeaved(final String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                Log.e("sw","信令其他用户离开频道"+"account"+account);
                //自己信令退出
                if (EMobileApplication.mApplication.getVibrator() != null)
                {
                    EMobileApplication.mApplication.getVibrator().cancel();
                }
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        leaveChannel();
                        VoiceChatViewActivity.this.finish();
                    }
                });
            }
        });
    }
    public void receiveInviteCallBack()
    {
        EMobileApplication.mApplication.getmAgoraAPI().callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onInviteReceived(final String channelID, final String account, int uid, String extra) {
                super.onInviteReceived(channelID, account, uid, extra);

                    Log.e("sw","2信令收到呼叫邀请：channelID："+channelID+"对方account是："+account);
                    VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //根据accout获取userName
                            String userName=VoiceUtils.getUserName(VoiceChatViewActivity.this,account);
                            if(userName!=null){
                                VoiceUtils.intentVoiceActivity(VoiceChatViewActivity.this,userName,channelID,account,VoiceUtils.getImageUrl(account),false);

                            }
                        }
                    });


            }

            @Override
            public void onInviteEndByPeer(final String channelID, String account, int uid, String extra) {
                super.onInviteEndByPeer(channelID, account, uid, extra);
                Log.e("sw","信令当呼叫被对方结束时，channelID："+channelID+"account"+account);
                //自己信令退出
                if (EMobileApplication.mApplication.getVibrator() != null)
                {
                    EMobileApplication.mApplication.getVibrator().cancel();
                }
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        leaveChannel();
                        VoiceChatViewActivity.this.finish();
                    }
                });
            }

            @Override
            public void onChannelUserLeaved(String account, int uid) {
                super.onChannelUserLeaved(account, uid);
                Log.e("sw","信令其他用户离开频道"+"account"+account);
                //自己信令退出
                if (EMobileApplication.mApplication.getVibrator() != null)
                {
                    EMobileApplication.mApplication.getVibrator().cancel();
                }
                VoiceChatViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        leaveChannel();
                        VoiceChatViewActivity.this.finish();
                    }
                });
            }
        });
    }

    public void timeAppear(){
        tv_user_time.setVisibility(View.VISIBLE);
        tv_user_time.setBase(SystemClock.elapsedRealtime());
        tv_user_time.setFormat("%s");
        tv_user_time.start();
    }
}
