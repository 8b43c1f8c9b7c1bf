/*
 * Stand-in for com.almetix.iapprevision.iAppRevisionEditText of the almetix iAppRevision SDK (vendor,
 * no registry serves it): the text box of a revision field.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class iAppRevisionEditText extends EditText {

	public iAppRevisionEditText(Context context) {
		super(context);
	}

	public iAppRevisionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
