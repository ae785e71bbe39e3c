package com.mellevan.withsea.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.mellevan.withsea.R;

import java.util.Calendar;

/**
 * Dialog picking a year and a month; build once, then show. The month is zero-based (0-11) and
 * the choice starts at the current month.
 */
public class MonthYearPicker {

    private static final int MIN_YEAR = 2000;

    private Activity activity;
    private AlertDialog dialog;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    public void build(DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        Calendar cal = Calendar.getInstance();
        View view = activity.getLayoutInflater().inflate(R.layout.util_month_year_picker, null);

        monthPicker = (NumberPicker) view.findViewById(R.id.picker_month);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});
        monthPicker.setValue(cal.get(Calendar.MONTH));

        yearPicker = (NumberPicker) view.findViewById(R.id.picker_year);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(cal.get(Calendar.YEAR));
        yearPicker.setValue(cal.get(Calendar.YEAR));

        view.findViewById(R.id.picker_day).setVisibility(View.GONE);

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
}
