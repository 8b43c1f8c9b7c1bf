/*
 * Backs a work-center menu of WorkCenterMenuBean entries. Each work_center_tip row shows a title,
 * an unread badge when the bean has unread text, an icon, and a marker for the selected entry. The
 * icon comes from a drawable resource or its checked variant, or else from a remote image. The
 * last row's bottom line runs full width, and earlier rows are indented by margin_setting.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, so a null argument makes getCount
     * throw.
     */
    private List<WorkCenterMenuBean> list = new ArrayList<WorkCenterMenuBean>();

    private ImageLoader mImageLoader;
    public MenuAdapter(Context context, List<WorkCenterMenuBean> list) {
        this.context = context;
        this.list = list;
        mImageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder{
        ImageView image;
        TextView lable ;
        TextView unread;
        View bottom_line;
        View selected_img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A holder with the looked-up views is stored in the tag of each new row, and recycled
        // rows reuse it.
        if(convertView==null){
            holder = new Holder();
            convertView = View.inflate(context, R.layout.work_center_tip, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.lable = (TextView) convertView.findViewById(R.id.lable);
            holder.unread = (TextView) convertView.findViewById(R.id.unread);
            holder.selected_img = (View) convertView.findViewById(R.id.selected_img);
            holder.bottom_line = (View) convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        }else{
            holder =(Holder) convertView.getTag();
        }
        WorkCenterMenuBean mb = list.get(position);
        // For a null bean the row keeps whatever a recycled view showed, and only the bottom line
        // padding below is updated.
        if(mb!=null){
            holder.lable.setText(mb.getTitle());
            // Empty unread text hides the badge. Otherwise the text itself is shown as the badge.
            if(ActivityUtil.isNull(mb.getUnread())){
                holder.unread.setVisibility(View.GONE);
            }else{
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setText(mb.getUnread());
            }
            // a recycled row may still have the icon hidden
            holder.image.setVisibility(View.VISIBLE);
            // A resource icon takes priority. It is swapped for the checked icon only when the
            // bean is checked and has one. A bean with both an icon and an image URL shows only
            // the icon.
            if(mb.getIcon()!=0){
                holder.image.setImageResource(mb.getIcon());
                if(mb.isChecked() && mb.getCheckedICon() != 0){
                    holder.image.setImageResource(mb.getCheckedICon());
                }
            }else if(!ActivityUtil.isNull(mb.getImageUrl())){
                // Passes false as the busy flag for every menu image.
                mImageLoader.DisplayImage(mb.getImageUrl(),
                        holder.image, false);
            }else{
                // INVISIBLE keeps the icon's space, so titles stay aligned with rows that have
                // icons.
                holder.image.setVisibility(View.INVISIBLE);
            }

            //标识选中的菜单的专属标记
            if(mb.isSelected()){
                // Shown only on the selected entry. Unselected rows use INVISIBLE, so the row
                // width does not change.
                holder.selected_img.setVisibility(View.VISIBLE);
            }else{
                holder.selected_img.setVisibility(View.INVISIBLE);
            }
        }

        // The last row's line starts at the left edge. Every other row is indented by
        // margin_setting pixels, and both branches run so recycled rows are reset.
        if(position == list.size()-1){
            holder.bottom_line.setPadding(0, 0, 0, 0);
        }else{
            holder.bottom_line.setPadding(context.getResources().getDimensionPixelSize(R.dimen.margin_setting), 0, 0, 0);
        }

        return convertView;
    }
}
