package com.calvivik.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calvivik.view.calendarcard.WeekViewPager;

/**
 * The week strip pinned at the top of the calendar once the month grid has scrolled away. It holds
 * the week pager; its visibility is passed on to the pager's pages so that they are only drawn
 * while the strip shows.
 */
public class TopViewPageLinearlayout extends LinearLayout {

	private WeekViewPager weekPager;

	public TopViewPageLinearlayout(Context context) {
		super(context);
	}

	public TopViewPageLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWeekPager(WeekViewPager weekPager) {
		this.weekPager = weekPager;
		if (weekPager != null) {
			weekPager.setAdapterViewVisable(getVisibility());
		}
	}

	public WeekViewPager getWeekPager() {
		return weekPager;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (weekPager != null) {
			weekPager.setAdapterViewVisable(visibility);
		}
	}
}
