/*
 * Shows certificate details with a password field on a dialog-styled screen and returns the typed
 * password to the caller. _onCreate applies the theme, starts an async read of certificate fields
 * through getCertInfo and sets the layout. When the read finishes, initView fills the labels in
 * list order and wires the confirm and cancel buttons, which finish with result codes 2222 and
 * 3333.
 */
package com.calvivik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivik.view.base.BaseLoginedActivity;
import com.calvivik.view.task.Callback;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 对界面的证书验证密码输入页面
 * The CARenZhengActivity对界面的证书验证密码输入页面
 */
public class CARenZhengActivity extends BaseLoginedActivity {

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the dialog style.
        setTheme(R.style.MyDialogStyle);
        getCertInfoList();
        setContentView(R.layout.activity_renzheng_cert);
        return true;
    }

    @Override
    public boolean canUseStatueBar() {
        return false;
    }


    /**
     * 获取CA证书信息
     */
    private void getCertInfoList() {
        doAsync(new Callable<ArrayList<String>>() {
                    @Override
                    public ArrayList<String> call() throws Exception {

                        // The list order is fixed: index 0 holds getCertInfo("17"), then the start
                        // time, the end time and company_name, and initView reads the same indices
                        // 0 to 3.
                        ArrayList<String> list = new ArrayList<>();

                        String company_name = getCertInfo("14");

                        // 证书起始日期
                        String cert_start_time = getCertInfo("11");

                        String cert_end_time = getCertInfo("12");

                        list.add(getCertInfo("17"));
                        list.add(cert_start_time);
                        list.add(cert_end_time);
                        // 公司名
                        list.add(company_name);

                        return list;
                    }
                },
                new Callback<ArrayList<String>>() {
                    @Override
                    public void onCallback(ArrayList<String> list) {
                        if (list != null) {
                            initView(list);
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
                    public void onCallback(Exception exception) {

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
     * 应用数据
     *
     * @param list 证书信息list
     */
    private void initView(ArrayList<String> list) {
        TextView cert_owner = (TextView) findViewById(R.id.cert_owner);
        TextView cert_start_time = (TextView) findViewById(R.id.cert_start_time);
        TextView cert_end_time = (TextView) findViewById(R.id.cert_end_time);
        TextView cert_suanfa = (TextView) findViewById(R.id.cert_suanfa);
        TextView company_name = (TextView) findViewById(R.id.company_name);

        cert_owner.setText(list.get(0));
        cert_start_time.setText(list.get(1));
        cert_end_time.setText(list.get(2));
        // The algorithm label is fixed text and is not read from the certificate.
        cert_suanfa.setText("SHA256withRSA");
        company_name.setText(list.get(3));

        final EditText cert_pass = (EditText) findViewById(R.id.cert_pass);

        findViewById(R.id.ca_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The password is trimmed; an empty field still returns code 2222 with an empty
                // caPass.
                intent.putExtra("caPass", cert_pass.getText().toString().trim());
                setResult(2222, intent);
                finish();
            }
        });

        findViewById(R.id.ca_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns code 3333 with no intent data.
                setResult(3333);
                finish();
            }
        });
    }
}
