/*
 * Shows one route's stops as a scrolling list and lets the user refresh them or open the route on
 * a map. onCreate reads the route title and vehicle id from the extras, binds a JobListAdapter
 * over a copy of Global.jobDataList and registers StatusReceiver for Global.ACTION_STRING. The
 * refresh button opens a progress dialog and calls getAVLdata. When the broadcast reports rows,
 * returnRes closes the dialog, takes this route's row into Global.jobDataList and swaps in a new
 * adapter. The receiver stays registered until onDestroy, so a broadcast that follows a refresh
 * started in RouteMap also rebuilds this list.
 */
package insight.streeteagle.m.workstatus.activites;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable;
import com.sdsmdg.harjot.vectormaster.models.PathModel;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.GetWorkdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.JobObject;
import insight.streeteagle.m.objects.LiveRouteDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;

import java.util.ArrayList;

public class MapStopDetail extends AppCompatActivity {

    public static LinearLayoutManager linearLayoutManager;
    public static RecyclerView routeList;
    private FloatingActionButton fabRefreshJob;
    /**
     * Passed on unchanged to RouteMap; this screen does not otherwise read it.
     */
    private String vehicleID;
    private JobListAdapter routeListAdapter;
    /**
     * Route title from the extras and the key returnRes matches against LiveRouteDTO titles. It
     * stays null without extras, and then no row matches.
     */
    private String titleRouteDetail;
    /**
     * Null until the first refresh, so returnRes and the receiver check it before closing it.
     */
    private ProgressDialog progress;
    private StatusReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_stop_detail);

        // set the screen orientation on tablet devices
        Global.setOrientationOnTab(this);

        ApplicationLogs.appendLogInFile(MapStopDetail.class.toString(), "onCreate()");

        Toolbar toolbar = findViewById(R.id.job_toolbar);
        setSupportActionBar(toolbar);
        invalidateOptionsMenu();
        ImageView imgClose = findViewById(R.id.img_close);
        TextView txtRouteName = findViewById(R.id.route_title);

        routeList = findViewById(R.id.route_list);
        linearLayoutManager = new LinearLayoutManager(this);
        routeList.setLayoutManager(linearLayoutManager);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            titleRouteDetail = bundle.getString("JOB_NAME");
            vehicleID = bundle.getString("VEHICLE_ID");
            txtRouteName.setText(titleRouteDetail);
        } else {
            // Without extras, the title and vehicle id stay null and this placeholder heading is
            // shown.
            txtRouteName.setText("Route Name");
        }

        // The refresh button hides while the list scrolls down and comes back on an upward scroll
        // or when scrolling stops. fabRefreshJob is read only inside these callbacks, which fire
        // after onCreate has assigned it further down.
        routeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling");
                        fabRefreshJob.show();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the vertical change since the last callback. dy = 12 hides a visible
                // button, dy = -12 shows a hidden one, and dy = 0 (a purely horizontal move)
                // leaves it as it is.
                if (dy > 0 && fabRefreshJob.getVisibility() == View.VISIBLE) {
                    fabRefreshJob.hide();
                } else if (dy < 0 && fabRefreshJob.getVisibility() != View.VISIBLE) {
                    fabRefreshJob.show();
                }
            }
        });
        // The adapter copies the list, so later changes to Global.jobDataList reach the screen
        // only through a new adapter, as returnRes builds one.
        routeListAdapter = new JobListAdapter(this, Global.jobDataList);
        routeList.setAdapter(routeListAdapter);
        routeListAdapter.notifyDataSetChanged();

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        fabRefreshJob = findViewById(R.id.fab_refresh_job_list);
        fabRefreshJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true and false make the dialog indeterminate and not cancelable by the user.
                // Only returnRes or the receiver's empty-data branch closes it.
                progress = ProgressDialog.show(MapStopDetail.this, "Please wait....", "Fetching Job List", true, false);
                getAVLdata();
            }
        });

        myReceiver = new StatusReceiver();
        // With CATEGORY_DEFAULT added, broadcasts that carry that category still match the action
        // filter.
        IntentFilter intentFilter = new IntentFilter(Global.ACTION_STRING);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Rebuilds the list from the refreshed rows. StatusReceiver posts it to the UI thread because
     * it replaces the RecyclerView's adapter.
     */
    Runnable returnRes = new Runnable() {
        @Override
        public void run() {

            // progress is null when the broadcast follows a refresh that was not started from this
            // screen.
            if (progress != null && progress.isShowing())
                progress.cancel();

            // The refreshed rows may hold several routes: this route's stops are those of its row
            for (LiveRouteDTO row : Global.workData)
                if (row.getTitle().equals(titleRouteDetail)) Global.jobDataList = Global.getNewJobObjectList(row.getJob_list());
            // A fresh adapter is needed because JobListAdapter holds its own copy. If two rows
            // share the title, the last one's stops are shown; if none matches, the old
            // Global.jobDataList is shown again.
            routeListAdapter = new JobListAdapter(MapStopDetail.this, Global.jobDataList);
            routeList.setAdapter(routeListAdapter);
            routeListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * clears the work data and enqueues GetWorkdata to fetch it again
     */
    public void getAVLdata() {
        // Emptying the shared list first means that a broadcast arriving before new rows are added
        // finds size() of zero and takes the receiver's no-data branch.
        if (Global.workData != null)
            Global.workData.clear();
        Intent intent = new Intent(this, GetWorkdata.class);
        // The work is queued and this method returns at once. The dialog stays up until the
        // receiver reacts.
        GetWorkdata.enqueueWork(this, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.job_route_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the map for the same route, passing the title and vehicle id under the same keys
        // this screen read them from.
        if (id == R.id.redirect_map_route) {
            Intent intent = new Intent(MapStopDetail.this, RouteMap.class);
            Bundle mBundle = new Bundle();
            mBundle.putString("JOB_NAME", titleRouteDetail);
            mBundle.putString("VEHICLE_ID", vehicleID);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the catch lets destruction
        // continue.
        try {
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds each JobObject to a stop_detail_view row: its title, an icon drawn from the stop's svg
     * path and color, and its HTML snippet as styled text.
     */
    class JobListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * Filled once in the constructor. Binding and getItemCount read only this copy.
         */
        private ArrayList<JobObject> objectListLocal = new ArrayList<>();

        JobListAdapter(Context context, ArrayList<JobObject> jobObjectLocal) {
            this.context = context;
            objectListLocal.addAll(jobObjectLocal);
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.stop_detail_view, parent, false);
            return new ContainerViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ContainerViewHolder containerHolder = (ContainerViewHolder) holder;
            if (objectListLocal != null) {
                final JobObject jobObject = objectListLocal.get(position);
                if (jobObject != null) {
                    try {
                        containerHolder.name.setText(jobObject.getTitle());
                        // A new drawable for each bind, since its path is overwritten for this
                        // stop.
                        VectorMasterDrawable vectorMasterDrawable = new VectorMasterDrawable(MapStopDetail.this, R.drawable.stop_order);
                        String CORRECT_PATH = jobObject.getSvgPath();
                        // A recycled row may still show the previous stop's icon
                        containerHolder.stopImg.setImageDrawable(null);
                        try {
                            // Only stops whose svg path is a key in SVG_PATH_HASHMAP get an icon.
                            // For any other stop the image view stays empty.
                            if (Global.SVG_PATH_HASHMAP.containsKey(CORRECT_PATH)) {
                                String REPLACED_PATH = Global.SVG_PATH_HASHMAP.get(CORRECT_PATH);
                                // The stop_order vector has a path named path_value. Its data is
                                // swapped for the mapped path, rebuilt, then filled with the
                                // stop's color.
                                PathModel pathModel = vectorMasterDrawable.getPathModelByName("path_value");
                                pathModel.setPathData(REPLACED_PATH);
                                pathModel.buildPath(true);
                                pathModel.setFillType(Path.FillType.WINDING);
                                // Color.parseColor throws on an unparseable color string. The
                                // inner catch then leaves the icon empty while the snippet below
                                // is still set.
                                pathModel.setFillColor(Color.parseColor(jobObject.getStopColor()));
                                containerHolder.stopImg.setImageBitmap(Global.getBitmapFromVectorDrawable(vectorMasterDrawable, true));
                                System.out.println("CORRECT_PATH :" + CORRECT_PATH);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String HTML_SNIPPET = jobObject.getSnippet();
                        // FROM_HTML_MODE_COMPACT exists from API 24 (N); older devices use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            containerHolder.snippet.setText(Html.fromHtml(HTML_SNIPPET, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            containerHolder.snippet.setText(Html.fromHtml(HTML_SNIPPET));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return objectListLocal.size();
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
         */
        private class ContainerViewHolder extends RecyclerView.ViewHolder {
            LinearLayout linearRow;
            TextView name;
            TextView snippet;
            ImageView stopImg;

            ContainerViewHolder(View view) {
                super(view);
                linearRow = view.findViewById(R.id.LL_stop_row);
                name = view.findViewById(R.id.stop_row_name);
                snippet = view.findViewById(R.id.stop_row_address);
                stopImg = view.findViewById(R.id.stop_Img);
            }
        }
    }

    /**
     * Handles the Global.ACTION_STRING broadcast. Non-empty workData rebuilds the list on the UI
     * thread, and empty workData shows a toast and closes the dialog. If workData is null, size()
     * throws and the catch drops the broadcast.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Global.workData.size() > 0) {
                    runOnUiThread(returnRes);
                } else {
                    Toast.makeText(context, "No data available", Toast.LENGTH_SHORT).show();
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                    invalidateOptionsMenu();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
