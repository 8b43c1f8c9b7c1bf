/*
 * Lists the shared files of one chat group from the local database and lets the user upload,
 * delete and open them. onCreate reads the group from the "room" extra, loads its rows into
 * dataList and binds MyAdapter. The broadcast receiver reloads dataList and binds a fresh adapter,
 * but only for the same group. An upload starts in FileChooserActivity and comes back through
 * onActivityResult. It then runs in an AsyncTask that shows progress, posts a multipart request
 * and sends "<fileupdate/>" to the group chat. A delete sends an XMPP IQ, drops the row locally
 * and sends the same chat message. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ChatGroupBean;
import com.calvivik.view.common.CameraTool;
import com.calvivik.view.filechooser.FileChooserActivity;
import com.calvivik.view.filechooser.utils.FileUtils;
import com.calvivik.view.http.CustomMultipartEntity;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.xmpp.DeleteSharedFileIQ;
import com.calvivik.view.xmpp.XmppConnection;
import com.calvivik.view.xmpp.XmppGroups;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Shows the files shared in one chat group, loaded from the local database. The user can upload a
 * file picked in FileChooserActivity or taken with CameraTool, delete files they are allowed to
 * delete, and open a file for download. The list reloads when a "com.calvivik.view.shareFileInfo"
 * broadcast arrives for this group.
 */
public class WeChatFileShareActivity extends BaseActivity {

