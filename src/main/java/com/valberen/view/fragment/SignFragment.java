/*
 * Shows a user's sign-in records either as a paged pull-to-refresh list or as numbered markers
 * joined by a line on an AMap map, and switches between the two with a mode flag kept in
 * preferences. The list path runs onRefresh and loadMoreDatas through loadDataFromeServer, which
 * pages through EMobileHttpClientData.getSignList and saves the first page of the user's own
 * records to a disk cache. The map path runs updateMap, which loads one day's records from a disk
 * cache or the server; drawSign and AddressAdapter then render them, and currSelectMarkIndex keeps
 * the address pager, the highlighted marker and the bottom panel in step. operaterId, read from
 * the fragment arguments and sent with every fetch, chooses whose records are shown and hides the
 * sign buttons when set. A title popup switches to a searchable subordinate list whose rows open
 * SignActivity, while date arrows, a date picker and an advanced-search screen change the time
 * window.
 */
package com.valberen.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.MapAdvancedActivity;
import com.calvivik.view.MapMarkDetailActivity;
import com.calvivik.view.MapPreferencesActivity;
import com.calvivik.view.PickOrShowMapActvity;
import com.calvivik.view.R;
import com.calvivik.view.SignActivity;
import com.calvivik.view.adapter.MapTimeAdatper;
import com.calvivik.view.adapter.MenuWorkAdapter;
import com.calvivik.view.adapter.WorkCenterContionPopAdapter;
import com.calvivik.view.adapter.WorkCenterHRSignListAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.MapTimeBean;
import com.calvivik.view.bean.SignMark;
import com.calvivik.view.bean.WorkCenterBean;
import com.calvivik.view.bean.WorkCenterMenuBean;
import com.calvivik.view.common.CommonSubscriber;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.common.constant.HRMResourceCache;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.SettingsManager;
import com.calvivik.view.widget.BaseSwipeListViewListener;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;
import com.calvivik.view.widget.RefreshableListView;
import com.calvivik.view.widget.SwipeListView;
import com.calvivik.view.widget.WorkCenterPopWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements every listener interface itself, so one instance is registered as the handler for
 * list refresh and load-more, camera moves, location fixes, reverse geocoding, clicks, marker
 * clicks, info windows, camera animation callbacks and search text changes.
 */
public class SignFragment extends BaseFragment implements
		RefreshableListView.OnRefreshListener, PullRefreshAndBottomLoadListView.OnLoadMoreDataListener,PullRefreshAndBottomLoadListView.OnLoadMoreDataListenerException,
		AMap.OnCameraChangeListener, AMapLocationListener, LocationSource,
		GeocodeSearch.OnGeocodeSearchListener,View.OnClickListener,AMap.InfoWindowAdapter,AMap.OnMarkerClickListener,AMap.CancelableCallback,TextWatcher

