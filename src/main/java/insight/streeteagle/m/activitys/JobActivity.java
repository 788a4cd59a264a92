/*
 * Hosts the jobs screen: a two-page pager with tabs for the send and history pages, below a
 * toolbar that holds a back image and two spinners, one to choose a vehicle group and one to
 * choose a vehicle in it. onCreate reads the dispatch flag and vehicle from the intent, wires up
 * the pager, tabs and group spinner, and preselects the group that matches the icon of
 * Global.GLOBAL_SELECTED_ITEM. Choosing a group rebuilds the vehicle spinner from the visible
 * entries in Global.mapObjVehicleHashMap. Choosing a vehicle writes it back to
 * Global.GLOBAL_SELECTED_ITEM and, when the first tab is not selected, refreshes the history page.
 * The pager adapter shares its first page through Global.jFrag and keeps its second in
 * gramJobsFrag.
 */
package insight.streeteagle.m.activitys;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import insight.streeteagle.m.R;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapter;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.dispatch_section.GarmJobsFrag;
import insight.streeteagle.m.dispatch_section.Job_Fragment;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.utlity.ApplicationLogs;

import java.util.ArrayList;

public class JobActivity extends AppCompatActivity {

    private ViewPager viewPager;

    private TabLayout tabLayout;

    private CustomParentSpinnerAdapter customParentSpinnerAdapter;

    public Spinner parentVehSpinnerMe, childVehicleSpinnerMe;

    private CustomChildSpinnerAdapter customSpinnerAdapter;

    private ArrayList<MapObjectVehicle> mapOList;

    /**
     * Name of the last chosen vehicle. Together with currentIcon it identifies the vehicle the
     * child listener looks for, and a non-empty value lets the group listener restore the vehicle
     * selection.
     */
    private String scrollPostionName = "";
    /**
     * Stays 0 until the child listener has run its matching loop over a non-empty list, then
     * becomes 1. While it is 0 in dispatch mode, the first child selection does not overwrite
     * scrollPostionName and currentIcon.
     */
    private int checkGloble = 0;
    private String currentIcon = "";
    private String currentSpinnerItemName = "";

    /**
     * Set from the intent's IS_DISPATCH_TO extra. It stays true until the first child selection
     * event, which takes the list's first vehicle as the global selection and clears it.
     */
    private boolean isDistpatchTo = false;

    /**
     * Holds this activity for the anonymous listeners, which pass it to Global.hideSoftKeyboard.
     */
    private JobActivity _parent;
    private GarmJobsFrag gramJobsFrag;
    /**
     * Empty default vehicle, replaced by the DISPATCH_TO parcel when the intent's dispatch flag is
     * set; it is handed to the send page in dispatch mode.
     */
    private MapObjectVehicle mapObjectVehicle = new MapObjectVehicle();
    private ImageView imgBack;

    /**
     * Closes the soft keyboard, then moves the pager to the tapped tab.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Global.hideSoftKeyboard(_parent);
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    /**
     * Supplies two pages: position 0 is the send page and any other position is the history page,
     * while getCount limits the pager to positions 0 and 1.
     */
    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {

            // A fresh Job_Fragment is shared through Global.jFrag. Global.isDispatchTO, not this
            // activity's own flag, decides which newInstance overload is called, and the call is
            // made only on Lollipop and later.
            if (position == 0) {

                Global.jFrag = new Job_Fragment();

                if (Global.isDispatchTO) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Global.jFrag.newInstance(Global.isDispatchTO, mapObjectVehicle);
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Global.jFrag.newInstance(Global.isDispatchTO);
                    }
                }

