/*
 * Flattens an organisation tree into a ListView. The constructor walks the tree depth-first into
 * allsCache, records each leaf by its value in allPersonMap, opens the root and filters.
 * filterNode rebuilds alls, the visible rows, from allsCache in tree order. expandOrCollapse flips
 * one unit and filters again. getView draws each row with a depth indent and its icons; for people
 * it adds a tick box whose click writes HrmResource through SQLTransaction and messages the
 * handler.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.bean.Node;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.WorkCenterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The organisation tree of the old group-creation picker, built from the local tables (company,
 * subcompanies, departments, people). Tapping a unit opens or closes it; ticking a person stores
 * the choice (HrmResource.selected) and sends message 1000 to the screen's handler, which updates
 * the chosen count.
 */
public class OrganizationAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private LayoutInflater lif;
	/** Every node in tree order. */
	private List<Node> allsCache = new ArrayList<Node>();
	/** The nodes shown now (those whose ancestors are all open). */
	private List<Node> alls = new ArrayList<Node>();
	/**
	 * Holds people keyed by Node value. If two leaves share a value, the later one replaces the
	 * earlier here, but both stay in allsCache.
	 */
	private Map<String, Node> allPersonMap = new HashMap<String, Node>();
	private boolean hasCheckBox = true;
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	/**
	 * While true, getView hides the icons of leaves.
	 */
	private boolean flagBusy;

	public OrganizationAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.lif = LayoutInflater.from(context);
		try {
			Node root = WorkCenterUtil.hrTreeData();
			addNode(root);
			// The root is opened only after the walk, so the first filterNode runs with the root
			// open.
			root.setExpanded(true);
		} catch (Exception e) {
			// No organisation in the local database yet: an empty tree.
			e.printStackTrace();
		}
		// Runs even when loading failed, which leaves alls empty and the list blank.
		filterNode();
	}

	private void addNode(Node node) {
		allsCache.add(node);
		// Only leaves go into allPersonMap. Units recurse into their children in order, which puts
		// each unit before its descendants in allsCache.
		if (node.isLeaf()) {
			node.setLeaf(true);
			allPersonMap.put(node.getValue(), node);
			return;
		}
		for (Node child : node.getChildren()) {
			addNode(child);
		}
	}

	private void filterNode() {
		alls.clear();
		for (Node node : allsCache) {
			// Because allsCache is in tree order, each visible child stays directly under its
			// parent.
			if (node.isRoot() || !node.isParentCollapsed()) {
				alls.add(node);
			}
		}
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expanded, int collapsed) {
		this.expandedIcon = expanded;
		this.collapsedIcon = collapsed;
	}

	/**
	 * While the list flings, avatars are not loaded.
	 */
	public void setFlagBusy(boolean busy) {
		this.flagBusy = busy;
	}

	/**
	 * People by ID.
	 */
	public Map<String, Node> getAllPersonList() {
		return allPersonMap;
	}

	/**
	 * Unticks every person in the tree (the stored choices are not touched).
	 */
	public void setAllUnSelectDtat() {
		for (Node node : allPersonMap.values()) {
			node.setChecked(false);
		}
	}

	/**
	 * position indexes alls, the visible rows, not allsCache. Taps on leaves change nothing.
	 */
	public void expandOrCollapse(int position) {
		Node n = alls.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			filterNode();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup vg) {
		ViewHolder holder;
		if (v == null) {
			v = lif.inflate(R.layout.organization_list_item, null);
			holder = new ViewHolder();
			holder.chbSelect = (ImageView) v.findViewById(R.id.chbSelect);
			holder.ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
			holder.tvText = (TextView) v.findViewById(R.id.tvText);
			holder.ivExEc = (ImageView) v.findViewById(R.id.ivExEc);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final Node n = alls.get(position);
		holder.tvText.setText(n.getText());

		if (hasCheckBox && n.isLeaf()) {
			holder.chbSelect.setVisibility(View.VISIBLE);
			holder.chbSelect.setImageResource(n.isChecked() ? R.drawable.check_box_selected : R.drawable.check_box_unselected);
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ticking stores "1" together with the next value of the shared
					// ChatSelectPeopleActivity.selectOrderIndex; the counter is pre-incremented,
					// so it changes with every tick. Unticking stores "0".
					boolean checked = !n.isChecked();
					n.setChecked(checked);
					if (checked) {
						SQLTransaction.getInstance().updateHrmResource(n.getValue(), "1",
								"" + ++ChatSelectPeopleActivity.selectOrderIndex);
					} else {
						SQLTransaction.getInstance().updateHrmResource(n.getValue(), "0");
					}
					if (handler != null) {
						// Sent after the node and the database are updated. The list then redraws
						// to show the new box image.
						handler.sendEmptyMessage(1000);
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder.chbSelect.setVisibility(View.GONE);
			// Clearing the listener matters on recycled rows, where a unit row could otherwise
			// keep a person's tick handler.
			holder.chbSelect.setOnClickListener(null);
		}

		if (n.getIcon() == -1 || (flagBusy && n.isLeaf())) {
			holder.ivIcon.setVisibility(View.GONE);
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.ivIcon.setImageResource(n.getIcon());
		}

		if (!n.isLeaf()) {
			holder.ivExEc.setVisibility(View.VISIBLE);
			int icon = n.isExpanded() ? expandedIcon : collapsedIcon;
			if (icon != -1) {
				holder.ivExEc.setImageResource(icon);
			}
		} else {
			holder.ivExEc.setVisibility(View.GONE);
		}

		// Indent by depth.
		v.setPadding((int) (n.getLevel() * 20 * context.getResources().getDisplayMetrics().density), 3, 3, 3);
		// The listener captures this row's position and is replaced each time the row is bound.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				expandOrCollapse(position);
			}
		});
		return v;
	}

	class ViewHolder {
		ImageView chbSelect;
		ImageView ivIcon;
		TextView tvText;
		ImageView ivExEc;
	}
}
