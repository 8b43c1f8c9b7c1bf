/*
 * Lists saved accounts for other servers and switches the app's signed-in account to the one
 * tapped. Records are read from an app-private file, decrypted, and split on commas into server,
 * login id, password and an optional icon URL; user-chosen nicknames live in a separate map keyed
 * "server_loginid". Tapping a row copies the current server, user and password from Constants into
 * the cache fields, writes the selected account into Constants and preferences, then fetches
 * config and logs in on a background task. If a step fails, the cached values are put back and the
 * previous account is logged in again. Long-press removes a record from the list, the nickname map
 * and the file.
 */
package com.calvivik.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivik.view.AsynImage.cache.ImageLoader;
import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.EmobileSK;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.FileAccountUtil;
import com.calvivik.view.util.SPUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.util.WebViewCookieManager;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.EditAlertDialog;
import com.calvivik.view.widget.RoundImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.client.RedirectException;
import org.apache.http.conn.HttpHostConnectException;

public class ShowAnyOtherCompanyActivity extends BaseActivity {

	/**
	 * Decrypted raw records in file order: readFileFromDateDir reverses the list and initData
	 * reverses it back. Deletion edits this list and then rewrites the file from it.
	 */
	private List<String> anyOtherCompanyList;
	private Context context;

	private ImageLoader mImageLoader;
	private ListView listview;
	private OtherCompanyAdapter adapter;

	/**
	 * Hold the account that was active before a switch so that failure paths can restore Constants
	 * and preferences. doAfterLogin sets them to null once a switch succeeds.
	 */
	private String cacheServer;
	private String cacheUserid;
	private String cachePass;

