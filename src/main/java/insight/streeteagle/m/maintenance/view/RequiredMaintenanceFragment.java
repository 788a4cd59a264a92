/*
 * Shows the required maintenance form and turns its contents into the shared
 * Global.SELECTED_MAINTENANCE_ITEM when the hosting screen calls checkValidationOfView. The form
 * holds a service name, an odometer reading, an operating time, and a date and time for the
 * service. For an existing item (ID other than -1), the name is read-only and the odometer and
 * operating time are filled in rounded to whole numbers. Two calendars back the date and time
 * labels; the picker dialogs and the current-time check box replace them. Validation either uses
 * the current moment or joins the two labels into one string for
 * Global.getNewDateFormatMaintenance.
 */
package insight.streeteagle.m.maintenance.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MaintenanceDTO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RequiredMaintenanceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class RequiredMaintenanceFragment extends Fragment {

    public RequiredMaintenanceFragment() {

    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View view;

    private ImageView timePickerImage, datePickerImage;

    private TextView edtTxtTimePicker, edtTxtDatePicker;

    private EditText  operatingTime;

    private CheckBox currentTimeDateCkbx;

    /**
     * sdfTime output begins with a space and shows a 12-hour clock with AM or PM; Locale.US fixes
     * the digits and the AM/PM text.
     */
    private SimpleDateFormat sdfTime, sdfDate, sdfDateTime;

    /**
     * Holds only the chosen date; only its year, month and day are ever shown.
     */
    private Calendar myCalendar = Calendar.getInstance();

    /**
     * Holds only the chosen time; only its hour and minute are ever shown.
     */
    private Calendar myCalendarTime = Calendar.getInstance();

    private EditText serviceName, odoMeter;

    private DatePickerDialog.OnDateSetListener date;

    private TimePickerDialog.OnTimeSetListener time;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RequiredMaintenanceFragment.
     */

    public static RequiredMaintenanceFragment newInstance(String param1, String param2) {
        RequiredMaintenanceFragment fragment = new RequiredMaintenanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_required_maintenance, container, false);

        timePickerImage = view.findViewById(R.id.time_picker_image);
        datePickerImage = view.findViewById(R.id.date_picker_image);

        edtTxtTimePicker = view.findViewById(R.id.edt_txt_time);

        edtTxtDatePicker = view.findViewById(R.id.edt_txt_date);

        operatingTime = view.findViewById(R.id.edit_operating_time);

        currentTimeDateCkbx = view.findViewById(R.id.check_box_current_date_time);

        serviceName = view.findViewById(R.id.edt_txt_maintenance_service_name);
        odoMeter = view.findViewById(R.id.edt_txt_odometer);

        timePickerImage.setOnClickListener(onClickListener);
        datePickerImage.setOnClickListener(onClickListener);
        currentTimeDateCkbx.setOnClickListener(onClickListener);

        sdfTime = new SimpleDateFormat(" hh:mm a", Locale.US);
        sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        sdfDateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

        // An ID of -1 marks a new entry, which keeps the name editable and leaves the readings
        // empty.
        if (Global.SELECTED_MAINTENANCE_ITEM != null && !Global.SELECTED_MAINTENANCE_ITEM.getID().equalsIgnoreCase("-1")) {
            serviceName.setText(Global.SELECTED_MAINTENANCE_ITEM.getTitle());
            serviceName.setEnabled(false);

            // Each reading is parsed as a double and rounded to the nearest whole number. For
            // example, "1234.6" becomes 1235 and "1234.4" becomes 1234.
            Long latestEot = Math.round(Double.parseDouble(Global.SELECTED_MAINTENANCE_ITEM.getCurrentEOT()));
            Long latestOdo = Math.round(Double.parseDouble(Global.SELECTED_MAINTENANCE_ITEM.getCurrentODO()));

            operatingTime.setText(String.valueOf(latestEot));
            odoMeter.setText(String.valueOf(latestOdo));
        } else {
            serviceName.setEnabled(true);
        }

        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Starting from a fresh calendar keeps the time-picker state separate. monthOfYear
                // is zero-based, just like Calendar.MONTH, so it is set as given.
                myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                edtTxtDatePicker.setText(sdfDate.format(myCalendar.getTime()));
            }
        };

        time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // The time picker gives the hour as 0-23.
                myCalendarTime = Calendar.getInstance();
                // Only the hour and minute are replaced; the day stays today, but only the time
                // part is formatted.
                myCalendarTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendarTime.set(Calendar.MINUTE, minute);
                edtTxtTimePicker.setText(sdfTime.format(myCalendarTime.getTime()));
            }
        };

        // Both labels start from the calendars' current values. On first display that is the
        // moment the fragment was created; after the view is rebuilt, it is the last date and time
        // chosen.
        edtTxtDatePicker.setText(sdfDate.format(myCalendar.getTime()));

        edtTxtTimePicker.setText(sdfTime.format(myCalendarTime.getTime()));

        return view;
    }

    /**
     * Method Check data is filled or not
     */

    public boolean checkValidationOfView() {
        // All three fields must be non-empty. TextUtils.isEmpty only tests for zero length, so
        // text made of spaces counts as filled.
        if (!TextUtils.isEmpty(serviceName.getText()) && !TextUtils.isEmpty(odoMeter.getText()) && !TextUtils.isEmpty(operatingTime.getText())) {
            // A new object is built, and only the fields set below are carried over from the
            // previous item; the rest stay as a new MaintenanceDTO has them.
            MaintenanceDTO currentMaintenanceObject = new MaintenanceDTO();
            currentMaintenanceObject.setTitle(serviceName.getText().toString());
            currentMaintenanceObject.setCurrentODO(odoMeter.getText().toString());
            currentMaintenanceObject.setCurrentEOT(operatingTime.getText().toString());
            currentMaintenanceObject.setInsightID(Global.SELECTED_MAINTENANCE_ITEM.getInsightID());
            currentMaintenanceObject.setID(Global.SELECTED_MAINTENANCE_ITEM.getID());
            currentMaintenanceObject.setIsDTC(Global.SELECTED_MAINTENANCE_ITEM.getIsDTC());
            currentMaintenanceObject.setStatus(Global.SELECTED_MAINTENANCE_ITEM.getStatus());
            // When checked, the entry is flagged latest and stamped with the current moment
            // instead of the picked date and time.
            if (currentTimeDateCkbx.isChecked()) {
                currentMaintenanceObject.setLatest(true);
                currentMaintenanceObject.setGmtTime(Global.getNewDateFormatMaintenance(sdfDateTime.format(new Date().getTime())));
            } else {
                currentMaintenanceObject.setLatest(false);
                currentMaintenanceObject.setGmtTime(Global.getNewDateFormatMaintenance(edtTxtDatePicker.getText().toString()+" "+edtTxtTimePicker.getText().toString()));
            }
            // The shared item is replaced here, which MaintenanceService then serializes; a failed
            // check returns false and leaves it unchanged.
            Global.SELECTED_MAINTENANCE_ITEM = currentMaintenanceObject; 
            return true;
        }
        return false;
    }

    /**
     * View click listener listener
     */

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.time_picker_image:

                    // The dialog opens at the last chosen time, and the final true argument shows
                    // it in 24-hour mode.
                    int hour = myCalendarTime.get(Calendar.HOUR_OF_DAY);
                    int minute = myCalendarTime.get(Calendar.MINUTE);

                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), time, hour, minute, true);//Yes 24 hour time
                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();

                    break;

                case R.id.date_picker_image:
                    try {
                        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                                date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));
                        DatePicker dp = dialog.getDatePicker();

                        // The date is set on the picker a second time, matching the values given
                        // to the dialog.
                        dp.updateDate(myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH));
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.check_box_current_date_time:

                    // Checking the box resets both calendars to now and refreshes both labels;
                    // unchecking leaves the labels as they are.
                    boolean isCheckedDate = ((CheckBox) view).isChecked();

                    if (isCheckedDate) {
                        myCalendarTime = Calendar.getInstance();
                        myCalendar = Calendar.getInstance();
                        edtTxtTimePicker.setText(sdfTime.format(myCalendarTime.getTime()));
                        edtTxtDatePicker.setText(sdfDate.format(myCalendar.getTime()));
                    }
                    break;
            }
        }
    };
}
