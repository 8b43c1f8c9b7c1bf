/*
 * Lists the members of one group or room from the local database. Members can be added through a
 * picker screen and, in edit mode, removed through XMPP IQ requests. People chosen in a picker are
 * sent when this screen resumes. The request combines the current members with the selection. A
 * broadcast reloads the list from the database, and scroll state sets a busy flag that is passed
 * to the image loader for each row.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.calvivik.view.xmpp.RemoveGroupMemberIQ;
import com.calvivik.view.xmpp.SendGroupMembersIQ;
import com.calvivik.view.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class RoomMembersActivity extends Activity {

	/**
	 * Each row is a map read by key: "loginid", "Name", "HeaderURL" and "group_id".
	 */
	private ArrayList<Map<String, String>> dataList;

	/** 群ID */
	private String roomID;

	private String roomType;

	/** 自己的账号 ID */
	private String myLoginID;

	private boolean isAdmin;

	private ListView dragSortListView;

	private TextView goBackButton;

	private Button comfirmButton;

	private MyAdatper myAdatper;

	// 编辑模式 (true 时显示删除按钮)
	private boolean isEditMode;

	private TextView addPeople;


	/**
	 * Reloads the member list from the local database whenever a broadcast with action
	 * "com.calvivik.view.RoomMembersActivity" arrives. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// The list is swapped for a new query result and the adapter refreshed, so rows removed or
		// added elsewhere show up here.
		@Override
		public void onReceive(Context context, Intent intent) {
			dataList = SQLTransaction.getInstance().queryGroupMemebersByGroupID(roomID);
			myAdatper.notifyDataSetChanged();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			dataList = (ArrayList<Map<String, String>>) savedInstanceState.getSerializable("dataList");
		}
		setContentView(R.layout.room_members_layout);

		Intent intent = getIntent();
		roomID = intent.getStringExtra("roomID");
		roomType = intent.getStringExtra("roomType");
		isAdmin = intent.getBooleanExtra("isAdmin", false);

		addPeople = (TextView) findViewById(R.id.selectedButton);
		// In a "group" that the user does not administer, the whole bottom bar, with the add
		// button, is hidden. Rooms and admins keep it.
		if (roomType.equals("group") && !isAdmin){
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}
		addPeople.setOnClickListener(onClickListener);


		myLoginID = Constants.lowerUser();
		dataList = SQLTransaction.getInstance().queryGroupMemebersByGroupID(roomID);

		dragSortListView = (ListView)findViewById(R.id.dragSortListView);

		myAdatper = new MyAdatper();
		dragSortListView.setAdapter(myAdatper);
		dragSortListView.setOnScrollListener(mScrollListener);

		comfirmButton = (Button)findViewById(R.id.comfirm);
		TextView title = (TextView)findViewById(R.id.title);
		// Rooms never show the edit button. Other types show it only to admins, so only they can
		// reach the delete buttons.
		if (roomType.equals("room")) {
			comfirmButton.setVisibility(View.GONE);
			title.setText(getResources().getString(R.string.group_member));
		} else {
			title.setText(getResources().getString(R.string.groups_member));
			if (isAdmin)
				comfirmButton.setVisibility(View.VISIBLE);
			else
				comfirmButton.setVisibility(View.GONE);
		}
		comfirmButton.setOnClickListener(onClickListener);

		goBackButton = (TextView)findViewById(R.id.back);
		goBackButton.setOnClickListener(onClickListener);

		// The same reset runs before a picker opens and after an add request is sent, so onResume
		// does not resend an old selection.
		SQLTransaction.getInstance().resetPeopleUnseletect();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvivik.view.RoomMembersActivity");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
	}


	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}


	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.selectedButton: {
					SQLTransaction.getInstance().resetPeopleUnseletect();
					// Stored synchronously with commit before the picker starts, so the picker
					// reads the new value.
					EMobileApplication.mPref.edit().putBoolean("isSingleSelecte", false).commit();
					int hrmshowtype = EMobileApplication.mPref.getInt("hrmbtnshow", 1);
					Intent selecteIntent = null;
					// A pref value of 0 opens HRAllActivity and 2 opens OrganizationActivity. Any
					// other value, including the default of 1, opens CommonGroupActivity.
					if (hrmshowtype == 0) {
						selecteIntent = new Intent(RoomMembersActivity.this, HRAllActivity.class);
					} else if (hrmshowtype == 2) {
						selecteIntent = new Intent(RoomMembersActivity.this, OrganizationActivity.class);
					} else {
						selecteIntent = new Intent(RoomMembersActivity.this, CommonGroupActivity.class);
					}
					startActivity(selecteIntent);
				}
				break;

				case R.id.back: {
					finish();
				}
				break;

				case R.id.comfirm: {
					// The label names the next action: it reads accomplish while editing and edit
					// otherwise. The refresh below shows or hides the delete buttons.
					if (isEditMode)
						comfirmButton.setText(getResources().getString(R.string.edit));
					else
						comfirmButton.setText(getResources().getString(R.string.accomplish));

					isEditMode = !isEditMode;
					myAdatper.notifyDataSetChanged();
				}
				break;
			}
		}
	};


	@Override
	protected void onResume() {
		ArrayList<Map<String, String>> tempList =
				SQLTransaction.getInstance().selectedList("SelectedOrder");
		// Nothing is sent unless the picker left a non-empty selection.
		if (tempList != null && tempList.size() > 0){
			// Keys and values are both loginid, so duplicates collapse. With members {a, b} and
			// selection {b, c}, the request carries {a, b, c}.
			Map<String, String> needAddMap = new HashMap<String, String>();
			for (Map<String, String> addMember :tempList)
				needAddMap.put(addMember.get("loginid"), addMember.get("loginid"));

			for (Map<String, String> member :dataList)
				needAddMap.put(member.get("loginid"), member.get("loginid"));

			SendGroupMembersIQ sendGroupMembersIQ = new SendGroupMembersIQ(roomID, needAddMap);
			sendGroupMembersIQ.setType(IQ.Type.SET);
			try {
				// If the connection is down, the exception is printed and swallowed, and the
				// selection is still reset below.
				XmppConnection.getConnection().sendPacket(sendGroupMembersIQ);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			SQLTransaction.getInstance().resetPeopleUnseletect();
		}

		super.onResume();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current rows across a recreation of the activity.
		outState.putSerializable("dataList", dataList);
	}


	/**
	 * ListView 适配器
	 */
	class MyAdatper extends BaseAdapter{

		ImageLoader mImageLoader;


		public MyAdatper() {
			mImageLoader = ImageLoader.getInstance(RoomMembersActivity.this);
		}


		@Override
		public int getCount() {
			// A null list counts as empty, so the list view shows no rows.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Map<String, String> getItem(int position) {
			if(dataList != null){
				return dataList.get(position);
			}

			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Otherwise its holder is
			// taken from the tag, which saves a findViewById per row.
			if (convertView == null) {
				convertView = LayoutInflater.from(RoomMembersActivity.this).inflate(R.layout.room_member_item, null);
				holder = new ViewHolder();

				holder.deleteButton = (Button)convertView.findViewById(R.id.click_remove);
				holder.userFace = (ImageView)convertView.findViewById(R.id.user_face);
				holder.nameTextView = (TextView)convertView.findViewById(R.id.user_name);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			if (dataList.get(position).get("HeaderURL") != null && dataList.get(position).get("HeaderURL").trim().length() > 0) {
				// The picture address comes from the server address with "client" replaced by
				// "downloadpic", plus the stored path and thumbnail=1. A missing or blank path
				// shows the placeholder instead.
				String hearderURL = Constants.serverAdd.replace("client", "downloadpic") + "?url=" +
						dataList.get(position).get("HeaderURL") + "&thumbnail=1";
				// mBusy is true only during a fling, and it is passed on with each request.
				mImageLoader.DisplayImage(hearderURL, holder.userFace, mBusy);
			} else {
				holder.userFace.setImageResource(R.drawable.widget_dface_loading);
			}

			if (isEditMode){
				// defaultString turns a null loginid into "", so equals cannot throw. The user's
				// own row never shows a delete button.
				if (StringUtils.defaultString(dataList.get(position).get("loginid"), "").equals(myLoginID))
					holder.deleteButton.setVisibility(View.GONE);
				else
					holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			holder.nameTextView.setText(dataList.get(position).get("Name"));

			// Rows are recycled, so the position is kept on the button and read back at click
			// time, not captured in the listener.
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(deleteClickListener);

			return convertView;
		}

		private View.OnClickListener deleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final int position = (Integer)v.getTag();
				try {
					// A lost connection is only printed, and the row stays in the list.
					removeItem(position);
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}
		};

        private boolean mBusy = false;
		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}
	}


	/**
	 * Sends the removal for this row's group_id and loginid. If the send throws, the exception
	 * propagates before the local remove, so the list stays unchanged.
	 */
	private void removeItem(int postion) throws SmackException.NotConnectedException {
		RemoveGroupMemberIQ removeGroupMemberIQ = new RemoveGroupMemberIQ(
				dataList.get(postion).get("group_id"), dataList.get(postion).get("loginid"));
		removeGroupMemberIQ.setType(IQ.Type.SET);
		XmppConnection.getConnection().sendPacket(removeGroupMemberIQ);

		// The row is removed locally without waiting for a server reply.
		dataList.remove(postion);
		myAdatper.notifyDataSetChanged();

	}

	private final class ViewHolder {
		public Button deleteButton;

		public ImageView userFace;

		public TextView nameTextView;
	}


	private AbsListView.OnScrollListener mScrollListener =
			new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
						// Only a fling marks the adapter busy. Idle and finger scrolling clear the
						// flag.
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							myAdatper.setFlagBusy(false);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							myAdatper.setFlagBusy(false);
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							myAdatper.setFlagBusy(true);
							break;
					}
					// Every state change redraws the visible rows, so they use the new flag.
					myAdatper.notifyDataSetChanged();
				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				                     int totalItemCount) {
				}
			};

}
