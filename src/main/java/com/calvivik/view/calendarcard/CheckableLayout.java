/*
 * A day cell whose checked state is pushed down to its children and into its drawable state.
 * setChecked gives CalCheckedTextView children a setCheckedCell call and every Checkable child a
 * setChecked call, then refreshes drawables so selectors can react to state_checked. The month and
 * week flags only store what callers set and change no drawing here.
 */
package com.calvivik.view.calendarcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.calvivik.view.widget.CalCheckedTextView;

/**
 * A day cell of the calendar cards. Checking it checks its children (a CalCheckedTextView draws
 * the filled circle) and switches the drawable state; it also remembers whether its day lies in the
 * displayed month or in the next one, and whether it sits in a week strip.
 */
public class CheckableLayout extends RelativeLayout implements Checkable {

    /**
     * The one extra state merged into the drawable state while the cell is checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    /**
     * A cell counts as part of the displayed month until a caller says otherwise.
     */
    private boolean currMonth = true;
    private boolean nextMonth;
    private boolean weekModel;

    public CheckableLayout(Context context) {
        super(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning on an unchanged value keeps repeated calls from re-notifying children and
        // refreshing drawables.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The two type tests are independent, so a child that matches both receives both
            // calls.
            if (child instanceof CalCheckedTextView) {
                ((CalCheckedTextView) child).setCheckedCell(checked);
            }
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Going through setChecked keeps the children and the drawable state in step with the
        // flag.
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked; without it
        // the merge would have nowhere to put the state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public boolean isCurrMonth() {
        return currMonth;
    }

    public void setCurrMonth(boolean currMonth) {
        this.currMonth = currMonth;
    }

    public boolean isNextMonth() {
        return nextMonth;
    }

    public void setNextMonth(boolean nextMonth) {
        this.nextMonth = nextMonth;
    }

    public boolean isWeekModel() {
        return weekModel;
    }

    public void setWeekModel(boolean weekModel) {
        this.weekModel = weekModel;
    }
}
