/*
 * Click listener that closes the given dialog whenever the view it is attached to is clicked.
 */
package com.garvidor.didi.openapi.tracking;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final DialogFactory.SimpleDialog dialog;

    DismissClickListener(DialogFactory.SimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
