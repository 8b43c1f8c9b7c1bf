/*
 * Shows process-state records in a pinned-header expandable list, or a no-data view when there are
 * none. Groups are process nodes with a count, and children are per-person entries with status,
 * receive and operate times, elapsed time and an avatar or name. The list arrives through the
 * one-argument constructor. onCreateView inflates the layout and looks up views, then
 * onActivityCreated builds the adapter and expands every group. The adapter builds each row once
 * per position and relies on the fragment's getState, getStateColor, createDrawable and
 * downLoadHeadImage for status text, colour, border and avatar.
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
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ProcessResponse;
import com.calvivik.view.sqlite.HrmResourceDAO;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.PinnedHeaderExpandableListView;
import com.calvivik.view.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description：流程未查看的Fragement
 */
public class ProcessUnViewedFragement extends BaseFragment {
	/**
	 * The returned instance has a null list, so onActivityCreated will show the no-data view.
	 */
	public static final BaseFragment newInstance() {
		return new ProcessUnViewedFragement();
	}

	/**
	 * Group list, null unless the one-argument constructor was used; the reference is stored
	 * directly, so the adapter shares the caller's list object.
	 */
	private List<ProcessResponse.ProcessStateItem> list;
	private ProcessStateDataAdapter adapter;
	private ImageLoader mImageLoader;
	private RelativeLayout nodataView;
	private View parent;
	private PinnedHeaderExpandableListView listview;

	public ProcessUnViewedFragement() {
	}
	// 传入流程状态列表
	@SuppressLint("ValidFragment")
	public ProcessUnViewedFragement(List<ProcessResponse.ProcessStateItem> list) {
		this.list = list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns this view for the container to
		// attach; initView must run after parent is set since it looks views up inside it.
		parent = inflater.inflate(R.layout.fragement_process_sum_count,
				container, false);
		initView();
		return parent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null or empty list leaves the list view without an adapter and only reveals the
		// no-data view.
		if (list != null && list.size() != 0) {
			// Inflated with listview as parent only for layout params; it becomes the pinned
			// header that configureHeader fills in.
			View headerView = getActivity().getLayoutInflater().inflate(
					R.layout.process_state_headview, listview, false);
			listview.setHeaderView(headerView);
			// 设置适配器
			adapter = new ProcessStateDataAdapter(getActivity(), list);
			listview.setAdapter(adapter);
			// 展开所有分组并记录点击状态
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listview.expandGroup(i);
				adapter.setGroupClickStatus(i, 1);
			}
		}else{
			nodataView.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		nodataView = (RelativeLayout) parent.findViewById(R.id.no_data_view);
		mImageLoader = new ImageLoader(getActivity());
		listview = (PinnedHeaderExpandableListView) parent
				.findViewById(R.id.listView);
		// The default indicator is removed because getGroupView draws its own up/down flag.
		listview.setGroupIndicator(null);
	}

