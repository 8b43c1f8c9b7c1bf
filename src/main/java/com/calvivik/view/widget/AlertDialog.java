/*
 * Builds the dialog's whole view tree in code and defers the button row until show(). builder()
 * creates a rounded white column and wraps it in a title-less Dialog whose window is transparent.
 * The column holds the title, the message, whatever addContent() adds, a divider and the button
 * bar. setTitle, setMsg and setCancelable go through ensureBuilt(), so they also work without an
 * explicit builder() call. The two button setters only record text and listener in fields; each
 * show() rebuilds the bar from them in setLayout(), so a button set after one show appears on the
 * next.
 */
package com.calvivik.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style alert: a title, a message and one or two buttons, built in code.
 * Usage: new AlertDialog(context).builder(), then setTitle/setMsg/setPositiveButton/
 * setNegativeButton and show(). A button with an empty text gets the system default
 * ("OK"/"Cancel"). Pressing a button runs its listener and closes the dialog. With no button
 * set, a single OK button closes it.
 */
public class AlertDialog {

	protected final Context context;
	protected Dialog dialog;
	protected LinearLayout root;
	protected TextView txt_title;
	protected TextView txt_msg;
	protected LinearLayout btnBar;
	private String posText;
	private View.OnClickListener posListener;
	private String negText;
	private View.OnClickListener negListener;
	/**
	 * These flags are never reset, so a button once set stays in every later show; setLayout()
	 * picks the layout from them.
	 */
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Converts dip to whole pixels by truncation; at density 2, dp(10) gives 20.
	 */
	protected int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Each call replaces root, the text views and the dialog, so calling it again discards any
	 * title or message already set; ensureBuilt() calls it only while dialog is still null.
	 */
	public AlertDialog builder() {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(10));
		root.setBackgroundDrawable(bg);
		// Uses 80% of the screen width in pixels, for example 864 on a 1080-pixel screen, both as
		// the column's minimum width and as its layout width in the dialog.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		root.setMinimumWidth(width);

		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txt_title.setTextColor(Color.BLACK);
		txt_title.setPadding(dp(15), dp(15), dp(15), 0);
		// Starts GONE so that an unset title takes no space; setTitle() makes it visible.
		txt_title.setVisibility(View.GONE);
		root.addView(txt_title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		txt_msg = new TextView(context);
		txt_msg.setGravity(Gravity.CENTER);
		txt_msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		txt_msg.setTextColor(Color.DKGRAY);
		txt_msg.setPadding(dp(15), dp(10), dp(15), dp(15));
		txt_msg.setVisibility(View.GONE);
		root.addView(txt_msg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The hook runs after the message and before the divider and the button bar, so subclass
		// views land between the text and the buttons.
		addContent(root);

		View line = new View(context);
		line.setBackgroundColor(0xffc9c9c9);
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		btnBar = new LinearLayout(context);
		btnBar.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(btnBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));

		dialog = new Dialog(context);
		// Must come before setContentView(), which Android requires for window features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		if (window != null) {
			// Clearing the window background lets the rounded corners of the column show instead
			// of the default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return this;
	}

	/** Subclasses add their own views between the message and the buttons. */
	protected void addContent(LinearLayout root) {
	}

	private void ensureBuilt() {
		if (dialog == null) {
			builder();
		}
	}

	public AlertDialog setTitle(String title) {
		ensureBuilt();
		txt_title.setVisibility(View.VISIBLE);
		// A null or empty title still makes the view visible with empty text, so its top padding
		// stays on screen.
		txt_title.setText(TextUtils.isEmpty(title) ? "" : title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		ensureBuilt();
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(TextUtils.isEmpty(msg) ? "" : msg);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		ensureBuilt();
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		// A null or empty text falls back to the platform's OK string from the context.
		posText = TextUtils.isEmpty(text) ? context.getString(android.R.string.ok) : text;
		posListener = listener;
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		negText = TextUtils.isEmpty(text) ? context.getString(android.R.string.cancel) : text;
		negListener = listener;
		return this;
	}

	/**
	 * Each click runs the caller's listener first, then dismiss(), even when the listener is null;
	 * bold marks the positive button and the lone default button.
	 */
	private TextView makeButton(String text, final View.OnClickListener listener, boolean bold) {
		TextView btn = new TextView(context);
		btn.setText(text);
		btn.setGravity(Gravity.CENTER);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setTextColor(0xff037bff);
		if (bold) {
			btn.getPaint().setFakeBoldText(true);
		}
		btn.setClickable(true);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dismiss();
			}
		});
		return btn;
	}

	private void setLayout() {
		// Clears the bar first so repeated show() calls do not pile up buttons. With no button
		// set, one bold OK with no listener only closes the dialog. Otherwise the negative button
		// goes on the left, a one-pixel divider goes between when both exist, and the positive
		// button goes on the right. Every button has width 0 and weight 1, so the buttons split
		// the bar evenly.
		btnBar.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		if (!showPosBtn && !showNegBtn) {
			btnBar.addView(makeButton(context.getString(android.R.string.ok), null, true), lp);
			return;
		}
		if (showNegBtn) {
			btnBar.addView(makeButton(negText, negListener, false), lp);
		}
		if (showPosBtn && showNegBtn) {
			View line = new View(context);
			line.setBackgroundColor(0xffc9c9c9);
			btnBar.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (showPosBtn) {
			btnBar.addView(makeButton(posText, posListener, true), new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	public void show() {
		ensureBuilt();
		setLayout();
		dialog.show();
	}

	/**
	 * False before builder() has ever run.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismiss() {
		// Does nothing if the dialog was never built or is not showing; the button wrappers call
		// this after their listeners.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
