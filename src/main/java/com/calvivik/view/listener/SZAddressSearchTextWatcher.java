/*
 * Filters the address-book list as the user types in a search box. On each change it keeps the
 * listDatas entries whose PYName or name contains the input, ranks pinyin-prefix matches first
 * when the input is single-byte, and puts a new SZaddressAdapter on the list view. Non-empty input
 * shows the delete button and showViewWhenSearching and hides hideViewWhenSearching, and empty
 * input reverses this, for whichever of these views were set through the setters.
 */
package com.calvivik.view.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valberen.view.fragment.SZAddressDetailFragment;
import com.calvivik.view.adapter.SZaddressAdapter;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Map;

/** 【标签】地址簿搜索框文本监听 */
public class SZAddressSearchTextWatcher implements TextWatcher {

	private SZaddressAdapter adapter;
	/** 所有数据  */
	private ArrayList<Map<String, String>> listDatas;

	/** 当前listview */
	private ListView listView;

	/**
	 * Records whether letterSideBar was visible when the watcher was constructed, and stays false
	 * when no sidebar is passed.
	 */
	private boolean isLetterSideBarInitVisible = false;

	private View letterSideBar;

	private Activity activity;

	private WorkCenetrAddressListViewListener swipeListener;
	
	private SZAddressDetailFragment baseFragment;
	
	private View delete_btn;
	
	/** 正在搜索时隐藏界面  */
	private View hideViewWhenSearching;
	
	/** 正在搜索时显示界面  */
	private View showViewWhenSearching ;

	private int indexTag;

	/** 选择模式 */
	private boolean isSelectMode;
	/** true : 单选;false:多选*/
	private boolean isSingleSelecte;

	private ArrayList<Map<String, String>> allDatas;

	private Map<String, View> addViews;

	public SZAddressSearchTextWatcher(Activity activity, SZAddressDetailFragment baseFragment, ListView listView, ArrayList<Map<String, String>> listDatas, View letterSideBar, boolean isSelectMode, boolean isSingleSelecte) {
		super();
		this.activity = activity;
		this.baseFragment = baseFragment;
		this.listView = listView;
		this.listDatas = listDatas;
		this.letterSideBar = letterSideBar;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;

		if (null != this.letterSideBar && this.letterSideBar.getVisibility() == View.VISIBLE) {
			isLetterSideBarInitVisible = true;
		}
		indexTag = -12;
	}

	/**
	 * Variant for a SwipeListView that also keeps allDatas and the caller's indexTag, though only
	 * listDatas is searched in onTextChanged.
	 */
	public SZAddressSearchTextWatcher(Activity activity, SZAddressDetailFragment baseFragment, SwipeListView listView, ArrayList<Map<String, String>> listDatas,ArrayList<Map<String, String>> allDatas, View letterSideBar, int indexTag, boolean isSelectMode, boolean isSingleSelecte) {
		super();
		this.activity = activity;
		this.baseFragment = baseFragment;
		this.listView = listView;
		this.listDatas = listDatas;
		this.allDatas = allDatas;
		this.letterSideBar = letterSideBar;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;

		if (null != this.letterSideBar && this.letterSideBar.getVisibility() == View.VISIBLE) {
			isLetterSideBarInitVisible = true;
		}
		this.indexTag = indexTag;
	}

	/**
	 * 设置删除按钮
	 * @param input_DeleteBtn
	 */
	public void setDeleteBtn(View input_DeleteBtn , final TextView condition_text) {
		// With either argument null nothing is stored, so onTextChanged has no delete button to
		// toggle.
		if(null != input_DeleteBtn && null != condition_text){
			this.delete_btn = input_DeleteBtn ;
			delete_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the text sends an empty change to the watchers on that view, so an
					// attached instance of this watcher hides the button and restores the normal
					// views.
					condition_text.setText("");
				}
			});
		}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	private void updateBySelect(){
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			// Whitespace-only input counts as empty, but the non-empty branch filters with the
			// untrimmed text.
			if (null != s && s.toString().trim().length() > 0) {
				if(delete_btn != null){
					delete_btn.setVisibility(View.VISIBLE);
				}
				if(null != hideViewWhenSearching){
					hideViewWhenSearching.setVisibility(View.GONE);
				}
				if(null != showViewWhenSearching){
					showViewWhenSearching.setVisibility(View.VISIBLE);
				}
				ArrayList<Map<String, String>> inputDatas = new ArrayList<Map<String, String>>();
				for (Map<String, String> map : listDatas) {
					// This is a case-sensitive substring match on the raw values, and a null
					// PYName throws a NullPointerException that the catch below logs, leaving the
					// list view unchanged.
					if(map.get("PYName").contains(s) || map.get("name").contains(s)){
						inputDatas.add(map);
					}
				}
				ArrayList<Map<String, String>> StoreResult = new ArrayList<Map<String,String>>();
				String key = s.toString().toLowerCase();
				// Byte count equals char count only when every character takes one byte in the
				// default charset, such as Latin letters. Input such as Chinese characters takes
				// the else branch and keeps the filter order.
				if(key.getBytes().length==key.length()){
					char[] keywordCh = key.toCharArray();
					for (Map<String, String> p : inputDatas) {
						String P_Y_NAME = p.get("PYName").toLowerCase();
						char[] PYN_Ch = P_Y_NAME.toCharArray();

						if (keywordCh.length > 1) {
							// Prefix matches go to the front, so they end up in reverse scan
							// order: key "ab" over PYNames xab, abc, abd gives abd, abc, xab.
							if (P_Y_NAME.indexOf(key) == 0) {
								StoreResult.add(0, p);
							} else {
								StoreResult.add(p);
							}
						} else if (PYN_Ch.length > 0) {
							// 单个字符时，拼音首字母匹配的排在前面
							if (keywordCh[0] == PYN_Ch[0]) {
								// Entries with an empty PYName fall through both branches, so a
								// one-character search leaves them out of the result.
								StoreResult.add(0, p);
							} else {
								StoreResult.add(p);
							}
						}
					}
				}else{
					StoreResult = inputDatas;
				}

				adapter = new SZaddressAdapter(activity, baseFragment, StoreResult);
				adapter.setShouldShowChartHint(false);//是否显示图表提示
			} else {
				if(delete_btn != null){
					delete_btn.setVisibility(View.INVISIBLE);
				}
				if(null != hideViewWhenSearching){
					hideViewWhenSearching.setVisibility(View.VISIBLE);
				}
				if(null != showViewWhenSearching){
					showViewWhenSearching.setVisibility(View.GONE);
				}
			}
			// Runs in both branches, so on empty input it puts back the adapter from the last
			// search, or null if none was built yet.
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setHideViewWhenSearching(View hideViewWhenSearching) {
		this.hideViewWhenSearching = hideViewWhenSearching;
	}
	
	public void setShowViewWhenSearching(View showViewWhenSearching) {
		this.showViewWhenSearching = showViewWhenSearching;
	}


	@Override
	public void afterTextChanged(Editable s) {
	}

	public SZaddressAdapter getAdapter(){
		return adapter;
	}

	public void setAddViews(Map<String, View> addViews){
		this.addViews = addViews;
	}

}
