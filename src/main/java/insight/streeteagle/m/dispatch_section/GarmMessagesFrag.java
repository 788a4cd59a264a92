/*
 * Shows the messages returned by the getGarminMsg web call in a list with each message's time and
 * text, and opens a dialog with its sender, status, response, dates and body when a row is
 * clicked. Each load runs getMessages on a new background thread through wsThread; it builds a
 * fresh list and posts it to the UI thread, where returnRes puts it behind a new adapter and
 * dismisses any progress dialog. A load starts when the view is made if an item is selected, from
 * the refresh button, and on each tick of a Timer that runs every refreshRate seconds between
 * onStart and onStop.
 */
package insight.streeteagle.m.dispatch_section;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import insight.streeteagle.m.objects.MapObjectVehicle;
import insight.streeteagle.m.objects.MessageInfo;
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
 * msgList, returnRes and wsThread are shared between the UI thread and the load threads; msgList
 * is only reassigned on the UI thread and is not changed in place after it is shown.
 */
public class GarmMessagesFrag extends Fragment {
    private AppCompatActivity me;
    private List<MessageInfo> msgList;
    private ListView myList;
    private Runnable wsThread;
    private Timer timer;
    private int refreshRate = 0;
    /**
     * Holds only the latest load thread; earlier loads may still be running, and whichever posts
     * last decides what is shown.
     */
    private Thread thread;
    private FloatingActionButton fabRefreshDispatchMsg;
    private ProgressDialog progress;

