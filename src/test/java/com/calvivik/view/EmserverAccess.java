package com.calvivik.view;

import com.google.gson.JsonElement;

/** Reads the server stand-in's store in the documents / blog tests. */
final class EmserverAccess {

	private EmserverAccess() {
	}

	static String str(JsonElement o, String name) {
		return emserver.EMobileServer.str(o.getAsJsonObject(), name);
	}
}
