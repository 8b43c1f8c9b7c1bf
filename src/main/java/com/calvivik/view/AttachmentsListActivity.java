/*
 * Shows the attachments passed in the "attachmentsList" intent extra, sorted by Attachment's
 * natural order, and opens one when it is tapped. Each row's icon depends on filetype: "0" gives
 * an HTML icon, "1" an icon chosen from the title's file extension, and any other value an
 * unknown-file icon. Tapping a type "0" item opens WebViewActivity, but only when its URL contains
 * the plugin view.jsp path, while tapping a type "1" item hands its URL to DownLoadActivity. Setup
 * runs in returnedOnCreate only when the base class version returns true.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.Attachment;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.Collections;
import java.util.List;

/**
 * 附件列表的Activity
 */
public class AttachmentsListActivity extends BaseActivity {

    private ListView listView;
    /**
     * This is null when the extra is missing; then no adapter is set and the list stays empty.
     */
    private List<Attachment> attachmentsList;
    private AttachmentAdapter attachmentAdapter;

    @Override
    protected boolean returnedOnCreate(Bundle savedInstanceState) {
        // The layout, sorting and listeners are set up only when the base class allows creation to
        // continue; otherwise false is passed back to the caller.
        if (super.returnedOnCreate(savedInstanceState)) {
            setContentView(R.layout.attachments_list);
            Intent intent = getIntent();
            if (intent != null) {
                attachmentsList = (List<Attachment>) intent.getSerializableExtra("attachmentsList");
            }
            // The order matters, because initParams binds the adapter to the listView found by
            // initViews.
            initViews();
            initParams();
            registerListener();
            return true;
        }
        return false;
    }

    /**
     * 初始化的功能方法
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.attachments_list_listview);
    }

    private void initParams() {
        if (attachmentsList != null) {
            // The list is sorted in place, so the positions used by clicks and getView follow the
            // sorted order.
            Collections.sort(attachmentsList);
            attachmentAdapter = new AttachmentAdapter();
            listView.setAdapter(attachmentAdapter);
        }
    }

    private void registerListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attachment attachment = attachmentsList.get(position);
                String filetype = attachment.getFiletype();//文件类型--0:html文档；1:其他类型；
                String fileUrl = attachment.getFileUrl();
                // The attachment path is appended to serverAdd with "/client.do" removed; for
                // example, "host/client.do" plus "/a/b.jsp" gives "host/a/b.jsp".
                String url = Constants.serverAdd.replace("/client.do", "");
                url += fileUrl;
                if (filetype.equals("0")) {//html文档（通过WebView加载显示）
                    // A tap on any other HTML document does nothing.
                    if(url != null && url.contains("mobile/plugin/2/view.jsp")){//mobile/plugin/2下的文档使用WebViewActivity显示
                        // The query after the first "?" supplies the module and scope parameters,
                        // passed on as moduleid and scopeid. Without a "?", indexOf returns -1 and
                        // the whole URL is searched.
                        String urlParam = url.substring(url.indexOf("?") + 1);
                        String modileid = ActivityUtil.getRequestParameter(urlParam, "module");
                        String scopeid = ActivityUtil.getRequestParameter(urlParam, "scope");
                        Intent intent = new Intent(AttachmentsListActivity.this, WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title",getResources().getString(R.string.document));
                        intent.putExtra("moduleid", modileid);
                        intent.putExtra("isFromFlowActivity", true);
                        intent.putExtra("scopeid", scopeid);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target activity
                        // already in this task, clearing the activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (filetype.equals("1")) {//下载文件的Url(通过DownLoadActivity下载显示)
                    Intent fileIntent = new Intent(AttachmentsListActivity.this, DownLoadActivity.class);
                    fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    fileIntent.putExtra("url", url);
                    startActivity(fileIntent);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity and consumes the key; all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvAuthor;
        public TextView tvTime;
    }

    /**
     * Adapter for attachmentsList
     */
    class AttachmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attachmentsList.size();
        }

        @Override
        public Object getItem(int position) {
            return attachmentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder mHolder;
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(AttachmentsListActivity.this).inflate(R.layout.attachments_list_item, null);
                mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.attachment_list_item_icon);
                mHolder.tvTitle = (TextView) convertView.findViewById(R.id.attachment_list_item_title);
                mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.attachment_list_item_author);
                mHolder.tvTime = (TextView) convertView.findViewById(R.id.attachment_list_item_time);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            //设置数据
            Attachment listItem = attachmentsList.get(position);
            // The extension is taken from the raw title, before the entity replacements below.
            String extension = ActivityUtil.getFileExtension(listItem.getFileTitle());
            String filetype = listItem.getFiletype();
            if (filetype.equals("0")) {
                mHolder.ivIcon.setImageResource(R.drawable.file_html);
            }else if (filetype.equals("1")) {
                mHolder.ivIcon.setImageResource(ActivityUtil.getImageResIdByExtension(extension));
            }else {
                mHolder.ivIcon.setImageResource(R.drawable.file_unknow);
            }
            // Escaped characters in the title are decoded. For example, "&lt;a&gt;" becomes "<a>"
            // and "&transline;" becomes a backslash; the result is then trimmed.
            String fileTitle = listItem.getFileTitle().replace("&quot;", "\"");
            fileTitle = fileTitle.replace("&lt;", "<");
            fileTitle = fileTitle.replace("&gt;", ">");
            fileTitle = fileTitle.replace("&transline;", "\\").trim();
            mHolder.tvTitle.setText(fileTitle);
            // The author and creation-time labels come from string resources, with a full-width
            // colon before each value.
            mHolder.tvAuthor.setText(getResources().getString(R.string.author) + "："
                    + listItem.getFileAuthor());
            mHolder.tvTime.setText(getResources().getString(R.string.create_time) + "："
                    + listItem.getFileCreatetime());
            return convertView;
        }

    }

    /**
     * 状态栏高度按0处理
     */
    @Override
    public int getStatusHeight() {
        return 0;
    }
}
