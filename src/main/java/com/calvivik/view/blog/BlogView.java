/*
 * Common type for blog tab pages, each of which supplies its content through createView.
 */
package com.calvivik.view.blog;

import android.view.View;

public abstract class BlogView {

	public abstract View createView();
	
}
