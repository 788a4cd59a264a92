/*
 * Shows vehicle maintenance data inside the host DrawerActivity, driven by two spinners: the
 * parent spinner picks a vehicle group and the child spinner picks "All" or one vehicle from that
 * group. Every child selection records the choice in shared Global fields and starts
 * getMaintenanceTask. That task calls a SOAP web service, decompresses the reply and parses it
 * into Global.maintenanceDataList. In "All" mode the results are grouped by maintenance name and
 * filtered with All/Due/Warn radio buttons. For a single vehicle, a three-tab pager of child
 * fragments is shown instead. Most state passes through Global statics, so the spinners must be
 * populated before any fetch result is rendered.
 */
package insight.streeteagle.m.maintenance.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapterForWorkStatus;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MaintenanceDTO;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.webservice.WebService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * Host activity must be a DrawerActivity, because onCreateView casts it to reach the toolbar
 * widgets it hides or retitles.
 */
public class MaintenanceFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout maintenanceAllContaniner;
    private LinearLayout tabLayoutContainer;
    private RecyclerView recyclerViewAllMaintenance;
    private RadioGroup radioButtonMainGroup;
    private TextView dispatchTitle;
    private ViewPager mPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter adapter;
    private String mParam1;
    private String mParam2;
    private ProgressDialog progress;
    /**
     * Vehicles of the chosen group whose isShowing() is true; rebuilt on every parent selection.
     */
    private ArrayList<MapObjectVehicle> mapOList;
    /**
     * Child spinner rows: an "All" placeholder at index 0, then the showing vehicles.
     * onPostExecute and the row click handler also read it to match maintenance records to
     * vehicles.
     */
    private ArrayList<MapObjectVehicle> childSpinnerList;
    public Spinner childVehicleSpinnerMe;
    public Spinner parentVehSpinnerMe;
    private CustomChildSpinnerAdapterForWorkStatus customSpinnerAdapter;
    private CustomParentSpinnerAdapter customParentSpinnerAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Filled from Global.mapAllMapObjectArrayList in onCreateView.
     */
    private ArrayList<MapObjectVehicle> childvehicleList = new ArrayList<>();
    private AppCompatActivity me;
    /**
     * Name of the vehicle to preselect in the child spinner. It is set by callParentSpinnerPostion
     * and cleared in onStop, so preselection happens only on the first build after opening from
     * the maintenance action.
     */
    private String scrollPostionName = "";
    /**
     * Pager tab to reopen after a reload, so switching vehicles keeps the user on the same tab.
     */
    private int currentTabPosition = 0;
    /**
     * Records from the last fetch that belong to vehicles in the child spinner; filled only in
     * "All" mode.
     */
    ArrayList<MaintenanceDTO> maintenanceList;
    /**
     * One aggregated entry per maintenance name. The due and warn maps below are subsets holding
     * names with non-zero due or warn counts.
     */
    HashMap<String, MaintenanceDTO> maintenanceValueHashMap;
    HashMap<String, MaintenanceDTO> maintenanceDueHashMap;
    HashMap<String, MaintenanceDTO> maintenanceWarnHashMap;
    private CustomAllMaintenanceAdapter customAllMaintenanceAdapter;
    /**
     * Hides the keyboard and moves the pager to the tapped tab.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Global.hideSoftKeyboard(me);
            mPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Rebuilds the child spinner for the chosen group. Setting its adapter leads to a child
     * selection, which is what triggers the first web service call.
     */
    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (Global.mapObjVehicleHashMap != null) {


                ArrayList<String> avlNameSpinnerList = new ArrayList<>();
                // Recomputes the same list the parent adapter was built from, so the spinner
                // position indexes the matching group name.
                String nameFromAvList = Global.getAvlNameSpinnerListWithVehicle(Global.avlCustomObjectList).get(position).toString().toLowerCase();
                // Group names are lowercased before lookup, so the keys of
                // Global.mapObjVehicleHashMap are expected to be lowercase.
                ArrayList<MapObjectVehicle> arrayList = Global.mapObjVehicleHashMap.get(nameFromAvList);

//                Filtering the showing vehicle to be shown in the child spinner of available objects
                mapOList = new ArrayList<>();
                if (arrayList != null && arrayList.size() > 0) {
                    for (MapObjectVehicle mapObjectVehicle : arrayList) {
                        if (mapObjectVehicle.isShowing()) {
                            mapOList.add(mapObjectVehicle);
                        }
                    }
                }

                // Row 0 is always a placeholder named "All"; the real vehicles start at index 1.
                // Every loop over childSpinnerList starts at 1, and the child listener treats position
                // 0 as "all objects".
                childSpinnerList = new ArrayList<>();
                MapObjectVehicle mapObjectVehicle = new MapObjectVehicle();
                mapObjectVehicle.setName("All");
                childSpinnerList.add(0, mapObjectVehicle);
                childSpinnerList.addAll(mapOList);

                customSpinnerAdapter = new CustomChildSpinnerAdapterForWorkStatus(me, childSpinnerList);
                childVehicleSpinnerMe.setAdapter(customSpinnerAdapter);
                // Only when arriving with a preselected vehicle: selects the first child row, from
                // index 1, whose name matches Global.GLOBAL_SELECTED_ITEM case-insensitively.
                if (!TextUtils.isEmpty(scrollPostionName)) {
                    for (int i = 1; i < childSpinnerList.size(); i++) {
                        if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName()) && childSpinnerList.get(i).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getName())) {
                            childVehicleSpinnerMe.setSelection(i);
                            break;
                        }
                    }
                }

                // Attached after the adapter and selection are set, so the listener handles the
                // selection chosen above.
                childVehicleSpinnerMe.setOnItemSelectedListener(childSpinnerListener);

                customSpinnerAdapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }


    };
    /**
     * Records the chosen vehicle in Global and reloads maintenance data for it.
     */
    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the "All" placeholder; GLOBAL_SELECTED_ITEM keeps its previous value
            // in that case.
            if (position == 0) {
                Global.IsAllSelected = true;
            } else {
                Global.IsAllSelected = false;
                Global.GLOBAL_SELECTED_ITEM = childSpinnerList.get(position);
                Global.CURRENT_SELECTED_ITEM = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
                // Saves the visible tab before the reload rebuilds the pager adapter.
                currentTabPosition = mPager.getCurrentItem();
            }
            // Runs on every selection, including re-selections made programmatically or by a row
            // click in the all list.
            callMaintenanceWebService();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Switches the all list between the three maps built in onPostExecute.
     */
    RadioGroup.OnCheckedChangeListener onCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stored globally so checkPreviousCall can restore the same filter after the next
            // fetch.
            Global.SELECTED_RADIO_POSITION_ALL = checkedId;
            switch (checkedId) {
                case R.id.all_option:
                    setAllMaintenanceAdapter(maintenanceValueHashMap);
                    break;

                case R.id.due_option:
                    setAllMaintenanceAdapter(maintenanceDueHashMap);
                    break;
                case R.id.warn_option:
                    setAllMaintenanceAdapter(maintenanceWarnHashMap);
                    break;
            }
        }
    };
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MaintenanceFragment.
     */
    public static MaintenanceFragment newInstance(String param1, String param2) {
        MaintenanceFragment fragment = new MaintenanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        return fragment;
    }

    public MaintenanceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once; used as the context for dialogs, adapters and UI-thread posts, including
        // from the background task.
        me = (AppCompatActivity) getActivity();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_maintenance, container, false);

        // Copying all map objects into the child vehicle list
        for (MapObjectVehicle mapObjectVehicle : Global.mapAllMapObjectArrayList) {
            childvehicleList.add(mapObjectVehicle);
        }

        // Shown by callMaintenanceWebService and cancelled at the end of onPostExecute.
        progress = new ProgressDialog(me);
        progress.setTitle(getString(R.string.please_wait));
        progress.setMessage(getString(R.string.fetch_maintenance_service));

        // Reuses the activity's title view for this screen; the other toolbar controls below are
        // hidden because this fragment has its own spinners.
        dispatchTitle = ((DrawerActivity) me).history_title;
        dispatchTitle.setVisibility(View.VISIBLE);
        dispatchTitle.setText("Maintenance");

        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).imgStreetView.setVisibility(View.GONE);

        // Views must be bound before the spinner listeners can fire, since those listeners use
        // mPager, childVehicleSpinnerMe and the progress dialog.
        inittabContainerView(view);
        intiAllContainerView(view);
        parentVehSpinnerMe = view.findViewById(R.id.spinner_nav_available_obj_dispatch);
        childVehicleSpinnerMe = view.findViewById(R.id.spinner_nav_dispatch);

        // The parent list comes from Global.avlCustomObjectList, the same source the parent
        // listener indexes into.
        customParentSpinnerAdapter = new CustomParentSpinnerAdapter(me, Global.getAvlNameSpinnerListWithVehicle(Global.avlCustomObjectList), true);
        parentVehSpinnerMe.setAdapter(customParentSpinnerAdapter);

        // One-shot flag: cleared before use, so only the navigation that set it preselects the
        // current vehicle's group.
        if (Global.isActionMaintenaceBottom) {
            Global.isActionMaintenaceBottom = false;
            callParentSpinnerPostion();
        }

        // Listeners are attached only when there is at least one group; otherwise the spinners
        // stay empty and nothing is fetched.
        if (Global.getAvlNameSpinnerListWithVehicle(Global.avlCustomObjectList).size() != 0) {
            parentVehSpinnerMe.setOnItemSelectedListener(parentSpinnerListener);
            customParentSpinnerAdapter.notifyDataSetChanged();

            // Disabled, so the user cannot change the group here; only the child spinner is
            // interactive.
            parentVehSpinnerMe.setEnabled(false);
            parentVehSpinnerMe.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Global.hideSoftKeyboard(me);
                    // Returning false leaves the touch unconsumed, so normal spinner handling
                    // still runs after the keyboard is hidden.
                    return false;
                }
            });

            childVehicleSpinnerMe.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Global.hideSoftKeyboard(me);
                    return false;
                }
            });
        }


        return view;
    }

    /**
     * Selects the parent row whose name equals, ignoring case, the current icon of
     * Global.GLOBAL_SELECTED_ITEM. The loop does not break, so the last matching row wins. It also
     * records the vehicle name for child preselection.
     */
    private void callParentSpinnerPostion() {
        for (int i = 0; i < Global.getAvlNameSpinnerListWithVehicle(Global.avlCustomObjectList).size(); i++) {

            if (Global.GLOBAL_SELECTED_ITEM != null && !TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon()) && Global.getAvlNameSpinnerListWithVehicle(Global.avlCustomObjectList).get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                parentVehSpinnerMe.setSelection(i);

                // Read later by parentSpinnerListener to pick the same vehicle in the rebuilt
                // child spinner.
                scrollPostionName = Global.GLOBAL_SELECTED_ITEM.getName();
            }
        }
    }

    /**
     * Binds the "All" mode views and gives the recycler a vertical linear layout.
     */
    private void intiAllContainerView(View view) {
        maintenanceAllContaniner = view.findViewById(R.id.maintenance_all_container);
        recyclerViewAllMaintenance = view.findViewById(R.id.recycler_view_all_maintenance);
        radioButtonMainGroup = view.findViewById(R.id.group_radio_option_all);


        linearLayoutManager = new LinearLayoutManager(me);
        recyclerViewAllMaintenance.setLayoutManager(linearLayoutManager);
    }

    private void inittabContainerView(View view) {
        tabLayoutContainer = view.findViewById(R.id.tab_layout_container);
        mPager = view.findViewById(R.id.maintenance_pager);
        tabLayout = view.findViewById(R.id.tabLayout_maintenance_frag);
        // setupWithViewPager creates the tabs from the pager adapter's page titles, once
        // onPostExecute sets an adapter.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        tabLayout.setupWithViewPager(mPager);


    }


    /**
     * Shows the progress dialog, then fetches on a background thread; onPostExecute renders the
     * result and closes the dialog.
     */
    private void callMaintenanceWebService() {
        progress.show();
        new getMaintenanceTask().execute();
    }


    /**
     * Builds a new adapter each time; the adapter sorts the map's keys when it is constructed.
     */
    void setAllMaintenanceAdapter(HashMap<String, MaintenanceDTO> hashMap) {
        customAllMaintenanceAdapter = new CustomAllMaintenanceAdapter(me, hashMap);
        recyclerViewAllMaintenance.setAdapter(customAllMaintenanceAdapter);
    }

    /**
     * Copies entries with a non-zero due count into maintenanceDueHashMap and entries with a
     * non-zero warn count into maintenanceWarnHashMap. Both maps must already exist; the caller
     * relies on these side effects, not the returned map.
     */
    private HashMap<String, MaintenanceDTO> getCountList(HashMap<String, MaintenanceDTO> filteredMap) {

        HashMap<String, MaintenanceDTO> hashMap = new HashMap<>();

        ArrayList<String> mKeys = new ArrayList<>(filteredMap.keySet());
        Collections.sort(mKeys);

        for (int i = 0; i < mKeys.size(); i++) {
            String key = getKey(i, mKeys);
            MaintenanceDTO dto = filteredMap.get(key);
            if (dto.getCountDue() != 0) {
                maintenanceDueHashMap.put(key, dto);
            }
            if (dto.getCountWarn() != 0) {
                maintenanceWarnHashMap.put(key, dto);
            }
        }
        return hashMap;
    }

    /**
     * Returns the key at a position in an already sorted key list; the adapter uses it to map row
     * positions to entries.
     */
    public String getKey(int position, ArrayList<String> mKeys) {
        return mKeys.get(position);
    }

    /**
     * Groups records by name: each new record with a name replaces the stored one and carries the
     * running counts forward. Example: statuses OK, DUE, WARN for one name give total 1; then due
     * 1 and total 2; then warn 1, due 1 and total 3. The input DTOs are modified in place.
     */
    private HashMap<String, MaintenanceDTO> filteredList(ArrayList<MaintenanceDTO> list) {
        MaintenanceDTO maintenanceDTO = new MaintenanceDTO();
        HashMap<String, MaintenanceDTO> tempMap = new HashMap<>();
        for (MaintenanceDTO item : list) {
            String key = item.getName();
            // For a repeated name, the previous entry's counts are copied onto the current item,
            // and the counter matching its status is incremented.
            if (tempMap.containsKey(key)) {
                MaintenanceDTO extractedDTO = tempMap.get(key);
                if (item.getStatus().equalsIgnoreCase("OK")) {
                    item.setCountTotal(extractedDTO.getCountTotal() + 1);
                    item.setCountDue(extractedDTO.getCountDue());
                    item.setCountWarn(extractedDTO.getCountWarn());
                } else if (item.getStatus().equalsIgnoreCase("DUE")) {
                    item.setCountDue(extractedDTO.getCountDue() + 1);
                    item.setCountTotal(extractedDTO.getCountTotal() + 1);
                    item.setCountWarn(extractedDTO.getCountWarn());
                } else if (item.getStatus().equalsIgnoreCase("WARN")) {
                    item.setCountWarn(extractedDTO.getCountWarn() + 1);
                    item.setCountTotal(extractedDTO.getCountTotal() + 1);
                    item.setCountDue(extractedDTO.getCountDue());
                } else {
                    // Any other status copies the counts unchanged, so it does not add to the
                    // total.
                    item.setCountDue(extractedDTO.getCountDue());
                    item.setCountWarn(extractedDTO.getCountWarn());
                    item.setCountTotal(extractedDTO.getCountTotal());
                }
                // The stored entry is always the latest record for the name, so fields other than
                // the counts come from that record.
                tempMap.put(key, item);

            } else {
                // For a first occurrence with an unrecognised status, no counter is set here, so
                // the DTO keeps whatever counts it already had.
                if (item.getStatus().equalsIgnoreCase("OK")) {
                    item.setCountTotal(1);
                } else if (item.getStatus().equalsIgnoreCase("DUE")) {
                    item.setCountDue(1);
                    item.setCountTotal(1);
                } else if (item.getStatus().equalsIgnoreCase("WARN")) {
                    item.setCountWarn(1);
                    item.setCountTotal(1);
                }
                tempMap.put(key, item);
            }
        }

        return tempMap;
    }

    /**
     * Restores the radio filter chosen before the last fetch; 0 means none has been chosen yet, so
     * "All" is used.
     */
    private void checkPreviousCall() {
        if (Global.SELECTED_RADIO_POSITION_ALL != 0) {
            // check() fires onCheckChangeListener only when the checked id changes, so the adapter
            // is also set explicitly below to cover the already-checked case.
            radioButtonMainGroup.check(Global.SELECTED_RADIO_POSITION_ALL);


            if (Global.SELECTED_RADIO_POSITION_ALL == R.id.due_option) {
                setAllMaintenanceAdapter(maintenanceDueHashMap);
            } else if (Global.SELECTED_RADIO_POSITION_ALL == R.id.warn_option) {
                setAllMaintenanceAdapter(maintenanceWarnHashMap);
            } else {
                setAllMaintenanceAdapter(maintenanceValueHashMap);
            }
        } else {
            // First load: defaults to the full list.
            radioButtonMainGroup.check(R.id.all_option);

            setAllMaintenanceAdapter(maintenanceValueHashMap);
        }

    }

    public void onButtonPressed(Uri uri) {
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
    public void onStop() {
        super.onStop();

        // Clears preselection, so a later parent selection does not jump back to the vehicle
        // chosen on entry.
        scrollPostionName = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // One-shot reload requested through Global.isExistService; the flag is cleared so later
        // resumes do not refetch.
        if (Global.isExistService) {
            callMaintenanceWebService();
            Global.isExistService = false;
        }

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Supplies the three single-vehicle tabs. A new instance is created on every single-vehicle
     * load, using the child fragment manager.
     */
    private class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Context of the app
         */
        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is status, page 1 is history, and every other position is info; getCount
            // limits positions to 0 through 2.
            if (position == 0) {
                return new MaintenanceStatusFragment();
            } else if (position == 1) {
                return new MaintenanceHistoryFragment();
            } else {
                return new MaintenanceInfoFragment();
            }
        }

        /**
         * Read by TabLayout.setupWithViewPager to label the tabs.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return mContext.getString(R.string.txt_status);
                case 1:
                    return mContext.getString(R.string.txt_history);
                case 2:
                    return mContext.getString(R.string.title_info);

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Fetches maintenance data off the UI thread, publishes it to Global.maintenanceDataList, then
     * renders it in onPostExecute.
     */
    public class getMaintenanceTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Must be set before InvokeMethod; WebService reads it as part of the call.
            WebService.setExtra("maintenance");
            SoapObject soapObject;

            // "All" requests the object list and a single vehicle requests one object; which
            // vehicle is not passed here, so WebService takes it from shared state.
            if (Global.IsAllSelected) {
                soapObject = WebService.InvokeMethod("getSEObjectList");

            } else {
                soapObject = WebService.InvokeMethod("getSEObject");
            }

            String resultAsTextMaintenance = "";
            if (null != soapObject) {

                // The reply is expected as text in property 0 that starts with a status word.
                resultAsTextMaintenance = soapObject.getProperty(0).toString();

                if (resultAsTextMaintenance.startsWith("SUCCESS")) {
                    // The payload is the text after the first pipe, for example "SUCCESS|abc"
                    // gives "abc"; a reply with no pipe throws here.
                    resultAsTextMaintenance = resultAsTextMaintenance.split("[\\|]")[1];
                    try {
                        // If decompression throws, the text is left as it was and still parsed
                        // below.
                        resultAsTextMaintenance = Global.decompress(resultAsTextMaintenance);
                        System.out.println(resultAsTextMaintenance);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Type maintenanceListType = new TypeToken<ArrayList<MaintenanceDTO>>() {
                    }.getType();

                    Global.maintenanceDataList = new ArrayList<>();

                    // Replaces the shared list only on success; on failure or a null reply the
                    // previous data stays and is rendered again.
                    Global.maintenanceDataList = new Gson().fromJson(Global.convertedResultJsonArrayMaintenance(resultAsTextMaintenance), maintenanceListType);
                } else {
                    // Toasts must be shown on the UI thread
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(me, "Fail to fetch data for : " + Global.GLOBAL_SELECTED_ITEM.getName(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }

            // onPostExecute reads Global.maintenanceDataList, not this return value.
            return resultAsTextMaintenance;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs on the UI thread after the fetch and chooses the layout from Global.IsAllSelected.
         * Any exception is printed and stops the rendering.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if (Global.IsAllSelected) {
                    tabLayoutContainer.setVisibility(View.GONE);
                    maintenanceAllContaniner.setVisibility(View.VISIBLE);
                    // Attached here, before checkPreviousCall, so the programmatic check below
                    // also updates the list.
                    radioButtonMainGroup.setOnCheckedChangeListener(onCheckChangeListener);

                    maintenanceList = new ArrayList<MaintenanceDTO>();
                    maintenanceValueHashMap = new HashMap<>();
                    maintenanceDueHashMap = new HashMap<>();
                    maintenanceWarnHashMap = new HashMap<>();


                    // Keeps records whose InsightID matches, ignoring case, the ID of a showing
                    // vehicle in the child spinner. Index 0 is skipped because it is the "All"
                    // placeholder.
                    for (MaintenanceDTO maintenanceInfo : Global.maintenanceDataList) {
                        for (int i = 1; i < childSpinnerList.size(); i++) {
                            if (maintenanceInfo.getInsightID().equalsIgnoreCase(childSpinnerList.get(i).getID()) && childSpinnerList.get(i).isShowing()) {
                                maintenanceList.add(maintenanceInfo);
                            }
                        }
                    }

                    // Aggregates by name first, then splits out the due and warn subsets from the
                    // aggregated map.
                    maintenanceValueHashMap = filteredList(maintenanceList);
                    getCountList(maintenanceValueHashMap);

                    // The maps must be built before this, because it hands one of them to the
                    // adapter.
                    checkPreviousCall();

                } else {
                    tabLayoutContainer.setVisibility(View.VISIBLE);
                    maintenanceAllContaniner.setVisibility(View.GONE);

                    // A new adapter is created on each load, so each tab fragment is created fresh
                    // for the newly selected vehicle.
                    adapter = new SimpleFragmentPagerAdapter(me, getChildFragmentManager());

                            /* Set the Adapter onto the view pager */
                    mPager.setAdapter(adapter);
                    // Restores the tab saved by the child listener; 0 on first load.
                    mPager.setCurrentItem(currentTabPosition);


                }
                // Closes the dialog opened by callMaintenanceWebService.
                if (progress != null && progress.isShowing()) {
                    progress.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Lists one row per maintenance name with total, warn and due counts; tapping a row switches
     * to that vehicle.
     */
    private class CustomAllMaintenanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private String textToDisplay;
        private Context context;
        private HashMap<String, MaintenanceDTO> maintenanceDTOS = new HashMap<>();
        ArrayList<String> mKeys = new ArrayList<>();


        CustomAllMaintenanceAdapter(Context context, HashMap<String, MaintenanceDTO> maintenanceDTOS) {
            this.context = context;
            this.maintenanceDTOS = maintenanceDTOS;
            // Keys are sorted once in natural String order, so rows are alphabetical and
            // case-sensitive, and the order stays fixed for this adapter.
            mKeys = new ArrayList<>(maintenanceDTOS.keySet());
            Collections.sort(mKeys);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.maintenance_item_view, parent, false);
            return new ContainerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            String key = getKey(position, mKeys);
            // Looks up the entry for the sorted key at this row.
            final MaintenanceDTO myInfo = maintenanceDTOS.get(key);

            if (myInfo != null)
                try {

                    containerViewHolder.name.setText(myInfo.getName());
                    containerViewHolder.item.setText(String.valueOf(myInfo.getCountTotal()));
                    containerViewHolder.warn.setText(String.valueOf(myInfo.getCountWarn()));
                    containerViewHolder.due.setText(String.valueOf(myInfo.getCountDue()));

                    // Selecting the vehicle in the child spinner fires childSpinnerListener, which
                    // reloads in single-vehicle mode.
                    containerViewHolder.maintenanceContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 1; i < childSpinnerList.size(); i++) {
                                // Matches the entry's InsightID against child rows from index 1.
                                // Because each entry is the last record for its name, the tap
                                // opens that record's vehicle.
                                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName()) && myInfo.getInsightID().equalsIgnoreCase(childSpinnerList.get(i).getID())) {
                                    childVehicleSpinnerMe.setSelection(i);
                                    break;
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }

        @Override
        public int getItemCount() {
            // One row per distinct maintenance name in the map.
            return maintenanceDTOS.size();
        }


        /**
         * Holds the row views; the container view receives the row click.
         */
        private class ContainerViewHolder extends RecyclerView.ViewHolder {

            TextView name, item, warn, due;
            ImageView imgMaintenanceItem;
            LinearLayout maintenanceContainer;

            ContainerViewHolder(View itemView) {
                super(itemView);

                name = itemView.findViewById(R.id.maintenance_name);

                item = itemView.findViewById(R.id.maintenance_item);
                warn = itemView.findViewById(R.id.maintenance_warn);
                due = itemView.findViewById(R.id.maintenance_due);
                imgMaintenanceItem = itemView.findViewById(R.id.img_maintenance_item);
                maintenanceContainer = itemView.findViewById(R.id.maintenance_layout_container);


            }


        }
    }
}
