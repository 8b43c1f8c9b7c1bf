/*
 * Shows a toast centred on the screen with white text inside a vertical layout that has a rounded
 * grey background, in place of the default toast view.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class SQToast {

    public static void show(Context context, String text, int duration) {
        // makeText sets the duration; its default view is then replaced by the custom layout built
        // below.
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = new LinearLayout(context);
        toastView.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        toastView.setBackgroundResource(R.drawable.grey_connner);
        toastView.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Padding is in raw pixels, so it looks smaller on denser screens.
        toastView.setPadding(50, 15, 50, 15);
        toast.setView(toastView);
        toast.show();
        // Reports the shown toast to the tracking agent.
        VdsAgent.showToast(toast);
    }
}
