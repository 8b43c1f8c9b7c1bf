/*
 * Shows the discover screen, whose inflated layout's clickable areas all route to the single
 * onClick handler. The message entry opens the message center, and the recommend-encyclopedias
 * change button starts or stops an endless spin of its arrow icon. The boolean flag and the
 * prebuilt rotation are the only state the clicks share; the other registered areas do nothing
 * beyond the instrumentation calls.
 */
package com.valberen.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.calvivik.view.MessageCenterActivity;
import com.calvivik.view.R;
import com.calvivik.view.base.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 发现界面
 */

@NBSInstrumented
public class DiscoverFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * True while the encyclopedias arrow is spinning; each click on the change button flips it, so
	 * the next click does the opposite.
	 */
	private boolean isEncyclopediasChanging;

	private View recommend_encyclopedias_arrow;
	/**
	 * Built once in initView and reused for every start, so it is null until onCreateView has run.
	 */
	private Animation animation;
	
	public DiscoverFragment() {
	}

	/**
	 * Takes no arguments, so the fragment needs no setup before it is attached.
	 */
	public static final BaseFragment newInstance() {
		BaseFragment f = new DiscoverFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mMessageLayout = inflater.inflate(
				R.layout.discover_fragment_layout, null);
		initView(mMessageLayout);
		return mMessageLayout;
	}

	/**
	 * Registers this fragment for seven views, but onClick acts on only two of them.
	 */
	private void initView(View messageLayout) {
		messageLayout.findViewById(R.id.colleagues_circle_layout).setOnClickListener(this);
		messageLayout.findViewById(R.id.encyclopedias_layout).setOnClickListener(this);
		messageLayout.findViewById(R.id.message_layout).setOnClickListener(this);
		messageLayout.findViewById(R.id.recommend_encyclopedias_change).setOnClickListener(this);
		messageLayout.findViewById(R.id.recommend_group_change).setOnClickListener(this);
		messageLayout.findViewById(R.id.discover_new).setOnClickListener(this);
		messageLayout.findViewById(R.id.recommend_xiezuo_change).setOnClickListener(this);
		
		recommend_encyclopedias_arrow = messageLayout
				.findViewById(R.id.recommend_encyclopedias_arrow);
		// The pivots are 0.5 relative to the view itself, so the arrow turns about its own centre:
		// one full 360-degree turn every 800 ms, restarting at 0 with no easing and repeating
		// until cleared.
		animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setFillAfter(false);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.message_layout://消息中心
				Intent messageIntent = new Intent(activity ,MessageCenterActivity.class); 
				startActivity(messageIntent);
			break;
		case R.id.recommend_encyclopedias_change:
			if (isEncyclopediasChanging) {
				// Clearing the animation stops the spin; with fill-after off, the arrow is not
				// held at its last angle.
				recommend_encyclopedias_arrow.setAnimation(null);
				isEncyclopediasChanging = false;
			} else {
				recommend_encyclopedias_arrow.startAnimation(animation);
				isEncyclopediasChanging = true;
			}
			break;
		case R.id.colleagues_circle_layout:
			break;
		case R.id.encyclopedias_layout:
			break;
		default:
			break;
		}
		// Runs after every branch, so each enter call above has a matching exit.
		NBSActionInstrumentation.onClickEventExit();
	}
	
}
