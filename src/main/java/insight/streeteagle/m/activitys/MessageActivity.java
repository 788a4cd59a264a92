/*
 * Runs a two-page messaging screen, with a send page and a history page, under two linked
 * spinners: the first picks a category and the second picks a vehicle within it. onCreate fills
 * the first spinner from Global.avlCustomObjectList and preselects the entry matching
 * Global.GLOBAL_SELECTED_ITEM's icon. Each category choice rebuilds the second spinner from
 * Global.mapObjVehicleHashMap. Each vehicle choice writes the matching vehicle back into
 * Global.GLOBAL_SELECTED_ITEM and Global.CURRENT_SELECTED_ITEM, and refreshes the history page
 * when that tab is open. The pager adapter stores its pages in Global.mFrag and garmMsgFrag so the
 * spinner code can reach them.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import insight.streeteagle.m.R;
import insight.streeteagle.m.adapters.CustomChildSpinnerAdapter;
import insight.streeteagle.m.adapters.CustomParentSpinnerAdapter;
import insight.streeteagle.m.dispatch_section.GarmMessagesFrag;
import insight.streeteagle.m.dispatch_section.Message_Fragment;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends AppCompatActivity {

    private ImageView imgBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private GarmMessagesFrag garmMsgFrag;
    /**
     * Exposed as public fields. The second spinner only gets an adapter once the first spinner
     * reports a selection.
     */
    public Spinner parentVehSpinnerMe, childVehicleSpinnerMe;
    private CustomChildSpinnerAdapter customSpinnerAdapter;
    /**
     * The vehicles shown in the second spinner. Its positions are the spinner's positions, so it
     * is rebuilt together with the adapter.
     */
    private ArrayList<MapObjectVehicle> mapOList;
    private CustomParentSpinnerAdapter customParentSpinnerAdapter;
    /**
     * The name of the vehicle to select. It starts empty and is set from the global selection in
     * onCreate, then from the user's picks once the second spinner has reported once.
     */
    private String scrollPostionName = "";
    /**
     * Set to 1 by the first vehicle callback that finds a non-empty list. Before that, the
     * callback keeps the saved name and icon instead of replacing them with the spinner's default
     * position.
     */
    private int checkGloble = 0;
    /**
     * Paired with scrollPostionName. A vehicle only counts as a match when both its icon and its
     * name agree.
     */
    private String currentIcon ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window transitions exist only from API 21, so older devices open with the default
        // animation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setAllowReturnTransitionOverlap(true);
            getWindow().setAllowEnterTransitionOverlap(true);
            // explode when entering and when returning through the back button
            getWindow().setReturnTransition(new Explode());
            getWindow().setEnterTransition(new Explode());
        }
        setContentView(R.layout.activity_message);
        Toolbar mMessageToolbar = findViewById(R.id.message_toolbar);
        imgBack = findViewById(R.id.img_message_back);
        TextView txtTitle = findViewById(R.id.dispatch_message_title);
        txtTitle.setText(getString(R.string.txt_message));
        tabLayout = findViewById(R.id.tabLayout_message_frag);
        viewPager = findViewById(R.id.message_pager);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        parentVehSpinnerMe = findViewById(R.id.spinner_nav_available_obj_job);
        childVehicleSpinnerMe = findViewById(R.id.spinner_nav_job);
        customParentSpinnerAdapter = new CustomParentSpinnerAdapter(this, Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList), true);
        parentVehSpinnerMe.setAdapter(customParentSpinnerAdapter);


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });
        // Matches each spinner label against the selected item's icon, ignoring case. There is no
        // break, so the last match wins: with labels Cars and Vans and the icon vans, index 1 is
        // selected.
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
        }
        // Attaching the listener after setSelection means its first callback reports the
        // preselected position. With an empty list the listener is never attached, and the vehicle
        // spinner stays empty.
        if (Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList).size() != 0) {
            parentVehSpinnerMe.setOnItemSelectedListener(parentSpinnerListener);
            customParentSpinnerAdapter.notifyDataSetChanged();
        }
        // Returning false lets the spinner still handle the touch and open its dropdown. The
        // listener only hides the keyboard first.
        parentVehSpinnerMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Global.hideSoftKeyboard(MessageActivity.this);
                return false;
            }
        });
        childVehicleSpinnerMe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Global.hideSoftKeyboard(MessageActivity.this);
                return false;
            }
        });
    }

    /**
     * setupWithViewPager already links the tabs and the pager. This listener adds hiding the
     * keyboard on each tab change.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            Global.hideSoftKeyboard(MessageActivity.this);
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    AdapterView.OnItemSelectedListener parentSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // If the map is null, nothing is rebuilt and the vehicle spinner keeps whatever
            // adapter it had.
            if (Global.mapObjVehicleHashMap != null) {
                mapOList = new ArrayList<MapObjectVehicle>();
                List<String> avlObjList = Global.getAvlNameSpinnerListWithVehWorker(Global.avlCustomObjectList);
                // Map keys are lowercase labels, so picking Vans looks up vans.
                String item = avlObjList.get(position).toLowerCase();
                ArrayList<MapObjectVehicle> childMapOList = Global.mapObjVehicleHashMap.get(item);
                mapOList = new ArrayList<MapObjectVehicle>();
                if (childMapOList != null && childMapOList.size() > 0) {
                    for (MapObjectVehicle mapOChild : childMapOList) {
                        // Hidden vehicles are dropped. A map with three vehicles, one of them not
                        // showing, gives a spinner with two entries.
                        if (mapOChild.isShowing()) {
                        mapOList.add(mapOChild);}
                    }
                }
                // A new adapter resets the vehicle spinner to its first entry, so the saved
                // vehicle is reselected below.
                customSpinnerAdapter = new CustomChildSpinnerAdapter(MessageActivity.this, mapOList);
                childVehicleSpinnerMe.setAdapter(customSpinnerAdapter);


                // Selects the first vehicle whose name matches the global selection, ignoring
                // case. If none matches, the first entry stays selected.
                if (Global.GLOBAL_SELECTED_ITEM != null) {
                    if (!TextUtils.isEmpty(scrollPostionName)) {
                        for (int i = 0; i < mapOList.size(); i++) {
                            if (!TextUtils.isEmpty(Global.GLOBAL_SELECTED_ITEM.getName()))
                                if (mapOList.get(i).getName().equalsIgnoreCase(Global.GLOBAL_SELECTED_ITEM.getName())) {
                                    childVehicleSpinnerMe.setSelection(i);
                                    break;
                                }
                        }
                    }
                }
                // Set after setSelection, so the first callback reports the restored vehicle
                // rather than position 0.
                childVehicleSpinnerMe.setOnItemSelectedListener(childSpinnerListener);
                customSpinnerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    AdapterView.OnItemSelectedListener childSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // On the first callback, checkGloble is still 0, so the names saved in onCreate
            // survive. Later callbacks take the user's pick.
            if (checkGloble == 1) {
                scrollPostionName = mapOList.get(position).getName();
                currentIcon = mapOList.get(position).getCurrentIcon();
            }
            // Searches for the vehicle whose icon and name both equal the saved ones, ignoring
            // case. If nothing matches, the global selection is left unchanged. With an empty list
            // the loop never runs, so checkGloble stays 0.
            for (int i = 0; i < mapOList.size(); i++) {
                checkGloble = 1;
                String name = mapOList.get(i).getName();
                String icon = mapOList.get(i).getCurrentIcon();
                if(!TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(scrollPostionName)) {
                        if(currentIcon.equalsIgnoreCase(icon)) {
                            if (scrollPostionName.equalsIgnoreCase(name)) {
                                Global.GLOBAL_SELECTED_ITEM = mapOList.get(i);
                                Global.CURRENT_SELECTED_ITEM = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
                                break;
                                }
                            }
                        }
                    }
                }
            // Only the history page is refreshed, and only after its fragment has been created.
            if(tabLayout.getSelectedTabPosition() != 0) {
                if (garmMsgFrag != null)
                    garmMsgFrag.doRefresh();
            }

        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Holds two fixed pages. Position 0 is the send page and position 1 is the history page.
     */
    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the fragment manager has no stored page for the position.
            // instantiateItem below covers the other case.
            if (position == 0) {
                Global.mFrag = new Message_Fragment();
                return Global.mFrag;
            } else {
                garmMsgFrag = new GarmMessagesFrag();
                return garmMsgFrag;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets the pages the fragment manager kept, without getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The casts rely on position 0 always holding a Message_Fragment and any other
            // position a GarmMessagesFrag, which matches getItem.
            if (position == 0) {
                Global.mFrag = (Message_Fragment) fragment;
            } else {
                garmMsgFrag = (GarmMessagesFrag) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with getItem and getPageTitle. A third position would be built as another
            // history page with a null title.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return mContext.getString(R.string.txt_send);
                case 1:
                    return mContext.getString(R.string.txt_history);
                default:
                    return null;
            }
        }
    }
}
