/*
 * Lists camera clips for the vehicles or workers of one category and lets the user request a new
 * clip or snapshot. A category chosen in the parent spinner fills the child spinner with "ALL"
 * plus the showing, camera-equipped entries. A child selection starts getLiveClipTask, which
 * fetches clips over SOAP into Global.clipDTOList and shows them through a new ClipAdapter. The
 * filter dialog narrows a working copy and records the chosen labels so each later refresh
 * reapplies them. The request dialog builds a pipe-delimited command that AsyncTaskSetClip sends,
 * refreshing the list on success, while onResume clears all filter state.
 */
package insight.streeteagle.m.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapterForWorkStatus;
import insight.streeteagle.m.adapters.CustomSpinnerStringsAdapter;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.ClipDTO;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.utlity.CustomTimePickerDialog;
import insight.streeteagle.m.utlity.TimePicker;
import insight.streeteagle.m.webservice.WebService;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.serialization.SoapObject;

public class Clip_Fragment extends Fragment {

    /**
     * Hosting activity, cast in onCreateView and used as the Context for every dialog and adapter;
     * it is null until onCreateView runs. initView also casts it to DrawerActivity.
     */
    private AppCompatActivity me;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * clipProcessDialog covers a clip request in AsyncTaskSetClip. progressDialog covers a list
     * fetch; callClipWebService shows it and getLiveClipTask dismisses it.
     */
    private ProgressDialog clipProcessDialog, progressDialog;
    /**
     * Title view owned by the DrawerActivity, borrowed so the screen heading reads as the clip
     * label.
     */
    private TextView clipTitle;

    private FloatingActionButton addClipAction;
    /**
     * Kept as a field so AsyncTaskSetClip can close the request dialog once the server answers
     * SUCCESS.
     */
    private Dialog snapShotDialog;


    private AppCompatSpinner parentVehSpinner, childVehicleSpinner;
    private CustomSpinnerStringsAdapter customParentSpinnerAdapter;
    private CustomChildSpinnerAdapterForWorkStatus customChildSpinnerAdapter;
    /**
     * childSpinnerList holds a placeholder named Global.ALL at index 0, followed by mapOList, so
     * spinner position i maps to index i here. mapOList holds the showing, camera-equipped objects
     * of the selected category.
     */
    private ArrayList<MapObjectVehicle> childSpinnerList, mapOList;
    private RecyclerView clipRecyclerView;
    /**
     * Both items are taken by index from the menu in onCreateOptionsMenu, not by id.
     */
    private MenuItem searchItem, refreshItem;
    private ClipAdapter clipAdapter;


    /**
     * Filter dialog spinners, looked up again each time showFilterDialog opens; the listeners
     * below read them, so they are only valid while a filter dialog has been built.
     */
    private Spinner clipType, clipStatus, sortClip;


    private String mParam1;
    private String mParam2;
    /**
     * Zero means the sort listener has not yet copied Global.clipDTOList into clipDTOArrayList
     * since the last onResume; it becomes 1 after that first copy.
     */
    private int count = 0;


    /**
     * Spinner positions remembered between filter dialog openings. Zero is the default for each,
     * so only nonzero values are restored, and onResume sets all three back to zero.
     */
    private int globalClipTypeSpinner, globalClipStatusSpinner, globalClipSortOrderSpinner;


    /**
     * Working list for the filter dialog. The type and sort listeners refill or reorder it, and
     * Apply narrows it by status in place before showing it.
     */
    ArrayList<ClipDTO> clipDTOArrayList = new ArrayList<>();

    /**
     * Labels picked at the last Apply. getLiveClipTask.onPostExecute reapplies them after every
     * fetch, and an empty value means no filter.
     */
    private String CLIP_STATUS = "", CLIP_TYPE = "";

    /**
     * Assigned inside showClipDialog after the date field's click listener is created but before
     * the dialog is shown, so by the time a click reads it the listener points at the current
     * dialog's date text.
     */
    DatePickerDialog.OnDateSetListener date;
    TimePickerDialog.OnTimeSetListener time;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Clip_Fragment.
     */
    public static Clip_Fragment newInstance(String param1, String param2) {
        Clip_Fragment fragment = new Clip_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments bundle is restored with the fragment, so onCreate can read both values
        // back after recreation.
        fragment.setArguments(args);
        return fragment;
    }

    public Clip_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Copies the factory arguments into fields, then appends a lifecycle entry to the
        // application log file.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        ApplicationLogs.appendLogInFile(Clip_Fragment.class.toString(), "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_clip_layout, container, false);
        // The host must be an AppCompatActivity; initView goes further and needs a DrawerActivity,
        // or the cast throws ClassCastException.
        me = (AppCompatActivity) getActivity();
        // Without this the fragment never receives onCreateOptionsMenu, so the refresh and filter
        // items would not be wired.
        setHasOptionsMenu(true);