{
	/**
	 * Index values carried by the two WorkCenterBean entries of the title popup; doTitle compares
	 * getIndex() against SUBORDINATE_SIGN to decide which layout to show.
	 */
	private final int MY_SIGN = 0;
	private final int SUBORDINATE_SIGN = 1;
	private WorkCenterHRSignListAdapter subAdatper;
	private ViewPager address_pager;
	private String language;
	private PullRefreshAndBottomLoadListView list_view;
	private MapTimeAdatper adapter;
	private ImageView myLocationBtn;
	private View bottom_layout;
	private TextView bottom_text_index;
	private TextView titleText;


	private View menu;
	private View menu_layout;
	// 地图相关属性
	private AMap aMap;
	private MapView mapView;
	/**
	 * True shows the list and false shows the map; initView restores it from the preference key
	 * "isTimeMode" with default true, and changeMode writes it back.
	 */
	public boolean isTimeMode;

	private GeocodeSearch geocoderSearch;
	private OnLocationChangedListener mListener;

	private View top_list;
	/**
	 * Centre of the map at the end of each camera move, passed on to reverse geocoding.
	 */
	private LatLonPoint pickedLatLonPoint;

	/**
	 * Only the first location fix moves the camera; later fixes just update curlatLonPoint.
	 */
	private boolean isFirstGetLocal = true;



	private TextView map_bottom_time;
	private TextView map_bottom__text;
	private Marker currMark;
	private View view;

	private View sign_button_map;
	private View sign_button_time;
	private View map_time_button_map;
	private View map_time_button_time;
	private WorkCenterPopWindow schedualPop;
	/**
	 * Target of the locate button; starts at the fixed coordinate set in initMapView and is
	 * replaced by location fixes, marker clicks and drawSign.
	 */
	private LatLng curlatLonPoint;
	/**
	 * Zoom level used for every camera move this class makes.
	 */
	private int zoomRatio = 14;
	/**
	 * Paging state copied from each list response; hasnext 0 means the server reported no further
	 * page.
	 */
	private int hasnext;//是否有下一页
	private int pagesize;
	private int pageindex = 1;

	//高级筛选
	private View advanced_search;
	/**
	 * Custom list range, used only when timeRange is "3"; set from the advanced-search result.
	 */
	private String listCustomBeginTime;
	private String listCustomEndTime;
	/**
	 * One-day window for the map, from 00:00:00 to 23:59:59 of the date in dateArr; also part of
	 * the map cache key.
	 */
	public String mapBeginTime;
	public String mapEndTiem;

	/**
	 * When these equal a record's exact coordinates as drawSign runs, that mark starts
	 * highlighted; drawSign resets both to 0 after every non-empty draw.
	 */
	public double listClickAddLatitude;
	public double listClickAddlongitude;
	public TextView map_date_title;
	private ImageView pre_day;
	private ImageView next_day;
	/**
	 * Map date as year, month 1 to 12 (not Calendar's 0 to 11) and day of month.
	 */
	public int[] dateArr = new int[3];
	/**
	 * Marks of the current map day in server order; a mark's position plus one is its marker title
	 * and its pager page.
	 */
	private List<SignMark> latLngList = new ArrayList<SignMark>(1);
	private ArrayList<MapTimeBean> listItemList = new ArrayList<MapTimeBean>();
     private View sub_layout;
     private SwipeListView sub_listview;
     /**
      * Subordinates loaded once by loadSubData; each map is read through the keys "ID" and "Name",
      * and gets a "subNum" entry added.
      */
     private ArrayList<Map<String, String>> subList = new ArrayList<Map<String, String>>(1);
     /**
      * Empty means the user's own records; any other value is sent to the server as the person
      * whose records are fetched.
      */
     private String operaterId = "";
     private EditText sub_condition_text;
     private View sub_search_layout;
     private SwipeClickListener swipeClickListener;
     private View sub_loading;
     /**
      * Sign-type filter from advanced search; the list fetch sends it, the map fetch always sends
      * "".
      */
     private String signType = "";
     private View cal_head_layout;
     /**
      * Range code explained in getListBeginTime; starts at "0" and setOperaterId resets it to "0".
      */
     private String timeRange = "0";
     private PopupWindow menPop;
     /**
      * Also -1 after each map reload until drawSign finds a mark matching listClickAddLatitude and
      * listClickAddlongitude.
      */
     private int currSelectMarkIndex = -1;//当前点击标志的索引
     /**
      * Cleared while code itself moves the pager, so onPageSelected does not redraw the map for
      * that change.
      */
     private boolean shouldResponsePagerChangedListener;//是否响应地图标志列表变换的监听器
     private SignMark currSignMark;
     private boolean isFirstOpenMap = true;
     /**
      * Set true by a successful list refresh and cleared whenever the shown person changes or a
      * new sign is made, so changeMode knows whether to reload.
      */
     private boolean shouldLoadTimeListData;//标志是否加载列表数据
     /**
      * Checked by changeMode before it calls updateMap; cleared by updateMap's background load,
      * setOperaterId and onActivityResult.
      */
     private boolean shouldLoadMapData;//标志是否加载地图数据
     private AddressAdapter addressAdapter;

	/**
	 * Factory with no arguments; callers that need operaterId set it through the fragment
	 * arguments.
	 */
	public static final BaseFragment newInstance() {
		BaseFragment f = new SignFragment();
		return f;
	}
	/**
	 * Order matters: initView needs language, and changeMode is left to onViewCreated so that it
	 * runs only after initTimeList and initMapView have found list_view, bottom_layout and aMap.
	 */
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.amap_fragment_layout, null);
		// Read before initView because initView picks the toggle button images by whether this
		// contains "en".
		language = ((BaseActivity)getActivity()).getLan();
		initView();
		initData();
		initTimeList();
		initMapView(savedInstanceState);
		initSubView();
		return view;
	}

	/**
	 * Finds the header, buttons, date controls, pager and bottom panel and registers this fragment
	 * as their click handler.
	 */
	private void initView(){
		cal_head_layout = findViewById(R.id.amap_fragment_head);
        menu_layout =  view.findViewById(R.id.menu_layout);
        menu_layout.setVisibility(View.VISIBLE);
        menu_layout.setOnClickListener(this);
        menu =  view.findViewById(R.id.menu);
        view.findViewById(R.id.top_back).setOnClickListener(this);
        titleText = (TextView) view.findViewById(com.lorsalin.error.R.id.title);
        // operaterId defaults to "" when no argument is given, which means the user's own records.
        if(getArguments()!=null){
        	operaterId = getArguments().getString("operaterId", "");
        }
        // The title opens the my/subordinate popup only when viewing own records.
        if(ActivityUtil.isNull(operaterId)){
            titleText.setOnClickListener(this);
        }
        titleText.setText(title);
        this.setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
		sign_button_map = findViewById(R.id.sign_button_map);
		sign_button_map.setOnClickListener(this);
		sign_button_time = findViewById(R.id.sign_button_time);
		sign_button_time.setOnClickListener(this);

		map_time_button_map = findViewById(R.id.map_time_button_map);
		map_time_button_map.setOnClickListener(this);
		map_time_button_time = findViewById(R.id.map_time_button_time);
		map_time_button_time.setOnClickListener(this);
		if(language.contains("en")){
			map_time_button_map.setBackgroundResource(R.drawable.map_map_en);
			map_time_button_time.setBackgroundResource(R.drawable.map_time_en);
		}else{
			map_time_button_map.setBackgroundResource(R.drawable.map_map);
			map_time_button_time.setBackgroundResource(R.drawable.map_time);
		}

		advanced_search = findViewById(R.id.advanced_search);
		advanced_search.setOnClickListener(this);
		map_date_title=(TextView) findViewById(R.id.map_date_title);
		map_date_title.setOnClickListener(this);
		pre_day = (ImageView) findViewById(R.id.pre_day);
		pre_day.setOnClickListener(this);
		next_day = (ImageView) findViewById(R.id.next_day);
		next_day.setOnClickListener(this);
		bottom_text_index = (TextView) findViewById(R.id.bottom_text_index);
		address_pager  = (ViewPager) findViewById(R.id.address_pager);
		// A user swipe on the address pager selects the mark at that page and redraws all markers
		// at the current zoom, so the highlight follows the page.
		address_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(shouldResponsePagerChangedListener){
					if(position != currSelectMarkIndex){
						currSelectMarkIndex = position;
						drawSign(aMap.getCameraPosition().zoom);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		map_bottom_time = (TextView) findViewById(R.id.map_bottom_time);
		map_bottom__text =(TextView) findViewById(R.id.map_bottom__text);
		map_bottom__text.setOnClickListener(this);
		myLocationBtn = (ImageView) findViewById(R.id.setmylocation);
		myLocationBtn.setOnClickListener(this);
		// The mode is restored here but only applied by changeMode from onViewCreated.
		isTimeMode = EMobileApplication.mPref.getBoolean("isTimeMode", true);


	}

    /**
     * Shows the arrow beside the title only for own records; passing -1 removes any drawable.
     */
    public void setWorkCenterTitleRightDrawable(int resourceId){
        if(ActivityUtil.isNull(operaterId)){
            Drawable drawable = null;
            if(resourceId != -1){
                drawable = getResources().getDrawable(resourceId);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            if(titleText != null){
                titleText.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

	/**
	 * Both the custom list range and the map window start as today, and dateArr is set to today.
	 */
	private void initData() {
		Calendar now = Calendar.getInstance();
		listCustomBeginTime = CalUtil.getTodayBeginTime();
		listCustomEndTime = CalUtil.getTodayEndTime();
		mapBeginTime = CalUtil.getTodayBeginTime();
		mapEndTiem = CalUtil.getTodayEndTime();
		setDateArrFromCal(now);
	}

    /**
     * Binds the subordinate list, spinner and search box; the box is stretched to the screen width
     * and stays invisible until the list data is shown.
     */
    private void initSubView() {
        sub_layout = findViewById(R.id.sub_layout);
        sub_loading = findViewById(R.id.loading);
        sub_listview = (SwipeListView) findViewById(R.id.userListView);
        initSwipeListView(sub_listview);
        sub_listview.removeFooterView();
        DisplayMetrics metric = ActivityUtil.getDisplayMetrics(activity);
        sub_search_layout = findViewById(R.id.search);
        sub_search_layout.getLayoutParams().width = metric.widthPixels;
        sub_search_layout.setVisibility(View.INVISIBLE);
        sub_condition_text = (EditText) findViewById(R.id.condition_text);
        sub_condition_text.addTextChangedListener(this);
    }
    /**
     * Applies the shared SettingsManager swipe settings, converting the left and right offsets
     * from dp to pixels.
     */
    private void initSwipeListView(SwipeListView swipelistview) {
        // 按设置配置滑动列表
        SettingsManager settings = SettingsManager.getInstance();
        swipelistview.setSwipeMode(settings.getSwipeMode());
        swipelistview.setSwipeActionLeft(settings.getSwipeActionLeft());
        swipelistview.setSwipeActionRight(settings.getSwipeActionRight());
        swipelistview.setOffsetLeft(ActivityUtil.convertDpToPixel(activity,settings.getSwipeOffsetLeft()));
        swipelistview.setOffsetRight(ActivityUtil.convertDpToPixel(activity,settings.getSwipeOffsetRight()));
        swipelistview.setAnimationTime(settings.getSwipeAnimationTime());
        swipelistview.setSwipeOpenOnLongPress(settings.isSwipeOpenOnLongPress());
    }

	/**
	 * Fetches subordinates only while subList is empty; otherwise it only rebuilds the list view
	 * from what is already held.
	 */
	public void loadSubData(){
		if(subList == null){
			subList = new ArrayList<Map<String,String>>(1);
		}
		if(subList.isEmpty()){
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
			sub_loading.startAnimation(animation);
            // The count lookup through SQLTransaction runs inside map, before observeOn moves
            // delivery to the main thread.
            HRMResourceCache.getFullUserInfoBySubordinate().map(new Function<List<Map<String, String>>, List<Map<String, String>>>() {
				@Override
                public List<Map<String, String>> apply(List<Map<String, String>> valueRet) {
					for(int i=0;i<valueRet.size();i++){
                        Map<String, String> value = valueRet.get(i);
						value.put("subNum", SQLTransaction.getInstance().getSubNum(value.get("ID")));
					}
					return valueRet;
				}
			    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CommonSubscriber<List<Map<String, String>>>() {
                @Override
                public void onNext(List<Map<String, String>> valueRet) {
                    // A null or empty result leaves subList empty, so the next call fetches again.
                    if(valueRet != null&&!valueRet.isEmpty()){
                        subList.addAll(valueRet);
                    }
                    // Runs even for an empty result, which hides the spinner and shows an empty
                    // list.
                    setSubListViewUploadData();

                }
                @Override
                protected void onFailure(String error, String message) {
                    super.onFailure(error, message);
                    ActivityUtil.DisplayToast(getActivity(), message);
                }
            });
		}else{
			setSubListViewUploadData();
		}
    }
    /**
     * Builds a fresh adapter and a fresh SwipeClickListener over subList each time, so both point
     * at the same full list.
     */
    private void setSubListViewUploadData() {
        sub_search_layout.setVisibility(View.VISIBLE);
        sub_loading.setVisibility(View.GONE);
        sub_loading.setAnimation(null);
        sub_listview.setVisibility(View.VISIBLE);
        subAdatper = new WorkCenterHRSignListAdapter(activity,subList,subList,scopeid);
        subAdatper.setShouldShowChartHint(false);
        sub_listview.setAdapter(subAdatper);
        swipeClickListener = new SwipeClickListener(subList);
        sub_listview.setSwipeListViewListener(swipeClickListener);
    }

	/**
	 * Applies the restored mode now that all views from onCreateView exist.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		changeMode();
	}
	/**
	 * Builds the two-entry popup on first use and reuses it; the arrow points up while it is open
	 * and the dismiss listener turns it back down.
	 */
	@Override
	public boolean doTitle(View v){
		if(this.schedualPop == null){
			 List<WorkCenterBean> schudualContonts = new ArrayList<WorkCenterBean>(1);
		     schudualContonts.add(new WorkCenterBean(getString(R.string.my_sign),true,MY_SIGN));
		     schudualContonts.add(new WorkCenterBean(getString(R.string.subordinate_sign),SUBORDINATE_SIGN));
		     final WorkCenterContionPopAdapter schedualPopAdapter = new WorkCenterContionPopAdapter(activity, schudualContonts);
		     schedualPop = new WorkCenterPopWindow(activity, schedualPopAdapter,R.layout.contion_pop,R.dimen.work_center_top_pop_width);
		     schedualPop.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    		@Override
		    		public void onItemClick(AdapterView<?> parent, View view,
		    				int position, long id) {
		    			// Marks only the tapped entry as selected so the adapter shows a single
		    			// check.
		    			for(int i=0;i<schudualContonts.size();i++){
		    				WorkCenterBean workCenterBean = schudualContonts.get(i);
		    				if(position == i){
		    					workCenterBean.setSelected(true);
		    				}else{
		    					workCenterBean.setSelected(false);
		    				}
		    			}
		    			schedualPopAdapter.notifyDataSetChanged();

                        // The subordinate entry shows the subordinate list and hides the time-mode
                        // sign and toggle buttons; the own entry hides the list, shows them again
                        // and clears operaterId.
                        if(schudualContonts.get(position).getIndex() == SUBORDINATE_SIGN){
                            sub_layout.setVisibility(View.VISIBLE);
                            sign_button_time.setVisibility(View.INVISIBLE);
                            map_time_button_time.setVisibility(View.INVISIBLE);
                            loadSubData();
                        }else{
                            sub_layout.setVisibility(View.GONE);
                            sign_button_time.setVisibility(View.VISIBLE);
                            map_time_button_time.setVisibility(View.VISIBLE);
                            //下属切换回我的
                            setOperaterId("");
                        }

		    			title = schudualContonts.get(position).getName();
	                    titleText.setText(title);
		    			schedualPop.dismiss();
		    		}
		         });

		     schedualPop.setOnDismissListener(new WorkCenterPopWindow.onDismissListener() {
		    		@Override
		    		public void onDismiss() {
		    			setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_down);
		    		}
		         });
		}

		setWorkCenterTitleRightDrawable(R.drawable.navigationbar_arrow_up);
		// Centres the popup under the header: x offset is half the header width minus half the
		// popup width, e.g. 540 - 200 = 340 px for a 1080 px header and a 400 px popup.
		schedualPop.showAsDropDown(cal_head_layout,cal_head_layout.getWidth()/2-getResources().getDimensionPixelSize(R.dimen.work_center_top_pop_width)/2,0);

    	return super.doTitle(v);
	}
	/**
	 * Does nothing when the ID is unchanged; otherwise clears both load flags, reloads only the
	 * view that is showing and resets the range and type filters.
	 */
	private void setOperaterId(String operaterId) {
		if(!this.operaterId.equals(operaterId)){
			this.operaterId = operaterId;
            shouldLoadMapData = false;
            shouldLoadTimeListData = false;
           if(isTimeMode){
               if(ActivityUtil.isNull(this.operaterId)){
                   sign_button_time.setVisibility(View.VISIBLE);
               }else{
                   sign_button_time.setVisibility(View.GONE);
               }
           		list_view.onRefreshStart();
                list_view.onRefresh();
           }else{
               if(ActivityUtil.isNull(this.operaterId)){
                   sign_button_map.setVisibility(View.VISIBLE);
               }else{
                   sign_button_map.setVisibility(View.GONE);
               }
        	   updateMap();
           }

			timeRange = "0";
			signType = "";
		}

	}
	/**
	 * Saves the mode, then swaps list and map visibility; each toggle button gets the image of the
	 * mode it switches to.
	 */
	public void changeMode(){
		EMobileApplication.mPref.edit().putBoolean("isTimeMode", isTimeMode).apply();
		if(isTimeMode){
			top_list.setVisibility(View.VISIBLE);
			list_view.setVisibility(View.VISIBLE);
			bottom_layout.setVisibility(View.GONE);
			sign_button_map.setVisibility(View.GONE);
			map_time_button_map.setVisibility(View.GONE);
			map_time_button_time.setVisibility(View.VISIBLE);
			 //查看下属时隐藏签到按钮
			 if(ActivityUtil.isNull(operaterId)){
	               sign_button_time.setVisibility(View.VISIBLE);
	           }else{
	               sign_button_time.setVisibility(View.GONE);
	           }
			if(language.contains("en")){
				map_time_button_map.setBackgroundResource(R.drawable.map_map_en);
				map_time_button_time.setBackgroundResource(R.drawable.map_map_en);
			}else{
				map_time_button_map.setBackgroundResource(R.drawable.map_map);
				map_time_button_time.setBackgroundResource(R.drawable.map_map);
			}
            // When no refresh has succeeded yet, the last cached first page is shown at once and a
            // refresh is started to replace it.
            if(!shouldLoadTimeListData){
                try {
                    // Any failure while reading or adding the cached page is printed and ignored,
                    // leaving the list as it was.
                    ArrayList<MapTimeBean> listCacheData = (ArrayList<MapTimeBean>) ObjectToFile.readObject("SignListCacheData");
                    listItemList.addAll(listCacheData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter = new MapTimeAdatper(activity, this, listItemList);
                list_view.setAdapter(adapter);
                // No load-more until the refresh callback reports hasnext.
                list_view.setHasNext(false);
                list_view.onRefreshStart();
                list_view.onRefresh();
            }
		}else{
			top_list.setVisibility(View.GONE);
			list_view.setVisibility(View.GONE);
			bottom_layout.setVisibility(View.VISIBLE);
            if(ActivityUtil.isNull(operaterId)){
                sign_button_map.setVisibility(View.VISIBLE);
            }else{
                sign_button_map.setVisibility(View.GONE);
            }
            //地图模式下隐藏时间按钮
			map_time_button_map.setVisibility(View.VISIBLE);
			map_time_button_time.setVisibility(View.GONE);
			sign_button_time.setVisibility(View.GONE);
			// Reloads the map day in map mode unless shouldLoadMapData is set.
			if(!shouldLoadMapData){
	            updateMap();
			}
			if(language.contains("en")){
				map_time_button_map.setBackgroundResource(R.drawable.map_time_en);
				map_time_button_time.setBackgroundResource(R.drawable.map_time_en);
			}else{
				map_time_button_map.setBackgroundResource(R.drawable.map_time);
				map_time_button_time.setBackgroundResource(R.drawable.map_time);
			}

		}
	}
	/**
	 * Registers this fragment for pull-to-refresh, load-more and load-more failures.
	 */
	private void initTimeList() {
		top_list  = findViewById(R.id.top_list);
		list_view = (PullRefreshAndBottomLoadListView)view.findViewById(R.id.list_view);
		list_view.setonRefreshListener(this);
		list_view.setLoadMoreDataListener(this);
		list_view.setLoadMoreDataListenerException(this);
	}

	/**
	 * Returns null when the last response reported no next page; otherwise requests page pageindex
	 * + 1 with the server's page size, e.g. "2" after a first page reported pageindex 1, without
	 * writing the cache.
	 */
	@Override
	public ArrayList loadMoreDatas()
			throws Exception {
		try{
			if(hasnext == 0){
				list_view.setHasNext(false);
				return null;
			}
			list_view.setHasNext(true);
			ArrayList<MapTimeBean> tempList = loadDataFromeServer(""+(pageindex+1), ""+pagesize, false);
			return tempList;
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Loads page 1 off the main thread through EMobileTask, with a progress message and separate
	 * success and failure callbacks.
	 */
	@Override
	public void onRefresh() {
		EMobileTask.doAsyncReturnAsyTask(activity,
				null, getString(R.string.doc_net_request),
				asyncCallableOnFresh(),
				asyncCallbackOnFresh(),
				asyncCallbackExceptionOnFresh());
	}
	private Callable<ArrayList<MapTimeBean>> asyncCallableOnFresh()
	{
		return new Callable<ArrayList<MapTimeBean>>()
				{


			@Override
			public ArrayList<MapTimeBean> call() throws Exception
			{
				// An empty page size leaves the page length to the server; isDelete true allows
				// the cache write.
				ArrayList tempList = loadDataFromeServer("1", "", true);
				return tempList;
			}
				};
	}
	/**
	 * Marks the list as loaded, sets load-more from hasnext and replaces the whole list with the
	 * new page; onRefreshComplete is only called for a non-null result.
	 */
	private Callback<ArrayList<MapTimeBean>> asyncCallbackOnFresh()
	{
		return new Callback<ArrayList<MapTimeBean>>()
				{


			@Override
			public void onCallback(ArrayList<MapTimeBean> result)
			{
			    shouldLoadTimeListData=true;
				if(hasnext == 0){
					list_view.setHasNext(false);
				}else{
					list_view.setHasNext(true);
				}
				if(result!= null){
					listItemList.clear();
					listItemList.addAll(result);
					adapter = new MapTimeAdatper(activity, SignFragment.this, listItemList);
			        list_view.setAdapter(adapter);
			        list_view.onRefreshComplete();
				}
			}
				};
	}
	/**
	 * Ends the refresh indicator and shows the error as a toast.
	 */
	private Callback<Exception> asyncCallbackExceptionOnFresh()
	{
		return new Callback<Exception>()
				{


			@Override
			public void onCallback(Exception result)
			{
		        list_view.onRefreshComplete();
		        ExceptionWorkAndToast.ExceptionToast(activity,result);
			}
				};
	}

	/**
	 * Maps timeRange to a begin time; any other value, including "0" and null, keeps today's
	 * begin, and "4" sends an empty string for no lower bound.
	 */
	private String getListBeginTime(){
		//　timeRange 0:当天 1：本周 2：本月 3:自定义  4：不限
		String listBeginTime = CalUtil.getTodayBeginTime();
		if("1".equals(timeRange)){
			listBeginTime = CalUtil.getPreWeekBeginTime();
		}else if("2".equals(timeRange)){
			listBeginTime = CalUtil.getPreMonthTime();
		}else if("3".equals(timeRange)){
			listBeginTime = listCustomBeginTime;
		}else if("4".equals(timeRange)){
			listBeginTime = "";
		}
		return listBeginTime;

	}
	/**
	 * Same mapping as getListBeginTime, for the end of the range; "4" gives an empty end.
	 */
	private String getListEndTime(){
		//　timeRange 0:当天 1：本周 2：本月 3:自定义 4：不限
		String listEndTime = CalUtil.getTodayEndTime();
		if("1".equals(timeRange)){
			listEndTime = CalUtil.getPreWeekEndTime();
		}else if("2".equals(timeRange)){
			listEndTime = CalUtil.getEndMonthTime();
		}else if("3".equals(timeRange)){
			listEndTime = listCustomEndTime;
		}else if("4".equals(timeRange)){
			listEndTime = "";
		}
		return listEndTime;

	}

	/**
	 * Fetches one page and builds a MapTimeBean per entry; it also overwrites pagesize, hasnext
	 * and pageindex from the response, which loadMoreDatas and the refresh callback read later.
	 */
	protected ArrayList<MapTimeBean> loadDataFromeServer(String pageNo, String pageSize,
			boolean isDelete) throws Exception {
		ArrayList<MapTimeBean> tempList = new ArrayList<MapTimeBean>();
		try {
			String moduleType="17";
		    String _userID=scopeid;
			JSONObject record = EMobileHttpClientData.getSignList(moduleType,_userID,pageNo,pageSize,getListBeginTime(),getListEndTime(),operaterId,signType);
			 // NumberUtils.toInt gives 0 for a missing or non-numeric value, so a response without
			 // "ishavenext" ends paging.
			 pagesize = NumberUtils.toInt(ActivityUtil.getDataFromJson(record, "pagesize"));
			 hasnext = NumberUtils.toInt(ActivityUtil.getDataFromJson(record, "ishavenext"));
			 pageindex = NumberUtils.toInt(ActivityUtil.getDataFromJson(record, "pageindex"));
			 JSONArray jsonArray= ActivityUtil.getArrDataFromJson(record, "list");
			 for(int i=0;i<jsonArray.length();i++){
				  MapTimeBean bean = new MapTimeBean();
				  JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				  bean.operateDate = ActivityUtil.getDataFromJson(jsonObject, "operateDate");
				  bean.operateTime = ActivityUtil.getDataFromJson(jsonObject, "operateTime");
				  bean.latitude = ActivityUtil.getDataFromJson(jsonObject, "latitude");
				  bean.longitude = ActivityUtil.getDataFromJson(jsonObject, "longitude");
				  bean.address = ActivityUtil.getDataFromJson(jsonObject, "address");
				  bean.remark = ActivityUtil.getDataFromJson(jsonObject, "remark");
				  // Entries whose operateType.type is anything other than "mobile_sign" are
				  // flagged isAttendanceSign.
				  String type = ActivityUtil.getDataFromJson(jsonObject.getJSONObject("operateType"), "type");
				  if(!"mobile_sign".equals(type)){
					  bean.isAttendanceSign = true;//由上班，下班判断
				  }
					// A comma list such as "a,b" becomes the list ["a", "b"]; a null or empty
					// value leaves urls unset.
					String urlsStr = ActivityUtil.getDataFromJson(jsonObject, "attachmentIds");
					if(!ActivityUtil.isNull(urlsStr)){
						String[] urls = urlsStr.split(",");
						List<String> urlList = new ArrayList<String>();
						for(int j = 0;j<urls.length;j++){
							urlList.add(urls[j]);
						}
						bean.urls = urlList;
					}
				  tempList.add(bean);
			 }
			// Only a first-page refresh of own records is cached, and only when it has entries, so
			// an empty result keeps the previous cached page for changeMode.
			if(isDelete && ActivityUtil.isNull(operaterId)){
				 if(!tempList.isEmpty()){
					 ObjectToFile.writeObject(tempList, "SignListCacheData");
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return tempList;
	}

	/**
	 * mapView.onCreate must receive the saved state before init calls getMap.
	 */
	private void initMapView(Bundle savedInstanceState ) {
		bottom_layout= findViewById(io.rong.imkit.R.id.bottom_layout);
		curlatLonPoint = new LatLng(31.173180,121.475163);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
    }

	/**
	 * Clears the bottom panel, then loads the selected day's marks on a background thread and
	 * redraws markers and the address pager in either outcome.
	 */
	private void updateMap() {
		updateBottomMes(null);
		final List<SignMark> loadedMarks = new ArrayList<SignMark>();
		EMobileTask.doAsyncReturnAsyTask(activity, null,
				getString(R.string.doc_net_request), new Callable<JSONObject>() {
					@Override
					public JSONObject call() throws Exception {
						String moduleType="17";
					    String _userID=scopeid;
					    // The key combines operaterId with the begin and end times after
					    // ActivityUtil.getEnglishOrNomberForString, so each person and day has its
					    // own entry.
					    String cacheKey = "SignMapCacheData_"+operaterId+"_"+ActivityUtil.getEnglishOrNomberForString(mapBeginTime)+"_"+ActivityUtil.getEnglishOrNomberForString(mapEndTiem);
					    JSONObject jObject = null;
						String json = (String)ObjectToFile.readObject(cacheKey);
						boolean isFetchFromNet = true;
						// The first map load waits 1000 ms before reading; later cache hits wait
						// 200 ms.
						if(isFirstOpenMap){
							Thread.sleep(1000);
							isFirstOpenMap = false;
						}
						// The cache is used only for a day before today; hasNextDayMapData is
						// false for today, so today's window is always fetched and never written
						// to the cache.
						if(json == null||ActivityUtil.isNull(json)||!hasNextDayMapData()){
							 // Page "0" and size "0" with an empty sign type; the whole response
							 // "list" is read below.
							 jObject = EMobileHttpClientData.getSignList(moduleType,_userID,"0","0",mapBeginTime,mapEndTiem,operaterId,"");
						}else{
							jObject = new JSONObject(json);
							isFetchFromNet = false;
							Thread.sleep(200);
						}
						if(isFetchFromNet){
							if(jObject != null&&!ActivityUtil.isNull(jObject.toString())&&hasNextDayMapData()){
								ObjectToFile.writeObject(jObject.toString(),cacheKey);
							}
						}
						// The marks are collected into loadedMarks here and handed to latLngList
						// in the success callback, where drawSign and AddressAdapter read it. The
						// callable returns null, so the marks reach the UI only through that field.
						JSONArray jsonArray= ActivityUtil.getArrDataFromJson(jObject, "list");
						// A missing or non-numeric coordinate makes Double.parseDouble throw,
						// which ends this load before latLngList is replaced.
						for(int i=0;i<jsonArray.length();i++){
							 JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							 double latitude = Double.parseDouble(ActivityUtil.getDataFromJson(jsonObject, "latitude"));
							 double longitude = Double.parseDouble(ActivityUtil.getDataFromJson(jsonObject, "longitude"));
							 SignMark single = new SignMark();
							 single.lat = new LatLng(latitude, longitude);
							 single.address = ActivityUtil.getDataFromJson(jsonObject, "address");
							 single.remark = ActivityUtil.getDataFromJson(jsonObject, "remark");
							 single.operateTime = ActivityUtil.getDataFromJson(jsonObject, "operateTime");
							 single.operateDate = ActivityUtil.getDataFromJson(jsonObject, "operateDate");
							 single.attachmentIds = ActivityUtil.getDataFromJson(jsonObject, "attachmentIds");
							 loadedMarks.add(single);

						}

						// Cleared even after a successful load, so changeMode calls updateMap
						// again on the next switch to the map.
						shouldLoadMapData = false;
						return null;
					}

				}, new Callback<JSONObject>() {
					// Replaces the marks, clears the selection and draws; the pager listener is
					// off while the adapter is swapped, and the pager jumps to the mark drawSign
					// matched against listClickAddLatitude and listClickAddlongitude, if any.
					@Override
					public void onCallback(JSONObject result) {
						latLngList = loadedMarks;
						currSelectMarkIndex = -1;
						drawSign(zoomRatio);
						addressAdapter = null;
						shouldResponsePagerChangedListener = false;
						addressAdapter = new AddressAdapter();
						address_pager.setAdapter(addressAdapter);
						if(currSelectMarkIndex != -1){
							address_pager.setCurrentItem(currSelectMarkIndex);
						}
						shouldResponsePagerChangedListener= true;
					}
				}, new Callback<Exception>() {
					// Keeps the previous latLngList, redraws it and rebuilds the pager the same
					// way, then reports the error.
					@Override
					public void onCallback(Exception result) {
						currSelectMarkIndex = -1;
						drawSign(zoomRatio);
						addressAdapter = null;
						shouldResponsePagerChangedListener = false;
						addressAdapter = new AddressAdapter();
						address_pager.setAdapter(addressAdapter);
						if(currSelectMarkIndex != -1){
							address_pager.setCurrentItem(currSelectMarkIndex);
						}
						shouldResponsePagerChangedListener= true;
						ExceptionWorkAndToast.ExceptionToast(activity, result);

					}
				}, false, true);

	}
	/**
	 * One single-line TextView per mark showing its address; the page count follows latLngList, so
	 * a new adapter is set whenever the list is replaced.
	 */
	class AddressAdapter extends PagerAdapter{
		 @Override
         public int getCount() {
			 if(latLngList != null){
				 return latLngList.size();
			 }
			 return 0;
         }

		 @Override
         public boolean isViewFromObject(View view, Object object) {
             return view == object;
         }


         @Override
         public void destroyItem(View container, int position, Object object)
         {
             ((ViewPager)container).removeView((View)object);
         }


         /**
          * Creates the page view and adds it to the pager; the same view is returned as the key
          * that isViewFromObject compares and destroyItem removes.
          */
         @Override
         public Object instantiateItem(View container, int position)
         {
             TextView textView = new TextView(activity);
             textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
             textView.setTextColor(getResources().getColor(R.color.search_grey));
             textView.setGravity(Gravity.BOTTOM);
             textView.setTextSize(17);
             textView.setSingleLine(true);
             if(latLngList!= null){
            	 textView.setText(latLngList.get(position).address);
             }
             ViewGroup.LayoutParams params = new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             ((ViewPager)container).addView(textView, params);
             return textView;
         }
	}
	/**
	 * Turns the inflated mapview TextView, showing the 1-based index, into the marker icon; a
	 * highlighted mark gets the yellow background, becomes currMark and fills the bottom panel.
	 */
	private void addMarker(SignMark signMark,boolean isHighlight) {
			TextView textView = (TextView)View.inflate(activity, R.layout.mapview, null);
			textView.setText(signMark.index);
			if(isHighlight){
				textView.setBackgroundResource(R.drawable.map_yellow);
			}
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(textView);
		    Marker marker = aMap.addMarker(new MarkerOptions()
		                .title(signMark.index)
		                .position(signMark.lat)
		                .icon(bitmap)
		        		.perspective(true)
		        		.draggable(true)
		                );
		    if(isHighlight){
		    	currMark = marker;
		    	updateBottomMes(signMark);
		    }
	}
	/**
	 * Clears every overlay and, when marks exist, draws a line through them, adds a numbered
	 * marker for each and moves the camera to the selected or last mark; an empty list leaves the
	 * map blank.
	 */
	private void drawSign(float zoomRadio) {
			aMap.clear();
			if(latLngList != null&&!latLngList.isEmpty())
			{
				// This first move uses the zoomRatio field and reports to onFinish and onCancel;
				// the final move in toMyLocation uses the zoomRadio argument.
				aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngList.get(0).lat, zoomRatio,0, 0)),
						1000, SignFragment.this);
					if(latLngList.size() >1){
						PolylineOptions polylineOptions = new PolylineOptions();
						 double temp = 0;
						 double temp1 = 0;
						for (SignMark llp : latLngList) {
							// Skips a point equal to the one before it, e.g. marks A, A, B give
							// the line A, B; since the comparison starts from 0,0, a first point
							// at exactly 0,0 is skipped too.
							if(!(llp.lat.latitude == temp&&llp.lat.longitude == temp1)){
								polylineOptions.add(llp.lat);
							}
							temp = llp.lat.latitude;
							temp1 = llp.lat.longitude;
						}
				        // If the blue color resource cannot be read, the same line settings are
				        // applied with a literal hex color instead.
				        try{
        					polylineOptions
        					.width(7)
        					.setDottedLine(false)
        					.geodesic(true)
        					.color(getResources().getColor(R.color.blue));
				        }catch(Exception e){
                            polylineOptions
                            .width(7)
                            .setDottedLine(false)
                            .geodesic(true)
                            .color(Color.parseColor("#017afd"));
				        }
				        // The line is drawn only with at least two kept points; marks A, A keep
				        // one point and draw no line.
				        if(polylineOptions.getPoints() != null && polylineOptions.getPoints().size()>1){
				        	aMap.addPolyline(polylineOptions);
				        }
					}
					for(int i=0;i<latLngList.size();i++){
						SignMark signMark = latLngList.get(i);
						// The 1-based index is stored on the mark so addMarker can use it as text
						// and title, and onMarkerClick parses it back.
						signMark.index = (i+1)+"";
                        // With no selection, the first mark whose coordinates equal
                        // listClickAddLatitude and listClickAddlongitude is highlighted and
                        // selected; later marks then go through the else branch, so at most one is
                        // highlighted.
                        if(currSelectMarkIndex == -1){
                            if(listClickAddLatitude == signMark.lat.latitude && listClickAddlongitude == signMark.lat.longitude){
                                this.addMarker(signMark, true);
                                currSelectMarkIndex = i;
                            }else{
                                this.addMarker(signMark, false);
                            }

                        }else{
                            if(currSelectMarkIndex==i){
                                this.addMarker(signMark, true);
                            }else{
                                this.addMarker(signMark, false);
                            }
                        }
					}
					//其他界面跳转过来之后要置为0
					listClickAddLatitude = 0;
                	listClickAddlongitude = 0;
                    // With no selection the camera goes to the last mark; otherwise to the
                    // selected mark when its index is in range.
                    if(currSelectMarkIndex==-1&&!latLngList.isEmpty()){
                    	curlatLonPoint = latLngList.get(latLngList.size()-1).lat;
                    }else if(currSelectMarkIndex >= 0&&currSelectMarkIndex < latLngList.size()){
                    	curlatLonPoint = latLngList.get(currSelectMarkIndex).lat;
                    }
					toMyLocation(curlatLonPoint, zoomRadio);
			}
	}
	/**
	 * A null mark hides the panel and clears its texts; the mark is kept in currSignMark so a tap
	 * on the remark opens its details.
	 */
	private void updateBottomMes(SignMark signMark){
		if(signMark == null){
			bottom_layout.setVisibility(View.GONE);
			bottom_text_index.setText("");
			map_bottom_time.setText("");
			map_bottom__text.setText("");
		}else{
			bottom_layout.setVisibility(View.VISIBLE);
			bottom_text_index.setText(signMark.index);
			map_bottom_time.setText(signMark.operateTime);
			map_bottom__text.setText(signMark.remark);
		}
		currSignMark= signMark;
	}

	/**
	 * Looks inside the inflated fragment layout, so it only works after onCreateView has set view.
	 */
	private View findViewById(int id){
		return view.findViewById(id);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Runs setup only once, while aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			geocoderSearch = new GeocodeSearch(activity);
			geocoderSearch.setOnGeocodeSearchListener(this);
			setUpMap();
		}
	}

	/**
	 * Registers this fragment as marker-click, camera, location-source and info-window handler,
	 * makes the accuracy circle transparent and hides the built-in zoom and locate buttons.
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);
		// 自定义系统定位小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setOnCameraChangeListener(this);
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
		aMap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		aMap.setInfoWindowAdapter(this);
	}

	/**
	 * Forwards lifecycle calls to the MapView, as the map SDK requires.
	 */
	@Override
	 public void onResume()
	 {
	  super.onResume();
	  if( mapView!=null )
	  {
	   mapView.onResume();
	  }
	 }
	 @Override
	 public void onPause()
	 {
	  super.onPause();
	  if( mapView!=null )
	  {
	   mapView.onPause();
	   // Clearing mListener stops location fixes from reaching the map while paused.
	   this.deactivate();
	  }
	 }

	 /**
	  * 方法必须重写
	  */
	 @Override
	 public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  if( mapView!=null )
	  {
	   mapView.onSaveInstanceState(outState);
	  }
	 }
	 /**
	  * 方法必须重写
	  */
	 @Override
	 public void onDestroy() {
	  super.onDestroy();
	  if( mapView!=null )
	  {
	   mapView.onDestroy();
	  }
	  // Nulled so later lifecycle forwarding skips the destroyed map.
	  mapView=null;
	 }


	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Takes the centre where the camera stopped and asks for its address.
		pickedLatLonPoint = new LatLonPoint(position.target.latitude,
				position.target.longitude);
		VisibleRegion vRegion = aMap.getProjection().getVisibleRegion();
		LatLngBounds bounds = vRegion.latLngBounds;
		bounds.contains(curlatLonPoint);
		getAddress(pickedLatLonPoint);

	}
	/**
	 * Sends an asynchronous reverse-geocode request for a 200 m radius in AMAP coordinates; the
	 * answer comes back in onRegeocodeSearched.
	 */
	public void getAddress(LatLonPoint latLonPoint) {

		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);

		geocoderSearch.getFromLocationAsyn(query);
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}
	@Override
	public void onCameraChange(CameraPosition position) {
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes reach the map only between activate and deactivate; each fix updates
		// curlatLonPoint.
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);
			curlatLonPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			if(isFirstGetLocal){
				isFirstGetLocal = false;
				toMyLocation(curlatLonPoint, zoomRatio);
			}

		}
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this when its location layer is enabled; the listener is kept so
		// onLocationChanged can feed it fixes.
		mListener = listener;

	}
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
	}
	/**
	 * Only reports problems: rCode 0 without a formatted address shows no_result, rCode 27 shows
	 * network_error, and a found address shows nothing.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		try
		{
			if (rCode == 0)
			{
				if ((result == null) || (result.getRegeocodeAddress() == null) ||  (result.getRegeocodeAddress().getFormatAddress() == null)){
					{
						// isAdded guards the resource lookup, since the answer may arrive after
						// the fragment is detached.
						if(isAdded()){
						    Toast.makeText(activity, getResources().getString(R.string.no_result),
							Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else if (rCode == 27)
			{
				if(isAdded()){
				    Toast.makeText(activity, getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the one-item menu popup on first use and reuses it; its single entry closes the popup
	 * and opens MapPreferencesActivity.
	 */
	private void showMenuPop() {

		if(menPop == null){
			View popView = View.inflate(activity, R.layout.menu_layout, null);
			ListView listView = (ListView) popView.findViewById(R.id.listview);
			//计算ListHiew高度，注意不要添加headview 和footview 否则影响高度
			int height = getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_item_height)+getResources().getDimensionPixelSize(R.dimen.my_fragment_arrow_height);
			List<WorkCenterMenuBean> listData = new ArrayList<WorkCenterMenuBean>(1);
			WorkCenterMenuBean menuKqPunch = new WorkCenterMenuBean();
			menuKqPunch.setId(100);
			menuKqPunch.setTitle(getString(R.string.preferences));
			menuKqPunch.setIcon(R.drawable.attention);
			listData.add(menuKqPunch);
			MenuWorkAdapter menuWorkAdapter = new MenuWorkAdapter(activity, listData);
			listView.setAdapter(menuWorkAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if(menPop != null){
						menPop.dismiss();
					}
					Intent intent = new Intent(activity,MapPreferencesActivity.class);
					activity.startActivity(intent);
				}
			});
			menPop = new PopupWindow(popView, getResources().getDimensionPixelSize(R.dimen.my_fragment_pop_width), height,true);
	       // 设置PopupWindow外部区域是否可触摸
			menPop.setOutsideTouchable(false);
			menPop.setBackgroundDrawable(new BitmapDrawable());
		}
		// Shows the popup under the menu icon, shifted up by create_offset_heith.
		int offset = getResources().getDimensionPixelSize(R.dimen.create_offset_heith);
		menPop.showAsDropDown(menu, 0, -offset);
	}


	/**
	 * Routes every registered click; the date title and both day arrows act only in map mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout:
			showMenuPop();
			break;
		case R.id.advanced_search:
			// Passes the current filter, and the result comes back to onActivityResult under
			// MapAdvancedActivity.requestCode.
			Intent advancedIntent = new Intent(activity,MapAdvancedActivity.class);
			advancedIntent.putExtra("timeRange", timeRange);
			advancedIntent.putExtra("listCustomBeginTime", listCustomBeginTime);
			advancedIntent.putExtra("listCustomEndTime", listCustomEndTime);
			advancedIntent.putExtra("signType", signType);
			startActivityForResult(advancedIntent, MapAdvancedActivity.requestCode);
			break;
		case R.id.map_bottom__text:
			if(currSignMark == null)
				break;
			Intent intent = new Intent(activity,MapMarkDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("address", currSignMark.address);
			// The detail screen gets date and time joined with a space.
			intent.putExtra("time",currSignMark.operateDate + " "+currSignMark.operateTime);
			intent.putExtra("attachmentIds", currSignMark.attachmentIds);
			intent.putExtra("remark", currSignMark.remark);
			startActivity(intent);
			break;
		case com.lorsalin.error.R.id.title:
			doTitle(v);
			break;
		case R.id.top_back:
			if(activity != null){
				activity.finish();
			}
			break;
		case R.id.map_date_title:
			//添加日期选择
			if(!isTimeMode){
				selectDate(map_date_title);
			}
			break;
		case R.id.setmylocation:
			toMyLocation(curlatLonPoint,zoomRatio);
		 break;
		case R.id.sign_button_time:
		case R.id.sign_button_map:
			// Both sign buttons open the same sign screen under request code 999, which
			// onActivityResult checks.
			Intent intent2 = new Intent(activity,PickOrShowMapActvity.class);
			intent2.putExtra("isForSign", true);
			intent2.putExtra("isFromMapSign", true);
			intent2.putExtra("scopeid",scopeid);
			intent2.putExtra("title",activity.getString(R.string.business_sign));
			startActivityForResult(intent2, 999);
			break;
		case R.id.map_time_button_time:
		case R.id.map_time_button_map:
			// Flips the mode and lets changeMode persist and apply it.
			isTimeMode = isTimeMode ? false : true;
			changeMode();
			break;
		case R.id.pre_day:
			if(!isTimeMode){
				selectPreOrNext(R.id.pre_day);
			}
			break;
		case R.id.next_day:
			// The next-day arrow works only while the selected day is before today.
			if(!isTimeMode&&hasNextDayMapData()){
				selectPreOrNext(R.id.next_day);
			}
			break;
		default:
			break;

		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen changes nothing.
		if(Activity.RESULT_OK == resultCode){
			// After a new sign both flags are cleared; the list refreshes, while the map reloads
			// only when today is shown, since past days are not refetched here.
			if(requestCode == 999 ){
                shouldLoadMapData = false;
                shouldLoadTimeListData = false;
                if(isTimeMode){
                	list_view.onRefreshStart();
                    list_view.onRefresh();
                }else{
                	if(!hasNextDayMapData()){
                		updateMap();
                	}
                }

			}else if(requestCode == MapAdvancedActivity.requestCode&&data != null){
				timeRange = data.getStringExtra("timeRange");
				listCustomBeginTime = data.getStringExtra("listCustomBeginTime");
				listCustomEndTime = data.getStringExtra("listCustomEndTime");
				signType = data.getStringExtra("signType");
                if(isTimeMode){
                	list_view.onRefreshStart();
                    list_view.onRefresh();
                }
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Moves the map date by one day through Calendar.add, which rolls months and years, e.g. back
	 * from the 1st gives the last day of the previous month; it then resets the window and
	 * reloads.
	 */
	private void selectPreOrNext(int preOrNext) {
		Calendar now = Calendar.getInstance();
		now.set(dateArr[0], dateArr[1]-1, dateArr[2]);
		if(preOrNext == R.id.pre_day){
			now.add(Calendar.DAY_OF_YEAR, -1);
		}else if(preOrNext == R.id.next_day){
			now.add(Calendar.DAY_OF_YEAR, 1);
		}
		setDateArrFromCal(now);
		map_date_title.setText(getDateString());
		updateNextImage();
		//更新开始时间和结束时间
		mapBeginTime = CalUtil.getTimeStr(dateArr,new int[]{0,0,0});
		mapEndTiem = CalUtil.getTimeStr(dateArr,new int[]{23,59,59});
		updateMap();

	}

	/**
	 * Shows the active arrow only when a next day is allowed.
	 */
	private void updateNextImage(){
		if(hasNextDayMapData()){
			next_day.setImageResource(R.drawable.map_right);
		}else{
			next_day.setImageResource(R.drawable.map_right_undo);
		}
	}

	/**
	 * Stores month + 1 because Calendar months start at 0.
	 */
	private void setDateArrFromCal(Calendar now) {
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		dateArr[0] = (year);
		dateArr[1] = (month+1);
		dateArr[2] = (day);
	}

	/**
	 * Compares tomorrow with the selected day plus one; they match only when the selected day is
	 * today, so this returns false for today and true for any other day.
	 */
	private boolean hasNextDayMapData(){
		//选中日期不是今天时返回true，否则返回false
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_YEAR, 1);
		int yearCur = now.get(Calendar.YEAR);
		int monthCur = now.get(Calendar.MONTH);
		int dayCur = now.get(Calendar.DAY_OF_MONTH);
		Calendar normalCalendar = (Calendar) now.clone();
		normalCalendar.set(Calendar.YEAR, dateArr[0]);
		normalCalendar.set(Calendar.MONTH, dateArr[1]-1);
		// A lenient Calendar rolls day + 1 past month end, e.g. the last day of a month becomes
		// the first of the next.
		normalCalendar.set(Calendar.DAY_OF_MONTH, dateArr[2]+1);
		int yearNormal = normalCalendar.get(Calendar.YEAR);
		int monthNormal = normalCalendar.get(Calendar.MONTH);
		int dayNormal = normalCalendar.get(Calendar.DAY_OF_MONTH);
		return yearCur != yearNormal||monthCur != monthNormal||dayCur != dayNormal;
	}
	/**
	 * Opens the picker on the selected date; a day after today is rejected with a toast, otherwise
	 * the window is set to that whole day and the map reloads.
	 */
	private void selectDate(final TextView dateText) {
		try
		{
			Calendar calendar = Calendar.getInstance();
			// Today's fields are taken when the dialog opens and used to reject later dates.
			final int yearCur = calendar.get(Calendar.YEAR);
			final int monthOfYearCur = calendar.get(Calendar.MONTH);
			final int dayOfMonthCur = calendar.get(Calendar.DAY_OF_MONTH);
			calendar.set(dateArr[0], dateArr[1]-1, dateArr[2]);
			//利用系统提供的组件 ---日期选择控件
			DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if(isBeyongToday(yearCur, monthOfYearCur, dayOfMonthCur, year, monthOfYear, dayOfMonth)){
								ActivityUtil.DisplayToast(activity, getString(R.string.out_of_date));
							}else{
								dateArr[0] = year;
								dateArr[1] = (monthOfYear+1);
								dateArr[2] = dayOfMonth;
								mapBeginTime = CalUtil.getTimeStr(dateArr,new int[]{0,0,0});
								mapEndTiem = CalUtil.getTimeStr(dateArr,new int[]{23,59,59});
								dateText.setText(getDateString());
								updateNextImage();
								updateMap();
							}
						}		//传入一个日期用来显示
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
			calendar.get(Calendar.DAY_OF_MONTH));
			//弹出对话框
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the today string when dateArr is today, otherwise year-month-day with two-digit
	 * month and day, e.g. month 3 and day 5 give "-03-05".
	 */
	public String getDateString(){
		try
		{
			Calendar calendar = Calendar.getInstance();
			int yearCur = calendar.get(Calendar.YEAR);
			int monthOfYearCur = calendar.get(Calendar.MONTH);
			int dayOfMonthCur = calendar.get(Calendar.DAY_OF_MONTH);
			if(dateArr[0] == yearCur&&dateArr[1] == (monthOfYearCur+1)&&dateArr[2] == dayOfMonthCur){
				return getString(R.string.today);
			}else{
				String result = dateArr[0]+"";
				if(dateArr[1]< 10){
					result += "-0"+dateArr[1];
				}else{
					result += "-"+dateArr[1];
				}
				if(dateArr[2]< 10){
					result += "-0"+dateArr[2];
				}else{
					result += "-"+dateArr[2];
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}


	/**
	 * 转动地图至当前位置
	 */
	private void toMyLocation(LatLng latlng,float zoomRadio) {
		aMap.setMyLocationEnabled(true);
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, zoomRadio,0, 0)),
				1000, null);

	}

	/**
	 * Returns an empty transparent view, so no visible info content appears.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View view = new View(activity);
		view.setBackgroundColor(getResources().getColor(R.color.transparent));
		return view;
	}
	@Override
	public View getInfoWindow(Marker marker) {
		//没有信息窗口的体现，但要覆盖掉 infowindow的点击事件
		return null;
	}
	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		shouldResponsePagerChangedListener = false;
		currSelectMarkIndex = NumberUtils.toInt(marker.getTitle(),1)-1;
		address_pager.setCurrentItem(currSelectMarkIndex);
		if(latLngList != null&&!latLngList.isEmpty()){
			SignMark signMark = latLngList.get(currSelectMarkIndex);
			updateBottomMes(signMark);
			curlatLonPoint = signMark.lat;
		}
		if(currMark != null){
			TextView textView = (TextView)View.inflate(activity, R.layout.mapview, null);
			textView.setText(currMark.getTitle());
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(textView);
			currMark.setIcon(bitmap);
		}
		TextView textView = (TextView)View.inflate(activity, R.layout.mapview, null);
		textView.setBackgroundResource(R.drawable.map_yellow);
		textView.setText(marker.getTitle());
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(textView);
		marker.setIcon(bitmap);
		currMark = marker;
		shouldResponsePagerChangedListener = true;
		return false;
	}

	/**
	 * drawSign passes this fragment as the animation callback, so the progress dialog is dismissed
	 * when the camera move ends or is cancelled.
	 */
	@Override
	public void onFinish() {
		((BaseActivity)activity).dismissProgrssDialog();
	}

	@Override
	public void onCancel() {
		((BaseActivity)activity).dismissProgrssDialog();
	}

    /**
     * Opens the tapped subordinate's records; datas is swapped by setDatas while searching so
     * positions match the rows shown.
     */
    class SwipeClickListener extends BaseSwipeListViewListener {

        private ArrayList<Map<String, String>> datas = new ArrayList<Map<String,String>>(1);

        public SwipeClickListener(ArrayList<Map<String,String>> datas){

            this.datas = datas;
        }

        @Override
        public void onClickFrontView(int position) {

        	// Positions are shifted down by one before indexing; a result outside datas, such as
        	// from position 0, is ignored.
        	position=position-1;

        	if(position<0 || position>=datas.size()){
        		return ;
        	}

        	Map<String, String> map = datas.get(position);

        	Intent intent = new Intent(activity,SignActivity.class);
			intent.putExtra("moduleid",moduleid);
			intent.putExtra("scopeid",scopeid);
			// The new screen gets the person's name plus the s_sign suffix as title and their ID
			// as operaterId.
			intent.putExtra("title",map.get("Name")+activity.getString(R.string.s_sign));
			intent.putExtra("operaterId", map.get("ID"));
			startActivity(intent);
        }


        public void setDatas(ArrayList<Map<String, String>> datas) {
            this.datas = datas;
        }
    }
	/**
	 * Non-blank text shows the subList entries from ActivityUtil.filterByKeyContact; blank text
	 * restores the full list, and the click listener gets the same list as the adapter.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 if (s != null&&s.toString().trim().length() > 0) {
	        	ArrayList<Map<String, String>> contactList = new ArrayList<Map<String, String>>();
	        	contactList = ActivityUtil.filterByKeyContact(s.toString(),subList);
			    if(swipeClickListener != null){
			    	swipeClickListener.setDatas(contactList);
			    }
			    subAdatper = new WorkCenterHRSignListAdapter(activity, contactList,contactList,scopeid);
	        }else {
	        	subAdatper = new WorkCenterHRSignListAdapter(activity, subList,subList,scopeid);
	        	if(swipeClickListener != null){
	        		swipeClickListener.setDatas(subList);
			    }
	        }
		  sub_listview.setAdapter(subAdatper);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}
	@Override
	public void afterTextChanged(Editable s) {

	}
	/**
	 * Shows a load-more failure as a toast.
	 */
	@Override
	public void moreDataException(Exception e) {
		 ExceptionWorkAndToast.ExceptionToast(activity,e);
	}

	/**
	 * Compares year, then month, then day; true only when the picked date is after today, e.g.
	 * same year with picked month 4 against current month 3; both months use Calendar's 0-based
	 * count.
	 */
	private boolean isBeyongToday(int yearCur,
			int monthOfYearCur, int dayOfMonthCur, int year,
			int monthOfYear, int dayOfMonth) {
		if(yearCur < year){
			return true;
		}else if(yearCur == year){
			if(monthOfYearCur<monthOfYear){
				return true;
			}else if(monthOfYearCur == monthOfYear){
				if(dayOfMonthCur<dayOfMonth){
					return true;
				}
			}
		}
		return false;
	}
}