	/**
	 * 根据状态码判断所要显示的文字
	 * 
	 * @param string 状态码
	 * @return 状态文字
	 */
	public String getState(String string) {
		// Codes "1" to "6" map to their own string resources and anything else falls back to the
		// unviewed text; for example "4" gives process_pause and "9" gives process_unviewed. The
		// argument must be non-null because equals is called on it.
		return string.equals("1") ? getResources().getString(
				R.string.process_unviewed) : string.equals("2") ? getResources()
				.getString(R.string.process_viewed) : string.equals("3") ? getResources()
						.getString(R.string.process_submitted) : string
						.equals("4") ? getResources().getString(
						R.string.process_pause) : string.equals("5") ? getResources()
						.getString(R.string.process_undo) : string.equals("6") ?
						getResources().getString(R.string.process_use) :
						getResources().getString(R.string.process_unviewed);
	}
	public class ProcessStateDataAdapter extends BaseExpandableListAdapter
			implements PinnedHeaderExpandableListView.HeaderAdapter {
		private Context context;
		private List<ProcessResponse.ProcessStateItem> list;
		/**
		 * Row views are cached here instead of using convertView: groups by position, children by
		 * a "group-child" key such as "2-5" for group 2, child 5.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		private HashMap<String, View> lmap2 = new HashMap<String, View>();

		private LayoutInflater inflater;
		/**
		 * Per-group click status written by setGroupClickStatus; onActivityCreated stores 1 for
		 * each group.
		 */
		private SparseIntArray groupStatusMap = new SparseIntArray();

		public ProcessStateDataAdapter(Context context,
				List<ProcessResponse.ProcessStateItem> datas) {
			this.context = context;
			this.list = datas;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group item's nested list must be non-null, since its size is the child count.
			return list.get(groupPosition).getList().size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ProcessResponse.ProcessStateItem groupitem = null;
			groupitem = list.get(groupPosition);
			ViewHolder holder = null;
			View bigItemView;
			// The label is set only when the view is first built, as node name plus count, e.g.
			// "Approve" with count 3 gives "Approve(3)"; cached views are returned without
			// refreshing the text.
			if (lmap.get(groupPosition) == null) {
				holder = new ViewHolder();
				bigItemView = inflater.inflate(R.layout.process_state_big_item,
						null);
				holder.big_item_text = (TextView) bigItemView
						.findViewById(R.id.big_item_text);
				holder.big_item_text.setText(groupitem.getNodename() + "("
						+ groupitem.getListcount() + ")"); // 显示流程节点名称
				lmap.put(groupPosition, bigItemView);
				bigItemView.setTag(holder);
			} else {
				bigItemView = lmap.get(groupPosition);
				holder = (ViewHolder) bigItemView.getTag();
			}
			// The flag is updated on every call, cached or not, because expansion state changes
			// independently of the data.
			ImageView flag = (ImageView) bigItemView.findViewById(R.id.flag);
			if (isExpanded)
				flag.setImageResource(R.drawable.flag_up);
			else
				flag.setImageResource(R.drawable.flag_down);
			return bigItemView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View itemView;
			final ProcessResponse.ProcessStatePersonItem personitem = list.get(groupPosition)
					.getList().get(childPosition);
			// All child content is bound only on the first build for this key; later calls return
			// the cached view unchanged.
			if (lmap2.get(groupPosition + "-" + childPosition) == null) {
				holder = new ViewHolder();
				itemView = inflater.inflate(R.layout.process_state_item, null);
				holder.operation_time = (TextView) itemView
						.findViewById(R.id.operation_time);
				holder.receiver_time = (TextView) itemView
						.findViewById(R.id.receive_time);
				holder.receiver_time2 = (TextView) itemView
						.findViewById(R.id.receive_time2);
				holder.user_name = (TextView) itemView
						.findViewById(R.id.user_name);
				holder.user_head = (RoundImageView) itemView
						.findViewById(R.id.user_head);
				holder.state = (TextView) itemView
						.findViewById(R.id.state_text);
				holder.head_textview = (TextView) itemView
						.findViewById(R.id.head_round_text);
				holder.consumingtime = (TextView) itemView
						.findViewById(R.id.time_consume_text);
				holder.time_consume = (TextView) itemView
						.findViewById(R.id.time_consume);
				holder.operation_time_text = (TextView) itemView
						.findViewById(R.id.operation_time_text);
				holder.receiver_time_text2 = (TextView) itemView
						.findViewById(R.id.receive_text2);
				holder.receiver_time2 = (TextView) itemView
						.findViewById(R.id.receive_time2);
				holder.receiver_time_text = (TextView) itemView
						.findViewById(R.id.receive_text);
				holder.receiver_time2_below = (TextView) itemView
						.findViewById(R.id.receive_time2_below);
				holder.operation_time_below = (TextView) itemView
						.findViewById(R.id.operation_time_below);
				holder.receiver_time_below = (TextView) itemView
						.findViewById(R.id.receive_time_below);
				// getProcessData's result is split across two lines: element 0 goes in the upper
				// view and element 1 in the "below" view.
				holder.receiver_time.setText(ActivityUtil
						.getProcessData(personitem.getReveivedate())[0]);
				holder.receiver_time_below.setText(ActivityUtil
						.getProcessData(personitem.getReveivedate())[1]);
				holder.user_name.setText(personitem.getOperator());
				// Text colour and border both come from getStateColor, so the status label and its
				// outline always match.
				holder.state.setTextColor(getResources().getColor(
						getStateColor(personitem.getStatuscode())));
				createDrawable(holder.state, personitem.getStatuscode());
				holder.state.setText(getState(personitem.getStatuscode()));
				// 判断是否有耗时
				if ((personitem.getIntervel() != null)
						&& (personitem.getIntervel().length() != 0)
						&& !"".equals(personitem.getIntervel())) {
					// Elapsed time is shown only for a non-empty interval; otherwise both label
					// and value become INVISIBLE, keeping their layout space.
					holder.consumingtime.setVisibility(View.VISIBLE);
					holder.time_consume.setText(personitem.getIntervel());
				} else {
					holder.consumingtime.setVisibility(View.INVISIBLE);
					holder.time_consume.setVisibility(View.INVISIBLE);
				}

				// 判断 是否有操作时间
				String operatedate = personitem.getOperatedate();
				// An operate date containing ':' is treated as a real time. Otherwise the
				// operate-time views and the first receive-time set are hidden, and the alternate
				// receive-time set shows the receive date instead. operatedate must be non-null.
				if (operatedate.contains(":")) {
					holder.operation_time.setText(ActivityUtil
							.getProcessData(personitem.getOperatedate())[0]);
					holder.operation_time_below.setText(ActivityUtil
							.getProcessData(personitem.getOperatedate())[1]);
				} else {
					holder.operation_time.setVisibility(View.INVISIBLE);
					holder.operation_time_below.setVisibility(View.INVISIBLE);
					holder.operation_time_text.setVisibility(View.INVISIBLE);
					holder.receiver_time.setVisibility(View.INVISIBLE);
					holder.receiver_time_below.setVisibility(View.INVISIBLE);
					holder.receiver_time_text.setVisibility(View.INVISIBLE); // 当没有操作时间时,将原来显示的文字隐藏
					holder.receiver_time_text2.setVisibility(View.VISIBLE);
					holder.receiver_time2.setVisibility(View.VISIBLE);
					holder.receiver_time2_below.setVisibility(View.VISIBLE);
					holder.receiver_time2
							.setText(ActivityUtil.getProcessData(personitem
									.getReveivedate())[0]);
					holder.receiver_time2_below
							.setText(ActivityUtil.getProcessData(personitem
									.getReveivedate())[1]);
				}
				// 判断operatortype为0时显示头像,否则显示操作者名字
				if (personitem.getOperatortype().equals("0")) {
					// 判断操作者id是否为空,不为空时查询头像地址并加载头像
					if (!ActivityUtil.isNull(personitem.getOperatorid())) {
						// For operator type "0" with a non-empty id, the avatar URL is the
						// "HeaderURL" value of the first row the DAO returns; a null or empty
						// result leaves the avatar view as inflated.
						ArrayList<Map<String, String>> subList = HrmResourceDAO
								.getInstance().getRecentListDataByUerId(
										personitem.getOperatorid());
						if (subList != null) {
							if (subList.isEmpty() == false) {
								String headerString = subList.get(0).get(
										"HeaderURL");
								downLoadHeadImage(headerString,
										holder.user_head);
							}
						}
					}
				} else {
					// Other operator types hide the avatar entirely and show the operator's name
					// in the round text view instead.
					holder.user_head.setVisibility(View.GONE);
					holder.head_textview.setText(personitem.getOperator());
					holder.head_textview.setVisibility(View.VISIBLE);
				}
				// 点击操作者头像跳转到联系人页面
				holder.user_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the avatar opens the address page for this entry's operator id,
						// captured through the final personitem.
						ActivityUtil.openAddress(getActivity(),
								personitem.getOperatorid());
					}
				});