        // Built before initView because callClipWebService shows it without a null check, and a
        // spinner selection can reach that method once the listeners are attached.
        progressDialog = new ProgressDialog(me);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getString(R.string.fetch_clips));

        initView(view);


        return view;
    }


    /**
     * Takes over the DrawerActivity's title, hides its map controls, wires the add button and list
     * scrolling, and fills the parent spinner whose selection drives the rest of the screen.
     */
    private void initView(View view) {
        clipTitle = ((DrawerActivity) me).history_title;
        clipTitle.setVisibility(View.VISIBLE);
        clipTitle.setText(getString(R.string.clip_label));


        parentVehSpinner = view.findViewById(R.id.spinner_nav_available_obj_clip);
        childVehicleSpinner = view.findViewById(R.id.spinner_nav_clip);
        clipRecyclerView = view.findViewById(R.id.clip_recycler_view);


        addClipAction = view.findViewById(R.id.add_clip_action);

        // The floating button opens the clip or snapshot request dialog.
        addClipAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClipDialog();
            }
        });

        // Hides the floating button while content scrolls toward the end and shows it again on
        // upward scrolling or when scrolling stops; the dragging and settling states only print to
        // the console.
        clipRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        addClipAction.show();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Positive dy means the list moved toward its end; the visibility checks keep hide
                // and show from being called again when the button is already in that state.
                if (dy > 0 && addClipAction.getVisibility() == View.VISIBLE) {
                    addClipAction.hide();
                } else if (dy < 0 && addClipAction.getVisibility() != View.VISIBLE) {
                    addClipAction.show();
                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(me);
        clipRecyclerView.setLayoutManager(linearLayoutManager);

        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        // The spinner labels come from Global.getAvlNameSpinnerListWithVehWorker applied to
        // Global.avlCustomObjectList; parentSpinnerListener calls the same method again and
        // indexes it by position, so both must return the same order.
        customParentSpinnerAdapter = new CustomSpinnerStringsAdapter((Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList)), me);
        parentVehSpinner.setAdapter(customParentSpinnerAdapter);

        // Preselects the entry whose text equals Global.GLOBAL_SELECTED_ITEM.getCurrentIcon(),
        // ignoring case. If several match, the last one wins. With no match, or no selected item
        // or icon, the spinner keeps its default position. The name list is rebuilt on every
        // iteration.
        for (int i = 0; i < Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).size(); i++) {
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                    if (Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                        parentVehSpinner.setSelection(i);
                    }
                }
            }
        }

        parentVehSpinner.setOnItemSelectedListener(parentSpinnerListener);
        customParentSpinnerAdapter.notifyDataSetChanged();

    }


    /**
     * Locale.US fixes digits and AM/PM markers. sdfDate and sdfTime fill the two dialog fields,
     * and their patterns joined by one space equal the sdfDateTime pattern, which parses the
     * combined text on submit.
     */
    SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    SimpleDateFormat sdfDateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    /**
     * Command built when the request dialog is submitted and read by
     * AsyncTaskSetClip.doInBackground.
     */
    private String CLIP_CHANGED = "";
    public LinearLayoutManager linearLayoutManager;

    /**
     * Builds and shows the request dialog. myCalendar is only read, so the date picker always
     * opens on the current date and the chosen date lives only in the date field's text.
     * myCalendarTime is updated by the time picker, so reopening it starts from the last chosen
     * time.
     */
    private void showClipDialog() {

        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendarTime = Calendar.getInstance();


        snapShotDialog = new Dialog(me, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        snapShotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        snapShotDialog.setContentView(R.layout.clip_setting_dialog);

        TextView txtCancel = snapShotDialog.findViewById(R.id.setting_clip_cancel);
        TextView txtSubmit = snapShotDialog.findViewById(R.id.setting_clip_submit);
        final LinearLayout durationContainer = snapShotDialog.findViewById(R.id.duration_container);
        final RadioGroup radioGroup = snapShotDialog.findViewById(R.id.radio_group);
        final TextView edtTxtDatePicker = snapShotDialog.findViewById(R.id.txt_date);
        final TextView edtTxtTimePicker = snapShotDialog.findViewById(R.id.txt_time);
        final Spinner snapShotIntervalSpinner = snapShotDialog.findViewById(R.id.spinner_duration);
        final Spinner vehicleSpinner = snapShotDialog.findViewById(R.id.clip_vehicle_spinner);


        // Collects camera vehicles that have a name into two parallel lists, so a position in
        // vehNameList, which is the spinner position, is also the index of that vehicle in
        // vehicleListHasCamera.
        ArrayList<MapObjectVehicle> vehicleObjects = Global.mapObjVehicleHashMap.get(Global.VEHICLE.toLowerCase());
        ArrayList<String> vehNameList = new ArrayList<>();
        final ArrayList<MapObjectVehicle> vehicleListHasCamera = new ArrayList<>();


        for (int i = 0; i < vehicleObjects.size(); i++) {
            if (vehicleObjects.get(i).isHasCamera()) {
                if (vehicleObjects.get(i).getName() != null) {
                    vehNameList.add(vehicleObjects.get(i).getName());
                    vehicleListHasCamera.add(vehicleObjects.get(i));
                }
            }
        }


        // Restores the last clip-or-snapshot choice and the duration position; without a saved
        // value the dialog starts in snapshot mode at position 0.
        boolean CLIP_OPTION = Global.mApplication.myPrefs().getBoolean("CLIP_OPTION", false);
        int CLIP_DURATION = Global.mApplication.myPrefs().getInt("CLIP_DURATION", 0);

        if (CLIP_OPTION) {
            durationContainer.setVisibility(View.VISIBLE);
            radioGroup.check(R.id.radio_clip_option);
        } else {
            durationContainer.setVisibility(View.GONE);
            radioGroup.check(R.id.radio_snapshot_option);
        }


        // With no named camera vehicle the spinner gets no adapter, and submit then finds no
        // selected position.
        if (vehNameList.size() > 0) {
            ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(me, R.layout.spinner_item, vehNameList);
            vehicleAdapter.setDropDownViewResource(R.layout.spinner_item);
            vehicleSpinner.setAdapter(vehicleAdapter);
        }

        // Durations are sent as these literal strings, while CLIP_DURATION stores only the
        // position; a stored 2 selects "30".
        String[] time = new String[]{
                "10", "20", "30", "40", "50", "60",
        };

        ArrayAdapter<String> snapShotAdapter = new ArrayAdapter<String>(me, R.layout.spinner_item, time);
        snapShotAdapter.setDropDownViewResource(R.layout.spinner_item);
        snapShotIntervalSpinner.setAdapter(snapShotAdapter);
        snapShotIntervalSpinner.setSelection(CLIP_DURATION);

        // Saves the chosen duration position at once, so the next dialog opens on it.
        snapShotIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences mPrefs = me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putInt("CLIP_DURATION", i).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Clip mode shows the duration row and snapshot mode hides it, and each change is saved as
        // CLIP_OPTION for the next dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radio_clip_option) {
                    durationContainer.setVisibility(View.VISIBLE);
                    setClipPreference(true);
                } else {
                    durationContainer.setVisibility(View.GONE);
                    setClipPreference(false);
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snapShotDialog != null) {
                    snapShotDialog.dismiss();
                }
            }
        });


        // date here is the field listener, since the local Date below is declared later.
        // updateDate moves the picker to myCalendar, and setMaxDate with the current time stops
        // dates after today from being picked.
        edtTxtDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dateNow = new DatePickerDialog(
                        me,
                        date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                Date date = new Date();
                dateNow.getDatePicker().updateDate(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DATE));
                dateNow.getDatePicker().setMaxDate(date.getTime());                //no future dates
                dateNow.show();
            }
        });

        // The custom picker reports seconds as well, which myCalendarTime stores so the field can
        // show the full hh:mm:ss a form that sdfDateTime expects.
        edtTxtTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTimePickerDialog timeDialog = new CustomTimePickerDialog(me, new CustomTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
                        myCalendarTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        myCalendarTime.set(Calendar.MINUTE, minute);
                        myCalendarTime.set(Calendar.SECOND, seconds);
                        edtTxtTimePicker.setText(sdfTime.format(myCalendarTime.getTime()));

                    }
                }, myCalendarTime.get(Calendar.HOUR_OF_DAY), myCalendarTime.get(Calendar.MINUTE), myCalendarTime.get(Calendar.SECOND), true);
                timeDialog.show();
            }
        });


        // Both fields start at the current date and time, so submitting without touching the
        // pickers requests the current moment.
        edtTxtDatePicker.setText(sdfDate.format(myCalendar.getTime()));
        edtTxtTimePicker.setText(sdfTime.format(myCalendarTime.getTime()));


        // Reassigned on each showClipDialog call so it writes into the date field of the dialog
        // now open; it formats a fresh Calendar and does not update myCalendar.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                edtTxtDatePicker.setText(sdfDate.format(myCalendar.getTime()));
            }
        };

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Position in vehNameList, which indexes vehicleListHasCamera directly; the check
                // below covers the case where no adapter was set.
                int selectedVehicle = vehicleSpinner.getSelectedItemPosition();
                // With no camera vehicle the spinner has no adapter and no position.
                if (selectedVehicle < 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                    builder.setTitle(getString(R.string.title_info));
                    builder.setMessage(getString(R.string.select_vehicle));
                    builder.setPositiveButton(R.string.ok, null);
                    builder.show();
                    return;
                }
                // A snapshot is sent with duration "0"; clip mode sends the selected seconds
                // string, such as "30".
                String clipDuration = "0";
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio_clip_option) {
                    clipDuration = snapShotIntervalSpinner.getSelectedItem().toString();
                } else {
                    clipDuration = "0";
                }

                MapObjectVehicle mapObjectVehicle = vehicleListHasCamera.get(selectedVehicle);

                // The two field texts joined by a space must match the sdfDateTime layout exactly
                // to parse.
                Date date = null;
                String dateTime = edtTxtDatePicker.getText().toString() + " " + edtTxtTimePicker.getText().toString();
                try {
                    date = sdfDateTime.parse(dateTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Setting the Calendar's zone does not move the instant; paddedFormat does the UTC
                // conversion. Example: 02:00:00 PM local in a zone two hours ahead of UTC is sent
                // as 12:00:00 PM.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date utcDate = cal.getTime();

                SimpleDateFormat paddedFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                paddedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String utcDateStr = paddedFormat.format(utcDate);
                // ACTION|CLIP|version|customerId|username|vehicleId|UTC timestamp|duration
                CLIP_CHANGED = "ACTION|CLIP|1|" + Global.userInfo.getCustomerID() + "|" + Global.userInfo.getUsername() + "|" + mapObjectVehicle.getID() + "|" + utcDateStr + "|" + clipDuration;
                // The task reads the field just set, so CLIP_CHANGED must be assigned before
                // execute.
                new AsyncTaskSetClip().execute();

            }
        });

        // Back and outside taps do not close the dialog; only Cancel or a SUCCESS reply from
        // AsyncTaskSetClip dismisses it.
        snapShotDialog.setCancelable(false);
        snapShotDialog.show();
    }


    /**
     * Writes with commit, which saves synchronously, so the next showClipDialog sees the new mode.
     */
    private void setClipPreference(boolean status) {

        SharedPreferences mPrefs = me.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean("CLIP_OPTION", status).commit();
    }


    private class AsyncTaskSetClip extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            // The progress dialog is created per request and dismissed in onPostExecute whatever
            // the reply.
            clipProcessDialog = new ProgressDialog(me);
            clipProcessDialog.setMessage(getString(R.string.please_wait));
            clipProcessDialog.show();
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            // setExtra is called right before InvokeMethod on the same background thread, passing
            // the command built on submit.
            WebService.setExtra(CLIP_CHANGED);
            SoapObject ret = WebService.InvokeMethod("setGenericMethod");
            // ksoap2 prints an empty SoapObject as "anyType{}", so that reply and a null one leave
            // result empty, which onPostExecute reports as an error.
            if (ret != null && !ret.toString().equalsIgnoreCase("anyType{}"))
                result = ret.getProperty("setGenericMethodResult").toString();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (clipProcessDialog != null) {
                clipProcessDialog.dismiss();
            }
            if (!TextUtils.isEmpty(result)) {
                // A non-empty reply must contain a '|' because message[1] is read before the
                // SUCCESS check; the text after the first '|' is the message shown to the user.
                String message[] = result.split("[\\|]");
                String info = message[1];
                // Only a reply starting with SUCCESS closes the request dialog and shows the
                // server message; any other non-empty reply leaves the dialog open and shows
                // nothing.
                if (result.startsWith("SUCCESS")) {
                    if (snapShotDialog != null) {
                        snapShotDialog.dismiss();
                    }

                    // Global.drawerAct serves as the alert context; pressing OK refetches the list
                    // so the new request appears.
                    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(Global.drawerAct);
                    helpBuilder.setTitle(getString(R.string.title_info));
                    helpBuilder.setMessage(info);
                    helpBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            //to refresh data
                            callClipWebService();
                        }
                    });
                    helpBuilder.show();
                }
            } else {
                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(Global.drawerAct);
                helpBuilder.setMessage(R.string.error);
                helpBuilder.setPositiveButton("OK", null);
                helpBuilder.show();
            }
        }
    }


    /**
     * Maps the selected position to its category name in lower case, stores it in
     * currentSpinnerItemName for getLiveClipTask, and rebuilds the child spinner. Example: a
     * category with three objects of which two are showing and have cameras gives the child
     * entries "ALL", first, second at positions 0, 1, 2.
     */
    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            if (Global.mapObjVehicleHashMap != null) {
                // Indexes a freshly rebuilt name list by the spinner position, so that list must
                // still match the one used to build the parent adapter.
                String currentItem = Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).get(i).toString().toLowerCase();
                currentSpinnerItemName = currentItem;
                ArrayList<MapObjectVehicle> vehicleObjects = Global.mapObjVehicleHashMap.get(currentItem);
                mapOList = new ArrayList<>();

                if (vehicleObjects != null) {
                    if (vehicleObjects.size() > 0) {
                        for (MapObjectVehicle vehicleObject :
                                vehicleObjects) {

                            if (vehicleObject.isShowing()) {
                                if (vehicleObject.isHasCamera()) {
                                    mapOList.add(vehicleObject);
                                }
                            }
                        }
                    }
                }

                // A new list, adapter and listener are created on every parent selection, so
                // earlier child positions are not kept.
                childSpinnerList = new ArrayList<>();

                MapObjectVehicle vo = new MapObjectVehicle();
                vo.setName(Global.ALL);
                childSpinnerList.add(0, vo);
                childSpinnerList.addAll(mapOList);
                customChildSpinnerAdapter = new CustomChildSpinnerAdapterForWorkStatus(me, childSpinnerList);
                childVehicleSpinner.setAdapter(customChildSpinnerAdapter);
                childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);
                customChildSpinnerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Lower-case category name from the parent spinner; getLiveClipTask uses it to pick the query
     * and to decide whether to match clips by vehicle ID or driver ID.
     */
    String currentSpinnerItemName = "";

    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // Position 0 is the "ALL" placeholder. Other positions map one to one into
            // childSpinnerList.
            if (i == 0) {
                // Choosing "ALL" leaves Global.GLOBAL_SELECTED_ITEM as it was and only sets the
                // flag.
                Global.IsAllSelected = true;
            } else {
                // Choosing a specific entry records it and its icon in Global; the fetch below
                // still matches clips against every entry in childSpinnerList.
                Global.IsAllSelected = false;
                Global.GLOBAL_SELECTED_ITEM = childSpinnerList.get(i);
                Global.CURRENT_SELECTED_ITEM = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();

            }
            // Every child selection, "ALL" included, triggers a full refetch.
            callClipWebService();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Runs on the UI thread: shows the progress dialog and then starts a new fetch, which
     * dismisses it when done.
     */
    private void callClipWebService() {
        progressDialog.show();
        new getLiveClipTask().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // drawer_menu is inflated only if nothing has filled the menu yet. The code then expects
        // the search item at index 0 and the refresh item at index 1, and any exception here is
        // only printed.
        try {
            if (menu.size() == 0) {
                inflater.inflate(R.menu.drawer_menu, menu);
            }

            refreshItem = menu.getItem(1);
            searchItem = menu.getItem(0);
            if (me != null) {
                refreshItem.setVisible(true);
                refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            callClipWebService();
                        } catch (Exception e) {
                            // A failed refresh rebuilds the options menu instead of reporting an
                            // error.
                            me.invalidateOptionsMenu();
                        }
                        return true;
                    }
                });

                // The search item opens the filter dialog rather than a text search.
                searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        showFilterDialog(me);
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Whichever branch runs, clipDTOArrayList starts as a fresh copy of Global.clipDTOList, so
     * earlier type or status filtering is dropped. Position 0 ("ALL") keeps everything; any other
     * position keeps clips whose type equals the selected label, ignoring case.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListenerType = new AdapterView.OnItemSelectedListener() {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            String type = clipType.getSelectedItem().toString();


            if (globalClipTypeSpinner != position) {
                clipDTOArrayList = new ArrayList<>();
                clipDTOArrayList.addAll(Global.clipDTOList);
            }
            if (globalClipTypeSpinner == position) {
                clipDTOArrayList = new ArrayList<>();
                clipDTOArrayList.addAll(Global.clipDTOList);
            }
            if (position == 0) {
                clipDTOArrayList = new ArrayList<>();
                clipDTOArrayList.addAll(Global.clipDTOList);
            } else {

                ArrayList<ClipDTO> filterTypeList = new ArrayList<>();
                for (ClipDTO cdto : clipDTOArrayList
                ) {
                    if (cdto.getClipType().equalsIgnoreCase(type)) {
                        filterTypeList.add(cdto);
                    }
                }

                clipDTOArrayList.clear();
                clipDTOArrayList.addAll(filterTypeList);
            }

            // Stored so the next filter dialog can restore this type position.
            globalClipTypeSpinner = position;


            // Reapplying the saved status and sort positions after the list is rebuilt lets the
            // sort listener re-sort the new list; the status spinner has no listener, so its
            // position only matters at Apply.
            if (globalClipStatusSpinner != 0)
                clipStatus.setSelection(globalClipStatusSpinner);

            if (globalClipSortOrderSpinner != 0)
                sortClip.setSelection(globalClipSortOrderSpinner);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };


    /**
     * The first call after onResume seeds clipDTOArrayList from Global.clipDTOList; later calls
     * sort whatever the list holds, including a type-filtered copy. Position 0 ("Newest first")
     * sorts in reverse of getEventDT's natural order, and position 1 sorts in that order.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListenerSort = new AdapterView.OnItemSelectedListener() {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (count == 0) {
                clipDTOArrayList = new ArrayList<>();
                clipDTOArrayList.addAll(Global.clipDTOList);
                count = 1;

            }
            if (position == 0) {
                Collections.sort(clipDTOArrayList, Collections.reverseOrder(new Comparator<ClipDTO>() {
                    public int compare(ClipDTO m1, ClipDTO m2) {
                        return m1.getEventDT().compareTo(m2.getEventDT());
                    }
                }));
            } else {

                Collections.sort(clipDTOArrayList, new Comparator<ClipDTO>() {
                    public int compare(ClipDTO m1, ClipDTO m2) {
                        return m1.getEventDT().compareTo(m2.getEventDT());
                    }
                });
            }

            globalClipSortOrderSpinner = position;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Builds a new filter dialog each time, with types drawn from the clips now in
     * Global.clipDTOList. The status labels must stay in this order because Apply switches on
     * positions 1 to 3, and getClipStatus maps the labels by text.
     */
    public void showFilterDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.clips_filter_dialog);
        dialog.setCancelable(false);

        Button btnApply = dialog.findViewById(R.id.apply_filter_btn);

        clipType = dialog.findViewById(R.id.clip_type_spinner);
        clipStatus = dialog.findViewById(R.id.clip_status_spinner);
        sortClip = dialog.findViewById(R.id.sort_clips);

        //Set adapter to spinners
        ArrayAdapter<String> typeDataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, callAllTypeOfClip((Global.clipDTOList)));
        // The type list is "ALL" followed by the sorted distinct types from callAllTypeOfClip.
        typeDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        clipType.setAdapter(typeDataAdapter);
        String[] status = new String[]{
                "ALL", "Ready to view", "Requested", "Other"
        };

        ArrayAdapter<String> statusDataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, status);
        statusDataAdapter.setDropDownViewResource(R.layout.spinner_item);
        clipStatus.setAdapter(statusDataAdapter);
        // Position 0 means newest first and 1 oldest first, matching the sort listener.
        String sortType[] = new String[]{
                "Newest first", "Oldest first"
        };

        ArrayAdapter<String> sortClipAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, sortType);
        sortClipAdapter.setDropDownViewResource(R.layout.spinner_item);
        sortClip.setAdapter(sortClipAdapter);


        clipType.setOnItemSelectedListener(onItemSelectedListenerType);
        // Restoring a nonzero type position fires the type listener, which rebuilds the working
        // list and reapplies the saved status and sort positions.
        if (globalClipTypeSpinner != 0)
            clipType.setSelection(globalClipTypeSpinner);

        sortClip.setOnItemSelectedListener(onItemSelectedListenerSort);

        // Records the chosen labels for later refreshes, narrows clipDTOArrayList by status in
        // place, and shows it. The click already arrives on the UI thread, so the runnable runs at
        // once.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CLIP_STATUS = clipStatus.getSelectedItem().toString();
                        CLIP_TYPE = clipType.getSelectedItem().toString();
                        globalClipStatusSpinner = clipStatus.getSelectedItemPosition();

                        // Position 1 keeps VIDEO_UPLOADED, 2 keeps VIDEO_REQUESTED, 3 keeps every
                        // other status, and 0 ("ALL") leaves the list as it is.
                        switch (globalClipStatusSpinner) {
                            case 1://ready to view
                                ArrayList<ClipDTO> readyToViewTemp = new ArrayList<>();

                                for (ClipDTO cdto : clipDTOArrayList
                                ) {
                                    if (cdto.getClipStatus().equalsIgnoreCase("VIDEO_UPLOADED")) {
                                        readyToViewTemp.add(cdto);
                                    }
                                }

                                clipDTOArrayList.clear();
                                clipDTOArrayList.addAll(readyToViewTemp);
                                break;


                            case 2://Requested
                                ArrayList<ClipDTO> requested = new ArrayList<>();
                                for (ClipDTO cdto : clipDTOArrayList
                                ) {
                                    if (cdto.getClipStatus().equalsIgnoreCase("VIDEO_REQUESTED")) {
                                        requested.add(cdto);
                                    }
                                }

                                clipDTOArrayList.clear();
                                clipDTOArrayList.addAll(requested);

                                break;

                            case 3://Other
                                ArrayList<ClipDTO> other = new ArrayList<>();
                                for (ClipDTO cdto : clipDTOArrayList
                                ) {
                                    if (!cdto.getClipStatus().equalsIgnoreCase("VIDEO_REQUESTED") && !cdto.getClipStatus().equalsIgnoreCase("VIDEO_UPLOADED")) {
                                        other.add(cdto);
                                    }
                                }

                                clipDTOArrayList.clear();
                                clipDTOArrayList.addAll(other);
                                break;


                            default:
                                break;
                        }


                        // The adapter keeps a reference to clipDTOArrayList, so later in-place
                        // changes to that list change what the adapter holds.
                        clipAdapter = new ClipAdapter(me, clipDTOArrayList);
                        clipRecyclerView.setAdapter(clipAdapter);
                        dialog.dismiss();
                    }
                });


            }
        });

        dialog.show();
    }


    /**
     * Returns "ALL" followed by the distinct clip types in sorted order; the HashSet removes
     * duplicates and the sort restores a stable order. Example: types B, A, B give ALL, A, B.
     * Types that differ only in case stay separate entries.
     */
    private static ArrayList<String> callAllTypeOfClip(ArrayList<ClipDTO> clipDTOList) {
        HashSet<String> hashSetList = new HashSet<>();
        ArrayList<String> clipList = new ArrayList<>();
        ArrayList<String> sortList = new ArrayList<>();
        sortList.add("ALL");
        for (ClipDTO clipDTO :
                clipDTOList) {
            clipList.add(clipDTO.getClipType());
        }

        hashSetList.addAll(clipList);

        clipList.clear();
        clipList.addAll(hashSetList);


        Collections.sort(clipList);
        sortList.addAll(clipList);

        return sortList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts with no filter and newest-first order; the clips
        // already shown are not refetched here.
        count = 0;
        globalClipStatusSpinner = 0;
        globalClipTypeSpinner = 0;
        globalClipSortOrderSpinner = 0;
        CLIP_STATUS = "";
        CLIP_TYPE = "";

    }

    //inner class
    public class getLiveClipTask extends AsyncTask<String, String, String> {


        /**
         * Picks the vehicle or worker query from currentSpinnerItemName, calls getSEObject, and
         * expects "SUCCESS|" followed by a compressed JSON array of clips. It rebuilds
         * Global.clipDTOList from the clips whose vehicle or driver ID matches a showing child
         * entry.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";

            // For a category that is neither vehicle nor worker, setExtra is not called here
            // before the request.
            if (currentSpinnerItemName.equalsIgnoreCase(Global.VEHICLE)) {
                WebService.setExtra("clips-vehicle");

            } else if (currentSpinnerItemName.equalsIgnoreCase(Global.WORKER)) {
                WebService.setExtra("clips-worker");
            }

            SoapObject ret = WebService.InvokeMethod("getSEObject");
            if (ret != null) {
                // Both Global lists are emptied before parsing, so a failed or empty reply leaves
                // the list empty rather than stale.
                Global.clipDTOList = new ArrayList<>();
                Global.clipFilteredDTOList = new ArrayList<>();

                response = ret.getProperty(0).toString();
                if (response.startsWith("SUCCESS")) {
                    try {
                        String responseArry[] = response.split("[\\|]");

                        String clipResponse = responseArry[1];
                        // The payload after the first '|' is decompressed by Global.decompress
                        // before it is parsed as JSON.
                        clipResponse = Global.decompress(clipResponse);
                        // parsing json data
                        if (!clipResponse.equalsIgnoreCase("[]")) {
                            System.out.println(clipResponse);
                            Type collectionType = new TypeToken<ArrayList<ClipDTO>>() {
                            }.getType();
                            // Gson fills Global.clipFilteredDTOList with every clip in the reply;
                            // only the matches below reach Global.clipDTOList.
                            Global.clipFilteredDTOList = new Gson().fromJson(clipResponse, collectionType);


                            for (ClipDTO clipDTO : Global.clipFilteredDTOList) {


                                // Starts at 1 to skip the "ALL" placeholder. A clip is added once
                                // for each matching entry, so an ID listed twice would add the
                                // clip twice.
                                for (int i = 1; i < childSpinnerList.size(); i++) {


                                    // The switch compares exact strings, so it matches only when
                                    // currentSpinnerItemName is stored in lower case, as the
                                    // parent listener does.
                                    switch (currentSpinnerItemName) {

                                        //if vehicle
                                        case "vehicle":
                                            if (clipDTO.getVehicleID().equalsIgnoreCase(childSpinnerList.get(i).getID()) && childSpinnerList.get(i).isShowing()) {
                                                Global.clipDTOList.add(clipDTO);
                                            }

                                            break;
                                        //if worker
                                        case "worker":
                                            if (clipDTO.getDriverID().equalsIgnoreCase(childSpinnerList.get(i).getID()) && childSpinnerList.get(i).isShowing()) {
                                                Global.clipDTOList.add(clipDTO);
                                            }

                                            break;

                                    }
                                }
                            }

                        } else {
                            // An empty array needs a message on screen, and this method runs off
                            // the UI thread, so both the dismiss and the toast are posted to it.
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    Toast.makeText(me, R.string.no_clip, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        e.printStackTrace();
                    }

                }
            }
            return response;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Filters Global.clipDTOList by the last applied type and status labels and always
         * installs a new adapter. Example: type "ALL" with status "Requested" keeps only clips
         * whose status is VIDEO_REQUESTED.
         */
        @Override
        protected void onPostExecute(String response) {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }


                ArrayList<ClipDTO> clipDTOArrayListTemp = new ArrayList<>();


                // Apply sets both labels together, so either both are set or neither is; when
                // neither is set, every fetched clip is shown.
                if (!TextUtils.isEmpty(CLIP_STATUS) && !TextUtils.isEmpty(CLIP_TYPE)) {
                    String status = getClipStatus(CLIP_STATUS);
                    // Filtering applies only to a label other than "ALL", and getClipStatus has
                    // already turned the status label into a server status or OTHER.
                    if (!CLIP_TYPE.equalsIgnoreCase("ALL") && !CLIP_STATUS.equalsIgnoreCase("ALL")) {
                        //filter with both type and status
                        String type = CLIP_TYPE;
                        for (ClipDTO clipTemp :
                                Global.clipDTOList) {

                            if (clipTemp.getClipType().equalsIgnoreCase(type)) {

                                // OTHER keeps clips whose status is neither VIDEO_REQUESTED nor
                                // VIDEO_UPLOADED, matching the Other option in the filter dialog.
                                if (status.equalsIgnoreCase("OTHER")) {
                                    if (!clipTemp.getClipStatus().equalsIgnoreCase("VIDEO_REQUESTED")
                                            && !clipTemp.getClipStatus().equalsIgnoreCase("VIDEO_UPLOADED")) {
                                        clipDTOArrayListTemp.add(clipTemp);
                                    }
                                } else {
                                    if (clipTemp.getClipStatus().equalsIgnoreCase(status)) {
                                        clipDTOArrayListTemp.add(clipTemp);
                                    }
                                }


                            }
                        }
                    } else if (!CLIP_TYPE.equalsIgnoreCase("ALL") && CLIP_STATUS.equalsIgnoreCase("ALL")) {
                        //filter with type only
                        String type = CLIP_TYPE;
                        for (ClipDTO clipTemp :
                                Global.clipDTOList) {

                            if (clipTemp.getClipType().equalsIgnoreCase(type)) {

                                clipDTOArrayListTemp.add(clipTemp);

                            }
                        }

                    } else if (CLIP_TYPE.equalsIgnoreCase("ALL") && !CLIP_STATUS.equalsIgnoreCase("ALL")) {
                        //filter with status only

                        for (ClipDTO clipTemp :
                                Global.clipDTOList) {
                            // Same status rule as the combined branch, without the type check.
                            if (status.equalsIgnoreCase("OTHER")) {
                                if (!clipTemp.getClipStatus().equalsIgnoreCase("VIDEO_REQUESTED")
                                        && !clipTemp.getClipStatus().equalsIgnoreCase("VIDEO_UPLOADED")) {
                                    clipDTOArrayListTemp.add(clipTemp);
                                }
                            } else {
                                if (clipTemp.getClipStatus().equalsIgnoreCase(status)) {
                                    clipDTOArrayListTemp.add(clipTemp);
                                }
                            }
                        }
                    } else {
                        //both option all
                        clipDTOArrayListTemp.addAll(Global.clipDTOList);
                    }

                } else {
                    //clip type & status is null or empty
                    clipDTOArrayListTemp.addAll(Global.clipDTOList);
                }

                //filter size check not zero
                if (clipDTOArrayListTemp.size() > 0) {
                    // An adapter is installed even for an empty result so rows from an earlier
                    // fetch are cleared; each branch builds a new adapter the same way.
                    if (clipAdapter != null) {

                        clipAdapter = new ClipAdapter(me, clipDTOArrayListTemp);
                        clipRecyclerView.setAdapter(clipAdapter);
                        clipAdapter.notifyDataSetChanged();

                    } else {
                        clipAdapter = new ClipAdapter(me, clipDTOArrayListTemp);
                        clipRecyclerView.setAdapter(clipAdapter);
                        clipAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (clipAdapter != null) {

                        clipAdapter = new ClipAdapter(me, clipDTOArrayListTemp);
                        clipRecyclerView.setAdapter(clipAdapter);
                        clipAdapter.notifyDataSetChanged();

                    } else {
                        clipAdapter = new ClipAdapter(me, clipDTOArrayListTemp);
                        clipRecyclerView.setAdapter(clipAdapter);
                        clipAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
                e.printStackTrace();
            }
        }


        /**
         * Maps the filter labels, ignoring case, to the server status values; any other label,
         * "Other" included, becomes OTHER.
         */
        private String getClipStatus(String status) {
            switch (status.toLowerCase()) {
                case "requested":
                    return "VIDEO_REQUESTED";
                case "ready to view":
                    return "VIDEO_UPLOADED";
                default:
                    return "OTHER";
            }
        }
    }

    //RecyclerView Adapter
    private class ClipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Rows come from the list passed in, held by reference without copying.
         */
        ArrayList<ClipDTO> clipDTOArrayList = new ArrayList<>();
        Context context;

        public ClipAdapter(AppCompatActivity context, ArrayList<ClipDTO> clipDTOArrayList) {
            this.context = context;
            this.clipDTOArrayList = clipDTOArrayList;
        }

        /**
         * Each row is inflated from clip_view and wrapped in a ContainerViewHolder, which
         * onBindViewHolder casts back.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.clip_view, parent, false);
            return new ContainerViewHolder(v);
        }


        /**
         * Shows the event time through Global.getNewDateFormate and the snippet as HTML. The play
         * icon is visible only for VIDEO_UPLOADED clips, and tapping it opens getClipURL with
         * ACTION_VIEW. Any exception while binding is swallowed, so a row can be left partly
         * filled.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;


            final ClipDTO myInfo = clipDTOArrayList.get(position);
            if (myInfo != null) {
                try {
                    containerViewHolder.name.setText((Global.getNewDateFormate(myInfo.getEventDT())));
                    if (myInfo.getClipStatus().equalsIgnoreCase("VIDEO_UPLOADED")) {
                        containerViewHolder.playIcon.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the icon's space, so rows with and without a playable
                        // clip line up.
                        containerViewHolder.playIcon.setVisibility(View.INVISIBLE);
                    }
                    String htmlData = myInfo.getSnippet();
                    // Html.fromHtml(String) was deprecated in API 24, so newer devices pass the
                    // compact mode flag instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        containerViewHolder.snippet.setText(Html.fromHtml(htmlData, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        containerViewHolder.snippet.setText(Html.fromHtml(htmlData));
                    }

                    containerViewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myInfo.getClipURL())));
                        }
                    });
                } catch (Exception e) {
                }
            }

        }

        @Override
        public int getItemCount() {
            // Counts the list given at construction, so the visible rows change only through that
            // list or a new adapter.
            return clipDTOArrayList.size();
        }


        //CustomViewHolder
        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            TextView name, snippet;
            ImageView playIcon;
            LinearLayout linearRow;


            /**
             * Looks up the row views once, so binding does not repeat findViewById on each scroll.
             */
            ContainerViewHolder(View v) {
                super(v);
                linearRow = v.findViewById(R.id.LL_status_row);
                name = v.findViewById(R.id.clip_title);
                snippet = v.findViewById(R.id.clip_snippet);
                playIcon = v.findViewById(R.id.play_clip);


            }

        }

    }
}
