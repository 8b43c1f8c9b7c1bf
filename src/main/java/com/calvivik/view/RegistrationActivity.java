/*
 * Shows an attendance screen that loads the user's sign status from the server, shows one row per
 * returned sign button, and lets the user sign in or out at the current location. onCreate stops
 * if mock location is on and offers to open GPS settings. It then starts a Timer whose tasks post
 * UPDATELOCATION every 5 seconds and UPDATEREGISTE every 5 minutes to handler, which restarts
 * location or reloads the status on the main thread. loaddata makes the HTTP call on a worker
 * thread and replies through SETDATA or ERROR, and setData builds RegistrationAdapter from the
 * stored response. Sign clicks pass the coordinates and address set by locationListener to
 * SignHelper, whose onSignedFinish callback flips isQianDao and reloads.
 */
package com.calvivik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.RegistrationBean;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LocationUtil;
import com.calvivik.view.util.SignHelper;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.JSONParser;
import com.lorsalin.event.EventTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements View.OnClickListener, SignHelper.SignFinsihListener {

	/**
	 * Message codes handled by handler; the timer tasks, the loader thread and the location
	 * listener post them so that all view work runs on the main thread. LOCATION_ERROR is the
	 * remaining code and is declared as an instance field below.
	 */
	public static final int SETDATA = 22;
	public static final int ERROR = 23;
	public static final int CHANG_COLOR = 24;
	public static final int UPDATELOCATION = 26;
	public static final int UPDATEREGISTE = 27;

	private RegistrationAdapter adapter;

	private ProgressBar loading_location, imagezoomdialog_progress;
	private TextView checkouttext;
	private RelativeLayout checkout_layout;
	private ImageView bar ;
	private Button checkout_button;
	private ImageView time_icon;
	private RelativeLayout registration_time, registration_top;
	private TextView checkout_time_text;
	private ImageView registration_icon;
	private TextView time_small, time_big;
	private RelativeLayout registration_layout;
	private TextView address;
	private Button registration_button;
	private TextView registration_time_text;
	private ListView registration_listview;
	private String location_address;//位置信息
	private ImageView time_icon2;
	private TextView registration__text;
	private final int LOCATION_ERROR = 87;

	/**
	 * Flipped on each successful sign in onSignedFinish; onClick uses it to choose the map screen
	 * title between the sign_in and sign_out strings.
	 */
	public boolean isQianDao = true; // true 为签到 false 为签退
	/**
	 * Raw JSON text written by the loader thread in loaddata and parsed by setData once SETDATA
	 * arrives on the main thread.
	 */
	public String response;
	/**
	 * Written while binding an Off row, true when that row already has sign detail; setData posts
	 * CHANG_COLOR again when it is true.
	 */
	private boolean isOutWork;
	/**
	 * Both stay 0.0 until locationListener stores a fix; the click handlers treat a latitude of
	 * exactly 0.0 as no location and refuse to sign or open the map.
	 */
	public double latitude = 0.0;// 纬度
	public double longitude = 0.0;// 经度
	private boolean isLoadData = true;
	SignHelper signHelper;
	/**
	 * Static join-point description for this activity's onClick, built once in the static
	 * initializer and combined with the clicked view into a JoinPoint that EventTrack receives
	 * after each click.
	 */
	private static JoinPoint.StaticPart clickStaticPart = null;
	static {  
       initStaticParts();  
    }  
    private static void initStaticParts(){
        {  
            Factory factory = new Factory("RegistrationActivity.java", RegistrationActivity.class);  
            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity","android.view.View", "view", "", "void"), 385);
        }
    } 

	// 定位
	private LocationUtil locationUtil;

	/**
	 * If mock location is on, a toast is shown and the activity finishes before any layout is set,
	 * so no views, timer or location client exist. Otherwise the GPS prompt, preference reset,
	 * date text, view setup and timer start run in that order; handler reads the views that
	 * initView looks up, so the timer starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断用户是否开启模拟位置
		if (ActivityUtil.isOpenMockLocation(this)) {
			ActivityUtil.DisplayToast(this, getString(R.string.close_mock_location));
			finish();
		} else {
			setContentView(R.layout.acitivity_registration);
			ActivityUtil.tipLocalWifiMsg(this);
			LocationManager alm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// The prompt appears only when the GPS provider is off and cannot be cancelled, so the
			// user must pick a button. Any exception while checking the provider or building the
			// dialog is printed and startup goes on.
			try {
				if (!alm
						.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.gps_check_start));
					builder.setTitle(getString(R.string.prompt)).setCancelable(false); // 不可取消
					builder.setPositiveButton(getString(R.string.now_open),
							new android.content.DialogInterface.OnClickListener() {

								private JoinPoint.StaticPart clickStaticPart = null;
								
								{  
							       initStaticParts();  
							    }  
							    private void initStaticParts(){
							        {  
							            Factory factory = new Factory("RegistrationActivity.java", new Object() { }.getClass().getEnclosingClass());  
							            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity$4","android.content.DialogInterface:int", "dialog:which", "", "void"), 200);
							        }
							    } 
							    
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// The JoinPoint is built before the body and handed to
									// EventTrack in finally, so the click is recorded even if
									// opening settings throws.
									JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
											try {
												// Opens the system location settings on top of this
												// screen; the timer here keeps retrying location
												// while the user is away.
												Intent intent = new Intent(
														Settings.ACTION_LOCATION_SOURCE_SETTINGS);
												startActivity(intent);
												dialog.dismiss();
											} finally {
												EventTrack.aspectOf().onClickAspectj(joinPoint);
											}
								}
							});
					builder.setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {

								private JoinPoint.StaticPart clickStaticPart = null;
								
								{  
							       initStaticParts();  
							    }  
							    private void initStaticParts(){
							        {  
							            Factory factory = new Factory("RegistrationActivity.java", new Object() { }.getClass().getEnclosingClass());  
							            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity$5","android.content.DialogInterface:int", "dialog:which", "", "void"), 211);
							        }
							    } 
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, dialog, Conversions.intObject(which));
											try {
												// Cancel only closes the prompt; location is still
												// attempted with whichever providers are enabled.
												dialog.dismiss();
											} finally {
												EventTrack.aspectOf().onClickAspectj(joinPoint);
											}
								}
							});
					builder.create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 将签到服务标记为未运行
			EMobileApplication.mPref.edit().putBoolean("isRunningSign", false).commit();
			setDateData(); // 设置当前年月日星期
			initView();

			// Both tasks start with no delay, so location and status are requested at once; the
			// tasks only post messages and never touch views. A cancelled Timer cannot take new
			// tasks, which is why scheduleRefresh later creates a fresh Timer and fresh tasks.
			timer.schedule(task, 0, 5000);
			timer.schedule(task2, (0), 5 * 60 * 1000);
		}
	}

	/**
	 * Fetches the sign status for the current sessionKey off the main thread. Any response whose
	 * text contains error anywhere, even inside a field value, is reported as ERROR, and any
	 * exception in the call or in reading the result is reported as ERROR as well.
	 */
	private void loaddata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = EMobileHttpClient.getInstance(RegistrationActivity.this)
							.getAndGetJson(Constants.serverAdd + "?method=checkin&type=getStatus&sessionkey="
									+ Constants.sessionKey);
					response = json.toString();
					if (response.contains("error")) {
						handler.sendEmptyMessage(ERROR);
					} else {
						handler.sendEmptyMessage(SETDATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	/**
	 * Looks up the views that the handler and the listeners use, then creates the location helper
	 * with locationListener as its callback. The list starts invisible and the progress bar
	 * visible until SETDATA or ERROR comes back.
	 */
	private void initView() {
		registration_listview = (ListView) findViewById(R.id.registration_listview);
		registration_listview.setVisibility(View.INVISIBLE);
		registration_top = (RelativeLayout) findViewById(R.id.registration_top);
		registration_time = (RelativeLayout) findViewById(R.id.registration_time);
		registration_icon = (ImageView) findViewById(R.id.registration_icon);
		signHelper = new SignHelper(this, this);
		loading_location = (ProgressBar) findViewById(R.id.loading_location);
		imagezoomdialog_progress = (ProgressBar) findViewById(R.id.imagezoomdialog_progress);
		imagezoomdialog_progress.setVisibility(View.VISIBLE);
		
		
		address = (TextView) findViewById(R.id.location_text);

		findViewById(R.id.location_layout).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		/** 状态栏背景色 **/
		setStatusBarColorBg(Constants.config.navcolor);
		registration_time.setBackgroundColor(Constants.config.navcolor);
		registration_top.setBackgroundColor(Constants.config.navcolor);

		locationUtil = new LocationUtil(this, locationListener);
	}

	/**
	 * Calendar.MONTH counts from zero, hence month + 1: March gives 2 and is shown as 3. The
	 * pieces are joined with the localized year, month and day strings.
	 */
	private void setDateData() {
		time_small = (TextView) findViewById(R.id.time_small);
		time_big = (TextView) findViewById(R.id.time_big);
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DATE);
		time_small.setText(year + getResources().getString(R.string.year)
				+ (month + 1) + getResources().getString(R.string.month) + day
				+ getResources().getString(R.string.day));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the number is turned into text
		// first, so 1 maps to sunday and 7 to saturday.
		String week = ca.get(Calendar.DAY_OF_WEEK) + "";
		if ("1".equals(week)) {
			week = getResources().getString(R.string.sunday);
		} else if ("2".equals(week)) {
			week = getResources().getString(R.string.monday);
		} else if ("3".equals(week)) {
			week = getResources().getString(R.string.tuesday);
		} else if ("4".equals(week)) {
			week = getResources().getString(R.string.wednesday);
		} else if ("5".equals(week)) {
			week = getResources().getString(R.string.thursday);
		} else if ("6".equals(week)) {
			week = getResources().getString(R.string.friday);
		} else if ("7".equals(week)) {
			week = getResources().getString(R.string.saturday);
		}
		time_big.setText(week);
	}

	/**
	 * Handles the location row and the back button; any other id matches no case, and only the
	 * tracking call in finally runs.
	 */
	@Override
	public void onClick(View view) {
		JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
		try {
			switch (view.getId()) {
			case R.id.location_layout:
				// Latitude of exactly 0.0 means no fix yet, so the map screen opens only after
				// locationListener has stored coordinates; the address text shown on screen is
				// sent with them as addr.
				if (0.0 != latitude) {
					Intent intent = new Intent(this, PickOrShowMapActvity.class);
					intent.putExtra("lat", latitude);
					intent.putExtra("lon", longitude);
					intent.putExtra("addr", address.getText().toString());
					if (isQianDao) {
						intent.putExtra("title",
								getResources().getString(R.string.sign_in));
					} else {
						intent.putExtra("title",
								getResources().getString(R.string.sign_out));
					}
					startActivity(intent);
				} else {
					Toast.makeText(this,
							getResources().getString(R.string.seek_failed), Toast.LENGTH_SHORT).show();
				}

				break;

			case R.id.back:
				// checkApplication on this app's own package decides between a restart through the
				// launch intent and a normal exit. On exit the location client and timer are shut
				// down and set to null before finish, so that onDestroy's null checks skip them.
				if (!checkApplication("com.calvivik.view")) {
			        restartApplication();
				} else {
					locationUtil.destroyLocation(); // 停止定位
					locationUtil = null;
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					finish();
				}
				
				break;
			}
		} finally {
			EventTrack.aspectOf().onClickAspectj(joinPoint);
		}
	}

	/**
	 * Parses response into RegistrationBean and, when it has sign buttons, builds a new adapter
	 * and fades the list in over 500 ms. If the bean or its button list is null, the previous
	 * adapter, if any, is shown again. Exceptions are printed and not thrown again, and the
	 * SETDATA case hides the progress bar either way.
	 */
	private void setData() {
		try {
			RegistrationBean registrationBean = JSONParser.fromJson(response, RegistrationBean.class);
			if (registrationBean != null) {
				if (registrationBean.getSignbtns() != null)
					adapter = new RegistrationAdapter(RegistrationActivity.this,
							registrationBean.getSignbtns());
			}

			if (adapter != null) {
				registration_listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(500);
				aa.setFillAfter(true);
				registration_listview.setAnimation(aa);
				registration_listview.setVisibility(View.VISIBLE);
			}

			// isOutWork holds the value from rows bound in an earlier layout pass; rows bound
			// later by getView post CHANG_COLOR themselves.
			if (isOutWork) {
				handler.sendEmptyMessage(CHANG_COLOR);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each sign button item to a row and caches each built row by position in lmap.
	 * convertView is not reused: a row is built once for each adapter, and since setData makes a
	 * new adapter on each load, rows are rebuilt after every status reload.
	 */
	class RegistrationAdapter extends BaseAdapter {

		class ViewHolder {
			public TextView registration__text;
			public Button sign;
			public TextView work_state;
			public ImageView work_state_icon;
			public TextView work_time;
			public ImageView time_icon;
		}

		private Context context;
		private List<RegistrationBean.Item> signbtns = new ArrayList<RegistrationBean.Item>();
		private LayoutInflater inflater;
		/**
		 * Maps a position to its finished row; a position found here is returned without being
		 * bound again.
		 */
		private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

		public RegistrationAdapter(Context context,
				List<RegistrationBean.Item> signbtns) {
			this.context = context;
			this.signbtns = signbtns;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return signbtns.size();
		}

		@Override
		public Object getItem(int position) {
			return signbtns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RegistrationBean.Item item = signbtns.get(position);
			ViewHolder viewHolder = null;
			if (lmap.get(position) == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.registration_item, null);
				
				viewHolder.sign = (Button)convertView.findViewById(R.id.registration_button);
				viewHolder.work_state = (TextView)convertView.findViewById(R.id.workstate);
				viewHolder.work_state_icon = (ImageView)convertView.findViewById(R.id.registration_gowork);
				viewHolder.work_time = (TextView)convertView.findViewById(R.id.registration_time_text);
				viewHolder.registration__text = (TextView)convertView.findViewById(R.id.registration__text);
				
				

				// A row is classed by whether its type contains On, checked first, or Off. A null
				// type, or one containing neither, gets the inflated layout with its default texts
				// and no click listener.
				if (item.getType() != null && item.getType().contains("On")) {
					viewHolder.work_state_icon
							.setImageResource(R.drawable.registration_gowork);
					viewHolder.work_state.setText(getResources().getString(R.string.go_work));
					viewHolder.work_time.setTextColor(getResources().getColor(
							R.color.registration_title_color));
					viewHolder.work_time.setText(item.getTime());
					viewHolder.sign.setText(getResources().getString(R.string.sign_in));
					viewHolder.sign.setOnClickListener(new View.OnClickListener() {
						// Each anonymous listener builds its own join-point description when it is
						// created, so a new one is made for every row that is bound.
						private JoinPoint.StaticPart clickStaticPart = null;
						
						{  
					       initStaticParts();  
					    }  
					    private void initStaticParts(){
					        {  
					            Factory factory = new Factory("RegistrationActivity.java", new Object() { }.getClass().getEnclosingClass());  
					            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity$RegistrationAdapter$1","android.view.View", "v", "", "void"), 605);
					        }
					    } 
					    
						@Override
						public void onClick(View v) {
							JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
							try {
								// The address equals seek_failed only after locationListener got a
								// null location, so that case is turned away before the
								// coordinates are checked. A Toast duration of 0 is
								// Toast.LENGTH_SHORT.
								if (address.getText().toString().equals(getResources().getString(R.string.seek_failed))) {
									Toast.makeText(
											RegistrationActivity.this,
											getString(R.string.get_location_info_failure),
											0).show();
								} else if (0.0 != latitude) {
									// The sign-in path stops the refresh timer before signing, so
									// location is no longer replaced while SignHelper works.
									// refreshPaused is not set here, so a later onResume does not
									// start the timer again.
									if (timer != null) {
										timer.cancel();
										timer = null;
									}
									if (StringUtil.isNotEmpty(address.getText().toString()
											.trim())) {
										// A new SignHelper is made for each attempt and is
										// released through destoryLockHelper when onSignedFinish
										// runs. doSign gets false on this path and true on the
										// sign-out path.
										signHelper = new SignHelper(
												RegistrationActivity.this,
												RegistrationActivity.this);
										signHelper
												.doSign(
														false,
														latitude,
														longitude,
														address.getText()
																.toString().trim());
									} else {
										// An empty trimmed address with usable coordinates lets
										// the user either retry location or sign anyway; false is
										// passed on for the later doSign call.
										showNoAdressDialog(false);
									}
								} else {
									Toast.makeText(
											RegistrationActivity.this,
											getString(R.string.get_location_info_failure),
											0).show();
								}
							} finally {
								EventTrack.aspectOf().onClickAspectj(joinPoint);
							}
						}
					});

					// The flag is compared with the string true. A disabled button is made
					// non-clickable and given the location_background colour, but its listener
					// stays attached.
					if (item.getIsEnable().equals("true")) {
						viewHolder.sign.setClickable(true);
						viewHolder.sign.setBackgroundColor(getResources().getColor(
								R.color.registration_title_color));
					} else {
						viewHolder.sign.setClickable(false);
						viewHolder.sign.setBackgroundColor(getResources().getColor(
								R.color.location_background));
					}
					// With sign detail present the button is hidden and 16sp text shows the
					// already_sign_in label, with the sign time in parentheses when it is not
					// empty, for example label (08:58).
					if (item.getDetail() != null) { // 已经打卡成功
						viewHolder.sign.setVisibility(View.GONE);
						viewHolder.registration__text.setVisibility(View.VISIBLE);
						viewHolder.registration__text.setTextSize(16);
						if (StringUtil.isNotEmpty(item.getDetail().getSignTime())){
							viewHolder.registration__text.setText(getResources().getString(R.string.already_sign_in)
									+  " (" + item.getDetail().getSignTime() + ")");
						}else {
							viewHolder.registration__text.setText(getResources().getString(R.string.already_sign_in));
						}
					}

				} else if (item.getType() != null && item.getType().contains("Off")) {
					viewHolder.work_state_icon
							.setImageResource(R.drawable.registration_offwork);
					viewHolder.work_state
							.setText(getResources().getString(R.string.out_work));
					viewHolder.work_time.setTextColor(getResources().getColor(
							R.color.registration_off_color));
					viewHolder.work_time.setText(item.getTime());

					viewHolder.sign.setText(getResources().getString(R.string.sign_out));
					viewHolder.sign.setOnClickListener(new View.OnClickListener() {
						private JoinPoint.StaticPart clickStaticPart = null;
						
						{  
					       initStaticParts();  
					    }  
					    private void initStaticParts(){
					        {  
					            Factory factory = new Factory("RegistrationActivity.java", new Object() { }.getClass().getEnclosingClass());  
					            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity$RegistrationAdapter$2","android.view.View", "v", "", "void"), 673);
					        }
					    } 
					    
						@Override
						public void onClick(View v) {
							JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
							try {
								// Same checks as the sign-in listener, except that the timer keeps
								// running and doSign gets true.
								if (address.getText().toString().equals(getResources().getString(R.string.seek_failed))) {
									Toast.makeText(
											RegistrationActivity.this,
											getString(R.string.get_location_info_failure),
											0).show();
								} else if (0.0 != latitude) {
									if (StringUtil.isNotEmpty(address.getText().toString()
											.trim())) {
										signHelper = new SignHelper(
												RegistrationActivity.this,
												RegistrationActivity.this);
										signHelper
												.doSign(
														true,
														latitude,
														longitude,
														address.getText()
																.toString().trim());
									} else {
										showNoAdressDialog(true);
									}
								} else {
									Toast.makeText(
											RegistrationActivity.this,
											getString(R.string.get_location_info_failure),
											0).show();
								}
							} finally {
								EventTrack.aspectOf().onClickAspectj(joinPoint);
							}
						}
					});
					if (item.getIsEnable().equals("true")) {
						viewHolder.sign.setClickable(true);
						viewHolder.sign.setBackgroundColor(getResources().getColor(
								R.color.registration_off_color));
					} else {
						viewHolder.sign.setClickable(false);
						viewHolder.sign.setBackgroundColor(getResources().getColor(
								R.color.location_background));
					}

					// Unlike the sign-in row, the button stays visible next to the text. A
					// signed-out row sets isOutWork and posts CHANG_COLOR at once; an unsigned Off
					// row clears isOutWork, so the last Off row bound decides the flag.
					if (item.getDetail() != null) { // 已经打卡成功
						viewHolder.registration__text.setVisibility(View.VISIBLE);
						viewHolder.registration__text.setTextSize(16);
						if (StringUtils.isNotEmpty(item.getDetail().getSignTime())){
							viewHolder.registration__text.setText(getResources().getString(R.string.has_the_sign_out)
									+  " (" + item.getDetail().getSignTime() + ")");
						}else {
							viewHolder.registration__text.setText(getResources().getString(R.string.has_the_sign_out));
						}
						
						isOutWork = true;
						handler.sendEmptyMessage(CHANG_COLOR);
					} else {
						isOutWork = false;
					}
				}
				// The holder is stored as the tag and the row is cached; later calls for this
				// position return it unchanged, even if the item data has changed since.
				convertView.setTag(viewHolder);
				lmap.put(position, convertView);
			} else {
				convertView = lmap.get(position);
				viewHolder = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}

	}

	/**
	 * Shared Timer for both refresh tasks. Every place that cancels it also sets it to null, so
	 * null means stopped; onPause and showNoAdressDialog rely on that.
	 */
	Timer timer = new Timer();

	/**
	 * Runs on the Timer's own thread, so it only posts UPDATELOCATION to handler.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(UPDATELOCATION);
		}
	};

	TimerTask task2 = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(UPDATEREGISTE);
		}
	};

	/** Set when onPause stops the timer, so onResume starts it again. */
	private boolean refreshPaused = false;

	/**
	 * Builds a new Timer with new tasks, since a cancelled Timer refuses further scheduling. Both
	 * tasks start at once, so resuming triggers a location request and a status reload right away,
	 * with the same 5 second and 5 minute periods as onCreate.
	 */
	private void scheduleRefresh() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATELOCATION);
			}
		}, 0, 5000);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATEREGISTE);
			}
		}, 0, 5 * 60 * 1000);
	}

	/**
	 * The timer restarts only when onPause stopped a running one. If an ERROR message or the
	 * sign-in click cancelled it earlier, refreshPaused stays false and refreshing stays off.
	 */
	@Override
	public void onResume() {
		if (!checkApplication("com.calvivik.view")) {
	        restartApplication();
		}
		if (refreshPaused) {
			refreshPaused = false;
			scheduleRefresh();
		}
		super.onResume();
	}

	/**
	 * Stopping the timer here halts location and network refreshes while the screen is not
	 * visible, and refreshPaused records that it must be restarted.
	 */
	@Override
	public void onPause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			refreshPaused = true;
		}
		super.onPause();
	}

	/**
	 * Both null checks allow for the back button having already released the timer and the
	 * location client.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (locationUtil != null) {
			locationUtil.destroyLocation();
		}

		super.onDestroy();
	}

	/**
	 * Called from onSignedFinish so that each sign attempt's helper is released before the next
	 * click creates a new one.
	 */
	private void destoryLockHelper() {
		if (signHelper != null) {
			signHelper.destory();
			signHelper = null;
		}
	}

	@Override
	public void onSignException(Exception exception) {
	}

	@Override
	public void onSignStateChanged(boolean isSigning, boolean isResignin) {
	}

	/**
	 * On success isQianDao flips and the status list reloads, so the row just used shows its
	 * detail; unlike updateRegiste, the list is not hidden first. Any non-empty server message is
	 * shown in a dialog, whether or not the sign worked.
	 */
	@Override
	public void onSignedFinish(boolean isSuccess, String resultInfo) {
		destoryLockHelper();
		if (isSuccess) {
			isQianDao = !isQianDao;
			loaddata();
		}
		if (!ActivityUtil.isNull(resultInfo))
			ActivityUtil.sureDialog(this, getString(R.string.prompt), resultInfo);
	}

	@Override
	public void showAccountChange() {
	}

	/**
	 * Starts this package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which removes the
	 * activities above it when it is already in the task; this method does not call finish itself.
	 */
	private void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Returns true when the package manager knows the package, with GET_UNINSTALLED_PACKAGES also
	 * matching packages removed but with data kept. A null or empty name returns false with no
	 * lookup.
	 */
	public boolean checkApplication(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Resolves an explicit intent for the class name MainActivity in this package and returns
	 * false when no activity matches.
	 */
	public boolean checkActivity() {
	    Intent intent = new Intent();
	    intent.setClassName("com.calvivik.view", "MainActivity");
	    if (getPackageManager().resolveActivity(intent, 0) == null) {
	       return false;
	    }
	    return true;
	}

	// 位置信息
	AMapLocationListener locationListener = new AMapLocationListener() {
		// Runs for each result from the current LocationUtil and always hides the spinner. A
		// non-empty address is used as given; otherwise city, district, road and POI name are
		// joined into one string. The coordinates are stored in both cases.
		@Override
		public void onLocationChanged(AMapLocation location) {
			loading_location.setVisibility(View.GONE);
			if (location != null) {
				if (StringUtil.isNotEmpty(location.getAddress())) {
					address.setText(location.getAddress());
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					location_address = location.getAddress();
				} else {
					address.setText(location.getCity()+location.getDistrict()+location.getRoad()+location.getPoiName());
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					location_address = location.getCity()+location.getDistrict()+location.getRoad()+location.getPoiName();
				}

				// A coordinate of exactly zero counts as a failed fix; the error info, error code
				// and location detail are joined with commas and sent as LOCATION_ERROR to be
				// logged.
				if (latitude == 0 || longitude == 0 ) {
					Message msg = new Message();
					msg.what = LOCATION_ERROR;
					msg.obj = location.getErrorInfo() + "," + location.getErrorCode() + "," + location.getLocationDetail();
					handler.sendMessage(msg);
				}
				
			} else {
				// A null location sets the address text to seek_failed, which both sign listeners
				// compare against, shows a dialog, and logs a fixed message with the code -100.
				address.setText(getString(R.string.seek_failed));
				StringBuffer sb = new StringBuffer();
				sb.append("定位失败" + "\n");
				
				ActivityUtil.showDialog(RegistrationActivity.this, sb.toString(), getString(R.string.prompt));
				
				Message msg = new Message();
				msg.what = LOCATION_ERROR;
				msg.obj = "定位失败:location为空,-100" ;
				handler.sendMessage(msg);
			}

		}
	};

	// 重新定位获取地址数据
	private void updateLocation() {
		// The spinner shows only while no address text exists yet, so periodic refreshes keep the
		// last address visible. The old client is destroyed before being replaced, which happens
		// every 5 seconds while the timer runs.
		if ("".equals(address.getText().toString()))
			loading_location.setVisibility(View.VISIBLE);
		if (locationUtil != null)
			locationUtil.destroyLocation();
		locationUtil = new LocationUtil(this, locationListener);

	}

	// 刷新页面
	private void updateRegiste() {
		// Clears the fade-in animation and hides the list, with the progress bar shown until
		// loaddata's SETDATA or ERROR message arrives.
		registration_listview.clearAnimation();
		registration_listview.setVisibility(View.GONE);
		imagezoomdialog_progress.setVisibility(View.VISIBLE);
		loaddata();
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and every
	 * case below runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEREGISTE: // 刷新
				updateRegiste();
				break;
			case UPDATELOCATION: // 重新定位
				updateLocation();
				break;

			case SETDATA:
				try {
					setData();
				} catch (Exception e) {
					ExceptionWorkAndToast.ExceptionToast(RegistrationActivity.this, e);
				}
				imagezoomdialog_progress.setVisibility(View.INVISIBLE);
				break;
			// A failed status load stops both periodic tasks, so location and status stop
			// refreshing. A later onPause finds no timer, so onResume does not restart it; only a
			// successful sign calls loaddata again.
			case ERROR:
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				imagezoomdialog_progress.setVisibility(View.INVISIBLE);
				Toast.makeText(RegistrationActivity.this,
						getString(R.string.request_failed), Toast.LENGTH_LONG).show();
				break;
			// Switches the status bar, time bar and header to registration_title_color2 and the
			// icon to the checkout drawable; nothing in this screen switches them back.
			case CHANG_COLOR:
				setStatusBarColorBg(getResources().getColor(
						R.color.registration_title_color2));
				registration_time.setBackgroundColor(getResources().getColor(
						R.color.registration_title_color2));
				registration_top.setBackgroundColor(getResources().getColor(
						R.color.registration_title_color2));
				registration_icon.setBackgroundResource(R.drawable.checkout_icon);
				break;
				
			// Writes the message text to a new file under weaverlogcat/webLocationError on
			// external storage, named crash- plus the current time to the second and a UUID, so
			// files from the same second stay distinct. Nothing is written if storage is not
			// mounted, and any I/O error is printed and ignored.
			case LOCATION_ERROR:
				// 记录错误日志
				String stackTrace = "";
				try {
					if (msg.obj == null){
						stackTrace = "";
					}else{
						stackTrace = msg.obj.toString();
					}
					String PATH = Environment.getExternalStorageDirectory().getPath()
							+ File.separator + "weaverlogcat" + File.separator + "webLocationError" + File.separator;
					String fileName = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "-"
							+ StringUtil.getUUID() + ".log";
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File dir = new File(PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(PATH + fileName);
						fos.write(stackTrace.getBytes());
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
	};
	/**
	 * Asks whether to go on with an empty address; the parameter hides the field and carries the
	 * doSign flag chosen by the calling row. Retry calls updateLocation only when the timer is
	 * stopped, since a running timer already requests location every 5 seconds. The other button
	 * signs with the current trimmed address text.
	 */
	private void showNoAdressDialog(final boolean isQianDao) {
		com.calvivik.view.widget.AlertDialog dialog = new com.calvivik.view.widget.AlertDialog(this)
				.builder();
		dialog.setMsg("当前地址为空，是否继续考勤");
		dialog.setTitle(getString(R.string.prompt));
		dialog.setCancelable(false);
		dialog.setPositiveButton(
						getString(R.string.get_location_info_again),
						new View.OnClickListener() {
							private JoinPoint.StaticPart clickStaticPart = null;
							
							{  
						       initStaticParts();  
						    }  
						    private void initStaticParts(){
						        {  
						            Factory factory = new Factory("RegistrationActivity.java", new Object() { }.getClass().getEnclosingClass());  
						            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity$8","android.view.View", "view", "", "void"), 816);
						        }
						    } 
						    
							@Override
							public void onClick(View view) {
								JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
								try {
									if (timer == null) {
										updateLocation();
									}
								} finally {
									EventTrack.aspectOf().onClickAspectj(joinPoint);
								}
							}
						});
		dialog.setNegativeButton(getString(R.string.yes),
						new View.OnClickListener() {
							private JoinPoint.StaticPart clickStaticPart = null;
							
							{  
						       initStaticParts();  
						    }  
						    private void initStaticParts(){
						        {  
						            Factory factory = new Factory("RegistrationActivity.java", new Object() { }.getClass().getEnclosingClass());  
						            clickStaticPart = factory.makeSJP("method-execution",factory.makeMethodSig("1", "onClick", "com.calvivik.view.RegistrationActivity$9","android.view.View", "view", "", "void"), 825);
						        }
						    } 
						    
							@Override
							public void onClick(View view) {
								JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
								try {
									signHelper = new SignHelper(
											RegistrationActivity.this,
											RegistrationActivity.this);
									signHelper.doSign(isQianDao, latitude,
											longitude, address.getText().toString().trim());
								} finally {
									EventTrack.aspectOf().onClickAspectj(joinPoint);
								}
							}
						});
		dialog.show();
	}
}
