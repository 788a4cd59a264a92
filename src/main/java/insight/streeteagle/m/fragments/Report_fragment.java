/*
 * Shows reports inside the host DrawerActivity, filtered through two spinners. The parent spinner
 * picks an object type or the report-type entry, and the child spinner then picks a specific
 * object, a report category or "All". Choosing "All" fetches every report on an AsyncTask into the
 * shared Global.reportDTOList. Any other choice filters whatever that list holds at the time,
 * without a new request. In report-type mode the child entries are categories loaded from the web
 * service; otherwise they are the shown map objects of the chosen type. Each report row can be
 * mailed as PDF or EXCEL through a dialog that validates comma-separated addresses and calls the
 * service on a separate thread.
 */
package insight.streeteagle.m.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapterForWorkStatus;
import insight.streeteagle.m.adapters.CustomSpinnerStringsAdapter;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.objects.ReportDto;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Must be hosted by DrawerActivity, because initView casts the activity to it to reach its title
 * and toolbar controls.
 */
public class Report_fragment extends Fragment {

    private View view;
    private AppCompatActivity me;
    private TextView reportTitle;
    private ProgressDialog progressDialog;
    private AppCompatSpinner parentVehSpinner;
    private AppCompatSpinner childVehicleSpinner;
    private List<String> avaliableObject;
    private CustomSpinnerStringsAdapter customParentSpinnerAdapter;
    private CustomChildSpinnerAdapterForWorkStatus customChildSpinnerAdapter;
    /**
     * Holds the category text from the last categories reply, with quotes and brackets stripped,
     * before it is split into childReport.
     */
    private String ReportData ="";
    private List<String> childReport;
    /**
     * Holds the objects of the chosen type whose isShowing() is true; it is rebuilt on each parent
     * selection.
     */
    private ArrayList<MapObjectVehicle> mapOList;
    public LinearLayoutManager linearLayoutManager;
    private RecyclerView reportRecyclerView;
    /**
     * Holds the rows shown after a child selection other than "All"; it is rebuilt on each such
     * selection.
     */
    private ArrayList<ReportDto> reportDtoFilterList;
    private ArrayList<MapObjectVehicle> childSpinnerList;
    /**
     * Holds the child spinner entries in report-type mode: "All" at index 0, then the category
     * names from the service, so child position n reads childReportData.get(n).
     */
    private List<String> childReportData;

