/*
 * Shows a non-cancelable dialog in one of three modes chosen by the loading and confirmOnly flags:
 * progress with centered text and no title or buttons, confirm only, or confirm and cancel.
 * onCreateView only looks up the views; onStart sizes the window and applies mode, title, content
 * and listeners, so values set before showing take effect there. setContent and showConfirm can
 * also change a dialog already on screen.
 */
package com.galnenor.iot.sdk.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnenor.iot.sdk.R;

public class MessageDialog extends DialogFragment {
    private final String TAG = "CustomDialog";
    private String title, content;
    private ProgressBar progressBar;
    private TextView titleView, contentView;
    private LinearLayout buttonContainer;
    private Button confirmButton, cancelButton;
    private View.OnClickListener confirmListener, cancelListener;
    /**
     * If both flags are true, onStart shows loading mode, because it tests loading first.
     */
    private boolean loading, confirmOnly;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Removes the window's own title bar so the layout's title view is the only title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.app_widget_dialog, container, false);
        titleView = (TextView) view.findViewById(R.id.dialog_tv_title);
        contentView = (TextView) view.findViewById(R.id.dialog_tv_content);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_doing);
        buttonContainer = (LinearLayout) view.findViewById(R.id.parent_btn);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm_dialog);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel_dialog);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 80 percent of the screen width, truncated: 1080 pixels give 864; the
            // height wraps the content.
            int dialogWidth = (int) (dm.widthPixels * 0.8);
            dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Back presses and outside touches do not close it, so only code, such as a button
            // listener, can dismiss it.
            dialog.setCancelable(false);
            if (loading) {
                titleView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                contentView.setGravity(Gravity.CENTER);
                buttonContainer.setVisibility(View.GONE);
            } else if (confirmOnly) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                contentView.setGravity(Gravity.START);
                progressBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
            } else {
                titleView.setText(title);
                contentView.setGravity(Gravity.START);
                titleView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
            }
            // Listeners are attached only when set, so a button with none gets no click handler
            // from this class.
            if (confirmListener != null) {
                confirmButton.setOnClickListener(confirmListener);
            }
            if (cancelListener != null) {
                cancelButton.setOnClickListener(cancelListener);
            }

            contentView.setText(content);
        }
    }

    /**
     * Stores the text and shows it at once only if the content view exists and is visible;
     * otherwise onStart applies the stored text later.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
            contentView.setText(content);
        }
    }

    /**
     * Switches to confirm-only mode. The views update at once only while the dialog exists; before
     * that, the values are stored and applied at the next onStart.
     */
    public void showConfirm(String title, String content, View.OnClickListener listener) {
        // Clearing loading matters because onStart tests it first; left true, the next onStart
        // would return to progress mode.
        loading = false;
        confirmOnly = true;
        this.title = title;
        this.content = content;
        this.confirmListener = listener;
        if (getDialog() != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            contentView.setText(content);
            contentView.setGravity(Gravity.START);
            contentView.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(listener);
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
    }
}
