/*
 * Sends string data across the bridge, optionally with a callback that receives a string reply.
 */
package com.calvivik.view.jsbridge;

public interface WebViewJavascriptBridge {

	void send(String data);

	void send(String data, CallBackFunction responseCallback);

}
