/*
 * Shows a row of document columns as tabs and one DocHomeItem child fragment for the selected
 * column. init reads the cached column list stored under getStringChannelsID(), fetches the
 * current list from the server on an AsyncTask, and merges the two. It saves the merged list,
 * rebuilds the buttons and calls addFragment. addFragment replaces every child item with one for
 * curIndex, and replaceFragment then hides and shows items as the user switches columns.
 * docItemMap and columnid link the selected column to its live child, and onPause or losing
 * visibility cancels a pending fetch.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvivik.view.DocMainActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.DocBaseFragment;
import com.calvivik.view.base.DocDragBaseFragment;
import com.calvivik.view.bean.ChannelItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.widget.DocHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*****
 * 首页模块： 点击 更多 弹出栏目选择，点击搜索 图片，触发本模块的检索回调；每个栏目由一个 DocHomeItem 显示
 */
public class DocCapitalFragment extends DocDragBaseFragment implements DocumentFragment.OnCapitalListener, View.OnClickListener, DocHomeItem.Callbacks {

	/**
	 * The column fetch in flight. It is cancelled before a new one starts, so a late reply from an
	 * older fetch cannot overwrite the lists.
	 */
	private AsyncTask<Void, Void, ArrayList<ChannelItem>> task;
	/**
	 * Id of the column whose DocHomeItem is showing. It is the key used for docItemMap lookups in
	 * onActivityResult and replaceFragment.
	 */
	private String columnid;
	/**
	 * Maps a column id to its child fragment. HashMap accepts a null key, which happens when
	 * addFragment runs before any column id is known.
	 */
	private Map<String, DocHomeItem> docItemMap = new HashMap<String, DocHomeItem>();
	/**
	 * Inflated once and reused when the view is created again, so the layout keeps its state.
	 */
	private View rootView;

