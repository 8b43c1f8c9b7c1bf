/*
 * Draws a grid of day cells that is seven columns wide and rows() tall, starting at the day a
 * subclass returns from firstDay, and turns taps into a chosen day. Subclasses supply the first
 * day, the row count and which days belong to the shown period; this class measures, draws,
 * hit-tests and keeps the selection. The selected year, month and day are read both when drawing
 * and when tapping, and setSelectDate redraws. Drawing only reads the stored schedule set, so
 * loadShowHintData has to be called again for the dots to follow changes in the schedule table.
 */
package com.elrolin.calendar.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A grid of days, seven a row (Sunday first): the month and week pages draw their days with it.
 * The chosen day has a filled circle, today a ring, days with schedules a dot, days outside the
 * shown month are grey. A tap chooses the day under the finger.
 */
public abstract class DayGridView extends View {

    /**
     * Receives the tapped day with a 0-based month, after the grid has already selected and
     * redrawn it.
     */
    public interface OnDayClickListener {
        void onDayClick(int year, int month, int day);
    }

    /**
     * The chosen day, with a 0-based month as in Calendar. Until setSelectDate is called all three
     * are 0, and day 0 matches no drawn cell.
     */
    protected int selYear, selMonth, selDay;
    /**
     * yyyyMMdd keys of the shown days that have a schedule. It is empty until loadShowHintData
     * runs.
     */
    private Set<Integer> hints = new HashSet<Integer>();
    private Paint textPaint, circlePaint, hintPaint;
    private GestureDetector detector;
    private OnDayClickListener onDayClickListener;
    private float density;

    public DayGridView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Sizes are given in dp and multiplied by density so they keep their physical size across
        // screen densities.
        textPaint.setTextSize(14 * density);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintPaint.setColor(Color.parseColor("#017afd"));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view.
                // Without it, onSingleTapUp would never arrive.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // dayAt returns null when the view is not laid out yet or the tap lies outside the
                // grid. Such taps are consumed but choose nothing.
                Calendar day = dayAt(e.getX(), e.getY());
                if (day != null) {
                    onTapDay(day);
                }
                return true;
            }
        });
    }

    /** The first day drawn (top left). */
    protected abstract Calendar firstDay();

    /** Number of rows (6 for a month, 1 for a week). */
    protected abstract int rows();

    /** Whether the day belongs to the shown period (others are grey). */
    protected abstract boolean inPeriod(Calendar day);

    /** A tap on a day. */
    protected void onTapDay(Calendar day) {
        // The selection is set before the listener is told, so the listener sees the new selYear,
        // selMonth and selDay.
        setSelectDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        if (onDayClickListener != null) {
            onDayClickListener.onDayClick(selYear, selMonth, selDay);
        }
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setSelectDate(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        selDay = day;
        invalidate();
    }

    public int getSelectYear() {
        return selYear;
    }

    public int getSelectMonth() {
        return selMonth;
    }

    public int getSelectDay() {
        return selDay;
    }

    /**
     * Reads again which shown days have schedules and redraws the dots.
     */
    public void loadShowHintData() {
        Calendar from = firstDay();
        Calendar to = (Calendar) from.clone();
        // The last shown day is the first day plus rows*7-1 days. A six-row month covers 42 days,
        // so 41 are added; a one-row week adds 6.
        to.add(Calendar.DATE, rows() * 7 - 1);
        // The whole set is replaced. A failing or empty query leaves no dots.
        hints = CalendarHints.daysWithSchedule(from, to);
        invalidate();
    }

    private Calendar dayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The column is x divided by the cell width. On a 700 px wide view each cell is 100 px, so
        // x = 250 gives column 2.
        int col = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / (float) rows()));
        // Touches on or past the edge can give column 7 or a negative row, and those match no
        // cell.
        if (col < 0 || col > 6 || row < 0 || row >= rows()) {
            return null;
        }
        // The Calendar returned by firstDay is advanced in place, so firstDay must return a new
        // object on each call.
        Calendar day = firstDay();
        day.add(Calendar.DATE, row * 7 + col);
        return day;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each row asks for 44 dp, and resolveSize lets the parent's limit cut that down.
        int rowHeight = (int) (44 * density);
        setMeasuredDimension(width, resolveSize(rowHeight * rows(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / (float) rows();
        // The circle's diameter is a little under 80% of the smaller cell side, which leaves space
        // between neighbouring circles.
        float radius = Math.min(cellW, cellH) / 2.6f;
        Calendar today = Calendar.getInstance();
        int todayKey = CalendarHints.key(today);
        // One Calendar walks every cell left to right and top to bottom, advanced by one day at
        // the end of each cell.
        Calendar day = firstDay();
        for (int row = 0; row < rows(); row++) {
            for (int col = 0; col < 7; col++) {
                float cx = col * cellW + cellW / 2;
                float cy = row * cellH + cellH / 2;
                int key = CalendarHints.key(day);
                boolean selected = day.get(Calendar.YEAR) == selYear && day.get(Calendar.MONTH) == selMonth
                        && day.get(Calendar.DAY_OF_MONTH) == selDay;
                if (selected) {
                    circlePaint.setStyle(Paint.Style.FILL);
                    circlePaint.setColor(Color.parseColor("#017afd"));
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                } else if (key == todayKey) {
                    circlePaint.setStyle(Paint.Style.STROKE);
                    circlePaint.setStrokeWidth(density);
                    circlePaint.setColor(Color.parseColor("#017afd"));
                    canvas.drawCircle(cx, cy, radius, circlePaint);
                }
                if (selected) {
                    textPaint.setColor(Color.WHITE);
                } else if (inPeriod(day)) {
                    textPaint.setColor(Color.parseColor("#333333"));
                } else {
                    textPaint.setColor(Color.parseColor("#d0d0d0"));
                }
                canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx,
                        cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                if (hints.contains(key)) {
                    // The dot sits under the number. It is white on the chosen day so it shows
                    // against the blue fill.
                    hintPaint.setColor(selected ? Color.WHITE : Color.parseColor("#017afd"));
                    canvas.drawCircle(cx, cy + radius * 0.7f, 2 * density, hintPaint);
                }
                day.add(Calendar.DATE, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. Because onDown returns true, it claims the whole
        // gesture.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