    public Report_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_fragment, container, false);
        me = (AppCompatActivity) getActivity();
        ApplicationLogs.appendLogInFile(Report_fragment.class.toString(), "onCreate()");
        setHasOptionsMenu(true);
        initView(view);
        return view;
    }

    private void initView(View view) {

        // The title view belongs to the host activity, so it is shared with other screens and is
        // re-labelled here on each view creation.
        reportTitle = (((DrawerActivity) me).history_title);
        reportTitle.setVisibility(View.VISIBLE);
        reportTitle.setText(getString(R.string.report_label));
        parentVehSpinner = view.findViewById(R.id.spinner_nav_available_obj_report);
        childVehicleSpinner = view.findViewById(R.id.spinner_nav_report);
        reportRecyclerView = view.findViewById(R.id.report_recycler_view);
        // One dialog is reused: the child listener shows it before each full fetch, and
        // getReportTask.onPostExecute dismisses it.
        progressDialog = new ProgressDialog(me);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage("Report Fetching");
        linearLayoutManager = new LinearLayoutManager(me);
        reportRecyclerView.setLayoutManager(linearLayoutManager);

        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).imgStreetView.setVisibility(View.GONE);


        //get objects of all available objects
        avaliableObject = Global.getAvlNameSpinnerListForReport(Global.avlCustomObjectList);
        // set adapter for available object to parent spinner
        customParentSpinnerAdapter = new CustomSpinnerStringsAdapter(avaliableObject, me);
        parentVehSpinner.setAdapter(customParentSpinnerAdapter);
        // This listener drives the rest of the flow: each parent pick rebuilds the child spinner,
        // and each child pick then fetches or filters reports.
        parentVehSpinner.setOnItemSelectedListener(parentSpinnerListener);
        customParentSpinnerAdapter.notifyDataSetChanged();
    }

    //parent spinner listener
    String availableObjectName ="";
    /**
     * Stores the chosen name in availableObjectName, which the child listener and
     * filterReportObjectType read later to decide the mode and which ID field to match.
     */
    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            availableObjectName = avaliableObject.get(position);
            // The report-type entry loads categories from the service instead of map objects.
            // childReportData is created with "All" first, before the task starts, so that
            // callReportWebService can append to it.
            if (availableObjectName.equalsIgnoreCase(Global.REPORT_TYPE)) {
                childReportData = new ArrayList<>();
                childReportData.add("All");
                getReportSpinnerTask getReportSpinnerTask = new getReportSpinnerTask();
                getReportSpinnerTask.execute();

            } else {
                if (Global.mapObjVehicleHashMap != null) {
                    // Keys are looked up in lower case, so a parent entry "Worker" reads the key
                    // "worker".
                    String objectKey = avaliableObject.get(position).toString().toLowerCase();
                    ArrayList<MapObjectVehicle> mapObjectVehicleList = Global.mapObjVehicleHashMap.get(objectKey);
                    mapOList= new ArrayList<>();
                    if (mapObjectVehicleList != null && mapObjectVehicleList.size() > 0) {
                        for (MapObjectVehicle mapObjectVehicle : mapObjectVehicleList) {
                            // Only objects marked as showing are offered, so hidden objects never
                            // reach the child spinner.
                            if (mapObjectVehicle.isShowing()) {
                                mapOList.add(mapObjectVehicle);
                            }
                        }
                    }

                    // A synthetic "All" entry sits at index 0, so child position n maps to
                    // childSpinnerList.get(n) and real objects start at 1.
                    childSpinnerList = new ArrayList<>();
                    MapObjectVehicle mapObjectVehicle = new MapObjectVehicle();
                    mapObjectVehicle.setName(Global.ALL);
                    childSpinnerList.add(0, mapObjectVehicle);
                    childSpinnerList.addAll(mapOList);
                    // A new adapter is built on each parent pick and replaces the previous child
                    // list.
                    customChildSpinnerAdapter = new CustomChildSpinnerAdapterForWorkStatus(me, childSpinnerList);
                    childVehicleSpinner.setAdapter(customChildSpinnerAdapter);
                    childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);
                    customChildSpinnerAdapter.notifyDataSetChanged();

                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //child spinner listener
    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the synthetic "All" entry in both modes and starts a full fetch. Any
            // other position filters Global.reportDTOList as it stands, with no new request.
            if (position != 0) {
                reportDtoFilterList = new ArrayList<>();

                // Report-type mode matches reports by category name; the other modes match by the
                // selected object's ID.
                if (availableObjectName.equalsIgnoreCase(Global.REPORT_TYPE)) {
                    String key = childReportData.get(position).toString();
                    reportDtoFilterList = fillerReportDataType(key);
                } else {
                    // The chosen object goes into Global.GLOBAL_SELECTED_ITEM, which
                    // filterReportObjectType reads and the failure toasts name.
                    Global.GLOBAL_SELECTED_ITEM = childSpinnerList.get(position);
                    reportDtoFilterList = filterReportObjectType();
                }
                ReportListAdapter adapter = new ReportListAdapter(me, reportDtoFilterList);
                reportRecyclerView.setAdapter(adapter);
            } else {
                progressDialog.show();
                getReportTask getReportTask = new getReportTask();
                getReportTask.execute();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Keeps the reports whose comma-separated ID field for the current object type contains the
     * selected object's ID as an exact string. For example, with type vehicle, a report whose
     * vehicles field is "12,34" matches the selected ID "34" but not "3". The result is empty when
     * availableObjectName matches none of the four types.
     */
    private ArrayList<ReportDto> filterReportObjectType() {
        ArrayList<ReportDto> filterList = new ArrayList<>();
        for (ReportDto reportDto : Global.reportDTOList) {
            String vehicles = reportDto.getVehicles();
            String worker = reportDto.getWorkers();
            String pulsedAsset = reportDto.getPulsed();
            String scannedAsset = reportDto.getScanned();
            // Each field is split on commas so that a match is on whole IDs, not on substrings.
            List<String> vehicleIds = Arrays.asList(vehicles.split(","));
            List<String> workerIds = Arrays.asList(worker.split(","));
            List<String> pulsedAssetIds = Arrays.asList(pulsedAsset.split(","));
            List<String> scannedAssetIds = Arrays.asList(scannedAsset.split(","));
            if (availableObjectName.equalsIgnoreCase(Global.VEHICLE)) {
                if (vehicleIds.contains(Global.GLOBAL_SELECTED_ITEM.getID())) {
                    filterList.add(reportDto);
                }
            } else if (availableObjectName.equalsIgnoreCase(Global.WORKER)) {
                if (workerIds.contains(Global.GLOBAL_SELECTED_ITEM.getID())) {
                    filterList.add(reportDto);
                }
            } else if (availableObjectName.equalsIgnoreCase(Global.PULSED_ASSET)) {
                if (pulsedAssetIds.contains(Global.GLOBAL_SELECTED_ITEM.getID())) {
                    filterList.add(reportDto);
                }
            } else if (availableObjectName.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                if (scannedAssetIds.contains(Global.GLOBAL_SELECTED_ITEM.getID())) {
                    filterList.add(reportDto);
                }
            }
        }
        return filterList;
    }


    /**
     * Keeps the reports whose category equals the key, ignoring case; for example, the key "Daily"
     * matches the category "daily".
     */
    private ArrayList<ReportDto> fillerReportDataType(String key) {
        ArrayList<ReportDto> filterList = new ArrayList<>();
        for (ReportDto reportDto : Global.reportDTOList) {
            String category = reportDto.getCategory();
            if (category.equalsIgnoreCase(key)) {
                filterList.add(reportDto);
            }
        }
        return filterList;

    }


    //get spinner report web service call
    private String callReportWebService() {
        // The extra is set just before the call, so that getSEObjectList returns report
        // categories; callReportDetailWebService sets "report" in the same way before its own
        // call.
        WebService.setExtra("report_categories");
        SoapObject soapobj = WebService.InvokeMethod("getSEObjectList");
        String data = "";
        if (soapobj != null) {
            data = soapobj.getProperty(0).toString();
            // The reply has the form "SUCCESS|payload". Splitting on the pipe and taking index 1
            // keeps only the payload, so "SUCCESS|xyz" gives "xyz".
            if (data.startsWith("SUCCESS")) {
                data = data.split("[\\|]")[1];
                try {
                    data = Global.decompress(data);
                    System.out.println(data);
                    // The decompressed text is treated as a JSON string array: quotes and brackets
                    // are removed and the rest is split on commas, so ["A","B"] becomes the
                    // entries A and B, appended after "All".
                    ReportData = data.replaceAll("\"", "");
                    ReportData = ReportData.replace("[", "");
                    ReportData = ReportData.replace("]", "");
                    childReport = Arrays.asList(ReportData.split(","));
                    childReportData.addAll(childReport);
                } catch (Exception e) {
                    // A failure in this block adds no categories, so the child spinner shows only
                    // "All".
                    e.printStackTrace();
                }
            } else {
                final String details="Fail to fetch data for : " + Global.GLOBAL_SELECTED_ITEM.getName();
                // runs on a worker thread, so the toast is posted to the UI thread
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(me, details, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        // The return value reaches onPostExecute, which ignores it and reads childReportData
        // instead.
        return data;

    }


    /// get detail webservice call
    private String callReportDetailWebService() {
        String data = "";
        WebService.setExtra("report");
        SoapObject soapObject = WebService.InvokeMethod("getSEObjectList");
        if (soapObject != null) {
            data = soapObject.getProperty(0).toString();
            if (data.startsWith("SUCCESS")) {
                data = data.split("[\\|]")[1];
                try {
                    data = Global.decompress(data);
                    System.out.println(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Gson needs this TypeToken to build an ArrayList of ReportDto rather than a list
                // of raw maps.
                Type collectionType = new TypeToken<ArrayList<ReportDto>>() {
                }.getType();
                // The list is reset before parsing, so rows from the previous fetch are not left
                // behind.
                Global.reportDTOList = new ArrayList<ReportDto>();
                try {
                    Global.reportDTOList = new Gson().fromJson(data, collectionType);
                } catch (JsonSyntaxException e) {
                    // A payload that is neither compressed nor JSON is a failed fetch; the list
                    // stays empty.
                    e.printStackTrace();
                    final String details = "Fail to fetch data for : " + Global.GLOBAL_SELECTED_ITEM.getName();
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(me, details, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                final String details="Fail to fetch data for : " + Global.GLOBAL_SELECTED_ITEM.getName();
                // runs on a worker thread, so the toast is posted to the UI thread
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(me, details, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
        // Returns the payload, raw or decompressed; getReportTask reads Global.reportDTOList
        // rather than this value.
        return data;
    }


    /**
     * Binds ReportDto rows to report_view items. It keeps a reference to the given list, so the
     * adapter for a full fetch reads Global.reportDTOList directly.
     */
    class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ReportDto> objectListLocal;
        private Context context;


        ReportListAdapter(Context context, List<ReportDto> objectList) {
            this.context = context;
            this.objectListLocal = objectList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.report_view, parent, false);
            RecyclerView.ViewHolder viewHolder = new ContainerViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ContainerViewHolder viewHolder = (ContainerViewHolder) holder;

            final ReportDto myInfo = objectListLocal.get(position);
            if (myInfo != null) {

                try {
                    viewHolder.name.setText(myInfo.getTitle());

                    String data = myInfo.getSnippet();
                    // The overload that takes flags exists from API 24; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        viewHolder.snippet.setText(Html.fromHtml(data, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        viewHolder.snippet.setText(Html.fromHtml(data));
                    }

                    // The handler captures this row's report, so the mail dialog sends that
                    // report's ID.
                    viewHolder.reportMail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReportDialog(myInfo);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        @Override
        public int getItemCount() {
            return objectListLocal.size();
        }


        private class ContainerViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            TextView snippet;
            ImageView reportMail;

            ContainerViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.report_title);
                snippet = itemView.findViewById(R.id.report_snippet);
                reportMail = itemView.findViewById(R.id.report_mail);
            }

        }

    }


    /**
     * Opens a dialog that cannot be cancelled, so it closes only through Close or through OK with
     * valid input.
     */
    private void showReportDialog(final ReportDto myInfo) {
        final Dialog dialog = new Dialog(me);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_mail_dialog);
        dialog.setCancelable(false);

        final EditText emailEdit = dialog.findViewById(R.id.edt_email);
        final AppCompatSpinner reportFileTypeSpinner = dialog.findViewById(R.id.report_file_type);
        TextView closeView = dialog.findViewById(R.id.lbl_close);
        TextView okView = dialog.findViewById(R.id.lbl_ok);

        //adapter for spinner
        String[] fileTypeLsit = {"PDF", "EXCEL"};
        // The selected label, "PDF" or "EXCEL", is sent as the last field of the request.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(me, R.layout.spinner_item, fileTypeLsit);
        reportFileTypeSpinner.setAdapter(arrayAdapter);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and keeps the dialog open; any other input is checked
                // as one or more comma-separated addresses.
                if (!TextUtils.isEmpty(emailEdit.getText().toString())) {
                    String emailStr = emailEdit.getText().toString();
                    boolean isValidEmailFormat = isValidEmailAddress(emailStr);
                    if (isValidEmailFormat) {
                        String reportFileType=reportFileTypeSpinner.getSelectedItem().toString();
                        // The request fields are joined with pipes: REPORT, SEND, 1, customer ID,
                        // user name, report ID, the address text as typed, and the file type.
                        // setExtra must run before callWebServiceSendReport invokes
                        // setGenericMethod, which sends this extra.
                        WebService.setExtra("REPORT|SEND|1|" + Global.userInfo.getCustomerID() + "|" + Global.userInfo.getUsername() + "|" + myInfo.getID() + "|" + emailStr+"|"+reportFileType);
                        // The dialog is dismissed before the network call; the call then runs on
                        // its own thread and reports its result through an AlertDialog.
                        dialog.dismiss();
                        callWebServiceSendReport();

                    } else {
                        // The click handler already runs on the UI thread, so runOnUiThread runs
                        // this at once.
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                builder.setTitle(getString(R.string.error));
                                String message = getString(R.string.invalid_address);
                                builder.setMessage(message);
                                builder.setPositiveButton(R.string.ok, null);
                                builder.show();
                            }
                        });
                    }
                } else {
                    Toast.makeText(me, "please fill contact detail to send report", Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
    }


    //validate comma separated email addresses
    private boolean isValidEmailAddress(String email) {
        boolean isValid = false;
        List<String> addressList = Arrays.asList(email.replace(" ", "").split(","));
        for (String address : addressList) {
            try {
                isValid = Patterns.EMAIL_ADDRESS.matcher(address).matches();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (!isValid) {
                break;
            }
        }
        return isValid;
    }


    //for send report to email id
    private void callWebServiceSendReport() {
        // The call is made off the UI thread, and its results are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject soapObject = WebService.InvokeMethod("setGenericMethod");
                    if (soapObject != null) {
                        // The second pipe-separated field is shown in both the info and error
                        // dialogs. A reply with no pipe makes split return a single element, so
                        // index 1 throws, and the outer catch only prints the error.
                        String data = soapObject.getProperty("setGenericMethodResult").toString();
                        final String url = data.split("[\\|]")[1];
                        if (data.startsWith("SUCCESS")) {

                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                    builder.setTitle(getString(R.string.title_info));
                                    builder.setMessage(url);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });

                        } else {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                    builder.setTitle(getString(R.string.error));
                                    builder.setMessage(url);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    //child spinner adapter async
    public class getReportSpinnerTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            String success = callReportWebService();
            return success;
        }

        @Override
        protected void onPostExecute(String result) {
            // childReportData holds at least "All", added before execute, so the child spinner
            // always gets the list; selecting its first entry starts the full report fetch.
            if (childReportData.size() > 0) {
                final ArrayAdapter adapter = new ArrayAdapter<>(me, R.layout.spinner_item, childReportData);
                childVehicleSpinner.setAdapter(adapter);
                childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);
            }

        }
    }

    //get recycler view list from web service async
    public class getReportTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... f_url) {
            String success = callReportDetailWebService();
            return success;
        }

        @Override
        protected void onPostExecute(String result) {

            // The child listener showed this dialog just before the task started.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // After an empty or failed fetch, the previous adapter stays in place.
            if (Global.reportDTOList.size() > 0) {
                ReportListAdapter adapter = new ReportListAdapter(me, Global.reportDTOList);
                reportRecyclerView.setAdapter(adapter);
            }
        }
    }
}
