/*
 * Reads the current temperature and battery level of one device over the BLE service.
 * startTempRead binds the service with a GetTempServiceConnection, which sends request 21 for the
 * MAC and posts a 30 second GetTempTimeoutTask. The reply returns through replyMessenger to
 * GetTempHandler. The handler cancels the timeout before reporting, and the timeout nulls
 * serviceConnection so that a later reply is dropped.
 */
package com.galnenor.iot.sdk.sync;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galnenor.iot.sdk.R;
import com.galnenor.iot.sdk.sdk_manager.MMCCallBacks;
import com.galnenor.iot.sdk.sdk_manager.MmcErrCode;
import com.galnenor.iot.sdk.service.BleService;

import java.lang.ref.WeakReference;

public class GetCurrentTempImp {

    private final String logTag = "GetCurrentTempImp";
    /**
     * Set on connect and cleared on disconnect by GetTempServiceConnection.
     */
    Messenger serviceMessenger;
    /**
     * Created on the first connect and reused by later reads; a reply removes it from the handler.
     */
    Runnable timeoutTask;
    /**
     * Null after a timeout, which the handler treats as having no read pending.
     */
    ServiceConnection serviceConnection;
    GetTempHandler handler;
    Context context;
    MMCCallBacks.GetCurrentTemperatureCallback callback;
    /**
     * Wraps handler, so the service's replies run on GetTempHandler.
     */
    Messenger replyMessenger;

    public GetCurrentTempImp(Context context, MMCCallBacks.GetCurrentTemperatureCallback callback) {
        this.context = context;
        this.callback = callback;
        handler = new GetTempHandler(context,this);
        replyMessenger = new Messenger(handler);
    }


    /**
     * True means only that binding began. False follows a disabled-Bluetooth callback, or comes
     * with no callback when no BluetoothManager exists.
     */
    public boolean startTempRead(String mac) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            if (bluetoothManager.getAdapter().isEnabled()) {
                serviceConnection = new GetTempServiceConnection(this,mac);
                context.bindService(new Intent(context, BleService.class),
                        serviceConnection, Context.BIND_AUTO_CREATE);
                return true;
            } else {
                callback.onGetCurrentTemperatureFailed(MmcErrCode.MmcErrCodeBluetoothDisable,context.getString(R.string.err_bluetooth_off));
            }
        }
        return false;
    }



    /**
     * Weak references keep queued messages from holding the owner or context; replies other than
     * 21, and replies after the timeout task let go of the service, are ignored.
     */
    static class GetTempHandler extends Handler {
        private WeakReference<GetCurrentTempImp> ownerRef;
        private WeakReference<Context> contextRef;

        public GetTempHandler(Context context, GetCurrentTempImp owner) {
            this.ownerRef = new WeakReference<>(owner);
            this.contextRef = new WeakReference<>(context);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GetCurrentTempImp current = ownerRef.get();
            Context context = contextRef.get();
            if(current == null || context == null || msg.what != 21 || current.serviceConnection == null){
                return;
            }
            // The timeout task is posted on this same handler, so removing it here keeps it from
            // also reporting this read.
            current.handler.removeCallbacks(current.timeoutTask);

            Bundle data = msg.getData();
            // A missing bundle, or isTempCorrect being false, is reported as a device fault.
            if(data!= null && data.getBoolean("isTempCorrect")){
                float temp_now = data.getFloat("temp_now");
                // The battery level is read as an int from the same reply bundle.
                int bettery = msg.getData().getInt("battery_level");
                current.callback.onGetCurrentTemperatureSuccess(temp_now, bettery);
            }else{
                current.callback.onGetCurrentTemperatureFailed(MmcErrCode.MmcErrCodeDeviceAbnormal,context.getString(R.string.err_temp_scan_wrong));
            }
            // The binding is released after either outcome.
            current.unbindConnection();
        }
    }

    /**
     * Messages sent before connect or after disconnect are dropped, and a RemoteException is only
     * printed.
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

    /**
     * Skips the unbind when the context is gone or the timeout has already cleared the connection.
     */
    private void unbindConnection() {
        if (context != null && serviceConnection !=null) {
            context.unbindService(serviceConnection);
        }
    }

}
