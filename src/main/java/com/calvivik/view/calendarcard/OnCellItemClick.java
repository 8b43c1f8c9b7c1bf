package com.calvivik.view.calendarcard;

import android.view.View;

/**
 * Receives the clicked cell and its item after the cell is checked.
 */
public interface OnCellItemClick {
    /**
     * 日期单元格点击事件监听器
     * @param v 被点击的View
     * @param item 被点击的日期单元格
     */
    public abstract void onCellClick(View v, CardGridItem item);
}
