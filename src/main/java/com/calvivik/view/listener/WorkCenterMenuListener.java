/*
 * Handles taps in the work center's pop-up menu, which works in one of two modes. In work center
 * model the menu is a single-select category filter: the selection is mirrored into a cached list
 * file and the work list is reloaded. Otherwise the tap is sent on by the current fragment's type
 * or module id to calendar, web page, chat, blog, flow, document or map actions. Several actions
 * flip a checked flag, store it in shared preferences and refresh the adapter. The schedule
 * reminder toggle flips only after the server answers "true".
 */
package com.calvivik.view.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.valberen.view.fragment.CalFragment;
import com.valberen.view.fragment.FlowFragment;
import com.valberen.view.fragment.WeXinMainFragment;
import com.valberen.view.fragment.WebViewFragment;
import com.calvivik.view.AddCalActivity;
import com.calvivik.view.CommonGroupActivity;
import com.calvivik.view.DocSuperSearchActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.HRAllActivity;
import com.calvivik.view.MapPreferencesActivity;
import com.calvivik.view.NewsFavoriteActivity;
import com.calvivik.view.OrganizationActivity;
import com.calvivik.view.PushSetActivity;
import com.calvivik.view.R;
import com.calvivik.view.SendBroadcastActivity;
import com.calvivik.view.WeChatHistory;
import com.calvivik.view.WorkCenterActivity;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.blog.BlogAttentionMeActivity;
import com.calvivik.view.blog.BlogMainFragment;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class WorkCenterMenuListener implements AdapterView.OnItemClickListener {
	private WorkCenterActivity activity;

	private List<WorkCenterMenuBean> list;
	private BaseAdapter adapter;

	public WorkCenterMenuListener(WorkCenterActivity activity,
			List<WorkCenterMenuBean> list, BaseAdapter adapter) {
		super();
		this.activity = activity;
		this.list = list;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stale or out-of-range positions are ignored; the empty-list guard also keeps the
		// substring below from running on an empty string.
		if (list == null || list.isEmpty() || position >= list.size()) {
			return;
		}
		WorkCenterMenuBean menu = list.get(position);
		if (activity.isWorkCenterModel()) {
			List<WorkCenterMenuBean> menuInCache = (List<WorkCenterMenuBean>) ObjectToFile
					.readObject("work_center_list_menu.dat");
			// The tapped item's prior state is captured before the loop clears every item, so a
			// tap on the selected item deselects it.
			boolean isSelected = menu.isSelected();
			String categoryids = "";
			// Example: ids 3, 5 and 8 give "3,5,8," and the substring drops the trailing comma. If
			// the tapped item ends up selected, the list is replaced by its id alone; deselecting
			// keeps all ids.
			for (int i = 0; i < list.size(); i++) {
				WorkCenterMenuBean wm = (WorkCenterMenuBean) list.get(i);
				wm.setSelected(false);
				String id2 = wm.getId() + "";
				categoryids = categoryids + id2 + ",";
			}
			categoryids = categoryids.substring(0, categoryids.length() - 1);
			menu.setSelected(!isSelected);

			adapter.notifyDataSetChanged();
			if (menu.isSelected()) {
				categoryids = menu.getId() + "";
			}
			// Cached beans are matched by id rather than by reference, and get the same single
			// selection as the in-memory list.
			if (menuInCache != null) {
				for (WorkCenterMenuBean menuBean : menuInCache) {
					if (menu.getId() == menuBean.getId()) {
						menuBean.setSelected(!isSelected);
					} else {
						menuBean.setSelected(false);
					}
				}
			}

			activity.refreshWorkCenterListViewByCategoryid(categoryids);
			activity.closeMenu();

			// A throwaway view carrying the work_image_layout id and tag "0" is passed to
			// activity.onClick, reusing that click handling as if the view had been tapped.
			View v = new View(activity);
			v.setId(R.id.work_image_layout);
			v.setTag("0");
			activity.onClick(v);
			ObjectToFile.writeObject(menuInCache,
					"work_center_list_menu.dat");
			return;
		}

		// Outside work center model every action depends on the current fragment, so without one
		// the tap does nothing.
		if (activity.getCurrFragment() == null) {
			return;
		}
		String moduleid = activity.getCurrFragment().getModuleid();
		// Calendar actions need module "4", a non-empty title and a CalFragment. This branch is
		// tested before the fragment-type branches.
		if ("4".equals(menu.getModuleid()) && !ActivityUtil.isNull(menu.getTitle())
				&& (activity.getCurrFragment() instanceof CalFragment)) {
			doCal(menu);
		} else if (activity.getCurrFragment() instanceof WebViewFragment) {
			activity.closeMenu();
			String url = "";
			// Only "_self" items with a URL load in place: "/client.do" is stripped from the
			// server address and the menu's URL is appended.
			if ("_self".equals(menu.getTarget()) && !ActivityUtil.isNull(menu.getUrl())) {
				url = Constants.serverAdd.replace("/client.do", "") + menu.getUrl();
				WebViewFragment fragment = (WebViewFragment) activity
						.getCurrFragment();
				fragment.loadUrl(url);
				activity.updateWorkCenterTitle(menu.getTitle());
			} else if ("_blank".equals(menu.getTarget())) {
				
			}
		} else if (activity.getCurrFragment() instanceof WeXinMainFragment) {
			onWeiXinClick(menu);
		} else if (activity.getCurrFragment() instanceof BlogMainFragment) {
			onBlogClick(position, menu.getModuleid(), menu.getScopeid());
		} else if ("1".equals(moduleid) || "7".equals(moduleid)
				|| "8".equals(moduleid) || "9".equals(moduleid)
				|| "10".equals(moduleid)) {
			// Menus of modules 1, 7, 8, 9 and 10 go through doFlow.
			doFlow(menu);

		} else if ("2".equals(moduleid) || "3".equals(moduleid)) {
			// Menu id 1 opens document search and id 2 opens favorites; any other id does nothing.
			if (menu.getId() == 1) {
				Intent intent = new Intent(activity,
						DocSuperSearchActivity.class);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", menu.getScopeid());
				intent.putExtra("title", menu.getTitle());
				activity.startActivity(intent);
			} else if (menu.getId() == 2) {
				Intent intent = new Intent(activity,
						NewsFavoriteActivity.class);
				intent.putExtra("moduleid", moduleid);
				intent.putExtra("scopeid", menu.getScopeid());
				intent.putExtra("title", menu.getTitle());
				activity.startActivity(intent);
			}
		} else if ("17".equals(moduleid)) {
			activity.closeMenu();
			Intent intent = new Intent(activity,
					MapPreferencesActivity.class);
			activity.startActivity(intent);
		}
	}
	
	

	private void doFlow(WorkCenterMenuBean menu) {
		// The batch view is shown only when all three tests hold and the current fragment is a
		// FlowFragment; any other flow menu item opens PushSetActivity.
		if (activity.getString(R.string.batch_submission).equals(menu.getTitle()) 
				&& Constants.config.hasAdvanceFlow
				&& "1".equals(menu.getModuleid())) {
			activity.closeMenu();
			if (activity.currFragment != null
					&& activity.currFragment instanceof FlowFragment) {
				((FlowFragment) activity.currFragment).showBatchViewVisible(true);
			}

		} else {
			Intent noticeIntent = new Intent(activity, PushSetActivity.class);
			activity.startActivity(noticeIntent);
		}
	}

	private void doCal(WorkCenterMenuBean menu) {
		// Titles are compared with localized string resources, so menu titles must come from the
		// same resources. getTitle() is not null here because onItemClick calls doCal only after
		// ActivityUtil.isNull rejected the title.
		if (menu.getTitle().equals(activity.getString(R.string.create_schedule))) {
			if (activity.getCurrFragment() != null
					&& activity.getCurrFragment() instanceof CalFragment) {
				Intent intent = new Intent(activity, AddCalActivity.class);
				intent.putExtra("calInfo", new CalInfo());
				intent.putExtra("isAdd", true);
				intent.putExtra("title", activity.getResources()
						.getString(R.string.create_schedule));
				intent.putExtra("scopeid", menu.getScopeid());
				activity.startActivity(intent);
			}
		} else if (menu.getTitle().equals(activity.getString(R.string.to_local))) {
			((CalFragment) activity.getCurrFragment()).confirSynDialog(0,
					activity.getString(R.string.to_local) + "？");
			// The cast above holds because doCal is reached only when the current fragment is a
			// CalFragment.
			activity.closeMenu();
		} else if (menu.getTitle().equals(activity.getString(R.string.local_to_sevice))) {
			((CalFragment) activity.getCurrFragment()).confirSynDialog(1,
					activity.getString(R.string.local_to_sevice) + "？");
			activity.closeMenu();
		} else if (menu.getTitle().equals(activity.getString(R.string.auto_to_local))) {
			// The checked flag is flipped and stored under "calAutoToPhone" before the list is
			// redrawn.
			menu.setChecked(!menu.isChecked());
			EMobileApplication.mPref.edit()
					.putBoolean("calAutoToPhone", menu.isChecked())
					.commit();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (menu.getTitle().equals(activity.getString(R.string.auto_to_local))
				|| menu.getTitle().equals(
						activity.getString(R.string.auto_local_to_sevice))) {
			// A tap on the auto_local_to_sevice item flips its flag and stores it under
			// "calAutoToEmobile".
			menu.setChecked(!menu.isChecked());
			EMobileApplication.mPref.edit()
					.putBoolean("calAutoToEmobile", menu.isChecked())
					.commit();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (menu.getId() == R.id.notify_set) {
			        changeSchedule(menu);
		}
	}

	/**
	 * A null menu is ignored.
	 */
	public void changeSchedule(WorkCenterMenuBean menu) {
		if(menu == null ){
			return ;
		}
		String ispush;
		// ispush is derived from the state before the toggle: a checked item sends "0" and becomes
		// unchecked on success, and an unchecked item sends "1".
		if (menu.isChecked()) {
			ispush = "0";
		} else {
			ispush = "1";
		}
		EMobileTask.doAsync(activity,
						activity.getString(R.string.prompt),
						activity.getString(R.string.loading),
						new Callable<JSONObject>() {
							@Override
							public JSONObject call() throws Exception {
								// The URL uses the stored "serverAddress" preference. Any
								// exception in the request makes call() return null instead of
								// throwing.
								String url = EMobileApplication.mPref.getString(
												"serverAddress", "")
												+ "?method=modelpushsetting"
												+ "&moduleid=4&ispush="
												+ ispush
												+ "&sessionkey="
												+ Constants.sessionKey;
								EMobileHttpClient mClient = EMobileApplication.mClient;
								JSONObject json;
								try {
									json = mClient.getAndGetJson(url);
								} catch (Exception e) {
									e.printStackTrace();
									json = null;
								}
								return json;
							}
						}, new Callback<JSONObject>() {
							@Override
							public void onCallback(JSONObject result) {
								String resultString = ActivityUtil
										.getDataFromJson(result, "result");
								// The flag and title change only when the result field equals
								// "true"; any other result shows the request_failed toast.
								if ("true".equals(resultString)) {
									menu.setChecked(!menu.isChecked());
									if (menu.isChecked()) {
										menu.setTitle(activity
												.getString(R.string.receive_new_schedule_to_remind));
									} else {
										menu.setTitle(activity
												.getString(R.string.reject_new_schedule_to_remind));
									}
									// The new state is stored under "receive_schudual_notify" so
									// it outlasts the menu.
									EMobileApplication.mPref
											.edit()
											.putBoolean(
													"receive_schudual_notify",
													menu.isChecked())
											.commit();
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									activity.DisplayToast(activity
											.getString(R.string.request_failed));
								}
							}
						}, false);
	}

	/**
	 * Only the first two blog menu positions have actions: 0 opens my attention and 1 opens who
	 * follows me.
	 */
	private void onBlogClick(int position, String moduleid, String scopeid) {
		if (position == 0) {
			ActivityUtil.openMyAttention(activity, moduleid,
					scopeid);
		} else if (position == 1) {
			Intent intent = new Intent(activity, BlogAttentionMeActivity.class);
			intent.putExtra("moduleid", moduleid);
			intent.putExtra("scopeid", scopeid);
			activity.startActivity(intent);
		}
	}

	private void onWeiXinClick(WorkCenterMenuBean menu) {
		int id = menu.getId();
		switch (id) {
		case R.id.chat_history:
			Intent intent = new Intent(activity, WeChatHistory.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;
		case R.id.clear_history:
			clearHistoryDialog();
			break;
		case R.id.create_qun:
			// The selection flags are stored and the people selection is reset before the picker
			// opens, so the group starts empty.
			EMobileApplication.mPref.edit()
					.putBoolean("isSingleSelecte", false)
					.putBoolean("fromWXMainActivity", true).commit();
			SQLTransaction.getInstance().resetPeopleUnseletect();
			// With no stored value the default 1 selects CommonGroupActivity; 0 and 2 pick the
			// other two pickers.
			int hrmbtnshow = EMobileApplication.mPref.getInt("hrmbtnshow", 1);
			Intent intent2;
			if (hrmbtnshow == 0) {
				intent2 = new Intent(activity, HRAllActivity.class);
			} else if (hrmbtnshow == 2) {
				intent2 = new Intent(activity, OrganizationActivity.class);
			} else {
				intent2 = new Intent(activity, CommonGroupActivity.class);
			}
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("qun", true);
			activity.startActivity(intent2);
			break;
		case R.id.sendBroastcast:
			Intent intent3 = new Intent(activity, SendBroadcastActivity.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent3);
			break;
		case R.id.notify_set:
			// The notification toggle flips the flag, swaps the title to match and stores the
			// state under "noticeAll".
			menu.setChecked(!menu.isChecked());
			if (menu.isChecked()) {
				menu.setTitle(activity.getString(R.string.message_notification));
			} else {
				menu.setTitle(activity
						.getString(R.string.not_message_notification));
			}
			EMobileApplication.mPref.edit()
					.putBoolean("noticeAll", menu.isChecked()).commit();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation. On confirm it deletes the chat history and broadcasts the
	 * "com.calvivik.view.WeXinMainActivity" action with packType 3.
	 */
	private void clearHistoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.clear_all_history));
		builder.setTitle(activity.getResources().getString(R.string.prompt));
		builder.setPositiveButton(activity.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SQLTransaction.getInstance().clearChatHistory();
						Intent intent = new Intent(
								"com.calvivik.view.WeXinMainActivity");
						intent.putExtra("packType", 3);
						activity.sendBroadcast(intent);
					}
				});
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
}
