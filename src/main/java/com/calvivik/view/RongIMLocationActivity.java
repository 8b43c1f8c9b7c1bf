/*
 * Shows a map point from a chat message, or lets the user pick a point to return, and the
 * launching intent chooses which. With a LocationMessage extra, the map centres on the message's
 * point with a marker, and the send button offers navigation in an external map app. Without one,
 * each map move reverse-geocodes the centre, which sets the current address and starts a
 * web-service query that fills a nearby-places list, and a keyword search fills a second, paged
 * list. Send then returns the map centre either as result extras or as a new LocationMessage. With
 * isSelectedMode set, the map is hidden, and a LocationUtil fix plus the same nearby query fill
 * the list, retried on connectivity changes; the flags isLocalGetLoading, isLocalGetSuccessed and
 * shouldLoadList and the shared lists pioDatas and searchDatas coordinate these asynchronous
 * callbacks.
 */
package com.calvivik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.calvivik.view.adapter.SwipeBaseAdapter;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.SheetItem;
import com.calvivik.view.listener.OnSheetMyItemClickListner;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.LocationUtil;
import com.calvivik.view.widget.IosDialog;
import com.calvivik.view.widget.PullRefreshAndBottomLoadListView;

import io.rong.message.LocationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the camera, location, location-source, geocode, click and info-window callbacks
 * itself, so the map and SDK objects it creates call straight back into these methods.
 */
