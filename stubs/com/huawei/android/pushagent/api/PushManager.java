// Stand-in for the old Huawei push SDK (com.huawei.android.pushagent.api.PushManager), which no registry serves.
// The real SDK asks the phone's Huawei push service for a token and delivers it later to the app's push
// receiver. There is no Huawei push service here, so no token is ever delivered; the request is only logged.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "HuaweiPushStandIn";

	public static void requestToken(Context context) {
		Log.i(TAG, "requestToken: no Huawei push service, no token will arrive");
	}
}
