/*
 * Lists every person returned by SQLTransaction.queryHRAllPeopel, lets the user filter it by typed
 * prefix or jump through it with a letter side bar, and keeps a count of selected people on
 * screen. onCreate builds the views and a full-screen popup of composer buttons, and onResume
 * reloads the people off the main thread, then updates the existing adapter or creates it.
 * mHandler is also handed to each adapter: message 1000 refreshes and animates the selected count,
 * and message 1001 counts finished popup-button animations. Back clears the selection and writes
 * operationStatus "2"; confirm saves recent selections, creates a group, writes "0" and calls
 * closeAll.
 */
package com.calvivik.view;

import static com.calvivik.view.animation.MyAnimations.getMaxAnimation;
import static com.calvivik.view.animation.MyAnimations.getMiniAnimation;
import static com.calvivik.view.animation.MyAnimations.initOffset;
import static com.calvivik.view.animation.MyAnimations.startAnimationsIn;
import static com.calvivik.view.animation.MyAnimations.startAnimationsOut;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.adapter.HRListAdapter;
import com.calvivik.view.base.BaseHRCommonActivity;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.widget.LetterSideBar;
import com.calvivik.view.widget.LetterSideBar.OnTouchingLetterChangedListener;

import java.util.ArrayList;
import java.util.Map;

public class HRAllActivity extends BaseHRCommonActivity{

