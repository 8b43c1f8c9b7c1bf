/*
 * Shows a group and member tree as a flat, scrollable list. The constructor at once starts an
 * asynchronous request for the root group and its sub-groups; on success the nodes are appended to
 * alls, the loading view is hidden and the list is revealed. ExpandOrCollapse inserts or removes a
 * node's visible descendants directly after its position in alls, fetching a group's members from
 * the server the first time it is opened. getView styles each row from its Node: a leaf is a
 * person with contact actions, any other node is an indented group label with an expand icon.
 * doClick ties these together by toggling groups and opening or selecting people.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberen.view.fragment.GroupNetFragment;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Node;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DecentralizeUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类用于封装前台页面绑定数据源的逻辑 Adapter
 */
public class WorkCenterGroupNetAdapter extends SwipeBaseAdapter implements
		View.OnClickListener {
	/**
	 * Caller-supplied handler, separate from the handler field below; it receives message 100 once
	 * the initial tree load succeeds.
	 */
	private Handler mHandler;
	private Activity mActivity;

	/**
	 * The value -1 means no icon has been set; getView then skips setImageResource, and a recycled
	 * row keeps whatever image it showed before.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	/**
	 * Rows in their display order, so a list position is an index here. The visible descendants of
	 * an expanded node sit directly after it. getCount, getItem, getView and doClick all read this
	 * list.
	 */
	public List<Node> alls = new ArrayList<Node>();
	private ImageLoader mImageLoader;
	private LayoutInflater lif;
	private int imageSize;
	/**
	 * Stays empty when no schedule scope is found among the navigation items, and then getView
	 * hides the schedule buttons on person rows.
	 */
	private String schdualScopeId = "";
	private boolean isMultiChoice;
	private boolean isSelectMode;
	private View loadingView;
	private View listView;
	private View search_layout;
	private GroupNetFragment fragment;
	/**
	 * When true, getView neither shows check images nor sets the icon click handler, even in
	 * select mode.
	 */
	private boolean isSingleSelecte;// 是否单选
	private String userid;

	/**
	 * Maps message 0 to a "no selected people" toast and message 1 to a "group over" toast, both
	 * shown on mActivity.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					ActivityUtil.DisplayToast(mActivity,
							mActivity.getString(R.string.no_selected_people));
					break;
				case 1:
					ActivityUtil.DisplayToast(mActivity,
							mActivity.getString(R.string.group_over));
					break;
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Caches one row's child views so findViewById runs only once per inflated row. im_check stays
	 * null unless isSelectMode was true when the row was inflated.
	 */
	public class ViewHolder {
		View fontView;
		View ivIcon_layout;
		View help_width;
		ImageView ivIcon;
		TextView tvTextPerson;
		TextView tvTextDept;
		ImageView ivExEc;
		View ivExEc_helper;
		View view_help;
		View tail_f;
		TextView round_text;
		View call_mobile, create_schudual, send_email, send_message,
				create_schudual_layout, send_weixin_layout;
		TextView post;
		View wei_xin_qun_chat;
		ImageView send_weixin;
		ImageView im_check;
		TextView selected_all;

	}

	/**
	 * The adapter stays empty until the load started here completes. It must be built on a thread
	 * with a Looper, because the handler field uses the no-argument Handler constructor.
	 */
	public WorkCenterGroupNetAdapter(final Activity c,
			GroupNetFragment fragment, Handler mHandler, View loadingView,
			View listView, View search_layout, boolean isSelectMode,
			boolean isSingleSelecte, String userid) {
		this.mHandler = mHandler;
		this.mActivity = c;
		this.fragment = fragment;
		this.loadingView = loadingView;
		this.listView = listView;
		this.search_layout = search_layout;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		mImageLoader = new ImageLoader(c);
		// 通过系统的 来获取系统的 布局填充器
		lif = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		imageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.doc_search_image_size);
		this.userid = userid;
		task = EMobileTask.doAsyncReturnAsyTask(c, null, null, new Callable<List<Node>>() {

			@Override
				public List<Node> call() throws Exception {
					List<Node> list = new ArrayList<Node>();
					String serverAdd = Constants.serverAdd;
					// The endpoint comes from the server address with "/client.do" removed and the
					// plugin path appended, so "a/client.do" becomes
					// "a/mobile/plugin/hrm/hrmBrowserInterface.jsp".
					String _url = serverAdd.replace("/client.do", "")
							+ "/mobile/plugin/hrm/hrmBrowserInterface.jsp";
				BasicNameValuePair p1 = new BasicNameValuePair("cmd",
						"getGroupTree");
				BasicNameValuePair p2 = new BasicNameValuePair("type", "root");
				BasicNameValuePair p3 = new BasicNameValuePair("userid", userid);
				// The workflow context fields are read from the DecentralizeUtil singleton at the
				// moment the request runs.
				DecentralizeUtil instance = DecentralizeUtil.getInstance();
				BasicNameValuePair p4 = new BasicNameValuePair("wfid", instance.wfid);
				BasicNameValuePair p6 = new BasicNameValuePair("currentnodeid", instance.currentnodeid);
				BasicNameValuePair p7 = new BasicNameValuePair("forwardflag", instance.forwardflag);
				BasicNameValuePair p8 = new BasicNameValuePair("bdf_fieldid", instance.bdf_fieldid);
				BasicNameValuePair p9 = new BasicNameValuePair("bdf_viewtype", instance.bdf_viewtype);
				BasicNameValuePair p10 = new BasicNameValuePair("flowCmd", instance.cmd);
					JSONObject sObj = EMobileApplication.mClient
							.postAndGetJson(_url, p1, p2, p3, p4, p6, p7, p8, p9,p10);
					// The reply's "data" object describes the root group. If it is absent,
					// getJSONObject throws, and the error callback below shows a toast and
					// finishes the activity.
					sObj = sObj.getJSONObject("data");
				String name = ActivityUtil.getDataFromJson(sObj, "name");
				String id = ActivityUtil.getDataFromJson(sObj, "id");

					// The root node is expanded from the start, styled as the head row and has no
					// checkbox; it becomes index 0 of alls.
					final Node n = new Node(name, id);
					n.setExpanded(true);
					n.setIcon(R.drawable.common_group_head);
					n.setHead(true);
					n.setCheckBox(false);
					list.add(n);
				// Only the children of each top-level child become nodes, and each is attached
				// directly under the root. For children [A{children:[x,y]}, B{children:[z]}] the
				// result is root, x, y, z, and A and B themselves are not added.
				JSONArray children = ActivityUtil.getArrDataFromJson(sObj, "children");
					for (int i = 0; i < children.length(); i++) {
						JSONObject arrDataObj = children.getJSONObject(i);
					JSONArray dds = ActivityUtil.getArrDataFromJson(arrDataObj,
							"children");
						for (int k = 0; k < dds.length(); k++) {
							JSONObject o = dds
									.getJSONObject(k);
						final Node n2 = new Node(ActivityUtil.getDataFromJson(
									o, "name"), ActivityUtil.getDataFromJson(o,
									"id"));
						// The string "true" in isParent marks a node as expandable;
						// ExpandOrCollapse ignores any node whose hasChild is false.
						boolean b = "true".equals(ActivityUtil
									.getDataFromJson(o, "isParent"));

							n2.hasChild = b;
							n2.setCheckBox(false);
							n2.setParent(n);
							n.add(n2);
							list.add(n2);
						}

					}
					return list;

				}

			}, new Callback<List<Node>>() {

				@Override
				public void onCallback(List<Node> result) {
					// Runs once the request succeeds: it appends every node, then hides the
					// loading view and shows the search bar and list when those views were given.
					alls.addAll(result);
					notifyDataSetChanged();
					if(WorkCenterGroupNetAdapter.this.loadingView != null){
						WorkCenterGroupNetAdapter.this.loadingView.setVisibility(View.INVISIBLE);
						WorkCenterGroupNetAdapter.this.loadingView.setAnimation(null);
					}
					if(WorkCenterGroupNetAdapter.this.search_layout != null){
						WorkCenterGroupNetAdapter.this.search_layout.setVisibility(View.VISIBLE);
					}
					if(WorkCenterGroupNetAdapter.this.listView != null){
						WorkCenterGroupNetAdapter.this.listView.setVisibility(View.VISIBLE);
					}
					if(mHandler != null){
						mHandler.sendEmptyMessage(100);
					}
				}
			}, new Callback<Exception>() {

				@Override
				public void onCallback(Exception result) {
					// Any failure during the initial load shows a toast and closes the hosting
					// activity.
					ExceptionWorkAndToast.ExceptionToast(mActivity, result);
				if (mActivity != null) {
					mActivity.finish();
				}

				}
			});

	}
	/**
	 * Handle to the initial load that the constructor starts.
	 */
	public AsyncTask task;

	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	/**
	 * 收缩和展开图标
	 */
	public void setExpandedCollapsedIcon(int expanded, int collapsed) {
		this.expandedIcon = expanded;
		this.collapsedIcon = collapsed;
	}

	/**
	 * 查询是否有孩子节点 ( 包括孙子一代 ) \ 且展开状态 . 然后得出一个符合条件的list
	 */
	private List<Node> getAllChildren(Node n) {
		List<Node> nodes = new ArrayList<Node>();

		try {
			/**
			 * 这里是判断是有到了数据的顶层, 顶层数据是没有孩子节点的 , 所以就不会影响程序执行
			 */
			if (n.getChildren() == null)
				return nodes;

			for (Node node : n.getChildren()) {
				nodes.add(node);
				// 当这个是非叶子,且展开状态的时候, 加入子节点集合中
				if (!node.isLeaf() && node.isExpanded()) {

					nodes.addAll(getAllChildren(node));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return nodes;
	}

	/**
	 * 根据传过来的position 进行相应的item操作 扩展以及关闭
	 */
	public void ExpandOrCollapse(final int position) {
		try {
			/**
			 * 获得指定position 的Node节点
			 */
			final Node n = alls.get(position);

			if (n != null) {
				if (!n.hasChild)
					return;
				boolean expanded = n.isExpanded();
				// Collapsing removes exactly the rows that expanding inserted, because
				// getAllChildren follows the descendants' expanded flags, which this step leaves
				// unchanged.
				if (expanded) {
					// 如果已经展开了再展开就是收起来,并且删除子节点
					n.setExpanded(!n.isExpanded());
					notifyDataSetChanged(); // 这个问题是向下滑动屏幕刷新View

					/**
					 * n this 节点下面的 整个节点数据 包括下下下级的数据都查询出来
					 */
					List<Node> allChildren = getAllChildren(n); // 把该节点下的所有子节点都查询出来
																// ( 包括孙子一代 )
					// \展开状态的
					/**
					 没有关闭图标就不会有关闭动作 ,所以可以不用再次判断了
					 **/
					alls.removeAll(allChildren);

					// 删除掉 n 下所有的, ( 包括孙子一代 ) \取值为展开状态的 节点
					// 更全面的是 向上没有刷新到, 所以删除一部分后,再刷新
					notifyDataSetChanged();
				} else {
					// On the first opening the members are fetched. The expanded flag is flipped
					// only in the success callback, so a failed request leaves the node collapsed
					// and a later tap can retry.
					if (n.getChildren() == null || n.getChildren().isEmpty()) {
						EMobileTask
								.doAsync(
										mActivity,
										null,
										mActivity
												.getString(R.string.doc_net_request),
										new Callable<ArrayList<Node>>() {

											@Override
											public ArrayList<Node> call()
													throws Exception {
												ArrayList<Node> arr = new ArrayList<Node>();
												String serverAdd = Constants.serverAdd;
												String _url = serverAdd
														.replace("/client.do",
																"")
														+ "/mobile/plugin/hrm/hrmBrowserInterface.jsp";
												BasicNameValuePair p1 = new BasicNameValuePair(
														"cmd", "getGroupTree");
												BasicNameValuePair p2 = new BasicNameValuePair(
														"type", "group");
												BasicNameValuePair p3 = new BasicNameValuePair(
														"id", n.getValue());
												BasicNameValuePair p4 = new BasicNameValuePair(
														"userid",
														WorkCenterGroupNetAdapter.this.userid);
												DecentralizeUtil instance = DecentralizeUtil.getInstance();
												BasicNameValuePair p5 = new BasicNameValuePair(
														"wfid",instance.wfid);
												BasicNameValuePair p6 = new BasicNameValuePair(
														"currentnodeid",instance.currentnodeid);
												BasicNameValuePair p7 = new BasicNameValuePair(
														"forwardflag",instance.forwardflag);
												BasicNameValuePair p8 = new BasicNameValuePair(
														"bdf_fieldid",instance.bdf_fieldid);
												BasicNameValuePair p9 = new BasicNameValuePair(
														"bdf_viewtype",instance.bdf_viewtype);
												BasicNameValuePair p10 = new BasicNameValuePair(
														"flowCmd",instance.cmd);
												JSONObject sObj = EMobileApplication.mClient
														.postAndGetJson(_url,
																p1, p2, p3, p4,p5,p6,p7,p8,p9,p10);
												// Here "data" is an array of people. Each one
												// becomes a leaf under n, with a placeholder avatar
												// and its contact fields copied from the JSON.
												JSONArray children = ActivityUtil
														.getArrDataFromJson(
																sObj, "data");
												for (int i = 0; i < children.length(); i++) {
													JSONObject arrDataObj = children
															.getJSONObject(i);

													String id = ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"ID");

													final Node n2 = new Node(
															ActivityUtil
																	.getDataFromJson(
																			arrDataObj,
																			"Name"),
															id);
													n2.setIcon(R.drawable.widget_dface_loading);
													n2.setParent(n);
													n2.setChecked(false);
													n2.setLeaf(true);
													n2.setHeadUrl(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"HeaderURL"));
													n2.setPost(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"title"));
													n2.setMobile(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"mobile"));
													n2.setEmail(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"email"));
													n2.setTelPhone(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"tel"));
													n2.setDept(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"DepartmentName"));
													n2.setSubcom(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"SubCompanyName"));
													// The job title and message URL are copied from the
													// post and head URL that were just set.
													n2.setJobtitle(n2.getPost());
													n2.setMsgerurl(n2
															.getHeadUrl());
													n2.setManager(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"managerName"));
													n2.setStatus(ActivityUtil
															.getDataFromJson(
																	arrDataObj,
																	"statusName"));

													// A member whose id is already a key in the
													// fragment's addViews starts checked, so earlier
													// selections survive re-expansion.
													if (fragment.addViews != null&&fragment.addViews.containsKey(id)) {
														n2.setChecked(true);
													}
													n.add(n2);
													arr.add(n2);

												}
												return arr;
											}
										}, new Callback<ArrayList<Node>>() {

											@Override
											public void onCallback(
													ArrayList<Node> arr) {
												n.setExpanded(!n.isExpanded());
												notifyDataSetChanged(); // 这个问题是向下滑动屏幕刷新View
												// The new members are inserted right after the
												// group. position was captured when the tap
												// happened, so alls must not change while the
												// request is pending or the rows land under the
												// wrong entry.
												alls.addAll(position + 1, arr);
												notifyDataSetChanged();
											}
										}, new Callback<Exception>() {

											@Override
											public void onCallback(
													Exception result) {
												ExceptionWorkAndToast
														.ExceptionToast(
																mActivity,
																result);

											}
										}, false, true); // 如果没有孩子节点就展开
					} else {
						// Children are already loaded, so the node is expanded from the cache, and
						// sub-groups that were left expanded reappear with their own descendants.
						n.setExpanded(!n.isExpanded());
						notifyDataSetChanged();
						/**
						 此时 n.expanded 为 true
						 所以 getAllChildren (n) 会把n下面展开状态的子节点都找出来
						 */
						List<Node> allChildren = getAllChildren(n);

						alls.addAll(position + 1, allChildren);
						notifyDataSetChanged();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 每个item 中的数据初始化 , 重写了 BaseAdapter 里的 getView
	 * 所以这个方法不需要手动去调用了
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = lif.inflate(
					R.layout.work_center_organization_list_item, null);
			holder = new ViewHolder();
			holder.fontView = convertView.findViewById(R.id.front);
			holder.help_width = convertView.findViewById(R.id.help_width);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.round_text = (TextView) convertView
					.findViewById(R.id.round_text);
			holder.ivIcon_layout = convertView.findViewById(R.id.ivIcon_layout);
			holder.tvTextPerson = (TextView) convertView
					.findViewById(R.id.tvTextPerson);
			holder.tvTextDept = (TextView) convertView
					.findViewById(R.id.tvTextDept);
			holder.ivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
			holder.view_help = convertView.findViewById(R.id.view_help);
			holder.ivExEc_helper = convertView.findViewById(R.id.ivExEc_helper);
			holder.tail_f = convertView.findViewById(R.id.tail_f);
			holder.call_mobile = convertView.findViewById(R.id.call_mobile);
			holder.send_message = convertView.findViewById(R.id.send_message);
			holder.send_weixin = (ImageView) convertView
					.findViewById(R.id.send_weixin);
			holder.send_weixin_layout = convertView
					.findViewById(R.id.send_weixin_layout);
			holder.send_email = convertView.findViewById(R.id.send_email);
			holder.create_schudual = convertView
					.findViewById(R.id.create_schudual);
			holder.create_schudual_layout = convertView
					.findViewById(R.id.create_schudual_layout);
			holder.post = (TextView) convertView.findViewById(R.id.post);
			holder.wei_xin_qun_chat = convertView
					.findViewById(R.id.wei_xin_qun_chat);
			holder.selected_all = (TextView) convertView.findViewById(R.id.selected_all);
			// The check image is looked up only in select mode, because it is used only there.
			if (isSelectMode) {
				holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on each bind because group rows overwrite this tag with "userOffset2" further
		// down, and the holder is reused across row types.
		holder.fontView.setTag("front");
		final Node n = alls.get(position);
		// In multi-select mode a leaf shows a selected or unselected image, and tapping the icon
		// area passes that row's node to the fragment. The listener is replaced on every bind so
		// it captures the current node rather than the one from the recycled row.
		if (isSelectMode && !isSingleSelecte) {
			if(n.isLeaf()){
				holder.im_check.setVisibility(View.VISIBLE);
				if(n.isChecked()){
					holder.im_check.setImageResource(R.drawable.work_center_push_select);
				}else{
					holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
				}
			}else{
				holder.im_check.setVisibility(View.GONE);
			}
			holder.ivIcon_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fragment.doOtherClickForOrigan(n);
				}
			});
		}
		holder.selected_all.setVisibility(View.GONE);
		if (n != null) {
		// A node with icon -1 hides the whole icon area and expander; otherwise its icon drawable
		// is shown.
		if (n.getIcon() == -1) {// 类型图标什么都不显示
			holder.ivExEc.setVisibility(View.GONE);
			holder.ivIcon_layout.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.GONE);
			holder.view_help.setVisibility(View.GONE);
		} else {
			holder.ivExEc.setVisibility(View.VISIBLE);
			holder.ivIcon_layout.setVisibility(View.VISIBLE);
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.view_help.setVisibility(View.INVISIBLE);
			holder.ivIcon.setImageResource(n.getIcon());
		}
		ViewGroup.LayoutParams layoutParams = holder.help_width
				.getLayoutParams();
		// 判断是否为叶子节点,是的话要显示联系方式
		if (n.isLeaf()) {
			holder.wei_xin_qun_chat.setVisibility(View.GONE);//每次的时候都要复位
			layoutParams.width = 0;
			holder.ivExEc.setVisibility(View.GONE);
			holder.ivExEc_helper.setVisibility(View.GONE);
			holder.tvTextPerson.setVisibility(View.VISIBLE);
			holder.tvTextPerson.setText(n.getText());
			holder.tvTextDept.setVisibility(View.GONE);
			holder.call_mobile.setVisibility(View.VISIBLE);
			holder.send_message.setVisibility(View.VISIBLE);
			holder.send_email.setVisibility(View.VISIBLE);
			if (Constants.config.isHidePersonTitle) {
				holder.post.setVisibility(View.GONE);
			} else {
				holder.post.setVisibility(View.VISIBLE);
			}
			holder.post.setText(n.getPost());

			if (ActivityUtil.isNull(schdualScopeId)) {
				holder.create_schudual_layout.setVisibility(View.GONE);
				holder.create_schudual.setVisibility(View.GONE);
			} else {
				holder.create_schudual_layout.setVisibility(View.VISIBLE);
				holder.create_schudual.setVisibility(View.VISIBLE);
			}

			holder.send_weixin_layout.setVisibility(View.VISIBLE);
			holder.send_weixin.setVisibility(View.VISIBLE);

		} else {
			if (n.getParent() == null) {
				holder.wei_xin_qun_chat.setVisibility(View.GONE);
			} else {
				holder.wei_xin_qun_chat.setVisibility(View.VISIBLE);
			}
			// Group rows are indented by their level, 35 pixels per level, so level 2 gives a 70
			// px spacer; person rows use a width of 0.
			layoutParams.width = n.getLevel() * 35;

			holder.tvTextDept.setVisibility(View.VISIBLE);
			holder.tvTextDept.setText(n.getText());
			holder.tvTextPerson.setVisibility(View.GONE);

			holder.ivExEc.setVisibility(View.VISIBLE);
			holder.ivExEc_helper.setVisibility(View.INVISIBLE);
			holder.call_mobile.setVisibility(View.INVISIBLE);
			holder.send_message.setVisibility(View.INVISIBLE);
			holder.send_email.setVisibility(View.INVISIBLE);
			holder.create_schudual_layout.setVisibility(View.GONE);
			holder.create_schudual.setVisibility(View.GONE);

			holder.send_weixin_layout.setVisibility(View.GONE);
			holder.send_weixin.setVisibility(View.GONE);

			// Icon choice: a node's own icon wins. Otherwise the expanded icon is used when the
			// node is expanded or is a non-leaf without children, and the collapsed icon is used
			// in all other cases.
			if (n.getIcon() != -1) {
				holder.ivExEc.setImageResource(n.getIcon());
			} else if (n.isExpanded() | (!n.isLeaf() && !n.hasChild)) {
				if (expandedIcon != -1) {
					holder.ivExEc.setImageResource(expandedIcon);
				}
			} else {
				if (collapsedIcon != -1) {
					holder.ivExEc.setImageResource(collapsedIcon);
				}
			}
			holder.fontView.setTag("userOffset2");
			holder.post.setVisibility(View.GONE);
		}
		// Rows with a checkbox show an avatar: either the remote head image or, when there is no
		// URL, the last two characters of the name in a round label, so "Alice" shows "ce" and a
		// null name shows nothing.
		if (n.hasCheckBox()) {
			if (n.getHeadUrl() != null && n.getHeadUrl().trim().length() > 0) {
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.round_text.setVisibility(View.GONE);
				String url = n.getHeadUrl();
				String serverAdd = Constants.serverAdd;
				// The image URL swaps "client" for "downloadpic" in the server address and asks
				// for a thumbnail, so "a/client.do" with head "/p.jpg" becomes
				// "a/downloadpic.do?url=/p.jpg&thumbnail=1".
				String u = serverAdd.replace("client", "downloadpic")
						+ "?url=" + url + "&thumbnail=1";
				mImageLoader.DisplayImage(u, holder.ivIcon, isSliding(),
						R.drawable.widget_dface_loading);
			} else {
				holder.ivIcon.setVisibility(View.GONE);
				holder.round_text.setVisibility(View.VISIBLE);
				String s = n.getText();
				if(s == null){
					s = "";
				}
				if (s.length() > 2) {
					s = s.substring(s.length() - 2, s.length());
				} 
				holder.round_text.setText(s);
			}

			holder.ivIcon_layout.setVisibility(View.VISIBLE);
			holder.tail_f.setVisibility(View.VISIBLE);
			holder.view_help.setVisibility(View.INVISIBLE);
		} else {
			holder.ivIcon_layout.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.GONE);
			holder.round_text.setVisibility(View.GONE);
			holder.view_help.setVisibility(View.GONE);
			holder.tail_f.setVisibility(View.INVISIBLE);
		}
		}

		// The head (root) row gets the common background colour and every other row gets white,
		// which also clears any colour left on a recycled view.
		if (n.isHead()) {
			holder.fontView.setBackgroundColor(mActivity.getResources().getColor(R.color.common_bg));
		} else {
			holder.fontView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	class ConverViewListener implements View.OnClickListener {
		ImageView checkBox;
		ImageView userFace;
		int index;

		public ConverViewListener(ImageView userFace, ImageView checkBox,
				int index) {
			this.userFace = userFace;
			this.checkBox = checkBox;
			this.index = index;
		}

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Handles a row tap. A leaf in select mode, with a fragment present, is passed to the fragment
	 * and null is returned. Any other leaf is copied into a ContactItem, that contact is opened
	 * and the item is returned. A group is expanded or collapsed and null is returned.
	 */
	public ContactItem doClick(final int position) {
		final Node n = alls.get(position);
		if (n.isLeaf()) {
			if(isSelectMode){
				if(fragment != null){
					fragment.doOtherClickForOrigan(n);
					return null;
				}
			}
			
			final ContactItem c = new ContactItem();
			c.id = n.getValue();
			c.mobile = n.getMobile();
			c.telephone = n.getTelPhone();
			c.email = n.getEmail();
			c.lastname = n.getText();
			c.dept = n.getDept();
			c.subcom = n.getSubcom();
			c.jobtitle = n.getJobtitle();
			c.msgerurl = n.getHeadUrl();
			c.manager = n.getManager();
			c.status = n.getStatus();
			c.pyName = n.getPyName();
			ActivityUtil.openAddress(mActivity, c);
			return c;
		} else {
			ExpandOrCollapse(position);
		}
		return null;
	}
	
	/**
	 * Exposes the loader that fetches avatar images for the rows.
	 */
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
