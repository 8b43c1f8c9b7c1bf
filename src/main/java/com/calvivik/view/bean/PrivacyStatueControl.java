/*
 * Plain holder of a status string and a check flag that defaults to "1".
 */
package com.calvivik.view.bean;

public class PrivacyStatueControl {
	public String status;
	public String enableCheck = "1";
}
