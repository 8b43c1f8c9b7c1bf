// Stand-in for the Agora RTC SDK (io.agora.rtc.RtcEngine), which no registry serves.
// There is no media engine: joinChannel returns an error code and reports onError(ERR_NO_ENGINE);
// the mute / speaker switches only keep their state.
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

	/** returned / reported by this stand-in: there is no media engine */
	public static final int ERR_NO_ENGINE = -7;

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
		if (handler != null) {
			handler.onError(ERR_NO_ENGINE);
		}
		return ERR_NO_ENGINE;
	}

	public int leaveChannel() {
		return 0;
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
