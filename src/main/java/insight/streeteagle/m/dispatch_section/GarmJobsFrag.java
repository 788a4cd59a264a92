/*
 * Shows the jobs returned by the getGarminJobs web call in a list, one row per job with its name
 * and status, and opens a dialog with the job's details when a row is clicked. Each load runs
 * getJobs on a new background thread through wsThread. getJobs builds a fresh list and posts it to
 * the UI thread, where returnRes puts it behind a new adapter and dismisses any progress dialog.
 * Loads start when the view is made, from the refresh button, and on each tick of a Timer that
 * runs every refreshRate seconds between onStart and onStop.
 */
package insight.streeteagle.m.dispatch_section;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.JobInfo;
import insight.streeteagle.m.webservice.WebService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * jobList, returnRes and wsThread are shared between the UI thread and the load threads; jobList
 * is only reassigned on the UI thread and is not changed in place once shown.
 */
public class GarmJobsFrag extends Fragment {
    ListView myList;
    List<JobInfo> jobList;
    /**
     * Set in onCreateView; doRefresh and the timer start threads with it, so they rely on the view
     * having been made first.
     */
    private Runnable wsThread;
    AppCompatActivity me;
    /**
     * Non-null while a refresh schedule is running; onCreateView and onStart test it so a second
     * schedule is not added, and onStop clears it.
     */
    Timer timer;
    /**
     * Seconds between automatic loads; zero or less means no timer is scheduled.
     */
    private int refreshRate = 0;
    /**
     * Holds only the most recently started load thread, so two loads can overlap, and the list
     * that is posted last is the one shown.
     */
    Thread thread;
    private ProgressDialog progress;
    MenuItem refreshItem;
    FloatingActionButton fabRefreshDispatchJobs;
    SharedPreferences.OnSharedPreferenceChangeListener listener;

