// Stand-in for the Agora RTC SDK (io.agora.rtc.RtcEngine), which no registry serves.
// A plain stand-in with no media: joinChannel joins (onJoinChannelSuccess, no audio flows); the mute /
// speaker switches only keep their state.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

	/** the SDK's ERR_INVALID_ARGUMENT */
	public static final int ERR_INVALID_ARGUMENT = -2;

	private String channel;

	private final IRtcEngineEventHandler handler;
	private boolean muted;
	private boolean speakerphone;

	private RtcEngine(IRtcEngineEventHandler handler) {
		this.handler = handler;
	}

	public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
		return new RtcEngine(handler);
	}

	public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
		if (channelName == null || channelName.length() == 0) {
			return ERR_INVALID_ARGUMENT;
		}
		channel = channelName;
		if (handler != null) {
			handler.onJoinChannelSuccess(channelName, uid, 0);
		}
		return 0;
	}

	public int leaveChannel() {
		channel = null;
		return 0;
	}

	/** the channel joined, or null */
	public String getChannel() {
		return channel;
	}

	public int muteLocalAudioStream(boolean muted) {
		this.muted = muted;
		return 0;
	}

	public int setEnableSpeakerphone(boolean enabled) {
		this.speakerphone = enabled;
		return 0;
	}

	public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
		this.speakerphone = defaultToSpeaker;
		return 0;
	}

	public boolean isSpeakerphoneEnabled() {
		return speakerphone;
	}
}
