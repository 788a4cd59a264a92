/*
 * Shows the commercial alert list with an on/off switch for each alert and sends changed switches
 * back to a SOAP service. onStart runs the shared wsThread runnable on a background thread with
 * choice 0, so loadAlerts fetches and decodes the alerts into seAlertsDTOArrayList and posts
 * returnRes to fill the RecyclerView. Each switch tap flips an alert's state and modify flag, and
 * the adapter then rebuilds seAlertsDTOModifyList from those flags. The save menu item runs the
 * same runnable with choice 1, so saveAlert sends each changed alert and saveRes reports the
 * reply, reloading the list when something was changed. The static progress dialog is opened with
 * each background run and closed on the UI thread by the branch that finishes it.
 */
package insight.streeteagle.m.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.AlertInfo;
import insight.streeteagle.m.objects.SEAlertsDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Alert_Commercial_Fragment extends Fragment {
    /**
     * Static, so one dialog reference is shared by every instance and is replaced each time a load
     * or save starts.
     */
    private static ProgressDialog progress;
    private Runnable wsThread;
    private Thread thread;
    private TextView Alert_title;
    private List<AlertInfo> alertList;
    private Button carrier;
    private MenuItem saveItem;
    private RecyclerView commercialVehicleList;
    private SeAlertListAdapter seAlertListAdapter;
    private AppCompatActivity me;
    private Spinner alertVehSpinner;
    private SearchableSpinner globalVehSpinner;
    /**
     * Status text from saveAlert, written on the background thread and read by saveRes on the UI
     * thread.
     */
    private String successful = "";
    private String result;
    private List<String> carrierList, carrierNames;
    private ArrayList<SEAlertsDTO> seAlertsDTOArrayList = new ArrayList<>();
    /**
     * Holds only the alerts whose modify flag is set, rebuilt by the adapter after every switch
     * tap.
     */
    private ArrayList<SEAlertsDTO> seAlertsDTOModifyList = new ArrayList<>();
    /**
     * Selects the wsThread branch: 0 loads the list, any other value saves the changed alerts.
     */
    private int choice = 0;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout and set to current view
        View view = inflater.inflate(R.layout.alert_commercial_frag, container, false);
        // Get the current activity
        ApplicationLogs.appendLogInFile(Alert_Commercial_Fragment.class.toString(), "onCreate()");
        // Needed so onCreateOptionsMenu is called and the save item can be wired.
        setHasOptionsMenu(true);
        me = ((AppCompatActivity) getActivity());
        if (me.getSupportActionBar() != null) {
            me.getSupportActionBar().setTitle("");
        }
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        globalVehSpinner = ((DrawerActivity) this.getActivity()).navSpinner;
        alertVehSpinner = ((DrawerActivity) this.getActivity()).navAvailableObjSpinner;
        ((DrawerActivity) this.getActivity()).navProgress.setVisibility(View.GONE);
        Alert_title = ((DrawerActivity) this.getActivity()).history_title;
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        Alert_title.setVisibility(View.VISIBLE);
        Alert_title.setText("Alert");
        // Both drawer spinners are hidden here, and returnRes hides the alert spinner again after
        // each load.
        globalVehSpinner.setVisibility(View.GONE);
        alertVehSpinner.setVisibility(View.GONE);
        carrierList = new ArrayList<>();
        carrierNames = new ArrayList<>();
        alertList = new ArrayList<>();
        commercialVehicleList = view.findViewById(R.id.alertCommercialList);
        this.choice = 0;
        // One runnable serves both load and save, and choice must be set before each thread starts
        // to pick the branch.
        this.wsThread = new Runnable() {
            @Override
            public void run() {
                if (Global.isOnline()) {
                    if (choice == 0) {
                        loadAlerts();
                    } else {
                        successful = saveAlert();
                        me.runOnUiThread(saveRes);
                    }
                } else {
                    // When offline only the dialog is closed; no message is shown and choice keeps
                    // its value.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                        }
                    });
                }
            }
        };
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // me is set in onCreateView, so before the view exists the menu is not rebuilt.
        if (visible && me != null)
            me.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // Inflating only into an empty menu avoids duplicate items when the menu is rebuilt,
            // and the first item is then taken as the save action.
            if (menu.size() == 0) {
                inflater.inflate(R.menu.save_menu, menu);
            }
            this.saveItem = menu.getItem(0);
            this.saveItem
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // Set before the thread starts so wsThread calls saveAlert instead
                                // of loadAlerts.
                                choice = 1;
                                thread = new Thread(null, wsThread,
                                        "MagentoBackground");
                                thread.start();
                                progress = ProgressDialog.show(me, "Please wait...",
                                        "Saving Alert ...", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                progress.dismiss();
                            }
                            return true;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            progress.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Each start loads the alert list, also after a save that found nothing to send.
            choice = 0;
            thread = new Thread(null, this.wsThread, "MagentoBackground");
            thread.start();
            progress = ProgressDialog.show(me, "Please wait...",
                    "Load Alert Records ...", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after saveAlert and shows its status text in a dialog.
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
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // saveAlert leaves the modify list filled, so a nonempty list means a save
                        // was sent; the list is cleared and the runnable, with choice already
                        // reset to 0 by saveAlert, reloads the server state. After "No Data
                        // Modified" nothing reloads.
                        if (seAlertsDTOModifyList.size() > 0) {
                            seAlertsDTOModifyList = new ArrayList<>();
                            thread = new Thread(null, wsThread, "MagentoBackground");
                            thread.start();
                            progress = ProgressDialog.show(me, "Please wait...",
                                    "Load Alert Records ...", true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.show();
        }
    };

    /**
     * Runs on the background thread and sends one setSEAlert call per changed alert as
     * "COMMERCIAL|index|state", for example "COMMERCIAL|7|disabled". Each reply overwrites res, so
     * with several alerts the dialog shows only the last reply's text.
     */
    private String saveAlert() {
        String res = "";
        if (seAlertsDTOModifyList.size() > 0) {
            for (SEAlertsDTO obj : seAlertsDTOModifyList) {
                String state = obj.getState();
                WebService.setAlertInputStr("COMMERCIAL|" + obj.getIndex() + "|" + state);
                SoapObject so = WebService.InvokeMethod("setSEAlert");
                // A null reply sets the error text and stops, so later alerts in the list are not
                // sent.
                if (so == null) {
                    res = me.getString(R.string.error);
                    break;
                }
                // Both branches keep the text after the first pipe, so "SUCCESS|Saved" gives
                // "Saved" and a failure reply shows its message the same way.
                if (so.getProperty(0).toString().startsWith("SUCCESS")) {
                    res = so.getProperty(0).toString().split("[\\|]")[1];
                } else {
                    res = so.getProperty(0).toString().split("[\\|]")[1];
                }
            }
            // Reset so the reload started from the status dialog takes the load branch.
            choice = 0;
        } else {
            res = "No Data Modified";
        }
        return res;
    }

    /**
     * Runs on the UI thread after a successful load and rebuilds the layout manager and adapter
     * from the freshly parsed list.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            alertVehSpinner.setVisibility(View.GONE);
            // An empty list leaves whatever adapter was set before, so the old rows stay on
            // screen.
            if (seAlertsDTOArrayList.size() > 0) {
                try {
                    linearLayoutManager = new LinearLayoutManager(me);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    commercialVehicleList.setLayoutManager(linearLayoutManager);
                    seAlertListAdapter = new SeAlertListAdapter(me, seAlertsDTOArrayList);
                    commercialVehicleList.setAdapter(seAlertListAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            alertVehSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String alertSelected = alertVehSpinner.getSelectedItem().toString();
                    for (int j = 0; j < seAlertsDTOArrayList.size(); j++) {
                        if (seAlertsDTOArrayList.get(j).getAlertName().equalsIgnoreCase(alertSelected)) {
                            String des = seAlertsDTOArrayList.get(j).getDescription();
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Closes the dialog opened by onStart or by the reload started from saveRes.
            progress.dismiss();
        }
    };

    /**
     * Runs on the background thread; expects a reply of the form "SUCCESS|payload", where the
     * payload is passed through Global.decompress and then parsed as a JSON array of alerts.
     */
    private void loadAlerts() {
        try {
            result = "";
            SoapObject soapObject = WebService.InvokeMethod("getSEAlerts");
            result = soapObject.getProperty("getSEAlertsResult").toString();
            if (result.startsWith("SUCCESS")) {
                result = result.split("[\\|]")[1];
                try {
                    // If decompressing throws, the text after the pipe is kept unchanged and
                    // parsed as JSON directly.
                    result = Global.decompress(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Type listType = new TypeToken<ArrayList<SEAlertsDTO>>() {
                }.getType();
                // Gson maps the JSON array onto SEAlertsDTO objects, replacing the previous list
                // before returnRes reads it.
                seAlertsDTOArrayList = new Gson().fromJson(result, listType);
                me.runOnUiThread(returnRes);
            } else {
                // A "FAIL|message" reply, or any other reply, shows its text after the first pipe.
                result = result.split("[\\|]")[1];
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(me);
                        builder.setTitle("Info");
                        builder.setMessage(result);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failed call or an unreadable reply closes the dialog that onStart opened.
            me.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Shows the first carrierList entry that contains numb, cut before any "@", so an entry "A@B"
     * shows "A"; when no entry matches the button text is left as it was.
     */
    public void setCarrier(String numb) {
        for (String a : carrierList) {
            if (a.contains(numb)) {
                if (a.contains("@"))
                    carrier.setText(a.split("@")[0]);
                else
                    carrier.setText(a);
                break;
            }
        }

    }

    /**
     * True only when the whole string parses as a signed 64-bit number: "42" and "-7" pass, while
     * "4.2", an empty string, null or a value past Long.MAX_VALUE fail.
     */
    public boolean isLong(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Binds each alert to a row with its name and a switch, and reports switch changes back to the
     * fragment's modify list.
     */
    class SeAlertListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<SEAlertsDTO> alertsVehList;
        private Context context;

        SeAlertListAdapter(Context context, ArrayList<SEAlertsDTO> alertsVehList) {
            this.context = context;
            this.alertsVehList = alertsVehList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(
                    R.layout.alert_row, parent, false);
            return new ALertViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ALertViewHolder alertVehHolder = (ALertViewHolder) holder;
            // At first bind the outer list is the very list this adapter holds, and later binds
            // replace it with a copy holding the same objects, so the same alert is reached
            // through either list.
            final SEAlertsDTO seAlertsDTOObj = seAlertsDTOArrayList.get(position);
            alertVehHolder.vehicleName.setText(seAlertsDTOObj.getAlertName());
            alertVehHolder.vehicleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String s = alertsVehList.get(position).getDescription().replaceAll("`", "\n");
                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                    builder.setTitle(alertsVehList.get(position).getAlertName());
                    builder.setMessage(s);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            });
            // Compared ignoring case; any state other than "enabled" shows the switch off.
            if (alertsVehList.get(position).getState().equalsIgnoreCase("enabled")) {
                alertVehHolder.switchButtonVehicle.setChecked(true);
            } else {
                alertVehHolder.switchButtonVehicle.setChecked(false);
            }
            try {
                alertVehHolder.switchButtonVehicle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The state flips on each tap, and because both references point to the
                        // same alert the change is seen through either list.
                        if (seAlertsDTOObj.getState().equalsIgnoreCase("enabled")) {
                            seAlertsDTOObj.setState("disabled");
                            alertsVehList.get(position).setState("disabled");
                        } else {
                            seAlertsDTOObj.setState("enabled");
                            alertsVehList.get(position).setState("enabled");
                        }
                        // The modify flag also flips on each tap, so an even number of taps
                        // cancels out: enabled to disabled marks it modified, and a second tap
                        // back to enabled clears it, dropping it from the save list.
                        if (seAlertsDTOObj.isAlertModify()) {
                            seAlertsDTOObj.setAlertModify(false);
                            alertsVehList.get(position).setAlertModify(false);
                        } else {
                            alertsVehList.get(position).setAlertModify(true);
                            seAlertsDTOObj.setAlertModify(true);
                        }
                        setModifyList(alertsVehList);
                    }
                });
                // Replaces the outer list with a new list holding the same alert objects the
                // adapter shows.
                seAlertsDTOArrayList = new ArrayList<>();
                seAlertsDTOArrayList.addAll(alertsVehList);
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }

        /**
         * Rebuilt from scratch on every tap, so the modify list always matches the current flags
         * and keeps their list order.
         */
        private void setModifyList(ArrayList<SEAlertsDTO> alertsVehList) {
            seAlertsDTOModifyList = new ArrayList<>();
            for (SEAlertsDTO a : alertsVehList) {
                if (a.isAlertModify()) {
                    seAlertsDTOModifyList.add(a);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts the adapter's own list, which onBindViewHolder also indexes, so positions
            // stay within it.
            return this.alertsVehList.size();
        }

        /**
         * Looks up the row views once per inflated row so binding only sets text, switch state and
         * listeners.
         */
        private class ALertViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleName;
            SwitchButton switchButtonVehicle;
            LinearLayout rowLayout;

            ALertViewHolder(View view) {
                super(view);
                vehicleName = view.findViewById(R.id.selectVehAlert);
                switchButtonVehicle = view.findViewById(R.id.btnFilterAlert);
                rowLayout = view.findViewById(R.id.alertRow_layoutAlert);
            }
        }
    }
}
