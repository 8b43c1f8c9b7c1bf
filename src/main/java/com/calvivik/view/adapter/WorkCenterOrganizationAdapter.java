/*
 * Backs a list view that shows an organization tree of departments and people, with call, message,
 * mail, chat and schedule actions on each row. The full tree is kept as one flattened list,
 * allsCache, in display order. The visible rows, alls, are rebuilt from it each time a branch
 * opens or closes. The root levels load when the adapter is constructed. A department's people are
 * fetched the first time it is expanded and are inserted into allsCache right after the
 * department. In select mode, rows and each department's "select all" toggle pass people to the
 * owning fragment, which tracks the checked state.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.valberen.view.fragment.OrganizationFragment;
import com.calvivik.view.AddCalActivity;
import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Node;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.constant.HrmOrganizationCache;
import com.calvivik.view.rx.HrmOrganizationRootTreeFunction;
import com.calvivik.view.rx.HrmOrganizationSubTreeFunction;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.reactivestreams.Publisher;

public class WorkCenterOrganizationAdapter extends SwipeBaseAdapter implements OnClickListener {

	/**
	 * The hosting activity, used for inflating rows, reading resources, showing toasts and
	 * starting activities.
	 */
	private Activity context = null;
	private LayoutInflater lif;

	/**
	 * Static, so code outside this adapter can reach the whole tree. Each constructor call
	 * replaces it with a fresh list, so the most recently built adapter owns it.
	 */
	public static List<Node> allsCache = new ArrayList<Node>();
	/**
	 * Rows currently shown; getCount, getItem and getView all index into this list, not into
	 * allsCache.
	 */
	private List<Node> alls = new ArrayList<Node>();

	/**
	 * Only stored and exposed through its getter and setter; nothing in this adapter reads it.
	 */
	private boolean isMultiChoice = false;

	/**
	 * Combined with each node's own hasCheckBox flag to decide whether a row shows an avatar or
	 * the house/indent style.
	 */
	private boolean hasCheckBox = true;

	/**
	 * Pixel size used as the bounds of the select-all check drawable, so it is not drawn at its
	 * intrinsic size.
	 */
	private int imageSize;

	/**
	 * A value of -1 means no icon was set with setExpandedCollapsedIcon, and getView then leaves
	 * the expand indicator's image untouched.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	private View loadingView;
	private View listView;
	private View search_layout;

	private Handler mHandler;

	private boolean isSelectMode;
	private boolean isSingleSelecte;

	private ImageLoader mImageLoader;

	private OrganizationFragment fragment;

	/**
	 * An empty or null value hides the create-schedule action on every person row.
	 */
	private String schdualScopeId = "";

	/**
	 * Builds the adapter and immediately starts the asynchronous root load, so the loading, list
	 * and search views passed here should already be laid out.
	 */
	public WorkCenterOrganizationAdapter(Activity context, OrganizationFragment fragment, Handler mHandler, View loadingView, View listView, View search_layout,
			boolean isSelectMode, boolean isSingleSelecte) {
		this.mHandler = mHandler;
		
		this.context = context;
		this.fragment = fragment;
		
		this.loadingView = loadingView;
		this.listView = listView;
		this.search_layout = search_layout;
		
		this.isSelectMode = isSelectMode;
		this.isSingleSelecte = isSingleSelecte;
		// Resets the shared tree before the root load fills it, so nodes from an earlier adapter
		// are not mixed in.
		allsCache = new ArrayList<Node>();
		
		mImageLoader = new ImageLoader(this.context);

		lif = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Read once here; later changes to the navigation items do not affect rows until a new
		// adapter is built.
		schdualScopeId = CalUtil.getSceduleScopeId(EMobileApplication.navItems);
		
		this.imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.doc_search_image_size);

		loadTreeData();
	}
	/**
	 * Wraps the text in a one-item Flowable observed on the main thread, so the toast shows on the
	 * main thread even when the caller runs on a worker thread.
	 */
	private void showMessageOnMainThread(final String msg) {
		Flowable.just(msg)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CommonSubscriber<String>(){
					@Override
					public void onNext(String s) {
						ActivityUtil.DisplayToast(context, msg);
					}
				});
	}
	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	/**
	 * Requests the organizations under "-1" and hands allsCache to the root tree function. On each
	 * result, it runs on the main thread to show levels up to 1, hide the spinner, show the list
	 * and search bar, and send message 100 to the handler. On failure, the fragment closes with
	 * the error message.
	 */
	private void loadTreeData() {
		HrmOrganizationCache.getOrganizations("-1")
				.concatMap(new HrmOrganizationRootTreeFunction(allsCache))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CommonSubscriber<Integer>(){
					@Override
					public void onNext(Integer i) {
						setExpandLevel(1);

						if (loadingView != null) {
							loadingView.setVisibility(View.INVISIBLE);
							loadingView.setAnimation(null);
						}
						if(search_layout != null){
							search_layout.setVisibility(View.VISIBLE);
						}
						if (listView != null) {
							listView.setVisibility(View.VISIBLE);
						}
						if(mHandler != null){
							mHandler.sendEmptyMessage(100);
						}
					}
					@Override
					protected void onFailure(String url,
							String msg) {
						super.onFailure(url, msg);
						fragment.finishAfter2SWithMsg(msg);
					}
				});
	}

	/**
	 * Toggles a department row. A department that already has children, or is already open, just
	 * flips its expanded flag and refilters. Otherwise its people are fetched once, and the
	 * loading flag stops repeated taps from starting a second request while one is pending.
	 */
	private void loadSubTreeData(final Node parent) {
		if (parent.getChildren().size() > 0 || parent.isExpanded()) {
			parent.setExpanded(!parent.isExpanded());
			filterNode();
			notifyDataSetChanged();
		} else {
			if(!parent.isLoadingChildren()){
				parent.setLoadingChildren(true);
				HrmOrganizationCache.getOrganizations(parent.getValue())
						.concatMap(new HrmOrganizationSubTreeFunction(allsCache, parent))
						.concatMap(new Function<List<Map<String, String>>, Publisher<Integer>>() {
							// Counts the emissions of this request, so the first result is treated
							// as the initial load and any later one as a refresh.
							private int count = 0;
							@Override
							public Publisher<Integer> apply(List<Map<String, String>> arg0) {
								// Sets the people flag and the count shown as "(n)" on the row
								// from the size of each result, including an empty one.
								parent.setHavePeople(arg0.size() > 0);
								parent.setChildCount(arg0.size());
								// The inserts start just after the parent's position. For example,
								// with the parent at index 4 and two people, index 4 places the
								// first at 5, then index 5 places the second at 6, keeping the
								// service's order.
								int index = allsCache.indexOf(parent);
								// first emission adds the people; later ones refresh existing nodes and add new ones
								if(count ++ == 0){
									for (Map<String, String> personMap : arg0) {
										addPeople(parent, index, personMap);
										index ++;
									}
									return Flowable.just(1);
								}else{
									// A refresh matches people by ID against the existing
									// children. Matching ones are updated in place, and unmatched
									// ones are inserted as new nodes.
									List<Node> existChildren = parent.getChildren();
									for (Map<String, String> personMap : arg0) {
										boolean contained = false;
										for (Node existChild : existChildren) {
											if(existChild.getValue().contentEquals(personMap.get("ID"))){
												contained = true;
												resetPeopleNode(existChild, personMap);
												break;
											}
										}
										if(!contained){
											addPeople(parent, index, personMap);
											index ++;
										}
									}
								}
								// A refresh returns 0, so the subscriber refilters without
								// flipping the expanded state that the first load set.
								return Flowable.just(0);
							}
						})
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new CommonSubscriber<Integer>(3L){
								@Override
								public void onNext(Integer integer) {
									// Only the first load (1) opens the branch; toggling on later
									// emissions would close it again.
									if(integer == 1){
										parent.setExpanded(!parent.isExpanded());
									}
									filterNode();
									notifyDataSetChanged();
									// The flag is cleared only after the rows are refreshed, so
									// the department can be tapped again.
									parent.setLoadingChildren(false);
								}
								@Override
								protected void onFailure(String url, String msg) {
									super.onFailure(url, msg);
									fragment.finishAfter2SWithMsg(msg);
									// The flag is cleared on failure as well, otherwise the
									// department could never retry loading.
									parent.setLoadingChildren(false);
								}
							});
			}
		}
	}

	/**
	 * Creates a leaf node for one person, links it to the parent, and places it in allsCache. When
	 * pos is 0, or the parent is the last entry, the person is appended at the end instead of
	 * being inserted at pos + 1.
	 */
	private void addPeople(final Node parent, int pos, final Map<String, String> personMap) {
		Node people = new Node("", personMap.get("ID"));
		resetPeopleNode(people, personMap);
		people.setParent(parent);
		if(pos > 0 && pos < allsCache.size() - 1){
			allsCache.add(pos + 1, people);
		}else{
			allsCache.add(people);
		}
		parent.add(people);
	}

	private void resetPeopleNode(Node people, Map<String, String> personMap) {
		// The row text is "Name zhName" when Name is non-empty, for example "Lee" and "Ming" give
		// "Lee Ming". Otherwise it is zhName alone.
		people.setText(TextUtils.isEmpty(personMap.get("Name")) ? personMap.get("zhName") : (personMap.get("Name")) + " " + personMap.get("zhName"));
		people.setIcon(R.drawable.widget_dface_loading);
		// A person starts checked only when the "selected" field is exactly "1"; a missing field
		// leaves it unchecked.
		people.setChecked("1".equals(personMap.get("selected")));
		people.setLeaf(true);
		people.setHeadUrl(personMap.get("HeaderURL"));
		people.setPost(personMap.get("title"));
		people.setMobile(personMap.get("mobile"));
		people.setEmail(personMap.get("email"));
		people.setTelPhone(personMap.get("tel"));
		people.setDept(personMap.get("DepartmentName"));
		people.setSubcom(personMap.get("SubCompanyName"));
		people.setJobtitle(personMap.get("title"));
		people.setMsgerurl(personMap.get("HeaderURL"));
		people.setManager(personMap.get("managerName"));
		people.setStatus(personMap.get("statusName"));
		people.setPyName(personMap.get("PYName"));
	}

	/**
	 * Scans allsCache rather than the visible rows, so checked people inside collapsed departments
	 * are included as well.
	 */
	public List<Node> getSeletedNodes() {
		List<Node> selectedNodes = new ArrayList<Node>();

		for (int i = 0; i < allsCache.size(); i++) {
			Node person = allsCache.get(i);
			if (person.isChecked())
				selectedNodes.add(person);
		}

		return selectedNodes;
	}

	/**
	 * Rebuilds the visible rows in allsCache order, keeping root nodes and every node whose
	 * Node.isParentCollapsed check returns false. Callers must call notifyDataSetChanged
	 * afterwards.
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node node = allsCache.get(i);
			if (!node.isParentCollapsed() || node.isRoot())
				alls.add(node);
		}
	}

	/**
	 * Shows every node at or above the given depth: shallower nodes are marked expanded, nodes at
	 * the depth are marked collapsed, and deeper nodes are dropped. For example, with level 1,
	 * level-0 nodes are expanded, level-1 nodes show collapsed, and level-2 nodes are hidden.
	 */
	public void setExpandLevel(int level) {
		alls.clear();

		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);

				alls.add(n);
			}
		}
		notifyDataSetChanged();
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expanded, int collapsed) {
		this.expandedIcon = expanded;
		this.collapsedIcon = collapsed;
	}

	/**
	 * Leaf rows are ignored; only department rows go through loadSubTreeData.
	 */
	public void expandOrCollapse(int position) {
		Node n = alls.get(position);

		if (n != null) {
			if (!n.isLeaf()) {
				loadSubTreeData(n);
			}
		}
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int i) {
		return alls.get(i);
	}

	/**
	 * The row position doubles as its id, so ids change whenever rows above are expanded or
	 * collapsed.
	 */
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Binds one row from alls. Recycled rows keep the visibility and listeners of their last use,
	 * so each branch below sets every view it depends on.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = lif.inflate(R.layout.work_center_organization_list_item, null);
			holder = new ViewHolder();

			holder.fontView = (View) convertView.findViewById(R.id.front);
			holder.help_width = convertView.findViewById(R.id.help_width);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.round_text = (TextView) convertView.findViewById(R.id.round_text);
			holder.ivIcon_layout = convertView.findViewById(R.id.ivIcon_layout);
			holder.tvTextPerson = (TextView) convertView.findViewById(R.id.tvTextPerson);
			holder.tvTextDept = (TextView) convertView.findViewById(R.id.tvTextDept);
			holder.ivExEc = (ImageView) convertView.findViewById(R.id.ivExEc);
			holder.ivExEc_helper = convertView.findViewById(R.id.ivExEc_helper);
			holder.tail_f = (View) convertView.findViewById(R.id.tail_f);

			holder.call_mobile = (View) convertView.findViewById(R.id.call_mobile);
			holder.send_message = (View) convertView.findViewById(R.id.send_message);
			holder.send_weixin = (ImageView) convertView.findViewById(R.id.send_weixin);
			holder.send_weixin_layout = convertView.findViewById(R.id.send_weixin_layout);
			holder.send_email = (View) convertView.findViewById(R.id.send_email);
			holder.create_schudual = (View) convertView.findViewById(R.id.create_schudual);
			holder.create_schudual_layout = (View) convertView.findViewById(R.id.create_schudual_layout);
			
			holder.post = (TextView) convertView.findViewById(R.id.post);
			holder.sub_count = (TextView) convertView.findViewById(R.id.sub_count);
			
			holder.wei_xin_qun_chat = convertView.findViewById(R.id.wei_xin_qun_chat);
			holder.selected_all = (TextView) convertView.findViewById(R.id.selected_all);
			// The check image is looked up only in select mode, and it is used only on the
			// select-mode, multi-select path below.
			if(isSelectMode){
				holder.im_check = (ImageView) convertView.findViewById(R.id.im_check);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because department rows change this tag to "userOffset2", and a
		// recycled view would otherwise keep it.
		holder.fontView.setTag("front");

		final Node n = alls.get(position);
		
		// Multi-select mode shows the check state on person rows and the "select all" toggle on
		// department rows that have loaded people.
		if(isSelectMode && !isSingleSelecte){
			
			if (n.isLeaf()){
				holder.im_check.setVisibility(View.VISIBLE);
				if(n.isChecked()){
					holder.im_check.setImageResource(R.drawable.work_center_push_select);
				}else{
					holder.im_check.setImageResource(R.drawable.work_center_push_unselect);
				}
			}else{
				holder.im_check.setVisibility(View.GONE);
			}
			
			holder.ivIcon_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.doOtherClickForOrigan(n);
				}
			});
			
			if(!n.isLeaf() && n.isHavePeople()){
				holder.selected_all.setVisibility(View.VISIBLE);
				// The node is stored as the tag so that onClick can find which department's toggle
				// was pressed.
				holder.selected_all.setTag(n);
				Drawable drawable = context.getResources().getDrawable(n.isAllSelect ? R.drawable.work_center_push_select : R.drawable.work_center_push_unselect);
				drawable.setBounds(0, 0, imageSize, imageSize);
				holder.selected_all.setCompoundDrawables(drawable, null, null, null);
				holder.selected_all.setOnClickListener(WorkCenterOrganizationAdapter.this);
			}else{
				holder.selected_all.setVisibility(View.GONE);
			}
		}else{
			holder.selected_all.setVisibility(View.GONE);
		}
		if (n != null) {
			if (n.getIcon() == -1) {
				holder.ivExEc.setVisibility(View.GONE);
				holder.ivIcon_layout.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
			} else {
				holder.ivExEc.setVisibility(View.VISIBLE);
				holder.ivIcon_layout.setVisibility(View.VISIBLE);
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(n.getIcon());
			}

			// The width of help_width indents the row; the layout params object is changed in
			// place for both person and department rows.
			LayoutParams layFront = holder.help_width.getLayoutParams();

			if (n.isLeaf()) {
				
				holder.wei_xin_qun_chat.setVisibility(View.GONE);
				
				// Person rows get no indent, unlike department rows, which use level times 35.
				layFront.width = 0;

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
				
				
				holder.call_mobile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.callTel(context, n.getMobile(), context.getResources().getString(R.string.no_cellphone));
					}
				});
				holder.send_message.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.sendMsg(context, n.getMobile(), context.getResources().getString(R.string.no_cellphone));
					}
				});
				holder.send_email.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.sendEmail(context, n.getEmail(), context.getResources().getString(R.string.no_email));
					}
				});
				if (ActivityUtil.isNull(schdualScopeId)) {
					holder.create_schudual_layout.setVisibility(View.GONE);
					holder.create_schudual.setVisibility(View.GONE);
				} else {
					holder.create_schudual_layout.setVisibility(View.VISIBLE);
					holder.create_schudual.setVisibility(View.VISIBLE);
					holder.create_schudual.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, AddCalActivity.class);
							CalInfo calInfo = new CalInfo();
							calInfo.setTouser(n.getValue());
							intent.putExtra("calInfo", calInfo);
							intent.putExtra("isAdd", true);
							intent.putExtra("scopeid", schdualScopeId);
							intent.putExtra("title", context.getResources().getString(R.string.create_schedule));
							context.startActivity(intent);
						}
					});
				}
				
				holder.send_weixin_layout.setVisibility(View.VISIBLE);
				holder.send_weixin.setVisibility(View.VISIBLE);
				holder.send_weixin_layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Looks up the chat identity for this user in the background. A non-null
						// result opens the chat with its ID and Name. A null result or an
						// exception falls back to the node's own value and text.
						EMobileTask.doAsync(context, null, context.getString(R.string.loading),  
								new Callable<Map<String, String>>() {
									@Override
									public Map<String, String> call() throws Exception {
										return ActivityUtil.getZhuCiIdByUserid(n.getValue());
									}
								},
								new Callback<Map<String, String>>() {
									@Override
									public void onCallback(Map<String, String> result) {

										if (result != null) {
											ActivityUtil.openSingleChat(context, result.get("ID"), result.get("Name"));
										} else {
											ActivityUtil.openSingleChat(context, n.getValue(), n.getText());
										}

									}
								},
								new Callback<Exception>() {
									@Override
									public void onCallback(Exception e) {
										ActivityUtil.openSingleChat(context, n.getValue(), n.getText());
									}

								}, false, true);
					}
				});
			} else {
				// Root departments get no group-chat action; only departments with a parent do.
				if(n.getParent() == null){
					holder.wei_xin_qun_chat.setVisibility(View.GONE);
				}else{
					holder.wei_xin_qun_chat.setVisibility(View.VISIBLE);
					holder.wei_xin_qun_chat.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!ActivityUtil.isWeiXinConnect()){
								ActivityUtil.DisplayToast(context, context.getString(R.string.wexin_exception));
								return;
							}
							EMobileTask.doAsync(context, null, context.getResources().getString(R.string.network_connecting),
									new Callable<Void>() {
										@Override
										public Void call() throws Exception {
											ArrayList<Map<String, String>> userIDs = HrmResourceDAO.getInstance().queryUserByDeptId(n.getValue());
											if(userIDs != null && !userIDs.isEmpty()){
												// A department with more than 500 people, for
												// example 501, is refused with a message instead of
												// creating the discussion.
												if(userIDs.size() > 500){
													showMessageOnMainThread(context.getString(R.string.group_over));
												}else{
													ActivityUtil.createDiscussion(context, n.getText(), userIDs);
												}
											}else{
												// Both messages go through showMessageOnMainThread,
												// since this code runs inside the task's Callable
												// rather than directly in a click handler.
												showMessageOnMainThread(context.getString(R.string.no_selected_people));
											}
											return null;
										}
									},
									new Callback<Void>() {
										@Override
										public void onCallback(Void v) {
										}
									},
									new Callback<Exception>() {
										@Override
										public void onCallback(Exception e) {
										}

									}, false, true);
						}
					});
				}
				// Indents a department by 35 pixels per level, for example 70 at level 2.
				layFront.width = n.getLevel() * 35;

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
				// An empty count shows no text instead of "(0)".
				if(n.getChildCount() == 0){
					holder.sub_count.setText("");
				}else{
					holder.sub_count.setText("(" + n.getChildCount() + ")");
				}

				if (n.isExpanded()) {
					if (expandedIcon != -1)
						holder.ivExEc.setImageResource(expandedIcon);
				} else {
					if (collapsedIcon != -1)
						holder.ivExEc.setImageResource(collapsedIcon);
				}
				holder.fontView.setTag("userOffset2");

				holder.post.setVisibility(View.GONE);
			}

			if (n.hasCheckBox() && hasCheckBox) {
				if (n.getHeadUrl() != null && n.getHeadUrl().trim().length() > 0) {
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.round_text.setVisibility(View.GONE);
					// The thumbnail address is the server address with "client" replaced by
					// "downloadpic", followed by the head URL as a query parameter and
					// thumbnail=1.
					String showBigUrl = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + n.getHeadUrl() + "&thumbnail=1";
					mImageLoader.DisplayImage(showBigUrl, holder.ivIcon, isSliding(), R.drawable.widget_dface_loading);
				} else {
					holder.ivIcon.setVisibility(View.GONE);
					holder.round_text.setVisibility(View.VISIBLE);

					// without a head image, show the last two characters of the name
					String text = "";
					String name = n.getText();
					if(name != null){
						// For example, "ABCD" shows "CD", while a name of two or fewer characters
						// is shown whole.
						text = name.length() > 2 ? name.substring(name.length() - 2) : name;
					}
					holder.round_text.setText(text);
				}

				holder.ivIcon_layout.setVisibility(View.VISIBLE);
				holder.tail_f.setVisibility(View.VISIBLE);
			} else {
				holder.ivIcon_layout.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);
				holder.tail_f.setVisibility(View.INVISIBLE);
				// Without an avatar, the first row shows the house icon in the expand indicator's
				// place.
				if(position == 0){
					holder.ivExEc.setImageResource(R.drawable.house);
					holder.ivExEc.setVisibility(View.VISIBLE);
					holder.ivExEc_helper.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * A person tap in select mode is passed to the fragment and returns null. Otherwise, the
	 * person's details are copied into a ContactItem, the address screen opens, and the item is
	 * returned. A department tap expands or collapses and returns null.
	 */
	public ContactItem doClick(int position) {
		Node n = alls.get(position);
		if (n.isLeaf()) {
			if (isSelectMode && fragment != null) {
				fragment.doOtherClickForOrigan(n);
			} else {
				ContactItem contactItem = new ContactItem();
				contactItem.id = n.getValue();
				contactItem.mobile = n.getMobile();
				contactItem.telephone = n.getTelPhone();
				contactItem.email = n.getEmail();
				contactItem.lastname = n.getText();
				contactItem.dept = n.getDept();
				contactItem.subcom = n.getSubcom();
				contactItem.jobtitle = n.getJobtitle();
				contactItem.msgerurl = n.getHeadUrl();
				contactItem.manager = n.getManager();
				contactItem.status = n.getStatus();
				contactItem.pyName = n.getPyName();
				
				ActivityUtil.openAddress(context, contactItem);
				return contactItem;
			}

		} else {
			expandOrCollapse(position);
		}
		return null;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Caches the row's child views in the convertView tag, so recycled rows skip findViewById;
	 * im_check stays null unless the adapter is in select mode.
	 */
	public class ViewHolder {
		TextView round_text;
		View fontView;
		View help_width;
		ImageView ivIcon;
		View ivIcon_layout;
		
		TextView tvTextPerson;
		TextView tvTextDept;
		
		ImageView ivExEc;
		View ivExEc_helper;
		View tail_f;
		
		View call_mobile;
		View send_message;
		ImageView send_weixin;
		View send_weixin_layout;
		View send_email;
		View create_schudual;
		View create_schudual_layout;
		
		View wei_xin_qun_chat;
		TextView selected_all;
		TextView post;
		TextView sub_count;
		
		ImageView im_check;
	}

	// "select all" toggle of a department: checks or unchecks all its people
	@Override
	public void onClick(View v) {
		// A view without a node tag, or an adapter without a fragment, is ignored.
		if (v == null || v.getTag() == null || fragment == null) {
			return;
		}
		try {
			Node node = (Node) v.getTag();

			// Opening a collapsed department may start an asynchronous load. In that case its
			// children list is still empty here, and only people already loaded are changed on
			// this tap.
			if(!node.isExpanded()){
				loadSubTreeData(node);
			}
			// The department's flag flips first, and each leaf child is passed to the fragment
			// only when its checked state differs from the new target. For example, when selecting
			// all, people who are already checked are skipped.
			node.isAllSelect = !node.isAllSelect;
			List<Node> children = node.getChildren();
			for (Node child : children) {
				if(node.isAllSelect){
					if(child.isLeaf() && !child.isChecked()){
						fragment.doOtherClickForOrigan(child);
					}
				}else{
					if(child.isLeaf() && child.isChecked()){
						fragment.doOtherClickForOrigan(child);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
