/*
 * Base fragment that reads the "moduleid", "scopeid" and "title" arguments when its view is
 * created, turning missing values into empty strings and building a "moduleid,scopeid" tag that
 * equalsTag later compares against. After the view exists it tints any view with id head_layout
 * using the configured navigation color, and it applies the color again on every resume.
 * LuckyTrack is called on resume and on pause so the calls stay paired. The remaining public
 * methods are empty or false-returning defaults for hosting activities to call and subclasses to
 * override.
 */
package com.calvivik.view.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.R;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.lorsalin.track.lib.LuckyTrack;

import java.util.ArrayList;
import java.util.List;

/**     
* Fragment基类  
 */ 
public abstract class BaseFragment extends Fragment {
	protected Activity activity;
	protected  String scopeid;
	protected  String moduleid;
	protected List<WorkCenterMenuBean> menuDatas = new ArrayList<WorkCenterMenuBean>();
	protected String tag;
	protected Object object;
	public String title;
	public View head_layout;
	//该fragment是否需要加载数据
	public boolean shouldLoadData=true;
	public boolean isLoadInCreate = false;
	
	/**
	 * Default hooks that do nothing; a subclass overrides only the ones its host activity uses.
	 * The default onKeyDown returns false.
	 */
	public void doWorkByActivity() {
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public  void setSelected(boolean selected){
	}
	
	public void onNewResume() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the super call, so a subclass that calls super first sees activity, the
		// argument fields and tag already set. Without arguments they stay unset.
		activity = getActivity();
		Bundle bundle = getArguments();
		if (null != bundle) {
			moduleid = bundle.getString("moduleid");
			moduleid = ActivityUtil.isNull(moduleid)?"":moduleid;
			scopeid = bundle.getString("scopeid");
			scopeid = ActivityUtil.isNull(scopeid)?"":scopeid;
			title = bundle.getString("title");
			title = ActivityUtil.isNull(title)?"":title;
			// For moduleid "12" and scopeid "3" the tag becomes "12,3", the same string equalsTag
			// builds.
			setTag(moduleid + "," + scopeid);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try{
			// The header is optional; layouts without head_layout just skip tinting.
			head_layout =  view.findViewById(R.id.head_layout);
			if(head_layout != null){
				head_layout.setBackgroundColor(Constants.config.navcolor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// head_layout is only set in onViewCreated, so it is null here until a view has been
			// created.
			if(head_layout != null){
				head_layout.setBackgroundColor(Constants.config.navcolor);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		LuckyTrack.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		LuckyTrack.onPause(this);
	}
	/**
	 * 是否点击标题栏上的搜索
	 * */
	public  boolean doTitle(View btn){
		return false;
	}
	public void doOtherClick(Object obj){
		
	}
	/**
	 * 比较tag是否相同
	 * @param moduleid
	 * @param scopeid
	 * @return
	 */
	public boolean equalsTag(String moduleid,String scopeid){
		// Builds the key the same way onCreateView does, so a match means this fragment was
		// created with these two arguments.
		String tagStr = moduleid+","+scopeid;
		if(ActivityUtil.isNull(tagStr)){
			return false;
		}else{
			return tagStr.equals(tag);
		}
	}

	/**
	 * 设置fragment的标识 tag值
	 */
	public void setTag(String paramTag) {
		tag = paramTag;
	}
	
	public String getScopeid() {
		return scopeid;
	}
     
	public String getModuleid() {
		return moduleid;
	}
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	
}
