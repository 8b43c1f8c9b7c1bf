/*
 * Shows a list of process nodes, each of which expands to the people who handled that node, with
 * their status, receive and operation times and a head image or name. The fragment receives its
 * list through a constructor. onCreateView inflates the layout and finds the views, then
 * onActivityCreated either binds a ProcessStateDataAdapter and expands every group or shows the
 * no-data view. The adapter builds each group and child view once and caches it by position.
 * Status code strings are turned into text, a color and a bordered background by getState,
 * getStateColor and createDrawable. Head images are found by a local lookup on the operator id and
 * loaded through the fragment's ImageLoader.
 */
package com.valberen.view.fragment;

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
import com.calvivik.view.R;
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

public class ProcessSumCountFragement extends BaseFragment {

    public PinnedHeaderExpandableListView listview;
    public ProcessStateDataAdapter adapter;
    public RelativeLayout nodataView;
    public View parent;
    public ImageLoader mImageLoader;
    /**
     * Set only by the list-taking constructor, so a fragment made through newInstance or the
     * no-argument constructor has null here and shows the no-data view.
     */
    public List<ProcessResponse.ProcessStateItem> list;

    /**
     * The fragment returned has no list, so onActivityCreated falls through to the no-data view.
     */
    public static final BaseFragment newInstance() {
        ProcessSumCountFragement fg = new ProcessSumCountFragement();
        return fg;
    }

