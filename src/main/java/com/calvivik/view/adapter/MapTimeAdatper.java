/*
 * Shows a timeline of sign records, each with date and time, remark, address, a colored marker and
 * an optional grid of thumbnail images, or a single "no sign" row while there are no records.
 * Tapping a thumbnail opens the cached image, and tapping an address pushes that record's day and
 * coordinates into the SignFragment and calls its changeMode. addAll swaps out the placeholder row
 * once real records arrive. Each click is also passed to an EventTrack aspect after it is handled.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valberen.view.fragment.SignFragment;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.R;
import com.calvivik.view.bean.MapTimeBean;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.MapTimeLayout;
import com.lorsalin.event.EventTrack;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MapTimeAdatper extends SwipeBaseAdapter implements View.OnClickListener {
    private Context context;
    private SignFragment fragment;
    private ImageLoader mImageLoader;
    private int colorBlue, colorGreen;
    /**
     * A non-empty list is kept by reference, so addAll also adds to the caller's list.
     */
    private List<MapTimeBean> listItemList;
    /**
     * While this is true, every position renders the none_sign_layout view and the list holds only
     * the empty placeholder bean.
     */
    private boolean isDataNone = false;

    public MapTimeAdatper(Context context, SignFragment fragment, List<MapTimeBean> listItemList) {
        this.context = context;
        this.fragment = fragment;
        // A null or empty list is replaced by a one-item placeholder list, so exactly one "no
        // sign" row is shown. isDataNone is set here and cleared when addAll brings real rows,
        // which then replace the placeholder.
        if (listItemList == null || listItemList.isEmpty()) {
            isDataNone = true;
            this.listItemList = new ArrayList<>(1);
            this.listItemList.add(new MapTimeBean());
        } else {
            this.listItemList = listItemList;
        }
        mImageLoader = ImageLoader.getInstance(context);
        // These are the marker colors: getView uses green for attendance signs and blue for every
        // other record.
        colorBlue = Color.parseColor("#40C8EF");
        colorGreen = Color.parseColor("#9ACD8D");

    }

    @Override
    public int getCount() {
        return listItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return listItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        Holder holder;
        // The placeholder view is inflated fresh on each call and never tagged, so convertView is
        // ignored here.
        if (isDataNone) {
            return View.inflate(context, R.layout.none_sign_layout, null);
        }
        if (convertView == null) {
            itemView = View.inflate(context, R.layout.map_time_item, null);
            holder = new Holder();
            holder.map_time_layout = (MapTimeLayout) itemView.findViewById(R.id.content_layout);
            holder.time_layout = (LinearLayout) itemView.findViewById(R.id.time_layout);
            holder.image_grid_layout = (LinearLayout) itemView.findViewById(R.id.image_grid_layout);
            holder.sign_time = (TextView) itemView.findViewById(R.id.sign_time);
            holder.context_text = (TextView) itemView.findViewById(R.id.context_text);
            holder.address_text = (TextView) itemView.findViewById(R.id.address_text);
            holder.bottom_no_margin_line = (ImageView) itemView.findViewById(R.id.bottom_no_margin_line);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (Holder) itemView.getTag();
        }
        MapTimeBean item = listItemList.get(position);

        holder.sign_time.setText(item.operateDate + " " + item.operateTime);
        holder.context_text.setText(item.remark);
        holder.address_text.setText(item.address);
        // tag 设置为 日期,纬度,经度
        holder.address_text.setTag(item.operateDate + "," + item.latitude + "," + item.longitude);
        holder.address_text.setOnClickListener(this);
        if (item.isAttendanceSign) {
            // 考勤
            holder.time_layout.setBackgroundResource(R.drawable.map_time_background_grey);
            holder.map_time_layout.setCircleColor(colorGreen);
        } else {
            holder.time_layout.setBackgroundResource(R.drawable.map_time_background);
            holder.map_time_layout.setCircleColor(colorBlue);
        }

        // Only the final row shows the bottom line, and the else branch clears it when a recycled
        // view moves to another position.
        if (position == listItemList.size() - 1) {
            holder.bottom_no_margin_line.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_no_margin_line.setVisibility(View.GONE);
        }

        if (item.urls != null && !item.urls.isEmpty()) {
            holder.image_grid_layout.setVisibility(View.VISIBLE);
            // Rows left from a recycled view's previous item are removed before the grid is
            // rebuilt.
            holder.image_grid_layout.removeAllViews();
            // The row count is the ceiling of urls / 3: seven urls give 2 rows plus 1 for the
            // remainder, so 3 rows.
            int row = item.urls.size() / 3;
            if (item.urls.size() % 3 != 0) {
                row += 1;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.map_grid_image_height));
            params.setMargins(0, 0, 0, 0);
            String path;
            for (int i = 0; i < row; i++) {
                LinearLayout childLayout = (LinearLayout) View.inflate(context, R.layout.map_grid_item, null);
                // The image index is row * 3 + column, which assumes each map_grid_item row holds
                // three ImageViews. In the third row of the seven-url example, column 0 maps to
                // index 6 and is shown, while columns 1 and 2 map to 7 and 8 and become invisible
                // but still take their space.
                for (int j = 0; j < childLayout.getChildCount(); j++) {
                    ImageView childImage = (ImageView) childLayout.getChildAt(j);
                    int position2 = i * 3 + j;
                    if (position2 < item.urls.size()) {
                        path = item.urls.get(position2);
                        childImage.setVisibility(View.VISIBLE);
                        childImage.setOnClickListener(this);
                        // The thumbnail URL is the server address with client swapped for
                        // downloadpic, plus the file id. It is also the tag onClick uses to find
                        // the cached file.
                        String thumbnailPath = (Constants.serverAdd.replace("client", "downloadpic") + "?thumbnail=1&fileid=" + path);
                        childImage.setTag(thumbnailPath);
                        mImageLoader.DisplayImage(thumbnailPath, childImage,
                                isSliding(), R.drawable.blog_photo_failure);
                    } else {
                        childImage.setVisibility(View.INVISIBLE);
                    }
                }
                holder.image_grid_layout.addView(childLayout, params);
            }
        } else {
            holder.image_grid_layout.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * This is a static description of onClick's execution, built once in the static block and
     * combined with each call's target and argument in onClick.
     */
    private static JoinPoint.StaticPart JoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("MapTimeAdatper.java", MapTimeAdatper.class);
        JoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.adapter.MapTimeAdatper", "android.view.View", "v", "", "void"), 132);
    }

    @Override
    public void onClick(View view) {

        // The finally block hands this join point to the EventTrack aspect whether or not the
        // click handling throws.
        JoinPoint joinPoint = Factory.makeJP(JoinPoint, this, this, view);
        try{
            switch (view.getId()) {
                // The three grid image ids share one branch: the tag holds the thumbnail URL, and
                // the path that the image loader's file cache maps it to is what gets opened.
                case R.id.first_image:
                case R.id.second_image:
                case R.id.third_image:
                    if (view.getTag() != null) {
                        String path = view.getTag().toString();
                        ActivityUtil.openPicture(context, mImageLoader.getFileCache().getSavePath(path));
                    }
                    break;
                case R.id.address_text:
                    if (view.getTag() != null) {
                        // The tapped record's day becomes the map range from 00:00:00 to 23:59:59,
                        // and the fragment's date array and title are refreshed from it before
                        // changeMode runs.
                        fragment.isTimeMode = false;
                        String[] timeInfo = view.getTag().toString().split(",");
                        String time = ActivityUtil.getStringFromArray(timeInfo, 0);
                        fragment.mapBeginTime = time + " 00:00:00";
                        fragment.mapEndTiem = time + " 23:59:59";
                        fragment.dateArr = CalUtil.getDateArr(time);
                        fragment.map_date_title.setText(fragment.getDateString());
                        fragment.listClickAddLatitude = NumberUtils.toDouble(ActivityUtil.getStringFromArray(timeInfo, 1), 0);
                        fragment.listClickAddlongitude = NumberUtils.toDouble(ActivityUtil.getStringFromArray(timeInfo, 2), 0);
                        fragment.changeMode();
                    }
                    break;

            }
        }finally {
            EventTrack.aspectOf().onClickAspectj(joinPoint);
        }
    }

    @Override
    public void addAll(List list) {
        // An empty incoming list leaves the placeholder in place, and the first non-empty one
        // clears it before appending.
        if (isDataNone && !list.isEmpty()) {
            isDataNone = false;
            this.listItemList.clear();
        }
        this.listItemList.addAll(list);
        notifyDataSetChanged();
    }

    class Holder {
        private MapTimeLayout map_time_layout;
        private LinearLayout time_layout;
        private LinearLayout image_grid_layout;
        private TextView sign_time;
        private TextView context_text;
        private TextView address_text;
        private ImageView bottom_no_margin_line;
    }
}
