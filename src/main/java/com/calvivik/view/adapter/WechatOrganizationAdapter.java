/*
 * Reads every HrmResource row once, ordered by department and then showorder. The rows are grouped
 * into departments keyed by department ID, in first-seen order, with each person stored as a map
 * of column name to string value. rebuild flattens this into rows: each Department, followed by
 * its people when it is expanded. getView builds a new row on each call. A department header
 * toggles its expansion when clicked; a person row is indented and may carry a check box. Ticking
 * updates the person's map and HrmResource, then messages the handler.
 */
package com.calvivik.view.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版微信的组织结构：部门（可展开）下列出人员（人员库 HrmResource），人员前可打勾多选。勾选记在
 * HrmResource.selected；每次勾选或取消后给 handler 发 1000（更新选中人数），勾上时再发 1001（显示选择栏）。
 */
public class WechatOrganizationAdapter extends BaseAdapter {
	private static final int MSG_COUNT = 1000;
	private static final int MSG_SHOW_SELECTION = 1001;

	private final Context context;
	private final Handler handler;
	/**
	 * The LinkedHashMap keeps departments in query order. A null DepartmentID groups under the
	 * empty key.
	 */
	private final Map<String, Department> departments = new LinkedHashMap<String, Department>();
	/**
	 * A mixed list of Department objects and person maps, which getView tells apart with
	 * instanceof.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	private boolean hasCheckBox = true;
	private boolean multiChoice;
	private boolean flagBusy;
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	private static class Department {
		String id;
		String name;
		boolean expanded;
		final List<Map<String, String>> people = new ArrayList<Map<String, String>>();
	}

	public WechatOrganizationAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		load();
	}

	/**
	 * A failing query is printed and leaves only the departments read so far, since departments
	 * was cleared first. rebuild still runs.
	 */
	private void load() {
		departments.clear();
		Cursor c = null;
		try {
			c = EM_DBHelper.getEMDBHelper().getSQLDatabase().rawQuery(
					"select ID, Name, loginid, DepartmentID, DepartmentName, HeaderURL, selected from HrmResource order by DepartmentID, showorder", null);
			while (c.moveToNext()) {
				String deptId = c.getString(3) == null ? "" : c.getString(3);
				Department d = departments.get(deptId);
				if (d == null) {
					d = new Department();
					d.id = deptId;
					// Each department takes its name from the first person seen in it.
					d.name = c.getString(4) == null ? "" : c.getString(4);
					departments.put(deptId, d);
				}
				Map<String, String> p = new java.util.HashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Keys are the queried column names, so getView can read Name, loginid and
					// selected.
					p.put(c.getColumnName(i), c.getString(i));
				}
				d.people.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		rebuild();
	}

	private void rebuild() {
		rows.clear();
		for (Department d : departments.values()) {
			rows.add(d);
			// Departments start collapsed, so the first list shows only the headers.
			if (d.expanded) {
				rows.addAll(d.people);
			}
		}
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/** Set by the host while the list flings (the rows here draw no pictures, so nothing waits on it). */
	public void setFlagBusy(boolean busy) {
		this.flagBusy = busy;
	}

	public void setMultiChoice(boolean multiChoice) {
		this.multiChoice = multiChoice;
		notifyDataSetChanged();
	}

	public boolean isMultiChoice() {
		return multiChoice;
	}

	/** Clears every selection (in the adapter and in HrmResource). */
	public void setAllUnselect() {
		ContentValues v = new ContentValues();
		v.put("selected", "0");
		// Resets only the table rows that are "1", then repeats the reset in memory, so open rows
		// redraw unticked without a reload.
		EM_DBHelper.getEMDBHelper().getSQLDatabase().update("HrmResource", v, "selected = '1'", null);
		for (Department d : departments.values()) {
			for (Map<String, String> p : d.people) {
				p.put("selected", "0");
			}
		}
		multiChoice = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		// Built new on every call, ignoring convertView, so no listener or child view can carry
		// over from another row.
		LinearLayout line = new LinearLayout(context);
		line.setGravity(Gravity.CENTER_VERTICAL);
		// Padding is in raw pixels, not dp. Person rows widen the left side to 72 to indent them
		// under their department.
		line.setPadding(24, 18, 24, 18);
		if (row instanceof Department) {
			final Department d = (Department) row;
			ImageView icon = new ImageView(context);
			int res = d.expanded ? expandedIcon : collapsedIcon;
			if (res != -1) {
				icon.setImageResource(res);
			}
			TextView name = new TextView(context);
			// For example, "Sales (4)" for four people, counted whether or not the department is
			// expanded.
			name.setText(d.name + " (" + d.people.size() + ")");
			name.setTextColor(Color.BLACK);
			line.addView(icon);
			line.addView(name);
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.expanded = !d.expanded;
					rebuild();
					notifyDataSetChanged();
				}
			});
		} else {
			final Map<String, String> p = (Map<String, String>) row;
			line.setPadding(72, 18, 24, 18);
			if (hasCheckBox) {
				CheckBox box = new CheckBox(context);
				// Set before the listener is attached, so showing the stored state triggers no
				// write and no message.
				box.setChecked("1".equals(p.get("selected")));
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						p.put("selected", isChecked ? "1" : "0");
						// The map and the table change together, so a later rebuild or reload
						// shows the same tick.
						SQLTransaction.getInstance().updateHrmResourceByLoginID(p.get("loginid"), isChecked ? "1" : "0");
						if (isChecked) {
							// Ticking turns on multiChoice and sends 1001, for the selection bar,
							// before the count message 1000. Unticking sends only 1000 and leaves
							// multiChoice on.
							multiChoice = true;
							if (handler != null) {
								handler.sendEmptyMessage(MSG_SHOW_SELECTION);
							}
						}
						if (handler != null) {
							handler.sendEmptyMessage(MSG_COUNT);
						}
					}
				});
				line.addView(box);
			}
			TextView name = new TextView(context);
			name.setText(p.get("Name"));
			name.setTextColor(Color.DKGRAY);
			line.addView(name);
		}
		return line;
	}
}
