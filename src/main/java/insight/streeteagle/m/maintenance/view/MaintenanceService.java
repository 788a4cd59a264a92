/*
 * Runs a two-tab screen that records one service maintenance entry and submits it. A pager shows
 * the required and optional maintenance fragments, and a floating save button checks them and then
 * sends the result. The required fragment's check rewrites Global.SELECTED_MAINTENANCE_ITEM from
 * its fields. That shared item is then flattened into a pipe-separated string and handed to
 * WebService.setExtra. The submitMaintenance SOAP call runs on a worker thread that uses this
 * activity as its Runnable, and the reply is shown on the UI thread in a dialog whose OK button
 * closes the screen.
 */
package insight.streeteagle.m.maintenance.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.webservice.WebService;

import org.ksoap2.serialization.SoapObject;

public class MaintenanceService extends AppCompatActivity implements Runnable {

    private Toolbar mTopToolbar;
    private TabLayout tabLayout;
    /**
     * Filled by buildMaintenanceInfo on the UI thread and passed to WebService before the worker
     * thread starts.
     */
    private String maintenanceInfo;
    /**
     * Shown on the UI thread before the worker starts; every outcome of run() tries to dismiss it.
     */
    private ProgressDialog progress;
    private ViewPager mPager;
    private FloatingActionButton saveServiceMaintenance;

    /**
     * Both fragments are kept here so the save button can call them directly. The pager adapter
     * returns these instances, or, when the activity is recreated, puts the fragments it restored
     * in their place.
     */
    private RequiredMaintenanceFragment requiredMaintenanceFragment = new RequiredMaintenanceFragment();
    private OptionalMaintenanceFragment optionalMaintenanceFragment = new OptionalMaintenanceFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_service);

        mTopToolbar = findViewById(R.id.map_toolbar);

        ImageView image_close = mTopToolbar.findViewById(R.id.img_close);

        mPager = findViewById(R.id.service_maintenance_pager);
        tabLayout = findViewById(R.id.service_maintenance_tab);
        saveServiceMaintenance = findViewById(R.id.fab_save_service_maintenance);

        saveServiceMaintenance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The required check also copies its fields into Global.SELECTED_MAINTENANCE_ITEM,
                // so it must run before saveServiceMaintenanceCall, which reads that item.
                if (requiredMaintenanceFragment.checkValidationOfView()) {
                    // The result of the optional check is ignored, so saving goes ahead whatever
                    // it returns.
                    optionalMaintenanceFragment.checkValidationOfView();
                    saveServiceMaintenanceCall();

                } else {
                    Toast.makeText(MaintenanceService.this, getString(R.string.fill_require_field), Toast.LENGTH_SHORT).show();
                }
            }
        });

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before leaving, both on the close path and when the list
                // screen opens this activity.
                Global.isExistService = false;
                finish();
            }
        });

        SimpleFragmentPagerAdapter adapterViewPager = new SimpleFragmentPagerAdapter(MaintenanceService.this, getSupportFragmentManager());

        mPager.setAdapter(adapterViewPager);

        tabLayout.setupWithViewPager(mPager);
    }

    private class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public SimpleFragmentPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 2, so position 0 is the required tab and position 1 the optional tab.
            if (position == 0) {
                return requiredMaintenanceFragment;
            } else
                return optionalMaintenanceFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager reuses its restored fragments instead of calling getItem
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                // Storing the restored instance keeps the save button working on the fragments the
                // user actually sees.
                requiredMaintenanceFragment = (RequiredMaintenanceFragment) fragment;
            } else
                optionalMaintenanceFragment = (OptionalMaintenanceFragment) fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return mContext.getString(R.string.tab_lbl_required);
                case 1:
                    return mContext.getString(R.string.tab_lbl_optional);

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Method save service maintenance detail
     */

    public void saveServiceMaintenanceCall() {
        if (buildMaintenanceInfo()) {
            try {
                // The payload is handed over before the thread starts, because run() calls
                // InvokeMethod with only the method name.
                WebService.setExtra(maintenanceInfo);
                // The arguments true and false make the dialog indeterminate and not cancellable,
                // so the user waits for the reply or a failure.
                progress = ProgressDialog.show(this, getString(R.string.please_wait),
                        getString(R.string.submit_service), true, false);

                // Passing this activity as the Runnable makes run() execute the network call off
                // the UI thread.
                Thread thread = new Thread(MaintenanceService.this);
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(R.string.require_field), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Method builds the pipe-separated maintenance info from the selected item
     */

    private boolean buildMaintenanceInfo() {
            // There are ten fields in a fixed order: latest flag, ID, title, GMT time, ODO, EOT,
            // technician, work order, cost, additional info. For example, a new entry starts with
            // "true|-1|". A null value from a getter is concatenated as the text null.
            maintenanceInfo = Global.SELECTED_MAINTENANCE_ITEM.isLatest()+"|"
                + Global.SELECTED_MAINTENANCE_ITEM.getID() + "|"
                +Global.SELECTED_MAINTENANCE_ITEM.getTitle()+ "|"
                +Global.SELECTED_MAINTENANCE_ITEM.getGmtTime()+"|"
                + Global.SELECTED_MAINTENANCE_ITEM.getCurrentODO()+"|"
                 + Global.SELECTED_MAINTENANCE_ITEM.getCurrentEOT()+"|"
                 + Global.SELECTED_MAINTENANCE_ITEM.getTechnician()+"|"
                + Global.SELECTED_MAINTENANCE_ITEM.getWorkOder()+"|"
                + Global.SELECTED_MAINTENANCE_ITEM.getServiceCost()+"|"
                + Global.SELECTED_MAINTENANCE_ITEM.getAdditionalInfo();
            return true;
    }

    @Override
    public void run() {
        try {
            // This call blocks the worker thread until the service replies; a null reply takes the
            // branch below.
            SoapObject response = WebService.InvokeMethod("submitMaintenance");

            if (response != null) {
                String property = response.getProperty("submitMaintenanceResult").toString();

                // The pattern matches a literal pipe, and the second part is used as the message.
                // For example, "1|Saved" gives "Saved". A reply without a pipe throws an
                // exception, which the catch below handles.
                String splitedValue[] = property.split("[\\|]");

                final String finalStatus = splitedValue[1];

                // Dialogs must be created on the UI thread, so the result is posted there.
                MaintenanceService.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(MaintenanceService.this);
                        builder.setMessage(finalStatus);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirming closes the screen and returns to the screen that
                                // opened it.
                                finish();
                            }
                        });

                        builder.show();
                    }
                });
            } else {
                // No reply: the dialog closes and the form stays open to save again.
                MaintenanceService.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        Toast.makeText(MaintenanceService.this, getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in the call or in parsing only dismisses the progress dialog, and no
            // message is shown.
            if (progress != null) {
                progress.dismiss();
            }
        }
    }

    /**
     * TabLayout listener
     */

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Selecting a tab moves the pager to the same index.
            mPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
}
