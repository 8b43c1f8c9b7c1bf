/*
 * Shows a list of process nodes as an expandable list with a pinned group header, one group per
 * node and one row per person who handled it. onCreateView inflates the layout and initView binds
 * the list, the no-data view and the image loader. onActivityCreated then either attaches the
 * header and adapter and expands every group, or shows the no-data view. The adapter builds each
 * group and child view once and reuses it by position. Child rows use the fragment's status-code
 * helpers for label and colour, and downLoadHeadImage for the avatar.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ProcessResponse.ProcessStateItem;
import com.calvivik.view.bean.ProcessResponse.ProcessStatePersonItem;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.PinnedHeaderExpandableListView;
import com.calvivik.view.widget.PinnedHeaderExpandableListView.HeaderAdapter;
import com.calvivik.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessViewedFragement extends BaseFragment {

	private PinnedHeaderExpandableListView listview;
	private ImageLoader mImageLoader;
	private ProcessStateDataAdapter adapter;
	/**
	 * Set only by the one-argument constructor, so a fragment from newInstance or the no-argument
	 * constructor keeps it null and shows the no-data view.
	 */
	private List<ProcessStateItem> list;
	private View parent;

	public RelativeLayout nodataView;// 没有数据的界面

	public static final BaseFragment newInstance() {
		return new ProcessViewedFragement();
	}

	@SuppressLint("ValidFragment")
	public ProcessViewedFragement(List<ProcessStateItem> list) {
		super();
		this.list = list;
	}

	@SuppressLint("ValidFragment")
	public ProcessViewedFragement() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.fragement_process_sum_count,
				container, false);

		initView();
		return parent;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty list skips the adapter entirely, so listview keeps no adapter and only
		// nodataView is made visible.
		if (list != null && list.size() != 0) {
			View viewhead = getActivity().getLayoutInflater().inflate(
					R.layout.process_state_headview, listview, false);
			listview.setHeaderView(viewhead);
			adapter = new ProcessStateDataAdapter(getActivity(), list);
			listview.setAdapter(adapter);
			// Every group starts expanded, and status 1 is recorded for each so the pinned-header
			// adapter's stored state matches the expansion.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listview.expandGroup(i);
				adapter.setGroupClickStatus(i, 1);
			}
		} else {
			nodataView.setVisibility(View.VISIBLE);
		}

	}

	private void initView() {
		nodataView = (RelativeLayout) parent
				.findViewById(R.id.no_data_view);
		// The loader must exist before any child row is built, because downLoadHeadImage calls it
		// while rows are created.
		mImageLoader = new ImageLoader(getActivity()); // ///////不要忘了初始化
		listview = (PinnedHeaderExpandableListView) parent
				.findViewById(R.id.listView);
		listview.setGroupIndicator(null);// 去掉分组的箭头
	}

	/**
	 * 根据状态的码判断相应的状态的颜色
	 */
	public int getStateColor(String statecode) {
		int color = R.color.unsubmitted_color;
		if (statecode.equals("1")) {
			color = R.color.unviewed_color;
		} else if (statecode.equals("2")) {
			color = R.color.viewed_color;
		} else if (statecode.equals("3")) {
			color = R.color.submitted_color;
		} else if (statecode.equals("4") || statecode.equals("5")
				|| statecode.equals("6")) {
			color = R.color.unsubmitted_color;

		} else {
			color = R.color.white;
		}
		return color;
	}

	/**
	 * 根据状态的编号判断出相应的状态
	 */
	public String getState(String code) {
		if (code.equals("1")) {
			return getResources().getString(R.string.process_unviewed);
		} else if (code.equals("2")) {
			return getResources().getString(R.string.process_viewed);
		} else if (code.equals("3")) {
			return getResources().getString(R.string.process_submitted);
		} else if (code.equals("4")) {
			return getResources().getString(R.string.process_pause);
		}

		else if (code.equals("5")) {
			return getResources().getString(R.string.process_undo);
		} else if (code.equals("6")) {
			return getResources().getString(R.string.process_use);
		} else {
			return getResources().getString(R.string.process_unviewed);
		}
	}

	/**
	 * Below API 16 the state text gets a plain white background; from 16 on it gets an outlined
	 * rectangle with a 4-pixel corner radius and a 3-pixel border in the colour chosen by
	 * getStateColor for the same code.
	 */
	public void createDrawable(TextView statetext, String code) {
		if (Build.VERSION.SDK_INT < 16) {
			statetext.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			int color = getResources().getColor(getStateColor(code));
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(4); // 设置矩形的圆角半径
			gradientDrawable.setStroke(3, color); // 设置边框的宽度和颜色
			statetext.setBackgroundDrawable(gradientDrawable);
		}
	}

	public class ProcessStateDataAdapter extends BaseExpandableListAdapter
			implements HeaderAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<ProcessStateItem> list;
		/**
		 * Holds the built group view per group position; convertView is ignored, so each group is
		 * inflated only once.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		/**
		 * Holds the built child views under keys such as "1-3" for group 1, child 3; the dash
		 * keeps "1-12" and "11-2" apart.
		 */
		private HashMap<String, View> lmap2 = new HashMap<String, View>();
		/**
		 * Stores per-group status values written through setGroupClickStatus for the pinned header
		 * list.
		 */
		private SparseIntArray groupStatusMap = new SparseIntArray();

		public ProcessStateDataAdapter(Context context,
				List<ProcessStateItem> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition).getList().size();

		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are plain positions, so they stay stable only while the list is not reordered.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder gholder;
			ProcessStateItem group = list.get(groupPosition);
			// The title text is set only when the view is first built, so later changes to the
			// node name or count in list are not shown for a cached group.
			if (lmap.get(groupPosition) == null) {
				gholder = new ViewHolder();
				view = inflater.inflate(R.layout.process_state_big_item, null);
				gholder.big_item_text = (TextView) view
						.findViewById(R.id.big_item_text);
				gholder.big_item_text.setText(group.getNodename() + "("
						+ group.getListcount() + ")");
				lmap.put(groupPosition, view);
				view.setTag(gholder);
			} else {
				view = lmap.get(groupPosition);
				gholder = (ViewHolder) view.getTag();
			}
			// The arrow icon is refreshed on every call, outside the cache branch, because
			// expansion state changes while the cached view is reused.
			ImageView flag = (ImageView) view.findViewById(R.id.flag);
			if (isExpanded) {
				flag.setImageResource(R.drawable.flag_up);
			} else {
				flag.setImageResource(R.drawable.flag_down);
			}
			return view;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;

			final ProcessStatePersonItem entity = list
					.get(groupPosition).getList().get(childPosition);
			// All binding below runs only on the first request for this position; later calls
			// return the cached view unchanged.
			if (lmap2.get(groupPosition + "-" + childPosition) == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.process_state_item, null);
				holder.operation_time = (TextView) view
						.findViewById(R.id.operation_time);
				holder.receiver_time = (TextView) view
						.findViewById(R.id.receive_time);
				holder.receiver_time2 = (TextView) view
						.findViewById(R.id.receive_time2);
				holder.user_name = (TextView) view
						.findViewById(R.id.user_name);
				holder.user_head = (RoundImageView) view
						.findViewById(R.id.user_head);
				holder.state = (TextView) view
						.findViewById(R.id.state_text);
				holder.head_textview = (TextView) view
						.findViewById(R.id.head_round_text);
				holder.consumingtime = (TextView) view
						.findViewById(R.id.time_consume_text);
				holder.time_consume = (TextView) view
						.findViewById(R.id.time_consume);
				holder.operation_time_text = (TextView) view
						.findViewById(R.id.operation_time_text);
				holder.receiver_time_text2 = (TextView) view
						.findViewById(R.id.receive_text2);
				holder.receiver_time2 = (TextView) view
						.findViewById(R.id.receive_time2);
				holder.receiver_time_text = (TextView) view
						.findViewById(R.id.receive_text);
				holder.receiver_time2_below = (TextView) view
						.findViewById(R.id.receive_time2_below);
				holder.operation_time_below = (TextView) view
						.findViewById(R.id.operation_time_below);
				holder.receiver_time_below = (TextView) view
						.findViewById(R.id.receive_time_below);

				// Index 0 of getProcessData's result fills the main time field and index 1 the
				// line below it, the same split used for the operation date.
				holder.receiver_time.setText(ActivityUtil.getProcessData(entity
						.getReveivedate())[0]);
				holder.receiver_time_below.setText(ActivityUtil
						.getProcessData(entity.getReveivedate())[1]);
				holder.user_name.setText(entity.getOperator());
				holder.state.setTextColor(getResources().getColor(
						getStateColor(entity.getStatuscode())));
				createDrawable(holder.state, entity.getStatuscode());
				holder.state.setText(getState(entity.getStatuscode()));
				// A missing or empty interval hides both the caption and the value; otherwise the
				// caption is shown and the value text is set.
				if (entity.getIntervel() == null
						|| entity.getIntervel().length() == 0
						|| "".equals(entity.getIntervel())) {
					holder.consumingtime.setVisibility(View.INVISIBLE);
					holder.time_consume.setVisibility(View.INVISIBLE);
				} else {
					holder.consumingtime.setVisibility(View.VISIBLE);
					holder.time_consume.setText(entity.getIntervel());
				}
				// operation_time 操作时间
				if (entity.getOperatedate().contains(":")) {
					holder.operation_time.setText(ActivityUtil
							.getProcessData(entity.getOperatedate())[0]);
					holder.operation_time_below.setText(ActivityUtil
							.getProcessData(entity.getOperatedate())[1]);
				} else {
					holder.operation_time.setVisibility(View.INVISIBLE);
					holder.operation_time_below.setVisibility(View.INVISIBLE);
					holder.operation_time_text.setVisibility(View.INVISIBLE);
					holder.receiver_time.setVisibility(View.INVISIBLE);
					holder.receiver_time_below.setVisibility(View.INVISIBLE);
					holder.receiver_time_text.setVisibility(View.INVISIBLE);
					holder.receiver_time_text2.setVisibility(View.VISIBLE);
					holder.receiver_time2.setVisibility(View.VISIBLE);
					holder.receiver_time2_below.setVisibility(View.VISIBLE);
					holder.receiver_time2.setText(ActivityUtil
							.getProcessData(entity.getReveivedate())[0]);
					holder.receiver_time2_below.setText(ActivityUtil
							.getProcessData(entity.getReveivedate())[1]);
				}
				// Operator type "0" looks up the operator id in the local resource table and loads
				// the avatar from the first matching row's HeaderURL; if nothing matches, the
				// avatar stays as inflated.
				if (entity.getOperatortype().equals("0")) {

					if (!ActivityUtil.isNull(entity.getOperatorid())) {
						ArrayList<Map<String, String>> recentListData = HrmResourceDAO
								.getInstance().getRecentListDataByUerId(
										entity.getOperatorid());
						if (recentListData != null && !recentListData.isEmpty()) {

							downLoadHeadImage(
									recentListData.get(0).get("HeaderURL"),
									holder.user_head);
						}

					}

				} else {
					// 不显示头像，以文字代替
					holder.user_head.setVisibility(View.GONE);
					// Any other operator type shows the operator name in a text view in place of
					// the hidden avatar.
					holder.head_textview.setText(entity.getOperator());
					holder.head_textview.setVisibility(View.VISIBLE);
				}
				// The listener captures the row's entity, so a click opens details for this row's
				// operator id.
				holder.user_head.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 跳转至人员详细信息
						ActivityUtil.openAddress(getActivity(),
								entity.getOperatorid());
					}
				});

				lmap2.put(groupPosition + "-" + childPosition, view);
				view.setTag(holder);
			} else {
				view = lmap2.get(groupPosition + "-" + childPosition);
				holder = (ViewHolder) view.getTag();
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// Header states: 2 on a group's last child, so the header is pushed up; 0 for the
			// group row of a collapsed group; otherwise 1. With 3 children, childPosition 2 gives
			// 2, and childPosition -1 on a collapsed group gives 0.
			final int childCount = getChildrenCount(groupPosition);

			if (childPosition == childCount - 1) {
				// 组的最后一项：头部被推上去
				return 2;
			} else if (childPosition == -1
					&& !listview.isGroupExpanded(groupPosition)) {
				// 组未展开：隐藏头部
				return 0;
			} else {
				// 显示头部
				return 1;
			}
		}

		@Override
		public void configureHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// Uses the same "name(count)" text as getGroupView, so the pinned header matches the
			// group row under it.
			String groupData = list.get(groupPosition).getNodename() + "("
					+ list.get(groupPosition).getListcount() + ")";
			((TextView) header.findViewById(R.id.big_item_text))
					.setText(groupData);
		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getGroupClickStatus(int groupPosition) {
			if (groupStatusMap.keyAt(groupPosition) >= 0) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

		/**
		 * One holder class serves both group rows, which use only big_item_text, and child rows,
		 * which use the rest.
		 */
		class ViewHolder {
			public TextView big_item_text;
			public TextView user_name, operation_time, receiver_time;
			public TextView state, head_textview, consumingtime, time_consume,
					operation_time_text, receiver_time_text2;
			public TextView receiver_time2;
			public TextView receiver_time2_below;// 用来标识代办人经办下面的时间
			public TextView operation_time_below;// 用来标识操作下面的时间
			public TextView receiver_time_below;// 用来标识接收下面的时间
			public TextView receiver_time_text;
			public RoundImageView user_head;
		}

	}

	/**
	 * Null or empty URLs skip loading, which leaves the avatar as inflated.
	 */
	private void downLoadHeadImage(String imgurl, RoundImageView iv) {
		if (imgurl != null && !"".equals(imgurl)) {
			// Every "client" in the server address is replaced with "downloadpic", and the image
			// path plus thumbnail=1 is appended as query parameters; an address ending in
			// ".../client" becomes ".../downloadpic?url=<path>&thumbnail=1".
			String imageUrl = Constants.serverAdd.replace("client",
					"downloadpic")
					+ "?url="
					+ imgurl
					+ "&thumbnail=1";
			mImageLoader.DisplayImage(imageUrl, iv, false);
		}
	}

}
