// Stand-in for the face kit's UI helper library (facekit.core.*), which no registry serves.
// A progress dialog with a message.
package facekit.core.app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    private final ProgressDialog dialog;

    private LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog cancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog message(String message) {
        dialog.setMessage(message);
        return this;
    }

    public void display() {
        dialog.show();
    }

    public boolean isDisplayed() {
        return dialog.isShowing();
    }

    public void close() {
        dialog.dismiss();
    }
}
