/*
 * Runs as a bound Android service that scans for, connects to and reads stored temperature history
 * from one BLE sensor, driven by numbered commands a client sends through a Messenger and answered
 * through the client's replyTo Messenger. A scan reports one advert as a reading. A connect leads
 * through service discovery to device-info reads. A history request then chains GATT operations:
 * optional MTU request, a write to fffA, a read of the highest index from fff1, a range write to
 * fff4 and enabling notifications on fff3. Notified packets are queued by the GATT callback and
 * parsed on an executor thread, and each parsed point is sent back as a message. The sequence
 * state lives in shared fields and is cleared by reset() on disconnect.
 */
package com.galnenor.iot.sdk.service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galnenor.iot.sdk.data_module.ModuleTemperature;
import com.galnenor.iot.sdk.util.ConvertUtils;
import com.galnenor.iot.sdk.util.DelayedThreadPool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备数据采集和配置Service。
 */
@SuppressWarnings("ALL")
public class BleService extends Service implements BluetoothAdapter.LeScanCallback {

    /**
     * Sets up the Bluetooth handles, the Messenger pair, the worker executor and the state flags
     * that every later command and callback reads, so none of them may run before this.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //蓝牙管理器
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        //蓝牙适配器
        bluetoothAdapter = bluetoothManager.getAdapter();


        //主界面传递消息
        handler = new MessengerHandler(this);
        messenger = new Messenger(handler);
        // Default sampling interval of 300000 ms (5 minutes), used to turn indexes into timestamps
        // until fff2 is read.
        realTimeStep = 5 * 60 * 1000;

        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:sss");
        //线程安全的数据队列
        dataQueue = new ConcurrentLinkedQueue<>();

        //执行扫描、连接和读取任务的线程池
        executor = new DelayedThreadPool();
        executor.allowCoreThreadTimeOut(false);

        //连接状态
        connecting = new AtomicBoolean(false);
        // -1 marks both the connection state and the discovery status as not known yet. Commands
        // that need a live link check these values against STATE_CONNECTED and GATT_SUCCESS.
        connectionState = new AtomicInteger(-1);
        discoveryStatus = new AtomicInteger(-1);
    }

    /**
     * Clients talk to the service only by messages, through the binder of the Messenger built in
     * onCreate.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Only adverts from deviceAddress (set by command 21) are used. The first matching advert with
     * at least 11 bytes stops the scan and is turned into a what=21 reply.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String mac = device.getAddress();
        if (deviceAddress.equals(mac)) {
            if (scanRecord == null || scanRecord.length < 11) {
                return;
            }
            stopScan();

            boolean hasTemp = true;
            float temp_now = 0;

            // Little-endian 16-bit value from advert bytes 9 and 10. For example, bytes 0x34 and
            // 0x12 give 0x1234. It becomes currentUuid, which later picks the parser and the
            // request path.
            int mdata = (scanRecord[9] & 0xff) | ((scanRecord[10] << 8) & 0xff00);
            if (mdata == 0x3B5A) {
                //发现特征广播 则重新扫描
                Log.e(TAG, "onLeScan-0x3B5A: " + mdata);
                // This value makes the service scan again instead of replying, and the scan
                // stopped above is restarted.
                executor.execute(startScanTask);
                return;
            }

            if (mdata == 0xcfcf) {
                hasTemp = false;
            }

            currentUuid = mdata;

            int V = 0;
            // Only a 0xC1C3 advert of at least 31 bytes is read for battery and temperature.
            // Shorter ones reply with hasTemp false and zero values.
            if (currentUuid == 0xC1C3 && scanRecord.length < 31) {
                hasTemp = false;
            } else if (currentUuid == 0xC1C3) {
                byte C0 = scanRecord[17];
                byte C1 = scanRecord[18];
                byte C2 = scanRecord[19];
                byte C3 = scanRecord[20];
                byte C4 = scanRecord[21];
                byte C5 = scanRecord[22];
                byte intervals = scanRecord[23];
                byte C6 = scanRecord[24];


                V = (int) scanRecord[26] & 0xff;
                // The short cast keeps only bytes 27 and 28 as a signed little-endian value, so
                // bytes 29 and 30 have no effect. For example, 0x34 and 0x0C give 3124, which is
                // 31.24 after the division below. A value of -1 (0xFFFF) marks the temperature as
                // missing.
                short T = (short) (((scanRecord[27] & 0xff) | ((0xff00 & scanRecord[28] << 8)) | ((scanRecord[29] << 16) & 0xff0000) | ((scanRecord[30] << 24) & 0xff000000)));
                if (T == -1) {
                    hasTemp = false;
                }
                temp_now = T / 100f;
            }

            pendingMessage = Message.obtain(handler);
            pendingMessage.what = 21;

            Bundle data = new Bundle();

            // V stays 0 when no battery byte was read, so the level clamps to 0.
            int v = calculateBatteryLevel(V);

            data.putFloat("temp_now", temp_now);
            data.putBoolean("isTempCorrect", hasTemp);
            data.putInt("battery_level", v);
            // The battery life is the level scaled by 547/100 in integer maths. For example, level
            // 99 gives 54153 / 100 = 541.
            data.putInt("battery_life", v * 547 / 100);

            pendingMessage.setData(data);

            // The reply goes out only while the last client command is still 21. Clearing
            // lastCommand makes a later advert with the same address send nothing.
            if (lastCommand == 21) {
                lastCommand = 0;
                sendMessage(pendingMessage);
            }
        }
    }

    /**
     * Unbinding drops the connection and clears all sequence state through disconnect().
     */
    @Override
    public boolean onUnbind(Intent intent) {
        disconnect();
        handler.removeCallbacks(null);
        return super.onUnbind(intent);
    }

