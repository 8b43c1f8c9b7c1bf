/*
 * Lets the user choose people to add to a chat, starting from the current conversation: the other
 * person in a private chat, or each member of a group discussion fetched through the messaging
 * client. People rows are read from the local HrmResource table into dataList, which is shared
 * with the list adapter, the swipe listener and the search watcher. Selection state lives in three
 * places that the methods keep in step: the "selected" key of each row map, the HrmResource
 * selected column, and the avatar chips in select_add indexed by addViews. Arguments must be read
 * before intiView and loadData run, because both use targetId and conType. Confirming returns
 * RESULT_OK; backing out after any change returns a cancel result flagged updateSelectedDate.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterHRListAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.listener.WorkCenetrAddressListViewListener;
import com.calvivik.view.listener.WorkCenterSearchTextWatcher;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AddressBookUtils;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.SwipeListViewTouchListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Serves as click listener for its own buttons and selection chips, and as listener for the letter
 * sidebar, so one onClick switch handles every tap by view id.
 */
public class SelectGroupFragment extends BaseFragment implements View.OnClickListener, LetterSideBar.OnTouchingLetterChangedListener {
    /**
     * Back behaves like the top_back button: after any selection change the caller gets
     * RESULT_CANCELED with updateSelectedDate=true so it can reload its selection. The key is
     * consumed only when an activity is attached; otherwise, and for every other key, BaseFragment
     * decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && activity != null) {
            if (isOperationData) {
                Intent intent = new Intent();
                intent.putExtra("updateSelectedDate", true);
                activity.setResult(Activity.RESULT_CANCELED, intent);
            }
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code checked in onActivityResult; the receiver row starts ChatSelectPeopleActivity
     * with the literal 100, which equals this value.
     */
    private final int ADD_SMG = 100;
    private final int MINUS_SMG = 100;

    /**
     * Shows dataList through the adapter built once loading finishes.
     */
    private SwipeListView listView;

    private LetterSideBar letter_sidebar;


    /**
     * Stays null until a load callback runs, so notifyListData and the ll_select case check it
     * before use.
     */
    private WorkCenterHRListAdapter adapter;

    private TextView titleText;// 标题

    private EditText condition_text;

    /**
     * Created in the load callback and attached to condition_text; shares dataList and addViews
     * with this fragment.
     */
    private WorkCenterSearchTextWatcher textWatch;
    private AnimationDrawable loadingAnim;
    private View load_view;

    //区分是群消息还是单聊
    private Conversation.ConversationType conType;
    /**
     * For a private chat, a string whose part before the first "|" is the other person's ID;
     * otherwise the discussion ID passed to getDiscussion. Without a "|", indexOf returns -1 and
     * substring(0, -1) throws.
     */
    private String targetId;

