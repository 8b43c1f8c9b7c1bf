/*
 * Toggles a chat input area between a text field and a hold-to-talk control, and closes its bottom
 * panel and the soft keyboard. Views are looked up by id on every call, first inside this layout
 * and then in the whole window's root view, so the controls may sit outside it. voiceMode starts
 * false, so the first switch goes to voice.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.calvivik.view.R;

/**
 * 旧版微信聊天的输入区：文字输入框（et_sendmessage）与按住说话（record_press）两种方式切换，底部的
 * 功能面板（input_layout）可收起。
 */
public class FaceRelativeLayout extends RelativeLayout {
	private boolean voiceMode;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private View find(int id) {
		View v = findViewById(id);
		// An id found in neither place gives null, and every caller skips a null view.
		if (v == null && getRootView() != null) {
			v = getRootView().findViewById(id);
		}
		return v;
	}

	/** Switches between typing and hold-to-talk; the keyboard and the bottom panel close. */
	public void switchVoiceOrInputMode(View trigger) {
		// The flag flips even when neither view is found.
		voiceMode = !voiceMode;
		View edit = find(R.id.et_sendmessage);
		View record = find(R.id.record_press);
		if (edit != null) {
			edit.setVisibility(voiceMode ? GONE : VISIBLE);
		}
		if (record != null) {
			record.setVisibility(voiceMode ? VISIBLE : GONE);
		}
		hideBottomLayout();
		// The keyboard is closed only on the way into voice mode; switching back to typing leaves
		// it as it is.
		if (voiceMode && edit != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// The text field's window token identifies the window whose keyboard is hidden; 0
				// asks for no extra hide flags.
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		}
	}

	public boolean isVoiceMode() {
		return voiceMode;
	}

	/** Closes the bottom function panel (photo, album, pen, position). */
	public void hideBottomLayout() {
		View panel = find(R.id.input_layout);
		if (panel != null) {
			panel.setVisibility(GONE);
		}
	}

	/** Closes the bottom panel and the keyboard. */
	public void hideInputLayout() {
		hideBottomLayout();
		View edit = find(R.id.et_sendmessage);
		if (edit != null) {
			// Closes the keyboard whatever the current mode.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		}
	}
}
