/*
 * Shows a list of CalInfo schedule entries in a RecyclerView, using one of three row layouts per
 * entry. getItemViewType picks the layout from the entry's id and alarm type, onCreateViewHolder
 * inflates it, and onBindViewHolder fills the row, handing off to doRemindSchedule or
 * doNoRemindSchedule for entry rows. For each entry row, showUrgent looks at the neighbouring rows
 * to choose the corner shape and colour of the urgency marker. Tapping an entry row opens
 * NewAddCalActivity for a result, passing the tapped entry and the adapter's scope id.
 */
package com.elrolin.calendar.widget.calendar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivik.view.NewAddCalActivity;
import com.calvivik.view.R;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View type codes: getItemViewType returns them and onCreateViewHolder matches on them, so
     * both must use the same values.
     */
    private final int NO_DATA = 0;
    private final int NO_REMIND = 1;
    private final int NO_HAS_REMIND = 2;
    private Activity activity;
    private List<CalInfo> datas;
    private String scopeid;

    /**
     * Keeps the caller's list object itself, not a copy, and reads it again on every bind and
     * click.
     */
    public ScheduleAdapter(Activity activity, List<CalInfo> datas, String scopeid) {
        this.activity = activity;
        this.datas = datas;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }
        this.scopeid = scopeid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NO_DATA) {
            return new NoScheduleViewHolder(LayoutInflater.from(activity).inflate(
                    R.layout.new_cal_no_item, parent, false));
        } else if (viewType == NO_REMIND) {
            return new NoRemindScheduleViewHolder(LayoutInflater.from(activity).inflate(
                    R.layout.new_cal_not_remind_item, parent, false));
        } else {
            return new RemindScheduleViewHolder(LayoutInflater.from(activity).inflate(
                    R.layout.new_cal_remind_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same list position is read for every view type, so a row without an id is also a
        // CalInfo that carries a display date.
        CalInfo calInfo = datas.get(position);
        if (holder instanceof NoScheduleViewHolder) {
            NoScheduleViewHolder noScheduleViewHolder = (NoScheduleViewHolder) holder;
            noScheduleViewHolder.time.setText(calInfo.showDate);
            // On a row without an id, hasData hides the "no schedule" placeholder and leaves only
            // the date.
            if (calInfo.hasData) {
                noScheduleViewHolder.no_schedule.setVisibility(View.GONE);
            } else {
                noScheduleViewHolder.no_schedule.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof NoRemindScheduleViewHolder) {
            NoRemindScheduleViewHolder noRemindScheduleViewHolder = (NoRemindScheduleViewHolder) holder;
            // The row position is stored as the view's tag because the adapter is one click
            // listener shared by all rows; onClick reads the tag to find the entry.
            noRemindScheduleViewHolder.content_layout.setTag(position);
            noRemindScheduleViewHolder.content_layout.setOnClickListener(this);
            doNoRemindSchedule(position, calInfo, noRemindScheduleViewHolder);
        } else if (holder instanceof RemindScheduleViewHolder) {
            RemindScheduleViewHolder remindScheduleViewHolder = (RemindScheduleViewHolder) holder;
            remindScheduleViewHolder.content_layout.setTag(position);
            remindScheduleViewHolder.content_layout.setOnClickListener(this);
            doRemindSchedule(position, calInfo, remindScheduleViewHolder);
            if ("1".endsWith(calInfo.getAlarmtype())) {
                remindScheduleViewHolder.alarmtype.setText(activity.getResources().getString(R.string.not_remind));
            } else if ("2".endsWith(calInfo.getAlarmtype())) {
                remindScheduleViewHolder.alarmtype.setText(activity.getResources().getString(R.string.message));
            } else if ("3".endsWith(calInfo.getAlarmtype())) {
                remindScheduleViewHolder.alarmtype.setText(activity.getResources().getString(R.string.email));
            } else if ("4".endsWith(calInfo.getAlarmtype())) {
                remindScheduleViewHolder.alarmtype.setText(activity.getResources().getString(R.string.local_agenda));
            } else {
                remindScheduleViewHolder.alarmtype.setText(activity.getResources().getString(R.string.not_remind));
            }
            String alarmStart = calInfo.getAlarmstart();
            // An empty alarm start shows as "0" plus the minutes word; otherwise the stored text
            // is used as is, so "15" shows as "15" followed by the minutes string.
            if (StringUtil.isEmpty(alarmStart)) {
                remindScheduleViewHolder.before_text.setText("0" + activity.getResources().getString(R.string.minutes));
            } else {
                remindScheduleViewHolder.before_text.setText(alarmStart + activity.getResources().getString(R.string.minutes));
            }

            String alarmend = calInfo.getAlarmend();
            if (StringUtil.isEmpty(alarmend)) {
                remindScheduleViewHolder.after_text.setText("0" + activity.getResources().getString(R.string.minutes));
            } else {
                remindScheduleViewHolder.after_text.setText(alarmend + activity.getResources().getString(R.string.minutes));
            }
        }
    }


    @Override
    public void onClick(View view) {
        try {
            // The tag is the position set in onBindViewHolder, so it points into the list as it
            // was at bind time.
            Integer position = (Integer) view.getTag();
            CalInfo calInfo = datas.get(position);
            Intent intent = new Intent(activity, NewAddCalActivity.class);
            intent.putExtra("calInfo", calInfo);
            intent.putExtra("scopeid", scopeid);
            // Only saved entries with a non-empty id send detailid and shouldLoadData, which asks
            // the opened screen to load that entry's details.
            if (StringUtil.isNotEmpty(calInfo.getId())) {
                intent.putExtra("detailid", calInfo.getId());
                intent.putExtra("shouldLoadData", true);
            }
            intent.putExtra("title", calInfo.getTitle());
            // Request code 100 is how the hosting activity's onActivityResult can tell this result
            // apart.
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the fields that both entry layouts share, then lets showUrgent style the marker and
     * the bottom line for this position.
     */
    private void doRemindSchedule(int position, CalInfo calInfo, RemindScheduleViewHolder remindScheduleViewHolder) {

        remindScheduleViewHolder.start_time.setText(getStartTime(calInfo.getStartdate()));

        remindScheduleViewHolder.title.setText(calInfo.getTitle());
        remindScheduleViewHolder.time.setText(calInfo.showDate);

        // The date line is hidden with GONE when there is no display date, so it takes no space in
        // the row.
        if (StringUtil.isEmpty(calInfo.showDate)) {
            remindScheduleViewHolder.time.setVisibility(View.GONE);
        } else {
            remindScheduleViewHolder.time.setVisibility(View.VISIBLE);
        }
        showUrgent(position, remindScheduleViewHolder.important, calInfo.getUrgentlevel(),
                remindScheduleViewHolder.bottom_line);
    }

    /**
     * Same steps as doRemindSchedule, but for the layout that has no alarm fields.
     */
    private void doNoRemindSchedule(int position, CalInfo calInfo, NoRemindScheduleViewHolder noRemindScheduleViewHolder) {
        noRemindScheduleViewHolder.start_time.setText(getStartTime(calInfo.getStartdate()));

        noRemindScheduleViewHolder.title.setText(calInfo.getTitle());
        noRemindScheduleViewHolder.time.setText(calInfo.showDate);
        if (StringUtil.isEmpty(calInfo.showDate)) {
            noRemindScheduleViewHolder.time.setVisibility(View.GONE);
        } else {
            noRemindScheduleViewHolder.time.setVisibility(View.VISIBLE);
        }
        showUrgent(position, noRemindScheduleViewHolder.important, calInfo.getUrgentlevel(),
                noRemindScheduleViewHolder.bottom_line);
    }

    /**
     * 日程的紧急程度
     *
     * @param important
     * @param urgentval
     */
    private void showUrgent(int position, View important, String urgentval, View bottom_line) {
        // top means the row above is an entry with an id, and bottom means the row below is.
        // Together they choose one of four marker shapes, so entry rows that follow each other
        // look like one joined block.
        boolean top = false;
        boolean bottom = false;

        // Example: for the list [no-id row, A, B, no-id row], B at position 2 sees A at position 1
        // (1 > 0, has id), so top is true. Position 3 has no id, so bottom is false, and B gets
        // the bottom-left corner shape. A at position 1 checks position 0, which fails the > 0
        // test, so top is false; bottom is true, and A gets the top-left shape.
        if (position - 1 > 0 && !StringUtil.isEmpty(datas.get(position - 1).getId())) {
            top = true;
        }
        if (position + 1 < datas.size() && !StringUtil.isEmpty(datas.get(position + 1).getId())) {
            bottom = true;
        }

        if (top == true && bottom == false) {
            // bottom
            setBottomLeftUrgentColor(important, urgentval);
        } else if (top == false && bottom == false) {
            // top + bottom
            setTopBottomUrgentColor(important, urgentval);
        } else if (top == false && bottom == true) {
            // top
            setTopLeftUrgentColor(important, urgentval);
        } else if (top == true && bottom == true) {
            // center
            setCenterUrgentColor(important, urgentval);
        }

        // INVISIBLE, not GONE, keeps the line's space, so row height stays the same whether or not
        // another entry follows.
        if (bottom) {
            bottom_line.setVisibility(View.VISIBLE);
        } else {
            bottom_line.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used for the first row of a block. Urgency "2" picks the important drawable, "3" the urgent
     * one, and any other value, including null, the normal one.
     */
    private void setTopLeftUrgentColor(View view, String urgentval) {
        if (view == null) return;
        if ("1".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_normal_top_left_conner);
        }
        if ("2".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_important_top_left_conner);
        } else if ("3".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_urgent_top_left_conner);
        } else {
            view.setBackgroundResource(R.drawable.new_cal_normal_top_left_conner);
        }
    }

    /**
     * Used for rows in the middle of a block. It sets a plain colour with no rounded corners,
     * using the same urgency codes as the drawable helpers.
     */
    private void setCenterUrgentColor(View view, String urgentval) {
        if (view == null) return;
        if ("1".equals(urgentval)) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.new_cal_urgent_normal));
        }
        if ("2".equals(urgentval)) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.new_cal_urgent_important));
        } else if ("3".equals(urgentval)) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.new_cal_urgent));
        } else {
            view.setBackgroundColor(activity.getResources().getColor(R.color.new_cal_urgent_normal));
        }
    }

    /**
     * Used for the last row of a block, with the same urgency mapping as setTopLeftUrgentColor.
     */
    private void setBottomLeftUrgentColor(View view, String urgentval) {
        if (view == null) return;
        if ("1".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_normal_bottom_left_conner);
        }
        if ("2".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_important_bottom_left_conner);
        } else if ("3".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_urgent_bottom_left_conner);
        } else {
            view.setBackgroundResource(R.drawable.new_cal_normal_bottom_left_conner);
        }
    }

    /**
     * Used for an entry with no neighbouring entries, so its marker is rounded at both ends.
     */
    private void setTopBottomUrgentColor(View view, String urgentval) {
        if (view == null) return;
        if ("1".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_normal_left_conner);
        }
        if ("2".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_important_left_conner);
        } else if ("3".equals(urgentval)) {
            view.setBackgroundResource(R.drawable.new_cal_urgent_left_conner);
        } else {
            view.setBackgroundResource(R.drawable.new_cal_normal_left_conner);
        }
    }

    @Override
    public int getItemViewType(int position) {
        CalInfo calInfo = datas.get(position);
        if (StringUtil.isEmpty(calInfo.getId())) {
            return NO_DATA;
        } else {
            if ("1".equals(calInfo.getAlarmtype()) || StringUtil.isEmpty(calInfo.getAlarmtype())) {
                return NO_REMIND;
            } else {
                return NO_HAS_REMIND;
            }
        }
    }

    /**
     * 获取开始时间例如  12：00
     *
     * @param startdate "2017-02-07 12:00"
     */
    private String getStartTime(String startdate) {
        // Takes the text after the first space and keeps its first two colon-separated parts. For
        // example, "day 09:30:15" gives "09:30:15", which becomes "09:30".
        String startTime = "";
        try {
            String[] split = startdate.split(" ");
            String datetime = split[1];
            String[] split1 = datetime.split(":");
            startTime = split1[0] + ":" + split1[1];
        } catch (Exception e) {
            e.printStackTrace();
            return startTime;
        }
        return startTime;
    }

    @Override
    public int getItemCount() {
        // Every list item is one row, including rows without an id, so the count is the list size.
        return datas.size();
    }


    /**
     * Caches the views of the alarm layout once per inflated row, so binding does not search the
     * view tree again. The ids cast to TextView must be TextViews in new_cal_remind_item.
     */
    protected class RemindScheduleViewHolder extends RecyclerView.ViewHolder {
        public View content_layout;
        public TextView start_time;
        public TextView time;
        public TextView title;
        public View important;
        public View bottom_line;
        public TextView before_text;
        public TextView after_text;
        public TextView alarmtype;

        public RemindScheduleViewHolder(View itemView) {
            super(itemView);
            content_layout = itemView.findViewById(R.id.content_layout);
            time = (TextView) itemView.findViewById(R.id.time);
            important = itemView.findViewById(R.id.important);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            title = (TextView) itemView.findViewById(R.id.title);
            bottom_line = itemView.findViewById(R.id.bottom_line);
            alarmtype = (TextView) itemView.findViewById(R.id.alarmtype);
            before_text = (TextView) itemView.findViewById(R.id.before_text);
            after_text = (TextView) itemView.findViewById(R.id.after_text);

        }
    }

    /**
     * Holds the views of the no-alarm layout. It has the same fields as the alarm holder, minus
     * the alarm type and the before and after texts.
     */
    protected class NoRemindScheduleViewHolder extends RecyclerView.ViewHolder {
        public View content_layout;
        public TextView start_time;
        public TextView time;
        public TextView title;
        public View important;
        public View bottom_line;

        public NoRemindScheduleViewHolder(View itemView) {
            super(itemView);
            content_layout = itemView.findViewById(R.id.content_layout);
            time = (TextView) itemView.findViewById(R.id.time);
            important = itemView.findViewById(R.id.important);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            title = (TextView) itemView.findViewById(R.id.title);
            bottom_line = itemView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * Holds only the date text and the placeholder view that onBindViewHolder shows or hides for
     * rows without an id.
     */
    protected class NoScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public View no_schedule;

        public NoScheduleViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            no_schedule = itemView.findViewById(R.id.no_schedule);
        }
    }
}
