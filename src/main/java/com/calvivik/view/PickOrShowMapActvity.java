/*
 * Shows an AMap screen in one of three modes chosen from the launching Intent: a nonzero "lat"
 * extra shows a fixed point with a red marker, a plain launch lets the user pan the map and
 * returns the reverse-geocoded centre, and the sign flags run a location sign-in. In pick mode
 * each finished camera move goes to getAddress, and the asynchronous answer arrives in
 * onRegeocodeSearched, which fills the address text. Location fixes come from two places: the
 * map's own LocationSource hook (activate, then onLocationChanged) and locationListener, which is
 * handed to each LocationUtil. The fields pickedLatLonPoint, addressName, curlatLonPoint, markmsg
 * and imageList carry state from these callbacks and the feedback screen into addSign. That task
 * uploads each image, links it, and then posts the sign request. Every lifecycle method forwards
 * its call to the MapView.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.blog.photo.Bimp;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.JSonUtil;
import com.calvivik.view.util.LocationUtil;
import com.calvivik.view.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在地图上选择位置或显示指定位置，也用于位置签到
 */
public class PickOrShowMapActvity extends BaseActivity implements OnCameraChangeListener, AMapLocationListener, LocationSource,
        OnGeocodeSearchListener, OnClickListener, InfoWindowAdapter {
    /**
     * Map controller taken once from mapView in init. Each later map call depends on init having
     * run in onCreate.
     */
    private AMap aMap;

    private MapView mapView;

    /**
     * Starts at fixed coordinates set in onCreate and is replaced by each location fix. It is the
     * target of toMyLocation and the value saved as the last location.
     */
    private LatLng curlatLonPoint;// 当前位置
    private GeocodeSearch geocoderSearch;
    private Marker regeoMarker;
    private TextView pickedAddress;// 选中的位置地址
    /**
     * Set only in view mode, from the "lat" and "lon" extras. setUpMap centres the camera and
     * places the marker on it.
     */
    private LatLng pickedLatLng;
    /**
     * The map centre after the most recent finished camera move. Send and onActivityResult refuse
     * to go on while it is null, and addSign sends its coordinates.
     */
    private LatLonPoint pickedLatLonPoint;
    private ImageView myLocationBtn;
    /**
     * Address of the latest location fix, not of the picked centre. addSign stops with a dialog
     * when it is blank, and otherwise sends it as the sign address.
     */
    private String addressName;
    /**
     * Set by any location callback. onRegeocodeSearched shows the send button only once this is
     * true.
     */
    private boolean isLocated;// 是否已经定位
    /**
     * False by default. onCreate flips it before init runs, so setUpMap sees the view-mode value.
     */
    private boolean isViewMode;
    private String positionAddr;
    private LocationUtil localUtil;
    /**
     * Main-thread handler, used to delay enabling the location layer in setUpMap.
     */
    private Handler mHandler = new Handler();
    private View wirte_remark;
    /**
     * Remark text returned by the feedback screen. It is passed back to that screen and sent with
     * the sign request.
     */
    private String markmsg;
    /**
     * Shows the remark and photo controls, makes send call addSign, and stops reverse-geocoded
     * text from overwriting the fix address.
     */
    private boolean isFromMapSign;// 是否是签到依赖
    /**
     * Locks the map and asks for a fix as soon as the screen opens.
     */
    private boolean isForSign = false;
    /**
     * Shared by both location paths, so only the first fix in sign mode saves the last location.
     */
    private boolean isFirstGetLocal = true;
    /**
     * Non-null only between activate and deactivate; onLocationChanged forwards fixes to the map
     * only during that window.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Shown in sign mode until locationListener receives its first callback.
     */
    private Dialog loadingDialog;
    private String scopeid;
    /**
     * Zoom level used for every camera move and animation.
     */
    private int zoomRatio = 16;
    private Dialog progressDialog;
    private View send;
    /**
     * The sign task in flight. addSign cancels it before starting another.
     */
    private AsyncTask<Void, Void, Object> uploadTask;
    /**
     * Built once in onCreate, so it uses the server address and session key current at that
     * moment.
     */
    private String uploadURL;
    private View map_take_photo;
    /**
     * Local image paths returned by the feedback screen. addSign uploads each one before signing.
     */
    private ArrayList<String> imageList = new ArrayList<String>();
    private View write_remark_layout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.amap_layout);
        // Receives image uploads from addSign.
        uploadURL = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
        pickedAddress = (TextView) findViewById(R.id.address);
        final Intent intent = getIntent();
        if (!ActivityUtil.isNull(intent.getStringExtra("title"))) {
            ((TextView) findViewById(R.id.wechat_title)).setText(intent.getStringExtra("title"));
        }

        // The "lat" extra defaults to 0, so a missing extra keeps pick mode, while for example
        // 31.2 selects view mode.
        double lat = intent.getDoubleExtra("lat", 0);
        if (lat != 0) {
            // Turns the false default into true. The bottom bar and centre pin are hidden because
            // the point is fixed.
            isViewMode = !isViewMode;
            pickedLatLng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));
            positionAddr = intent.getStringExtra("addr");
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            findViewById(R.id.center_picker).setVisibility(View.GONE);
        } else {
            // Looked up only in pick mode. In view mode send stays null, which is why
            // onRegeocodeSearched checks it.
            send = findViewById(R.id.send);
            send.setOnClickListener(this);
        }
        // Fallback centre until a fix replaces it.
        curlatLonPoint = new LatLng(31.22, 121.48);
        myLocationBtn = (ImageView) findViewById(R.id.setmylocation);
        myLocationBtn.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        mapView = (MapView) findViewById(R.id.map);
        // The map view must get onCreate before init asks it for the map.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
        // Read after init, so these flags only affect the controls set up below, not setUpMap.
        isFromMapSign = intent.getBooleanExtra("isFromMapSign", false);
        isForSign = intent.getBooleanExtra("isForSign", false);
        write_remark_layout = findViewById(R.id.write_remark_layout);
        if (!isFromMapSign) { // 非签到时 隐藏 反馈控件
            write_remark_layout.setVisibility(View.GONE);
        } else {
            wirte_remark = findViewById(R.id.wirte_remark);
            wirte_remark.setOnClickListener(this);
            map_take_photo = findViewById(R.id.map_take_photo);
            map_take_photo.setOnClickListener(this);
            scopeid = intent.getStringExtra("scopeid");
        }
        if (isForSign) { // 签到时 地图不可移动 获取当前位置 进行签到
            ActivityUtil.tipLocalWifiMsg(this);// 连接wifi也可定位
            findViewById(R.id.center_picker).setVisibility(View.GONE);
            // Scroll and zoom gestures are turned off, so the centre stays where the fixes put the
            // camera; the zoom buttons remain the only way to zoom.
            aMap.getUiSettings().setZoomControlsEnabled(true);
            aMap.getUiSettings().setScrollGesturesEnabled(false);
            aMap.getUiSettings().setZoomGesturesEnabled(false);
            try {

                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // 判断是否开启GPS服务
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // When GPS is off, a dialog that cannot be cancelled offers the system
                    // location settings. Cancelling only dismisses it, and the screen goes on
                    // locating.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.gps_check_start));
                    builder.setTitle(getString(R.string.prompt)).setCancelable(false);
                    builder.setPositiveButton(getString(R.string.now_open),

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Mock locations are refused for sign-in: a toast is shown and the screen closes with
            // the slide-out animation.
            if (ActivityUtil.isOpenMockLocation(this)) {
                ActivityUtil.DisplayToast(PickOrShowMapActvity.this, getString(R.string.close_mock_location));
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            // Dismissed by locationListener on its first callback.
            loadingDialog = ActivityUtil.createLoadingDialog(this, "");
            loadingDialog.show();

            // locationListener, which receives the fix, is handed to a new LocationUtil; onDestroy
            // releases it.
            localUtil = new LocationUtil(PickOrShowMapActvity.this, locationListener);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null guard makes the map, geocoder and listeners set up only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            // Results from this geocoder come back to onRegeocodeSearched, or to the empty
            // onGeocodeSearched.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The accuracy circle is drawn transparent, so only the custom icon marks the user's
        // position.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocationx));
        myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);// 设置定位蓝点的Style
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
        aMap.setMyLocationRotateAngle(180);
        // Registering this activity as LocationSource makes the map call activate once the
        // location layer is enabled.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setLogoPosition(com.amap.api.maps.AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);// 设置地图logo显示在右下方
        aMap.setInfoWindowAdapter(this);// 给marker添加tip
        // View mode shows the fixed point, with the address as the marker snippet that
        // getInfoContents renders. View mode never enables the location layer.
        if (isViewMode) {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(pickedLatLng, zoomRatio, 0, 0)));// 设置移动到哪个位置及缩放级别
            aMap.addMarker(new MarkerOptions().position(pickedLatLng).snippet(positionAddr).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).perspective(true).draggable(true)).showInfoWindow();
        } else {
            // Starts at the last saved location. Both strings parse with a default of 0, so a
            // missing value such as "" skips the move, while "31.2" is used.
            String latitude = EMobileApplication.mPref.getString("lastLocation_latitude", "");
            Double lastLat = NumberUtils.toDouble(latitude, 0);
            String longitude = EMobileApplication.mPref.getString("lastLocation_longitude", "");
            Double lastLng = NumberUtils.toDouble(longitude, 0);
            if (0 != lastLat && 0 != lastLng) {
                LatLng latLng = new LatLng(lastLat, lastLng);
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomRatio, 0, 0)));// 设置移动到哪个位置及缩放级别
            }
            // 延迟1秒钟 再显示当前位置的蓝点
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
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
        if (null != mapView) {
            mapView.onResume();
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
            // Clearing mListener here stops fixes from reaching the map's location dot while the
            // screen is paused.
            deactivate();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the LocationUtil held in localUtil, which may come from onCreate, the location
        // button or the retry dialog.
        if (localUtil != null) {
            localUtil.destroyLocation();
        }
        if (null != mapView) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onCameraChange(final CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(final CameraPosition position) {
        // Each finished pan or zoom records the new centre and starts a reverse geocode for it.
        pickedLatLonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
        final VisibleRegion vr = aMap.getProjection().getVisibleRegion();
        vr.latLngBounds.contains(curlatLonPoint);
        getAddress(pickedLatLonPoint);
    }

    public void getAddress(final LatLonPoint latLonPoint) {
        // Searches within 200 metres in AMap coordinates. Each query is answered separately in
        // onRegeocodeSearched.
        final RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onGeocodeSearched(final GeocodeResult result, final int rCode) {

    }

    @Override
    public void onLocationChanged(final AMapLocation location) {
        // Works only while activated and for non-null fixes. It always updates addressName and
        // curlatLonPoint.
        if (mListener != null && location != null) {
            addressName = location.getAddress();
            mListener.onLocationChanged(location);// 显示系统小蓝点
            curlatLonPoint = new LatLng(location.getLatitude(), location.getLongitude());
            // Whichever location path sees the first fix in sign mode clears isFirstGetLocal. When
            // it is this path, it also shows the address, saves it as the last location and
            // animates to it.
            if (isForSign && isFirstGetLocal) {
                if (pickedAddress != null) {
                    pickedAddress.setText(addressName);
                }
                isFirstGetLocal = false;
                final SharedPreferences.Editor envEditor = EMobileApplication.mPref.edit();
                envEditor.putString("lastLocation_latitude", curlatLonPoint.latitude + "");
                envEditor.putString("lastLocation_longitude", curlatLonPoint.longitude + "");
                envEditor.commit();
                toMyLocation();
            }
        }
    }

    @Override
    public void activate(final OnLocationChangedListener listener) {
        // The map supplies this listener, and onLocationChanged uses it to draw the location dot.
        mListener = listener;

    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {
        // 1000 is the success code and 27 shows a network-error toast. Any other code is dropped
        // with no message.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Outside sign mode the reverse-geocoded address is shown for the picked centre. A
                // successful lookup also reveals the send button, but only after a location fix
                // has set isLocated.
                if (!isFromMapSign && pickedAddress != null) {
                    pickedAddress.setText(result.getRegeocodeAddress().getFormatAddress());
                }
                if (isLocated) {
                    if (send != null) {
                        send.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A success code without a formatted address shows the no-result toast.
                Toast.makeText(PickOrShowMapActvity.this, this.getResources().getString(R.string.no_result), Toast.LENGTH_SHORT).show();
            }
        } else if (rCode == 27) {
            Toast.makeText(PickOrShowMapActvity.this, this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.back) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (v.getId() == R.id.send) {
            final String address = pickedAddress.getText().toString().trim();
            // Needs a picked centre and non-blank address text. In sign mode that text comes from
            // fixes; otherwise it comes from reverse geocoding.
            if (pickedLatLonPoint == null || StringUtils.isEmpty(address)) {
                Toast.makeText(PickOrShowMapActvity.this, getString(R.string.get_location_info_failure), Toast.LENGTH_SHORT).show(); // 获取位置信息失败
                return;
            }
            // Sign mode posts the sign-in. Otherwise the trimmed address and the LatLonPoint go
            // back to the caller as "address" and "latlon" with RESULT_OK.
            if (isFromMapSign) {
                addSign();
            } else {
                final Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("latlon", pickedLatLonPoint);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } else if (v.getId() == R.id.setmylocation) {// 设置自己当前位置
            // Creating a LocationUtil with locationListener requests a fresh fix; the reference
            // replaces the one held before.
            localUtil = new LocationUtil(PickOrShowMapActvity.this, locationListener);
        } else if (v.getId() == R.id.wirte_remark) { // 记录位置签到信息
            // Passes the current remark and images so the feedback screen can edit them. The
            // result comes back to onActivityResult.
            final Intent intent = new Intent(PickOrShowMapActvity.this, MapSignFeedBackActivity.class);
            intent.putExtra("isFromMapSign", isFromMapSign);
            intent.putExtra("markmsg", markmsg);
            intent.putStringArrayListExtra("imageList", imageList);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (v.getId() == R.id.map_take_photo) { // 拍照直接签到需要直接打开拍照界面
            // Same as the remark button, but it also asks the feedback screen to open the camera
            // at once.
            final Intent intent = new Intent(PickOrShowMapActvity.this, MapSignFeedBackActivity.class);
            intent.putExtra("isFromMapSign", isFromMapSign);
            intent.putExtra("markmsg", markmsg);
            intent.putStringArrayListExtra("imageList", imageList);
            intent.putExtra("shouldOpenPhotoAuto", true);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Used for both feedback launches and checked in onActivityResult.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * 将图片按照指定的文件名存储到图片目录.
     */
    public File saveBitmap(final Bitmap bitmap, final String dirPath) {
        // Writes a JPEG at quality 90 named from the second argument plus ".JPEG" in the
        // getFilePath folder, replacing any existing file. It returns null on I/O failure.
        try {
            final File file = new File(getFilePath(), dirPath + ".JPEG");
            if (file.exists()) {
                file.delete();
            }
            final FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取存储图片的路径
     */
    public String getFilePath() {
        String path = null;
        // The external folder is used only when storage is mounted, for example
        // "<external>/Android/data/com.calvivik.view/blog/photo". Otherwise a folder under
        // getFilesDir is used.
        final File externalDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : null;
        path = externalDir == null ? null : externalDir.toString();
        if (path == null) {
            final File file = new File(this.getFilesDir().getPath() + "data/" + "blog" + "/" + "photo");
            file.mkdirs();
            return this.getFilesDir().getPath() + "data/" + "blog" + "/" + "photo";
        } else {
            // The folder is created before returning; mkdirs does nothing when it already exists.
            final File file = new File(path + "/Android/data/" + "com.calvivik.view" + "/" + "blog" + "/" + "photo");
            file.mkdirs();
            return path + "/Android/data/" + "com.calvivik.view" + "/" + "blog" + "/" + "photo";
        }
    }

    private Bitmap createBitmap(final String path) {
        Bitmap bitmap = null;
        try {
            // Returns null when Bimp.revitionImageSize throws an IOException.
            bitmap = Bimp.revitionImageSize(path);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    private void addSign() {
        // Created once and reused by later attempts.
        if (progressDialog == null) {
            progressDialog = ActivityUtil.createLoadingDialog(PickOrShowMapActvity.this, getString(R.string.doc_net_request));// 请求网络
        }
        progressDialog.show(); // 显示进度条
        // Cancelling the previous task means it reaches onCancelled instead of onPostExecute, so
        // only the newest task handles the result.
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        // A blank fix address stops here with the progress dialog still showing. The retry button
        // requests a fix, and locationListener then dismisses the dialog.
        if (StringUtil.isEmpty(addressName) || StringUtil.isEmpty(addressName.trim())) {
            showNoAdressDialog();
            return;
        }
        final ArrayList<String> upDataImages = new ArrayList<String>();
        uploadTask = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(final Void... params) {
                final EMobileHttpClient client = EMobileApplication.mClient;
                // For each image, it uploads the file, reads "uploadKey" and "fileName" from the
                // first "upload" entry, and then links the image. Only a "success" link adds its
                // imagefileid. An upload failure returns "1#" and a link failure "2#", and either
                // one abandons the sign-in.
                for (final String image : imageList) {
                    final int index = image.lastIndexOf("/");
                    final String fileName = image.substring(index + 1);
                    // 进行附件上传
                    final String uploadKey = StringUtil.getUid();
                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("uploadFileName", fileName);
                    map.put("uploadContentType", "image/jpg");
                    map.put("uploadKey", uploadKey);
                    map.put("method", "upload");
                    String afileid = "";
                    String newName = "";
                    final File file = new File(image);
                    try {
                        final JSONObject json = client.uploadMediaFile(uploadURL, map, file);
                        final JSONArray array = json.getJSONArray("upload");
                        final JSONObject json2 = array.getJSONObject(0);
                        afileid = json2.getString("uploadKey");
                        newName = json2.getString("fileName");
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.image_upload_failure), Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                        return "1#";
                    }
                    // 进行附件关联
                    try {
                        final JSONObject object = EMobileHttpClientData.sendCommentPhotoRequest(Constants.contactItem.id, newName, afileid);
                        final String result = JSonUtil.getString(object, "result");
                        if ("success".equals(result)) {
                            final String imageFileId = JSonUtil.getString(object, "imagefileid");
                            upDataImages.add(imageFileId);
                        }
                    } catch (final Exception e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "图片关联失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                        return "2#";
                    }
                }
                // 执行签到接口
                final String url = Constants.serverAdd + "?method=postjson&module=17&scope=" + scopeid + "&operation=create" + "&sessionkey=" + Constants.sessionKey;
                String latlng = null;
                try {
                    // Formats the point as "lat,lng", for example "31.2,121.48". A zero coordinate
                    // only shows a toast, and the request is still sent.
                    latlng = pickedLatLonPoint.getLatitude() + "," + pickedLatLonPoint.getLongitude();
                    if (pickedLatLonPoint.getLatitude() == 0 || pickedLatLonPoint.getLongitude() == 0) {
                        throw new Exception();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.get_location_info_failure), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                String imagesstr = "";
                // Joins the linked ids with commas, so ["a","b","c"] gives "a,b,c" and an empty
                // list gives "".
                for (int i = 0; i < upDataImages.size(); i++) {
                    final String idstr = upDataImages.get(i);
                    if (i == upDataImages.size() - 1) {
                        imagesstr += idstr;
                    } else {
                        imagesstr += idstr + ",";
                    }
                }
                JSONObject json;
                try {
                    // The server JSON goes to onPostExecute. A failure returns "3#" instead.
                    json = EMobileHttpClientData.addSign(url, latlng, addressName, markmsg, imagesstr);
                    return json;
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "签到失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return "3#";
                }
            }

            @SuppressLint("NewApi")
            @Override
            protected void onPostExecute(final Object result) {
                // The dialog is dismissed only while the activity is alive. isDestroyed exists
                // from API 17, so older versions check isFinishing alone.
                if (!isFinishing() && (Build.VERSION.SDK_INT < 17 || !isDestroyed())) {
                    progressDialog.dismiss();
                }
                // "result" equal to "1" closes the screen with RESULT_OK. Other JSON shows its
                // "error" text if there is any. The "1#", "2#" and "3#" strings fall through to
                // the generic failure toast.
                if (result != null && result instanceof JSONObject && "1".equals(ActivityUtil.getDataFromJson((JSONObject) result, "result"))) {
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null && result instanceof JSONObject) {
                    final String errorMsg = ActivityUtil.getDataFromJson((JSONObject) result, "error");
                    if (!StringUtil.isEmpty(errorMsg)) {
                        ActivityUtil.DisplayToast(PickOrShowMapActvity.this, errorMsg);
                    }
                } else {
                    ActivityUtil.DisplayToast(PickOrShowMapActvity.this, getString(R.string.request_failed));
                }
            }
        }.execute();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A result without data leaves the remark and images unchanged.
        if (requestCode == REQUEST_CODE && data != null) {
            // 位置签到写反馈
            markmsg = data.getStringExtra("markmsg");
            imageList.clear();
            // The returned list replaces the old one, so images removed on the feedback screen are
            // dropped here too.
            imageList = data.getStringArrayListExtra("imageList");
            // RESULT_OK signs in at once with the returned remark and images. Any other result
            // only keeps them for a later send.
            if (resultCode == RESULT_OK) {
                if (pickedLatLonPoint == null) {
                    Toast.makeText(PickOrShowMapActvity.this, getString(R.string.get_location_info_failure), Toast.LENGTH_SHORT).show(); // 获取位置信息失败
                    return;
                }
                addSign();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the fixes requested through LocationUtil in onCreate, from the location button and
     * from the retry dialog.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(final AMapLocation amapLocation) {
            // Any callback, even a null one, ends both waits, including a progress dialog left
            // open by addSign.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (amapLocation != null) {
                try {
                    isLocated = true;
                    aMap.setMyLocationEnabled(true);
                    // A fix with a zero coordinate marks the screen located but moves nothing and
                    // sets no address.
                    if (0 != amapLocation.getLatitude() && 0 != amapLocation.getLongitude()) {
                        addressName = amapLocation.getAddress();
                        // A blank address falls back to city + district + road + POI name joined
                        // without separators.
                        if (StringUtil.isEmpty(addressName) || "".equals(addressName.replace(" ", ""))) {
                            addressName = amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getRoad() + amapLocation.getPoiName();
                        }
                        curlatLonPoint = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(curlatLonPoint, zoomRatio, 0, 0)));// 设置移动到哪个位置及缩放级别
                        // Each fix adds another marker whose info window shows this address.
                        aMap.addMarker(new MarkerOptions().position(curlatLonPoint).snippet(addressName).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).perspective(true).draggable(true)).showInfoWindow();
                        if (pickedAddress != null) {
                            pickedAddress.setText(addressName);
                        }
                    }
                    // The first fix in sign mode is saved so that setUpMap opens there next time.
                    if (isForSign && isFirstGetLocal) {
                        isFirstGetLocal = false;
                        final SharedPreferences.Editor envEditor = EMobileApplication.mPref.edit();
                        envEditor.putString("lastLocation_latitude", curlatLonPoint.latitude + "");
                        envEditor.putString("lastLocation_longitude", curlatLonPoint.longitude + "");
                        envEditor.commit();
                    }
                } catch (final Exception e) {
                    // Exceptions are only printed, so a failing map call does not end the callback
                    // with a crash.
                    e.printStackTrace();
                }
            }
        }
    };

    private void toMyLocation() {
        // Marks the screen located, so a later successful reverse geocode can show the send
        // button. It then animates over 1000 ms to the current fix.
        isLocated = true;
        aMap.setMyLocationEnabled(true);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(curlatLonPoint, zoomRatio, 0, 0)), 1000, null);
    }

    @Override
    public void onBackPressed() {
        // Adds the same slide-out animation that the back button plays.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Returning null keeps the map's default frame, with getInfoContents supplying the
        // content.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {
        // Shows the marker snippet, which is the address set when the marker was added.
        final View view = getLayoutInflater().inflate(R.layout.map_tip_layout, null);
        final TextView tip = (TextView) view.findViewById(R.id.tip);
        tip.setText(marker.getSnippet());
        return view;
    }

    private void showNoAdressDialog() {
        // A dialog from the app's widget package that cannot be dismissed by cancelling. Its
        // button requests a new fix, which refreshes addressName so that the next send can go
        // ahead.
        final com.calvivik.view.widget.AlertDialog dialog = new com.calvivik.view.widget.AlertDialog(this).builder();
        dialog.setMsg("当前地址为空");
        dialog.setTitle(getString(R.string.prompt));
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.get_location_info_again), new OnClickListener() {

            @Override
            public void onClick(final View view) {
                localUtil = new LocationUtil(PickOrShowMapActvity.this, locationListener);
            }
        });
        dialog.show();
    }

}
