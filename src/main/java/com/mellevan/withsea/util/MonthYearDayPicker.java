/*
 * Wraps three NumberPickers in an AlertDialog. build must run before show or any getter, because
 * it creates the dialog and finds the pickers. The getters read each picker's current value, which
 * holds after the dialog closes.
 */
package com.mellevan.withsea.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.mellevan.withsea.R;

import java.util.Calendar;

/**
 * Dialog picking a date (birthday); build once, then show. Month and day are zero-based
 * (month 0-11, day 0-30), the year runs from 1900 to this year.
 */
public class MonthYearDayPicker {

    /**
     * The oldest year that can be chosen.
     */
    private static final int MIN_YEAR = 1900;

    private Activity activity;
    private AlertDialog dialog;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private NumberPicker dayPicker;

    public MonthYearDayPicker(Activity activity) {
        this.activity = activity;
    }

    public void build(int selectedMonthIndex, int selectedYear, int selectedDayIndex,
                      DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.util_month_year_picker, null);

        monthPicker = (NumberPicker) view.findViewById(R.id.picker_month);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // Values 0-11 are shown as 1-12, so getSelectedMonth returns 0 for January, the same base
        // as Calendar.MONTH.
        monthPicker.setDisplayedValues(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
        monthPicker.setValue(selectedMonthIndex);

        yearPicker = (NumberPicker) view.findViewById(R.id.picker_year);
        yearPicker.setMinValue(MIN_YEAR);
        // The upper bound is fixed when build runs: the year at that moment.
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setValue(selectedYear);

        dayPicker = (NumberPicker) view.findViewById(R.id.picker_day);
        // Labels 1-31 for the values 0-30; e.g. value 14 is shown as 15 and returned as 14.
        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = String.valueOf(i + 1);
        }
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(30);
        dayPicker.setDisplayedValues(days);
        dayPicker.setValue(selectedDayIndex);

        // The listeners go straight to the buttons; a null listener leaves that button only
        // closing the dialog.
        dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.label_confirm, positiveButtonListener)
                .setNegativeButton(R.string.label_cancel, negativeButtonListener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public int getSelectedMonth() {
        return monthPicker.getValue();
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }

    public int getSelectedDay() {
        // Zero-based: add one to get the day of the month.
        return dayPicker.getValue();
    }
}
