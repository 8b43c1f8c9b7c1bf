package com.calvivik.view.bean;

import java.util.List;

/**
 * One day row of the calendar's week list: the day title, the day's start time
 * ("yyyy-MM-dd HH:mm:ss"), whether it is today, and the schedules falling on that day.
 */
public class CalListItem {
	private String title;
	private String startTime;
	private boolean isToday;
	private boolean hasSchedule;
	private List<CalInfo> info;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public boolean isHasSchedule() {
		return hasSchedule;
	}

	public void setHasSchedule(boolean hasSchedule) {
		this.hasSchedule = hasSchedule;
	}

	public List<CalInfo> getInfo() {
		return info;
	}

	public void setInfo(List<CalInfo> info) {
		this.info = info;
	}
}