    public ProcessSumCountFragement() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ProcessSumCountFragement(List<ProcessResponse.ProcessStateItem> list) {
        super();
        this.list = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container. initView must run here
        // because onActivityCreated later reads listview and nodataView.
        parent = inflater.inflate(R.layout.fragement_process_sum_count, container, false);
        initView();
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null or empty list skips the adapter entirely and only reveals nodataView.
        if (this.list != null && this.list.size() != 0) {
            // The inflated header is the pinned header that configureHeader refills with the
            // current group's title.
            listview.setHeaderView(getActivity().getLayoutInflater().inflate(
                    R.layout.process_state_headview, listview, false));
            adapter = new ProcessStateDataAdapter(getActivity(), list);
            listview.setAdapter(adapter);
            // Runs after setAdapter so the groups exist to expand. Each group is opened and
            // recorded with status 1, so the stored click state matches what is on screen.
            for (int k = 0; k < adapter.getGroupCount(); k++) {
                listview.expandGroup(k);
                adapter.setGroupClickStatus(k, 1);
            }
        } else {
            nodataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        nodataView = (RelativeLayout) parent.findViewById(R.id.no_data_view);
        // One loader per created view, used by downLoadHeadImage for every child row.
        mImageLoader = new ImageLoader(getActivity());
        listview = (PinnedHeaderExpandableListView) parent.findViewById(R.id.listView);
        // Removes the default group arrow; getGroupView draws its own up or down flag instead.
        listview.setGroupIndicator(null);
    }

    /**
     * Each of the codes "1" to "6" has its own string, and any other code, such as "7", gets the
     * unviewed text. A null code fails on the equals call.
     */
    public String getState(String statuscode) {
        if (statuscode.equals("1"))
            return getResources().getString(R.string.process_unviewed);
        else if (statuscode.equals("2"))
            return getResources().getString(R.string.process_viewed);
        else if (statuscode.equals("3"))
            return getResources().getString(R.string.process_submitted);
        else if (statuscode.equals("4"))
            return getResources().getString(R.string.process_pause);
        else if (statuscode.equals("5"))
            return getResources().getString(R.string.process_undo);
        else if (statuscode.equals("6"))
            return getResources().getString(R.string.process_use);
        else
            return getResources().getString(R.string.process_unviewed);

    }

    /**
     * 如果版本小于Jelly Bean，则直接设置背景色
     */
    public void createDrawable(TextView view, String statuscode) {
        // Below API 16 the label gets a plain white background. From API 16 it gets a rounded
        // outline whose stroke uses the same state color as the text. The radius 4 and stroke 3
        // are pixel values.
        int version = Build.VERSION.SDK_INT;
        if (version < 16) {
            view.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            int color = getResources().getColor(getStateColor(statuscode));
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(4);
            shape.setStroke(3, color);
            view.setBackgroundDrawable(shape);
        }
    }

    /**
     * Returns a color resource id, not a color value, so callers resolve it with getColor. Codes
     * "4", "5" and "6" keep the unsubmitted default, and "1" to "3" get their own colors. Any
     * other code becomes white; for example, "5" gives unsubmitted_color and "9" gives white.
     */
    public int getStateColor(String statuscode) {
        int color = R.color.unsubmitted_color;
        if (statuscode.equals("1")) {
            color = R.color.unviewed_color;
        } else if (statuscode.equals("2")) {
            color = R.color.viewed_color;
        } else if (statuscode.equals("3")) {
            color = R.color.submitted_color;
        } else if (!statuscode.equals("4") && !statuscode.equals("5")
                && !statuscode.equals("6")) {
            color = R.color.white;
        }
        return color;
    }

    /**
     * 子节点数据适配器，应包含进入通讯录的事件
     */
    public class ProcessStateDataAdapter extends BaseExpandableListAdapter
            implements PinnedHeaderExpandableListView.HeaderAdapter {

        /**
         * Same list reference the fragment passed in; every position lookup below indexes into it.
         */
        private List<ProcessResponse.ProcessStateItem> list;
        private Context context;
        private LayoutInflater inflater;
        // 用来记录所有对应于父元素的view，每个父元素的view只创建一次
        private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
        /**
         * Caches each child view under a "group-child" key such as "0-3". Like lmap, a cached view
         * is filled once, so later calls return it without binding data again.
         */
        private HashMap<String, View> lmap2 = new HashMap<String, View>();
        /**
         * Maps a group position to its click status; onActivityCreated writes 1 for every group.
         */
        private SparseIntArray groupStatusMap = new SparseIntArray();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getList().get(childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        public ProcessStateDataAdapter(Context context, List<ProcessResponse.ProcessStateItem> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Positions double as ids, and hasStableIds reports them as stable.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getList().size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ProcessResponse.ProcessStateItem e = list.get(groupPosition);
            ViewHolder holder;
            // The recycled convertView passed in is ignored in favor of this position's cached
            // view. The title "name(count)" is set only when the view is first built.
            if (lmap.get(groupPosition) == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.process_state_big_item, null);
                holder.big_item_text = (TextView) convertView.findViewById(R.id.big_item_text);
                holder.big_item_text.setText(e.getNodename() + "(" + e.getListcount() + ")");
                lmap.put(groupPosition, convertView);
                convertView.setTag(holder);
            } else {
                convertView = lmap.get(groupPosition);
                holder = (ViewHolder) convertView.getTag();
            }
            // The flag is looked up on every call, because expansion changes independently of the
            // cached content; holder.flag is never filled.
            ImageView flag = (ImageView) convertView.findViewById(R.id.flag);
            if (isExpanded) {
                flag.setImageResource(R.drawable.flag_up);
            } else {
                flag.setImageResource(R.drawable.flag_down);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            final ProcessResponse.ProcessStatePersonItem entity = list
                    .get(groupPosition).getList().get(childPosition);
            ViewHolder holder;
            // Keyed by the pair of positions, so the same child index in different groups gets
            // separate views.
            if (lmap2.get(groupPosition + "-" + childPosition) == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.process_state_item, null);
                holder.operation_time = (TextView) convertView.findViewById(R.id.operation_time);
                holder.receiver_time = (TextView) convertView.findViewById(R.id.receive_time);
                holder.receiver_time2 = (TextView) convertView.findViewById(R.id.receive_time2);
                holder.user_name = (TextView) convertView.findViewById(io.rong.imkit.R.id.user_name);
                holder.user_head = (RoundImageView) convertView.findViewById(R.id.user_head);
                holder.state = (TextView) convertView.findViewById(R.id.state_text);
                holder.head_textview = (TextView) convertView.findViewById(R.id.head_round_text);
                holder.consumingtime = (TextView) convertView.findViewById(R.id.time_consume_text);
                holder.time_consume = (TextView) convertView.findViewById(R.id.time_consume);
                holder.operation_time_text = (TextView) convertView.findViewById(R.id.operation_time_text);
                holder.receiver_time_text2 = (TextView) convertView.findViewById(R.id.receive_text2);
                holder.receiver_time2 = (TextView) convertView.findViewById(R.id.receive_time2);
                holder.receiver_time_text = (TextView) convertView.findViewById(R.id.receive_text);
                holder.receiver_time2_below = (TextView) convertView.findViewById(R.id.receive_time2_below);
                holder.operation_time_below = (TextView) convertView.findViewById(R.id.operation_time_below);
                holder.receiver_time_below = (TextView) convertView.findViewById(R.id.receive_time_below);

                // getProcessData splits the receive date into two parts, shown in the upper and
                // lower text of the first receive row.
                holder.receiver_time.setText(ActivityUtil.getProcessData(entity.getReveivedate())[0]);
                holder.receiver_time_below.setText(ActivityUtil.getProcessData(entity.getReveivedate())[1]);
                holder.user_name.setText(entity.getOperator());

                holder.state.setTextColor(getResources().getColor(
                        getStateColor(entity.getStatuscode())));
                createDrawable(holder.state, entity.getStatuscode());
                holder.state.setText(getState(entity.getStatuscode()));

                // A null or empty interval hides both the label and its value; otherwise the label
                // is shown and the value text is set.
                if (entity.getIntervel() == null || entity.getIntervel().length() == 0
                        || "".equals(entity.getIntervel())) {
                    holder.consumingtime.setVisibility(View.INVISIBLE);
                    holder.time_consume.setVisibility(View.INVISIBLE);
                } else {
                    holder.consumingtime.setVisibility(View.VISIBLE);
                    holder.time_consume.setText(entity.getIntervel());
                }

                // An operation date containing ":" fills the operation rows and keeps the first
                // receive row. Otherwise the operation and first receive rows are hidden, and the
                // receive date moves to the second receive row.
                if (entity.getOperatedate().contains(":")) {
                    holder.operation_time.setText(ActivityUtil.getProcessData(entity.getOperatedate())[0]);
                    holder.operation_time_below.setText(ActivityUtil.getProcessData(entity.getOperatedate())[1]);
                }else {
                    holder.operation_time.setVisibility(View.INVISIBLE);
                    holder.operation_time_below.setVisibility(View.INVISIBLE);
                    holder.operation_time_text.setVisibility(View.INVISIBLE);
                    holder.receiver_time.setVisibility(View.INVISIBLE);
                    holder.receiver_time_below.setVisibility(View.INVISIBLE);
                    holder.receiver_time_text.setVisibility(View.INVISIBLE);
                    holder.receiver_time_text2.setVisibility(View.VISIBLE);
                    holder.receiver_time2.setVisibility(View.VISIBLE);
                    holder.receiver_time2_below.setVisibility(View.VISIBLE);
                    holder.receiver_time2.setText(ActivityUtil.getProcessData(entity.getReveivedate())[0]);
                    holder.receiver_time2_below.setText(ActivityUtil.getProcessData(entity.getReveivedate())[1]);
                }

                // Operator type "0" takes the "HeaderURL" of the first record found for the
                // operator id and loads it into the round image. Any other type hides the image
                // and shows the operator name in a text circle instead.
                if (entity.getOperatortype().equals("0")) {
                    if (!ActivityUtil.isNull(entity.getOperatorid())) {
                        ArrayList<Map<String, String>> infoDatas = HrmResourceDAO.getInstance().getRecentListDataByUerId(
                                entity.getOperatorid());
                        if (infoDatas != null && !infoDatas.isEmpty()) {
                            String headerImgURl = infoDatas.get(0).get("HeaderURL");
                            downLoadHeadImage(headerImgURl, holder.user_head);
                        }
                    }
                } else {
                    holder.user_head.setVisibility(View.GONE);
                    holder.head_textview.setText(entity.getOperator());
                    holder.head_textview.setVisibility(View.VISIBLE);
                }

                // 跳转到通讯录
                holder.user_head.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ActivityUtil.openAddress(getActivity(), entity.getOperatorid());
                    }
                });
                lmap2.put(groupPosition + "-" + childPosition, convertView);
                convertView.setTag(holder);
            } else {
                convertView = lmap2.get(groupPosition + "-" + childPosition);
                holder = (ViewHolder) convertView.getTag();
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        };

