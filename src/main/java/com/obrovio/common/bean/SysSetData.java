/*
 * Serializable record whose public fields are read and written directly, without accessors;
 * calTypeList starts empty, never null, so callers can add immediately.
 */
package com.obrovio.common.bean;

import com.calvivik.view.bean.CalType;

import java.io.Serializable;
import java.util.ArrayList;

public class SysSetData implements Serializable{
	public int year;
	public int month;
	public int day;
	public boolean isToMobile;// 是否通知到移动端
	public ArrayList<CalType> calTypeList = new ArrayList<CalType>();
	public String loCalId;
}
