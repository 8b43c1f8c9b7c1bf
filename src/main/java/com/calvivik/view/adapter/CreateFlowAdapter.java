/*
 * Reads groups and children straight from the CreateFlowMainBean list without copying it, so
 * changes to the list or to a bean's child list show at the next refresh. Ids are just positions
 * and hasStableIds is false, so the list view cannot match rows across data changes. Row views are
 * reused through convertView and only rebound with names, the child count and the arrow state.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.CreateFlowChildBean;
import com.calvivik.view.bean.CreateFlowMainBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-flow list: one group per workflow type (with its number of workflows), the workflows of
 * the type as children.
 */
public class CreateFlowAdapter extends BaseExpandableListAdapter {
	private List<CreateFlowMainBean> flowList;
	private Context context;

	public CreateFlowAdapter(List<CreateFlowMainBean> flowList, Context context) {
		// A null list becomes an empty one, so getGroupCount returns 0 instead of throwing.
		this.flowList = flowList == null ? new ArrayList<CreateFlowMainBean>() : flowList;
		this.context = context;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the view to refresh.
	 */
	public void setFlowList(List<CreateFlowMainBean> flowList) {
		this.flowList = flowList == null ? new ArrayList<CreateFlowMainBean>() : flowList;
	}

	@Override
	public int getGroupCount() {
		return flowList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return flowList.get(groupPosition).getChildBeans().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return flowList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return flowList.get(groupPosition).getChildBeans().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.create_flow_group_item, null);
		}
		CreateFlowMainBean bean = flowList.get(groupPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView count = (TextView) convertView.findViewById(R.id.count);
		name.setText(bean.getTypename());
		// The count is the size of the child list: a type with 3 workflows reads "(3)", and an
		// empty type reads "(0)".
		count.setText("(" + bean.getChildBeans().size() + ")");
		View arrow = convertView.findViewById(R.id.arrow);
		// The selected state follows expansion, so the arrow drawable can show open and closed
		// groups differently.
		arrow.setSelected(isExpanded);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.create_flow_child_item, null);
		}
		CreateFlowChildBean bean = flowList.get(groupPosition).getChildBeans().get(childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(bean.getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable, or the expandable list would not deliver child clicks.
		return true;
	}
}
