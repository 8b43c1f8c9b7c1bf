package com.megvii.livenesslib.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.megvii.livenessdetection.Detector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The actions of a liveness session and the two step views that show them: each change of action
 * slides the next view in (with the action's prompt) and the current one out.
 */
public class IDetection {

	/** Number of actions the user is asked for in one session. */
	private static final int STEP_COUNT = 3;

	private final Activity mContext;
	private final View rootView;
	public View[] mAnimViews;
	public int mCurShowIndex = -1;
	public ArrayList<Detector.DetectionType> mDetectionSteps;
	private int num = STEP_COUNT;

	public IDetection(Activity activity, View view) {
		this.mContext = activity;
		this.rootView = view;
	}

	/** Makes the two step views, at the bottom of the root layout, hidden. */
	public void viewsInit() {
		mAnimViews = new View[2];
		for (int i = 0; i < mAnimViews.length; i++) {
			TextView step = new TextView(mContext);
			step.setGravity(Gravity.CENTER);
			step.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			step.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			step.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = (int) (96 * mContext.getResources().getDisplayMetrics().density);
			if (rootView instanceof RelativeLayout) {
				((RelativeLayout) rootView).addView(step, params);
			}
			mAnimViews[i] = step;
		}
	}

	/** Shows the first action's prompt in the first view. */
	public void animationInit() {
		if (mDetectionSteps == null) {
			detectionTypeInit();
		}
		((TextView) mAnimViews[0]).setText(stepText(mDetectionSteps.get(0)));
	}

	/**
	 * Picks the actions of a new session: STEP_COUNT of blink, mouth, shake and nod, in random
	 * order, always starting with a blink or an open mouth.
	 */
	public void detectionTypeInit() {
		List<Detector.DetectionType> all = new ArrayList<Detector.DetectionType>();
		all.add(Detector.DetectionType.BLINK);
		all.add(Detector.DetectionType.MOUTH);
		all.add(Detector.DetectionType.POS_YAW);
		all.add(Detector.DetectionType.POS_PITCH);
		Collections.shuffle(all);
		if (all.get(0) == Detector.DetectionType.POS_YAW || all.get(0) == Detector.DetectionType.POS_PITCH) {
			for (int i = 1; i < all.size(); i++) {
				if (all.get(i) == Detector.DetectionType.BLINK || all.get(i) == Detector.DetectionType.MOUTH) {
					Collections.swap(all, 0, i);
					break;
				}
			}
		}
		mDetectionSteps = new ArrayList<Detector.DetectionType>(all.subList(0, Math.min(num, all.size())));
	}

	/**
	 * Shows the prompt of the next action: the view not on screen gets the text and slides in
	 * after the given delay (ms), the other slides out.
	 */
	public void changeType(final Detector.DetectionType detectiontype, long timeout) {
		if (mAnimViews == null) {
			return;
		}
		Animation animationIN = AnimationUtils.loadAnimation(mContext, R.anim.liveness_rightin);
		Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.liveness_leftout);
		if (mCurShowIndex != -1) { // 已经有显示的了
			mAnimViews[mCurShowIndex].setVisibility(View.INVISIBLE);
			mAnimViews[mCurShowIndex].startAnimation(animationOut);
		} else {
			mAnimViews[0].setVisibility(View.INVISIBLE);
			mAnimViews[0].startAnimation(animationOut);
		}
		mCurShowIndex = mCurShowIndex == -1 ? 0 : (mCurShowIndex == 0 ? 1 : 0);
		final View next = mAnimViews[mCurShowIndex];
		((TextView) next).setText(stepText(detectiontype));
		next.postDelayed(new Runnable() {
			@Override
			public void run() {
				next.setVisibility(View.VISIBLE);
			}
		}, timeout);
		next.startAnimation(animationIN);
	}

	private String stepText(Detector.DetectionType type) {
		switch (type) {
			case BLINK:
				return mContext.getString(R.string.liveness_step_blink);
			case MOUTH:
				return mContext.getString(R.string.liveness_step_mouth);
			case POS_YAW:
			case POS_YAW_LEFT:
			case POS_YAW_RIGHT:
				return mContext.getString(R.string.liveness_step_yaw);
			case POS_PITCH:
			case POS_PITCH_UP:
			case POS_PITCH_DOWN:
				return mContext.getString(R.string.liveness_step_pitch);
			default:
				return "";
		}
	}

	public void onDestroy() {
		if (mAnimViews != null) {
			for (View v : mAnimViews) {
				if (v != null) {
					v.clearAnimation();
				}
			}
		}
		mDetectionSteps = null;
	}
}
