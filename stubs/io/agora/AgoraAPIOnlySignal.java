// Stand-in for the Agora signalling SDK (io.agora.AgoraAPIOnlySignal), which no registry serves.
// Hands out the one NativeAgoraAPI stand-in of the process; see NativeAgoraAPI for what it does.
package io.agora;

import android.content.Context;

public class AgoraAPIOnlySignal extends NativeAgoraAPI {

	private static AgoraAPIOnlySignal instance;

	private AgoraAPIOnlySignal(String appId) {
		super(appId);
	}

	public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
		if (instance == null) {
			instance = new AgoraAPIOnlySignal(appId);
		}
		return instance;
	}
}
