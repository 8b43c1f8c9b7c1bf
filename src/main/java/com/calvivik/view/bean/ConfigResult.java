/*
 * Pairs a raw JSON string with a flag telling whether obtaining it succeeded.
 */
package com.calvivik.view.bean;

public class ConfigResult {
	
	public String jsonStr;
	public boolean isScuess;

}
