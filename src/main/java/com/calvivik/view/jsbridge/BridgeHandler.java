/*
 * Handles a string payload and may answer through the supplied CallBackFunction.
 */
package com.calvivik.view.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
