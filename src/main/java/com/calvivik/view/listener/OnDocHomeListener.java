/*
 * Callback contract for handing a status, pack set and pack name, along with a Callbacks listener,
 * to an implementer.
 */
package com.calvivik.view.listener;

import com.valberen.view.fragment.DocHomeItem.Callbacks;

public interface OnDocHomeListener {

	public void SetOnDocHomeObject(String status, String packSet,
			String packName, Callbacks onDialpadListener);

}
