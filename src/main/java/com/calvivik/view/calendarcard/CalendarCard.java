/*
 * Draws one month as a grid of 42 day cells, six rows of seven starting on Sunday, and reports
 * cell clicks. A card built with a position below 3 shows only a loading placeholder and has no
 * grid. notifyChanges dates each cell from dateDisplay, greys the days of neighbouring months,
 * marks today and days with schedules, and picks firstDayCell. A click unchecks every cell, checks
 * the clicked one, moves the shared CalManager to its date, calls the OnCellItemClick listener,
 * stores the row in OrderView.currLine and posts a message to calHander. Clicking a day outside
 * the month also clears the shared scroll flag, which onInterceptTouchEvent then obeys.
 */
package com.calvivik.view.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.widget.CalCheckedTextView;
import com.calvivik.view.widget.OrderView;
import com.lorsalin.event.EventTrack;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CalendarCard extends RelativeLayout {

    private int itemLayout = R.layout.card_item_simple;
    /**
     * Day cells in grid order, row by row, as collected by init; index i sits in row i / 7 and
     * column i % 7.
     */
    private ArrayList<CheckableLayout> cells = new ArrayList<CheckableLayout>();

    //初始化为空数值
    private List<CalInfo> allShedules = new ArrayList<CalInfo>(1);
    /**
     * Any day of the month to draw; updateCells works on a copy and uses the current date when
     * this is null.
     */
    private Calendar dateDisplay;
    private OnItemRender mOnItemRender;
    private OnCellItemClick mOnCellItemClick;
    private OnItemRender mOnItemRenderDefault;
    private LinearLayout cardGrid;
    /**
     * Pager position passed to the constructor; init builds only the placeholder when it is below
     * 3. The other constructors leave it at 0.
     */
    private int position;
    /**
     * Cell that the setFirstDayChecked methods select: today's cell when today lies in the shown
     * month, otherwise the cell of the month's first day. It stays null until updateCells has run.
     */
    private CheckableLayout firstDayCell;
    /**
     * Set true once updateCells finds today inside the shown month.
     */
    private boolean hasToday;
    /**
     * Row of today's cell, from 0 to 5.
     */
    private int todayLine;

    /**
     * Receives the click messages. It must be set before any cell is clicked, because onClick
     * sends to it without a null check.
     */
    private Handler calHander;

    public CalendarCard(Context context) {
        super(context);
        init(context);
    }

    /**
     * While the shared scroll flag is off, every touch is taken away from the children, so cells
     * get no clicks until the flag is turned back on.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!ScrollViewTouchManager.getInstance().isCanScrollTouch()) {
            //交给自身onTouchEvent处理
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    public CalendarCard(Context context, int position) {
        super(context);
        this.position = position;
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor nothing is built.
        if (isInEditMode())
            return;
        if (position < 3) {
            //设置占位符,并居中显示
            View loadView = View.inflate(context, R.layout.cal_loading, null);
            addView(loadView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            return;
        } else {
            // The card_view layout must hold rows whose children are all CheckableLayout, or the
            // casts below fail; updateCells also needs at least 42 of them.
            View v = LayoutInflater.from(context).inflate(R.layout.card_view, null, false);
            if (dateDisplay == null) {
                dateDisplay = Calendar.getInstance();
            }
            cardGrid = (LinearLayout) v.findViewById(R.id.cardGrid);
            for (int i = 0; i < cardGrid.getChildCount(); i++) {
                LinearLayout li = (LinearLayout) cardGrid.getChildAt(i);
                for (int j = 0; j < li.getChildCount(); j++) {
                    CheckableLayout cl = (CheckableLayout) li.getChildAt(j);
                    // Copied into a final local so that each listener can report the row of its
                    // own cell.
                    final int row_number = i;
                    cl.setOnClickListener(new OnClickListener() {
                        // Static description of this onClick method, built once when the listener
                        // class loads and used to create the join point passed to EventTrack.
                        private static JoinPoint.StaticPart onClickStaticPart = null;

                        static {
                            initJoinPoints();
                        }

                        private static void initJoinPoints() {
                            //1.生成切点
                            Factory factory = new Factory("CalendarCard.java", MethodHandles.lookup().lookupClass());
                            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.calvivik.view.calendarcard.CalendarCard$1", "android.view.View", "v", "", "void"), 97);
                        }
                        /**
                         * 触发外围监听
                         */
                        @Override
                        public void onClick(View v) {
                            // The tracking call is in finally, so it runs even when the click
                            // handling throws.
                            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
                            try {
                                Message msg = new Message();
                                // Only one cell is checked at a time, because all cells are
                                // cleared before the clicked one is checked.
                                for (CheckableLayout cell : cells) {
                                    cell.setChecked(false);
                                }
                                // This also moves CalManager's month and week to the clicked date,
                                // which can start a schedule load and re-init the week pager.
                                setCellChecked((CheckableLayout) v);
                                if (getOnCellItemClick() != null) {
                                    getOnCellItemClick().onCellClick(v, (CardGridItem) v.getTag());
                                }
                                //获取当前行
                                OrderView.currLine = row_number;
                                //选择日期不是本月
                                if (!((CheckableLayout) v).isCurrMonth()) {
                                    //当选择了上个月或者下个月的日期时，让ScrollView滚动失效
                                    ScrollViewTouchManager.getInstance().setCanScrollTouch(false);
                                    // This message carries whether the day belongs to the next
                                    // month (obj), its day of month (arg1) and its zero-based
                                    // month (arg2).
                                    msg.what = 6;
                                    msg.obj = ((CheckableLayout) v).isNextMonth();
                                    if (v.getTag() != null || v.getTag() instanceof CardGridItem) {
                                        msg.arg1 = ((CardGridItem) v.getTag()).getDate().get(Calendar.DAY_OF_MONTH);
                                        msg.arg2 = ((CardGridItem) v.getTag()).getDate().get(Calendar.MONTH);
                                    }
                                    calHander.sendMessage(msg);
                                } else {
                                    // This message carries the clicked row, from 0 to 5.
                                    msg.what = 7;
                                    msg.arg1 = row_number;
                                    calHander.sendMessage(msg);
                                }
                            } finally {
                                //埋点统计
                                EventTrack.aspectOf().onClickAspectj(joinPoint);
                            }

                        }
                    });
                    // Cells stay disabled until updateCells gives them a date.
                    cl.setEnabled(false);
                    cells.add(cl);
                }
            }
            addView(v);
        }
        // Default renderer that writes the item's day of month into the cell's first child.
        mOnItemRenderDefault = new OnItemRender() {
            public void onRender(CheckableLayout view, CardGridItem item) {
                ((TextView) view.getChildAt(0)).setText(item.getDayOfMonth()
                        .toString());
            }
        };

    }

    /**
     * update each item with date
     */
    private void updateCells() {
        // Fills all 42 cells starting from the Sunday on or before the 1st of the shown month.
        // Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4 and firstDayDisplay is 3, so the
        // grid starts three days earlier and cell 3 holds day 1. It indexes cells up to 41, so it
        // must not run on a placeholder card.
        Calendar targetCal = null;
        if (dateDisplay != null) {
            targetCal = (Calendar) dateDisplay.clone();
        } else {
            targetCal = Calendar.getInstance();
        }
        int currMonth = targetCal.get(Calendar.MONTH);
        int currYear = targetCal.get(Calendar.YEAR);
        targetCal.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayDisplay = targetCal.get(Calendar.DAY_OF_WEEK) - 1;
        targetCal.add(Calendar.DAY_OF_MONTH, -firstDayDisplay);

        for (int i = 0; i < 42; i++) {
            CheckableLayout cell = cells.get(i);
            // Each cell gets its own clone, so no two items share a Calendar.
            Calendar newCal = (Calendar) targetCal.clone();
            newCal.add(Calendar.DAY_OF_MONTH, i);
            CardGridItem item = new CardGridItem(newCal.get(Calendar.DAY_OF_MONTH)).setEnabled(
                    true).setDate(newCal);
            item.setIndex_in_cell(i);
            cell.setTag(item);
            cell.setEnabled(true);
            if (cell.getChildAt(0) != null) {
                if (cell.getChildAt(0) instanceof CalCheckedTextView) {
                    // Days of other months get the out-of-month color and flags, with nextMonth
                    // true after the shown month and false before it. Within one year the months
                    // are compared; across a year boundary the year decides. Cells of the shown
                    // month keep their flags unchanged.
                    if (currYear == newCal.get(Calendar.YEAR)) {
                        if (newCal.get(Calendar.MONTH) > currMonth) {
                            cell.setCurrMonth(false);
                            cell.setNextMonth(true);
                            ((CalCheckedTextView) cell.getChildAt(0)).setTextColor(Color
                                    .parseColor("#D0D0D0"));
                        } else if (newCal.get(Calendar.MONTH) < currMonth) {
                            cell.setCurrMonth(false);
                            cell.setNextMonth(false);
                            ((CalCheckedTextView) cell.getChildAt(0)).setTextColor(Color
                                    .parseColor("#D0D0D0"));
                        }
                    } else {
                        if (newCal.get(Calendar.YEAR) > currYear) {
                            cell.setCurrMonth(false);
                            cell.setNextMonth(true);
                            ((CalCheckedTextView) cell.getChildAt(0)).setTextColor(Color
                                    .parseColor("#D0D0D0"));
                        } else if (newCal.get(Calendar.YEAR) < currYear) {
                            cell.setCurrMonth(false);
                            cell.setNextMonth(false);
                            ((CalCheckedTextView) cell.getChildAt(0)).setTextColor(Color
                                    .parseColor("#D0D0D0"));
                        }
                    }
                    ((CalCheckedTextView) cell.getChildAt(0)).setText("" + newCal.get(Calendar.DAY_OF_MONTH));
                    // Today is marked only inside the shown month, and its row is i / 7, so cell
                    // 17 gives row 2.
                    if (isToday(newCal) && cell.isCurrMonth()) {
                        ((CalCheckedTextView) cell.getChildAt(0)).setToday(true);
                        hasToday = true;
                        firstDayCell = cell;
                        todayLine = i / 7;
                    } else {
                        ((CalCheckedTextView) cell.getChildAt(0)).setToday(false);
                    }
                    //本月日期有日程时显示标记
                    if (cell.isCurrMonth()) {
                        // The schedule marker is only ever set here, never cleared;
                        // updateHasSchedule recomputes it both ways.
                        if (CalUtil.hasSchedual(newCal)) {
                            ((CalCheckedTextView) cell.getChildAt(0)).setHasSchedule(true);
                        }
                    }

                }
            }

            // When today is not in the shown month, firstDayCell is the cell of the 1st; if
            // today's cell comes later in the grid, it replaces this choice.
            if (i == firstDayDisplay) {
                if (!hasToday) {
                    firstDayCell = cell;
                }
            }
        }

    }

    public void updateHasSchedule() {
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
            }

        };
        // Sets or clears the schedule marker of each cell in the shown month from
        // CalUtil.hasSchedual, then redraws that cell. Cells of other months, and cells without a
        // CardGridItem tag, are skipped.
        for (int i = 0; i < 42; i++) {
            CheckableLayout cell = cells.get(i);
            if (cell == null) {
                continue;
            }
            if (cell.isCurrMonth()) {
                //判断是否存在日程
                if (cell.getTag() == null) {
                    continue;
                }
                if (!(cell.getTag() instanceof CardGridItem)) {
                    continue;
                }
                Calendar selDate = ((CardGridItem) cell.getTag()).getDate();
                CalCheckedTextView ctv = (CalCheckedTextView) cell.getChildAt(0);
                if (CalUtil.hasSchedual(selDate)) {
                    ctv.setHasSchedule(true);
                } else {
                    ctv.setHasSchedule(false);
                }
                ctv.invalidate();
            }
        }
    }

    /**
     * 跨月切换设置选中日期
     *
     * @param month
     * @param day
     */
    public void setCheckFromNextMonth(int month, int day) {
        // A day outside 1 to 32 is rejected before any cell is touched, so the current check stays
        // as it is.
        if (day <= 0 || day > 32) {
            return;
        }
        // month is zero-based, as in Calendar.MONTH. Matching uses only month and day; a 42-day
        // grid spans at most three months, so at most one cell can match. Every cell is unchecked
        // along the way.
        for (int i = 0; i < cells.size(); i++) {
            CheckableLayout cell = cells.get(i);
            cell.setChecked(false);
            if (cell.getTag() == null || !(cell.getTag() instanceof CardGridItem)) {
                continue;
            }
            CardGridItem item = (CardGridItem) cell.getTag();
            int selMonth = item.getDate().get(Calendar.MONTH);
            int selDay = item.getDate().get(Calendar.DAY_OF_MONTH);
            if (selMonth == month && day == selDay) {
                // Checking the cell also moves CalManager to its date, and the matched cell's row
                // becomes OrderView.currLine.
                setCellChecked(cell);
                OrderView.currLine = i / 7;
                if (!hasToday) {
                    continue;
                }
            }
        }
    }

    /**
     * Compares year, month and day with the current date and ignores the time of day.
     */
    private boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) != date.get(Calendar.YEAR)) {
            return false;
        }
        if (today.get(Calendar.MONTH) != date.get(Calendar.MONTH)) {
            return false;
        }
        if (today.get(Calendar.DAY_OF_MONTH) != date.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a size change only, each cell's height is set to a seventh of the card's width so
        // that cells come out square; a card 700 px wide gives cells 100 px high.
        if (changed) {
            if (cells.size() > 0) {
                final int side = (right - left) / 7;
                for (CheckableLayout cell : cells) {
                    ViewGroup.LayoutParams params = cell.getLayoutParams();
                    params.height = side;
                }
            }
        }

    }

    public List<CalInfo> getAllShedules() {
        return allShedules;
    }

    public void setAllShedules(List<CalInfo> allShedules) {
        this.allShedules = allShedules;
    }

    public int getItemLayout() {
        return itemLayout;
    }

    public void setItemLayout(int itemLayout) {
        this.itemLayout = itemLayout;
    }

    public OnItemRender getOnItemRender() {
        return mOnItemRender;
    }

    public void setOnItemRender(OnItemRender onItemRender) {
        this.mOnItemRender = onItemRender;
    }

    public Calendar getDateDisplay() {
        return dateDisplay;
    }

    public void setDateDisplay(Calendar dateDisplay) {
        this.dateDisplay = dateDisplay;
    }

    public OnCellItemClick getOnCellItemClick() {
        return mOnCellItemClick;
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        this.mOnCellItemClick = onCellItemClick;
    }

    public void notifyChanges() {
        updateCells();
    }

    /**
     * Checks the cell and copies its date into CalManager. setMonthCal keeps the item's Calendar
     * object itself, while setCalWeek stores a copy and may start a schedule load. A cell without
     * a CardGridItem tag is checked without touching CalManager.
     */
    private void setCellChecked(CheckableLayout layout) {
        if (layout == null) {
            return;
        }
        layout.setChecked(true);
        Object obj = layout.getTag();
        if (obj == null || !(obj instanceof CardGridItem)) {
            return;
        }
        CardGridItem gi = (CardGridItem) obj;
        CalManager calManager = CalManager.getInstance();
        Calendar cal_tmp = gi.getDate();
        calManager.setMonthCal(cal_tmp);
        calManager.setCalWeek(cal_tmp);
    }

    /**
     * Returns the first checked cell in grid order, or null when no cell is checked.
     */
    public View getCheckedCell() {
        for (CheckableLayout cell : cells) {
            if (cell.isChecked()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Checks the cell whose year, month and day equal the given date, unchecks all others and sets
     * OrderView.currLine to that cell's row. Unlike a click, it leaves CalManager unchanged.
     */
    public void setCheckFromWeek(Calendar toCheckDate) {
        int checkDay = toCheckDate.get(Calendar.DAY_OF_MONTH);
        int checkMonth = toCheckDate.get(Calendar.MONTH);
        int checkYear = toCheckDate.get(Calendar.YEAR);
        for (CheckableLayout cell : cells) {
            cell.setChecked(false);
            if (cell == null) {
                continue;
            }
            if (cell.getTag() == null) {
                continue;
            }
            if (!(cell.getTag() instanceof CardGridItem)) {
                continue;
            }
            Calendar selDate = ((CardGridItem) cell.getTag()).getDate();
            int selYear = selDate.get(Calendar.YEAR);
            int selMonth = selDate.get(Calendar.MONTH);
            int selDay = selDate.get(Calendar.DAY_OF_MONTH);
            if (checkYear == selYear && checkMonth == selMonth && checkDay == selDay) {
                cell.setChecked(true);
                OrderView.currLine = ((CardGridItem) cell.getTag()).getIndex_in_cell() / 7;
            }
        }
    }

    /**
     * Leaves only firstDayCell checked and moves CalManager to its date; does nothing while
     * firstDayCell is null.
     */
    public void setFirstDayChecked() {
        setCellChecked(firstDayCell);
        if (firstDayCell != null) {
            for (CheckableLayout cell : cells) {
                cell.setChecked(false);
            }
            setCellChecked(firstDayCell);
        }
    }

    /**
     * Works like setFirstDayChecked() but first writes the year, a dot and the one-based month
     * into the title, so month 0 is passed to getNumberStr as 1.
     */
    public void setFirstDayChecked(TextView tvTitle) {
        if (tvTitle != null && firstDayCell != null) {
            CalManager calManager = CalManager.getInstance();
            Calendar cal_tmp = ((CardGridItem) firstDayCell.getTag()).getDate();
            tvTitle.setText(cal_tmp.get(Calendar.YEAR) + "."
                    + CalUtil.getNumberStr(cal_tmp.get(Calendar.MONTH) + 1));
        }
        setCellChecked(firstDayCell);
        if (firstDayCell != null) {
            for (CheckableLayout cell : cells) {
                cell.setChecked(false);
            }
            setCellChecked(firstDayCell);
        }
    }

    public void setCalHander(Handler calHander) {
        this.calHander = calHander;
    }

    public boolean isHasToday() {
        return hasToday;
    }

    public void setHasToday(boolean hasToday) {
        this.hasToday = hasToday;
    }

    public int getTodayLine() {
        return todayLine;
    }

    public void setTodayLine(int todayLine) {
        this.todayLine = todayLine;
    }

    /**
     * Clears every check, but only once updateCells has set firstDayCell; before that the cells
     * are left as they are.
     */
    public void setAllUnChecked() {
        if (firstDayCell != null) {
            for (CheckableLayout cell : cells) {
                cell.setChecked(false);
            }
        }
    }
}
