/*
 * Shows an organization tree as a flat, indented list in which at most one node can be selected,
 * loading branches lazily. `allsCache` holds every loaded Node, with each fetched child placed
 * right after its parent, and `alls` is the visible subset that backs `getCount`, `getItem` and
 * `getView`. The constructor loads the root level ("-1"), then `setExpandLevel(1)` fills `alls`
 * and the activity is told to `showNext`. Tapping a branch row calls `loadSubTreeData`, which
 * either toggles an already-loaded node or fetches its children once. Selection lives in the
 * nodes' checked flags and in `selectNode`.
 */
package com.calvivik.view.adapter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.OrganizationForDeptActivity;
import com.calvivik.view.R;
import com.calvivik.view.bean.HrmOrganization;
import com.calvivik.view.bean.HrmResponseBean;
import com.calvivik.view.bean.Node;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.constant.HrmOrganizationCache;
import com.calvivik.view.rx.HrmOrganizationRootTreeFunction;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;

public class OrganizationforDeptAdapter extends BaseAdapter {

	private LayoutInflater lif;
	/** 缓存所有数据 */
	private List<Node> allsCache = new ArrayList<>();
	/** 显示的数据 */
	private List<Node> alls = new ArrayList<>();

	private OrganizationForDeptActivity mActivity;

	private ImageLoader mImageLoader;

	private AsyncTask<Void, Void, Node> task;

	/** 是否需要复选框布局 */
	private boolean hasCheckBox = true;
	/** 点击后展开图标资源id */
	private int expandedIcon = -1;
	/** 点击后收缩图标资源id */
	private int collapsedIcon = -1;

	private Node selectNode;

	private boolean isMultiChoice;

	public OrganizationforDeptAdapter(OrganizationForDeptActivity mActivity) {
		this.mActivity = mActivity;
		this.mImageLoader = new ImageLoader(mActivity);
		this.lif = (LayoutInflater) mActivity
				.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

		loadTreeData();
	}

	public boolean isMultiChoice() {
		return isMultiChoice;
	}

	public void setMultiChoice(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}