        // 置顶头部状态：2 被推起，0 隐藏，1 显示
        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            // Tells the pinned list how to draw its header: 2 when the row is the group's last
            // child, so the next group pushes it up. A childPosition of -1 means a group row; it
            // gives 0 when that group is collapsed and 1 in every other case. For example, with 3
            // children, childPosition 2 gives 2 and childPosition 0 gives 1.
            final int childCount = getChildrenCount(groupPosition);
            if (childPosition == childCount - 1) {
                return 2;
            } else if (childPosition == -1 && !listview.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
            ((TextView) header.findViewById(R.id.big_item_text)).setText(list.get(groupPosition).getNodename()
                    + "(" + list.get(groupPosition).getListcount() + ")");
        }

        @Override
        public void setGroupClickStatus(int groupPosition, int status) {
            groupStatusMap.put(groupPosition, status);

        }

        @Override
        public int getGroupClickStatus(int groupPosition) {
            // Reads back what setGroupClickStatus stored; SparseIntArray.get yields 0 for a
            // position never stored.
            if (groupStatusMap.keyAt(groupPosition) >= 0) {
                return groupStatusMap.get(groupPosition);
            } else {
                return 0;
            }

        }

        /**
         * Shared by group and child rows; group rows fill only big_item_text, child rows fill the
         * rest except flag.
         */
        class ViewHolder {
            public TextView user_name;
            public TextView big_item_text;
            public RoundImageView user_head;
            public TextView operation_time;
            public TextView receiver_time;
            public TextView receiver_time2;
            public TextView receiver_time_below;
            public TextView operation_time_below;
            public TextView receiver_time2_below;
            public TextView receiver_time_text;
            public TextView receiver_time_text2;
            public TextView operation_time_text;
            public ImageView flag;
            public TextView state;
            public TextView head_textview;
            public TextView consumingtime;
            public TextView time_consume;
        }

        @Override
        public int getGroupCount() {
            // One group per list entry, so the loop in onActivityCreated expands exactly these
            // groups.
            return list.size();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    // 下载头像图片
    private void downLoadHeadImage(String pre_imgURL, RoundImageView head_view) {
        // A null or empty path leaves the head image as it is and starts no download.
        if (pre_imgURL == null || "".equals(pre_imgURL)) {
            return;
        }
        // The download address is the server address with every "client" replaced by
        // "downloadpic", followed by the image path as the url parameter and thumbnail=1.
        String imgURL = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + pre_imgURL
                + "&thumbnail=1";
        mImageLoader.DisplayImage(imgURL, head_view, false);
    }
}