    private SimpleDateFormat timeFormat;
    /**
     * Interval between two stored samples. It converts index distances to milliseconds and is set
     * from fff2 as value[2] × 30000.
     */
    private int realTimeStep;//传感器采集温度数据的时间间隔(毫秒)
    /**
     * Requested time window {start, end} in epoch ms from command 27. An end of 0 means up to the
     * moment fff1 is read.
     */
    private long[] indexTimes;//请求时间段的起止时间
    /**
     * Missing index spans {first, last} found while parsing. They are used last-in first-out, and
     * one is requested once the current range reaches its end.
     */
    private ArrayList<int[]> pendingRanges;
    /**
     * Set once a gap span has been requested. Further discontinuities are then not recorded, and
     * progress is fixed at 99.
     */
    private boolean gapFilled;

    /**
     * Clears the per-session state and pending connect/scan tasks. deviceAddress, currentUuid and
     * lastCommand are kept, so a later connect can reuse the address.
     */
    private void reset() {
        realTimeStep = 5 * 60 * 1000;
        indexTimes = null;
        softwareVersion = null;
        dataInvalid = false;
        if (pendingRanges != null) {
            pendingRanges.clear();
        }
        gapFilled = false;
        // Removes queued scan and connect work, so a retry scheduled earlier does not reconnect
        // after a disconnect.
        executor.remove(startScanTask);
        executor.remove(connectTask);
        dataQueue.clear();
        connectionState.set(-1);
        discoveryStatus.set(-1);
        connecting.set(false);
        // Clearing reading ends the readTask loop and makes both parsers stop at their next point.
        reading = false;
    }

    /**
     * hasLastIndex is cleared so the first point of the new session can move indexRange[0] instead
     * of being treated as a gap.
     */
    private void startReading() {
        reading = true;
        hasLastIndex = false;
        executor.execute(readTask);
    }

