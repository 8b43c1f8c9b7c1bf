/*
 * Shows system-alert dialogs that let the user pick a certificate, either from a hardware token or
 * from .pfx files, and passes the choice to a registered CertItemClickInterface. For the token
 * path, getKeyCertList asks for an auth code and password. A background thread then disconnects,
 * enumerates devices, connects to the first one, logs in, and collects information about each
 * container into list, posting progress codes to mHandler. The handler updates tv_alert and, on
 * the finish code, calls show(false) with the container names, or shows a "no certificate" dialog
 * when list is empty. getFileCertList goes straight to show(true), which lists .pfx files instead.
 */
package com.almetix.iappoffice.isignature;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.iappoffice.R;
import com.longmai.mtoken.k5.sof.SOF_K5AppLib;
import com.longmai.mtoken.k5.sof.SOF_K5DeviceLib;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 获取电子证书列表弹出框
 * 1、获取盾中电子证书列表
 * 2、发出BLE请求获取盾中证书列表
 * 3、获取本地证书列表
 */
public class CertInfoDialog {
    private static final String TAG = "CertInfoDialog";
    private TextView tv_title;
    /**
     * Status line of key_dialog; it is assigned in the input dialog's OK handler before the worker
     * thread starts, so every status message from that thread finds it set.
     */
    private TextView tv_alert;
    /**
     * alertDialog holds the current selection dialog or the "no certificate" dialog; key_dialog is
     * the progress dialog, which show() or the empty-list branch dismisses.
     */
    private AlertDialog alertDialog, key_dialog;
    /**
     * One map per container that SOF_GetContainerInfo described, keyed container_name,
     * container_type, is_sign, sign_length, is_exch and exch_length; the worker thread fills it
     * and the handler reads only its size.
     */
    public List<Map<String, String>> list = new ArrayList<>();
    /**
     * Message codes for mHandler; handleMessage switches on the same values written as literals 1
     * to 8, so renumbering one side requires changing the other.
     */
    private final int LOADINGCERTLIST = 1, LOADCERTFAILED = 2, LOADINGCERTINFO = 3, LOADCERTINFOFAILED = 4, LOADCERTINFOFINISH = 5, LOADKEYFAILED = 6, CONNECTDEVICEFAILED = 7, LOGINFAILED = 8;
    private Context context;
    private AlertDialog input_dialog = null;      //用户输入用户名和密码弹出对话框

    /**
     * Container names filled in place by SOF_EnumContainers on the worker thread, then copied into
     * the spinner by show(false).
     */
    List<String> containers = new ArrayList<>();

    /**
     * Token application instance obtained after a successful connect; it is passed to the listener
     * together with the chosen container name.
     */
    private SOF_K5AppLib sof_K5AppLib;

    /**
     * The String overload receives the selected .pfx path first and the typed password second; the
     * other overload receives the token instance and the selected container name.
     */
    public interface CertItemClickInterface {
        void onItemClick(String pwd, String message);

        void onItemClick(SOF_K5AppLib sof_K5AppLib, String message);

    }

    private CertItemClickInterface certItemClickInterface;

