package com.calvivik.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.calvivik.view.R;

/**
 * Touch logic of SwipeListView. A row whose layout has a front view (id front) over a back
 * view (id back) can be swiped sideways: with the REVEAL action the front view slides to show
 * the back view and stays open; with DISMISS it slides out and the row is reported dismissed;
 * with CHOICE the row's selection is toggled. A tap on a front view is reported as
 * onClickFrontView (or closes the open row). Positions count the list's header views.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

	/** Told when a row is pressed long enough without moving. */
	public interface LongPressedListener {
		void longPressed();
	}

	private final SwipeListView swipeListView;
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final Rect rect = new Rect();

	int swipeMode = SwipeListView.SWIPE_MODE_BOTH;
	int swipeActionLeft = SwipeListView.SWIPE_ACTION_REVEAL;
	int swipeActionRight = SwipeListView.SWIPE_ACTION_REVEAL;
	float leftOffset = 0;
	float leftOffset2 = -1;
	float rightOffset = 0;
	long animationTime;
	boolean swipeOpenOnLongPress = true;
	LongPressedListener longPressedListener;

	private int viewWidth = 1;
	private float downX;
	private float downY;
	private boolean swiping;
	private boolean moved;
	private boolean swipingRight;
	private int downPosition = -1;
	private View parentView;
	private View frontView;
	private View backView;
	private VelocityTracker velocityTracker;
	private int openedPosition = -1;
	private View openedFront;
	private boolean openedRight;
	private final java.util.Set<Integer> checked = new java.util.HashSet<Integer>();
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!swiping && !moved && downPosition >= 0) {
				if (longPressedListener != null) {
					longPressedListener.longPressed();
				}
				if (swipeOpenOnLongPress && frontView != null && openedPosition != downPosition
						&& swipeActionLeft == SwipeListView.SWIPE_ACTION_REVEAL) {
					openAnimate(downPosition, frontView, false);
					downPosition = -1;
				}
			}
		}
	};

	public SwipeListViewTouchListener(SwipeListView swipeListView) {
		this.swipeListView = swipeListView;
		ViewConfiguration vc = ViewConfiguration.get(swipeListView.getContext());
		slop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = swipeListView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public boolean isSwiping() {
		return swiping;
	}

	public boolean isChecked(int position) {
		return checked.contains(position);
	}

	private int modeFor(int position) {
		SwipeListViewListener listener = swipeListView.getSwipeListViewListener();
		if (listener != null) {
			int m = listener.onChangeSwipeMode(position);
			if (m != SwipeListView.SWIPE_MODE_DEFAULT) {
				return m;
			}
		}
		return swipeMode;
	}

	/** How far the front view moves to open, measured from its left edge. */
	private float openDistance(int position, boolean toRight) {
		if (toRight) {
			return viewWidth - rightOffset;
		}
		float offset = leftOffset;
		SwipeListView.OffSet perRow = swipeListView.getOffSet();
		if (perRow != null) {
			int o = perRow.leftOffSet(position);
			if (o >= 0) {
				offset = o;
			}
		}
		// A row whose back view shows nothing opens by the second offset.
		if (leftOffset2 >= 0 && backView != null && backView.getVisibility() != View.VISIBLE) {
			offset = leftOffset2;
		}
		return -(viewWidth - offset);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				swiping = false;
				moved = false;
				downPosition = -1;
				frontView = null;
				backView = null;
				viewWidth = Math.max(swipeListView.getWidth(), 1);
				int[] loc = new int[2];
				swipeListView.getLocationOnScreen(loc);
				int x = (int) event.getRawX() - loc[0];
				int y = (int) event.getRawY() - loc[1];
				for (int i = 0; i < swipeListView.getChildCount(); i++) {
					View child = swipeListView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						View front = child.findViewById(R.id.front);
						if (front != null) {
							parentView = child;
							frontView = front;
							backView = child.findViewById(R.id.back);
							downPosition = swipeListView.getPositionForView(child);
						}
						break;
					}
				}
				downX = event.getRawX();
				downY = event.getRawY();
				swipeListView.removeCallbacks(longPressRunnable);
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				if (downPosition >= 0) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
					swipeListView.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (velocityTracker == null || downPosition < 0) {
					break;
				}
				velocityTracker.addMovement(event);
				float deltaX = event.getRawX() - downX;
				float deltaY = event.getRawY() - downY;
				if (Math.abs(deltaX) > slop || Math.abs(deltaY) > slop) {
					moved = true;
					swipeListView.removeCallbacks(longPressRunnable);
				}
				int mode = modeFor(downPosition);
				if (!swiping && mode != SwipeListView.SWIPE_MODE_NONE && Math.abs(deltaX) > slop
						&& Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					boolean right = deltaX > 0;
					boolean open = openedPosition == downPosition;
					// A closed row only swipes in the directions its mode allows.
					if (open || mode == SwipeListView.SWIPE_MODE_BOTH
							|| (right && mode == SwipeListView.SWIPE_MODE_RIGHT)
							|| (!right && mode == SwipeListView.SWIPE_MODE_LEFT)) {
						swiping = true;
						swipingRight = right;
						if (openedPosition >= 0 && openedPosition != downPosition) {
							closeOpenedItems();
						}
						swipeListView.requestDisallowInterceptTouchEvent(true);
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL
								| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
						swipeListView.onSuperTouchEvent(cancel);
						cancel.recycle();
						if (swipeListView.getSwipeListViewListener() != null) {
							swipeListView.getSwipeListViewListener().onStartOpen(downPosition,
									right ? swipeActionRight : swipeActionLeft, right);
						}
					}
				}
				if (swiping) {
					float base = openedPosition == downPosition ? openDistance(downPosition, openedRight) : 0;
					float tx = base + deltaX;
					if (mode == SwipeListView.SWIPE_MODE_LEFT && tx > 0) {
						tx = 0;
					}
					if (mode == SwipeListView.SWIPE_MODE_RIGHT && tx < 0) {
						tx = 0;
					}
					frontView.setTranslationX(tx);
					if (swipeListView.getSwipeListViewListener() != null) {
						swipeListView.getSwipeListViewListener().onMove(downPosition, tx);
					}
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				swipeListView.removeCallbacks(longPressRunnable);
				if (velocityTracker == null || downPosition < 0) {
					break;
				}
				boolean cancelled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				float velocityX = velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				int position = downPosition;
				downPosition = -1;
				if (swiping) {
					swiping = false;
					float tx = frontView.getTranslationX();
					boolean wasOpen = openedPosition == position;
					boolean toRight = tx > 0;
					int action = toRight ? swipeActionRight : swipeActionLeft;
					boolean fling = Math.abs(velocityX) > minFlingVelocity * 4;
					boolean far = Math.abs(tx) > viewWidth / 4f;
					boolean doOpen;
					if (wasOpen) {
						// An open row stays open only while still more than half open on the
						// same side and not flung back.
						boolean sameSide = toRight == openedRight;
						boolean flungBack = fling && (velocityX > 0) != openedRight;
						doOpen = sameSide && !flungBack
								&& Math.abs(tx) > Math.abs(openDistance(position, openedRight)) / 2;
					} else {
						doOpen = far || (fling && (velocityX > 0) == toRight);
					}
					if (doOpen && !cancelled) {
						if (action == SwipeListView.SWIPE_ACTION_DISMISS) {
							dismissAnimate(position, frontView, toRight);
						} else if (action == SwipeListView.SWIPE_ACTION_CHOICE) {
							toggleChoice(position);
							closeAnimate(position, frontView, toRight);
						} else if (action == SwipeListView.SWIPE_ACTION_NONE) {
							closeAnimate(position, frontView, toRight);
						} else {
							openAnimate(position, frontView, toRight);
						}
					} else {
						closeAnimate(position, frontView, toRight);
					}
					return true;
				}
				if (!moved && !cancelled && frontView != null) {
					if (openedPosition >= 0) {
						closeOpenedItems();
					} else if (swipeListView.getSwipeListViewListener() != null) {
						swipeListView.getSwipeListViewListener().onClickFrontView(position);
					}
					return true;
				}
				break;
			}
			default:
				break;
		}
		return false;
	}

	private void toggleChoice(int position) {
		SwipeListViewListener listener = swipeListView.getSwipeListViewListener();
		boolean wasEmpty = checked.isEmpty();
		boolean selected;
		if (checked.contains(position)) {
			checked.remove(position);
			selected = false;
		} else {
			checked.add(position);
			selected = true;
		}
		if (listener != null) {
			if (wasEmpty && selected) {
				listener.onChoiceStarted();
			}
			listener.onChoiceChanged(position, selected);
			if (checked.isEmpty()) {
				listener.onChoiceEnded();
			}
		}
	}

	private void openAnimate(final int position, final View front, final boolean toRight) {
		float target = openDistance(position, toRight);
		front.animate().translationX(target).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				openedPosition = position;
				openedFront = front;
				openedRight = toRight;
				if (swipeListView.getSwipeListViewListener() != null) {
					swipeListView.getSwipeListViewListener().onOpened(position, toRight);
				}
			}
		});
	}

	private void closeAnimate(final int position, final View front, final boolean fromRight) {
		if (swipeListView.getSwipeListViewListener() != null) {
			swipeListView.getSwipeListViewListener().onStartClose(position, fromRight);
		}
		front.animate().translationX(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (openedPosition == position) {
					openedPosition = -1;
					openedFront = null;
				}
				if (swipeListView.getSwipeListViewListener() != null) {
					swipeListView.getSwipeListViewListener().onClosed(position, fromRight);
				}
			}
		});
	}

	private void dismissAnimate(final int position, final View front, boolean toRight) {
		front.animate().translationX(toRight ? viewWidth : -viewWidth).setDuration(animationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						front.setTranslationX(0);
						if (openedPosition == position) {
							openedPosition = -1;
							openedFront = null;
						}
						if (swipeListView.getSwipeListViewListener() != null) {
							swipeListView.getSwipeListViewListener().onDismiss(new int[] { position });
						}
					}
				});
	}

	/** Closes the open row, if any. */
	public void closeOpenedItems() {
		if (openedPosition >= 0 && openedFront != null) {
			// The row may have been laid out again since it opened: use its current front view.
			View child = swipeListView.getChildAt(openedPosition - swipeListView.getFirstVisiblePosition());
			View front = child == null ? null : child.findViewById(R.id.front);
			if (front != null && front != openedFront) {
				openedFront.setTranslationX(0);
				front.setTranslationX(openDistance(openedPosition, openedRight));
				openedFront = front;
			}
			closeAnimate(openedPosition, openedFront, openedRight);
		}
	}

	/**
	 * After the list laid its rows out again (rows are recycled), only the open row's front view
	 * stays moved aside; the row being swiped is left alone.
	 */
	void syncRows() {
		int first = swipeListView.getFirstVisiblePosition();
		for (int i = 0; i < swipeListView.getChildCount(); i++) {
			int position = first + i;
			if (swiping && position == downPosition) {
				continue;
			}
			View front = swipeListView.getChildAt(i).findViewById(R.id.front);
			if (front == null) {
				continue;
			}
			if (position == openedPosition) {
				if (front != openedFront) {
					front.setTranslationX(openDistance(position, openedRight));
					openedFront = front;
				}
			} else if (front != openedFront && front.getTranslationX() != 0) {
				front.setTranslationX(0);
			}
		}
	}

	/** Forgets the open row without animating, after the rows were rebuilt. */
	void resetItems() {
		if (openedFront != null) {
			openedFront.setTranslationX(0);
		}
		openedPosition = -1;
		openedFront = null;
		checked.clear();
	}
}
