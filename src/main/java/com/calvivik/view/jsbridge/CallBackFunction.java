/*
 * Single-method callback that receives a string, used as the reply path for BridgeHandler.
 */
package com.calvivik.view.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
