package com.calvivik.view.calendarcard;

import java.util.Calendar;

/**
 * One day cell of a month or week card: the day number, its date and the cell's index in the grid
 * (row = index / 7). Set as the tag of its CheckableLayout.
 */
public class CardGridItem {

    private Integer dayOfMonth;
    private Calendar date;
    private boolean enabled = true;
    private int index_in_cell;

    public CardGridItem(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public CardGridItem setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public Calendar getDate() {
        return date;
    }

    public CardGridItem setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CardGridItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getIndex_in_cell() {
        return index_in_cell;
    }

    public void setIndex_in_cell(int index_in_cell) {
        this.index_in_cell = index_in_cell;
    }
}