	/**
	 * 加载树根目录数据
	 */
	private void loadTreeData() {
		// The root function fills `allsCache` for the "-1" parent; each emission on the main
		// thread rebuilds `alls` to two levels and refreshes the list.
		HrmOrganizationCache.getOrganizations("-1")
				.concatMap(
						new HrmOrganizationRootTreeFunction(allsCache, true))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CommonSubscriber<Integer>() {
					@Override
					public void onNext(Integer integer) {
						setExpandLevel(1);
						notifyDataSetChanged();
						mActivity.showNext();
					}
				});
	}

	/**
	 * 根据执行Node添加子树
	 * 
	 * @param parent
	 */
	private void loadSubTreeData(final Node parent) {
		/* 已加载过一次了，直接打开或合并节点 */
		if (parent.getChildren().size() > 0 || parent.isExpanded()) {
			// A node that already has children, or is marked expanded, is only toggled and
			// refiltered, so children are fetched at most once per node.
			parent.setExpanded(!parent.isExpanded());
			filterNode();
			notifyDataSetChanged();
			return;
		}
		// The loading flag drops repeat taps while a request is in flight; it is cleared on each
		// emission and on failure so the node can be tapped again.
		if(parent.isLoadingChildren()) return;
		parent.setLoadingChildren(true);
		HrmOrganizationCache.getOrganizations(parent.getValue())
				.concatMap(
						new Function<HrmResponseBean<HrmOrganization>, Publisher<Integer>>() {
							@Override
							public Publisher<Integer> apply(
									HrmResponseBean<HrmOrganization> hrmOrganizationHrmResponseBean)
									throws Exception {
								// The children check is repeated here so that a later emission
								// from the same source does not add the children twice.
								if (parent.getChildren().size() > 0)
									return Flowable.just(1);
								int parentIndex = allsCache.indexOf(parent);
								for (HrmOrganization branch : hrmOrganizationHrmResponseBean
										.getData()) {
									Node node = HrmOrganizationCache
											.translateOrganizationToNode(branch);
									node.setParent(parent);
									// Only nodes whose value starts with 'd' get a checkbox.
									node.setCheckBox(node.getValue().charAt(0) == 'd');
									parent.add(node);
									allsCache.add(parentIndex + 1, node);
								}
								/* 展开新组织结构 */
								return Flowable.just(1);
							}
						}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new CommonSubscriber<Integer>(3) {
					private int count = 0;

					@Override
					public void onNext(Integer integer) {
						// Only the first emission toggles expansion; later emissions just refilter
						// and redraw, which avoids collapsing the branch again.
						if (count++ == 0)
							parent.setExpanded(!parent.isExpanded());
						parent.setLoadingChildren(false);
						filterNode();
						notifyDataSetChanged();
					}

					@Override
					protected void onFailure(String code, String message) {
						super.onFailure(code, message);
						parent.setLoadingChildren(false);
					}
				});
	}

	public void destory() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	/** 返回已选中的节点 */
	public List<Node> getSeletedNodes() {
		// The scan covers `allsCache`, so checked nodes inside collapsed branches are returned
		// too.
		List<Node> nodes = new ArrayList<Node>();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked())
				nodes.add(n);
		}
		return nodes;
	}

	@SuppressWarnings("unused")
	public Node getSelectedNode() {
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked()) {
				return n;
			}
		}
		return null;
	}

	/**
	 * `alls` is rebuilt in `allsCache` order, keeping root nodes and any node whose
	 * `isParentCollapsed` is false.
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			/* 过滤父节点已收缩的节点 */
			if (!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}

	/**
	 * 按等级展开
	 * 
	 * @param level
	 */
	public void setExpandLevel(int level) {
		// Nodes above `level` are expanded, nodes at `level` are collapsed, and deeper nodes are
		// hidden; with level 1, level-0 nodes show expanded, level-1 nodes show collapsed, and
		// level-2 nodes stay out of `alls`.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level) {
					n.setExpanded(true);
				} else
					n.setExpanded(false);
				alls.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 是否显示复选框
	 * 
	 * @param b
	 */
	public void setCheckBox(boolean b) {
		hasCheckBox = b;
	}

	public void setExpandedCollapsedIcon(int expanded, int collapsed) {
		this.expandedIcon = expanded;
		this.collapsedIcon = collapsed;
	}

	public void ExpandOrCollapse(int position) {
		Node n = alls.get(position);
		if (n != null) {
			// Leaves without sub-departments have nothing to load, so the tap is ignored.
			if (n.isLeaf() && !n.isHaveSubDepart())
				return;
			loadSubTreeData(n);
		}
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int i) {
		return alls.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View v, ViewGroup vg) {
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

		// 绑定数据
		Node n = alls.get(i);
		if (n != null) {
			final ImageView iView = holder.chbSelect;
			final Node node = n;
			// checkbox监听事件
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Selecting a node unchecks the previous `selectNode` and redraws the list so
					// that row's image updates; this row's image is set directly and its checked
					// flag is flipped last.
					if (!node.isChecked()) {
						if (selectNode != null) {
							selectNode.setChecked(false);
							OrganizationforDeptAdapter.this
									.notifyDataSetChanged();
						}
						selectNode = node;
						iView.setImageResource(R.drawable.check_box_selected);
					} else {
						selectNode = null;
						iView.setImageResource(R.drawable.check_box_unselected);
					}
					node.setChecked(!node.isChecked());

				}
			});
			// 设置复选框选中状态
			if (n.isChecked()) {
				holder.chbSelect.setImageResource(R.drawable.check_box_selected);
			} else {
				holder.chbSelect
						.setImageResource(R.drawable.check_box_unselected);
			}

			// 设置图片显示
			if (n.getIcon() == -1) {
				holder.ivIcon.setVisibility(View.GONE);
			} else {
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.ivIcon.setImageResource(n.getIcon());
			}

			// 是否显示展开/收缩图标
			if (!n.isLeaf() || n.isHaveSubDepart()) {
				holder.ivExEc.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (expandedIcon != -1)
						holder.ivExEc.setImageResource(expandedIcon);
				} else {
					if (collapsedIcon != -1)
						holder.ivExEc.setImageResource(collapsedIcon);
				}
			} else {
				holder.ivExEc.setVisibility(View.GONE);
			}
			// 是否显示图标与复选框
			if (n.hasCheckBox() && hasCheckBox) {
				holder.chbSelect.setVisibility(View.VISIBLE);
				holder.ivIcon.setVisibility(View.GONE);
			} else {
				holder.chbSelect.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.GONE);

				if (i == 0) {
					holder.ivExEc.setImageResource(R.drawable.house);
					holder.ivExEc.setVisibility(View.VISIBLE);
				}
			}

			holder.tvText.setText(n.getText());
			// Indentation grows by 35 px per level, e.g. a level-2 node gets a left padding of 70.
			v.setPadding(n.getLevel() * 35, 3, 3, 3);
			// The listener stores the row index, which maps into `alls`; every
			// `notifyDataSetChanged` rebinds rows, so the stored index stays in step with the
			// list.
			v.setOnClickListener(new ConverViewListener(holder.ivIcon,
					holder.chbSelect, i));

		}
		return v;
	}

	class ConverViewListener implements View.OnClickListener {

		ImageView userFace;
		ImageView checkBox;
		int index;

		public ConverViewListener(ImageView userFace, ImageView checkBox,
				int index) {

			this.userFace = userFace;
			this.checkBox = checkBox;
			this.index = index;
		}

		public void onClick(View v) {

			Node n = alls.get(index);
			// A leaf with a checkbox and no sub-departments toggles the single selection the same
			// way the checkbox does; every other row expands or collapses.
			if (n.isLeaf() && n.hasCheckBox() && !n.isHaveSubDepart()) {
				if (!n.isChecked()) {
					if (selectNode != null) {
						selectNode.setChecked(false);
						OrganizationforDeptAdapter.this.notifyDataSetChanged();
					}
					selectNode = n;
					checkBox.setImageResource(R.drawable.check_box_selected);
				} else {
					selectNode = null;
					checkBox.setImageResource(R.drawable.check_box_unselected);
				}
				n.setChecked(!n.isChecked());
			} else {
				ExpandOrCollapse(index);
			}
		}
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public Node getSelectNode() {
		return selectNode;
	}

	public class ViewHolder {
		ImageView chbSelect;
		ImageView ivIcon;
		TextView tvText;
		ImageView ivExEc;
	}
}
