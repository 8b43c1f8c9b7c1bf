/*
 * Callback contract that hands over a news item's module, scope, title and fragment callbacks.
 */
package com.calvivik.view.listener;

import com.valberen.view.fragment.NewsItemFragment;

public interface OnNewsItemListener {
	 public void SetOnNewsItemOBJS(String moduleId,String scopeId,String title,NewsItemFragment.Callbacks callbacks);
}
