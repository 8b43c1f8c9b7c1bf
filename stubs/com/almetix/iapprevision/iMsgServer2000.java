/*
 * Stand-in for com.almetix.iapprevision.iMsgServer2000, the message-server client of the almetix
 * iAppRevision SDK that fetches signature lists/images and saves history on the vendor's signature
 * server (no registry serves it). The stand-in has no server address configured and contacts nothing:
 * every request fails with an IOException, which the callers turn into their "error:" text.
 */
package com.almetix.iapprevision;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class iMsgServer2000 {

	private final Map<String, String> params = new HashMap<String, String>();

	public void SetMsgByName(String name, String value) {
		params.put(name, value);
	}

	public String GetMsgByName(String name) {
		return params.get(name);
	}

	/**
	 * Sends the request named by option (SIGNATRUELIST, SIGNATRUEIMAGE, SAVEHISTORY) with the message
	 * parameters to the signature server and returns its reply.
	 */
	public String webGetMsgByName(iMsgServer2000 msg, String option) throws IOException {
		throw new IOException("iMsgServer2000: no signature server configured (" + option + ")");
	}
}
