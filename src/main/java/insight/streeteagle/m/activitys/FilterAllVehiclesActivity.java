/*
 * Lets the user choose which map objects of one type, and optionally which groups, stay visible,
 * then writes that choice back into the shared Global maps. onCreate takes the type name from the
 * intent and makes working copies of that type's vehicles. It loads the group list either from the
 * saved JSON or from Global, then setUpView binds a group list, a vehicle list and an "All"
 * switch. The switches flip showing flags on the working copies, and the flags firstAllCheck,
 * firstBottomListClicked, firstGroupListClicked and isAllChecked record what was touched. Save
 * uses them to pick one of three apply paths, each of which finishes the screen, and then stores
 * the group flags as JSON.
 */
package insight.streeteagle.m.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.GroupInfoBean;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.utlity.ApplicationLogs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FilterAllVehiclesActivity extends AppCompatActivity {

    /**
     * Points at this activity; it is the Context passed to both layout managers and both adapters.
     */
    private FilterAllVehiclesActivity me;
    private RecyclerView filterGroupList, filterVehicleList;
    private LinearLayoutManager linearLayoutManager;
    private FilterGroupListAdapter filterGroupListAdapter;
    private FilterVehicleistAdapter filterVehicleistAdapter;
    private Button cancel, btnSave, btnVehicletitle;
    /**
     * The same list object the group adapter reads and edits, so a group switch changes these
     * beans directly.
     */
    private ArrayList<GroupInfoBean> myGroups;
    /**
     * Working copies of the selected type's vehicles; global objects change only when an apply
     * path writes this list back.
     */
    private ArrayList<MapObjectVehicle>mVehiclelist;
    private TextView vehicleNameAll;
    private SwitchButton switchButtonAll;
    private LinearLayout layoutGroupList;
    /**
     * Toggle state for the "everyone" group row: 0 means its next click turns everything off, 1
     * means it turns everything on.
     */
    private int isEveryOneChecked = 0;
    /**
     * Toggle state for the "All" switch: 0 means all is on and the next click turns everything
     * off; 1 means the next click turns everything on.
     */
    private int isAllChecked = 0;
    /**
     * Compared with Global.GROUP_YES to decide whether the group list is shown and whether
     * saveFilterData replaces the global groups.
     */
    private String isGroupYes = "";
    /**
     * Lowercased type name from the intent, used as the key into Global.mapObjVehicleHashMap.
     */
    private String vehListName = "";
    /**
     * Set when the "All" switch is clicked; Save then takes the All-aware branch, and
     * checkUncheckWithAll resets it.
     */
    private boolean firstAllCheck = false;
    /**
     * Static, so it is shared by every instance of this screen; checkUncheckWithAll replaces it
     * with a fresh map of per-type lists on each run.
     */
    public static HashMap<String, ArrayList<MapObjectVehicle>> mapObjFilterAllSetting  = new HashMap<>();
    /**
     * Every type's list concatenated by makeAllTrueFalseEveryOne; it becomes the combined global
     * list when the sizes agree.
     */
    ArrayList<MapObjectVehicle> mapAllHideShowArrayList = new ArrayList<>();
    /**
     * firstBottomListClicked is set by any vehicle switch click. firstGroupListClicked is set
     * during Save when at least one group is showing.
     */
    private boolean firstBottomListClicked = false, firstGroupListClicked = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_filter);
        ApplicationLogs.appendLogInFile(FilterAllVehiclesActivity.class.toString(), "onCreate()");
        Global.setOrientationOnTab(this);
        // getExtras() is read without a check, so the caller must supply both "GroupYes" and
        // "VehListName".
        isGroupYes = getIntent().getExtras().getString("GroupYes");
        vehListName = getIntent().getExtras().getString("VehListName").toLowerCase();
        me = this;
        mVehiclelist = new ArrayList<>();
        myGroups = new ArrayList<>();
        // putAll copies the key-to-list entries into FILTERED_HASH_MAP before any filtering; the
        // lists themselves are shared, not copied.
        Global.FILTERED_HASH_MAP.putAll(Global.mapObjVehicleHashMap);

        Gson gson = new Gson();
        // An empty string from preferences means no saved filter, which sends the code down the
        // fallback branches.
        String json = Global.mApplication.myPrefs().getString("groupFilterList", "");

        Type listType = new TypeToken<ArrayList<GroupInfoBean>>() {
        }.getType();

        // Saved group filter is only reused when it still matches the current group count
        if (!TextUtils.isEmpty(json)) {
            ArrayList<GroupInfoBean> tempArrayList = gson.fromJson(json, listType);

            // If four groups were saved and Global still has four, the saved beans with their
            // showing flags are reused; if Global now has five, the saved flags are dropped.
            if (Global.groupInfoBeanList.size() == tempArrayList.size()) {
                myGroups.addAll(tempArrayList);
            } else
                myGroups.addAll(Global.groupInfoBeanList);
        } else
            myGroups.addAll(Global.groupInfoBeanList);

        // getConvertList builds new objects, so flipping flags here leaves the global vehicles
        // untouched until Save.
        mVehiclelist.addAll(getConvertList(Global.mapObjVehicleHashMap.get(vehListName)));

        // Sorting before setUpView makes adapter positions follow name order; the order comes from
        // GroupNameComparator.
        Collections.sort(myGroups, new GroupNameComparator());

        setUpView();
    }

    /**
     * Builds a new MapObjectVehicle for each entry and copies its values and flags across one
     * setter at a time. The result can be edited without touching the source objects.
     */
    private ArrayList<MapObjectVehicle> getConvertList(ArrayList<MapObjectVehicle> addList) {
        ArrayList<MapObjectVehicle> list = new ArrayList<>();
        // size() is called outside the try, so a null list throws out of this method rather than
        // being logged.
        for (int i = 0; i < addList.size(); i++) {
            try {
                MapObjectVehicle mapObjVehicle = new MapObjectVehicle();
                mapObjVehicle.setCurrentIcon(addList.get(i).getCurrentIcon());
                mapObjVehicle.setShowing(addList.get(i).isShowing());
                mapObjVehicle.setGroupIdMatched(addList.get(i).isGroupIdMatched());
                mapObjVehicle.setInactive(addList.get(i).isInactive());
                mapObjVehicle.setListFiltered(addList.get(i).isListFiltered());

                mapObjVehicle.setInsightID(addList.get(i).getInsightID());
                mapObjVehicle.setVehicleName(addList.get(i).getVehicleName());
                mapObjVehicle.setVehicleID(addList.get(i).getVehicleID());
                mapObjVehicle.setLatitude(addList.get(i).getLatitude());
                mapObjVehicle.setLongitude(addList.get(i).getLongitude());
                mapObjVehicle.setListFiltered(addList.get(i).isListFiltered());
                mapObjVehicle.setGmtTime(addList.get(i).getGmtTime());
                mapObjVehicle.setSpeed(addList.get(i).getSpeed());
                mapObjVehicle.setAddressDate(addList.get(i).getAddressDate());
                mapObjVehicle.setDriverID(addList.get(i).getDriverID());
                mapObjVehicle.setDriverName(addList.get(i).getDriverName());
                mapObjVehicle.setGroupID(addList.get(i).getGroupID());
                mapObjVehicle.setGroupName(addList.get(i).getGroupName());
                mapObjVehicle.setDataDictionary(addList.get(i).getDataDictionary());
                mapObjVehicle.setMarkerStatus(addList.get(i).getMarkerStatus());
                mapObjVehicle.setMarkerPos(addList.get(i).getMarkerPos());
                mapObjVehicle.setMarkerSnippet(addList.get(i).getMarkerSnippet());
                mapObjVehicle.setUpdating(addList.get(i).isUpdating());
                mapObjVehicle.setUnitMaxTime(addList.get(i).getUnitMaxTime());
                mapObjVehicle.setvID(addList.get(i).getvID());
                mapObjVehicle.setDirection(addList.get(i).getDirection());
                mapObjVehicle.setLastUpdateGMT(addList.get(i).getLastUpdateGMT());
                mapObjVehicle.setVehicleStatus(addList.get(i).getVehicleStatus());
                mapObjVehicle.setAddress(addList.get(i).getAddress());
                mapObjVehicle.setEventType(addList.get(i).getEventType());
                mapObjVehicle.setEventDate(addList.get(i).getEventDate());
                mapObjVehicle.setEventStartGMT(addList.get(i).getEventStartGMT());
                mapObjVehicle.setDriverLastLoginDT(addList.get(i).getDriverLastLoginDT());
                mapObjVehicle.setInactive(addList.get(i).isInactive());
                mapObjVehicle.setLastScannedGMT(addList.get(i).getLastScannedGMT());
                mapObjVehicle.setDriverID(addList.get(i).getDriverID());
                mapObjVehicle.setLastAction(addList.get(i).getLastAction());
                mapObjVehicle.setLastNotes(addList.get(i).getLastNotes());
                mapObjVehicle.setLastStatus(addList.get(i).getLastStatus());
                mapObjVehicle.setLastStatuspublic(addList.get(i).getLastStatuspublic());
                mapObjVehicle.setVehicleIDpublic(addList.get(i).getVehicleIDpublic());
                mapObjVehicle.setvIDpublic(addList.get(i).getvIDpublic());
                mapObjVehicle.setLastEvent(addList.get(i).getLastEvent());
                mapObjVehicle.setAddresspublic(addList.get(i).getAddresspublic());
                mapObjVehicle.setID(addList.get(i).getID());
                mapObjVehicle.setName(addList.get(i).getName());
                mapObjVehicle.setGroupString(addList.get(i).getGroupString());
                mapObjVehicle.setIconNumber(addList.get(i).getIconNumber());
                mapObjVehicle.setSnippet(addList.get(i).getSnippet());
                mapObjVehicle.setDefaultIconNumber(addList.get(i).getDefaultIconNumber());
                mapObjVehicle.setPlotMarker(addList.get(i).isPlotMarker());
                mapObjVehicle.setDriverEventDT(addList.get(i).getDriverEventDT());
                mapObjVehicle.hasCamera = addList.get(i).hasCamera;
                mapObjVehicle.isTTU = addList.get(i).isTTU;
                list.add(mapObjVehicle);
            } catch (Exception e) {
                e.printStackTrace();
                ApplicationLogs.appendLogInFileException(FilterAllVehiclesActivity.class.toString(), "getConvertList()", e.getMessage());
            }
        }
        return list;
    }

    private void setUpView() {
        // The "All" row uses the same view ids, selectVeh and btnFilter, as each row in both
        // lists.
        vehicleNameAll = findViewById(R.id.selectVeh);
        vehicleNameAll.setText("All");
        switchButtonAll = findViewById(R.id.btnFilter);
        switchButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that All was touched, so Save takes the All-aware branch.
                firstAllCheck = true;
                // With isAllChecked at 0 everything is on and this click turns it all off; with 1
                // it turns it all on. makeAllFalse and makeAllTrue also set the switch and the
                // counter.
                if (isAllChecked == 0) {
                    isAllChecked = 1;
                    makeAllFalse();
                } else if (isAllChecked == 1) {
                    isAllChecked = 0;
                    makeAllTrue();
                }
                // Both lists are refreshed because makeAllFalse and makeAllTrue change groups and
                // vehicles alike.
                filterGroupListAdapter.notifyDataSetChanged();
                filterVehicleistAdapter.notifyDataSetChanged();
            }
        });
        layoutGroupList = findViewById(R.id.layoutGroup);
        // The group panel stays in its layout default state unless the caller passed the GROUP_YES
        // value.
        if (isGroupYes.equalsIgnoreCase(Global.GROUP_YES))
            layoutGroupList.setVisibility(View.VISIBLE);
        btnVehicletitle = findViewById(R.id.btnTitle);
        btnVehicletitle.setText(vehListName);
        filterGroupList = findViewById(R.id.groupList_Filter);
        filterVehicleList = findViewById(R.id.vehicleList_Filter);
        cancel = findViewById(R.id.Filter_Cancel_btn);
        btnSave = findViewById(R.id.Filter_Save);
        cancel.setOnClickListener(clickListener);
        btnSave.setOnClickListener(clickListener);

        // A LinearLayoutManager can serve only one RecyclerView, so a second one is created below
        // for the vehicle list.
        linearLayoutManager = new LinearLayoutManager(me);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        filterGroupList.setLayoutManager(linearLayoutManager);
        filterGroupListAdapter = new FilterGroupListAdapter(me, myGroups);
        filterGroupList.setAdapter(filterGroupListAdapter);
        linearLayoutManager = new LinearLayoutManager(me);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        filterVehicleList.setLayoutManager(linearLayoutManager);
        // The adapter keeps its own list holding the same vehicle objects, so flag changes made
        // through mVehiclelist appear on the next notify.
        filterVehicleistAdapter = new FilterVehicleistAdapter(me, mVehiclelist);
        filterVehicleList.setAdapter(filterVehicleistAdapter);

        // "All" switch is on only when there are groups and every group is showing
        boolean isVisible = false;
        for (int i = 0; i < myGroups.size(); i++) {
            if (!myGroups.get(i).isGroupShowing()) {
                isVisible = false;
                break;
            } else
                isVisible = true;
        }
        // With no groups the loop never runs, isVisible stays false, and the switch starts off.
        switchButtonAll.setChecked(isVisible);
        // Starting at 1 makes the first All click turn everything on.
        if (!isVisible)
            isAllChecked = 1;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Filter_Save:
                    // The All switch was used. If any group is still showing, the choice is
                    // applied through the groups; otherwise the All state is applied to every
                    // type.
                    if (firstAllCheck) {
                        for (int i = 0; i < myGroups.size(); i++) {
                            if (myGroups.get(i).isGroupShowing()) {
                                // Setting firstBottomListClicked here makes
                                // refreshAllVehicleListByGroupList keep mVehiclelist as-is for the
                                // current type instead of refiltering it.
                                firstBottomListClicked = true;
                                firstGroupListClicked = true;
                                break;
                            }
                        }
                        if (firstGroupListClicked) {
                            refreshAllVehicleListByGroupList();
                        } else {
                            // No group is showing, so every type gets the All switch state.
                            checkUncheckWithAll();
                        }
                    } else {
                        // All was not touched; this scan decides between group filtering, the All
                        // state, and saving the vehicle switches alone.
                        for (int i = 0; i < myGroups.size(); i++) {
                            if (myGroups.get(i).isGroupShowing()) {
                                firstGroupListClicked = true;
                                break;
                            }
                        }
                        // No group showing and no vehicle touched: the All state is applied. A
                        // showing group: group filtering. Only vehicle switches touched with no
                        // group showing: saveFilterData.
                        if (!firstGroupListClicked && !firstBottomListClicked) {
                            checkUncheckWithAll();
                        } else if (firstGroupListClicked) {
                            refreshAllVehicleListByGroupList();
                        } else
                            saveFilterData();
                    }

                    // finish() only schedules closing, so this write still runs after any apply
                    // path. It also runs after refreshAllVehicleListByGroupList catches an
                    // exception.
                    Gson glist = new Gson();
                    String json = glist.toJson(myGroups);
                    // Written to the "UserPreferences" file under the key read in onCreate.
                    SharedPreferences sharedPreferences = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("groupFilterList", json).apply();
                    break;

                case R.id.Filter_Cancel_btn:
                    try {
                        // Cancel closes without writing anything, so all toggles on the working
                        // copies are discarded.
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    private void saveFilterData() {
        // The current type's global list is replaced by the edited working copies.
        Global.mapObjVehicleHashMap.remove(vehListName);
        Global.mapObjVehicleHashMap.put(vehListName, mVehiclelist);

        ArrayList<MapObjectVehicle> tempList = new ArrayList<>();
        // Each index j is used to fetch a name from Global.availableObjectList, and that name must
        // be a key in the map, so both collections must line up.
        for (int j = 0; j < Global.mapObjVehicleHashMap.size(); j++) {
            String avlVehObjectName = Global.availableObjectList.get(j).toLowerCase();
            ArrayList<MapObjectVehicle> mapObjectArrayList = new ArrayList<>();
            // The new list holds the same objects as the map, so setCurrentIcon and
            // setGroupIdMatched below change the global vehicles.
            mapObjectArrayList.addAll(Global.mapObjVehicleHashMap.get(avlVehObjectName));
            Collections.sort(mapObjectArrayList, new Global.VehicleComparator());
            for (MapObjectVehicle mapObjectVehicle : mapObjectArrayList) {
                mapObjectVehicle.setCurrentIcon(avlVehObjectName);
                mapObjectVehicle.setGroupIdMatched(false);
                // Only showing vehicles reach the combined list; hidden ones stay only in their
                // per-type list.
                if (mapObjectVehicle.isShowing())
                    tempList.add(mapObjectVehicle);
            }
        }

        Global.mapAllMapObjectArrayList = new ArrayList<>();
        Global.mapAllMapObjectArrayList.addAll(tempList);

        // The global groups are replaced only when group filtering is on for this screen.
        if (isGroupYes.equalsIgnoreCase(Global.GROUP_YES)) {
            Global.groupInfoBeanList = new ArrayList<>();
            Global.groupInfoBeanList.addAll(myGroups);
        }
        finish();
    }

    private void checkUncheckWithAll() {
        // Both collections start empty, so each run rebuilds them from the current globals.
        mapObjFilterAllSetting = new HashMap<>();
        mapAllHideShowArrayList = new ArrayList<>();
        // Each available object type gets a copied list set wholly on or off by the All switch's
        // current state.
        for (int i = 0; i < Global.avlCustomObjectList.size(); i++)
            makeAllTrueFalseEveryOne(Global.avlCustomObjectList.get(i).getAvailableObjName(), switchButtonAll.isChecked());

        // The global map is replaced only when the counts agree; with three types in the map and
        // three built, it is replaced, and with two built it is left unchanged.
        if (Global.mapObjVehicleHashMap.size() == mapObjFilterAllSetting.size()) {
            Global.mapObjVehicleHashMap = new HashMap<>();
            Global.mapObjVehicleHashMap.putAll(mapObjFilterAllSetting);
        }

        // The same count guard protects the combined list.
        if (Global.mapAllMapObjectArrayList.size() == mapAllHideShowArrayList.size()) {
            Global.mapAllMapObjectArrayList = new ArrayList<>();
            Global.mapAllMapObjectArrayList.addAll(mapAllHideShowArrayList);
        }
        // Raised for other code that reads Global.ALL_ZERO_SET.
        Global.ALL_ZERO_SET = true;
        // Cleared so a later Save starts from a clean state.
        firstAllCheck = false;
        finish();
    }

    private void checkAllGroupEnableDisable(ArrayList<GroupInfoBean> myGroups) {
        // An empty list leaves isVisible false, which takes the branch that turns everything off.
        boolean isVisible = false;
        for (int i = 0; i < myGroups.size(); i++) {
            if (myGroups.get(i).isGroupShowing()) {
                isVisible = true;
                break;
            } else
                isVisible = false;
        }
        // No group left showing turns every group and vehicle off. Otherwise the switch is cleared,
        // so the next "All" click turns everything on, and it is set again by
        // refreshSingleVehicleListByGroupList if all groups are showing.
        if (!isVisible) {
            makeAllFalse();
            filterGroupListAdapter.notifyDataSetChanged();
            filterVehicleistAdapter.notifyDataSetChanged();
        } else {
            switchButtonAll.setChecked(false);
            isAllChecked = 1;
            refreshSingleVehicleListByGroupList();
        }
    }

    /**
     * Turns every group and working vehicle off and sets the All state to "next click turns on".
     * Callers must notify the adapters themselves.
     */
    private void makeAllFalse() {
        switchButtonAll.setChecked(false);
        isAllChecked = 1;
        for (int j = 0; j < myGroups.size(); j++)
            myGroups.get(j).setGroupShowing(false);
        for (int i = 0; i < mVehiclelist.size(); i++) {
            mVehiclelist.get(i).setShowing(false);
            mVehiclelist.get(i).setGroupIdMatched(false);
        }
    }

    /**
     * The reverse of makeAllFalse: everything on and isAllChecked at 0. Callers notify the
     * adapters.
     */
    private void makeAllTrue() {
        switchButtonAll.setChecked(true);
        isAllChecked = 0;
        for (int j = 0; j < myGroups.size(); j++)
            myGroups.get(j).setGroupShowing(true);
        for (int i = 0; i < mVehiclelist.size(); i++) {
            mVehiclelist.get(i).setShowing(true);
            mVehiclelist.get(i).setGroupIdMatched(true);
        }
    }

    private void makeAllTrueFalseEveryOne(String avlObjName, boolean isVisiableAll) {
        ArrayList<MapObjectVehicle> listVehicle = new ArrayList<>();
        // A fresh copy for each type, so switching its flags does not touch the global objects
        // until the map is replaced.
        listVehicle.addAll(getConvertList(Global.mapObjVehicleHashMap.get(avlObjName.toLowerCase())));
        for (int i = 0; i < listVehicle.size(); i++) {
            listVehicle.get(i).setShowing(isVisiableAll);
            listVehicle.get(i).setGroupIdMatched(isVisiableAll);
        }

        // Hand-set vehicle choices for this type survive only when the All switch was also
        // touched, in the map and the combined list alike; otherwise this type gets the copied
        // list with the All state.
        if (avlObjName.equalsIgnoreCase(vehListName) && firstBottomListClicked && firstAllCheck) {
            mapObjFilterAllSetting.put(vehListName.toLowerCase(), mVehiclelist);
            listVehicle = mVehiclelist;
        } else
            mapObjFilterAllSetting.put(avlObjName.toLowerCase(), listVehicle);

        // The list that was stored in the map is also added to the combined list, so the two stay
        // consistent.
        mapAllHideShowArrayList.addAll(listVehicle);
        Global.sizeOfList(avlObjName.toLowerCase(), listVehicle);
    }

    /**
     * Re-derives the current type's vehicle switches from the showing groups. It rebuilds the
     * vehicle list and adapter on screen and writes nothing global.
     */
    private void refreshSingleVehicleListByGroupList() {
        try {
            ArrayList<MapObjectVehicle> tempList = new ArrayList<>();
            // It starts from the global list rather than mVehiclelist, so earlier hand-set vehicle
            // switches for this type are replaced by the group result.
            tempList.addAll(getConvertList(Global.mapObjVehicleHashMap.get(vehListName)));

            ArrayList<GroupInfoBean> trueGroup = new ArrayList<>();
            for (int k = 0; k < myGroups.size(); k++) {
                if (myGroups.get(k).isGroupShowing()) {
                    trueGroup.add(myGroups.get(k));
                }
            }
            // When every group is showing, the All switch is turned back on with isAllChecked at
            // 0.
            if (trueGroup.size() == myGroups.size()) {
                switchButtonAll.setChecked(true);
                isAllChecked = 0;
            }

            for (int i = 0; i < tempList.size(); i++) {
                MapObjectVehicle mapObjectVehicle = tempList.get(i);
                mapObjectVehicle.setGroupIdMatched(false);
                ArrayList<Long> tempFilterList = new ArrayList<>();
                // An empty group string gives no ids, so that vehicle never matches and ends up
                // hidden. With "3,7" and group 7 showing, it matches.
                if (mapObjectVehicle.getGroupString().length() > 0) {
                    String[] myGroupList = mapObjectVehicle.getGroupString().split(",");
                    for (int j = 0; j < myGroupList.length; j++)
                        tempFilterList.add(Long.valueOf(myGroupList[j]));
                }
                for (int j = 0; j < trueGroup.size(); j++) {
                    long objectGroupID = trueGroup.get(j).groupID;
                    if (tempFilterList.size() > 0) {
                        if (tempFilterList.contains(objectGroupID))
                            tempList.get(i).setGroupIdMatched(true);

                    }
                }
            }

            // The matched flag is cleared and then set above, so only vehicles of a showing group
            // stay showing.
            for (int k = 0; k < tempList.size(); k++) {
                if (tempList.get(k).isGroupIdMatched())
                    tempList.get(k).setShowing(true);
                else
                    tempList.get(k).setShowing(false);
            }

            // The new adapter copies the references of this list, so the adapter list and
            // mVehiclelist again share objects.
            mVehiclelist = new ArrayList<>();
            mVehiclelist.addAll(tempList);
            filterVehicleistAdapter = new FilterVehicleistAdapter(me, mVehiclelist);
            filterVehicleList.setAdapter(filterVehicleistAdapter);
            filterVehicleistAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the group filter to every type at once, builds a new per-type map and a combined
     * list, swaps them into Global when the counts agree, and closes.
     */
    private synchronized void refreshAllVehicleListByGroupList() {
        try {
            ArrayList<MapObjectVehicle> tempList = new ArrayList<>();
            ArrayList<GroupInfoBean> trueGroup = new ArrayList<>();
            for (int k = 0; k < myGroups.size(); k++) {
                if (myGroups.get(k).isGroupShowing()) {
                    trueGroup.add(myGroups.get(k));
                }
            }
            if (trueGroup.size() == myGroups.size()) {
                switchButtonAll.setChecked(true);
                isAllChecked = 0;
            }

            ArrayList<MapObjectVehicle> allMapObjectArrayList = new ArrayList<>();
            HashMap<String, ArrayList<MapObjectVehicle>> tempMap = new HashMap<>();
            for (int j = 0; j < Global.avlCustomObjectList.size(); j++) {
                ArrayList<MapObjectVehicle> listVehicle = new ArrayList<>();
                String avlObjName = Global.avlCustomObjectList.get(j).getAvailableObjName().toLowerCase();
                // If a vehicle switch was touched, the current type keeps its working list,
                // including hand-set switches, instead of being refiltered.
                if (avlObjName.equalsIgnoreCase(vehListName) && firstBottomListClicked) {
                    tempMap.put(vehListName.toLowerCase(), mVehiclelist);
                    allMapObjectArrayList.addAll(mVehiclelist);
                } else {
                    // The other types are refiltered from copies of their global lists against the
                    // showing groups.
                    listVehicle.addAll(setVehicleVisiblityFromGroupID(Global.mapObjVehicleHashMap.get(avlObjName), trueGroup));
                    tempMap.put(avlObjName, listVehicle);
                    allMapObjectArrayList.addAll(listVehicle);
                }
            }

            // The global map is replaced only when every type was rebuilt; the combined list uses
            // the same kind of count guard below.
            if (tempMap.size() == Global.mapObjVehicleHashMap.size()) {
                Global.mapObjVehicleHashMap = new HashMap<>();
                Global.mapObjVehicleHashMap.putAll(tempMap);
            }

            if (Global.mapAllMapObjectArrayList.size() == allMapObjectArrayList.size()) {
                Global.mapAllMapObjectArrayList = new ArrayList<>();
                Global.mapAllMapObjectArrayList.addAll(allMapObjectArrayList);
            }
            // Reset so the next Save scans again.
            firstGroupListClicked = false;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns new copies of inputList in which a vehicle shows only if one of its ids matches a
     * group in list. For example, ids "3,7" against showing groups {7} show, and against {2} hide.
     */
    private ArrayList<MapObjectVehicle> setVehicleVisiblityFromGroupID(ArrayList<MapObjectVehicle> inputList, ArrayList<GroupInfoBean> list) {
        // tempList is a copy, so the global vehicles change only when the save path replaces
        // Global.mapObjVehicleHashMap.
        ArrayList<MapObjectVehicle> tempList = getConvertList(inputList);
        for (int i = 0; i < tempList.size(); i++) {
            MapObjectVehicle mapObjectVehicle = tempList.get(i);
            mapObjectVehicle.setGroupIdMatched(false);
            ArrayList<Long> tempFilterList = new ArrayList<>();
            // Same rule as for one type: comma-separated ids such as "3,7", a match on any showing
            // group sets the flag, which is cleared first. A non-numeric id throws out of this
            // method.
            if (mapObjectVehicle.getGroupString().length() > 0) {
                String[] myGroupList = mapObjectVehicle.getGroupString().split(",");
                for (int j = 0; j < myGroupList.length; j++)
                    tempFilterList.add(Long.valueOf(myGroupList[j]));
            }
            for (int j = 0; j < list.size(); j++) {
                long objectGroupID = list.get(j).groupID;
                if (tempFilterList.size() > 0) {
                    if (tempFilterList.contains(objectGroupID))
                        tempList.get(i).setGroupIdMatched(true);
                }
            }
        }

        // Showing is set to mirror the matched flag for each copy, so unmatched vehicles are
        // hidden.
        for (int k = 0; k < tempList.size(); k++) {
            if (tempList.get(k).isGroupIdMatched())
                tempList.get(k).setShowing(true);
            else
                tempList.get(k).setShowing(false);
        }
        return tempList;
    }


    /**
     * Orders groups by name for display and saving.
     */
    public class GroupNameComparator implements Comparator<GroupInfoBean> {
        @Override
        public int compare(GroupInfoBean o1, GroupInfoBean o2) {
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", and a null
            // groupName throws.
            return o1.groupName.compareTo(o2.groupName);
        }
    }

    /**
     * Shows one switch row per vehicle of the current type and flips that vehicle's showing flag
     * on click.
     */
    class FilterVehicleistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * Filled once in the constructor; a new adapter is built whenever the vehicle list is
         * rebuilt.
         */
        private final ArrayList<MapObjectVehicle> VehList = new ArrayList<>();


        FilterVehicleistAdapter(Context context, ArrayList<MapObjectVehicle> mVehiclelist) {
            this.context = context;
            // Copies references only, so the adapter and the caller's list share the vehicle
            // objects.
            this.VehList.addAll(mVehiclelist);
        }

        @Override
        public int getItemCount() {
            // Counts the outer mVehiclelist, which onBindViewHolder refills from VehList so that
            // the two hold the same entries.
            return mVehiclelist.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.filter_row, parent, false);
            return new ContainerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            // The vehicle and position are captured at bind time for use by the click listener.
            final MapObjectVehicle finalMyVehInfo = VehList.get(position);
            containerViewHolder.vehicleName.setText(finalMyVehInfo.getName());

            // The switch mirrors the stored flag each time the row is bound, so
            // notifyDataSetChanged repaints it from the model.
            if (VehList.get(position).isShowing())
                containerViewHolder.switchButtonVehicle.setChecked(true);
            else
                containerViewHolder.switchButtonVehicle.setChecked(false);

            try {
                containerViewHolder.switchButtonVehicle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records a vehicle edit, so Save keeps or saves the working list for this
                        // type.
                        firstBottomListClicked = true;
                        ArrayList<MapObjectVehicle> tempList = new ArrayList<>();
                        // tempList holds the same objects as VehList, so tempList.get(position) is
                        // the bound vehicle and both setShowing calls change one flag.
                        tempList.addAll(VehList);

                        if (finalMyVehInfo.isShowing()) {
                            finalMyVehInfo.setShowing(false);
                            tempList.get(position).setShowing(false);
                        } else {
                            tempList.get(position).setShowing(true);
                            finalMyVehInfo.setShowing(true);
                        }
                    }
                });

                // mVehiclelist is rebound to a list of the adapter's objects, so Save reads the
                // flags changed here.
                mVehiclelist = new ArrayList<>();
                mVehiclelist.addAll(VehList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            com.kyleduo.switchbutton.SwitchButton switchButtonVehicle;
            TextView vehicleName;

            ContainerViewHolder(View itemView) {
                super(itemView);
                vehicleName = itemView.findViewById(R.id.selectVeh);
                switchButtonVehicle = itemView.findViewById(R.id.btnFilter);
            }
        }
    }

    /**
     * Shows one switch row per group. The "everyone" group toggles everything, and any other group
     * toggles itself and re-derives the vehicle switches.
     */
    class FilterGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        FilterGroupListAdapter(Context context, ArrayList<GroupInfoBean> mGroupList) {
            this.context = context;
            // Sets the outer myGroups field to the given list; setUpView passes myGroups itself,
            // so the field keeps the same list.
            myGroups = mGroupList;
        }

        @Override
        public int getItemCount() {
            return myGroups.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.filter_row, parent, false);
            return new ContainerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContainerViewHolder containerViewHolder = (ContainerViewHolder) holder;
            final GroupInfoBean myGroupInfoBean = myGroups.get(position);

            try {
                containerViewHolder.groupName.setText(myGroupInfoBean.groupName);
                if (myGroups.get(position).isGroupShowing())
                    containerViewHolder.switchButton.setChecked(true);
                else {
                    // Binding any hidden group sets isAllChecked to 1, so the next All click turns
                    // everything on.
                    isAllChecked = 1;
                    containerViewHolder.switchButton.setChecked(false);
                }

                containerViewHolder.switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "everyone" group toggles all groups and vehicles at once
                        if (myGroupInfoBean.groupID == 1 && myGroupInfoBean.groupName.equalsIgnoreCase(Global.G_EVERYONE)) {
                            // A hidden "everyone" row forces the state to 1, so this click turns
                            // everything on. If it is showing and the state is 0, the click turns
                            // everything off and leaves 1.
                            if (!myGroupInfoBean.isGroupShowing())
                                isEveryOneChecked = 1;
                            if (isEveryOneChecked == 0) {
                                isEveryOneChecked = 1;
                                makeAllFalse();
                            } else if (isEveryOneChecked == 1) {
                                isEveryOneChecked = 0;
                                makeAllTrue();
                            }
                            // Both lists are refreshed because every group and vehicle flag may
                            // have changed.
                            filterGroupListAdapter.notifyDataSetChanged();
                            filterVehicleistAdapter.notifyDataSetChanged();
                        } else {
                            // myGroupInfoBean is the same bean as myGroups.get(position), so both
                            // calls set one flag.
                            if (myGroupInfoBean.isGroupShowing()) {
                                myGroupInfoBean.setGroupShowing(false);
                                myGroups.get(position).setGroupShowing(false);
                            } else {
                                myGroupInfoBean.setGroupShowing(true);
                                myGroups.get(position).setGroupShowing(true);
                            }
                            // Recomputes the All switch and the vehicle list from the new group
                            // flags.
                            checkAllGroupEnableDisable(myGroups);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            com.kyleduo.switchbutton.SwitchButton switchButton;
            TextView groupName;

            ContainerViewHolder(View itemView) {
                super(itemView);
                groupName = itemView.findViewById(R.id.selectVeh);
                switchButton = itemView.findViewById(R.id.btnFilter);
            }
        }
    }


}
