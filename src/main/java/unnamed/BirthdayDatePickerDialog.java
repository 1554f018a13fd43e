package unnamed;

import android.app.Activity;
import android.app.DatePickerDialog;

/**
 * The birthday picker: a date picker titled 选择生日 that offers no day after today.
 */
public class BirthdayDatePickerDialog extends DatePickerDialog {

    public BirthdayDatePickerDialog(Activity activity, OnDateSetListener listener, int year, int month, int day) {
        super(activity, listener, year, month, day);
        setTitle("选择生日");
        getDatePicker().setMaxDate(System.currentTimeMillis());
    }
}
