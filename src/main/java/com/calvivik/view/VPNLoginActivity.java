/*
 * Lets the user log in to or out of an SSL VPN through the SangforAuth SDK singleton, showing
 * either a login form or a logged-in panel depending on the vpnisok intent extra. A login click
 * splits the address field into host and port, checks the fields, shows a loading dialog,
 * re-initialises the SDK and resolves the host on a background task. The SDK then drives the rest
 * through vpnCallback, which starts name/password login and, on final success, saves the entered
 * values to EMobileApplication.mPref and finishes the activity. Failures at each step go through
 * afterVPNFailed, which toasts and dismisses the dialog. The activity is the SDK's delegate, so
 * vpnIP, vpnusername, vpnpassword and VPN_PORT must be set before callbacks arrive.
 */
package com.calvivik.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;

/**
 * VPN登录页
 */
public class VPNLoginActivity extends BaseActivity implements View.OnClickListener, IVpnDelegate {
    private EditText vpn_ip, vpn_name, vpn_password;
    private Button vpn_login, vpn_logout;
    private LinearLayout layout_vpn_login, layout_vpn_logout;
    private View ll_title; // divider_vpn is a RelativeLayout in the layout it shares with SanForVPNLoginActivity
    /**
     * Set once from the intent extra in onCreate; it only chooses which panel initViewAction shows
     * first and is not updated by the logout branch.
     */
    private boolean vpnisok;
    private TextView title_vpnlogin, logined_vpnname, vpnVersion;
    /**
     * vpnIP is the host left after splitEditVpnIp strips scheme and port, while editVpnIp keeps
     * the raw trimmed field text and is what doResourceRequest saves under the vpnIP key.
     */
    public String vpnIP, vpnusername, vpnpassword, editVpnIp;
    /**
     * Starts at 443 and is overwritten only when the address contains a colon followed by a
     * parsable port; nothing resets it between attempts in this activity.
     */
    public int VPN_PORT = 443;
    public InetAddress m_iAddr = null;
    public String TAG = "VPNTAG";
    /**
     * Created on each valid login click; afterVPNSuccess and afterVPNFailed dismiss it only if it
     * exists and is showing, so they may run before any click or more than once.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //键盘默认隐藏，弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_vpn_login);
        // Without the extra this is false and the login form is shown.
        vpnisok = getIntent().getBooleanExtra("vpnisok", false);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //vpn版本
        vpnVersion = findViewById(R.id.vpnVersion);
        // Initialising here with this activity as delegate lets the SDK version label be filled;
        // on SFException the label stays unset and the rest of the view setup still runs.
        try {
            SangforAuth authMgr = SangforAuth.getInstance();
            authMgr.init(getApplication(), this, this, 1);
            authMgr.setLoginParam("Auth.Connect.timeout", String.valueOf(25)); //登录超时设置
            vpnVersion.setText(getResources().getString(R.string.version_number) + ": " + SangforAuth.getInstance().vpnGetSdkVersion());
        } catch (SFException e) {
            e.printStackTrace();
        }

        title_vpnlogin = findViewById(R.id.title_vpnlogin);
        //构造vpng工作区域
        layout_vpn_login = findViewById(R.id.layout_vpn_login);
        layout_vpn_logout = findViewById(R.id.layout_vpn_logout);

        //尚无登录工作区
        //vpn 地址
        vpn_ip = findViewById(R.id.vpn_ip);
        // Prefills address and user name from values stored by doResourceRequest after an earlier
        // successful login; the password field always starts empty.
        if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString("vpnIP", ""))) {
            vpn_ip.setText(EMobileApplication.mPref.getString("vpnIP", ""));
        }
        //vpn 用户名
        vpn_name = findViewById(R.id.vpn_name);
        if (StringUtil.isNotEmpty(EMobileApplication.mPref.getString("vpnusername", ""))) {
            vpn_name.setText(EMobileApplication.mPref.getString("vpnusername", ""));
        }
        //vpn 密码
        vpn_password = findViewById(R.id.vpn_password);

        vpn_login = findViewById(R.id.vpn_login);

        //账号已登录工作区
        logined_vpnname = findViewById(R.id.logined_vpnname);
        vpn_logout = findViewById(R.id.vpn_logout);
        ll_title = findViewById(R.id.divider_vpn);
        // The divider and the status bar get the same fixed colour.
        int skincolor = Color.parseColor("#017afd");
        ll_title.setBackgroundColor(skincolor);
        setStatusBarColorBg(skincolor);

        // Must run after the findViewById calls above, since it reads the layouts, the name label
        // and the three clickable views.
        initViewAction();

    }

    /**
     * 设置VIEW动作
     */
    private void initViewAction() {
        if (vpnisok) {
            layout_vpn_login.setVisibility(View.GONE);
            layout_vpn_logout.setVisibility(View.VISIBLE);
            logined_vpnname.setText(EMobileApplication.mPref.getString("vpnusername", ""));
        } else {
            layout_vpn_login.setVisibility(View.VISIBLE);
            layout_vpn_logout.setVisibility(View.GONE);
        }
        vpn_logout.setOnClickListener(this);
        title_vpnlogin.setOnClickListener(this);
        vpn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vpn_login://VPN登录按钮
                editVpnIp = vpn_ip.getText().toString().trim();
                splitEditVpnIp(editVpnIp);
                vpnusername = vpn_name.getText().toString().trim();
                vpnpassword = vpn_password.getText().toString().trim();

                // Checks stop at the first empty field, so one prompt is shown, and the dialog is
                // created only after all three pass.
                if (StringUtil.isEmpty(vpnIP)) {
                    DisplayToast(getString(R.string.please_input_vpn_serverAdd));
                    return;
                } else if (StringUtil.isEmpty(vpnusername)) {
                    DisplayToast(getString(R.string.please_input_vpn_username));
                    return;
                } else if (StringUtil.isEmpty(vpnpassword)) {
                    DisplayToast(getString(R.string.please_input_vpn_password));
                    return;
                }
                dialog = ActivityUtil.createLoadingDialog(VPNLoginActivity.this, getString(R.string.vpn_login_loading));
                dialog.show();
                // Returns once the background task has started; the dialog stays up until a
                // callback reaches afterVPNSuccess or afterVPNFailed.
                operateVPN();
                break;
            case R.id.vpn_logout://VPN注销按钮
                SangforAuth authMgr = SangforAuth.getInstance();
                authMgr.vpnLogout();
                // After vpnLogout any status other than 5 counts as logged out: isusevpn is
                // cleared and the login form is shown again, while status 5 keeps the panel and
                // shows the failure text.
                if (5 != authMgr.vpnQueryStatus()) {
                    EMobileApplication.mPref.edit().putBoolean("isusevpn", false).commit();
                    DisplayToast(getString(R.string.logout_success));
                    layout_vpn_login.setVisibility(View.VISIBLE);
                    layout_vpn_logout.setVisibility(View.GONE);
                } else {
                    DisplayToast(getString(R.string.logout_failed));
                }
                break;
            case R.id.title_vpnlogin://VPN返回按钮
                this.finish();
                break;
        }
    }

    /**
     * 操作VPN
     */
    public void operateVPN() {
        try {
            // Init and the 25 timeout are repeated on every attempt; if init throws SFException,
            // initSslVpn is not reached and no lookup starts.
            SangforAuth authMgr = SangforAuth.getInstance();
            authMgr.init(getApplication(), this, this, 1);
            authMgr.setLoginParam("Auth.Connect.timeout", String.valueOf(25)); //登录超时设置
            initSslVpn();
        } catch (SFException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化VPN SSL
     */
    public boolean initSslVpn() {
        // Always returns true; the real outcome arrives later through onPostExecute and
        // vpnCallback.
        new InitSslVpnTask().execute();
        return true;
    }

    class InitSslVpnTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The task's own field, separate from the activity's m_iAddr; written in doInBackground
         * and read in onPostExecute.
         */
        InetAddress m_iAddr = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The DNS lookup runs off the main thread; any exception leaves m_iAddr null, and
                // the returned flag is not read by onPostExecute.
                m_iAddr = InetAddress.getByName(vpnIP);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SangforAuth authMgr = SangforAuth.getInstance();
            String serverAddr = "";
            if (m_iAddr != null) {
                serverAddr = m_iAddr.getHostAddress();
            }
            // A failed lookup leaves serverAddr empty and ends the attempt; onPostExecute already
            // runs on the UI thread, so runOnUiThread runs the runnable at once.
            if (TextUtils.isEmpty(serverAddr)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        afterVPNFailed("解析VPN服务器地址失败");
                    }
                });
                return;
            }
            //初始化vpn 如果成功则回调vpnCallback
            if (!authMgr.vpnInit(VpnCommon.ipToLong(serverAddr), VPN_PORT)) {
                // vpnInit gets the resolved address converted by VpnCommon.ipToLong plus VPN_PORT;
                // false fails at once with the SDK error text, true leaves the next step to
                // vpnCallback.
                afterVPNFailed("VPN初始化失败," + authMgr.vpnGeterr());
            }
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] picData) {
    }

    private void doVpnLogin(int nextAuth) {
        // Type 1 sets name and password before vpnLogin(1), type 3 calls vpnLogin(3) with no
        // parameters, and types 0, 2 or unknown leave iRet false and so end in afterVPNFailed. A
        // true iRet means only that the request was sent; its result comes back through
        // vpnCallback.
        Log.d(TAG, "doVpnLogin authType " + nextAuth);
        boolean iRet = false;
        SangforAuth authMgr = SangforAuth.getInstance();
        switch (nextAuth) {
            case 0:
                break;
            case 1://用户名密码认证
                authMgr.setLoginParam("NamePasswordAuth.name", vpnusername);
                authMgr.setLoginParam("NamePasswordAuth.password", vpnpassword);
                iRet = authMgr.vpnLogin(1);
                break;
            case 2://短信认证
                break;
            case 3:
                iRet = authMgr.vpnLogin(3);
                break;
            default:
                Log.w(TAG, "default authType " + nextAuth);
                break;
        }
        if (iRet) {
            Log.i(TAG, "success to call login method");
        } else {
            afterVPNFailed("VPN登录失败," + authMgr.vpnGeterr());
        }
    }

    /**
     * VPN事件回调
     */
    @Override
    public void vpnCallback(int iEvent, int extra) {
        // displayToast does nothing, so of these messages only afterVPNFailed, DisplayToast and
        // the SMS Toast reach the user.
        SangforAuth authMgr = SangforAuth.getInstance();
        switch (iEvent) {
            //vpn 初始化失败
            case -2:
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + authMgr.vpnGeterr());
                displayToast("RESULT_VPN_INIT_FAIL, error is " + authMgr.vpnGeterr());
                afterVPNFailed("VPN初始化失败," + authMgr.vpnGeterr());
                break;
            //vpn 初始化成功
            case 1:
                // After a successful init, login always starts with name/password, type 1,
                // whatever status is logged.
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + authMgr.vpnQueryStatus());
                displayToast("RESULT_VPN_INIT_SUCCESS, current vpn status is " + authMgr.vpnQueryStatus());
                /**
                 * 使用用户名密码方式登录
                 */
                doVpnLogin(1);
                break;
            //vpn 鉴权失败
            case -1:
                Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + authMgr.vpnGeterr());
                displayToast("vpn登录失败");
                displayToast("RESULT_VPN_AUTH_FAIL, error is " + authMgr.vpnGeterr());
                String reason = "VPN登录失败," + authMgr.vpnGeterr();
                afterVPNFailed(reason);
                break;
            //L3VPN 失败
            case -3:
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + authMgr.vpnGeterr());
                displayToast("RESULT_VPN_L3VPN_FAIL, error is " + authMgr.vpnGeterr());
                afterVPNFailed("VPN登录失败," + authMgr.vpnGeterr());
                break;
            //vpn 鉴权成功
            case 2:
                /**
                 * 鉴权成功；若还需下一步认证，则按extra给出的认证方式继续登录
                 */
                if (17 == extra) {
                    // extra 17 is handled as no further auth and completes login; any other extra
                    // is the next auth type, so 3 leads to doVpnLogin(3), while 2 only shows the
                    // SMS toast without calling doVpnLogin.
                    Log.i(TAG, "welcom to sangfor sslvpn!");
                    displayToast("welcom to sangfor sslvpn!");
                    int modules = authMgr.getModuleUsed();
                    doResourceRequest();
                } else {
                    Log.i(TAG, "auth success, and need next auth, next auth type is " + extra);
                    displayToast("auth success, and need next auth, next auth type is " + extra);
                    if (extra == 2) {
                        Toast.makeText(VPNLoginActivity.this, "you need send sms code.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        doVpnLogin(extra);
                    }
                }
                break;
            //L3VPN 成功
            case 5:
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
                displayToast("RESULT_VPN_L3VPN_SUCCESS");
                // Both final auth success and L3VPN success go through doResourceRequest, so
                // either one saves the values and finishes the activity.
                doResourceRequest();
                break;
            // Cancel, logout, online, offline and unknown events only log; they neither dismiss
            // the dialog nor change the panels.
            case 4:
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                displayToast("RESULT_VPN_AUTH_CANCEL");
                break;
            case 3:
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                displayToast("RESULT_VPN_AUTH_LOGOUT");
                break;
            case 12:
                Log.i(TAG, "online");
                displayToast("online");
                break;

            case 13:
                Log.i(TAG, "offline");
                displayToast("offline");
                break;
            default:
                Log.i(TAG, "default result, vpn result is " + iEvent);
                displayToast("default result, vpn result is " + iEvent);
                break;
        }
    }

    @Override
    public void reloginCallback(int event, int extra) {

    }

    /**
     * 资源请求
     */
    private void doResourceRequest() {
        //保存VPN地址,账户,密码
        EMobileApplication.mPref.edit().putString("vpnIP", editVpnIp).commit();
        // Each value is committed through its own editor; storing editVpnIp rather than vpnIP
        // means the prefilled field later shows scheme and port as typed.
        EMobileApplication.mPref.edit().putString("vpnusername", vpnusername).commit();
        EMobileApplication.mPref.edit().putString("vpnpassword", vpnpassword).commit();
        afterVPNSuccess();
    }

    /**
     * vpn登录成功后动作
     */
    public void afterVPNSuccess() {
        // Sets the flag that the logout branch clears, then dismisses the dialog and closes the
        // activity.
        EMobileApplication.mPref.edit().putBoolean("isusevpn", true).commit();
        DisplayToast(getString(R.string.vpn_login_success));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        this.finish();
    }

    /**
     * vpn登录失败后动作
     *
     * @param toastString 提示信息
     */
    public void afterVPNFailed(String toastString) {
        // Only reports and closes the dialog; the form stays for a retry and no preference is
        // changed.
        DisplayToast(toastString);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 分割编辑框vpnip
     *
     * @param editVpnIp 编辑框中输入的地址
     */
    public void splitEditVpnIp(String editVpnIp) {
        if (editVpnIp.contains("https://")) {
            vpnIP = editVpnIp.replace("https://", "");
        } else if (editVpnIp.contains("http://")) {
            vpnIP = editVpnIp.replace("http://", "");
        } else {
            vpnIP = editVpnIp;
        }
        // Only strings[0] and strings[1] are read: H:8443 gives vpnIP H and VPN_PORT 8443, while a
        // port that does not parse, such as 84x3, or a missing one as in H:, is caught, shows the
        // port toast and keeps the previous VPN_PORT, with login continuing.
        if (vpnIP.contains(":")) {
            String[] strings = vpnIP.split(":");
            vpnIP = strings[0];
            try {
                VPN_PORT = Integer.parseInt(strings[1]);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(VPNLoginActivity.this, getResources().getString(R.string.please_enter_the_correct_port_number)
                        , Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 测试提示，目前不做任何显示
     *
     * @param str 提示信息
     */
    private void displayToast(String str) {
    }
}
