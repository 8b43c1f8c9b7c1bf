/*
 * Shows the signing certificate's details and, depending on two launch flags, offers a QR-scan
 * button and a button that opens the password change screen. After the base class set-up succeeds,
 * _onCreate reads the flags from the intent and starts getCertInfoList. That method reads four
 * certificate values off the UI thread, stores them in certInfoList and hands them to initView,
 * which binds the views and shows or hides the buttons. A QR scan first checks the camera
 * permission, then launches a scanner with request code 2222. onActivityResult matches that code
 * and forwards the scanned text. showModifyCertPassDialog reads certInfoList, so it only works
 * after the fetch has filled it.
 */
package com.calvivik.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class CASettinActivity extends BaseLoginedActivity implements View.OnClickListener {
    /**
     * Launch flags read in _onCreate that decide in initView whether the scan button (isFromQR)
     * and the change-password button (isFromApp) are visible; both default to false when the extra
     * is absent.
     */
    private boolean isFromQR;
    private boolean isFromApp;
    private TextView title;
    private TextView certOwner;
    private TextView certStartTime, certEndTime;
    private TextView certSuanfa;
    private TextView companyName;
    private Button qrScan;
    private EditText certPass;
    /**
     * Holds the four fetched values in a fixed order and stays null until the fetch callback
     * assigns it; showModifyCertPassDialog indexes it directly.
     */
    private ArrayList<String> certInfoList;

    private Button modifyCAPass;

    @Override
    public boolean _onCreate(Bundle savedInstanceState) {
        // The transition and layout are set before super._onCreate, so the layout already exists
        // when the base class runs; if the base class returns false, the intent is not read and no
        // certificate fetch starts.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.activity_casetting);
        if (super._onCreate(savedInstanceState)) {
            //数据初始化
            Intent intent = getIntent();
            if (null != intent) {
                isFromQR = intent.getBooleanExtra("isFromQR", false);
                isFromApp = intent.getBooleanExtra("isFromApp", false);
            }

            getCertInfoList();
        } else {
            return false;
        }
        return true;
    }

    private void getCertInfoList() {
        // The Callable runs in the background, and the first Callback gets its result; the second
        // Callback gets any exception thrown by call().
        doAsync(new Callable<ArrayList<String>>() {

            @Override
            public ArrayList<String> call() throws Exception {
                ArrayList<String> certInfoList = new ArrayList<String>();

                // Each getCertInfo call takes a code string and returns one value; they are added
                // as algorithm, start time, end time, owner, and readers pick entries by position
                // 0 to 3, so changing this order changes which view shows which value.
                String certOwner = getCertInfo("14");

                String certStartTime = getCertInfo("11");
                String certEndTime = getCertInfo("12");
                String certSuanfa = getCertInfo("17");
                certInfoList.add(certSuanfa);
                certInfoList.add(certStartTime);
                certInfoList.add(certEndTime);
                certInfoList.add(certOwner);
                return certInfoList;
            }


        }, new Callback<ArrayList<String>>() {

            @Override
            public void onCallback(ArrayList<String> m) {
                // A null result leaves certInfoList null and never builds the views, so only the
                // failure toast appears.
                if (m != null) {
                    certInfoList = m;
                    initView(certInfoList);
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DisplayToast("获取证书信息失败");
                        }
                    });
                }

            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception m) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DisplayToast("获取证书信息异常");
                    }
                });
            }


        }, false, "");
    }

    /**
     * Runs only after a non-null fetch result; it expects at least four entries and throws
     * IndexOutOfBoundsException for a shorter list.
     */
    private void initView(ArrayList<String> certInfoList) {
        TextView close = (TextView) findViewById(R.id.close);
        close.setOnClickListener(this);
        title = (TextView) findViewById(R.id.casetting_title);
        certOwner = (TextView) findViewById(R.id.cert_owner);
        certOwner.setText(certInfoList.get(0));
        certStartTime = (TextView) findViewById(R.id.cert_start_time);
        certStartTime.setText(certInfoList.get(1));
        certEndTime = (TextView) findViewById(R.id.cert_end_time);
        certEndTime.setText(certInfoList.get(2));
        certSuanfa = (TextView) findViewById(R.id.cert_suanfa);
        companyName = (TextView) findViewById(R.id.company_name);
        companyName.setText(certInfoList.get(3));
        // The algorithm view always shows this fixed text, whatever value was fetched.
        certSuanfa.setText("SHA256withRSA");
        certPass = (EditText) findViewById(R.id.cert_pass);

        qrScan = (Button) findViewById(R.id.qr_scan);
        // Uses the configured navigation colour when Constants.config exists, and otherwise the
        // fixed default blue; the change-password button below follows the same rule.
        qrScan.setBackgroundColor(Constants.config == null ? Color.parseColor("#017afd") : Constants.config.navcolor);
        modifyCAPass = (Button) findViewById(R.id.modify_ca_pass);
        modifyCAPass.setOnClickListener(this);
        modifyCAPass.setBackgroundColor(Constants.config == null ? Color.parseColor("#017afd") : Constants.config.navcolor);


        qrScan.setOnClickListener(this);
        if (isFromQR) {
            qrScan.setVisibility(View.VISIBLE);
        } else {
            qrScan.setVisibility(View.GONE);
        }
        if (isFromApp) {
            modifyCAPass.setVisibility(View.VISIBLE);
        } else {
            modifyCAPass.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.modify_ca_pass) {
            Intent intent = new Intent();
            intent.setClass(CASettinActivity.this, ModifyPasswordActivity.class);
            intent.putExtra("modifyCAPass", true);
            startActivity(intent);
        } else if (id == R.id.qr_scan) {
            // If the permission check fails, the method returns without starting the scanner;
            // hasPermission receives the message to use when the camera permission is missing.
            if (!ActivityUtil.hasPermission(this, Manifest.permission.CAMERA,
                    EMobileApplication.mApplication.getString(R.string.no_cammer_permission))) {
                return;
            }
            // Request code 2222 must match the check in onActivityResult, or the scan result is
            // ignored.
            ChooseScanStyleActivity.chooseScanActivity(this, new Intent(), 2222);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and results for other request codes are skipped; a successful scan
        // delivers its text as the result intent's action, which is passed on under the "qr"
        // extra.
        if (requestCode == 2222 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(CASettinActivity.this, WorkCenterQRScanActvitiy.class);
            intent.putExtra("qr", data.getAction());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 3333);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the screen, through the overridden finish so
        // the exit animation plays; repeat events from a held key go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so the slide-right animation replaces the
        // default exit animation on every finish path.
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void hasBindSuccess() {
        super.hasBindSuccess();
    }

    @Override
    public void doAfterBindSuccess() {
        super.doAfterBindSuccess();
    }

    /**
     * Builds a separate dialog view filled from the same certInfoList positions as initView; if
     * called before the fetch succeeds, certInfoList is null and this throws.
     */
    public void showModifyCertPassDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View content = View.inflate(this, R.layout.modify_cert_password, null);

        TextView certOwner = (TextView) content.findViewById(R.id.cert_owner);
        TextView certStartTime = (TextView) content.findViewById(R.id.cert_start_time);
        TextView certEndTime = (TextView) content.findViewById(R.id.cert_end_time);
        TextView certSuanfa = (TextView) content.findViewById(R.id.cert_suanfa);
        TextView companyName = (TextView) content.findViewById(R.id.company_name);
        certOwner.setText(certInfoList.get(0));
        certStartTime.setText(certInfoList.get(1));
        certEndTime.setText(certInfoList.get(2));
        certSuanfa.setText("SHA256withRSA");
        companyName.setText(certInfoList.get(3));
        final EditText old_cert_pass = (EditText) content.findViewById(R.id.old_cert_pass);
        final EditText new_cert_pass = (EditText) content.findViewById(R.id.new_cert_pass);


        builder.setView(content);
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both passwords are trimmed and sent as they are; no check for empty
                        // input or equal values is done before the request.
                        String oldPassword = old_cert_pass.getText().toString().trim();
                        String newPassword = new_cert_pass.getText().toString().trim();
                        modifyCAPass(oldPassword, newPassword);
                    }
                });
        // The cancel button has an empty listener, so pressing it only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.update_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    private void modifyCAPass(final String oldPass, final String newPass) {
        EMobileTask.doAsync(this, null, null, new Callable<String>() {

            @Override
            public String call() throws Exception {
                String result = modifyCertPass(oldPass, newPass);
                return result;

            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String m) {
                // The server reply is parsed as JSON, and returnCode starts at -1, so a missing or
                // non-integer returnCode leads to the failure toast; only 0 counts as success.
                JSONObject jsonObject = StringUtil.String2Json(m);
                int returnCode = -1;
                try {
                    returnCode = jsonObject.getInt("returnCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (returnCode == 0) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DisplayToast(CASettinActivity.this.getResources().getString(R.string.modify_password) + CASettinActivity.this.getResources().getString(R.string.success));
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DisplayToast(CASettinActivity.this.getResources().getString(R.string.modify_failure));
                        }
                    });

                }
            }


        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception m) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DisplayToast("修改密码异常");
                    }
                });
            }
        });
    }
}
