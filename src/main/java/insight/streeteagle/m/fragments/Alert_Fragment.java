/*
 * Lets the user view and edit alert settings for each vehicle and sends them to a SOAP web
 * service; the settings cover contact email and phone, text carrier, security, speed, motion, tow,
 * low-battery and geofence alerts. Network calls run on a background thread from one shared
 * Runnable, and the choice field picks its branch: onStart sets 0 to load the alert records and
 * carriers, and the save button sets 1 to send the form. Results return to the UI thread through
 * returnRes, which fills the vehicle spinner whose selection drives UpdateUI. They also return
 * through saveRes, which shows the save status and, unless the save failed validation, reloads.
 * The geofence location is shared between the place autocomplete widget, UpdateUI and saveAlert
 * through the static Global.ALERT_ADDRESS, ALERT_LATITUDE and ALERT_LONGITUDE fields.
 */
package insight.streeteagle.m.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.location.places.ui.SupportPlaceAutocompleteFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.SEAlertsDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Must be hosted by a DrawerActivity, because onCreateView casts the activity to reach its title
 * view, spinners and action buttons.
 */
public class Alert_Fragment extends Fragment {

    private View rootView;
    private AppCompatActivity me;
    /**
     * Raw carrier entries as returned by the service, such as "Name@domain"; same index order as
     * carrierNames and carrierDominList.
     */
    private List<String> carrierList;
    /**
     * Display names (the part before the first "@"), shown in the carrier menu and matched against
     * the carrier button text.
     */
    private List<String> carrierNames;
    /**
     * SMS gateway domain per carrier, taken from the second "@" segment, or the third when an
     * entry has three or more segments.
     */
    private List<String> carrierDominList;
    private ArrayList<SEAlertsDTO> seAlertsDTOArrayList;
    private CustomParentSpinnerAdapter customParentSpinnerAdapter;

    /**
     * Selects the wsThread branch: 0 loads, 1 saves, 2 marks a failed save; saveAlert sets 0 or 2
     * before it returns.
     */
    private int choice = 0;
    /**
     * Message returned by saveAlert, shown by saveRes and compared there against "No Data
     * Modified".
     */
    private String successful = "";
    /**
     * Geofence direction code: "1" entering, "2" leaving, "3" both; makeChangesGFAlert treats any
     * other value as both.
     */
    private String gfEnterLeave = "";
    /**
     * Record id taken from the selected alert record and sent back as the second field of the save
     * request.
     */
    private String insightID = "";
    /**
     * Carrier domain sent with the phone number; a save only updates it when the carrier button
     * text resolves to a well-formed entry.
     */
    private String textNetwork = "";
    /**
     * Address of the loaded record, restored into Global.ALERT_ADDRESS when saving in
     * latitude/longitude mode.
     */
    private String addressAlert = "";
    /**
     * Static so the worker's UI callbacks and later saves dismiss whichever dialog was shown last.
     */
    private static ProgressDialog progress;
    private Thread thread;
    /**
     * One Runnable reused by every worker thread; its behaviour depends on the value of choice
     * when the thread runs.
     */
    private Runnable wsThread;

    /**
     * 1 when the geofence is given by latitude/longitude, 0 when by address; sent as its own
     * request field.
     */
    private int gfShowLatLon;
    private CheckBox chkSecurityAlert, chkSpeedAlert, chkMotion, chkTowAlert, chkDrivSecAlert, chkLowBattery, chkGFAlert;
    private TableRow vehicleSecurityAllowed, speedEnabled, towAllowed, driverSecurityAllowed, lowBatteryAllowed, motionAllowed;
    private EditText txtLatitude, txtLongitude;
    private LinearLayout LatitudeContainer, LongitudeContainer, AddressContainer;
    private Button carrier;

    private SupportPlaceAutocompleteFragment autocompleteFragment;

    private Spinner globalVehSpinner_alert, vehSpinner_alert;
    private Spinner vehSpinner;
    private FloatingActionButton fabSaveAlert;
    private TextView Alert_title;
    private SearchableSpinner globalVehSpinner;