    /**
     * Handles the return from ChatSelectPeopleActivity. When it reports updateSelectedDate, the
     * current selection is re-read off the UI path, matching rows in dataList are flagged, and the
     * chip bar is rebuilt. Any other return for this request code finishes the activity; other
     * request codes only reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_SMG) {
            if (data != null && data.getBooleanExtra("updateSelectedDate", false)) {
                load_view.setVisibility(View.VISIBLE);
                EMobileTask.doAsync(
                        getActivity(),
                        null,
                        null,
                        new Callable<ArrayList<Map<String, String>>>() {
                            @Override
                            public ArrayList<Map<String, String>> call() throws Exception {
                                // Reads the current selection from the SelectedOrder source; each
                                // entry is matched to list rows by its ID key.
                                ArrayList<Map<String, String>> selectedData = SQLTransaction.getInstance().selectedList("SelectedOrder");
                                if (dataList != null && dataList != null) {
                                    for (Map<String, String> map : dataList) {
                                        String ID = map.get("ID");
                                        // Rows without an ID cannot be matched and keep their
                                        // current flag.
                                        if (ID == null) {
                                            continue;
                                        }
                                        for (Map<String, String> selectedMap : selectedData) {
                                            if (ID.equals(selectedMap.get("ID"))) {
                                                // Only sets the flag: rows missing from selectedData
                                                // keep whatever flag they already had.
                                                map.put("selected", "1");
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The list is handed to the success callback, which uses it to
                                // rebuild the chips.
                                return selectedData;
                            }
                        },
                        new Callback<ArrayList<Map<String, String>>>() {
                            @Override
                            public void onCallback(ArrayList<Map<String, String>> selectedData) {
                                // The adapter may be null if the first load has not completed yet.
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                                load_view.setVisibility(View.GONE);
                                // Rebuilds the chip bar from the fresh selection; an empty or null
                                // result leaves the existing chips in place.
                                changeSelectFromOther(selectedData);
                                // Any message makes the handler scroll the chip bar to its right
                                // end so the last chip is visible.
                                handler.sendEmptyMessage(1);
                                load_view.setVisibility(View.GONE);
                            }

                        },
                        new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                                // Failures of the background read are only shown as a toast; the
                                // loading view stays visible in that case.
                                ExceptionWorkAndToast.ExceptionToast(activity, e);
                            }

                        });

            } else {
                activity.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the search watcher has its own adapter, that one is notified instead of the main
     * adapter, so a refresh reaches the list currently in use.
     */
    private void notifyListData() {
        if (textWatch != null && textWatch.getAdapter() != null)
            textWatch.getAdapter().notifyDataSetChanged();
        else if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Adds or removes the chip for one row, keyed by its ID, with rules set by the bulk-select
     * flags. During select-all (both flags true) it only adds and skips IDs that already have a
     * chip, so pressing it twice never duplicates. In every other case it toggles: an existing
     * chip is removed, a missing one is created. Example: rows A, B, C with chip A present;
     * select-all adds B and C (3 chips), then deselect-all removes all three.
     */
    private void addSelect(Map<String, String> map) {
        String ID = map.get("ID");
        // Rows without an ID get no chip, because addViews is keyed by ID.
        if (ActivityUtil.isNull(ID))
            return;
        View view = null;
        if (isAllSelect && isClickAll) {
            if (addViews.containsKey(ID))
                return;
            // The fragment is passed as the chip's click listener, so a tap on the chip comes back
            // to onClick.
            view = AddressBookUtils.createSelectView(
                    activity,
                    ID,
                    map.get("HeaderURL"),
                    map.get("Name"),
                    map, this);
            // Indexing the chip by ID lets later calls find it for removal and lets the search
            // watcher see the same chips.
            addViews.put(ID, view);
        } else if (!isAllSelect && isClickAll) {
            if (addViews.containsKey(ID)) {
                view = addViews.get(ID);
                select_add.removeView(view);
                addViews.remove(ID);
                return;
            }
            view = AddressBookUtils.createSelectView(
                    activity,
                    ID,
                    map.get("HeaderURL"),
                    map.get("Name"),
                    map, this);
            addViews.put(ID, view);
        } else {
            if (addViews.containsKey(ID)) {
                view = addViews.get(ID);
                select_add.removeView(view);
                addViews.remove(ID);
                return;
            }
            view = AddressBookUtils.createSelectView(
                    activity,
                    ID,
                    map.get("HeaderURL"),
                    map.get("Name"),
                    map, this);
            addViews.put(ID, view);
        }
        // Only newly created chips reach this point; every removal path returns earlier.
        if (view != null)
            AddressBookUtils.afterAddSelect(select_add, view, select_iamge_margin);
    }

    /**
     * Any message scrolls the chip bar fully right. The scroll is queued instead of called
     * directly, so it runs after the current main-thread work that added a chip.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (buttom_scoll != null)
                buttom_scoll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }

    };

    /**
     * The count comes from the chip views in select_add, not from the data, so the label matches
     * what is on screen. It is capped: 120 chips shows "(99)", none shows "(0)".
     */
    private void updateSelectNum() {
        String selectNum;
        int selectTotalCount = select_add.getChildCount();
        if (selectTotalCount <= 0) {
            selectNum = "0";
        } else if (selectTotalCount > 99) {
            selectNum = "99";
        } else {
            selectNum = select_add.getChildCount() + "";
        }
        select_sure.setText(getString(R.string.sure) + "(" + selectNum + ")");
    }

    // 垂直线性布局
    private LinearLayout select_add;
    // 横向滚动条
    private HorizontalScrollView buttom_scoll;
    // 确定按钮
    private TextView select_sure;
    // 图片外面的布局margin
    private int select_iamge_margin;
    // 全选按钮
    private RelativeLayout ll_select;
    // 全选按钮图标
    private ImageView iv_select;


    /**
     * Current state of the select-all toggle and its icon.
     */
    private boolean isAllSelect;
    /**
     * True while a bulk select-all or deselect-all is being applied, switching addSelect to its
     * bulk rules; SelectMembers resets it once the chips are rebuilt.
     */
    private boolean isClickAll = false;

    /**
     * Binds the views. The selection bar and select-all toggle are wired only in select mode. In a
     * private chat whose other person is already among the passed-in selected IDs, the toggle
     * starts checked. Needs conType and targetId set first, and the layout must contain every id
     * looked up here.
     */
    private void intiView(View view) {
        if (isSelectMode) {
            view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
            buttom_scoll = (HorizontalScrollView) view.findViewById(R.id.buttom_scoll);
            select_sure = (TextView) view.findViewById(R.id.select_sure);
            select_sure.setOnClickListener(this);
            select_add = (LinearLayout) view.findViewById(R.id.select_add);
            select_iamge_margin = getResources().getDimensionPixelSize(
                    R.dimen.select_iamge_margin);

            ll_select = (RelativeLayout) view.findViewById(R.id.ll_select);
            iv_select = (ImageView) view.findViewById(R.id.iv_select);
            ll_select.setOnClickListener(this);

            if (Conversation.ConversationType.PRIVATE == conType) {
                // Person IDs already chosen by the caller, passed as a fragment argument.
                ArrayList<String> selectedIDs = getArguments().getStringArrayList("selectedIDs");
                if (selectedIDs != null && selectedIDs.size() != 0) {
                    // The other person's ID is the part of targetId before "|"; the whole person
                    // is preselected when that ID is in the list.
                    int spaceIndex = targetId.indexOf("|");
                    String targetPeopleId = targetId.substring(0, spaceIndex);
                    if (selectedIDs.contains(targetPeopleId)) {
                        //要选人的在已选中里面,则全选设置为计选中状态,这样,单聊的时候,默认选上对方
                        isClickAll = true;
                        isAllSelect = true;
                        iv_select.setImageResource(R.drawable.work_center_push_select);
                    }
                }
            }
        }
        // Opens the full people picker; its result comes back through onActivityResult under
        // request code 100.
        view.findViewById(R.id.rl_receiver).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChatSelectPeopleActivity.class);
                intent.putExtra("shouldGetSelectedData", true);
                startActivityForResult(intent, 100);
            }
        });
        view.findViewById(R.id.top_back).setOnClickListener(this);
        // 标题
        titleText = (TextView) view.findViewById(com.lorsalin.error.R.id.title);

        titleText.setText(title);
        condition_text = (EditText) view.findViewById(R.id.condition_text);
        load_view = view.findViewById(R.id.load_view);
        // The anim view's background must be an AnimationDrawable, or this cast throws.
        loadingAnim = (AnimationDrawable) view.findViewById(R.id.anim).getBackground();

        // 获取数据ListView
        listView = (SwipeListView) view.findViewById(R.id.userListView);
        // Applies the swipe settings before the footer is removed and listeners are attached.
        initSwipeListView(listView);
        listView.removeFooterView();
        listView.setLongPressedListener(new SwipeListViewTouchListener.LongPressedListener() {
            @Override
            public void longPressed() {
            }
        });

        letter_sidebar = (LetterSideBar) view.findViewById(R.id.allperson_letter_sidebar);
        // Touches on the letter sidebar jump the list via onTouchingLetterChanged.
        letter_sidebar.setOnTouchingLetterChangedListener(this);
    } // end intiView()

    private String[] setLetterSideBarData(List<Map<String, String>> datas) {
        String[] data = new String[0];

        if (datas == null || datas.size() == 0) {
            return data;
        }

        for (Map<String, String> map : datas) {
            String username = map.get("PYName");
            String pinyin = String.valueOf(username.charAt(0));

            for (int i = 0; i < data.length; i++) {
                if (data[i].equals(pinyin))
                    break;

                if (i == data.length - 1) {
                    data[i + 1] = pinyin;
                }
            }
        }

        Arrays.sort(data);

        return data;
    }

    /**
     * Replaces the chip bar with one chip per entry in selectedData. It does nothing outside
     * select mode or for a null or empty list. Clearing addViews and select_add first means
     * addSelect creates a chip for each first occurrence of an ID; a repeated ID removes that chip
     * again unless both bulk flags are set.
     */
    private void changeSelectFromOther(
            ArrayList<Map<String, String>> selectedData) {
        if (!isSelectMode) return;
        if (selectedData == null || selectedData.isEmpty())
            return;
        addViews.clear();
        select_add.removeAllViews();
        for (Map<String, String> chatGroupBean : selectedData) {
            String id = chatGroupBean.get("ID");
            // Entries without an ID are skipped; addSelect would ignore them anyway.
            if (ActivityUtil.isNull(id))
                continue;
            addSelect(chatGroupBean);
            // Scrolling and the count label are refreshed after each chip so the bar ends scrolled
            // right with a correct total.
            handler.sendEmptyMessage(1);
            updateSelectNum();
        }
    }

    /**
     * The rows on screen. The same list object is passed to the adapter, the swipe listener and
     * the search watcher, so in-place changes such as clear, add and the "selected" flag reach all
     * of them once notified. loadData and onDestroy clear it.
     */
    public ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>(1);

    /**
     * Set to true here and not reassigned in this class, so every select-mode branch runs.
     */
    private boolean isSelectMode = true;

    // 将值中的单引号转义后再拼进SQL字符串
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Shows the spinner and clears dataList, then loads one of two ways. A private chat loads the
     * passed-in selected people and the other person straight away. Any other conversation type
     * first asks the messaging client for the discussion, then loads the selected people and every
     * member. In both cases the background task returns the selected rows for the chips, and the
     * callback builds the adapter, listener and search watcher.
     */
    private void loadData() {
        load_view.setVisibility(View.VISIBLE);
        loadingAnim.start();
        dataList.clear();
        if (conType == Conversation.ConversationType.PRIVATE) {
            EMobileTask.doAsync(
                    activity,
                    null,
                    null,
                    new Callable<ArrayList<Map<String, String>>>() {
                        @Override
                        public ArrayList<Map<String, String>> call() throws Exception {
                            // The other person's ID is the part of targetId before "|".
                            int spaceIndex = targetId.indexOf("|");
                            String targetPeopleId = targetId.substring(0, spaceIndex);


                            ArrayList<Map<String, String>> selectedData = new ArrayList<Map<String, String>>();
                            // Every person is first marked unselected, so only the IDs passed in
                            // stay selected in the database.
                            SQLTransaction.getInstance().resetPeopleUnseletect();
                            // The order counter is a static shared with ChatSelectPeopleActivity.
                            // Each selected ID gets the counter plus one, then the counter goes
                            // up. Example: max index 4 and IDs [a, b] give orders 5 and 6, leaving
                            // the counter at 6.
                            ChatSelectPeopleActivity.selectOrderIndex = SQLTransaction.getInstance().getSelectMaxOrderIndex();

                            ArrayList<String> selectedIDs = getArguments().getStringArrayList("selectedIDs");
                            if (selectedIDs != null) {
                                for (String id : selectedIDs) {
                                    SQLTransaction.getInstance().updateHrmResource(
                                            id,
                                            "1",
                                            ChatSelectPeopleActivity.selectOrderIndex + 1 + "");
                                    ChatSelectPeopleActivity.selectOrderIndex++;
                                    String sql = "select "
                                            + "ID"
                                            + ",Name"
                                            + ",PYName"
                                            + ",HeaderURL"
                                            + ", SubCompanyName"
                                            + ",DepartmentName"
                                            + ", title"
                                            + ", mobile"
                                            + ", tel"
                                            + ", email"

                                            + ",  managerName"
                                            + ",statusName"
                                            + ",locationName"
                                            + ",managerID"
                                            + ",DepartmentID"
                                            + ",PYName"
                                            + " "
                                            + " from HrmResource "
                                            + " where ID = '" + escapeSqlValue(id) + "' "
                                            + "";
                                    //查询个人信息
                                    ArrayList<Map<String, String>> persondetailstra = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                                    // Only the first matching row is used; IDs with no HrmResource
                                    // row are left out of the chips.
                                    if (persondetailstra != null && !persondetailstra.isEmpty()) {
                                        Map<String, String> peopleMap = persondetailstra.get(0);
                                        peopleMap.put("selected", "1");
                                        selectedData.add(peopleMap);
                                    }
                                }
                            }

                            String sql = "select "
                                    + "ID"
                                    + ",Name"
                                    + ",PYName"
                                    + ",HeaderURL"
                                    + ", SubCompanyName"
                                    + ",DepartmentName"
                                    + ", title"
                                    + ", mobile"
                                    + ", tel"
                                    + ", email"

                                    + ",  managerName"
                                    + ",statusName"
                                    + ",locationName"
                                    + ",managerID"
                                    + ",DepartmentID"
                                    + ",PYName"
                                    + " "
                                    + " from HrmResource "
                                    + " where ID = '" + escapeSqlValue(targetPeopleId) + "' "
                                    + "";
                            //查询个人信息
                            ArrayList<Map<String, String>> persondetailstra = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                            if (persondetailstra != null && !persondetailstra.isEmpty()) {
                                Map<String, String> peopleMap = persondetailstra.get(0);
                                // The other person is shown as selected only if the caller had
                                // already chosen them.
                                if (selectedIDs != null && selectedIDs.contains(targetPeopleId)) {
                                    peopleMap.put("selected", "1");
                                }
                                dataList.add(peopleMap);
                            }


                            // dataList is filled in place; only the selected rows travel to the
                            // callback.
                            return selectedData;

                        }
                    },
                    new Callback<ArrayList<Map<String, String>>>() {
                        @Override
                        public void onCallback(ArrayList<Map<String, String>> selectedData) {

                            // Chips are rebuilt before the adapter exists, so the list first
                            // appears with its selection already applied.
                            changeSelectFromOther(selectedData);
                            handler.sendEmptyMessage(1);
                            load_view.setVisibility(View.GONE);
                            // The adapter gets dataList for both of its list arguments, the same
                            // object the listener and watcher hold.
                            adapter = new WorkCenterHRListAdapter(activity, SelectGroupFragment.this,
                                    dataList, dataList, isSelectMode, false);
                            listView.setAdapter(adapter);
                            WorkCenetrAddressListViewListener listener = new WorkCenetrAddressListViewListener(
                                    activity, dataList, isSelectMode);
                            listener.setBaseFragment(SelectGroupFragment.this);
                            listView.setSwipeListViewListener(listener);
                            textWatch = new WorkCenterSearchTextWatcher(
                                    activity,
                                    SelectGroupFragment.this,
                                    listView,
                                    dataList,
                                    HRMResourceCache.getAllUserList(), letter_sidebar,
                                    listener, isSelectMode, false);
                            // Sharing addViews keeps chips consistent when rows are toggled from
                            // search results.
                            textWatch.setAddViews(addViews);
                            condition_text.addTextChangedListener(textWatch);
                        }

                    },
                    new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                            ExceptionWorkAndToast.ExceptionToast(activity, e);
                        }

                    });
        } else {

            // The member list comes from the messaging client asynchronously; only after onSuccess
            // is the database work started in a background task.
            RongIM.getInstance().getRongIMClient().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(final Discussion dicussion) {
                    EMobileTask.doAsync(
                            activity,
                            null,
                            null,
                            new Callable<ArrayList<Map<String, String>>>() {
                                @Override
                                public ArrayList<Map<String, String>> call() throws Exception {
                                    ArrayList<Map<String, String>> selectedData = new ArrayList<Map<String, String>>();
                                    SQLTransaction.getInstance().resetPeopleUnseletect();
                                    ChatSelectPeopleActivity.selectOrderIndex = SQLTransaction.getInstance().getSelectMaxOrderIndex();
                                    ArrayList<String> selectedIDs = getArguments().getStringArrayList("selectedIDs");
                                    if (selectedIDs != null) {
                                        for (String id : selectedIDs) {
                                            SQLTransaction.getInstance().updateHrmResource(
                                                    id,
                                                    "1",
                                                    ChatSelectPeopleActivity.selectOrderIndex + 1 + "");
                                            ChatSelectPeopleActivity.selectOrderIndex++;
                                            String sql = "select "
                                                    + "ID"
                                                    + ",Name"
                                                    + ",PYName"
                                                    + ",HeaderURL"
                                                    + ", SubCompanyName"
                                                    + ",DepartmentName"
                                                    + ", title"
                                                    + ", mobile"
                                                    + ", tel"
                                                    + ", email"

                                                    + ",  managerName"
                                                    + ",statusName"
                                                    + ",locationName"
                                                    + ",managerID"
                                                    + ",DepartmentID"
                                                    + ",PYName"
                                                    + " "
                                                    + " from HrmResource "
                                                    + " where ID = '" + escapeSqlValue(id) + "' "
                                                    + "";
                                            //查询个人信息
                                            ArrayList<Map<String, String>> persondetailstra = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                                            if (persondetailstra != null && !persondetailstra.isEmpty()) {
                                                Map<String, String> peopleMap = persondetailstra.get(0);
                                                peopleMap.put("selected", "1");
                                                selectedData.add(peopleMap);
                                            }
                                        }
                                    }

                                    // With a null discussion only the selected rows are loaded and
                                    // the list stays empty.
                                    if (dicussion != null) {
                                        List<String> peopleIds = dicussion.getMemberIdList();
                                        for (String peopleId : peopleIds) {
                                            // Member IDs use the same "personId|..." form, so the
                                            // part before "|" is the HrmResource ID.
                                            int spaceIndex = peopleId.indexOf("|");
                                            String targetPeopleId = peopleId.substring(0, spaceIndex);
                                            String sql = "select "
                                                    + "ID"
                                                    + ",Name"
                                                    + ",PYName"
                                                    + ",HeaderURL"
                                                    + ", SubCompanyName"
                                                    + ",DepartmentName"
                                                    + ", title"
                                                    + ", mobile"
                                                    + ", tel"
                                                    + ", email"

                                                    + ",  managerName"
                                                    + ",statusName"
                                                    + ",locationName"
                                                    + ",managerID"
                                                    + ",DepartmentID"
                                                    + ",PYName"
                                                    + " "
                                                    + " from HrmResource "
                                                    + " where ID = '" + escapeSqlValue(targetPeopleId) + "' "
                                                    + "";
                                            //查询个人信息
                                            ArrayList<Map<String, String>> persondetailstra = EM_DBHelper.getEMDBHelper().queryBySql(sql);
                                            if (persondetailstra != null && !persondetailstra.isEmpty()) {
                                                Map<String, String> peopleMap = persondetailstra.get(0);
                                                if (selectedIDs != null && selectedIDs.contains(targetPeopleId)) {
                                                    peopleMap.put("selected", "1");
                                                }
                                                dataList.add(peopleMap);
                                            }
                                        }

                                        // Sorts by PYName so the letter sidebar can find positions
                                        // by counting. Rows with a null PYName go first: comparing
                                        // non-null "li" with null returns 1, placing the null row
                                        // ahead.
                                        Collections.sort(dataList, new Comparator<Map<String, String>>() {
                                            @Override
                                            public int compare(Map<String, String> a, Map<String, String> b) {
                                                String aPYname = getPYname(a);
                                                String bPYname = getPYname(b);
                                                if (bPYname == null && aPYname == null) {
                                                    return 0;
                                                } else if (bPYname == null) {
                                                    return 1;
                                                } else if (aPYname == null) {
                                                    return -1;
                                                } else
                                                    return aPYname.compareTo(bPYname);
                                            }

                                            private String getPYname(Map<String, String> aMap) {
                                                return aMap.get("PYName");
                                            }
                                        });
                                    }

                                    return selectedData;
                                }
                            },
                            new Callback<ArrayList<Map<String, String>>>() {
                                @Override
                                public void onCallback(ArrayList<Map<String, String>> selectedData) {

                                    changeSelectFromOther(selectedData);
                                    handler.sendEmptyMessage(1);
                                    load_view.setVisibility(View.GONE);
                                    adapter = new WorkCenterHRListAdapter(activity, SelectGroupFragment.this,
                                            dataList, dataList, isSelectMode, false);
                                    listView.setAdapter(adapter);
                                    WorkCenetrAddressListViewListener listener = new WorkCenetrAddressListViewListener(
                                            activity, dataList, isSelectMode);
                                    listener.setBaseFragment(SelectGroupFragment.this);
                                    listView.setSwipeListViewListener(listener);
                                    textWatch = new WorkCenterSearchTextWatcher(
                                            activity,
                                            SelectGroupFragment.this,
                                            listView,
                                            dataList,
                                            HRMResourceCache.getAllUserList(), letter_sidebar,
                                            listener, isSelectMode, false);
                                    textWatch.setAddViews(addViews);
                                    condition_text.addTextChangedListener(textWatch);
                                }

                            },
                            new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    ExceptionWorkAndToast.ExceptionToast(activity, e);
                                }

                            });
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // The error toast is shown only while the fragment is attached, because
                    // getString needs an attached fragment.
                    if (isAdded())
                        ActivityUtil.DisplayToast(getActivity(), getString(R.string.request_failed));
                }
            });
        }
    }

    /**
     * Set by any selection change so that leaving by back or top_back tells the caller to reload.
     */
    private boolean isOperationData;

    /**
     * Toggles one row in or out of the selection. A row flagged "1" loses its chip, is written
     * back as "0", is unflagged, and the select-all icon is reset. Any other row gets a chip and
     * is written as "1" with the next order index. The list is refreshed in both cases.
     */
    @Override
    public void doOtherClick(Object obj) {
        isOperationData = true;
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) obj;
        if (isSelectMode && map != null) {
            String ID = map.get("ID");
            if (ActivityUtil.isNull(ID))
                return;
            if ("1".equals(map.get("selected"))) {
                select_add.removeView(addViews.get(ID));
                addViews.remove(ID);
                updateSelectNum();
                SQLTransaction.getInstance().updateHrmResource(map.get("ID"), "0");
                map.put("selected", "");
                notifyListData();
                // Removing a single person means the list is no longer fully selected, so the
                // toggle icon is cleared.
                ChangeAllSelectImg();
                return;
            }
            addSelect(map);
            handler.sendEmptyMessage(1);
        }
        updateSelectNum();
        // Uses the shared order counter so the new pick sorts after all earlier ones.
        SQLTransaction.getInstance().updateHrmResource(map.get("ID"), "1",
                ChatSelectPeopleActivity.selectOrderIndex + 1 + "");
        ChatSelectPeopleActivity.selectOrderIndex++;
        map.put("selected", "1");
        notifyListData();
    }

    /**
     * @param resId 右边按钮的资源
     */
    public void setWorkCenterTitleRightDrawable(int resId) {
        Drawable drawable = null;
        if (resId != -1) {
            drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
        }
        titleText.setCompoundDrawables(null, null, drawable, null);
    }

    // 创建无参构造函数
    public SelectGroupFragment() {

    }

    /**
     * Returns the fragment without arguments; targetId, ConversationType and selectedIDs must be
     * supplied through setArguments before it is shown, since onCreateView reads them.
     */
    public static final BaseFragment newInstance() {
        BaseFragment fragment = new SelectGroupFragment();
        return fragment;
    }

    /**
     * Stops the loading animation and empties the shared row list, then lets the search watcher
     * release its own state.
     */
    @Override
    public void onDestroy() {
        if (loadingAnim != null)
            loadingAnim.stop();
        if (dataList != null)
            dataList.clear();
        if (textWatch != null)
            textWatch.onDestroy();
        super.onDestroy();
    }

    /**
     * Maps person ID to its chip view in insertion order, mirroring the children of select_add;
     * updateSelectNum counts those children.
     */
    private Map<String, View> addViews = new LinkedHashMap<String, View>(1);

    /**
     * Reads the arguments before intiView and loadData because both need targetId and conType.
     * With no bundle both stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.select_group_people_layout, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            targetId = bundle.getString("targetId");
            //获取会话类型
            conType = (Conversation.ConversationType) bundle.getSerializable("ConversationType");
        }
        intiView(view);
        loadData();
        return view;
    }

    /**
     * One handler for back, confirm, chip taps and the select-all toggle, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (activity != null) {
                    if (isOperationData) {
                        Intent intent = new Intent();
                        intent.putExtra("updateSelectedDate", true);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                    }
                    activity.finish();
                }
                break;

            case R.id.select_sure:
                // The status flag is written with commit, which saves before returning, so the
                // value is on disk before the activity finishes. The selection itself is already
                // stored in HrmResource.
                SharedPreferences sp = EMobileApplication.mPref;
                sp.edit()
                        .putString("operationStatus", "0")
                        .commit();

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
                break;

            // A chip tap removes the chip and marks the person "0" in the database. When the chip
            // also carries its row map, that row's flag is cleared and the list refreshed.
            // isOperationData is set even for a chip without an ID tag.
            case R.id.round_layout:
                Object tagObject = v.getTag(R.id.tag_first);
                if (tagObject != null) {
                    String ID = v.getTag(R.id.tag_first).toString();
                    select_add.removeView(v);
                    addViews.remove(ID);
                    updateSelectNum();
                    SQLTransaction.getInstance().updateHrmResource(ID, "0");
                    Object tagObject1 = v.getTag(R.id.tag_second);
                    if (tagObject1 != null) {
                        ((Map<String, String>) v
                                .getTag(R.id.tag_second)).put("selected", "");
                        notifyListData();
                    }
                }
                isOperationData = true;
                break;

            // Ignored until loading has built the adapter. Otherwise it flips the toggle state and
            // icon, then applies it to every row.
            case R.id.ll_select:
                if (adapter == null)
                    break;
                isOperationData = true;
                isClickAll = true;
                if (isAllSelect) {
                    iv_select
                            .setImageResource(R.drawable.work_center_push_unselect);
                    isAllSelect = false;
                } else {
                    iv_select
                            .setImageResource(R.drawable.work_center_push_select);
                    isAllSelect = true;
                }
                SelectMembers();
                break;

            default:
                break;
        }
    }

    /**
     * Applies the select-all state to every row of dataList: in the background each row's database
     * flag and map flag become "1" or "0". Then the list is refreshed and addSelect runs on every
     * row under the bulk rules. Example: rows A, B, C with chip A present; select-all skips A and
     * adds B and C, so the label shows (3).
     */
    private void SelectMembers() {
        EMobileTask.doAsync(activity, null,
                null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        String value = "0";
                        if (isAllSelect)
                            value = "1";
                        // Unlike single taps, bulk changes do not advance the shared order
                        // counter.
                        for (Map<String, String> map : dataList) {
                            String ID = map.get("ID");
                            Map<String, String> object = new HashMap<String, String>();
                            object.put("selected", value);
                            String where = " where ID = '" + escapeSqlValue(ID) + "'";
                            EM_DBHelper.getEMDBHelper().update("HrmResource", object, where);
                            map.remove("selected");
                            map.put("selected", value);
                        }
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean parameter) {
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();

                        for (Map<String, String> map : dataList) {
                            addSelect(map);
                        }
                        updateSelectNum();
                        // Cleared so that later single taps use addSelect's plain toggle rules.
                        isClickAll = false;
                    }

                });
    }

    /**
     * 初始化SwipeListView
     *
     * @param swipeListView SwipeListView
     */
    private void initSwipeListView(SwipeListView swipeListView) {
        Activity parentActivity = activity;
        SettingsManager settings = SettingsManager.getInstance();
        swipeListView.setSwipeMode(settings.getSwipeMode());
        swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
        swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(parentActivity, settings.getSwipeOffsetLeft()));
        swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(parentActivity, settings.getSwipeOffsetRight()));
        swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
        swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    /**
     * Scrolls to the first row whose PYName starts at or after the touched letter. It counts rows
     * whose first-letter code is below the touched letter's code plus 32, the distance between
     * upper- and lower-case ASCII letters. Example: touching "B" gives 66+32=98, so rows starting
     * with "a" (97) are counted and the list opens at the first "b" row. This relies on dataList
     * being sorted by PYName.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if (ActivityUtil.isNull(s)) return;
        if (dataList != null && !dataList.isEmpty()) {
            int scrollindex = 0;
            for (int i = 0; i < dataList.size(); i++) {
                Object obj = dataList.get(i);
                @SuppressWarnings("unchecked")
                Map<String, String> m = (Map<String, String>) obj;
                String py = m.get("PYName");
                // Rows with no PYName are not counted.
                if (py == null || py.length() == 0) continue;
                String preLetter = py.substring(0, 1);
                // Touching "a" forces position 0.
                if ("a".equals(s)) {
                    scrollindex = 0;
                } else if (ActivityUtil.character2ASCII(preLetter) < ActivityUtil.character2ASCII(s) + 32) {
                    scrollindex++;
                }
            }
            listView.setSelectionFromTop(scrollindex, 0);
        }
    }

    /**
     * 批量选择 点击执行ChangeAllSelectImg()
     */
    public void ChangeAllSelectImg() {
        isClickAll = true;
        isAllSelect = false;
        iv_select.setImageResource(R.drawable.work_center_push_unselect);
    }
}
