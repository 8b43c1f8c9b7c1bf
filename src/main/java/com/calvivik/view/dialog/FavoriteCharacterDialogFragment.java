/*
 * show stores the title and items directly on a new instance, and onCreateDialog turns them into
 * labels for a plain AlertDialog list. Because these are fields rather than fragment arguments, a
 * re-created instance has none of them.
 */
package com.calvivik.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 聊天消息长按菜单：每项为 {"text": 文字, "image": 图标, "index": 消息位置}；选中后回调宿主界面的
 * IFavoriteCharacterDialogListener.onListItemSelected(文字, 位置)。
 */
public class FavoriteCharacterDialogFragment extends DialogFragment {
	private static final String TAG = "FavoriteCharacterDialogFragment";
	private String title;
	private List<Hashtable<String, Object>> items = new ArrayList<Hashtable<String, Object>>();

	public static void show(FragmentActivity activity, String title, List<Hashtable<String, Object>> items) {
		FavoriteCharacterDialogFragment f = new FavoriteCharacterDialogFragment();
		f.title = title;
		// A null list keeps the empty default, giving a dialog with no items.
		if (items != null) {
			f.items = items;
		}
		f.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The items are not kept over a re-creation; the menu is simply closed.
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] labels = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			Object text = items.get(i).get("text");
			// An item without text still gets a row, with an empty label, so positions keep
			// matching the list.
			labels[i] = text == null ? "" : text.toString();
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Hashtable<String, Object> item = items.get(which);
						Object index = item.get("index");
						// Only a host activity that implements the listener is told. A missing
						// text arrives as the string "null", and an index that is not an Integer
						// arrives as -1; the AlertDialog closes itself after the click.
						if (getActivity() instanceof IFavoriteCharacterDialogListener) {
							((IFavoriteCharacterDialogListener) getActivity()).onListItemSelected(
									String.valueOf(item.get("text")), index instanceof Integer ? (Integer) index : -1);
						}
					}
				}).create();
	}
}
