/*
 * Shows a temperature chart and summary for one device record. onCreate looks the order up in the
 * local database. If it is found, processing starts and the views are built at once. Otherwise a
 * loading dialog appears and two server requests run in turn, order info and then temperature
 * info, with replies handled in onResponse. Stored readings go to a TemperatureProcessor run on a
 * DelayedThreadPool, which is also given the handler. ChartMessageHandler finishes the screen, and
 * the package-visible fields exist for these helper classes.
 */
package com.galnenor.iot.sdk;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.network.RequestErrorListener;
import com.galnenor.iot.sdk.network.VolleyRequestUtil;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.util.DelayedThreadPool;
import com.galnenor.iot.sdk.widget.MessageDialog;
import com.galnenor.iot.sdk.data_module.ModuleOrder;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;
import com.galnenor.iot.sdk.data_module.ModuleUser;
import com.galnenor.iot.sdk.data_module.TemperatureProcessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xclcharts.view.TempSplineChartView;

public class ZenmChartActivity extends AppCompatActivity implements View.OnClickListener, Response.Listener<JSONObject>, RequestErrorListener {
    private final String TAG = "TempChartFragment";
    private DelayedThreadPool executor;
    /**
     * Created in onCreate on the main thread, so it is bound to that looper; worker tasks use it
     * to get back to the UI thread.
     */
    Handler messageHandler;
    private TempSplineChartView chartView;
    TemperatureProcessor processor;
    ModuleOrder order;
    private ModuleUser user;
    private VolleyRequestUtil requester;
    /**
     * Non-null only when the order had to be fetched from the server; ChartMessageHandler uses
     * this to choose between a toast and an error dialog.
     */
    MessageDialog loadingDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            Bundle bundle = getIntent().getExtras();
            // Without extras nothing is set up and no layout is inflated.
            if (bundle != null) {
                executor = new DelayedThreadPool();
                messageHandler = new Handler(new ChartMessageHandler(this));
                String devicesId = bundle.getString("deviceId");
                String recordId = bundle.getString("recordId");
                user = bundle.getParcelable("user");

                // The value 2 matches the operate value TempSyncTask sets before saving a synced
                // order.
                order = DatabaseManager.getInstance(this).findOrder(2, devicesId, recordId);
                if (null == order) {
                    showLoadingDialog();
                    requestOrderInfo(devicesId, recordId);
                } else {
                    // On the local path, processing is queued on the executor and the views are
                    // built right away without waiting for it.
                    loadTemperatures(false);
                    initViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new MessageDialog();
        loadingDialog.setLoading(true);
        loadingDialog.setContent(getResources().getString(R.string.msg_get_data_from_server));
        loadingDialog.show(getFragmentManager(), null);
    }

    /**
     * Must run after loadTemperatures, because it reads processor and order. It replaces the
     * content view, so drawChart has to run after setContentView to find the chart view.
     */
    final void initViews() {
        setContentView(R.layout.sdk_activity_chart);
        chartView = (TempSplineChartView)findViewById(R.id.chart_view);
        drawChart();

        TextView tv_title_bar_left = (TextView) findViewById(R.id.tv_title_bar_left);
        TextView tv_title_bar_center = (TextView) findViewById(R.id.tv_title_bar_center);
        TextView tv_temp_highest = (TextView) findViewById(R.id.tv_temp_highest);
        TextView tv_temp_lowest = (TextView) findViewById(R.id.tv_temp_lowest);
        TextView tv_temp_status = (TextView) findViewById(R.id.tv_temp_status);

        tv_title_bar_left.setText(R.string.str_back);
        tv_title_bar_center.setText(R.string.temp_details);
        tv_title_bar_left.setOnClickListener(this);

        TextView tv_time_space_start = (TextView) findViewById(R.id.tv_time_space_start);
        TextView tv_time_space_end = (TextView) findViewById(R.id.tv_time_space_end);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        tv_time_space_start.setText(sdf.format(order.getStart_time()));
        tv_time_space_end.setText(sdf.format(order.getEnd_time()));

        tv_temp_highest.setText(ConvertUtils.formatTemperature(this, processor.getTemp_highest()));
        tv_temp_lowest.setText(ConvertUtils.formatTemperature(this, processor.getTemp_lowest()));
        tv_temp_status.setText(order.is_abnormal()?R.string.sdk_status_abnormal:R.string.sdk_status_normal);
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.tv_title_bar_left) {
            finish();
        }
    }

    /**
     * Requires loadingDialog to exist; the dialog is reused as a confirm dialog whose button
     * closes it and finishes the activity.
     */
    final void showErrorDialog() {
        loadingDialog.showConfirm(getResources().getString(R.string.title_err_get_data_from_server_failed), getResources().getString(R.string.err_get_data_from_server_failed), new DismissClickListener(this));
    }

