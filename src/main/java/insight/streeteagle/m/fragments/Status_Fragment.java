/*
 * Lists the tracked objects of one chosen type with status and worker counts, inside the toolbar
 * spinners of the host DrawerActivity. onCreateView builds the first list from
 * Global.mapObjVehicleHashMap for the type of Global.GLOBAL_SELECTED_ITEM, then wires the parent
 * type spinner and the child object spinner. Picking a type rebuilds the list, the counts and the
 * child spinner. Picking an object scrolls the list to it and updates the global selection. A menu
 * tap or a repeating timer enqueues GetAVLSdata work, and a Global.ACTION_STRING broadcast then
 * runs returnRes on the UI thread to rebuild the spinners and start the timer.
 */
package insight.streeteagle.m.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.customSpinner.SearchableSpinner;
import insight.streeteagle.m.customSpinner.adapter.SearchSpinnerAdapter;
import insight.streeteagle.m.global.GetAVLSdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Status_Fragment extends Fragment {
    /**
     * Icon resource id of the row most recently bound by ListAdapter; each bind overwrites it.
     */
    public static int drawable;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerViewList;
    private TextView inTransit, stopped, parked, inactive, tvActiveWorker, tvInactiveWorker;
    private LinearLayout vehicleInfoLayout, workerInfoLayout;
    /**
     * The six counters are filled by the counting loops in onCreateView and
     * onItemSelectedGlobalVehSpinner and are shown in the status and worker TextViews.
     */
    private int inTransitCount = 0;
    private int stoppedCount = 0;
    private int activeWorker = 0;
    private int inActiveWorker = 0;
    private int parkedCount = 0;
    private int inactiveCount = 0;
    private AppCompatActivity me;
    private ListAdapter listAdapter;
    private Spinner vehicleSpinner;
    private SearchableSpinner subVehicleSpinner;
    private Timer timer;
    private int refreshRate;
    private MenuItem refreshItem;
    private ProgressBar globalProgress;
    /**
     * Objects currently listed. Each new ListAdapter is given this list, and the adapter stores it
     * in objectVehicleListLocal.
     */
    private ArrayList<MapObjectVehicle> filteredListArrayList = new ArrayList<>();
    private CustomParentSpinnerAdapter availableObjAdapter;
    private SearchSpinnerAdapter customSpinnerAdapter;
    private List<String> availableList;
    /**
     * The list every ListAdapter reads from. It is a fragment field, so creating a new adapter
     * also repoints any older adapter to the new list.
     */
    private List<MapObjectVehicle> objectVehicleListLocal;
    /**
     * Name and icon of the object the list should scroll to. They come from the global selection
     * or from the child spinner.
     */
    private String scrollPostionName = "", scrollPostionIcon = "";
    private StatusReceiver myReceiver;
    private Intent servIntent;
    /**
     * True once the child spinner has been set to the globally selected object for the current
     * type.
     */
    private boolean isFiltered = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The receiver is registered at the end of onCreateView. Any exception here, such as
            // one for a receiver that was never registered, is printed and ignored.
            me.unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_frag, container,
                false);
        // The host is cast to DrawerActivity here and on the lines below, outside the try block,
        // so this fragment can only run inside that activity.
        me = (AppCompatActivity) getActivity();
        // Seconds between automatic refreshes. The default of 60 gives a 60 * 1000 ms timer period,
        // and 0 or less disables the timer.
        refreshRate = Global.mApplication.myPrefs().getInt("refereshRateTimer", Global.RATE_DEFAULT);
        ((DrawerActivity) me).showAllMap.setVisibility(View.INVISIBLE);

        // The two spinners and the progress bar belong to the activity's toolbar, so this fragment
        // replaces their adapters and listeners each time it creates its view.
        vehicleSpinner = ((DrawerActivity) me).navAvailableObjSpinner;
        subVehicleSpinner = ((DrawerActivity) me).navSpinner;
        ((DrawerActivity) me).history_title.setVisibility(View.GONE);
        globalProgress = ((DrawerActivity) me).navProgress;
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        // Reset so that the first returnRes after this view is created may start the refresh
        // timer.
        wasPaused = false;

        try {
            setHasOptionsMenu(true);
            filteredListArrayList = new ArrayList<>();
            inTransitCount = 0;
            stoppedCount = 0;
            parkedCount = 0;
            inactiveCount = 0;
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                // The map is keyed by lowercased type name. Only objects whose isShowing() is true
                // are listed and counted.
                for (MapObjectVehicle objectVehicle : Global.mapObjVehicleHashMap.get(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().toLowerCase())) {
                    if (objectVehicle.isShowing()) {
                        filteredListArrayList.add(objectVehicle);
                        // Status matching is exact and case sensitive. An empty status counts
                        // nowhere, and any other text, for example "parked" or "Idle", counts as
                        // inactive.
                        if (!TextUtils.isEmpty(objectVehicle.getVehicleStatus()))
                            switch (objectVehicle.getVehicleStatus()) {
                                case "In Transit":
                                    inTransitCount++;
                                    break;
                                case "Parked":
                                    parkedCount++;
                                    break;
                                case "Stopped":
                                    stoppedCount++;
                                    break;
                                default:
                                    inactiveCount++;
                            }
                        // Worker counts depend only on the icon type and isInactive(), not on the
                        // vehicle status, so one object can add to both sets of counts.
                        if (objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.PULSED_ASSET) || objectVehicle.getCurrentIcon().equalsIgnoreCase(Global.WORKER)) {
                            if (!objectVehicle.isInactive()) {
                                activeWorker++;
                            } else {
                                inActiveWorker++;
                            }
                        }
                    }
                }
            }

            vehicleInfoLayout = view.findViewById(R.id.VehicleInfoLayout);
            // Both info layouts stay hidden until a type is chosen in the parent spinner, which
            // decides which one to show.
            vehicleInfoLayout.setVisibility(View.GONE);
            workerInfoLayout = view.findViewById(R.id.WorkerInfoLayout);
            workerInfoLayout.setVisibility(View.GONE);

            inTransit = view.findViewById(R.id.Status_Transit);
            stopped = view.findViewById(R.id.Status_Stopped);
            parked = view.findViewById(R.id.Status_Parked);
            inactive = view.findViewById(R.id.Status_Inactive);

            tvActiveWorker = view.findViewById(R.id.txt_WorkerActive);
            tvInactiveWorker = view.findViewById(R.id.txt_WorkerInActive);

            tvActiveWorker.setText("Active: " + activeWorker);
            tvInactiveWorker.setText("In Active: " + inActiveWorker);

            inTransit.setText("In Transit: " + inTransitCount);
            parked.setText("Parked: " + parkedCount);
            stopped.setText("Stopped: " + stoppedCount);
            inactive.setText("Inactive: " + inactiveCount);

            recyclerViewList = view.findViewById(R.id.recyclerViewList);
            linearLayoutManager = new LinearLayoutManager(me);
            recyclerViewList.setLayoutManager(linearLayoutManager);
            // The adapter keeps a reference to filteredListArrayList through
            // objectVehicleListLocal; it does not work on a copy.
            listAdapter = new ListAdapter(me, filteredListArrayList);
            recyclerViewList.setAdapter(listAdapter);

            // HONEYCOMB is API 11. Older devices only get a title and no child spinner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (me.getSupportActionBar() != null)
                    me.getSupportActionBar().setTitle("");
                vehicleSpinner.setVisibility(View.VISIBLE);
                subVehicleSpinner.setVisibility(View.VISIBLE);

                // Type names from Global.avlCustomObjectList. They are compared case-insensitively
                // with object icon names in this class.
                availableList = Global.getAvlNameSpinnerList(Global.avlCustomObjectList);
                availableObjAdapter = new CustomParentSpinnerAdapter(me, availableList, false);
                vehicleSpinner.setAdapter(availableObjAdapter);

                // The listener is attached before setSelection, so the selection made below
                // reaches onItemSelectedGlobalVehSpinner, which builds the list and the child
                // spinner for that type.
                vehicleSpinner.setOnItemSelectedListener(onItemSelectedGlobalVehSpinner);
                for (int i = 0; i < availableList.size(); i++) {
                    if (Global.GLOBAL_SELECTED_ITEM != null) {
                        if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()))
                            if (availableList.get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                                // Selects the type of the globally selected object and stores that
                                // object's name and icon as the scroll target. The first match
                                // ends the loop.
                                vehicleSpinner.setSelection(i);
                                scrollPostionName = Global.GLOBAL_SELECTED_ITEM.getName();
                                scrollPostionIcon = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
                                break;
                            }
                    }
                }
                // Hides the child spinner's search field when the parent spinner is touched.
                // Returning false lets the spinner handle the touch as usual.
                vehicleSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (subVehicleSpinner != null) {
                                subVehicleSpinner.hideEdit();
                            }
                        }
                        return false;
                    }
                });
            } else {
                below11Api();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The broadcast from GetAVLSdata reaches this receiver, which posts returnRes to refresh
        // the spinners.
        myReceiver = new StatusReceiver();
        IntentFilter intentFilter = new IntentFilter(
                Global.ACTION_STRING);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        me.registerReceiver(myReceiver, intentFilter);
        return view;
    }

    ///android version below 11(honeycomb)
    private void below11Api() {
        // The child spinner is hidden only when an action bar exists.
        if (me.getSupportActionBar() != null) {
            me.getSupportActionBar().setTitle("Status Report");
            subVehicleSpinner.setVisibility(View.GONE);
        }
    }


    /*
     * AdapterView.OnItemSelectedListener for the object type spinner
     */
    AdapterView.OnItemSelectedListener onItemSelectedGlobalVehSpinner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
            // Picks which info layout to show. For example, "Worker" first hides both layouts,
            // then the second check shows the worker layout. A vehicle type shows only the vehicle
            // layout, and any other type shows neither.
            if (availableList.get(i).toLowerCase().equalsIgnoreCase(Global.VEHICLE)) {
                vehicleInfoLayout.setVisibility(View.VISIBLE);
                workerInfoLayout.setVisibility(View.GONE);
            } else {
                vehicleInfoLayout.setVisibility(View.GONE);
                workerInfoLayout.setVisibility(View.GONE);
            }
            if (availableList.get(i).toLowerCase().equalsIgnoreCase(Global.WORKER) || availableList.get(i).toLowerCase().equalsIgnoreCase(Global.PULSED_ASSET)) {
                workerInfoLayout.setVisibility(View.VISIBLE);
            } else {
                workerInfoLayout.setVisibility(View.GONE);
            }

            if (Global.mapObjVehicleHashMap != null) {
                // When the type has no entry or an empty list, the counters are zeroed, but the
                // list, the count labels, the child spinner and lastParentPosition keep their
                // previous values.
                List<MapObjectVehicle> mapObjectAll = Global.mapObjVehicleHashMap.get(availableList.get(i).toLowerCase());
                ArrayList<MapObjectVehicle> arrayList = new ArrayList<>();
                activeWorker = 0;
                inActiveWorker = 0;
                inTransitCount = 0;
                stoppedCount = 0;
                parkedCount = 0;
                inactiveCount = 0;
                if (mapObjectAll != null && mapObjectAll.size() > 0) {
                    for (MapObjectVehicle objectVehicleItem : mapObjectAll) {
                        if (objectVehicleItem.isShowing()) {
                            if (objectVehicleItem.getCurrentIcon().equalsIgnoreCase(Global.PULSED_ASSET) || objectVehicleItem.getCurrentIcon().equalsIgnoreCase(Global.WORKER)) {
                                if (!objectVehicleItem.isInactive()) {
                                    activeWorker++;
                                } else {
                                    inActiveWorker++;
                                }
                            }
                            if (!TextUtils.isEmpty(objectVehicleItem.getVehicleStatus()))

                                switch (objectVehicleItem.getVehicleStatus()) {
                                    case "In Transit":
                                        inTransitCount++;
                                        break;
                                    case "Parked":
                                        parkedCount++;
                                        break;
                                    case "Stopped":
                                        stoppedCount++;
                                        break;
                                    default:
                                        inactiveCount++;
                                }
                            arrayList.add(objectVehicleItem);
                        }
                    }
                    // A new list and a new adapter replace the old ones, and the layout manager is
                    // replaced as well, so the list starts again from the top.
                    isFiltered = false;
                    filteredListArrayList = new ArrayList<>();
                    filteredListArrayList.addAll(arrayList);
                    linearLayoutManager = new LinearLayoutManager(me);
                    recyclerViewList.setLayoutManager(linearLayoutManager);
                    listAdapter = new ListAdapter(me, filteredListArrayList);
                    recyclerViewList.setAdapter(listAdapter);

                    tvActiveWorker.setText("Active: " + activeWorker);
                    tvInactiveWorker.setText("In Active: " + inActiveWorker);
                    inTransit.setText("In Transit: " + inTransitCount);
                    parked.setText("Parked: " + parkedCount);
                    stopped.setText("Stopped: " + stoppedCount);
                    inactive.setText("Inactive: " + inactiveCount);

                    // tempList is arrayList shifted by one, with an "All" entry at index 0. So
                    // match position p refers to arrayList index p - 1, and the search below
                    // starts at 1 to skip that entry.
                    List<MapObjectVehicle> tempList = new ArrayList<>();
                    MapObjectVehicle mapObjectVehicle = new MapObjectVehicle();
                    mapObjectVehicle.setName(Global.ALL);
                    tempList.add(0, mapObjectVehicle);
                    tempList.addAll(arrayList);

                    customSpinnerAdapter = new SearchSpinnerAdapter(me, arrayList, false, true);
                    subVehicleSpinner.setAdapter(customSpinnerAdapter);
                    subVehicleSpinner.setOnItemSelectedListener(onVehSpinner);
                    if (Global.GLOBAL_SELECTED_ITEM != null) {
                        // The global selection is restored when the same parent position is chosen
                        // again or when the chosen type equals the selected object's icon. For
                        // example, reselecting position 2 after position 2 searches again.
                        if (i == lastParentPosition || availableList.get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                            for (int p = 1; p < tempList.size(); p++) {
                                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName()))
                                    if (tempList.get(p).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getName())) {
                                        subVehicleSpinner.setSelectedItem(p);
                                        isFiltered = true;
                                        break;
                                    }
                            }
                        } else {
                            isFiltered = false;
                        }
                    }

                    // With no match, item 1 is selected by default (the no-selection row when no
                    // object of this type is showing).
                    if (!isFiltered) {
                        subVehicleSpinner.setSelectedItem(Math.min(1, arrayList.size()));
                        isFiltered = false;
                    }
                    // Remembered so that choosing this position again later restores the global
                    // selection.
                    lastParentPosition = i;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> compoundButton) {
        }

    };
    /**
     * Index of the last parent spinner position that had objects to list.
     */
    private int lastParentPosition = 0;
    /**
     * 0 until the child spinner has delivered its first selection, then 1.
     */
    private int checkGloble = 0;
    /**
     * Set by onPause and cleared in onCreateView. It stops returnRes from starting the timer and
     * makes onResume fetch data once.
     */
    private boolean wasPaused = false;
    /**
     * Set by returnRes when it reselects the type of the globally selected object. It changes how
     * child selections are applied.
     */
    private boolean isRefreshed = false;

    AdapterView.OnItemSelectedListener onVehSpinner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // The first child selection, and any selection while isRefreshed is set, is
                // applied only when Global.CURRENT_SELECTED_ITEM is non-empty. Other selections
                // are always applied.
                if (checkGloble == 1 && !isRefreshed) {
                    setGlobalSelectedValue();
                } else {
                    if (!TextUtils.isEmpty(Global.CURRENT_SELECTED_ITEM)) {
                        setGlobalSelectedValue();
                    }
                }
                // Turns a null value into "", so later readers get a string. A later selection
                // must still be non-empty to be applied.
                if (TextUtils.isEmpty(Global.CURRENT_SELECTED_ITEM))
                    Global.CURRENT_SELECTED_ITEM = "";
                checkGloble = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void setGlobalSelectedValue() {
        // Stores the chosen object's name and icon as the scroll target and sets the icon as
        // Global.CURRENT_SELECTED_ITEM. Then it scrolls to the first listed entry whose icon and
        // name both match, ignoring case, placing it 20 px from the top, and makes that entry the
        // global selection. Entries with empty names are skipped, and with no match only the
        // target and CURRENT_SELECTED_ITEM change.
        MapObjectVehicle mapObject = (MapObjectVehicle) subVehicleSpinner.getSelectedItem();
        scrollPostionName = mapObject.getName();
        Global.CURRENT_SELECTED_ITEM = scrollPostionIcon = mapObject.getCurrentIcon();
        for (int i = 0; i < filteredListArrayList.size(); i++) {
            String name = filteredListArrayList.get(i).getName();
            String icon = filteredListArrayList.get(i).getCurrentIcon();
            if (!TextUtils.isEmpty(name)) {
                if (scrollPostionIcon.equalsIgnoreCase(icon) && scrollPostionName.equalsIgnoreCase(name)) {
                    ((LinearLayoutManager) recyclerViewList.getLayoutManager()).scrollToPositionWithOffset(i, 20);
                    Global.GLOBAL_SELECTED_ITEM = filteredListArrayList.get(i);
                    break;
                }
            }
        }
    }


    /**
     * Shows one row per entry of objectVehicleListLocal. Tapping a row opens a dialog with its
     * details and a button that opens it on the map.
     */
    class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * Shared by every row and by the click handlers, so it is recomputed on each use.
         */
        private String textToDisplay;

        ListAdapter(Context context, List<MapObjectVehicle> list) {
            this.context = context;
            objectVehicleListLocal = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.status_row, viewGroup, false);
            return new ContainerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            // Null entries are skipped and leave the holder's views as they were.
            final MapObjectVehicle myInfo = objectVehicleListLocal.get(position);
            if (myInfo != null) {
                try {
                    String vehicleName = myInfo.getName();
                    // Display text is the converted snippet with every occurrence of the object's
                    // name removed, and with backticks and <br> turned into line breaks.
                    // textToDisplay is shared by all rows, so it is reset first and a row without
                    // a snippet shows no text.
                    textToDisplay = "";
                    if (!TextUtils.isEmpty(myInfo.getSnippet())) {
                        textToDisplay = Global.getSnippetValueConverter(myInfo.getSnippet(), myInfo);
                        // Removes each occurrence of the name from the converted snippet. For
                        // example, "Truck 7 Parked` Main St" becomes " Parked\n Main St".
                        textToDisplay = textToDisplay.replace(myInfo.getName(), "");
                        textToDisplay = textToDisplay.replaceAll("`", "\n");
                        textToDisplay = textToDisplay.replaceAll("<br>", "\n");
                    }
                    containerViewHolder.name.setText(vehicleName);
                    containerViewHolder.address.setText(textToDisplay);
                    // Stores the icon id chosen by Global.setIconDrawable in the static field,
                    // then shows it.
                    drawable = Global.setIconDrawable(myInfo, me);
                    containerViewHolder.image.setImageResource(drawable);
                    // The text is rebuilt on click because textToDisplay has probably been
                    // overwritten by later row bindings.
                    containerViewHolder.linearRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            textToDisplay = "";
                            if (!TextUtils.isEmpty(myInfo.getSnippet())) {
                                textToDisplay = Global.getSnippetValueConverter(myInfo.getSnippet(), myInfo);
                                textToDisplay = textToDisplay.replace(myInfo.getName(), "");
                                textToDisplay = textToDisplay.replaceAll("`", "\n");
                                textToDisplay = textToDisplay.replaceAll("<br>", "\n");
                            }
                            // Both buttons first hide the child spinner's search field. "Map"
                            // makes this object the global selection, marks the source screen and
                            // calls changePage(0). "Close" only dismisses the dialog.
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DrawerActivity activity = (DrawerActivity) me;
                                    subVehicleSpinner.hideEdit();
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            Global.GLOBAL_SELECTED_ITEM = myInfo;
                                            Global.mapAll = false;
                                            Global.previousScreen = "StatusReport";
                                            Global.CURRENT_SELECTED_ITEM = myInfo.getCurrentIcon();
                                            activity.changePage(0);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(me);
                            // The dialog title uses getVehicleName(), while the row shows
                            // getName().
                            builder.setTitle(myInfo.getVehicleName());
                            builder.setMessage(textToDisplay).setPositiveButton("Map", dialogClickListener)
                                    .setNegativeButton("Close", dialogClickListener).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return objectVehicleListLocal.size();
        }

        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linearRow;
            TextView name, address, date, speed;
            ImageView image;

            ContainerViewHolder(View itemView) {
                super(itemView);
                // Looks up the row's views once, so that binding only sets their content.
                linearRow = itemView.findViewById(R.id.LL_status_row);
                name = itemView.findViewById(R.id.StatusRow_Name);
                address = itemView.findViewById(R.id.StatusRow_Address);
                date = itemView.findViewById(R.id.StatusRow_Date);
                speed = itemView.findViewById(R.id.StatusRow_Image);
                image = itemView.findViewById(R.id.StatusRow_Img);
            }
        }
    }

    /*
     * To create refresh menu option
     *
     * */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // Inflating only into an empty menu stops invalidateOptionsMenu calls from adding
            // duplicate items. Item 0 is taken as the refresh action.
            if (menu.size() == 0)
                inflater.inflate(R.menu.refresh_menu, menu);

            refreshItem = menu.getItem(0);
            if (me != null) {
                refreshItem.setVisible(true);
                globalProgress.setVisibility(View.GONE);
                refreshItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Hides the refresh item and shows progress until returnRes restores both.
                        // If enqueuing fails, progress is hidden and the menu is rebuilt, which
                        // shows the item again.
                        refreshItem.setVisible(false);
                        try {
                            globalProgress.setVisibility(View.VISIBLE);
                            getAVLdata(false);
                        } catch (Exception e) {
                            globalProgress.setVisibility(View.GONE);
                            me.invalidateOptionsMenu();
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            globalProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Runs on the UI thread after fresh data arrives. It rebuilds the parent adapter from the
     * existing availableList and selects the type of the global selection, or the vehicle type
     * when there is none. Then it restores the refresh controls and starts the timer only if none
     * is running, the rate is positive and the fragment has not been paused since its view was
     * created.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            try {

                availableObjAdapter = new CustomParentSpinnerAdapter(me, availableList, false);
                vehicleSpinner.setAdapter(availableObjAdapter);

                // The loop has no break, so if several names match, the last one stays selected.
                for (int i = 0; i < availableList.size(); i++) {
                    if (Global.GLOBAL_SELECTED_ITEM != null) {
                        if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()))
                            if (availableList.get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                                vehicleSpinner.setSelection(i);
                                scrollPostionName = Global.GLOBAL_SELECTED_ITEM.getName();
                                isRefreshed = true;
                            }
                    } else {
                        if (availableList.get(i).equalsIgnoreCase(Global.VEHICLE)) {
                            vehicleSpinner.setSelection(i);
                        }
                    }
                }
                // Attached again after the new adapter is set, so that the selection reaches
                // onItemSelectedGlobalVehSpinner.
                vehicleSpinner.setOnItemSelectedListener(onItemSelectedGlobalVehSpinner);
                availableObjAdapter.notifyDataSetChanged();
                me.invalidateOptionsMenu();

                globalProgress.setVisibility(View.GONE);
                refreshItem.setVisible(true);

                if (timer == null) {
                    if (refreshRate > 0 && !wasPaused) {
                        refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * The Handler is created on the calling UI thread, so each timer tick posts its work to the
     * main thread before touching views. The first tick comes after one period; with refreshRate
     * 60, ticks come at 60000 ms, 120000 ms and so on.
     */
    private void refresh() {
        timer = new Timer();
        final Handler handler = new Handler();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        try {
                            globalProgress.setVisibility(View.VISIBLE);
                            // Each automatic tick shows a "Refresh" toast, hides the menu item and
                            // asks for data with AUTO_REFRESH set to true.
                            Toast.makeText(getActivity(), "Refresh ", Toast.LENGTH_SHORT).show();
                            refreshItem.setVisible(false);
                            getAVLdata(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // refreshRate is in seconds
        timer.schedule(doAsynchronousTask, refreshRate * 1000, refreshRate * 1000);
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts are ignored while the object map is empty, so returnRes runs only
                // when there is data to show.
                if (Global.mapObjVehicleHashMap.size() > 0)
                    me.runOnUiThread(returnRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getAVLdata(boolean autoRef) {
        // autoRef is true for timer ticks and false for the menu and for resuming. GetAVLSdata
        // receives it as the AUTO_REFRESH extra.
        servIntent = new Intent(me, GetAVLSdata.class);
        servIntent.putExtra("AUTO_REFRESH", autoRef);
        GetAVLSdata.enqueueWork(me, servIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the timer when none is running. After a pause it also fetches once at once,
        // because no data arrived while paused. On the first resume after onCreateView, wasPaused
        // is false and no immediate fetch is made.
        if (timer == null) {
            if (refreshRate > 0)
                refresh();
            if (wasPaused)
                getAVLdata(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is cancelled and set to null so that onResume creates a new one. A cancelled
        // Timer cannot be scheduled again.
        wasPaused = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
