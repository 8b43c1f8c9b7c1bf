/*
 * Lets the user browse an organization tree and a searchable user list and, in select mode, pick
 * one or several people, then reports the outcome to the hosting activity. onCreateView reads the
 * mode flags, wires the views and calls loadData. loadData reads the user cache and the stored
 * selection on a background task, then builds the search watcher, the tree adapter and the swipe
 * listeners. Taps on user rows reach doOtherClick and taps on tree nodes reach
 * doOtherClickForOrigan; both mark rows through SQLTransaction, keep addViews and the selectAdd
 * chip strip in step, and refresh both adapters. Confirming, ordering or going back finishes the
 * activity, and isOperationData decides whether going back reports a changed selection.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterOrganizationAdapter;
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
import com.calvivik.view.util.ToastUtil;
import com.calvivik.view.widget.SwipeListView;
import com.lorsalin.event.EventTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Acts as its own click listener for the confirm button, the top back button and the
 * selected-person chips, all handled in onClick.
 */
public class OrganizationFragment extends BaseFragment implements View.OnClickListener {

    // 用于存放选中的人员
    private Map<String, View> addViews = new LinkedHashMap<String, View>(1);

    /** 待选择人员列表 */
    private SwipeListView listView;
    /**
     * Search box; the WorkCenterSearchTextWatcher attached in loadData switches between the tree
     * list and the search list as its text changes.
     */
    private EditText conditionText;
    private WorkCenterOrganizationAdapter organizationAdapter;
    private SwipeListView searchListView;

    private LinearLayout selectAdd;
    private TextView selectSure;
    /**
     * Read from the arguments. When false, selectAdd, selectSure, orderButton and buttomScoll are
     * never looked up, so every use of them sits behind this flag.
     */
    private boolean isSelectMode;
    /**
     * Assigned on the background thread in loadData and read in its main-thread callback, where it
     * is passed to both swipe listeners and the search watcher.
     */
    private ArrayList<Map<String, String>> allUserList;

    private TextView titleText;

    private View deleteBtn;
    /** 单选 */
    private boolean isSingleSelecte = false;

    /**
     * Intent extra key; a result carrying it as true makes onActivityResult reload with the stored
     * selection cleared.
     */
    public final String CLEAR_ALL_DATA = "clearAllData";

    private View loadView;

    private AnimationDrawable loadingAnim;

    /**
     * Set by every tap handler and by a reload that clears the selection; while true, both back
     * paths return RESULT_CANCELED with the updateSelectedDate extra.
     */
    private boolean isOperationData;
    private WorkCenterSearchTextWatcher textWatch;
    private HorizontalScrollView buttomScoll;

    private View searchLayout;

    /**
     * Pixel margin read from the dimensions in select mode and passed to every addSelect call that
     * builds a chip.
     */
    private int selectIamgeMargin;

    /**
     * Request code for the screen that orders the selected people; checked in onActivityResult.
     */
    public final int REQUEST_CODE_ORDE_SELECTED_PEOPLE = 100;

    private TextView orderButton;
    /**
     * From the arguments; the order button is shown only after loading finishes, and only in
     * multi-select mode.
     */
    private boolean shouldOrder;

    /**
     * Message sent after a chip is added, so the bottom strip scrolls once the new chip has been
     * laid out.
     */
    public final int MSG_CODE_BOTTOM_SCOLL = 101;

    /**
     * Message that ends the loading state; mHandler is also handed to the organization adapter.
     */
    public final int MSG_CODE_LOAD = 100;

