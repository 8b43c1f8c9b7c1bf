/*
 * Draws a 3x3 grid of dots and records the order in which a finger passes over them, as a list of
 * shared Cell instances. Touch events go from onTouchEvent to detectAndAddHit, which hit-tests the
 * middle of each grid square and passes hits to addCellToPattern. addCellToPattern updates both
 * mPattern and mPatternDrawLookup and reports the pattern so far to the listener. onDraw reads the
 * same two structures and the finger position to draw the line and the highlighted dots, coloured
 * by the display mode. Grid geometry comes from onSizeChanged, so hit tests and drawing both use
 * the sizes of the last layout.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 3x3 gesture (pattern) pad. The finger joins dots; cells passed over between two chosen dots
 * are added too. On lifting the finger the listener gets the pattern (onPatternDetected). The
 * owner then shows it as Correct or Wrong with setDisplayMode, and clears it with clearPattern.
 */
public class LockPatternView extends View {

	/** A dot of the 3x3 grid. */
	public static class Cell {
		private final int row;
		private final int column;
		/**
		 * One shared instance per grid position is built once in the static block below, so of()
		 * returns the same object for equal coordinates and cells can be compared by reference.
		 */
		private static final Cell[][] sCells = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * Coordinates outside 0..2 throw instead of indexing past the table.
		 */
		public static synchronized Cell of(int row, int column) {
			if (row < 0 || row > 2 || column < 0 || column > 2) {
				throw new IllegalArgumentException("row and column must be in 0..2");
			}
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** How the current pattern is drawn. */
	public enum DisplayMode {
		/** The pattern drawn is correct. */
		Correct,
		/** Animate the pattern (for a demo). */
		Animate,
		/** The pattern is wrong. */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * COLOR_NORMAL is used for both the Correct and Animate modes, COLOR_WRONG only for Wrong, and
	 * COLOR_IDLE for the rings of unselected dots.
	 */
	private static final int COLOR_NORMAL = 0xff3a8ee6;
	private static final int COLOR_WRONG = 0xffe64340;
	private static final int COLOR_IDLE = 0xffc0c0c0;

	private OnPatternListener mOnPatternListener;
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Membership grid indexed [row][column] that must mirror mPattern; setPattern, clearPattern
	 * and addCellToPattern update both together.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mInStealthMode = false;
	private boolean mEnableHapticFeedback = true;
	/**
	 * Set from the first hit until the finger lifts or the gesture is cancelled; while it is set,
	 * onDraw extends the line to mInProgressX/Y.
	 */
	private boolean mPatternInProgress = false;
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mCurrentPath = new Path();
	private float mSquareWidth;
	private float mSquareHeight;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mEnableHapticFeedback = enabled;
	}

	public boolean isTactileFeedbackEnabled() {
		return mEnableHapticFeedback;
	}

	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
	}

	public boolean isInStealthMode() {
		return mInStealthMode;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return mPatternDisplayMode;
	}

	/**
	 * The lookup is cleared before every given cell is marked, and the list is copied, so later
	 * changes to the caller's list do not reach the view; setDisplayMode triggers the redraw.
	 */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		mPattern.clear();
		mPattern.addAll(pattern);
		clearPatternDrawLookup();
		for (Cell cell : pattern) {
			mPatternDrawLookup[cell.getRow()][cell.getColumn()] = true;
		}
		setDisplayMode(displayMode);
	}

	public List<Cell> getPattern() {
		// Returns a read-only snapshot, so callers cannot change the view's pattern and do not see
		// later touches.
		return Collections.unmodifiableList(new ArrayList<Cell>(mPattern));
	}

	/**
	 * Resets the mode to Correct without notifying the listener; the touch handler sends
	 * onPatternCleared itself.
	 */
	public void clearPattern() {
		mPattern.clear();
		clearPatternDrawLookup();
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	private void clearPatternDrawLookup() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
	}

