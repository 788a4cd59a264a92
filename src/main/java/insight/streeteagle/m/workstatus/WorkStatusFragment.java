/*
 * Shows work and route progress rows for an object type and item that the user picks from two
 * spinners. In onCreateView a StatusReceiver is registered for Global.ACTION_STRING and the parent
 * spinner is filled from Global.avlCustomObjectList. Picking a parent type fills the child
 * spinner, with routes from getRouteTask for ROUTE or JOB and with shown map objects otherwise.
 * Picking a child sets the Global flags and WebService parameters, then getLiveRouteTask parses
 * the reply into Global.workData and rebinds the RecyclerView. The refresh button clears
 * Global.workData and enqueues GetWorkdata, and the receiver rebinds the list when a broadcast
 * arrives. Most state is shared through static Global fields, so both the order of selection and
 * which thread does the writing matter.
 */
package insight.streeteagle.m.workstatus;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapterForRouteWork;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapterForWorkStatus;
import insight.streeteagle.m.adapters.CustomSpinnerStringsAdapter;
import insight.streeteagle.m.global.GetWorkdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.LiveRouteDTO;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;
import insight.streeteagle.m.workstatus.activites.MapStopDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class WorkStatusFragment extends Fragment {

    /**
     * Static, so other classes can reach the list and its layout manager; both are replaced each
     * time initView runs.
     */
    public static RecyclerView workStatusList;
    public static LinearLayoutManager linearLayoutManager;
    private RouteListAdapter routeListAdapter;
    private TextView workStatusTitle;
    private AppCompatActivity me;
    private ProgressDialog progress;
    private AppCompatSpinner parentVehSpinner, childVehicleSpinner;
    private FloatingActionButton fabRefreshJob;
    /**
     * Child spinner data for ROUTE or JOB, always with an "All" entry at index 0, so
     * childSpinnerListener's position indexes it directly.
     */
    ArrayList<LiveRouteDTO> liveRouteDTOArrayList;
    /**
     * Parent spinner names; a spinner position is an index into this list.
     */
    private List<String> avaliableObject;
    private String IdRoute;
    private CustomSpinnerStringsAdapter customWorkStatusParentSpinnerAdapter;
    private CustomChildSpinnerAdapterForWorkStatus customWorkStatusChildSpinnerAdapter;
    private ArrayList<MapObjectVehicle> mapOList;
    /**
     * Child spinner data for other types: "All" followed by the shown objects in mapOList.
     */
    private ArrayList<MapObjectVehicle> childSpinnerList;
    /**
     * The last parent name selected; childSpinnerListener and getLiveRouteTask read it to choose
     * the request type.
     */
    private String availableObjectName;
    private CustomChildSpinnerAdapterForRouteWork customChildSpinnerAdapterForRouteWork;

    public WorkStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Pairs with the registerReceiver call in onCreateView; unregistering a receiver that
            // is not registered throws IllegalArgumentException, which the catch absorbs.
            me.unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the shared list before enqueuing GetWorkdata, so StatusReceiver's size check sees
     * only what the new fetch adds.
     */
    public void getAVLdata() {
        if (Global.workData != null) {
            Global.workData.clear();
        }
        Intent getAVLdata = new Intent(me, GetWorkdata.class);
        GetWorkdata.enqueueWork(me, getAVLdata);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_work__status,
                container, false);

        // Must be set before initView, which casts it to DrawerActivity; a different host activity
        // makes that cast throw, and the exception is only logged.
        me = (AppCompatActivity) getActivity();
        ApplicationLogs.appendLogInFile(WorkStatusFragment.class.toString(), "onCreate()");
        try {
            initView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The receiver rebinds the list whenever a Global.ACTION_STRING broadcast arrives while
        // this view exists.
        myReceiver = new StatusReceiver();
        IntentFilter filterString = new IntentFilter(Global.ACTION_STRING);
        filterString.addCategory(Intent.CATEGORY_DEFAULT);
        me.registerReceiver(myReceiver, filterString);
        // The dialog is shown by the refresh button and by child selection, and is closed by
        // returnRes, StatusReceiver or getLiveRouteTask.onPostExecute.
        progress = new ProgressDialog(me);
        progress.setTitle(R.string.please_wait);
        progress.setMessage(getString(R.string.fetch_work_status));
        return view;
    }

    private void initView(View view) throws Exception {
        workStatusTitle = ((DrawerActivity) me).history_title;
        workStatusTitle.setVisibility(View.VISIBLE);
        workStatusTitle.setText(getString(R.string.work_status));
        parentVehSpinner = view.findViewById(R.id.spinner_nav_available_obj_work_status);
        childVehicleSpinner = view.findViewById(R.id.spinner_nav_work_status);

        workStatusList = view.findViewById(R.id.work_status_list);
        linearLayoutManager = new LinearLayoutManager(me);
        workStatusList.setLayoutManager(linearLayoutManager);

        fabRefreshJob = view.findViewById(R.id.fab_refresh_work_status);
        fabRefreshJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // run() is called directly, so this code runs at once on the click's UI thread and
                // not on a new thread.
                new Runnable() {
                    @Override
                    public void run() {
                        progress.show();
                        getAVLdata();
                    }
                }.run();
            }
        });
        // Hides the refresh button while the content scrolls down and shows it again on upward
        // scroll or when scrolling stops.
        workStatusList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                               @Override
                                               public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                                   super.onScrollStateChanged(recyclerView, newState);

                                                   switch (newState) {
                                                       case RecyclerView.SCROLL_STATE_IDLE:
                                                           //Not scrolling
                                                           System.out.println("The RecyclerView is not scrolling");
                                                           fabRefreshJob.show();
                                                           break;
                                                       case RecyclerView.SCROLL_STATE_DRAGGING:
                                                           //User is scrolling
                                                           System.out.println("Scrolling now");
                                                           break;
                                                       case RecyclerView.SCROLL_STATE_SETTLING:
                                                           System.out.println("Scroll Settling");
                                                           //Animation behaviour
                                                           break;
                                                   }
                                               }

                                               @Override
                                               public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                                   super.onScrolled(recyclerView, dx, dy);

                                                   // if scrolling downwards hide the button
                                                   if (dy > 0 && fabRefreshJob.getVisibility() == View.VISIBLE) {
                                                       fabRefreshJob.hide();

                                                       // if scrolling upwards show the button
                                                   } else if (dy < 0 && fabRefreshJob.getVisibility() != View.VISIBLE) {
                                                       fabRefreshJob.show();
                                                   }
                                               }

                                           }
        );

        // Hide the drawer's spinners and action items that are not used here
        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);

        // Built from the same Global list as the key lookup in parentSpinnerListener, so positions
        // line up as long as that list stays unchanged.
        avaliableObject = Global.getAvlNameSpinnerListForWorkStatus(Global.avlCustomObjectList);
        customWorkStatusParentSpinnerAdapter = new CustomSpinnerStringsAdapter(avaliableObject, me);
        parentVehSpinner.setAdapter(customWorkStatusParentSpinnerAdapter);

        // There is no break, so if several names match the current icon, ignoring case, the last
        // match is selected.
        if (Global.GLOBAL_SELECTED_ITEM != null) {
            // Preselect the object type of the currently selected item
            for (int k = 0; k < avaliableObject.size(); k++) {
                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())
                        && avaliableObject.get(k).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                    parentVehSpinner.setSelection(k);
                }
            }
        }
        // With an empty parent list no listener is attached, so the child spinner is never filled.
        if (avaliableObject.size() > 0) {
            parentVehSpinner.setOnItemSelectedListener(parentSpinnerListener);
            customWorkStatusParentSpinnerAdapter.notifyDataSetChanged();
        }
    }


    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Also stored in Global.AVAILABLE_OBJECT so that code outside this fragment sees the
            // chosen type.
            availableObjectName = avaliableObject.get(position);
            Global.AVAILABLE_OBJECT = availableObjectName;

            // check current item to perform different operation
            if (availableObjectName.equalsIgnoreCase("ROUTE")
                    || availableObjectName.equalsIgnoreCase("JOB")) {
                liveRouteDTOArrayList = new ArrayList<>();
                //Add the Entity "ALL" At index 0
                LiveRouteDTO liveRouteDTO = new LiveRouteDTO();
                liveRouteDTO.setTitle("All");
                liveRouteDTOArrayList.add(liveRouteDTO);

                // Runs asynchronously, so the adapter set below first shows only "All";
                // getRouteTask.onPostExecute later swaps in the full list, and the listener set
                // here stays on the spinner.
                new getRouteTask().execute();

                customChildSpinnerAdapterForRouteWork = new CustomChildSpinnerAdapterForRouteWork(getContext(), liveRouteDTOArrayList);
                childVehicleSpinner.setAdapter(customChildSpinnerAdapterForRouteWork);
                childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);

            } else {

                // Marks that the route service is not in use; getRouteTask sets it back to true.
                Global.ROUTE_WEB_SERVICE = false;

                if (Global.mapObjVehicleHashMap != null) {
                    ArrayList<MapObjectVehicle> mapObjectsList = new ArrayList<>();

                    // The key is the lowercase parent name at the same position, for example
                    // "Vehicle" gives "vehicle" as the key into Global.mapObjVehicleHashMap.
                    String key = Global.getAvlNameSpinnerListForWorkStatus(Global.avlCustomObjectList).get(position).toString().toLowerCase(); // Get data of Selected Parent Spinner List
                    mapObjectsList = Global.mapObjVehicleHashMap.get(key);
                    mapOList = new ArrayList<>();
                    if (mapObjectsList != null && mapObjectsList.size() > 0) {
                        // Keep only the objects that are shown
                        for (int k = 0; k < mapObjectsList.size(); k++) {
                            MapObjectVehicle mapObjectVehicle = mapObjectsList.get(k);
                            // Only objects flagged as showing go into the child spinner.
                            if (mapObjectVehicle.isShowing()) {
                                mapOList.add(mapObjectVehicle);
                            }
                        }
                    }
                    childSpinnerList = new ArrayList<>();


                    //Add the Entity"ALL" in At index 0
                    MapObjectVehicle mapObject = new MapObjectVehicle();
                    mapObject.setName("All");
                    // "All" sits at index 0, so child spinner position p maps to mapOList entry p
                    // - 1. childSpinnerListener reads childSpinnerList.get(position) directly and
                    // relies on this offset.
                    childSpinnerList.add(0, mapObject);
                    childSpinnerList.addAll(mapOList);

                    //Adapter set according to selected Object List
                    customWorkStatusChildSpinnerAdapter = new CustomChildSpinnerAdapterForWorkStatus(me, childSpinnerList);
                    childVehicleSpinner.setAdapter(customWorkStatusChildSpinnerAdapter);
                    childVehicleSpinner.setOnItemSelectedListener(childSpinnerListener);

                    customWorkStatusChildSpinnerAdapter.notifyDataSetChanged();
                }

            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Binds each LiveRouteDTO to a row with its title, an HTML snippet and a progress bar of
     * completed stops; a tap opens MapStopDetail for that entry.
     */
    class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the list reference passed in, not a copy; callers pass Global.workData.
         */
        private List<LiveRouteDTO> objectListLocal;
        private Context context;
        private String textToDisplay;

        RouteListAdapter(Context context, List<LiveRouteDTO> objectListLocal) {
            this.context = context;
            this.objectListLocal = objectListLocal;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.work_status_row, parent, false);
            return new ContainerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            final LiveRouteDTO myInfo = objectListLocal.get(position);

            if (myInfo != null) {
                try {

                    containerViewHolder.name.setText(myInfo.getTitle());
                    textToDisplay = myInfo.getSnippet();
                    // The flags overload of Html.fromHtml exists only from API 24, so older
                    // devices use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        containerViewHolder.snippet.setText(Html.fromHtml(textToDisplay, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        containerViewHolder.snippet.setText(Html.fromHtml(textToDisplay));
                    }


                    // Counts arrive as strings; for example totalStops "10" and completed "4" give
                    // a bar at 4 of 10. A non-numeric or null value throws, and the catch then
                    // skips the click listener for that row.
                    int totalStops = Integer.parseInt(myInfo.getTotalStops());

                    int stopCompleted = Integer.parseInt(myInfo.getCompleted());

                    containerViewHolder.progressBar.setMax(totalStops);
                    containerViewHolder.progressBar.setProgress(stopCompleted);
                    containerViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Global.jobDataList is rebuilt from this row's job list before the
                            // activity starts, so MapStopDetail gets the tapped row's jobs through
                            // it, along with the bundle values.
                            Intent intent = new Intent(me, MapStopDetail.class);
                            Bundle bundle = new Bundle();
                            if (myInfo.getVehicle() != null)
                                bundle.putString("VEHICLE_ID", myInfo.getVehicle());
                            bundle.putString("JOB_NAME", myInfo.getTitle());
                            Global.jobDataList = new ArrayList<>();
                            Global.jobDataList = Global.getNewJobObjectList(myInfo.getJob_list());
                            intent.putExtras(bundle);
                            startActivity(intent);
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

            LinearLayout linearRow;
            TextView name;
            TextView snippet;
            ProgressBar progressBar;

            ContainerViewHolder(View view) {
                super(view);
                linearRow = view.findViewById(R.id.LL_status_row);
                name = view.findViewById(R.id.StatusRow_Name);
                snippet = view.findViewById(R.id.StatusRow_Snippet);
                progressBar = view.findViewById(R.id.StatusRow_Prog);
            }

        }
    }


    /**
     * Loads the route list for the ROUTE or JOB child spinner into Global.workDataRoute, then
     * rebuilds the spinner adapter on the UI thread.
     */
    public class getRouteTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            String response = "";

            // Set on the background thread before the call, so a reader on another thread may see
            // it a little later.
            Global.ROUTE_WEB_SERVICE = true;

            response = callTaskWebService();


            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            // Rebuilds "All" plus whatever Global.workDataRoute holds; if the call did not
            // succeed, that is the list from an earlier successful call.
            liveRouteDTOArrayList = new ArrayList<>();
            //Add the Entity "ALL" At index 0
            LiveRouteDTO liveRouteDTO = new LiveRouteDTO();
            liveRouteDTO.setTitle("All");
            liveRouteDTOArrayList.add(liveRouteDTO);

            liveRouteDTOArrayList.addAll(Global.workDataRoute);

            customChildSpinnerAdapterForRouteWork = new CustomChildSpinnerAdapterForRouteWork(getContext(), liveRouteDTOArrayList);
            childVehicleSpinner.setAdapter(customChildSpinnerAdapterForRouteWork);
            customChildSpinnerAdapterForRouteWork.notifyDataSetChanged();

        }
    }

    /**
     * Calls getSEObjectList with the "route" extra. A reply like "SUCCESS|payload" has its second
     * field decompressed, converted to a JSON array and parsed into Global.workDataRoute; any
     * other reply shows a toast and leaves that list as it was.
     */
    private String callTaskWebService() {
        String taskDataStr = "";
        WebService.setExtra("route");
        SoapObject soapObject = WebService.InvokeMethod("getSEObjectList");
        if (soapObject != null) {

            String response = soapObject.getProperty(0).toString();
            taskDataStr = response;

            // The pipe sits in a character class because a bare | in a regex means alternation;
            // "SUCCESS|abc|def" splits into three parts and part 1, "abc", is used.
            if (response.startsWith("SUCCESS") && response.split("[\\|]").length > 1) {
                taskDataStr = response.split("[\\|]")[1];
                try {
                    // If decompression throws, the raw second field goes on to the JSON conversion
                    // unchanged.
                    taskDataStr = Global.decompress(taskDataStr);
                    System.out.println(taskDataStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Type taskListType = new TypeToken<ArrayList<LiveRouteDTO>>() {
                }.getType();

                Global.workDataRoute = new ArrayList<>();
                Global.workDataRoute = new Gson().fromJson(Global.convertedResultJsonArrayWORK(taskDataStr), taskListType);


            } else {
                // This runs in doInBackground, so the toast is posted to the UI thread
                final String name = Global.GLOBAL_SELECTED_ITEM != null ? Global.GLOBAL_SELECTED_ITEM.getName() : availableObjectName;
                me.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(me, "Fail to fetch data for : " + name, Toast.LENGTH_SHORT).show();
                    }
                });
            }


        }


        return taskDataStr;
    }

    /**
     * Position 0 ("All") sets Global.ALL_ROUTE_CALL and leaves the route id and selected item as
     * they were; any other position sets either the route id or the selected item. Every branch
     * shows the dialog and then runs getLiveRouteTask.
     */
    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            if (position == 0) {
                progress.show();
                // "All" selected: fetch the live routes of every item
                Global.ALL_ROUTE_CALL = true;
            } else {
                progress.show();
                // ROUTE and JOB both list routes (liveRouteDTOArrayList), as parentSpinnerListener
                // sets them up.
                if (availableObjectName.equalsIgnoreCase("route") || availableObjectName.equalsIgnoreCase("job")) {

                    Global.ALL_ROUTE_CALL = false;
                    // Position matches liveRouteDTOArrayList because both hold "All" at index 0;
                    // for example position 2 is the second route returned.
                    IdRoute = liveRouteDTOArrayList.get(position).getID();
                    WebService.setExtraParamsRouteId(IdRoute);

                } else {
                    Global.ALL_ROUTE_CALL = false;
                    // Becomes the item shown on the map elsewhere, and initView uses it to
                    // preselect the parent type next time.
                    Global.GLOBAL_SELECTED_ITEM = childSpinnerList.get(position);
                    Global.CURRENT_SELECTED_ITEM = availableObjectName;
                    // Clears any route id left over from an earlier ROUTE or JOB selection.
                    WebService.setExtraParamsRouteId("");
                }
            }
            callRouteWebService();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private StatusReceiver myReceiver;
    /**
     * Does the same rebind as getLiveRouteTask.onPostExecute: it closes the dialog and gives the
     * RecyclerView a new adapter over Global.workData.
     */
    private Runnable returnRes = new Runnable() {
        public void run() {
            try {

                if (progress != null && progress.isShowing())
                    progress.cancel();
                routeListAdapter = new RouteListAdapter(me, Global.workData);
                workStatusList.setAdapter(routeListAdapter);
                routeListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // A null Global.workData throws here and is only logged, so the dialog stays open.
                if (Global.workData.size() > 0) {
                    me.runOnUiThread(returnRes);
                } else {
                    // onReceive runs on the main thread for a receiver registered this way, so the
                    // toast and dialog calls here are allowed.
                    Toast.makeText(context, "No data available", Toast.LENGTH_SHORT).show();
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                    me.invalidateOptionsMenu();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void callRouteWebService() {
        new getLiveRouteTask().execute();
    }

    /**
     * Fetches live routes for the current selection and replaces Global.workData, then rebinds the
     * list on the UI thread.
     */
    public class getLiveRouteTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
            String response = "";


            // The extra tells the service which route kind to return: vehicle, worker, or the
            // generic "live_route" for any other type, such as ROUTE and JOB.
            if (availableObjectName.equalsIgnoreCase(Global.VEHICLE)) {
                WebService.setExtra("live_route-vehicle");
            } else if (availableObjectName.equalsIgnoreCase(Global.WORKER)) {
                WebService.setExtra("live_route-worker");
            } else {
                WebService.setExtra("live_route");
            }

            SoapObject soapObject = WebService.InvokeMethod("LiveRoute");
            if (soapObject != null) {

                // The SOAP reply's first property carries a string in the form "SUCCESS|compressed
                // payload".
                response = soapObject.getProperty(0).toString();

                // On a non-SUCCESS reply, or one with no payload, Global.workData is left as it
                // was, so onPostExecute redraws the previous rows.
                if (response.startsWith("SUCCESS") && response.split("[\\|]").length > 1) {
                    response = response.split("[\\|]")[1];
                    try {
                        response = Global.decompress(response);
                        System.out.println(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Type taskListType = new TypeToken<ArrayList<LiveRouteDTO>>() {
                    }.getType();

                    Global.workData = new ArrayList<>();
                    // Replaces the shared list with a new object, so adapters already built still
                    // point at the old one until onPostExecute builds a new adapter.
                    Global.workData = new Gson().fromJson(Global.convertedResultJsonArrayWORK(response), taskListType);


                }


            }


            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String s) {
            try {

                if (progress != null && progress.isShowing())
                    progress.cancel();
                // A new adapter is built each time because Global.workData may now be a different
                // list object.
                routeListAdapter = new RouteListAdapter(me, Global.workData);
                workStatusList.setAdapter(routeListAdapter);
                routeListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
