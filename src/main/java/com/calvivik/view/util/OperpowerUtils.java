/*
 * Maps a document status to service entries keyed by integer slot. Statuses 6, 7 and 8 each give a
 * fixed set, and any other number gives an empty map. A non-numeric status throws
 * NumberFormatException. Non-empty values hold a label and a service name separated by a comma.
 */
package com.calvivik.view.util;

import java.util.HashMap;

public class OperpowerUtils {

	public static HashMap<Integer, String> getServices(String docstatus){
		HashMap<Integer, String> serviceNames = new HashMap<Integer, String>();
		
		switch (Integer.parseInt(docstatus)) {
			case 6:
				serviceNames.put(2, "");
				serviceNames.put(1, "");
				serviceNames.put(6, "办结,update.signed.cebx");
				serviceNames.put(5, "");
				serviceNames.put(3, "");
				break;
			case 7:
				serviceNames.put(2, "");
				serviceNames.put(7, "一键签批,sign.cebx.at.once");
				serviceNames.put(4, "办结,update.signed.cebx2");
				serviceNames.put(5, null);
				serviceNames.put(3, null);
				break;
			case 8:
				serviceNames.put(5, "");
				serviceNames.put(3, "");
				break;
		default:
			break;
		}
		return serviceNames;
	}
}
