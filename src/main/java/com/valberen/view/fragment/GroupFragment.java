/*
 * An Android fragment that shows people grouped in a tree, with a search list that replaces the
 * tree while the user types. In select mode it also lets the user pick people into a strip along
 * the bottom. onCreateView reads the arguments and wires the views, then loadData reads the full
 * user list and the saved selection from SQLite off the main thread and builds the adapters and
 * listeners in its callback. Taps on a person map reach doOtherClick and taps on a tree Node reach
 * doOtherClickForOrigan; both keep addViews, the select_add strip and the SQLite selected flag in
 * step. isOperationData records changes so that leaving by back can tell the previous screen to
 * refresh.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterGroupAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.Node;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.listener.WorkCenetrAddressListViewListener;
import com.calvivik.view.listener.WorkCenterSearchTextWatcher;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AddressBookUtils;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implements OnClickListener for the confirm button (select_sure) and the top back button; other
 * clicks are wired separately.
 */
public class GroupFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built in loadData's callback, so it stays null until the first load finishes; notifyListData
     * checks for that.
     */
    private WorkCenterGroupAdapter organizationAdapter;
    private SwipeListView listView;
    private SwipeListView search_list_view;
    /**
     * Recreated on each loadData; onDestroy releases the last one.
     */
    private WorkCenterSearchTextWatcher textWatch;
    /**
     * Background of the anim view; started when loading begins and stopped by handler message 100.
     */
    private AnimationDrawable loadingAnim;
    // 搜索条件
    private EditText condition_text;
    // 下面选中的图片
    private LinearLayout select_add;

    // 人员选择完成按钮
    private TextView select_sure;
    /**
     * Looked up only in select mode; message 101 scrolls it to the far right so the newest pick is
     * visible.
     */
    private HorizontalScrollView buttom_scoll;
    // 加载状态视图
    private View load_view;
    // 所有人员的列表
    private ArrayList<Map<String, String>> allUserList;
    // 判断是否为选择人员
    private boolean isSelectMode;
    // 删除按钮
    private View delete_btn;
    // 搜索区域
    private View search_layout;
    // 标题文字
    private TextView titleText;

    // 底部选中人员图片的边距
    private int select_iamge_margin;
    // 下面选中人员的view
    private Map<String, View> addViews = new LinkedHashMap<String, View>(1);
    // 是否设置单选
    private boolean isSingleSelecte = false;

    /**
     * Message 100 hides the loading view and 101 scrolls the bottom strip. This handler is also
     * passed to WorkCenterGroupAdapter in loadData. Sending 101 instead of scrolling directly lets
     * the scroll run on a later pass of the main loop, after the newly added view is in the strip.
     */
    private android.os.Handler Handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                // 关闭加载框
                loadingAnim.stop();
                load_view.setVisibility(View.GONE);

            } else if (msg.what == 101) {
                // 底部滚动到最右边
                buttom_scoll.fullScroll(View.FOCUS_RIGHT);
            }

        }
    };
    /**
     * Set by every click handler and by a reload that clears the selection; both exit paths read
     * it.
     */
    private boolean isOperationData;// 是否对数据操作，需要刷新上一个页面
    /**
     * Exists only in select mode; it shows the selected count and opens the ordering screen.
     */
    private TextView order_button;// 选中的 后面TextView
    /**
     * Makes the order button visible after loading, and only in multi-select mode.
     */
    private boolean shouldOrder;// 是否顺序

    // 返回添加到页面上的Fragment实例。
    public static final BaseFragment newInstance() {
        return new GroupFragment();
    }

    /**
     * 创建返回view视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments all three flags stay false, so the fragment acts as a plain browser
        // with no bottom strip.
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        View v = inflater.inflate(R.layout.work_center_origantion_layout, null);
        delete_btn = v.findViewById(R.id.delete_btn);
        if (bundle != null) {
            isSelectMode = bundle.getBoolean("isSelectMode");
            isSingleSelecte = bundle.getBoolean("isSingleSelecte", false);
            shouldOrder = getArguments().getBoolean("shouldOrder", false);
        }
        // Every select-mode view is looked up here, so outside select mode order_button,
        // select_add, select_sure and buttom_scoll stay null.
        if (isSelectMode) {
            order_button = (TextView) v.findViewById(R.id.right_text);
            // 排序的Button事件
            if (!isSingleSelecte) {
                View select = v.findViewById(R.id.select_layout);
                select.setVisibility(View.VISIBLE);
                order_button.setText("");
                order_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, OrderSelectedPeopleActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
            }
            buttom_scoll = (HorizontalScrollView) v.findViewById(R.id.buttom_scoll);
            select_sure = (TextView) v.findViewById(R.id.select_sure);
            select_sure.setOnClickListener(this);
            select_add = (LinearLayout) v.findViewById(R.id.select_add);
            // Spacing handed to AddressBookUtils.addSelect for each chip placed in the strip.
            select_iamge_margin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);

        }
        condition_text = (EditText) v.findViewById(R.id.condition_text);
        condition_text.setHint(R.string.address_serach_condition);
        search_list_view = (SwipeListView) v.findViewById(R.id.search_list_view);
        initSwipeListView(search_list_view);
        // The search results come in one batch, so the search list never asks for a next page.
        search_list_view.setHasNext(false);
        load_view = v.findViewById(R.id.load_view);
        // The cast requires the anim view's background to be an AnimationDrawable.
        AnimationDrawable anim = (AnimationDrawable) v.findViewById(R.id.anim).getBackground();
        loadingAnim = anim;
        search_layout = v.findViewById(R.id.search);
        v.findViewById(R.id.top_back).setOnClickListener(this);
        // 设置标题文字
        titleText = (TextView) v.findViewById(com.lorsalin.error.R.id.title);
        titleText.setText(title);

        // 人员树形列表
        listView = (SwipeListView) v.findViewById(R.id.userListView);
        initSwipeListView(listView);
        // The tree list shows no footer.
        listView.removeFooterView();
        // true keeps the selection stored in SQLite, so an earlier selection shows up again.
        loadData(true);
        return v;

    }

    /**
     * 选择后返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 排序后返回
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Request 100 is the ordering screen. The background work is only a 100 ms sleep; the
            // success callback resets operationStatus to "0" and closes with RESULT_OK. Errors are
            // ignored.
            EMobileTask.doAsync(activity, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Thread.sleep(100);
                    return true;
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean result) {
                    // 排序完成之后，恢复排序位置为不是
                    EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception result) {

                }
            });
        } else {
            // Any other result with clearAllData set reloads with isFromCreate false, which also
            // wipes the stored selection.
            if (data != null && data.getBooleanExtra("clearAllData", false)) {
                loadData(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param isFromCreate 是否是刚从刚从创建方法运行过来的，如果是 就不用刷新数据，直接load
     *                     selectedOrder数据库的数据
     */
    private void loadData(final boolean isFromCreate) {
        // 进度条显示
        load_view.setVisibility(View.VISIBLE);
        loadingAnim.start();
        // Removes the old chips before reloading so they are not shown twice; updateSelectNum then
        // shows the count as 0 until the stored selection is restored.
        if (isSelectMode && select_add != null && select_add.getChildCount() > 0) {
            select_add.removeAllViews();
            addViews.clear();
        }
        updateSelectNum();
        // 异步获取所有人员列表和已选中的人员
        EMobileTask.doAsync(activity, null, null, new Callable<ArrayList<Map<String, String>>>() {
            @Override
            public ArrayList<Map<String, String>> call() throws Exception {
                // 不是从创建方法调用的，清空选中状态
                // 对选中状态的数据库的修改，使得上一个类需要刷新列表。
                if (!isFromCreate) {
                    // Clearing the stored selection means the calling screen must refresh, hence
                    // the flag.
                    HRMResourceCache.cleanSelectedData();
                    isOperationData = true;
                }
                allUserList = HRMResourceCache.getAllUserList();
                return SQLTransaction.getInstance().selectedList("SelectedOrder");
            }
        }, new Callback<ArrayList<Map<String, String>>>() {
            @Override
            public void onCallback(ArrayList<Map<String, String>> blockUserId) {
                // 设置搜索的监听
                WorkCenetrAddressListViewListener listViewListener = new WorkCenetrAddressListViewListener(activity, allUserList, isSelectMode);
                search_list_view.setSwipeListViewListener(listViewListener);
                // 设置搜索帮组的fragment
                listViewListener.setBaseFragment(GroupFragment.this);
                // The watcher starts with an empty result list and filters allUserList as the text
                // changes. It shares this fragment so its taps come back to doOtherClick.
                textWatch = new WorkCenterSearchTextWatcher(activity, GroupFragment.this, search_list_view,
                        new ArrayList<Map<String, String>>(), allUserList, null, listViewListener, isSelectMode, isSingleSelecte);
                // 设置搜索的时候 ，显示和隐藏的控件
                textWatch.setHideViewWhenSearching(listView);
                textWatch.setShowViewWhenSearching(search_list_view);
                // 设置选中人员的view和清空按钮
                textWatch.setAddViews(addViews);
                textWatch.setDeleteBtn(delete_btn, condition_text);

                // 添加搜索框监听
                condition_text.addTextChangedListener(textWatch);

                // 设置树形 所属类型，
                organizationAdapter = new WorkCenterGroupAdapter(activity, GroupFragment.this, Handler, null, listView, search_layout,
                        isSelectMode, isSingleSelecte);
                // 设置展开合并的图标
                organizationAdapter.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
                listView.setAdapter(organizationAdapter);
                // 设置取所属树形的监听
                WorkCenetrAddressListViewListener LevelListener = new WorkCenetrAddressListViewListener(activity, allUserList, isSelectMode);
                LevelListener.setOrganization(true);
                LevelListener.setGroupAdapter(organizationAdapter);
                listView.setSwipeListViewListener(LevelListener);

                // Rebuilds the bottom strip from the rows saved in SQLite.
                changeSelectFromOther(blockUserId);
                if (shouldOrder && !isSingleSelecte) {
                    order_button.setVisibility(View.VISIBLE);
                }

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // Load failures only show a toast; the loading view stays up.
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        });

    }

    /**
     * 将已选中的人员添加到页面底部。
     *
     * @param blockUserId 已选中的人员列表。
     */
    private void changeSelectFromOther(ArrayList<Map<String, String>> blockUserId) {
        // A null or empty list leaves the strip as it is. Otherwise the strip is rebuilt from
        // scratch so no chip appears twice.
        if (isSelectMode && blockUserId != null && !blockUserId.isEmpty()) {
            addViews.clear();
            select_add.removeAllViews();
            for (Map<String, String> map : blockUserId) {
                AddressBookUtils.addSelect(map, addViews, select_add, select_iamge_margin, activity, this);
            }
            updateSelectNum();
        }
    }

    @Override
    public void doOtherClick(Object obj) {
        // Set before any checks, so even a tap that is ignored below marks the data as changed.
        isOperationData = true;

        // Unchecked cast; callers must pass a Map of strings.
        Map<String, String> item = (Map<String, String>) obj;
        if (isSelectMode && item != null) {

            // The ID is both the addViews key and the SQLite row key; a null or empty ID ends the
            // call.
            final String key = item.get("ID");
            if (ActivityUtil.isNull(key)) {
                return;
            }

            // 如果是单选的时候，修改数据库的选中状态，然后退出到上一个页面
            if (isSingleSelecte) {
                Iterator<Map.Entry<String, View>> it = addViews.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, View> entry = it.next();
                    if (!key.equals(entry.getKey())) {
                        SQLTransaction.getInstance().updateHrmResource(entry.getKey(), "0");
                    }

                }
                SQLTransaction.getInstance().updateHrmResource(key, "1");
                ActivityUtil.updateRecent(item);
                EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            }
            // 如果已经选中，从选择列表中删除，从View中删除
            if ("1".equals(item.get("selected"))) {
                // 删除View
                View delViewChild = addViews.get(key);
                select_add.removeView(delViewChild);
                // 删除对象
                addViews.remove(key);
                updateSelectNum();
                // 删除SQLite中的选中状态
                SQLTransaction.getInstance().updateHrmResource(key, "0");
                item.put("selected", "");
                notifyListData();
                return;

            }

            // 显示在页面下面固定的位置
            AddressBookUtils.addSelect(item, addViews, select_add, select_iamge_margin, activity, this);
            Handler.sendEmptyMessage(101);

        }
        updateSelectNum();
        // 存储到数据库
        SQLTransaction.getInstance().updateHrmResource(item.get("ID"), "1", ++ChatSelectPeopleActivity.selectOrderIndex + "");

        // Marks the row in memory so the adapters draw it as selected on refresh.
        item.put("selected", "1");

        // 通知列表刷新
        notifyListData();

    }

    /**
     * 处理树节点的选择
     * @param node 所属树的节点
     */
    public void doOtherClickForOrigan(Node node) {
        // Same flow as doOtherClick, but for tree nodes: the node value is the ID and
        // node.isChecked replaces the "selected" field.
        isOperationData = true;
        // 判断是不是选人模式
        if (isSelectMode && node != null) {

            final String key = node.getValue();
            if (ActivityUtil.isNull(key)) {
                return;
            }

            // 判断是不是单选
            if (isSingleSelecte) {
                Iterator<Map.Entry<String, View>> it = addViews.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, View> entry = it.next();
                    if (!key.equals(entry.getKey())) {
                        SQLTransaction.getInstance().updateHrmResource(entry.getKey(), "0");
                    }

                }
                SQLTransaction.getInstance().updateHrmResource(key, "1");
                // updateRecent gets a map holding only the ID, since a Node carries no other
                // fields here.
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", key);
                ActivityUtil.updateRecent(map);
                EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            }

            // A checked node is unpicked: the chip is removed, the SQLite flag is set to "0" and
            // the node is unchecked.
            if (node.isChecked()) {
                // 删除View
                View delViewChild = addViews.get(key);
                select_add.removeView(delViewChild);
                // 删除View对象
                addViews.remove(key);
                // 更新足部选择数量，或者控件显示
                updateSelectNum();
                // 删除SQLite中数据
                SQLTransaction.getInstance().updateHrmResource(key, "0");
                node.setChecked(false);
                // 通知子项更新UI
                notifyListData();
                return;
            }

            // 否则是增加 ，显示在页面下面固定的位置
            AddressBookUtils.addSelect(node, addViews, select_add, select_iamge_margin, activity, this);
            Handler.sendEmptyMessage(101);
            // 更新足部的选中的数字，或者图标
            updateSelectNum();
            // Same order index as doOtherClick, so tree and search picks share one sequence.
            SQLTransaction.getInstance().updateHrmResource(key, "1", ++ChatSelectPeopleActivity.selectOrderIndex + "");
            node.setChecked(true);
            notifyListData();
        }

    }

    /**
     * Counts the chips in the strip rather than the addViews entries and caps the label. For
     * example, 0 chips shows "(0)", 3 shows "(3)" and 150 shows "(99+)". Both the confirm button
     * and the order button get the same count.
     */
    private void updateSelectNum() {
        if (isSelectMode) {
            String count = "";
            if (select_add.getChildCount() <= 0) {
                count = "0";
            } else if (select_add.getChildCount() > 99) {
                count = "99+";
            } else {
                count = select_add.getChildCount() + "";
            }
            // 显示确定数量
            select_sure.setText(getString(R.string.sure) + "(" + count + ")");
            // 显示选中多少
            order_button.setText(getString(R.string.selected) + "(" + count + ")");
        }
    }

    /**
     * Both lists may show the same person, so both adapters are refreshed; either may still be
     * null before the first load.
     */
    private void notifyListData() {
        if (textWatch != null && textWatch.getAdapter() != null) {
            textWatch.getAdapter().notifyDataSetChanged();
        }
        if (organizationAdapter != null) {
            organizationAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 仅有view点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm: picks are already saved in SQLite as they are made, so this only resets
        // operationStatus and returns RESULT_OK.
        if (id == R.id.select_sure) {
            // 排序位置恢复不是排序状态
            EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (id == R.id.top_back) {
            // Back after a change returns RESULT_CANCELED with updateSelectedDate so the caller
            // knows to reload. An unchanged back returns no result data.
            if (activity != null) {
                // 判断是否在数据库操作，操作则需要刷新上一个页面
                if (isOperationData) {
                    Intent intent = new Intent();
                    intent.putExtra("updateSelectedDate", true);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                }
                activity.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the top back button and returns true so the key
        // is consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (activity != null) {
                // 判断数据是否修改了，修改了给上一个返回一个状态
                if (isOperationData) {
                    Intent intent = new Intent();
                    intent.putExtra("updateSelectedDate", true);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                }
                activity.finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the shared swipe settings to a list; it is used for both the tree and the search
     * list.
     */
    private void initSwipeListView(SwipeListView listView) {
        DisplayMetrics metrics = ActivityUtil.getDisplayMetrics(activity);
        SettingsManager settings = SettingsManager.getInstance();
        listView.setSwipeMode(settings.getSwipeMode());

        listView.setSwipeActionLeft(settings.getSwipeActionLeft());
        listView.setSwipeActionRight(settings.getSwipeActionRight());

        listView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetLeft()));
        // The second left offset is the screen width minus 120 dp. For example, if 120 dp converts
        // to 360 px on a 1080 px wide screen, the offset is 720 px.
        listView.setOffsetLeft2(metrics.widthPixels - ActivityUtil.convertDpToPixel(activity, 120));

        listView.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
        listView.setAnimationTime(settings.getSwipeAnimationTime());

        listView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    @Override
    public void onDestroy() {
        // The text watcher is released before the base fragment's own teardown.
        if (textWatch != null) {
            textWatch.onDestroy();
        }
        super.onDestroy();
    }

}