@SuppressWarnings("deprecation")
public class RongIMLocationActivity extends BaseActivity implements AMap.OnCameraChangeListener, AMapLocationListener, LocationSource,
		GeocodeSearch.OnGeocodeSearchListener, OnClickListener, AMap.InfoWindowAdapter {

	private MapView mapView;/*地图控件*/
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	/**
	 * Only used to delay enabling the location layer in setUpMap.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Starts at a fixed default set in onCreate and is replaced by each fix or by a tapped nearby
	 * or search row; selected-mode send returns it and toMyLocation centres the camera on it.
	 */
	private LatLng curlatLonPoint;//当前位置的经纬度,是定位获取到的经纬度
	/**
	 * Set only in view mode from the message, then used in setUpMap for the first camera position
	 * and the marker.
	 */
	private LatLng pickedLatLng;//消息中带的经纬度
	/**
	 * Makes onLocationChanged save and move to only the first fix; later fixes from the 60-second
	 * interval update curlatLonPoint without moving the camera.
	 */
	private boolean isFirstGetLocal = true;// 记录是否是第一次获取位置信息
	private int zoomRatio = 16;// 地图默认缩放级别

	private AMapLocationClientOption mLocationOption;//使用AMapLocationClientOption对象，可以对定位的参数进行定制。（定制单次定位或多次定位等）
	/**
	 * Built from reverse geocoding or, in selected mode, from the fix; it is prefixed to
	 * nearby-row snippets and compared in loadListDatas to drop places that repeat the current
	 * address.
	 */
	private String addressHead;/*记录当前位置的地址头 特指在哪个城市 ，位置是 ***市******区    这种形式，*/
	private AMapLocationClient mlocationClient;
	/**
	 * Non-null only between activate and deactivate, so onLocationChanged ignores fixes while the
	 * activity is paused.
	 */
	private OnLocationChangedListener mListener;

	/**
	 * Centre of the map after the last camera move; the send branches outside selected mode read
	 * their coordinates from it.
	 */
	private LatLonPoint pickedLatLonPoint;
	private String positionAddr;
	private ImageView myLocationBtn;

	private ListView pois_list;//周边的位置列表
	private View send;
	private View search_layout;//搜索栏
	private EditText condition_text;
	/**
	 * Nearby-places rows; row 0 is the current position, and PoiItem's indoor-map flag is reused
	 * as the row's checked mark, which a tap moves to exactly one row.
	 */
	private List<PoiItem> pioDatas = new ArrayList<PoiItem>();//属性页需要 的 用来展示周边位置信息的 一个列表
	private PiosAdatper poiAdapter;
	private String currAddress;//当前选中位置的地址
	private View load_view;
	/**
	 * Handle of the running nearby-places request, cancelled before a new one starts and in
	 * finish.
	 */
	private AsyncTask loadListTask;
	private boolean isLocated;
	private View map_parent_layout;
	private View menglongview;//透明遮罩，点击时收起键盘

	/*###########搜索列表应该带有上拉翻页功能#############*/
	private PullRefreshAndBottomLoadListView search_list;
	/**
	 * The current keyword query, reused by nextPager to fetch further pages of the same search.
	 */
	private PoiSearch.Query query;
	/**
	 * City code from the last reverse-geocode result, used as the search area for keyword queries;
	 * it stays null until geocoding first succeeds.
	 */
	private String cityCode;// 当前位置的城市代码
	private PoiSearch poiSearch;
	/**
	 * Latest search response; nextPager reads its page count.
	 */
	private PoiResult poiResult; // poi返回的结果
	private List<PoiItem> searchDatas = new ArrayList<PoiItem>();
	private PiosAdatper searchAdapter;
	/**
	 * Set false by a tap on a nearby row so the camera move caused by that tap does not rebuild
	 * the list; the next geocode result sets it back to true.
	 */
	private boolean shouldLoadList = true;
	private int currentPage = 0;// 当前页面，从0开始计数
	private boolean isSelectedMode = false;//位置选择进来的：true，点临时消息的图片进来的：false

	private boolean isViewMode;//查看地址的模式（点图片消息的地址进来的）
	private LocationMessage mMsg;

	private boolean isLocalGetSuccessed = false;// 定位是否成功?防止多次返回定位结果
	/**
	 * Cleared in every nearby-load callback and on a failed fix; with isLocalGetSuccessed it lets
	 * NetReceiver start a new fix only when none is running and none has yet produced a list.
	 */
	private boolean isLocalGetLoading = false;// 定位是否进行中?防止多次点击，多次请求定位
	/**
	 * Registered only in selected mode; on a connectivity change, while the activity is alive and
	 * the mobile or Wi-Fi network is connected, it replaces the LocationUtil with a fresh one
	 * unless a fix is running or a list has already loaded.
	 */
	private class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
			if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())
					&& ((activeNetInfo != null && activeNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()))) {
				// 如果没在获取中、没获取过?
				if (!isLocalGetLoading && !isLocalGetSuccessed) {
					// The previous helper is shut down before the new one starts.
					if (localUtil != null) {
						localUtil.destroyLocation();
						localUtil = null;
					}
					localUtil = new LocationUtil(RongIMLocationActivity.this, locationListener);
				}
			}
		}
	}

	private NetReceiver netReceiver;
	/**
	 * Builds the UI for one of two layouts: without a location extra it wires the nearby list,
	 * search list, search box and send button; with one it hides the picker and turns send into a
	 * navigation button. Both paths then set a default point and start the map or the location
	 * helper through initMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap_romg_layout);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		map_parent_layout = findViewById(R.id.map_parent_layout);
		menglongview = findViewById(R.id.menglongview);
		menglongview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
			}
		});
		load_view = findViewById(R.id.load_view);
		View img1 = findViewById(R.id.anim);
		// The loading indicator's background must be an AnimationDrawable or this cast fails.
		AnimationDrawable animationDrawable1 = (AnimationDrawable) img1.getBackground();
		animationDrawable1.start();

		((TextView) findViewById(R.id.wechat_title)).setText(getString(R.string.location));
		Intent intent = getIntent();
		// Read before the location check; initMap uses it to decide whether the map is shown at
		// all.
		isSelectedMode = intent.getBooleanExtra("isSelectedMode", false);
		if (intent == null || intent.getParcelableExtra("location") == null) {
			pois_list = (ListView) findViewById(R.id.pois_list);
			pois_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int	position, long id) {
					if (pioDatas != null && poiAdapter != null && position < pioDatas.size()) {
						// 这里是点击了某项，就将其它项设置为未选中状态
						for (PoiItem poiItem : pioDatas) {
							poiItem.setIndoorMap(false);
						}
						PoiItem poiItem = pioDatas.get(position);
						poiItem.setIndoorMap(true);
						LatLonPoint latLonPoint = poiItem.getLatLonPoint();
						poiAdapter.notifyDataSetChanged();
						curlatLonPoint = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
						// In selected mode the tap only changes the address to return; row 0
						// already holds the full address, while other rows hold only street parts.
						// Example: addressHead "A City B District", snippet "C Road 5", title "D
						// Tower" gives "A City B DistrictC Road 5D Tower".
						if (isSelectedMode) {
							if (position == 0) {
								currAddress = poiItem.getSnippet();
							} else {
								currAddress = addressHead + poiItem.getSnippet() + poiItem.getTitle();
							}
						} else {
							// Moving the camera triggers a geocode; clearing shouldLoadList keeps
							// that result from rebuilding the list and losing the checked row.
							shouldLoadList = false;
							toMyLocation();
						}
					}
				}
			});
			search_list = (PullRefreshAndBottomLoadListView) findViewById(R.id.search_list);
			search_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 列表带有头部，所以位置要减一
					if (position - 1 >= 0) {
						if (searchDatas != null && position - 1 < searchDatas.size()) {
							// Example: the first data row is list position 1 and maps to
							// searchDatas index 0.
							LatLonPoint latLonPoint = searchDatas.get(position - 1).getLatLonPoint();
							curlatLonPoint = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
							// Hiding the results and moving the camera lets the following geocode
							// result refresh the nearby list around the chosen place.
							search_list.setVisibility(View.GONE);
							toMyLocation();
						}
					}
				}
			});
			search_list.setOnLoadMoreListener(new PullRefreshAndBottomLoadListView.OnLoadMoreListener() {
				@Override
				public void loadMore() {
					nextPager();
				}
			});
			send = findViewById(R.id.send);
			send.setOnClickListener(this);
			search_layout = findViewById(R.id.search_layout);
			condition_text = (EditText) findViewById(R.id.condition_text);
			condition_text.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			condition_text.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Emptying the box hides the result list; typing alone never starts a search.
					if (s == null || s.length() == 0) {
						search_list.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			condition_text.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter starts a new search from page 0, and returning true consumes the key
					// so it does not reach the text box.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						currentPage = 0;
						searchPois();
						return true;
					}
					return false;
				}
			});
			findViewById(R.id.search_image).setOnClickListener(this);
		} else {/*点临时消息的图片进来的，查看位置*/
			// View mode: the message supplies the point and the POI text shown in the marker's
			// info window.
			mMsg = getIntent().getParcelableExtra("location");
			isViewMode = true;
			pickedLatLng = new LatLng(mMsg.getLat(), mMsg.getLng());
			positionAddr = mMsg.getPoi();
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			findViewById(R.id.center_picker).setVisibility(View.GONE);
			final TextView sureNavigationText = (TextView)findViewById(R.id.send);
			sureNavigationText.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.sure_navigation_bg);

			// 这里必须要做一次setBounds操作
			drawable.setBounds(0, 0, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2);
			// setCompoundDrawables draws with the bounds set above, so the icon appears at half
			// its minimum width and height.
			sureNavigationText.setCompoundDrawables(null, null, drawable, null);
			sureNavigationText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupWindow();
				}
			});
		}
		// Fixed fallback point so toMyLocation and selected-mode send have coordinates before any
		// fix arrives.
		curlatLonPoint = new LatLng(31.22,121.48);
		myLocationBtn = (ImageView) findViewById(R.id.setmylocation);
		myLocationBtn.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		/*在oncreate方法中，用于恢复地图数据*/
		initMap(savedInstanceState);
	}

	/**
	 * Called by the list's load-more hook; it requests the next page while one exists, otherwise
	 * tells the list there is no more. Example: with getPageCount 3 and currentPage 1 it requests
	 * page 2; at currentPage 2 it marks the end. Results arrive in onPoiSearched, which appends
	 * because currentPage is above 0.
	 */
	public void nextPager() {
		if (query != null && poiSearch != null && searchDatas != null) {
			if ((poiResult.getPageCount() - 1) > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				poiSearch.searchPOIAsyn();
			} else {
				search_list.setHasNext(false);
				search_list.loadMoreCompleted(null);
			}
		}
	}

	/**
	 * Starts page currentPage of a keyword search in cityCode; callers reset currentPage to 0
	 * first so onPoiSearched replaces rather than appends. Empty input shows a toast and sends
	 * nothing.
	 */
	private void searchPois() {
		String condition = condition_text.getText().toString();
		condition_text.clearFocus();
		if (ActivityUtil.isNull(condition)) {
			ActivityUtil.DisplayToast(this, getString(R.string.please_input_keywork));
			return;
		}
		query = new PoiSearch.Query(condition, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		// Ten per page is also the threshold below: a first page shorter than 10 means there is no
		// next page.
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码
		poiSearch = new PoiSearch(RongIMLocationActivity.this, query);
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult p, int i) {
				// Only result code 1000 is handled as an answer; any other code shows the
				// load-failure toast and leaves the list unchanged.
				if (i == 1000) {
					poiResult = p;
					if (poiResult != null && poiResult.getPois() != null && !poiResult.getPois().isEmpty()) {
						ArrayList<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
						// Page 0 builds a new adapter over searchDatas; later pages append to the
						// same list, so the adapter only needs notifying. Example: 7 hits on page
						// 0 turn paging off, while 10 hits leave it on.
						if (currentPage == 0) {
							searchDatas.clear();
							searchDatas.addAll(poiItems);
							searchAdapter = new PiosAdatper(searchDatas, true);
							search_list.setAdapter(searchAdapter);
							if(searchDatas.size() < 10){
								search_list.setHasNext(false);
								search_list.loadMoreCompleted(null);
							} else {
								search_list.setHasNext(true);
							}
						} else {
							if (searchAdapter != null) {
								searchDatas.addAll(poiItems);
								searchAdapter.notifyDataSetChanged();
								search_list.loadMoreCompleted(null);
							}
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
					} else {// 搜索出来的列表为空
						if(search_list != null){
							search_list.loadMoreCompleted(null);
						}
						ActivityUtil.DisplayToast(RongIMLocationActivity.this, getString(R.string.empty_list_msg));
					}
					// The list is shown even after an empty result, so an earlier result set stays
					// visible under the toast.
					search_list.setVisibility(View.VISIBLE);
				} else {
					ActivityUtil.DisplayToast(RongIMLocationActivity.this, getString(R.string.load_fail_try_again));
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int i) {// 根据ID查询某一个item的回掉，这里用不到
			}
		});
		poiSearch.searchPOIAsyn();
	}


	/**
	 * Runs at the end of onCreate, after isSelectedMode and isViewMode are set. Selected mode
	 * skips the map entirely, so aMap stays null and a LocationUtil fix plus the connectivity
	 * receiver supply the list. Other modes obtain the map and geocoder once and configure them.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (isSelectedMode) {// 是否是位置选择进来的
			// 初始的 “提示信息”
			ActivityUtil.tipLocalWifiMsg(RongIMLocationActivity.this);
			mapView.setVisibility(View.GONE);
			findViewById(R.id.map_layout).setVisibility(View.GONE);
			// Marked as loading before the helper starts so NetReceiver does not start a second
			// one.
			isLocalGetLoading = true;// 正在定位
			localUtil = new LocationUtil(RongIMLocationActivity.this, locationListener);
			// Registered once here; onDestroy unregisters it.
			if (netReceiver == null) {
				netReceiver = new NetReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				registerReceiver(netReceiver, filter);
			}
		} else {

			if (aMap == null) {
				aMap = mapView.getMap();
				geocoderSearch = new GeocodeSearch(this);
				geocoderSearch.setOnGeocodeSearchListener(this);
				setUpMap();
			}
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registers this activity as camera, location-source and info-window handler, then either
		// shows the message point or restores the last saved point before live location starts.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		aMap.setOnCameraChangeListener(this);// 设置地图移动监听器
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示缩放控件
		aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
		// 设置logo位置“底部居中”
		aMap.getUiSettings().setLogoPosition(2);
		aMap.setInfoWindowAdapter(this);
		if (isViewMode) {//查看消息中的位置
			//这里写的是在初次进入查看地址的地图信息 中将视图聚焦到 私信中的那个 经纬度的地方
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(pickedLatLng, zoomRatio, 0, 0)));
			// showInfoWindow opens the window at once; getInfoContents fills it with the snippet,
			// here the message's POI text.
			aMap.addMarker(
					new MarkerOptions().position(pickedLatLng).title("好好学习").snippet(positionAddr)
							.icon(BitmapDescriptorFactory.defaultMarker(240.0F)).perspective(true)
							.draggable(true)).showInfoWindow();
		} else {
			// The saved values are strings written by onLocationChanged; a missing or unparsable
			// value becomes 0, and a zero coordinate means no saved point, so the camera is left
			// where it is.
			Double lastLatitude = NumberUtils.toDouble(mPref.getString("lastLocation_latitude",""),0);
			Double lastLongitude =  NumberUtils.toDouble(mPref.getString("lastLocation_longitude",""),0);
			if (lastLatitude != 0 && lastLongitude != 0) {
				LatLng lastLatLng = new LatLng(lastLatitude, lastLongitude);
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(lastLatLng, zoomRatio, 0, 0)));
			}
			// 延迟1秒后开启定位图层
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Enabling the location layer makes the map call activate on this
					// LocationSource, which starts the location client.
					aMap.setMyLocationEnabled(true);
				}
			}, 1000);
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		// Only the map's pause is forwarded; deactivate merely drops mListener, so the client
		// keeps running and its fixes are ignored until activate sets a listener again.
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
			deactivate();
		}
	}

	/**
	 * 方法必须重写 保存地图当前的状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws, so the call is wrapped and any
		// exception is only logged.
		try {
			if(netReceiver != null){
				unregisterReceiver(netReceiver);
			}
			netReceiver = null;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		super.onDestroy();
		// Releases the map, the selected-mode helper and the live-map client in turn; each null
		// check covers the mode that never created that object.
		if (mapView != null) {
			mapView.onDestroy();
		}
		if(localUtil != null){
			localUtil.destroyLocation();
			localUtil = null;
		}
		if (null != mlocationClient) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}

	/**
	 * 一旦移动amap地图中的视图，就会调用此方法，修改地址信息
	 * 本质就是 根据 地图中心的经纬度，获取到当前位置的所在的市、街道等信息。
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The map centre becomes pickedLatLonPoint, the point returned by the send branches
		// outside selected mode, and is then reverse-geocoded.
		pickedLatLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
		aMap.getProjection().getVisibleRegion().latLngBounds.contains(curlatLonPoint);// 当前地图视图范围
		getAddress(pickedLatLonPoint);// 根据地图中心点查询地址
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 开始进行逆地理编码查询
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 2000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是gps原生坐标系
		// The answer arrives in onRegeocodeSearched through the listener set in initMap.
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	/*定位回调，首次获取到位置时移动地图到当前位置*/
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are taken only while a listener is active; every accepted fix updates
		// curlatLonPoint, but only the first is saved and moved to.
		if (mListener != null && amapLocation != null) {
			// 从定位到的数据中拿到 经纬度点，然后移动地图
			curlatLonPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			if (isFirstGetLocal) {
				isFirstGetLocal = false;
				// Stored as strings so setUpMap can start the camera here on the next launch.
				SharedPreferences.Editor editor = mPref.edit();
				editor.putString("lastLocation_latitude", curlatLonPoint.latitude+"");;
				editor.putString("lastLocation_longitude", curlatLonPoint.longitude+"");
				editor.commit();

				toMyLocation();
			}
		}
	}

	/**
	 * 激活定位 开监听事件的地方
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once; later activations only replace the listener, and the client
		// keeps reporting every 60 seconds until onDestroy.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = getDefaultOption();// 获取默认的定位参数
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();// 启动定位
		}
	}

	/**
	 * 停止定位 关闭监听等
	 */
	@Override
	public void deactivate() {
		// Leaves the client running; onLocationChanged drops fixes while mListener is null.
		mListener = null;
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 1000 is handled as a result and 27 as a network error; other codes are ignored
		// without a message.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {// =省  市区   街道     街道后面的内容
				currAddress = result.getRegeocodeAddress().getFormatAddress();
				// Concatenates province, city, district, township and neighbourhood; the same head
				// is prefixed to nearby rows and compared in loadListDatas.
				addressHead = result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship() + result.getRegeocodeAddress().getNeighborhood();
				cityCode = result.getRegeocodeAddress().getCityCode();
				// Send and search appear only once an address exists.
				if (send != null) {
					send.setVisibility(View.VISIBLE);
				}
				if (search_layout != null) {
					search_layout.setVisibility(View.VISIBLE);
				}
				if (pois_list != null) {
					if (shouldLoadList) {
						// The query point is the map centre that was geocoded, so the list matches
						// the camera rather than the device position.
						if (result != null && result.getRegeocodeQuery() != null && result.getRegeocodeQuery().getPoint() != null) {
							loadListDatas(result.getRegeocodeQuery().getPoint());
						}
					} else {
						shouldLoadList = true;
					}
				}
			} else {
				Toast.makeText(RongIMLocationActivity.this, getResources().getString(R.string.no_result), Toast.LENGTH_SHORT).show();
			}
		} else if (rCode == 27) {
			Toast.makeText(RongIMLocationActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void finish() {
		// Cancels a pending nearby-places request when the screen closes.
		if (loadListTask != null) {
			loadListTask.cancel(true);
			loadListTask = null;
		}
		super.finish();
	}

	/**
	 * 列表list加载周边的位置
	 */
	private void loadListDatas(final LatLonPoint latLonPoint) {
		// A zero latitude or longitude is treated as no position and loads nothing. Otherwise any
		// earlier request is cancelled, and a background call to the map web service's
		// reverse-geocode endpoint with a 1500 m radius turns its pois array into rows after a
		// synthetic current-location row.
		if (latLonPoint != null && latLonPoint.getLatitude() != 0 && latLonPoint.getLongitude() != 0) {
			if (loadListTask != null) {
				loadListTask.cancel(true);
				loadListTask = null;
			}
			load_view.setVisibility(View.GONE);
			loadListTask = EMobileTask.doAsyncReturnAsyTask(this, null, null, new Callable<List<PoiItem>>() {
				@Override
				public List<PoiItem> call() throws Exception {
					List<PoiItem> list = new ArrayList<PoiItem>();
					try {
						// the map vendor's web service, at the setting "amapWebApi" when set
						JSONObject jsonObject = EMobileApplication.mClient.getAndGetJson(
								EMobileApplication.mPref.getString("amapWebApi", "http://restapi.amap.com") + "/v3/geocode/regeo?location=" + latLonPoint.getLongitude() + "," + latLonPoint.getLatitude() + "&key=YOUR_AMAP_WEB_KEY&s=rsv3&radius=1500&extensions=all").getJSONObject("regeocode");
						// The service takes longitude first in its location parameter; a missing
						// regeocode or pois field throws into the catch below, leaving only the
						// rows added before the failure, possibly none.
						JSONArray jsonArray = ActivityUtil.getArrDataFromJson(jsonObject, "pois");
						// Row 0 is the point itself with the current address and is pre-checked,
						// so it is the default choice.
						PoiItem btiiltem = new PoiItem("", latLonPoint, getString(R.string.location_has_brackets), currAddress);
						btiiltem.setIndoorMap(true);
						list.add(btiiltem);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jobj = jsonArray.getJSONObject(i);
							String location = ActivityUtil.getDataFromJson(jobj, "location");
							// Each location is "longitude,latitude", hence index 1 for latitude.
							// Example: "10.5,20.25" gives latitude 20.25 and longitude 10.5.
							String[] array = location.split(",");
							String latitude = ActivityUtil.getStringFromArray(array, 1);
							String longitude = ActivityUtil.getStringFromArray(array, 0);
							// Unparsable values fall back to 0 for latitude and 1 for longitude
							// instead of failing the row.
							double latd = NumberUtils.toDouble(latitude,0),
									lond = NumberUtils.toDouble(longitude, 1);
							LatLonPoint latLonPoint = new LatLonPoint(latd, lond);
							String title = ActivityUtil.getDataFromJson(jobj, "name");
							String snippet = ActivityUtil.getDataFromJson(jobj, "address");
							// A literal "[]" address is shown as empty.
							if("[]".equals(snippet)){
								snippet = "";
							}
							// 与当前地址重复的项不加入列表
							if (!(addressHead + title).equals(currAddress)) {
								PoiItem poiItem;
								poiItem = new PoiItem("", latLonPoint, title, snippet);
								list.add(poiItem);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return list;
				}
			}, new Callback<List<PoiItem>>() {
				@Override
				public void onCallback(List<PoiItem> t) {
					// Cleared on both success and failure so NetReceiver may try again; an empty
					// result leaves the current rows in place.
					isLocalGetLoading = false;
					if(t == null || t.isEmpty()){
						return;
					}
					try {
						if (t != null && !t.isEmpty()) {
							if (isSelectedMode) {
								// Only a non-empty result counts as success in selected mode,
								// which ends NetReceiver's retries.
								isLocalGetSuccessed = true;
							}
							pioDatas.clear();
							pioDatas.addAll(t);
							// A new adapter over the shared pioDatas, drawn in nearby style with
							// checked marks.
							poiAdapter = new PiosAdatper(pioDatas, false);
							pois_list.setAdapter(poiAdapter);
							load_view.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Callback<Exception>() {

				@Override
				public void onCallback(Exception t) {
					isLocalGetLoading = false;
				}
			});

		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Fills the default info-window frame with the marker's snippet; getInfoWindow returning
		// null keeps the SDK's own frame.
		View localView = getLayoutInflater().inflate(R.layout.map_tip_layout, null);
		TextView tip = (TextView) localView.findViewById(R.id.tip);
		tip.setText(marker.getSnippet());
		return localView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Handles send, my-location, search and back; in view mode send has its own listener and
		// does not reach here.
		switch (v.getId()) {
			case R.id.send:
				// Selected mode returns curlatLonPoint, the last fix or tapped row, as decimal
				// strings together with currAddress.
				if (isSelectedMode) {// 如果是圈子中使用的，就是获取圈子的经纬度。此时获取的就是 经纬度点
					Intent intent = new Intent();
					intent.putExtra("latitude", curlatLonPoint.latitude + "");
					intent.putExtra("longitude", curlatLonPoint.longitude + "");
					intent.putExtra("address", currAddress);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// A caller that passed from_flowActivity gets text and the map centre; with no
					// address yet it gets the placeholder text and no coordinates.
					if(getIntent().hasExtra("from_flowActivity")){
						if(currAddress == null || currAddress.length() ==0){
							Intent intent = new Intent();
							intent.putExtra("location_text",getResources().getString(R.string.insert_location));
							setResult(RESULT_OK, intent);
							finish();
						}else{
							Intent intent = new Intent();
							intent.putExtra("location_text", currAddress);
							intent.putExtra("jing", pickedLatLonPoint.getLongitude()+"");
							intent.putExtra("wei", pickedLatLonPoint.getLatitude()+"");
							setResult(RESULT_OK, intent);
							finish();
						}
					}else{

						// Otherwise a static-map image URL for the map centre at zoom 17 is built
						// and sent with the point and address as a LocationMessage through the
						// application's stored callback.
						Uri imageUri = Uri.parse(EMobileApplication.mPref.getString("amapWebApi", "http://restapi.amap.com") + "/v3/staticmap?location=" + pickedLatLonPoint.getLongitude() + "," + pickedLatLonPoint.getLatitude() + "&zoom=17&scale=2&size=150*150&markers=mid,,A:" + pickedLatLonPoint.getLongitude() + "," + pickedLatLonPoint.getLatitude() + "&key=YOUR_AMAP_WEB_KEY");
						LocationMessage content = LocationMessage.obtain(pickedLatLonPoint.getLatitude(), pickedLatLonPoint.getLongitude(), currAddress, imageUri);
						try {
							if(content!=null) {
								EMobileApplication.mApplication1.getLastLocationCallback().onSuccess(content);
								finish();
							}else{
								EMobileApplication.mApplication1.getLastLocationCallback().onFailure(getString(R.string.seek_failed));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.setmylocation:
				// Each tap creates a new LocationUtil whose fix arrives in locationListener;
				// outside selected mode that callback moves the camera.
				localUtil = new LocationUtil(this,locationListener);
				break;
			case R.id.search_image:
				// A button search starts from page 0 so its results replace the old list.
				currentPage = 0;
				searchPois();
				break;
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				break;
		}
	}

	/**
	 * 移动到当前位置。保持定位狀態
	 */
	private void toMyLocation() {
		// A zero latitude counts as no position yet and only shows a toast. Otherwise the camera
		// jumps to curlatLonPoint at zoomRatio, which in turn fires onCameraChangeFinish and a new
		// geocode.
		if (curlatLonPoint != null && 0 != curlatLonPoint.latitude) {
			isLocated = true;
			Log.i("wzc", curlatLonPoint.latitude + "----" + curlatLonPoint.longitude);
			aMap.setMyLocationEnabled(true);
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(curlatLonPoint, zoomRatio, 0, 0)));
		} else {
			ActivityUtil.DisplayToast(RongIMLocationActivity.this, "定位中，请稍后再试");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Reached only in view mode, where mMsg is set; it records whether each of two navigation apps
	 * is installed as "true" or "false" text, then offers both in a sheet.
	 */
	public void showPopupWindow() {
		final List<Map<String, String>> packageList = new ArrayList<Map<String, String>>();

		boolean hasMiniMap = getLocalPackageInfo("com.autonavi.minimap");
		Map<String, String> minimap = new HashMap<String, String>();
		minimap.put("hasTag", hasMiniMap + "");
		minimap.put("mapName", "minimap");
		packageList.add(minimap);

		boolean hasBaiduMap = getLocalPackageInfo("com.baidu.BaiduMap");
		Map<String, String> baidu = new HashMap<String, String>();
		baidu.put("hasTag", hasBaiduMap + "");
		baidu.put("mapName", "baidumap");
		packageList.add(baidu);
			final IosDialog dialog = new IosDialog(this);
			List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
			sheetItemList
					.add(new SheetItem(getString(R.string.mini_map_navigation), null, 1));
			sheetItemList.add(new SheetItem(getString(R.string.baidu_map_navigation), null, 2));
			dialog.setSheetItems(sheetItemList, new OnSheetMyItemClickListner() {

				@Override
				public void onClickItem(int which) {

					switch (which) {
						case 1:// 高德地图

							// Choice 1 reads packageList entry 0 and choice 2 entry 1, matching
							// the order they were added; a missing app only shows a toast.
							if (packageList.get(0).get("hasTag").equals(String.valueOf(false))) {
								DisplayToast(getString(R.string.not_install_map));
								return;
							}
							// The message's coordinates go straight into the app's navigation URI.
							Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=" + getApplicationInfo().name
									+ "&lat=" + mMsg.getLat() + "&lon=" + mMsg.getLng() + "&dev=0&style=2"));
							intent.setPackage("com.autonavi.minimap");
							startActivity(intent);
							break;
						case 2:// 百度地图
							if (packageList.get(1).get("hasTag").equals(String.valueOf(false))) {
								DisplayToast(getString(R.string.not_install_map));
								return;
							}
							try {
								// Parsing the intent URI can throw, so a failure shows an
								// address-error toast instead.
								Intent baidu = Intent
										.getIntent("intent://map/direction?coord_type=gcj02&origin="
												+ "latlng:0,0|name:" + "&destination=latlng:" + mMsg.getLat()
												+ "," + mMsg.getLng()
												+ "|name:&mode=driving&origin_region=&destination_region=&src=示例软件|DemoApp"
												+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
								startActivity(baidu);
							} catch (Exception e) {
								e.printStackTrace();
								DisplayToast("地址异常");
							}
							break;
						default:
							break;
					}
				}

			});
			dialog.show();

	}


	/**
	 * 判断是否安装了指定包名的应用
	 *
	 * @param packagename 包名
	 */
	public boolean getLocalPackageInfo(String packagename) {
		// Scans every installed package for an exact name match, a linear pass on each call.
		List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : pinfo) {
			if (info.packageName.equals(packagename)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 地址列表的适配器
	 */
	class PiosAdatper extends SwipeBaseAdapter {
		/**
		 * Holds the list it is given, not a copy, so changes the activity makes to pioDatas or
		 * searchDatas show after notifyDataSetChanged.
		 */
		private List<PoiItem> listDatas = new ArrayList<PoiItem>();
		/**
		 * Search rows show a composed full address and never a check mark; nearby rows show
		 * addressHead plus snippet and the check mark of the flagged row.
		 */
		private boolean isFromSearch;

		public PiosAdatper(List<PoiItem> listDatas, boolean isFromSearch) {
			this.listDatas = listDatas;
			this.isFromSearch = isFromSearch;
		}

		@Override
		public int getCount() {
			return listDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return listDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder pH;
			// Reuses the recycled row's Holder so views are looked up only once per inflated row.
			if (view == null) {
				pH = new Holder();
				view = View.inflate(RongIMLocationActivity.this, R.layout.amp_list_item, null);
				pH.title = (TextView) view.findViewById(R.id.title);
				pH.detail_address = (TextView) view.findViewById(R.id.detail_address);
				pH.botttom_line = view.findViewById(R.id.botttom_line);
				pH.isChecked = view.findViewById(R.id.isChecked);
				view.setTag(pH);
			} else {
				pH = (Holder) view.getTag();
			}
			PoiItem poiItem = listDatas.get(position);
			pH.title.setText(poiItem.getTitle());
			// Example: province "P" and city "P" give "P" plus district plus snippet, while a
			// different city "C" gives "PC" plus district plus snippet.
			if(isFromSearch){
				String pname = poiItem.getProvinceName();
				if(pname == null){
					pname = "";
				}
				String adressHeadtemp = pname+"";
				String cityName = poiItem.getCityName();
				if(!pname.equals(cityName)){
					adressHeadtemp = adressHeadtemp + cityName;
				}
				adressHeadtemp = adressHeadtemp + poiItem.getAdName()
						+ poiItem.getSnippet();
				pH.detail_address.setText(adressHeadtemp);
			}else{
				if (position == 0) {/*如果是列表的第0条数据，（也就是客户所在位置）*/
					pH.detail_address.setText(poiItem.getSnippet());
				} else {
					pH.detail_address.setText(addressHead + poiItem.getSnippet());
				}
			}

			if(isFromSearch || !poiItem.isIndoorMap()){
				pH.isChecked.setVisibility(View.GONE);
			}else{
				pH.isChecked.setVisibility(View.VISIBLE);
			}

			// The last row's divider spans the full width; the others are indented by
			// padding_default.
			if (position == listDatas.size() - 1) {
				pH.botttom_line.setPadding(0, 0, 0, 0);
			} else {
				pH.botttom_line.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_default), 0, 0, 0);
			}
			return view;
		}

		class Holder {
			public View botttom_line;
			public TextView detail_address, title;
			public View isChecked;
		}
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		// Continuous location every 60 seconds with addresses, network-first in high-accuracy mode
		// and a 10-second request timeout; activate sets the mode again after this.
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
		mOption.setGpsFirst(false);// 可选，设置是否gps优先，只在高精度模式下有效。默认关闭
		mOption.setHttpTimeOut(10000);// 可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
		mOption.setInterval(60000);// 可选，设置定位间隔。默认为2秒
		mOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息。默认是true
		mOption.setOnceLocation(false);// 可选，设置是否单次定位。默认是false
		mOption.setOnceLocationLatest(false);// 可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
		return mOption;
	}

	/**
	 * 位置选择模式和“我的位置”按钮使用的定位回调
	 */
	private LocationUtil localUtil;
	/**
	 * Receives fixes from LocationUtil. A zero coordinate counts as failure and releases
	 * isLocalGetLoading so NetReceiver can retry.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {

			if (amapLocation != null) {
				try {
					if (0.0 != amapLocation.getLatitude() && 0.0 != amapLocation.getLongitude()) {
						curlatLonPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
						// Selected mode shows the fix as a single checked row at once, derives
						// addressHead, then loads nearby places around it.
						if (isSelectedMode) {
							pioDatas.clear();
							LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
							currAddress = amapLocation.getAddress(); // 定位返回的地址信息
							PoiItem poiItem = new PoiItem("", latLonPoint, getString(R.string.location_has_brackets), currAddress);
							poiItem.setIndoorMap(true);
							pioDatas.add(poiItem);
							poiAdapter = new PiosAdatper(pioDatas, false);
							pois_list.setAdapter(poiAdapter);
							load_view.setVisibility(View.GONE);
							if (send != null) {
								send.setVisibility(View.VISIBLE);
							}
							String pname;
							String cityName;
							pname = amapLocation.getProvince();
							if(pname == null){
								pname = "";
							}
							cityName = amapLocation.getCity();
							if(cityName == null){
								cityName = "";
							}
							if(pname.equals(cityName)) {
								// 如果省市相同，就不重复拼接
								addressHead = amapLocation.getCity()
										+ amapLocation.getDistrict();
							}else{
								addressHead = amapLocation.getProvince()
										+ amapLocation.getCity()
										+ amapLocation.getDistrict();
							}
							// The nearby load ends with isLocalGetLoading cleared and, if it
							// returns rows, isLocalGetSuccessed set.
							loadListDatas(latLonPoint);
						} else {
							// Other modes just enable the location layer and move the camera; the
							// camera move then triggers geocoding of the new centre.
							isLocated = true;
							if (aMap != null) {
								aMap.setMyLocationEnabled(true);
								aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(curlatLonPoint, zoomRatio, 0, 0)));
							}
						}
					} else {
						isLocalGetLoading = false;
						String errText = "定位失败,错误码:" + amapLocation.getErrorCode();
						ActivityUtil.DisplayToast(RongIMLocationActivity.this, errText);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ActivityUtil.DisplayToast(RongIMLocationActivity.this, "定位失败,location为空");
			}
		}
	};
	/**
	 * 获取当前经纬度信息
	 */
	private void getMyLocation() {
		localUtil = new LocationUtil(this,locationListener);
	}
}
