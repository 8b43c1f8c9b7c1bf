// Stand-in for the Agora RTC SDK event handler (io.agora.rtc.IRtcEngineEventHandler), which no registry serves.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

	public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
	}

	public void onUserOffline(int uid, int reason) {
	}

	public void onError(int err) {
	}
}