    /**
     * After 500 ms, logs one "disconnect failed" line for each GATT device still connected whose
     * address passes ConvertUtils.isValidMac. The delay gives gatt.disconnect() time to take
     * effect.
     */
    private void disconnectStaleDevices() {
        //延时检查仍处于连接状态的设备并记录
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
                if (devices != null) {
                    for (BluetoothDevice d : devices) {
                        if (ConvertUtils.isValidMac(ConvertUtils.stripMacSeparators(d.getAddress()))) {
                            logError("    disconnect failed");
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * 断开设备。
     */
    private void disconnect() {
        // Order matters: notifications are disabled while the link and discovery state still allow
        // it, before reset() sets those states back to -1.
        try {
            stopScan();
            if (reading)
                disableNotification();
            if (gatt != null && gatt.getDevice() != null) {
                gatt.disconnect();
            }
            reset();
            disconnectStaleDevices();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 数据包：前4字节为小端包序号，其后为小端温度数据（16位或32位一组）。
     */
    private boolean hasLastIndex;//是否已记录上一个温度点
    /**
     * Wall-clock time when fff1 was read. Sample times are counted back from it.
     */
    private long receiveTime;//读取最大索引时的时间戳
    private int lastIndex;//上一个温度点的索引
    /**
     * Packet number of the previous fff3 packet. An identical number in the next packet makes the
     * parser drop that packet, and requestRange sets it to -1 so the first packet of a new range
     * is never dropped.
     */
    private int lastPackageIndex;//兼容16位 32位数据，记录上个包序，避免重复
    /**
     * Highest stored sample index read from fff1. The newest sample is taken to have been recorded
     * at receiveTime.
     */
    private long maxIndex;

    /**
     * Parses one fff3 packet of 2-byte samples. It runs on the executor thread from readTask and
     * sends one message per valid sample, with arg1 as progress and arg2 as 1 or -1.
     */
    private void parseTempData16(byte[] t) {
        if (t == null || t.length < 4) return;
        // Once data is invalid, whole packets are dropped until requestCount clears the flag.
        if (dataInvalid) return;
        //4字节包序号
        int packageIndex = (t[3] << 24) & 0xff000000 | (t[2] << 16) & 0xff0000 | (t[1] << 8) & 0xff00 | t[0] & 0xff;
        // Only a repeat of the directly preceding packet is detected. An older packet that arrives
        // again is parsed once more.
        if (lastPackageIndex == packageIndex) {
            logError("repeat data package，lastIndex = packageIndex=" + packageIndex);
            return;
        }
        lastPackageIndex = packageIndex;
        // Sample count is (length - 4) / 2 with integer division. For example, a 21-byte packet
        // holds 8 samples, and the odd trailing byte is ignored.
        int length = (t.length - 4) / 2;
        for (int j = 4; j < length * 2 + 4; j += 2) {
            if (!reading) {
                break;
            }
            try {
                // 0xEEEE and 0xFFFF are skipped before any index bookkeeping, so they neither
                // advance lastIndex nor count as sent points.
                int mdata = ((t[j + 1] << 8) & 0xff00) | (t[j] & 0xff);
                if (mdata == 0xeeee || mdata == 0xffff) {
                    //0xeeee 和 0xffff 为无效温度点
                    logError("error temp : mdata= " + mdata);
                    continue;
                }
                int dt = t[j + 1] << 8 & 0xff00 | t[j] & 0xff;
                // Signed hundredths of a degree. For example, bytes 0x34 and 0x0C give 31.24, and
                // 0xF6 and 0xFF give -10, which is -0.10.
                float temp = (float) (((short) dt) / 100.0);
                //索引 = 包序号 + 包内偏移
                int index = ((j - 4) / 2) + packageIndex;
                //温度点时间 = 读取最大索引时的时间 - （最大索引 - 索引）* 采集间隔
                long trueTime = receiveTime - ((maxIndex - index) * realTimeStep);

                //索引或时间超出请求范围，标记数据无效
                if (index < indexRange[0] || trueTime < indexTimes[0] || index > indexRange[1] || trueTime > indexTimes[1]) {
                    // Example of the time calculation above: maxIndex 1000, index 990 and a 300000
                    // ms step put the sample 3000000 ms (50 minutes) before receiveTime.
                    Log.e(TAG, "Skip: true_time:" + timeFormat.format(trueTime) + "  true_index:" + index
                            + "  index_time[0]:" + timeFormat.format(indexTimes[0]) + "  index_request[0]:" + indexRange[0]
                            + "  index_time[1]:" + timeFormat.format(indexTimes[1]) + "  index_request[1]:" + indexRange[1]
                    );
                    // The point falls outside both the index range and the time window. From here
                    // on no temperature data is attached, and the next branch ends or redirects
                    // the read.
                    dataInvalid = true;
                }

                // A point is a gap candidate when it neither starts the range nor follows
                // lastIndex by one. For example, lastIndex 990 and index 993 record the span {991,
                // 992}. On the first point of a session the range start moves to this index
                // instead.
                if (index != indexRange[0] && index - lastIndex != 1 && !gapFilled) {
                    //索引不连续：已有上一个点时记录缺失区间，否则以当前索引为起点
                    if (hasLastIndex) {
                        if (pendingRanges == null) {
                            pendingRanges = new ArrayList<>();
                        }

                        int[] range = new int[]{lastIndex + 1, index - 1};
                        pendingRanges.add(range);
                    } else {
                        indexRange[0] = index;
                    }
                }

                // Skipped invalid samples leave lastIndex unchanged, so the next valid sample
                // after them is seen as a gap.
                lastIndex = index;
                hasLastIndex = true;
                Message message = new Message();
                // Progress is the share of the current range covered. For example, range 988..1000
                // and index 994 give 6 × 100 / 12 = 50.
                int progress = (int) ((((float) index - indexRange[0]) * 100f) / (indexRange[1] - indexRange[0]));
                if (!dataInvalid) {
                    ModuleTemperature mt = new ModuleTemperature();
                    mt.setSeq_no(index);
                    mt.setTime(trueTime);
                    mt.setTemperature(temp);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("temp", mt);
                    message.setData(bundle);
                }
                // A valid point before the range end is sent as -27. When the range end is
                // reached, or the data is invalid, with no gaps left, 28 ends the read and stops
                // the parser.
                if (!dataInvalid && index != indexRange[1]) {
                    message.what = -27;
                } else if (pendingRanges == null || pendingRanges.size() == 0) {
                    message.what = 28;
                    reading = false;
                } else {
                    // With gaps pending, reaching the range end requests the newest gap and makes
                    // it the current range. An invalid point before the end only reports -27 with
                    // arg2 -1.
                    int[] range = pendingRanges.get(pendingRanges.size() - 1);
                    if (index == indexRange[1]) {
                        gapFilled = true;
                        requestRange(range);
                        indexRange = range;
                        pendingRanges.remove(pendingRanges.size() - 1);
                        //更新indexRange 等到一个个获取温度数据后计算进度
                    }
                    message.what = -27;
                }

                if (gapFilled) {
                    progress = 99;
                }

                message.arg1 = progress;
                // arg2 tells the client whether the message carries a usable ModuleTemperature (1)
                // or none (-1).
                message.arg2 = dataInvalid ? -1 : 1;
                sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Same flow as parseTempData16 for 4-byte sample slots, used for firmware below version 300.
     * Only the two low bytes of each slot become the temperature.
     */
    private void parseTempData32(byte[] t) {
        if (t == null || t.length < 4) return;
        if (dataInvalid) return;
        //4字节包序号
        int packageIndex = (t[3] << 24) & 0xff000000 | (t[2] << 16) & 0xff0000 | (t[1] << 8) & 0xff00 | t[0] & 0xff;
        if (lastPackageIndex == packageIndex) {
            logError("repeat data package，lastIndex = packageIndex=" + packageIndex);
            return;
        }
        lastPackageIndex = packageIndex;
        // For example, a 20-byte packet holds (20 - 4) / 4 = 4 samples.
        int count = (t.length - 4) / 4;
        for (int j = 4; j < count * 4 + 4; j += 4) {
            if (!reading) {
                break;
            }
            try {
                int mdata = ((t[j + 3] << 24) & 0xff000000) | ((t[j + 2] << 16) & 0xff0000) | ((t[j + 1] << 8) & 0xff00) | (t[j] & 0xff);
                // A slot is skipped when all four bytes are 0xEE or all are 0xFF. Other slots keep
                // only bytes j and j+1 for the value.
                if (mdata == 0xeeeeeeee ||  mdata == 0xffffffff) {
                    //0xeeeeeeee 和 0xffffffff 为无效温度点
                    logError("error temp : mdata= " + mdata);
                    continue;
                }
                int dt = t[j + 1] << 8 & 0xff00 | t[j] & 0xff;
                float temp = (float) (((short) dt) / 100.0);
                //索引 = 包序号 + 包内偏移
                int index = ((j - 4) / 4) + packageIndex;
                //温度点时间 = 读取最大索引时的时间 - （最大索引 - 索引）* 采集间隔
                long trueTime = receiveTime - ((maxIndex - index) * realTimeStep);

                //索引或时间超出请求范围，标记数据无效
                if (index < indexRange[0] || trueTime < indexTimes[0] || index > indexRange[1] || trueTime > indexTimes[1]) {
                    Log.e(TAG, "Skip: true_time:" + timeFormat.format(trueTime) + "  true_index:" + index
                            + "  index_time[0]:" + timeFormat.format(indexTimes[0]) + "  index_request[0]:" + indexRange[0]
                            + "  index_time[1]:" + timeFormat.format(indexTimes[1]) + "  index_request[1]:" + indexRange[1]
                    );
                    dataInvalid = true;
                }

                if (index != indexRange[0] && index - lastIndex != 1 && !gapFilled) {
                    //索引不连续：已有上一个点时记录缺失区间，否则以当前索引为起点
                    if (hasLastIndex) {
                        if (pendingRanges == null) {
                            pendingRanges = new ArrayList<>();
                        }

                        int[] range = new int[]{lastIndex + 1, index - 1};
                        pendingRanges.add(range);
                    } else {
                        indexRange[0] = index;
                    }
                }

                lastIndex = index;
                hasLastIndex = true;
                // Unlike the 16-bit parser, reading is checked again here, so a stop between
                // samples sends no message for this point.
                if (!reading) {
                    break;
                }

                Message message = new Message();
                int progress = (int) ((((float) index - indexRange[0]) * 100f) / (indexRange[1] - indexRange[0]));
                if (!dataInvalid) {
                    ModuleTemperature mt = new ModuleTemperature();
                    mt.setSeq_no(index);
                    mt.setTime(trueTime);
                    mt.setTemperature(temp);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("temp", mt);
                    message.setData(bundle);
                }
                if (!dataInvalid && index != indexRange[1]) {
                    message.what = -27;
                } else if (pendingRanges == null || pendingRanges.size() == 0) {
                    message.what = 28;
                    reading = false;
                } else {
                    int[] range = pendingRanges.get(pendingRanges.size() - 1);
                    if (index == indexRange[1]) {
                        gapFilled = true;
                        requestRange(range);
                        indexRange = range;
                        pendingRanges.remove(pendingRanges.size() - 1);
                        //更新indexRange 等到一个个获取温度数据后计算进度
                    }
                    message.what = -27;
                }

                if (gapFilled) {
                    progress = 99;
                }


                message.arg1 = progress;
                message.arg2 = dataInvalid ? -1 : 1;

                sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 处理客户端发来的命令消息
     */
    private static class MessengerHandler extends Handler {
        /**
         * Weak reference, so the queued handler does not keep the service alive.
         */
        private WeakReference<BleService> activityWeakReference;
        private BleService activity;

        MessengerHandler(BleService activity) {
            super();
            this.activityWeakReference = new WeakReference<>(activity);
        }

        /**
         * Runs on the handler's thread for each client command. Every message, including 1001 sent
         * by logError, overwrites clientMessenger and lastCommand before the switch, and the
         * callbacks then branch on that lastCommand.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity = activityWeakReference.get();
            activity.clientMessenger = msg.replyTo;

            activity.lastCommand = msg.what;
            switch (msg.what) {
                /*
                 * 断开连接
                 * */
                case -22:
                    activity.disconnect();

                    break;

                /*
                 * 开始扫描
                 **/
                case 21://开始搜索
                    // Clears the type from any earlier advert before a new scan, so requestCount
                    // can fall back to the version check if no advert arrives.
                    activity.currentUuid = 0;
                    activity.stopScan();
                    // The address is uppercased and formatted so it matches
                    // BluetoothDevice.getAddress() in onLeScan and onConnectionStateChange.
                    activity.deviceAddress = ConvertUtils.formatMac(msg.obj.toString().toUpperCase());
                    activity.executor.execute(activity.startScanTask);
                    break;

                /*
                 * 停止扫描
                 **/
                case -21:
                    activity.stopScan();
                    break;

                /*
                 * 获得设备信息
                 **/
                case -23:
                // -23 reads fff2 (sampling settings), 24 reads the software revision and 25 reads
                // the model number. The results come back in onCharacteristicRead.
                case 24:
                case 25:
                    activity.readDeviceInfo(msg.what);
                    break;
                // Both commands write the bundle's "value" bytes to fff2. Only 23 gets a
                // write-status reply.
                case 23:
                case 26:
                    activity.writeCommand(msg.getData().getByteArray("value"));
                    break;
                case 27:
                    // The window is stored even when the chain cannot start. Without a software
                    // version (command 24 done first) or a GATT link, nothing more happens.
                    activity.indexTimes = msg.getData().getLongArray("index_time");
                    if (activity.softwareVersion == null || activity.gatt == null) {
                        break;
                    }
                    // Firmware 300 and up on Lollipop or later first asks for a 247-byte MTU, and
                    // onMtuChanged continues the chain. If the request cannot be sent, or on older
                    // systems, the index count is read directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Integer.valueOf(ConvertUtils.stripMacSeparators(activity.softwareVersion)) >= 300) {
                        boolean b = activity.gatt.requestMtu(247);
                        if (!b) {
                            activity.requestCount();
                        }
                    } else {
                        activity.requestCount();
                    }

                    break;
                /*
                 * 连接设备
                 **/
                case -20:
                    activity.executor.execute(activity.connectTask);
                    break;
                case 22:
                    // arg1 100 lets the client replace the target address in the same message.
                    // Otherwise the address from the last scan is used.
                    if (msg.arg1 == 100) {
                        if (msg.obj != null) {
                            activity.deviceAddress = ConvertUtils.formatMac(msg.obj.toString().toUpperCase());
                        }
                    }
                    activity.stopScan();
                    activity.executor.execute(activity.connectTask);
                    break;
                case -28:
                    activity.disableNotification();
                    activity.disconnect();
                    break;

                // Posted by logError when no writable storage directory is found.
                case 1001:
                    Toast.makeText(activity, "写入文件失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Starts a history read by reading fff1. onCharacteristicRead then computes indexRange and
     * writes it to fff4.
     */
    private void requestCount() {
        if (currentUuid == 0) {
            // Without an advert, currentUuid is set to 0xC1C3 only when the version after
            // stripMacSeparators parses above 200. Otherwise readTask later disconnects on a wrong
            // type.
            if (Integer.valueOf(ConvertUtils.stripMacSeparators(softwareVersion)) > 200) {
                currentUuid = 0xC1C3;
            }
            Log.i(TAG, "requestCount: curUUID为空，根据版本号赋值curUUID= " + currentUuid);
        }
        // Clears any earlier out-of-window flag, so a new request starts with valid data.
        dataInvalid = false;
        if (connectionState.get() == BluetoothAdapter.STATE_CONNECTED
                && discoveryStatus.get() == BluetoothGatt.GATT_SUCCESS
                && gatt != null) {
            BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (service == null) {
                Log.e(TAG, "EXCEPTION:SERVICE 0000fff0-0000-1000-8000-00805f9b34fb IS NULL!");
                return;
            }
            String uuid = service.getUuid().toString();
            if (uuid.equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
                if (characteristic != null) {
                    gatt.readCharacteristic(characteristic);
                } else {
                    Log.e(TAG, "ERROR:NO CHARACTOR!");
                }
            } else {
                Log.e(TAG, "uuid not SERVICE_UUID_MMC: uuid:" + uuid);
            }
        }
    }

    /**
     * Set when a sample falls outside the requested index range or time window. It stops further
     * packets from being parsed.
     */
    private boolean dataInvalid;
    /**
     * Current inclusive request {start, end} in sample indexes. It may be moved to the first
     * received point, or swapped for a gap span.
     */
    private int[] indexRange;
    /**
     * Volatile because GATT callbacks start and stop the read while readTask checks it on an
     * executor thread.
     */
    private volatile boolean reading;
    /**
     * Unbounded queue that hands fff3 packets from the GATT callback thread to readTask.
     */
    private ConcurrentLinkedQueue<byte[]> dataQueue;

    /**
     * Polls the queue without pausing for as long as reading is true. It takes one packet at a
     * time and parses it with the layout for the firmware version.
     */
    Runnable readTask = new Runnable() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void run() {
            while (reading) {
                if (!dataQueue.isEmpty()) {
                    try {
                        if (currentUuid == 0xC1C3) {
                            // The same version threshold as the MTU request: 300 and up uses
                            // 2-byte samples, lower versions use 4-byte samples.
                            if (Integer.valueOf(ConvertUtils.stripMacSeparators(softwareVersion)) >= 300){
                                parseTempData16(dataQueue.poll());
                            } else {
                                parseTempData32(dataQueue.poll());
                            }
                        } else {
                            Log.i(TAG, "run: 错误的UUID= " + currentUuid);
                            // A type other than 0xC1C3 ends the session. disconnect() clears
                            // reading, which also ends this loop.
                            disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!reading) {
                Log.i(TAG, "run: stop read");
            }
        }
    };

    /**
     * GATT 回调：连接状态、服务发现、特征值读写和通知
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /**
         * 读取特征值回调
         *
         * @param gatt Gatt连接
         * @param characteristic 特性
         * @param status 状态
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads that fail are ignored. No reply is sent and the chain stops.
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Message msg = handler.obtainMessage();
                byte[] value = characteristic.getValue();
                String val = new String(value);
                String uuid = characteristic.getUuid().toString();
                // The software revision string is kept in softwareVersion, because command 27,
                // requestCount and readTask all parse it.
                if (uuid.equals("00002a28-0000-1000-8000-00805f9b34fb")) {
                    softwareVersion = val;
                    msg.what = 24;
                    msg.obj = val;
                    sendMessage(msg);
                } else if (uuid.equals("00002a24-0000-1000-8000-00805f9b34fb")) {
                    msg.what = 25;
                    msg.obj = val;
                    sendMessage(msg);
                } else if (uuid.equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                    // v and b default to 10 and 0. A value of 1 or 2 bytes replies with those
                    // defaults and leaves realTimeStep unchanged, and only an empty value resets
                    // the 5-minute default.
                    int v = 10;
                    int b = 0;
                    if (value != null && value.length > 0) {
                        if (value.length > 2) {
                            v = value[2] & 0xff;
                            b = value[0] & 0xff;
                            // For example, value[2] = 10 gives 10 × 1000 × 30 = 300000 ms, the
                            // same as the 5-minute default.
                            realTimeStep = v * 1000 * 30;
                            Log.i(TAG, "onCharacteristicRead: realTimeStep= "+realTimeStep);
                        }
                    } else {
                        realTimeStep = 5 * 60 * 1000;
                    }
                    msg.what = -23;
                    msg.arg1 = v;
                    msg.arg2 = b;

                    sendMessage(msg);
                } else if (uuid.equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                    //FF F1 最大索引
                    if (value != null && value.length >= 4) {
                        // Highest stored index as a little-endian 32-bit value. Zero means the
                        // device holds no samples, so the client gets 28 with arg2 -1 at once.
                        maxIndex = ((value[3] << 24) & 0xff000000) | ((value[2] << 16) & 0xff0000) | ((value[1] << 8) & 0xff00) | (value[0] & 0xff);
                        if (maxIndex == 0) {
                            msg = handler.obtainMessage();
                            msg.what = 28;
                            msg.arg2 = -1;
                            sendMessage(msg);
                            return;
                        }
                        receiveTime = System.currentTimeMillis();
                        indexRange = new int[]{0, 0};
                        //当前时间与开始时间相差的采集间隔数
                        float start = (float) (receiveTime - indexTimes[0]) / realTimeStep;

                        // An open end (0) ends the window now at maxIndex. Otherwise the end is
                        // rounded up in intervals, so the end index never lies after the requested
                        // end time. For example, 17 minutes ago with 5-minute steps subtracts 4.
                        if (indexTimes[1] == 0) {
                            indexTimes[1] = receiveTime;
                            indexRange[1] = (int) maxIndex;
                        } else {
                            float end = (float) (receiveTime - indexTimes[1]) / realTimeStep;
                            indexRange[1] = (int) (maxIndex - (int) (Math.ceil(end)));
                        }
                        indexRange[0] = (int) (maxIndex - (int) Math.floor(start));

                        msg.what = 27;
                        Bundle bundle = new Bundle();
                        bundle.putLong("end_time", indexTimes[1]);
                        msg.setData(bundle);

                        sendMessage(msg);
                        // The client first gets 27 with the resolved end time, then the range is
                        // written to fff4. That write's callback enables the fff3 notifications.
                        requestRange(indexRange);
                    } else {
                        msg.what = 28;
                        msg.arg1 = 100;
                        msg.arg2 = -1;
                        sendMessage(msg);
                        disableNotification();
                    }
                }
            }
        }

        /**
         * 写特征值完成回调
         *
         * @param gatt           Gatt连接
         * @param characteristic 特性
         * @param status         状态
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The reply depends on lastCommand, not on which characteristic was written. A new
            // client command received mid-chain changes what happens next.
            super.onCharacteristicWrite(gatt, characteristic, status);
            switch (lastCommand) {
                case 23:
                    Message msg = handler.obtainMessage();
                    msg.what = lastCommand;
                    msg.arg1 = status;
                    sendMessage(msg);
                    break;
                case 27:
                    // While a history read is in progress, the fff4 range write enables
                    // notifications and the fffA MTU write goes on to read the index count.
                    if (characteristic.getUuid().toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")){
                        enableNotification(gatt);
                    } else if (characteristic.getUuid().toString().equalsIgnoreCase("0000fffA-0000-1000-8000-00805f9b34fb")){
                        requestCount();
                    }
                    break;
            }
        }

        // Each state change clears the connecting flag and any queued connect task, so a new
        // connect attempt can start.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            connectionState.set(newState);
            connecting.set(false);
            Log.i(TAG, "onConnectionStateChange: status= "+status);
            Log.i(TAG, "onConnectionStateChange: newState= "+newState);

            executor.remove(connectTask);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {//已连接
                    // Only the link to the requested address is kept and has its services
                    // discovered.
                    if (gatt.getDevice().getAddress().equalsIgnoreCase(deviceAddress)) {
                        BleService.this.gatt = gatt;
                        gatt.discoverServices();
                    }
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {//已断开
                    // The closed link is reported to the client as 20. arg1 is -27 when it dropped
                    // during a history read, otherwise the GATT status, and arg2 is the new state.
                    gatt.close();
                    if (gatt.getDevice().getAddress().equalsIgnoreCase(deviceAddress)) {
                        BleService.this.gatt = null;
                        discoveryStatus.set(BluetoothGatt.GATT_FAILURE);
                        pendingMessage = Message.obtain(handler);
                        pendingMessage.what = 20;
                        if (lastCommand == 27) {
                            pendingMessage.arg1 = -27;
                        } else {
                            pendingMessage.arg1 = status;
                        }
                        pendingMessage.arg2 = newState;
                        sendMessage(pendingMessage);
                    }
                }
            } else {
                // A failed status closes the link. Only a pending connect command (22) retries it.
                gatt.close();
                BleService.this.gatt = null;
                if (lastCommand == 22) {
                    executor.execute(connectTask);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // On success the new MTU is written to the device's fffA characteristic. On failure
            // the chain skips that step and reads the index count.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                setMtu(gatt, new byte[]{(byte) mtu});
            } else {
                requestCount();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Storing the status unlocks the commands that need discovery. The reply (20 with arg1
            // 2) is sent only when the Device Information service 180a is present.
            discoveryStatus.set(status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                if (service != null) {
                    pendingMessage = Message.obtain(handler);
                    pendingMessage.what = 20;
                    pendingMessage.arg1 = 2;
                    pendingMessage.arg2 = lastCommand;
                    sendMessage(pendingMessage);
                    // Clearing lastCommand means a later failed connection is not retried
                    // automatically.
                    lastCommand = 0;
                }
            }
        }

        /**
         * 特征值通知：fff3 为温度数据通道
         *
         * @param gatt Gatt连接
         * @param characteristic 特性
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] inter_start_stop_read_v = characteristic.getValue();
            String inter_start_stop_read_uuid = characteristic.getUuid().toString();

            // Only fff3 packets are queued. The first one queued after a stop starts readTask.
            if (inter_start_stop_read_uuid.equals("0000fff3-0000-1000-8000-00805f9b34fb")) {
                if (dataQueue.offer(inter_start_stop_read_v)) {
                    if (!reading) {
                        Log.i(TAG, "onCharacteristicChanged: hasStart= " + reading);
                        startReading();
                    }
                }
            } else if (inter_start_stop_read_v != null && inter_start_stop_read_v.length >= 4) {
                // Notifications from other characteristics with at least 4 bytes are only logged
                // as a little-endian index.
                int i = inter_start_stop_read_v[3] << 24 & 0xff000000 | inter_start_stop_read_v[2] << 16 & 0xff0000 | inter_start_stop_read_v[1] << 8 & 0xff00 | inter_start_stop_read_v[0] & 0xff;
                Log.i(TAG, "onCharacteristicChanged1111: index= " + i);
            }
        }
    };

    /**
     * 连接设备任务
     */
    Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Locks the Runnable itself, so two executor threads cannot run the connect check at
            // the same time.
            synchronized (this) {
                // When already connected, no new link is made. If discovery has also succeeded,
                // the client just gets the "ready" reply again.
                if (connectionState.get() != BluetoothGatt.STATE_CONNECTED) {
                    if (!TextUtils.isEmpty(deviceAddress)) {
                        if (bluetoothAdapter == null) {
                            bluetoothAdapter = bluetoothManager.getAdapter();
                        }
                        // With Bluetooth off, it asks to enable it and retries every 1000 ms until
                        // the adapter is on.
                        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                            bluetoothAdapter.enable();
                            executor.scheduleDelayed(connectTask, 1000);
                        } else {
                            /*
                             * 通过mac地址获取BLE设备
                             **/
                            if (!connecting.get()) {
                                BluetoothDevice bleDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
                                /*
                                 * 连接BLE设备
                                 **/
                                gatt = bleDevice.connectGatt(BleService.this, false, gattCallback);
                                // Set right after connectGatt, so repeated connect tasks do
                                // nothing until onConnectionStateChange clears it.
                                connecting.set(true);
                            }
                        }
                    }
                } else {
                    if (discoveryStatus.get() == BluetoothGatt.GATT_SUCCESS) {
                        Message msg = handler.obtainMessage();
                        msg.what = 20;
                        msg.arg1 = 2;
                        msg.arg2 = lastCommand;
                        sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * 扫描设备任务，蓝牙未打开时先打开并延时重试
     */
    Runnable startScanTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (bluetoothAdapter == null) {
                    bluetoothAdapter = bluetoothManager.getAdapter();
                }
                // A scan may start while the adapter is still turning on. The scan filters on the
                // 0x1809 service UUID, so only adverts carrying it reach onLeScan.
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON
                        || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
                    bluetoothAdapter.startLeScan(new UUID[]{UUID.fromString("00001809-0000-1000-8000-00805f9b34fb")}, BleService.this);
                } else {
                    // A retry is scheduled only when enable() accepted the request. Otherwise the
                    // scan is dropped without notice.
                    if (bluetoothAdapter.enable()) {
                        executor.scheduleDelayed(this, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drops a queued scan first, so a pending start cannot run after this stop.
     */
    public void stopScan() {
        executor.remove(startScanTask);
        executor.execute(stopScanTask);
    }

    private DelayedThreadPool executor;

    Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(BleService.this);
            }
        }
    };


    /**
     * 请求指定索引区间的数据
     */
    private void requestRange(int[] range) {
        // A range whose end is below its start is never written. The client gets 28 with arg2
        // -1 instead.
        if ((range[1] - range[0]) >= 0) {
            //range[0] 起始索引, range[1] 结束索引
            lastPackageIndex = -1;
            // Eight bytes: the start index then the end index, each as a little-endian 32-bit
            // value.
            byte[] s = new byte[8];
            // Raising the start to 1 changes only indexRange. It does not change the bytes of
            // range written below.
            if (range[0] < 1) {
                indexRange[0] = 1;
            }
            for (int i = 0; i < 4; i++) {
                /**
                 * 因为 每个字节数占8位
                 * 获取 0~255 0~0xff 0~0b11111111
                 * 8位 二进制 表示  255 的最大值范围
                 * 默认为有符号 [-128, 127]
                 * & 0xff 00000000000000000000000011111111
                 * */
                s[i] = (byte) ((range[0] >> (i * 8)) & 0xFF);
            }
            // Java takes int shift counts modulo 32, so shifts of 32 to 56 act as 0 to 24 and the
            // end index is written little-endian in bytes 4 to 7.
            for (int i = 4; i < 8; i++) {
                s[i] = (byte) ((range[1] >> (i * 8)) & 0xFF);
            }
            BluetoothGattCharacteristic characteristic = this.gatt.getService(
                    UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")).getCharacteristic(
                    UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
            characteristic.setValue(s);
            // The write's completion lands in onCharacteristicWrite. With lastCommand 27 it
            // enables the fff3 notifications.
            gatt.writeCharacteristic(characteristic);
        } else {
            //区间为空，通知读取结束
            pendingMessage = handler.obtainMessage();
            pendingMessage.what = 28;
            pendingMessage.arg2 = -1;
            sendMessage(pendingMessage);
        }
    }

    //广播中的设备类型标识
    private int currentUuid;

    /**
     * 读取设备信息特征值
     */
    private void readDeviceInfo(int command) {
        try {
            // Does nothing unless connected with services discovered. The result comes back
            // through onCharacteristicRead.
            if (connectionState.get() == BluetoothAdapter.STATE_CONNECTED && discoveryStatus.get() == BluetoothGatt.GATT_SUCCESS && gatt != null) {
                String serviceUuid = "0000180a-0000-1000-8000-00805f9b34fb";
                String charactor;

                switch (command) {
                    case -23:
                        serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
                        charactor = "0000fff2-0000-1000-8000-00805f9b34fb";
                        break;
                    case 25:
                        charactor = "00002a24-0000-1000-8000-00805f9b34fb";
                        break;
                    // 24 and any other command not listed read the software revision (2a28) from
                    // the 180a service.
                    default:
                        charactor = "00002a28-0000-1000-8000-00805f9b34fb";
                        break;
                }

                if (!TextUtils.isEmpty(serviceUuid) && !TextUtils.isEmpty(charactor)) {

                    BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charactor));
                        gatt.readCharacteristic(characteristic);
                    } else {
                        Log.e(TAG, "getDeviceInfo: service == null");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the negotiated MTU as one byte. For example, 247 is sent as 0xF7. Without fffA the
     * chain goes straight to the index read, and without the fff0 service it stops.
     */
    private void setMtu(BluetoothGatt gatt, byte[] v) {
        BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fffA-0000-1000-8000-00805f9b34fb"));
            if (characteristic != null) {
                characteristic.setValue(v);
                boolean b = gatt.writeCharacteristic(characteristic);
                Log.i(TAG, "setDeviceMTU: " + b);
            } else {
                requestCount();
            }
        }
    }

    /**
     * Writes the disable value to the fff3 configuration descriptor (0x2902). reading is cleared
     * only when the link is connected and discovered.
     */
    private void disableNotification() {
        if (gatt != null && connectionState.get() == BluetoothAdapter.STATE_CONNECTED
                && discoveryStatus.get() == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService battery_service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic inter_characteristic = battery_service.getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"));
            if (inter_characteristic != null) {
                boolean success = gatt.setCharacteristicNotification(inter_characteristic, false);
                BluetoothGattDescriptor descriptor = inter_characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                boolean success1 = gatt.writeDescriptor(descriptor);
                Log.e(TAG, "DISNOTIFY:" + success + "   " + success1);
            }
            reading = false;
        }
    }

    /**
     * Turns on fff3 notifications both locally and in the device's 0x2902 descriptor. Packets then
     * arrive in onCharacteristicChanged.
     */
    @SuppressWarnings("ConstantConditions")
    private void enableNotification(BluetoothGatt gatt) {
        BluetoothGattService battery_service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
        BluetoothGattCharacteristic inter_characteristic = battery_service.getCharacteristic(UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"));
        if (inter_characteristic != null) {
            gatt.setCharacteristicNotification(inter_characteristic, true);
            BluetoothGattDescriptor descriptor = inter_characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 写数据到 FF F2 特征
     *
     * @param v 要写入的数据
     */
    private void writeCommand(byte[] v) {
        // Requires only a connected link, not a discovery check, before writing to fff2.
        if (connectionState.get() == BluetoothGatt.STATE_CONNECTED && gatt != null) {
            BluetoothGattService service = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            if (characteristic != null) {
                characteristic.setValue(v);
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * 发送消息
     *
     * @param msg message
     */
    private void sendMessage(Message msg) {
        // All replies go through the Messenger of the client's last command. A failed or missing
        // messenger is only printed, so the reply is lost.
        try {
            clientMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算电量百分比
     *
     * @param v 电量值
     * @return 电量百分比，最大100
     */
    private int calculateBatteryLevel(int v) {
        // For example, v = 170 gives 527 - 428 = 99, and v = 200 gives 192, which is clamped to
        // 100. A negative result, for v below 139, is clamped to 0.
        int t = (int) (v * 3.1 - 428);
        return t > 100 ? 100 : (t < 0 ? 0 : t);
    }

    private String softwareVersion;

    /**
     * Appends a timestamped line to error_<address>.txt under example_sdk/report. If the storage
     * root is missing it uses the external cache directory, and if neither exists it posts 1001.
     */
    private void logError(String msg) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                File external = Environment.getExternalStorageDirectory();
                if (!external.exists()) {
                    external = getExternalCacheDir();
                }
                if (external == null || !external.exists()) {
                    handler.sendEmptyMessage(1001);
                } else {
                    String path = external + "/" + "example_sdk/report/";
                    File file = new File(path);
                    if (fileTimeFormat == null) {
                        fileTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                    }
                    if (!file.exists()) {
                        if (!file.mkdirs()) {
                            return;
                        }
                    }
                    file = new File(file, "error_" + ConvertUtils.stripMacSeparators(deviceAddress) + ".txt");
                    if (!file.exists()) {
                        if (!file.createNewFile()) {
                            return;
                        }
                    }
                    // Opened in append mode, so earlier entries for the same device stay in the
                    // file.
                    FileWriter fileWriter = new FileWriter(file, true);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                    bufferedWriter.write(fileTimeFormat.format(new Date()) + msg + "\n");
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    fileWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SimpleDateFormat fileTimeFormat;

    public boolean hasPermission(String permission) {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }


    private String deviceAddress;   //蓝牙地址
    private BluetoothManager bluetoothManager;  //蓝牙管理
    private BluetoothAdapter bluetoothAdapter;  //蓝牙适配器
    private BluetoothGatt gatt; //gatt
    /**
     * The what of the last client message. Callbacks branch on it: 21 sends the scan reply, 22
     * retries a failed connect, 23 reports a write, and 27 drives the history chain.
     */
    private int lastCommand;
    private final String TAG = "BleService";
    private Messenger messenger;
    /**
     * The replyTo of the last client message. All replies are sent through it.
     */
    private Messenger clientMessenger;
    /**
     * Latest state from onConnectionStateChange, or -1 after reset.
     */
    private AtomicInteger connectionState; //当前连接状态
    /**
     * Latest service discovery status, or -1 after reset.
     */
    private AtomicInteger discoveryStatus; //当前gatt状态
    /**
     * True from connectGatt until the next state change, to prevent a second connect attempt in
     * between.
     */
    private AtomicBoolean connecting;

    private MessengerHandler handler;
    /**
     * Reply built by the scan, connection or range code, kept between the moment it is built and
     * the moment it is sent.
     */
    private Message pendingMessage;

}
