/*
 * Collects a VPN server address, user name, password and an optional captcha, and drives a
 * TopVPNHelper through configuration and login. onCreate gets the IVPNHelper service from the
 * helper. initView then registers the layouts and a listener whose callbacks react to
 * configuration, captcha and login outcomes. initData fills the fields from preferences and starts
 * a first configuration fetch. A login click only saves the trimmed input and requests
 * configuration; the login itself runs later in a callback, while service results reach the helper
 * through onAcceptExecResultListener.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ImageScaled;
import com.calvivik.view.util.StringUtil;
import com.calvivik.view.util.TopVPNHelper;
import com.garneza.sslvpn.IVPNHelper;
import com.garneza.sslvpn.OnAcceptResultListener;

public class TopVPNLoginActivity extends BaseActivity implements View.OnClickListener, OnAcceptResultListener {

	private static final String TAG = TopVPNLoginActivity.class.getSimpleName();

	private TopVPNHelper topVPNHelper;
	/**
	 * Set in onCreate from the helper; being static, it is shared by every instance of this
	 * activity.
	 */
	public static IVPNHelper topVPNService = null;
	private Button btnLogin;
	private Button btnlogout;
	private TextView tevModifyPaw;
	private TextView tevLoginedVpnname;
	private EditText tevIP;
	private EditText tevName;
	private EditText tevPassword;
	private LinearLayout relLogin;
	private LinearLayout relLogout;
	private View layout_vpn_captcha;
	private ImageView img_captcha;
	private EditText edt_vpn_captcha;

	/**
	 * Filled from preferences in getPref and overwritten by each login click; the configuration
	 * and captcha callbacks read them when they log in.
	 */
	private static String tevIPValue;
	private static String tevNameValue;
	private static String tevPasswordValue;
	private boolean vpnStatus;
	/**
	 * Marks a login click that is still waiting for configuration or a captcha. The callbacks act
	 * only while it is true and clear it, so one click leads to at most one initVPNAndLogin call.
	 */
	private boolean isClickedLogin = false;
	private static final int REQUEST_CODE_ASK_WRITE_SETTINGS = 10010;

	/**
	 * Maps each stored VPN setting to its preference key; getPref and doConfigVPN look keys up
	 * through getValue.
	 */
	public enum TopVPNInfo{
		VPN_IP("topVpnIP"),
		VPN_USER_NAME("topUserName"),
		VPN_PSW("topPassword"),
		VPN_STATUS("topVpnStatus"),
		IS_TOP_VPN("isTopvpn");

		private String value;

		private TopVPNInfo(String value){
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_top_vpn_login);
		topVPNHelper = new TopVPNHelper();
		// Must run before initView, which registers layouts and the listener on topVPNHelper, and
		// before initData, which checks topVPNService.
		topVPNService = topVPNHelper.getInstance(this);
		initView();
		initData();
	}

    private void initView() {
		int colorStatus = Color.parseColor("#017afd");
		findViewById(R.id.divider_vpn).setBackgroundColor(colorStatus);
		setStatusBarColorBg(colorStatus);
		findViewById(R.id.title_vpnlogin).setOnClickListener(this);
		btnLogin = (Button) this.findViewById(R.id.vpn_login);
		btnlogout = (Button) this.findViewById(R.id.vpn_logout);
		tevModifyPaw = (TextView) this.findViewById(R.id.modify_vpn_password);
		tevLoginedVpnname = (TextView) this.findViewById(R.id.logined_vpnname);
		tevIP = (EditText) this.findViewById(R.id.vpn_ip);
		tevName = (EditText) this.findViewById(R.id.vpn_name);
		tevPassword = (EditText) this.findViewById(R.id.vpn_password);
		relLogin = (LinearLayout) this.findViewById(R.id.layout_vpn_login);
		relLogout = (LinearLayout) this.findViewById(R.id.layout_vpn_logout);
		layout_vpn_captcha = findViewById(R.id.layout_vpn_captcha);
		img_captcha = (ImageView) findViewById(R.id.img_captcha);
		edt_vpn_captcha = (EditText) findViewById(R.id.edt_vpn_captcha);

		// The helper switches between these two layouts in showLogin and hideLogin, and reports
		// each step through this listener.
		topVPNHelper.setLoginlayout(relLogin).setLogoutlayout(relLogout).setOnFinishListener(new TopVPNHelper.OnFinishListener() {
			@Override
			public void vpnExitfinish() {
				topVPNHelper.showLogin();
			}

			@Override
			public void LoginSuccess() {
				isClickedLogin = false;
				finish();
			}

			@Override
			public void LoginFail() {
				isClickedLogin = false;
			}

			// Completes a pending click: onClick only requests configuration, and when it arrives
			// the login runs here with the saved name and password and the current captcha text.
			@Override
			public void getConfigInfoSuccess() {
				if(topVPNHelper != null && isClickedLogin){
					topVPNHelper.initVPNAndLogin(tevNameValue, tevPasswordValue, getCaptcha());
					isClickedLogin = false;
				}
			}

			@Override
			public void getConfigInfoFail(String msg) {
				if(isClickedLogin) {
					Toast.makeText(TopVPNLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					isClickedLogin = false;
				}
			}

			@Override
			public void requestCaptchaFail(String errmsg) {

			}

			@Override
			public void noNetWork() {
				if(isClickedLogin) {
					Toast.makeText(TopVPNLoginActivity.this, getString(R.string.vpn_login_failure), Toast.LENGTH_SHORT).show();
					isClickedLogin = false;
				}
			}

			@Override
			public void isHasCaptcha(boolean ishascaptcha) {
				// Shows the captcha row when the server reports one is required and hides it
				// otherwise.
				setCaptchaVisible(ishascaptcha);
			}

			@Override
			public void requestCaptchaSuccess(Bitmap bitmap) {
				// A fresh captcha also completes a pending click, using whatever text is in the
				// captcha field at that moment.
				setCaptchaVisible(true);
				ImageScaled.ShowScaledGid(img_captcha,bitmap);
				if(topVPNHelper != null && isClickedLogin){
					topVPNHelper.initVPNAndLogin(tevNameValue, tevPasswordValue, getCaptcha());
					isClickedLogin = false;
				}
			}
		});

		btnLogin.setOnClickListener(this);
		btnlogout.setOnClickListener(this);
		tevModifyPaw.setOnClickListener(this);
		img_captcha.setOnClickListener(this);
	}

	private void initData() {
		getPref();
		// Shows the logout layout while the helper reports a connection, and the login form
		// otherwise.
		if(topVPNHelper.getVPNStatus()){
			topVPNHelper.hideLogin();
		}else{
			topVPNHelper.showLogin();
		}

		if(!TextUtils.isEmpty(tevIPValue)){
			tevIP.setText(tevIPValue);
		}
		if(!TextUtils.isEmpty(tevNameValue)){
			tevName.setText(tevNameValue);
			tevLoginedVpnname.setText(tevNameValue);
		}
		if(!TextUtils.isEmpty(tevPasswordValue)){
			tevPassword.setText(tevPasswordValue);
		}

		// On any API level above 9, the thread policy is set to permit all operations on this
		// thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Without a service instance, the focus listener, the first configuration fetch and the
		// result listener are never set up.
		if(topVPNService == null){
			DisplayToast("VPN 实例初始化失败");
			return;
		}

		// Fetch the server configuration once the address field loses focus
		tevIP.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving a non-empty address field fetches its configuration without touching the
				// login flag, so the callback logs in only if a click is already pending.
				if (!hasFocus && !TextUtils.isEmpty(tevIP.getText().toString())) {
					try{
						topVPNHelper.doConfigurationVPN(tevIP.getText().toString(), false);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		});

		doConfigVPN();
		if(topVPNHelper != null){
			topVPNService.setOnAcceptResultListener(this);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the service's start grant, whatever its request code.
		topVPNService.toGrantStartVpnService(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.title_vpnlogin) {
			finish();
		} else if (id == R.id.vpn_login) {
			isClickedLogin = true;
			// Trimmed inputs go into the static fields before validation, because the callbacks
			// read them later.
			tevIPValue = tevIP.getText().toString().trim();
			tevNameValue = tevName.getText().toString().trim();
			tevPasswordValue = tevPassword.getText().toString().trim();
			if (StringUtil.isEmpty(tevIPValue)) {
				DisplayToast(getString(R.string.please_input_vpn_serverAdd));
				return;
			}
			if (StringUtil.isEmpty(tevNameValue)) {
				DisplayToast(getString(R.string.please_input_vpn_username));
				return;
			}
			if (StringUtil.isEmpty(tevPasswordValue)) {
				DisplayToast(getString(R.string.please_input_vpn_password));
				return;
			}
			// A captcha is demanded only when the helper reports that the server uses one.
			if(topVPNHelper.isHasCaptcha() && TextUtils.isEmpty(getCaptcha())){
				DisplayToast("请输入验证码!");
				return;
			}
			try {
				topVPNHelper.setClickedStatus(true);
				// A false return stops here; the click itself never calls initVPNAndLogin, which
				// happens only in getConfigInfoSuccess or requestCaptchaSuccess.
				if(!topVPNHelper.doConfigurationVPN(tevIPValue, false)){
					return;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		} else if (id == R.id.vpn_logout) {
			// After the service closes, doConfigVPN fetches configuration again for the address in
			// the field.
			topVPNHelper.closeService();
			doConfigVPN();
		} else if (id == R.id.img_captcha) {
			topVPNHelper.requestCaptcha();
		}
	}

	private void doConfigVPN(){
		// Skipped when the field is empty or the stored status flag is true. For example, with an
		// address entered and the flag false, configuration is fetched with no pending login.
		if(!TextUtils.isEmpty(tevIP.getText().toString()) && !EMobileApplication.mPref.getBoolean(TopVPNInfo.VPN_STATUS.getValue(),false)){
			try {
				topVPNHelper.doConfigurationVPN(tevIP.getText().toString(), false);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void setCaptchaVisible(boolean ish){
		if(ish) {
			layout_vpn_captcha.setVisibility(View.VISIBLE);
		} else {
			layout_vpn_captcha.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the trimmed captcha text, or an empty string when the field was not found.
	 */
	public String getCaptcha(){
		if(edt_vpn_captcha != null) {
			return  edt_vpn_captcha.getText().toString().trim();
		}
		return "";
	}

	@Override
	public void onAcceptExecResultListener(int eventCode, int result, Object sender, Object data) {
		topVPNHelper.dealAcceptExecResult(eventCode, result, sender, data);
	}

	private void getPref(){
		// Each setting falls back to an empty string, or to false for the status, when it has
		// never been stored.
		tevIPValue = EMobileApplication.mPref.getString(TopVPNInfo.VPN_IP.getValue(),"");
		tevNameValue = EMobileApplication.mPref.getString(TopVPNInfo.VPN_USER_NAME.getValue(),"");
		tevPasswordValue = EMobileApplication.mPref.getString(TopVPNInfo.VPN_PSW.getValue(),"");
		vpnStatus = EMobileApplication.mPref.getBoolean(TopVPNInfo.VPN_STATUS.getValue(),false);
	}
}
