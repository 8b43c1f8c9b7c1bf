/*
 * Builds a small, borderless progress dialog entirely in code: a vertical container holds a 30dp
 * icon above a one-line grey caption, on a semi-transparent black window with rounded corners. The
 * constructor creates the views once. setTitle writes into the caption. show starts an endless
 * counter-clockwise spin on the icon and then displays the window at a fixed 150 by 100 dp.
 */
package com.garvidor.didi.openapi.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvidor.didi.openapi.tracking.ResourceHelper;
import com.garvidor.didi.openapi.utils.Utils;

public class LoadingDialog extends Dialog {

    private ImageView loadingIcon;
    private TextView titleView;
    private LinearLayout container;

    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        final ResourceHelper helper    = new ResourceHelper(context);
        GradientDrawable     drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(Utils.dipToPx(context, 4f));
        // Alpha 150 out of 255 leaves the black background about 59% opaque, so whatever is behind
        // the dialog shows through.
        drawable1.setAlpha(150);
        drawable1.setColor(Color.BLACK);
        getWindow().setBackgroundDrawable(drawable1);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        container = new LinearLayout(context);
        container.setLayoutParams(layoutParams);
        container.setGravity(Gravity.CENTER);
        container.setOrientation(LinearLayout.VERTICAL);

        loadingIcon = new ImageView(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                Utils.dipToPx(context, 30f), Utils.dipToPx(context, 30f)
        );
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        loadingIcon.setLayoutParams(layoutParams1);
        // The icon is resolved by its resource name through the helper instead of a compiled R id.
        loadingIcon.setImageResource(helper.getDrawableId("didi_loading_icon"));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setSingleLine(true);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams2.topMargin = Utils.dipToPx(context, 10f);
        titleView.setLayoutParams(layoutParams2);

        container.addView(loadingIcon);
        container.addView(titleView);
        setContentView(container);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Guards against calls made before setupViews has created the caption view.
        if (null != titleView) {
            titleView.setText(title);
        }
    }


    @Override
    public void show() {
        // Rotating from 0 to -360 degrees turns the icon counter-clockwise about its centre, since
        // both pivots are at half its width and height. Each turn takes 1500 ms and repeats
        // forever, at constant speed because of the linear interpolator.
        final RotateAnimation rotateAnimation = new RotateAnimation(
                0, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setStartOffset(0);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (null != loadingIcon) {
            loadingIcon.startAnimation(rotateAnimation);
        }
        super.show();
        // The window size is applied after super.show() and gives a fixed box of 150 by 100 dp,
        // converted to pixels for the current screen.
        getWindow().setLayout(Utils.dipToPx(context, 150f), Utils.dipToPx(context, 100f));
    }

}
