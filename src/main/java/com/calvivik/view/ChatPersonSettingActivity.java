/*
 * Settings screen for a one-to-one chat that shows the contact's name and toggles per-contact
 * notifications stored in preferences. It can also clear the chat history, and it shows a grid of
 * the contact followed by an add cell. On returning from a people picker, onResume takes the
 * selected people from SQLTransaction, adds this contact, and creates a group room in the
 * background. On success it opens the group chat, broadcasts a finish to the person chat screen
 * and closes. The contact comes from the person extra, and later actions read its loginid.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.adapter.ChatGridAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatPersonSettingActivity extends BaseActivity implements
        ChatGridAdapter.FuncItem {
    private GridView gridView;
    private ChatGridAdapter gridAdapter;
    private RadioButton noticeSet;
    /**
     * Mirrors the stored notice flag, so each tap flips it, updates the radio button and writes it
     * back.
     */
    private boolean isNotify;
    /**
     * First map of the person extra; its loginid keys the notice preference, the history delete
     * and the clear broadcast.
     */
    private Map<String, String> contactMap;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    // The transition is set right after finish so the screen slides out to the
                    // right.
                    ChatPersonSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.clear_history:
                    clearHistoryDialog();
                    break;
                case R.id.set_notify:
                    isNotify = !isNotify;
                    noticeSet.setChecked(isNotify);
                    // The key is notice followed by the loginid, so each contact has its own
                    // setting; onCreate reads it with a default of true.
                    EMobileApplication.mPref.edit().putBoolean("notice" + contactMap.get("loginid"), isNotify).commit();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatPersonSettingActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.chat_person_layout);
        ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>)getIntent().getSerializableExtra("person");
        // If the extra is missing, nothing is wired and contactMap stays null.
        if (list != null) {
            contactMap = list.get(0);

            ((TextView) findViewById(R.id.title)).setText(contactMap.get("Name"));
            findViewById(R.id.clear_history).setOnClickListener(onClickListener);
            noticeSet = (RadioButton) findViewById(R.id.set_notify);
            isNotify = EMobileApplication.mPref.getBoolean("notice" + contactMap.get("loginid"), true);
            noticeSet.setChecked(isNotify);
            noticeSet.setOnClickListener(onClickListener);
            findViewById(R.id.back).setOnClickListener(onClickListener);
            gridView = (GridView) findViewById(R.id.add_gridview);
            // A transparent selector hides the grid's default press highlight.
            gridView.setSelector(new ColorDrawable(0));
            // Appends an entry with loginid add after the contact, so the grid shows the contact
            // plus this extra cell.
            Map<String, String> map = new HashMap<String, String>();
            map.put("loginid", "add");
            list.add(map);
            gridAdapter = new ChatGridAdapter(list, this, null);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * The FuncItem answers are fixed: no mode change, no admins, no deletion, no page reaction and
     * one function button.
     */
    @Override
    public void changeMode() {

    }

    @Override
    public int getFunBtnCount() {
        return 1;
    }

    @Override
    public boolean isAdmin(String workid) {
        return false;
    }

    @Override
    public void viewPagerChange(Map<String, String> map) {

    }

    @Override
    public boolean isDelete() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ChatPersonSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        // The selection is read and then reset at once, so each pick is used for only one room
        // request.
        final ArrayList<Map<String, String>> selectArrayList = SQLTransaction.getInstance()
                .selectedList();
        SQLTransaction.getInstance().resetPeopleUnseletect();
        // Only a non-empty selection creates a room; the contact is appended so the room holds the
        // chosen people plus this person.
        if (selectArrayList != null && selectArrayList.size() > 0) {
            selectArrayList.add(contactMap);
            new AsyncTask<Void, Void, ChatGroupBean>() {
                private ProgressDialog mPD;
                @Override
                protected void onPreExecute() {
                    // The cancelable progress dialog is dismissed in onPostExecute on either
                    // outcome.
                    mPD = ProgressDialog.show(ChatPersonSettingActivity.this, null, getResources().getString(R.string.network_connecting), true, true);
                    super.onPreExecute();
                }

                @Override
                protected ChatGroupBean doInBackground(Void... params) {
                    // A null bean means the room could not be created and leads to the failure
                    // toast.
                    return ActivityUtil.createRoom(selectArrayList, "room", null);
                }

                @Override
                protected void onPostExecute(ChatGroupBean chatGroupBean) {
                    if (chatGroupBean != null) {
                        Intent intent = new Intent(ChatPersonSettingActivity.this, WeChatGroupActivity.class);
                        intent.putExtra("room", chatGroupBean);
                        // With CLEAR_TOP, an existing group chat screen in the task is reused and
                        // the screens above it are closed.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // The broadcast asks the person chat screen to close; this screen then
                        // finishes, leaving the group chat in front.
                        sendBroadcast(new Intent("com.calvivik.view.WeChatPersonActivity.finish"));
                        finish();
                    } else {
                        Toast.makeText(ChatPersonSettingActivity.this, getResources().getString(R.string.request_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    mPD.dismiss();
                    super.onPostExecute(chatGroupBean);
                }
            }.execute();
        }
        super.onResume();
    }

    private void clearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.clear_all_history));
        builder.setTitle(getResources().getString(R.string.prompt));
        builder.setPositiveButton(getResources()
                .getString(R.string.sure), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes stored records for this contact, then broadcasts its loginid so
                // clearHistory receivers know which chat was emptied.
                SQLTransaction.getInstance().deleteRecordByChatId(contactMap.get("loginid"));
                Intent intent = new Intent("com.calvivik.view.WeChatActivity.clearHistory");
                intent.putExtra("loginID", contactMap.get("loginid"));
                sendBroadcast(intent);
            }
        });
        builder.setNegativeButton(getResources()
                .getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
