/*
 * Shows a swipeable list of workflow items, first filled from a cache file named after the server
 * address and then reloaded through a refresh listener that also serves load-more requests. A
 * category menu popup and a create popup are each built on first show and sized to at most five
 * rows plus an arrow. Choosing a category stores its id on the refresh listener and starts a
 * search. A receiver registered in onCreateView and unregistered in onDestroy marks items read,
 * removes them or forces a refresh. initView must run before doWorkByActivity, because the latter
 * uses the refresh listener.
 */
package com.valberen.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.adapter.CreateAdpter;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.adapter.WorkCenterAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.bean.WorkflowItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.listener.WorkCenterAddListener;
import com.calvivik.view.listener.WorkCenterListViewClickListener;
import com.calvivik.view.listener.WorkCenterListViewRefreshListener;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：WorkCenterListFragment <br/>
 * 描述：工作中心列表页面<br/>
 *
 */
public class WorkCenterListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls; onDestroy also treats a non-null value as proof
     * that the receiver was registered.
     */
    private View view;
    private View create_layout;
    private View menu_layout;
    private View menu;
    /**
     * Both popups are created lazily on first show and then reused, so their height is computed
     * only once and ignores later changes to the lists.
     */
    private PopupWindow createPop;
    private PopupWindow menPop;

    //adapter
    private WorkCenterAdapter createAdapter;

    private MenuWorkAdapter menuAdapter;

    /**
     * Category entries read from work_center_list_menu.dat; the menu adapter holds the same list,
     * and selection flags are changed in place on its elements.
     */
    private List<WorkCenterMenuBean> lists;

    /**
     * Holds the current category id and serves both refresh and load-more; it is created in
     * initView, so anything using it must run afterwards.
     */
    private WorkCenterListViewRefreshListener refreshAndMoreListener;

    private EditText work_center_condition_text;

    private SwipeListView swipeListView;


    /**
     * Cache file name derived from Constants.serverAdd, so each server gets its own cached list.
     */
    private String workCenterListObjectFileName;


    public void firstNotLoadedDestroy() {

    }

    /**
     * One list instance shared by the adapter, the refresh listener, the click listener and the
     * receiver; it must be changed in place, because replacing it would leave those holders on the
     * old list.
     */
    private List<WorkflowItem> data = new ArrayList<WorkflowItem>(1);

    public static final BaseFragment newInstance() {
        final BaseFragment f = new WorkCenterListFragment();

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a repeated call the kept view is detached from its old parent, since a view can have
        // only one parent, and the early return also skips registering the receiver a second time.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            return view;
        }

        view = inflater.inflate(R.layout.work_center_wipse_list_content, null);

        initView(view);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvivik.view.updatalistformWebView");
        // Registered on the application context, so onDestroy must unregister on that same
        // context.
        activity.getApplicationContext().registerReceiver(receiver, intentFilter);

        return view;
    }

    /**
     * 描述：初始化view<br/>
     */
    private View initView(View vi) {
        TextView top_title = (TextView) vi.findViewById(R.id.top_title);
        // getArguments() must be non-null; newInstance sets no arguments, so the caller has to
        // supply a bundle before the view is created.
        String string = getArguments().getString("title", "");
        top_title.setText(string);

        create_layout = vi.findViewById(R.id.create_layout);
        create_layout.setOnClickListener(this);

        menu_layout = vi.findViewById(R.id.menu_layout);
        menu_layout.setOnClickListener(this);

        menu = vi.findViewById(R.id.menu);

        View search_image = vi.findViewById(R.id.search_image);
        search_image.setOnClickListener(this);

        work_center_condition_text = (EditText) vi.findViewById(R.id.condition_text);

        work_center_condition_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    doSearch();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false;
            }
        });

        // Slashes, colons and dots are stripped before the suffix is appended, for example
        // "a.b:9/" becomes "ab9workcenterlist.dat".
        workCenterListObjectFileName = Constants.serverAdd.replace("/", "").replace(":", "").replace(".", "") + "workcenterlist.dat";
        // Yields null when no cache exists; in that case the list starts empty until the first
        // refresh.
        List<WorkflowItem> datas = (List<WorkflowItem>) ObjectToFile.readObject(workCenterListObjectFileName);
        if (datas != null) {
            data.addAll(datas);
        }

        createAdapter = new WorkCenterAdapter(activity, data);

        swipeListView = (SwipeListView) vi.findViewById(R.id.example_lv_list);
        swipeListView.setAdapter(createAdapter);
        // The list starts with no further page flagged.
        swipeListView.setHasNext(false);

        initSwipeListView(swipeListView);


        // The listener is handed the same data list, adapter, list view, cache file name and
        // search field that this fragment uses.
        refreshAndMoreListener = new WorkCenterListViewRefreshListener(activity, this, createAdapter, data,
                swipeListView, workCenterListObjectFileName, null, work_center_condition_text);
        WorkCenterListViewClickListener listener = new WorkCenterListViewClickListener(activity, data);
        swipeListView.setSwipeListViewListener(listener);
        swipeListView.setonRefreshListener(refreshAndMoreListener);
        swipeListView.setLoadMoreDataListener(refreshAndMoreListener);
        swipeListView.setLoadMoreDataListenerException(refreshAndMoreListener);


        // Called last because it needs both refreshAndMoreListener and create_layout to be set.
        doWorkByActivity();
        return vi;
    }

    /**
     * 描述：初始化SwipeListView<br/>
     *
     * @param swipeListView
     */
    private void initSwipeListView(SwipeListView swipeListView) {
        SettingsManager settings = SettingsManager.getInstance();
        swipeListView.setSwipeMode(settings.getSwipeMode());
        swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
        // Offsets are stored in dp by SettingsManager and converted to pixels here.
        swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetLeft()));
        swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(activity, settings.getSwipeOffsetRight()));
        swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
        swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_layout) {
            showCreatePop();

        } else if (id == R.id.menu_layout) {
            showMenuPop();

        } else if (id == R.id.search_image) {
            doSearch();
        }
    }

    /**
     * 描述：显示menu的popuwindow<br/>
     */
    private void showMenuPop() {

        if (null == menPop) {
            View v = View.inflate(activity, R.layout.menu_layout, null);
            ListView listview = (ListView) v.findViewById(R.id.listview);
            // Height is one row per entry, capped at five rows, plus the arrow: 3 entries give 3
            // rows plus arrow, 8 give 5 rows plus arrow, an empty list gives the arrow alone, and
            // null lists give one row.
            int elemHeight = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);
            int height = elemHeight;
            if (lists != null) {
                if (lists.size() >= 5) {
                    height = elemHeight * 5;
                } else {
                    height = elemHeight * lists.size();
                }
            }
            height += getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);


            menuAdapter = new MenuWorkAdapter(activity, lists);
            menuAdapter.setShowChecked(true);
            listview.setAdapter(menuAdapter);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (menPop != null)
                        menPop.dismiss();
                    // Acts only on a valid position whose id, as a string, differs from the
                    // current category, so clicking the selected entry just closes the menu. It
                    // then marks exactly that entry selected, stores its id and reruns the search.
                    if (lists != null && position < lists.size() && !(lists.get(position).getId() + "").equals(refreshAndMoreListener.getCategoryid())) {
                        for (int i = 0; i < lists.size(); i++) {
                            WorkCenterMenuBean temp = lists.get(i);
                            if (i == position) {
                                temp.setSelected(true);
                                refreshAndMoreListener.setCategoryid(temp.getId() + "");
                            } else {
                                temp.setSelected(false);
                            }
                        }
                        menuAdapter.notifyDataSetChanged();
                        doSearch();
                    }
                }
            });


            menPop = new PopupWindow(v, getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_width),
                    height, true);
            menPop.setOutsideTouchable(false);
            menPop.setBackgroundDrawable(new BitmapDrawable());
        }
        // The negative y offset pulls the popup up over its anchor by create_offset_heith pixels.
        int offset = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
        menPop.showAsDropDown(menu, 0, -offset);
    }


    /**
     * 描述：显示创建的popupwindow<br/>
     */
    private void showCreatePop() {
        if (null == createPop) {
            // listview
            View v = View.inflate(activity, R.layout.create_layout, null);
            ListView listview = (ListView) v
                    .findViewById(R.id.listview);
            int elemHeight = getResources()
                    .getDimensionPixelSize(R.dimen.my_fragment_pop_item_height);
            int height = elemHeight;
            // Same sizing rule as the menu popup, but based on EMobileApplication.qList as it
            // stands at first show.
            if (EMobileApplication.qList != null) {
                if (EMobileApplication.qList.size() >= 5) {
                    height = elemHeight * 5;
                } else {
                    height = elemHeight * EMobileApplication.qList.size();
                }
            }
            height += getResources().getDimensionPixelSize(
                    R.dimen.my_fragment_arrow_height);
            CreateAdpter createAdpter = new CreateAdpter(activity);

            listview.setAdapter(createAdpter);

            createPop = new PopupWindow(v, getResources().getDimensionPixelSize(
                    R.dimen.my_fragment_pop_width), height, true);

            createPop.setOutsideTouchable(false);
            createPop.setBackgroundDrawable(new BitmapDrawable());

            // The click listener receives the popup, so it can dismiss it, together with the same
            // qList used for sizing.
            listview.setOnItemClickListener(new WorkCenterAddListener(activity,
                    createPop, EMobileApplication.qList));
        }
        int offset = getResources().getDimensionPixelSize(
                R.dimen.create_offset_heith);
        createPop.showAsDropDown(create_layout, 0, -offset);
    }

    @Override
    public void doWorkByActivity() {
        try {
            // A missing file or a read failure both leave an empty list, so the menu has no
            // entries and no category id is set.
            lists = (List<WorkCenterMenuBean>) ObjectToFile.readObject("work_center_list_menu.dat");
            if (lists == null) {
                lists = new ArrayList<WorkCenterMenuBean>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            lists = new ArrayList<WorkCenterMenuBean>();
        }

        // If several entries are flagged as selected, the last one wins.
        for (WorkCenterMenuBean temp : lists) {
            if (temp.isSelected()) {
                refreshAndMoreListener.setCategoryid(temp.getId() + "");
            }
        }

        // The create button is shown and the initial search run only when config.showCreate is 1;
        // otherwise the list keeps its cached content until the user searches or pulls to refresh.
        if (Constants.config != null
                && Constants.config.showCreate == 1) {
            if (create_layout != null) {
                create_layout.setVisibility(View.VISIBLE);
                doSearch();
            }
        }
    }

    public void doSearch() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before the refresh starts; if this runs before initView, the null
            // fields throw and the exception is only printed.
            imm.hideSoftInputFromWindow(work_center_condition_text.getWindowToken(), 0);
            swipeListView.onRefreshStart();
            swipeListView.onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 类名: WorkCenterListFragment <br/> 
     * 描述: 更新列表的广播接收器. <br/>
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores broadcasts that arrive before the list has been set up.
            if (swipeListView == null || createAdapter == null || data == null)
                return;

            if (intent == null)
                return;
            if (!"com.calvivik.view.updatalistformWebView".equals(intent.getAction())) {
                return;
            }
            String moduleId = intent.getStringExtra("moduleid");
            String scopeId = intent.getStringExtra("scopeid");
            String detailId = intent.getStringExtra("detailid");
            String optionFlag = intent.getStringExtra("operation");
            WorkflowItem workflowItem = null;

            // "refrest_list" forces a full reload whatever ids are present.
            if ("refrest_list".equals(optionFlag)) {
                swipeListView.onRefreshStart();
                swipeListView.onRefresh();
                return;
            }


            // All three ids must be present, and only the first item matching module, scope and
            // wfid is touched. "fresh" clears status "1", "delete" removes the item, and any other
            // operation only redraws the list. The break right after the change keeps the loop
            // from reading indexes shifted by the removal.
            if (!ActivityUtil.isNull(moduleId) && !ActivityUtil.isNull(scopeId) && !ActivityUtil.isNull(detailId)) {
                for (int i = 0; i < data.size(); i++) {
                    workflowItem = data.get(i);
                    if (moduleId.equals(workflowItem.getModule()) && scopeId.equals(workflowItem.getScope()) && detailId.equals(workflowItem.getWfid())) {
                        if ("1".equalsIgnoreCase(workflowItem.getStatus()) && "fresh".equals(optionFlag)) {// 直接设置为已读
                            workflowItem.setStatus("");
                        } else if ("delete".equals(optionFlag)) {
                            data.remove(workflowItem);
                        }
                        if (createAdapter != null)
                            createAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the inherited object when it is a View.
        if (object != null && object instanceof View) {
            ((View) object).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only when view is set, since view is assigned only in the same onCreateView
        // path that registers the receiver.
        if (view != null) {
            activity.getApplicationContext().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Replaces only this field, which the receiver uses; the list view and the refresh listener
     * keep the adapter they were given in initView.
     */
    public void setAdapter(WorkCenterAdapter createAdapter) {
        this.createAdapter = createAdapter;
    }
}
