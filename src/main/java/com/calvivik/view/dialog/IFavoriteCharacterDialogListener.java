/*
 * Receives picks from FavoriteCharacterDialogFragment; index is -1 when an item had none.
 */
package com.calvivik.view.dialog;

/**
 * 聊天消息长按菜单的回调：action 为选中项的文字（如“复制”“转发”），index 为消息在列表里的位置。
 */
public interface IFavoriteCharacterDialogListener {
	void onListItemSelected(String action, int index);
}