	public void disableInput() {
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// The pad is square.
		int side = Math.min(w, h);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = w;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			side = h;
		}
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each square gets a third of the padded size; e.g. 330 px wide with 15 px padding on each
		// side gives 100 px squares. These values stay 0 until the first layout.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	private int getRowHit(float y) {
		// Only the middle 60% of each square counts as a hit, so a finger passing between dots
		// does not pick up a neighbour. With 100 px squares and no padding, row 0 covers y 20..80
		// and row 1 covers 120..180, so y = 100 returns -1.
		float hitSize = mSquareHeight * 0.6f;
		float offset = getPaddingTop() + (mSquareHeight - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			float hitTop = offset + mSquareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private int getColumnHit(float x) {
		float hitSize = mSquareWidth * 0.6f;
		float offset = getPaddingLeft() + (mSquareWidth - hitSize) / 2f;
		for (int i = 0; i < 3; i++) {
			float hitLeft = offset + mSquareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private Cell checkForNewHit(float x, float y) {
		int row = getRowHit(y);
		int column = getColumnHit(x);
		// A miss on either axis, or a cell already in the pattern, gives null, so each cell is
		// added at most once per gesture.
		if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
			return null;
		}
		return Cell.of(row, column);
	}

	/** Hits the cell under the finger, adding a skipped middle cell first. */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = checkForNewHit(x, y);
		if (cell == null) {
			return null;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// Runs only when neither step is 1. From (0,0) to (0,2), dRow 0 and dColumn 2 give the
			// middle cell (0,1), and (0,0) to (2,2) gives (1,1). A jump such as (0,0) to (2,1) has
			// dColumn 1 and adds nothing extra.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.getRow() + (dRow == 0 ? 0 : dRow / 2);
				int midColumn = last.getColumn() + (dColumn == 0 ? 0 : dColumn / 2);
				if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)
						&& !mPatternDrawLookup[midRow][midColumn]) {
					// The middle cell goes in before the target so the path order follows the
					// finger's route. It fires its own onPatternCellAdded but no haptic feedback.
					addCellToPattern(Cell.of(midRow, midColumn));
				}
			}
		}
		addCellToPattern(cell);
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		return cell;
	}

	private void addCellToPattern(Cell newCell) {
		mPatternDrawLookup[newCell.getRow()][newCell.getColumn()] = true;
		mPattern.add(newCell);
		if (mOnPatternListener != null) {
			// The listener gets a copy, so it may keep or change the list without touching
			// mPattern.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here also means the view does not receive the rest of this gesture.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every new touch starts from an empty pattern. True is returned even on a miss,
				// so the following moves still arrive and can start the pattern on their first
				// hit.
				clearPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
				Cell hit = detectAndAddHit(x, y);
				if (hit != null) {
					mPatternInProgress = true;
					mPatternDisplayMode = DisplayMode.Correct;
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternStart();
					}
				}
				mInProgressX = x;
				mInProgressY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				int size = mPattern.size();
				// Replays the batched historical positions before the current one, so a fast swipe
				// does not skip the cells it crossed between two events.
				for (int i = 0; i < event.getHistorySize() + 1; i++) {
					float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
					float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
					detectAndAddHit(hx, hy);
				}
				// onPatternStart is sent here when the down event missed and this move added the
				// first cell.
				if (!mPatternInProgress && mPattern.size() > size) {
					mPatternInProgress = true;
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternStart();
					}
				}
				mInProgressX = x;
				mInProgressY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A touch that hit no cell ends without any callback.
				if (!mPattern.isEmpty()) {
					mPatternInProgress = false;
					if (mOnPatternListener != null) {
						mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mPatternInProgress = false;
				clearPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The dot radius is 30% of the smaller square side; e.g. 100 px squares give a 30 px ring,
		// a 3.4 px ring stroke (30*0.08+1) and a 10.5 px inner dot.
		float radius = Math.min(mSquareWidth, mSquareHeight) * 0.3f;
		int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_NORMAL;
		// Stealth mode hides the line and the highlighted dots, except in Wrong mode, where they
		// are shown.
		boolean drawPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;

		if (drawPath && !mPattern.isEmpty()) {
			mPathPaint.setColor(activeColor);
			// setAlpha has to follow setColor, which replaces the alpha with the colour's own.
			mPathPaint.setAlpha(160);
			mPathPaint.setStrokeWidth(radius * 0.25f);
			// The shared Path is emptied and rebuilt on every frame from the cell centres, in
			// pattern order.
			mCurrentPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				float cx = getCenterXForColumn(cell.getColumn());
				float cy = getCenterYForRow(cell.getRow());
				if (i == 0) {
					mCurrentPath.moveTo(cx, cy);
				} else {
					mCurrentPath.lineTo(cx, cy);
				}
			}
			if (mPatternInProgress) {
				mCurrentPath.lineTo(mInProgressX, mInProgressY);
			}
			canvas.drawPath(mCurrentPath, mPathPaint);
		}

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = getCenterXForColumn(j);
				float cy = getCenterYForRow(i);
				// Selected dots get the mode colour on both ring and centre; the others get an
				// idle ring and a transparent centre.
				boolean selected = mPatternDrawLookup[i][j] && drawPath;
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(radius * 0.08f + 1);
				mPaint.setColor(selected ? activeColor : COLOR_IDLE);
				canvas.drawCircle(cx, cy, radius, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(selected ? activeColor : Color.TRANSPARENT);
				canvas.drawCircle(cx, cy, radius * 0.35f, mPaint);
			}
		}
	}
}
