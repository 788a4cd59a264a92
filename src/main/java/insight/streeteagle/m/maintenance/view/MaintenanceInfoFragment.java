/*
 * Shows and saves the ODO and EOT values of the selected object. When the view is created, an
 * AsyncTask calls the getGenericMethod SOAP method with a MAINTENANCE|INFO request and fills the
 * two EditTexts from a SUCCESS|odo|eot reply. The save button sends both values through
 * setGenericMethod on a plain background thread. That thread writes the outcome text into the
 * static status field and signals the handler. The handler, on the main thread, dismisses the
 * progress dialog and shows status in an alert.
 */
package insight.streeteagle.m.maintenance.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.webservice.WebService;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class MaintenanceInfoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Written by the save thread and read by the handler. Every write is followed by
     * sendEmptyMessage, so the handler shows the newest result. Being static, it is shared by all
     * instances.
     */
    static String status;

    private FloatingActionButton saveFabInfoMaintenance;
    private EditText odoEdtTxt;
    private EditText eotEdtTxt;
    private ProgressDialog progress;
    private String mParam1;
    private String mParam2;
    private AppCompatActivity me;
    private String currentODO;
    private String currentEDT;
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. The
     * dialogs it builds need that thread to be the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            try {

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setMessage(status);
                builder.setPositiveButton("OK", null);
                builder.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public MaintenanceInfoFragment() {
        // Required empty public constructor
    }


    public static MaintenanceInfoFragment newInstance(String param1, String param2) {
        MaintenanceInfoFragment fragment = new MaintenanceInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is captured in onCreate so that onCreateView, the save thread and the
        // task's callbacks can all use it.
        me = (AppCompatActivity) getActivity();

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_maintenance_info_fragment, container, false);


        odoEdtTxt = rootView.findViewById(R.id.edt_odo);
        eotEdtTxt = rootView.findViewById(R.id.edt_eot);

        saveFabInfoMaintenance = rootView.findViewById(R.id.fab_save_maintenance_info);

        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);

        // The load runs only when one object is selected, because the request carries that
        // object's ID.
        if (Global.GLOBAL_SELECTED_ITEM != null && !Global.IsAllSelected) {
            callWebServiceForInfo();
        }

        saveFabInfoMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty. Otherwise a toast asks for them and nothing is
                // sent.
                if (!TextUtils.isEmpty(eotEdtTxt.getText()) && !TextUtils.isEmpty(odoEdtTxt.getText())) {

                    // The values are copied into fields before the thread starts, so the
                    // background thread never reads the EditTexts.
                    currentEDT = eotEdtTxt.getText().toString();
                    currentODO = odoEdtTxt.getText().toString();

                    // The dialog is indeterminate and cannot be cancelled, so only the handler
                    // dismisses it.
                    progress = ProgressDialog.show(me, "Please wait....", "Saving maintenance Info", true, false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The request is pipe-joined as
                                // MAINTENANCE|INFO|1|customer|object|odo|eot|user. For example,
                                // customer 7, object 42, ODO 5000, EOT 200 and user u give
                                // "MAINTENANCE|INFO|1|7|42|5000|200|u".
                                WebService.setExtra("MAINTENANCE|INFO|1|" +
                                        Global.userInfo.getCustomerID() + "|" + Global.GLOBAL_SELECTED_ITEM.getID() + "|"
                                        + currentODO + "|" + currentEDT + "|" + Global.userInfo.getUsername());

                                SoapObject soapObject = WebService.InvokeMethod("setGenericMethod");
                                if (soapObject != null) {
                                    status = soapObject.getProperty("setGenericMethodResult").toString();


                                    // Only the text after the first '|' is shown, so
                                    // "SUCCESS|Saved" shows "Saved". A reply with no '|' throws
                                    // here and is reported by the catch below.
                                    status = status.split("[\\|]")[1];
                                    handler.sendEmptyMessage(0);

                                } else {

                                    // With no reply, the dialog says the service was not reached.
                                    status = me.getString(R.string.net_connection);
                                    handler.sendEmptyMessage(0);
                                }

                            } catch (Exception e) {
                                // Any failure, such as a missing result property or a reply
                                // without '|', becomes an "[Error] ..." message in the same
                                // dialog.
                                status = "[Error] " + e.getMessage();
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();

                } else {
                    Toast.makeText(me, "Please fill field to save maintenance info ", Toast.LENGTH_SHORT).show();
                }

            }
        });


        return rootView;
    }

    /**
     * Starts a new load task. Its callbacks write into this fragment's EditTexts.
     */
    private void callWebServiceForInfo() {

        new getMaintenanceInfoTask().execute();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * The task reads the stored values in the background. onPostExecute copies them into the
     * EditTexts on the UI thread.
     */
    public class getMaintenanceInfoTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // The read request uses the first five fields of the save format:
            // MAINTENANCE|INFO|1|customer|object.
            WebService.setExtra("MAINTENANCE|INFO|1|" + Global.userInfo.getCustomerID()
                    + "|" + Global.GLOBAL_SELECTED_ITEM.getID());

            SoapObject soapObject = WebService.InvokeMethod("getGenericMethod");
            // This starts empty, so a null reply returns "" and shows no dialog.
            String webresult = "";
            if (soapObject != null) {
                webresult = soapObject.getProperty(0).toString();

                if (webresult.startsWith("SUCCESS")) {

                    // The reply is "SUCCESS|odo|eot"; for example, "SUCCESS|5000|200" gives ODO
                    // 5000 and EOT 200. A reply short of either value leaves the fields as they are.
                    if (webresult.split("[\\|]").length > 2) {
                        currentODO = webresult.split("[\\|]")[1];
                        currentEDT = webresult.split("[\\|]")[2];
                    }

                } else {

                    // doInBackground runs off the UI thread, so the error dialog is posted with
                    // runOnUiThread. The final copy lets the Runnable capture the reply. A reply
                    // with no text after a '|' is shown whole.
                    final String finalResult = webresult;
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String[] parts = finalResult.split("[\\|]");
                            String result = parts.length > 1 ? parts[1] : finalResult;
                            AlertDialog.Builder builder = new AlertDialog.Builder(me);
                            builder.setMessage(result);
                            builder.setPositiveButton("OK", null);
                            builder.show();
                        }
                    });

                }
            }


            // onPostExecute does not use this value; it reads currentODO and currentEDT instead.
            return webresult;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The fields are filled only when both values are known. The values come from the
                // reply or, if it lacked them, from an earlier save in this fragment.
                if (!TextUtils.isEmpty(currentODO) && !TextUtils.isEmpty(currentEDT)) {

                    eotEdtTxt.setText(currentEDT);
                    odoEdtTxt.setText(currentODO);

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
