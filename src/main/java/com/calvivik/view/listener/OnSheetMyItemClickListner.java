/*
 * Callback for reporting the index of the item picked in a sheet.
 */
package com.calvivik.view.listener;

public interface OnSheetMyItemClickListner {
	public void onClickItem(int selectIndex);
}
