/*
 * Runs one temperature sync for a BLE device: it binds BleService, exchanges numbered messages
 * with it, collects readings, stores and analyses them, and commits an order. startSync builds the
 * ModuleOrder from the stored profile, binds the service and registers UploadResultReceiver.
 * SyncServiceConnection then sends 21, and each reply handled by SyncHandler triggers the next
 * request: 22, 25, 24, then -23 or straight to 27. Readings arrive as -27 and end with 28, after
 * which TemperatureLoadTask saves them and loadTemperatures runs TemperatureProcessor. Message 41
 * commits the order, and 1001 and 1002 tear down the receiver and binding.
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

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.data_module.ModuleOrder;
import com.galnenor.iot.sdk.data_module.ModuleProfile;
import com.galnenor.iot.sdk.data_module.ModuleTemperature;
import com.galnenor.iot.sdk.data_module.TemperatureProcessor;
import com.galnenor.iot.sdk.db.DatabaseManager;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;
import com.galnenor.iot.sdk.service.BleService;
import com.galnenor.iot.sdk.service.CommitService;
import com.galnenor.iot.sdk.util.ConvertUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class SyncTempImplementor implements LocationListener {

    private final String tag = SyncTempImplementor.class.getSimpleName();

    Context context;
    MMCCallBacks.SyncDeviceTemperaturesCallback callback;
    ServiceConnection serviceConnection;
    SyncHandler handler;
    /**
     * Null until the service connects and again after it disconnects. While it is null,
     * sendToService still builds messages but drops them.
     */
    Messenger serviceMessenger;
    /**
     * Set as replyTo on every outgoing message, so the service's replies land in SyncHandler.
     */
    Messenger replyMessenger;
    private boolean sending;
    ModuleOrder order;
    /**
     * Holds the readings collected from the device. It is created when message 27 is sent and is
     * later replaced by the database reload in loadTemperatures.
     */
    ArrayList<ModuleTemperature> temperatures;
    private TemperatureProcessor temperatureProcessor;
    private BroadcastReceiver receiver;
    /**
     * Created once and reused, so removeCallbacks on the same instance cancels a pending timeout.
     */
    private Runnable timeoutTask;
    /**
     * Created only when message 27 is sent, so startLoadTask and loadTemperatures depend on that
     * step having happened first.
     */
    private com.galnenor.iot.sdk.util.DelayedThreadPool executor;

    public SyncTempImplementor(Context context, MMCCallBacks.SyncDeviceTemperaturesCallback callback) {
        this.context = context;
        this.callback = callback;
        // The handler uses the constructing thread's Looper, so replies from the service are
        // handled on that thread.
        handler = new SyncHandler(context, this);
        replyMessenger = new Messenger(handler);
        receiver = new UploadResultReceiver(this);

    }

    /**
     * Fills a fresh order from the caller's values. operate starts at 1 and becomes 2 once
     * readings are loaded.
     */
    private void initOrder(String clientId, String token, String deviceId, String number, long start, long end, int profileId) {

        order = new ModuleOrder();
        order.setDevices_id(deviceId);
        order.setRecord_id(number);
        order.setProfile_id(profileId);
        order.setSdk_client_id(clientId);
        order.setUser_token(token);
        order.setProfile_id(profileId);
        order.setStart_time(new Date(start));
        // A non-positive end means up to now: an end of 0 sets the end time to the current clock.
        order.setEnd_time(new Date(end > 0 ? end : System.currentTimeMillis()));

        // Coordinates are attached only when location is enabled, with this object passed as the
        // listener.
        if (com.galnenor.iot.sdk.util.LocationHelper.isLocationEnabled(context)) {
            order.setSend_coordinate(com.galnenor.iot.sdk.util.LocationHelper.getLocation(context, this));
        }

        order.setOperate(1);

    }

    /**
     * Reloads the stored readings for this device and record between the order's start and end
     * times. It then configures the shared TemperatureProcessor with the order's limits, content
     * and interval, and runs it on the executor.
     */
    final void loadTemperatures() {

        temperatures = DatabaseManager.getInstance(context).findTemperatures(order.getDevices_id(), order.getRecord_id(), order.getStart_time().getTime(), order.getEnd_time().getTime());
        order.setDataSize(temperatures.size());
        order.setOperate(2);

        // The processor is created once per implementor and given the handler. commitOrder later
        // reads its results, so it must exist before message 41 is handled.
        if (temperatureProcessor == null) {
            temperatureProcessor = new TemperatureProcessor(handler);
        }

        temperatureProcessor.setTemperatures(temperatures);
        temperatureProcessor.setSafe_temp_low(order.getLow_temp());
        temperatureProcessor.setSafe_temp_high(order.getHigh_temp());
        temperatureProcessor.setUpdateContent(true);
        temperatureProcessor.setProfile_content(order.getContent());
        temperatureProcessor.setLog_interval(order.getRecord_interval());
        executor.execute(temperatureProcessor);

    }

    /**
     * The null check and the reset make repeated calls harmless, since unregistering a receiver
     * that is not registered throws.
     */
    final void unregisterReceiver(){
        if (receiver!=null){
            context.unregisterReceiver(receiver);
            receiver=null;
        }
    }

    /**
     * Returns true only when Bluetooth is on and the profile is found, after binding the service
     * and registering the receiver. A missing BluetoothManager returns false with no callback,
     * while Bluetooth being off or an unknown profile reports a failure first.
     */
    public boolean startSync(String clientId, String token, String order_id, String number, long start, long end, int profile_id) {

        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            if (manager.getAdapter().isEnabled()) {

                initOrder(clientId, token, order_id, number, start, end, profile_id);

                // Copies the profile's goods type, temperature limits, delay and record interval
                // into the order. The interval and delay may be overwritten later from the
                // device's reply.
                ModuleProfile profile = DatabaseManager.getInstance(context).findProfile(profile_id);
                if (profile != null) {
                    order.setGood_type(profile.getDelivery_of_goods());
                    order.setLow_temp(profile.getLow_temperature());
                    order.setHigh_temp(profile.getHigh_temperature());
                    order.setDelayed(profile.getDelayed());
                    order.setRecord_interval(profile.getRecord_interval());
                    serviceConnection = new SyncServiceConnection(this);
                    // The service is bound and later unbound through the application context, so
                    // both calls use the same Context.
                    context.getApplicationContext().bindService(new Intent(context, BleService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                    IntentFilter uploadFilter = new IntentFilter("zenm.iot.sdk.action.upload_result");
                    if (receiver == null) {
                        receiver = new UploadResultReceiver(this);
                    }
                    // The overload with the export flag exists from API 33. The receiver is
                    // registered as not exported, so broadcasts from other apps do not reach it.
                    if (Build.VERSION.SDK_INT >= 33) {
                        context.registerReceiver(receiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        context.registerReceiver(receiver, uploadFilter);
                    }
                    return true;

                } else {
                    callback.onSyncFailed(MmcErrCode.MmcErrCodeProfileNotFound, context.getString(R.string.err_profile_not_found));

                }

            } else {
                callback.onSyncFailed(MmcErrCode.MmcErrCodeBluetoothDisable, context.getString(R.string.err_bluetooth_off));
            }

            return false;

        } else {
            return false;
        }

    }

    /**
     * Gives the device 30 seconds from the 21 request until a 20 reply with arg1 2 and arg2 22
     * cancels the task. If no such reply comes, ScanTimeoutTask2 runs on the handler thread.
     */
    private void scheduleTimeout() {

        if (timeoutTask == null)
            timeoutTask = new ScanTimeoutTask2(this);

        handler.postDelayed(timeoutTask, 30000L);

    }

    /**
     * Builds a Message for a known code, sets replyTo and what, and sends it if the service is
     * connected. Unknown codes are dropped. Any exception, including a null data Bundle for 27 or
     * 26, is only printed.
     */
    final void sendToService(int what, Bundle data) {

        try {

            Message message = null;
            switch (what) {

                // 27 also prepares the reading list and executor that handleTemperature and
                // startLoadTask use, so it must come before them.
                case 27:

                    if (temperatures==null){
                        temperatures=new ArrayList<>();
                    }

                    if (executor==null){
                        executor=new com.galnenor.iot.sdk.util.DelayedThreadPool();
                    }

                    message = new Message();
                    // The software version must already be on the order; the 24 reply sets it.
                    data.putString("software_version", order.getSoftware_ver());

                    message.setData(data);

                    break;
                case 25:
                    message = new Message();
                    break;
                case 24:
                    message = new Message();
                    break;
                case -22:
                    message = new Message();
                    break;
                case -23:
                    message = new Message();
                    break;
                case 22:
                    message = new Message();
                    break;
                case 21:
                    message = new Message();
                    message.obj = order.getDevices_id();
                    scheduleTimeout();
                    break;
                case 26:
                    message = new Message();
                    data.putByteArray("value",new byte[]{0x00,0x02,0x00,0x00});
                    message.setData(data);
                    break;
                default:
                    break;
            }

            if (message != null) {
                message.replyTo = replyMessenger;
                message.what = what;
                // Without a connected service the message is dropped silently, with no failure
                // callback.
                if (serviceMessenger!=null)
                    serviceMessenger.send(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds weak references so pending messages do not keep the implementor or context alive; once
     * either is collected, messages are ignored. An exception in a step is printed, the sequence
     * stops there and the sync fails with -3.
     */
    static class SyncHandler extends Handler{

        private WeakReference<SyncTempImplementor> ownerRef;
        private WeakReference<Context> contextRef;
        /**
         * Guards against unbinding twice, which throws. It is never reset, so this handler unbinds
         * at most once.
         */
        private boolean unbound;
        SyncHandler(Context context,SyncTempImplementor owner){
            this.ownerRef=new WeakReference<>(owner);
            contextRef=new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Context context=contextRef.get();
            SyncTempImplementor owner=ownerRef.get();

            if (context==null||owner==null)
                return;

            try {

                // Each reply from the service drives the next step: 21, 20, 25, 24, then -23 or
                // directly 27, then readings as -27 until 28. After that, 41 commits, 42 reports a
                // save failure, and 1001 and 1002 clean up.
                switch (msg.what) {

                    case 20:

                        // arg1 2 with arg2 22 cancels the scan timeout and moves on to 25. The
                        // check for arg1 -27 with arg2 0 comes before the general arg2 0 case,
                        // which would otherwise swallow it.
                        if (msg.arg1 == 2 && msg.arg2 == 22) {

                            owner.handler.removeCallbacks(owner.timeoutTask);
                            owner.sendToService(25, null);

                        } else if (msg.arg1 == -27 && msg.arg2 == 0) {

                            owner.callback.onSyncFailed(MmcErrCode.MmcErrCodeDeviceDisconnect, context.getResources().getString(R.string.err_ble_disconnect));
                            owner.handler.sendEmptyMessage(1001);

                        }else if (msg.arg2 == 0) {

                            // Any other reply with arg2 of 0 only unbinds; the receiver stays
                            // registered and nothing is reported.
                            owner.handler.sendEmptyMessage(1002);

                        }

                        break;
                    case 21:

                        Bundle data = msg.getData();
                        // A missing flag reads as false and fails the sync as an abnormal device.
                        boolean isCorrect = data.getBoolean("isTempCorrect");
                        if (isCorrect) {
                            int battery = data.getInt("battery_level");
                            float temp = msg.getData().getFloat("temp_now");
                            owner.callback.onScanSuccess(temp, battery);
                            owner.order.setBattery_level(battery);
                            owner.order.setConn_temp(temp);
                            owner.sendToService(22, null);
                        } else {
                            owner.handler.sendEmptyMessage(1001);
                            owner.callback.onSyncFailed(MmcErrCode.MmcErrCodeDeviceAbnormal, context.getString(R.string.err_temp_scan_wrong));
                        }

                        break;
                    case 25:
                        String model_num = msg.obj.toString();
                        // Any model string containing DA is stored as the fixed model name instead
                        // of as reported.
                        if (model_num.contains("DA")) {
                            owner.order.setModel_num("MOT-U201");

                        } else {
                            owner.order.setModel_num(model_num);
                        }

                        owner.sendToService(24, null);

                        break;
                    case 24:
                        String soft_ver = msg.obj.toString();
                        owner.order.setSoftware_ver(soft_ver);
                        // A version that does not parse to an int throws here; the catch reports
                        // -3 and cleans up.
                        int verNum = Integer.valueOf(ConvertUtils.stripMacSeparators(soft_ver));
                        // Example: a stripped version of 201 asks the device for interval and
                        // delay via -23. A version of 200 or below uses the fixed interval 5 and
                        // delay 0 and goes straight to 27.
                        if (verNum > 200) {
                            owner.sendToService(-23, null);

                        } else {
                            /**
                             * software version not above 200:
                             * fixed record interval and no delay
                             */
                            owner.order.setRecord_interval(5);
                            owner.order.setDelayed(0);
                            Bundle indexData = new Bundle();
                            long[] rangeTime = {0, 0};
                            rangeTime[0] = owner.order.getStart_time().getTime();
                            if (owner.order.getEnd_time() != null)
                                rangeTime[1] = owner.order.getEnd_time().getTime();

                            // index_time holds the start and end in milliseconds; an absent end is
                            // sent as 0.
                            indexData.putLongArray("index_time", rangeTime);
                            owner.sendToService(27, indexData);
                        }
                        break;
                    case 26:
                        owner.sendToService(-22, null);
                        break;
                    case -23:

                        // The interval is arg1 halved, so arg1 9 gives 4.5. arg2 is stored as the
                        // delay unchanged.
                        float interval = msg.arg1 / 2.0F;
                        owner.order.setRecord_interval(interval);
                        owner.order.setDelayed(msg.arg2);

                        Bundle data2 = new Bundle();
                        long[] rangeTime = {0, 0};
                        rangeTime[0] = owner.order.getStart_time().getTime();
                        if (owner.order.getEnd_time() != null)
                            rangeTime[1] = owner.order.getEnd_time().getTime();

                        data2.putLongArray("index_time", rangeTime);
                        owner.sendToService(27, data2);

                        break;
                    case -27:

                        owner.handleTemperature(msg);
                        break;

                    case 28:

                        // 28 carries the last reading. It is stored like -27, then the loader
                        // starts and -22 is sent to the service.
                        owner.handleTemperature(msg);
                        owner.sendToService(-22, null);
                        break;

                    case 41:

                        owner.commitOrder(msg.what);

                        break;

                    case 1001:

                        owner.unregisterReceiver();
                        // falls through: 1001 also unbinds the service
                    case 1002:

                        if (!unbound && owner.serviceConnection != null) {
                            context.getApplicationContext().unbindService(owner.serviceConnection);
                            unbound = true;
                        }

                        break;

                    case 42:

                        // 42 cleans up fully and reports a save failure. It then falls into
                        // default, which does nothing.
                        owner.handler.sendEmptyMessage(1001);
                        owner.callback.onSyncFailed(MmcErrCode.MmcErrCodeSaveFailed, "保存失败");
                    default:
                        break;
                }

            }catch (Exception e){
                e.printStackTrace();
                // A failing step ends the sync as the other failures do, except the cleanup steps
                // themselves, which would fail again.
                if (msg.what != 1001 && msg.what != 1002) {
                    owner.handler.sendEmptyMessage(1001);
                    owner.callback.onSyncFailed(MmcErrCode.MmcErrCodeException, e.getMessage());
                }
            }

        }

    }

    /**
     * Handles one reading message from the service and reports progress, with arg1 as the
     * percentage. arg2 -1 with nothing collected is treated as no data: the service gets -22,
     * cleanup runs and the sync fails.
     */
    private void handleTemperature(Message msg) {

        boolean done = false;
        // arg2 -1 with readings already collected does not fail; it takes the normal branch.
        if (msg.arg2 == -1 && temperatures.size() == 0) {

            sendToService(-22, null);
            handler.sendEmptyMessage(1001);
            callback.onSyncFailed(MmcErrCode.MmcErrCodeNullTempData, context.getResources().getString(R.string.err_null_temp_data));

        } else {

            sending = true;
            ModuleTemperature temperature = msg.getData().getParcelable("temp");

            if (temperature != null) {
                temperature.setDevices_id(order.getDevices_id());
                temperature.setCourier_id(order.getRecord_id());
                temperatures.add(temperature);

            }


            // Only 28 starts saving and marks progress as done. For example, a 28 message with
            // arg1 100 reports "100%" with done set to true.
            if (msg.what == 28) {
                startLoadTask();
                done = true;
            }

            callback.onSyncProgress(msg.arg1 + "%", done);
        }
    }

    /**
     * Runs on the executor created for message 27, so saving happens off the handler thread.
     */
    private void startLoadTask() {

        executor.execute(new TemperatureLoadTask(this));
    }

    /**
     * Stores the order with the processor's abnormal flag, its updated profile content and commit
     * state 0. A positive row id starts CommitService with the order; anything else posts 42.
     */
    private void commitOrder(int processCode) {
        order.setIs_abnormal(temperatureProcessor.isAbnormal());
        order.setCommit_state(0);
        order.setContent(temperatureProcessor.getProfile_content());

        long id = DatabaseManager.getInstance(context).addOrderRecord(order);

        if (id > 0) {
            sending = false;

            Intent intent1 = new Intent(context, CommitService.class);
            intent1.putExtra("order", order);
            context.startService(intent1);

        } else {
            // A non-positive id posts 42, which cleans up and reports MmcErrCodeSaveFailed.
            handler.sendEmptyMessage(42);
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
}