				// Stored only after full binding, so the cached view is complete when reused.
				lmap2.put(groupPosition + "-" + childPosition, itemView);

				itemView.setTag(holder);
			} else {
				itemView = lmap2.get(groupPosition + "-" + childPosition);
				holder = (ViewHolder) itemView.getTag();
			}
			return itemView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return list.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are the positions themselves, which hasStableIds declares stable.
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Shared by group and child rows; group views fill only big_item_text, and child views
		 * fill the rest.
		 */
		class ViewHolder {
			public TextView operation_time;
			public TextView receiver_time;
			public TextView user_name;
			public TextView state;
			public TextView big_item_text;
			public RoundImageView user_head;
			public TextView head_textview;
			public TextView consumingtime;
			public TextView time_consume;
			public TextView operation_time_text;
			public TextView receiver_time_text;
			public TextView receiver_time_text2;
			public TextView receiver_time2;
			public TextView receiver_time2_below;
			public TextView receiver_time_below;
			public TextView operation_time_below;

		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		// 2: 头部被推上去, 0: 头部隐藏, 1: 头部显示
		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// Returns 2 when the last child is at the top so the header gets pushed up, 0 for a
			// collapsed group's own row (childPosition -1), and 1 otherwise; e.g. with 3 children,
			// childPosition 2 gives 2.
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !listview.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// Builds the same "name(count)" label as getGroupView so the pinned header matches the
			// group row beneath it.
			String groupName = list.get(groupPosition).getNodename() + "("
					+ list.get(groupPosition).getListcount() + ")";
			((TextView) (header.findViewById(R.id.big_item_text)))
					.setText(groupName);
		}

		@Override
		public void setGroupClickStatus(int groupPosition, int status) {
			// put overwrites any earlier status for the same group.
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
	}

	/**
	 * Make a drawable resource as the background of a View based on the state
	 * 
	 * @param view
	 *            the view that gets the background
	 * @param Status
	 *            the state code that selects the color of the stroke
	 */
	public void createDrawable(TextView view, String Status) {
		// Below API 16 the label gets a plain white background. From 16 on it gets a rounded
		// rectangle with a 4-pixel corner radius and a 3-pixel stroke in the state colour.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			int color = getResources().getColor(getStateColor(Status));
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setCornerRadius(4);
			gradientDrawable.setStroke(3, color);
			view.setBackgroundDrawable(gradientDrawable);
		}

	}

	/**
	 * 根据状态码判断颜色
	 * 
	 * @param string 状态码
	 * @return 颜色资源id
	 */
	public int getStateColor(String string) {
		// Codes "1", "2" and "3" each have their own colour, "4", "5" and "6" share
		// unsubmitted_color, and any other code gives white. The argument must be non-null.
		return string.equals("1") ? R.color.unviewed_color : string.equals("2") ? R.color.viewed_color
				: string.equals("3") ? R.color.submitted_color
						: string.equals("4") ? R.color.unsubmitted_color
								: string.equals("5") ? R.color.unsubmitted_color
										: string.equals("6") ? R.color.unsubmitted_color
												: R.color.white;
	}

	/**
	 * 获取用户头像(URL转图片)
	 * 
	 * @param URL 头像地址
	 * @param headView 显示头像的控件
	 */
	private void downLoadHeadImage(String URL, RoundImageView headView) {
		// Nothing is loaded for a null or empty URL, so the avatar keeps whatever image it had.
		if (URL != null && !"".equals(URL)) {
			// The download endpoint is derived from the server address by replacing every "client"
			// with "downloadpic", then appending the avatar URL as given plus thumbnail=1, e.g.
			// ".../client" becomes ".../downloadpic?url=<URL>&thumbnail=1".
			String downLoadHeadUrl = Constants.serverAdd.replace("client",
					"downloadpic")
					+ "?url=" + URL + "&thumbnail=1";
			mImageLoader.DisplayImage(downLoadHeadUrl, headView, false);
		}
	}

}
