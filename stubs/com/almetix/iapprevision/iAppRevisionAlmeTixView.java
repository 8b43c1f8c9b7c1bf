/*
 * Stand-in for com.almetix.iapprevision.iAppRevisionAlmeTixView, the handwriting view of the almetix
 * iAppRevision SDK (vendor, no registry serves it): the signature canvas of AlmeTixView.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.util.AttributeSet;

import com.almetix.kinggridsign.AlmeTixView;

public class iAppRevisionAlmeTixView extends AlmeTixView {

	public iAppRevisionAlmeTixView(Context context) {
		super(context);
	}

	public iAppRevisionAlmeTixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
