/*
 * Fragment base that keeps an optional search-click callback and can hide the soft keyboard. The
 * InputMethodManager is fetched in onActivityCreated, so hideSoftInput needs that step to have run
 * first.
 */
package com.calvivik.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputMethodManager;

/**
 * 公文基类
 */
@SuppressLint("ValidFragment")
public class DocBaseFragment extends BaseFragment {
	/**
	 * Null when the no-argument constructor is used; callers must check before invoking it.
	 */
	public OnClickSearchListener onClickSearchListener;
	private InputMethodManager imm;
	public DocBaseFragment() {
		super();
	}

	public DocBaseFragment(OnClickSearchListener onClickSearchListener) {
		super();
		this.onClickSearchListener = onClickSearchListener;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}
	
	/**隐藏软键盘*/
	public void hideSoftInput(){
		// imm is null until onActivityCreated has run, so this must not be called earlier.
		if(imm.isActive() && getActivity().getCurrentFocus() != null) {
			// The window token comes from the focused view, so nothing is hidden when no view in
			// the activity holds focus.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public interface OnClickSearchListener {
		public void onClickSearchListener();
	}

}
