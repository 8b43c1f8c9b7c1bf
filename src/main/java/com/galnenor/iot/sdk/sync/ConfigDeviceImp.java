/*
 * Runs one device configuration over the BLE service and reports the outcome through a
 * ConfigDeviceCallback. startConfig checks Bluetooth, builds a ModuleOrder and fills it from the
 * stored profile. It then binds the service through BleServiceConnection and registers
 * ConfigResultReceiver for the upload result broadcast. Service replies reach ConfigHandler
 * through replyMessenger and drive a chain: a state reply 20 with arg1 2 and arg2 22 sends 25, the
 * 25 reply stores the model and sends 24, and the 24 reply stores the version and either sends the
 * 23 write or commits the order at once. The final callback comes from the receiver, from
 * ScanTimeoutTask, or from a version that fails to parse.
 */
package com.galnenor.iot.sdk.sync;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.data_module.ModuleOrder;
import com.galnenor.iot.sdk.data_module.ModuleProfile;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;
import com.galnenor.iot.sdk.service.BleService;
import com.galnenor.iot.sdk.service.CommitService;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.util.LocationHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 配置设备逻辑实现类，
 *
 * 1.根据传入的 设备MAC、SDK ClientID 、用户token 生成工单
 * 2.连接蓝牙
 *
 */

public class ConfigDeviceImp implements LocationListener {

    private final String logTag = "ConfigDeviceImp";

    Context context;
    MMCCallBacks.ConfigDeviceCallback callback;
    /**
     * Set and cleared by BleServiceConnection; while it is null, sendMessage drops every message.
     */
    Messenger serviceMessenger;
    /**
     * Wraps handler, so the service's replies run on ConfigHandler.
     */
    private Messenger replyMessenger;
    ServiceConnection serviceConnection;
    /**
     * Rebuilt by each startConfig call and read by the handler and by ConfigResultReceiver to
     * match results.
     */
    ModuleOrder order;
    ConfigHandler handler;
    /**
     * Created in the constructor and nulled by unregisterResultReceiver; startConfig recreates it
     * when it is null.
     */
    private BroadcastReceiver resultReceiver;

    /**
     * Created lazily by BleServiceConnection and removed from the handler once the connected state
     * reply arrives.
     */
    Runnable timeoutTask;

    public ConfigDeviceImp(Context context, MMCCallBacks.ConfigDeviceCallback callback) {
        this.context = context;
        this.callback = callback;
        handler = new ConfigHandler(context,this);
        replyMessenger = new Messenger(handler);
        resultReceiver = new ConfigResultReceiver(this,callback);
    }

