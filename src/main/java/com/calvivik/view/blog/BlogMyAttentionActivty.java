/*
 * Shows the current user's followed accounts in a swipeable list, filtered either by a follow
 * group picked from a title drop-down or by text typed in the search box. Each first-page load
 * runs its request on a new worker thread and posts the parsed result to the UI thread, where a
 * serial counter drops results that a newer load has replaced; mHandler then hides the loading
 * layout and sets the list's has-next flag. Paging fields are shared by first-page loads, the
 * list's load-more callback and the error callbacks, which step the page index back when a page
 * fails. The group list is fetched once during onCreate and, if it is non-empty, turns the title
 * into a drop-down menu.
 */
package com.calvivik.view.blog;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.ScreenInfo;
import com.calvivik.view.blog.adapter.BlogMyAttentionAdapter;
import com.calvivik.view.blog.common.AttentionGroup;
import com.calvivik.view.blog.common.AttentionInfo;
import com.calvivik.view.blog.pop.BlogPopMenu;
import com.calvivik.view.common.DensityUtil;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博: 我的关注列表
 *
 */
public class BlogMyAttentionActivty extends BlogBaseActivty implements View.OnClickListener,
		RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,
		RefreshableListView.ListViewScrollListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException {
	
	/**
	 * Message codes sent to mHandler: SUCCESS shows the list and updates its has-next flag, while
	 * FAILURE shows the list and only ends the refresh.
	 */
	private static final int REQUEST_CODE_SUCCESS = 100;
	private static final int REQUEST_CODE_RELOGIN = 101;
	private static final int REQUEST_CODE_FAILURE = 102;

	/**layout**/
	private SwipeListView myAttentionListView;
	private TextView tvBack;
	private TextView tvTitle;
	private EditText etSearch;
	
	/**
	 * Full-screen loading layout, made visible when a first-page load starts and hidden by
	 * mHandler once it succeeds or fails.
	 */
	private LinearLayout mLoadingLayout;
	private AnimationDrawable loadingAnim;
	
	/**
	 * Both come from the launching intent and are passed into every request, the adapter and the
	 * OthersBlogActivity intent.
	 */
	private String moduleid;
	private String scopeid;
	
	private BlogMyAttentionAdapter mAttentionAdapter;
	
	/**datas**/
	private ArrayList<AttentionInfo> attentionListDatas = new ArrayList<AttentionInfo>();
	/**
	 * Filled on the group-loading worker thread and read by the pop menu's item listener, whose
	 * click index must match this list's order.
	 */
	private ArrayList<AttentionGroup> attentionGroupsDatas = new ArrayList<AttentionGroup>();
	
	/**
	 * Set from the server's pagecount field on each parse.
	 */
	private int pageCount4MyAttention;
	/**
	 * 1-based page index: reset to 1 by each first-page load, overwritten with the server's
	 * pageindex on each parse, raised by loadMoreDatas and lowered again when a page fails.
	 */
	private int currentIndex4MyAttention = 1;
	private boolean hasNext4MyAttention;
	
	/**
	 * Starts as "all" in initParmas; the group request reads this field directly, so it must be
	 * set before a load starts.
	 */
	private String groupId;
	private String searchKey;
	// Only touched on the UI thread; identifies the newest first-page load.
	private int requestSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the slide-in animation applies to this activity's entry.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		super.onCreate(savedInstanceState);
		BlogActivityUtil.getInstance().addActivity(this);
		setContentView(R.layout.blog_attention_layout);
		Intent intent = getIntent();
		moduleid = intent.getStringExtra("moduleid");
		scopeid = intent.getStringExtra("scopeid");
		// Order matters: initParmas sets the hint on etSearch found by initViews, and initListView
		// starts the first load using the groupId that initParmas set.
		initViews();
		initParmas();
		initListView();
		registerListener();
	}
	
	/**
	 * 处理services里反馈的错误消息
	 * @param errorCode
	 */
	@Override
	protected void doAfterReceiveErrorData(int errorCode) {
		// Code 1 is the one the first-page loads pass to showException, so the screen is still
		// revealed after a failure; code 2 comes from loadMoreDatas and undoes its page increment.
		if(errorCode == 1) {
			if(mHandler != null) {
				mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
			}
		} else if (errorCode == 2) {
			currentIndex4MyAttention--;
		}

	}
	
	/**
	 * 弹出group窗口
	 */
	private void showAttentionGroupPop() {
		// Each group becomes a map with keys name, id, count and userId, in list order, so the
		// menu's reported index points back to the same group.
		ArrayList<Map<String, String>> dataSource = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for(AttentionGroup group : attentionGroupsDatas) {
			map = new HashMap<String, String>();
			map.put("name", group.getGroupName());
			map.put("id", group.getId());
			map.put("count", group.getCount());
			map.put("userId", group.getUserId());
			dataSource.add(map);
		}
		final BlogPopMenu popMenu = new BlogPopMenu(this, dataSource, tvTitle);
		// Replaces the activity's own title listener, whose onClick handles only the back view, so
		// a title tap opens the menu.
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});
		
		popMenu.setBlogPopMenuOnItemClickListener(onItemClickListener);
	}
	
	private BlogPopMenu.BlogPopMenuOnItemClickListener onItemClickListener = new BlogPopMenu.BlogPopMenuOnItemClickListener() {
		@Override
		public void onItemClick(int index) {
			// Selecting a group keeps any typed search text; the new load is by group only.
			tvTitle.setText(attentionGroupsDatas.get(index).getGroupName());
			groupId = attentionGroupsDatas.get(index).getId();
			initDatasByGroup(groupId);
			mLoadingLayout.setVisibility(View.VISIBLE);
			myAttentionListView.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 按群组获取内容(分页)
	 */
	private void initDatasByGroup(final String id) {
		currentIndex4MyAttention = 1;
		// Each call takes a new serial; only the result carrying the latest serial is applied.
		final int serial = ++requestSerial;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject  json = null;
				try {
					// The worker thread reads currentIndex4MyAttention and groupId from the fields
					// at send time, not from values captured at call time.
					json = sendAttentionListRequest(currentIndex4MyAttention);
					applyAttentionListResult(json, serial);
				} catch (Exception e) {
					showException(json, 1,e);
				}
			}
		}).start();
	}
	
	private void applyAttentionListResult(final JSONObject json, final int serial) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: typing "a" then "ab" starts loads with serials 1 and 2; if serial 1's
				// reply arrives last, requestSerial is 2, so it is dropped.
				if(serial != requestSerial) {
					return;
				}
				try {
					// Parsing runs here on the UI thread and also overwrites the paging fields
					// from the reply.
					ArrayList<AttentionInfo> gList = jsonToObject4MyAttention(json);
					// The list is changed in place because the adapter was built with this same
					// list object.
					attentionListDatas.clear();
					if(gList != null) {
						attentionListDatas.addAll(gList);
					}
					if(mAttentionAdapter != null) {
						mAttentionAdapter.notifyDataSetChanged();
					}
					if(mHandler != null) {
						mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS);
					}
				} catch (Exception e) {
					showException(json, 1,e);
				}
			}
		});
	}
	
	private JSONObject sendAttentionListRequest(int curIndex) throws Exception{
		// Group view asks for pages of 10 with an empty search key.
		return EMobileHttpClientData.getMyAttentionInfosByGroup(Constants.contactItem.id, moduleid, scopeid, groupId, String.valueOf(10), String.valueOf(curIndex),"");
	}
	
	/**
	 * 条件查询
	 */
	private void initDatasForSearch(final String key) {
		currentIndex4MyAttention = 1;
		final int serial = ++requestSerial;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject  json = null;
				try {
					json = sendSearchAttentionListRequest(currentIndex4MyAttention, key);
					applyAttentionListResult(json, serial);
				} catch (Exception e) {
					showException(json, 1,e);
				}
			}
		}).start();
	}
	
	private JSONObject sendSearchAttentionListRequest(int curIndex,String key) throws Exception{
		// Search ignores the selected group and asks for up to 1000 entries per page.
		return EMobileHttpClientData.getMyAttentionInfosByGroup(Constants.contactItem.id, moduleid, scopeid, "all", String.valueOf(1000), String.valueOf(curIndex), key);
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		
		// Swipe settings are applied before the adapter and listeners are attached.
		this.initSwipeListView(myAttentionListView);
		mAttentionAdapter = new BlogMyAttentionAdapter(this, moduleid, scopeid, attentionListDatas);
		myAttentionListView.setAdapter(mAttentionAdapter);
		myAttentionListView.setSwipeListViewListener(new MyAttentionListClickListener());
		myAttentionListView.setonRefreshListener(this);
		myAttentionListView.setLoadMoreDataListener(this);// 设置加载更多监听
		myAttentionListView.setLoadMoreDataListenerException(this);
		
		mLoadingLayout.setVisibility(View.VISIBLE);
		myAttentionListView.setVisibility(View.GONE);
		
		initDatasByGroup(groupId);
		initAttentionGroupListDatas();
	}
	
	private JSONObject sendAttentionGroupListRequest() throws Exception{
		return EMobileHttpClientData.getGroupListRequest(Constants.contactItem.id,moduleid,scopeid);
	}
	
	private void initAttentionGroupListDatas() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					 JSONObject json = sendAttentionGroupListRequest();
					 // Cleared and refilled on the worker thread; the menu is built only after it
					 // is filled.
					 attentionGroupsDatas.clear();
					 ArrayList<AttentionGroup> gList = jsonToObject4AttentionGroups(json);
					 if(gList != null) {
						 attentionGroupsDatas.addAll(gList);
						 // With no groups the title gets no arrow and keeps the click listener
						 // that ignores it.
						 if(attentionGroupsDatas.size() > 0) {
							 runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigationbar_arrow_down, 0);
									tvTitle.setCompoundDrawablePadding(DensityUtil.dip2px(BlogMyAttentionActivty.this, 10));
									showAttentionGroupPop();
								}
							});
						 }
					 }
				} catch (Exception e) {
					// Group failures are only logged, so the title stays a plain label.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private ArrayList<AttentionGroup> jsonToObject4AttentionGroups(JSONObject json) throws Exception{
		ArrayList<AttentionGroup> attentionGroupList = new ArrayList<AttentionGroup>();
		// getJSONArray and getString throw if a key is missing, so one bad item fails the whole
		// group list.
		JSONArray jList = json.getJSONArray("groupList");
		JSONObject jItem;
		AttentionGroup group;
		for (int i = 0; i < jList.length(); i++) {
			jItem = jList.getJSONObject(i);
			group = new AttentionGroup();
			group.setId(jItem.getString("id"));
			group.setUserId(jItem.getString("userid"));
			group.setGroupName(jItem.getString("groupname"));
			group.setCount(jItem.getString("count"));
			attentionGroupList.add(group);
		}
		return attentionGroupList;
	}
	
	private ArrayList<AttentionInfo> jsonToObject4MyAttention(JSONObject json) throws Exception{
		ArrayList<AttentionInfo> attentionList = new ArrayList<AttentionInfo>();
		// Integer.valueOf throws on non-numeric text, which reaches the caller's exception path.
		pageCount4MyAttention = Integer.valueOf(json.getString("pagecount"));
		currentIndex4MyAttention = Integer.valueOf(json.getString("pageindex"));
		int haveNext = Integer.valueOf(json.getString("ishavenext").trim());
		// Only the value 1 means another page exists; ishavenext is trimmed first, so " 1 " also
		// counts.
		hasNext4MyAttention = haveNext == 1;
		
		JSONArray jList = json.getJSONArray("attentionList");
		JSONObject jItem;
		AttentionInfo info;
		for (int i = 0; i < jList.length(); i++) {
			jItem = jList.getJSONObject(i);
			info = new AttentionInfo();
			info.setDeptName(jItem.getString("deptName"));
			info.setImageUrl(jItem.getString("imageUrl"));
			info.setIsNew(jItem.getString("isnew"));
			info.setJobTitle(jItem.getString("jobtitle"));
			info.setSex(jItem.getString("sex"));
			info.setSubName(jItem.getString("subName"));
			info.setUserId(jItem.getString("userid"));
			info.setUserName(jItem.getString("username"));
			
			attentionList.add(info);
		}
		return attentionList;
	}
	
	class MyAttentionListClickListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			// List positions are one ahead of attentionListDatas, so position 1 maps to entry 0.
			AttentionInfo info = attentionListDatas.get(position -1);
			// Tapping your own entry sends two broadcasts with RequestCode 701 and closes through
			// BlogActivityUtil instead of opening a profile.
			if(info.getUserId().equals(Constants.contactItem.id)) {
				Intent intent = new Intent();
				intent.setAction("com.calvivik.view.blog.broadcast");
				intent.putExtra("RequestCode", 701);
				sendBroadcast(intent);
				
				Intent intent3 = new Intent("com.calvivik.view.updatalistformWebView");
				intent3.putExtra("RequestCode", 701);
				sendBroadcast(intent3);
				BlogActivityUtil.getInstance().closeActivity();
			} else {
				Intent intent = new Intent(BlogMyAttentionActivty.this, OthersBlogActivity.class);
				intent.putExtra("userName", info.getUserName());
				intent.putExtra("userId", info.getUserId());
				intent.putExtra("moduleid",moduleid);
				intent.putExtra("scopeid", scopeid);
				startActivity(intent);
			}
		}
	}
	
	private void initSwipeListView(SwipeListView swipeListView) {
		SettingsManager settings = SettingsManager.getInstance();
		swipeListView.setSwipeMode(settings.getSwipeMode());
		swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
		swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
		
		ScreenInfo screenInfo = new ScreenInfo(this);
		int width4SystemLeft = screenInfo.getWidthPixels();
		// Left offset is half the screen width, e.g. 1080 px wide gives 540.
		swipeListView.setOffsetLeft(width4SystemLeft*1/2);
		// The right offset setting is in dp and is converted to pixels.
		swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(this, settings.getSwipeOffsetRight()));
		
		swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
        swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
	}
	
	private void initViews() {
		View topLayout = findViewById(R.id.blog_attention_layout_rl_top);
		topLayout.setBackgroundColor(Constants.config.navcolor);
		tvBack = (TextView)findViewById(R.id.back);
		tvTitle = (TextView)findViewById(R.id.blog_attention_layout_tv_title);
		String me = getString(R.string.me);
		tvTitle.setText(String.format(getString(R.string.who_attention), me));
		mLoadingLayout = (LinearLayout)findViewById(R.id.fullscreen_loading_style);
		// The anim view's background must be an AnimationDrawable, or this cast throws; the
		// animation starts at once.
		loadingAnim = (AnimationDrawable)findViewById(R.id.anim).getBackground();
		loadingAnim.start();
		myAttentionListView = (SwipeListView)findViewById(R.id.blog_attention_layout_lv_myAttentionList);
		etSearch = (EditText)findViewById(R.id.condition_text);
	}
	
	private void initParmas() {
		groupId = "all";
		etSearch.setHint(getResources().getString(R.string.search_tips));
	}
	
	private void registerListener() {
		tvTitle.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		etSearch.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Only the back view is handled here; title taps are handled by the pop menu listener once
		// groups load.
		if(viewId == R.id.back) {
			onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is sent to onBackPressed and consumed; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Created while the activity is constructed, so messages are handled on that thread's looper,
	 * where the views can be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE_SUCCESS:
				mLoadingLayout.setVisibility(View.GONE);
				myAttentionListView.setVisibility(View.VISIBLE);
				if(mAttentionAdapter != null) {
					mAttentionAdapter.notifyDataSetChanged();
				}
				// Mirrors the parsed ishavenext flag so the list knows whether to offer more
				// pages.
				if(hasNext4MyAttention) {
					myAttentionListView.setHasNext(true);
				} else {
					myAttentionListView.setHasNext(false);
				}
				myAttentionListView.onRefreshComplete();
				break;
			case REQUEST_CODE_FAILURE:
				mLoadingLayout.setVisibility(View.GONE);
				myAttentionListView.setVisibility(View.VISIBLE);
				myAttentionListView.onRefreshComplete();
				break;
			}
		}
		
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void moreDataException(Exception error) {
		// Undoes the increment loadMoreDatas made before its failed request.
		currentIndex4MyAttention--;
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {
		JSONObject json = null;
		// With no next page this returns null and makes no request.
		if(!hasNext4MyAttention) {
			myAttentionListView.setHasNext(false);
			return null;
		} else {
			myAttentionListView.setHasNext(true);
			// The index is raised before sending; if the request throws, the exception leaves this
			// method, and a parse failure reports code 2 and returns null. Example: index 1 with a
			// next page requests page 2.
			currentIndex4MyAttention++;
			json = sendAttentionListRequest(currentIndex4MyAttention);
			try {
				// The parsed page is returned to the list view and is not added to
				// attentionListDatas here.
				return jsonToObject4MyAttention(json);
			} catch (Exception e) {
				showException(json, 2,e);
			}
		}
		return null;
	}

	@Override
	public void onRefresh() {
		currentIndex4MyAttention = 1;
		searchKey = etSearch.getText().toString();
		// Pull-to-refresh repeats a search when the box has text and the group load otherwise.
		if(TextUtils.isEmpty(searchKey)) {
			initDatasByGroup(groupId);
		} else {
			initDatasForSearch(searchKey);
		}
	}
	
	private final TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Every text change starts a new first-page load; whitespace-only text falls back to
			// the group load, while searchKey keeps the untrimmed text.
			if(s.toString().trim().length() > 0) {
				searchKey = s.toString();
				initDatasForSearch(searchKey);
			} else {
				searchKey = "";
				initDatasByGroup(groupId);
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

}