    public void setOnItemClickListener(CertItemClickInterface certItemClickInterface) {
        this.certItemClickInterface = certItemClickInterface;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_alert.setText("获取证书列表中...");
                    break;
                case 2:
                    tv_alert.setText("获取证书名失败");
                    break;
                case 3:
                    tv_alert.setText("获取证书信息中...");
                    break;
                case 4:
                    tv_alert.setText("获取证书信息失败");
                    break;
                case 5:
                    // A non-empty list means at least one container was described, so show(false)
                    // dismisses key_dialog and offers the names; otherwise the progress dialog is
                    // replaced by a plain "no certificate" dialog.
                    if (list.size() > 0) {
                        show(false);
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View convertView = inflater.inflate(R.layout.show_info, null);
                        TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
                        tv_info.setText("没有证书");
                        key_dialog.dismiss();
                        alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setView(convertView);
                        // TYPE_SYSTEM_ALERT lets the window appear over other apps and from a
                        // non-Activity Context; Android requires the overlay permission for this
                        // window type.
                        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        alertDialog.show();
                    }

                    break;
                case 6:
                    tv_alert.setText("没有找到相关蓝牙设备！");
                    break;
                case 7:
                    tv_alert.setText("连接设备失败！");
                    break;
                case 8:
                    tv_alert.setText("登录失败！");
                    break;
                default:
                    break;
            }
        }
    };

    public CertInfoDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the auth code and password prompt; its OK button closes the prompt, opens key_dialog,
     * and starts the background lookup with the two entered strings.
     */
    public void getKeyCertList() {


        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.input_layout, null);
        final EditText auth_edittext = (EditText) convertView.findViewById(R.id.cert_user);
        final EditText pwd_edittext = (EditText) convertView.findViewById(R.id.cert_pwd);
        final Button ok = (Button) convertView.findViewById(R.id.ok_input);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authCode = auth_edittext.getText().toString();
                String pwd = pwd_edittext.getText().toString();
                // input_dialog is assigned after this listener is attached, but the button can
                // only be pressed once the dialog is shown, so the field is set by then.
                input_dialog.dismiss();     //关闭输入密码弹出框
                LayoutInflater inflater = LayoutInflater.from(context);
                View convertView = inflater.inflate(R.layout.alert_dialog, null);
                tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                tv_title.setText("选择证书");
                tv_alert = (TextView) convertView.findViewById(R.id.tv_alert);
                tv_alert.setText("获取证书列表中...");
                key_dialog = new AlertDialog.Builder(context).create();
                key_dialog.setView(convertView);
                key_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                key_dialog.show();
                startGetKeyCertList(authCode, pwd);
            }
        });
        input_dialog = new AlertDialog.Builder(context).setTitle("输入用户名和密码").setView(convertView).create();
        input_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        input_dialog.show();
    }

    /**
     * Each token step must succeed before the next one runs, and any failure posts a single code
     * and ends the thread; for example, finding no devices posts code 6, which shows
     * "没有找到相关蓝牙设备！".
     */
    private void startGetKeyCertList(final String authCode, final String pwd) {
        new Thread() {
            @Override
            public void run() {
                // disconnect devices
                SOF_K5DeviceLib.SOF_Disconnect();
                // enum devices
                List<String> eunmDevices = new ArrayList<>();
                // eunmDevices is filled in place, and only its first entry is used for the
                // connection.
                SOF_K5DeviceLib.SOF_EnumDevices(context, eunmDevices);
                if (eunmDevices.size() <= 0) {
                    mHandler.obtainMessage(LOADKEYFAILED).sendToTarget();
                    return;
                }

                // connect devices
                if (SOF_K5DeviceLib.SOF_Connect(eunmDevices.get(0), authCode) != 0) {
                    mHandler.obtainMessage(CONNECTDEVICEFAILED).sendToTarget();
                    return;
                }

                sof_K5AppLib = SOF_K5DeviceLib.SOF_GetInstance("K5RSA");
                // A null instance disconnects and reports code 4, the certificate-info failure,
                // rather than the connection failure code.
                if (sof_K5AppLib == null) {
                    SOF_K5DeviceLib.SOF_Disconnect();
                    mHandler.obtainMessage(LOADCERTINFOFAILED).sendToTarget();
                    return;
                }

                // Login
                int[] retryCount = new int[1];
                // SOF_Login writes into retryCount, which is not read here; any nonzero return is
                // treated as failure, so the code disconnects and posts code 8.
                if (sof_K5AppLib.SOF_Login(pwd, retryCount) != 0) {
                    SOF_K5DeviceLib.SOF_Disconnect();
                    mHandler.obtainMessage(LOGINFAILED).sendToTarget();
                    return;
                }

                // Zero means success, as it does for every SOF_ call in this method; code 3
                // updates the status line before the per-container loop.
                if (sof_K5AppLib.SOF_EnumContainers(containers) == 0) {
                    mHandler.obtainMessage(LOADINGCERTINFO).sendToTarget();
                    for (int i = 0; i < containers.size(); i++) {
                        // Single-element arrays act as out parameters filled by
                        // SOF_GetContainerInfo.
                        int[] containerType = new int[1];
                        int[] signLength = new int[1];
                        int[] exchLength = new int[1];
                        int[] hasSign = new int[1];
                        int[] hasExch = new int[1];
                        if (sof_K5AppLib.SOF_GetContainerInfo(containers.get(i), containerType, signLength, exchLength,
                                hasSign, hasExch) == 0) {
                            Map<String, String> map = new HashMap<>();
                            map.put("container_name", containers.get(i));
                            // Types 0, 1 and 2 map to the NULL, RSA and ECC labels; any other
                            // value leaves container_type absent from the map.
                            if (containerType[0] == 0) {
                                map.put("container_type", "证书类型: NULL");
                            } else if (containerType[0] == 1) {
                                map.put("container_type", "证书类型: RSA");
                            } else if (containerType[0] == 2) {
                                map.put("container_type", "证书类型: ECC");
                            }

                            if (hasSign[0] == 0) {
                                map.put("is_sign", "签名证书: 无");
                            } else {
                                map.put("is_sign", "签名证书: 有");
                            }
                            // The key length is stored even when the matching certificate flag is
                            // 0.
                            map.put("sign_length", "密钥长度: " + signLength[0]);
                            if (hasExch[0] == 0) {
                                map.put("is_exch", "交换证书: 无");
                            } else {
                                map.put("is_exch", "交换证书: 有");
                            }
                            map.put("exch_length", "密钥长度: " + exchLength[0]);
                            list.add(map);
                        } else {
                            // One failing container stops the loop; maps already added stay in
                            // list, but no finish code is sent, so show() is never reached.
                            mHandler.obtainMessage(LOADCERTINFOFAILED).sendToTarget();
                            return;
                        }
                    }
                    mHandler.obtainMessage(LOADCERTINFOFINISH).sendToTarget();
                } else {
                    mHandler.obtainMessage(LOADCERTFAILED).sendToTarget();
                }
            }
        }.start();

    }


    /**
     * The file path skips the token entirely and opens the selection dialog on .pfx files.
     */
    public void getFileCertList() {
        show(true);
    }

    /**
     * isFileCert selects the spinner's source and which callback overload the OK button calls;
     * key_dialog is dismissed first when the token path opened one.
     */
    private void show(final boolean isFileCert) {
        if (key_dialog != null) {
            key_dialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.diglog_layout, null);
        final Spinner spinner = (Spinner) convertView.findViewById(R.id.cert_list);
        final EditText pwd_edittext = (EditText) convertView.findViewById(R.id.input_pwd);
        TextView pwd_info = (TextView) convertView.findViewById(R.id.pwd_info);
        Button ok = (Button) convertView.findViewById(R.id.ok);
        String[] strings;
        if (isFileCert) {
            File[] files = new File("mnt/sdcard/").listFiles(new FileTypeFileter());
            // listFiles returns null when the directory is missing or unreadable
            if (files == null) {
                files = new File[0];
            }
            // Each matching file's absolute path becomes one spinner entry; an empty array yields
            // an empty spinner.
            strings = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                strings[i] = files[i].getAbsolutePath();
            }
        } else {
            // Token containers were already unlocked by SOF_Login, so the password row is hidden.
            pwd_info.setVisibility(View.GONE);
            pwd_edittext.setVisibility(View.GONE);
            strings = new String[containers.size()];
            for (int i = 0; i < containers.size(); i++) {
                strings[i] = containers.get(i);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the token branch pwd_edittext is hidden and message is not used;
                // getSelectedItem returns null when the spinner has no entries.
                String message = pwd_edittext.getText().toString();
                if (isFileCert) {
                    if (TextUtils.isEmpty(message)) {
                        Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                    } else {
                        certItemClickInterface.onItemClick((String) spinner.getSelectedItem(), message);
                    }
                } else {
                    certItemClickInterface.onItemClick(sof_K5AppLib, (String) spinner.getSelectedItem());
                }
                alertDialog.dismiss();
            }
        });
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("选择证书");
        alertDialog.setView(convertView);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    /**
     * Accepts plain files whose name, lower-cased with the default locale, ends in ".pfx";
     * directories are rejected, so the listing does not recurse, and "CERT.PFX" passes while
     * "cert.p12" does not.
     */
    class FileTypeFileter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            } else {
                String fileName = pathname.getName().toLowerCase(Locale.getDefault());
                return fileName.endsWith(".pfx");
            }
        }
    }

}
