/*
 * Side menu for the chat screen, offering group creation, chat history, clearing history, a
 * broadcast entry and a notification toggle. Its views are looked up through the hosting activity
 * in onActivityCreated, so they must already be in the activity's view tree by then. One shared
 * click listener dispatches on view id. The notification toggle keeps its state in isNotify,
 * mirrored to the "noticeAll" preference.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.calvivik.view.sqlite.SQLTransaction;

public class WexinMenuFragment extends Fragment {
	private RadioButton noticeSet;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout's root layout parameters are not resolved against a
		// container.
		return inflater.inflate(R.layout.we_xin_menu_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().findViewById(R.id.create_qun).setOnClickListener(onClickListener);
		View sendBroastcast = getActivity().findViewById(R.id.sendBroastcast);
		// The broadcast entry is visible only when the stored "cast_authority" flag is true; a
		// missing flag counts as false.
		if (EMobileApplication.mPref
				.getBoolean("cast_authority",false)) {
			sendBroastcast.setVisibility(View.VISIBLE);
		}else {
			sendBroastcast.setVisibility(View.GONE);
		}
		sendBroastcast.setOnClickListener(onClickListener);
		getActivity().findViewById(R.id.chat_history).setOnClickListener(onClickListener);
		getActivity().findViewById(R.id.clear_history).setOnClickListener(onClickListener);
		noticeSet = (RadioButton) getActivity().findViewById(R.id.notify_set);
		// Notifications default to on when "noticeAll" has never been saved.
		isNotify = EMobileApplication.mPref.getBoolean("noticeAll", true);
		noticeSet.setChecked(isNotify);
		noticeSet.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.create_qun:
				// Resets the stored people selection before the group creation screen opens.
				SQLTransaction.getInstance().resetPeopleUnseletect();
				Intent intent2 = new Intent(getActivity(),
						CreateGroupActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("qun", true);
				startActivity(intent2);
				break;
			case R.id.chat_history:
				Intent intent3 = new Intent(getActivity(), WeChatHistory.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent3);
				break;
			case R.id.clear_history:
				clearHistoryDialog();
				break;
			case R.id.notify_set:
				// A RadioButton stays checked when tapped again, so the state is flipped here and
				// pushed back to the button, making it act as an on/off toggle. commit writes the
				// preference synchronously.
				isNotify = !isNotify;
				noticeSet.setChecked(isNotify);
				EMobileApplication.mPref.edit().putBoolean("noticeAll", isNotify).commit();
				break;
			case R.id.sendBroastcast:
				Intent intent = new Intent(getActivity(),SendBroadcastActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			}
		}
	};
	
	private boolean isNotify;
	private void clearHistoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.clear_all_history));
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 清空历史记录
						SQLTransaction.getInstance().clearChatHistory();
						// After the history is cleared, a broadcast with packType 3 is sent under
						// this action string, so a receiver registered for it can react.
						Intent it = new Intent("com.calvivik.view.WeXinMainActivity");
						it.putExtra("packType", 3);
						getActivity().sendBroadcast(it);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	public interface MenuToggleListener {
		void onToggleChangeListener();
	}

}