    /**
     * The record id is the client id, an underscore and the start time as yyyyMMddHHmmss; for
     * example, client "c1" gives "c1_" followed by 14 digits. ConfigResultReceiver compares this
     * id with the broadcast's "number" extra.
     */
    private void buildOrder(String sdk_client_id, String user_token, String device_mac, int profile_id){
        order = new ModuleOrder();
        order.setDevices_id(device_mac);
        order.setProfile_id(profile_id);
        order.setSdk_client_id(sdk_client_id);
        order.setUser_token(user_token);
        order.setProfile_id(profile_id);
        Date now = new Date();
        order.setStart_time(now);
        // Coordinates are recorded only when location is enabled, and this object is passed in as
        // the LocationListener.
        if(LocationHelper.isLocationEnabled(context)){
            String location = LocationHelper.getLocation(context,this);
            order.setSend_coordinate(location);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        order.setRecord_id(sdk_client_id+"_"+format.format(now));
        //设置操作码
        order.setOperate(1);
    }



    /**
     * Returns true once binding and receiver registration have started; the outcome arrives later
     * through the callback. Returns false after reporting disabled Bluetooth or a missing profile,
     * and also returns false with no callback when no BluetoothManager is available.
     */
    public boolean startConfig(String sdk_client_id, String user_token, String device_mac, int profile_id) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            if (bluetoothManager.getAdapter().isEnabled()) {
                buildOrder(sdk_client_id, user_token, device_mac, profile_id);

                // The profile supplies the goods type, temperature limits, delay and record
                // interval; the delay and interval are later written to the device in case 24.
                ModuleProfile profile = DatabaseManager.getInstance(context).findProfile(profile_id);
                if(profile != null){
                    order.setGood_type(profile.getDelivery_of_goods());
                    order.setLow_temp(profile.getLow_temperature());
                    order.setHigh_temp(profile.getHigh_temperature());
                    order.setDelayed(profile.getDelayed());
                    order.setRecord_interval(profile.getRecord_interval());

                    // A fresh connection object is created per call; the handler and
                    // ScanTimeoutTask later unbind this same object.
                    serviceConnection = new BleServiceConnection(this);
                    context.bindService(new Intent(context, BleService.class),
                            serviceConnection, Context.BIND_AUTO_CREATE);

                    IntentFilter resultFilter = new IntentFilter("zenm.iot.sdk.action.upload_result");
                    // Needed because an earlier run's unregisterResultReceiver leaves the field
                    // null.
                    if (resultReceiver == null) {
                        resultReceiver = new ConfigResultReceiver(this, callback);
                    }
                    // From Android 13, registration takes an export flag; NOT_EXPORTED keeps other
                    // apps from delivering this action.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        context.registerReceiver(resultReceiver, resultFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(resultReceiver, resultFilter);
                    }
                    return true;
                }else{
                    callback.onConfigDeviceFailed(MmcErrCode.MmcErrCodeProfileNotFound,context.getString(R.string.err_profile_not_found));
                }
            }else{
                callback.onConfigDeviceFailed(MmcErrCode.MmcErrCodeBluetoothDisable,context.getString(R.string.err_bluetooth_off));
            }
        }
        return false;
    }





    /**
     * Holds weak references so that a queued reply never keeps the owner or context alive.
     */
    static class ConfigHandler extends Handler {
        private WeakReference<ConfigDeviceImp> deviceRef;
        private WeakReference<Context> contextRef;

        public ConfigHandler(Context context, ConfigDeviceImp device) {
            this.deviceRef = new WeakReference<>(device);
            this.contextRef = new WeakReference<>(context);
        }

        // 四个字节：延时、0、记录间隔、0，转为十六进制后写入
        private byte[] buildCommand(int delayed, int interval){
            // Each value is written as two hex digits, so it must be 0 to 255 to stay one byte.
            // For example, delayed 6 and interval 20 give "06001400".
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("%02x",delayed));
            builder.append(String.format("%02x",0));
            builder.append(String.format("%02x",interval));
            builder.append(String.format("%02x",0));
            return ConvertUtils.hexToBytes(builder.toString());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConfigDeviceImp impl = deviceRef.get();
            Context context = contextRef.get();
            // A reply is dropped when its owner or context has already been collected.
            if(context == null || impl == null){
                return;
            }
            switch (msg.what) {
                //提交工单流程
                case 23:
                    // arg1 0 on the write reply stores the order, releases the link with -22,
                    // closes the database and hands the order to CommitService;
                    // ConfigResultReceiver then waits for the resulting broadcast.
                    if(msg.arg1 == 0){
                        DatabaseManager.getInstance(context).addOrderRecord(impl.order);
                        Message disconnect = new Message();
                        disconnect.what = -22;
                        impl.sendMessage(disconnect);
                        DatabaseManager.getInstance(context).close();
                        Intent getData = new Intent(context,CommitService.class);
                        getData.putExtra("order", impl.order);
                        context.startService(getData);
                    }
                    break;

                //连接状态变化
                case 20:
                    // Cancels the 30 second timeout so ScanTimeoutTask cannot fail a run that has
                    // connected, then sends 25, whose reply is handled in case 25.
                    if(msg.arg1 == 2 && msg.arg2 == 22){
                        impl.handler.removeCallbacks(impl.timeoutTask);
                        Message message = new Message();
                        message.what = 25;
                        impl.sendMessage(message);

                    } else if(msg.arg1 == 0 ){
                        impl.context.unbindService(impl.serviceConnection);
                        Log.i("ConfigDeviceImp","handleMessage: STATE_DISCONNECTED");
                    }

                    break;

                //Toast 提示：错误信息
                case 36:
                    // obj is required here; its text is shown unchanged.
                    String errorInfo = msg.obj.toString();
                    Toast.makeText(context.getApplicationContext(), errorInfo,
                            Toast.LENGTH_SHORT).show();
                    break;

                case 24:
                    //获取软件版本
                    String key2 = msg.obj.toString();
                    impl.order.setSoftware_ver(key2);
                    Message submit2 = new Message();
                    String devID2 = ConvertUtils.stripMacSeparators(key2);
                    // What remains after stripping separators must be all digits, or
                    // Integer.valueOf throws NumberFormatException: the link is released with -22
                    // (its disconnected state unbinds) and the configuration fails with -3.
                    int version2;
                    try {
                        version2 = Integer.valueOf(devID2);
                    } catch (NumberFormatException e) {
                        submit2.what = -22;
                        impl.sendMessage(submit2);
                        impl.unregisterResultReceiver();
                        impl.callback.onConfigDeviceFailed(MmcErrCode.MmcErrCodeException, e.getMessage());
                        break;
                    }
                    //版本号大于 200 时写入延时与记录间隔
                    if(version2 > 200){
                        // The delay is sent in units of 5 and the interval is doubled. For
                        // example, delayed 30 and record interval 10 give 6 and 20, which
                        // buildCommand turns into the bytes 06 00 14 00.
                        int delayed = impl.order.getDelayed() / 5;
                        int interval = (int) (impl.order.getRecord_interval() * 2);
                        byte[] bt = buildCommand(delayed,interval);
                        Bundle bundle2 = new Bundle();
                        bundle2.putByteArray("value",bt);
                        submit2.setData(bundle2);
                        submit2.what = 23;

                    }else{
                        // Versions up to 200 skip the write: the order is stored and committed at
                        // once, and the link is released with -22.
                        DatabaseManager.getInstance(context).addOrderRecord(impl.order);
                        DatabaseManager.getInstance(context).close();
                        Intent getData = new Intent(context,CommitService.class);
                        getData.putExtra("order", impl.order);
                        context.startService(getData);
                        submit2.what = -22;
                    }

                    // Sends whichever message was chosen above, either the 23 write or the -22
                    // release.
                    impl.sendMessage(submit2);
                    break;

                case 25:
                    //获取型号
                    String key = msg.obj.toString();
                    // Any model text that contains "DA" is stored as the fixed model number; all
                    // other text is stored as received.
                    if(key.contains("DA")){
                        impl.order.setModel_num("MOT-U201");
                    }else{
                        impl.order.setModel_num(key);
                    }
                    Message submit1 = new Message();
                    // Requests the next step, whose reply is handled in case 24.
                    submit1.what = 24;
                    impl.sendMessage(submit1);

                    break;
            }


        }
    }

    /**
     * Every outgoing message carries replyMessenger so the service answers into ConfigHandler.
     * When no service is connected, the message is dropped, and a RemoteException is only printed.
     */
    final void sendMessage(Message message){
        if(serviceMessenger!=null){
            try {
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * The null check and reset mean the receiver, the timeout task and the version failure path
     * can all call this, but the receiver is unregistered only once.
     */
    final void unregisterResultReceiver(){
        if(resultReceiver!=null){
            context.unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }



}
