/*
 * Shows a list of process-state groups as a fully expanded expandable list with a pinned header,
 * or a "no data" view when there is nothing to show. The list comes in through the constructor and
 * is read in onActivityCreated, which builds the inner adapter. The adapter calls back into the
 * fragment's getState, getStateColor, createDrawable and downLoadHeadImage to fill each child row.
 * Android calls onCreateView before onActivityCreated, and that order matters: initView must
 * already have set listview, nodataView and mImageLoader by the time the adapter is created and
 * images are requested.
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

public class ProcessSubmittedFragement extends BaseFragment {

	/**
	 * Created only when the list is non-empty, so it stays null on the no-data path.
	 */
	private ProcessStateDataAdapter adapter;
	private View parent;
	private String url;
	private PinnedHeaderExpandableListView listview;
	private ImageLoader mImageLoader;
	private RelativeLayout nodataView;
	public ProcessSubmittedFragement() {
	}

	/**
	 * Set only by the list-taking constructor; newInstance and the empty constructor leave it
	 * null, which makes onActivityCreated show the no-data view.
	 */
	private List<ProcessResponse.ProcessStateItem> list;
	public static final BaseFragment newInstance() {
        return new ProcessSubmittedFragement();
    }
	/**
	 * Android can only re-create a fragment through its empty constructor, so a list passed here
	 * is not restored on re-creation; the lint check for this is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public ProcessSubmittedFragement(List<ProcessResponse.ProcessStateItem> list) {
		this.list = list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parent = inflater.inflate(R.layout.fragement_process_sum_count, container,
				false);
		initView();
		return parent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null list and an empty list are handled the same way: both show nodataView and attach
		// no adapter.
		if (list != null && list.size() != 0){
			listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.process_state_headview, listview, false));
			adapter = new ProcessStateDataAdapter(getActivity(), list);
			listview.setAdapter(adapter); 
			// Expands every group once and records status 1 for each in the adapter, so the list
			// starts fully open.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listview.expandGroup(i);
				adapter.setGroupClickStatus(i, 1);
			}
		}else{
			nodataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs from onCreateView, after parent is inflated, because every lookup here searches parent.
	 */
	private void initView() {
		nodataView = (RelativeLayout)parent.findViewById(R.id.no_data_view);
		mImageLoader = new ImageLoader(getActivity());
		listview = (PinnedHeaderExpandableListView) parent.findViewById(R.id.listView);
		// Removes the default expand arrow; getGroupView draws its own up or down flag instead.
		listview.setGroupIndicator(null);
	}
	/**
	 * 处理状态 1 未阅 2 已阅 3 已办
	 */
	public String getState(String state) {
		// Maps codes "1" to "6" to string resources. Any other code falls back to the same text as
		// "1". A null state throws, because equals is called on it.
		String State = "";
		if (state.equals("1")) {
			State = getResources().getString(R.string.process_unviewed);
		} else if (state.equals("2")) {
			State = getResources().getString(R.string.process_viewed);
		} else if (state.equals("3")) {
			State = getResources().getString(R.string.process_submitted);
		} else if (state.equals("4")) {
			State = getResources().getString(R.string.process_pause);
		} else if (state.equals("5")) {
			State = getResources().getString(R.string.process_undo);
		} else if (state.equals("6")) {
			State = getResources().getString(R.string.process_use);
		}else{
			State = getResources().getString(R.string.process_unviewed);
		}
		return State;
	}

	public void createDrawable(TextView state_text, String state) {
		// Below API 16 the badge gets a flat white background and no border in the state color.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			state_text.setBackgroundColor(getResources().getColor(
					R.color.white));
		} else {
			// getStateColor returns a resource id, which is resolved here to an actual color
			// value.
			int color = getResources().getColor(getStateColor(state));
			// Builds a rounded outline: 4 px corners and a 3 px stroke in the state color, with no
			// fill set.
			GradientDrawable gd = new GradientDrawable();
			gd.setCornerRadius(4);
			gd.setStroke(3, color);
			state_text.setBackgroundDrawable(gd);
		}
	}

	/**
	 * 处理状态 1 未阅 2 已阅 3 已办
	 */
	public int getStateColor(String state) {
		// Codes "4", "5" and "6" share one color. An unknown code gets white, unlike getState,
		// which falls back to the text for "1".
		int color = R.color.unviewed_color; // 未阅
		if (state.equals("1")) {
			color = R.color.unviewed_color;
		} else if (state.equals("2")) {
			color = R.color.viewed_color;
		} else if (state.equals("3")) {
			color = R.color.submitted_color;
		} else if (state.equals("4")) {
			color = R.color.unsubmitted_color;
		} else if (state.equals("5")) {
			color = R.color.unsubmitted_color;
		} else if (state.equals("6")) {
			color = R.color.unsubmitted_color;
		} else {
			color = R.color.white;
		}
		return color;
	}
	
	
	/**
	 * Does nothing when headUrl is null or empty, so the avatar keeps its layout default.
	 */
	private void downLoadHeadImage(String headUrl,RoundImageView iamge) {
		if(headUrl != null && !"".equals(headUrl)){
			// Derives the image endpoint from the server address by replacing "client" with
			// "downloadpic". For example, "a/client" with headUrl "x.png" becomes
			// "a/downloadpic?url=x.png&thumbnail=1".
			String url = Constants.serverAdd.replace("client", "downloadpic");
			String url2 = url+"?url="+headUrl + "&thumbnail=1" ;
			mImageLoader.DisplayImage(url2, iamge, false);
		}
	}
	/**
	 * Supplies node groups and person children to the pinned-header list. Every row view is cached
	 * by position and never rebound, so convertView is ignored.
	 */
	public class ProcessStateDataAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter{
		private List<ProcessResponse.ProcessStateItem> list;
		private Context context;
		/**
		 * Group views are cached by group position.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		/**
		 * Child views are cached under keys such as "2-0", meaning group 2, child 0.
		 */
		private HashMap<String, View> lmap2 = new HashMap<String, View>();
		private LayoutInflater inflater;
		/**
		 * Holds the click status per group position, written by the fragment's expand loop.
		 */
		private SparseIntArray groupStatusMap = new SparseIntArray();
		public ProcessStateDataAdapter(Context context, List<ProcessResponse.ProcessStateItem> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).getList().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View c, ViewGroup parent) {
			
			// Read on every call, but it only affects the view the first time a position is built.
			// After that the cached view is returned as it is.
			final ProcessResponse.ProcessStatePersonItem item = list.get(groupPosition).getList().get(childPosition);
			View view;
			
			// child views are built once and cached by "group-child" key
			if(lmap2.get(groupPosition +"-"+childPosition) == null){
				ViewHolder holder = new ViewHolder();
				view = inflater.inflate(R.layout.process_state_item, null);
				holder.operation_time = (TextView) view.findViewById(R.id.operation_time);
				holder.receiver_time = (TextView) view.findViewById(R.id.receive_time);
				holder.receiver_time2 = (TextView) view.findViewById(R.id.receive_time2);
				holder.user_name = (TextView) view.findViewById(R.id.user_name);
				holder.user_head = (RoundImageView) view.findViewById(R.id.user_head);
				holder.state = (TextView) view.findViewById(R.id.state_text);
				holder.head_textview = (TextView) view.findViewById(R.id.head_round_text);
				holder.consumingtime = (TextView) view.findViewById(R.id.time_consume_text);
				holder.time_consume = (TextView) view.findViewById(R.id.time_consume);
				holder.operation_time_text = (TextView) view.findViewById(R.id.operation_time_text);
				holder.receiver_time_text2 = (TextView) view.findViewById(R.id.receive_text2);
				holder.receiver_time2= (TextView) view.findViewById(R.id.receive_time2);
				holder.receiver_time_text = (TextView) view.findViewById(R.id.receive_text);
				holder.receiver_time2_below = (TextView) view.findViewById(R.id.receive_time2_below);
				holder.operation_time_below = (TextView) view.findViewById(R.id.operation_time_below);
				holder.receiver_time_below = (TextView) view.findViewById(R.id.receive_time_below);
				// getProcessData returns at least two parts: element 0 goes on the main line and
				// element 1 on the line below.
				holder.receiver_time.setText(ActivityUtil.getProcessData(item.getReveivedate())[0]);
				holder.receiver_time_below.setText(ActivityUtil.getProcessData(item.getReveivedate())[1]);
				holder.user_name.setText(item.getOperator());
				createDrawable(holder.state, item.getStatuscode());
				holder.state.setTextColor(getResources().getColor(getStateColor(item.getStatuscode())));
				holder.state.setText(getState(item.getStatuscode()));
				// The elapsed-time label and its value appear only when the interval text is
				// non-empty. Otherwise both are hidden but still keep their space.
				if(item.getIntervel()!=null && item.getIntervel().length() != 0 && !"".equals(item.getIntervel())){
					holder.consumingtime.setVisibility(View.VISIBLE);
					holder.time_consume.setText(item.getIntervel());
				}else{
					holder.consumingtime.setVisibility(View.INVISIBLE);
					holder.time_consume.setVisibility(View.INVISIBLE);
				}
				// An operate date containing ":" counts as a real timestamp and shows both times.
				// Without one, the operation and receive rows are hidden and the receive date
				// moves into the second receive row.
				if(item.getOperatedate().contains(":")){
					holder.operation_time.setText(ActivityUtil.getProcessData(item.getOperatedate())[0]);
					holder.operation_time_below.setText(ActivityUtil.getProcessData(item.getOperatedate())[1]);
				}else{
					holder.operation_time.setVisibility(View.INVISIBLE);
					holder.operation_time_below.setVisibility(View.INVISIBLE);
					holder.operation_time_text.setVisibility(View.INVISIBLE);
					holder.receiver_time.setVisibility(View.INVISIBLE);
					holder.receiver_time_below.setVisibility(View.INVISIBLE);
					holder.receiver_time_text.setVisibility(View.INVISIBLE);
					holder.receiver_time_text2.setVisibility(View.VISIBLE);
					holder.receiver_time2.setVisibility(View.VISIBLE);
					holder.receiver_time2_below.setVisibility(View.VISIBLE);
					holder.receiver_time2.setText(ActivityUtil.getProcessData(item.getReveivedate())[0]);
					holder.receiver_time2_below.setText(ActivityUtil.getProcessData(item.getReveivedate())[1]);
				}
				// For operator type "0" with an operator id, the avatar URL is taken from column
				// "HeaderURL" in the first row the local DAO returns for that id. Any other type
				// hides the avatar and shows the operator name in the round text view instead.
				if (item.getOperatortype().equals("0")) {
					if(!ActivityUtil.isNull(item.getOperatorid())){
						ArrayList<Map<String, String>> localMap = HrmResourceDAO
								.getInstance().getRecentListDataByUerId(item.getOperatorid());
						if (localMap != null && !localMap.isEmpty()){
							String url = localMap.get(0).get("HeaderURL");
							downLoadHeadImage(url,holder.user_head);
						}
					}
				} else {
					holder.user_head.setVisibility(View.GONE);
					holder.head_textview.setText(item.getOperator());
					holder.head_textview.setVisibility(View.VISIBLE);
				}
				// Tapping the avatar opens the address entry for this item's operator id. The id
				// is captured here, when the view is first built.
				holder.user_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ActivityUtil.openAddress(ProcessSubmittedFragement.this.getActivity(),item.getOperatorid());
					}
				});
				lmap2.put(groupPosition +"-"+childPosition,view);
				view.setTag(holder);
				
			}else{
				// The holder comes back from the view tag, but nothing is rebound; the cached view
				// is returned unchanged.
				view = lmap2.get(groupPosition +"-"+childPosition);
				ViewHolder holder = (ViewHolder)view.getTag();
				
			}
			return view;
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
		public int getGroupCount() {
			return list.size();
		}
		

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View c, ViewGroup parent) {
			final ProcessResponse.ProcessStateItem item = list.get(groupPosition);
			final View view;
			if(lmap.get(groupPosition) == null){
				ViewHolder holder = new ViewHolder();
				view = inflater.inflate(R.layout.process_state_big_item, null);
				holder.big_item_text = (TextView) view.findViewById(R.id.big_item_text);
				holder.big_item_text.setText(item.getNodename()+"("+item.getListcount()+")");
				lmap.put(groupPosition,view);
				view.setTag(holder);
				
			}else{
				view = lmap.get(groupPosition);
				ViewHolder holder = (ViewHolder)view.getTag();
				
			}
			
			ImageView flag = (ImageView) view.findViewById(R.id.flag);
			if(isExpanded){
				flag.setImageResource(R.drawable.flag_up);
			}else{
				flag.setImageResource(R.drawable.flag_down);
			}
			return view;
			
		}

		@Override
		public boolean hasStableIds() {
			// The ids are the raw positions, so they stay stable only while the list is not
			// reordered.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getHeaderState(int groupPosition, int childPosition) {
			// Returns 2 on a group's last child, 0 on a group row (child -1) whose group is
			// collapsed, and 1 otherwise. For example, with 3 children, child 2 gives 2 and child
			// 1 gives 1.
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
			// Fills the pinned header with the same "node(count)" text as the group row at
			// groupPosition.
			TextView big_item_text = (TextView) header.findViewById(R.id.big_item_text);
			big_item_text.setText(list.get(groupPosition).getNodename()+"("+list.get(groupPosition).getListcount()+")");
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
		
		class ViewHolder {
			public TextView big_item_text;
			public TextView operation_time;
			public TextView receiver_time;
			public TextView user_name;
			public RoundImageView user_head;
			public TextView state;
			public TextView head_textview;
			public TextView consumingtime;
			public TextView time_consume;
			public TextView operation_time_text;
			public TextView receiver_time_text2;
			public TextView receiver_time2;
			public TextView receiver_time_text;
			public TextView receiver_time2_below;
			public TextView receiver_time_below;
			public TextView operation_time_below;
		}

	}

}
