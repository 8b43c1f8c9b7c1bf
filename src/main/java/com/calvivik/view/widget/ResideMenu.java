package com.calvivik.view.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu that lies under the activity's content: opening it slides and shrinks the content
 * to the right so the menu view shows on the left; a tap on the shrunk content closes it.
 */
public class ResideMenu extends FrameLayout {

	private static final float SCALE = 0.75f;
	private static final long DURATION = 250;

	private ViewGroup viewDecor;
	private View contentView;
	private View menuView;
	private boolean isOpened;

	public ResideMenu(Context context) {
		super(context);
	}

	public ResideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Puts the menu under the activity's current content. */
	public void attachToActivity(Activity activity) {
		viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		contentView = viewDecor.getChildAt(0);
		viewDecor.removeViewAt(0);
		viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view shown on the left when the menu is open. */
	public void setMenuView(View menu) {
		if (menuView != null) {
			removeView(menuView);
		}
		menuView = menu;
		menuView.setVisibility(View.GONE);
		addView(menuView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void openMenu() {
		if (contentView == null || isOpened) {
			return;
		}
		isOpened = true;
		if (menuView != null) {
			menuView.setVisibility(View.VISIBLE);
		}
		contentView.setPivotX(0);
		contentView.setPivotY(getHeight() / 2f);
		contentView.animate().scaleX(SCALE).scaleY(SCALE).translationX(getWidth() * 0.6f).setDuration(DURATION);
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
	}

	public void closeMenu() {
		if (contentView == null || !isOpened) {
			return;
		}
		isOpened = false;
		contentView.setOnClickListener(null);
		contentView.setClickable(false);
		contentView.animate().scaleX(1f).scaleY(1f).translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (menuView != null && !isOpened) {
					menuView.setVisibility(View.GONE);
				}
			}
		});
	}
}