	private ListView listView;
	private TextView selecTextView;
	private TextView selectedButton;
	private EditText filterEditText;
	private Animation scaleAnimation;
	private LetterSideBar letterSideBar;
	private HRListAdapter adapter;
	private ArrayList<Map<String, String>> dataList;
	private RelativeLayout composerButtonsWrapper;
	private TextView composerButtonsShowHideButton;
	private PopupWindow popupMenu;
	/**
	 * Counts 1001 messages and is reset to 0 only when it reaches 3 while the popup is showing.
	 */
	private int msgCount = 0;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hr_all_layout);

		// The dialog shown here is dismissed in onResume's onPostExecute, once the people list has
		// loaded.
		showLoadingDialog();
		initOffset(this);
		// findViews must run before setListener, because setListener reads composerButtonsWrapper
		// and composerButtonsShowHideButton, which findViews assigns.
		findViews();
		setListener();
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
		listView = (ListView) findViewById(R.id.userListView);
		selecTextView = (TextView) findViewById(R.id.textview_num);
		selecTextView.setText(SQLTransaction.getInstance().getSelectedCount()
				+ "");
		selectedButton = (TextView) findViewById(R.id.selectedButton);
		selectedButton.setOnClickListener(onClickListener);

		letterSideBar = (LetterSideBar) findViewById(R.id.letter_sidebar);
		letterSideBar
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

		filterEditText = (EditText) findViewById(R.id.filter_edittext);
		filterEditText.addTextChangedListener(mTextWatcher);
		filterEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while the field has focus and restored when focus leaves.
				if (hasFocus)
					filterEditText.setHint("");
				else
					filterEditText.setHint(getResources().getString(
							R.string.search));

			}
		});

		// Used by CloseSoftInput, which dispatchTouchEvent calls on every touch down.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		findViewById(R.id.comfirm).setOnClickListener(onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);

	}

	/**
	 * 创建并绑定视图成员PopupWindow
	 */
	private void findViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater
				.inflate(R.layout.hr_all_popup_layout, null);
		composerButtonsWrapper = (RelativeLayout) popupView
				.findViewById(R.id.composer_buttons_wrapper);
		// The popup covers the whole screen, so a tap on its background reaches the popupView
		// click listener below and starts the animated dismiss.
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
		startAnimationsOut(composerButtonsWrapper, 300, popupMenu); // 第2个参数是动画持续时间
	}

	private void setListener() {
		composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				startAnimationsIn(composerButtonsWrapper, 300);
			}
		});

		// Every child of the wrapper is cast to TextView, so a child of any other type would throw
		// ClassCastException here.
		for (int i = 0, len = composerButtonsWrapper.getChildCount(); i < len; i++) {
			final TextView closeButton = (TextView) composerButtonsWrapper.getChildAt(i);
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

							// Navigation waits for the clicked button's animation to end, and
							// finish removes this screen so back does not return to it.
							switch (clickedView.getId()) {
							case R.id.composer_button_music:
								startActivity(new Intent(HRAllActivity.this,
										OrganizationActivity.class));
								finish();
								overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
								break;
							case R.id.composer_button_sleep:
								startActivity(new Intent(HRAllActivity.this,
										CommonGroupActivity.class));
								finish();
								overridePendingTransition(
										R.anim.push_left_in,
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

	/**
	 * One listener serves the back, selected-people and confirm views, switching on the view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				close();
				break;
			case R.id.selectedButton:
				startActivity(new Intent(HRAllActivity.this,
						SelectedPeopleActivity.class));
				break;
			case R.id.comfirm:
				// The recent selection is stored before the group is created and the status is
				// written as "0".
				SQLTransaction.getInstance().updateRecentSelectedPeople();
				ActivityUtil.createGroup(HRAllActivity.this);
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
		try {
			// The watcher is detached while the text is cleared so setText("") does not rebuild
			// the adapter, then reattached.
			if (filterEditText != null) {
				filterEditText.removeTextChangedListener(mTextWatcher);
				filterEditText.setText("");
				filterEditText.addTextChangedListener(mTextWatcher);
			}
			// The query runs on a background thread; onPostExecute runs on the UI thread, where
			// the list and adapter may be touched.
			new AsyncTask<Void, Void, ArrayList<Map<String, String>>>() {

				@Override
				protected ArrayList<Map<String, String>> doInBackground(
						Void... params) {
					return SQLTransaction.getInstance().queryHRAllPeopel();
				}

				@Override
				protected void onPostExecute(
						ArrayList<Map<String, String>> result) {
					super.onPostExecute(result);

					dataList = result;
					// The first load creates the adapter and attaches the scroll listener; later
					// resumes only swap in the new data.
					if (adapter != null) {
						adapter.setDataList(dataList);
						adapter.notifyDataSetChanged();
					} else {
						// The same list is passed as both the rows shown and the full list.
						adapter = new HRListAdapter(HRAllActivity.this,
								mHandler, dataList, dataList);
						adapter.setDataList(dataList);
						listView.setAdapter(adapter);
						listView.setOnScrollListener(mScrollListener);
					}
					dissMissLoadingDialog();
				}
			}.execute();

			// Runs right after execute returns, without waiting for the background query.
			selecTextView.setText(SQLTransaction.getInstance()
					.getSelectedCount() + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down the keyboard is hidden, and the filter keeps focus only while it
		// holds non-blank text.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
				if (filterEditText.getText().toString().trim().length() == 0) {
					filterEditText.clearFocus();
				} else {
					filterEditText.requestFocus();
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void CloseSoftInput(View view) {
		// Only the passed view's token is checked; the keyboard is hidden through the current
		// focus's token.
		if (view != null && view.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void close() {
		// Clears every selection before leaving, so a later visit starts with nothing chosen.
		SQLTransaction.getInstance().resetPeopleUnseletect();
		EMobileApplication.mPref.edit().putString("operationStatus", "2")
				.commit();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public void onBackPressed() {
		close();
	}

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

	private final TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Before the first load finishes, typing changes nothing.
			if (dataList == null) {
				return;
			}

			// A new adapter is built on every keystroke. Trimming only decides whether to filter;
			// filterByKey receives the untrimmed text.
			if (s.toString().trim().length() > 0) {
				adapter = new HRListAdapter(HRAllActivity.this, mHandler,
						filterByKey(s.toString()), dataList);
			} else {
				adapter = new HRListAdapter(HRAllActivity.this, mHandler,
						dataList, dataList);
			}
			listView.setAdapter(adapter);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Scroll events before the first load are ignored.
			if (adapter == null) {
				return;
			}
			switch (scrollState) {
			// The busy flag is set while touch-scrolling or flinging, and cleared with a redraw
			// once scrolling stops.
			case OnScrollListener.SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);// 设置标志位为滚动结束状态
				adapter.notifyDataSetChanged();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);// 设置标志位为滚动状态
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(true);// 设置标志位为滚动状态
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Counts the rows whose PYName first character code is below the touched letter's code plus
	 * 32; rows with an empty or missing PYName are skipped. For "B" (66) the bound is 98, so a
	 * name starting with "a" (97) is counted and one starting with "b" is not. The count equals
	 * the first matching row's index only when the list is sorted by PYName, and "a" always yields
	 * 0.
	 */
	private class LetterListViewListener implements OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			int position = 0;
			for (int i = 0; i < dataList.size(); i++) {
				String pyName = dataList.get(i).get("PYName");
				if (pyName == null || pyName.length() == 0) {
					continue;
				}
				if ("a".equals(s)) {
					position = 0;
				} else if (character2ASCII(pyName.substring(0, 1)) < (character2ASCII(s) + 32)) {
					position = position + 1;
				}
			}
			listView.setSelectionFromTop(position, 0);
		}
	}

	/**
	 * Concatenates the decimal code of each character and parses the result: "A" gives 65, and
	 * "AB" gives "6566", which parses to 6566. An empty string, or one long enough to exceed int,
	 * makes parseInt throw NumberFormatException.
	 */
	public int character2ASCII(String character) {
		char[] chars = character.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0, len = chars.length; i < len; i++) {
			sb.append((int) chars[i]);
		}
		return Integer.parseInt(sb.toString());
	}

	/**
	 * Keeps each row whose PYName or Name starts with key, with case-sensitive matching. Name is
	 * read only when PYName is missing or does not match, so such a row with a null Name throws
	 * NullPointerException.
	 */
	private ArrayList<Map<String, String>> filterByKey(String key) {
		ArrayList<Map<String, String>> lists = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : dataList) {
			String pyName = map.get("PYName");
			if ((pyName == null || !pyName.startsWith(key))
					&& !map.get("Name").startsWith(key)) {
				continue;
			}
			lists.add(map);
		}
		return lists;
	}
}
