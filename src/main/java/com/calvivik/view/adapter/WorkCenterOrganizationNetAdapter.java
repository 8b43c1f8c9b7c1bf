/*
 * Builds and shows an expandable organization tree in a list. The constructor starts a background
 * request for the root organization and its direct children. On success it fills the flat list
 * alls, reveals the list and search views and sends message 100 to the supplied handler; on
 * failure it shows a toast and finishes the activity. ExpandOrCollapse fetches a node's children
 * from the same endpoint the first time it is opened, reuses the cached children after that, and
 * splices them into alls right after the clicked row. getView draws each node as a person row or
 * an organization row, and in select mode leaf clicks and select-all clicks are passed to the
 * fragment's doOtherClickForOrigan.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import com.valberen.view.fragment.OrganizationNetFragment;
import com.calvivik.view.AddCalActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Node;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.DecentralizeUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkCenterOrganizationNetAdapter extends SwipeBaseAdapter implements OnClickListener
{
	
	/**
	 * Receives message 100 once the initial tree has been loaded and shown; it may be null, in
	 * which case nothing is sent.
	 */
	private Handler mHandler;
	/**
	 * Adapter-wide switch that getView combines with each node's own hasCheckBox flag; only when
	 * both are true is the avatar area shown.
	 */
	private boolean hasCheckBox = true;
	private LayoutInflater lif;
	/**
	 * Handle returned by EMobileTask for the initial tree load started in the constructor; it is
	 * public so the owner can reach the running load.
	 */
	public  AsyncTask task;
	private Activity mActivity;
	private ImageLoader mImageLoader;
	/**
	 * Flat list of the visible nodes in display order, so a list position is also an index here.
	 * The expanded descendants of a node always follow it directly, which ExpandOrCollapse relies
	 * on when it inserts at position + 1.
	 */
	public List<Node> alls = new ArrayList<Node>();
	/**
	 * A value of -1 means no custom icon was set; getView then leaves the ivExEc image as it was.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	/**
	 * Schedule scope taken from the navigation items; when ActivityUtil.isNull reports it empty,
	 * person rows hide the create-schedule button.
	 */
	private String schdualScopeId="";
	boolean hideOrgNum = false;
	/**
	 * Only matters in select mode: when true, rows show no check images and no select-all label.
	 */
	private boolean isSingleSelecte;
	private OrganizationNetFragment fragment;
	/**
	 * When true, a leaf click goes to the fragment instead of opening a contact card, and im_check
	 * is looked up in each new row.
	 */
	private boolean isSelectMode;
	private View search_layout;
	private View listView;
	private View loadingView;
	/**
	 * Sent as the "userid" parameter with every tree request, both the root load and each
	 * expansion.
	 */
	private String userid;
	
	/**
	 * Stores the views and mode flags, reads the display settings, then starts the asynchronous
	 * root load. The adapter stays empty until that load's success callback runs.
	 */
	public WorkCenterOrganizationNetAdapter(Activity mActivity,OrganizationNetFragment fragment, Handler mHandler,View loadingView,
			View listView,View search_layout,boolean isSelectMode,boolean isSingleSelecte,String userid)
	{
		this.mHandler = mHandler;
		this.mActivity = mActivity;
		this.fragment = fragment;
		this.loadingView = loadingView;
		this.listView = listView;
		this.search_layout = search_layout;
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		this.userid = userid;
		mImageLoader = new ImageLoader(mActivity);
		lif = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		// Pixel size used as the bounds of the select-all check drawable in getView.
		imageSize = mActivity.getResources().getDimensionPixelSize(R.dimen.doc_search_image_size);
		// Reading the config is wrapped in its own try block, so a failure here only logs and does
		// not stop construction.
		try{
			if(Constants.config!=null){
				hideOrgNum = Constants.config.hideOrgNum;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// The callable builds the node list; the first callback receives that list and the second
		// receives any exception the callable throws.
		task = EMobileTask.doAsyncReturnAsyTask(mActivity, null, null
			, new Callable<List<Node>>(){

			@Override
			public List<Node> call() throws Exception
			{
				List<Node> datas = new ArrayList<Node>();
				// A server address ending in "/client.do" loses that suffix, and the HRM browser
				// plugin path is appended to the remaining base.
				String queryURL = Constants.serverAdd.replace(
			"/client.do", "")
			+ "/mobile/plugin/hrm/hrmBrowserInterface.jsp";
			BasicNameValuePair cmd = new BasicNameValuePair(
			"cmd", "getOrgTree");
			BasicNameValuePair typeground = new BasicNameValuePair(
			"type", "root");
			BasicNameValuePair useridPair = new BasicNameValuePair("userid",userid);
			// The singleton supplies the workflow context fields; the same set is sent by the
			// expansion request in ExpandOrCollapse.
			DecentralizeUtil instance = DecentralizeUtil.getInstance();
			BasicNameValuePair wfid = new BasicNameValuePair("wfid",
			instance.wfid);
			BasicNameValuePair currentnodeid = new BasicNameValuePair(
			"currentnodeid", instance.currentnodeid);
			BasicNameValuePair forwardflag = new BasicNameValuePair(
			"forwardflag", instance.forwardflag);
			BasicNameValuePair bdf_fieldid = new BasicNameValuePair(
			"bdf_fieldid", instance.bdf_fieldid);
			BasicNameValuePair bdf_viewtype = new BasicNameValuePair(
			"bdf_viewtype", instance.bdf_viewtype);
			BasicNameValuePair flowCmd = new BasicNameValuePair(
			"flowCmd", instance.cmd);
			JSONObject jsNodes = EMobileApplication.mClient
			.postAndGetJson(queryURL, cmd, typeground, useridPair,
			wfid, currentnodeid, forwardflag, bdf_fieldid,
			bdf_viewtype, flowCmd);

			// A non-empty "error" field becomes a ServerMessageException, so the error callback
			// shows the server's message and closes the screen.
			String error = ActivityUtil.getDataFromJson(jsNodes, "error");
			if (StringUtil.isNotEmpty(error)) {
				throw new ServerMessageException(error);
			}
		// The root is built from the "id" and "name" of "data". It has no checkbox and starts
		// expanded, so its children appear directly below it.
		JSONObject result = jsNodes.getJSONObject("data");
		String rootValue = ActivityUtil
				.getDataFromJson(result, "id");
		Node rootNode = new Node(ActivityUtil.getDataFromJson(result,
				"name"), rootValue);
		rootNode.setIcon(R.drawable.house);
		rootNode.setCheckBox(false);
		rootNode.setExpanded(true);
		
		datas.add(rootNode);
		
		JSONArray nodes = ActivityUtil.getArrDataFromJson(result,
				"children");
		// Each root child is an organization node: it is a company when "type" is "subcom" and
		// otherwise not. It is never a leaf, so a click expands it, and hasChild is true only when
		// "isParent" is the string "true".
		if (nodes.length() > 0) {
			for (int i = 0; i < nodes.length(); i++) {
				JSONObject module_item = nodes.getJSONObject(i);
				Node node = new Node(ActivityUtil.getDataFromJson(
						module_item, "name"), ActivityUtil
						.getDataFromJson(module_item, "id"));
				node.setCom("subcom".equals(ActivityUtil.getDataFromJson(
						module_item, "type")));
				
				node.hasChild = "true".equals(ActivityUtil.getDataFromJson(
						module_item, "isParent"));
				
				node.setCheckBox(false);
				node.setIcon(R.drawable.house);
				node.setParent(rootNode);

				// Records the root's id as this child's parent organization id.
				node.setSupSubCompanyID(rootValue);
				node.setLeaf(false);
				rootNode.add(node);
				
				// The list holds the root first and then its children in server order, which is
				// the order the rows are displayed in.
				datas.add(node);



			}
		}
			
				return datas;
			}
		}
		, new Callback<List<Node>>(){

			@Override
			public void onCallback(List<Node> result)
			{
				// Appends the loaded nodes to the adapter's list, then swaps the loading view for
				// the search bar and the list.
				alls.addAll(result);
				notifyDataSetChanged();
				if(WorkCenterOrganizationNetAdapter.this.loadingView != null){
					WorkCenterOrganizationNetAdapter.this.loadingView.setVisibility(View.INVISIBLE);
					WorkCenterOrganizationNetAdapter.this.loadingView.setAnimation(null);
				}
				if(WorkCenterOrganizationNetAdapter.this.search_layout != null){
					WorkCenterOrganizationNetAdapter.this.search_layout.setVisibility(View.VISIBLE);
				}
				if(WorkCenterOrganizationNetAdapter.this.listView != null){
					WorkCenterOrganizationNetAdapter.this.listView.setVisibility(View.VISIBLE);
				}
				if(WorkCenterOrganizationNetAdapter.this.mHandler != null){
					// Message 100 tells the owner that the tree is ready.
					WorkCenterOrganizationNetAdapter.this.mHandler.sendEmptyMessage(100);
				}
				
			}
		}
		, new Callback<Exception>(){
			

			@Override
			public void onCallback(Exception e)
			{
				// A failed initial load shows the error and finishes the activity, because the
				// screen has nothing to display.
				ExceptionWorkAndToast.ExceptionToast(mActivity, e);
				if(mActivity != null){
					mActivity.finish();
				}
			}
		});
	}
	
	private boolean isMultiChoice;
	
	/**
	 * Only stored and returned here; nothing in this adapter reads it.
	 */
	public boolean isMultiChoice(){
		
		return isMultiChoice;
	}
	
	public void setMultiChoice(boolean isMulti){
		this.isMultiChoice = isMulti;
	}

	/**
	 * 是否显示checkbox
	 * 
	 * @param mCheckBox
	 */
	public void setCheckBox(boolean mCheckBox)
	{
		hasCheckBox = mCheckBox;
	}

	/**
	 * 自定义要显示的展开或收起图标
	 * 
	 * @param expandedIcon
	 *            展开时图标
	 * @param collapsedIcon
	 *            收起时图标
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon)
	{
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * 递归获取所有的展开的子节点
	 * @param node
	 * @return
	 */
	private List<Node> getAllChildren(Node node){
		List<Node> results = new ArrayList<Node>();
		try{
			if(node.getChildren() != null){
				for(Node childNode : node.getChildren()){
					results.add(childNode);
					//递归 是展开时才进行计算
					if(!childNode.isLeaf()){
						if(childNode.isExpanded()){
							results.addAll(getAllChildren(childNode));
						}
					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return results;
	}
	
	/**
	 * 节点收缩或展开
	 * **/
	public void ExpandOrCollapse(final int position)
	{
		try{
			final Node n = alls.get(position);
			if(!n.hasChild){
				return;
			}
				if(n.isExpanded()){
					n.setExpanded(!n.isExpanded());
					notifyDataSetChanged();
					// The descendants are collected from the children's own expanded flags, so a
					// subtree that was left open is removed as a whole.
					List<Node> allChildren = getAllChildren(n);
					//刷新 listview
					alls.removeAll(allChildren);
					notifyDataSetChanged();
				}else{
					// An empty child list means this node has never been loaded, so its children
					// are requested, with the type "subcom" or "dept" and the node's id.
					if(n.getChildren() == null || n.getChildren().isEmpty()){
						EMobileTask.doAsync(mActivity, null, mActivity.getString(R.string.doc_net_request),  new Callable<ArrayList<Node>>(){

							@Override
							public ArrayList<Node> call() throws Exception
							{
								ArrayList<Node> datas = new ArrayList<Node>();
								String queryURL = Constants.serverAdd.replace("/client.do", "")
										+ "/mobile/plugin/hrm/hrmBrowserInterface.jsp";
								BasicNameValuePair cmd = new BasicNameValuePair("cmd", "getOrgTree");
								
								BasicNameValuePair typeground = new BasicNameValuePair("type", n.isCom()?"subcom":"dept");
								BasicNameValuePair pid = new BasicNameValuePair("id",
										n.getValue());
								
								BasicNameValuePair iduserid = new BasicNameValuePair("userid",WorkCenterOrganizationNetAdapter.this.userid);
								
								DecentralizeUtil instance = DecentralizeUtil.getInstance();
								BasicNameValuePair wfid = new BasicNameValuePair("wfid",
										instance.wfid);
								BasicNameValuePair currentnodeid = new BasicNameValuePair(
										"currentnodeid", instance.currentnodeid);
								BasicNameValuePair forwardflag = new BasicNameValuePair(
										"forwardflag", instance.forwardflag);
								BasicNameValuePair bdf_fieldid = new BasicNameValuePair(
										"bdf_fieldid", instance.bdf_fieldid);
								BasicNameValuePair bdf_viewtype = new BasicNameValuePair(
										"bdf_viewtype", instance.bdf_viewtype);
								BasicNameValuePair flowCmd = new BasicNameValuePair(
										"flowCmd", instance.cmd);
								JSONObject jsNodes = EMobileApplication.mClient
										.postAndGetJson(queryURL, cmd, typeground, pid,iduserid, wfid,
												currentnodeid, forwardflag, bdf_fieldid, bdf_viewtype,
												flowCmd);
								// Items whose "type" is empty are people. They are rebuilt from
								// the capitalized keys "ID" and "Name" and carry the contact
								// details used by doClick.
								JSONArray nodes = ActivityUtil.getArrDataFromJson(jsNodes, "data");
								for (int j = 0; j < nodes.length(); j++) {
									JSONObject module_item = nodes.getJSONObject(j);
									Node node = new Node(ActivityUtil.getDataFromJson(module_item, "name"),ActivityUtil.getDataFromJson(module_item, "id"));
									String type = ActivityUtil.getDataFromJson(module_item, "type");
									
									node.setParent(n);
									
									if(StringUtil.isEmpty(type)){
										String id = ActivityUtil.getDataFromJson(module_item, "ID");
										node = new Node(ActivityUtil.getDataFromJson(module_item, "Name"), id);
										node.setIcon(R.drawable.widget_dface_loading);
										node.setLeaf(true);
										node.setHeadUrl(ActivityUtil.getDataFromJson(module_item, "HeaderURL"));
										node.setPost(ActivityUtil.getDataFromJson(module_item, "title"));
										node.setMobile(ActivityUtil.getDataFromJson(module_item, "mobile"));
										node.setEmail(ActivityUtil.getDataFromJson(module_item, "email"));
										node.setTelPhone(ActivityUtil.getDataFromJson(module_item, "tel"));
										node.setDept(ActivityUtil.getDataFromJson(module_item, "DepartmentName"));
										node.setSubcom(ActivityUtil.getDataFromJson(module_item, "SubCompanyName"));
										node.setJobtitle(node.getPost());
										node.setMsgerurl(node.getHeadUrl());
										node.setManager(ActivityUtil.getDataFromJson(module_item, "managerName"));
										node.setStatus(ActivityUtil.getDataFromJson(module_item, "statusName"));
										
										// People already present in the fragment's addViews map
										// start out checked, so earlier selections stay marked
										// after loading.
										if(fragment.addViews != null){
											if(fragment.addViews.containsKey(id)){
												node.setChecked(true);
											}
										}
									}else{
										// Organization items get the same setup as the root's
										// children, with this node's id as their parent
										// organization id.
										node.setCom("subcom".equals(type));
										node.setCheckBox(false);
										node.setIcon(R.drawable.house);
									
										node.setSupSubCompanyID(n.getValue());
										node.setLeaf(false);
										node.hasChild = "true".equals(ActivityUtil.getDataFromJson(module_item, "isParent"));
									}
									
									// Adding the new node to the parent caches it, so the next
									// expansion takes the cached-children branch and makes no
									// request.
									n.add(node);
									
									datas.add(node);
								}
								
								
								return datas;
							}}
						, new Callback<ArrayList<Node>>(){

							@Override
							public void onCallback(ArrayList<Node> result)
							{
								// The node is marked expanded only on success, so a failed request
								// leaves it collapsed and a later click can try again.
								n.setExpanded(!n.isExpanded());
								notifyDataSetChanged();
								// Inserts the new rows at the position captured when the node was
								// clicked, directly after it.
								alls.addAll(position+1, result);
								notifyDataSetChanged();	
							}
						}
						, new Callback<Exception>(){

							@Override
							public void onCallback(Exception e)
							{
								ExceptionWorkAndToast.ExceptionToast(mActivity, e);
							}
						}	
						, false,true);
					}else{
						// Reinserts the cached subtree. Grandchildren that were left expanded come
						// back too, because getAllChildren follows their saved flags.
						n.setExpanded(!n.isExpanded());
						notifyDataSetChanged();
							List<Node> allChildren = getAllChildren(n);
							//刷新 listview
							alls.addAll(position+1, allChildren);
							notifyDataSetChanged();
					}
				}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		return alls.size();
	}

	@Override
	public Object getItem(int i)
	{
		return alls.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The id is simply the position, so it changes whenever rows are inserted above a node.
		return i;
	}

	class ConverViewListener implements OnClickListener
	{
		int index;
		ImageView userFace, checkBox;

		public ConverViewListener(ImageView userFace, ImageView checkBox, int index)
		{
			this.userFace = userFace;
			this.checkBox = checkBox;
			this.index = index;
		}

		@Override
		public void onClick(View arg0)
		{
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. im_check is filled only in
	 * select mode.
	 */
	public class ViewHolder
	{
		ImageView ivExEc;
		View ivExEc_helper;
		ImageView ivIcon;
		TextView round_text;
		View ivIcon_layout;
		TextView tvTextPerson;
		TextView tvTextDept;
		View fontView,help_width,send_weixin_layout,call_mobile,send_message,send_email,tail_f;
		View create_schudual,create_schudual_layout,wei_xin_qun_chat;
		TextView post,sub_count;
		ImageView im_check,send_weixin;
		TextView selected_all;
	}

	private int imageSize;
	

	/**
	 * For a leaf in select mode, the click is passed to the fragment and null is returned.
	 * Otherwise the leaf's details are copied into a ContactItem, which is opened and returned.
	 * Any non-leaf is expanded or collapsed, and null is returned.
	 */
	public ContactItem doClick(int position)
	{
		Node n = alls.get(position);
		if(n.isLeaf()){
			if(isSelectMode && fragment != null){
				fragment.doOtherClickForOrigan(n);
				return null;
			}
			
			ContactItem item = new ContactItem();
			item.id =n.getValue();
			item.mobile = n.getMobile();
			item.telephone = n.getTelPhone();
			item.email = n.getEmail();
			item.lastname = n.getText();
			item.dept = n.getDept();
			item.subcom = n.getSubcom();
			item.jobtitle = n.getJobtitle();
			item.msgerurl = n.getHeadUrl();
			item.manager = n.getManager();
			item.status = n.getStatus();
			item.pyName = n.getPyName();
			ActivityUtil.openAddress(mActivity, item);
			return item;
			
		}else{
			ExpandOrCollapse( position);
		}
		
		return null;
	}

	/**
	 * Every visibility and text is set on both branches because recycled rows keep whatever the
	 * previous node left behind.
	 */
	@Override
	public View getView(final int i, View view, ViewGroup row)
	{
		ViewHolder holder = null;
		if (view == null)
		{
			view = lif.inflate(R.layout.work_center_organization_list_item, null);
			holder = new ViewHolder();
			holder.fontView = view.findViewById(R.id.front);
			holder.help_width= view.findViewById(R.id.help_width);

			holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			holder.round_text = (TextView) view.findViewById(R.id.round_text);
			holder.ivIcon_layout = view.findViewById(R.id.ivIcon_layout);
			holder.tvTextPerson = (TextView) view.findViewById(R.id.tvTextPerson);
			holder.tvTextDept = (TextView) view.findViewById(R.id.tvTextDept);
		
			holder.ivExEc = (ImageView) view.findViewById(R.id.ivExEc);
			holder.ivExEc_helper = view.findViewById(R.id.ivExEc_helper);
			holder.tail_f = view.findViewById(R.id.tail_f);
			 
			
			holder.call_mobile = view.findViewById(R.id.call_mobile);
			holder.send_message= view.findViewById(R.id.send_message);
			holder.send_weixin= (ImageView) view.findViewById(R.id.send_weixin);
			holder.send_weixin_layout= view.findViewById(R.id.send_weixin_layout);
			holder.send_email= view.findViewById(R.id.send_email);
			holder.create_schudual = view.findViewById(R.id.create_schudual);
			holder.create_schudual_layout = view.findViewById(R.id.create_schudual_layout);
			holder.post = (TextView) view.findViewById(R.id.post);
			holder.sub_count = (TextView) view.findViewById(R.id.sub_count);
			holder.wei_xin_qun_chat = view.findViewById(R.id.wei_xin_qun_chat);
			holder.selected_all = (TextView) view.findViewById(R.id.selected_all);
			
			if(isSelectMode){
				holder.im_check = (ImageView) view.findViewById(R.id.im_check);
			}
			
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The tag is reset on each bind, so a recycled organization row does not keep
		// "userOffset2".
		holder.fontView.setTag("front");
		final Node n = alls.get(i);
		// Multi-select mode: leaves show a check image that matches their checked state, and
		// tapping the icon area passes the node to the fragment.
		if(isSelectMode && !isSingleSelecte){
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
			holder.ivIcon_layout.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					fragment.doOtherClickForOrigan(n);
				}
			});
			
			// The select-all label appears only for departments that contain people. The node is
			// stored as the label's tag so that onClick can find it.
			if(n.isDepartment && n.hasPerson){
				holder.selected_all.setVisibility(View.VISIBLE);
				holder.selected_all.setTag(n);
				Resources res =  mActivity.getResources();
				Drawable checkDrawable = res.getDrawable(n.isAllSelect?R.drawable.work_center_push_select:R.drawable.work_center_push_unselect);
				checkDrawable.setBounds(0, 0,imageSize,imageSize);
				holder.selected_all.setCompoundDrawables(checkDrawable, null, null, null);
				
				holder.selected_all.setOnClickListener(this);
				
			}else{
				holder.selected_all.setVisibility(View.GONE);
			}
		}else{
			holder.selected_all.setVisibility(View.GONE);
		}

		if(n != null){
			
			// An icon of -1 hides the icon and expander; otherwise the node's icon resource is
			// shown.
			if(n.getIcon() == -1){
				holder.ivExEc.setVisibility(View.GONE);
				holder.ivIcon_layout.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
			}else{
				holder.ivExEc.setVisibility(View.VISIBLE);
				holder.ivIcon_layout.setVisibility(View.VISIBLE);
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(n.getIcon());
			}
			
			ViewGroup.LayoutParams helps = holder.help_width.getLayoutParams();
			
			// Person rows have no indentation and show contact actions, while the job title
			// follows the config's isHidePersonTitle flag.
			if(n.isLeaf()){
				holder.wei_xin_qun_chat.setVisibility(View.GONE);
				helps.width = 0;
				holder.ivExEc.setVisibility(View.GONE);
				holder.ivExEc_helper.setVisibility(View.GONE);
				holder.tvTextPerson.setVisibility(View.VISIBLE);
				holder.tvTextPerson.setText(n.getText());
				holder.tvTextDept.setVisibility(View.GONE);
				holder.call_mobile.setVisibility(View.VISIBLE);
				holder.send_message.setVisibility(View.VISIBLE);
				holder.send_email.setVisibility(View.VISIBLE);
				holder.post.setText(n.getPost());
				if(Constants.config.isHidePersonTitle){
					holder.post.setVisibility(View.GONE);
				}else{
					holder.post.setVisibility(View.VISIBLE);
				}
				holder.sub_count.setVisibility(View.GONE);
				if(ActivityUtil.isNull(schdualScopeId)){
					holder.create_schudual_layout.setVisibility(View.GONE);
					holder.create_schudual.setVisibility(View.GONE);
				}else{
					holder.create_schudual_layout.setVisibility(View.VISIBLE);
					holder.create_schudual.setVisibility(View.VISIBLE);
					holder.create_schudual.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0)
						{
							Intent intent = new Intent(mActivity, AddCalActivity.class);
							CalInfo calInfo = new CalInfo();
							calInfo.setTouser(n.getValue());
							intent.putExtra("calInfo", calInfo);
							intent.putExtra("isAdd", true);
							intent.putExtra("scopeid", schdualScopeId);
							intent.putExtra("title",mActivity.getResources().getString(R.string.create_schedule));
							mActivity.startActivity(intent);
						}
						
					});
				}
				holder.send_weixin_layout.setVisibility(View.VISIBLE);
				holder.send_weixin.setVisibility(View.VISIBLE);
			}else{
				if(n.getParent() == null){
					holder.wei_xin_qun_chat.setVisibility(View.GONE);
				}else{
					holder.wei_xin_qun_chat.setVisibility(View.VISIBLE);
				}
				// Indentation grows with depth: getLevel() times 35 pixels, so level 2 gives a
				// width of 70.
				helps.width = n.getLevel()*35;
				holder.tvTextDept.setVisibility(View.VISIBLE);
				holder.tvTextDept.setText(n.getText());
				holder.tvTextPerson.setVisibility(View.GONE);
				holder.ivExEc.setVisibility(View.VISIBLE);
				holder.ivExEc_helper.setVisibility(View.GONE);
				holder.call_mobile.setVisibility(View.INVISIBLE);
				holder.send_message.setVisibility(View.INVISIBLE);
				holder.send_email.setVisibility(View.INVISIBLE);
				holder.sub_count.setVisibility(View.VISIBLE);
				holder.create_schudual_layout.setVisibility(View.GONE);
				holder.create_schudual.setVisibility(View.GONE);
				holder.send_weixin_layout.setVisibility(View.GONE);
				holder.send_weixin.setVisibility(View.GONE);
				// Shows the number of loaded children, for example "(3)", and nothing when none
				// are loaded yet.
				if(n.getChildCount() == 0){
					holder.sub_count.setText("");
				}else{
					holder.sub_count.setText("("+n.getChildCount()+")");
				}
				
				
				// Because && binds tighter than ||, the expanded icon is used when the node is
				// expanded, or when it is not a leaf and has nothing to load.
				if(n.isExpanded() || !n.isLeaf() && !n.hasChild){
					if(expandedIcon != -1){
						holder.ivExEc.setImageResource(expandedIcon);
					}
				}else{
					if(collapsedIcon != -1){
						holder.ivExEc.setImageResource(collapsedIcon);
					}
				}
				
				holder.fontView.setTag("userOffset2");
				holder.post.setVisibility(View.GONE);
			}
			
			// A non-empty head URL is fetched as a thumbnail through ImageLoader, using the server
			// address with "client" replaced by "downloadpic". Without one, the last two
			// characters of the name are shown instead, so "ABCD" shows "CD".
			if (n.hasCheckBox() && hasCheckBox)
			{
				if(n.getHeadUrl() != null&& n.getHeadUrl().trim().length()>0  ){
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.round_text.setVisibility(View.GONE);
					//处理头像
					String url = Constants.serverAdd.replace("client", "downloadpic")+ "?url=" + n.getHeadUrl()+"&thumbnail=1";
					mImageLoader.DisplayImage(url, holder.ivIcon, isSliding(), R.drawable.widget_dface_loading);
				} else {
					holder.ivIcon.setVisibility(View.GONE);
					holder.round_text.setVisibility(View.VISIBLE);
					String uname = n.getText();
					if(uname == null){
						uname = "";
					}
					uname = uname.length()>2 ? uname.substring(uname.length()-2, uname.length()):uname;
					holder.round_text.setText(uname);
					
				}
				
				holder.ivIcon_layout.setVisibility(View.VISIBLE);
				holder.tail_f.setVisibility(View.VISIBLE);
			} else
			{
				holder.ivIcon_layout.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
				holder.tail_f.setVisibility(View.INVISIBLE);
				
					// Row 0 holds the root, which shows the house image in the expander slot.
					if(i==0){
						holder.ivExEc.setImageResource(R.drawable.house);
						holder.ivExEc.setVisibility(View.VISIBLE);
						holder.ivExEc_helper.setVisibility(View.GONE);
					}
			}
		}
		
		
		return view;
	}

	/**
	 * Handles the select-all label. It flips the department's isAllSelect flag, then passes to the
	 * fragment each direct leaf child whose checked state differs from the new target. For
	 * example, selecting all with three children of which one is checked forwards the other two.
	 * Organization children are skipped, and exceptions are only logged.
	 */
	@Override
	public void onClick(View v)
	{
		
		try{
			if(v != null && v.getTag() != null && fragment != null){
				
				Node n = (Node) v.getTag();
				
				n.isAllSelect = !n.isAllSelect;
				for(Node temp:n.getChildren()){
					if(n.isAllSelect){
						if(temp.isLeaf()){
							if(!temp.isChecked()){
								fragment.doOtherClickForOrigan(temp);
							}
						}
					}else{
						if(temp.isLeaf()){
							if(temp.isChecked()){
								fragment.doOtherClickForOrigan(temp);
							}
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	private List<String> subIds = new LinkedList<String>();
	/**
	 * Shows the no_selected_people toast for message 0 and the group_over toast for message 1, and
	 * ignores any other message.
	 */
	final Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				switch (msg.what)
				{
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
	private List<String> departIds = new LinkedList<String>();
}