    /**
     * Must run on the UI thread since it touches the dialog and ListView. A fresh adapter on each
     * load keeps the rows and msgList the same list, so showRowInfo's positions match what is on
     * screen.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {

            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            MyAdapter adapter = new MyAdapter(me.getApplicationContext(), msgList);
            myList.setAdapter(adapter);
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container no view is made, and no load or timer starts; wsThread stays null.
        if (container == null) {
            return null;
        }
        View view;

        me = (AppCompatActivity) getActivity();
        // Seconds between automatic loads; zero or less leaves the timer off.
        refreshRate = Global.mApplication.myPrefs().getInt("refereshRateTimer", Global.RATE_DEFAULT);
        view = inflater.inflate(R.layout.dispatch_center_msg, container, false);
        fabRefreshDispatchMsg = view.findViewById(R.id.fab_refresh_dispatch_msg);
        fabRefreshDispatchMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.GLOBAL_SELECTED_ITEM != null)
                    doRefresh();
            }
        });
        myList = view.findViewById(R.id.GarmMsgList);
        msgList = new ArrayList<>();


        // The item may be picked after the view is made, so getMessages checks it when the load
        // runs.
        wsThread = new Runnable() {
            @Override
            public void run() {

                getMessages();
            }
        };

        // msgList is always empty here, so the selection alone decides this first load; unlike the
        // timer path, nothing is started when no item is selected.
        if (msgList.size() == 0) {
            if (Global.GLOBAL_SELECTED_ITEM != null) {
                thread = new Thread(null, wsThread, "MagentoBackground");
                thread.start();
            }
        }
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRowInfo(position);
            }
        });

        // onCreateView runs before onStart, so a timer started here is found by onStart and not
        // scheduled twice.
        if (timer == null) {
            if (refreshRate > 0) {
                refresh();
            }
        }

        return view;
    }

    private void refresh() {
        try {
            // Created on the UI thread, so each tick posts back there before a new load thread is
            // started, rather than loading on the Timer thread.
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
            // Delay and period are both refreshRate seconds in milliseconds: 30 gives a first load
            // after 30000 ms and then one every 30000 ms. The product is an int, so a rate of
            // 3000000 gives 3000000000, which wraps negative and makes schedule throw
            // IllegalArgumentException, caught below.
            timer.schedule(task, (refreshRate * 1000), (refreshRate * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void doRefresh() {
        // The button checks the selection, not this method; whatever wsThread finds, getMessages
        // posts a list, even an empty one, so the non-cancelable dialog is still dismissed by
        // returnRes.
        progress =
                ProgressDialog.show(me, "Please wait....", "Refresh Data", true,
                        false);
        thread = new Thread(null, wsThread, "MagentoBackground");
        thread.start();
    }

    public void showRowInfo(int rowNum) {
        // rowNum is the clicked position, valid for msgList because the adapter was built on that
        // same list.
        MessageInfo sel = msgList.get(rowNum);
        String msgBody = "";
        msgBody += ("Status: " + sel.msgStatus + "\n");
        msgBody += ("Response: " + sel.response + "\n");
        msgBody += ("Created: ");
        msgBody += (Global.ToLocalDateTime(sel.dateOfMsg) + "\n");
        msgBody += ("Received: ");
        msgBody += (Global.ToLocalDateTime(sel.dateStopReceived) + "\n");
        msgBody += ("Read: ");
        msgBody += (Global.ToLocalDateTime(sel.dateStopRead) + "\n");
        msgBody += ("Body:\n ");
        msgBody += (sel.msgText);

        AlertDialog.Builder builder = new AlertDialog.Builder(me);
        // The sender is the title, or "- -" when the reply had none.
        builder.setTitle(sel.sender);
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
     * Load Garmin messages from the server.
     */
    public void getMessages() {
        // Runs on the background thread. A new list is filled, and only the UI thread makes it
        // msgList, so the list on screen and a row click never see it half filled.
        final List<MessageInfo> loaded = new ArrayList<>();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                msgList = loaded;
                returnRes.run();
            }
        };
        // Messages load only for a selected vehicle or worker.
        MapObjectVehicle item = Global.GLOBAL_SELECTED_ITEM;
        // The selection is read once into a local, so the checks and the call use the same item
        // even if the global changes meanwhile.
        SoapObject result = item != null && (item.getCurrentIcon().equalsIgnoreCase(Global.VEHICLE) || item.getCurrentIcon().equalsIgnoreCase(Global.WORKER))
                ? WebService.InvokeMethod("getGarminMsg") : null;
        // With no response, or for any other item, the empty list is still posted, so an empty
        // list shows and any progress dialog is dismissed.
        if (result == null) {
            me.runOnUiThread(show);
            return;
        }
        // An exception while reading the reply ends the loop, and the rows read before it are
        // still posted: if the third message has a non-numeric id, the first two are shown.
        try {
            for (int i = 0; i <= result.getPropertyCount() - 1; i++) {
                SoapObject so = (SoapObject) result.getProperty(i);
                MessageInfo info = new MessageInfo();
                info.insightID = Integer.parseInt(so.getProperty(0).toString());

                info.sender = so.getProperty(1).toString();
                // A value that comes back as anyType{} is shown as "- -" instead.
                if (info.sender.equals("anyType{}")) {
                    info.sender = "- -";
                }
                info.response = so.getProperty(2).toString();
                if (info.response.equals("anyType{}")) {
                    info.response = "- -";
                }
                info.msgText = so.getProperty(3).toString();
                if (info.msgText.equals("anyType{}")) {
                    info.msgText = "- -";
                }
                info.msgStatus = so.getProperty(4).toString();
                if (info.msgStatus.equals("anyType{}")) {
                    info.msgStatus = "- -";
                }

                // region Set Dates
                // a received or read date that fails to parse, such as an empty one for a message
                // not received or read yet, becomes the epoch, which Global.ToLocalDateTime shows
                // as blank
                DateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String date = so.getProperty(5).toString();
                // An ISO value has a T between date and time; it is swapped for a space to fit the
                // pattern.
                date = date.replace("T", " ");
                // If the creation date fails to parse, this current time stays in place instead of
                // the epoch.
                Date dt = new Date();
                try {
                    dt = format.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                info.dateOfMsg = dt;

                // dt is reused, but the later fields parse or reset it to the epoch, so no value
                // carries over.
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
                // endregion

                loaded.add(info);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a full or partly read reply, so the progress dialog is dismissed in both
        // cases.
        me.runOnUiThread(show);
    }

    /**
     * Adapter for the Message List.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<MessageInfo> data;


        /**
         * Instantiates a new Message list adapter.
         *
         * @param context the context
         * @param data    the data
         */
        public MyAdapter(Context context, List<MessageInfo> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public MessageInfo getItem(int position) throws IndexOutOfBoundsException {
            return data.get(position);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) throws IndexOutOfBoundsException {
            // The position is used as the id, giving -1 outside the range: with 2 rows, position 1
            // gives 1 and position 2 gives -1.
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

            // A row is inflated only when there is none to reuse; both texts are set on every call
            // so recycled rows show no stale text.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dispatch_row, null);
            }

            TextView text1 =
                    convertView.findViewById(R.id.row_text1);
            TextView text2 =
                    convertView.findViewById(R.id.row_text2);
            // Reads data, the list this adapter was made with.
            MessageInfo si = data.get(position);
            // The first line shows the message's creation time through Global.ToLocalDateTime, the
            // second its body text.
            text1.setText(Global.ToLocalDateTime(si.dateOfMsg));
            text2.setText(si.msgText);

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // A single row type lets any recycled row serve any position.
            return 1;
        }
    }
}