    /**
     * Builds a fresh processor over the readings stored between the order's start and end times,
     * set up with the order's safe range and profile. pullRemoteData becomes the update-order flag
     * that ChartMessageHandler checks on message 41.
     */
    final void loadTemperatures(boolean pullRemoteData) {
        processor = new TemperatureProcessor(messageHandler);
        ArrayList<ModuleTemperature> temps = DatabaseManager.getInstance(this).findTemperatures(order.getDevices_id(), order.getRecord_id(), order.getStart_time().getTime(), order.getEnd_time().getTime());
        processor.setTemperatures(temps);
        processor.setSafe_temp_low(order.getLow_temp());
        processor.setSafe_temp_high(order.getHigh_temp());
        processor.setProfile_content(order.getContent());
        processor.setProfile_version(order.getVersion());
        processor.setLog_interval(order.getRecord_interval());
        processor.setNeedUpdateOrder(pullRemoteData);
        executor.execute(processor);
    }

    /**
     * First step of the remote path. onResponse handles tag 32, and onRequestError turns the type
     * string back into the handler's message code.
     */
    private void requestOrderInfo(String devicesId, String recordId) {
        try{
            requester = VolleyRequestUtil.getInstance(this, Volley.newRequestQueue(this));

            JSONObject jbo = new JSONObject();
            jbo.put("sdk_client_id", user.getUser_id());
            jbo.put("devices_id", devicesId);
            jbo.put("record_id", recordId);

            requester.sendRequest("/iot/open/sdkorderinfo/", String.valueOf(32), user.getUser_cookie(), jbo, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the horizontal reference lines and the Y range. It starts from the order's low and
     * high limits and, for version 1 orders, widens them with every trigger temperature.
     */
    final void drawChart() {
        ArrayList<Float> safeTemps = new ArrayList<>();
        safeTemps.add(order.getLow_temp());
        safeTemps.add(order.getHigh_temp());
        float safeLow = order.getLow_temp(), safeHigh = order.getHigh_temp();
        if (order.getVersion() == 1) {
            for (int i = 0; i < processor.getOrganizedTriggers().length; i++) {
                float tempTemp = processor.getOrganizedTriggers()[i].getTemp();
                if (tempTemp < safeLow) {
                    safeLow = tempTemp;
                } else if (tempTemp > safeHigh) {
                    safeHigh = tempTemp;
                }

                if (!safeTemps.contains(tempTemp)) {
                    safeTemps.add(tempTemp);
                }

                // Type 3 triggers carry a second temperature that can only raise the upper bound,
                // never lower the lower one.
                if (processor.getOrganizedTriggers()[i].getType() == 3) {
                    tempTemp = processor.getOrganizedTriggers()[i].getTemp_second();
                    if (tempTemp > safeHigh) {
                        safeHigh = tempTemp;
                    }

                    if (!safeTemps.contains(tempTemp)) {
                        safeTemps.add(tempTemp);
                    }
                }
            }
        }
        chartView.setSafeTempLine(safeTemps);
        chartView.setData(processor.getAll_data());
        chartView.applyChartConfig();
        // When both processor extremes equal -10000, the range comes from the safe bounds alone.
        // Otherwise it spans both: lowest 1.5 with safe low 2 gives a floor of 1.5.
        if (processor.getTemp_lowest() == -10000.0F && processor.getTemp_highest() == -10000.0F) {
            chartView.setYAxisRange(safeLow, safeHigh);
        } else {
            chartView.setYAxisRange(Math.min(processor.getTemp_lowest(), safeLow), Math.max(processor.getTemp_highest(), safeHigh));
        }
    }

    /**
     * Sent only after an order has been parsed from the tag 32 reply; its tag 34 is handled the
     * same way.
     */
    private void requestTempInfo(String devicesId, String recordId) {
        try{
            requester = VolleyRequestUtil.getInstance(this, Volley.newRequestQueue(this));

            JSONObject jbo = new JSONObject();
            jbo.put("sdk_client_id", user.getUser_id());
            jbo.put("devices_id", devicesId);
            jbo.put("record_id", recordId);

            requester.sendRequest("/iot/open/sdktempinfo/", String.valueOf(34), user.getUser_cookie(), jbo, this, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes server replies by their tag field. A non-zero result shows the error dialog, which
     * exists here because requests are only sent after showLoadingDialog.
     */
    @Override
    public void onResponse(JSONObject response) {
        if (response != null) {
            try {
                int tag = response.getInt("tag");
                int result = response.getInt("result");
                switch (tag) {
                    case 32:
                        if (result == 0) {
                            JSONObject data = response.getJSONObject("data");
                            if (data != null) {
                                // Replaces the null order from the onCreate lookup with the
                                // server's copy, parsed via fastjson.
                                order = JSON.toJavaObject((JSON) JSON.parse(data.toString()), ModuleOrder.class);
                                if (null != order) {
                                    requestTempInfo(order.getDevices_id(), order.getRecord_id());
                                }
                            }
                        } else {
                            showErrorDialog();
                        }
                        break;
                    case 34:
                        if (result == 0) {
                            // Parsing and database writes run off the main thread; TempSyncTask
                            // reports back with message 40.
                            executor.execute(new TempSyncTask(this, response));
                        } else {
                            showErrorDialog();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onRequestError(String type, String message) {
        if (messageHandler != null){
            Message msg = new Message();
            // Integer.valueOf turns the type string into the message code, so the 32 and 34 types
            // used by the requests reach the matching handler cases; a non-numeric type throws
            // NumberFormatException.
            msg.what = Integer.valueOf(type);
            msg.obj = message;
            messageHandler.sendMessage(msg);
        }
    }
}
