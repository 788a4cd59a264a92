/*
 * Lets the user send remote commands to one vehicle and shows the server's reply. onCreateView
 * fills the drawer's shared vehicle spinner with the showing vehicles of the vehicle group and
 * picks a first selection; picking an entry writes it to Global.GLOBAL_SELECTED_ITEM. Each command
 * button goes through clickControl, which stores the command, shows a blocking progress dialog and
 * starts a thread on run(). run() calls the web service and keeps the reply. After a successful
 * ping it refreshes the group's vehicle list, then signals the handler, which closes the dialog
 * and shows the command with its status.
 */
package insight.streeteagle.m.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.customSpinner.adapter.SearchSpinnerAdapter;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Control_Fragment extends Fragment implements Runnable {
    private Button ping, disable, unlock, lock, enIgn;
    /**
     * Vehicles offered in the spinner; spinner position p maps to index p - 1 here, as the
     * selection listener shows.
     */
    private ArrayList<MapObjectVehicle> controlVehList = new ArrayList<>();
    private static ProgressDialog progress;
    /**
     * control is written on the UI thread and status on the worker thread, and both are read by
     * the handler after its message arrives; being static, they are shared by every instance of
     * this fragment.
     */
    static String control, status;
    private AppCompatActivity me;
    private AppCompatSpinner vehSpinner;
    private SearchSpinnerAdapter searchSpinnerAdapter;
    /**
     * Lower-cased vehicle key into Global.mapObjVehicleHashMap, set in onCreateView and reused by
     * the ping refresh to read and replace the same entry.
     */
    private String curretnSpinnerItemName;
    private SearchableSpinner globalVehSpinner;
    private LinearLayout containerLayout;
    private ScrollView scrollView;
    private ArrayList<MapObjectVehicle> filteredList = new ArrayList<>();
    private String selctItem = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLogs.appendLogInFile(this.toString(), "onCreate()");
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.controls_frag, container, false);
        // A new list on each view creation, so vehicles from an earlier view are not listed twice.
        controlVehList = new ArrayList<>();

        me = (AppCompatActivity) getActivity();
        ((DrawerActivity) me).history_title.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.INVISIBLE);
        globalVehSpinner = ((DrawerActivity) me).navSpinner;
        vehSpinner = ((DrawerActivity) me).navAvailableObjSpinner;

        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        vehSpinner.setVisibility(View.GONE);
        globalVehSpinner.setVisibility(View.VISIBLE);

        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);

        try {
            curretnSpinnerItemName = Global.VEHICLE.toLowerCase();
            // With no current selection, the spinner gets no new adapter here and no entry is
            // preselected.
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                filteredList = Global.mapObjVehicleHashMap.get(curretnSpinnerItemName);
                if (filteredList != null && filteredList.size() > 0) {
                    for (MapObjectVehicle filteredListItem : filteredList) {
                        // Only vehicles marked as showing are offered for commands; hidden ones
                        // are skipped.
                        if (filteredListItem.isShowing()) {
                            controlVehList.add(filteredListItem);
                        }
                    }
                }
                searchSpinnerAdapter = new SearchSpinnerAdapter(me, controlVehList, false, true);
                globalVehSpinner.setAdapter(searchSpinnerAdapter); // Set the custom adapter to the spinner
                globalVehSpinner.setVisibility(View.VISIBLE);
                // If the current selection is a vehicle, the entry with the same name (ignoring
                // case) is preselected, but only when that selection is showing and has a name. If
                // it is some other kind of object, the first listed vehicle is preselected
                // instead.
                if (Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE)) {
                    if (Global.GLOBAL_SELECTED_ITEM.isShowing()) {
                        if (controlVehList.size() > 0) {
                            for (int i = 0; i < controlVehList.size(); i++) {
                                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName())) {
                                    if (controlVehList.get(i).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getName())) {
                                        globalVehSpinner.setSelectedItem(controlVehList.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (controlVehList.size() > 0) {
                        if (controlVehList.get(0).isShowing()) {
                            globalVehSpinner.setSelectedItem(controlVehList.get(0));
                        }
                    }
                }
            }
            searchSpinnerAdapter = new SearchSpinnerAdapter(me, controlVehList, false, true);
            // From here on, picking a spinner entry updates Global.GLOBAL_SELECTED_ITEM, which
            // clickControl checks before sending.
            globalVehSpinner.setOnItemSelectedListener(globalVehSelectorSpinner); // Set listener to spinner
            searchSpinnerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure while filling the spinner is only printed, and the buttons below are still
            // wired.
            e.printStackTrace();
        }

        ping = view.findViewById(R.id.Ping);
        disable = view.findViewById(R.id.Disable);
        unlock = view.findViewById(R.id.Unlock);
        lock = view.findViewById(R.id.Lock);
        enIgn = view.findViewById(R.id.Enable);
        scrollView = view.findViewById(R.id.scrollerViewControl);
        containerLayout = view.findViewById(R.id.control_layout_container);

        // Taps on the empty area around the buttons close the spinner's search field.
        scrollView.setOnClickListener(onClickListener);
        containerLayout.setOnClickListener(onClickListener);

        // Transit users get no ping button.
        if (Global.userInfo.getIsTransit())
            ping.setVisibility(View.GONE);

        // Each button passes only its command label; run() sends it as the command name and checks
        // it for PING to decide on the list refresh.
        ping.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickControl("PING");
            }

        });

        enIgn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickControl("Enable Ignition");
            }

        });

        disable.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickControl("Disable Ignition");
            }

        });

        unlock.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickControl("UNLOCK");
            }

        });

        lock.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                clickControl("LOCK");

            }

        });

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // me is set only in onCreateView, so before the view exists the menu is left alone.
        if (isVisibleToUser && me != null) {
            me.invalidateOptionsMenu();
            setHasOptionsMenu(true);
            setMenuVisibility(true);
        }
    }

    /**
     * With no selected vehicle an error dialog is shown and nothing is sent. Otherwise the command
     * goes into the static field that run() and the handler read. A progress dialog that cannot be
     * cancelled blocks the screen, and a new thread runs run() so the network call stays off the
     * UI thread.
     */
    public void clickControl(String control) {
        try {
            if (Global.GLOBAL_SELECTED_ITEM == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle("Error");
                builder.setMessage("You must select a vehicle before sending a command");
                builder.setPositiveButton("OK", null);
                builder.show();
            } else {
                Control_Fragment.control = control;
                progress = ProgressDialog.show(me, "Please wait....", "Sending Remote Command", true, false);
                Thread thread = new Thread(this);
                thread.start();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Runs on the worker thread started by clickControl. Every path ends by posting message 0 to
     * the handler, whether the call replied, returned null or threw, so the progress dialog is
     * closed each time. status then holds the reply, the no-reply text, or "[Error] " plus the
     * exception message.
     */
    @Override
    public void run() {
        try {
            // Published to Global before the request is made, for code that reads the current
            // command name.
            Global.commandName = control;
            // Logged before sending, so the event is recorded even when the call fails.
            Global.writeAnalyticEvent("Controls", "Sent Command", "event", control, Global.userInfo.getUsername());
            // Shown when the call gives no reply, instead of the previous command's status.
            status = "[Error] no reply";
            SoapObject ics = WebService.InvokeMethod("SendRemoteCommand");
            if (ics != null) {
                status = ics.getProperty("SendRemoteCommandResult").toString();

                // Both checks are substring matches: any label containing PING with any reply
                // containing OK starts the refresh.
                if (control.contains("PING")) {
                    if (status.contains("OK")) {
                        // Built as a Runnable but called directly below, so it runs on this worker
                        // thread and finishes before the handler is signalled.
                        Runnable pingUpdate = new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<MapObjectVehicle> newControlVehList = new ArrayList<>();
                                MapObjectVehicle updateVehicle = new MapObjectVehicle();
                                updateVehicle = Global.callWebServicePingUpdate();
                                // Rebuilds the group's list in the same order with the same
                                // objects. Only the vehicle whose ID matches the ping reply
                                // (ignoring case) takes the new event date, type, snippet and icon
                                // number.
                                for (MapObjectVehicle curVeh : Global.mapObjVehicleHashMap.get(curretnSpinnerItemName)) {
                                    if (curVeh.getID().equalsIgnoreCase(updateVehicle.getID())) {
                                        curVeh.setEventDate(updateVehicle.getEventDate());
                                        curVeh.setEventType(updateVehicle.getEventType());
                                        curVeh.setSnippet(updateVehicle.getSnippet());
                                        curVeh.setIconNumber(updateVehicle.getIconNumber());
                                        newControlVehList.add(curVeh);
                                    } else {
                                        newControlVehList.add(curVeh);
                                    }
                                }
                                Global.mapObjVehicleHashMap.put(curretnSpinnerItemName, newControlVehList);
                            }
                        };
                        pingUpdate.run();
                    }
                }
                handler.sendEmptyMessage(0);
            } else
                handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            status = "[Error] " + ex.getMessage();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Made with the no-argument constructor, so it uses the Looper of the thread that constructs
     * the fragment, and handleMessage runs there where dialogs may be touched. The message content
     * is ignored: any message closes the progress dialog and shows "control: status".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            try {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle("Command Status");
                builder.setMessage(control + ": " + status);
                builder.setPositiveButton("OK", null);
                builder.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    /**
     * Shared by the scroll view and the button container.
     */
    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (globalVehSpinner != null)
                globalVehSpinner.hideEdit();
        }
    };

    /**
     * Spinner position pos refers to controlVehList index pos - 1, so position 1 selects the first
     * vehicle. Position 0 makes get(-1) throw; the exception is caught and printed, and the global
     * selection stays as it was.
     */
    AdapterView.OnItemSelectedListener globalVehSelectorSpinner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            try {
                selctItem = controlVehList.get(pos - 1).getName();
                if (controlVehList.size() > 0) {
                    // The loop assigns only when i equals pos - 1, which is the same entry read
                    // just above.
                    for (int i = 0; i < controlVehList.size(); i++) {
                        if (i == pos - 1) {
                            Global.GLOBAL_SELECTED_ITEM = controlVehList.get(i);
                            // one vehicle now, or the ping update asks the server for all (objectID -1)
                            Global.IsAllSelected = false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
