/*
 * Drives a VPN login screen built on the SFUemSDK: it restores the last server address, user name
 * and password from EMobileApplication.mPref, normalizes the address to https and passes all three
 * to startPasswordAuth. The activity registers itself as the SDK's auth-result listener in
 * onCreate and removes itself in onDestroy, and each result callback moves its work onto the UI
 * thread with runOnUiThread. When the SDK asks for another step (onAuthProgress), a dialog chosen
 * by SFAuthType collects the extra input, buildAuthParams checks it and packs it into a map, and
 * doSecondaryAuth continues the login. On success the login state and credentials are written to
 * the preferences and the activity finishes; on failure "vpnstatus" is reset and a toast or dialog
 * explains why. The field dialog is the shared loading spinner: a new one is shown before each SDK
 * request and closeWaitDialog dismisses it in the success, failure, progress and logout paths.
 */
package com.calvivik.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.SFDialogHelper;
import com.calvivik.view.util.StringUtil;
import com.sangfor.sdk.SFMobileSecuritySDK;
import com.sangfor.sdk.SFUemSDK;
import com.sangfor.sdk.base.SFAuthResultListener;
import com.sangfor.sdk.base.SFAuthType;
import com.sangfor.sdk.base.SFBaseMessage;
import com.sangfor.sdk.base.SFChangePswMessage;
import com.sangfor.sdk.base.SFRegetRandCodeListener;
import com.sangfor.sdk.base.SFRegetSmsListener;
import com.sangfor.sdk.base.SFSetSpaConfigListener;
import com.sangfor.sdk.base.SFSmsMessage;
import com.sangfor.sdk.utils.SFLogN;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SanForVPNLoginActivity extends BaseActivity implements OnClickListener, SFAuthResultListener, SFRegetRandCodeListener, SFRegetSmsListener{
	
	/**
	 * Fallback SMS resend countdown in seconds, used when the SDK reports a negative countdown; 30
	 * becomes a 30000 ms timer in smsCountDownTimer.
	 */
	private static final int DEFAULT_SMS_COUN_TDOWN_TIME = 30;

	private static final int DIALOG_CERTFILE_REQUEST_CODE = 0x22;

	private LinearLayout layout_vpn_login;
	private LinearLayout layout_vpn_logout;
	private EditText vpn_ip;
	private EditText vpn_name;
	private EditText vpn_password;
	private Button vpn_login;
	private TextView vpnVersion;
	private Button vpn_logout;
	private TextView logined_vpnname;
	private RelativeLayout ll_title;
	private TextView sanfor_tel;
	private ImageView img_clear_psw;
	private TextView sanfor_url;
	private TextView sanfor_version;
	/**
	 * Current loading dialog; it is replaced before every SDK request and set back to null by
	 * closeWaitDialog, so a second close does nothing.
	 */
	private Dialog dialog;
	private AlertDialog mDialog = null;
	private ImageView mRandCodeView;
	private URL VpnIpUrl;
	/**
	 * Set from the address field in onClick and overwritten by the security-code dialog, so the
	 * two paths share one value; afterVPNSuccess persists whatever it holds at that time.
	 */
	public String vpnIP;
	/**
	 * vpnusername and vpnpassword hold the primary credentials from onClick; buildAuthParams sends
	 * them again for the graphic-code step, and afterVPNSuccess saves them.
	 */
	public String vpnusername;
	public String vpnpassword;
	public int VPN_PORT = 443;
	public String TAG="VPNTAG";
	private int mSmsRefreshTime = DEFAULT_SMS_COUN_TDOWN_TIME;
	private TextView modifyVpnPassWord;
	/**
	 * Latest secondary-auth dialog built by showAuthDialog; a new one is assigned for each
	 * progress step.
	 */
	private AlertDialog mAuthDialog = null;
	private EditText mCertPathDialogEditView = null;
	/**
	 * Views of the graphic-code and SMS dialogs, kept so the asynchronous onRegetRandCode and
	 * onRegetSmsCode callbacks can reach them; while null, those callbacks show a toast and
	 * return.
	 */
	private View mRandCodeDialogView = null;
	private View mSmsCodeDialogView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window rather than resizing it and keeps the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_vpn_login);
		ActivityUtil.initSanFor(this);
		initView();
		// The listener is registered only after initView has filled the view fields, so any auth
		// callback finds the views it updates already in place.
		setSanForListener();

	}
	/**
	 * 注册深信服认证结果监听
	 */
	private void setSanForListener() {
		// Routes onAuthSuccess, onAuthFailed and onAuthProgress to this activity until onDestroy
		// clears it.
		SFUemSDK.getInstance().setAuthResultListener(this);
	}

	/**
	 * Restores the login panel after a logout and clears the stored VPN flags; the password field
	 * is emptied only when the clear-on-logout option is on, matching what clearSxfVpn does to the
	 * stored password.
	 */
	public void afterLogout() {
		closeWaitDialog();
		layout_vpn_login.setVisibility(View.VISIBLE);
		layout_vpn_logout.setVisibility(View.GONE);

		clearSxfVpn();
		if (getClearSxfVpvPsw()) {
			vpn_password.setText("");
		}

		DisplayToast(getResources().getString(R.string.logout_success));
	}

	/**
	 * Finds the views, fills the form from saved preferences and picks the login or logout panel
	 * from the stored "vpnstatus" flag.
	 */
	private void initView() {
		//设置安全码
		View tv_set_spa = findViewById(R.id.tv_set_spa);
		tv_set_spa.setOnClickListener(this);

		TextView sangforTitle = (TextView) findViewById(R.id.vpn_title);
		sangforTitle.setText(getResources().getString(R.string.vpn_login));
		TextView btn_detail_top_leftBtn = (TextView) findViewById(R.id.btn_detail_top_leftBtn);
		View back_layout = findViewById(R.id.back_layout);
		back_layout.setOnClickListener(this);

		TextView tv_vpn_ip = (TextView) findViewById(R.id.tv_vpn_ip);
		tv_vpn_ip.setText(getResources().getString(R.string.vpn_ip));

		TextView tv_vpn_name = (TextView) findViewById(R.id.tv_vpn_name);
		tv_vpn_name.setText(getResources().getString(R.string.vpn_name));

		TextView tv_vpn_password = (TextView) findViewById(R.id.tv_vpn_password);
		tv_vpn_password.setText(getResources().getString(R.string.vpn_password));

		TextView tv_after_sale_phone = (TextView) findViewById(R.id.tv_after_sale_phone);
		tv_after_sale_phone.setText(getResources().getString(R.string.after_sales_phone));

		TextView tv_website = (TextView) findViewById(R.id.tv_website);
		tv_website.setText(getResources().getString(R.string.website));

		modifyVpnPassWord = (TextView) findViewById(R.id.modify_vpn_password);

		sanfor_tel = (TextView) findViewById(R.id.sanfor_tel);
		// Dials the number shown in the view, but only when some app can handle ACTION_DIAL;
		// otherwise the tap does nothing.
		sanfor_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("tel:" + sanfor_tel.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				if (ActivityUtil.isExistIntentCanResponse(intent, SanForVPNLoginActivity.this)) {
					startActivity(intent);
				}
			}
		});

		sanfor_url = (TextView) findViewById(R.id.sanfor_url);
		// Opens the text of the view as a URI; any exception, such as no app able to view it, is
		// printed instead of crashing the screen.
		sanfor_url.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(sanfor_url.getText().toString().trim());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		sanfor_version = (TextView) findViewById(R.id.sanfor_version);
		sanfor_version.setText(getResources().getString(R.string.sangfor)
				+ getResources().getString(R.string.version_) + SFUemSDK.getInstance().getSdkVersion());

		layout_vpn_login = (LinearLayout) findViewById(R.id.layout_vpn_login);

		layout_vpn_logout = (LinearLayout) findViewById(R.id.layout_vpn_logout);

		vpn_ip = (EditText) findViewById(R.id.vpn_ip);
		// Saved values are copied in only when non-empty, so the layout's own text stays
		// otherwise.
		if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString("vpnIP", ""))) {
			vpn_ip.setText(EMobileApplication.mPref.getString("vpnIP", ""));
		}

		vpn_name = (EditText) findViewById(R.id.vpn_name);
		if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString("vpnusername", ""))) {
			vpn_name.setText(EMobileApplication.mPref.getString("vpnusername", ""));
		}

		vpn_password = (EditText) findViewById(R.id.vpn_password);
		if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString("vpnpassword", ""))) {

			// "isvpnpassenc" marks a password stored through getEncString in afterVPNSuccess, so
			// it goes back through getDesString; if that throws, the field keeps its layout text.
			// Without the flag the stored value is shown as it is.
			if (EMobileApplication.mPref.getBoolean("isvpnpassenc", false)) {
				try {
					vpn_password.setText(ActivityUtil.getDesString(EMobileApplication.mPref.getString("vpnpassword", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				vpn_password.setText(EMobileApplication.mPref.getString("vpnpassword", ""));
			}
		}

		vpn_login = (Button) findViewById(R.id.vpn_login);
		vpn_login.setText(getResources().getString(R.string.sure));
		logined_vpnname = (TextView) findViewById(R.id.logined_vpnname);
		vpn_logout = (Button) findViewById(R.id.vpn_logout);

		ll_title = (RelativeLayout) findViewById(R.id.divider_vpn);
		int titleColor = Color.parseColor("#017afd");
		ll_title.setBackgroundColor(titleColor);
		// A stored login shows the logout panel with the saved user name instead of the form.
		boolean vpnstate = EMobileApplication.mPref.getBoolean("vpnstatus", false);
		if (vpnstate) {
			layout_vpn_login.setVisibility(View.GONE);
			layout_vpn_logout.setVisibility(View.VISIBLE);
			logined_vpnname.setText(EMobileApplication.mPref.getString("vpnusername", ""));
		} else {
			layout_vpn_login.setVisibility(View.VISIBLE);
			layout_vpn_logout.setVisibility(View.GONE);
		}

		setStatusBarColorBg(titleColor);

		// Needs vpn_logout, vpn_login and modifyVpnPassWord assigned above; calling it earlier
		// would attach listeners to null fields.
		initViewAction();

		img_clear_psw = (ImageView) findViewById(R.id.img_clear_psw);
		// The clear-on-logout check image mirrors the stored "logoutClearSxfPsw" flag from the
		// start.
		updateClearPswView();
		img_clear_psw.setOnClickListener(this);
	}

	private void initViewAction() {
		vpn_logout.setOnClickListener(this);
		vpn_login.setOnClickListener(this);
		modifyVpnPassWord.setOnClickListener(this);
	}

	/**
	 * One handler for every clickable view on the screen, dispatched by view id.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.back_layout) {
			finish();
		} else if (view.getId() == R.id.modify_vpn_password) {
			Intent it = new Intent();
			// The extra tells ModifyPasswordActivity which kind of password change is meant; 2345
			// is the request code for its result.
			it.putExtra("isModifyVpnPassTcp", true);
			it.setClass(this, ModifyPasswordActivity.class);
			startActivityForResult(it, 2345);
		} else if (view.getId() == R.id.vpn_login) {

			// The address is trimmed and must not be empty before anything else is checked or any
			// dialog is shown.
			vpnIP = vpn_ip.getText().toString().trim();
			if (StringUtil.isEmpty(vpnIP)) {
				DisplayToast(getResources().getString(R.string.please_input_vpn_serverAdd));
				return;
			}

			if (!(vpnIP.startsWith("http://") || vpnIP.startsWith("https://"))) {
				vpnIP = "https://" + vpnIP ;
			}

			if (vpnIP.startsWith("http://")) {
				vpnIP = vpnIP.replace("http://", "https://");
			}

			if (vpnIP.startsWith("https://") && vpnIP.contains("http://")) {
				vpnIP = vpnIP.replace("http://", "");
			}

			vpnusername = vpn_name.getText().toString().trim();
			// The password is trimmed too, so leading or trailing spaces are never sent to the
			// SDK.
			vpnpassword = vpn_password.getText().toString().trim();
			if (StringUtil.isEmpty(vpnusername)) {
				DisplayToast(getResources().getString(R.string.please_input_vpn_username));
				return;
			}
			if (StringUtil.isEmpty(vpnpassword)) {
				DisplayToast(getString(R.string.please_input_vpn_password));
				return;
			}

			// The spinner is shown before the SDK call; the auth callbacks close it through
			// closeWaitDialog.
			dialog = ActivityUtil.createLoadingDialog(this, getResources().getString(R.string.vpn_login_loading));
			dialog.show();
			startPrimaryAuth();

		} else if (view.getId() == R.id.vpn_logout) {
			dialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loging_out));
			dialog.show();
			// The spinner stays up until afterLogout closes it.
			SFUemSDK.getInstance().logout();
		} else if (view.getId() == R.id.img_clear_psw) {
			// Flips the stored flag, then redraws the check image from the new value.
			setClearSxfVpnPsw(!getClearSxfVpvPsw());
			updateClearPswView();
		} else if (view.getId() == R.id.tv_set_spa) {
			showSetSPADialog();
		}
	}

	/**
	 * Builds a non-cancelable dialog that sends a server address and security code to the SDK,
	 * prefilled with the address currently in the login form.
	 */
	private void showSetSPADialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View inflate = View.inflate(this, R.layout.dialog_safely_code, null);
		builder.setView(inflate);
		Dialog setSPADialog = builder.create();
		setSPADialog.setCanceledOnTouchOutside(false);
		setSPADialog.setTitle("设置安全码");
		EditText sangfor_ip = (EditText) inflate.findViewById(R.id.sangfor_ip);
		vpnIP = vpn_ip.getText().toString().trim();
		sangfor_ip.setText(vpnIP);
		EditText sangfor_safelycode = (EditText) inflate.findViewById(R.id.sangfor_safelycode);
		inflate.findViewById(R.id.tv_confim).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog's text replaces vpnIP without the trimming or https normalization
				// that the login button applies.
				vpnIP = sangfor_ip.getText().toString();
				String safelyCode = sangfor_safelycode.getText().toString();
				if (StringUtil.isEmpty(vpnIP)) {
					Toast.makeText(SanForVPNLoginActivity.this, getResources().getString(R.string.please_input_vpn_serverAdd), Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtil.isEmpty(safelyCode)) {
					Toast.makeText(SanForVPNLoginActivity.this, "请输入安全码", Toast.LENGTH_SHORT).show();
					return;
				}

				// The SDK receives a JSON string with the keys "loginAddress" and "spaSecret".
				JSONObject config = null;
				try {
					config = new JSONObject();
					config.put("loginAddress", vpnIP);
					config.put("spaSecret", safelyCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SFUemSDK.setSpaConfig(config.toString(), new SFSetSpaConfigListener() {
					@Override
					public void onSetSpaConfig(String spaResult, SFBaseMessage errorMsg) {
						vpn_ip.setText(vpnIP);
						if (errorMsg.mErrCode == 0L) {
							Toast.makeText(SanForVPNLoginActivity.this, "设置安全码成功", Toast.LENGTH_SHORT).show();
							setSPADialog.dismiss();
						}else{
							Toast.makeText(SanForVPNLoginActivity.this, "设置安全码失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		});
		inflate.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSPADialog.dismiss();
			}
		});
		setSPADialog.show();

	}

	private void updateClearPswView() {
		if (getClearSxfVpvPsw()) {
			img_clear_psw.setImageResource(R.drawable.chat_item_select_on);
		} else {
			img_clear_psw.setImageResource(R.drawable.chat_item_select_off);
		}

	}

	/**
	 * Runs on the UI thread from onAuthSuccess. Every preference is written with commit, which is
	 * synchronous, so the values are stored before finish(); the TopVPN flag is set to false and
	 * "isusevpn" and "vpnstatus" to true.
	 */
	public void afterVPNSuccess() {
		EMobileApplication.mApplication.setSangforLogoutListener();
		//关闭TopVPN的登录
		EMobileApplication.mPref.edit().putBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false).commit();

		EMobileApplication.mPref.edit().putBoolean("isusevpn", true).commit();
		EMobileApplication.mPref.edit().putString("vpnIP", vpnIP).commit();

		EMobileApplication.mPref.edit().putString("vpnusername", vpnusername).commit();
		// A pending "isAutoModifyVpnPass" flag is used up here (reset to false) and the password
		// is not stored; otherwise it is saved through getEncString with "isvpnpassenc" set, which
		// tells initView to decode it.
		if(EMobileApplication.mPref.getBoolean("isAutoModifyVpnPass",false))
		{
			EMobileApplication.mPref.edit().putBoolean("isAutoModifyVpnPass",false).commit();
		}
		else {
			EMobileApplication.mPref.edit().putString("vpnpassword", ActivityUtil.getEncString(vpnpassword)).commit();
			EMobileApplication.mPref.edit().putBoolean("isvpnpassenc", true).commit();
		}
		EMobileApplication.mPref.edit().putBoolean("vpnstatus", true).commit();
		closeWaitDialog();
		finish();
	}

	/**
	 * Marks the VPN as logged out, shows the SDK text only if there is any, hides the keyboard
	 * from the focused view and closes the spinner.
	 */
	public void afterVPNFailed(String errStr) {
		EMobileApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
		if (StringUtil.isNotEmpty(errStr)) {
			Toast.makeText(this, errStr, Toast.LENGTH_LONG).show();
		}
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 2);
		}
		closeWaitDialog();
	}

	/**
	 * Static, so it works without an activity; writes with apply, which returns before the values
	 * are on disk. The stored password is blanked only when the clear-on-logout option is set.
	 */
	public static void clearSxfVpn() {
		EMobileApplication.mPref.edit().putBoolean("vpnstatus", false).apply();
		EMobileApplication.mPref.edit().putBoolean("isusevpn", false).apply();
		if (getClearSxfVpvPsw()) {
			EMobileApplication.mPref.edit().putString("vpnpassword", "").apply();
		}
	}

	/**
	 * This setter and getClearSxfVpvPsw share the "logoutClearSxfPsw" key, which defaults to false
	 * when never set.
	 */
	public static void setClearSxfVpnPsw(boolean clear) {
		EMobileApplication.mPref.edit().putBoolean("logoutClearSxfPsw", clear).apply();
	}

	public static boolean getClearSxfVpvPsw() {
		return EMobileApplication.mPref.getBoolean("logoutClearSxfPsw", false);
	}

	/**
	 * Dismisses only a dialog that is still showing; any exception, for example when its window is
	 * already gone, is printed and not thrown.
	 */
	private void closeWaitDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** auth方法 **/
	// 开始认证
	private void startPrimaryAuth() {
		// Uses the normalized vpnIP and the trimmed credentials from onClick; the result comes
		// back through this class's SFAuthResultListener methods.
		SFUemSDK.getInstance().startPasswordAuth(vpnIP, vpnusername, vpnpassword);
	}

	/**
	 * 认证成功
	 */
	public void onAuthSuccess(SFBaseMessage msg) {
		// Posted to the UI thread because afterVPNSuccess touches dialogs and calls finish().
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				afterVPNSuccess();
			}
		});
	}

	/**
	 * 认证失败
	 */
	public void onAuthFailed(final SFBaseMessage msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The two error codes with their own handling reset the state and close the
				// spinner like afterVPNFailed, but show a dialog instead of a toast; all other
				// codes pass the SDK's error text to afterVPNFailed.
				int errCode = (int) msg.mErrCode;
				if (errCode == 2205) {//启用了中国商用密码接入选项，且未升级OP包，请联系深信服公司处理！
					closeWaitDialog();
					EMobileApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
					showSangforErrorDialog("启用了中国商用密码接入选项，且未升级OP包，请联系深信服公司处理！");
				} else if (errCode == 2001) {//网络异常
					closeWaitDialog();
					EMobileApplication.mPref.edit().putBoolean("vpnstatus", false).commit();
					showErrorNetDialog();
				} else {
					afterVPNFailed(msg.mErrStr);
				}

			}
		});
	}

	/**
	 * Non-cancelable dialog for the network-error case, with one button that closes it and one
	 * that opens the security-code dialog.
	 */
	private void showErrorNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View inflate = View.inflate(this, R.layout.dialog_sangfor_net_error, null);
		builder.setView(inflate);
		Dialog errorNetDialog = builder.create();
		errorNetDialog.setCanceledOnTouchOutside(false);
		errorNetDialog.setTitle(getResources().getString(R.string.vpn_login_failure));
		inflate.findViewById(R.id.tv_to_set_safely_code).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				errorNetDialog.dismiss();
				showSetSPADialog();
			}
		});
		inflate.findViewById(R.id.tv_i_know).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorNetDialog.dismiss();
			}
		});

		errorNetDialog.show();

	}

	@Override
	public void onAuthProgress(SFAuthType authType, SFBaseMessage errorMsg) {
		closeWaitDialog();
		showAuthDialog(authType, errorMsg);
	}

	public void showAuthDialog(final SFAuthType authType, final  SFBaseMessage errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String title = SFDialogHelper.getDialogTitle(authType);
				// An empty title means SFDialogHelper knows no dialog for this type; the user sees
				// the type name in a toast and no step dialog is opened.
				if (StringUtil.isEmpty(title)) {
					Toast.makeText(SanForVPNLoginActivity.this,
							getResources().getString(R.string.does_not_support_this_authentication_method)+"： ("+authType.toString()+")", Toast.LENGTH_SHORT).show();
					return;
				}
				int viewId = SFDialogHelper.getAuthDialogViewId(authType);
				final View dialogView = createDialogView(authType, viewId, errorMsg);
				mAuthDialog = new AlertDialog.Builder(SanForVPNLoginActivity.this)
						.setTitle(title)
						.setView(dialogView)
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Map<String, String> authParams = new HashMap<String, String>();
						// buildAuthParams returns "" when the input is complete; only then is a
						// new spinner shown and doSecondaryAuth called, otherwise its message is
						// toasted.
						String error = buildAuthParams(authType, dialogView, authParams);
						if (StringUtil.isEmpty(error)) {
							dialog = ActivityUtil.createLoadingDialog(SanForVPNLoginActivity.this,
									getResources().getString(R.string.vpn_login_loading));
							dialog.show();
							SFUemSDK.getInstance().doSecondaryAuth(authType, authParams);
						} else {
							Toast.makeText(SanForVPNLoginActivity.this, error, Toast.LENGTH_SHORT).show();
						}
					}
				})
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							// Cancel sends nothing to the SDK, so the pending step is not
							// continued.
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						})
						.create();
				mAuthDialog.show();
			}
		});
	}

	/**
	 * Inflates the layout for the auth type and wires up its type-specific parts; the graphic-code
	 * and SMS views are kept in fields for their asynchronous callbacks.
	 */
	private View createDialogView(SFAuthType authType, int viewId, SFBaseMessage errorMsg) {
		View view = getLayoutInflater().inflate(viewId, null);
		switch (authType) {
			case AUTH_TYPE_RAND:
				mRandCodeDialogView = view;
				ImageView tv = (ImageView) view.findViewById(R.id.randcode_imgError);
				final ImageView imgRandCode = (ImageView) view.findViewById(R.id.iv_graphCode);
				OnClickListener onReGetRandCodeClick = new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The tag holds the time of the last code request in ms. Trace: tag 10000
						// and a tap at 12000 gives 2000 < 3000, so it is ignored; a tap at 13000
						// sends a request and resets the tag.
						Long tag = (Long) imgRandCode.getTag();
						long now = System.currentTimeMillis();
						// 两次刷新图形校验码至少间隔3秒
						if (now - tag >= 3000L) {
							SFMobileSecuritySDK.getInstance();
							SFMobileSecuritySDK.getInstance().regetRandCode(SanForVPNLoginActivity.this);
							imgRandCode.setTag(System.currentTimeMillis());
						}
					}
				};
				tv.setOnClickListener(onReGetRandCodeClick);
				imgRandCode.setOnClickListener(onReGetRandCodeClick);
				SFMobileSecuritySDK.getInstance();
				// The first image is requested as soon as the dialog is built, and the tag is set
				// so taps in the next 3 seconds are ignored.
				SFMobileSecuritySDK.getInstance().regetRandCode(this);
				imgRandCode.setTag(System.currentTimeMillis());
				break;
			case AUTH_TYPE_SMS:
				mSmsCodeDialogView = view;
				TextView tvTel = (TextView) view.findViewById(R.id.tv_tel);

				final Button bt = (Button) view.findViewById(R.id.bt_getVerficationCode);
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The button stays disabled until onRegetSmsCode starts a new countdown
						// or, after a failure, enables it again.
						view.setEnabled(false);
						SFMobileSecuritySDK.getInstance().regetSmsCode(SanForVPNLoginActivity.this);
					}
				});

				// The message for an SMS step is cast to SFSmsMessage to read the phone number,
				// the still-valid flag and the countdown.
				SFSmsMessage smsError = (SFSmsMessage) errorMsg;
				String telString = smsError.getPhoneNum();
				if (StringUtil.isEmpty(telString)) {
					tvTel.setText("获取手机号失败");
				} else {
					tvTel.setText(getResources().getString(R.string.cellphone_number) + telString);
				}
				if (smsError.isStillValid()) {
					Toast.makeText(SanForVPNLoginActivity.this, "上次发送的短信验证码仍在有效期", Toast.LENGTH_SHORT).show();
				}
				int countDown = smsError.getCountDown();
				// The countdown starts as soon as the dialog is built; a negative value from the
				// SDK falls back to the default inside smsCountDownTimer.
				smsCountDownTimer(bt, countDown);
				break;
			case AUTH_TYPE_PASSWORD:
				break;
			case AUTH_TYPE_RENEW_PASSWORD:
				TextView tvPolicyMag = (TextView) view.findViewById(R.id.tv_policy);
				String errorMsgString = "";
				// A policy text is read only when the SDK sent an SFChangePswMessage; otherwise
				// the placeholder text is shown.
				if (errorMsg instanceof SFChangePswMessage) {
					SFChangePswMessage changePswMessage = (SFChangePswMessage) errorMsg;
					errorMsgString = changePswMessage.policyMsg;
				}
				if (StringUtil.isEmpty(errorMsgString)) {
					tvPolicyMag.setText("暂无相关密码策略");
				} else {
					tvPolicyMag.setText("密码策略:\n" + errorMsgString);
				}
				break;
			case AUTH_TYPE_TOKEN:
				break;
			case AUTH_TYPE_RADIUS:
				break;
			default:
				break;
		}
		return view;
	}

	/**
	 * Checks the step dialog's fields and fills authParams with the keys that doSecondaryAuth
	 * receives; it returns "" on success or a message to show, in which case the map must not be
	 * sent.
	 */
	private String buildAuthParams(SFAuthType authType, View dialogView, Map<String, String> authParams) {
		switch (authType) {
			case AUTH_TYPE_PASSWORD:
				EditText username = (EditText) dialogView.findViewById(R.id.et_username);
				EditText password = (EditText) dialogView.findViewById(R.id.et_password);
				String username1 = username.getText().toString();
				String password1 = password.getText().toString();
				if (StringUtil.isEmpty(username1)) {
					return getResources().getString(R.string.please_input_vpn_username);
				}
				if (StringUtil.isEmpty(password1)) {
					return getResources().getString(R.string.please_input_vpn_password);
				}
				authParams.put("svpn_name", username1);
				authParams.put("svpn_password", password1);
				break;
			case AUTH_TYPE_TOKEN:
				EditText etdynamicToken = (EditText) dialogView.findViewById(R.id.et_dynamicToken);
				String dynamicToken = etdynamicToken.getText().toString();
				if (StringUtil.isEmpty(dynamicToken)) {
					return getResources().getString(R.string.please_enter_the_dynamic_password);
				}
				authParams.put("svpn_inputtoken", dynamicToken);
				break;
			case AUTH_TYPE_RAND:
				// The graphic-code step sends the primary credentials from the last login attempt
				// again along with the code.
				authParams.put("svpn_name", vpnusername);
				authParams.put("svpn_password", vpnpassword);

				EditText etgraphCode = (EditText) dialogView.findViewById(R.id.et_graphCode);
				String graphCode = etgraphCode.getText().toString();
				if (StringUtil.isEmpty(graphCode)) {
					return getResources().getString(R.string.please_enter_the_graphics_verification_code);
				}
				authParams.put("svpn_rand_code",graphCode);
				break;
			case AUTH_TYPE_SMS:
				EditText etnverficationCode = (EditText) dialogView.findViewById(R.id.et_verficationCode);
				String verficationCode = etnverficationCode.getText().toString();
				if (StringUtil.isEmpty(verficationCode)) {
					return getResources().getString(R.string.verify_code);
				}

				authParams.put("svpn_inputsms", verficationCode);
				break;
			case AUTH_TYPE_RENEW_PASSWORD:
				EditText etnewPassword = (EditText) dialogView.findViewById(R.id.et_newpwd);
				EditText etoldPassword = (EditText) dialogView.findViewById(R.id.et_oldpwd);
				EditText etrenewPassword = (EditText) dialogView.findViewById(R.id.et_renewpwd);
				String oldPassword = etoldPassword.getText().toString();
				String newPassword = etnewPassword.getText().toString();
				String renewPassword = etrenewPassword.getText().toString();
				// Only the new password and its repeat must be non-empty and equal; the old
				// password is sent even when empty.
				if (StringUtil.isEmpty(newPassword) || StringUtil.isEmpty(renewPassword)) {
					return getResources().getString(R.string.please_input_new_password);
				}
				if (!newPassword.equals(renewPassword)) {
					return getResources().getString(R.string.new_passwork_not_equals);
				}

				authParams.put("pripsw", oldPassword);
				authParams.put("newpsw", newPassword);
				break;
			case AUTH_TYPE_RADIUS:
				EditText etradiusAnswer = (EditText) dialogView.findViewById(R.id.et_authAnswer);
				String authAnswer = etradiusAnswer.getText().toString();
				if (StringUtil.isEmpty(authAnswer)) {
					return "认证答案不能为空";
				}

				authParams.put("svpn_inputradius", authAnswer);
				break;
			default:
				// Any other auth type returns an error, so doSecondaryAuth is never called for it.
				return getResources().getString(R.string.does_not_support_this_authentication_method);
		}
		return "";
	}

	/**
	 * Shows a disabled resend button with the seconds left, then enables it. Trace: 60 gives a
	 * 60000 ms timer that ticks every 1000 ms, and 42500 ms left shows "42s" through integer
	 * division; -1 becomes 30, or 30000 ms.
	 */
	private void smsCountDownTimer(final Button bt, int initCountDown) {
		if (initCountDown < 0) {
			initCountDown = DEFAULT_SMS_COUN_TDOWN_TIME;
		}
		CountDownTimer countDownTimer = new CountDownTimer(initCountDown * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bt.setText(millisUntilFinished / 1000 + "s " + getResources().getString(R.string.resend));
				bt.setTextColor(Color.parseColor("#708090"));
				bt.setEnabled(false);
			}

			@Override
			public void onFinish() {
				bt.setText(getResources().getString(R.string.resend));
				bt.setTextColor(Color.parseColor("#000000"));
				bt.setEnabled(true);
			}
		}.start();
	}

	/**
	 * Opens the system picker for any openable file; the choice comes back to onActivityResult
	 * under the given request code.
	 */
	private void selectCertFile(int DIALOG_CERTFILE_REQUEST_CODE) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, DIALOG_CERTFILE_REQUEST_CODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the SDK listener before teardown, so no later auth callback reaches this
		// destroyed activity.
		SFUemSDK.getInstance().setAuthResultListener(null);
		super.onDestroy();
	}

	@Override
	public void onRegetRandCode(boolean success, byte[] randCodeData, int length) {
		Drawable imageFromStream = null;
		if (success) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(randCodeData);
			imageFromStream = Drawable.createFromStream(inputStream, "rand_code");
		} else {
			SFLogN.error2(TAG, "get RandCode failed", "maybe network is wrong");
		}

		final Drawable finalImageFromStream = imageFromStream;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRandCodeDialogView == null) {
					Toast.makeText(SanForVPNLoginActivity.this, "图形校验码对话框视图未加载", Toast.LENGTH_SHORT).show();
					return;
				}
				ImageView randImgError = (ImageView) mRandCodeDialogView.findViewById(R.id.randcode_imgError);
				ImageView randImg = (ImageView) mRandCodeDialogView.findViewById(R.id.iv_graphCode);
				randImgError.setVisibility(finalImageFromStream == null ? View.VISIBLE : View.GONE);
				randImg.setVisibility(finalImageFromStream == null ? View.GONE : View.VISIBLE);
				randImg.setImageDrawable(finalImageFromStream);
				// The tag is reset to the time the image arrived, so the 3-second limit in
				// createDialogView counts from here.
				randImg.setTag(System.currentTimeMillis());
			}
		});
	}

	@Override
	public void onRegetSmsCode(final boolean result, final SFSmsMessage errorMsg) {
		// Reads errorMsg.mErrStr before switching threads, for both success and failure.
		SFLogN.info(TAG, "onRegetSmsCode result: "+result+", msg: "+errorMsg.mErrStr);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSmsCodeDialogView == null) {
					Toast.makeText(SanForVPNLoginActivity.this, "短信验证码对话框视图未加载", Toast.LENGTH_SHORT).show();
					return;
				}
				Button bt = (Button) mSmsCodeDialogView.findViewById(R.id.bt_getVerficationCode);
				// On success a new countdown starts with the SDK's value; on failure the button,
				// disabled by its click handler, becomes usable again.
				if (result) {
					int countDown = errorMsg.getCountDown();
					smsCountDownTimer(bt, countDown);
					Toast.makeText(SanForVPNLoginActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
				} else {
					bt.setEnabled(true);
					Toast.makeText(SanForVPNLoginActivity.this, "发送失败：" + errorMsg.mErrStr, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable error dialog with the given text; its phone and link views dial and
	 * open the same way as on the main screen, but read the dialog's own views, and the OK button
	 * only closes it.
	 */
	private void showSangforErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View inflate = View.inflate(this, R.layout.dialog_sanfor_error, null);

		TextView tv_error_content = (TextView) inflate.findViewById(R.id.tv_error_content);
		final TextView sanfor_tel = (TextView) inflate.findViewById(R.id.sanfor_tel);
		inflate.findViewById(R.id.sanfor_tel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("tel:" + sanfor_tel.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				if (ActivityUtil.isExistIntentCanResponse(intent, SanForVPNLoginActivity.this)) {
					startActivity(intent);
				}
			}
		});

		final TextView sanfor_url = (TextView) inflate.findViewById(R.id.sanfor_url);
		inflate.findViewById(R.id.sanfor_url).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(sanfor_url.getText().toString().trim());
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		tv_error_content.setText(msg);
		builder.setView(inflate);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}
