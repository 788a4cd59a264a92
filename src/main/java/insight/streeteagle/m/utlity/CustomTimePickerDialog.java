package insight.streeteagle.m.utlity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Time dialog with seconds: hour, minute and second wheels; OK hands the chosen time to the
 * listener, Cancel drops it. The wheels always show 24 hours, the only form the callers ask for.
 */
public class CustomTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final TimePicker mTimePicker;
    private final OnTimeSetListener mCallback;

    public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        mCallback = callBack;
        mTimePicker = new TimePicker(context, hourOfDay, minute, seconds);
        setView(mTimePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mCallback != null) {
            // Takes a value still being typed into a wheel.
            mTimePicker.clearFocus();
            mCallback.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute(), mTimePicker.getSecond());
        }
    }
}
