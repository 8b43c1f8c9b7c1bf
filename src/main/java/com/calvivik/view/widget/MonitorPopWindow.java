/*
 * Shows a full-screen popup of operation buttons in a grid for a FlowActivity. The constructor
 * copies the OperationBean list, inflates the layout, builds the PopupWindow and wires the grid's
 * adapter and item-click handler; showPop then displays it. Tapping an item closes the popup, sets
 * a flag on the activity for type "10", and has the activity load a JavaScript URL naming the
 * bean's callback.
 */
package com.calvivik.view.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.FlowActivity;
import com.calvivik.view.R;
import com.calvivik.view.bean.OperationBean;

import java.util.ArrayList;

public class MonitorPopWindow {

    private FlowActivity context;
    private PopupWindow window;
    /**
     * The list's elements are copied in, so later changes to the caller's list do not alter the
     * grid; the adapter and click handler both index into this copy by position.
     */
    private ArrayList<OperationBean> datas = new ArrayList<OperationBean>();
    private View view;

    public MonitorPopWindow(FlowActivity av, ArrayList<OperationBean> os) {
        this.context = av;
        this.datas.addAll(os);
        view = View.inflate(av, R.layout.monitor_layout, null);
        view.findViewById(R.id.bottom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null)
                    window.dismiss();

            }
        });
        window = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        window.setFocusable(true);
        // With focusable set, a non-null background lets the popup close on an outside touch or
        // the back key on older Android versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        GridView gv = (GridView) view.findViewById(R.id.gridview);
        gv.setAdapter(new GridAdapter());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int i, long id) {
                try {
                    // Dismissing comes first, so the popup closes even if a later step throws; any
                    // exception is only printed.
                    window.dismiss();
                    OperationBean bean = datas.get(i);
                    String type=bean.getType();
                    if("10".equals(type))
                    {
                        // The flag is set before loadUrl, so it is already true when the activity
                        // handles the script call.
                        context.shouldRemoveItemAfterDoFlow=true;
                    }
                    // For callback "onDone" this builds
                    // "javascript:window.showhtml.doFiinish(window.onDone);", which passes the
                    // page's global of that name rather than a string.
                    String str = "javascript:window.showhtml.doFiinish(window." + bean.getCallback() + ");";
                    context.loadUrl(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showPop() {
        if (window != null && view != null) {
            // Gravity.BOTTOM with zero offsets places the full-size popup against the bottom edge.
            window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * getItemId returns the position itself, so item ids equal indexes into datas.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return datas.size();
        }

        @Override
        public Object getItem(int position) {

            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A row view is inflated only when none is recycled; the Holder kept in its tag saves
            // repeated findViewById lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.monitor_grid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.textView = (TextView) convertView.findViewById(R.id.lable);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            OperationBean str = datas.get(position);
            holder.textView.setText(str.getName());
            String mtype = str.getType();
            // Each type from "10" to "15" gets its own icon; any other value, including null,
            // falls back to flow_back, the same icon as "13".
            if ("10".equals(mtype)) {
                holder.image.setImageResource(R.drawable.flow_delete);
            }
            // 暂停
            else if ("11".equals(mtype)) {
                holder.image.setImageResource(R.drawable.flow_pause);
            }
            // 恢复
            else if ("12".equals(mtype)) {
                holder.image.setImageResource(R.drawable.flow_on);
            }
            // 退回
            else if ("13".equals(mtype)) {
                holder.image.setImageResource(R.drawable.flow_back);
            }
            // 归档
            else if ("14".equals(mtype)) {
                holder.image.setImageResource(R.drawable.flow_guidang);
            }
            // 收回
            else if ("15".equals(mtype)) {
                holder.image.setImageResource(R.drawable.flow_shouhui);
            }
            // 默认
            else {
                holder.image.setImageResource(R.drawable.flow_back);
            }
            return convertView;
        }

    }

    class Holder {
        ImageView image;
        TextView textView;
    }
}
