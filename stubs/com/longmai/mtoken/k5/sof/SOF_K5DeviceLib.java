// Stand-in for the Longmai mToken K5 hardware token SDK (com.longmai.mtoken.k5.sof), which no registry
// serves. The real library talks to a Bluetooth/audio-jack USB key. This stand-in finds no device:
// SOF_EnumDevices lists nothing and SOF_Connect fails.
package com.longmai.mtoken.k5.sof;

import java.util.List;

import android.content.Context;

public class SOF_K5DeviceLib {

	/** error: no device */
	public static final int SAR_DEVICE_NOT_FOUND = 0x0A000023;

	public static int SOF_EnumDevices(Context context, List<String> devices) {
		return 0;
	}

	public static int SOF_Connect(String device, String authCode) {
		return SAR_DEVICE_NOT_FOUND;
	}

	public static int SOF_Disconnect() {
		return 0;
	}

	/** application on the connected device; null when no device is connected */
	public static SOF_K5AppLib SOF_GetInstance(String appName) {
		return null;
	}
}