	/**
	 * Preference key of the nickname map. Its entries are keyed by the stored server string and
	 * login id joined with "_", for example "a.com_bob".
	 */
	private String SYSTEM_NICK_NAME = "system_nick_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_any_layout);
		context = this;
		mImageLoader = ImageLoader.getInstance(this);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
		ImageView addImg = ((ImageView) findViewById(R.id.menu));
		addImg.setVisibility(View.VISIBLE);
		addImg.setImageResource(R.drawable.add);
		addImg.setPadding(10, 10, 10, 10);
		findViewById(R.id.menu_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOut();
			}
		});

		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter starts empty; initData fills it once the file has been read off the UI
		// thread.
		listview = (ListView) findViewById(R.id.listview);
		adapter = new OtherCompanyAdapter();
		listview.setAdapter(adapter);

		// Returning true consumes the long press, so the item-click switch does not also fire for
		// the same touch.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
				final AlertDialog dialog = new AlertDialog(ShowAnyOtherCompanyActivity.this).builder();
				dialog.setMsg(getString(R.string.delete_this_item) + "？");
				dialog.setCancelable(true);
				dialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							//先删除数据
							OtherCompanyUserInfo doing_show_user_info = (OtherCompanyUserInfo) adapter.getItem(position);
							adapter.getData().remove(doing_show_user_info);
							//刷新界面
							adapter.notifyDataSetChanged();

							File serverAddFile = FileAccountUtil.getAccountFile(ShowAnyOtherCompanyActivity.this);
							// The loop iterates a copy because it removes from
							// anyOtherCompanyList. The break after the first match means only one
							// record with the same server and login id is dropped.
							List<String> anyOtherCompanyList_copy = new ArrayList<>();
							anyOtherCompanyList_copy.addAll(anyOtherCompanyList);
							Map hashMapData = ActivityUtil.getHashMapData(ShowAnyOtherCompanyActivity.this, SYSTEM_NICK_NAME);
							//首先删除文件里的
							for (String str : anyOtherCompanyList_copy) {
								// Field 0 is the server exactly as stored (it may lack a scheme)
								// and field 1 is the login id. These must match what initData put
								// into the row object.
								String[] split = str.split(",");
								String company_server = split[0];
								String loginId = split[1];
								if (doing_show_user_info.company_server.equals(company_server) && doing_show_user_info.loginid.equals(loginId)) {
									//删除
									anyOtherCompanyList.remove(str);
									// The nickname map is written back only when it held an entry
									// for this account.
									if (hashMapData.containsKey(company_server + "_" + loginId)) {
										hashMapData.remove(company_server + "_" + loginId);
										ActivityUtil.putHashMapData(ShowAnyOtherCompanyActivity.this, SYSTEM_NICK_NAME, hashMapData);
									}
									break;
								}
							}

							//在删除当前文件
							if (serverAddFile.exists()) {
								serverAddFile.delete();
							}

							for (String loginInfo : anyOtherCompanyList) {
								saveFileToDateDir("serverAddFile.txt", loginInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				dialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
	}

	/**
	 * Snapshot of the current account, taken before Constants is overwritten, so that every
	 * failure path below can restore it.
	 */
	private void itemClick(int position) {
		OtherCompanyUserInfo doing_show_user_info = (OtherCompanyUserInfo) adapter.getItem(position);
		cacheServer = Constants.serverAdd;
		cacheUserid = Constants.user;
		cachePass = Constants.pass;
		String company_server = doing_show_user_info.company_server;
		if (Constants.serverAdd.startsWith("http") && !company_server.startsWith("http")) {
			company_server = "http://" + company_server;
		}

		if ((Constants.serverAdd.equals(company_server) || Constants.serverAdd.equals(company_server + "/client.do")) && Constants.user.equals(doing_show_user_info.loginid)) {
			ActivityUtil.DisplayToast(ShowAnyOtherCompanyActivity.this, getString(R.string.is_in_server));
			return;
		}
		if (doing_show_user_info.company_server.endsWith("/client.do")) {
			Constants.serverAdd = doing_show_user_info.company_server;
		} else {
			Constants.serverAdd = doing_show_user_info.company_server + "/client.do";
		}

		// 判断地址是否包含http
		if (!Constants.serverAdd.startsWith("http")) {
			Constants.serverAdd = "http://" + Constants.serverAdd;
		}
		Constants.user = doing_show_user_info.loginid;
		Constants.pass = doing_show_user_info.password;

		// Declared final so the background and callback code can reuse it. Preferences keep the
		// server without the "/client.do" suffix.
		final SharedPreferences.Editor edit = EMobileApplication.mPref.edit();

		edit.putBoolean("isDanDianLogin", false)//是否是单点登录
				.putString("serverAdd", Constants.serverAdd.replace("/client.do", ""))
				.putString("username", Constants.user).commit();
		// The Callable runs off the UI thread. Its String result goes to the first callback and
		// anything it throws goes to the second.
		EMobileTask.doAsync(context, null, getString(R.string.load_ing), new Callable<String>() {
			@Override
			public String call() throws Exception {
				String clientVersion = getVersionName();
				String deviceid = getDeviceId_2();
				getToken();
				String clientOs = getClientOs();
				String clientOsVer = getClientOsVer();
				// The application object must point at the new server before the config request
				// below.
				EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);
				String language = getLanguage();
				String country = getCountry();
				try {
					EMobileHttpClientData.getConfig(clientVersion, Constants.serverAdd,ShowAnyOtherCompanyActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof RedirectException) {//重定向时改用https再取一次配置
						Constants.serverAdd = Constants.serverAdd.replace("http://", "https://");
						EMobileHttpClientData.getConfig(clientVersion, Constants.serverAdd,ShowAnyOtherCompanyActivity.this);
					} else {
						Constants.serverAdd = cacheServer;//切换回原来的
						Constants.user = cacheUserid;
						Constants.pass = cachePass;

						edit.putBoolean("isDanDianLogin", false)//是否是单点登录
								.putString("serverAdd",
										Constants.serverAdd.replace("/client.do", ""))
								.putString("username", Constants.user).commit();
						EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);

						String language1 = getLanguage();
						refreshMethodByLogin(
								clientVersion, deviceid, clientOs,
								clientOsVer, language1, country,null,null,null);
						return "false";
					}
				}
				//开启CA认证时交由认证流程处理
				if (Constants.config.isUsingCA) {
					throw new Exception("is_ca@112");
				}
				// Logs in with the selected row's own login id and password; Constants hold the
				// same values at this point.
				SPUtil.getInstance(ShowAnyOtherCompanyActivity.this).saveIsFromLoginActivity(true);
				EMobileHttpClient.getInstance(ShowAnyOtherCompanyActivity.this);
				Map map = EMobileHttpClientData.login(context, doing_show_user_info.loginid, doing_show_user_info.password,
						clientVersion, deviceid, null, clientOs, clientOsVer, language, country,null,null,null,null,true,false);
				// A non-null map counts as success once its "modules" list is stored. A failed
				// cast or cookie step falls back to the old account.
				if (map != null) {
					try {
						EMobileApplication.navItems = (List) map.get("modules");
						WebViewCookieManager.setCookie(ShowAnyOtherCompanyActivity.this);
						return "true";
					} catch (Exception e) {
						e.printStackTrace();
						Constants.serverAdd = cacheServer;//切换回原来的
						Constants.user = cacheUserid;
						Constants.pass = cachePass;

						edit.putBoolean("isDanDianLogin", false)//是否是单点登录
								.putString("serverAdd",
										Constants.serverAdd.replace("/client.do", ""))
								.putString("username", Constants.user).commit();
						EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);

						String language1 = getLanguage();
						refreshMethodByLogin(
								clientVersion, deviceid, clientOs,
								clientOsVer, language1, country,null,null,null);
						return "false";
					}
				} else {
					Constants.serverAdd = cacheServer;//切换回原来的
					Constants.user = cacheUserid;
					Constants.pass = cachePass;

					edit.putBoolean("isDanDianLogin", false)//是否是单点登录
							.putString("serverAdd",
									Constants.serverAdd.replace("/client.do", ""))
							.putString("username", Constants.user).commit();
					EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);
					String language1 = getLanguage();
					refreshMethodByLogin(
							clientVersion, deviceid, clientOs,
							clientOsVer, language1, country,null,null,null);
					return "false";
				}
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String s) {
				// Only "true" proceeds; the conversation cache belongs to the previous account and
				// is cleared first.
				if ("true".equals(s)) {
					if (EMobileApplication.conversationCacheData != null) {
						EMobileApplication.conversationCacheData.clear();
					}
					//如果人脸识别开启，走这里
					if (Constants.config.shouldFaceVertify) {
						gotoAuth();
					} else {
						doAfterLogin();
					}
				} else {
					DisplayToast(getString(R.string.switch_account_failure));
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception exception) {
				// A null message only restores the old account. A connection failure restores it
				// without logging in again or showing a toast.
				String message = exception.getMessage();

				if (message != null) {
					if (exception instanceof HttpHostConnectException) {
						Constants.serverAdd = cacheServer;//切换回原来的
						Constants.user = cacheUserid;
						Constants.pass = cachePass;

						edit.putBoolean("isDanDianLogin", false)//是否是单点登录
								.putString("serverAdd",
										Constants.serverAdd.replace("/client.do", ""))
								.putString("username", Constants.user).commit();
						EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);
					} else {
						// For messages without "@", errorMessage stays empty, so the restore
						// branch is taken. Example: "x@138" gives "138", which goes to gotoAuth.
						String errorMessage = "";
						String[] messageArray = message.split("@");
						if (messageArray.length >= 2) {
							errorMessage = ActivityUtil.getStringFromArray(messageArray, 1);
							String errorNum = ActivityUtil
									.getStringFromArray(messageArray, 0);
						}

						// For these codes Constants still hold the new account, which gotoAuth
						// saves before opening the login screen. "134" and "135" qualify only when
						// the config allows changing user info.
						if (errorMessage.equals("138")
								|| errorMessage.equals("112")
								|| errorMessage.equals("113")
								|| errorMessage.equals("100")
								|| errorMessage.equals("106")
								|| errorMessage.equals("108")
								|| errorMessage.equals("109")
								|| ((errorMessage.equals("134") || errorMessage.equals("135")) && Constants.config.isCanChangeUserInfo)) {
							gotoAuth();
						} else {
							// Any other error restores the old account and logs it in again on a
							// second background task whose result and errors are ignored; a toast
							// then reports the exception.
							Constants.serverAdd = cacheServer;//切换回原来的
							Constants.user = cacheUserid;
							Constants.pass = cachePass;

							edit.putBoolean("isDanDianLogin", false)//是否是单点登录
									.putString("serverAdd",
											Constants.serverAdd.replace("/client.do", ""))
									.putString("username", Constants.user).commit();
							EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);

							try {
								final String clientVersion = getVersionName();
								final String deviceid = getDeviceId_2();
								String clientOs = getClientOs();
								String clientOsVer = getClientOsVer();
								EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);
								final String language = getLanguage();
								final String country = getCountry();

								EMobileTask.doAsync(context, null, null, new Callable<Boolean>() {

									@Override
									public Boolean call() throws Exception {
										refreshMethodByLogin(
												clientVersion, deviceid, clientOs,
												clientOsVer, language, country,null,null,null);
										return null;
									}

								}, new Callback<Boolean>() {
									@Override
									public void onCallback(Boolean aBoolean) {
									}
								}, new Callback<Exception>() {
									@Override
									public void onCallback(Exception e) {

									}
								}, false, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						ExceptionWorkAndToast.ExceptionToast(ShowAnyOtherCompanyActivity.this, exception);
					}
				} else {
					Constants.serverAdd = cacheServer;//切换回原来的
					Constants.user = cacheUserid;
					Constants.pass = cachePass;

					edit.putBoolean("isDanDianLogin", false)//是否是单点登录
							.putString("serverAdd",
									Constants.serverAdd.replace("/client.do", ""))
							.putString("username", Constants.user).commit();
					EMobileApplication.mApplication.setServerAdd(Constants.serverAdd);

				}
			}
		}, false, true);
	}

	/**
	 * Saves whichever account Constants currently hold (username, server without "/client.do",
	 * password, and serverVersion when non-empty). It then opens LoginActivity with CLEAR_TOP and
	 * the switch_system flag.
	 */
	private void gotoAuth() {
		DisplayToast(getString(R.string.switch_fail_with_auth));
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isServerMessageException", false);
		intent.putExtra("isLoginOut", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String server = Constants.serverAdd;
		if (Constants.serverAdd.endsWith("/client.do")) {
			server = Constants.serverAdd
					.replace("/client.do", "");
		}
		SharedPreferences.Editor mEditor = EMobileApplication.mPref.edit();
		mEditor.putString("username", Constants.user);
		mEditor.putString("serverAdd", server);
		//正常操作写入密码
		mEditor.putString("password", Constants.pass);

		if (Constants.serverVersion != null
				&& !Constants.serverVersion.equals("")) {
			mEditor.putString("serverVersion", Constants.serverVersion);
		}
		mEditor.commit();
		EMobileApplication.mApplication.setPassWord(Constants.pass);
		intent.putExtra("switch_system", true);
		AppClose.getInstance().CloseOther();
		startActivity(intent);
	}

	/**
	 * Fetches config and logs in with whatever Constants hold, which callers have just restored.
	 * It returns true whenever login does not throw, including a null map or a map with "errorno".
	 * Navigation items and cookies are updated only when neither applies. Every caller in this
	 * class discards the return value.
	 */
	private boolean refreshMethodByLogin(String clientVersion, String deviceid,
	                                     String clientOs, String clientOsVer, String language, String country,
	                                     String loginName, String loginPWd, String loginId) {
		try {
			EMobileHttpClientData.getConfig(clientVersion, Constants.serverAdd,ShowAnyOtherCompanyActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			// Same single https retry as in itemClick, except a failed retry is only logged and
			// the login is still attempted.
			if (e instanceof RedirectException) {//重定向时改用https再取一次配置
				Constants.serverAdd = Constants.serverAdd.replace("http://", "https://");
				try {
					EMobileHttpClientData.getConfig(clientVersion, Constants.serverAdd,ShowAnyOtherCompanyActivity.this);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		Map map;
		try {
			map = EMobileHttpClientData.login(context, Constants.user, Constants.pass, clientVersion, deviceid, null,
					clientOs, clientOsVer, language, country,
					loginName, loginPWd, loginId,null,true,false);
			if (map != null) {
				if (!map.containsKey("errorno")) {
					EMobileApplication.navItems = (List) map.get("modules");
					WebViewCookieManager.setCookie(ShowAnyOtherCompanyActivity.this);
				}
				return true;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Caches a row's child views in the view tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView Serverview;
		TextView usernameView;
		RoundImageView iv_icon;
		TextView system_name;
		LinearLayout ll_system_name;
	}

	/**
	 * setData ignores null, and getData returns the live list, so removing from it (as the
	 * long-press handler does) changes what getCount and getItem report.
	 */
	class OtherCompanyAdapter extends BaseAdapter {

		List<OtherCompanyUserInfo> data = new ArrayList<>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// A null convertView means a fresh row is inflated; otherwise the holder is read back
			// from the tag of the recycled view.
			if (convertView == null) { // 第一次生成视图
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.company_item, null);
				holder.Serverview = (TextView) convertView
						.findViewById(R.id.server_add);
				holder.usernameView = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.iv_icon = (RoundImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.system_name = (TextView) convertView
						.findViewById(R.id.system_name);
				holder.ll_system_name = (LinearLayout) convertView.findViewById(R.id.ll_system_name);
				convertView.setTag(holder);
				view = convertView;
			} else {// 直接获取原有View
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			final OtherCompanyUserInfo otherCompanyUserInfo = data.get(position);
			// systemName may be null when no nickname is stored for this server and login id.
			holder.system_name.setText(otherCompanyUserInfo.systemName);
			holder.Serverview.setText(otherCompanyUserInfo.company_server);
			holder.usernameView.setText(otherCompanyUserInfo.loginid);

			// userIcon is null unless the record's last field starts with "http"; the loading
			// drawable is passed along with it.
			mImageLoader.DisplayImage(otherCompanyUserInfo.userIcon,
					holder.iv_icon, false, R.drawable.widget_dface_loading);

			// The listener is rebound on every call because a recycled row may now show a
			// different account.
			holder.ll_system_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//打开修改dialog
					showEditDialog(otherCompanyUserInfo);
				}
			});

			return view;
		}

		public void setData(List<OtherCompanyUserInfo> data) {
			if (data != null) {
				this.data = data;
			}
		}

		public List<OtherCompanyUserInfo> getData() {
			return data;
		}
	}

	/**
	 * One row: nickname (may be null), server as stored, login id, password, and icon URL or null.
	 */
	class OtherCompanyUserInfo {
		String systemName;
		String company_server;
		String loginid;
		String password;
		String userIcon;

		public OtherCompanyUserInfo(String systemName, String company_server, String loginid, String password, String userIcon) {
			this.systemName = systemName;
			this.company_server = company_server;
			this.loginid = loginid;
			this.userIcon = userIcon;
			this.password = password;
		}
	}

	/**
	 * Reads the records off the UI thread and builds rows on the UI thread. The exception callback
	 * is empty, so a read failure leaves the list blank.
	 */
	private void initData() {
		EMobileTask.doAsync(context, null, getString(R.string.load_ing), new Callable<List<String>>() {
			@Override
			public List<String> call() throws Exception {
				// Checks the same version-dependent name that readFileFromDateDir opens: "new" is
				// prefixed on API 28 and above.
				String filepath = Build.VERSION.SDK_INT >= 28 ? getFilesDir() + "/newserverAddFile.txt" : getFilesDir() + "/serverAddFile.txt";
				File filesys = new File(filepath);
				if (filesys.exists()) {
					anyOtherCompanyList = readFileFromDateDir("serverAddFile.txt");
					// Undoes the reversal inside readFileFromDateDir, leaving the records in file
					// order.
					Collections.reverse(anyOtherCompanyList);
				} else {
					anyOtherCompanyList = new ArrayList<>();
				}
				return anyOtherCompanyList;
			}
		}, new Callback<List<String>>() {
			@Override
			public void onCallback(List<String> strings) {
				if (strings != null) {
					List<OtherCompanyUserInfo> list = new ArrayList<>();
					Map hashMapData = ActivityUtil.getHashMapData(ShowAnyOtherCompanyActivity.this, SYSTEM_NICK_NAME);
					for (int i = 0; i < strings.size(); i++) {
						String s = strings.get(i);
						String[] splits = s.split(",");
						String company_server = splits[0];
						String loginid = splits[1];
						String password = splits[2];
						String userIcon = splits[splits.length - 1];
						// With exactly three fields the last field is the password. It becomes
						// null unless it begins with "http", as does an empty icon.
						if (!StringUtil.isNotEmpty(userIcon) ||
								!userIcon.startsWith("http")) {
							userIcon = null;
						}
						String realName = null;
						if (hashMapData.containsKey(company_server + "_" + loginid)) {
							realName = (String) hashMapData.get(company_server + "_" + loginid);
						}
						list.add(new OtherCompanyUserInfo(realName, company_server, loginid, password, userIcon));
					}
					adapter.setData(list);
					adapter.notifyDataSetChanged();
				}
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {

			}
		}, false, true);

	}

	//从文件中获取上次登录的账号
	protected List<String> readFileFromDateDir(String fileName) {
		FileInputStream in = null;
		BufferedReader reader = null;
		List<String> list;
		String line = "";
		String content = "";
		try {
			// On API 28 and above the file is "new" + fileName. Records there are separated by a
			// marker string rather than by newlines, because saveFileToDateDir writes them that
			// way.
			if (Build.VERSION.SDK_INT >= 28) {
				StringBuffer newFileName = new StringBuffer(fileName);
				newFileName.insert(0, "new");
				fileName = newFileName.toString();
			}
			in = ShowAnyOtherCompanyActivity.this.openFileInput(fileName);
			reader = new BufferedReader(new InputStreamReader(in));
			list = new ArrayList<>();
			if (Build.VERSION.SDK_INT >= 28) {
				//此版本及以上的记录以"emobile"分隔
				while ((line = reader.readLine()) != null) {
					// Lines are concatenated without newlines before splitting on the marker.
					// String.split drops the trailing empty piece left by the final marker, so
					// "r1<sep>r2<sep>" gives two records.
					content += line;
				}
				String[] strlist = content.split("emobile");
				if (strlist != null && strlist.length != 0) {
					for (int i = 0; i < strlist.length; i++) {
						String str = strlist[i];
						list.add(EmobileSK.decryptEmobileSK(getString(R.string.emobileSuperKey),str));
					}
				}
			} else {
				// Below API 28 each line is one encrypted record.
				while ((line = reader.readLine()) != null) {
					list.add(EmobileSK.decryptEmobileSK(getString(R.string.emobileSuperKey),line));
				}
			}
			// The list is returned newest-appended first; initData reverses it back.
			Collections.reverse(list);
			return list;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != in)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Any failure, including a missing file, yields an empty list rather than null.
		return new ArrayList<>();
	}

	//用来保存登录过的账号
	protected boolean saveFileToDateDir(String fileName, String text) {
		FileOutputStream out = null;
		BufferedWriter writer = null;
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				StringBuffer newFileName = new StringBuffer(fileName);
				newFileName.insert(0, "new");
				fileName = newFileName.toString();
			}
			out = ShowAnyOtherCompanyActivity.this.openFileOutput(fileName,
					Context.MODE_APPEND);
			writer = new BufferedWriter(new OutputStreamWriter(out));
			if (Build.VERSION.SDK_INT >= 28) {
				writer.write((EmobileSK.encryptEmobileSK(getString(R.string.emobileSuperKey),text)+"emobile"));
			} else
				writer.write((EmobileSK.encryptEmobileSK(getString(R.string.emobileSuperKey),text) + "\n"));
			writer.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Save passes the dialog's edited text to updateSystemName; cancel has no action of its own.
	 */
	private void showEditDialog(final OtherCompanyUserInfo companyUserInfo) {
		EditAlertDialog builder = new EditAlertDialog(this).builder();
		final EditAlertDialog finalBuilder = builder;
		builder.setTitle(getString(R.string.system_name));
		builder.setMsg(companyUserInfo.systemName);
		builder.setCancelable(true);
		builder.setNegativeButton(EMobileApplication.mApplication.getString(R.string.update_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		builder.setPositiveButton(getString(R.string.save), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String editString = finalBuilder.getEditString();
						//保存系统名 更改内存里的数据
						updateSystemName(companyUserInfo, editString);
					}
				});
		builder.show();
	}

	/**
	 * Updates the shown row immediately, then stores the nickname under the same "server_loginid"
	 * key that initData and the delete handler use. An empty string is stored as-is.
	 */
	private void updateSystemName(OtherCompanyUserInfo companyUserInfo, String systemName) {
		companyUserInfo.systemName = systemName;
		adapter.notifyDataSetChanged();
		//然后在更改缓存数据
		Map hashMapData = ActivityUtil.getHashMapData(ShowAnyOtherCompanyActivity.this, SYSTEM_NICK_NAME);
		hashMapData.put(companyUserInfo.company_server + "_" + companyUserInfo.loginid, systemName);
		ActivityUtil.putHashMapData(ShowAnyOtherCompanyActivity.this, SYSTEM_NICK_NAME, hashMapData);
	}

	/**
	 * Runs only after a successful switch. Clearing the cache fields means the new account is no
	 * longer rolled back.
	 */
	private void doAfterLogin() {
		//登录完成后走刷新流程
		cacheServer = null;
		cacheUserid = null;
		cachePass = null;
		String server = Constants.serverAdd;
		if (Constants.serverAdd.endsWith("/client.do")) {
			server = Constants.serverAdd
					.replace("/client.do", "");
		}
		SharedPreferences.Editor mEditor = EMobileApplication.mPref.edit();
		mEditor.putString("logincode", "");
		mEditor.putString("logindays", "");
		mEditor.putBoolean("isFromEmobile", true);
		mEditor.putString("username", Constants.user);
		mEditor.putString("serverAdd", server);
		if (Constants.serverVersion != null
				&& !Constants.serverVersion.equals("")) {
			mEditor.putString("serverVersion", Constants.serverVersion);
		}
		// 是否退出状态
		mEditor.putBoolean("isLoginOut", false);
		// 是否登录
		mEditor.putBoolean("hasLogined", true);
		// 下次登录是否自动验证
		mEditor.putBoolean("shouldAutoPass", true);
		mEditor.putString("logoAdd", Constants.config.logo);// 保存登录页面的logo
		mEditor.putString("loginPageInfo", Constants.config.footext);// 保存登录页面的版权信息
		if (!Constants.headpic.equals("")) {// 保存服务器返回的用户头像
			mEditor.putString("userHeadpic",
					Constants.serverAdd.replace("client",
							"downloadpic") + "?url=" + Constants.headpic);
		}
		mEditor.commit();
		// The flag is reset and preferences are committed before MainActivity is opened with
		// CLEAR_TOP.
		isUpdataDialogShowLestOnce = false;

		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