    private LayoutInflater layoutInflater;
    private ListView mListView;
    /**
     * Rows of the current group, each a map from column name such as "file_name" or "file_id" to
     * its value; it may be null, which getCount treats as an empty list.
     */
    private ArrayList<Map<String, String>> dataList;
    /**
     * Expanded flag per row, indexed by list position; it is recreated with each MyAdapter, so
     * every reload starts with all rows collapsed.
     */
    private boolean[] isExpand;
    private ChatGroupBean chatGroupBean;
    /**
     * myLoginID is the current user; adminLoginID is taken from the group name and decides who may
     * delete every file in a "group" room.
     */
    private String myLoginID, adminLoginID;
    private CameraTool cameraTool;
    /**
     * Upload progress dialog, kept in a field so onDestroy can dismiss it if the activity ends
     * during an upload.
     */
    private ProgressDialog progressDialog;
    /**
     * Byte length of the whole multipart body, used as the denominator when turning transferred
     * bytes into a percentage.
     */
    private long totalSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.chat_file_share_layout);
        chatGroupBean = (ChatGroupBean) getIntent().getSerializableExtra("room");
        // Must run before MyAdapter is built, because the adapter sizes isExpand from dataList.
        dataList = SQLTransaction.getInstance().querySharedFilesByGroupID(chatGroupBean.getGroupId());
        
        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.upload_file).setOnClickListener(onClickListener);
        layoutInflater = LayoutInflater.from(this);
        mListView = (ListView) findViewById(R.id.file_list);
        MyAdapter myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // The receiver registered here is unregistered in onDestroy; without that pairing the
        // activity would leak it.
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.calvivik.view.shareFileInfo");
        registerReceiver(receiver, filter);
        myLoginID = Constants.lowerUser();
        // The admin login is whatever follows the first "|||" in the group name, so "team|||alice"
        // gives "alice"; if the marker is absent, indexOf gives -1 and the substring starts at
        // index 2.
        adminLoginID =chatGroupBean.getGroupName().substring(chatGroupBean.getGroupName().indexOf("|||")+3);
        cameraTool = CameraTool.getInstance(this);
        // Turns cropping off in CameraTool, passing 320 by 320 as the size along with it.
        cameraTool.setCrop(false, 320, 320);
    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other groups are ignored; only a matching "roomID" extra triggers a
            // reload.
            if (intent.getStringExtra("roomID").equals(chatGroupBean.getGroupId())) {
                dataList = SQLTransaction.getInstance().querySharedFilesByGroupID(chatGroupBean.getGroupId());
                // A new adapter is bound rather than calling notifyDataSetChanged, so isExpand is
                // resized to the reloaded list.
                MyAdapter myAdapter = new MyAdapter();
                mListView.setAdapter(myAdapter);
            }
        }
    };

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the window goes away avoids a
        // leaked-window error.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here, so key repeats fall through to default
        // handling; the slide-right animation mirrors the slide-left one used on entry.
        if (keyCode == (KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Request code used when starting FileChooserActivity and matched again in onActivityResult.
     */
    private final int REQUEST_CODE = 6384;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are skipped entirely, so no upload starts.
        if (resultCode == RESULT_OK) {
            // Stays null unless one of the cases below yields a path; a null or blank path means
            // nothing is uploaded.
            String resultString = null;
            switch (requestCode) {
                case REQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            // 得到文件的Uri
                            Uri uri = data.getData();
                            try {
                                // 得到文件的路径
                                resultString = FileUtils.getPath(this, uri);
                            } catch (Exception e) {
                                // A path lookup failure is only logged, which leaves resultString
                                // null so the upload is skipped.
                                Log.e("FileSelectorTestActivity", "File select error", e);
                            }
                        }
                    }
                    break;
                // Results with request codes 1130 and 1131 are handed to cameraTool, and the path
                // it reports as its cache is uploaded.
                case 1130:
                case 1131:
                    if (cameraTool != null) {
                        cameraTool.onActivityResult(requestCode, resultCode, data);
                        resultString = cameraTool.getCachePath();
                    }
                    break;
            }

            // The trim check also skips a path made only of spaces.
            if (resultString != null && resultString.trim().length() > 0) {
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                        // Built on the UI thread before the background work starts, with a
                        // horizontal bar so onProgressUpdate can show a percentage; it cannot be
                        // cancelled, so the user waits for the upload to end.
                        progressDialog = new ProgressDialog(WeChatFileShareActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMessage("文件上传...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // The scope id comes from stored preferences and defaults to an empty
                        // string.
                        String scopeId = EMobileApplication.mPref.getString("scopeid", "");
                        // The file name is the part after the last slash, so "/sdcard/DCIM/a.jpg"
                        // gives "a.jpg"; a path without a slash is used whole because lastIndexOf
                        // returns -1.
                        String fileName = params[0].substring(params[0].lastIndexOf("/") + 1, params[0].length()).trim();
                        try {
                            CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
                                @Override
                                public void transferred(long num) {
                                    // Converts bytes sent into a percentage: with totalSize 2048
                                    // and num 512, 512 / 2048.0 is 0.25, and times 100 that gives
                                    // 25.
                                    publishProgress((int) ((num / (float) totalSize) * 100));
                                }
                            });
                            multipartContent.addPart("uploadFileName", new StringBody(fileName, Charset.defaultCharset()));
                            multipartContent.addPart("uploadFile", new FileBody(new File(params[0])));
                            // totalSize is set only after both parts are added, so it covers the
                            // whole body before sending begins.
                            totalSize = multipartContent.getContentLength();
                            // Returns the server reply; any exception while building or sending
                            // the request is printed and turns into a null result, which
                            // onPostExecute reports as a failure.
                            String result = EMobileHttpClientData.uploadSharedFiles("12", scopeId, chatGroupBean.getGroupId(), "image/png", fileName, multipartContent);
                            return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        // Runs on the UI thread with the percentage passed to publishProgress.
                        progressDialog.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // On success the group chat gets a "<fileupdate/>" message, provided a
                        // MultiUserChat exists for this group; send errors are only printed.
                        if (result != null) {
                            MultiUserChat muc = XmppGroups.getGroups().getMuChatByID(chatGroupBean.getGroupId());
                            if (muc != null) {
                                try {
                                    muc.sendMessage("<fileupdate/>");
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A null result shows a short failure toast.
                            Toast.makeText(WeChatFileShareActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
                        }
                        super.onPostExecute(result);
                    }

                }.execute(resultString);
            }
        }
        // Called for every result, including ones the code above does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Binds dataList rows to expandable list items and wires each row's delete, download and
     * expand actions, reading the activity's fields directly.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            if (dataList == null) {
                // With no data a one-element array is made; getCount still returns 0, so it is
                // never indexed.
                isExpand = new boolean[1];
            } else {
                isExpand = new boolean[dataList.size()];
            }
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Item views are recycled: a new view gets a ViewHolder stored as its tag, and a
            // reused one reads the holder back instead of looking up its children again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.chat_file_share_item, null);
                viewHolder.deleteFile = convertView.findViewById(R.id.delete_file);
                viewHolder.toggle = (ImageView) convertView.findViewById(R.id.toggle);
                viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
                viewHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
                viewHolder.fileDescription = (TextView) convertView.findViewById(R.id.file_description);
                viewHolder.detailLayout = convertView.findViewById(R.id.detail_layout);
                viewHolder.topLayout = convertView.findViewById(R.id.top_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The expanded state is applied again on every bind, because a recycled view may still
            // show another row's state.
            if (isExpand[position]) {
                viewHolder.detailLayout.setVisibility(View.VISIBLE);
                viewHolder.toggle.setImageResource(R.drawable.wechat_up);
            } else {
                viewHolder.detailLayout.setVisibility(View.GONE);
                viewHolder.toggle.setImageResource(R.drawable.wechat_down);
            }

            final Map<String, String> fileInfo = dataList.get(position);
            // The underline makes the name look like a link, since tapping it opens the download.
            viewHolder.fileName.setText(Html.fromHtml("<u>" + fileInfo.get("file_name") + "</u>"));
            viewHolder.fileSize.setText("大小:" + fileInfo.get("file_size"));
            viewHolder.fileDescription.setText(fileInfo.get("file_uploader_name") + " " + fileInfo.get("create_time"));

            // In a room of type "group" the admin may delete every file and other members only
            // their own uploads; in any other room type only the uploader may delete.
            if (chatGroupBean.getType().equals("group")) {
                if (adminLoginID.equals(myLoginID)) {
                    viewHolder.deleteFile.setVisibility(View.VISIBLE);
                } else {
                    if (myLoginID.equals(fileInfo.get("login_id"))) {
                        viewHolder.deleteFile.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.deleteFile.setVisibility(View.GONE);
                    }
                }
            } else {
                if (myLoginID.equals(fileInfo.get("login_id"))) {
                    viewHolder.deleteFile.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteFile.setVisibility(View.GONE);
                }
            }

            // Listeners are set on every bind, so they capture this row's position and data rather
            // than those of the view's previous row.
            viewHolder.deleteFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WeChatFileShareActivity.this);
                    builder.setTitle("删除文件");
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The deletion goes to the server as an XMPP IQ of type SET that
                            // carries the file id.
                            DeleteSharedFileIQ iq = new DeleteSharedFileIQ(fileInfo.get("file_id"));
                            iq.setType(IQ.Type.SET);
                            try {
                                XmppConnection.getConnection().sendPacket(iq);
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                            // The row is removed locally whether or not the packet was sent, and
                            // the list redraws at once.
                            dataList.remove(position);
                            MyAdapter.this.notifyDataSetChanged();
                            // As after an upload, this chat message tells the group's other
                            // clients that the file list changed.
                            MultiUserChat muc = XmppGroups.getGroups().getMuChatByID(chatGroupBean.getGroupId());
                            if (muc != null) {
                                try {
                                    muc.sendMessage("<fileupdate/>");
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    builder.show();
                }
            });

            viewHolder.fileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WeChatFileShareActivity.this, DownLoadActivity.class);
                    Map<String, String> map = dataList.get(position);
                    // The download URL is the server address with "/client.do" replaced by
                    // "/download.do?fileid=<id>&filename=<name>". The name is URL-encoded with the
                    // platform default charset, so spaces become "+".
                    intent.putExtra("url", Constants.serverAdd.replace("/client.do", "") + "/download.do?fileid=" + map.get("file_id") + "&filename="
                            + URLEncoder.encode(map.get("file_name")));
                    intent.putExtra("isContainSession", false);
                    startActivity(intent);
                }
            });

            viewHolder.toggle.setOnClickListener(new ExpandOnClickListener(convertView, position));
            return convertView;
        }

        /**
         * Toggles one row's detail area, using the item view and position it was created with and
         * reading the holder from the view's tag.
         */
        class ExpandOnClickListener implements View.OnClickListener {

            View convertView;
            int position;

            public ExpandOnClickListener(View convertView, int position) {
                this.convertView = convertView;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                ViewHolder okviewHolder = (ViewHolder) convertView.getTag();
                // Flips both the visible state and isExpand, so later binds of this position show
                // the same state.
                if (isExpand[position]) {
                    okviewHolder.toggle.setImageResource(R.drawable.wechat_down);
                    okviewHolder.detailLayout.setVisibility(View.GONE);
                    isExpand[position] = false;
                } else {
                    okviewHolder.toggle.setImageResource(R.drawable.wechat_up);
                    okviewHolder.detailLayout.setVisibility(View.VISIBLE);
                    isExpand[position] = true;
                }

            }
        }

    }

    /**
     * Handles the header buttons: back closes with the slide-right animation, and upload opens
     * FileChooserActivity, whose result arrives in onActivityResult under REQUEST_CODE.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    WeChatFileShareActivity.this.finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.upload_file:
                    Intent intent = new Intent(WeChatFileShareActivity.this, FileChooserActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
            }
        }
    };

    /**
     * Caches an item's child views so getView need not call findViewById on recycled items.
     */
    static class ViewHolder {
        public TextView fileName, fileSize, fileDescription;
        public View deleteFile, detailLayout, topLayout;
        public ImageView toggle;
    }
}
