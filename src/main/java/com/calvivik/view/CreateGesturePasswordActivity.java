/*
 * Runs a two-step pattern setup. mChosenPattern is null while the first drawing is awaited and
 * holds that drawing while the confirmation is awaited. Each finished drawing arrives in
 * onPatternDetected, which rejects it, stores it, or compares it with the stored one. A match
 * saves the pattern, sets the "isOpenLocked" preference and returns RESULT_OK. Tips go to a line
 * above the pattern view, and a delayed runnable clears the drawing after each step.
 */
package com.calvivik.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.util.Constants;
import com.calvivik.view.widget.LockPatternUtils;
import com.calvivik.view.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码: the user draws the new pattern (at least 4 dots) and then draws it again to
 * confirm. A confirmed pattern is saved through LockPatternUtils and the screen closes with
 * RESULT_OK; leaving earlier saves nothing (WorkCenterLockActivity then switches the lock off
 * when no pattern exists).
 */
public class CreateGesturePasswordActivity extends BaseActivity implements LockPatternView.OnPatternListener {

	private LockPatternView lockView;
	private TextView tipText;
	/** The first drawing, kept until it is confirmed. */
	private List<LockPatternView.Cell> mChosenPattern;

	/**
	 * Posted on the pattern view with a delay after each result; the start and clear callbacks
	 * cancel it so a drawing begun in the meantime is not wiped.
	 */
	private final Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			lockView.clearPattern();
		}
	};

	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// buildContent assigns lockView and tipText, so it has to run before the listener setup
		// and the showTip call below.
		setContentView(buildContent());
		boolean ok = super.returnedOnCreate(savedInstanceState);
		lockView.setTactileFeedbackEnabled(true);
		lockView.setOnPatternListener(this);
		showTip("\u7ed8\u5236\u89e3\u9501\u56fe\u6848", false);// 绘制解锁图案
		return ok;
	}

	/**
	 * Converts dips to pixels for this display, e.g. 48 at density 2.0 gives 96.
	 */
	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private View buildContent() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		RelativeLayout head = new RelativeLayout(this);
		head.setBackgroundColor(Constants.config != null ? Constants.config.navcolor : 0xff017afd);
		TextView back = new TextView(this);
		back.setText("<");
		back.setTextColor(Color.WHITE);
		back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		back.setGravity(Gravity.CENTER_VERTICAL);
		back.setPadding(dp(12), 0, dp(12), 0);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		head.addView(back, backLp);
		TextView title = new TextView(this);
		title.setText(R.string.gesture_password_protected);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		head.addView(title, titleLp);
		root.addView(head, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		tipText = new TextView(this);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tipText.setPadding(0, dp(40), 0, dp(20));
		root.addView(tipText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		lockView = new LockPatternView(this);
		LinearLayout.LayoutParams lockLp = new LinearLayout.LayoutParams(dp(300), dp(300));
		lockLp.gravity = Gravity.CENTER_HORIZONTAL;
		root.addView(lockView, lockLp);
		return root;
	}

	private void showTip(String tip, boolean error) {
		tipText.setText(tip);
		// Error tips are red; all other tips are dark gray.
		tipText.setTextColor(error ? 0xffe64340 : 0xff333333);
	}

	@Override
	public void onPatternStart() {
		lockView.removeCallbacks(mClearPatternRunnable);
	}

	@Override
	public void onPatternCleared() {
		lockView.removeCallbacks(mClearPatternRunnable);
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (mChosenPattern == null) {
			// A first drawing shorter than the minimum is shown as wrong and cleared after one
			// second, and the screen stays in the first step.
			if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
				lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				showTip("\u81f3\u5c11\u8fde\u63a5" + LockPatternUtils.MIN_LOCK_PATTERN_SIZE + "\u4e2a\u70b9\uff0c\u8bf7\u91cd\u65b0\u7ed8\u5236", true);// 至少连接4个点，请重新绘制
				lockView.postDelayed(mClearPatternRunnable, 1000);
				return;
			}
			// Stores a copy of the list, so the kept drawing does not depend on the list object
			// the view passed in.
			mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
			showTip("\u8bf7\u518d\u6b21\u7ed8\u5236\u89e3\u9501\u56fe\u6848", false);// 请再次绘制解锁图案
			// A short 300 ms pause before the view is cleared for the confirming drawing.
			lockView.postDelayed(mClearPatternRunnable, 300);
			return;
		}
		// Drawings are compared by their string form, so both must hold the same cells in the same
		// order.
		if (LockPatternUtils.patternToString(mChosenPattern).equals(LockPatternUtils.patternToString(pattern))) {
			lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			mLockPatternUtils.saveLockPattern(mChosenPattern);
			// The lock is marked as switched on only after the pattern has been saved.
			mPref.edit().putBoolean("isOpenLocked", true).commit();
			setResult(RESULT_OK, new Intent());
			finish();
		} else {
			// A mismatch starts over from the first drawing.
			mChosenPattern = null;
			lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			showTip("\u4e24\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u7ed8\u5236", true);// 两次绘制不一致，请重新绘制
			lockView.postDelayed(mClearPatternRunnable, 1000);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish, so the slide-out animation below also runs for the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is set right after super.finish, where an override of the closing
		// transition takes effect.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
