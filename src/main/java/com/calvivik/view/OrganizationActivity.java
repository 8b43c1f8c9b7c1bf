/*
 * Shows the organization as a tree through OrganizationAdapter with check boxes, alongside the
 * same selected-count view, composer-button popup, and confirm and back flow as the all-people
 * screen. onCreate builds the popup, the count and the adapter on the main thread. onResume copies
 * the check state from the "SelectedOrder" selection into the tree's nodes, so choices made on
 * other screens show here. mHandler, which the adapter also receives, handles 1000 by refreshing
 * and animating the count, and handles 1001 by closing the popup after three finished button
 * animations.
 */
package com.calvivik.view;

import static com.calvivik.view.animation.MyAnimations.getMaxAnimation;
import static com.calvivik.view.animation.MyAnimations.getMiniAnimation;
import static com.calvivik.view.animation.MyAnimations.startAnimationsIn;
import static com.calvivik.view.animation.MyAnimations.startAnimationsOut;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.OrganizationAdapter;
import com.calvivik.view.base.BaseHRCommonActivity;
import com.calvivik.view.bean.Node;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Map;

public class OrganizationActivity extends BaseHRCommonActivity {

	private Animation scaleAnimation;
	private ListView mListView;
	private OrganizationAdapter organizationAdapter;
	private TextView selecTextView;
	private TextView selectedButton;
	private RelativeLayout composerButtonsWrapper;
	private TextView composerButtonsShowHideButton;
	private PopupWindow popupMenu;
	/**
	 * Counts 1001 messages and is reset to 0 only when it reaches 3 while the popup is showing.
	 */
	private int msgCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_layout);
		// The adapter is built synchronously in setPreson, which dismisses this dialog before
		// onCreate returns.
		showLoadingDialog();
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		// findViews must precede setListener, which reads the wrapper and toggle button that
		// findViews assigns.
		findViews();
		setListener();
		selecTextView = (TextView) findViewById(R.id.textview_num);
		selecTextView.setText(SQLTransaction.getInstance().getSelectedCount()
				+ "");
		mListView = (ListView) findViewById(R.id.organiztion_list);
		// Must follow the mListView lookup, because setPreson attaches the adapter to it.
		setPreson();
		selectedButton = (TextView) findViewById(R.id.selectedButton);
		selectedButton.setOnClickListener(onClickListener);

		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);
	}

	/**
	 * Builds the tree adapter with mHandler, turns check boxes on and sets the expanded and
	 * collapsed icons before attaching it and the scroll listener.
	 */
	private void setPreson() {
		organizationAdapter = new OrganizationAdapter(OrganizationActivity.this,
				mHandler);
		organizationAdapter.setCheckBox(true);
		organizationAdapter.setExpandedCollapsedIcon(
				R.drawable.sys_tree_tree_ex, R.drawable.sys_tree_tree_ec);
		mListView.setAdapter(organizationAdapter);
		mListView.setOnScrollListener(mScrollListener);
		dissMissLoadingDialog();
	}

	private void findViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater
				.inflate(R.layout.hr_organization_popup_layout, null);
		composerButtonsWrapper = (RelativeLayout) popupView
				.findViewById(R.id.composer_buttons_wrapper);
		popupMenu = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 需要设置一下此参数，点击外边可消失
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
		// 设置此参数获得焦点，否则无法点击
		popupMenu.setFocusable(true);
		// 设置点击窗口外边窗口消失
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();

		popupView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDismiss();
			}
		});

		composerButtonsShowHideButton = (TextView) findViewById(R.id.composer_buttons_show_hide_button);
	}

	private void popupDismiss() {
		// Plays the out animation on the button wrapper for 300 ms and passes it the popup as
		// well.
		startAnimationsOut(composerButtonsWrapper, 300, popupMenu);
	}

	private void setListener() {
		composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.showAtLocation(v,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				startAnimationsIn(composerButtonsWrapper, 300);
			}
		});

		// Every child of the wrapper is cast to TextView; the clicked one grows over 400 ms, each
		// other one shrinks over 300 ms, and each finished animation posts 1001.
		for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
			final TextView closeButton = (TextView) composerButtonsWrapper
					.getChildAt(i);
			final int position = i;
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View clickedView) {
					// 被单击的按钮
					Animation maxAnimation = getMaxAnimation(400);
					maxAnimation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Message msg = new Message();
							msg.what = 1001;
							mHandler.sendMessage(msg);

							// The people button opens the all-people screen and the sleep button
							// opens the common-group screen, each after the animation ends and
							// with this screen finished.
							switch (clickedView.getId()) {
							case R.id.composer_button_people:
								startActivity(new Intent(
										OrganizationActivity.this,
										HRAllActivity.class));
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case R.id.composer_button_sleep:
								startActivity(new Intent(
										OrganizationActivity.this,
										CommonGroupActivity.class));
								finish();
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							}
						}
					});
					closeButton.clearAnimation();
					closeButton.startAnimation(maxAnimation);

					for (int j = 0, len = composerButtonsWrapper
							.getChildCount(); j < len; j++) {
						if (j != position) {
							final TextView otherButtons = (TextView) composerButtonsWrapper
									.getChildAt(j);
							Animation miniAnimation = getMiniAnimation(300);
							miniAnimation
									.setAnimationListener(new AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											Message msg = new Message();
											msg.what = 1001;
											mHandler.sendMessage(msg);
										}
									});
							otherButtons.clearAnimation();
							otherButtons.startAnimation(miniAnimation);
						}
					}
				}
			});
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Unlike onBackPressed, this path also writes fromWXMainActivity as false in the
				// same commit.
				SQLTransaction.getInstance().resetPeopleUnseletect();
				EMobileApplication.mPref.edit()
						.putString("operationStatus", "2")
						.putBoolean("fromWXMainActivity", false).commit();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case R.id.selectedButton:
				startActivity(new Intent(OrganizationActivity.this,
						SelectedPeopleActivity.class));
				break;
			case R.id.comfirm:
				// The recent selection is stored before the group is created and the status is
				// written as "0".
				SQLTransaction.getInstance().updateRecentSelectedPeople();
				ActivityUtil.createGroup(OrganizationActivity.this);
				EMobileApplication.mPref.edit()
						.putString("operationStatus", "0").commit();
				closeAll();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (selecTextView != null) {
			selecTextView.setText(SQLTransaction.getInstance()
					.getSelectedCount() + "");
		}

		// The adapter already exists on the first resume after onCreate, so this sync runs on
		// every resume.
		if (organizationAdapter != null) {
			ArrayList<Map<String, String>> list = SQLTransaction.getInstance()
					.selectedList("SelectedOrder");
			// All nodes are unchecked first, then each node whose key matches a selected row's
			// "ID" is checked again; IDs absent from the map are skipped.
			organizationAdapter.setAllUnSelectDtat();
			if (list != null && list.size() > 0) {
				Map<String, Node> allChooseMap = organizationAdapter
						.getAllPersonList();
				for (int i = 0; i < list.size(); i++) {
					Node tempNode = allChooseMap.get(list.get(i).get("ID"));
					if (tempNode != null) {
						tempNode.setChecked(true);
					}
				}
			}
			organizationAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears every selection and writes status "2" before leaving, the same as the back button
		// except for the fromWXMainActivity flag.
		SQLTransaction.getInstance().resetPeopleUnseletect();
		EMobileApplication.mPref.edit().putString("operationStatus", "2")
				.commit();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				selecTextView.setText(SQLTransaction.getInstance()
						.getSelectedCount() + "");
				selecTextView.startAnimation(scaleAnimation);
				break;
			case 1001:
				msgCount++;
				if (msgCount == 3) {
					if (popupMenu.isShowing()) {
						popupMenu.dismiss();
						msgCount = 0;
					}
				}
				break;
			}
		}
	};

	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Only a fling marks the adapter busy; touch-scrolling and idle both clear the flag,
			// and the list is redrawn after every state change.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				organizationAdapter.setFlagBusy(false);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				organizationAdapter.setFlagBusy(false);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				organizationAdapter.setFlagBusy(true);// 设置标志位为滚动状态
				break;

			}
			organizationAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
}
