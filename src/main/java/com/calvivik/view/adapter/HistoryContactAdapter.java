/*
 * Backs a list of recent contacts, each a string map. getView binds a history_cotact_item row with
 * an avatar, the "Name" value and a "DepartmentName/SubCompanyName" line. A tap opens
 * WeChatContactHistoryActivity with the contact's "loginid" extra. Avatars come from a download
 * URL derived from Constants.serverAdd, or from a placeholder drawable when "HeaderURL" is empty.
 * setFlagBusy changes the flag passed with each later image request.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.WeChatContactHistoryActivity;
import com.calvivik.view.util.Constants;

import java.util.ArrayList;
import java.util.Map;

public class HistoryContactAdapter extends BaseAdapter{

    private LayoutInflater layoutInflater;

    /**
     * Held by reference. setDataList swaps it without notifying the list view, so callers must
     * call notifyDataSetChanged themselves.
     */
    private ArrayList<Map<String, String>> dataList;
    public ArrayList<Map<String, String>> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    private Activity mActivity;

    // 异步加载图片类
    private ImageLoader mImageLoader;

    // 加载图片线程忙状态标识
    private boolean mBusy = false;

    public HistoryContactAdapter(ArrayList<Map<String, String>> list, Activity context) {
        dataList = list;
        mActivity = context;
        layoutInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, but getItem and getView would fail if called on it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row. Recycled rows reuse the ViewHolder
        // stored in their tag.
        if (null == convertView) {
            convertView = layoutInflater.inflate(
                    R.layout.history_cotact_item, null);
            viewHolder = new ViewHolder();
            viewHolder.userFace = (ImageView) convertView.findViewById(R.id.head_image);
            viewHolder.firstTextView = (TextView) convertView.findViewById(R.id.first_textview);
            viewHolder.secondeTextView = (TextView) convertView.findViewById(R.id.second_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Map<String, String> personMap = dataList.get(position);

        // A URL made only of spaces counts as missing and takes the placeholder branch.
        if(personMap.get("HeaderURL") != null && personMap.get("HeaderURL").trim().length() > 0){
            // The server base has each "client" replaced by "downloadpic", then "?url=" with the
            // stored header path and "&thumbnail=1" is appended, so a thumbnail is requested
            // instead of the full picture.
            String url = Constants.serverAdd.replace(
                            "client", "downloadpic")
                            + "?url="
                            + personMap.get("HeaderURL")
                            + "&thumbnail=1";
            mImageLoader.DisplayImage(url,
                            viewHolder.userFace, mBusy);

        }else{
            // Resetting the image here stops a recycled row from keeping the previous contact's
            // avatar.
            viewHolder.userFace.setImageResource(R.drawable.widget_dface_loading);
        }

        viewHolder.firstTextView.setText(personMap.get("Name"));
        // A missing key concatenates as the text "null". A map with no "DepartmentName" and
        // "Finance" as the company shows "null/Finance".
        viewHolder.secondeTextView.setText(personMap.get("DepartmentName") + "/" + personMap.get("SubCompanyName"));

        // The listener captures this row's map, so a recycled view opens the contact it currently
        // displays.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity,
                        WeChatContactHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("loginid", personMap.get("loginid"));
                mActivity.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Only image requests made by later getView calls see the new value; requests already made are
     * not revisited.
     */
    public void setFlagBusy(boolean busy) {
        mBusy = busy;
    }

    static class ViewHolder {

        public ImageView userFace;

        public TextView firstTextView;

        public TextView secondeTextView;
    }

}
