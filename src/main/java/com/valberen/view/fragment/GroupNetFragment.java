/*
 * Shows an organization tree with a search box, and can also work as a people picker. onCreateView
 * reads the mode flags from the fragment arguments and inflates the layout once, reusing it on
 * later calls. It then starts loadData, which fetches already-selected users in the background
 * and, in its callback, wires the search watcher, the tree adapter and the item listeners. Picks
 * from search results come into doOtherClick as maps, and picks from the tree come into
 * doOtherClickForOrigan as Node objects. Both keep addViews, the select_add avatar bar and the
 * HrmNetDateUtil store in step, then refresh the count and both lists.
 */
package com.valberen.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.OrderSelectedPeopleActivity;
import com.calvivik.view.R;
import com.calvivik.view.adapter.WorkCenterGroupNetAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Node;
import com.calvivik.view.listener.WorkCenetrAddressListViewNetListener;
import com.calvivik.view.listener.WorkCenterSearchTextNetWatcher;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.HrmNetDateUtil;
import com.calvivik.view.util.HrmNetUtil;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Besides being a fragment, it is the click listener for the back button, the confirm button and
 * every avatar chip added to the selection bar.
 */
public class GroupNetFragment extends BaseFragment implements View.OnClickListener {
    private PullRefreshAndBottomLoadListView search_list_view;
    private View load_view;
    private AnimationDrawable loadingAnim;
    private WorkCenterSearchTextNetWatcher textWatch;
    private WorkCenterGroupNetAdapter organizationAdapter;
    private View view;
    private View search_layout;
    private PullRefreshAndBottomLoadListView listView;

    private LinearLayout select_add;
    private int select_iamge_margin;
    /**
     * Maps a person ID to that person's chip view in select_add, so an ID never gets two chips.
     * The same map is handed to the search watcher through setAddViews, so both see one set of
     * selections.
     */
    public Map<String, View> addViews = new LinkedHashMap<String, View>(1);
    private EditText condition_text;
    /**
     * Read from the arguments only on first inflation. When this is false, the selection bar views
     * are never looked up, and the chip and count code is skipped.
     */
    private boolean isSelectMode;
    private boolean isSingleSelecte = false; // 是否单选
    private boolean shouldOrder;
    private HorizontalScrollView buttom_scoll;
    private TextView select_sure;
    private TextView titleText;
    private TextView order_button;
    /**
     * Passed on to HrmNetUtil, the search watcher and the tree adapter. It defaults to an empty
     * string when the argument is absent.
     */
    private String userid;

    private View delete_btn;

