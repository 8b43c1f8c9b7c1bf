/*
 * A LinearLayout subclass with only the XML-inflation constructor and nothing added.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChangeBgLinearLayout extends LinearLayout {

	public ChangeBgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
