/*
 * Shows the user's schedule as a month/week calendar above a list of the seven days of the
 * selected week, and lets the user switch between their own schedule, a subordinate's schedule and
 * all shared schedules. Two background tasks work together: loadData refetches the displayed month
 * through CalUtil.listRefreshMonthData, and its callback calls upadateListView, which rebuilds the
 * week list from the local SCHEDULEDATA table, then reloads the hint marks on the calendar pages.
 * The selected date is held in curYear/curMonth/curDay and updated by the calendar callbacks. The
 * viewing mode is held in the preferences scheduleSelectUser and scheduleIsShared, which are reset
 * on create and rewritten before each reload. A side panel lists subordinates, fetched once and
 * filtered by a search box, and a menu starts a two-way sync with the device calendar, guarded by
 * the isSyingCal preference.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.adapter.WorkCenterHRSignListAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.bean.CalType;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AttachmentPopMenu;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.SwipeListView;
import com.elrolin.calendar.widget.calendar.OnCalendarClickListener;
import com.elrolin.calendar.widget.calendar.ScheduleAdapter;
import com.elrolin.calendar.widget.calendar.month.MonthAdapter;
import com.elrolin.calendar.widget.calendar.schedule.ScheduleLayout;
import com.elrolin.calendar.widget.calendar.schedule.ScheduleRecyclerView;
import com.elrolin.calendar.widget.calendar.week.WeekAdapter;
import com.obrovio.common.bean.SysSetData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Acts as its own calendar listener, button click listener and search-box text watcher. All these
 * Android callbacks run on the UI thread and share the date and mode fields below.
 */
