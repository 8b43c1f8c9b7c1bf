/*
 * Shows the signed-in user's own blog entries in a pull-to-refresh list that also loads more rows
 * at the bottom. The list is set up once, either when the fragment first becomes visible or right
 * away when it is opened from the work center. A worker thread fetches a page, parses the JSON
 * into BlogInfo rows, and posts them to a main-thread Handler, which swaps out the loading view
 * and refills the shared list. Paging depends on the endDateStr cursor and the hasNext flag, which
 * each parse updates; refresh clears the cursor. Results returned by other screens patch the
 * loaded rows in place.
 */
package com.calvivik.view.blog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.calvivik.view.R;
import com.calvivik.view.blog.adapter.BlogMyBlogAdapter;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.BlogLocation;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBlogFragment extends BlogBaseFragment implements RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener, RefreshableListView.ListViewScrollListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException
{
	/**
	 * The same list instance is handed to the adapter, so every change is made on this object in
	 * place and then announced with notifyDataSetChanged rather than by replacing the list.
	 */
	private ArrayList<BlogInfo> blogListDatas = new ArrayList<BlogInfo>();
	private PullRefreshAndBottomLoadListView lvBlogListView;
	
	private BlogMyBlogAdapter myBlogAdapter;
	private String todayIsSubmit;
	private String blogEnable;
	private String status;
	private String isCurrentUser;
	private String attentionCount;
	private String attentionMeCount;
	private String blogCount;
	private String deptName;
	private String subName;
	private String jobTitle;
	private String imageUrl;
	private String sex;
	private Context context;
	private boolean hasNext;
	/**
	 * Paging cursor sent with each request. Empty asks for the first page, each parse overwrites
	 * it with the server's "enddatestr", and onRefresh clears it again.
	 */
	private String endDateStr = "";
	
	/**
	 * Static, so every instance shares it. It is overwritten whenever a parsed response contains
	 * the key, and it keeps its last value otherwise.
	 */
	public static int appenddate = 7;
	
	public static int canEditTime = 3;
	
	private String currentUserId;
	
	private boolean isFromWorkCenter;
	
	private View rootView;
	
	/**
	 * Message codes handled by mHandler; the relogin code simply re-runs the first-page request.
	 */
	private static final int REQUEST_CODE_SUCCESS = 100;
	private static final int REQUEST_CODE_RELOGIN = 101;
	private static final int REQUEST_CODE_FAILURE = 102;
	
	/**
	 * Stops the visibility hint from triggering the list setup more than once.
	 */
	private boolean mHasLoadedOnce=false;
	
	/**
	 * Fragment 首次可见时才加载列表
	 * 
	 * */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view exists and is attached, so hints that arrive earlier
		// do nothing. A later hint of true while the view is showing performs the first load.
		if(isVisible()){
			if(isVisibleToUser && !mHasLoadedOnce){
				setBlogListViewAdapter();
				mHasLoadedOnce =true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context = getActivity();
		// The inflated tree is kept across view recreation, so setup, and the immediate load for
		// the work-center case, happen only the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.blog_my_blog_view, container, false);
			initViews();
			initParams();
			registerListener();
			
			if (isFromWorkCenter) {
				setBlogListViewAdapter();
				mHasLoadedOnce =true;
			}
		}
		// A reused view may still belong to its previous container, and a view can have only one
		// parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		getArguments();
		return rootView;
	}
	
	/**
	 * Takes effect only if called before the first onCreateView, since the flag is read only when
	 * the root view is first built.
	 */
	public void setFromWorkCenter() {
		isFromWorkCenter = true;
	}
	
	private LinearLayout load_view;
	private AnimationDrawable loadinganim;
	/**
	 * The list stays hidden behind a running loading animation until the first success or failure
	 * message reverses both.
	 */
	private void initViews() {
		load_view = (LinearLayout) rootView.findViewById(R.id.load_view);
		lvBlogListView = (PullRefreshAndBottomLoadListView) rootView.findViewById(R.id.blog_my_blog_view_lv_weibolist);
		lvBlogListView.setVisibility(View.GONE);
		load_view.setVisibility(View.VISIBLE);
		loadinganim = (AnimationDrawable) rootView.findViewById(R.id.anim).getBackground();
		loadinganim.start();
	}

	private void initParams() {
	}

	private void registerListener() {
	}
	
	private void initBlogListDatas() {
		// The request runs off the main thread. Its result reaches the views only through
		// mHandler, which also carries hasNext, set during parsing, into the UI. Type 1 means
		// first page and also refreshes the user header fields.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jsonObj = null;
				try {
					jsonObj = sendRequest(1);
					// The list is refilled through mHandler only after the request returns and is
					// parsed, so if either throws, the rows already shown are kept.
					ArrayList<BlogInfo> tempBlogInfos = jsonToObject4BlogList(jsonObj, 1);
					
					if (mHandler != null) {
						mHandler.sendMessage(mHandler.obtainMessage(REQUEST_CODE_SUCCESS, tempBlogInfos));
					}
				} catch (Exception e) {
					// The raw response, possibly null if the request itself threw, and type 1 go
					// to the base-class error handling.
					showException(jsonObj, 1, e);
				}
			}
		}).start();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 * handleMessage touches views, so that thread must be the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE_SUCCESS:
				
				loadinganim.stop();
				load_view.setVisibility(View.GONE);
				lvBlogListView.setVisibility(View.VISIBLE);
				
				// Success replaces the whole list, so pages loaded earlier through loadMoreDatas
				// are dropped on refresh.
				blogListDatas.clear();
				if (msg.obj != null) {
					blogListDatas.addAll((ArrayList<BlogInfo>) msg.obj);
				}
				if (myBlogAdapter != null) {
					myBlogAdapter.notifyDataSetChanged();
				}
				// hasNext was written by the parse on the worker thread before the message was
				// sent, so it reflects this response.
				if (hasNext) {
					lvBlogListView.setHasNext(true);
				} else {
					lvBlogListView.setHasNext(false);
				}
				lvBlogListView.onRefreshComplete();
				break;
			case REQUEST_CODE_RELOGIN :
				initBlogListDatas();
				break;
			// Failure only ends the loading state and the refresh; rows already shown stay as they
			// were.
			case REQUEST_CODE_FAILURE:
				loadinganim.stop();
				load_view.setVisibility(View.GONE);
				lvBlogListView.setVisibility(View.VISIBLE);
				lvBlogListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	
	private JSONObject sendRequest(int requestType) throws Exception {
		JSONObject jsonObj = null;
		// Page size is fixed at 10 and the user id comes from Constants.contactItem. endDateStr
		// selects which page comes back.
		jsonObj = EMobileHttpClientData.getMyBlogInfos(Constants.contactItem.id, this.moduleid, this.scopeid, String.valueOf(10), endDateStr, requestType);
		return jsonObj;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Both entry paths call this method, and the early return keeps it to one adapter, one set of
	 * listener registrations and one initial request.
	 */
	private void setBlogListViewAdapter() {
		if (myBlogAdapter != null) {
			return;
		}
		load_view.setVisibility(View.VISIBLE);
		loadinganim.start();
		lvBlogListView.setVisibility(View.GONE);
		myBlogAdapter = new BlogMyBlogAdapter(getActivity(), moduleid, scopeid, blogListDatas);
		lvBlogListView.setAdapter(myBlogAdapter);
		lvBlogListView.setonRefreshListener(this);
		lvBlogListView.setLoadMoreDataListener(this);
		lvBlogListView.setListViewScrollListener(this);
		lvBlogListView.setLoadMoreDataListenerException(this);
		
		initBlogListDatas();
	}
	
	
	
	/**
	 * Besides building the rows, this sets hasNext, currentUserId, endDateStr, the two static
	 * limits and, for type 1, the header fields. A missing required key throws JSONException and
	 * fails the whole page, while the optional parts are caught one by one.
	 */
	private ArrayList<BlogInfo> jsonToObject4BlogList(JSONObject jsonObj, int requestType) throws Exception {
		ArrayList<BlogInfo> tempBlogInfos = new ArrayList<BlogInfo>();
		// A value of " 1 " trims to 1 and sets hasNext to true. Any other number sets it to false,
		// and a non-numeric value throws NumberFormatException out of the parse.
		if (Integer.valueOf(jsonObj.getString("ishavenext").trim()) == 1) {
			hasNext = true;
		} else {
			hasNext = false;
		}
		currentUserId = jsonObj.getString("currentuserid");
		
		//可回溯时间
		try {
			// The check searches the whole serialized object, so the key appearing anywhere, even
			// nested, triggers the read. A parse failure leaves the previous value in place.
			if (jsonObj.toString().contains("appenddate")) {
				appenddate = Integer.parseInt(jsonObj.getString("appenddate"));
			}
			if (jsonObj.toString().contains("canEditTime")) {
				canEditTime = Integer.parseInt(jsonObj.getString("canEditTime"));
			}
		} catch (Exception e) {
			
		}
		
		endDateStr = jsonObj.getString("enddatestr");
		
		// Only the first page reads the header fields, so loading more pages never overwrites
		// them.
		if (requestType == 1) {
			todayIsSubmit = jsonObj.getString("todayIssubmit");
			blogEnable = jsonObj.getString("blogEnable");
			status = jsonObj.getString("status");
			isCurrentUser = jsonObj.getString("isCurrentUser");
			if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(jsonObj, "userInfo"))) {
				JSONObject userInfo = jsonObj.getJSONObject("userInfo");
				attentionCount = userInfo.getString("attentionCount");
				attentionMeCount = userInfo.getString("attentionMeCount");
				blogCount = userInfo.getString("blogCount");
				deptName = userInfo.getString("deptName");
				subName = userInfo.getString("subName");
				jobTitle = userInfo.getString("jobtitle");
				imageUrl = userInfo.getString("imageUrl");
				sex = userInfo.getString("sex");
			}
		}
		
		// getDataFromJson serves as a presence test here. An absent or empty list yields an empty
		// result, which still counts as a successful page.
		if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(jsonObj, "discessList"))) {
			JSONArray jsonBlogListArray = jsonObj.getJSONArray("discessList");
			for (int i = 0; i < jsonBlogListArray.length(); i++) {
				JSONObject jsonBlogObj = jsonBlogListArray.getJSONObject(i);
				BlogInfo blogInfo = new BlogInfo();
				blogInfo.setId(jsonBlogObj.getString("id"));
				blogInfo.setManagerId(jsonBlogObj.getString("managerid"));
				blogInfo.setImageUrl(jsonBlogObj.getString("imageurl"));
				blogInfo.setIsReplenish(jsonBlogObj.getString("isReplenish"));
				blogInfo.setUserId(jsonBlogObj.getString("userid"));
				blogInfo.setName(jsonBlogObj.getString("username"));
				blogInfo.setDuty(jsonBlogObj.getString("jobtitle"));
				blogInfo.setIsNew(jsonBlogObj.getString("isnew"));
				blogInfo.setCreateDate(jsonBlogObj.getString("createdate"));
				blogInfo.setCreateTime(jsonBlogObj.getString("createtime"));
				try {
					// The mood comes from the nested appItemVo id. If that object or id is
					// missing, the mood is null instead of failing the row.
					blogInfo.setMood(jsonBlogObj.getJSONObject("appItemVo").getString("id"));
				} catch (Exception e) {
					blogInfo.setMood(null);
				}
				
				JSONObject content = null;
				try {
					content = jsonBlogObj.getJSONObject("contents");
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				String contentvalue = "";
				if (content != null) {
					contentvalue = ActivityUtil.getDataFromJson(content, "htmlstr");
				}
				// The text comes from contents.htmlstr, falling back to the top-level "content".
				// The replace turns "<div>a</div>" into "<br>a</div>", because "</div>" does not
				// contain "<div".
				if (ActivityUtil.isNull(contentvalue)) {
					contentvalue = ActivityUtil.getDataFromJson(jsonBlogObj, "content");
				}
				if (contentvalue.contains("<div")) {
					contentvalue = contentvalue.replace("<div", "<br");
				}
				if (contentvalue.contains("<div/>")) {
					contentvalue = contentvalue.replace("<div", "<br/>");
				}
				blogInfo.setContent(contentvalue);
				blogInfo.setExponent(jsonBlogObj.getString("score"));
				blogInfo.setIsHasLocation(jsonBlogObj.getString("isHasLocation"));
				blogInfo.setLastUpdatetime(jsonBlogObj.getString("lastUpdatetime"));
				blogInfo.setWorkDate(jsonBlogObj.getString("workdate"));
				blogInfo.setComeFrom(jsonBlogObj.getString("comefrom"));
				
				// contents is read a second time for the separate html, text and image-id fields.
				// A missing key inside it leaves the remaining fields unset for this blog without
				// affecting the others.
				try {
					if (jsonBlogObj.getJSONObject("contents") != null) {
						JSONObject blogContent = jsonBlogObj.getJSONObject("contents");
						String htmlStr = blogContent.getString("htmlstr");
						if (htmlStr.contains("<div")) {
							htmlStr = htmlStr.replace("<div", "<br");
						}
						if (htmlStr.contains("<div/>")) {
							htmlStr = htmlStr.replace("<div", "<br/>");
						}
						blogInfo.setHtmlContent(htmlStr);
						blogInfo.setTextContent(blogContent.getString("textstr"));
						blogInfo.setImageIds(blogContent.getString("imageids"));
					}
				} catch (Exception e1) {
				}
				
				// Each "location" is expected as "lat,lng", so "31.2,121.4" gives latitude "31.2"
				// and longitude "121.4". Any failure here drops this blog's whole location list
				// but keeps the blog.
				try {
					JSONArray locationArray = jsonBlogObj.getJSONArray("locationList");
					if (locationArray != null) {
						ArrayList<BlogLocation> bLocations = new ArrayList<BlogLocation>();
						for (int j = 0; j < locationArray.length(); j++) {
							JSONObject locationObj = locationArray.getJSONObject(j);
							BlogLocation bl = new BlogLocation();
							bl.setLocationAddress(locationObj.getString("locationName"));
							bl.setCreateTime(locationObj.getString("createtime"));
							
							String location = locationObj.getString("location");
							if (location != null) {
								String[] locationValue = location.split(",");
								bl.setLatitude(locationValue[0]);
								bl.setLongitude(locationValue[1]);
							}
							bLocations.add(bl);
						}
						blogInfo.setLocationList(bLocations);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				ArrayList<DiscussInfo> discussInfos = new ArrayList<DiscussInfo>();
				// Unlike locations, replyVoArray is required; if it is missing, the exception
				// leaves the method and the entire page fails.
				JSONArray replyVoArray = jsonBlogObj.getJSONArray("replyVoArray");
				for (int k = 0; k < replyVoArray.length(); k++) {
					JSONObject discussJsonObj = replyVoArray.getJSONObject(k);
					DiscussInfo discussInfo = new DiscussInfo();
					discussInfo.setBeDiscussantId(discussJsonObj.getString("bediscussantid"));
					discussInfo.setComeFrom(discussJsonObj.getString("comefrom"));
					discussInfo.setCommentType(discussJsonObj.getString("commentType"));
					discussInfo.setContent(discussJsonObj.getString("content"));
					discussInfo.setCreateDate(discussJsonObj.getString("createdate"));
					discussInfo.setCreateTime(discussJsonObj.getString("createtime"));
					discussInfo.setDiscussantId(discussJsonObj.getString("discussid"));
					discussInfo.setId(discussJsonObj.getString("id"));
					discussInfo.setImageUrl(discussJsonObj.getString("imageurl"));
					discussInfo.setName(discussJsonObj.getString("username"));
					discussInfo.setUserId(discussJsonObj.getString("userid"));
					discussInfo.setWorkDate(discussJsonObj.getString("workdate"));
					discussInfos.add(discussInfo);
				}
				blogInfo.setDiscussInfos(discussInfos);
				tempBlogInfos.add(blogInfo);
			}
		}
		return tempBlogInfos;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Three result codes are handled. 900 appends a comment, 801 inserts or replaces a blog, and
	 * 401 removes a comment. Rows are matched by their workDate against "WorkDate" and by their
	 * userId against the "BlogId" extra.
	 */
	@Override
	protected void onReceiveResponse(Intent response) {
		if (response != null) {
			int requestCode = response.getIntExtra("RequestCode", -1);
			if (requestCode == 900) {
				DiscussInfo discussInfo = (DiscussInfo) response.getSerializableExtra("DiscussInfo");
				String workDate = response.getStringExtra("WorkDate");
				String blogId = response.getStringExtra("BlogId");
				if (blogListDatas != null) {
					if (discussInfo == null) {
						return;
					}
					// Only the first matching row receives the comment. A null comment list is
					// created and attached first, so the append persists.
					for (BlogInfo bLogInfo : blogListDatas) {
						if (bLogInfo.getWorkDate().equals(workDate) && bLogInfo.getUserId().equals(blogId)) {
							ArrayList<DiscussInfo> discussInfos = bLogInfo.getDiscussInfos();
							if (discussInfos == null) {
								discussInfos = new ArrayList<DiscussInfo>();
								bLogInfo.setDiscussInfos(discussInfos);
							}
							
							discussInfos.add(discussInfo);
							if (myBlogAdapter != null) {
								myBlogAdapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			} else if (requestCode == 801) {
				BlogInfo bInfo = (BlogInfo) response.getSerializableExtra("BlogInfo");
				String workDate = response.getStringExtra("WorkDate");
				String blogId = response.getStringExtra("BlogId");
				int operationType = response.getIntExtra("OperationType", -1);
				if (blogListDatas != null) {
					if (bInfo == null) {
						return;
					}
					// Operation type 0 copies every field onto the matching row in place, keeping
					// its position. If no row matches, the blog is inserted at the top.
					if (operationType == 0) {
						boolean isReSet = false;
						for (int i = 0; i < blogListDatas.size(); i++) {
							if (blogListDatas.get(i).getWorkDate().equals(workDate) && blogListDatas.get(i).getUserId().equals(blogId)) {
								BlogInfo tempBInfo = blogListDatas.get(i);
								tempBInfo.setId(bInfo.getId());
								tempBInfo.setManagerId(bInfo.getManagerId());
								tempBInfo.setImageUrl(bInfo.getImageUrl());
								tempBInfo.setIsReplenish(bInfo.getIsReplenish());
								tempBInfo.setUserId(bInfo.getUserId());
								tempBInfo.setName(bInfo.getName());
								tempBInfo.setDuty(bInfo.getDuty());
								tempBInfo.setIsNew(bInfo.getIsNew());
								tempBInfo.setCreateDate(bInfo.getCreateDate());
								tempBInfo.setCreateTime(bInfo.getCreateTime());
								tempBInfo.setMood(bInfo.getMood());
								tempBInfo.setContent(bInfo.getContent());
								tempBInfo.setExponent(bInfo.getExponent());
								tempBInfo.setIsHasLocation(bInfo.getIsHasLocation());
								tempBInfo.setLastUpdatetime(bInfo.getLastUpdatetime());
								tempBInfo.setWorkDate(bInfo.getWorkDate());
								tempBInfo.setComeFrom(bInfo.getComeFrom());
								tempBInfo.setHtmlContent(bInfo.getHtmlContent());
								tempBInfo.setTextContent(bInfo.getTextContent());
								tempBInfo.setImageIds(bInfo.getImageIds());
								tempBInfo.setLocationList(bInfo.getLocationList());
								if (myBlogAdapter != null) {
									myBlogAdapter.notifyDataSetChanged();
								}
								isReSet = true;
								break;
							}
						}
						if (!isReSet) {
							blogListDatas.add(0, bInfo);
						}
						if (myBlogAdapter != null) {
							myBlogAdapter.notifyDataSetChanged();
						}
					} else {
						// Any other operation type replaces the matching element outright. The
						// adapter is then reloaded from the list and set on the list view again so
						// it redraws.
						if (blogListDatas != null && blogListDatas.size() > 0) {
							for (int i = 0; i < blogListDatas.size(); i++) {
								if (blogListDatas.get(i).getWorkDate().equals(workDate) && blogListDatas.get(i).getUserId().equals(blogId)) {
									blogListDatas.set(i, bInfo);
									if (myBlogAdapter != null) {
										myBlogAdapter.addAll(blogListDatas);
										lvBlogListView.setAdapter(myBlogAdapter);
									}
									break;
								}
							}
						} 
					}
				}
			} else if (requestCode == 401) {
				String discussId = response.getStringExtra("ID");
				if (blogListDatas != null) {
					for (BlogInfo bInfo : blogListDatas) {
						ArrayList<DiscussInfo> discussInfos = bInfo.getDiscussInfos();
						// The loop breaks right after the removal. Continuing an enhanced for loop
						// after removing from the list would throw
						// ConcurrentModificationException. Only the first matching comment in each
						// blog is removed.
						for (DiscussInfo dInfo : discussInfos) {
							if (dInfo.getId().equals(discussId)) {
								discussInfos.remove(dInfo);
								break;
							}
						}
					}
				}
				if (myBlogAdapter != null) {
					myBlogAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void moreDataException(Exception e) {
		
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {
		if (!hasNext) {
			lvBlogListView.setHasNext(false);
			return null;
		}
		lvBlogListView.setHasNext(true);
		ArrayList<BlogInfo> tempBlogInfos = null;
		
		JSONObject jsonObj = sendRequest(2);
		try {
			tempBlogInfos = jsonToObject4BlogList(jsonObj, 2);
		} catch (Exception e) {
			showException(jsonObj, 2, e);
		}
		return tempBlogInfos;
	}

	@Override
	public void onRefresh() {
		// Clearing the cursor makes the server return the first page again, and the handler then
		// replaces the list with it.
		endDateStr = "";
		initBlogListDatas();
	}
	
	@Override
	protected void doAfterReceiveErrorData(int requestType) {
		if (requestType == 1) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE);
			}
		}
	}
}
