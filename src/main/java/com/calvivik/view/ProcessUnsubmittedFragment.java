/*
 * Shows a grouped list of process-state records. Each group is a process node with a count, and
 * each child is one person's handling record with receive and operation times, a status badge and
 * an avatar. The list comes in through the constructor. onCreateView inflates the layout and looks
 * up its views. onActivityCreated then either shows the no-data placeholder or installs a pinned
 * header and the adapter and expands every group. The inner adapter builds each row once and
 * caches it by position, using the fragment's getState, getStateColor, createDrawable and
 * downLoadHeadImage to fill the status text, colour, badge and avatar.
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

public class ProcessUnsubmittedFragment extends BaseFragment {

    private View parent;
    private PinnedHeaderExpandableListView listview;//分组列表
    /**
     * The groups to display, kept by reference and read directly by the adapter; it stays null
     * when the no-argument constructor or newInstance is used, which makes onActivityCreated show
     * the placeholder.
     */
    private List<ProcessResponse.ProcessStateItem> list;
    private String url;
    private RelativeLayout nodataView;
    private ProcessStateDataAdapter adapter;
    /**
     * Created in initView and used by every avatar download in the adapter's child rows.
     */
    private ImageLoader mImageLoader;

    /**
     * The fragment returned here has no list, so it only ever displays the no-data view.
     */
    public static final BaseFragment newInstance() {
        BaseFragment f = new ProcessUnsubmittedFragment();
        return f;
    }
    public ProcessUnsubmittedFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ProcessUnsubmittedFragment(List<ProcessResponse.ProcessStateItem> list) {
        this.list = list;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent = inflater.inflate(R.layout.fragement_process_sum_count, container, false);
        // initView must run here, before onActivityCreated, because it assigns nodataView and
        // listview, which onActivityCreated uses right away.
        initView();
        return parent;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null list and an empty list both stop here with the placeholder shown and no adapter
        // set.
        if (this.list == null || this.list.size() == 0) {
            nodataView.setVisibility(View.VISIBLE);
            return;
        }
        // The pinned header is inflated against listview without attaching; the adapter's
        // configureHeader later writes the current group's title into it.
        listview.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.process_state_headview, listview, false));
        adapter = new ProcessStateDataAdapter(getActivity(), this.list);
        listview.setAdapter(adapter);
        // Every group starts expanded and is marked with click status 1 in the adapter; groups
        // that were never marked read back as 0.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listview.expandGroup(i);
            adapter.setGroupClickStatus(i, 1);
        }

    }

    private void initView() {
        nodataView = (RelativeLayout) parent.findViewById(R.id.no_data_view);
        mImageLoader = new ImageLoader(getActivity());
        listview = (PinnedHeaderExpandableListView) parent.findViewById(R.id.listView);
        // Passing null removes the default expand arrow; the group row draws its own flag icon in
        // getGroupView instead.
        listview.setGroupIndicator(null);
    }

    /**
     * 状态文字
     */
    public String getState(String code) {
        // Maps status codes "1" to "6" to string resources; any other code, for example "7", gets
        // the same text as "1". The code must be non-null because equals is called on it.
        String state = "";
        if (code.equals("1"))
            state = getResources().getString(R.string.process_unviewed);
        else if (code.equals("2"))
            state = getResources().getString(R.string.process_viewed);
        else if (code.equals("3"))
            state = getResources().getString(R.string.process_submitted);
        else if (code.equals("4"))
            state = getResources().getString(R.string.process_pause);
        else if (code.equals("5"))
            state = getResources().getString(R.string.process_undo);
        else if (code.equals("6"))
            state = getResources().getString(R.string.process_use);
        else
            state = getResources().getString(R.string.process_unviewed);
        return state;
    }

    /**
     * 状态框背景，API 16 以下使用纯色背景
     */
    public void createDrawable(TextView tv, String code) {
        // Below API 16 the status box gets a plain white fill; from 16 on it gets an outline in
        // the status colour, 3 px wide with 4 px corner radius, since GradientDrawable takes pixel
        // values.
        if (Build.VERSION.SDK_INT < 16) {
            tv.setBackgroundColor(getResources().getColor(R.color.white));//状态框颜色
        } else {
            int color = getResources().getColor(getStateColor(code));
            GradientDrawable myGrad = new GradientDrawable(); //创建drawable  
            myGrad.setCornerRadius(4);
            myGrad.setStroke(3, color);//状态框颜色
            tv.setBackgroundDrawable(myGrad);
        }
    }

    /**
     * 状态颜色
     */
    public int getStateColor(String code) {
        // Returns a colour resource id, not a colour value, so callers pass it through
        // getResources().getColor; codes 4, 5 and 6 share one colour, and an unknown code such as
        // "9" yields white.
        int state = R.color.unsubmitted_color;
        if (code.equals("1"))// 未查看
            state = R.color.unviewed_color;
        else if (code.equals("2"))//已查看
            state = R.color.viewed_color;
        else if (code.equals("3"))//已提交
            state = R.color.submitted_color;
        else if (code.equals("4"))//暂停
            state = R.color.unsubmitted_color;
        else if (code.equals("5"))//撤销
            state = R.color.unsubmitted_color;
        else if (code.equals("6"))//传阅
            state = R.color.unsubmitted_color;
        else
            state = R.color.white;
        return state;
    }

    /**
     * 获取人员头像
     */
    private void downLoadHeadImage(String headUrl, RoundImageView view) {
        // A null or empty URL leaves the image view untouched, so it keeps whatever the layout
        // gives it.
        if (headUrl != null && !"".equals(headUrl)) {
            // For headUrl "a.jpg" the result is serverAdd with every "client" replaced by
            // "downloadpic", followed by "?url=a.jpg&thumbnail=1".
            String imageUrl = Constants.serverAdd.replace("client", "downloadpic");
            imageUrl += "?url=" + headUrl + "&thumbnail=1";
            mImageLoader.DisplayImage(imageUrl, view, false);
        }
    }

    /**
     * 流程状态，数据适配器
     */
    public class ProcessStateDataAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<ProcessResponse.ProcessStateItem> list;
        /**
         * lmap holds one group row per group position and lmap2 one child row per "group-child"
         * key such as "0-2"; nothing is ever removed, so each row is inflated and bound once for
         * the adapter's lifetime.
         */
        private HashMap<Integer, View> lmap = new HashMap<Integer, View>();
        private HashMap<String, View> lmap2 = new HashMap<String, View>();
        // 分组点击状态Map
        private SparseIntArray groupStatusMap = new SparseIntArray();

        public ProcessStateDataAdapter(Context context, List<ProcessResponse.ProcessStateItem> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Shared by group and child rows; a group row fills only big_item_text, and a child row
         * fills all the other fields.
         */
        class ViewHolder {
            public TextView big_item_text;
            public TextView operation_time;
            public TextView receiver_time;
            public TextView receiver_time2;
            public TextView user_name;
            public TextView state;
            public TextView head_textview;
            public TextView consumingtime; // 处理时间
            public TextView time_consume;
            public TextView operation_time_text;
            public TextView receiver_time_text2;
            public TextView receiver_time2_below;
            public TextView operation_time_below;
            public TextView receiver_time_text;
            public TextView receiver_time_below;
            public RoundImageView user_head;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return list.get(groupPosition).getList().get(childPosition);
        }

        /**
         * Ids are plain positions; hasStableIds reports true on that basis.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return list.get(groupPosition).getList().size();
        }

        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Fetched before the cache check but only read when a new view is built.
            final ProcessResponse.ProcessStatePersonItem entity = list.get(groupPosition).getList().get(childPosition);

            View view;
            // convertView is ignored in favour of the position cache, and data is bound only on
            // this first build, so later changes to an item's fields do not appear unless a new
            // adapter is set.
            if (lmap2.get(groupPosition + "-" + childPosition) == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.process_state_item, null);
                viewHolder.operation_time = (TextView) view.findViewById(R.id.operation_time);
                viewHolder.receiver_time = (TextView) view.findViewById(R.id.receive_time);
                viewHolder.receiver_time2 = (TextView) view.findViewById(R.id.receive_time2);
                viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
                viewHolder.user_head = (RoundImageView) view.findViewById(R.id.user_head);
                viewHolder.state = (TextView) view.findViewById(R.id.state_text);
                viewHolder.head_textview = (TextView) view.findViewById(R.id.head_round_text);
                viewHolder.consumingtime = (TextView) view.findViewById(R.id.time_consume_text);
                viewHolder.time_consume = (TextView) view.findViewById(R.id.time_consume);
                viewHolder.operation_time_text = (TextView) view.findViewById(R.id.operation_time_text);
                viewHolder.receiver_time_text2 = (TextView) view.findViewById(R.id.receive_text2);
                viewHolder.receiver_time2 = (TextView) view.findViewById(R.id.receive_time2);
                viewHolder.receiver_time_text = (TextView) view.findViewById(R.id.receive_text);
                viewHolder.receiver_time2_below = (TextView) view.findViewById(R.id.receive_time2_below);
                viewHolder.operation_time_below = (TextView) view.findViewById(R.id.operation_time_below);
                viewHolder.receiver_time_below = (TextView) view.findViewById(R.id.receive_time_below);
                // getProcessData is called once per line; element 0 fills the upper time line and
                // element 1 the line below.
                viewHolder.receiver_time.setText(ActivityUtil.getProcessData(entity.getReveivedate())[0]);
                viewHolder.receiver_time_below.setText(ActivityUtil.getProcessData(entity.getReveivedate())[1]);
                viewHolder.user_name.setText(entity.getOperator());
                // Text colour and outline both come from getStateColor, so the badge text and its
                // border match.
                viewHolder.state.setTextColor(getResources().getColor(getStateColor(entity.getStatuscode())));
                createDrawable(viewHolder.state, entity.getStatuscode());
                viewHolder.state.setText(getState(entity.getStatuscode()));
                // A null or empty interval hides both the label and the value; INVISIBLE keeps
                // their space so the row layout does not shift.
                if (entity.getIntervel() == null || entity.getIntervel().length() == 0 || "".equals(entity.getIntervel())) {
                    viewHolder.consumingtime.setVisibility(View.INVISIBLE);
                    viewHolder.time_consume.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.consumingtime.setVisibility(View.VISIBLE);
                    viewHolder.time_consume.setText(entity.getIntervel());
                }

                // An operation date containing ":" is shown as a time. Otherwise the operation
                // slots and the first receive slots are hidden, and the receive date moves to the
                // second receive slots. getOperatedate must be non-null here.
                if (entity.getOperatedate().contains(":")) {
                    viewHolder.operation_time.setText(ActivityUtil.getProcessData(entity.getOperatedate())[0]);
                    viewHolder.operation_time_below.setText(ActivityUtil.getProcessData(entity.getOperatedate())[1]);
                } else {
                    viewHolder.operation_time.setVisibility(View.INVISIBLE);
                    viewHolder.operation_time_below.setVisibility(View.INVISIBLE);
                    viewHolder.operation_time_text.setVisibility(View.INVISIBLE);
                    viewHolder.receiver_time.setVisibility(View.INVISIBLE);
                    viewHolder.receiver_time_below.setVisibility(View.INVISIBLE);
                    viewHolder.receiver_time_text.setVisibility(View.INVISIBLE);
                    viewHolder.receiver_time_text2.setVisibility(View.VISIBLE);
                    viewHolder.receiver_time2.setVisibility(View.VISIBLE);
                    viewHolder.receiver_time2_below.setVisibility(View.VISIBLE);
                    viewHolder.receiver_time2.setText(ActivityUtil.getProcessData(entity.getReveivedate())[0]);
                    viewHolder.receiver_time2_below.setText(ActivityUtil.getProcessData(entity.getReveivedate())[1]);
                }

                // Operator type "0" looks up the operator in HrmResourceDAO and loads the avatar
                // from the first record's "HeaderURL". Any other type hides the avatar with GONE,
                // which frees its space, and shows the operator's name in the round text view
                // instead.
                if (entity.getOperatortype().equals("0")) {// 内部人员
                    if (!ActivityUtil.isNull(entity.getOperatorid())) {
                        ArrayList<Map<String, String>> pList = HrmResourceDAO.getInstance().getRecentListDataByUerId(entity.getOperatorid());
                        if (pList != null && !pList.isEmpty())
                            downLoadHeadImage(pList.get(0).get("HeaderURL"), viewHolder.user_head);
                    }
                } else {// 外部人员
                    viewHolder.user_head.setVisibility(View.GONE);
                    viewHolder.head_textview.setText(entity.getOperator());
                    viewHolder.head_textview.setVisibility(View.VISIBLE);
                }

                // Attached for every row; for external operators the avatar is GONE, so the
                // listener cannot fire.
                viewHolder.user_head.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens the address screen with the operator id, which may be empty for
                        // rows whose id check above failed.
                        ActivityUtil.openAddress(getActivity(), entity.getOperatorid());
                    }
                });
                // Cached after binding so the next request for the same group and child returns
                // this exact view; its holder is stored as the tag.
                lmap2.put(groupPosition + "-" + childPosition, view);
                view.setTag(viewHolder);
            } else {
                view = lmap2.get(groupPosition + "-" + childPosition);
                viewHolder = (ViewHolder) view.getTag();
            }
            return view;
        }

        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        public int getGroupCount() {
            return list.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        // 2: 头部被推上, 0: 头部隐藏, 1: 头部显示
        public int getHeaderState(int groupPosition, int childPosition) {
            // With 3 children, childPosition 2 returns 2 (header pushed up), childPosition 0
            // returns 1, and -1 on a collapsed group returns 0. For an empty group childCount - 1
            // is -1, so childPosition -1 returns 2 before the collapse check.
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

        public void configureHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
            TextView big_item_text = (TextView) header.findViewById(R.id.big_item_text);
            // Uses the same "nodename(listcount)" format as the group row, so node "Review" with
            // count 3 reads "Review(3)"; the number comes from listcount, not from the child list
            // size.
            big_item_text.setText(list.get(groupPosition).getNodename() + "(" + list.get(groupPosition).getListcount() + ")");
        }

        public void setGroupClickStatus(int groupPosition, int status) {
            groupStatusMap.put(groupPosition, status);
        }

        public int getGroupClickStatus(int groupPosition) {
            // Groups that were never set report 0, so 0 covers both "set to 0" and "never set".
            if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
                return groupStatusMap.get(groupPosition);
            } else {
                return 0;
            }
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view;
            final ProcessResponse.ProcessStateItem entity = list.get(groupPosition);
            ViewHolder viewHolder = null;
            // Group rows are cached by position like child rows, so the title is bound only when
            // the row is first built.
            if (lmap.get(groupPosition) == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.process_state_big_item, null);
                viewHolder.big_item_text = (TextView) view.findViewById(R.id.big_item_text);
                viewHolder.big_item_text.setText(entity.getNodename() + "(" + entity.getListcount()
                        + ")");
                lmap.put(groupPosition, view);
                view.setTag(viewHolder);
            } else {
                view = lmap.get(groupPosition);
                viewHolder = (ViewHolder) view.getTag();
            }

            // The flag is updated on every call, outside the cache branch, because isExpanded
            // changes while the cached view is reused.
            ImageView flagImageView = (ImageView) view.findViewById(R.id.flag);
            if (isExpanded) {
                flagImageView.setImageResource(R.drawable.flag_up);
            } else {
                flagImageView.setImageResource(R.drawable.flag_down);
            }
            return view;
        }
    }

}
