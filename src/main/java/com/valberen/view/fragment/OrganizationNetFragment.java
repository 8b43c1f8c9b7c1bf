/*
 * Shows a network-loaded organization tree of people with a search box, and in select mode lets
 * the user pick people into a horizontal strip of round avatar views keyed by person ID.
 * onCreateView inflates the layout once and reads the arguments, then loadData fetches the already
 * selected IDs in the background; its callback wires the search watcher, the tree adapter and the
 * item listeners, and rebuilds the strip. Selection state is kept in four places: the addViews
 * map, the select_add children, a per-row flag ("selected" in a map or Node.isChecked), and the
 * HrmNetDateUtil singleton, which doData(true/false, ...) adds to or removes from. Single-select
 * mode finishes the host activity with RESULT_OK on the first pick, while backing out reports
 * RESULT_CANCELED plus an updateSelectedDate extra when any selection changed.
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
import com.calvivik.view.adapter.WorkCenterOrganizationNetAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.ContactItem;
import com.calvivik.view.bean.Node;
import com.calvivik.view.listener.WorkCenetrAddressListViewNetListener;
import com.calvivik.view.listener.WorkCenterSearchTextNetWatcher;
import com.calvivik.view.task.Callback;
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

public class OrganizationNetFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Read from the arguments; when true, tapping a person finishes the host activity at once
     * instead of toggling that person.
     */
    private boolean isSingleSelecte = false;
    /**
     * Selection widgets (select_add, select_sure, buttom_scoll, order_button) are bound only when
     * this is true, so code that touches them checks it first.
     */
    private boolean isSelectMode;
    /**
     * Set by every selection toggle and strip tap; decides whether leaving the screen tells the
     * caller to refresh its selected data.
     */
    private boolean isOperationData;
    /**
     * Cached so that a repeated onCreateView can reuse the inflated tree instead of loading again.
     */
    private View view;
    private PullRefreshAndBottomLoadListView listView;
    private PullRefreshAndBottomLoadListView search_list_view;
    private EditText condition_text;
    private TextView order_button;
    private View search_layout;
    private View load_view;
    private AnimationDrawable loadingAnim;
    private String userid;
    private View delete_btn;
    private WorkCenterSearchTextNetWatcher textWatch;
    private TextView select_sure;
    private LinearLayout select_add;
    /**
     * Pixel margin applied to all four sides of each avatar added to the strip.
     */
    private int select_iamge_margin;
    private TextView titleText;
    private WorkCenterOrganizationNetAdapter organizationAdapter;
    private HorizontalScrollView buttom_scoll;
    /**
     * 是否需要进行排序
     */
    private boolean shouldOrder;
    /**
     * Used by this fragment and handed to the tree adapter: message 100 stops the loading
     * animation and hides the loader, and message 101 scrolls the strip to its right end so the
     * newest avatar shows; sending 101 queues the scroll until the current click handling has
     * returned.
     */
    private Handler Handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 100) {
                loadingAnim.stop();
                load_view.setVisibility(View.GONE);
            } else if (msg.what == 101) {
                buttom_scoll.fullScroll(View.FOCUS_RIGHT);
            }

        }

        ;
    };
    /**
     * Insertion-ordered map from person ID to its avatar in select_add; because addSelect reuses
     * the view for a known ID, one ID never yields two avatars.
     */
    public Map<String, View> addViews = new LinkedHashMap<String, View>(1);

    /**
     * Sets no arguments, so every flag keeps its default unless the caller supplies a bundle.
     */
    public static final BaseFragment newInstance() {
        return new OrganizationNetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 视图已创建过则从原父容器移除后直接复用，不再重新加载数据
        if (view != null) {
            // A View can have only one parent, so it is detached from the old container before it
            // is returned for reuse; otherwise adding it to the new container would throw.
            ViewGroup groupTag = (ViewGroup) view.getParent();
            if (groupTag != null) {
                groupTag.removeView(view);
            }
            return view;
        }
        view = inflater.inflate(R.layout.work_center_origantion_net_layout,
                null);
        delete_btn = view.findViewById(R.id.delete_btn);
        // Without arguments, select mode stays off and userid stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSelectMode = bundle.getBoolean("isSelectMode");
            isSingleSelecte = bundle.getBoolean("isSingleSelecte", false);
            shouldOrder = bundle.getBoolean("shouldOrder", false);
            userid = bundle.getString("userid", "");
        }
        // In multi-select mode the strip and the order button are shown; the button opens
        // OrderSelectedPeopleActivity with request code 100, whose result onActivityResult
        // handles.
        if (isSelectMode) {
            order_button = (TextView) view.findViewById(R.id.right_text);
            if (!isSingleSelecte) {
                view.findViewById(R.id.select_layout).setVisibility(View.VISIBLE);
                order_button.setText("");
                order_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(activity, OrderSelectedPeopleActivity.class);
                        startActivityForResult(intent, 100);
                    }

                });
            }
            // These views are bound in select mode only and stay null otherwise.
            buttom_scoll = (HorizontalScrollView) view.findViewById(R.id.buttom_scoll);
            select_sure = (TextView) view.findViewById(R.id.select_sure);
            select_sure.setOnClickListener(this);
            select_add = (LinearLayout) view.findViewById(R.id.select_add);
            select_iamge_margin = getResources().getDimensionPixelSize(R.dimen.select_iamge_margin);
        }
        condition_text = (EditText) view.findViewById(R.id.condition_text);
        condition_text.setHint(R.string.address_serach_condition);
        search_list_view = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.search_list_view);
        load_view = view.findViewById(R.id.load_view);
        // The loading animation runs from here until the adapter posts message 100; loadData
        // starts it again on each reload.
        loadingAnim = (AnimationDrawable) view.findViewById(R.id.anim).getBackground();
        loadingAnim.start();
        search_layout = view.findViewById(R.id.search);
        view.findViewById(R.id.top_back).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);
        listView = (PullRefreshAndBottomLoadListView) view.findViewById(R.id.userListView);
        listView.removeFooterView();
        // First load; it builds the adapters and listeners only after the background fetch
        // returns.
        loadData(true);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK from the order screen confirms the selection: a background task that only sleeps
        // 100 ms shows the progress text, then the success callback writes operationStatus "0",
        // sets RESULT_OK and finishes with the slide transition.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            EMobileTask.doAsync(activity, null, getString(R.string.being_processed_please_wait), new Callable<Boolean>() {

                        @Override
                        public Boolean call() throws Exception {
                            Thread.sleep(100);
                            return true;
                        }
                    }, new Callback<Boolean>() {

                        @Override
                        public void onCallback(Boolean result) {
                            EMobileApplication.mPref.edit()
                                    .putString("operationStatus", "0").commit();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.overridePendingTransition(
                                    R.anim.push_right_in,
                                    R.anim.push_right_out);
                        }
                    }, new Callback<Exception>() {

                        @Override
                        public void onCallback(final Exception e) {

                        }
                    });
        } else if (data != null && data.getBooleanExtra("clearAllData", false)) {
            // Any other result carrying clearAllData reloads, which empties the strip and fetches
            // the selected IDs from the arguments again.
            loadData(false);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doOtherClick(Object obj) {
        isOperationData = true;
        Map<String, String> map = (Map<String, String>) obj;
        if (isSelectMode && null != map) {
            String ID = map.get("ID");
            if (ActivityUtil.isNull(ID)) {
                return;
            }
            // In single-select mode the row is recorded as recent and the screen closes with
            // RESULT_OK; nothing is added to the strip.
            if (isSingleSelecte) {
                ActivityUtil.updateRecent(map);
                EMobileApplication.mPref.edit()
                        .putString("operationStatus", "0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
                return;
            }
            if ("1".equals(map.get("selected"))) {

                // Deselect path: the avatar and its map entry go, the count updates, the row flag
                // clears and the person is removed from HrmNetDateUtil; the early return skips the
                // select steps below.
                select_add.removeView(addViews.get(ID));

                addViews.remove(ID);
                updateSelectNum();
                map.put("selected", "");
                notifyListData();
                HrmNetDateUtil.getInstance().doData(false, ID, null);

                return;
            } else {
                // Select path: the person is stored in HrmNetDateUtil, the avatar is added and a
                // scroll is queued, then the code falls through to mark the row.
                HrmNetDateUtil.getInstance().doData(true, ID, map);
                addSelect(map);
                Handler.sendEmptyMessage(101);

            }
        }
        // Runs after addSelect so the count already includes the new avatar.
        updateSelectNum();
        map.put("selected", "1");
        notifyListData();

    }

    /**
     * Same toggle as doOtherClick but for tree nodes, where the selected state lives in
     * Node.isChecked instead of a map flag.
     */
    public void doOtherClickForOrigan(Node model) {
        isOperationData = true;
        if (isSelectMode && null != model) {
            String ID = model.getValue();
            if (ActivityUtil.isNull(ID)) {
                return;
            }
            if (isSingleSelecte) {

                // Builds a minimal ID/Name map for the recent list; only when
                // config.shouldUseNetAddress is on is HrmNetDateUtil cleared and given this one
                // person, so it holds exactly the pick.
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", ID);
                map.put("Name", model.getText());
                ActivityUtil.updateRecent(map);
                if (null != Constants.config && Constants.config.shouldUseNetAddress) {
                    HrmNetDateUtil.getInstance().clear();
                    HrmNetDateUtil.getInstance().doData(true, ID, map);
                }
                EMobileApplication.mPref.edit()
                        .putString("operationStatus", "0").commit();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.overridePendingTransition(
                        R.anim.push_right_in,
                        R.anim.push_right_out);
                return;
            }
            if (model.isChecked()) {

                select_add.removeView(addViews.get(ID));

                addViews.remove(ID);
                updateSelectNum();
                model.setChecked(false);
                notifyListData();
                HrmNetDateUtil.getInstance().doData(false, ID, null);

                return;
            } else {
                ContactItem itemToDisplay = new ContactItem();
                itemToDisplay.email = model.getEmail();
                itemToDisplay.lastname = model.getText();
                itemToDisplay.jobtitle = model.getJobtitle();
                itemToDisplay.status = model.getStatus();
                itemToDisplay.pyName = model.getPyName();
                // Copies the node into a map with the keys addSelect and the search rows use,
                // marked selected "1", so HrmNetDateUtil receives the same shape from both paths.
                Map<String, String> map = new HashMap<String, String>();
                map.put("ID", model.getValue());
                map.put("Name", model.getText());
                map.put("HeaderURL", model.getHeadUrl());
                map.put("SubCompanyName", model.getSubcom());
                map.put("DepartmentName", model.getDept());
                map.put("title", model.getText());
                map.put("mobile", model.getMobile());
                map.put("tel", model.getTelPhone());
                map.put("email", model.getEmail());
                map.put("managerName", model.getManager());
                map.put("selected", "1");
                HrmNetDateUtil.getInstance().doData(true, ID, map);
                // The avatar is built from the Node itself, so its tag_second is the Node, which
                // onClick later unchecks.
                addSelectForNode(model);
                Handler.sendEmptyMessage(101);
                updateSelectNum();
                model.setChecked(true);
                notifyListData();

            }
        }

    }

    /**
     * 在已选框中添加选中人员
     *
     * @param model
     */
    private void addSelectForNode(Node model) {
        // For a known ID the existing avatar is removed and re-added, moving it to the end of the
        // strip; a new ID gets a freshly inflated round_image tagged with the ID and the Node.
        String ID = model.getValue();
        if (ActivityUtil.isNull(ID)) {
            return;
        }
        View addView = null;
        if (addViews.containsKey(ID)) {
            addView = addViews.get(ID);
            select_add.removeView(addView);
        } else {
            addView = View.inflate(activity, R.layout.round_image, null);
            addView.setTag(R.id.tag_first, ID);
            addView.setTag(R.id.tag_second, model);
            String HeaderURL = model.getHeadUrl();
            ImageView image = (ImageView) addView.findViewById(R.id.image);
            // Without a head image the avatar shows at most the last two characters of the name,
            // e.g. "Wang Wei" gives "ei" and "Li" stays "Li"; a null name shows nothing.
            if (ActivityUtil.isNull(HeaderURL)) {
                image.setVisibility(View.GONE);
                TextView tx = (TextView) addView.findViewById(R.id.round_text);
                tx.setVisibility(View.VISIBLE);
                String name = model.getText();
                if (name == null) {
                    name = "";
                }
                tx.setText((name.length() > 2 ? name.substring(
                        name.length() - 2, name.length()) : name));
            } else {
                // The thumbnail URL is serverAdd with every "client" replaced by "downloadpic",
                // followed by "?url=" plus the head URL and "&thumbnail=1".
                String imageUrl = Constants.serverAdd.replace(
                        "client", "downloadpic")
                        + "?url="
                        + model.getHeadUrl()
                        + "&thumbnail=1";
                ImageLoader loader = ImageLoader.getInstance(activity);
                loader.DisplayImage(imageUrl, image, false,
                        R.drawable.widget_dface_loading);
            }
            addView.setOnClickListener(this);
            addViews.put(ID, addView);
        }
        // Each add, including re-adding a reused avatar, fades it from half to full opacity over
        // 1000 ms.
        AlphaAnimation an = new AlphaAnimation(0.5f, 1f);
        an.setDuration(1000);
        addView.startAnimation(an);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(select_iamge_margin, select_iamge_margin, select_iamge_margin, select_iamge_margin);
        select_add.addView(addView, lp);
    }

    /**
     * Map-based twin of addSelectForNode, used for search rows and for the fetched selection; here
     * tag_second holds the map, so onClick clears its "selected" flag.
     */
    private void addSelect(Map<String, String> map) {
        String ID = map.get("ID");

        if (ActivityUtil.isNull(ID)) {
            return;
        }
        View addView = null;
        if (addViews.containsKey(ID)) {
            addView = addViews.get(ID);
            select_add.removeView(addView);
        } else {
            addView = View.inflate(activity, R.layout.round_image, null);
            addView.setTag(R.id.tag_first, ID);
            addView.setTag(R.id.tag_second, map);
            // Same two-character fallback and thumbnail URL as addSelectForNode, read from the
            // "HeaderURL" and "Name" keys.
            String HeaderURL = map.get("HeaderURL");
            ImageView image = (ImageView) addView.findViewById(R.id.image);
            if (ActivityUtil.isNull(HeaderURL)) {
                image.setVisibility(View.GONE);
                TextView tx = (TextView) addView.findViewById(R.id.round_text);
                tx.setVisibility(View.VISIBLE);
                String name = map.get("Name");
                if (name == null) {
                    name = "";
                }
                tx.setText((name.length() > 2 ? name.substring(
                        name.length() - 2, name.length()) : name));
            } else {
                String imageUrl = Constants.serverAdd.replace(
                        "client", "downloadpic")
                        + "?url="
                        + map.get("HeaderURL")
                        + "&thumbnail=1";
                ImageLoader loader = ImageLoader.getInstance(activity);
                loader.DisplayImage(imageUrl, image, false,
                        R.drawable.widget_dface_loading);
            }
            addView.setOnClickListener(this);
            addViews.put(ID, addView);
        }
        AlphaAnimation an = new AlphaAnimation(0.5f, 1f);
        an.setDuration(1000);
        addView.startAnimation(an);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(select_iamge_margin, select_iamge_margin, select_iamge_margin, select_iamge_margin);
        select_add.addView(addView, lp);
    }

    /**
     * 刷新显示列表
     */
    private void notifyListData() {
        // Both adapters are refreshed because the same person can appear in the search results and
        // in the tree.
        if (null != textWatch && null != textWatch.getAdapter()) {
            textWatch.getAdapter().notifyDataSetChanged();
        }
        if (null != organizationAdapter) {
            organizationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新选择的人员的人数
     */
    private void updateSelectNum() {
        // The count comes from the strip's child count: 0 shows "0", 5 shows "5", and 120 shows
        // "99+"; it is written to both the confirm button and the order button.
        if (isSelectMode) {
            String num;
            if (select_add.getChildCount() <= 0) {
                num = "0";
            } else if (select_add.getChildCount() > 99) {
                num = "99+";
            } else {
                num = select_add.getChildCount() + "";
            }
            select_sure.setText(getString(R.string.sure) + "("
                    + num + ")");
            order_button.setText(getString(R.string.selected) + "(" + num + ")");
        }
    }

    /**
     * 返回键：有过选择操作时通知上一界面刷新已选数据，然后关闭界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key; the result stays RESULT_CANCELED even after changes, with the
        // extra telling the caller to refresh.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != activity) {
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

    private void loadData(final boolean networkMode) {
        // Shows the loader, empties the strip and resets the count before the fetch, so stale
        // avatars never mix with the refreshed selection.
        load_view.setVisibility(View.VISIBLE);
        loadingAnim.start();
        if (isSelectMode && null != select_add && select_add.getChildCount() > 0) {
            select_add.removeAllViews();
            addViews.clear();
        }
        updateSelectNum();
        // In select mode the background call joins the selectedIDs argument with commas, e.g.
        // ["12","7","30"] becomes "12,7,30", and fetches those people; a missing list gives "",
        // and outside select mode the result is an empty list.
        EMobileTask.doAsync(activity, null, null, new Callable<ArrayList<Map<String, String>>>() {

            @Override
            public ArrayList<Map<String, String>> call() throws Exception {
                ArrayList<Map<String, String>> models = new ArrayList<Map<String, String>>();
                if (isSelectMode) {
                    ArrayList<String> idList = getArguments().getStringArrayList("selectedIDs");
                    if (idList == null) {
                        idList = new ArrayList<String>();
                    }
                    String idStr = "";
                    for (int i = 0; i < idList.size(); i++) {
                        if (i == 0) {
                            idStr += idList.get(i);
                        } else {
                            idStr += "," + idList.get(i);
                        }
                    }
                    models = HrmNetUtil.getDataWithIds(idStr, null, userid);
                    return models;
                } else {
                    return models;
                }
            }
        }, new Callback<ArrayList<Map<String, String>>>() {

            @Override
            public void onCallback(ArrayList<Map<String, String>> result) {

                // Separate listeners for the search list and the tree receive the same fetched
                // list; the search listener also gets this fragment.
                WorkCenetrAddressListViewNetListener search_listener = new WorkCenetrAddressListViewNetListener(activity, result, isSelectMode);
                search_list_view.setOnItemClickListener(search_listener);
                search_listener.setBaseFragment(OrganizationNetFragment.this);
                // The watcher receives the same addViews instance, so strip changes made here are
                // visible to it.
                textWatch = new WorkCenterSearchTextNetWatcher(activity, condition_text, OrganizationNetFragment.this,
                        search_list_view, search_listener, isSelectMode, isSingleSelecte, userid, view.findViewById(R.id.search_image));
                textWatch.setAddViews(addViews);
                textWatch.setHideViewWhenSearching(listView);
                textWatch.setDeleteBtn(delete_btn);
                condition_text.addTextChangedListener(textWatch);
                // The tree adapter receives the Handler and load_view, letting it post messages
                // 100 and 101 back to this fragment.
                organizationAdapter = new WorkCenterOrganizationNetAdapter(activity,
                        OrganizationNetFragment.this, Handler, load_view,
                        listView, search_layout, isSelectMode, isSingleSelecte, userid);
                textWatch.setOrganizationNetAdapter(organizationAdapter);
                organizationAdapter.setCheckBox(true);
                organizationAdapter.setExpandedCollapsedIcon(R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
                listView.setAdapter(organizationAdapter);
                WorkCenetrAddressListViewNetListener organization_listener = new WorkCenetrAddressListViewNetListener(activity, result, isSelectMode);
                organization_listener.setOrganization(true);
                organization_listener.setOrganizationNetAdapter(organizationAdapter);
                listView.setOnItemClickListener(organization_listener);
                //将已选择的人添加到已选列表中
                changeSelectFromOther(result);
            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception result) {
                // A failed fetch only shows a toast; the adapters and listeners are then not
                // built.
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels the adapter's running task and drops the reference; any exception is printed so
        // super.onDestroy still runs.
        try {
            if (null != organizationAdapter) {
                if (null != organizationAdapter.task) {
                    organizationAdapter.task.cancel(true);
                    organizationAdapter.task = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 选择从其他界面选择传过来的值
     *
     * @param modes
     */
    private void changeSelectFromOther(ArrayList<Map<String, String>> modes) {

        // A null or empty list leaves the strip untouched, which loadData has already emptied;
        // otherwise the strip is rebuilt from the fetched maps, and repeated IDs collapse into one
        // avatar.
        if (isSelectMode) {
            if (null != modes && !modes.isEmpty()) {
                addViews.clear();
                select_add.removeAllViews();
                for (Map<String, String> model : modes) {

                    addSelect(model);

                }
                updateSelectNum();
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping an avatar in the strip deselects that person: they are removed from
        // HrmNetDateUtil, the strip and addViews, the count updates, and the stored Node is
        // unchecked or the stored map's flag is cleared.
        if (id == R.id.round_layout) {
            if (null != v.getTag(R.id.tag_first)) {
                String ID = v.getTag(R.id.tag_first).toString();
                HrmNetDateUtil.getInstance().doData(false, ID, null);
                select_add.removeView(v);
                addViews.remove(ID);
                updateSelectNum();
                Object obj = v.getTag(R.id.tag_second);
                if (null != obj) {
                    if (obj instanceof Node) {
                        Node model = (Node) obj;
                        model.setChecked(false);
                    } else {
                        @SuppressWarnings("unchecked")
                        Map<String, String> addmap = (Map<String, String>) obj;

                        // 通过搜索结果添加的，将其设为未选
                        addmap.put("selected", "");
                    }
                    // Setting the text to itself fires the text watcher again, so the search
                    // results re-render with the new selection state.
                    condition_text.setText(condition_text.getText().toString());
                    notifyListData();
                }
            }
            isOperationData = true;
        } else if (id == R.id.top_back) {
            if (null != activity) {
                if (isOperationData) {
                    Intent intent = new Intent();
                    intent.putExtra("updateSelectedDate", true);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                }
                activity.finish();
            }
        } else if (id == R.id.select_sure) {
            // Confirm: marks operationStatus "0" and returns RESULT_OK with the slide transition;
            // the selection itself is already held in HrmNetDateUtil.
            EMobileApplication.mPref.edit()
                    .putString("operationStatus", "0").commit();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            activity.overridePendingTransition(
                    R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }
}
