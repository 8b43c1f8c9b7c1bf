/*
 * Backs a list of chat groups. getView either inflates a new group_chat_item row or reuses a
 * recycled one. It sets the row title from the group's subject or trimmed group name, and hands
 * avatar layout to displayHeaders. A tap on the row opens WeChatGroupActivity with the group bean
 * as the "room" extra. The list is held by reference and swapped by setDataList. getCount accepts
 * a null list, but getItem, getView and displayHeaders index it directly.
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
import com.calvivik.view.WeChatGroupActivity;
import com.calvivik.view.bean.ChatGroupBean;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GroupAdapter extends BaseAdapter{

    private LayoutInflater layoutInflater;

    /**
     * Held by reference, not copied. Neither setDataList nor anything else here calls
     * notifyDataSetChanged, so a caller that replaces or edits the list must call it for the list
     * view to refresh.
     */
    private ArrayList<ChatGroupBean> dataList;

    /**
     * Used twice: to build the inflater, and later to start the group activity when a row is
     * tapped.
     */
    private Activity mActivity;

    // 异步加载图片类
    private ImageLoader mImageLoader;

    // 加载图片线程忙状态标识
    private boolean mBusy = false;

    public GroupAdapter(ArrayList<ChatGroupBean> list, Activity context) {
        dataList = list;
        mActivity = context;
        layoutInflater = LayoutInflater.from(context);
        // All avatar loads in displayHeaders go through this loader, each passing the current
        // mBusy value.
        mImageLoader = ImageLoader.getInstance(context);
    }

    public ArrayList<ChatGroupBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<ChatGroupBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift whenever the list is reordered or items are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflation and the findViewById lookups run only for a fresh row view. A recycled view
        // carries its ViewHolder in its tag, so rebinding skips the lookups.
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
            viewHolder.paddingView = (View) convertView.findViewById(R.id.padding_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The padding view shows under every row except the last. With 5 groups, positions 0 to 3
        // show it and position 4 hides it. Both branches set it because a recycled view keeps its
        // old visibility.
        if(position < dataList.size() - 1){
            viewHolder.paddingView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.paddingView.setVisibility(View.GONE);
        }

        final ChatGroupBean chatGroupBean = dataList.get(position);

        // A non-blank subject wins. Otherwise the group name is cut before its last "|||", so
        // "Sales|||42" shows as "Sales". A name without the separator is shown whole.
        if(StringUtils.isBlank(chatGroupBean.getSubject())){
            String groupName = StringUtils.substringBeforeLast(
                    chatGroupBean.getGroupName(), "|||");
            viewHolder.firstTextView.setText(groupName);
        }else{
            viewHolder.firstTextView.setText(chatGroupBean.getSubject());
        }

        // Reads the bean at the same position again, so the title and the avatars always describe
        // one group.
        displayHeaders(viewHolder, position);

        // A new listener is attached on every bind and captures this row's bean, so a recycled
        // view opens the group it now shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mActivity,
                        WeChatGroupActivity.class);
                intent.putExtra("room", chatGroupBean);
                // CLEAR_TOP makes an existing WeChatGroupActivity in the task come forward with
                // the activities above it removed, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Picks an avatar arrangement from the number of header URLs. Each case sets userFace1,
     * userFace2 and bottomHeadLayout explicitly so that a recycled row never keeps the previous
     * group's arrangement.
     */
    private void displayHeaders(ViewHolder viewHolder, int position){
        ChatGroupBean chatGroupBean = dataList.get(position);

        ArrayList<String> headerUrlsList = chatGroupBean.getHeaderUrls();
        // getHeaderUrls must return a non-null list, since size() is called on it straight away.
        int size = headerUrlsList.size();

        // With 0 URLs no avatar area is shown. With 1, the URL goes to userFace1 alone. With 2,
        // the URLs go to userFace3 and userFace4 with bottomHeadLayout shown. With 3 or more,
        // userFace2 plus userFace3 and userFace4 are used. A group with 5 URLs uses only indexes
        // 0, 1 and 2.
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
     * Caches a row's child views in the row's tag so getView looks them up once per inflated view.
     */
    static class ViewHolder {

        public TextView firstTextView;

        public ImageView userFace1;

        public ImageView userFace2;

        public ImageView userFace3;

        public ImageView userFace4;

        public LinearLayout bottomHeadLayout;

        /**
         * Spacer under each row; getView hides it for the last position only.
         */
        public View paddingView;
    }

}
