package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AwakeTimeRange;

import java.util.List;

/**
 * Picks the day and time of a wake-up request within the server's ranges. Each range is one day
 * (sinceToday 0, 1, 2 → 今天, 明天, 后天) with hours from "from" to "to" ("HH:mm"). Confirming
 * reports the day label, hour and minute, each as text ("07", "05").
 */
public class TimeSelectDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    private static final String[] DAYS = {"今天", "明天", "后天"};

    private List<AwakeTimeRange> ranges;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public TimeSelectDialog(Context context, List<AwakeTimeRange> ranges, final DayTimeListener listener) {
        super(context, R.style.Theme_UserDialog);
        this.ranges = ranges;
        setContentView(R.layout.time_select_dialog);
        dayPicker = (NumberPicker) findViewById(R.id.day_picker);
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
        String[] labels = new String[ranges.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = DAYS[Integer.parseInt(ranges.get(i).sinceToday)];
        }
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(labels.length - 1);
        dayPicker.setDisplayedValues(labels);
        dayPicker.setOnValueChangedListener(this);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(TWO_DIGITS);
        hourPicker.setFormatter(TWO_DIGITS);
        onValueChange(dayPicker, 0, 0);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.getDayTimeListener(DAYS[Integer.parseInt(TimeSelectDialog.this.ranges
                                .get(dayPicker.getValue()).sinceToday)],
                        TWO_DIGITS.format(hourPicker.getValue()), TWO_DIGITS.format(minutePicker.getValue()));
            }
        });
    }

    /** Limits the hours to the chosen day's range. */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        AwakeTimeRange range = ranges.get(newVal);
        hourPicker.setMinValue(Integer.parseInt(range.from.split(":")[0]));
        hourPicker.setMaxValue(Integer.parseInt(range.to.split(":")[0]));
    }

    private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return value < 10 ? "0" + value : String.valueOf(value);
        }
    };

    public interface DayTimeListener {
        void getDayTimeListener(String day, String hour, String minute);
    }
}
