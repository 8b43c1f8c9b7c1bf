/*
 * Backs a list of past chat groups. getView binds group_chat_item rows with the line_layout
 * divider always hidden, titles each row from the subject or trimmed group name, and arranges up
 * to three member avatars through displayHeaders. A tap opens WeChatHistoryGroupActivity with the
 * group bean under "room" and a true "histroy" extra. The list is held by reference and swapped by
 * setDataList. getCount accepts a null list, but getItem, getView and displayHeaders index it
 * directly.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WeChatHistoryGroupActivity;
import com.calvivik.view.bean.ChatGroupBean;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class HistoryGroupAdapter extends BaseAdapter{

    private LayoutInflater layoutInflater;

    /**
     * Not copied. After setDataList or an edit to this list, the caller must call
     * notifyDataSetChanged for rows to redraw.
     */
    private ArrayList<ChatGroupBean> dataList;
    public ArrayList<ChatGroupBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<ChatGroupBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * Used to create the inflater and to start the history activity when a row is tapped.
     */
    private Activity mActivity;

    // 异步加载图片类
    private ImageLoader mImageLoader;

    // 加载图片线程忙状态标识
    private boolean mBusy = false;

    public HistoryGroupAdapter(ArrayList<ChatGroupBean> list, Activity context) {
        dataList = list;
        mActivity = context;
        layoutInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so nothing is drawn instead of an exception.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflation and findViewById run only when no recycled view is supplied. Otherwise the
        // ViewHolder is taken from the view's tag.
        if (null == convertView) {
            convertView = layoutInflater.inflate(
                    R.layout.group_chat_item, null);
            viewHolder = new ViewHolder();
            viewHolder.userFace1 = (ImageView) convertView.findViewById(R.id.head_image1);
            viewHolder.userFace2 = (ImageView) convertView.findViewById(R.id.head_image2);
            viewHolder.userFace3 = (ImageView) convertView.findViewById(R.id.head_image3);
            viewHolder.userFace4 = (ImageView) convertView.findViewById(R.id.head_image4);
            viewHolder.bottomHeadLayout = (LinearLayout) convertView.findViewById(R.id.bottom_header_layout);
            viewHolder.firstTextView = (TextView) convertView.findViewById(R.id.first_textview);
            viewHolder.line_layout = (View) convertView.findViewById(R.id.line_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind, not only at inflation, so reused rows also keep the divider hidden.
        viewHolder.line_layout.setVisibility(View.GONE);

        final ChatGroupBean chatGroupBean = dataList.get(position);

        // getSubject must be non-null here because trim is called on it. A subject made only of
        // spaces falls through to the group name.
        if(chatGroupBean.getSubject().trim().length() > 0){
            viewHolder.firstTextView.setText(chatGroupBean.getSubject());
        }else{
            // The group name is cut before its last "|||", so "Ops|||7" shows as "Ops". A name
            // without the separator is used unchanged.
            String groupName = StringUtils.substringBeforeLast(
                    chatGroupBean.getGroupName(), "|||");
            viewHolder.firstTextView.setText(groupName);
        }

        // displayHeaders looks up the same position, so the avatars match the title just set.
        displayHeaders(viewHolder, position);

        // A fresh listener per bind captures this row's bean, so a recycled view opens the group
        // it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity,
                        WeChatHistoryGroupActivity.class);
                intent.putExtra("room", chatGroupBean);
                // The key is spelled "histroy"; the receiving activity must read the same
                // spelling.
                intent.putExtra("histroy", true);
                // CLEAR_TOP brings an existing WeChatHistoryGroupActivity forward and drops the
                // activities above it instead of adding another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Chooses the avatar layout from the header URL count. Every case sets userFace1, userFace2
     * and bottomHeadLayout because rows are recycled.
     */
    private void displayHeaders(ViewHolder viewHolder, int position){
        ChatGroupBean chatGroupBean = dataList.get(position);

        ArrayList<String> headerUrlsList = chatGroupBean.getHeaderUrls();
        // getHeaderUrls must not return null.
        int size = headerUrlsList.size();

        // 0 URLs hides the avatar area. 1 fills userFace1 alone. 2 fill userFace3 and userFace4
        // with bottomHeadLayout shown. 3 or more fill userFace2, userFace3 and userFace4. A group
        // with 6 URLs shows only the first three.
        switch (size) {
            case 0:
                viewHolder.userFace1.setVisibility(View.GONE);
                viewHolder.userFace2.setVisibility(View.GONE);
                viewHolder.bottomHeadLayout.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.userFace1.setVisibility(View.VISIBLE);
                viewHolder.userFace2.setVisibility(View.GONE);
                viewHolder.bottomHeadLayout.setVisibility(View.GONE);
                mImageLoader.DisplayImage(headerUrlsList.get(0), viewHolder.userFace1, mBusy);
                break;
            case 2:
                viewHolder.userFace1.setVisibility(View.GONE);
                viewHolder.userFace2.setVisibility(View.GONE);
                viewHolder.bottomHeadLayout.setVisibility(View.VISIBLE);
                mImageLoader.DisplayImage(headerUrlsList.get(0), viewHolder.userFace3, mBusy);
                mImageLoader.DisplayImage(headerUrlsList.get(1), viewHolder.userFace4, mBusy);
                break;
            default:
                viewHolder.userFace1.setVisibility(View.GONE);
                viewHolder.userFace2.setVisibility(View.VISIBLE);
                viewHolder.bottomHeadLayout.setVisibility(View.VISIBLE);
                mImageLoader.DisplayImage(headerUrlsList.get(0), viewHolder.userFace2, mBusy);

                mImageLoader.DisplayImage(headerUrlsList.get(1), viewHolder.userFace3, mBusy);

                mImageLoader.DisplayImage(headerUrlsList.get(2), viewHolder.userFace4, mBusy);
                break;
        }

    }

    /**
     * Holds a row's child views in its tag so lookups happen once per inflated view.
     */
    static class ViewHolder {

        public TextView firstTextView;

        public ImageView userFace1;

        public ImageView userFace2;

        public ImageView userFace3;

        public ImageView userFace4;

        public LinearLayout bottomHeadLayout;

        /**
         * Divider view; getView hides it on every row.
         */
        public View line_layout;
    }

}