public class NewCalActivity extends BaseActivity implements OnCalendarClickListener,
        View.OnClickListener, TextWatcher
{
    /**
     * Adapter for the subordinate panel. It is replaced with a new instance each time the full or
     * filtered list is shown.
     */
    private WorkCenterHRSignListAdapter subAdatper;
    private SwipeListView sub_listview;
    private View sub_search_layout;
    private View sub_layout;
    private EditText sub_condition_text;
    private View sub_loading;
    /**
     * Full subordinate list, fetched by loadSubData and kept for later openings and for filtering.
     * While it is empty, the next opening fetches again.
     */
    private ArrayList<Map<String, String>> subList = new ArrayList<Map<String, String>>(1);
    /**
     * Adapter of the week list, rebuilt on every upadateListView result.
     */
    private ScheduleAdapter mScheduleAdapter;
    
    private TextView title;
    private TextView time_text;
    private ScheduleLayout slSchedule;
    private ScheduleRecyclerView rvScheduleList;
    private View new_add_schedule;
    /**
     * Selected date, with curMonth 0-based as in Calendar.MONTH. initView sets it to today and
     * onClickDate updates it.
     */
    private int curYear, curMonth, curDay;
    /**
     * Sync menu popup, built the first time it is used and then reused.
     */
    private PopupWindow menPop;
    
    /**
     * Row index of the selected day's header in the week list. The background part of
     * upadateListView computes it, and its callback reads it after the list is built.
     */
    private int selectListPosition = 0;
    private String scopeid;
    /**
     * Mode menu under the title, built on the first title tap and reused.
     */
    private AttachmentPopMenu popMenu;
    private TextView titleTextView;
    private int curCalModeSelect = 0;//0:我的日历；1：下属日历；2：全部日历
    private View head_layout;
    
    
    /**
     * Set by onPageChange so that the onClickDate which follows skips its own list and week
     * refresh. That onClickDate clears it.
     */
    private boolean isFromPageChange;
    
    /**
     * Latest month-load and week-list tasks, kept so that a new request can cancel the one still
     * in flight.
     */
    private AsyncTask loadTask;
    private AsyncTask listTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_schedule);
        setStatusBarBackGround(R.drawable.new_cal_bg);
        // Both preferences are cleared so every opening starts in "my schedule" mode, matching the
        // title set in initView.
        EMobileApplication.mPref.edit().putString("scheduleSelectUser", "").commit();
        EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
        
        scopeid = getIntent().getStringExtra("scopeid");
        
        // initView must run first because it sets curYear/curMonth/curDay to today, which both
        // loads below use.
        initView();
        initSubView();
        // The week list is first built from what the local table already holds; loadData then
        // refetches the month and rebuilds the list again when it finishes.
        upadateListView(curYear, curMonth, curDay);
        loadData(curYear, curMonth, curDay);
        
        // On API 24+ devices where ActivityUtil.isHuaWeiPhone holds, a bottom spacer is shown with
        // the status bar's height.
        if (Build.VERSION.SDK_INT >= 24 && ActivityUtil.isHuaWeiPhone())
        {
            View bottomView = findViewById(R.id.bottom_content);
            bottomView.setVisibility(View.VISIBLE);
            bottomView.getLayoutParams().height = this.getStatusHeight();
        }
        
        // The sync menu is offered only when CalUtil.hasLocalCal reports a device calendar.
        if (CalUtil.hasLocalCal(this))
        {
            View menu = findViewById(R.id.menu);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(this);
        }
    }
    private void initView()
    {
        head_layout = findViewById(R.id.head_layout);
        head_layout.setBackgroundColor(getResources().getColor(R.color.transparent));
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.my_schedule);
        time_text = (TextView) findViewById(R.id.time_text);
        new_add_schedule = findViewById(R.id.new_add_schedule);
        new_add_schedule.setOnClickListener(this);
        findViewById(R.id.top_back).setOnClickListener(this);
        // Same view as title above, kept in a second field that the mode menu and subordinate taps
        // write to.
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setOnClickListener(this);

        slSchedule = (ScheduleLayout) findViewById(R.id.slSchedule);
        slSchedule.setOnCalendarClickListener(this);
        
        rvScheduleList = slSchedule.getSchedulerRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Updated items redraw in place without the default change animation.
        animator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(animator);
        
        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DATE);
        // Calendar.MONTH is 0-based, so the label adds one: MONTH 0 of year Y is shown as "Y.1".
        time_text.setText(curYear + "." + (curMonth + 1));
        
    }
    
    
    private void initSubView()
    {
        sub_layout = findViewById(R.id.sub_layout);
        sub_loading = findViewById(R.id.loading);
        sub_listview = (SwipeListView) findViewById(R.id.userListView);
        // Applies the stored swipe settings before the list is used.
        initSwipeListView(sub_listview);
        sub_listview.removeFooterView();
        DisplayMetrics dm = ActivityUtil.getDisplayMetrics(this);
        sub_search_layout = findViewById(R.id.search);
        // The search bar spans the full screen width and stays invisible until the subordinate
        // list has loaded (see setSubListViewUploadData).
        sub_search_layout.getLayoutParams().width = dm.widthPixels;
        sub_search_layout.setVisibility(View.INVISIBLE);
        sub_condition_text = (EditText) findViewById(R.id.condition_text);
        // Typing filters the subordinate list through onTextChanged.
        sub_condition_text.addTextChangedListener(this);
        
    }
    
    
    /**
     * Called once subordinate data is available. It reveals the search bar and list, stops the
     * loading animation, and binds a fresh adapter and click listener to the full subList.
     */
    private void setSubListViewUploadData()
    {
        sub_search_layout.setVisibility(View.VISIBLE);
        sub_loading.setVisibility(View.GONE);
        sub_loading.setAnimation(null);
        sub_listview.setVisibility(View.VISIBLE);
        
        // subList is passed as both data arguments of the adapter; the filtered path in
        // onTextChanged does the same with its result.
        subAdatper = new WorkCenterHRSignListAdapter(this, subList, subList, scopeid, true);
        subAdatper.setShouldShowChartHint(false);
        sub_listview.setAdapter(subAdatper);
        // A new listener replaces the old one, so its datas start as the full list again.
        swipeClickListener = new SwipeClickListener(subList);
        sub_listview.setSwipeListViewListener(swipeClickListener);
        
    }
    /**
     * Maps a tap in the subordinate panel to a user and switches the calendar to that user's
     * schedule. Its datas must be the same list the adapter shows; setSubListViewUploadData and
     * onTextChanged always set both together.
     */
    class SwipeClickListener extends BaseSwipeListViewListener
    {
        
        private ArrayList<Map<String, String>> datas = new ArrayList<Map<String, String>>(1);
        
        public SwipeClickListener(ArrayList<Map<String, String>> datas)
        {
            this.datas = datas;
            
        }
        
        @Override
        public void onClickFrontView(int position)
        {
            // List positions are one ahead of datas, so position 1 is datas[0]. Position 0 and
            // positions past the end are ignored.
            int index = position - 1;
            if (index >= 0 && index < datas.size())
            {
                Map<String, String> map = datas.get(index);
                titleTextView.setText(map.get("Name")
                        + getResources().getString(R.string.s_schedule));
                
                // Tapping the user already selected only closes the panel; no reload happens.
                String id = map.get("ID");
                if (EMobileApplication.mPref.getString("scheduleSelectUser", "").equals(id))
                {
                    showSubLaout(View.GONE);
                    return;
                }
                // A newly selected user is stored and the shared flag is cleared. Both are written
                // before loadData runs, so the reload sees the new values.
                EMobileApplication.mPref.edit().putString("scheduleSelectUser", id).commit();
                EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
                showSubLaout(View.GONE);
                ActivityUtil.DisplayToast(NewCalActivity.this,
                        getString(R.string.cal_data_updating));
                loadData(curYear, curMonth, curDay);
            }
        }
        
        /**
         * Called by onTextChanged with the filtered or full list, so tap indexes match the rows
         * shown.
         */
        public void setDatas(ArrayList<Map<String, String>> datas)
        {
            this.datas = datas;
        }
    }
    
    /**
     * Null until setSubListViewUploadData first runs. onTextChanged uses it, and the search box
     * feeding that method stays invisible until then.
     */
    SwipeClickListener swipeClickListener;
    
    @Override
    public void afterTextChanged(Editable s)
    {
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }
    
    /**
     * Rebinds the subordinate list to the entries that match the typed text, or to the full list
     * when the text is blank. Text made only of whitespace counts as blank.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        try
        {
            if (s.toString().trim().length() > 0)
            {
                ArrayList<Map<String, String>> temps = new ArrayList<Map<String, String>>();
                // The matching rule belongs to ActivityUtil.filterByKeyContact, applied to the
                // full subList on each keystroke.
                temps = ActivityUtil.filterByKeyContact(s.toString(), subList);
                // Listener and adapter get the same list so that a tap maps to the row on screen.
                swipeClickListener.setDatas(temps);
                subAdatper = new WorkCenterHRSignListAdapter(this, temps, temps, scopeid, true);
            }
            else
            {
                subAdatper = new WorkCenterHRSignListAdapter(this, subList, subList, scopeid, true);
                swipeClickListener.setDatas(subList);
            }
            sub_listview.setAdapter(subAdatper);
        }
        catch (Exception e)
        {
            // Any failure while filtering or rebinding is printed and otherwise ignored.
            e.printStackTrace();
        }
        
    }
    
    /**
     * Copies the swipe mode, swipe actions, offsets (converted from dp to pixels), animation time
     * and long-press behaviour from SettingsManager onto the list.
     */
    private void initSwipeListView(SwipeListView swipeListView)
    {
        SettingsManager settings = SettingsManager.getInstance();
        swipeListView.setSwipeMode(settings.getSwipeMode());
        swipeListView.setSwipeActionLeft(settings.getSwipeActionLeft());
        swipeListView.setSwipeActionRight(settings.getSwipeActionRight());
        swipeListView.setOffsetLeft(ActivityUtil.convertDpToPixel(this, settings.getSwipeOffsetLeft()));
        swipeListView.setOffsetRight(ActivityUtil.convertDpToPixel(this,
                settings.getSwipeOffsetRight()));
        swipeListView.setAnimationTime(settings.getSwipeAnimationTime());
        swipeListView.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }
    
    
    @Override
    @AspectClick
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.top_back:
                finish();
                break;
            // Opens the editor for a new schedule on the selected date. Request code 100 is
            // matched in onActivityResult.
            case R.id.new_add_schedule:
                Intent intent = new Intent(this, NewAddCalActivity.class);
                CalInfo calInfo = new CalInfo();
                // The owner is Constants.contactItem.id when ActivityUtil.isNull holds for the
                // stored user and contactItem is set; otherwise it is the stored user.
                String currentTouser = EMobileApplication.mPref.getString("scheduleSelectUser", "");
                calInfo.setTouser(ActivityUtil.isNull(currentTouser)
                        && Constants.contactItem != null ? Constants.contactItem.id : currentTouser);
                
                // Combines the selected date with the current time of day. For example, if day 15
                // is selected at 09:30:00, both start and end get day 15's date part and the time
                // 09:30:00.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, curYear);
                cal.set(Calendar.MONTH, curMonth);
                cal.set(Calendar.DAY_OF_MONTH, curDay);
                String dateString = formatter.format(cal.getTime());
                // The formatted text is split at its single space into date and time, which are
                // joined back unchanged for start and end.
                String[] time = dateString.split(" ");
                String date = ActivityUtil.getStringFromArray(time, 0);
                String curTime = ActivityUtil.getStringFromArray(time, 1);
                calInfo.setStartdate(date + " " + curTime);
                calInfo.setEnddate(date + " " + curTime);
                intent.putExtra("calInfo", calInfo);
                intent.putExtra("isAdd", true);
                intent.putExtra("scopeid", scopeid);
                intent.putExtra("title", getString(R.string.create_schedule));
                startActivityForResult(intent, 100);
                break;
            // A title tap opens the mode menu: index 0 is my schedule, 1 is subordinates, 2 is all
            // schedules.
            case R.id.title:
                if (popMenu == null)
                {
                    ArrayList<String> itemList = new ArrayList<String>();
                    itemList.add(getResources().getString(R.string.my_schedule));
                    itemList.add(getResources().getString(R.string.subordinate_schedule));
                    itemList.add(getResources().getString(R.string.all_schedule));
                    popMenu = new AttachmentPopMenu(this, titleTextView, itemList);
                    popMenu.setOnItemClickListener(new AttachmentPopMenu.OnItemClickListener()
                    {
                        @Override
                        @AspectClick
                        public void onItemClick(int index)
                        {
                            // Reselecting the current mode does nothing, except mode 1, which
                            // reopens the subordinate panel. For example, current 2 with index 2
                            // is ignored, while current 1 with index 1 runs again.
                            if(curCalModeSelect==1||curCalModeSelect!=index){
                                curCalModeSelect = index;
                                // My schedule: both preferences are cleared before reloading.
                                if (index == 0)
                                {
                                    ActivityUtil.DisplayToast(NewCalActivity.this,
                                            getString(R.string.cal_data_updating));
                                    showSubLaout(View.GONE);
                                    EMobileApplication.mPref.edit().putString("scheduleSelectUser",
                                            "").commit();
                                    EMobileApplication.mPref.edit().putString("scheduleIsShared",
                                            "").commit();
                                    loadData(curYear, curMonth, curDay);
                                    
                                }
                                else if (index == 1)
                                {
                                    // Subordinate mode only opens the panel; the reload waits
                                    // until a user is tapped in SwipeClickListener.
                                    showSubLaout(View.VISIBLE);
                                    loadSubData();
                                }
                                else if (index == 2)
                                {
                                    ActivityUtil.DisplayToast(NewCalActivity.this,
                                            getString(R.string.cal_data_updating));
                                    showSubLaout(View.GONE);
                                    EMobileApplication.mPref.edit().putString("scheduleSelectUser",
                                            "").commit();
                                    // All schedules: no user is selected and the shared flag is
                                    // set to "1" before reloading.
                                    EMobileApplication.mPref.edit().putString("scheduleIsShared",
                                            "1").commit();
                                    
                                    loadData(curYear, curMonth, curDay);
                                }
                                // The title shows the chosen mode. In mode 1 it is overwritten
                                // with the user's name once a user is picked.
                                titleTextView.setText(itemList.get(index));
                            }
                        }
                    });
                }
                // The menu drops below the whole header, not below the title view it was built
                // with.
                popMenu.showAsDropDown(head_layout);
                
                break;
            
            // Sync menu, visible only when a device calendar exists (see onCreate).
            case R.id.menu:
                showMenuPop(v);
                break;
            default:
                break;
        }
    }
    
    private void showMenuPop(View v)
    {
        if (menPop == null)
        {
            
            View view = View.inflate(this, R.layout.menu_layout, null);
            ListView listView = (ListView) view.findViewById(R.id.listview);
            
            // Popup height fits exactly two rows plus the arrow, matching the two entries added
            // below.
            int totalHeight = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height) * 2
                    + getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
            final List<WorkCenterMenuBean> lists = new ArrayList<WorkCenterMenuBean>(1);
            
            WorkCenterMenuBean workCenterMenuBean = new WorkCenterMenuBean();
            workCenterMenuBean.setId(100);
            workCenterMenuBean.setTitle(getString(R.string.to_local));
            workCenterMenuBean.setIcon(R.drawable.workcenter_schedule_tomobile);
            lists.add(workCenterMenuBean);
            
            workCenterMenuBean = new WorkCenterMenuBean();
            // Both entries share id 100, so the click handler tells them apart by position
            // instead.
            workCenterMenuBean.setId(100);
            workCenterMenuBean.setTitle(getString(R.string.local_to_sevice));
            workCenterMenuBean.setIcon(R.drawable.workcenter_schedule_toserver);
            lists.add(workCenterMenuBean);
            
            MenuWorkAdapter adapter = new MenuWorkAdapter(this, lists);
            listView.setAdapter(adapter);
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                @AspectClick
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent(NewCalActivity.this, NewCalSynActivity.class);
                    intent.putExtra("title", lists.get(position).getTitle());
                    // Row 0 syncs towards the phone and row 1 towards the server. onActivityResult
                    // reads isToPhone from the result of request 1111.
                    if (position == 0)
                    {
                        intent.putExtra("isToPhone", true);
                    }
                    else if (position == 1)
                    {
                        intent.putExtra("isToPhone", false);
                    }
                    startActivityForResult(intent, 1111);
                    if (menPop != null)
                    {
                        menPop.dismiss();
                    }
                    
                }
            });
            
            // 创建PopupWindow实例
            menPop = new PopupWindow(view,
                    getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_cal_width),
                    totalHeight, true);
            menPop.setOutsideTouchable(false);
            menPop.setBackgroundDrawable(new BitmapDrawable());
        }
        // The popup is shifted up by this many pixels from the normal drop-down position under the
        // anchor.
        int offset = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
        
        menPop.showAsDropDown(v, 0, -offset);
        
    }
    
    /**
     * Fills the subordinate panel, fetching data only while subList is empty; after a non-empty
     * fetch, later calls reuse the cached list.
     */
    public void loadSubData()
    {
        if (subList.isEmpty())
        {
            sub_loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_animation));
            
            HRMResourceCache.getFullUserInfoBySubordinate()
                    .map(new Function<List<Map<String, String>>, List<Map<String, String>>>()
                    {
                        @Override
                        public List<Map<String, String>> apply(
                                List<Map<String, String>> maps) throws Exception
                        {
                            // Each user map is enriched in place with a subNum read from
                            // SQLTransaction by the user's ID. This runs before the switch to the
                            // main thread below.
                            for (int i = 0; i < maps.size(); i++)
                            {
                                Map<String, String> map = maps.get(i);
                                String subNum = SQLTransaction.getInstance()
                                        .getSubNum(map.get("ID"));
                                map.put("subNum", subNum);
                            }
                            return maps;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CommonSubscriber<List<Map<String, String>>>()
                    {
                        @Override
                        public void onNext(List<Map<String, String>> datas)
                        {
                            // A null result swaps in a new empty list, so the next opening fetches
                            // again; otherwise the existing list object is refilled.
                            if (datas == null)
                            {
                                subList = new ArrayList<Map<String, String>>(1);
                                
                            }
                            else
                            {
                                subList.clear();
                                subList.addAll(datas);
                            }
                            // In both cases the panel is bound, possibly to an empty list.
                            setSubListViewUploadData();
                        }
                        
                        @Override
                        protected void onFailure(String code, String msg)
                        {
                            super.onFailure(code, msg);
                            // On failure, the message is shown as a toast after the base handling.
                            ActivityUtil.DisplayToast(NewCalActivity.this, msg);
                            
                        }
                        
                    });
        }
        else
        {
            setSubListViewUploadData();
        }
        
    }
    
    /**
     * Only View.VISIBLE shows the panel; any other value, including View.INVISIBLE, hides it with
     * GONE.
     */
    public void showSubLaout(int view)
    {
        if (view == View.VISIBLE)
        {
            sub_layout.setVisibility(view);
        }
        else
        {
            sub_layout.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Handles three results: a saved schedule from the editor (100), a chosen person (101) and a
     * sync request (1111). Every path except the early returns ends with the base handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Editor result code 1. Without data, only the local views are refreshed; with data, the
        // whole month is refetched through loadData.
        if (requestCode == 100 && resultCode == 1)
        {
            if (data == null)
            {
                upadateListView(curYear, curMonth, curDay);
                // The current month page and week page are refreshed in separate try blocks, so a
                // failure in one still lets the other run.
                try
                {
                    ((MonthAdapter) slSchedule.mcvCalendar.getAdapter()).getViews()
                            .get(slSchedule.mcvCalendar.getCurrentItem())
                            .loadShowHintData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    ((WeekAdapter) slSchedule.wcvCalendar.getAdapter()).getViews()
                            .get(slSchedule.wcvCalendar.getCurrentItem())
                            .loadShowHintData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                loadData(curYear, curMonth, curDay);
            }
            return;
        }
        else if (resultCode == RESULT_OK && requestCode == 101 && data != null)
        {
            // Request 101 carries the chosen person's id in operaterId and a display name in
            // title. An empty id changes nothing.
            String selectRight = data.getStringExtra("operaterId");
            if (!StringUtil.isEmpty(selectRight))
            {
                EMobileApplication.mPref.edit().putString("scheduleSelectUser", selectRight).commit();
                EMobileApplication.mPref.edit().putString("scheduleIsShared", "").commit();
                title.setText(data.getStringExtra("title")
                        + getResources().getString(R.string.s_schedule));
                ActivityUtil.DisplayToast(this, getString(R.string.cal_data_updating));
                
                showSubLaout(View.GONE);
                loadData(curYear, curMonth, curDay);
                
            }
        }
        else if (requestCode == 1111 && resultCode == RESULT_OK && data != null)
        {
            // The direction defaults to phone-bound when the extra is missing.
            final boolean isToPhone = data.getBooleanExtra("isToPhone", true);
            // isSyingCal is a stored flag that rejects a second sync while one is running. It is
            // set here and cleared in both callbacks below.
            if (EMobileApplication.mPref.getBoolean("isSyingCal", false))
            {
                ActivityUtil.DisplayToast(this, getString(R.string.cal_sys_is_doing));
                return;
            }
            EMobileApplication.mPref.edit().putBoolean("isSyingCal", true).commit();
            ActivityUtil.DisplayToast(this, getString(R.string.start_synchronization));
            EMobileTask.doAsync(EMobileApplication.mApplication,
                    null,
                    null,
                    new Callable<Boolean>()
                    {
                        @Override
                        public Boolean call() throws Exception
                        {
                            
                            // Saved sync settings are read from the isToPhone_set or
                            // isToMobile_set file, depending on direction.
                            SysSetData sysSetData = null;
                            if (isToPhone)
                            {
                                sysSetData = (SysSetData) ObjectToFile.readObject("isToPhone_set");
                            }
                            else
                            {
                                sysSetData = (SysSetData) ObjectToFile.readObject("isToMobile_set");
                            }
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            // End of the range is today at 00:00:00 plus three months, kept both
                            // formatted and as epoch milliseconds. For example, at 14:00 on the
                            // 10th it becomes the 10th three months later at 00:00:00.
                            Calendar l_DateFrom = Calendar.getInstance();
                            l_DateFrom.set(Calendar.HOUR_OF_DAY, 0);
                            l_DateFrom.set(Calendar.MINUTE, 0);
                            l_DateFrom.set(Calendar.SECOND, 0);
                            l_DateFrom.add(Calendar.MONTH, 3);
                            String dateString = formatter.format(l_DateFrom.getTime());
                            String enddate = l_DateFrom.getTimeInMillis() + "";
                            
                            // The start reuses the same calendar, so it keeps 00:00:00 and takes
                            // year, 0-based month and day from the saved settings.
                            l_DateFrom.set(Calendar.YEAR, sysSetData.year);
                            l_DateFrom.set(Calendar.MONTH, sysSetData.month);
                            l_DateFrom.set(Calendar.DATE, sysSetData.day);
                            String startdate = l_DateFrom.getTimeInMillis() + "";
                            String startString = formatter.format(l_DateFrom.getTime());
                            // Phone-bound sync needs a numeric local calendar id. A value that
                            // fails to parse as a long, or equals -1, aborts with a
                            // ServerMessageException whose text the error callback shows.
                            if (isToPhone)
                            {
                                if (NumberUtils.toLong(sysSetData.loCalId, -1) == -1)
                                {
                                    throw new ServerMessageException(
                                            getString(R.string.cal_count_exception));
                                }
                                // Phone-bound sync receives formatted date strings, the full type
                                // list and the local calendar id.
                                CalUtil.synchronToLocalNew(EMobileApplication.mApplication,
                                        scopeid,
                                        startString,
                                        dateString,
                                        sysSetData.calTypeList,
                                        NumberUtils.toLong(sysSetData.loCalId, -1));
                            }
                            else
                            {
                                // Server-bound sync receives millisecond strings and the local
                                // calendar id (0 if it doesn't parse). It also receives only the
                                // first calendar type, or null when the list is null or empty.
                                CalType calType = null;
                                if (sysSetData.calTypeList != null && !sysSetData.calTypeList.isEmpty())
                                {
                                    calType = sysSetData.calTypeList.get(0);
                                }
                                CalUtil.synchronToEcologyNew(EMobileApplication.mApplication,
                                        scopeid,
                                        startdate,
                                        enddate,
                                        NumberUtils.toLong(sysSetData.loCalId, 0),
                                        calType);
                            }
                            return true;
                        }
                    },
                    new Callback<Boolean>()
                    {
                        @Override
                        public void onCallback(Boolean result)
                        {
                            // Success shows a toast, reloads the displayed month and then releases
                            // the sync flag.
                            ActivityUtil.DisplayToast(NewCalActivity.this,
                                    getString(R.string.synchronization_success));
                            loadData(curYear, curMonth, curDay);
                            EMobileApplication.mPref.edit().putBoolean("isSyingCal", false).commit();
                        }
                    },
                    new Callback<Exception>()
                    {
                        
                        @Override
                        public void onCallback(Exception exception)
                        {
                            // A ServerMessageException shows its own message first. The generic
                            // failure toast follows in every case, and the flag is released.
                            if (exception instanceof ServerMessageException)
                            {
                                ActivityUtil.DisplayToast(NewCalActivity.this, exception.getMessage());
                            }
                            ActivityUtil.DisplayToast(NewCalActivity.this,
                                    getString(R.string.synchronization_failure));
                            EMobileApplication.mPref.edit().putBoolean("isSyingCal", false).commit();
                        }
                    });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Refetches schedule data for the month of the given date in the background. It then rebuilds
     * the week list and reloads the hint marks of the current month and week pages. The callback
     * uses the cur fields, not the arguments, so it follows the date selected when the load
     * finishes.
     */
    private void loadData(final int year, final int month, final int day)
    {
        // Cancelling the previous load, with interruption if it is running, keeps only the newest
        // month request alive.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }
        loadTask = null;
        loadTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar l_DateFrom = Calendar.getInstance();
                l_DateFrom.set(Calendar.YEAR, year);
                l_DateFrom.set(Calendar.MONTH, month);
                // Day 0 rolls back to the last day of the previous month, so the range starts one
                // day early at 00:00:00; for month index 2 it begins on the last day of month
                // index 1.
                l_DateFrom.set(Calendar.DATE, 0);
                l_DateFrom.set(Calendar.HOUR_OF_DAY, 0);
                l_DateFrom.set(Calendar.MINUTE, 0);
                l_DateFrom.set(Calendar.SECOND, 0);
                String datestartString = formatter.format(l_DateFrom.getTime());
                
                Calendar l_DateTo = Calendar.getInstance();
                l_DateTo.set(Calendar.YEAR, year);
                l_DateTo.set(Calendar.MONTH, month);
                // getActualMaximum is read after year and month are set, so the end is that
                // month's last day at 23:59:59, for example day 31 for month index 2.
                l_DateTo.set(Calendar.DATE, l_DateTo.getActualMaximum(Calendar.DATE));
                l_DateTo.set(Calendar.HOUR_OF_DAY, 23);
                l_DateTo.set(Calendar.MINUTE, 59);
                l_DateTo.set(Calendar.SECOND, 59);
                String dateendString = formatter.format(l_DateTo.getTime());
                return CalUtil.listRefreshMonthData(NewCalActivity.this,
                        scopeid,
                        datestartString,
                        dateendString);
            }
        }, new Callback<Boolean>()
        {
            @Override
            public void onCallback(Boolean result)
            {
                
                upadateListView(curYear, curMonth, curDay);
                try
                {
                    ((MonthAdapter) slSchedule.mcvCalendar.getAdapter()).getViews()
                            .get(slSchedule.mcvCalendar.getCurrentItem())
                            .loadShowHintData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    ((WeekAdapter) slSchedule.wcvCalendar.getAdapter()).getViews()
                            .get(slSchedule.wcvCalendar.getCurrentItem())
                            .loadShowHintData();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Callback<Exception>()
        {
            // Load failures are dropped and the views keep their previous content.
            @Override
            public void onCallback(Exception exception)
            {
            
            }
        });
        
    }
    
    /**
     * Builds the week list from the local SCHEDULEDATA table. For each of the seven days starting
     * Sunday, it adds a header CalInfo with a display label followed by that day's schedules, then
     * scrolls to the selected day's header. As in loadData, a newer call cancels the older task.
     */
    private void upadateListView(final int year, final int month, final int day)
    {
        if (listTask != null)
        {
            listTask.cancel(true);
        }
        listTask = null;
        listTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<ArrayList<CalInfo>>()
        {
            @Override
            public ArrayList<CalInfo> call() throws Exception
            {
                ArrayList<CalInfo> calInfoList = new ArrayList<CalInfo>();
                Calendar l_DateFrom = Calendar.getInstance();
                l_DateFrom.set(Calendar.YEAR, year);
                l_DateFrom.set(Calendar.MONTH, month);
                l_DateFrom.set(Calendar.DATE, day);
                // DAY_OF_WEEK is 1 for Sunday, so stepping back dayOfWeek-1 days lands on the
                // week's Sunday; a Wednesday (4) steps back 3.
                int dayOfWeek = l_DateFrom.get(Calendar.DAY_OF_WEEK);
                l_DateFrom.add(Calendar.DATE, -(dayOfWeek - 1));
                l_DateFrom.set(Calendar.HOUR_OF_DAY, 0);
                l_DateFrom.set(Calendar.MINUTE, 0);
                l_DateFrom.set(Calendar.SECOND, 0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                selectListPosition = 0;
                for (int i = 0; i < 7; i++)
                {
                    
                    CalInfo calInfo = new CalInfo();
                    
                    String showTime = "";
                    // Today's header reads "today" plus the weekday. Other days use the
                    // month_and_day format with a 1-based month, plus the weekday.
                    if (CalUtil.isToday(l_DateFrom))
                    {
                        showTime = getResources().getString(R.string.today)
                                + " "
                                + CalUtil.getWeekString(l_DateFrom, 0);
                    }
                    else
                    {
                        
                        showTime = String
                                .format(getResources().getString(R.string.month_and_day),
                                        l_DateFrom.get(Calendar.MONTH) + 1,
                                        l_DateFrom.get(Calendar.DAY_OF_MONTH))
                                + " "
                                + CalUtil.getWeekString(l_DateFrom, 0);
                    }
                    
                    calInfo.showDate = showTime;
                    String strdDateFrom = formatter.format(l_DateFrom.getTime());
                    
                    // The end of the day is built on a copy, so the loop's start calendar is not
                    // changed.
                    Calendar l_DateTo = (Calendar) (l_DateFrom.clone());
                    l_DateTo.set(Calendar.HOUR, 23);
                    l_DateTo.set(Calendar.MINUTE, 59);
                    l_DateTo.set(Calendar.SECOND, 59);
                    String dateString = formatter.format(l_DateTo.getTime());
                    
                    // schedules overlapping the current day
                    String where = "startdate<=Datetime('" + dateString
                            + "') and enddate>=Datetime('" + strdDateFrom
                            + "')";
                    
                    // Rows come ordered by start time, then by urgency with higher levels first.
                    List<CalInfo> lists = EM_DBHelper.getEMDBHelper()
                            .queryCal("SCHEDULEDATA",
                                    null,
                                    where,
                                    null,
                                    "startdate asc ,urgentlevel desc ");
                    
                    // The calendar advances before the position check below, so that check
                    // compares the selected day with the next day in the loop.
                    l_DateFrom.add(Calendar.DATE, 1);
                    calInfoList.add(calInfo);
                    // A day without schedules still gets its header, but without hasData set.
                    if (lists != null && !lists.isEmpty())
                    {
                        calInfo.hasData = true;
                        calInfoList.addAll(lists);
                    }
                    // When the selected day is the Sunday the week starts on, no iteration matches
                    // and the position stays at the top.
                    if (day == l_DateFrom.get(Calendar.DAY_OF_MONTH))
                    {
                        // The list size here is the index the next day's header is about to take.
                        // For example, with Sunday's header and two schedules added, a selected
                        // Monday gives position 3.
                        selectListPosition = calInfoList.size();
                    }
                    
                }
                l_DateFrom.clear();
                return calInfoList;
            }
        }, new Callback<ArrayList<CalInfo>>()
        {
            @Override
            public void onCallback(ArrayList<CalInfo> calInfoList)
            {
                // A new adapter replaces the old one on every rebuild, then the list jumps to the
                // selected day's header.
                mScheduleAdapter = new ScheduleAdapter(NewCalActivity.this,
                        calInfoList,
                        scopeid);
                rvScheduleList.setAdapter(mScheduleAdapter);
                rvScheduleList.moveToPosition(selectListPosition);
                
            }
        }, new Callback<Exception>()
        {
            @Override
            public void onCallback(Exception e)
            {
            
            }
        });
        
    }
    
    /**
     * Records the picked date and updates the year.month label. Unless a page change has just
     * happened, it also refreshes the week page hints and rebuilds the week list.
     */
    @Override
    public void onClickDate(int year, int month, int day)
    {
        curYear = year;
        curMonth = month;
        curDay = day;
        time_text.setText(curYear + "." + (curMonth + 1));
        if (!isFromPageChange)
        {
            try
            {
                ((WeekAdapter) slSchedule.wcvCalendar.getAdapter()).getViews()
                        .get(slSchedule.wcvCalendar.getCurrentItem())
                        .loadShowHintData();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            upadateListView(curYear, curMonth, curDay);
        }
        // Each page change's flag is consumed by the next date click.
        isFromPageChange = false;
    }
    
    /**
     * A swipe to another page may reload that page's month through loadData, whose callback then
     * rebuilds the list. It also sets the flag so the following date click skips its own refresh.
     */
    @Override
    public void onPageChange(int year, int month, int day)
    {
        if ((curDay != year) || (curMonth != month))
        {
            loadData(year, month, day);
        }
        isFromPageChange = true;
        
    }
    
}
