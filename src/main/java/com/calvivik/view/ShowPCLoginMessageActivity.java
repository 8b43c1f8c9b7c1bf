/*
 * Manages mobile notifications while a PC login session is active, and can end that session. At
 * start the "pushStatus" preference sets the state: "1" shows the open icons and makes the toggle
 * dialog offer to close notifications; any other non-empty value shows the closed icons and offers
 * to open them. An empty value offers to open them and leaves the icons as the layout sets them. A
 * chosen option is sent through XmppClient, and only its success callback updates the preference,
 * the saved file, pushDialogtag and the icons. Ending the PC session posts OnPCLoginMessageEvent
 * "false"; leaving by back posts "true".
 */
package com.calvivik.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.IosDialog;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看PC登入应用消息管理
 *
 */
public class ShowPCLoginMessageActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Codes passed to setapppush and compared in its callback; ALL_OPEN_APP_PUSH also matches an
     * item value in the close-session dialog.
     */
    private static final int CLOSE_APP_PUSH = 0;
    private static final int ALL_OPEN_APP_PUSH = 1;
    private SharedPreferences mPref;
    private TextView tv_mobile_push_tip;
    private ImageView iv_pc, iv_click_open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_login_msgservice);
        initView();
    }

    /**
     * True while notifications are off, so the dialog offers to open them; it changes only when
     * the server confirms a new setting.
     */
    private boolean pushDialogtag = false;

    private void initView() {
        setStatusBarColorBg(
                getResources().getColor(R.color.grey4));
        TextView returnBcak = (TextView) findViewById(R.id.back);
        returnBcak.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_closepc_push)).setOnClickListener(this);

        iv_pc = (ImageView) findViewById(R.id.iv_pc);
        iv_click_open = (ImageView) findViewById(R.id.iv_click_open);
        iv_click_open.setOnClickListener(this);
        tv_mobile_push_tip = (TextView) findViewById(R.id.tv_mobile_push_tip);
        mPref = EMobileApplication.mPref;
        // An absent preference reads as an empty string.
        String pushStatus = mPref.getString("pushStatus", "");
        if (StringUtil.isNotEmpty(pushStatus)) {
            if ("1".equals(pushStatus)) {
                //1表示打开
                pushDialogtag = false;
                setNotifyViewIcon(true);
            } else {
                pushDialogtag = true;
                setNotifyViewIcon(false);
            }
        } else {
            // With no stored status the dialog treats notifications as off, but the icons keep
            // their layout state.
            pushDialogtag = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The back view posts the "true" event before finishing, like onBackPressed.
                RongContext.getInstance().getEventBus()
                        .post(new Event.OnPCLoginMessageEvent("true"));
                finish();
                break;
            case R.id.tv_closepc_push:
                final IosDialog iosdialog = new IosDialog(ShowPCLoginMessageActivity.this).builder();
                iosdialog.setCanceledOnTouchOutside(true);
                List<SheetItem> sheetList = new ArrayList<SheetItem>();
                // The two items carry the values 1 and 2; the listener below does nothing on 1 and
                // ends the PC session on 2.
                SheetItem sheetItem = new SheetItem(getString(R.string.exit_e_message), "#808080", 1);
                SheetItem sheetItemRed = new SheetItem(getString(R.string.is_exit),
                        "#ffff0000", 2);
                sheetList.add(sheetItem);
                sheetList.add(sheetItemRed);
                iosdialog.setSheetItems(sheetList, new OnSheetMyItemClickListner() {

                    @Override
                    public void onClickItem(int position) {
                        switch (position) {
                            case ALL_OPEN_APP_PUSH:
                                break;
                            case 2:
                                // On success the "false" event is posted and the screen closes; a
                                // failure changes nothing here.
                                XmppClient.getInstance().setPCloginstatus("close", new OnMessageSendStatueCallBack() {
                                    @Override
                                    public void onScuccess(String msgid, Object msg) {
                                        Log.e("5555555", "close" + msg);
                                            RongContext.getInstance().getEventBus()
                                                    .post(new Event.OnPCLoginMessageEvent("false"));
                                        finish();
                                    }

                                    @Override
                                    public void onFailed(String msgid, Object msg) {
                                    }
                                });
                                break;
                        }
                    }
                });

                iosdialog.show();
                break;
            case R.id.iv_click_open:
                createShowDialog();
                break;
        }


    }

    private void createShowDialog() {
        final IosDialog iosdialog = new IosDialog(ShowPCLoginMessageActivity.this).builder();
        iosdialog.setCanceledOnTouchOutside(true);
        List<SheetItem> sheetList = new ArrayList<SheetItem>();
        // One option is offered, chosen by the current state: value 2 opens notifications through
        // setapppush(1), and value 4 closes them through setapppush(0).
        if (pushDialogtag) {
            SheetItem sheetItemRed1 = new SheetItem(getString(R.string.open_mobile_notify),
                    "#ffff0000", 2);
            sheetList.add(sheetItemRed1);
        } else {
            SheetItem sheetItemRed1 = new SheetItem(getString(R.string.close_mobile_notify),
                    "#ffff0000", 4);
            sheetList.add(sheetItemRed1);
        }
        iosdialog.setSheetItems(sheetList, new OnSheetMyItemClickListner() {

            @Override
            public void onClickItem(int position) {
                switch (position) {
                    case 2:
                        setapppush(1);
                        break;
                    case 4:
                        setapppush(0);
                        break;

                }
            }
        });
        iosdialog.show();
    }

    /**
     * @param show 为true时显示通知已开启
     */
    private void setNotifyViewIcon(boolean show) {
        if (show) {
            iv_click_open.setImageResource(R.drawable.open_mobile_push);
            iv_pc.setImageResource(R.drawable.computer_open_icon);
            tv_mobile_push_tip.setText(R.string.mobile_notify_isopen);
        } else {
            iv_click_open.setImageResource(R.drawable.close_mobile_push);
            iv_pc.setImageResource(R.drawable.computer_icon);
            tv_mobile_push_tip.setText(R.string.mobile_notify_isclose);
        }
    }

    /**
     * 设置的手机的
     *
     * @param type 0表示关闭
     */
    private void setapppush(final int type) {
        // The type is sent as text, "1" or "0". For example, setapppush(1) on success stores "1",
        // sets pushDialogtag to false and shows the open icons. Any other type would pass null to
        // writeObject and leave the flag and the preference unchanged.
        XmppClient.getInstance().setAppMessagePushSetting("" + type, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String msgid, Object msg) {
                Log.e("setpush:", "" + msg);
                SharedPreferences.Editor editor = mPref.edit();
                String pushStatus = null;
                if (ALL_OPEN_APP_PUSH == type) {
                    pushDialogtag = false;
                    editor.putString("pushStatus", "1");
                    pushStatus = "1";
                } else if (type == CLOSE_APP_PUSH) {
                    pushDialogtag = true;
                    editor.putString("pushStatus", "0");
                    pushStatus = "0";
                }
                // The preference is committed before the file write, so a failed write, which is
                // only logged, still leaves the preference updated.
                editor.commit();
                try {
//                    保存最后的状态
                    ObjectToFile.writeObject(pushStatus, "push_Status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The icons show the inverse of pushDialogtag: open when notifications are on.
                setNotifyViewIcon(!pushDialogtag);
            }

            @Override
            public void onFailed(String msgid, Object msg) {
                Log.e("55555", "onFailed :" + msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; the event post after it is guarded, so an exception from
        // it is only logged.
        super.onBackPressed();
        try {
            RongContext.getInstance().getEventBus()
                    .post(new Event.OnPCLoginMessageEvent("true"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