                return Global.jFrag;
            } else {
                gramJobsFrag = new GarmJobsFrag();
                return gramJobsFrag;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets the pages the fragment manager kept, without getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                Global.jFrag = (Job_Fragment) fragment;
            } else {
                gramJobsFrag = (GarmJobsFrag) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Titles come from string resources; any position other than 0 or 1 gets null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return mContext.getString(R.string.txt_send);
                case 1:
                    return mContext.getString(R.string.txt_history);
                case 2:
                    break;
            }
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job);

        _parent = this;

        ApplicationLogs.appendLogInFile(JobActivity.this.toString(),"onCreate()");

        // Window transitions exist only from Lollipop on. Explode plays on both entry and return,
        // with overlap allowed in both directions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setAllowEnterTransitionOverlap(true);


            // set an exit transition
            getWindow().setReturnTransition(new Explode());

            getWindow().setEnterTransition(new Explode());
        }

        // Without extras, dispatch mode stays off and the empty default vehicle is kept.
        if (getIntent().getExtras() != null) {
            isDistpatchTo = getIntent().getExtras().getBoolean("IS_DISPATCH_TO");
            if (isDistpatchTo)
                mapObjectVehicle = getIntent().getExtras().getParcelable("DISPATCH_TO");
        }

        //---This Related to Toolbar & Back Button---
        Toolbar myToolbar = findViewById(R.id.job_toolbar);

        imgBack = myToolbar.findViewById(R.id.img_job_back);

        TextView dis_txt = findViewById(R.id.dispatch_job_title);

        dis_txt.setText(getString(R.string.txt_job));

        //---End Code Toolbar & Back Button---

        tabLayout = findViewById(R.id.tabLayout_job_frag);

        viewPager = findViewById(R.id.job_pager);


        parentVehSpinnerMe = findViewById(R.id.spinner_nav_available_obj_dispatch);

        childVehicleSpinnerMe = findViewById(R.id.spinner_nav_dispatch);


        // The adapter must be set on the pager before setupWithViewPager, which builds the tabs
        // from the adapter's page count and titles.
        SimpleFragmentPagerAdapter simpleFragmentPagerAdapter = new SimpleFragmentPagerAdapter(JobActivity.this, getSupportFragmentManager());

        viewPager.setAdapter(simpleFragmentPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // The group names are built from Global.avlCustomObjectList, and the same call is repeated
        // below wherever the list is needed.
        customParentSpinnerAdapter = new CustomParentSpinnerAdapter(JobActivity.this, Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList), true);

        parentVehSpinnerMe.setAdapter(customParentSpinnerAdapter);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAfterTransition lets the Explode return transition play before the
                // activity closes.
                ActivityCompat.finishAfterTransition(JobActivity.this);
            }
        });

        // Preselects the group whose name equals the stored selection's icon, ignoring case. The
        // loop does not stop at a match, so the last matching index wins. Example: groups [Cars,
        // Trucks] with icon "trucks" select index 1.
        if (Global.GLOBAL_SELECTED_ITEM != null) {
            for (int i = 0; i < Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).size(); i++) {

                if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {
                    if (Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).get(i).equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon())) {

                        parentVehSpinnerMe.setSelection(i);
                        scrollPostionName = Global.GLOBAL_SELECTED_ITEM.getName();
                        currentIcon = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
                    }
                }
            }

            // The group listener is attached only when a selection is stored and the group list is
            // non-empty. Once laid out, the spinner reports its current selection, which builds
            // the vehicle list.
            if (Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).size() != 0) {

                parentVehSpinnerMe.setOnItemSelectedListener(parentSpinnerListener);
                customParentSpinnerAdapter.notifyDataSetChanged();
            }
        }

        // Returning false leaves the touch to the spinner, so it still opens its list.
        parentVehSpinnerMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Global.hideSoftKeyboard(JobActivity.this);
                return false;
            }
        });

        childVehicleSpinnerMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Global.hideSoftKeyboard(_parent);
                return false;
            }
        });

    }

    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // The group name is lowercased before the lookup, so the map is looked up with
            // lower-case keys. A missing key or an empty list gives an empty vehicle spinner.
            if (Global.mapObjVehicleHashMap != null) {

                currentSpinnerItemName = Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).get(i).toLowerCase();


                ArrayList<MapObjectVehicle> mapArray = Global.mapObjVehicleHashMap.get(currentSpinnerItemName);

                mapOList = new ArrayList<>();

                if (mapArray != null && mapArray.size() > 0) {

                    // Only vehicles whose isShowing() is true are offered.
                    for (MapObjectVehicle mObj : mapArray) {
                        if (mObj.isShowing())
                            mapOList.add(mObj);
                    }
                }

                customSpinnerAdapter = new CustomChildSpinnerAdapter(JobActivity.this, mapOList);

                childVehicleSpinnerMe.setAdapter(customSpinnerAdapter);

                // Restores the vehicle selection to the first visible vehicle whose name matches
                // the stored selection's name, ignoring case. This is skipped until a vehicle name
                // has been recorded.
                if (!TextUtils.isEmpty(scrollPostionName) && Global.GLOBAL_SELECTED_ITEM != null) {
                    for (int x = 0; x < mapOList.size(); x++) {

                        if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName())) {
                            if (mapOList.get(x).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getName())) {

                                childVehicleSpinnerMe.setSelection(x);
                                break;
                            }
                        }
                    }
                }

                // The child listener is attached after the adapter and selection are set, so the
                // spinner reports the resulting selection to it.
                childVehicleSpinnerMe.setOnItemSelectedListener(childSpinnerListener);
                customSpinnerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            // Records the chosen vehicle, except on the first event in dispatch mode, where the
            // list's first vehicle becomes the selection instead.
            if (checkGloble == 1 || !isDistpatchTo) {
                scrollPostionName = mapOList.get(i).getName();
                currentIcon = mapOList.get(i).getCurrentIcon();
            }

            // Example in dispatch mode: the first event sets item 0 as the global selection and
            // clears the flag. A later pick at index 2 then sets scrollPostionName and currentIcon
            // from item 2, and the loop below makes the first item with that icon and name the
            // selection.
            if (isDistpatchTo && mapOList.size() > 0) {
                Global.GLOBAL_SELECTED_ITEM = mapOList.get(0);
                isDistpatchTo = false;
            } else {
                // The first pass also sets checkGloble to 1, so every later event records the
                // picked vehicle. On a match, Global.CURRENT_SELECTED_ITEM receives the matched
                // vehicle's icon.
                for (int w = 0; w < mapOList.size(); w++) {

                    checkGloble = 1;
                    String name = mapOList.get(w).getName();
                    String icon = mapOList.get(w).getCurrentIcon();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(scrollPostionName)) {
                        // The last chosen icon is compared with this item's icon, and both icon and
                        // name must match.
                        if (currentIcon.equalsIgnoreCase(icon) && scrollPostionName.equalsIgnoreCase(name)) {
                            Global.GLOBAL_SELECTED_ITEM = mapOList.get(w);
                            Global.CURRENT_SELECTED_ITEM = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
                            break;
                        }
                    }
                }
            }
            // The history page is refreshed only while it is the selected tab. gramJobsFrag stays
            // null until the pager has created or restored page 1.
            if (tabLayout.getSelectedTabPosition() != 0)
                if (Global.GLOBAL_SELECTED_ITEM != null && gramJobsFrag != null)
                    gramJobsFrag.doRefresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
}
