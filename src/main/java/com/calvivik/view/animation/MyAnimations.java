package com.calvivik.view.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * Animations of the picker's pop-up button bar: the buttons fly up from the bottom edge into place
 * (in), fall back down before the pop-up closes (out); a chosen button swells and fades (max), the
 * others shrink away (mini).
 */
public class MyAnimations {

	/** How far below its place a button starts, in pixels (set by initOffset). */
	private static int yOffset = 200;

	public static void initOffset(Context context) {
		yOffset = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View button = viewgroup.getChildAt(i);
			button.setVisibility(View.VISIBLE);
			button.setClickable(true);
			button.setFocusable(true);
			Animation animation = new TranslateAnimation(0, 0, yOffset, 0);
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			// Later buttons start a little later, 100 ms spread over the row.
			animation.setStartOffset((i * 100) / Math.max(1, viewgroup.getChildCount() - 1));
			animation.setInterpolator(new OvershootInterpolator(2F));
			button.startAnimation(animation);
		}
	}

	/**
	 * Sends the buttons down and closes the pop-up when the last one has gone.
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis, final PopupWindow popupWindow) {
		int count = viewgroup.getChildCount();
		if (count == 0) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			return;
		}
		for (int i = 0; i < count; i++) {
			final View button = viewgroup.getChildAt(i);
			Animation animation = new TranslateAnimation(0, 0, 0, yOffset);
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			animation.setStartOffset(((count - 1 - i) * 100) / Math.max(1, count - 1));
			final boolean last = i == 0;
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					button.setClickable(false);
					button.setFocusable(false);
					if (last && popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			button.startAnimation(animation);
		}
	}

	public static Animation getMaxAnimation(int durationMillis) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(durationMillis);
		animationSet.setFillAfter(true);
		return animationSet;
	}

	public static Animation getMiniAnimation(int durationMillis) {
		Animation miniAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		miniAnimation.setDuration(durationMillis);
		miniAnimation.setFillAfter(true);
		return miniAnimation;
	}
}