    /**
     * Touches the dialog and the ListView, so it must run on the UI thread. A new adapter is built
     * on each load instead of updating the old one, so the adapter always holds the list jobList
     * points at, which keeps showRowInfo's positions in step with the rows.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {

            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();

                }
            }
            MyAdapter adapter =
                    new MyAdapter(me.getApplicationContext(), jobList);
            myList.setAdapter(adapter);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view, load or timer is started
        // and wsThread stays null.
        if (container == null) {
            return null;
        }
        View view;

        me = (AppCompatActivity) getActivity();
        // The value is in seconds; refresh multiplies it by 1000 for the Timer.
        refreshRate = Global.mApplication.myPrefs().getInt("refereshRateTimer", Global.RATE_DEFAULT);
        view = inflater.inflate(R.layout.dispatch_center_jobs, container, false);
        fabRefreshDispatchJobs = view.findViewById(R.id.fab_refresh_dispatch_jobs);
        fabRefreshDispatchJobs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.GLOBAL_SELECTED_ITEM != null)
                    doRefresh();
            }
        });

        myList = view.findViewById(R.id.GarmJobList);
        jobList = new ArrayList<>();

        // A load runs only while an item is selected; the item may be picked after the view is
        // made, so the selection is checked when the load runs.
        wsThread = new Runnable() {
            @Override
            public void run() {
                if (Global.GLOBAL_SELECTED_ITEM != null)
                    getJobs();
            }
        };

        // jobList was just made empty, so this first load always starts when the view is made, and
        // wsThread decides whether it does any work.
        if (jobList.size() == 0) {
            thread = new Thread(null, wsThread, "MagentoBackground");
            thread.start();
        }
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRowInfo(position);
            }
        });

        // onCreateView runs before onStart, so the timer starts here and onStart then finds it set
        // and does not schedule a second one.
        if (timer == null) {
            if (refreshRate > 0) {
                refresh();
            }
        }

        return view;
    }

    public void doRefresh() {
        // The dialog is indeterminate and can't be cancelled; it stays until returnRes dismisses
        // it when the load posts its list.
        progress =
                ProgressDialog.show(me, "Please wait....", "Refresh Data", true,
                        false);
        thread = new Thread(null, wsThread, "MagentoBackground");
        thread.start();
    }


    private void refresh() {
        // The Handler binds to the calling thread's looper, the UI thread from onCreateView or
        // onStart, so each tick hops from the Timer thread to the UI thread before a fresh load
        // thread is started.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            thread = new Thread(null, wsThread, "MagentoBackground");
                            thread.start();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        };
        // The first delay and the period are the same: a rate of 30 waits 30000 ms and then loads
        // every 30000 ms.
        timer.schedule(task, refreshRate * 1000, (refreshRate * 1000));
    }

    public void showRowInfo(int rowNum) {
        // rowNum is the clicked position; it matches jobList because the adapter on screen was
        // built on that same list.
        JobInfo sel = jobList.get(rowNum);
        String msgBody = "";
        msgBody += ("Name: " + sel.jobName + "\n");
        msgBody += ("Created: ");
        msgBody += (Global.ToLocalDateTime(sel.dateOfMsg) + "\n");
        msgBody += ("Received: ");
        msgBody += (Global.ToLocalDateTime(sel.dateStopReceived) + "\n");
        msgBody += ("Read: ");
        msgBody += (Global.ToLocalDateTime(sel.dateStopRead) + "\n");
        msgBody += ("In Transit: ");
        msgBody += (Global.ToLocalDateTime(sel.dateStopInTransit) + "\n");
        msgBody += ("Arrival: ");
        msgBody += (Global.ToLocalDateTime(sel.dateStopArrival) + "\n");
        msgBody += ("\nNotes:\n  ");
        // Line breaks sent as <br> become newlines with a two-space indent, matching the indent
        // after the Notes heading.
        msgBody += (sel.jobInfo.replace("<br>", "\n  "));

        AlertDialog.Builder builder = new AlertDialog.Builder(me);
        builder.setTitle("ID: " + sel.jobID);
        builder.setMessage(msgBody);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops further ticks; purge drops the cancelled task from the timer's queue. The timer
        // is dropped so that onStart or a new view starts it again.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (timer == null && refreshRate > 0) {
            refresh();
        }
    }

    /**
     * Load Garmin jobs from the server.
     */
    public void getJobs() {
        // Runs on the background thread. A new list is filled, and only the UI thread makes it
        // jobList, so the list on screen and a row click never see it half filled.
        final List<JobInfo> loaded = new ArrayList<>();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                jobList = loaded;
                returnRes.run();
            }
        };
        // The call runs on this background thread, not the UI thread.
        SoapObject result = WebService.InvokeMethod("getGarminJobs");
        // With no response the empty list is still posted, so an empty list shows and any
        // progress dialog is dismissed.
        if (result == null) {
            me.runOnUiThread(show);
            return;
        }
        // Each property of the reply is one job, itself a SoapObject whose properties 0 to 9 are
        // read by position into the JobInfo fields below.
        for (int i = 0; i <= result.getPropertyCount() - 1; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            JobInfo info = new JobInfo();
            info.insightID = Integer.parseInt(so.getProperty(0).toString());

            info.jobName = so.getProperty(1).toString();
            // Values that come back as the text anyType{} are replaced by "- -" so the row and
            // dialog show a placeholder instead.
            if (info.jobName.equals("anyType{}")) {
                info.jobName = "- -";
            }
            info.jobID = so.getProperty(2).toString();
            if (info.jobID.equals("anyType{}")) {
                info.jobID = "- -";
            }
            info.jobInfo = so.getProperty(3).toString();
            if (info.jobInfo.equals("anyType{}")) {
                info.jobInfo = "- -";
            }
            info.msgStatus = so.getProperty(4).toString();
            if (info.msgStatus.equals("anyType{}")) {
                info.msgStatus = "- -";
            }

            // region Set Dates
            // a stop date that fails to parse, such as an empty one for a stop not reached yet,
            // becomes the epoch, which Global.ToLocalDateTime shows as blank
            DateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date = so.getProperty(5).toString();
            // The T between the date and time of an ISO value is swapped for a space so the text
            // fits the pattern.
            date = date.replace("T", " ");
            // For the creation date a parse failure keeps this current time rather than the epoch,
            // so a bad value shows as the moment of loading.
            Date dt = new Date();
            try {
                dt = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            info.dateOfMsg = dt;

            // dt is reused, but each later field either parses or is reset to the epoch, so no
            // date carries over from the field before.
            date = so.getProperty(6).toString();
            date = date.replace("T", " ");
            try {
                dt = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date(0);
            }
            info.dateStopReceived = dt;

            date = so.getProperty(7).toString();
            date = date.replace("T", " ");
            try {
                dt = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date(0);
            }
            info.dateStopRead = dt;

            date = so.getProperty(8).toString();
            date = date.replace("T", " ");
            try {
                dt = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date(0);
            }
            info.dateStopInTransit = dt;

            date = so.getProperty(9).toString();
            date = date.replace("T", " ");
            try {
                dt = format.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
                dt = new Date(0);
            }
            info.dateStopArrival = dt;
            // endregion

            loaded.add(info);
        }

        // Posted once after the whole reply is read, so all rows appear together.
        me.runOnUiThread(show);
    }

    /**
     * Adapter for the Job List.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<JobInfo> data;


        /**
         * Instantiates a new Job list adapter.
         *
         * @param context the context
         * @param data    the data
         */
        public MyAdapter(Context context, List<JobInfo> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public JobInfo getItem(int position) throws IndexOutOfBoundsException {
            return data.get(position);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) throws IndexOutOfBoundsException {
            // The position serves as the id, and out-of-range positions give -1: with 3 rows,
            // position 2 gives 2 and position 3 gives -1.
            return (position < getCount() && position >= 0) ? position : -1;
        }

        /**
         * Cook up a view for this adapter.
         *
         * @param position    the position of the item in the collection
         * @param convertView the recyclable view
         * @param parent      the parent view group
         * @return the view for this item
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so a row is inflated only when the ListView has none to reuse;
            // both texts are set every time so no earlier row's text remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dispatch_row, null);
            }

            TextView text1 =
                    convertView.findViewById(R.id.row_text1);
            TextView text2 =
                    convertView.findViewById(R.id.row_text2);
            // Reads data, the list this adapter was made with.
            JobInfo si = data.get(position);
            text1.setText(si.jobName);
            text2.setText(si.msgStatus);

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // With one row type any recycled view fits any position.
            return 1;
        }
    }
}
