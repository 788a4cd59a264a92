/*
 * Hosts a three-page tab strip (actions, controls, recent) in a pager and tells the host activity
 * when the sheet should open or close. onAttach binds the activity as the interaction listener.
 * onCreateView wires the close image and the tab listener and only then connects the strip to the
 * pager. After the setup-driven first selection, a tab pick writes its position to
 * Global.Global_tab, refreshes the page at the pager's current item and asks the host to show the
 * sheet; tapping the close image asks it to hide. onDetach drops the listener and resets
 * Global.Global_tab to 0.
 */
package insight.streeteagle.m.fragments.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.utlity.ApplicationLogs;

public class BottomSheetFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RecentFragment recentFragment;
    private ControlFragment controlFragment;
    private ActionFragment actionFragment;
    private ImageView closeSlildePanel;
    private Boolean closeMe = true;
    private View view;
    /**
     * Stays 0 until the first onTabSelected after view creation and is then 1; onCreateView sets
     * it back to 0 for each new view.
     */
    private int count = 0;
    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * Static, so it holds the activity from the most recent onCreateView; it is the adapter's
     * context for page titles.
     */
    private static AppCompatActivity me;
    /**
     * The order matches pager positions (0 actions, 1 controls, 2 recent), and setupTabIcons
     * applies the icons by that index.
     */
    private int[] tabIcons = {
            R.drawable.icon_action,
            R.drawable.icon_controls,
            R.drawable.icon_rotate_left_recent
    };

    /**
     * Passing true hides the close image and false shows it; before onCreateView the image is
     * null, so only the flag is stored, and onCreateView then sets the image to GONE anyway.
     */
    public void hideXbutton(Boolean closeMe) {
        this.closeMe = closeMe;
        if (closeSlildePanel != null) {
            if (closeMe) {
                closeSlildePanel.setVisibility(View.GONE);
            } else {
                closeSlildePanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gives code outside this fragment access to the private refreshTab.
     */
    public void refreshSelectedTab(int position) {
        refreshTab(position);
    }

    /**
     * The adapter calls getItem only when it needs a new fragment for a position, so the page
     * fields here can differ from the attached pages; refreshTab looks pages up again through
     * instantiateItem.
     */
    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 falls to the recent page; with getCount at 3, that is
            // only position 2.
            if (position == 0) {
                actionFragment = new ActionFragment();
                return actionFragment;
            } else if (position == 1) {
                controlFragment = new ControlFragment();
                return controlFragment;
            } else {
                recentFragment = new RecentFragment();
                return recentFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title indexes match getItem, so tab 0 is actions, 1 controls and 2 recent; the null
            // default is not reached while getCount is 3.
            switch (position) {
                case 0:
                    return mContext.getString(R.string.tab_actions);
                case 1:
                    return mContext.getString(R.string.tab_controls);
                case 2:
                    return mContext.getString(R.string.tab_recent);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // This runs before the count check, so the setup-driven first selection also records
            // position 0.
            Global.Global_tab = tab.getPosition();
            // The first selection comes from setting up the pager, not from the user
            if (count == 0) {
                closeSlildePanel.setVisibility(View.GONE);
                count = 1;
            } else {
                // For a user pick, the page is refreshed first, then the host is asked to show the
                // sheet (true) and the close image appears.
                refreshTab(tab.getPosition());
                onFragmentInteractionListener.fragmentInteractionHideShowListener(true);
                closeSlildePanel.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Picking the tab that is already current fires no selection event, so this path
            // reopens the sheet and refreshes its page without the count check.
            refreshTab(tab.getPosition());
            onFragmentInteractionListener.fragmentInteractionHideShowListener(true);
            closeSlildePanel.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLogs.appendLogInFile(BottomSheetFragment.this.toString(), "onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is assigned before the adapter is built because the adapter uses it as the context
        // for titles.
        me = (AppCompatActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        tabLayout = view.findViewById(R.id.tabLayout_bottom_frag);
        viewPager = view.findViewById(R.id.tab_bottom_pager);
        closeSlildePanel = view.findViewById(R.id.image_view_close);
        // The image stays hidden until a user tab pick or hideXbutton(false) shows it.
        closeSlildePanel.setVisibility(View.GONE);
        closeSlildePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSlildePanel.setVisibility(View.GONE);
                // false asks the host to hide the sheet, the reverse of the true sent on tab
                // selection.
                onFragmentInteractionListener.fragmentInteractionHideShowListener(false);
                tabLayout.addOnTabSelectedListener(onTabSelectedListener);

            }
        });
        // The listener must be added before setupWithViewPager: that call selects the first tab,
        // and the count check relies on seeing that selection, also for a view made again.
        count = 0;
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        // Using the child fragment manager makes the pages children of this fragment.
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(me, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager because that call builds the tabs from the adapter; before
        // it, getTabAt would find no tabs.
        setupTabIcons();
        return view;
    }

    /**
     * Expects exactly three tabs, the count the adapter reports.
     */
    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    /**
     * pos only chooses the cast. The page comes from instantiateItem at the pager's current item,
     * which returns the page already attached there, so refreshpage runs on the visible instance.
     * Positions outside 0–2 do nothing.
     */
    private void refreshTab(int pos) {
        if (pos == 0) {
            actionFragment = (ActionFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            actionFragment.refreshpage();
        } else if (pos == 1) {
            controlFragment = (ControlFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            controlFragment.refreshpage();
        } else if (pos == 2) {
            recentFragment = (RecentFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            recentFragment.refreshpage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails attachment with a RuntimeException,
        // so the listener calls above can assume a non-null listener between attach and detach.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        onFragmentInteractionListener = null;
        // Resetting here makes the next attachment report the first tab.
        Global.Global_tab = 0;
        super.onDetach();
    }
}
