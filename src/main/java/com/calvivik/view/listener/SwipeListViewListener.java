/*
 * Handles taps on the front view of a swipe list row in one of two modes, chosen by
 * setOrganization. In organization mode the tap goes to the adapter's doClick. Otherwise the row's
 * user map is copied into a ContactItem, and WorkCenterMainUserInfo is started with it, sliding in
 * from the left. Both paths use position minus one as the index into their data.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.content.Intent;

import com.calvivik.view.R;
import com.calvivik.view.WorkCenterMainUserInfo;
import com.calvivik.view.adapter.WorkCenterOrganizationAdapter;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.widget.BaseSwipeListViewListener;

import java.util.ArrayList;
import java.util.Map;

public class SwipeListViewListener extends BaseSwipeListViewListener {

	/**
	 * 所有人的 list
	 */
	private ArrayList<Map<String, String>> allUserList;
	private Activity activity;
	private WorkCenterOrganizationAdapter organizationAdapter;
	private boolean isOrganization;
	
	public SwipeListViewListener(Activity activity, ArrayList<Map<String, String>> list){
		this.activity = activity;
		allUserList = list;
	}
	
	@Override
	public void onClickFrontView(int position) {
		try{
			
			// Any exception raised here, including an out-of-range index reaching List.get in
			// getPeople, is printed and the tap is ignored.
			if(isOrganization){
				if(organizationAdapter != null){
					organizationAdapter.doClick(position-1);
				}
			}else{
				Map<String, String> people = getPeople(position-1);
				// An empty map is skipped just like a missing one, so no screen opens for it.
				if(people != null && !people.isEmpty()){
					ContactItem item = new ContactItem();
					item.id = people.get("ID");
					item.mobile=people.get("mobile");
					item.telephone=people.get("tel");
					item.email=people.get("email");
					item.lastname=people.get("Name");// 姓名
					item.dept =people.get("DepartmentName"); // 部门
					item.subcom = people.get("SubCompanyName");// 分部
					item.jobtitle=people.get("title");
					item.msgerurl=people.get("HeaderURL");  //头像
					item.manager=people.get("managerName"); //上级领导
					item.status=people.get("statusName");
					
					Intent intent = new Intent(activity, WorkCenterMainUserInfo.class);
					intent.putExtra("ContactItem", item);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public void setAllUserList(ArrayList<Map<String, String>> allUserList) {
		this.allUserList = allUserList;
	}
	
	public void setOrganization(boolean isOrganization) {
		this.isOrganization = isOrganization;
	}
	
	public void setOrganizationAdapter(WorkCenterOrganizationAdapter organizationAdapter) {
		this.organizationAdapter = organizationAdapter;
	} 
	
	/**
	 * Returns null when no list has been set or the list is empty; any other index goes straight
	 * to List.get.
	 */
	private Map<String, String> getPeople(int position){
		if(allUserList==null||allUserList.isEmpty()){
			return null;
		}else{
			return allUserList.get(position);
		}
	}
	
}
