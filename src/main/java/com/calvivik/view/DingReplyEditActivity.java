/*
 * Lets the user write a reply to a ding, sends it to the server on a background task, and then
 * rewrites the locally stored copy of that ding from the server's response. onCreate wires the
 * back and save icons to onClick, and a touch on the dismiss area closes the screen. On save, the
 * callable posts the text with the "dingID" extra from the launching intent. It then replaces the
 * ding's DingWork and DingReply rows with the returned receivers and replies inside one database
 * transaction. The success callback closes the screen with the slide-down animation, and the error
 * callback shows a toast while the screen stays open.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DingReplyEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept from onCreate; onClick reads the "dingID" extra from it only when a save is pressed.
     */
    private Intent intent;
    private InputMethodManager imm;
    /**
     * Source of the reply text. It is read once per save press, so edits made while the request is
     * running are not sent.
     */
    private EditText input_edittext;
    /**
     * The same object as this, set in onCreate so the anonymous callbacks and hideSoftInput can
     * pass or query the activity.
     */
    private DingReplyEditActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_notice_layout);
        // Plays the slide-up entry. Every exit path below pairs finish with push_bottom_out so the
        // screen slides back down.
        this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        activity = this;
        intent = getIntent();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        input_edittext = (EditText) findViewById(R.id.input_edittext);
        TextView tv_tip = (TextView) findViewById(R.id.tip);
        tv_tip.setText(getResources().getString(R.string.doc_feedback_writting));
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        this.findViewById(R.id.iv_save).setOnClickListener(this);

        // A touch outside the editor acts as cancel. The keyboard is hidden before finish so it
        // does not outlive the window, and returning false leaves the touch unconsumed.
        this.findViewById(R.id.diss_layout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideSoftInput();
                finish();
                DingReplyEditActivity.this.overridePendingTransition(R.anim.push_bottom_out, 0);
                return false;
            }
        });

    }


    /**
     * Hides the keyboard only while the input method reports itself active and a view has focus.
     */
    private void hideSoftInput() {
        InputMethodManager imm =
                (InputMethodManager) DingReplyEditActivity.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus supplies the window token; with no focused view there is no token to
        // close the keyboard with, so nothing is done.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save:
                // Captured as final so the background callable can send it.
                final String inputTxt = input_edittext.getText().toString();
                // 判断内容是否为空
                if (!ActivityUtil.isNull(inputTxt)) {
                    // This is the id sent with the reply. The local rows replaced later are keyed
                    // by the "id" field the server returns, not by this value.
                    final String dingId = intent.getStringExtra("dingID");
                    EMobileTask.doAsync(activity, null, getString(R.string.doc_net_request),
                            new Callable<Boolean>() {

                                @Override
                                public Boolean call() throws Exception {
                                    JSONObject obj = EMobileHttpClientData.setData2Services(activity, inputTxt,
                                            dingId, "addreplay", "/mobile/plugin/ding/postjson.jsp");

                                    // A null response skips all database work but still returns
                                    // true, so the screen closes just as on success.
                                    if (obj != null) {
                                        // The ding's fields are read before the database is
                                        // touched. A missing key, here or in a receiver or reply,
                                        // throws JSONException, which reaches the error callback
                                        // with the tables unchanged and the screen still open.
                                        JSONObject data = obj.getJSONObject("ding");
                                        String content = data.getString("content");
                                        // 读取推送目标信息
                                        JSONArray recivers = data.getJSONArray("dingRecivers");
                                        // 读取回复信息
                                        JSONArray replys = data.getJSONArray("dingReplys");

                                        String dingMsgId = data.getString("id");
                                        String messageid = data.getString("messageid");
                                        String time = data.getString("operateDate");
                                        data.getString("replyUpdate");
                                        String scopeid = data.getString("scopeid");
                                        String ding_sendId = data.getString("sendid");

                                        // 开启数据库事务，删除原消息
                                        // The deletes and the inserts below are one transaction,
                                        // so a failure while inserting keeps the old rows.
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                                        try {
                                        // Removes every stored receiver row for this ding so the
                                        // loop below can rebuild them without duplicates. For
                                        // example, a ding stored with receivers A and B whose
                                        // response lists A, B and C ends with exactly three rows.
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("DingWork",
                                                "service_ding_msgId = ?", new String[] { dingMsgId });
                                        // 删除用户对此消息的回复
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().delete("DingReply",
                                                "servicer_dingId = ?", new String[] { dingMsgId });
                                        // 插入新的数据
                                        // One DingWork row per receiver. Every row repeats the
                                        // ding-level fields; only ding_confirm and ding_reciver
                                        // differ.
                                        for (int i = 0; i < recivers.length(); i++) {
                                            JSONObject user = recivers.getJSONObject(i);
                                            String confirm = user.getString("confirm");

                                            String userId = user.getString("userid");
                                            Map<String, String> maps = new HashMap<String, String>();
                                            maps.put("conversationid", scopeid);
                                            maps.put("messageId", messageid);
                                            maps.put("service_ding_msgId", dingMsgId);
                                            maps.put("ding_sendId", ding_sendId);
                                            maps.put("ding_confirm", confirm);
                                            maps.put("ding_content", content);
                                            maps.put("ding_time", time);
                                            maps.put("ding_reciver", userId);
                                            EM_DBHelper.getEMDBHelper().insert("DingWork", maps);
                                        }
                                        // 插入数据库
                                        for (int i = 0; i < replys.length(); i++) {
                                            // Each reply row takes its ding key from the reply's
                                            // own "dingid" field, while the delete above matched
                                            // on the ding's "id".
                                            JSONObject reply = replys.getJSONObject(i);
                                            Map<String, String> maps = new HashMap<String, String>();
                                            maps.put("reply_content", reply.getString("content"));
                                            maps.put("reply_date", reply.getString("operate_date"));
                                            maps.put("reply_user_id", reply.getString("userid"));
                                            maps.put("servicer_dingId", reply.getString("dingid"));
                                            EM_DBHelper.getEMDBHelper().insert("DingReply", maps);
                                        }

                                        // Marks the transaction for commit, and is reached only
                                        // after every insert has returned. endTransaction in the
                                        // finally block then commits, or rolls back if this line
                                        // was never reached.
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                                        } finally {
                                        // 事务结束
                                        EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                                        }
                                    }

                                    // The Boolean result is not inspected; the success callback
                                    // closes the screen for any returned value.
                                    return true;
                                }
                            }, new Callback<Boolean>() {

                                @Override
                                public void onCallback(Boolean result) {
                                    // Runs only after call() has returned, so the rewritten rows
                                    // are already committed when the screen closes.
                                    finish();
                                    overridePendingTransition(R.anim.push_bottom_out, 0);
                                }

                            }, new Callback<Exception>() {

                                @Override
                                public void onCallback(Exception paramT) {
                                    // Receives network, JSON and database failures from call();
                                    // the typed text stays in the editor so the user can press
                                    // save again.
                                    ExceptionWorkAndToast.ExceptionToast(DingReplyEditActivity.this, paramT);
                                }
                            }, false, true);

                } else {
                    // Input that ActivityUtil.isNull rejects never reaches the network, and the
                    // screen stays open.
                    DisplayToast(getString(R.string.content_is_empty));
                }
                break;
            case R.id.iv_back:
                // Hides the keyboard first so it does not stay over the screen underneath.
                hideSoftInput();
                finish();
                overridePendingTransition(R.anim.push_bottom_out, 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen with the same slide-down animation as the back
        // icon, but without hiding the keyboard first. The event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_bottom_out, 0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
