/*
 * Supplies a wheel with one TextView per integer from minValue to maxValue inclusive. Index i
 * shows minValue + i, formatted with format when one is given. A TextView passed back by the wheel
 * is reused; otherwise a new one is built, centred, single-line, 20sp and dark grey, with 8dp
 * vertical padding. The wheel registers DataSetObserver objects, and notifyDataChanged calls each
 * one's onChanged.
 */
package com.calvivik.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for a range of whole numbers, minValue at position 0 up to maxValue, each shown as a
 * centred number (with the optional String.format pattern).
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: min 1 and max 12 give 12 items. Max 3 with min 5 gives -1.
        return maxValue - minValue + 1;
    }

    /**
     * Text of the item at index, or null outside the range.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With min 0 and format "%02d", index 5 gives "05". Without a format, the same index gives
        // "5".
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Any TextView passed back is reused, whatever created it. Any other view is replaced by a
        // new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        // A blank item styled like the numbers, so it has the same height as a number row.
        view.setText("");
        return view;
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setTextColor(Color.parseColor("#333333"));
        // Converts dp to px by density and truncates, so 8dp at density 1.5 gives 12px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setLines(1);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * Tells the wheels showing this adapter that the items changed.
     */
    public void notifyDataChanged() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }
}
