/*
 * Shows one week as seven checkable day cells and keeps one selected day. init inflates the grid
 * and collects the cells. notifyChanges fills them from dateDisplay, starting at the Sunday of its
 * week, and picks the first selection. clickCell moves the selection, pushes the chosen date to
 * CalManager and reports it through the Handler and the click callback. Cards built with a
 * position below 3 hold only an empty View and no cells. setDateDisplay and setFirstShow must come
 * before notifyChanges, since the fill reads both.
 */
package com.calvivik.view.calendarcard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvivik.view.R;
import com.calvivik.view.bean.CalInfo;
import com.calvivik.view.util.CalUtil;
import com.calvivik.view.widget.CalCheckedTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WeekCalendarCard extends RelativeLayout
{
    /**
     * Values sent in Message.arg1 by clickCell: 1 when the clicked day lies after the display
     * month, 0 inside it, -1 before it.
     */
    public static final int Month_Add_Changed = 1;
    public static final int Month_Not_Changed = 0;
    public static final int Month_Pluse_Changed = -1;

    private Handler calHander;
    private LinearLayout cardGrid;
    private CheckableLayout currCheckedCell;
    /**
     * Any date in the week to show; the fill works on a clone and moves that clone back to the
     * week's Sunday.
     */
    private Calendar dateDisplay;
    private CheckableLayout firstDayCell;
    /**
     * Set once a filled cell matches today's date; pageChangedChecked then targets today's weekday
     * instead of the first cell.
     */
    private boolean hasToday;
    /**
     * When true the fill selects the cell for dateDisplay's own weekday; when false it selects the
     * first cell.
     */
    private boolean isFirstShow;
    private int itemLayout = R.layout.card_item_simple;
    private OnCellItemClick mOnCellItemClick;
    private OnItemRender mOnItemRender;
    private OnItemRender mOnItemRenderDefault;
    private boolean should_update_weekcal_manager;
    /**
     * Day cells in grid order, collected by init; after a fill, index 0 is the week's Sunday.
     */
    private ArrayList<CheckableLayout> cells = new ArrayList();
    private int viewViisble = 4;
    private int month_changed = Month_Not_Changed;
    private int position;
    private List<CalInfo> allShedules = new ArrayList(1);

    /**
     * Without a position argument, position stays 0, so init builds only the empty placeholder;
     * the same holds for the two AttributeSet constructors.
     */
    public WeekCalendarCard(Context context) {
        super(context);
        init(context);
    }

    /**
     * position is set before init because init reads it to choose between the placeholder and the
     * full grid.
     */
    public WeekCalendarCard(Context context, int position) {
        super(context);
        this.position = position;
        init(context);
    }

    public WeekCalendarCard(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekCalendarCard(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class still handles the event, but returning false means this card does not
        // claim the touch stream, so the events stay with its parent.
        super.onTouchEvent(event);
        return false;
    }

    private void init(Context context) {
        if (isInEditMode()){
            return;
        }
        
        // Pages below 3 get an empty View and return early, leaving cardGrid null and cells empty,
        // so such a card must not be filled.
        if(position < 3){
            View sview = new View(context);
            addView(sview);
            return;
        }
        
        View view = LayoutInflater.from(context).inflate(R.layout.week_card_view, null,false);
        // Defaults to the current time; setDateDisplay can replace it later.
        if(dateDisplay == null){
            dateDisplay = Calendar.getInstance();
        }
        this.cardGrid = ((LinearLayout)view.findViewById(R.id.cardGrid));
        
        // Walks every row of cardGrid and every child in each row, so the layout decides how many
        // cells exist; the fill and updateHasSchedule read only the first seven.
        for (int i = 0; i < this.cardGrid.getChildCount(); i++)
        {
            LinearLayout row = (LinearLayout) this.cardGrid
                    .getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++)
            {
                CheckableLayout cell = (CheckableLayout) row
                        .getChildAt(j);
                // Cells start disabled and are enabled only when the fill gives them a date.
                cell.setWeekModel(true);
                cell.setEnabled(false);
                cell
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickCell(v);
                            }
                        });
                cells.add(cell);
            }
        }
        addView(view);
        
        // Writes the item's day of month into the cell's first child.
        mOnItemRenderDefault = new OnItemRender() {
            @Override
            public void onRender(CheckableLayout cell,
                    CardGridItem item) {
                TextView txTview = (TextView) cell.getChildAt(0);
                txTview.setText(item.getDayOfMonth().toString());
            }
        };
    }
    
    /**
     * 日期 单击
     * @param view
     */
    private void clickCell(View view) {
        // Clears every check before checking the clicked cell, so at most one cell stays checked.
        for (Iterator iterator = this.cells.iterator(); iterator.hasNext();)
        {
            CheckableLayout cell = (CheckableLayout) iterator.next();
            cell.setChecked(false);
        }
        CheckableLayout currCheckableLayout = (CheckableLayout) view;
        currCheckableLayout.setChecked(true);
        this.currCheckedCell = currCheckableLayout;
        // Pushes the new date to CalManager before the Handler and the click callback see it.
        refreshWeekCal(this.currCheckedCell);
        
        //点击的时候获取点击的日期，然后发消息给主页
        if(calHander != null && currCheckedCell != null && currCheckedCell.getTag() != null && currCheckedCell.getTag() instanceof CardGridItem){
            
            CardGridItem da = (CardGridItem) currCheckedCell.getTag();
            Calendar date = da.getDate();
            
            Message ms = new Message();
            // what 5 marks a day click for the Handler, and obj carries the cell's Calendar.
            ms.what = 5;
            ms.obj = date;
            
            // A cell flagged as neither the current nor the next month is reported as the previous
            // month.
            if(currCheckedCell.isCurrMonth()){//当前月
                ms.arg1 = Month_Not_Changed;
            }else if(currCheckedCell.isNextMonth()){//下一月
                ms.arg1 = Month_Add_Changed;
            }else{//上一月
                ms.arg1 = Month_Pluse_Changed;
            }
            // arg2 is the cell's column, 0 for the first cell of the week.
            ms.arg2 = ((CardGridItem) currCheckedCell.getTag()).getIndex_in_cell();
            
            
            calHander.sendMessage(ms);
        }
        
        // Runs whether or not a Handler is set.
        if (getOnCellItemClick() != null)
            getOnCellItemClick().onCellClick(view,
                    (CardGridItem) view.getTag());
    }
    
    /**
     * 通过页面左右滑动调用，此时需要判断有没有今日，有则定位到当前日期，没的话默认选择第一天
     */
    public void pageChangedChecked(){
        try {
            // Throws when no cell is checked yet; the catch below then leaves the selection as it
            // is.
            CardGridItem tagChecked = (CardGridItem) this.currCheckedCell.getTag();
            
            int currIndex = tagChecked.getIndex_in_cell();//当前点击位置
            
            // The target column is 0 (the first cell) unless this week contains today.
            int todayIndex =0;//需要定位的日期
            
            LinearLayout mlinearLayout = (LinearLayout) this.cardGrid.getChildAt(0);
            
            if(hasToday){//有今日
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday gives 4 - 1
                // = 3, which matches the Sunday-first column order of the fill.
                todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            }
            
            if(currIndex != todayIndex){//当前位置不是需要定位的位置
                // Goes through clickCell, so the move also updates CalManager and notifies the
                // Handler and the listener.
                CheckableLayout currCheckableLayout = (CheckableLayout) mlinearLayout.getChildAt(todayIndex);
                clickCell(currCheckableLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过CheckableLayout获取到日期，通过CalManager发送出去
     * @param checkedCell
     */
    private void refreshWeekCal(CheckableLayout checkedCell)
    {
        // There is nothing to report without a checked cell.
        if (checkedCell == null)
            return;
        Object tag = checkedCell.getTag();
        if ((tag != null) && ((tag instanceof CardGridItem)))
        {
            Calendar calendar = ((CardGridItem)tag).getDate();
            CalManager.getInstance().setCalWeek(calendar);
        }
    }

    /**
     * 更新本周七个单元格的日程标记
     * @return 选中单元格的位置
     */
    public int updateHasSchedule() {
        // Stays 0 when none of the seven cells is checked.
        int result = 0;
        // Reads cells 0 to 6, so it needs a filled card; a placeholder card has no cells.
        for (int ix = 0; ix < 7; ix++)
        {
            CheckableLayout currentItem = this.cells.get(ix);
            if (currentItem == null) {
                continue;
            }

            if (currentItem.getTag() != null
                    && currentItem.getTag() instanceof CardGridItem)
            {
                Calendar dateCal = ((CardGridItem) currentItem.getTag())
                        .getDate();
                CalCheckedTextView ctv = (CalCheckedTextView) currentItem
                        .getChildAt(0);
                // Sets both true and false, so the marks of removed schedules are cleared as well.
                if (CalUtil.hasSchedual(dateCal))
                    ctv.setHasSchedule(true);
                else
                    ctv.setHasSchedule(false);
                ctv.invalidate();
            }
            // If several cells are checked, the last one wins.
            if (currentItem.isChecked())
                result = ix;
        }
        return result;
        
    }

    /**
     * 更新每周七个单元格，页面进来的时候默认显示
     */
    private void updateCells()
    {
        Calendar calendar = Calendar.getInstance();
        if (this.dateDisplay != null) {
            // Works on a clone because upDateCellsWithChecked moves its argument back to Sunday,
            // which would otherwise shift dateDisplay on every refresh.
            calendar = (Calendar)dateDisplay.clone();
        }
        upDateCellsWithChecked(calendar);
    }

    
    /**
     * 每周七个单元格的日期设置，和页面选中一个
     * @param dateDisplay 
     */
    private void upDateCellsWithChecked(Calendar dateDisplay)
    {
        // Days since Sunday: 0 for Sunday up to 6 for Saturday.
        int dayNumberInWeek = dateDisplay.get(Calendar.DAY_OF_WEEK) - 1;//星期
        
        // Year and month are read before the shift, so the cells are compared with the display
        // date's month, not the Sunday's month.
        int currentYear = dateDisplay.get(Calendar.YEAR);//年
        int currentMonth = dateDisplay.get(Calendar.MONTH);//月
        
        // Example: a display date on Wednesday the 10th gives 3 and moves to Sunday the 7th; the
        // cells then show 7 to 13.
        dateDisplay.add(Calendar.DATE, -dayNumberInWeek);
        
        int index = 0;
        int daysOfWeek = 0;
        while (index < 7)
        {
            CheckableLayout cell = this.cells.get(index);
            
            
            // Each cell gets a fresh clone, offset from the Sunday by the cell's index.
            Calendar dCal = (Calendar)dateDisplay.clone();
            dCal.add(Calendar.DATE, daysOfWeek++);
            
            
            int dateMonth = dCal.get(Calendar.MONTH);//月
            int dateYear = dCal.get(Calendar.YEAR);//年
            int daysOfMonth = dCal.get(Calendar.DAY_OF_MONTH);//日
            
            // The tag carries the cell's date and column, which clickCell, updateHasSchedule and
            // pageChangedChecked read back.
            CardGridItem Item = new CardGridItem(daysOfMonth).setEnabled(true).setDate(dCal);
            Item.setIndex_in_cell(index);
            
            cell.setTag(Item);
            cell.setEnabled(true);
            
            // The month flags, the text, the today mark and the schedule mark apply only when the
            // first child is a CalCheckedTextView.
            if (cell.getChildAt(0) != null && cell.getChildAt(0) instanceof CalCheckedTextView) {
                
                // A cell in the display month matches no branch and keeps the flags it already
                // has; a later month or a later year counts as the next month, and an earlier one
                // as the previous month. For example, with a December display date, a January cell
                // of the next year takes the year branch and is marked as the next month.
                if(dateYear == currentYear){//处于同一年
                    
                    if(dateMonth > currentMonth){//下一月
                        cell.setCurrMonth(false);
                        cell.setNextMonth(true);
                    }else if(dateMonth < currentMonth){//上一月
                        cell.setCurrMonth(false);
                        cell.setNextMonth(false);
                    }
                }else if(dateYear > currentYear){//年份后加
                    cell.setCurrMonth(false);
                    cell.setNextMonth(true);
                }else if(dateYear < currentYear){//年份前减
                    cell.setCurrMonth(false);
                    cell.setNextMonth(false);
                }
                
                ((CalCheckedTextView) cell.getChildAt(0)).setText(dCal.get(Calendar.DAY_OF_MONTH) + "");
                
                // Sets hasToday for pageChangedChecked.
                if(isToday(dCal)){
                    hasToday = true;
                    ((CalCheckedTextView) cell.getChildAt(0)).setToday(true);
                }else{
                    ((CalCheckedTextView) cell.getChildAt(0)).setToday(false);
                }
                //当前日是否有日程
                if(CalUtil.hasSchedual(dCal)){
                    ((CalCheckedTextView) cell.getChildAt(0)).setHasSchedule(true);
                }
            }
            
            // On first opening the fill selects the display date's weekday column, such as column
            // 3 for a Wednesday; pages reached by swiping select column 0.
            if(isFirstShow){//表示第一次打开日历，定位到今日
                if(index == dayNumberInWeek){
                    // Clears all cells first, so only the chosen cell ends up checked.
                    Iterator<CheckableLayout> a = cells.iterator();
                    while (a.hasNext() ) {
                        a.next().setChecked(false);
                    }
                    
                    cell.setChecked(true);
                    currCheckedCell = cell;
                }
            }else{//左右滑动产生的，定位到周首日
                if(index == 0){
                    Iterator<CheckableLayout> a = cells.iterator();
                    while (a.hasNext() ) {
                        CheckableLayout cl = a.next();
                        cl.setChecked(false);
                    }
                    
                    cell.setChecked(true);
                    
                    currCheckedCell = cell;
                }
            }

            
            
            ++index;
        }
    }
    
    /**
     * 日历是否是今日                
     * @param day
     * @return
     */
    private boolean isToday(Calendar day)
    {
        // Compares year, month and day of month with the current time and ignores the hour.
        Calendar today = Calendar.getInstance();
        if (today.get(Calendar.YEAR) != day.get(Calendar.YEAR))
          return false;
        if (today.get(Calendar.MONTH) != day.get(Calendar.MONTH))
          return false;
        return today.get(Calendar.DATE) == day.get(Calendar.DATE);
    }

    /**
     * 设置当前日期置为选中状态
     * @param currCell
     */
    private void setCellChecked(CheckableLayout currCell) {
        // Unlike clickCell, this sends no Handler message, and it updates CalManager only when
        // should_update_weekcal_manager is true.
        Iterator<CheckableLayout> a = cells.iterator();
        while (a.hasNext() ) {
            a.next().setChecked(false);
        }
        currCell.setChecked(true);
        this.currCheckedCell = currCell;
        
        CardGridItem da = (CardGridItem) currCell.getTag();
        if(da != null && should_update_weekcal_manager){
            Calendar c = da.getDate();
            CalManager.getInstance().setCalWeek(c);
        }
    }
    
    /**
     * Parses a yyyy-MM-dd string into a Calendar; null or empty text gives the current time.
     */
    public Calendar CalendarSetTime(String time) {
        Calendar myCalendar = Calendar.getInstance(); 
        
        Date d = new Date();
        String dformat="yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(dformat);
        if (time == null || time.equals("")) {//这里如果没有设置时间，就取当前系统时间
            myCalendar.setTime(d);
        }else {  
            // On a parse failure the error is printed and the Calendar keeps the current time it
            // got from getInstance.
            try {
                myCalendar.setTime(sdf.parse(time));
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
        
        return myCalendar;
    }
    
    /**
     * Pushes firstDayCell's date to CalManager only once that cell carries a CardGridItem.
     */
    public void setFirstDayChecked(){
        if(firstDayCell != null){
            Object tag = firstDayCell.getTag();
            if(tag instanceof CardGridItem){//表明已有数据
                CardGridItem da = (CardGridItem) tag;
                Calendar c = da.getDate();
                CalManager.getInstance().setCalWeek(c);
            }
        }
    }
    
    public void setViewViisble(int viewViisble) {
        this.viewViisble = viewViisble;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // Runs only when the size changed and only for a filled card; the placeholder has no
        // cells.
        if (changed && cells.size() > 0  ) {
            // A seventh of the card width becomes every cell's height: 700 px wide gives 100 px.
            int width = (r - l) / 7;
            
            
            Iterator<CheckableLayout> a = cells.iterator();
            while (a.hasNext() ) {
                a.next().getLayoutParams().height = width;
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
    public void setOnItemRender(OnItemRender mOnItemRender) {
        this.mOnItemRender = mOnItemRender;
    }
    public Calendar getDateDisplay() {
        return dateDisplay;
    }
    public void setDateDisplay(Calendar dateDisplay) {
        // A null value falls back to the current time.
        this.dateDisplay = dateDisplay==null?Calendar.getInstance():dateDisplay;
    }
    public OnCellItemClick getOnCellItemClick() {
        return mOnCellItemClick;
    }
    public void setOnCellItemClick(OnCellItemClick mOnCellItemClick) {
        this.mOnCellItemClick = mOnCellItemClick;
    }
    
    public CheckableLayout getCurrCheckedCell() {
        return currCheckedCell;
    }
    public void setCurrCheckedCell(CheckableLayout currCheckedCell) {
        this.currCheckedCell = currCheckedCell;
    }

    public void setCalHander(Handler calHander) {
        this.calHander = calHander;
    }
    public boolean isFirstShow() {
        return isFirstShow;
    }
    public void setFirstShow(boolean isFirstShow) {
        this.isFirstShow = isFirstShow;
    }

    /**
     * Returns month_changed, the value that setMonth_changed stores.
     */
    public int getMonthNotChanged() {
        return month_changed;
    }

    public void setMonth_changed(int month_changed) {
        this.month_changed = month_changed;
    }

    public void setShould_update_weekcal_manager(
            boolean should_update_weekcal_manager) {
        this.should_update_weekcal_manager = should_update_weekcal_manager;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Fills the cells from dateDisplay and picks the selection; call it after setDateDisplay and
     * setFirstShow.
     */
    public void notifyChanges() {
        updateCells();
    }

}
