/*
 * Filters a person list as the user types and switches which list view is visible. Non-blank input
 * hides the original list and filters allPersonList through ActivityUtil.filterByKeyContact. When
 * the query is single-byte text, the matches are reordered by their PYName. A new adapter and
 * swipe listener are then installed on the search list. Blank input only shows the original list
 * again.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Map;

public class WorkCenterOrganizationTextWatcher implements TextWatcher {

	private Activity activity;
	private View origranListView;
	private SwipeListView serachListView;
	private ArrayList<Map<String, String>> allPersonList;
	private WorkCenterHRListAdapter adapter;
	private WorkCenetrAddressListViewListener swipeListener;
	
	public WorkCenterOrganizationTextWatcher(Activity activity, View origranListView, SwipeListView serachListView, 
			ArrayList<Map<String, String>> allPersonList) {
		this.activity = activity;
		this.origranListView = origranListView;
		this.serachListView = serachListView;
		this.allPersonList = allPersonList;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The trimmed length decides the mode, so input made only of spaces counts as blank.
		if (s.toString().trim().length() > 0) {//查询结果
			origranListView.setVisibility(View.INVISIBLE);
			serachListView.setVisibility(View.VISIBLE);
			ArrayList<Map<String, String>> finalPersonList = new ArrayList<Map<String,String>>();
			finalPersonList = ActivityUtil.filterByKeyContact(s.toString(), allPersonList);
			//进行搜索结果的排序
			String str = s.toString();
			ArrayList<Map<String, String>> sortPersonList = new ArrayList<Map<String,String>>();
			boolean isEnglish = false;
			// The byte count in the default charset equals the char count only when every char
			// encodes to one byte. Any other query keeps the filtered order unchanged.
			if(str.getBytes().length == str.length()){//全是英文的状况
				isEnglish = true;
				
			}
			if(isEnglish){
				char[] search = str.toCharArray();//查询的字符
				for (Map<String, String> hr : finalPersonList) {//循环list
					String compare = hr.get("PYName");
					char[] compareName = compare.toCharArray();//被筛选的名字的字符
					// For queries of two or more chars, a name whose PYName starts with the whole
					// query goes to the front. For example, query "zh" puts "zhang" ahead of
					// "azhu". Because each front insert goes to index 0, the front matches end up
					// in reverse of their filtered order.
					if(search.length>1){//2个以上的筛选匹配规则
						if(compare.indexOf(str) == 0){
							sortPersonList.add(0, hr);
						}else{
							sortPersonList.add(hr);
						}
						continue;
					}
					// A one-char query compares only the first char. A person with an empty PYName
					// matches neither branch and is left out of the sorted list.
					if(compareName.length>0){//1个筛选规则
						if(search[0] == compareName[0]){
							sortPersonList.add(0, hr);
						}else{
							sortPersonList.add(hr);
						}
						continue;
					}
					
				}
				finalPersonList = sortPersonList;
			}
			// A fresh adapter and swipe listener are built on every change, and both get the same
			// filtered list.
			adapter = new WorkCenterHRListAdapter(activity, finalPersonList, finalPersonList,
					str);
			adapter.setShouldShowChartHint(false);
			serachListView.setAdapter(adapter);
			swipeListener = new WorkCenetrAddressListViewListener(activity, finalPersonList);
			serachListView.setSwipeListViewListener(swipeListener);
		} else {
			origranListView.setVisibility(View.VISIBLE);
			serachListView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
