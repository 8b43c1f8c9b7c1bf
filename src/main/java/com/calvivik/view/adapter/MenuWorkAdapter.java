/*
 * Inflates menu_work_item rows for a list of WorkCenterMenuBean, reusing views through the Holder
 * in each view's tag. Each row shows the bean's title and an icon taken from the bean's icon or
 * checked icon. The selection mark and the blue title appear only when showChecked is on and the
 * bean is selected. Beans are only read here, so the caller changes them and then redraws the
 * list.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.WorkCenterMenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drop-down menus of the work screens (calendar, flows, documents, sign-in...): an
 * icon and a title per WorkCenterMenuBean. With setShowChecked(true) the selected row also shows
 * its check mark, as in a choice list.
 */
public class MenuWorkAdapter extends BaseAdapter {
    private Context context;
    private List<WorkCenterMenuBean> list;
    private boolean showChecked;

    public MenuWorkAdapter(Context context, List<WorkCenterMenuBean> list) {
        this.context = context;
        this.list = list;
        // A null list becomes an empty one, so getCount and getView need no null checks.
        if (this.list == null) {
            this.list = new ArrayList<WorkCenterMenuBean>();
        }
    }

    /**
     * Takes effect on the next getView. It does not call notifyDataSetChanged itself.
     */
    public void setShowChecked(boolean showChecked) {
        this.showChecked = showChecked;
    }

    public boolean isShowChecked() {
        return showChecked;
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

    class Holder {
        ImageView image;
        TextView lable;
        View selected_img;
        View bottom_line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.menu_work_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.lable = (TextView) convertView.findViewById(R.id.lable);
            holder.selected_img = convertView.findViewById(R.id.selected_img);
            holder.bottom_line = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        WorkCenterMenuBean mb = list.get(position);
        holder.lable.setText(mb.getTitle());
        // The checked icon replaces the plain one on a checked item; with no icon the space is kept.
        if (mb.getIcon() != 0) {
            holder.image.setVisibility(View.VISIBLE);
            // A checked bean whose checked icon is 0 falls back to the plain icon instead of
            // showing an empty image.
            if (mb.isChecked() && mb.getCheckedICon() != 0) {
                holder.image.setImageResource(mb.getCheckedICon());
            } else {
                holder.image.setImageResource(mb.getIcon());
            }
        } else {
            holder.image.setVisibility(View.GONE);
        }
        // Both branches set the colour and the mark's visibility, because a recycled row keeps
        // whatever the previous item left. INVISIBLE keeps the mark's space, so titles stay
        // aligned.
        if (showChecked && mb.isSelected()) {
            holder.selected_img.setVisibility(View.VISIBLE);
            holder.lable.setTextColor(context.getResources().getColor(R.color.blue));
        } else {
            holder.selected_img.setVisibility(View.INVISIBLE);
            holder.lable.setTextColor(context.getResources().getColor(R.color.pop_text));
        }
        // The last row has no separator.
        holder.bottom_line.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
