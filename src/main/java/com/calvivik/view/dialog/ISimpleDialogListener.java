/*
 * Callbacks for a dialog's positive and negative buttons, download link and first click.
 */
package com.calvivik.view.dialog;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked( int requestCode);

    void downLoadFun();//链接下载

    void firstClick();//第一次点击
}