	/**
	 * Each call starts a new column fetch through init, even when rootView is reused.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.doc_capital_layout, container, false);
		}
		scrollView = (DocHorizontalScrollView) findViewById(R.id.hsv_view);
		findViewById(R.id.title_more).setOnClickListener(this);
		init(false);

		// 防止切换activity 两个 viewgroup引起 对已经存在的viewgroup在添加时候出现crash
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A View can have only one parent. Adding a reused view that is still attached would throw
		// IllegalStateException.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * The cached list picks the branch. A list with two or more items is merged with the server
	 * reply; otherwise the list is rebuilt from the reply alone.
	 */
	private void init(final boolean isFromOnCreateView) {
		curIndex = 0;
		userChannelList = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID());
		if (userChannelList != null && userChannelList.size() != 1 && userChannelList.size() != 0) {

			// 服务器端获取
			if (task != null)
				task.cancel(true);
			task = null;
			task = new AsyncTask<Void, Void, ArrayList<ChannelItem>>() {
				@Override
				protected ArrayList<ChannelItem> doInBackground(Void... params) {
					JSONObject result = null;
					ArrayList<ChannelItem> channelList = null;
					try {
						// Asks the server for the column list of this module and scope, using the
						// current session key.
						String url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=" + moduleid + "&scope=" + scopeid + "&func=getcolumn";
						EMobileHttpClient instance = EMobileHttpClient.getInstance(getActivity());
						result = instance.getAndGetJson(url);
					} catch (Exception e2) {
						// On failure the toast is posted to the UI thread only while the fragment
						// is attached. channelList stays null, and onPostExecute then keeps the
						// cached list unchanged.
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							public void run() {
								if (isAdded()) {
									((DocMainActivity) getActivity()).DisplayToast(getString(R.string.failed_to_get_data_form_server));
								}
							}
						});
						e2.printStackTrace();
					}
					if (result != null) {
						channelList = new ArrayList<ChannelItem>();
						JSONArray datas = JSonUtil.getJSONArray(result, "list");
						// Each entry of "list" becomes a ChannelItem built from columnid and
						// columnname. An entry that cannot be read is skipped, and the loop goes
						// on.
						if (datas != null) {
							for (int j = 0; j < datas.length(); j++) {
								ChannelItem docScreenConfigInfo = new ChannelItem();
								JSONObject obj;
								try {
									obj = (JSONObject) datas.get(j);
									docScreenConfigInfo.setId(JSonUtil.getString(obj, "columnid"));
									docScreenConfigInfo.setName(JSonUtil.getString(obj, "columnname"));
									channelList.add(docScreenConfigInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}
					return channelList;
				}

				@Override
				protected void onPostExecute(ArrayList<ChannelItem> channelList) {
					if (channelList != null) {
						// Records the position of the last "-4" (doc_mine) entry in the cached
						// list, or 0 if there is none.
						int remoteSetLocation = 0;
						for (int i = 0; i < userChannelList.size(); i++) {
							if (userChannelList.get(i).getId().equals("-4")) {
								remoteSetLocation = i;
							}
						}
						// If the cached list is one longer than the reply and holds all of the
						// reply's ids, it is kept, along with its order. Otherwise the reply
						// replaces it.
						if (userChannelList.size() == channelList.size() + 1) {
							List<String> channelIdNet = new ArrayList<String>();
							List<String> channelIdLocal = new ArrayList<String>();
							for (ChannelItem channelItem : channelList) {
								channelIdNet.add(channelItem.id);
							}
							for (ChannelItem channelItem : userChannelList) {
								channelIdLocal.add(channelItem.id);
							}
							if (!channelIdLocal.containsAll(channelIdNet)) {
								ArrayList<ChannelItem> channelList1 = new ArrayList<ChannelItem>();
								channelList1.addAll(channelList);
								userChannelList.clear();
								userChannelList.addAll(channelList1);
							}
						} else {
							ArrayList<ChannelItem> channelList1 = new ArrayList<ChannelItem>();
							channelList1.addAll(channelList);
							userChannelList.clear();
							userChannelList.addAll(channelList1);
						}
						for (int i = 0; i < userChannelList.size(); i++) {
							if (remoteSetLocation == i) {
								if (!userChannelList.get(i).getId().equals("-4")) {
									ChannelItem testMine = new ChannelItem();
									testMine.setId("-4");
									testMine.setName("doc_mine");
									testMine.setCustom(false);
									userChannelList.add(testMine);
								}
							}
						}
						if (remoteSetLocation == userChannelList.size()) {
							ChannelItem testMine = new ChannelItem();
							testMine.setId("-4");
							testMine.setName("doc_mine");
							testMine.setCustom(false);
							userChannelList.add(testMine);

						}
					}
					// The shown list is stored under the same key plus "show". If it is missing,
					// it becomes the same object as userChannelList and is saved.
					userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID() + "show");
					if (userChannelListShow == null || userChannelListShow.size() == 0) {
						userChannelListShow = userChannelList;
						ObjectToFile.writeObject(userChannelListShow, getStringChannelsID() + "show");
					}

					// If the full list and the shown list differ in size, the buttons are rebuilt
					// from the full list.
					if (userChannelList != null && userChannelList.size() != userChannelListShow.size()) {
						reSetRadioButtons(userChannelList);
					} else {
						reSetRadioButtons(userChannelListShow);
					}

					addFragment();

					// The merged list is saved only after the fragments are rebuilt, and only in
					// this branch.
					ObjectToFile.writeObject(userChannelList, getStringChannelsID());
					super.onPostExecute(channelList);
				}

			};
			task.execute();

		} else {
			userChannelList = new ArrayList<ChannelItem>();

			// 服务器端获取
			if (task != null)
				task.cancel(true);
			task = null;
			task = new AsyncTask<Void, Void, ArrayList<ChannelItem>>() {
				@Override
				protected ArrayList<ChannelItem> doInBackground(Void... params) {
					JSONObject result = null;
					ArrayList<ChannelItem> channelList = null;
					try {
						String url = Constants.serverAdd + "?method=getjson&sessionkey=" + Constants.sessionKey + "&module=" + moduleid + "&scope=" + scopeid + "&func=getcolumn";
						EMobileHttpClient instance = EMobileHttpClient.getInstance(getActivity());
						result = instance.getAndGetJson(url);
					} catch (Exception e2) {

						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {
							public void run() {
								if (isAdded()) {
									((DocMainActivity) getActivity()).DisplayToast(getString(R.string.failed_to_get_data_form_server));
								}
							}
						});

						e2.printStackTrace();
					}
					if (result != null) {
						channelList = new ArrayList<ChannelItem>();
						JSONArray datas = JSonUtil.getJSONArray(result, "list");
						if (datas != null) {
							for (int j = 0; j < datas.length(); j++) {
								ChannelItem docScreenConfigInfo = new ChannelItem();
								JSONObject obj;
								try {
									obj = (JSONObject) datas.get(j);
									docScreenConfigInfo.setId(JSonUtil.getString(obj, "columnid"));
									docScreenConfigInfo.setName(JSonUtil.getString(obj, "columnname"));
									channelList.add(docScreenConfigInfo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					return channelList;
				}

				@Override
				protected void onPostExecute(ArrayList<ChannelItem> channelList) {
					if (channelList != null) {
						userChannelList.addAll(channelList);
					}
					// Drops "-4" entries that came from the reply, so that the single doc_mine
					// entry appended below is last.
					for (int i = 0; i < userChannelList.size(); i++) {
						if (userChannelList.get(i).getId().equals("-4")) {
							userChannelList.remove(i);
						}
					}
					ChannelItem testMine = new ChannelItem();
					testMine.setId("-4");
					testMine.setName("doc_mine");
					testMine.setCustom(false);
					userChannelList.add(testMine);
					ObjectToFile.writeObject(userChannelList, getStringChannelsID());

					userChannelListShow = (ArrayList<ChannelItem>) ObjectToFile.readObject(getStringChannelsID() + "show");
					if (userChannelListShow == null || userChannelListShow.size() == 0) {
						userChannelListShow = userChannelList;
						ObjectToFile.writeObject(userChannelListShow, getStringChannelsID() + "show");
					}
					if (userChannelList != null && userChannelList.size() != userChannelListShow.size()) {
						reSetRadioButtons(userChannelList);
					} else {
						reSetRadioButtons(userChannelListShow);
					}

					addFragment();
					super.onPostExecute(channelList);
				}

			};
			task.execute();
		}
	}

	/**
	 * Forwards the result to the current column's item. A missing entry ends in a caught
	 * exception.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			DocHomeItem fragment = docItemMap.get(columnid);
			fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Cancelling stops onPostExecute from rebuilding the children while the fragment is
		// hidden.
		if (!isVisibleToUser) {
			if (task != null)
				task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onPause() {
		// Same cancellation as above, so a reply that arrives after pause does not touch the views
		// or child transactions.
		if (task != null)
			task.cancel(true);
		task = null;
		super.onPause();
	}

	private View findViewById(int id) {
		View findViewById = rootView.findViewById(id);
		return findViewById;
	}

	/**
	 * Builds a first child right away from whatever lists exist. init's onPostExecute replaces it
	 * when the reply arrives.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addFragment();
	}
	//隐藏当前栏目界面，显示所选栏目界面
	@Override
	public void replaceFragment(String column) {
		// Items stay in docItemMap after they are hidden, so switching back to a column reuses its
		// fragment and state instead of creating a new one.
		DocHomeItem removeFragment = docItemMap.get(columnid);
		getChildFragmentManager().beginTransaction().hide(removeFragment).commit();
		this.columnid = column;
		DocHomeItem fragment = docItemMap.get(column);
		if (fragment == null) {
			fragment = new DocHomeItem();
			fragment.SetOnDocHomeObject(moduleid, scopeid, column, this);
			docItemMap.put(column, fragment);
			getChildFragmentManager().beginTransaction().add(R.id.doc_capital_content, fragment).commit();
		} else {
			getChildFragmentManager().beginTransaction().show(fragment).commit();
		}
	}

	@Override
	public void onClick(View v) {

		// title_more opens the column picker anchored at the top layout. sup_search forwards to
		// the registered search callback, if one is set.
		switch (v.getId()) {
		case R.id.title_more:
			showPop(findViewById(R.id.doc_cap_top_layout));
			break;
		case R.id.sup_search:
			if (onClickSearchListener != null) {
				onClickSearchListener.onClickSearchListener();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View docGroupView(int groupId) {
		return findViewById(groupId);
	}

	@Override
	public String getStringChannelsID() {
		// The file key depends on scope and module. For example, scopeid 3 and moduleid 7 give
		// "Document_Capital_Channels_new_3_7", and the shown list uses "..._3_7show".
		return "Document_Capital_Channels_new" + "_" + scopeid + "_" + moduleid;
	}

	@Override
	public void dataChange() {
		// This call adds a column right away from the current lists. init replaces it once
		// the server reply arrives.
		init(true);
		rbtns.clear();
		addFragment();
	}

	/**
	 * Builds exactly one child. Every earlier item is removed in the same transaction, so
	 * docItemMap ends with one entry.
	 */
	private void addFragment() {
		if (userChannelListShow != null && userChannelListShow.size() != 0) {
			// init resets curIndex to 0, so after a fetch the first shown column is selected.
			columnid = userChannelListShow.get(curIndex).getId();
			FragmentTransaction add = getChildFragmentManager().beginTransaction();
			removeItems(add);
			DocHomeItem fragment = new DocHomeItem();
			fragment.SetOnDocHomeObject(moduleid, scopeid, columnid, this);
			docItemMap.put(columnid, fragment);
			// commitAllowingStateLoss is used because this also runs from an async callback, which
			// can come after the state has been saved.
			add.add(R.id.doc_capital_content, fragment).commitAllowingStateLoss();
		} else {
			// With no shown list, the first column of the full list is used. If that list is empty
			// too, columnid keeps its previous value.
			if (userChannelList != null && userChannelList.size() != 0) {
				columnid = userChannelList.get(0).getId();
			}
			FragmentTransaction add = getChildFragmentManager().beginTransaction();
			removeItems(add);
			DocHomeItem fragment = new DocHomeItem();
			fragment.SetOnDocHomeObject(moduleid, scopeid, columnid, this);
			docItemMap.put(columnid, fragment);
			add.add(R.id.doc_capital_content, fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Clears the map together with the removals, so later lookups cannot find fragments that were
	 * detached.
	 */
	private void removeItems(FragmentTransaction ft) {
		for (DocHomeItem item : docItemMap.values()) {
			ft.remove(item);
		}
		docItemMap.clear();
	}

	@Override
	public void setSearchLisObject(DocBaseFragment.OnClickSearchListener onClickSearchListener) {
		// Only the first listener is kept; later calls are ignored.
		if (this.onClickSearchListener == null) {
			this.onClickSearchListener = onClickSearchListener;
		}
	}
}
