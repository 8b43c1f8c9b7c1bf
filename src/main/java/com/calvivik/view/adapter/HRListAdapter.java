/*
 * Shows people as selectable rows, reading each row's fields from a string map. A first-letter
 * header appears where the pinyin initial changes from the row above, and avatars load through
 * ImageLoader. dataList holds the rows on screen, while allDataList is only reset during
 * single-select. A click flips the map's "selected" value and saves it through
 * SQLTransaction.updateHrmResource. It then tells the handler with message 1000, where arg2 is 0
 * for select and 1 for deselect, and a select also sends an empty 1001.
 */
package com.calvivik.view.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.Constants;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class HRListAdapter extends BaseAdapter {

	/**
	 * Passed straight to ImageLoader.DisplayImage for each row and changed only through
	 * setFlagBusy.
	 */
	private boolean mBusy = false;
	private LayoutInflater layoutInflater;
	private ArrayList<Map<String, String>> dataList;
	private ArrayList<Map<String, String>> allDataList;
	private Handler mHandler;
	private ImageLoader mImageLoader;

	public ArrayList<Map<String, String>> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<Map<String, String>> dataList) {
		this.dataList = dataList;
	}

	public ArrayList<Map<String, String>> getAllDataList() {
		return allDataList;
	}

	public void setAllDataList(ArrayList<Map<String, String>> allDataList) {
		this.allDataList = allDataList;
	}

	/**
	 * A null list leaves its field unset, so getCount then reports zero rows until a setter
	 * supplies data.
	 */
	public HRListAdapter(Activity context,
						 Handler handler,
						 ArrayList<Map<String, String>> dataList,
						 ArrayList<Map<String, String>> allDataList) {
		layoutInflater = LayoutInflater.from(context);
		this.mHandler = handler;
		this.mImageLoader = ImageLoader.getInstance(context);
		if (dataList != null) {
			this.dataList = dataList;
		}
		if (allDataList != null) {
			this.allDataList = allDataList;
		}
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		// With no data list this returns the boxed position instead of a row map.
		return dataList == null ? position : dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.hr_list_item, null);
			holder = new ViewHolder();
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
			holder.firstCharHintTextView = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.user_name);
			holder.jobTitle = (TextView) convertView.findViewById(R.id.job_title);
			holder.subCompany = (TextView) convertView.findViewById(R.id.sub_company);
			holder.subDepartment = (TextView) convertView.findViewById(R.id.sub_department);
			holder.userFace = (ImageView) convertView.findViewById(R.id.user_face);
			holder.paddingView = convertView.findViewById(R.id.padding_view);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map people = dataList.get(postion);

		holder.nameTextView.setText((CharSequence) people.get("Name"));
		holder.jobTitle.setText((CharSequence) people.get("title"));
		holder.subCompany.setText((CharSequence) people.get("SubCompanyName"));
		holder.subDepartment.setText((CharSequence) people.get("DepartmentName"));
		// Both initials default to '#' when PYName is missing or blank. For example, previous
		// "wang" and current "zhang" give 'w' and 'z', so the header shows "Z", while previous
		// "zhao" gives 'z' and hides it. Only the displayed letter is uppercased, so the
		// comparison itself is case-sensitive.
		char firstChar = '#';
		char firstCharHint = '#';
		if (postion - 1 >= 0
				&& dataList.get(postion - 1).get("PYName") != null
				&& dataList.get(postion - 1).get("PYName").trim().length() > 0) {
			firstChar = dataList.get(postion - 1).get("PYName").charAt(0);
		}
		if (people.get("PYName") != null && ((String) people.get("PYName")).trim().length() > 0) {
			firstCharHint = ((String) people.get("PYName")).charAt(0);
		}
		if (firstCharHint != firstChar) {
			holder.firstCharHintTextView.setVisibility(View.VISIBLE);
			holder.firstCharHintTextView.setText(String.valueOf(firstCharHint).toUpperCase(Locale.getDefault()));
		} else {
			holder.firstCharHintTextView.setVisibility(View.GONE);
		}

		// Every row except the last shows the padding view below it.
		if (postion < dataList.size() - 1) {
			holder.paddingView.setVisibility(View.VISIBLE);
		} else {
			holder.paddingView.setVisibility(View.GONE);
		}

		if ("1".equals(people.get("selected"))) {
			holder.checkBox.setImageResource(R.drawable.check_box_selected);
		} else {
			holder.checkBox.setImageResource(R.drawable.check_box_unselected);
		}

		// Putting the placeholder in first stops a recycled row from showing the previous person's
		// face while the new image loads.
		holder.userFace.setImageResource(R.drawable.widget_dface_loading);
		if (people.get("HeaderURL") != null && ((String) people.get("HeaderURL")).trim().length() > 0) {
			// The download address comes from swapping "client" for "downloadpic" in the server
			// address. HeaderURL is added as the url query value, and thumbnail=1 is appended.
			String url = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + ((String) people.get("HeaderURL")) + "&thumbnail=1";
			mImageLoader.DisplayImage(url, holder.userFace,mBusy);
		}
		// The listener captures this row's map and views, so a click always acts on the person
		// bound here, even after the row is rebound.
		final ImageView checkBox = holder.checkBox;
		final ImageView userFace = holder.userFace;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (!"1".equals(people.get("selected"))) {
					if (userFace != null) {
						Message d = new Message();
						d.what = 1000;
						d.arg2 = 0;
						mHandler.sendMessage(d);
						mHandler.sendEmptyMessage(1001);
					}
					// In single-select mode every map in allDataList is cleared and the database
					// selections are reset. The row found by getLastSelected is also cleared
					// before the list refreshes, and only then is the clicked person marked.
					if (EMobileApplication.mPref.getBoolean("isSingleSelecte", false)) {
						updateSingle();
						SQLTransaction.getInstance().resetPeopleUnseletect();
						// getLastSelected gives the index of the first row whose "selected" is
						// "1", and 0 when no row is selected.
						int lastNum = getLastSelected();
						if (lastNum != -1) {
							dataList.get(lastNum).put("selected", "0");
						}
						notifyDataSetChanged();
					}
					// The counter goes up once here and again inside the call, so it rises by two
					// for each selection. For example, 4 becomes 6, and 6 is stored as this
					// person's order.
					ChatSelectPeopleActivity.selectOrderIndex++;
					SQLTransaction.getInstance().updateHrmResource(((String) people.get("ID")), "1", ++ChatSelectPeopleActivity.selectOrderIndex + "");
					people.put("selected", "1");
					checkBox.setImageResource(R.drawable.check_box_selected);
					EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
				} else {
					// The deselect path uses the two-argument update, so no order value is
					// written.
					people.put("selected", "0");
					SQLTransaction.getInstance().updateHrmResource(((String) people.get("ID")), "0");
					checkBox.setImageResource(R.drawable.check_box_unselected);
					Message d = new Message();
					d.what = 1000;
					d.arg2 = 1;
					mHandler.sendMessage(d);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public ImageView checkBox;
		public View paddingView;
		public TextView firstCharHintTextView;
		public TextView nameTextView;
		public TextView jobTitle;
		public TextView subCompany;
		public TextView subDepartment;
		public ImageView userFace;
	}

	public void setFlagBusy(boolean flagBusy) {
		this.mBusy = flagBusy;
	}
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Scans from the top and stops at the first selected row. The starting value of 0 is what it
	 * returns when nothing is selected.
	 */
	private int getLastSelected() {
		int lastNum = 0;
		for (int i = 0; i < dataList.size(); i++) {
			if ("1".equals(dataList.get(i).get("selected"))) {
				lastNum = i;
				break;
			}
		}

		return lastNum;
	}

	/**
	 * Changes only the in-memory maps in allDataList, without refreshing or touching the database;
	 * the click handler does both afterward.
	 */
	private void updateSingle() {
		for (int i = 0; i < allDataList.size(); i++) {
			allDataList.get(i).put("selected", "0");
		}
	}

	/**
	 * Clears selection flags in dataList only; it neither writes to the database nor calls
	 * notifyDataSetChanged.
	 */
	public void setAllUnselect(){
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).put("selected", "0");
		}
	}
}
