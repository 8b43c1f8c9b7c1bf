/*
 * Shows an AlertDialog holding a date picker and a 24-hour time picker, and passes the chosen
 * moment to a TimeSelectListener. Callers set the listener and optionally a preset time with
 * setTime, then call show(), which inflates and narrows the pickers, builds the dialog, and
 * attaches the confirm handler once the dialog is showing. The mYear to mMinute fields are shared:
 * setTime fills them, show copies them into the pickers, confirm overwrites them from the pickers,
 * and the getters read them. A selection is accepted only if isSelectRight finds it more than one
 * minute in the future.
 */
package com.calvivik.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期和时间选择对话框
 */
public class TimePickerDialog{
    private Context mContext;
    private AlertDialog.Builder mAlertDialog;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * Null-checked before each use, on both confirm and cancel.
     */
    private TimeSelectListener timeSelectListener;
    
    /**
     * Month is 0-based, as with Calendar.MONTH, and every field stays 0 until setTime or a confirm
     * assigns it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Non-empty only after setTime receives a non-empty string, and show uses that to decide
     * whether to preset the pickers.
     */
    private String selectTime;

    public TimePickerDialog(Context context) {
        mContext = context;
    }
    
    public TimePickerDialog setOnTimeSelectListener(TimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
        return this;
    }

    /**
     * 获取日期选择器和时间选择器
     */
    private View initDateAndTimePicker() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.picker_layout, null);
        mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);
        mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
        mTimePicker.setIs24HourView(true);
        // Type 0 gives each date column 110 px and type 1 gives each time column 80 px, which lets
        // both pickers fit in one dialog.
        resizePikcer(mDatePicker,0);
        resizePikcer(mTimePicker,1);

        return view;
    }


    private void initDialog(View view) {
        // A null listener here lets the handler attached after show() replace the default, which
        // would close the dialog even when validation fails.
        mAlertDialog.setPositiveButton(R.string.sure, null);
        mAlertDialog.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (timeSelectListener != null) {
                    timeSelectListener.cancel();
                }

                dialog.dismiss();
            }
        });
        mAlertDialog.setView(view);
    }

        /**
     * 获取日期和时间选择框
     */
    public TimePickerDialog show() {
        View view = initDateAndTimePicker();

        mAlertDialog = new AlertDialog.Builder(mContext);
        mAlertDialog.setTitle(mContext.getString(R.string.select_time));
        initDialog(view);

        // Without a prior setTime, the pickers keep the initial values the layout gives them.
        if (!TextUtils.isEmpty(selectTime)) {
            mDatePicker.init(mYear, mMonth, mDay, null);
            mTimePicker.setCurrentHour(mHour);
            mTimePicker.setCurrentMinute(mMinute);
        }

        // The dialog's buttons can only be fetched after show() has created it.
        final AlertDialog dialog = mAlertDialog.show();

        Button mConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDatePickerValue();
                    getTimePickerValue();
                    Calendar calendar = Calendar.getInstance();
                    // This five-argument set leaves seconds and milliseconds at the current time,
                    // so the value is never a whole minute.
                    calendar.set(mYear, mMonth, mDay, mHour, mMinute);
                    // This local shadows the field, so the preset string from setTime is left
                    // unchanged.
                    String selectTime = calendar.getTimeInMillis() + "";

                    // At 10:00:30, choosing 10:01 gives about 10:01:30, which is not later than
                    // the threshold of now plus one minute and is rejected, while choosing 10:02
                    // passes.
                    if (isSelectRight(selectTime)) {
                        if (timeSelectListener != null) {
                            timeSelectListener.confirm(mYear, mMonth, mDay, mHour, mMinute, selectTime);
                            dialog.dismiss();
                        }
                    }
                }
            });

        return this;
    }


    private void resizePikcer(FrameLayout tp,int type) {
        List<NumberPicker> npList = findNumberPicker(tp);
        for (NumberPicker np : npList) {
            resizeNumberPicker(np,type);
        }
    }


    /**
     * Depth-first search: the first nested LinearLayout that yields any picker is returned at
     * once; otherwise the NumberPickers sitting directly in this group are collected. A null group
     * gives an empty list.
     */
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        if (null == viewGroup) {
            return npList;
        }
        View child = null;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            child = viewGroup.getChildAt(i);
            if (child instanceof NumberPicker) {
                npList.add((NumberPicker) child);
            } else if (child instanceof LinearLayout) {
                List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                if (result.size() > 0) {
                    return result;
                }
            }
        }

        return npList;
    }

    private void resizeNumberPicker(NumberPicker np, int type) {
        int width = 0;
        if (type == 0) {
            width = 110;
        } else {
            width = 80;
        }

        // Replaces the picker's existing layout params with a pixel width and content height, and
        // adds 10 px margins on the left and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    /**
     * 设置默认选中时间
     * @param lastSelectTime
     */
    public TimePickerDialog setTime(String lastSelectTime) {
        // A null or empty argument changes nothing. A non-numeric one makes parseLong throw after
        // selectTime has already been stored.
        if (!TextUtils.isEmpty(lastSelectTime)) {
            selectTime = lastSelectTime;
            long selectTimeLong = Long.parseLong(lastSelectTime);
            Calendar calendar = Calendar.getInstance();
            // The instant is split into fields in the device's default time zone.
            calendar.setTimeInMillis(selectTimeLong);

            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
        }

        return this;
    }


    /**
     * Returns the preset or last confirmed value, or 0 if there is neither.
     */
    public int getYear() {
        return mYear;
    }

    public int getDay() {
        return mDay;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getHour() {
        return mHour;
    }

    private void getDatePickerValue() {
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
    }

    private void getTimePickerValue() {
        // Values are unboxed from Integer, and the hour is 0–23 because the picker is in 24-hour
        // view.
        mHour = mTimePicker.getCurrentHour();
        mMinute = mTimePicker.getCurrentMinute();
    }

    /**
     * Static, so it works without a dialog instance; both failure paths show the same message,
     * long for empty input and short for a time too soon.
     */
    public static boolean isSelectRight(String selectTime) {
        if (TextUtils.isEmpty(selectTime)) {
            Toast.makeText(EMobileApplication.mApplication, EMobileApplication.mApplication.getString(R.string.please_retry_point_time), Toast.LENGTH_LONG).show();
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        // Requires at least one minute of lead time, and the comparison below is inclusive, so
        // exactly now plus one minute fails.
        calendar.add(Calendar.MINUTE, 1);
        long currentTime = calendar.getTimeInMillis();
        if (Long.parseLong(selectTime) <= currentTime) {
            Toast.makeText(EMobileApplication.mApplication, EMobileApplication.mApplication.getString(R.string.please_retry_point_time), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

	/**
	 * Month is 0-based and dateTime is the selection in epoch milliseconds as a decimal string.
	 */
	public interface TimeSelectListener {
        public void confirm(int year, int month, int day, int hour, int minute, String dateTime);

        public void cancel();
	}

}
