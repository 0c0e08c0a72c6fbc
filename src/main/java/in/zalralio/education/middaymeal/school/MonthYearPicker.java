package in.zalralio.education.middaymeal.school;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

// A dialog that picks a month and a year, from 2017 (the first year of the reports) to this year
public class MonthYearPicker {
    private static final int MIN_YEAR = 2017;
    private static final String[] MONTHS = Arrays.copyOf(new DateFormatSymbols(Locale.ENGLISH).getMonths(), 12);

    private Activity activity;
    private AlertDialog dialog;
    private NumberPicker monthPicker, yearPicker;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    public void build(DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
        View view = activity.getLayoutInflater().inflate(R.layout.month_year_picker, null);
        Calendar calendar = Calendar.getInstance();

        monthPicker = (NumberPicker) view.findViewById(R.id.month_picker);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTHS);
        monthPicker.setValue(calendar.get(Calendar.MONTH));

        yearPicker = (NumberPicker) view.findViewById(R.id.year_picker);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
        yearPicker.setValue(calendar.get(Calendar.YEAR));

        dialog = new AlertDialog.Builder(activity)
                .setTitle("Select month")
                .setView(view)
                .setPositiveButton("OK", positiveButtonListener)
                .setNegativeButton("Cancel", negativeButtonListener)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public String getSelectedMonthName() {
        return MONTHS[monthPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearPicker.getValue();
    }
}
