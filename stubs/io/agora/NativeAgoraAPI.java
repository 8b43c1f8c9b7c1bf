// Stand-in for the Agora signalling SDK (io.agora.NativeAgoraAPI), which no registry serves.
// A plain stand-in: a channel is joined / left locally (onChannelJoined / onChannelLeaved); there is no
// signalling cloud to carry an invite to another device, so an invite goes out and nobody answers it
// (it rings until the caller ends it: onInviteEndByMyself). Callbacks come on the main thread.
package io.agora;

import android.os.Handler;
import android.os.Looper;

public class NativeAgoraAPI {

	private final Handler main = new Handler(Looper.getMainLooper());
	protected final String appId;
	private CallBack callBack;

	protected NativeAgoraAPI(String appId) {
		this.appId = appId;
	}

	public void callbackSet(CallBack callBack) {
		this.callBack = callBack;
	}

	public CallBack callbackGet() {
		return callBack;
	}

	public void channelJoin(final String channelID) {
		main.post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onChannelJoined(channelID);
				}
			}
		});
	}

	public void channelLeave(final String channelID) {
		main.post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onChannelLeaved(channelID, 0);
				}
			}
		});
	}

	/** The invite rings; no other device is reached to accept, refuse or end it. */
	public void channelInviteUser(final String channelID, final String account, final int uid) {
	}

	public void channelInviteAccept(String channelID, String account, int uid, String extra) {
	}

	public void channelInviteRefuse(String channelID, String account, int uid, String extra) {
	}

	public void channelInviteEnd(final String channelID, final String account, final int uid) {
		main.post(new Runnable() {
			public void run() {
				if (callBack != null) {
					callBack.onInviteEndByMyself(channelID, account, uid);
				}
			}
		});
	}

	/** Events of the signalling SDK; the screens override the ones they need. */
	public static class CallBack {
		public void onChannelJoined(String channelID) {
		}

		public void onChannelJoinFailed(String channelID, int ecode) {
		}

		public void onChannelLeaved(String channelID, int ecode) {
		}

		public void onInviteReceived(String channelID, String account, int uid, String extra) {
		}

		public void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
		}

		public void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
		}

		public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
		}

		public void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
		}

		public void onInviteEndByMyself(String channelID, String account, int uid) {
		}

		public void onChannelUserLeaved(String account, int uid) {
		}
	}
}
