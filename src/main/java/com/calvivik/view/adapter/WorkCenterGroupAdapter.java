/*
 * Builds a contact tree from local database queries on a background task and shows it as a
 * collapsible list. The tree is a fixed head node, one node per group and one leaf per member.
 * allsCache holds every node in build order, and alls holds the visible subset that getCount,
 * getItem, getView and doClick index into. The constructor starts Org, whose doInBackground fills
 * allsCache; onPostExecute then calls setExpandLevel(1), reveals the list views and sends message
 * 100 to the caller's handler. Taps arrive through doClick, which opens a contact, hands the leaf
 * to the fragment in select mode, or toggles a group via ExpandOrCollapse. In multi-select mode a
 * group's select-all label forwards the children to the fragment through onClick.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberen.view.fragment.GroupFragment;
import com.calvivik.view.AddCalActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Node;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SelectPeopleFilterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class WorkCenterGroupAdapter extends SwipeBaseAdapter implements OnClickListener{

	private LayoutInflater lif;			// 布局装载器对象
	/**
	 * Only stored and returned through the accessors below; nothing else in this adapter branches
	 * on it.
	 */
	private boolean isMultiChoice;

	/**
	 * Filled once by hrTreeData in build order: the head node, then each group immediately
	 * followed by its members. Display order in alls follows this order.
	 */
	private List<Node> allsCache = new ArrayList<Node>();// 包含不显示的节点(被折叠的节点)

	/**
	 * Rebuilt wholesale by filterNode or setExpandLevel, so a position handed out before a rebuild
	 * may point at a different node afterwards.
	 */
	private List<Node> alls = new ArrayList<Node>();// 最终显示的节点

	/**
	 * A value of -1 means unset, and getView then leaves the row's expand/collapse image as it
	 * was.
	 */
	private int expandedIcon = -1;// 展开节点的图标
	private int collapsedIcon = -1;// 折叠节点的图标
	
	private ImageLoader mImageLoader;
	private Activity mActivity;
	private GroupFragment fragment;
	//是作为选择器的
	private boolean isSelectMode;
	
	/**
	 * The caller's handler, told with message 100 when loading ends; may be null.
	 */
	private Handler mHandler;
    
    private View loadingView;
    private View listView;
	private View search_layout;
	private boolean isSingleSelecte;
	/**
	 * Read from EMobileApplication.navItems in the constructor; an empty value hides the
	 * create-schedule button on member rows.
	 */
	private String schdualScopeId="";

	// 0: 未选择人员提示, 1: 群组人数已满提示
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					ActivityUtil.DisplayToast(mActivity, mActivity.getString(R.string.no_selected_people));
					break;
				case 1:
					ActivityUtil.DisplayToast(mActivity, mActivity.getString(R.string.group_over));
					break;
				}
			}
		}
	};

	/**
	 * Pixel size used as the bounds of the select-all drawable, since setCompoundDrawables draws
	 * nothing for a drawable without bounds.
	 */
	private int imageSize;
    
	/**
	 * Any of the three views and the handler may be null; each is null-checked before use in
	 * Org.onPostExecute. Loading starts here, so the list stays empty (getCount returns 0) until
	 * the background task finishes.
	 */
	public WorkCenterGroupAdapter(Activity mActivity,GroupFragment fragment,Handler handler,View loadingView,View listView,View search_layout,boolean isSelectMode,boolean isSingleSelecte){
		this.mHandler = handler;
		this.mActivity = mActivity;
		this.fragment = fragment;
		this.loadingView = loadingView;
		this.listView = listView;
		this.search_layout = search_layout;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		mImageLoader = new ImageLoader(mActivity);
		lif = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		// 获取图片大小
		imageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.doc_search_image_size);
		// Started last, after schdualScopeId and imageSize are set, because getView reads both
		// once rows appear.
		new Org().execute();
	}
	
	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	/**
	 * Runs on the background thread from Org and only appends to allsCache without clearing it, so
	 * each further call would add a second copy of the tree.
	 */
	private void hrTreeData() {
		ArrayList<WorkCenterBean> hrgdb = SQLTransaction.getInstance()
				.queryHrmGroupForAddress();

		// The head node has value "-1", no checkbox and the head flag; getView paints head rows
		// with the common_bg colour.
		Node hroot = new Node("公用组", "-1");
		hroot.setIcon(R.drawable.common_group_head);
		hroot.setHead(true);
		hroot.setCheckBox(false);
		allsCache.add(hroot);

		if (hrgdb != null) {
			if (!hrgdb.isEmpty()) {
				// The head's count is the number of groups, unfiltered, while each group's count
				// below counts only the members that pass the filters.
				hroot.setChildCount(hrgdb.size());

				// The name filter is read once for the whole build, so changing it later needs a
				// fresh adapter.
				String lastname = SelectPeopleFilterManager.getInstance().getLastname();
				
				for (int i = 0; i < hrgdb.size(); i++) {
					final WorkCenterBean hrm = hrgdb.get(i);
					Node hrg = new Node(hrm.getName(), hrm.getIndex() + "");
					hrg.setCheckBox(false);

					hrg.setParent(hroot);
					hroot.add(hrg);
					allsCache.add(hrg);

					// Counts only the members kept, so a group with five database rows of which
					// two pass the filters shows "(2)".
					int childCount = 0;

					ArrayList<Map<String, String>> list_rs = HrmResourceDAO
							.getInstance().queryHrmResourceByGroup(
									hrm.getIndex() + "");
					if (list_rs != null) {
						for (int j = 0; j < list_rs.size(); j++) {
							
							// A member is kept only if both filter checks pass and, when a
							// lastname filter is set, its Name contains that text.
							if(SelectPeopleFilterManager.getInstance().canShowSub(list_rs.get(j).get("ID")) && SelectPeopleFilterManager.getInstance().canShowDepart(list_rs.get(j).get("ID"))) {
								if(ActivityUtil.isNull(lastname) || list_rs.get(j).get("Name").contains(lastname)) {
									childCount++;
									
									// Row text is Name, a space, then zhName; the avatar fallback
									// in getView takes the last two characters of this combined
									// string.
									Node rn = new Node(list_rs.get(j).get("Name") + " " +list_rs.get(j).get("zhName"),list_rs.get(j).get("ID"));
									rn.setIcon(R.drawable.widget_dface_loading);
									rn.setParent(hrg);
									rn.setChecked(false);
									// Marking the member as a leaf makes doClick open or select it
									// instead of toggling, and makes getView draw a person row.
									rn.setLeaf(true); // 人员没有子节点
									rn.setHeadUrl(list_rs.get(j).get("HeaderURL"));
									rn.setPost(list_rs.get(j).get("title"));
									rn.setMobile(list_rs.get(j).get("mobile"));
									rn.setEmail(list_rs.get(j).get("email"));
									rn.setTelPhone(list_rs.get(j).get("tel"));
									rn.setDept(list_rs.get(j).get("DepartmentName"));
									rn.setSubcom(list_rs.get(j).get("SubCompanyName"));
									rn.setJobtitle(list_rs.get(j).get("title"));
									rn.setMsgerurl(list_rs.get(j).get("HeaderURL"));
									rn.setManager(list_rs.get(j).get("managerName"));
									rn.setStatus(list_rs.get(j).get("statusName"));
									rn.setPyName(list_rs.get(j).get("PYName"));
									
									hrg.add(rn);
									allsCache.add(rn);
								}
							}
						}
					}
					hrg.setChildCount(childCount);
				}
			}
		}
	}
	
	/**
	 * Scans allsCache rather than alls, so checked members hidden inside a collapsed group are
	 * still returned.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> result = new ArrayList<Node>();
		
		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (node.isChecked()) {
				result.add(node);
			}
		}
		return result;
	}
	
	// 过滤不展示的节点
	private void filterNode() {
		alls.clear();

		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (!node.isParentCollapsed() || node.isRoot()) {
				alls.add(node);
			}
		}
	}
	
	// 设置展开的级别
	public void setExpandLevel(int level) {
		alls.clear();

		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (node.getLevel() <= level) {
				if (node.getLevel() < level) {
					node.setExpanded(true);
				} else {
					node.setExpanded(false);
				}
				alls.add(node);
			}
		}
		// Required because alls was replaced; without it the ListView keeps reading the old count.
		notifyDataSetChanged(); // 这一句千万不能漏了
	}

	// 设置打开关闭的ICON
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	// 展开或关闭某一节点
	public void ExpandOrCollapse(int position) {
		Node n = alls.get(position);
		if (n != null) {
			if (!n.isLeaf()) {
				n.setExpanded(!n.isExpanded());
				// Toggling only flips the flag, so alls must be refiltered for the children to
				// appear or disappear.
				filterNode(); // 每次进行开或闭操作后，都要再次过滤
				notifyDataSetChanged();
			}
		}
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int position) {
		return alls.get(position);
	}

	/**
	 * The id is the position, so ids shift whenever alls is refiltered.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the built ContactItem only when a leaf is opened outside select mode; selecting a
	 * leaf or toggling a group returns null.
	 */
	public ContactItem doClick(int position){
		Node node = alls.get(position);
		if (node.isLeaf()) {
			// Select mode without a fragment falls through to opening the contact as in normal
			// mode.
			if (isSelectMode && fragment!=null) {
				fragment.doOtherClickForOrigan(node);
			} else {
				ContactItem item = new ContactItem();
				item.id = node.getValue();
				item.mobile = node.getMobile();
				item.telephone = node.getTelPhone();
				item.email = node.getEmail();
				item.lastname = node.getText();
				item.dept = node.getDept();
				item.subcom = node.getSubcom();
				item.jobtitle = node.getJobtitle();
				item.msgerurl = node.getHeadUrl();
				item.manager = node.getManager();
				item.status = node.getStatus();
				item.pyName = node.getPyName();

				ActivityUtil.openAddress(mActivity, item);
				return item;
			}
		} else {
			ExpandOrCollapse(position);
		}
		return null;
	}
	
	/**
	 * Background loader: builds the tree off the UI thread, then publishes it and switches the UI
	 * from loading to list on the UI thread.
	 */
	class Org extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			hrTreeData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Builds alls from the finished tree and notifies the list in one step.
			setExpandLevel(1);

			if (loadingView != null) {
				loadingView.setVisibility(View.INVISIBLE);
				loadingView.setAnimation(null);
			}

			if (search_layout != null) {
				search_layout.setVisibility(View.VISIBLE);
			}

			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			if(mHandler != null) {
				// Message 100 tells the owner that the tree is loaded and visible.
				mHandler.sendEmptyMessage(100);
			}
		}
	}

    /**
     * Caches a row's child views. im_check is looked up only in select mode, and getView reads it
     * only in multi-select mode.
     */
    public class ViewHolder {

		View fontView;
		View help_width;
		ImageView ivIcon;
		TextView round_text;
		View ivIcon_layout;
		TextView tvTextPerson;
		TextView tvTextDept;
		ImageView ivExEc;
		View view_help;
		View ivExEc_helper;
		View tail_f;
		View call_mobile;
		View send_message;
		ImageView send_weixin;
		View send_weixin_layout;
		View send_email;
		View create_schudual;
		View create_schudual_layout;
		TextView post;
		TextView sub_count;
		View wei_xin_qun_chat;
		ImageView im_check;//多选时的选择框
		TextView selected_all;//全选
    }
    
    class ConverViewListener implements OnClickListener
    {
        ImageView userFace;
        ImageView checkBox;
        int index;
        
        public ConverViewListener(ImageView userFace, ImageView checkBox, int index)
        {
            this.userFace = userFace;
            this.checkBox = checkBox;
            this.index = index;
        }

		@Override
		public void onClick(View v) {
		}
    }

	/**
	 * Handles taps on a group's select-all label, whose tag is the group node set in getView.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v != null && v.getTag()!= null) {
				if (fragment != null) {
					Node n1 = (Node) v.getTag();
					if (!n1.isAllSelect) {
						n1.isAllSelect = true;
					} else {
						n1.isAllSelect = false;
					}
					
					// A collapsed group is expanded first so the children being selected become
					// visible.
					if (!n1.isExpanded()) {// 设置展开
						n1.setExpanded(n1.isExpanded() ? false : true);
						filterNode(); // 每次进行开或闭操作后，都要再次过滤
						notifyDataSetChanged();
					}
					// Only children whose checked state differs from the new flag are passed to
					// the fragment; with the flag now true and children checked, unchecked and
					// checked, only the second child is passed.
					List<Node> children = n1.getChildren();
					for (Node n : children) {
						if (n1.isAllSelect && !n.isChecked()) {
							fragment.doOtherClickForOrigan(n);
						} else if (!n1.isAllSelect && n.isChecked()){
							fragment.doOtherClickForOrigan(n);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
    
    /**
     * Binds one row: person rows get contact actions, group rows get indentation, child count and
     * an expand icon. Every visibility is set on each bind because recycled rows keep the previous
     * row's state.
     */
    @SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		final Node n;

    	if(convertView == null) {
			convertView = lif.inflate(R.layout.work_center_organization_list_item, null);
			holder = new ViewHolder();

			holder.fontView = convertView.findViewById(R.id.front);

			holder.help_width = convertView.findViewById(R.id.help_width);

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.round_text = (TextView) convertView.findViewById(R.id.round_text);
			holder.ivIcon_layout = convertView.findViewById(R.id.ivIcon_layout);

			holder.tvTextPerson = (TextView) convertView.findViewById(R.id.tvTextPerson);

			holder.tvTextDept = (TextView) convertView.findViewById(R.id.tvTextDept);

			holder.ivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
			holder.view_help = convertView.findViewById(R.id.view_help);
			holder.ivExEc_helper = convertView.findViewById(R.id.ivExEc_helper);

			holder.tail_f = convertView.findViewById(R.id.tail_f);
			holder.call_mobile = convertView.findViewById(R.id.call_mobile);
			holder.send_message = convertView.findViewById(R.id.send_message);
			holder.send_weixin = (ImageView) convertView.findViewById(R.id.send_weixin);
			holder.send_weixin_layout = convertView.findViewById(R.id.send_weixin_layout);
			holder.send_email = convertView.findViewById(R.id.send_email);
			holder.create_schudual = convertView.findViewById(R.id.create_schudual);
			holder.create_schudual_layout = convertView.findViewById(R.id.create_schudual_layout);
			holder.post = (TextView) convertView.findViewById(R.id.post);
			holder.sub_count = (TextView) convertView.findViewById(R.id.sub_count);
			holder.wei_xin_qun_chat = convertView.findViewById(R.id.wei_xin_qun_chat);
			holder.selected_all = (TextView) convertView.findViewById(R.id.selected_all);
			if(isSelectMode){
				holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
			}

			convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder)convertView.getTag();
    	}

		// Reset on each bind because group rows overwrite this tag with "userOffset2" and a
		// recycled row would otherwise keep it.
		holder.fontView.setTag("front");
		
		n = alls.get(position);
		
		// Checkboxes and select-all appear only when selecting several people; single-select and
		// normal mode hide select-all.
		if(isSelectMode&&!isSingleSelecte){
			//选择人的头部选择框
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
			// Tapping the avatar area passes the node to the fragment, for groups as well as
			// members.
			holder.ivIcon_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.doOtherClickForOrigan(n);
				}
			});

			// Select-all is offered only on non-head groups that have at least one child.
			if(!n.isLeaf() && !n.isHead()
					&& n.getChildren() != null && !n.getChildren().isEmpty()) { //节点才有全选
				holder.selected_all.setVisibility(View.VISIBLE);
				holder.selected_all.setTag(n);
				// The icon reflects the group's isAllSelect flag, which onClick flips.
				int resId = !n.isAllSelect ? R.drawable.work_center_push_unselect : R.drawable.work_center_push_select;
				Drawable drawable = mActivity.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, imageSize, imageSize);
				holder.selected_all.setCompoundDrawables(drawable, null, null, null);

				holder.selected_all.setOnClickListener(this);
			} else {
				holder.selected_all.setVisibility(View.GONE);
			}
		} else {
			holder.selected_all.setVisibility(View.GONE);
		}
		

		if (n != null) {

			// An icon of -1 hides the icon area; later branches may show parts of it again.
			if (n.getIcon() == -1) {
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

			// 设置缩进FontIcon
			ViewGroup.LayoutParams params =  holder.help_width.getLayoutParams();
			if (n.isLeaf()) {
				holder.wei_xin_qun_chat.setVisibility(View.GONE);
				params.width = 0;

				holder.ivExEc.setVisibility(View.GONE);
				holder.ivExEc_helper.setVisibility(View.GONE);
				holder.tvTextPerson.setVisibility(View.VISIBLE);
				holder.tvTextPerson.setText(n.getText());

				holder.tvTextDept.setVisibility(View.GONE);

				holder.call_mobile.setVisibility(View.VISIBLE);
				holder.send_message.setVisibility(View.VISIBLE);
				holder.send_email.setVisibility(View.VISIBLE);
				holder.post.setVisibility(View.VISIBLE);
				holder.post.setText(n.getPost());
				holder.sub_count.setVisibility(View.GONE);

				holder.call_mobile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.callTel(mActivity, n.getMobile(), mActivity
								.getResources().getString(R.string.no_cellphone));
					}
				});
				holder.send_message.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtil.sendMsg(mActivity, n.getMobile(), mActivity
								.getResources().getString(R.string.no_cellphone));
					}
				});
				holder.send_email.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityUtil.sendEmail(mActivity, n.getEmail(), mActivity
								.getResources().getString(R.string.no_email));
					}
				});
				// The schedule button exists only when a scope id was found; its intent carries
				// the member as touser together with that scope id.
				if(ActivityUtil.isNull(schdualScopeId)) {
					holder.create_schudual_layout.setVisibility(View.GONE);
					holder.create_schudual.setVisibility(View.GONE);
				} else {
					holder.create_schudual_layout.setVisibility(View.VISIBLE);
					holder.create_schudual.setVisibility(View.VISIBLE);
					holder.create_schudual.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity, AddCalActivity.class);
							CalInfo cl = new CalInfo();
							cl.setTouser(n.getValue());
							intent.putExtra("calInfo", cl);
							intent.putExtra("isAdd", true);
							intent.putExtra("scopeid", schdualScopeId);
							intent.putExtra("title",  mActivity
										.getResources().getString(R.string.create_schedule));
							mActivity.startActivity(intent);
						}
					});
				}
				holder.send_weixin_layout.setVisibility(View.VISIBLE);
				holder.send_weixin.setVisibility(View.VISIBLE);
				holder.send_weixin_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Looks the member up on a background task; a non-null result opens a chat
						// with its ID and Name, while a null result or an exception falls back to
						// the node's own value and text.
						EMobileTask.doAsync(mActivity, null, mActivity.getString(R.string.loading), new Callable<Map<String, String>>() {
							@Override
							public Map<String, String> call() throws Exception {
								return ActivityUtil.getZhuCiIdByUserid(n.getValue());
							}
						}, new Callback<Map<String, String>>() {
							@Override
							public void onCallback(Map<String, String> putParamMap) {
								if(putParamMap != null) {
									ActivityUtil.openSingleChat(mActivity, putParamMap.get("ID"), putParamMap.get("Name"));
								} else {
									ActivityUtil.openSingleChat(mActivity, n.getValue(), n.getText());
								}
							}
						}, new Callback<Exception>() {
							@Override
							public void onCallback(Exception putParamMap) {
								ActivityUtil.openSingleChat(mActivity, n.getValue(), n.getText());
							}
						},false,true);
					}
				});
			} else {
				// The head node has no parent, so only group rows get this button, and its click
				// does nothing.
				if(n.getParent() == null) {
					holder.wei_xin_qun_chat.setVisibility(View.GONE);
				} else {
					holder.wei_xin_qun_chat.setVisibility(View.VISIBLE);
					holder.wei_xin_qun_chat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 暂无操作
						}
					});
				}
				params.width = n.getLevel() * 35;

				holder.tvTextDept.setVisibility(View.VISIBLE);
				holder.tvTextDept.setText(n.getText());

				holder.tvTextPerson.setVisibility(View.GONE);

				holder.ivExEc.setVisibility(View.VISIBLE);
				holder.ivExEc_helper.setVisibility(View.INVISIBLE);

				holder.call_mobile.setVisibility(View.INVISIBLE);
				holder.send_message.setVisibility(View.INVISIBLE);
				holder.send_email.setVisibility(View.INVISIBLE);
				holder.sub_count.setVisibility(View.VISIBLE);
				holder.create_schudual_layout.setVisibility(View.GONE);
				holder.create_schudual.setVisibility(View.GONE);
				holder.send_weixin_layout.setVisibility(View.GONE);
				holder.send_weixin.setVisibility(View.GONE);
				// Shows the filtered member count from hrTreeData for groups and the group count
				// for the head.
				holder.sub_count.setText("(" + n.getChildCount() + ")");

				// A group with no icon of its own shows the configured expanded or collapsed
				// image; if that image is unset the old image stays.
				if (n.getIcon() == -1) {
					if (n.isExpanded()) {
						if (expandedIcon != -1) {
							holder.ivExEc.setImageResource(expandedIcon);
						}
					} else {
						if (collapsedIcon != -1) {
							holder.ivExEc.setImageResource(collapsedIcon);
						}
					}
				} else {
					holder.ivExEc.setImageResource(n.getIcon());
				}

				holder.fontView.setTag("userOffset2");
				holder.post.setVisibility(View.GONE);
			}

			// Rows with a checkbox show an avatar: the remote image when headUrl is non-blank,
			// otherwise the last two characters of the text, so "Ann Lee" shows "ee".
			if (n.hasCheckBox()) {
				if(n.getHeadUrl() != null && n.getHeadUrl().trim().length()>0) {
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.round_text.setVisibility(View.GONE);
					// Derives the picture URL from Constants.serverAdd by replacing "client" with
					// "downloadpic", then appends the head URL and thumbnail=1.
					String url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + n.getHeadUrl() + "&thumbnail=1";
					mImageLoader.DisplayImage(url, holder.ivIcon, isSliding(),
							R.drawable.widget_dface_loading);
				} else {
					holder.ivIcon.setVisibility(View.GONE);
					holder.round_text.setVisibility(View.VISIBLE);
					String name = n.getText() == null? "":n.getText();
					if(name.length() > 2) {
						name = name.substring(name.length() - 2, name.length());
					}
					holder.round_text.setText(name);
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

		// Head rows get the common_bg background and all other rows white, set every time so
		// recycled rows do not keep the wrong colour.
		if (n.isHead()) {
			holder.fontView.setBackgroundColor(mActivity.getResources().getColor(R.color.common_bg));
		} else {
			holder.fontView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		}

        return convertView;
    }
}
