/*
 * Extends the dialog with a single-line EditText placed under the message, 15 dp from the sides.
 * setMsg builds the dialog if it has not been built, hides the message text and puts msg into the
 * field instead. getEditString reads the field back.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * AlertDialog with a one-line text field under the message; setMsg fills the field's
 * initial text and getEditString reads what the user typed.
 */
public class EditAlertDialog extends AlertDialog {

	private EditText editText;

	public EditAlertDialog(Context context) {
		super(context);
	}

	@Override
	public EditAlertDialog builder() {
		super.builder();
		return this;
	}

	@Override
	protected void addContent(LinearLayout root) {
		editText = new EditText(context);
		editText.setSingleLine(true);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(15), dp(5), dp(15), dp(15));
		root.addView(editText, lp);
	}

	@Override
	public EditAlertDialog setMsg(String msg) {
		// The dialog is built on demand before its views are touched.
		if (dialog == null) {
			builder();
		}
		txt_msg.setVisibility(View.GONE);
		editText.setText(msg == null ? "" : msg);
		// The cursor goes to the end of the text so typing continues after it.
		editText.setSelection(editText.getText().length());
		return this;
	}

	public String getEditString() {
		// Before the field exists, "" is returned rather than null.
		return editText == null ? "" : editText.getText().toString();
	}
}
