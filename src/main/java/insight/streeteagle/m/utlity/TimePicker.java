/*
 * Builds three NumberPickers in a centred horizontal row, hour, minute and second from left to
 * right, each starting at the value it is given; the getters read each wheel's current value.
 */
package insight.streeteagle.m.utlity;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Hour (0-23), minute and second wheels side by side, for CustomTimePickerDialog.
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker hourPicker, minutePicker, secondPicker;

    public TimePicker(Context context, int hourOfDay, int minute, int seconds) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourPicker = addPicker(context, 23, hourOfDay);
        minutePicker = addPicker(context, 59, minute);
        secondPicker = addPicker(context, 59, seconds);
    }

    /**
     * Each wheel runs from 0 to max and is added to this layout as it is built, so the order of
     * the calls sets the left-to-right order.
     */
    private NumberPicker addPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 5 shows as 05; Locale.US keeps the digits ASCII.
                return String.format(Locale.US, "%02d", value);
            }
        });
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return picker;
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public int getSecond() {
        return secondPicker.getValue();
    }
}