    private EditText txtBatteryThreshold, txtSpeedThreshold, txtRadius, txtPhone, txt_emailEdit;
    private RadioGroup radioGroupOne, radioGroupTwo;
    private RadioButton radioBtnAddress, radioBtnLatLong, radioBtnEnter, radioBtnLeave, radioBtnBoth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alert_retail_frag, container, false);
        me = (AppCompatActivity) getActivity();
        setViewId(rootView);

        ApplicationLogs.appendLogInFile(Alert_Fragment.class.toString(), "onCreate()");
        carrierList = new ArrayList<>();
        carrierNames = new ArrayList<>();
        carrierDominList = new ArrayList<>();
        seAlertsDTOArrayList = new ArrayList<>();

        if (me.getSupportActionBar() != null)
            me.getSupportActionBar().setTitle("");
        // Reuses the drawer's title view and hides the drawer controls that do not apply to this
        // screen.
        Alert_title = ((DrawerActivity) me).history_title;
        Alert_title.setVisibility(View.VISIBLE);
        Alert_title.setText("Alert");

        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        globalVehSpinner = ((DrawerActivity) me).navSpinner;
        globalVehSpinner.setVisibility(View.GONE);
        vehSpinner = ((DrawerActivity) me).navAvailableObjSpinner;
        vehSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);

        // Reformats the phone number as the user types; see textWatcher.
        txtPhone.addTextChangedListener(textWatcher);
        fabSaveAlert.setOnClickListener(onSaveClickListener);

        // Lists only vehicle entries from Global.avlCustomObjectList; this spinner has no
        // selection listener here.
        customParentSpinnerAdapter = new CustomParentSpinnerAdapter(me,
                Global.getAvlNameSpinnerListWithVehOnly(Global.avlCustomObjectList), true);
        globalVehSpinner_alert.setAdapter(customParentSpinnerAdapter);

        // The per-vehicle alert spinner; it receives its adapter only after loadAlerts finishes,
        // in returnRes.
        vehSpinner_alert = rootView.findViewById(R.id.spinner_nav_alert);

        // Toggles between the address field and the latitude/longitude fields; any id other than
        // rdAddress shows the coordinates.
        radioGroupTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rdAddress) {
                    AddressContainer.setVisibility(View.VISIBLE);
                    LatitudeContainer.setVisibility(View.GONE);
                    LongitudeContainer.setVisibility(View.GONE);
                } else {
                    AddressContainer.setVisibility(View.GONE);
                    LatitudeContainer.setVisibility(View.VISIBLE);
                    LongitudeContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Re-applies the enabled state of the direction radios and resets their selection to the
        // gfEnterLeave value from the last load or save. Calling setChecked with the value it
        // already holds does not fire this listener again, so there is no loop.
        chkGFAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                makeChangesGFAlert(isChecked, gfEnterLeave);
            }
        });

        if (carrier != null) {
            carrier.setOnClickListener(null);
            carrier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below API 11 an AlertDialog builder is filled with the names; otherwise a
                    // PopupMenu gets one item per carrier name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(me);
                        builder.setCancelable(true);
                        builder.setTitle("Carriers");
                        builder.setItems((String[]) carrierNames.toArray(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int position) {
                                if (carrierNames.size() > position) {
                                    String fe = carrierNames.get(position);
                                    carrier.setText(fe);
                                }
                            }
                        });

                    } else {
                        PopupMenu popup = new PopupMenu(me, v);

                        for (String se : carrierNames) {
                            popup.getMenu().add(se);
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Only the display name is stored on the button; saveAlert later
                                // maps it back to a domain through carrierNames.
                                String se = item.getTitle().toString();
                                carrier.setText(se);
                                return false;
                            }
                        });
                        popup.show();
                    }
                }
            });
        }

        choice = 0;
        // Runs off the UI thread, so every view change is posted back with runOnUiThread.
        wsThread = new Runnable() {
            @Override
            public void run() {
                // choice 0 fetches the records; choice 1 saves, stores the message in successful
                // and posts saveRes to show it.
                if (choice == 0) {
                    loadAlerts();
                } else if (choice == 1) { // Save Alert
                    successful = saveAlert();
                    me.runOnUiThread(saveRes);
                } else if (choice == 2) {
                    choice = 1;
                }
            }
        };
        return rootView;
    }

    /**
     * Binds every view used by the fragment and mounts the place autocomplete widget in
     * R.id.fragment_content.
     */
    private void setViewId(View view) {
        radioGroupOne = view.findViewById(R.id.group_radio_one);
        radioGroupTwo = view.findViewById(R.id.group_radio_two);
        radioBtnAddress = view.findViewById(R.id.rdAddress);
        radioBtnLatLong = view.findViewById(R.id.rdLatLong);
        radioBtnEnter = view.findViewById(R.id.rdEntering);
        radioBtnLeave = view.findViewById(R.id.rdLeaving);
        radioBtnBoth = view.findViewById(R.id.rdBoth);
        carrier = view.findViewById(R.id.selectCarrier);
        txtPhone = view.findViewById(R.id.txt_phone);
        txt_emailEdit = view.findViewById(R.id.txtEmail);

        chkSecurityAlert = view.findViewById(R.id.chkSecurityAlert);
        chkSpeedAlert = view.findViewById(R.id.chkSpeedAlert);
        chkMotion = view.findViewById(R.id.chkMotion);
        chkTowAlert = view.findViewById(R.id.chkTowAlert);
        chkDrivSecAlert = view.findViewById(R.id.chkDrivSecAlert);
        chkLowBattery = view.findViewById(R.id.chkLowBattery);
        chkGFAlert = view.findViewById(R.id.chkGFAlert);
        vehicleSecurityAllowed = view.findViewById(R.id.vehicleSecurityAllowed);
        speedEnabled = view.findViewById(R.id.speedEnabled);
        towAllowed = view.findViewById(R.id.towAllowed);
        driverSecurityAllowed = view.findViewById(R.id.driverSecurityAllowed);
        lowBatteryAllowed = view.findViewById(R.id.lowBatteryAllowed);
        motionAllowed = view.findViewById(R.id.motionAllowed);
        LatitudeContainer = view.findViewById(R.id.LatitudeContainer);
        LongitudeContainer = view.findViewById(R.id.LongitudeContainer);
        AddressContainer = view.findViewById(R.id.AddressContainer);
        txtLatitude = view.findViewById(R.id.txtLatitude);
        txtLongitude = view.findViewById(R.id.txtLongitude);
        globalVehSpinner_alert = view.findViewById(R.id.spinner_nav_available_obj_alert);
        fabSaveAlert = view.findViewById(R.id.fab_save_alert);
        txtBatteryThreshold = view.findViewById(R.id.txtBatteryThreshold);
        txtSpeedThreshold = view.findViewById(R.id.txtSpeedThreshold);
        txtRadius = view.findViewById(R.id.txtRadius);

        // Added through getFragmentManager(), the manager that holds this fragment, and replaces
        // whatever was in fragment_content.
        autocompleteFragment = new SupportPlaceAutocompleteFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_content, autocompleteFragment).commit();

        // Restricts suggestions to street addresses, because the result is used as a geofence
        // address.
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS)
                .build();
        autocompleteFragment.setFilter(autocompleteFilter);

        // handle place selection
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Stores the picked place in the shared Global fields, which saveAlert sends when
                // the Address radio is selected.
                Global.ALERT_ADDRESS = place.getAddress().toString();
                Global.ALERT_LATITUDE = place.getLatLng().latitude;
                Global.ALERT_LONGITUDE = place.getLatLng().longitude;
            }

            @Override
            public void onError(Status status) {
            }
        });
    }

    /**
     * Runs on the worker thread. It fetches the alert records and then the carrier list, and posts
     * returnRes only if both succeed. Any exception, such as a null result or a malformed carrier
     * entry, lands in the catch, which only dismisses the progress dialog.
     */
    private void loadAlerts() {
        try {
            SoapObject result = WebService.InvokeMethod("getSEAlerts");
            String value = result.getProperty("getSEAlertsResult").toString();

            // Response shape is "SUCCESS|payload"; split takes the second segment, e.g.
            // "SUCCESS|abc" gives "abc". Without SUCCESS the list keeps its previous contents.
            if (value.startsWith("SUCCESS")) {
                value = value.split("[\\|]")[1];
                try {
                    // If decompression fails, the stack trace is printed and the text is passed to
                    // Gson unchanged.
                    value = Global.decompress(value);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                Type type = new TypeToken<ArrayList<SEAlertsDTO>>() {
                }.getType();
                seAlertsDTOArrayList = new ArrayList<>();
                seAlertsDTOArrayList = new Gson().fromJson(value, type);
            }

            result = WebService.InvokeMethod("getCarries");
            value = result.getProperty("getCarriesResult").toString();
            value = value.replace('|', ',');
            String[] carrierArr = value.split(",");
            carrierDominList = new ArrayList<String>();
            carrierList = new ArrayList<String>();
            carrierNames = new ArrayList<String>();

            for (String carrierSt : carrierArr) {
                carrierList.add(carrierSt);
                String[] data = carrierSt.split("@");
                carrierNames.add(data[0]);
                if (data.length < 3)
                    carrierDominList.add(data[1]);
                else
                    carrierDominList.add(data[2]);
            }
            // Posted because the spinner and dialog must be touched on the UI thread.
            me.runOnUiThread(returnRes);
        } catch (Exception exception) {
            // Posted, so it runs after onStart has shown the dialog, and on the UI thread.
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                }
            });
            exception.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after a successful load. It gives the alert spinner a fresh adapter
     * built from the records, and dismisses the progress dialog.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            vehSpinner_alert.setAdapter(Global.alertVehSpinnerAdapter(me, seAlertsDTOArrayList, false));
            // Finds the record whose vehicle name equals the selected item, ignoring case; with
            // duplicate names the first record wins.
            vehSpinner_alert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String strSelVehName = vehSpinner_alert.getSelectedItem().toString();
                    for (int pp = 0; pp < seAlertsDTOArrayList.size(); pp++) {
                        if (seAlertsDTOArrayList.get(pp).getVehicleName().equalsIgnoreCase(strSelVehName)) {
                            UpdateUI(seAlertsDTOArrayList.get(pp));
                            break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            progress.dismiss();
        }
    };

    /**
     * Copies one record into the form. Each alert row is shown only when the record allows it, and
     * only then are its checkbox and threshold set. It also sets the shared geofence fields and
     * the values saveAlert will send back: insightID, gfEnterLeave and addressAlert.
     */
    private void UpdateUI(SEAlertsDTO seAlertsDTO) {
        if (seAlertsDTO.getEmailAddress() != null)
            txt_emailEdit.setText(seAlertsDTO.getEmailAddress());
        if (seAlertsDTO.getTextNumber() != null)
            txtPhone.setText(setPhoneFormat(seAlertsDTO.getTextNumber()));

        // Hidden rows keep whatever checkbox state they had, and saveAlert still sends that state.
        if (seAlertsDTO.isVehicleSecurityAllowed()) {
            vehicleSecurityAllowed.setVisibility(View.VISIBLE);
            if (seAlertsDTO.isVehicleSecurityAlert())
                chkSecurityAlert.setChecked(true);
            else
                chkSecurityAlert.setChecked(false);
        } else {
            vehicleSecurityAllowed.setVisibility(View.GONE);
        }

        if (seAlertsDTO.isSpeedEnabled()) {
            speedEnabled.setVisibility(View.VISIBLE);
            if (seAlertsDTO.isSpeedAlert())
                chkSpeedAlert.setChecked(true);
            else
                chkSpeedAlert.setChecked(false);
            // Speed threshold is shown as an integer and battery threshold as a double, e.g. 65
            // becomes "65" and 11.5 becomes "11.5".
            txtSpeedThreshold.setText(Integer.toString(seAlertsDTO.getSpeedAlertThreshold()));
        } else {
            speedEnabled.setVisibility(View.GONE);
        }

        if (seAlertsDTO.isTowAllowed()) {
            towAllowed.setVisibility(View.VISIBLE);
            if (seAlertsDTO.isTowAlert())
                chkTowAlert.setChecked(true);
            else
                chkTowAlert.setChecked(false);
        } else {
            towAllowed.setVisibility(View.GONE);
        }

        if (seAlertsDTO.isDriverSecurityAllowed()) {
            driverSecurityAllowed.setVisibility(View.VISIBLE);
            if (seAlertsDTO.isDriverSecurityAlert())
                chkDrivSecAlert.setChecked(true);
            else
                chkDrivSecAlert.setChecked(false);
        } else {
            driverSecurityAllowed.setVisibility(View.GONE);
        }

        if (seAlertsDTO.isLowBatteryAllowed()) {
            lowBatteryAllowed.setVisibility(View.VISIBLE);
            if (seAlertsDTO.isLowBatteryAlert())
                chkLowBattery.setChecked(true);
            else
                chkLowBattery.setChecked(false);
            txtBatteryThreshold.setText(Double.toString(seAlertsDTO.getLowBatteryThreshold()));
        } else {
            lowBatteryAllowed.setVisibility(View.GONE);
        }

        if (seAlertsDTO.isMotionAllowed()) {
            motionAllowed.setVisibility(View.VISIBLE);
            if (seAlertsDTO.isMotionAlert())
                chkMotion.setChecked(true);
            else
                chkMotion.setChecked(false);
        } else {
            motionAllowed.setVisibility(View.GONE);
        }

        txtRadius.setText(Double.toString(seAlertsDTO.getGfRadius()));
        // Sets both the containers and the radios directly, so the form matches the record whether
        // or not the radio listener fires.
        if (seAlertsDTO.isGfShowLatLon()) {
            LongitudeContainer.setVisibility(View.VISIBLE);
            LatitudeContainer.setVisibility(View.VISIBLE);
            AddressContainer.setVisibility(View.GONE);
            radioBtnAddress.setChecked(false);
            radioBtnLatLong.setChecked(true);
            gfShowLatLon = 1;
        } else {
            LongitudeContainer.setVisibility(View.GONE);
            LatitudeContainer.setVisibility(View.GONE);
            AddressContainer.setVisibility(View.VISIBLE);
            radioBtnAddress.setChecked(true);
            radioBtnLatLong.setChecked(false);
            gfShowLatLon = 0;
        }
        txtLatitude.setText(Double.toString(seAlertsDTO.getGfLat()));
        txtLongitude.setText(Double.toString(seAlertsDTO.getGfLon()));
        // Kept here because the latitude/longitude save path overwrites Global.ALERT_ADDRESS with
        // this value.
        addressAlert = seAlertsDTO.getGfAddress();
        Global.ALERT_ADDRESS = seAlertsDTO.getGfAddress();
        Global.ALERT_LATITUDE = seAlertsDTO.getGfLat();
        Global.ALERT_LONGITUDE = seAlertsDTO.getGfLon();
        txtRadius.setText(Double.toString(seAlertsDTO.getGfRadius()));
        // Stored as a string so makeChangesGFAlert and saveAlert can compare it with "1", "2" and
        // "3".
        gfEnterLeave = Integer.toString(seAlertsDTO.getGfEnterLeave());
        insightID = Integer.toString(seAlertsDTO.getInsightID());

        // When geofencing is disabled on the record, the geofence checkbox and radios keep their
        // previous state.
        if (seAlertsDTO.isGfEnabled())
            makeChangesGFAlert(seAlertsDTO.isGfAlert(), gfEnterLeave);

        // Picks the carrier name whose domain equals the record's network. With an empty network
        // it uses the fixed default name; with no match the button keeps its old text, and an
        // empty carrier list leaves it untouched.
        for (int i = 0; i < carrierDominList.size(); i++) {
            if (!TextUtils.isEmpty(seAlertsDTO.getTextNetwork())) {
                if (carrierDominList.get(i).equals(seAlertsDTO.getTextNetwork()))
                    carrier.setText(carrierNames.get(i));
            } else {
                carrier.setText("Verizon");
            }
        }
    }

    /**
     * Runs on the worker thread and returns the text saveRes will show. Each early return sets
     * choice to 2, so the OK button in saveRes only closes the dialog. The returned text is either
     * a validation message, the error string, or the service's reply.
     */
    private String saveAlert() {
        String textNumber = txtPhone.getText().toString();
        // Strips formatting, e.g. "(555) 123-4567" becomes "5551234567".
        textNumber = textNumber.replaceAll("[^\\d]", "");
        // check the phone and email inputs
        if (TextUtils.isEmpty(textNumber)) {
            choice = 2;
            return "You must enter at least one contact";
        }
        // The email is always required in addition to the phone number.
        if (!Patterns.EMAIL_ADDRESS.matcher(txt_emailEdit.getText()).matches()) {
            choice = 2;
            return "You must enter a valid email address";
        }

        // phone number is not empty, so look up the carrier's domain
        if (textNumber.length() != 0) {
            // The carrier button text is looked up as a display name first, then as a raw
            // "name@domain" entry. If neither matches, textNetwork keeps the domain from the
            // previous save.
            int index = carrierNames.indexOf(carrier.getText().toString());
            if (index == -1) {
                index = carrierList.indexOf(carrier.getText().toString());
            }
            if (index >= 0 && carrierList.size() > index) {
                String carrierDom = carrierList.get(index);
                String[] data = carrierDom.split("@");
                if (data.length > 1) {
                    if (data.length < 3)
                        textNetwork = data[1];
                    else
                        textNetwork = data[2];
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                    builder.setTitle("Error");
                    builder.setMessage("Carrier name incorrectly formated. Please contact StreetEagle for additional support");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        }

        // Maps the direction radio to the wire code; no selection counts as both ("3").
        if (radioGroupOne.getCheckedRadioButtonId() == R.id.rdLeaving) {
            gfEnterLeave = "2";
        } else if (radioGroupOne.getCheckedRadioButtonId() == R.id.rdEntering) {
            gfEnterLeave = "1";
        } else { // rdBoth
            gfEnterLeave = "3";
        }

        // In latitude/longitude mode the typed coordinates replace the shared Global values; in
        // address mode the values from the place picker or the last loaded record are sent
        // unchanged.
        if (radioBtnLatLong.isChecked()) {
            gfShowLatLon = 1;
            try {
                Global.ALERT_LATITUDE = Double.parseDouble(txtLatitude.getText().toString());
                Global.ALERT_LONGITUDE = Double.parseDouble(txtLongitude.getText().toString());
            } catch (NumberFormatException e) {
                choice = 2;
                return "You must enter a valid latitude and longitude";
            }
            // Keeps the last loaded address in the request, so a stale autocomplete pick is not
            // sent with typed coordinates.
            Global.ALERT_ADDRESS = addressAlert;
        } else {
            gfShowLatLon = 0;
        }

        String input = "RETAIL|" + insightID + "|" + txt_emailEdit.getText().toString() + "|" +
                textNumber + "|" + textNetwork + "|" + chkSecurityAlert.isChecked() + "|" +
                chkSpeedAlert.isChecked() + "|" + txtSpeedThreshold.getText().toString() + "|" +
                chkMotion.isChecked() + "|" + chkTowAlert.isChecked() + "|" + chkDrivSecAlert.isChecked() + "|" +
                chkLowBattery.isChecked() + "|" + txtBatteryThreshold.getText().toString() + "|" + chkGFAlert.isChecked() + "|" + Global.ALERT_LATITUDE + "|" +
                Global.ALERT_LONGITUDE + "|" + gfShowLatLon + "|" + Global.ALERT_ADDRESS + "|" + txtRadius.getText().toString() + "|" + gfEnterLeave;
        // Setting before calling webService method
        WebService.setAlertInputStr(input);
        // Uses the string stored by setAlertInputStr on the line above, so that call must come
        // first.
        SoapObject result = WebService.InvokeMethod("setSEAlert");
        if (result == null) {
            choice = 2;
            return me.getString(R.string.error);
        }
        // The reply's second "|" segment is returned whether or not it begins with "SUCCESS", e.g.
        // "SUCCESS|Saved" gives "Saved".
        String returnVal = result.getProperty(0).toString();
        returnVal = returnVal.startsWith("SUCCESS") ?
                returnVal.split("[\\|]")[1] :
                returnVal.split("[\\|]")[1];
        // Choice 0 makes the next run of wsThread, started from saveRes, reload the records.
        choice = 0;
        return returnVal;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Each start loads the alert records, also after a save that failed validation.
            choice = 0;
            thread = new Thread(null, wsThread, "MagentoBackground");
            thread.start();
            progress = ProgressDialog.show(me, "Please wait...", "Load Alert Records ...", true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Starts the worker with choice 1 and then shows the progress dialog. The worker posts saveRes
     * to the UI thread, which takes its turn only after this handler has returned.
     */
    View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                choice = 1;
                thread = new Thread(null, wsThread, "MagentoBackground");
                thread.start();
                progress = ProgressDialog.show(me, "Please wait...", "Saving Alert ...", true);
            } catch (Exception exception) {
                try {
                    exception.printStackTrace();
                } catch (Exception exception1) {
                    exception1.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the UI thread after a save attempt: it closes the progress dialog and shows the
     * returned message.
     */
    private Runnable saveRes = new Runnable() {
        @Override
        public void run() {
            progress.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(me);
            builder.setTitle("Status");
            builder.setMessage(successful);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // choice is 2 only after a failed validation or a null service result;
                        // then the dialog just closes and the form keeps the user's input.
                        if (choice != 2) {
                            // A new worker is created here; choice is 0 at this point, so it
                            // reloads the alert records and carriers.
                            if (!successful.equalsIgnoreCase("No Data Modified")) { // data modified
                                thread = new Thread(null, wsThread, "MagentoBackground");
                            }
                            thread.start();
                            progress = ProgressDialog.show(me, "Please wait...", "Load Alert Records ...", true);
                        } else {
                            dialog.cancel();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
            builder.show();
        }
    };

    /**
     * Syncs the geofence controls: the checkbox takes checked, the three direction radios are
     * enabled only when it is checked, and exactly one radio is selected from gfEnterLeave.
     */
    private void makeChangesGFAlert(boolean checked, String gfEnterLeave) {
        chkGFAlert.setChecked(checked);
        if (checked) {
            radioBtnBoth.setEnabled(true);
            radioBtnEnter.setEnabled(true);
            radioBtnLeave.setEnabled(true);
        } else {
            radioBtnBoth.setEnabled(false);
            radioBtnEnter.setEnabled(false);
            radioBtnLeave.setEnabled(false);
        }
        if (gfEnterLeave.equals("1")) {
            radioBtnEnter.setChecked(true);
            radioBtnLeave.setChecked(false);
            radioBtnBoth.setChecked(false);
        } else if (gfEnterLeave.equals("2")) {
            radioBtnEnter.setChecked(false);
            radioBtnLeave.setChecked(true);
            radioBtnBoth.setChecked(false);
        } else {
            radioBtnEnter.setChecked(false);
            radioBtnLeave.setChecked(false);
            radioBtnBoth.setChecked(true);
        }
    }

    /**
     * Inserts "(", ") " and "-" as digits are typed, e.g. "5551234" becomes "(555) 123-4". Fewer
     * than 3 digits are left as typed, and nothing is reformatted while deleting.
     */
    TextWatcher textWatcher = new TextWatcher() {
        // True when the pending edit removes more characters than it adds, i.e. a delete.
        private boolean backspacingFlag = false;
        // Guards against re-entry: setText inside afterTextChanged calls afterTextChanged again,
        // and that nested call only clears this flag.
        private boolean editedFlag = false;
        // Distance of the cursor from the end of the text before the edit, used to put the cursor
        // back at the same distance after reformatting.
        private int cursorComplement;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cursorComplement = s.length() - txtPhone.getSelectionStart();
            if (count > after) {
                backspacingFlag = true;
            } else {
                backspacingFlag = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String string = s.toString();
            String phone = string.replaceAll("[^\\d]", "");
            if (!editedFlag) {
                // The three branches need at least 13, 6 and 3 digits; e.g. 3 digits "555" give
                // "(555) ".
                if (phone.length() >= 13 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 0) + "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6)
                            + "-" + phone.substring(6, 13) + phone.substring(13);
                    txtPhone.setText(ans);
                    // Restores the cursor by its distance from the end, so typing in the middle
                    // keeps the cursor after the typed character.
                    txtPhone.setSelection(txtPhone.getText().length() - cursorComplement);
                } else if (phone.length() >= 6 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 0) + "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6)
                            + "-" + phone.substring(6);
                    txtPhone.setText(ans);
                    txtPhone.setSelection(txtPhone.getText().length() - cursorComplement);
                } else if (phone.length() >= 3 && !backspacingFlag) {
                    editedFlag = true;
                    String ans = phone.substring(0, 0) + "(" + phone.substring(0, 3) + ") "
                            + phone.substring(3);
                    txtPhone.setText(ans);
                    txtPhone.setSelection(txtPhone.getText().length() - cursorComplement);
                }
            } else {
                editedFlag = false;
            }
        }
    };

    /**
     * Formats a stored number for display with the same rules as textWatcher, e.g. "555-123-4567"
     * becomes "(555) 123-4567". Fewer than 3 digits gives an empty string, so short numbers are
     * cleared from the field.
     */
    private String setPhoneFormat(String textNumber) {
        String phone = textNumber.replaceAll("[^\\d]", "");
        String ans = "";
        // At 13 or more digits the split after the sixth digit yields the same text as the 6-digit
        // branch, e.g. 13 digits "1234567890123" give "(123) 456-7890123".
        if (phone.length() >= 13) {
            ans = phone.substring(0, 0) + "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6)
                    + "-" + phone.substring(6, 13) + phone.substring(13);
        } else if (phone.length() >= 6) {
            ans = phone.substring(0, 0) + "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6)
                    + "-" + phone.substring(6);
        } else if (phone.length() >= 3) {
            ans = phone.substring(0, 0) + "(" + phone.substring(0, 3) + ") "
                    + phone.substring(3);
        } else
            ans = "";
        return ans;
    }
}
