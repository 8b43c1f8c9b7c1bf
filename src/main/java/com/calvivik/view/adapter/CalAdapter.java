/*
 * Turns a list of calendar days into rows, each showing the day title, an add button, and either a
 * placeholder or one entry view per schedule that day. Each row comes from a recycled or freshly
 * inflated view, and its child views are cached in a ViewHolder stored as the view's tag. Tapping
 * the add button opens AddCalActivity for a new schedule, and tapping an entry opens it for an
 * existing one. Both go through the owning fragment with request code 100, so results return to
 * that fragment. The fragment must be set before getView runs, since inflation, resources and
 * navigation all use its activity.
 */
package com.calvivik.view.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AddCalActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.CalListItem;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.TimeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalAdapter extends BaseAdapter {
	/**
	 * Backing rows, replaced wholesale by the constructor or setList and read directly by
	 * getCount, getItem and getView; setList does not notify the list view itself.
	 */
	private  List<CalListItem> list = new ArrayList<CalListItem>();
	private BaseFragment fragment;

	/**
	 * Passed only to the edit screen for an existing entry; the add button instead derives its
	 * scope from the navigation items.
	 */
	private String scopeid;
	public CalAdapter(BaseFragment fragment ,List<CalListItem> list,String scopeid){
		this.fragment = fragment;
		this.list = list;
		this.scopeid = scopeid;
	}
	public List<CalListItem> getList() {
		return list;
	}
	public void setList(List<CalListItem> list) {
		this.list = list;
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
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The four child views are looked up once per new row; a recycled row takes the else
		// branch and reads them back from its tag.
		if(convertView == null) {
			convertView = View.inflate(fragment.getActivity(), R.layout.cal_list_item,null);
			viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.add_image = convertView.findViewById(R.id.add_image);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			viewHolder.none = convertView.findViewById(R.id.none);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CalListItem item = list.get(position);
		viewHolder.time.setText(item.getTitle());

		// A new listener is attached on every bind so that it captures this row's item rather than
		// the item the recycled view showed last.
		viewHolder.add_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(fragment.getActivity(), AddCalActivity.class);
					CalInfo info = new CalInfo();
					// 根据是否已选择人员设置参与人，未选择时使用当前联系人
					String touser = EMobileApplication.mPref.getString("scheduleSelectUser", "");
					info.setTouser(ActivityUtil.isNull(touser) ? Constants.contactItem.id : touser);
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					// The new schedule takes its day from this row and its time of day from now:
					// the part of the item's start time before the first space, joined to the part
					// of the formatted current moment after it, so at 14:05:30 start and end both
					// become "<row day> 14:05:30".
					Calendar c = Calendar.getInstance();
					String newDate = formatter1.format(c.getTime());

					String[] split = item.getStartTime().split(" ");
					String date = ActivityUtil.getStringFromArray(split, 0);

					String time = ActivityUtil.getStringFromArray(newDate.split(" "), 1);

					info.setStartdate(date + " " + time);
					info.setEnddate(date + " " + time);
					intent.putExtra("calInfo", info);
					intent.putExtra("isAdd", true);
					intent.putExtra("scopeid", CalUtil.getSceduleScopeId(EMobileApplication.navItems));
					intent.putExtra("title",fragment.getActivity().getString(R.string.create_schedule));
					fragment.startActivityForResult(intent, 100);
			}
		});

		// Both branches set a color because a recycled view keeps whatever color it was given
		// last.
		if(item.isToday()) {
			viewHolder.time.setTextColor(Color.parseColor("#017afd"));
		}else {
			viewHolder.time.setTextColor(Color.parseColor("#6D6D6D"));
		}
		if(item.isHasSchedule()) {
			viewHolder.none.setVisibility(View.GONE);
			viewHolder.layout.setVisibility(View.VISIBLE);
			// A recycled row still holds the previous day's entry views, so they are removed
			// before this day's schedules are added.
			if(viewHolder.layout.getChildCount() > 0) {
				viewHolder.layout.removeAllViews();
			}
			if(viewHolder.layout.getChildCount() == 0 ) {
				List<CalInfo> info = item.getInfo();
				if(info != null && !info.isEmpty()) {
					for(int i = 0 ; i < info.size() ; i++) {
						final CalInfo calInfo = info.get(i);
						TimeLayout timeLayout = (TimeLayout) View.inflate(fragment.getActivity(), R.layout.cal_item, null);
						// Urgency "1", "2" and "3" give grey, yellow and the urgent_red resource;
						// any other value keeps TimeLayout's own circle color.
						if("1".equals(calInfo.getUrgentlevel())) {
							timeLayout.setCircleColor(Color.parseColor("#bfbebf"));
						}else if("2".equals(calInfo.getUrgentlevel())) {
							timeLayout.setCircleColor(Color.parseColor("#ffcd5c"));
						}else if("3".equals(calInfo.getUrgentlevel())) {
							timeLayout.setCircleColor(fragment.getActivity().getResources().getColor(R.color.urgent_red));
						}
						TextView start_time = (TextView) timeLayout.findViewById(R.id.start_time);
						TextView title = (TextView) timeLayout.findViewById(R.id.title);
						start_time.setText(getStartTime(calInfo.getStartdate()));
						title.setText(calInfo.getTitle());

						// 提醒类型
						String strAlarmtype = calInfo.getAlarmtype();
						if(!ActivityUtil.isNull(strAlarmtype)) {
							TextView alarmtype = (TextView) timeLayout.findViewById(R.id.alarmtype);
							// Each test is "digit".endsWith(value), which matches a value equal to
							// that digit; "4" and "0" both show local agenda, and any other value
							// leaves the label as inflated.
							if("1".endsWith(strAlarmtype)) {
								alarmtype.setText(fragment.getActivity().getResources().getString(R.string.not_remind));
							} else if("2".endsWith(strAlarmtype)) {
								alarmtype.setText(fragment.getActivity().getResources().getString(R.string.message));
							} else if("3".endsWith(strAlarmtype)) {
								alarmtype.setText(fragment.getActivity().getResources().getString(R.string.email));
							} else if("4".endsWith(strAlarmtype) || "0".endsWith(strAlarmtype)) {
								alarmtype.setText(fragment.getActivity().getResources().getString(R.string.local_agenda));
							}
						}

						// 提醒的时间
						String strAlarmstart = calInfo.getAlarmstart();
						// An offset of "0" is treated the same as having no offset.
						if ("0".equals(strAlarmstart)) {
							strAlarmstart = null;
						}
						String strAlarmend = calInfo.getAlarmend();
						if ("0".equals(strAlarmend)) {
							strAlarmend = null;
						}
						// The reminder line appears only when at least one offset remains and the
						// type does not match "1" (not remind); a start of 15 and an end of 5
						// reads before:15 minutes|after:5 minutes.
						if((!ActivityUtil.isNull(strAlarmstart) || !ActivityUtil.isNull(strAlarmend)) && (strAlarmtype == null || !"1".endsWith(strAlarmtype))) {
							TextView alarmTime = (TextView) timeLayout.findViewById(R.id.alarm_time);
							alarmTime.setVisibility(View.VISIBLE);
							if (ActivityUtil.isNull(strAlarmstart)) {
								alarmTime.setText(fragment.getActivity().getResources().getString(R.string.after) + ":" 
											+ strAlarmend + fragment.getActivity().getResources().getString(R.string.minutes));
							} else if (ActivityUtil.isNull(strAlarmend)) {
								alarmTime.setText(fragment.getActivity().getResources().getString(R.string.before) + ":" 
											+ strAlarmstart + fragment.getActivity().getResources().getString(R.string.minutes));
							} else {
								alarmTime.setText(fragment.getActivity().getResources().getString(R.string.before) 
											+":" + strAlarmstart + fragment.getActivity().getResources().getString(R.string.minutes) +
											"|" + fragment.getActivity().getResources().getString(R.string.after)+":" + strAlarmend 
											+ fragment.getActivity().getResources().getString(R.string.minutes));
							}
						}
						
						// detailid and shouldLoadData are added only when the entry has an id; an
						// entry without an id opens from the passed CalInfo alone.
						timeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
								Intent intent = new Intent(fragment.getActivity(), AddCalActivity.class);
								intent.putExtra("calInfo", calInfo);
								intent.putExtra("scopeid", scopeid);
								if(StringUtil.isNotEmpty(calInfo.getId())){
									intent.putExtra("detailid",calInfo.getId());
									intent.putExtra("shouldLoadData",true);
								}
								intent.putExtra("title", calInfo.getTitle());
								fragment.startActivityForResult(intent, 100);
						}
						});
						viewHolder.layout.addView(timeLayout);
					}
				}
			}
		}else {
			// Days without schedules show the placeholder and hide the entry container.
			viewHolder.none.setVisibility(View.VISIBLE);
			viewHolder.layout.setVisibility(View.GONE);
		}

		return convertView;
	}


	
	
	/**
	 *
	 * 获得开始的小时和分钟
	 */
	private String getStartTime(String date) {
		String result = "";
		// Keeps only hours and minutes of a "date time" string, so a time part of 09:30:00 gives
		// "09:30"; if there is no space or no colon the exception is caught and "" is returned.
		try {
			String time = date.split(" ")[1];
			String[] split = time.split(":");

			result = split[0] + ":" + split[1];
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		View add_image;
		TextView time;
		LinearLayout layout;
		View none;
	}
	/**
	 * The listeners read this field when clicked, so rows bound earlier also use the new fragment.
	 */
	public void setFragment(BaseFragment fragment){
		this.fragment =fragment;
	}

}
