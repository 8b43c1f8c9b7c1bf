/*
 * Drives the login screen: a WebView page shows the login form and calls back into the activity
 * through a JavaScript bridge, which passes the username and password to dologin. dologin fetches
 * server configuration if needed, applies an optional certificate check, then logs in on a
 * background task. Success leads either to face verification (request 3210, handled in
 * onActivityResult) or straight to doAfterLogin, which writes preferences and the encrypted
 * account file and opens MainActivity. Failures whose message carries a code after '@' open a
 * dialog that collects a captcha, dynamic password or token and then calls dologin again. On
 * creation the activity also drops messaging connections and may log in automatically from stored
 * credentials.
 */
package com.calvivik.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.bean.ConfigResult;
import com.calvivik.view.common.ObjectToFile;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.http.EMobileHttpClientData;
import com.calvivik.view.js.TalrivexApp;
import com.calvivik.view.push.MessageService;
import com.calvivik.view.push.xmpp.XmppConnection;
import com.calvivik.view.sqlite.EM_DBHelper;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.AppClose;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.EmobileSK;
import com.calvivik.view.util.ExceptionWorkAndToast;
import com.calvivik.view.util.LogUtil;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.util.WebViewCookieManager;
import com.calvivik.view.widget.AlertDialog;
import com.calvivik.view.widget.RemoteImageView;
import com.talrivex.env.DomainConfig;
import com.talrivex.env.EnvManagerActivity;
import com.sangfor.ssl.SangforAuth;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.conn.HttpHostConnectException;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseActivity {

    LayoutInflater mInflater;
    /**
     * Password token typed into the dialog for error codes 108/109; it goes with every later login
     * request from this activity.
     */
    public String tokenpass;
    /**
     * Dynamic password typed into the dialog for error codes 100/106; it goes with every later
     * login request from this activity.
     */
    public String dynapass;
    /**
     * Credentials that the handler, onResume, the retry dialogs and the face verification path use
     * to repeat a login. They are set from preferences and the application object in
     * returnedOnCreate, and from the web page in LoginJs.fireLogin.
     */
    private String currUserName;
    private String currPassWork;
    /**
     * Self reference set in returnedOnCreate; callbacks use it as the Context and as the owner of
     * background tasks.
     */
    public LoginActivity loginActivity = null;
    /**
     * True once a config request has succeeded. dologin then skips its own fetch, and getConfig
     * skips a repeat for the current base URL.
     */
    private boolean isGetConfig = false;

    /**
     * Decrypted lines of serverAddFile.txt, loaded lazily by saveUserLogininfo and kept for later
     * calls. Lines written here take the form server,user or server,user,password,autoLogin,date.
     */
    private List<String> serverAddList;

    /**
     * Captcha answer typed into the dialog for error codes 112/113 and sent with the next login
     * request.
     */
    public String authcode;

    /**
     * Last config response. After a successful login its jsonStr is written to the
     * configResultJsonData file.
     */
    private ConfigResult configResult;
    /**
     * When true, doAfterLogin also stores the password and the remember/auto-login flags. It
     * starts false.
     */
    private boolean needShowAutoBox = false;

    /**
     * Set when the activity is launched with the share_form_brower extra. The bundle is then
     * passed on to MainActivity after login.
     */
    private boolean isformbrower;
    private Bundle formBrowerBundle;
    private boolean shouldAutoPass = true; // 判断是否跳过登陆页直接进入主页

    /**
     * When true, returnedOnCreate shows the invalid-user toast and isAutoLogined refuses to log in
     * automatically.
     */
    private boolean isServerMessageException; // 是否为服务启动消息异常
    
	/**
	 * Time in epoch milliseconds of the last key press that isFastDoubleClick accepted.
	 */
	private long lastClickTime;

	 /**
	  * Runs on the thread that created the activity, so background work can trigger UI through it.
	  * What 1111 repeats the login with the stored credentials, for example after the certificate
	  * dialog succeeds. What 12 opens the certificate password dialog.
	  */
	 private Handler handler = new Handler(){
	    	public void handleMessage(Message msg) {
	    		if(msg.what == 1111){
			    	dologin(currUserName ,currPassWork);
	    		} else if (msg.what == 12) {
	    			showCArenzheng();
	    		}
	    	}
	    };
    /**
     * Launch extras are read and their toasts shown before the base class call, so this happens
     * whether or not setup returns true. When setup succeeds, the method builds the view, clears
     * group-change flags, drops IM and XMPP sessions, resets cached message state, may fetch
     * config for a changed server, and logs in automatically if isAutoLogined allows it.
     */
    @Override
    public boolean returnedOnCreate(Bundle savedInstanceState) {
    	AppClose.setCurrentBg(this);
        Intent intent = getIntent();
        isformbrower = intent.hasExtra("share_form_brower");
        shouldAutoPass = intent.getBooleanExtra("shouldAutoPass", true);
        if (isformbrower) {
            formBrowerBundle = intent.getBundleExtra("share_form_brower");
        }
        if (intent != null) {
            String error = intent.getStringExtra("error");
            isServerMessageException = intent.getBooleanExtra(
                    "isServerMessageException", false);
            // An explicit error text takes priority over the generic invalid-user toast.
            if (error != null && !error.equals("")) {
                DisplayToast(error);
            } else if (isServerMessageException) {
                DisplayToast("当前用户信息无效，请重新登录");
            }

        }
        loginActivity = this;
    	 if(super.returnedOnCreate(savedInstanceState)){
    		// Builds with ENV 99 block screenshots and screen recording of this window through
    		// FLAG_SECURE. initView also hides the environment link in those builds.
    		if (BuildConfig.ENV == 99) {
    			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    		}
    		initView();
    		
            /*
             * 清除掉头像或群主变更的标记
             */
            try {
                Constants.setGroupIcon = false;
                Constants.changeGroupAdmin = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 当用户退出时,RongCloud断开连接
            try {
                // Tells the IM status listener directly that the connection is gone. If the
                // listener field is null, the resulting exception is caught and only printed.
                RongIMClient.getInstance().mStatusListener
                        .onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                // 断开连接
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (RongIM.getInstance() != null) {// 点击返回也要断开连接。。。两次点击返回键之间会有一定时间。。。也许连接还没建立
                    // finished，所以，判断下。
                    RongIM.getInstance().disconnect(false);
                    // 断开连接
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (XmppConnection.getConnection() != null) {
                    // 断开XMPP连接
                    XmppConnection.closeConnection();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            //退出登录后通过intent.putExtra("shouldAutoLogin", false);控制不自动登录
            if (!intent.getBooleanExtra("shouldAutoLogin", false)) {
				EMobileApplication.mApplication1.setPassWord("");
				EMobileApplication.mApplication1.setUserName("");
			}

            EMobileApplication.nav_message_area_click = 0;
            EMobileApplication.voteAndnoticeCache.clear();

            EMobileApplication mApplication1 = EMobileApplication.mApplication1;
			mApplication1.conversationCacheData = null;
            MessageService.getInstance().destoryLoginThread();
            MessageService.getInstance().setHasConnectedOnce(false);
            // Looks up an id stored under ryudid, then blanks the preference whose key is that id
            // value.
            String ryudId = EMobileApplication.mPref.getString("ryudid", "");
            if(StringUtil.isNotEmpty(ryudId)){
            EMobileApplication.mPref.edit().putString(ryudId, "").commit();
            }
            String serveradd = DomainConfig.getBaseUrl();
            String preServer = mPref.getString("presentServer", "");
            // Config is fetched here only when all of these hold: a server was used before, the
            // base URL is set, it differs from the bundled default server string, and it differs
            // from the last server whose config succeeded. getConfig stores presentServer on
            // success, so a later start with the same server skips this fetch.
            if (StringUtil.isNotEmpty(preServer)
            		&& StringUtil.isNotEmpty(serveradd)
                    && !getResources().getString(R.string.server).equals(serveradd) && !preServer.equals(serveradd)) {
	            getConfig(serveradd);
            }
            // The username comes from preferences but the password comes from the application
            // object, so a password blanked above stops the automatic login below.
            currUserName = mPref.getString("username", "");
            currPassWork = EMobileApplication.mApplication1.getPassWord();
            if (isAutoLogined()) {
                dologin(currUserName, currPassWork);
            }

            return true;
        }
		return false;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void initView() {
    	setContentView(R.layout.activity_login2);
    	WebView wv_login = (WebView) this.findViewById(R.id.login_webview);
        wv_login.setWebChromeClient(new WebChromeClient());
        wv_login.setWebViewClient(new WebViewClient());
        WebSettings settings = wv_login.getSettings();
        // 包括缩放按钮，如果不设置这个那么放大缩小的按钮不会显示
        settings.setBuiltInZoomControls(false);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);
        // Stops the WebView from offering to remember form passwords.
        settings.setSavePassword(false);
        // 设置是否开启DOM存储API权限，默认false，未开启，设置为true，
        // WebView能够使用DOM storage API
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        wv_login.addJavascriptInterface(new LoginJs(), "TalrivexLoginComponent");
        wv_login.addJavascriptInterface(new TalrivexApp(), "nativeSupportApp");
        wv_login.loadUrl(LOGIN_URL);
    	TextView tv_config = (TextView) this.findViewById(R.id.tv_config);
        tv_config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, EnvManagerActivity.class);
				startActivity(intent);
			}
		});
		if (BuildConfig.ENV != 99) {
			tv_config.setVisibility(View.VISIBLE);
		}
    }

    /**
     * 隐藏输入法
     * @param editText
     */
    public void hideSoftInputMethod( EditText editText){
        // Keeps the keyboard from opening when the field gains focus. API 16 and later call
        // setShowSoftInputOnFocus(false) by reflection, and API 14–15 call the older method name
        // the same way. Below 14, or when the method cannot be found, the input type is set to
        // TYPE_NULL, which also suppresses the keyboard. Other reflection failures are only
        // printed, leaving the field unchanged.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion= Build.VERSION.SDK_INT;
        String methodName =null;
        if(currentVersion >=16){
            methodName ="setShowSoftInputOnFocus";
        }
        else if(currentVersion >=14){
            methodName ="setSoftInputShownOnFocus";
        }
        if(methodName ==null){
            editText.setInputType(android.text.InputType.TYPE_NULL);
        }else{
            Class c = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = c.getMethod(methodName,boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText,false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(android.text.InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
	/**
	 * Becomes true once the certificate password dialog succeeds. dologin checks it in the CA mode
	 * without caUsageMode and otherwise posts message 12 to open the dialog.
	 */
	private boolean carenzhengresult = false;

	/**
	 * Shows the certificate login dialog, with the OU from the first certificate filled in as a
	 * read-only username. Confirming checks the typed password against the CA server in the
	 * background. On success it sets carenzhengresult, posts 1111 so dologin runs again and passes
	 * the CA step, and closes the dialog. Touching outside the dialog cancels it.
	 */
	private void showCArenzheng() {
		final android.app.Dialog dialog = new Dialog(loginActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ca_yanzheng);
		dialog.setCanceledOnTouchOutside(true);
		EditText ca_username = (EditText) dialog.findViewById(R.id.ca_username);
		ca_username.setText(getCAou());
		ca_username.setFocusable(false);
		dialog.findViewById(R.id.vpn_login_ca).setOnClickListener(new View.OnClickListener() {// 进入VPN登陆界面

            @Override
            public void onClick(View v) {
                SangforAuth authEntity = SangforAuth.getInstance();
                Intent loginIntent = new Intent();
                // Passes vpnisok true only when the VPN SDK status query returns 5, and false
                // otherwise.
                if (5 == authEntity.vpnQueryStatus()) {
                    loginIntent.putExtra("vpnisok", true);
                } else {
                    loginIntent.putExtra("vpnisok", false);
                }
                loginIntent.setClass(LoginActivity.this, VPNLoginActivity.class);
                startActivity(loginIntent);
            }
        });
		final EditText ca_password = (EditText)dialog.findViewById(R.id.ca_password);
		dialog.findViewById(R.id.ca_renzheng).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String certPass = ca_password.getText().toString().trim();
				// An empty password only shows a toast; no background work starts.
				if(StringUtil.isEmpty(certPass)){
					DisplayToast(getString(R.string.please_input_ca_password));
				} else {
					loginActivity.doAsync(new Callable<Boolean>() {

						@Override
						public Boolean call() throws Exception {
							List<CertEntry> certList = getCert();
							boolean b = false;
							if(certList != null && certList.size() != 0){
								// Only the first certificate is used, the same one getCAou reads.
								// A PNXClientException leaves the result false.
								final CertEntry certlist = certList.get(0);
								try {
									b = authAskSupport.authLogin(Constants.config.caServerAddress, certlist.getAilas(), certPass);
								} catch (PNXClientException e) {
									e.printStackTrace();
								}
							}
							return b;
						}
					}, new com.calvivik.view.task.Callback<Boolean>() {

						@Override
						public void onCallback(Boolean data) {
							if(data){
				            	handler.sendEmptyMessage(1111);
				            	carenzhengresult = true;
				            	dialog.dismiss();
							}else{
								handler.sendEmptyMessage(2222);// 证书密码错误
							}
						}
					},new com.calvivik.view.task.Callback<Exception>() {

						@Override
						public void onCallback(Exception error ) {
							handler.sendEmptyMessage(2222);// 证书密码错误
						}
					}, true, getString(R.string.ongoing_authentication));
				}
			}
		});
		dialog.show();
	}

	/**
	 * Splits the first certificate's subject on commas and returns the trimmed text after '=' in
	 * the first part that contains OU. For example, subject 'CN=abc, OU=Sales, O=Org' yields
	 * 'Sales'. The test is a substring match, so a part such as 'CN=LOUIS' would match first.
	 * Returns an empty string when no part contains OU.
	 */
	private String getCAou(){
		List<CertEntry> certList = getCert();
		CertEntry certlist = certList.get(0);
		String subject = certlist.getSubject();
		String ailas = certlist.getAilas();
		String user = certlist.getIssuer();
		String gid = certlist.getSignalGid();
		Log.e("subject", subject);
		Log.e("ailas", ailas);
		Log.e("user", user);
		Log.e("gid", gid);
		String sub[] = subject.split(",");
		for(int i=0;i<sub.length;i++){
			if(sub[i].contains("OU")){
				return sub[i].split("=")[1].trim();
			}
		}
		return "";
	}
    @Override
    protected void onResume() {
    	super.onResume();

        String serverAddFile = getFilesDir()
                + "/serverAddFile.txt";

        // On every resume while either preference flag is set, login runs again with the current
        // credentials.
        if (mPref.getBoolean("isFromThird", false)){
			dologin(currUserName ,currPassWork);
        }
        if (EMobileApplication.mPref.getBoolean("isDanDianLogin", false)) {
            dologin(currUserName ,currPassWork);
        }
    }

    /**
     * Reads and decrypts the lines of a .txt file
     * @param fileName  like "data.txt"
     * @return an empty list if an error occurred, or the data.
     */
	protected List<String> readFileFromDateDir(String fileName) {
		// Reads the app-private file line by line and decrypts each line with the key held in a
		// string resource. Any failure, including a missing file or a line that fails to decrypt,
		// discards everything read so far. The method never returns null: failures give an empty
		// list.
		List<String> myStrArray = null;
		FileInputStream fis = null;
		try {
			fis = openFileInput(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line;
			myStrArray = new ArrayList<String>();
			while ((line = br.readLine()) != null) {
				String mStr = EmobileSK.decryptEmobileSK(this.getString(R.string.emobileSuperKey), line);
				myStrArray.add(mStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			myStrArray = null;
		} catch (IOException e) {
			e.printStackTrace();
			myStrArray = null;
		}catch (Exception e){
			e.printStackTrace();
			myStrArray = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return myStrArray == null ? new ArrayList<String>() : myStrArray;
	}

	/**
	 * Encrypts the given data and appends it as a line to a .txt file
	 * @param fileName like "data.txt"
	 * @param data the line to append
	 * @return false if an error occurred
	 */
	protected boolean saveFileToDateDir(String fileName, String data){
		// Opens the file in append mode, so each call adds one encrypted line plus a newline.
		// Callers that need to rewrite the file delete it first. Returns false on any exception,
		// and the stream is closed in finally either way.
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(fileName, Context.MODE_APPEND);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			String mStr = EmobileSK.encryptEmobileSK(this.getString(R.string.emobileSuperKey), data);
			bw.write(mStr + "\n");
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Turns the server into a client.do endpoint, saves it as serverAddress, then fetches config
     * in the background. On success it stores the logo, the footer text and the server as
     * presentServer. On failure it blanks the logo and footer. Returns at once for empty input, or
     * when config already succeeded and the argument equals the current base URL.
     */
    private void getConfig(final String serveradd) {
        if (serveradd == null || "".equals(serveradd)) {
            return;
        }
        if (isGetConfig && serveradd.equals(DomainConfig.getBaseUrl())) {
            return;
        }
        if (serveradd.indexOf("https://") != -1) {
            Constants.serverAdd = serveradd + "/client.do";
        } else if (serveradd.indexOf("http://") != -1) {
            Constants.serverAdd = serveradd + "/client.do";
        } else {
            Constants.serverAdd = "http://" + serveradd + "/client.do";
        }
        mPref.edit().putString("serverAddress", Constants.serverAdd).commit();
        EMobileTask.doAsync(loginActivity, null, null, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String versionName = getVersionName();
                configResult = EMobileHttpClientData.getConfig(versionName,
                        Constants.serverAdd);
                // The success flag is set inside the background call, so the callback below and
                // later dologin calls read the result of this fetch.
                isGetConfig = configResult.isScuess;
                return isGetConfig ? "true" : "false";
            }
        }, new com.calvivik.view.task.Callback<String>() {
            @Override
            public void onCallback(String result) {
                SharedPreferences.Editor edit = mPref.edit();
                if (isGetConfig) {
					if (Constants.config != null) {
						try {
							StringUtil.isNotEmpty(Constants.config.loginpageinfocolor);
						} catch (Exception e) {
							e.printStackTrace();
						}
						edit.putString("logoAdd", Constants.config.logo);
						if (Constants.config != null) {
							edit.putString("loginPageInfo", Constants.config.footext);
						}
						edit.putString("presentServer", serveradd);
						edit.commit();
					}
                } else {
                    edit.putString("logoAdd", "");
                    edit.putString("loginPageInfo", "");
                    edit.commit();
                }

            }
        }, new com.calvivik.view.task.Callback<Exception>() {
            @Override
            public void onCallback(Exception error) {
                mPref.edit().commit();
                // Only a toast for the error. isGetConfig stays as it was, so dologin retries the
                // fetch.
                ExceptionWorkAndToast.ExceptionToast(
                		loginActivity, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a RESULT_OK return from request 3210 that carries data; everything else
        // goes to the base class.
        if (Activity.RESULT_OK == resultCode && requestCode == 3210 && null != data) {
                // 人脸检测通过才登录
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    // 人脸检测成功再登录一次
                    doAfterLogin(currUserName ,currPassWork);
                } else {
					int vertifyFailedCount = data.getIntExtra("vertifyFailedCount", 0);
					int liveFailedCount = data.getIntExtra("liveFailedCount", 0);
					// A retry dialog appears only when face comparison failed once, or the
					// liveness check failed one to three times. For example, counts 0 and 4 show
					// nothing and leave the user on the login page. Retrying passes both counts
					// back to openFaceVertify.
					if (vertifyFailedCount == 1 || (liveFailedCount >= 1 && liveFailedCount <= 3)) {
						final AlertDialog dialog = new AlertDialog(this);
						dialog.builder();
						if (vertifyFailedCount == 1) {
							dialog.setMsg(getString(R.string.face_compare_failed));
						} else {
							dialog.setMsg(getString(R.string.operation_timo_out));
						}
						dialog.setTitle(getString(R.string.tip));
						dialog.setCancelable(false);
						dialog.setNegativeButton(getString(R.string.quit_vertify), new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
							}
						});

						dialog.setPositiveButton(getString(R.string.try_again), new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								ActivityUtil.openFaceVertify(LoginActivity.this,3210,null, vertifyFailedCount, liveFailedCount);
							}
						});

						dialog.show();
					}
                }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Saves the successful session. Username, server, server version, logged-in flags and branding
     * go to preferences in one commit, and the account line goes to serverAddFile.txt. It then
     * opens MainActivity with CLEAR_TOP, passing any shared bundle, and finishes this activity so
     * login leaves the back stack.
     */
    private void doAfterLogin(String currUserName,String currPassWork) {
        String serveradd = DomainConfig.getBaseUrl();
        SharedPreferences.Editor edit = mPref.edit();
        edit.putString("username", currUserName);
        if (needShowAutoBox) {
	    	    EMobileApplication.mApplication1.setPassWord(currPassWork);
                edit.putBoolean("remPassword", true);
                edit.putBoolean("autoLogin", true);
                // Both branches pass ishasRanpassword true, so the password is always written to
                // the file. needShowAutoBox only decides the autoLogin field of that line.
                saveUserLogininfo(true, serveradd,
                		currUserName,currPassWork,
                        true);
        } else {
            saveUserLogininfo(true, serveradd,
            		currUserName,currPassWork,
                    false);
        }
        edit.putString("serverAdd", serveradd);
        if (Constants.serverVersion != null
                && !Constants.serverVersion.equals("")) {
            edit.putString("serverVersion", Constants.serverVersion);
        }
        // Clearing isLoginOut and setting hasLogined, together with the serverVersion written
        // above, are what let isAutoLogined pass on the next start.
        edit.putBoolean("isLoginOut", false);
        edit.putBoolean("hasLogined", true);
        edit.putBoolean("shouldAutoPass", true);
        edit.putString("logoAdd", Constants.config.logo);
        edit.putString("loginPageInfo", Constants.config.footext);
        if (!Constants.headpic.equals("")) {
            edit.putString("userHeadpic",
                            Constants.serverAdd.replace("client",
                            "downloadpic")
                            + "?url="
                            + Constants.headpic);
        }
        edit.commit();

        Intent intent2 = new Intent(LoginActivity.this, MainActivity.class);
        if (isformbrower) {
            intent2.putExtra("share_form_brower", formBrowerBundle);
        }
        //登录成功，保存
        EMobileApplication.mPref.edit().putBoolean("isFromEmobile", true).commit();
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When the server does not require face verification, the useFaceVertify preference for
        // this server-and-user key is set to false.
        if (!Constants.config.shouldFaceVertify) {
            EMobileApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "useFaceVertify", false).commit();
        }
        startActivity(intent2);
        finish();
    }

    /**
     * Stores the credentials globally before validating them, then stops with a toast on a blank
     * username or password. The background step fetches config if needed, applies the CA gate, and
     * sends the login with any captcha, dynamic password or token collected earlier; the
     * response's modules entry becomes navItems. A false result means the CA gate has redirected
     * or asked for input, and the success callback then returns at once.
     */
    public void dologin(String currUserName,String currPassWork) {
        Constants.user = currUserName;
	    Constants.pass = currPassWork;
	    EMobileApplication.mApplication1.setUserName(currUserName);
	    EMobileApplication.mApplication1.setPassWord(currPassWork);
        // The username and password must be non-null, because trim is called on both.
        if (currUserName.trim().equals("")) {
            DisplayToast(getResources().getString(R.string.please_input_username));
            return;
        }
        if (currPassWork.trim().equals("")) {
            DisplayToast(getResources().getString(R.string.please_input_password));
            return;
        }
        // Builds the endpoint the same way getConfig does, so both use an identical client.do URL.
        String serveradd = DomainConfig.getBaseUrl();
        if (serveradd.indexOf("https://") != -1) {
            Constants.serverAdd = serveradd + "/client.do";
        } else if (serveradd.indexOf("http://") != -1) {
            Constants.serverAdd = serveradd + "/client.do";
        } else {
            Constants.serverAdd = "http://" + serveradd + "/client.do";
        }
        final boolean isAutoLogin = needShowAutoBox;
        loginActivity.doAsync(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        String versionName = getVersionName();
                        String deviceId = getDeviceId_2();
                        String token = getToken();
                        String clientOS = getClientOs();
                        String clientOSVer = getClientOsVer();
                        String osLanguage = getLanguage();
                        String osCountry = getCountry();

                        // Reuses the config from getConfig when that succeeded; otherwise it
                        // fetches here, before the CA checks read Constants.config.
                        if (!isGetConfig) {
                            configResult = EMobileHttpClientData
                                    .getConfig(versionName, Constants.serverAdd);
                            isGetConfig = configResult.isScuess;
                        }
                        // CA mode without caUsageMode: a missing certificate opens
                        // CAApplyCertActivity. With a certificate, login waits until the separate
                        // certificate password dialog has succeeded. That dialog sets
                        // carenzhengresult and posts 1111, which brings control back here.
                        if (Constants.config.isUsingCA && !Constants.config.caUsageMode) {
                            initCAClass();
                            if(!isHaveCACert()){
                            	Intent i = new Intent();
                            	i.setClass(loginActivity, CAApplyCertActivity.class);
                            	startActivity(i);
                            	return false;
                            }else{
                            	if(!carenzhengresult){
	                            	handler.sendEmptyMessage(12);
	                            	return false;
                            	}
                            }
                        } else if (Constants.config.isUsingCA && Constants.config.caUsageMode) {
							
							initCAClass(); 
							if(!isHaveCACert()){
								Intent i = new Intent();
								i.putExtra("capass", currPassWork);
								i.setClass(loginActivity, CAApplyCertActivity.class);
								startActivity(i);
								return false;
							}
							List<CertEntry> certList = getCert();
							boolean b = false;
							try {
								if (certList == null || certList.size() == 0) {
									handler.sendEmptyMessage(2222);
									return false;
								}
								b = authAskSupport.authLogin(Constants.config.caServerAddress, certList.get(0).getAilas(),currPassWork);
								if(b){
									handler.sendEmptyMessage(11111);
								}
							} catch (PNXClientException e1) {
								e1.printStackTrace();
								handler.sendEmptyMessage(2222);
								return false;
							}
      
						}
                        EMobileHttpClient eMobileHttpClient = EMobileHttpClient
                                .getInstance(loginActivity);
                        // The modules entry of the login response becomes the global navigation
                        // item list.
                        EMobileApplication.navItems = (List) EMobileHttpClientData
                                .login(loginActivity, currUserName , currPassWork,
                                        versionName, deviceId, token, clientOS, clientOSVer,
                                        osLanguage, osCountry, authcode, dynapass, tokenpass)
                                .get("modules");

                        // The raw config JSON is saved only after the login request has returned
                        // without throwing.
                        if(configResult != null) {
	                        ObjectToFile.writeObject(configResult.jsonStr, "configResultJsonData");
                        }
                        WebViewCookieManager.setCookie(LoginActivity.this);
                        // Compares with the username of the previous login, which is still in
                        // preferences because doAfterLogin writes the new one later. The DingReply
                        // table is cleared only when a different user signs in.
                        if (!mPref.getString("username", "").equals(currUserName)) { //如果该用户不是之前用户，删除表数据
                            // The delete runs in a non-exclusive transaction that is marked
                            // successful before endTransaction, so the deletion is committed.
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().beginTransactionNonExclusive();
                            EM_DBHelper.getEMDBHelper().delteTable("DingReply");
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().setTransactionSuccessful();
                            EM_DBHelper.getEMDBHelper().getSQLDatabase().endTransaction();
                        }

                        return true;
                    }
                },
                new com.calvivik.view.task.Callback<Boolean>() {

                    @Override
                    public void onCallback(Boolean data) {
                        // False comes from the CA gate, which has already opened another screen or
                        // a dialog.
                        if(!data){
                            return;
                        }
                        // 人脸检测是否启用
                        if (Constants.config.shouldFaceVertify) {
                            // While verification is pending, isLoginOut true and hasLogined false
                            // make isAutoLogined refuse. An interrupted verification therefore
                            // does not log in automatically on the next start.
                            LoginActivity.this.mPref.edit().putBoolean("isLoginOut", true).commit();
                            LoginActivity.this.mPref.edit().putBoolean("hasLogined", false).commit();
                            String faceVertify = null;
                            try {
                                // The localized prompt takes the user's last name as its argument.
                                // If formatting throws, a built-in Chinese sentence with the same
                                // meaning is used instead.
                                faceVertify = String.format(LoginActivity.this.getString(R.string.face_verity),Constants.contactItem.lastname);
                            } catch (Exception e) {
                                faceVertify = "系统启用了人脸验证,将拍摄脸部进行身份验证,请确保是 "+
                                        Constants.contactItem.lastname + " 本人操作" ;
                            }
                            ActivityUtil.openFaceVertify(LoginActivity.this, 3210, faceVertify, 0, 0);
                        } else {
                            // Uses the activity fields. Every caller of dologin in this class
                            // passes these same fields, so they match the credentials just sent.
                            doAfterLogin(LoginActivity.this.currUserName ,LoginActivity.this.currPassWork);
                        }
                    }
                },
                new com.calvivik.view.task.Callback<Exception>() {

                    @Override
                    public void onCallback(Exception data) {
                        SharedPreferences.Editor edit = mPref.edit();
                        // The branding preferences follow whether config succeeded: the fetched
                        // logo and footer are kept, or both are blanked.
                        if(isGetConfig){
	                        edit.putString("logoAdd", Constants.config.logo);
	                        edit.putString("loginPageInfo", Constants.config.footext);
                        }else{
                        	edit.putString("logoAdd", "");
                        	edit.putString("loginPageInfo", "");
                        }
                        edit.commit();
                        String[] split = null;
                        String exception = data.getMessage();
                        ExceptionWorkAndToast.ExceptionToast(
                                LoginActivity.this.loginActivity, data);
                        // Error messages carry a code after '@'. For example, 'Need captcha@112'
                        // gives split[1] '112'. Null messages and connection refusals only get the
                        // toast. Codes not listed below build the dialog but never show it.
                        if (exception != null&&!(data instanceof HttpHostConnectException)) {
                            split = exception.split("@");
                            String exceptionCode = "";
                            if (split.length >= 2) {
                                exceptionCode = ActivityUtil.getStringFromArray(split, 1);
                            }
                            final Dialog dialog = new Dialog(loginActivity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setContentView(R.layout.security_authority_dialog);
                            TextView title = (TextView) dialog.findViewById(R.id.title);
                            final EditText editText = (EditText) dialog.findViewById(R.id.sad_editText);
                            final RemoteImageView image = (RemoteImageView) dialog.findViewById(R.id.sad_image);
                            Button loginBtn = (Button) dialog.findViewById(R.id.sad_btn);
                            Button closeBtn = (Button) dialog.findViewById(R.id.cancel_btn);
                            closeBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            if (exceptionCode.equals("112") || exceptionCode.equals("113")) {
                                title.setText(getResources().getString(R.string.please_enter_the_verification_code));
                                image.setVisibility(View.VISIBLE);
                                image.setImageUrl(Constants.serverAdd.replace("client",
                                                "authcode")
                                                + "?r="
                                                + (new Date())
                                                .getTime());
                                image.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        image.setImageUrl(Constants.serverAdd.replace("client",
                                                "authcode")
                                                + "?r="
                                                + (new Date())
                                                .getTime());
                                    }
                                });
                                loginBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String editTexttoString = editText.getText().toString().trim();
                                        if("".equals(editTexttoString)){
                                            DisplayToast(getResources().getString(R.string.please_enter_content));
                                        }else{
                                            authcode = editTexttoString;
                                            // Hides the keyboard before dismissing, then retries
                                            // with authcode set.
                                            hideOrShowSoftInput(false, editText);
                                            dialog.dismiss();
                                            dologin(LoginActivity.this.currUserName ,LoginActivity.this.currPassWork);
                                        }

                                    }
                                });
                                dialog.show();
                            } else if (exceptionCode.equals("100")||exceptionCode.equals("106")) {
                                title.setText(getResources().getString(R.string.please_enter_the_dynamic_password));
                                image.setVisibility(View.GONE);
                                loginBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String editTexttoString = editText.getText().toString().trim();
                                        if("".equals(editTexttoString)){
                                            DisplayToast(getResources().getString(R.string.please_enter_content));
                                        }else{
                                            dynapass = editTexttoString;
                                            dialog.dismiss();
                                            dologin(LoginActivity.this.currUserName ,LoginActivity.this.currPassWork);
                                        }

                                    }
                                });
                                dialog.show();
                            } else if (exceptionCode.equals("108")||exceptionCode.equals("109")) {
                                title.setText(getResources().getString(R.string.please_enter_the_password_token));
                                image.setVisibility(View.GONE);
                                loginBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String editTexttoString = editText.getText().toString().trim();
                                        if("".equals(editTexttoString)){
                                            DisplayToast(getResources().getString(R.string.please_enter_content));
                                        }else{
                                            tokenpass = editTexttoString;
                                            dialog.dismiss();
                                            dologin(LoginActivity.this.currUserName ,LoginActivity.this.currPassWork);
                                        }

                                    }
                                });
                                dialog.show();
                            }

                        }
                    }
                }, false, getResources().getString(R.string.login_loading));
    }

    /**
     * Keeps one line per server and username in serverAddFile.txt. An existing line is rewritten,
     * moved to the end and the whole file re-saved when: the password changed, the password is
     * null, the line has three fields, or its fourth field already equals the requested flag. An
     * empty password on a matching line returns with no change. A new pair is appended with
     * password, flag and date when ishasRanpassword is true, otherwise as server,user only.
     */
    private void saveUserLogininfo(boolean ishasRanpassword,
                                   String serveradd, String username, String userpassword, boolean ischeckAutoLogin) {
        /* 密码中的逗号被替换，以免与记录的分隔符冲突 */
        String des_userpassword ;
        if (!StringUtil.isEmpty(userpassword)) {
            // Example: password 'a,b' is stored as 'areplacedouhaob', so splitting the line on
            // commas still gives the expected fields.
            des_userpassword = userpassword.replace(",", "replacedouhao");
        } else {
            des_userpassword = userpassword;
        }

        // The file is read at most once per activity instance, and later calls reuse the cached
        // list.
        if (serverAddList == null) {
            String serverAddFile = getFilesDir()
                    + "/serverAddFile.txt";
            if (new File(serverAddFile).exists()) {
                serverAddList = readFileFromDateDir("serverAddFile.txt");
            } else {
                serverAddList = new ArrayList<String>();
            }
        }
        if (serverAddList == null) {
            serverAddList = new ArrayList<String>();
        }

        boolean isSame = false;
        boolean isModify = false;
        int index = -1;

        for (int i = 0; i < serverAddList.size(); i++) {
            String temp = serverAddList.get(i);
            // The server is the text before the first comma. The user runs up to the second comma,
            // or to the end when there is none. The password is everything after the second comma,
            // so 'h,u,p,true,D' gives tempPass 'p,true,D'.
            String tempServer = temp.substring(0, temp.indexOf(','));
            String tempUserName = "";
            String tempPass = "";
            if(temp.indexOf(',',temp.indexOf(',')+1)==-1){
                tempUserName = temp.substring(temp.indexOf(',') + 1);
            }else{
                tempUserName = temp.substring(temp.indexOf(',') + 1,temp.indexOf(',',temp.indexOf(',')+1));
                tempPass = temp.substring(temp.indexOf(',',temp.indexOf(',')+1)+1).trim();
            }

            if (serveradd.equals(tempServer) && tempUserName.equals(username)) {
            	isSame = true;
                if(des_userpassword!= null){
                    if(des_userpassword.equals("")){
                        return;
                    }else{
                        if (!tempPass.equals(des_userpassword) && ishasRanpassword) {
                            isModify = true;
                        }
                    }
                }else{
                	isModify = true;
                }

                String[] subStr = temp.split(",");
                if (subStr.length == 3) {
                	isModify = true;
                }
                if (subStr.length == 4 && Boolean.toString(ischeckAutoLogin).equals(subStr[3])) {
                	isModify = true;
                }
                index = i;
            }
        }

        // Removing and re-adding moves the entry to the end of the list. The file is deleted and
        // every cached line is appended again because saveFileToDateDir only appends.
        if (isSame && isModify) {
            serverAddList.remove(index);
            String tempStr = serveradd + "," + username + ","
                    + des_userpassword+ ","+ischeckAutoLogin+","+CalUtil.getCurrDateStr();
            serverAddList.add(tempStr);

            String serverAddFile = getFilesDir()
                    + "/serverAddFile.txt";
            File file = new File(serverAddFile);
            if(file.exists()){
            	file.delete();
            }
            for(String s :serverAddList){
            	saveFileToDateDir("serverAddFile.txt",s);
            }
        }

        if (!isSame) {
            if (ishasRanpassword) {
                String tempStr = serveradd + "," + username + ","
                        + des_userpassword+ ","+ischeckAutoLogin+","+CalUtil.getCurrDateStr();
                saveFileToDateDir("serverAddFile.txt",tempStr);

            } else {
                String tempStr = serveradd + "," + username;
                saveFileToDateDir("serverAddFile.txt",tempStr);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key event within one second of the last accepted one is dropped and reported as
        // unhandled.
        if(isFastDoubleClick(1000)){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the gap since the last accepted call is positive and below spaceTime. Only
     * accepted calls update lastClickTime, so presses inside the window keep measuring from the
     * first one. With spaceTime 1000, presses at 0, 400 and 1200 ms are accepted, rejected and
     * accepted. A gap of zero counts as accepted.
     */
    public boolean isFastDoubleClick(long spaceTime) {
        long time = System.currentTimeMillis();
        long dTime = time - lastClickTime;
        if (0 < dTime && dTime < spaceTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Automatic login needs all of these: a stored username, a non-empty password in the
     * application object, a stored serverVersion (which doAfterLogin writes), and isLoginOut
     * false. A server-message exception vetoes it first. The method also points mPref at the
     * application-wide preferences.
     */
    private boolean isAutoLogined() {
        boolean isLogin = true;
        mPref = EMobileApplication.mPref;
        //如果是服务启动消息异常不自动登录
        if (isServerMessageException){
            return false;
        }
        isLogin = isLogin
                && notEmptyString(mPref.getString("username", ""));
        isLogin = isLogin && notEmptyString(EMobileApplication.mApplication1.getPassWord());
        isLogin = isLogin
                && notEmptyString(mPref.getString("serverVersion", null));
        isLogin = isLogin && !mPref.getBoolean("isLoginOut", false);
        return isLogin;
    }

    private boolean notEmptyString(String s) {
        return s != null && s.length() != 0 && !s.equals("");
    }

    @Override
    public boolean canUseStatueBar() {
        return false;
    }

    @Override
    public int getStatusHeight() {
        return 0;
    }

    /**
     * Object the login page calls through the TalrivexLoginComponent name. fireLogin stores work
     * as the username and rand as the password, starts dologin, then records modifyPassToken on
     * the application. Because dologin's network work is asynchronous, the token is set before the
     * request completes.
     */
    public class LoginJs {
        @JavascriptInterface
        public void fireLogin(String work, String rand, String modifyPassToken) {
            currUserName = work;
            currPassWork = rand;
            dologin(currUserName,currPassWork);
            EMobileApplication.mApplication1.setModifyPassToken(modifyPassToken);
            LogUtil.i("LoginJs", "work: " + work);
        }
    }

    /**
     * Computed once, when the class is initialised, from the base URL current at that moment.
     */
    public static final String LOGIN_URL = DomainConfig.getBaseUrl() + "/unionauth/goto_unionauth.do";
}
