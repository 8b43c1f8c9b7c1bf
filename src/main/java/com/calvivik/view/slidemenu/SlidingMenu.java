/*
 * FrameLayout holding a menu at index 0 under a content view. Opening animates the content's
 * translationX by the view width minus behindOffset (negative in RIGHT mode) and shows the menu,
 * fading it in when enabled. Closing animates back to 0 and hides the menu when the animation
 * ends. menuShowing is the state shared by layout, touch handling and that end action.
 */
package com.calvivik.view.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单（behind）铺在下面，内容（above）盖在上面；打开时内容向一侧滑开，
 * 露出菜单，内容留出 behindOffset 宽。打开时点内容区收起；TOUCHMODE_FULLSCREEN 下左右甩动也能开关。
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final long DURATION = 250;

	private View menu;
	private View content;
	private int mode = LEFT;
	private int behindOffset = 0;
	private boolean fadeEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing = false;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// Index 0 keeps the menu below the content whatever order the two setters are called in;
		// its visibility follows the current open state.
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	public View getMenu() {
		return menu;
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return content;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public int getMode() {
		return mode;
	}

	/** 菜单打开时内容区露出的宽度（像素） */
	public void setBehindOffset(int offset) {
		// Negative offsets are clamped to 0, which makes the menu as wide as the view in onLayout.
		this.behindOffset = Math.max(0, offset);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		this.fadeEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		this.touchModeAbove = mode;
	}

	public int getTouchModeAbove() {
		return touchModeAbove;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/**
	 * Example: a width of 1080 with behindOffset 200 gives 880 in LEFT mode and -880 in RIGHT
	 * mode; LEFT_RIGHT is treated like LEFT.
	 */
	private float openTranslation() {
		float distance = getWidth() - behindOffset;
		return mode == RIGHT ? -distance : distance;
	}

	public void showMenu() {
		if (menu == null) {
			return;
		}
		menuShowing = true;
		menu.setVisibility(VISIBLE);
		if (fadeEnabled) {
			menu.setAlpha(0.3f);
			menu.animate().alpha(1f).setDuration(DURATION).start();
		}
		if (content != null) {
			content.animate().translationX(openTranslation()).setDuration(DURATION).start();
		}
	}

	public void showContent() {
		menuShowing = false;
		if (content != null) {
			content.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					// menuShowing is checked again because showMenu may have been called while
					// this animation ran; hiding the menu then would blank an open menu.
					if (!menuShowing && menu != null) {
						menu.setVisibility(INVISIBLE);
					}
				}
			}).start();
		} else if (menu != null) {
			menu.setVisibility(INVISIBLE);
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (menu != null) {
			// The menu covers exactly the area the content uncovers. With width 1080 and offset
			// 200 it spans 0..880, or 200..1080 in RIGHT mode.
			int width = right - left - behindOffset;
			if (mode == RIGHT) {
				menu.layout(right - left - width, 0, right - left, bottom - top);
			} else {
				menu.layout(0, 0, width, bottom - top);
			}
		}
		if (content != null && menuShowing) {
			content.setTranslationX(openTranslation());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (content == null) {
			return false;
		}
		if (menuShowing) {
			// 点在露出的内容区上：收起菜单
			float x = ev.getX();
			// With the menu open, only touches on the strip of content still visible are taken (x
			// above width - behindOffset, or below behindOffset in RIGHT mode); touches on the
			// menu pass through to it.
			boolean onContent = mode == RIGHT ? x < behindOffset : x > getWidth() - behindOffset;
			return onContent;
		}
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float dx = ev.getX() - downX;
				// Takes over the gesture once the finger has moved more than a sixth of the width
				// toward the opening side. For example, a 200 px move to the right on a 1080 px
				// wide LEFT menu passes the 180 px limit.
				return Math.abs(dx) > getWidth() / 6f && (mode == RIGHT ? dx < 0 : dx > 0);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only UP toggles; DOWN and MOVE are consumed so that the rest of the gesture keeps
		// arriving here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (menuShowing) {
				showContent();
			} else if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
				showMenu();
			}
		}
		return true;
	}
}
