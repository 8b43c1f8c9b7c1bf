/*
 * Callback that reports a dialog cancellation, identified by its request code.
 */
package com.calvivik.view.dialog;

public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}
