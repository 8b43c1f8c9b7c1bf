/*
 * Records one located operation: date and time, address, coordinates as strings, remark, image
 * urls, and whether it was an attendance sign-in.
 */
package com.calvivik.view.bean;

import java.io.Serializable;
import java.util.List;

public class MapTimeBean implements Serializable {
	public String operateDate;
	public String operateTime;
	public String address;
	public String latitude;
	public String longitude;
	public String remark;
	public List<String> urls;
	public boolean isAttendanceSign;//是否是考勤签到的地址
}
