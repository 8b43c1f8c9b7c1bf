package com.valberen.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.AddAppActivity;
import com.calvivik.view.AddSortAppActivity;
import com.calvivik.view.BlogMainActivity;
import com.calvivik.view.CalActivity;
import com.calvivik.view.ChatSelectPeopleActivity;
import com.calvivik.view.DingActivity;
import com.calvivik.view.DocMainActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ListActivity;
import com.calvivik.view.MainFlowActivity;
import com.calvivik.view.NewCalActivity;
import com.calvivik.view.NewsMainActivity;
import com.calvivik.view.PushSetActivity;
import com.calvivik.view.R;
import com.calvivik.view.RegistrationActivity;
import com.calvivik.view.SignActivity;
import com.calvivik.view.VoiceRecognizeActivity;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.adapter.AppDragAdapter;
import com.calvivik.view.adapter.AppDragAdapter2;
import com.calvivik.view.adapter.BaseDynamicGridAdapter;
import com.calvivik.view.adapter.FlowDragAdapter;
import com.calvivik.view.base.BaseFragment;
import com.calvivik.view.bean.GroupsItem;
import com.calvivik.view.bean.MenuItem;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.monitor.TrackHelper;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.SignHelper;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.DragSortListView;
import com.calvivik.view.widget.DynamicGridView;
import com.calvivik.view.widget.SegmentControl;
import com.google.gson.Gson;
import com.talrivex.bean.SchoolTokenResponse;
import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvConfig;
import com.talrivex.http.TalrivexCallBack;
import com.talrivex.http.OkHttpManager;
import com.talrivex.http.security.HttpAesCrypto;
import com.talrivex.http.security.HttpSignUtils;
import com.lorsalin.utils.app.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppFragment extends BaseFragment implements SignHelper.SignFinsihListener{
	private static final String TAG = "AppFragment";
	private LinearLayout srollview;
	private Dialog loadingDialog;
	private AppDragAdapter adapter;
	private TextView mManagerTextView;
	private DynamicGridView mGridView;
	private SignHelper signHelper;
	private ArrayList<Map<String, String>> dragList = new ArrayList<Map<String,String>>();
	private List<DynamicGridView> mListGridView = new ArrayList<DynamicGridView>();
	private List<AppDragAdapter2> mListAdapter = new ArrayList<AppDragAdapter2>();
	private ImageView mLoadingImg;
	private boolean isSortApp;// 是否是分组应用
	private ScrollView gridScrollView;
	private List<GroupsItem> groups;
	private Thread loadUnReadThread;
	private Thread loadSortUnReadThread;//应用集合时，轮询使用
	private DragSortListView dragSortListView;
	private FlowDragAdapter dragAdapter;
	private Map<String, List<MenuItem>> allMenus = new HashMap<String, List<MenuItem>>();
	private Thread gotoThirdApp;
	private String appPackage;
	private String andr_url;
	/**
	 * Index into mListAdapter of the group whose unread counts are being polled.
	 */
	private int currentUpdateView = 0;

	/**
	 * LOAD_DATA is posted after the background menu load, and LOAD_FINISH after the group sections
	 * are built.
	 */
	public static final int LOAD_DATA = 99;
	public static final int LOAD_FINISH = 100;
	private boolean isFirstCreate = true;
	/**
	 * These are not assigned in this class. They are passed as extras to third-party apps launched
	 * from the grid.
	 */
	public static String loginId = "";
	public static String stamp = "";
	public static String token = "";

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// This handler runs on the main looper but can receive messages after the screen has
			// gone, so every message is dropped once the activity is finishing or destroyed.
			// isDestroyed() exists only from API 17, hence the version guard.
			if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {return;}

			if (msg.what == ActivityUtil.UPDA_UNREAD_MSG && adapter != null) {
				loadUnReadThread=null;
				adapter.notifyDataSetChanged();
				try {
					ObjectToFile.writeObject(adapter.getItems(),
							"SHOW_APP_DATA");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(msg.what == ActivityUtil.UPDA_UNREAD_MSG_SORT){//应用集合轮询
				try {
					loadUnReadThread = null;
					mListAdapter.get(currentUpdateView).notifyDataSetChanged();
					if(currentUpdateView == mListAdapter.size() - 1){
						currentUpdateView = 0;
					} else if(currentUpdateView < mListAdapter.size() - 1){
						do {
							currentUpdateView ++;
						} while(currentUpdateView < mListAdapter.size() - 1 && mListAdapter.get(currentUpdateView).getItems().size() == 0);
						if(mListAdapter.get(currentUpdateView).getItems().size() == 0){
							currentUpdateView = 0;
						} else {
							loadSortUnReadThread = ActivityUtil.loadUnReadData(mListAdapter.get(currentUpdateView).getItems(), handler, false);
						}
					} else {
						currentUpdateView = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 666) {
				loadingDialog = ActivityUtil.createLoadingDialog(activity, "");
				loadingDialog.setCancelable(true);
				loadingDialog.setCanceledOnTouchOutside(true);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						signHelper.destory();
					}
				});
				loadingDialog.show();
				signHelper.requestSignState();
			} else if (msg.what == ActivityUtil.GETPACKAGESUCCESS
					|| msg.what == ActivityUtil.GETPACKAGEERRO) {
				Log.d(TAG, "GETPACKAGESUCCESS  appPackage:"+appPackage+" andr_url : "+andr_url);
				if (!ActivityUtil.isNull(appPackage) && ActivityUtil.checkPackage(appPackage, getActivity())) {
					// Packages with this prefix first request a token through
					// request4getLecaiToken. All other packages are launched directly and receive
					// the static loginId, stamp and token as extras.
					if (appPackage.startsWith("com.yxt.phoenix")) {
						request4getLecaiToken(appPackage);
					} else {
						PackageManager pm = activity.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(appPackage);

						if (intent != null) {
							intent.putExtra("loginId", loginId);
							intent.putExtra("stamp", stamp);
							intent.putExtra("token", token);

							startActivity(intent);
						}
					}
				} else {
					if (andr_url != null && andr_url.length() != 0) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(andr_url.trim());
						intent.setData(content_url);
						// The URL is opened only when some activity can handle it, so a link
						// nothing can view is silently ignored.
						if (ActivityUtil.isExistIntentCanResponse(intent, activity)) {
							startActivity(intent);
						}
					} else {
						AlertDialog alertDialog = new AlertDialog(activity).builder();
						alertDialog.setMsg("未安装此应用,请去应用商店下载");
						alertDialog.setTitle(getString(R.string.prompt));
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
						alertDialog.show();
					}
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

				}
			} else if(msg.what == LOAD_DATA){
				addview();
			} else if(msg.what == LOAD_FINISH){
				mLoadingImg.clearAnimation();
				mLoadingImg.setVisibility(View.INVISIBLE);
			}
		}
	};
	private SegmentControl segmentControl;//布局切换控件
	private View flow_drag_layout;//流程布局容器
	private View view;
	private ScrollView srollviews;

	/**
	 * Sends the loginid to the school-token service and, on success, launches the given package
	 * with the returned token and domain. The sign key is set before encrypting. "q" holds the
	 * encrypted JSON {"loginid": loginId}, and the signature is computed over the same encrypted
	 * payload.
	 */
	private void request4getLecaiToken(String appPackage) {
		HttpAesCrypto.setSignKey(EnvConfig.apiGateway.getSecretKey());
		Map<String, String> params = new HashMap<>(4);

		try {
			JSONObject loginIdObj = new JSONObject();
			loginIdObj.put("loginid", loginId);
			String paramStr = loginIdObj.toString();

			params.put("q", HttpAesCrypto.encrypt(paramStr));
			params.put("cid", "610100");
			params.put("sign", HttpSignUtils.getSign("610100", "", HttpAesCrypto.encrypt(paramStr), 1));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		String url = DomainConfig.getSchoolTokenAPIURL() + "/resource/entwechat/yxtLogin";
		OkHttpManager.getInstance().get(
				params,
				url,
				"",
				new TalrivexCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							// The response body is encrypted and is decrypted before it is parsed
							// as JSON.
							String decrypt = HttpAesCrypto.decrypt(result);
							SchoolTokenResponse schoolTokenResponse = new Gson().fromJson(decrypt, SchoolTokenResponse.class);
							Log.d(TAG, "request4getLecaiToken onSuccess: " + schoolTokenResponse);

							// Only code 1 with a non-null content counts as success. Anything else
							// shows the server's msg, or "response is null", as a toast.
							if (schoolTokenResponse != null
									&& schoolTokenResponse.code == 1
									&& schoolTokenResponse.content != null) {
								leCaiAppLoginByToken(schoolTokenResponse.content.token, schoolTokenResponse.content.domain, appPackage);
							} else {
								ToastUtil.showLongMsg(getContext(), new String[]{schoolTokenResponse == null ? "response is null" : schoolTokenResponse.msg});
							}
						} catch (Exception e) {
							ToastUtil.showLongMsg(getContext(), new String[]{e.getMessage()});
						}
					}

					@Override
					public void onError(Throwable throwable) {
						ToastUtil.showLongMsg(getContext(), new String[]{throwable.getMessage()});
					}
				}
		);
	}

	/**
	 * 使用Token登录到乐才App
	 */
	private void leCaiAppLoginByToken(String token, String domain, String appPackage) {
		// Nothing is launched if the package has no launch intent. The token and domain extras are
		// added only when the token is non-empty, but the app is launched either way.
		try {
			PackageManager pm = getActivity().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(appPackage);
			if (intent != null) {
				Log.d(TAG, "leCaiAppLoginByToken domain: " + domain);
				if (!TextUtils.isEmpty(token)) {
					intent.putExtra("token", token);
					intent.putExtra("domain", domain);
				}
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final BaseFragment newInstance() {
		BaseFragment f = new AppFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (view != null){
			// 缓存的view需要判断是否已经被加入parent，如果有就直接移除，不然会找不到parent
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
			return view;
		}
		// The inflated view is cached in a field so that later onCreateView calls return the same
		// view. The fields found below are therefore bound only once per fragment instance.
		view = inflater.inflate(R.layout.app_fragment_layout, null);
		try {
			srollview = (LinearLayout) view.findViewById(R.id.srollview);
			srollviews = (ScrollView) view.findViewById(R.id.myScrollView);
			mLoadingImg = (ImageView) view.findViewById(R.id.loadingimg);
			gridScrollView = (ScrollView) view.findViewById(R.id.gridScrollView);
			flow_drag_layout = view.findViewById(R.id.flow_drag_layout);//待摘的流程view
			TextView top_title = (TextView) view.findViewById(R.id.top_title);
			segmentControl = (SegmentControl) view.findViewById(R.id.segment_control);//待摘的流程布局切换
			mManagerTextView = (TextView) view.findViewById(R.id.manager_text);
			// The "title" argument defaults to an empty string when it is absent.
			top_title.setText(getArguments().getString("title", ""));

			mGridView = (DynamicGridView) view.findViewById(R.id.gridview);
			dragSortListView = (DragSortListView) view.findViewById(R.id.dragSortListView);//常用流程listview
			dragAdapter = new FlowDragAdapter(activity, dragList);
			dragSortListView.setAdapter(dragAdapter);
			dragSortListView.setDropListener(onDrop);

			//添加流程单击事件
			view.findViewById(R.id.add_flow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PushSetActivity.class);
					intent.putExtra("isSingleSelectModel", true);
					// Request code 100 is matched in onActivityResult, which adds the picked flow
					// to the list.
					startActivityForResult(intent, 100);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// signHelper is created before doWorkByActivity so that a click reaching message 666 finds
		// it set.
		signHelper = new SignHelper(activity, this);
		if (isLoadInCreate) {
			doWorkByActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// The picked flow is inserted at the front and the whole list is saved under
			// "SHOW_DRAG_FLOW_CREATE". This is the key that loadAppData reads back and that onDrop
			// rewrites.
			if (resultCode == Activity.RESULT_OK && requestCode == 100) {
				if(data != null && dragAdapter != null){
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("name", data.getStringExtra("name"));
					item.put("id", data.getStringExtra("id"));
					dragList.add(0, item);
					dragAdapter.notifyDataSetChanged();
					ObjectToFile.writeObject(dragList, "SHOW_DRAG_FLOW_CREATE");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(object != null && object instanceof View){
			((View)object).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Only the references are cleared; running loads are not stopped. Their replies are then
		// discarded by the handler's activity check once the activity is finishing.
		if(loadUnReadThread != null){
			loadUnReadThread = null;
		}
		if(loadSortUnReadThread != null){
			loadSortUnReadThread = null;
		}
		super.onDestroy();
	}


	@Override
	public void onNewResume() {
		try {
			// Each group id listed in modifyGroupsIDs is rebuilt from its saved "SHOW_APP_DATA" +
			// id file, and empty ids are skipped. The replacement adapter is put back at the same
			// index j, so that mListAdapter stays aligned with mListGridView.
			for (int i = 0; i < EMobileApplication.modifyGroupsIDs.size(); i++) {
				String mygroup = EMobileApplication.modifyGroupsIDs.get(i);
				if (mygroup.equals("")) {
					continue;
				}
				for (int j = 0; j < mListGridView.size(); j++) {
					// Grid tags hold the group id, set in addview.
					if (mListGridView.get(j).getTag().equals(mygroup)) {

						List<MenuItem> itemsList = (List<MenuItem>) ObjectToFile.readObject("SHOW_APP_DATA" + mygroup);
						final AppDragAdapter2 adapter = new AppDragAdapter2(getActivity(), itemsList,
								mListGridView.get(j), 4);
						// Delete mode is carried over so an open edit session survives the
						// rebuild.
						adapter.isDelMode = mListAdapter.get(j).isDelMode;
						adapter.isShowInApp = true;
						mListGridView.get(j).shouldHold = true;
						mListGridView.get(j).setAdapter(adapter);
						mListGridView.get(j).setSelection(adapter.getCount() - 1);
						mListAdapter.remove(j);
						mListAdapter.add(j, adapter);
						adapter.notifyDataSetChanged();
						// Groups that are now empty get the new adapter but no click or drop
						// listeners.
						if(itemsList == null || itemsList.size() == 0){
							continue;
						}
						final int ii = j;
						addonclick2(mListGridView.get(j), adapter);
						mListGridView.get(j).setOnDropListener(new DynamicGridView.OnDropListener() {
							@Override
							public void onActionDrop() {
								try {
									ObjectToFile.writeObject(((BaseDynamicGridAdapter)mListGridView.get(ii).getAdapter()).getItems(),
											"SHOW_APP_DATA" + mygroup);
									EMobileApplication.mPref.edit().putBoolean("SHOW_APP_DATA" + mygroup, true).commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}

			// The "notifyAppAdapterData" flag requests a reload on resume. Grouped mode rebuilds
			// every section through a background load. Flat mode reloads from file only when
			// "showAppDataChange" is also set, and otherwise just refreshes. Both flags are reset
			// afterwards, so each request is acted on once.
			if (isSortApp && EMobileApplication.mPref.getBoolean("notifyAppAdapterData", false)) {
				groups = EMobileApplication.appGroups;
				srollview.removeAllViews();
				mListAdapter.clear();
				mListGridView.clear();
				if (isSortApp && groups != null && groups.size() != 0) {
					getAppData();
					gridScrollView.setVisibility(View.GONE);
					srollviews.setVisibility(View.VISIBLE);
				}
				EMobileApplication.mPref.edit().putBoolean("notifyAppAdapterData", false).commit();
			} else if (EMobileApplication.mPref.getBoolean("notifyAppAdapterData", false) && adapter != null) {
				List<MenuItem> items = null;

				if(EMobileApplication.mPref.getBoolean("showAppDataChange", false)){
					items = (ArrayList<MenuItem>) ObjectToFile.readObject("SHOW_APP_DATA");
					if (items == null) {
						items = new ArrayList<MenuItem>();
					}
                    boolean isDelMode = adapter != null ? adapter.isDelMode: false;
					adapter = new AppDragAdapter(getActivity(), items, mGridView, 4);
					adapter.isShowInApp = true;
                    adapter.isDelMode = isDelMode;
					mGridView.setAdapter(adapter);
					mGridView.setSelection(adapter.getCount() - 1);
					addOnClick(mGridView, adapter);
				}

				adapter.notifyDataSetChanged();
				EMobileApplication.mPref.edit().putBoolean("notifyAppAdapterData", false).commit();
				EMobileApplication.mPref.edit().putBoolean("showAppDataChange", false).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Unread polling restarts on resume. Grouped mode starts a new round only when the
		// round-robin index is back at 0. Flat mode starts only if no load is pending and the grid
		// is not being edited.
		if (isSortApp) {
			if(mListAdapter.size() > 0 && currentUpdateView == 0){
				loadUnReadThread = ActivityUtil.loadUnReadData(mListAdapter.get(currentUpdateView).getItems(), handler, false);
			}
		} else {
			if(loadUnReadThread == null && mGridView != null && !mGridView.isEditMode() && adapter != null){
				loadUnReadThread = ActivityUtil.loadUnReadData(adapter.getItems(), handler, false);
			}
		}
	}

	@Override
	public void onSignException(Exception e) {
		ActivityUtil.DisplayToast(activity, activity.getResources().getString(R.string.request_failed));
		if (loadingDialog != null){
			try {
				loadingDialog.dismiss();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			loadingDialog = null;
		}
	}

	@Override
	public void onSignedFinish(boolean Checkin, String TypeName) {
	}

	/**
	 * A true state opens registration with CLEAR_TOP. Otherwise a toast reports that attendance is
	 * not configured. The loading dialog is dismissed first in both cases.
	 */
	@Override
	public void onSignStateChanged(boolean state, boolean configed) {
		if (loadingDialog != null){
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadingDialog = null;
		}

		try {
			if (state) {
				Intent registrationIntent = new Intent();
				registrationIntent.setClass(activity, RegistrationActivity.class);
				registrationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(registrationIntent);
			} else {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.attendance_function_is_not_properly_configured),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 后台线程获取应用分组数据
	 */
	private void getAppData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getSortMenu();

			}
		}).start();
	}

	/**
	 * 显示应用分组数据
	 */
	private void addview() {
		// Builds one section per group that has shown items or a non-empty hidden list, and skips
		// all other groups. Because of this, the indices in mListGridView and mListAdapter need
		// not match the indices in groups. A "more" entry is always appended at the end, and the
		// unread round starts after the spinner is stopped.
		Log.v(TAG, "addview start");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (getActivity() == null) {
			return;
		}
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		for (int i = 0; i < groups.size(); i++) {
			final GroupsItem item = groups.get(i);
			View view = inflator.inflate(R.layout.one_app_view, null);
			TextView name = (TextView) view.findViewById(R.id.group_name);
			name.setText(item.name);
			final DynamicGridView mygridview = (DynamicGridView) view.findViewById(R.id.gridview);
			List<MenuItem> itemsList = allMenus.get(item.id);
			ArrayList<MenuItem> localitemsList = (ArrayList<MenuItem>) ObjectToFile.readObject("HIDE_APP_DATA" + item.id);
			// A group whose items are all hidden still gets a section, possibly with an empty
			// grid.
			if ((itemsList.size() != 0) || (localitemsList != null && !localitemsList.isEmpty())) {
				final AppDragAdapter2 itemadapter = new AppDragAdapter2(getActivity(), itemsList, mygridview, 4);
				itemadapter.isShowInApp = true;
				mygridview.shouldHold = true; // 应用集合可以拖动
				mygridview.setAdapter(itemadapter);
				itemadapter.notifyDataSetChanged();

				mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							MenuItem currItem = (MenuItem) itemadapter.getItem(position);
							currItem.hasSelected = true;
							String moduleid = currItem.component;
							Intent intent = new Intent();
							intent.putExtra("moduleid", moduleid);
							intent.putExtra("scopeid", currItem.scope);
							intent.putExtra("title", currItem.lable);

							Log.v(TAG, "addview moduleid=" + moduleid + ", scopeid=" + currItem.scope + ",title="
									+ currItem.lable);
							TrackHelper.reportEntryClick(currItem);

							// The module id comes from component and falls back to module when
							// component is empty.
							if (ActivityUtil.isNull(moduleid)) {
								moduleid = currItem.module;
							}

							if (ActivityUtil.isFlow(moduleid)) {
								intent.setClass(activity, ListActivity.class);
							} else if ("4".equals(moduleid)) { // 车辆
								intent.putExtra("shouldWaitMinute", true);
								// Only this handler chooses NewCalActivity when the config has
								// hasNewCal set; the other two click handlers always use
								// CalActivity.
								if (Constants.config != null && Constants.config.hasNewCal) {
									intent.setClass(activity, NewCalActivity.class);
								} else {
									intent.setClass(activity, CalActivity.class);
								}
							} else if ("11".equals(moduleid)) { // 微讨论
								intent.setClass(activity, BlogMainActivity.class);
							} else if ("12".equals(moduleid)) {
								intent.putExtra("shouldWaitMinute", true);
								intent.setClass(activity, ChatSelectPeopleActivity.class);
							} else if ("2".equals(moduleid) || "3".equals(moduleid)) { // 新闻,文档
								if (Constants.config.hasDocCenter) {
									if ("2".equals(moduleid)) {
										intent.setClass(activity, NewsMainActivity.class);
									} else {
										intent.setClass(activity, DocMainActivity.class);
									}
								} else {
									intent.setClass(activity, ListActivity.class);
								}
							} else if ("17".equals(moduleid)) {
								intent.putExtra("title", activity.getString(R.string.my_sign));
								intent.setClass(activity, SignActivity.class);
							} else if ("-1001".equals(moduleid)) {
								intent.setClass(activity, VoiceRecognizeActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							} else if ("-1002".equals(moduleid)) {
								intent.setClass(activity, DingActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							} else if ("-1003".equals(moduleid)) {
								handler.sendEmptyMessage(666);
							} else if ("more".equals(moduleid)) {
								if (!isSortApp) {
									intent.setClass(activity, AddAppActivity.class);
								} else {
									intent.putExtra("group", currItem.group);
									intent.setClass(activity, AddSortAppActivity.class);
								}
							} else if ("-4".equals(moduleid)) {
								appPackage = currItem.andr;
								andr_url = currItem.andr_url;
								gotoThirdApp = ActivityUtil.gotoApp(handler, activity);
							} else {
								if (ActivityUtil.isNull(moduleid)) {
									return;
								}
								// Web modules load a getpage URL built from the session key, the
								// module id and the scope.
								String url = Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey + "&module="
										+ moduleid + "&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&scope="
										+ currItem.scope;
								// For "-5", and for "-1988" with a non-empty item url, the item
								// url replaces that URL. It is appended to the server address with
								// "/client.do" removed, so a base ending in "/client.do" plus
								// "/x/y.jsp" becomes the same base ending in "/x/y.jsp".
								if("-5".equals(moduleid) || (!StringUtil.isEmpty(currItem.url) && "-1988".equals(moduleid))){
									url = Constants.serverAdd.replace("/client.do", "") + currItem.url;
								}
								intent.putExtra("url", url);
								intent.setClass(activity, WebViewActivity.class);
								// A create URL that has no detailid opens the new-flow screen
								// instead of the web view, with view.jsp swapped for client.jsp.
								if (url.contains("method=create") && !url.contains("detailid=")) {
									intent.putExtra("url", url.replace("view.jsp", "client.jsp"));
									intent.putExtra("isNewWorkFlow", true);
									intent.setClass(activity, MainFlowActivity.class);
								}
							}
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				// The group id stored as the tag is how onNewResume finds this grid.
				mygridview.setTag(item.id);
				final String group = item.id;
				mygridview.setOnDropListener(new DynamicGridView.OnDropListener() {
					@Override
					public void onActionDrop() {
						try {
							ObjectToFile.writeObject(((BaseDynamicGridAdapter) mygridview.getAdapter()).getItems(),
									"SHOW_APP_DATA" + group);
							// After saving a group's new order, a preference keyed like the file
							// is set to true.
							EMobileApplication.mPref.edit().putBoolean("SHOW_APP_DATA" + group, true).commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				mListGridView.add(mygridview);
				mListAdapter.add(itemadapter);

				srollview.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		View view = inflator.inflate(R.layout.app_more, null);
		// The "more" row is added with a fixed height of 140 pixels.
		srollview.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 140);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, AddSortAppActivity.class);
				startActivity(intent);
			}
		});
		setItemLongClick();
		handler.sendEmptyMessage(LOAD_FINISH);
		updateUnreadApp();
	}

	/**
	 * A long press on any group grid starts drag editing at the pressed item.
	 */
	private void setItemLongClick() {
		for (int i = 0; i < mListGridView.size(); i++) {
			final int ii = i;
			mListGridView.get(i).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					mListGridView.get(ii).startEditMode(position);

					return true;
				}
			});
		}
	}

	/**
	 * Runs on a worker thread. When a group has no saved shown or hidden list, its items are
	 * seeded from navItems whose group matches and are saved. Otherwise the saved shown list is
	 * used only if getSortMenus returns items for the group. Every group always gets an entry in
	 * allMenus, possibly empty, because addview reads its size without a null check.
	 */
	private void getSortMenu() {
		if (groups.size() == 0) {
			mLoadingImg.clearAnimation();
			mLoadingImg.setVisibility(View.INVISIBLE);
			return;
		}
		for (int i = 0; i < groups.size(); i++) {
			String groupId = groups.get(i).id;
			List<MenuItem> items = new ArrayList<MenuItem>();
			List<MenuItem> menus = new ArrayList<MenuItem>();
			List<MenuItem> menusNew = new ArrayList<MenuItem>();

			try {
				ArrayList<MenuItem> listInfo = (ArrayList<MenuItem>) ObjectToFile.readObject("SHOW_APP_DATA" + groupId);
				ArrayList<MenuItem> HiddenListInfo = (ArrayList<MenuItem>) ObjectToFile
						.readObject("HIDE_APP_DATA" + groupId);
				if ((listInfo == null || listInfo.isEmpty()) && (HiddenListInfo == null || HiddenListInfo.isEmpty())) {
					// 文件不存在
					menus.addAll(EMobileApplication.navItems);
					for (int j = 0; j < menus.size(); j++) {
						MenuItem m = menus.get(j);
						if (m == null || m.group == null || groupId == null) {
							continue;
						}
						if (m.group.equals(groupId)) {
							items.add(m);
						}
					}
					ObjectToFile.writeObject(items, "SHOW_APP_DATA" + groupId);
				} else {
					menusNew = EMobileHttpClientData.getSortMenus(EMobileApplication.navItems, groupId);
					if (menusNew.size() != 0) {
						items.addAll(listInfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			allMenus.put(groupId, items);

		}
		// addview must run on the main thread, so it is reached through the handler.
		handler.sendEmptyMessage(LOAD_DATA);
	}

	private void addOnClick(DynamicGridView mygridview, final AppDragAdapter aadapter) {
		Log.v(TAG, "addOnClick start");
		mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					MenuItem currItem = (MenuItem) aadapter.getItem(position);
					currItem.hasSelected = true;
					String moduleid = currItem.component;
					Intent intent = new Intent();
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", currItem.scope);
					intent.putExtra("title", currItem.lable);

					Log.v(TAG, "moduleid=" + moduleid + ", scopeid=" + currItem.scope + "currItem.lable="
							+ currItem.lable);
					if (ActivityUtil.isNull(moduleid)) {
						moduleid = currItem.module;
					}

					if (ActivityUtil.isFlow(moduleid)) {
						intent.setClass(activity, ListActivity.class);
					} else if ("4".equals(moduleid)) {
						intent.putExtra("shouldWaitMinute", true);
						intent.setClass(activity, CalActivity.class);
					} else if ("11".equals(moduleid)) { // 微讨论
						intent.setClass(activity, BlogMainActivity.class);
					} else if ("12".equals(moduleid)) {
						intent.putExtra("shouldWaitMinute", true);
						intent.setClass(activity, ChatSelectPeopleActivity.class);
					} else if ("2".equals(moduleid) || "3".equals(moduleid)) {
						// 新闻或则文档
						if (Constants.config.hasDocCenter) {
							if ("2".equals(moduleid)) {
								intent.setClass(activity, NewsMainActivity.class);
							} else {
								intent.setClass(activity, DocMainActivity.class);
							}
						} else {
							intent.setClass(activity, ListActivity.class);
						}
					} else if ("17".equals(moduleid)) {
						intent.putExtra("title", activity.getString(R.string.my_sign));
						intent.setClass(activity, SignActivity.class);
					} else if ("-1001".equals(moduleid)) {// 语音输入
						intent.setClass(activity, VoiceRecognizeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if ("-1002".equals(moduleid)) {// 钉钉入口
						intent.setClass(activity, DingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if ("-1003".equals(moduleid)) {
						handler.sendEmptyMessage(666);
					} else if ("more".equals(moduleid)) {
						if (!isSortApp) {
							intent.setClass(activity, AddAppActivity.class);
						} else {
							intent.putExtra("group", currItem.group);
							intent.setClass(activity, AddSortAppActivity.class);
						}
					} else if ("-4".equals(moduleid)) {
						appPackage = currItem.andr;
						andr_url = currItem.andr_url;
						gotoThirdApp = ActivityUtil.gotoApp(handler, activity);
					} else {
						if (ActivityUtil.isNull(moduleid)) {
							return;
						}
						String url = Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey + "&module="
								+ moduleid + "&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&scope="
								+ currItem.scope;
						if("-5".equals(moduleid) || (!StringUtil.isEmpty(currItem.url) && "-1988".equals(moduleid))){
							url = Constants.serverAdd.replace("/client.do", "") + currItem.url;
						}
						intent.putExtra("url", url);
						intent.setClass(activity, WebViewActivity.class);
						if (url.contains("method=create") && !url.contains("detailid=")) {
							intent.putExtra("url", url.replace("view.jsp", "client.jsp"));
							intent.putExtra("isNewWorkFlow", true);
							intent.setClass(activity, MainFlowActivity.class);
						}
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * This works like addOnClick for group grids, except that "more" always opens AddAppActivity
	 * with the item's group.
	 */
	private void addonclick2(DynamicGridView mygridview, final AppDragAdapter2 aadapter) {
		Log.v(TAG, "addOnClick2 start");
		mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					MenuItem currItem = (MenuItem) aadapter.getItem(position);
					currItem.hasSelected = true;
					String moduleid = currItem.component;
					Intent intent = new Intent();
					intent.putExtra("moduleid", moduleid);
					intent.putExtra("scopeid", currItem.scope);
					intent.putExtra("title", currItem.lable);

					Log.v(TAG, " addOnClick2 moduleid=" + moduleid + ", scopeid=" + currItem.scope + "currItem.lable="
							+ currItem.lable);

					if (ActivityUtil.isNull(moduleid)) {
						moduleid = currItem.module;
					}

					if (ActivityUtil.isFlow(moduleid)) {
						intent.setClass(activity, ListActivity.class);
					} else if ("4".equals(moduleid)) {
						intent.putExtra("shouldWaitMinute", true);
						intent.setClass(activity, CalActivity.class);
					} else if ("11".equals(moduleid)) { // 微讨论
						intent.setClass(activity, BlogMainActivity.class);
					} else if ("12".equals(moduleid)) {
						intent.putExtra("shouldWaitMinute", true);
						intent.setClass(activity, ChatSelectPeopleActivity.class);
					} else if ("2".equals(moduleid) || "3".equals(moduleid)) {
						// 新闻或则文档
						if (Constants.config.hasDocCenter) {
							if ("2".equals(moduleid)) {
								intent.setClass(activity, NewsMainActivity.class);
							} else {
								intent.setClass(activity, DocMainActivity.class);
							}
						} else {
							intent.setClass(activity, ListActivity.class);
						}
					} else if ("17".equals(moduleid)) {
						intent.putExtra("title", activity.getString(R.string.my_sign));
						intent.setClass(activity, SignActivity.class);
					} else if ("-1001".equals(moduleid)) {// 语音输入
						intent.setClass(activity, VoiceRecognizeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if ("-1002".equals(moduleid)) {// 钉钉入口
						intent.setClass(activity, DingActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else if ("-1003".equals(moduleid)) {
						handler.sendEmptyMessage(666);
					} else if ("more".equals(moduleid)) {
						intent.putExtra("group", currItem.group);
						intent.setClass(activity, AddAppActivity.class);
					} else if ("-4".equals(moduleid)) {
						appPackage = currItem.andr;
						andr_url = currItem.andr_url;
						gotoThirdApp = ActivityUtil.gotoApp(handler, activity);
					} else {
						if (ActivityUtil.isNull(moduleid)) {
							return;
						}
						String url = Constants.serverAdd + "?method=getpage&sessionkey=" + Constants.sessionKey + "&module="
								+ moduleid + "&title=%26%2324037%3B%26%2320316%3B%26%2324494%3B%26%2334180%3B&scope="
								+ currItem.scope;
						if("-5".equals(moduleid) || (!StringUtil.isEmpty(currItem.url) && "-1988".equals(moduleid))){
							url = Constants.serverAdd.replace("/client.do", "") + currItem.url;
						}
						intent.putExtra("url", url);
						intent.setClass(activity, WebViewActivity.class);
						if (url.contains("method=create") && !url.contains("detailid=")) {
							intent.putExtra("url", url.replace("view.jsp", "client.jsp"));
							intent.putExtra("isNewWorkFlow", true);
							intent.setClass(activity, MainFlowActivity.class);
						}
					}
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void updateUnreadApp(){
		// A round starts only when none is running, at least one group section exists, the first
		// group has items and the index is at 0.
		if(loadSortUnReadThread == null && mListAdapter.size() != 0 && mListAdapter.get(currentUpdateView).getItems().size() != 0 && currentUpdateView == 0){
			loadSortUnReadThread = ActivityUtil.loadUnReadData(mListAdapter.get(currentUpdateView).getItems(), handler, false);
		}
	}

	@Override
	public void doWorkByActivity() {
		super.doWorkByActivity();

		// The full load happens once per fragment instance, even if the activity calls this method
		// again.
		if(isFirstCreate){
			isFirstCreate = false;
			loadAppData();
		}
	}

	/**
	 * Reads the layout mode from config. modifyGroupsIDs is cleared because this load reads every
	 * group file afresh.
	 */
	private void loadAppData() {
		isSortApp = Constants.config.isAppSort;
		if (EMobileApplication.modifyGroupsIDs.size() != 0) {
			EMobileApplication.modifyGroupsIDs.clear();
		}

		//布局切换监听
		segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
			@Override
			public void onSegmentControlClick(int index) {
				if (index == 0) {
					mGridView.setVisibility(View.VISIBLE);
					flow_drag_layout.setVisibility(View.GONE);
					if(adapter != null){
						adapter.notifyDataSetChanged();
						if (adapter.isDelMode) {
							mManagerTextView.setText(R.string.cancel);
						} else {
							mManagerTextView.setText(R.string.edit);
						}
					}
				} else {
					mGridView.setVisibility(View.GONE);
					flow_drag_layout.setVisibility(View.VISIBLE);
					if(dragAdapter != null){
						dragAdapter.notifyDataSetChanged();
						if (dragAdapter.isEditMode) {
							mManagerTextView.setText(R.string.cancel);
						} else {
							mManagerTextView.setText(R.string.edit);
						}
					}
				}
			}
		});

		mManagerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mGridView.getVisibility() == View.VISIBLE){//应用
					if (adapter != null) {
						adapter.isDelMode = !adapter.isDelMode;
						adapter.notifyDataSetChanged();
						if (adapter.isDelMode) {
							mManagerTextView.setText(R.string.accomplish);
						} else {
							mManagerTextView.setText(R.string.edit);
						}
					}
				} else {//流程
					if (dragAdapter != null) {
						dragAdapter.isEditMode = !dragAdapter.isEditMode;
						dragAdapter.notifyDataSetChanged();
						if (dragAdapter.isEditMode) {
							mManagerTextView.setText(R.string.accomplish);
						} else {
							mManagerTextView.setText(R.string.edit);
						}
					}
				}

				// The manage button also toggles delete mode on every visible group grid, so its
				// label ends up matching the last group toggled.
				for (int i = 0; i < mListGridView.size(); i++) {
					if(mListGridView.get(i).getVisibility() == View.VISIBLE && mListAdapter.get(i) != null){
						mListAdapter.get(i).isDelMode = !mListAdapter.get(i).isDelMode;
						mListAdapter.get(i).notifyDataSetChanged();
						if (mListAdapter.get(i).isDelMode) {
							mManagerTextView.setText(R.string.accomplish);
						} else {
							mManagerTextView.setText(R.string.edit);
						}
					}
				}
			}
		});

		// Dropping an item saves the flat order under "SHOW_APP_DATA", the same key read below and
		// by onNewResume.
		mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {

			@Override
			public void onActionDrop() {
				try {
					ObjectToFile.writeObject(adapter.getItems(), "SHOW_APP_DATA");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		if (!isSortApp) {
			List<MenuItem> items = new ArrayList<MenuItem>();
			try {
				items = (ArrayList<MenuItem>) ObjectToFile.readObject("SHOW_APP_DATA");
				// A saved list that is null, empty or holds a single item is replaced by navItems.
				if (items == null || items.isEmpty() || items.size() == 1) {
					items = EMobileApplication.navItems;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The items are copied into a new list, so the adapter's reorders and removals do not
			// change navItems itself.
			List<MenuItem> data = new ArrayList<MenuItem>();
			if (items != null) {
				data.addAll(items);
			}

			adapter = new AppDragAdapter(getActivity(), data, mGridView, 4);
			adapter.isShowInApp = true;
			mGridView.shouldHold = true;
			mGridView.setAdapter(adapter);
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Clearing this reference lets onNewResume start a new unread load once
					// editing ends.
					if(loadUnReadThread != null){
						loadUnReadThread = null;
					}
					mGridView.startEditMode(position);

					return true;
				}
			});
			addOnClick(mGridView, adapter);
		}

        //常用流程
		ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) ObjectToFile.readObject("SHOW_DRAG_FLOW_CREATE");
		if(list != null){
			dragList.addAll(list);
		}

		groups = EMobileApplication.appGroups;
		// Grouped mode shows the spinner until LOAD_FINISH arrives and swaps the flat grid for the
		// scrolling group sections.
		if (isSortApp && groups != null && groups.size() != 0) {
			Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_animation);
			mLoadingImg.startAnimation(operatingAnim);
			mLoadingImg.setVisibility(View.VISIBLE);
			getAppData();
			gridScrollView.setVisibility(View.GONE);
			srollviews.setVisibility(View.VISIBLE);
		} else {
			mLoadingImg.setVisibility(View.INVISIBLE);
			gridScrollView.setVisibility(View.VISIBLE);
			srollviews.setVisibility(View.GONE);
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The item is removed by identity and reinserted at the target position. Moving from 0
			// to 2 turns [A, B, C, D] into [B, C, A, D]. The new order is then saved under
			// "SHOW_DRAG_FLOW_CREATE".
			if (from != to) {
				Map<String, String> item = (Map<String, String>) dragAdapter.getItem(from);
				dragList.remove(item);
				dragList.add(to, item);
				dragAdapter.notifyDataSetChanged();
				ObjectToFile.writeObject(dragAdapter.getDragList(), "SHOW_DRAG_FLOW_CREATE");
			}
		}
	};

	@Override
	public void showAccountChange() {

	}
}
