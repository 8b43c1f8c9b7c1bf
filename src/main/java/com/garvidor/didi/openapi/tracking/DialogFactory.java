/*
 * Builds a small dialog entirely in code: a white, vertically stacked panel with an optional
 * centred title, a message, and a tappable text that serves as the button, all spaced from 16dp
 * padding. createSimpleDialog is the way to get one from outside the package, because the dialog's
 * constructor is package-private. The factory only builds the dialog, so callers still call show()
 * themselves.
 */
package com.garvidor.didi.openapi.tracking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvidor.didi.openapi.utils.Utils;

/**
 * 代码构建的提示框: 标题, 内容, 一个关闭按钮
 */
public class DialogFactory {

    /**
     * No instances; only the static factory is used.
     */
    private DialogFactory() {
    }

    public static SimpleDialog createSimpleDialog(Context context, CharSequence title, CharSequence message,
                                                  CharSequence buttonText) {
        return new SimpleDialog(context, title, message, buttonText);
    }

    public static class SimpleDialog extends Dialog {

        /**
         * The feature request must come first because Android rejects window feature requests once
         * content has been added, and setContentView adds it at the end.
         */
        SimpleDialog(Context context, CharSequence title, CharSequence message, CharSequence buttonText) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            int padding = Utils.dipToPx(context, 16f);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(padding, padding, padding, padding);
            container.setBackgroundColor(Color.WHITE);

            // A null or empty title leaves the title view out entirely rather than showing a blank
            // line.
            if (title != null && title.length() > 0) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.parseColor("#333333"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setGravity(Gravity.CENTER);
                container.addView(titleView);
            }

            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.parseColor("#666666"));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Half the padding above separates the message from the title, and the full padding
            // below separates it from the button.
            messageView.setPadding(0, padding / 2, 0, padding);
            container.addView(messageView);

            TextView button = new TextView(context);
            button.setText(buttonText);
            button.setTextColor(Color.parseColor("#FC9153"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setGravity(Gravity.CENTER);
            // Clicks are handed to DismissClickListener, which is given this dialog.
            button.setOnClickListener(new DismissClickListener(this));
            container.addView(button);

            setContentView(container);
        }
    }
}
