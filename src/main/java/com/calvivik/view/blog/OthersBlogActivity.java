/*
 * Shows another user's work blog on one Android screen with three tabs: that user's blog entries,
 * the people the user follows, and the people who follow the user. Each tab builds its adapter the
 * first time it is opened. It then fetches a page on a background thread through
 * EMobileHttpClientData, parses the JSON into shared lists and fields, and posts a code to
 * mHandler, which updates the views on the UI thread. currentSelectIndex decides which tab the
 * shared refresh, load-more and error callbacks act on. The header menu adds or cancels following,
 * and a broadcast receiver appends new comments to loaded blog entries.
 */
package com.calvivik.view.blog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.R;
import com.calvivik.view.blog.adapter.BlogAttentionMeAdapter;
import com.calvivik.view.blog.adapter.BlogMyBlogAdapter;
import com.calvivik.view.blog.common.AttentionInfo;
import com.calvivik.view.blog.common.BlogInfo;
import com.calvivik.view.blog.common.BlogLocation;
import com.calvivik.view.blog.common.DiscussInfo;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the list views' refresh, load-more, scroll and load-more-error callbacks itself, so
 * one set of handlers serves all three tab lists and branches on currentSelectIndex.
 */
public class OthersBlogActivity extends BlogBaseActivty implements
		RefreshableListView.OnRefreshListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,
		RefreshableListView.ListViewScrollListener,
		PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException,
		OnClickListener {

	/**
	 * Message codes for mHandler. The hundreds digit picks the list: 1 for the blog, 2 for the
	 * followed list, 3 for the followers list. The last digit picks the outcome: 0 for success, 1
	 * for re-login, 2 for failure.
	 */
	private static final int REQUEST_CODE_SUCCESS_4_BLOGLIST = 100;

	private static final int REQUEST_CODE_RELOGIN_4_BLOGLIST = 101;

	private static final int REQUEST_CODE_FAILURE_4_BLOGLIST = 102;

	private static final int REQUEST_CODE_SUCCESS_4_SHEATTENTION = 200;

	private static final int REQUEST_CODE_RELOGIN_4_SHEATTENTION = 201;

	private static final int REQUEST_CODE_FAILURE_4_SHEATTENTION = 202;

	private static final int REQUEST_CODE_SUCCESS_4_ATTENTIONSHE = 300;

	private static final int REQUEST_CODE_RELOGIN_4_ATTENTIONSHE = 301;

	private static final int REQUEST_CODE_FAILURE_4_ATTENTIONSHE = 302;

	/**
	 * Tag values stored on tvMenu so onClick knows whether a tap should add or cancel following;
	 * the tag and the menu text are always changed together.
	 */
	private static final int MENU_TAG_ADD = 1;
	private static final int MENU_TAG_CANCEL = 2;

	private LinearLayout mLoadingLayout;
	private Context context;
	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvMenu;
	private LinearLayout layoutTop;
	private LinearLayout llBlogLayout;
	private LinearLayout llSheAttentionLayout;
	private LinearLayout llAttentionSheLayout;
	private ImageView ivBlogIcon;
	private ImageView ivSheAttentionIcon;
	private ImageView ivAttentionSheIcon;
	private TextView tvBlog;
	private TextView tvSheAttention;
	private TextView tvAttentionShe;
	private TextView tvBlogNum;
	private TextView tvSheAttentionNum;
	private TextView tvAttentionSheNum;
	private LinearLayout llNoPermissionLayout;
	private ImageView ivApplyIcon;
	private TextView tvNoPermissionInfo;
	private Button btnApplyAttention;
	private RelativeLayout rlHasPermissionLayout;
	private PullRefreshAndBottomLoadListView lvBlogListView;
	private BlogMyBlogAdapter myBlogAdapter;
	private PullRefreshAndBottomLoadListView lvSheAttentionListView;
	private BlogAttentionMeAdapter sheAttentionAdapter;
	private PullRefreshAndBottomLoadListView lvAttentionSheListView;
	private BlogAttentionMeAdapter attentionSheAdapter;
	/**
	 * Indexed by currentSelectIndex: 0 is the blog list, 1 the followed list, 2 the followers
	 * list. It is filled in initParams and walked by topButtonsSelect.
	 */
	private ListView[] lvTabsListViews = new ListView[3];
	/**
	 * These lists are passed to the adapters by reference; in this class they are only cleared and
	 * refilled inside runOnUiThread callbacks.
	 */
	private ArrayList<BlogInfo> blogListDatas = new ArrayList<BlogInfo>();
	private ArrayList<AttentionInfo> sheAttentionListDatas = new ArrayList<AttentionInfo>();
	private ArrayList<AttentionInfo> attentionSheListDatas = new ArrayList<AttentionInfo>();
	private String moduleid;
	private String scopeid;
	private String userName;
	private String userId;
	/**
	 * Set from the latest response's ishavenext field, where 1 means another page exists.
	 * loadMoreDatas checks it before requesting more, and the handler copies it into the list
	 * view.
	 */
	private boolean hasNext;
	private boolean hasNext4SheAttention;
	private boolean hasNext4AttentionShe;
	/**
	 * Selected tab, 0 to 2. mListener changes it, and every shared callback below branches on it,
	 * so a refresh or load-more always targets the visible list.
	 */
	private int currentSelectIndex = 0;
	private String currentUserId;
	private String todayIsSubmit;
	/**
	 * Paging cursor for the blog list: each parsed response stores its enddatestr here, the next
	 * request sends it back, and onRefresh resets it.
	 */
	private String endDateStr = "";
	private String blogEnable;
	/**
	 * Viewer's permission status for this blog. It is written on the worker thread before the
	 * success message is posted and read by the handler to choose the layout and the menu.
	 */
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

	private int pageCount4SheAttention;
	/**
	 * One-based page numbers. loadMoreDatas increments them before requesting, the parsers
	 * overwrite them with the server's pageindex, and the error callbacks decrement them to undo a
	 * failed load-more.
	 */
	private int pageIndex4SheAttention = 1;
	private int pageCount4AttentionShe;
	private int pageIndex4AttentionShe = 1;

	private BroadcastReceiver receiver;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; worker threads only post codes to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CODE_SUCCESS_4_BLOGLIST:
				mLoadingLayout.setVisibility(View.GONE);
				// The blog success message is posted even when status is not positive, so this
				// branch switches the screen between the blog view and the no-permission panel.
				if (hasPermissionAttention(status)) {
					// Example: status "3" sets the menu to cancel following with tag
					// MENU_TAG_CANCEL, and "1" sets it to add following. "5" or any other positive
					// value hides the menu.
					if (status.equals("3") || status.equals("4")) {
						tvMenu.setVisibility(View.VISIBLE);
						tvMenu.setText(getResources().getString(
								R.string.cancel_the_attention));
						tvMenu.setTag(MENU_TAG_CANCEL);
					} else if (status.equals("1") || status.equals("2")) {
						tvMenu.setVisibility(View.VISIBLE);
						tvMenu.setText(getResources().getString(
								R.string.add_the_attention));
						tvMenu.setTag(MENU_TAG_ADD);
					} else if (status.equals("5")) {
						tvMenu.setVisibility(View.GONE);
					} else {
						tvMenu.setVisibility(View.GONE);
					}
					// The counts and the he/she labels come from the user info parsed with the
					// first page, so they are refreshed only here.
					setTopButtonInfos();
					layoutTop.setVisibility(View.VISIBLE);
					rlHasPermissionLayout.setVisibility(View.VISIBLE);
					lvBlogListView.setVisibility(View.VISIBLE);
					if (null != myBlogAdapter) {
						myBlogAdapter.notifyDataSetChanged();
					}
					// Mirrors hasNext into the list view so its bottom loader stops when the
					// server reports no further page.
					if (hasNext) {
						lvBlogListView.setHasNext(true);
					} else {
						lvBlogListView.setHasNext(false);
					}
					lvBlogListView.onRefreshComplete();
				} else {
					// Here status is null, zero, negative or not a number. The blog layout is
					// hidden, and the panel text inserts userName into a format string.
					llNoPermissionLayout.setVisibility(View.VISIBLE);
					rlHasPermissionLayout.setVisibility(View.GONE);
					if (null != status) {
						// Only status "0" offers the apply button and "-1" hides it; any other
						// value leaves the button and text as they were.
						if (status.equals("0")) {
							btnApplyAttention.setVisibility(View.VISIBLE);
							tvNoPermissionInfo
									.setText(String.format(
											getResources()
													.getString(
															R.string.blog_no_permission_info_1),
											userName));
						} else if (status.equals("-1")) {
							btnApplyAttention.setVisibility(View.GONE);
							tvNoPermissionInfo
									.setText(String.format(
											getResources()
													.getString(
															R.string.blog_no_permission_info_2),
											userName));
						}
					}
				}
				break;
			// Only hides the loader and ends the refresh; the list keeps what it showed before.
			case REQUEST_CODE_FAILURE_4_BLOGLIST:
				mLoadingLayout.setVisibility(View.GONE);
				lvBlogListView.onRefreshComplete();
				break;
			case REQUEST_CODE_SUCCESS_4_SHEATTENTION:
				mLoadingLayout.setVisibility(View.GONE);
				lvSheAttentionListView.setVisibility(View.VISIBLE);
				if (null != sheAttentionAdapter) {
					sheAttentionAdapter.notifyDataSetChanged();
				}
				if (hasNext4SheAttention) {
					lvSheAttentionListView.setHasNext(true);
				} else {
					lvSheAttentionListView.setHasNext(false);
				}
				lvSheAttentionListView.onRefreshComplete();
				break;
			case REQUEST_CODE_FAILURE_4_SHEATTENTION:
				mLoadingLayout.setVisibility(View.GONE);
				lvSheAttentionListView.setVisibility(View.VISIBLE);
				lvSheAttentionListView.onRefreshComplete();
				break;

			// Re-login codes restart the first-page load for their list.
			case REQUEST_CODE_RELOGIN_4_SHEATTENTION:
				initSheAttentionListDatas();
				break;
			case REQUEST_CODE_RELOGIN_4_BLOGLIST:
				initBlogListDatas();
				break;
			case REQUEST_CODE_SUCCESS_4_ATTENTIONSHE:
				mLoadingLayout.setVisibility(View.GONE);
				lvAttentionSheListView.setVisibility(View.VISIBLE);
				if (null != attentionSheAdapter) {
					attentionSheAdapter.notifyDataSetChanged();
				}
				if (hasNext4AttentionShe) {
					lvAttentionSheListView.setHasNext(true);
				} else {
					lvAttentionSheListView.setHasNext(false);
				}
				lvAttentionSheListView.onRefreshComplete();
				break;
			case REQUEST_CODE_FAILURE_4_ATTENTIONSHE:
				mLoadingLayout.setVisibility(View.GONE);
				lvAttentionSheListView.setVisibility(View.VISIBLE);
				lvAttentionSheListView.onRefreshComplete();
				break;
			case REQUEST_CODE_RELOGIN_4_ATTENTIONSHE:
				initAttentionSheListDatas();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before any request starts, because setBlogListViewAdapter
		// immediately launches the first blog load, which sends userId, moduleid and scopeid.
		// initViews must run before initParams and the adapter setup, which use the views it
		// finds.
		super.onCreate(savedInstanceState);
		BlogActivityUtil.getInstance().addActivity(OthersBlogActivity.this);
		setContentView(R.layout.blog_others_main_layout);
		Intent intent = getIntent();
		userName = intent.getStringExtra("userName");
		userId = intent.getStringExtra("userId");
		moduleid = intent.getStringExtra("moduleid");
		scopeid = intent.getStringExtra("scopeid");
		registerReceiver();
		initViews();
		initParams();
		setBlogListViewAdapter();
		registerListener();
	}

	/**
	 * Binds every view and shows the full-screen loader with its frame animation running; the
	 * loader stays up until a handler success or failure message hides it.
	 */
	private void initViews() {
		tvBack = (TextView) findViewById(R.id.back);
		tvTitle = (TextView) findViewById(R.id.blog_others_main_tv_title);
		tvMenu = (TextView) findViewById(R.id.menu);
		// Default tag, so the Integer cast in onClick works even before the first response sets
		// the menu.
		tvMenu.setTag(MENU_TAG_CANCEL);
		layoutTop = (LinearLayout) findViewById(R.id.blog_others_main_layout_ll_top);
		llBlogLayout = (LinearLayout) findViewById(R.id.blog_others_main_layout_ll_weibo);
		llSheAttentionLayout = (LinearLayout) findViewById(R.id.blog_others_main_layout_ll_myAttention);
		llAttentionSheLayout = (LinearLayout) findViewById(R.id.blog_others_main_layout_ll_attentionMe);
		ivBlogIcon = (ImageView) findViewById(R.id.blog_others_main_layout_iv_weiboIcon);
		ivSheAttentionIcon = (ImageView) findViewById(R.id.blog_others_main_layout_iv_myAttentionIcon);
		ivAttentionSheIcon = (ImageView) findViewById(R.id.blog_others_main_layout_iv_attentionMeIcon);
		tvBlog = (TextView) findViewById(R.id.blog_others_main_layout_tv_weibo);
		tvSheAttention = (TextView) findViewById(R.id.blog_others_main_layout_tv_myAttention);
		tvAttentionShe = (TextView) findViewById(R.id.blog_others_main_layout_tv_attentionMe);
		tvBlogNum = (TextView) findViewById(R.id.blog_others_main_layout_tv_weiboNum);
		tvSheAttentionNum = (TextView) findViewById(R.id.blog_others_main_layout_tv_myAttentionNum);
		tvAttentionSheNum = (TextView) findViewById(R.id.blog_others_main_layout_tv_attentionMeNum);
		llNoPermissionLayout = (LinearLayout) findViewById(R.id.blog_others_main_ll_no_permission_layout);
		ivApplyIcon = (ImageView) findViewById(R.id.blog_others_main_iv_applyIcon);
		tvNoPermissionInfo = (TextView) findViewById(R.id.blog_others_main_tv_descriptionInfo);
		btnApplyAttention = (Button) findViewById(R.id.blog_others_main_btn_applyAttention);
		// The English background is used whenever getLanguage() contains "en", otherwise the
		// default one.
		if (getLanguage().contains("en")) {
			btnApplyAttention
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.blog_apply_attention_bg_en));
		} else {
			btnApplyAttention
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.blog_apply_attention_bg));
		}
		rlHasPermissionLayout = (RelativeLayout) findViewById(R.id.blog_others_main_rl_has_permission_layout);
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_style);
		mLoadingLayout.setVisibility(View.VISIBLE);
		((AnimationDrawable) findViewById(R.id.anim).getBackground())
				.start();
		lvBlogListView = (PullRefreshAndBottomLoadListView) findViewById(R.id.blog_others_main_layout_lv_weibolist);
		lvSheAttentionListView = (PullRefreshAndBottomLoadListView) findViewById(R.id.blog_others_main_layout_lv_SheAttentionList);
		lvAttentionSheListView = (PullRefreshAndBottomLoadListView) findViewById(R.id.blog_others_main_layout_lv_attentionSheList);
	}

	/**
	 * Sets the title from userName, showing the literal text "null" when the extra is absent. It
	 * also fills lvTabsListViews in the tab order that currentSelectIndex uses.
	 */
	private void initParams() {
		tvTitle.setText(userName == null ? "null" : String.format(getResources()
				.getString(R.string.whos_work_blog), userName));
		lvTabsListViews[0] = lvBlogListView;
		lvTabsListViews[1] = lvSheAttentionListView;
		lvTabsListViews[2] = lvAttentionSheListView;
	}

	/**
	 * String concatenation shows "null" for a count that was never parsed. A sex value of "0"
	 * picks the he wording; anything else, including blank, picks she.
	 */
	private void setTopButtonInfos() {
		tvBlogNum.setText("" + blogCount);
		tvSheAttentionNum.setText("" + attentionCount);
		tvAttentionSheNum.setText("" + attentionMeCount);
		if (!StringUtils.isBlank(sex) && sex.equals("0")) {
			tvSheAttention.setText(String.format(getResources().getString(
					R.string.who_attention), getResources()
					.getString(R.string.he)));
			tvAttentionShe.setText(String.format(getResources().getString(
					R.string.attention_who), getResources().getString(
					R.string.he)));
		} else {
			tvSheAttention.setText(String.format(getResources().getString(
					R.string.who_attention), getResources().getString(
					R.string.she)));
			tvAttentionShe.setText(String.format(getResources().getString(
					R.string.attention_who), getResources().getString(
					R.string.she)));
		}
	}

	/**
	 * Returns true only when status parses as an integer above zero. "2" gives true, "0" and "-1"
	 * give false, and null or "abc" give false without throwing.
	 */
	private boolean hasPermissionAttention(String status) {
		if (null != status) {
			try {
				int statusInt = Integer.valueOf(status);
				if (statusInt > 0) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * 发起获取博客列表数据请求
	 */
	private JSONObject sendBlogListRequest(int pageIndex) throws Exception {
		// Always asks for 10 entries and sends the current endDateStr cursor, the viewer's id from
		// Constants.contactItem and the viewed userId. pageIndex is 1 for the first load and 2 for
		// every later page.
		JSONObject resultObj = null;
		resultObj = EMobileHttpClientData.getMyBlogInfosById(
				Constants.contactItem.id, moduleid, scopeid, String.valueOf(10),
				endDateStr, pageIndex, userId);
		return resultObj;
	}

	/**
	 * 获取该用户的Blog列表数据
	 */
	private void initBlogListDatas() {
		// Runs the first-page request off the UI thread. Any exception, including a missing or
		// non-numeric status, goes to showException with load type 1 instead of a success message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultObj = null;
				try {
					ArrayList<BlogInfo> blogs = null;
					resultObj = sendBlogListRequest(1);
					// status is stored before parsing, so the handler can show the no-permission
					// panel even when no entries are parsed.
					status = resultObj.getString("status");
					// Entries are parsed only when status is positive; otherwise blogListDatas
					// keeps its old contents.
					if (Integer.valueOf(status) > 0) {
						blogs = jsonToObject4BlogList(resultObj, 1);
						final ArrayList<BlogInfo> newBlogs = blogs;
						// The list swap is posted to the main queue before the success message, so
						// the adapter refresh in the handler sees the new data.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								blogListDatas.clear();
								if (null != newBlogs) {
									blogListDatas.addAll(newBlogs);
								}
							}
						});
					}
					if (null != mHandler) {
						mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS_4_BLOGLIST);
					}
				} catch (Exception e) {
					showException(resultObj, 1, e);
				}
			}
		}).start();
	}

	/**
	 * Handles an error on the visible tab. Load type 1 posts that tab's failure message. Load type
	 * 2 steps the page index back by one so the next load-more asks for the same page. The blog
	 * tab has no page counter, so type 2 changes nothing there.
	 */
	@Override
	protected void doAfterReceiveErrorData(int loadType) {
		if (currentSelectIndex == 0) {
			if (loadType == 1) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE_4_BLOGLIST);
				}
			}
		} else if (currentSelectIndex == 1) {
			if (loadType == 1) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE_4_SHEATTENTION);
				}
			} else if (loadType == 2) {
				pageIndex4SheAttention--;
			}
		} else if (currentSelectIndex == 2) {
			if (loadType == 1) {
				if (null != mHandler) {
					mHandler.sendEmptyMessage(REQUEST_CODE_FAILURE_4_ATTENTIONSHE);
				}
			} else if (loadType == 2) {
				pageIndex4AttentionShe--;
			}
		}
	}

	/**
	 * 解析Blog列表数据
	 */
	private ArrayList<BlogInfo> jsonToObject4BlogList(JSONObject json,
			int loadType) throws Exception {
		// Reads the paging fields on every call and the user header fields only for load type 1,
		// then builds one BlogInfo per discessList element. A missing required key throws and
		// aborts the whole parse; appItemVo, contents and locationList are optional per entry.
		ArrayList<BlogInfo> blogs = new ArrayList<BlogInfo>();
		// The value is trimmed before parsing, so " 1" counts as a next page; any other number
		// means none.
		hasNext = Integer.valueOf(json.getString("ishavenext").trim()) == 1;
		currentUserId = json.getString("currentuserid");
		endDateStr = json.getString("enddatestr");
		// Load type 2 keeps the header values from the first page, so load-more does not change
		// status or the counts.
		if (loadType == 1) {
			todayIsSubmit = json.getString("todayIssubmit");
			blogEnable = json.getString("blogEnable");
			status = json.getString("status");
			isCurrentUser = json.getString("isCurrentUser");
			JSONObject userInfoJSON = json.getJSONObject("userInfo");
			attentionCount = userInfoJSON.getString("attentionCount");
			attentionMeCount = userInfoJSON.getString("attentionMeCount");
			blogCount = userInfoJSON.getString("blogCount");
			deptName = userInfoJSON.getString("deptName");
			subName = userInfoJSON.getString("subName");
			jobTitle = userInfoJSON.getString("jobtitle");
			imageUrl = userInfoJSON.getString("imageUrl");
			sex = userInfoJSON.getString("sex");
		}
		JSONArray discessListJSON = json.getJSONArray("discessList");
		for (int i = 0; i < discessListJSON.length(); i++) {
			JSONObject discussJSON = discessListJSON.getJSONObject(i);

			BlogInfo blog = new BlogInfo();
			blog.setId(discussJSON.getString("id"));
			blog.setManagerId(discussJSON.getString("managerid"));
			blog.setImageUrl(discussJSON.getString("imageurl"));
			blog.setIsReplenish(discussJSON.getString("isReplenish"));
			blog.setUserId(discussJSON.getString("userid"));
			blog.setName(discussJSON.getString("username"));
			blog.setDuty(discussJSON.getString("jobtitle"));
			blog.setIsNew(discussJSON.getString("isnew"));
			blog.setCreateDate(discussJSON.getString("createdate"));
			blog.setCreateTime(discussJSON.getString("createtime"));
			// An entry without appItemVo, or without its id, gets a null mood instead of failing
			// the parse.
			try {
				blog.setMood(discussJSON.getJSONObject("appItemVo").getString(
						"id"));
			} catch (Exception e) {
				blog.setMood(null);
			}
			String content = discussJSON.getString("content");
			// Every "<div" becomes "<br", so "x<div>y" turns into "x<br>y".
			if (content.contains("<div")) {
				content = content.replace("<div", "<br");
			}
			if (content.contains("<div/>")) {
				content = content.replace("<div", "<br/>");
			}
			blog.setContent(content);
			blog.setExponent(discussJSON.getString("score"));
			blog.setIsHasLocation(discussJSON.getString("isHasLocation"));
			blog.setLastUpdatetime(discussJSON.getString("lastUpdatetime"));
			blog.setWorkDate(discussJSON.getString("workdate"));
			blog.setComeFrom(discussJSON.getString("comefrom"));
			// The contents block is optional. If it or one of its keys is missing, the error is
			// logged and the entry keeps whichever of htmlstr, textstr and imageids were set
			// before the failure.
			try {
				JSONObject contentsJSON = discussJSON.getJSONObject("contents");
				String htmlStr = contentsJSON.getString("htmlstr");
				if (htmlStr.contains("<div")) {
					htmlStr = htmlStr.replace("<div", "<br");
				}
				if (htmlStr.contains("<div/>")) {
					htmlStr = htmlStr.replace("<div", "<br/>");
				}
				blog.setHtmlContent(htmlStr);
				blog.setTextContent(contentsJSON.getString("textstr"));
				blog.setImageIds(contentsJSON.getString("imageids"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Locations are optional too; any failure is logged and the entry gets no location
			// list.
			try {
				JSONArray arr = discussJSON.getJSONArray("locationList");
				if (null != arr) {
					ArrayList<BlogLocation> blogLocations = new ArrayList<BlogLocation>();
					JSONObject obj = null;
					for (int j = 0; j < arr.length(); j++) {
						obj = arr.getJSONObject(j);
						BlogLocation bl = new BlogLocation();
						bl.setLocationAddress(obj.getString("locationName"));
						bl.setCreateTime(obj.getString("createtime"));
						String location = obj.getString("location");
						if (null != location) {
							// location holds latitude and longitude separated by a comma, so
							// "30.5,114.3" gives latitude "30.5" and longitude "114.3". A value
							// without a comma throws and drops that entry's whole location list.
							String[] locationArr = location.split(",");
							bl.setLatitude(locationArr[0]);
							bl.setLongitude(locationArr[1]);
						}
						blogLocations.add(bl);
					}
					blog.setLocationList(blogLocations);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// replyVoArray is read outside any try, so an entry without it fails the whole page.
			ArrayList<DiscussInfo> disscussArr = new ArrayList<DiscussInfo>();
			JSONArray replyVoArray = discussJSON.getJSONArray("replyVoArray");
			for (int j = 0; j < replyVoArray.length(); j++) {
				JSONObject replayJSON = replyVoArray.getJSONObject(j);
				DiscussInfo discussInfo = new DiscussInfo();
				discussInfo.setBeDiscussantId(replayJSON
						.getString("bediscussantid"));
				discussInfo.setComeFrom(replayJSON.getString("comefrom"));
				discussInfo.setCommentType(replayJSON.getString("commentType"));
				discussInfo.setContent(replayJSON.getString("content"));
				discussInfo.setCreateDate(replayJSON.getString("createdate"));
				discussInfo.setCreateTime(replayJSON.getString("createtime"));
				discussInfo.setDiscussantId(replayJSON.getString("discussid"));
				discussInfo.setId(replayJSON.getString("id"));
				discussInfo.setImageUrl(replayJSON.getString("imageurl"));
				discussInfo.setName(replayJSON.getString("username"));
				discussInfo.setUserId(replayJSON.getString("userid"));
				discussInfo.setWorkDate(replayJSON.getString("workdate"));
				disscussArr.add(discussInfo);
			}
			blog.setDiscussInfos(disscussArr);
			blogs.add(blog);
		}
		return blogs;
	}

	/**
	 * Builds the blog adapter and hooks this activity's callbacks only on the first call. Later
	 * calls from tab switching do nothing, so returning to the tab shows cached entries without a
	 * reload.
	 */
	private void setBlogListViewAdapter() {
		if (null == myBlogAdapter) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			lvBlogListView.setVisibility(View.GONE);
			layoutTop.setVisibility(View.GONE);
			myBlogAdapter = new BlogMyBlogAdapter(this, moduleid, scopeid,
					blogListDatas);
			myBlogAdapter.setIsCurrentUser(false);
			lvBlogListView.setAdapter(myBlogAdapter);
			lvBlogListView.setonRefreshListener(this);
			lvBlogListView.setLoadMoreDataListener(this);
			lvBlogListView.setListViewScrollListener(this);
			lvBlogListView.setLoadMoreDataListenerException(this);
			initBlogListDatas();
		}
	}

	/**
	 * Back, menu and apply taps go to this activity's onClick; the three tab headers go to
	 * mListener.
	 */
	private void registerListener() {
		tvBack.setOnClickListener(this);
		tvMenu.setOnClickListener(this);
		llBlogLayout.setOnClickListener(mListener);
		llSheAttentionLayout.setOnClickListener(mListener);
		llAttentionSheLayout.setOnClickListener(mListener);
		btnApplyAttention.setOnClickListener(this);
	}

	/**
	 * Switches tabs only when a different one is tapped. It updates currentSelectIndex first, so
	 * the shared callbacks target the new list, then swaps visibility and icons, then builds that
	 * tab's adapter on its first visit.
	 */
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.blog_others_main_layout_ll_weibo:
				if (currentSelectIndex != 0) {
					currentSelectIndex = 0;
					topButtonsSelect(currentSelectIndex);
					setBlogListViewAdapter();
				}
				break;

			case R.id.blog_others_main_layout_ll_myAttention:
				if (currentSelectIndex != 1) {
					currentSelectIndex = 1;
					topButtonsSelect(currentSelectIndex);
					setSheAttentionListAdapter();
				}
				break;

			case R.id.blog_others_main_layout_ll_attentionMe:
				if (currentSelectIndex != 2) {
					currentSelectIndex = 2;
					topButtonsSelect(currentSelectIndex);
					setAttentionSheListAdapter();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 顶部按钮被选状态和列表显示切换
	 */
	private void topButtonsSelect(int index) {
		// Shows only the list at index and hides the other two; the icons then mark the chosen tab
		// with its hot drawable.
		for (int i = 0; i < lvTabsListViews.length; i++) {
			lvTabsListViews[i].setVisibility(i == index ? View.VISIBLE
					: View.GONE);
		}
		if (index == 0) {
			ivBlogIcon.setImageResource(R.drawable.blog_blog_hot);
			ivSheAttentionIcon.setImageResource(R.drawable.blog_my_attention);
			ivAttentionSheIcon.setImageResource(R.drawable.blog_attention_me);
		} else if (index == 1) {
			ivBlogIcon.setImageResource(R.drawable.blog_blog);
			ivSheAttentionIcon
					.setImageResource(R.drawable.blog_my_attention_hot);
			ivAttentionSheIcon.setImageResource(R.drawable.blog_attention_me);
		} else if (index == 2) {
			ivBlogIcon.setImageResource(R.drawable.blog_blog);
			ivSheAttentionIcon.setImageResource(R.drawable.blog_my_attention);
			ivAttentionSheIcon
					.setImageResource(R.drawable.blog_attention_me_hot);
		}
	}

	/**
	 * Same one-time setup as the blog tab. The first visit shows the loader and requests
	 * pageIndex4SheAttention, which starts at 1.
	 */
	private void setSheAttentionListAdapter() {
		if (null == sheAttentionAdapter) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			lvSheAttentionListView.setVisibility(View.GONE);
			sheAttentionAdapter = new BlogAttentionMeAdapter(
					OthersBlogActivity.this, moduleid, scopeid,
					sheAttentionListDatas);
			lvSheAttentionListView.setAdapter(sheAttentionAdapter);
			lvSheAttentionListView.setonRefreshListener(this);
			lvSheAttentionListView.setLoadMoreDataListener(this);
			lvSheAttentionListView.setListViewScrollListener(this);
			lvSheAttentionListView.setLoadMoreDataListenerException(this);
			initSheAttentionListDatas();
		}
	}

	/**
	 * 发起获取该用户关注的人列表数据请求
	 */
	private JSONObject sendSheAttentionRequest(int pageIndex) throws Exception {
		// Page size is fixed at 10, and the page number is sent as a string.
		JSONObject resultObj = null;
		resultObj = EMobileHttpClientData.getMyAttentionInfos(userId, moduleid,
				scopeid, String.valueOf(10), String.valueOf(pageIndex));
		return resultObj;
	}

	/**
	 * 获取该用户关注的人列表数据
	 */
	private void initSheAttentionListDatas() {
		// Requests the page held in pageIndex4SheAttention and replaces the whole followed list
		// with it. onRefresh resets the index to 1 before calling this, and a failure goes to
		// showException with load type 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultObj = null;
				try {
					ArrayList<AttentionInfo> attentions = null;
					resultObj = sendSheAttentionRequest(pageIndex4SheAttention);
					attentions = jsonToObject4SheAttention(resultObj);
					final ArrayList<AttentionInfo> newAttentions = attentions;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sheAttentionListDatas.clear();
							if (null != newAttentions) {
								sheAttentionListDatas.addAll(newAttentions);
							}
						}
					});
					if (null != mHandler) {
						mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS_4_SHEATTENTION);
					}
				} catch (Exception e) {
					showException(resultObj, 1, e);
				}
			}
		}).start();
	}

	/**
	 * 解析SheAttention数据
	 */
	private ArrayList<AttentionInfo> jsonToObject4SheAttention(JSONObject json)
			throws Exception {
		ArrayList<AttentionInfo> attentions = new ArrayList<AttentionInfo>();
		// Overwrites the page fields with the server's values, so the local index follows the
		// response's pageindex. A non-numeric value throws, and the caller treats the load as
		// failed.
		pageCount4SheAttention = Integer
				.valueOf(json.getString("pagecount"));
		pageIndex4SheAttention = Integer.valueOf(json
				.getString("pageindex"));
		hasNext4SheAttention = Integer.valueOf(json
				.getString("ishavenext").trim()) == 1;
		JSONArray discessListJSON = json.getJSONArray("attentionList");
		for (int i = 0; i < discessListJSON.length(); i++) {
			JSONObject jsonObj = discessListJSON.getJSONObject(i);
			AttentionInfo attentionInfo = new AttentionInfo();
			attentionInfo.setDeptName(jsonObj.getString("deptName"));
			attentionInfo.setImageUrl(jsonObj.getString("imageUrl"));
			attentionInfo.setIsNew(jsonObj.getString("isnew"));
			attentionInfo.setJobTitle(jsonObj.getString("jobtitle"));
			attentionInfo.setSex(jsonObj.getString("sex"));
			attentionInfo.setSubName(jsonObj.getString("subName"));
			attentionInfo.setUserId(jsonObj.getString("userid"));
			attentionInfo.setUserName(jsonObj.getString("username"));
			attentions.add(attentionInfo);
		}
		return attentions;
	}

	private void setAttentionSheListAdapter() {
		if (null == attentionSheAdapter) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			lvAttentionSheListView.setVisibility(View.GONE);
			attentionSheAdapter = new BlogAttentionMeAdapter(
					OthersBlogActivity.this, moduleid, scopeid,
					attentionSheListDatas);
			lvAttentionSheListView.setAdapter(attentionSheAdapter);
			lvAttentionSheListView.setonRefreshListener(this);
			lvAttentionSheListView.setLoadMoreDataListener(this);
			lvAttentionSheListView.setListViewScrollListener(this);
			lvAttentionSheListView.setLoadMoreDataListenerException(this);
			initAttentionSheListDatas();
		}
	}

	/**
	 * 发起获取关注该用户的人列表数据请求
	 */
	private JSONObject sendAttentionSheRequest(int pageIndex) throws Exception {
		JSONObject resultObj = null;
		resultObj = EMobileHttpClientData.getAttentionMeInfos(userId, moduleid,
				scopeid, String.valueOf(10), String.valueOf(pageIndex));
		return resultObj;
	}

	/**
	 * 获取关注该用户的人列表数据
	 */
	private void initAttentionSheListDatas() {
		// Same flow as the followed-list loader, but for the followers list, using
		// pageIndex4AttentionShe and the 3xx message codes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject resultObj = null;
				try {
					ArrayList<AttentionInfo> attentions = null;
					resultObj = sendAttentionSheRequest(pageIndex4AttentionShe);
					attentions = jsonToObject4AttentionShe(resultObj);
					final ArrayList<AttentionInfo> newAttentions = attentions;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							attentionSheListDatas.clear();
							if (null != newAttentions) {
								attentionSheListDatas.addAll(newAttentions);
							}
						}
					});
					if (null != mHandler) {
						mHandler.sendEmptyMessage(REQUEST_CODE_SUCCESS_4_ATTENTIONSHE);
					}
				} catch (Exception e) {
					showException(resultObj, 1, e);
				}
			}
		}).start();
	}

	/**
	 * 解析Attentionshe数据
	 */
	private ArrayList<AttentionInfo> jsonToObject4AttentionShe(JSONObject json)
			throws Exception {
		// Same format as the followed-list parser, except the entries sit under attentionMeList.
		ArrayList<AttentionInfo> attentions = new ArrayList<AttentionInfo>();
		pageCount4AttentionShe = Integer
				.valueOf(json.getString("pagecount"));
		pageIndex4AttentionShe = Integer.valueOf(json
				.getString("pageindex"));
		hasNext4AttentionShe = Integer.valueOf(json
				.getString("ishavenext").trim()) == 1;
		JSONArray discessListJSON = json.getJSONArray("attentionMeList");
		for (int i = 0; i < discessListJSON.length(); i++) {
			JSONObject jsonObj = discessListJSON.getJSONObject(i);
			AttentionInfo attentionInfo = new AttentionInfo();
			attentionInfo.setDeptName(jsonObj.getString("deptName"));
			attentionInfo.setImageUrl(jsonObj.getString("imageUrl"));
			attentionInfo.setIsNew(jsonObj.getString("isnew"));
			attentionInfo.setJobTitle(jsonObj.getString("jobtitle"));
			attentionInfo.setSex(jsonObj.getString("sex"));
			attentionInfo.setSubName(jsonObj.getString("subName"));
			attentionInfo.setUserId(jsonObj.getString("userid"));
			attentionInfo.setUserName(jsonObj.getString("username"));
			attentions.add(attentionInfo);
		}
		return attentions;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.blog_others_main_btn_applyAttention:
			sendRequstAttentionReq();
			break;
		case R.id.menu:
			// The tag decides the action. After a successful request the tag flips, so the next
			// tap does the opposite.
			int menuTag = (Integer) tvMenu.getTag();
			if (menuTag == MENU_TAG_CANCEL) {
				sendCancelAttentionRequest();
			} else if (menuTag == MENU_TAG_ADD) {
				sendAddAttentionRequest();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the cancel request off the UI thread. A status of "1" flips the menu to add following.
	 * Any other status changes nothing and shows nothing, and an exception shows a failure toast.
	 */
	private void sendCancelAttentionRequest() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject sendCancelAttentionRequest;
				try {
					sendCancelAttentionRequest = EMobileHttpClientData
							.sendCancelAttentionRequest(
									Constants.contactItem.id, moduleid,
									scopeid, userId);
					String result = sendCancelAttentionRequest
							.getString("status");
					if (result.equals("1")) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tvMenu.setTag(MENU_TAG_ADD);
								tvMenu.setText(getString(R.string.add_the_attention));
							}
						});
						
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(OthersBlogActivity.this,
									"取消关注失败！", Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Counterpart of the cancel request: a status of "1" flips the menu back to cancel following,
	 * and an exception shows a failure toast.
	 */
	public void sendAddAttentionRequest() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject sendAddAttentionRequest;
				try {
					sendAddAttentionRequest = EMobileHttpClientData
							.sendAddAttentionRequest(Constants.contactItem.id,
									moduleid, scopeid, userId);
					String result = sendAddAttentionRequest.getString("status");
					if (result.equals("1")) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tvMenu.setTag(MENU_TAG_CANCEL);
								tvMenu.setText(getString(R.string.cancel_the_attention));
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(OthersBlogActivity.this,
									"添加关注失败！", Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}

			}
		}).start();
	}

	/**
	 * Sends the follow request shown on the no-permission panel. A null response or a status other
	 * than "1" does nothing visible; "1" swaps in the check icon and shows the request-sent toast.
	 */
	private void sendRequstAttentionReq() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jo;
				try {
					jo = EMobileHttpClientData.sendRequestAttentionRequest(
							Constants.contactItem.id, moduleid, scopeid, userId);
					if (null != jo) {
						String result = jo.getString("status");
						if (result.equals("1")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ivApplyIcon
											.setImageResource(R.drawable.blog_gou);
									Toast toast = Toast.makeText(
											OthersBlogActivity.this,
											getResources().getString(
													R.string.send_apply_attention_req),
											Toast.LENGTH_LONG);
									toast.show();
								}
							});

						}
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast toast = Toast
									.makeText(
											OthersBlogActivity.this,
											getResources()
													.getString(
															R.string.send_apply_attention_failure),
											Toast.LENGTH_LONG);
							toast.show();
						}
					});
				}

			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before the superclass teardown, so it no longer receives
		// broadcasts after this screen is gone.
		if (receiver != null) {
			unregisterReceiver();
		}
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Undoes the increment made by loadMoreDatas on the paged tabs, so the next attempt asks for
	 * the same page; the blog tab keeps no page counter.
	 */
	@Override
	public void moreDataException(Exception e) {
		if (currentSelectIndex == 0) {
		} else if (currentSelectIndex == 1) {
			pageIndex4SheAttention--;
		} else if (currentSelectIndex == 2) {
			pageIndex4AttentionShe--;
		}
	}

	@Override
	public ArrayList loadMoreDatas() throws Exception {
		if (currentSelectIndex == 0) {
			if (!hasNext) {
				lvBlogListView.setHasNext(false);
				return null;
			} else {
				lvBlogListView.setHasNext(true);
			}
			// The blog list always sends page index 2 here; the endDateStr stored from the
			// previous response is what moves it forward.
			JSONObject resultObj = sendBlogListRequest(2);
			try {
				return jsonToObject4BlogList(resultObj, 2);
			} catch (Exception e) {
				showException(resultObj, 2, e);
			}
		} else if (currentSelectIndex == 1) {
			if (!hasNext4SheAttention) {
				lvSheAttentionListView.setHasNext(false);
				return null;
			} else {
				lvSheAttentionListView.setHasNext(true);
			}
			// Incremented before the request, and undone by the error callbacks on failure.
			// Example: after the first page the index is 1, so this call asks for page 2.
			pageIndex4SheAttention++;
			JSONObject resultObj = sendSheAttentionRequest(pageIndex4SheAttention);
			try {
				return jsonToObject4SheAttention(resultObj);
			} catch (Exception e) {
				showException(resultObj, 2, e);
			}
		} else if (currentSelectIndex == 2) {
			if (!hasNext4AttentionShe) {
				lvAttentionSheListView.setHasNext(false);
				return null;
			} else {
				lvAttentionSheListView.setHasNext(true);
			}
			pageIndex4AttentionShe++;
			JSONObject resultObj = sendAttentionSheRequest(pageIndex4AttentionShe);
			try {
				return jsonToObject4AttentionShe(resultObj);
			} catch (Exception e) {
				showException(resultObj, 2, e);
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and goes through onBackPressed, the same path as the back text
		// view; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads only the visible tab from its first page. The blog list clears
		// its end-date cursor first, and the other lists reset their page index to 1.
		if (currentSelectIndex == 0) {
			endDateStr = "";
			initBlogListDatas();
		} else if (currentSelectIndex == 1) {
			pageIndex4SheAttention = 1;
			initSheAttentionListDatas();
		} else if (currentSelectIndex == 2) {
			pageIndex4AttentionShe = 1;
			initAttentionSheListDatas();
		}
	}

	private void registerReceiver() {
		// The receiver field is also what onDestroy checks before unregistering.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onReceiveResponse(intent);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvivik.view.blog.broadcast");
		// From API 33 the receiver is registered as not exported, so other apps' broadcasts are
		// not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void onReceiveResponse(Intent intent) {
		// Acts only on intents whose RequestCode extra is 900; a missing extra reads as -1 and is
		// ignored. The received comment is added to the first loaded blog entry whose work date
		// and user id match the WorkDate and BlogId extras, and the blog adapter is then
		// refreshed.
		if (null != intent) {
			if (intent.getIntExtra("RequestCode", -1) == 900) {
				DiscussInfo discuss = (DiscussInfo) intent
						.getSerializableExtra("DiscussInfo");
				String workDate = intent.getStringExtra("WorkDate");
				String userId = intent.getStringExtra("BlogId");
				if (null != blogListDatas && null != discuss) {
					for (BlogInfo blogInfos : blogListDatas) {
						// equals is called on the entry's values, so a null WorkDate or BlogId
						// extra fails to match instead of throwing.
						if (blogInfos.getWorkDate().equals(workDate)
								&& blogInfos.getUserId().equals(userId)) {
							ArrayList<DiscussInfo> discussInfos = blogInfos
									.getDiscussInfos();
							if (null == discussInfos) {
								discussInfos = new ArrayList<DiscussInfo>();
							}
							discussInfos.add(discuss);
							if (null != myBlogAdapter) {
								myBlogAdapter.notifyDataSetChanged();
							}
							// Stops at the first match, so the comment is added once even if
							// several entries share the same date and user.
							break;
						}
					}
				}
			}
		}
	}
}