    /**
     * Created without an explicit looper, so it runs its messages on the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_CODE_LOAD) {
                loadingAnim.stop();
                loadView.setVisibility(View.GONE);
            } else if (msg.what == MSG_CODE_BOTTOM_SCOLL) {
                // New chips are appended at the end of the strip, so scrolling fully right brings
                // the newest one into view.
                buttomScoll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }
    };

    /**
     * Sets no arguments, so unless the caller adds some later the fragment opens in browse mode
     * with single select and ordering off.
     */
    public static final BaseFragment newInstance(){
        OrganizationFragment fragment = new OrganizationFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.work_center_origantion_layout, null);
        deleteBtn = root.findViewById(R.id.delete_btn);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSelectMode = bundle.getBoolean("isSelectMode");
            isSingleSelecte = bundle.getBoolean("isSingleSelecte", false);
            shouldOrder = getArguments().getBoolean("shouldOrder", false);
        }
        if (isSelectMode) {
            orderButton = (TextView) root.findViewById(R.id.right_text);
            // Only multi-select shows the bottom strip and wires the order button; single select
            // finishes on the first tap instead.
            if (!isSingleSelecte) {
                root.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
                orderButton.setText("");
                orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The join point is built before the work runs and reported in finally, so
                        // the click is tracked even if starting the activity throws.
                        JoinPoint joinPoint = Factory.makeJP(orderClickJoinPoint, this, this, v);
                        try {
                            Intent selectOrderPeople = new Intent(activity,
                                    OrderSelectedPeopleActivity.class);
                            startActivityForResult(selectOrderPeople, REQUEST_CODE_ORDE_SELECTED_PEOPLE);
                        } finally {
                            EventTrack.aspectOf().onClickAspectj(joinPoint);
                        }
                    }
                });
            }

            buttomScoll = (HorizontalScrollView) root.findViewById(R.id.buttom_scoll);
            selectSure = (TextView) root.findViewById(R.id.select_sure);
            selectSure.setOnClickListener(this);
            selectAdd = (LinearLayout) root.findViewById(R.id.select_add);
            selectIamgeMargin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);
        }

        conditionText = (EditText) root.findViewById(R.id.condition_text);
        conditionText.setHint(R.string.address_serach_condition);

        searchListView = (SwipeListView) root.findViewById(R.id.search_list_view);
        // The search list and the tree list get the same swipe settings from initSwipeListView.
        initSwipeListView(searchListView);

        // Search results come in one page, so the list does not ask for more.
        searchListView.setHasNext(false);

        loadView = root.findViewById(R.id.load_view);
        loadingAnim = (AnimationDrawable) root.findViewById(R.id.anim).getBackground();
        // The animation runs until an MSG_CODE_LOAD message stops it and hides loadView.
        loadingAnim.start();
        searchLayout = root.findViewById(R.id.search);

        root.findViewById(R.id.top_back).setOnClickListener(OrganizationFragment.this);

        titleText = (TextView) root.findViewById(com.lorsalin.error.R.id.title);
        titleText.setText(title);

        listView = (SwipeListView) root.findViewById(R.id.userListView);
        initSwipeListView(listView);
        // The tree list shows no footer.
        listView.removeFooterView();

        // true keeps the stored selection; only the reload in onActivityResult passes false.
        loadData(true);

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The order screen was confirmed, so finish with RESULT_OK. The background callable only
        // sleeps for 100 ms, so the progress message appears briefly before the callback runs.
        if (resultCode == Activity.RESULT_OK &&requestCode == REQUEST_CODE_ORDE_SELECTED_PEOPLE) {
            EMobileTask.doAsync(activity, null, getString(R.string.being_processed_please_wait),
                    new Callable<Boolean>() {
                        public Boolean call() throws Exception {
                            Thread.sleep(100);
                            return true;
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean result) {
                            // operationStatus is written as "0" before finishing, the same as on
                            // every other confirm path.
                            EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception result) {

                        }
                    });
        } else if (data != null
                && data.getBooleanExtra(CLEAR_ALL_DATA, false)) {
            // Reloads with isFromCreate false, which clears the cached selection and sets
            // isOperationData.
            loadData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a tap on a user row given as a map with "ID" and "selected" keys. In multi-select
     * mode a row whose selected is "1" is turned off and returns early; any other row falls
     * through to the code after the select-mode block, which stores it as selected with the next
     * order number.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void doOtherClick(Object obj) {
        isOperationData = true;
        Map<String, String> map = (Map<String, String>) obj;
        if (isSelectMode && map != null) {

            // Rows without an ID are ignored, and isOperationData has already been set.
            String id = map.get("ID");
            if (ActivityUtil.isNull(id)) {
                return;
            }

            // Single select writes "0" for every other id held in addViews and "1" for this one,
            // records it as recent, and finishes with RESULT_OK, so no chip is ever built.
            if (isSingleSelecte) {
                for (Map.Entry<String, View> item : addViews.entrySet()) {
                    if (!id.equals(item.getKey())) {
                        SQLTransaction.getInstance().updateHrmResource(
                                item.getKey(), "0");
                    }
                }
                SQLTransaction.getInstance().updateHrmResource(id, "1");
                ActivityUtil.updateRecent(map);
                EMobileApplication.mPref.edit().putString("operationStatus","0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                return;
            }

            // Deselecting removes the chip and its addViews entry, updates the count, writes "0"
            // and clears the flag. The early return keeps the selection code below from running.
            if ("1".equals(map.get("selected"))) {
                selectAdd.removeView(addViews.get(id));
                addViews.remove(id);
                updateSelectNum();
                SQLTransaction.getInstance().updateHrmResource(id, "0");
                map.put("selected", "");
                notifyListData();
                return;
            } else {
                AddressBookUtils.addSelect(map, addViews, selectAdd,
                        selectIamgeMargin, activity, this);
                // Posted rather than run directly, so the scroll happens after the new chip has
                // been laid out.
                mHandler.sendEmptyMessage(MSG_CODE_BOTTOM_SCOLL);
            }
        }

        updateSelectNum();

        // The shared static counter is pre-incremented, so each selection gets the next number; if
        // it is 3, this row is stored with "4" and the counter becomes 4.
        SQLTransaction.getInstance().updateHrmResource(map.get("ID"), "1",
                "" + (++ChatSelectPeopleActivity.selectOrderIndex));
        map.put("selected", "1");
        notifyListData();

    }

    /**
     * Same flow as doOtherClick for tree nodes: the node value is the id and the checked state
     * lives on the node. Here the whole selection path sits inside the select-mode block, so
     * outside select mode a tap only sets isOperationData.
     */
    public void doOtherClickForOrigan(Node node) {
        isOperationData = true;
        if (isSelectMode && node != null) {

            String id = node.getValue();
            if (ActivityUtil.isNull(id)) {
                return;
            }

            if (isSingleSelecte) {
                for (Map.Entry<String, View> item : addViews.entrySet()) {
                    if (!id.equals(item.getKey())) {
                        SQLTransaction.getInstance().updateHrmResource(
                                item.getKey(), "0");
                    }
                }
                SQLTransaction.getInstance().updateHrmResource(id, "1");
                // The recent list gets a one-entry map holding only the ID, because a node carries
                // no other row data.
                Map<String, String> map = new HashMap<String, String>(1);
                map.put("ID", id);
                ActivityUtil.updateRecent(map);
                EMobileApplication.mPref.edit().putString("operationStatus","0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                return;
            }

            if (node.isChecked()) {
                selectAdd.removeView(addViews.get(id));
                addViews.remove(id);
                updateSelectNum();
                SQLTransaction.getInstance().updateHrmResource(id, "0");
                node.setChecked(false);
                notifyListData();
                return;
            } else {
                AddressBookUtils.addSelect(node, addViews, selectAdd,
                        selectIamgeMargin, activity, this);
                mHandler.sendEmptyMessage(MSG_CODE_BOTTOM_SCOLL);
            }

            updateSelectNum();

            SQLTransaction
                    .getInstance()
                    .updateHrmResource(id, "1",
                            "" + (++ChatSelectPeopleActivity.selectOrderIndex));
            node.setChecked(true);
            notifyListData();
        }

    }

    /**
     * The same person can be visible in the search results and in the tree, so both adapters are
     * refreshed.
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
     * Counts the chips in the strip, e.g. 0 gives "0", 42 gives "42" and 150 gives "99+", and
     * shows the count on both the confirm button and the order button.
     */
    private void updateSelectNum() {
        if (isSelectMode) {
            String count;
            if (selectAdd.getChildCount() <= 0) {
                count = "0";
            } else if (selectAdd.getChildCount() > 99) {
                count = "99+";
            } else {
                count = selectAdd.getChildCount() + "";
            }

            selectSure.setText(getString(R.string.sure) + "(" + count + ")");

            // orderButton is looked up whenever isSelectMode is true, so it is non-null here even
            // in single-select mode.
            orderButton.setText(getString(R.string.selected) + "("+ count + ")");
        }
    }

    /**
     * Back consumes the key and finishes the activity; a changed selection is reported as
     * RESULT_CANCELED carrying updateSelectedDate.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && activity != null) {
            if (isOperationData) {
                Intent data = new Intent();
                data.putExtra("updateSelectedDate",
                        true);
                activity.setResult(Activity.RESULT_CANCELED, data);
            }
            activity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows the loading overlay, clears the chips, then reads the cache and the stored selection
     * off the main thread. The callback rebuilds listeners, the watcher, the adapter and the chips
     * on the main thread.
     */
    private void loadData(final boolean isFromCreate) {
        loadView.setVisibility(View.VISIBLE);
        loadingAnim.start();
        // The chips are rebuilt from the database in changeSelectFromOther, so the old ones are
        // removed first to avoid duplicates.
        if (isSelectMode && selectAdd != null && selectAdd.getChildCount() > 0) {
            selectAdd.removeAllViews();
            addViews.clear();
        }

        updateSelectNum();

        EMobileTask.doAsync(activity, null, null,
                new Callable<ArrayList<Map<String, String>>>() {
                    public ArrayList<Map<String, String>> call() throws Exception {
                        // Only a reload clears the cached selection, and it counts as a change for
                        // back navigation.
                        if (!isFromCreate) {
                            HRMResourceCache.cleanSelectedData();
                            isOperationData = true;
                        }

                        allUserList = HRMResourceCache.getAllUserList();
                        // Rows already marked selected come back in SelectedOrder order and become
                        // chips in the callback.
                        return SQLTransaction.getInstance().selectedList("SelectedOrder");
                    }
                }, new Callback<ArrayList<Map<String, String>>>() {
                    @Override
                    public void onCallback(ArrayList<Map<String, String>> result) {

                        // Listener for the search result list; it is told about the fragment so
                        // its taps can reach the tap handlers.
                        WorkCenetrAddressListViewListener listener1 = new WorkCenetrAddressListViewListener(
                                activity, allUserList, isSelectMode);

                        searchListView.setSwipeListViewListener(listener1);
                        listener1.setBaseFragment(OrganizationFragment.this);

                        // The watcher starts with an empty result list and the full user list, and
                        // shares addViews so search rows can show the current selection.
                        textWatch = new WorkCenterSearchTextWatcher(
                                activity, OrganizationFragment.this, searchListView,
                                new ArrayList<Map<String, String>>(), allUserList, null,

                                listener1, isSelectMode, isSingleSelecte);
                        // While searching, the tree list is hidden and the search list is shown.
                        textWatch.setHideViewWhenSearching(listView);
                        textWatch.setShowViewWhenSearching(searchListView);
                        textWatch.setAddViews(addViews);
                        textWatch.setDeleteBtn(deleteBtn, conditionText);

                        conditionText.addTextChangedListener(textWatch);

                        // The tree adapter gets mHandler and the search layout, and is built with
                        // checkboxes and its own expand and collapse icons.
                        organizationAdapter = new WorkCenterOrganizationAdapter(activity, OrganizationFragment.this,mHandler,
                                        null, listView, searchLayout, isSelectMode, isSingleSelecte);
                        organizationAdapter.setCheckBox(true);
                        organizationAdapter.setExpandedCollapsedIcon(
                                R.drawable.sys_tree_tree_ex,
                                R.drawable.sys_tree_tree_ec);
                        listView.setAdapter(organizationAdapter);

                        // A second listener, flagged for the organization tree and bound to its
                        // adapter, handles swipes on the tree list.
                        WorkCenetrAddressListViewListener listener2 = new WorkCenetrAddressListViewListener(
                                activity, allUserList, isSelectMode);
                        listener2.setOrganization(true);
                        listener2.setOrganizationAdapter(organizationAdapter);
                        listView.setSwipeListViewListener(listener2);


                        // Rebuilds the chip strip from the rows that were read as selected.
                        changeSelectFromOther(result);

                        // The order button only makes sense with several people, so it stays
                        // hidden in single select.
                        if (shouldOrder && !isSingleSelecte) {
                            orderButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception exception) {
                        // Any failure in the background read is shown as a toast; the loading
                        // overlay is left as it is.
                        ExceptionWorkAndToast.ExceptionToast(activity, exception);
                    }
                });
    }

    /**
     * Uses a default Chinese message asking the user to wait for the data to finish loading.
     */
    public void finishAfter2SWithMsg() {
        finishAfter2SWithMsg("数据正在加载中，请稍后再试");
    }

    /**
     * Shows the message, then finishes the activity 2000 ms later through mHandler. The null check
     * covers a fragment detached during the delay.
     */
    public void finishAfter2SWithMsg(String msg) {
        ToastUtil.showToast(getActivity(), msg, Toast.LENGTH_SHORT);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (OrganizationFragment.this.activity != null) {
                    OrganizationFragment.this.activity.finish();
                }
            }
        }, 2000);
    }

    /**
     * Replaces the chips with one per stored row; a null or empty result leaves the strip as
     * loadData cleared it.
     */
    private void changeSelectFromOther(ArrayList<Map<String, String>> result) {
        if (isSelectMode && result != null && !result.isEmpty()) {
            addViews.clear();
            selectAdd.removeAllViews();
            for (Map<String, String> map : result) {
                AddressBookUtils.addSelect(map, addViews, selectAdd,
                        selectIamgeMargin, activity, this);
            }

            updateSelectNum();
        }
    }

    @Override
    public void onDestroy() {
        // textWatch stays null if loading never reached its callback.
        if (textWatch != null) {
            textWatch.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            switch (v.getId()) {
                // Confirm returns RESULT_OK, the selection having already been written to the
                // database as the user tapped.
                case R.id.select_sure:
                    EMobileApplication.mPref.edit().putString("operationStatus","0").commit();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                // A chip was tapped, which deselects its person. tag_first holds the id and
                // tag_second the row object, either a Node or a row map, whose checked state is
                // cleared.
                case R.id.round_layout:
                    Object tag = v.getTag(R.id.tag_first);
                    if (tag != null) {
                        String id = tag.toString();
                        selectAdd.removeView(v);
                        addViews.remove(id);
                        updateSelectNum();

                        // This path writes an empty string for the id, where the tap handlers
                        // write "0".
                        SQLTransaction.getInstance().updateHrmResource(id, "");

                        Object obj = v.getTag(R.id.tag_second);
                        if (obj != null) {
                            if (obj instanceof Node) {
                                ((Node) obj).setChecked(false);
                            } else {
                                ((Map<String, String>) obj).put("selected", "");
                            }

                            // Setting the same text again triggers the text watcher, so the search
                            // results are redrawn without the removed person.
                            conditionText
                                    .setText(conditionText.getText().toString());

                            notifyListData();
                        }
                    }

                    // Counted as a change even when the chip carried no id tag.
                    isOperationData = true;
                    break;

                // Mirrors the back key, but only finishes when an activity is attached.
                case R.id.top_back:
                    if (activity != null) {
                        if (isOperationData) {
                            Intent data = new Intent();
                            data.putExtra(
                                    "updateSelectedDate",
                                    true);
                            activity.setResult(Activity.RESULT_CANCELED, data);
                        }
                        activity.finish();
                    }
                    break;
                default:
                    break;
            }
        } finally {
            EventTrack.aspectOf().onClickAspectj(joinPoint);
        }
    }

    /**
     * Applies swipe settings from SettingsManager. The second left offset is the screen width
     * minus 120 dp; if that converts to 360 px on a 1080 px wide screen, it is 720 px.
     */
    private void initSwipeListView(SwipeListView listView) {
        DisplayMetrics metrics = ActivityUtil.getDisplayMetrics(activity);
        SettingsManager settings = SettingsManager.getInstance();
        listView.setSwipeMode(settings.getSwipeMode());
        listView.setSwipeActionLeft(settings.getSwipeActionLeft());
        listView.setSwipeActionRight(settings.getSwipeActionRight());
        listView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity,
                settings.getSwipeOffsetLeft()));
        listView.setOffsetLeft2(metrics.widthPixels
                - ActivityUtil.convertDpToPixel(activity, 120));
        listView.setOffsetRight(ActivityUtil.convertDpToPixel(activity,
                settings.getSwipeOffsetRight()));
        listView.setAnimationTime(settings.getSwipeAnimationTime());
        listView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }


    // Join points reported to EventTrack when a click is handled
    private static JoinPoint.StaticPart onClickJoinPoint;
    /**
     * Built once in the static initializer and paired with the anonymous order-button listener.
     */
    private static JoinPoint.StaticPart orderClickJoinPoint;

    static {
        // Runs when the class loads, so both join point parts exist before any click handler
        // passes them to makeJP.
        initJoinPoints();
    }

    /**
     * Builds the static signature parts for the fragment's onClick and for the anonymous order
     * listener's onClick.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("OrganizationFragment.java", OrganizationFragment.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.valberen.view.fragment.OrganizationFragment", "android.view.View", "v", "", "void"), 468);
        orderClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.valberen.view.fragment.OrganizationFragment$2", "android.view.View", "v", "", "void"), 137);
    }
}