    /**
     * Sets no arguments here, so unless the caller supplies a bundle before creation, every mode
     * flag keeps its default of false.
     */
    public static final BaseFragment newInstance() {
        BaseFragment fragment = new GroupNetFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // On later calls the cached view is detached from its old parent, because a View can have
        // only one parent, and returned without reloading any data.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.work_center_origantion_net_layout, null);
        delete_btn = view.findViewById(R.id.delete_btn);
        if (bundle != null) {
            isSelectMode = bundle.getBoolean("isSelectMode");
            isSingleSelecte = bundle.getBoolean("isSingleSelecte", false);
            shouldOrder = getArguments().getBoolean("shouldOrder", false);
            userid = bundle.getString("userid", "");
        }
        if (isSelectMode) {
            order_button = (TextView) view.findViewById(R.id.right_text);
            // Multi-select only: shows the selection bar and makes the right-hand text open the
            // ordering screen with request code 100, which onActivityResult checks.
            if (!isSingleSelecte) {
                view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
                order_button.setText("");
                order_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(activity, OrderSelectedPeopleActivity.class), 100);
                    }
                });
            }
            // These views are looked up only in select mode, so they stay null otherwise.
            buttom_scoll = (HorizontalScrollView) view.findViewById(R.id.buttom_scoll);
            select_sure = (TextView) view.findViewById(R.id.select_sure);
            select_sure.setOnClickListener(this);

            select_add = (LinearLayout) view.findViewById(R.id.select_add);
            select_iamge_margin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);
        }
        condition_text = (EditText) view.findViewById(R.id.condition_text);
        condition_text.setHint(R.string.address_serach_condition);
        search_list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.search_list_view);
        search_list_view.removeFooterView();

        load_view = view.findViewById(R.id.load_view);
        // The loading animation is started in loadData and stopped by Handler message 100. This
        // class never sends 100 itself; the Handler is passed to WorkCenterGroupNetAdapter in
        // loadData.
        loadingAnim = (AnimationDrawable) view.findViewById(R.id.anim).getBackground();

        search_layout = view.findViewById(R.id.search);
        view.findViewById(R.id.top_back).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);

        listView = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.userListView);
        listView.removeFooterView();
        // true marks this as the initial load, so isOperationData stays false until the user
        // changes something.
        loadData(true);
        return view;
    }

    /**
     * Becomes true once the selection is edited or reloaded after a clear. Back then returns
     * RESULT_CANCELED with updateSelectedDate=true instead of no result.
     */
    private boolean isOperationData;

    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 final Intent data) {
        // Request 100 with RESULT_OK means the ordering screen was confirmed. A short 100 ms
        // background task runs behind a progress message, then this screen finishes with
        // RESULT_OK, as the confirm button does. Otherwise, a clearAllData extra triggers a reload
        // that rebuilds the chips from the selectedIDs argument.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            EMobileTask.doAsync(
                    activity,
                    null,
                    getString(R.string.being_processed_please_wait),
                    new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            Thread.sleep(100);
                            return true;
                        }
                    },

                    new com.calvivik.view.task.Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean result) {
                            // Stores operationStatus "0" before finishing, as every confirm path
                            // in this class does.
                            EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                    },

                    new com.calvivik.view.task.Callback<java.lang.Exception>() {
                        @Override
                        public void onCallback(Exception e) {

                        }
                    });
        } else if (data != null && data.getBooleanExtra("clearAllData", false)) {
            loadData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the loading overlay and, in select mode, empties the chip bar and addViews, so the
     * count drops to 0 before anything reloads. The background part turns the selectedIDs argument
     * into user maps. The UI callback then builds a new search watcher, tree adapter and listeners
     * on every call, and finally draws chips for the returned users.
     */
    private void loadData(final boolean isFromCreate) {
        load_view.setVisibility(View.VISIBLE);
        loadingAnim.start();
        if (isSelectMode) {
            if (select_add != null && select_add.getChildCount() > 0) {
                select_add.removeAllViews();
                addViews.clear();
            }
        }
        updateSelectNum();
        EMobileTask.doAsync(activity, null, null,
                new Callable<ArrayList<Map<String, String>>>() {
                    @Override
                    public ArrayList<Map<String, String>> call() throws Exception {

                        // Set inside the background callable, so a reload after a clear counts as
                        // a change when the user leaves.
                        if (!isFromCreate) {
                            isOperationData = true;
                        }

                        ArrayList<Map<String, String>> selectedUserList = new ArrayList<Map<String, String>>();
                        if (isSelectMode) {
                            // A missing selectedIDs argument is treated as an empty list, which
                            // joins to an empty string.
                            ArrayList<String> ids = getArguments().getStringArrayList("selectedIDs");
                            if (ids == null) {
                                ids = new ArrayList<String>();
                            }
                            String valueStr = "";
                            // Joins the IDs with commas and no trailing separator: ["12","7","30"]
                            // goes through i=0 to "12", then "12,7", then "12,7,30".
                            for (int i = 0; i < ids.size(); i++) {
                                if (i == 0) {
                                    valueStr += ids.get(i);
                                } else {
                                    valueStr += "," + ids.get(i);
                                }
                            }
                            selectedUserList = HrmNetUtil.getDataWithIds(valueStr, null, userid);

                        }
                        // Outside select mode this list is empty and nothing is fetched.
                        return selectedUserList;
                    }
                },
                new com.calvivik.view.task.Callback<ArrayList<Map<String, String>>>() {
                    @Override
                    public void onCallback(ArrayList<Map<String, String>> result) {

                        // This listener handles taps on search results. It works on
                        // AddressFragment.allUserList and reports back to this fragment.
                        WorkCenetrAddressListViewNetListener l = new WorkCenetrAddressListViewNetListener(activity, AddressFragment.allUserList, isSelectMode);
                        search_list_view.setOnItemClickListener(l);
                        l.setBaseFragment(GroupNetFragment.this);
                        // The watcher is given both lists: it uses search_list_view for results,
                        // and setHideViewWhenSearching hides the tree list while a search is
                        // active.
                        textWatch = new WorkCenterSearchTextNetWatcher(activity, condition_text, GroupNetFragment.this, search_list_view, l, isSelectMode, isSingleSelecte, userid, view.findViewById(R.id.search_image));
                        textWatch.setAddViews(addViews);
                        textWatch.setHideViewWhenSearching(listView);
                        textWatch.setDeleteBtn(delete_btn);
                        condition_text.addTextChangedListener(textWatch);

                        // The tree adapter gets the Handler, so it can post message 100 or 101,
                        // along with the tree list and the search layout.
                        organizationAdapter = new WorkCenterGroupNetAdapter(activity, GroupNetFragment.this, Handler, null, listView, search_layout, isSelectMode, isSingleSelecte, userid);
                        textWatch.setGrougNetAdapter(organizationAdapter);
                        organizationAdapter.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
                        listView.setAdapter(organizationAdapter);

                        // A second listener, marked as the organization listener and given the
                        // adapter, handles taps on tree rows.
                        WorkCenetrAddressListViewNetListener l1 = new WorkCenetrAddressListViewNetListener(activity, AddressFragment.allUserList, isSelectMode);
                        l1.setOrganization(true);
                        l1.WorkCenterGroupNetAdapter(organizationAdapter);

                        listView.setOnItemClickListener(l1);
                        changeSelectFromOther(result);
                    }
                }, new com.calvivik.view.task.Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // Errors from the fetch are shown as a toast.
                        ExceptionWorkAndToast.ExceptionToast(activity, e);
                    }
                });
    }

    /**
     * Rebuilds the chip bar only when the list has entries. For null or empty input the bar is
     * left as it is. The count is refreshed once, after all chips are added.
     */
    private void changeSelectFromOther(ArrayList<Map<String, String>> selectedUserList) {
        if (!isSelectMode) return;
        if (selectedUserList != null && !selectedUserList.isEmpty()) {
            addViews.clear();
            select_add.removeAllViews();
            for (Map<String, String> map : selectedUserList) {
                addSelect(map);
            }
            updateSelectNum();
        }
    }

    /**
     * Handles taps from the search list, where item is a user map. An item with a blank ID is
     * ignored. In single-select mode the person is recorded as recent and the screen finishes at
     * once. A map already marked "selected"="1" is deselected. Any other map is stored, given a
     * chip, and marked "1", so the next tap on it takes the deselect branch.
     */
    @Override
    public void doOtherClick(Object item) {
        isOperationData = true;
        @SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>) item;
        if (isSelectMode && map != null) {
            String id = map.get("ID");

            if (ActivityUtil.isNull(id)) {
                return;
            }

            if (isSingleSelecte) {
                ActivityUtil.updateRecent(map);
                EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            }

            // Deselect path: it removes the chip, drops the addViews entry, recounts and clears
            // the flag. It then tells HrmNetDateUtil to forget the ID.
            if ("1".equals(map.get("selected"))) {
                select_add.removeView(addViews.get(id));
                addViews.remove(id);
                updateSelectNum();
                map.put("selected", "");
                notifyListData();
                HrmNetDateUtil.getInstance().doData(false, id, null);
                return;
            }

            // The store is updated before the chip is added. Message 101 then scrolls the bar to
            // show the new chip.
            HrmNetDateUtil.getInstance().doData(true, id, map);

            addSelect(map);
            Handler.sendEmptyMessage(101);
        }
        updateSelectNum();
        map.put("selected", "1");
        notifyListData();
    }


    /**
     * Handles taps on tree nodes, using the node's checked state in place of the map's "selected"
     * key. In single-select mode it builds a map with only ID and Name, and when the config's
     * shouldUseNetAddress is set, the store is cleared first so that it holds just this one
     * person.
     */
    public void doOtherClickForOrigan(Node data) {
        isOperationData = true;
        if (isSelectMode && data != null) {
            String id = data.getValue();

            if (ActivityUtil.isNull(id)) {
                return;
            }

            if (isSingleSelecte) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", id);
                map.put("Name", data.getText());
                ActivityUtil.updateRecent(map);
                if (Constants.config != null && Constants.config.shouldUseNetAddress) {
                    HrmNetDateUtil.getInstance().clear();
                    HrmNetDateUtil.getInstance().doData(true, id, map);
                }
                EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return;
            }

            // The node is already checked: undo the selection exactly as doOtherClick does, but
            // clear the node's checked state.
            if (data.isChecked()) {
                select_add.removeView(addViews.get(id));
                addViews.remove(id);
                updateSelectNum();
                data.setChecked(false);
                notifyListData();
                HrmNetDateUtil.getInstance().doData(false, id, null);
                return;
            }

            ContactItem contact = new ContactItem();
            contact.email = (data.getEmail());
            contact.lastname = (data.getText());
            contact.jobtitle = (data.getJobtitle());
            contact.status = (data.getStatus());
            contact.pyName = (data.getPyName());

            // Builds a map with the same keys as search-result maps, so HrmNetDateUtil holds
            // entries of one shape whichever list the pick came from.
            Map<String, String> map = new HashMap<String, String>();
            map.put("ID", data.getValue());
            map.put("Name", data.getText());
            map.put("HeaderURL", data.getHeadUrl());
            map.put("SubCompanyName", data.getSubcom());
            map.put("DepartmentName", data.getDept());
            map.put("title", data.getText());
            map.put("mobile", data.getMobile());
            map.put("tel", data.getTelPhone());
            map.put("email", data.getEmail());
            map.put("managerName", data.getManager());
            map.put("selected", "1");
            HrmNetDateUtil.getInstance().doData(true, id, map);

            // The chip is built from the Node itself, so tag_second on it holds the Node rather
            // than this map.
            addSelectForNode(data);
            Handler.sendEmptyMessage(101);

            updateSelectNum();
            data.setChecked(true);
            notifyListData();
        }
    }

    /**
     * Same as addSelect, but reads the ID, name and head URL from a Node.
     */
    private void addSelectForNode(Node data) {
        String id = data.getValue();

        if (ActivityUtil.isNull(id)) {
            return;
        }

        View view = null;
        // If the ID already has a chip, it is detached and added again below, so it moves to the
        // end of the bar and is never duplicated.
        if (addViews.containsKey(id)) {
            view = addViews.get(id);
            select_add.removeView(view);
        } else {
            view = View.inflate(activity, R.layout.round_image, null);
            view.setTag(R.id.tag_first, id);
            view.setTag(R.id.tag_second, data);

            String imageUrl = data.getHeadUrl();
            ImageView image = (ImageView) view.findViewById(R.id.image);
            if (ActivityUtil.isNull(imageUrl)) {
                image.setVisibility(View.GONE);
                TextView textView = (TextView) view.findViewById(R.id.round_text);
                textView.setVisibility(View.VISIBLE);
                String name = data.getText();
                if (name == null) {
                    name = "";
                }
                // With no head URL, the chip shows the last two characters of the name:
                // "Alexander" shows "er", a one-letter name shows as is, and a null name shows
                // nothing.
                textView.setText(name.length() > 2 ? name.substring(name.length() - 2, name.length()) : name);
            } else {
                // The picture URL is serverAdd with every "client" replaced by "downloadpic",
                // followed by "?url=<head URL>&thumbnail=1".
                String imageUrls = Constants.serverAdd.replace("client", "downloadpic") + "?url=" + data.getHeadUrl() + "&thumbnail=1";
                ImageLoader.getInstance(activity).DisplayImage(imageUrls, image, false, R.drawable.widget_dface_loading);
            }
            view.setOnClickListener(this);
            addViews.put(id, view);
        }

        // Each chip fades in from half to full opacity over 1000 ms. It gets the same margin on
        // all four sides.
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1);
        animation.setDuration(1000);
        view.startAnimation(animation);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(select_iamge_margin, select_iamge_margin, select_iamge_margin, select_iamge_margin);
        select_add.addView(view, params);
    }

    /**
     * The count is the number of chips in select_add: 0 shows "0", 1 to 99 show the number, and
     * 120 shows "99+". Both the confirm button and the order button display it in parentheses
     * after their labels.
     */
    private void updateSelectNum() {
        if (isSelectMode) {
            String selectStr = "";
            if (select_add.getChildCount() <= 0) {
                selectStr = "0";
            } else if (select_add.getChildCount() > 99) {
                selectStr = "99+";
            } else {
                selectStr = select_add.getChildCount() + "";
            }
            select_sure.setText(getString(R.string.sure) + "(" + selectStr + ")");
            order_button.setText(getString(R.string.selected) + "(" + selectStr + ")");
        }
    }

    /**
     * Builds or reuses the chip for a user map, keyed by its "ID" entry. An existing chip is moved
     * to the end of the bar. A new chip shows the "HeaderURL" picture, or the last two characters
     * of "Name" when there is none.
     */
    private void addSelect(Map<String, String> map) {
        String id = map.get("ID");

        if (ActivityUtil.isNull(id)) {
            return;
        }

        View view = null;
        if (addViews.containsKey(id)) {
            view = addViews.get(id);
            select_add.removeView(view);
        } else {
            view = View.inflate(activity, R.layout.round_image, null);
            view.setTag(R.id.tag_first, id);
            view.setTag(R.id.tag_second, map);

            String imageUrl = map.get("HeaderURL");
            ImageView image = (ImageView) view.findViewById(R.id.image);
            if (ActivityUtil.isNull(imageUrl)) {
                image.setVisibility(View.GONE);
                TextView textView = (TextView) view.findViewById(R.id.round_text);
                textView.setVisibility(View.VISIBLE);
                String name = map.get("Name");
                if (name == null) {
                    name = "";
                }
                textView.setText(name.length() > 2 ? name.substring(name.length() - 2, name.length()) : name);
            } else {
                // Derives the download address from serverAdd the same way addSelectForNode does.
                String imageUrl1 = Constants.serverAdd.replace("client", "downloadpic");
                String imageUrls = imageUrl1 + "?url=" + map.get("HeaderURL") + "&thumbnail=1";
                ImageLoader.getInstance(activity).DisplayImage(imageUrls, image, false, R.drawable.widget_dface_loading);
            }
            view.setOnClickListener(this);
            addViews.put(id, view);
        }

        AlphaAnimation animation = new AlphaAnimation(0.5f, 1);
        animation.setDuration(1000);

        view.startAnimation(animation);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(select_iamge_margin, select_iamge_margin, select_iamge_margin, select_iamge_margin);
        select_add.addView(view, params);
    }

    // 100: hide the loading view; 101: scroll the selected bar to its end
    private Handler Handler = new android.os.Handler() {
        // Message 101 goes through the queue rather than scrolling directly. The scroll then runs
        // after the chip just added has been laid out, so FOCUS_RIGHT reaches the new end of the
        // bar.
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                loadingAnim.stop();
                load_view.setVisibility(View.GONE);
            } else if (msg.what == 101) {
                buttom_scoll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }
    };

    /**
     * Both lists display selection state, so both are refreshed. Either adapter is still null
     * until loadData's callback has run.
     */
    private void notifyListData() {
        if (textWatch != null) {
            if (textWatch.getAdapter() != null) {
                textWatch.getAdapter().notifyDataSetChanged();
            }
        }
        if (organizationAdapter != null) {
            organizationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back sets a cancel result with updateSelectedDate only when something changed; otherwise it
     * finishes without setting any result. Confirm finishes with RESULT_OK and the slide-out
     * transition.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_back) {
            if (null != activity) {
                if (isOperationData) {
                    Intent intent = new Intent();
                    intent.putExtra("updateSelectedDate", true);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                }
                activity.finish();
            }
        } else if (id == R.id.select_sure) {
            EMobileApplication.mPref.edit().putString("operationStatus", "0").commit();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * The hardware back key follows the same rules as the top back button, returning true to
     * consume the key. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null != activity) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {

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
     * Cancels the adapter's running task with interruption allowed and clears the reference. Any
     * exception is printed, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        try {
            if (organizationAdapter != null && organizationAdapter.task != null) {
                organizationAdapter.task.cancel(true);
                organizationAdapter.task = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }
}
