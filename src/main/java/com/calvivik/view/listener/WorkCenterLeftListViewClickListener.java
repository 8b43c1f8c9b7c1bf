/*
 * Handles taps on the work center's left navigation list. A tap is acted on only while the reside
 * menu is open. It opens the tapped entry from WorkCenterActivity.navItems and then marks that
 * entry as the only selected one. Opening resolves a module id and, by that id, adds a fragment,
 * starts the message service first, ignores the tap, or builds a getpage URL for the fragment.
 */
package com.calvivik.view.listener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterActivity;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.service.MessageService;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.ResideMenu;
import com.calvivik.view.xmpp.XmppConnection;

import java.util.List;

public class WorkCenterLeftListViewClickListener implements android.widget.AdapterView.OnItemClickListener{

	private WorkCenterActivity activity;
	private BaseAdapter leftAdapter;
	private ResideMenu resideMenu;

	public WorkCenterLeftListViewClickListener(WorkCenterActivity activity,
			BaseAdapter leftAdapter, ResideMenu resideMenu) {
		super();
		this.activity = activity;
		this.leftAdapter = leftAdapter;
		this.resideMenu = resideMenu;
	}

	@Override
	public void onItemClick(AdapterView< ? > adapterView, View v, int position,
			long arg3) {
		// The position indexes the static WorkCenterActivity.navItems, not leftAdapter, so both
		// must list the same items in the same order.
		if (leftAdapter != null && resideMenu.isOpened()) {
			open(WorkCenterActivity.navItems.get(position));
			setSelectItem(position, WorkCenterActivity.navItems);
		}
	}
	
	private void open(MenuItem item) {
				String id = item.component;
				String scopeid = item.scope;
				// The component id is used when present; otherwise the item's module id stands in.
				if( ActivityUtil.isNull(id)) {
					id = item.module;
				}
				String title = item.lable;
				Intent intent = new Intent();
				intent.putExtra("moduleid", id);
				intent.putExtra("scopeid",scopeid);
				intent.putExtra("title",title);
				// These branches pass an empty URL to addFragment; only the final else supplies
				// one.
				if( "1".equals(id) || "7".equals(id) || "8".equals(id) || "9".equals(id) || "10".equals(id)){
					activity.addFragment(id,scopeid,title,"");
				}else if( "4".equals(id)){
					activity.addFragment(id,scopeid,title,"");
				}else if( "11".equals(id)){
					activity.addFragment(id,scopeid,title,"");
				}else if ("12".equals(id)) {
					// Without a server host only an error toast appears. When there is a host but
					// no connection, MessageService is started with the stored user name and
					// password, and a connecting toast is shown. In that case no fragment opens,
					// so the fragment appears only on a tap made while already connected.
					if (XmppConnection.SERVER_HOST == null) {
						Toast.makeText(activity, activity.getResources().getString(R.string.wexin_exception), Toast.LENGTH_SHORT).show();
					} else {
						if (!XmppConnection.isConnected()) {
							String loginID = EMobileApplication.mApplication.getUserName();
							String password = EMobileApplication.mApplication.getPassWord();
							Intent intentLogin = new Intent(activity,
									MessageService.class);
						    intentLogin.putExtra("loginID", loginID);
							intentLogin.putExtra("password", password);
							activity.startService(intentLogin);
							Toast.makeText(activity,
									activity.getResources().getString(R.string.wexin_connecting), Toast.LENGTH_SHORT).show();
						} else {
							activity.addFragment(id,scopeid,title,"");
						}
					}
				}else if( "2".equals(id) || "3".equals(id)){
					activity.addFragment(id,scopeid,title,"");
				} else if ("6".equals(id)) {
					// Id "6" opens nothing.
					return;
				} 
			   else if ("17".equals(id)) {
					activity.addFragment(id,scopeid,title,"");
				}else{
					// For any other id the page URL is built from the server address, session key,
					// module id, a fixed pre-encoded title parameter and the scope id.
					String url = Constants.serverAdd + "?method=getpage"
							+ "&sessionkey=" + Constants.sessionKey
							+ "&module=" + id + "&title="
							+ "%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B"
							+ "&scope=" + scopeid;
					activity.addFragment(id,scopeid,title,url);
				}
	}
	
	/**
	 * Sets hasSelected on exactly the item at postion and clears all others; an out-of-range
	 * position leaves every item unselected.
	 */
	private void setSelectItem(int postion, List< MenuItem> list) {
		for (int i = 0; i < list.size(); i++) {
			MenuItem item = list.get(i);
			if (postion == i) {
				item.hasSelected = true;
			} else {
				item.hasSelected = false;
			}
		}
		leftAdapter.notifyDataSetChanged();
	}
}
