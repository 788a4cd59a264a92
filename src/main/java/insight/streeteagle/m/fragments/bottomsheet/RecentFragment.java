/*
 * Shows the Recent tab of a bottom sheet for the item held in Global.GLOBAL_SELECTED_ITEM. Each
 * row click becomes a control keyword for callControl. callControl calls the SOAP method
 * getSERecents on a worker thread and passes a successful reply to showResultUI on the UI thread.
 * Depending on the keyword, showResultUI shows a dialog, opens a URL, or sends a start and end
 * date to the host activity through OnFragmentActivityIntegration. The host must implement that
 * interface, or onAttach throws. refreshpage relies on the layout fields that onCreateView fills,
 * so it can only run after the view exists.
 */
package insight.streeteagle.m.fragments.bottomsheet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class RecentFragment extends Fragment {
    /**
     * Host activity, cast in onCreateView; it is the context for dialogs and toasts, and the
     * worker thread posts its UI work through its runOnUiThread.
     */
    private AppCompatActivity me;
    /**
     * Set in onAttach and cleared in onDetach; it is null outside that window, so showResultUI
     * checks it before sending dates.
     */
    private OnFragmentActivityIntegration mListener;
    /**
     * Row containers bound in initView; refreshpage changes their visibility later, so these must
     * be set before it runs.
     */
    private LinearLayout lastTripLayout, currentTripLayout, stopLayout, alertLayout, clipLayout, jobCompleteLayout, msgReceiveLayout, maintenanceCompleteLayout;
    private RelativeLayout noRecentLayout;
    private AlertDialog.Builder builder;
    /**
     * Reply text of the most recent call; the worker thread writes it and the UI runnable then
     * reads it, so a later call overwrites it.
     */
    private String result = "";
    /**
     * A new dialog replaces this on every callControl; each runnable dismisses whichever dialog
     * the field holds when it runs.
     */
    private ProgressDialog progressDialog;

    public RecentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.recent_tab_layout, container, false);
        me = (AppCompatActivity) getActivity();

        ApplicationLogs.appendLogInFile(DrawerActivity.class.toString(), "onCreate()");

        initView(view);
        return view;
    }

    /**
     * Binds every row, sets the starting visibility of the four optional rows from the retail
     * flag, and gives all eight rows one click listener.
     */
    private void initView(View view) {
        lastTripLayout = view.findViewById(R.id.last_trip_layout);
        currentTripLayout = view.findViewById(R.id.current_trip_layout);
        stopLayout = view.findViewById(R.id.stop_layout);
        alertLayout = view.findViewById(R.id.alert_layout);
        clipLayout = view.findViewById(R.id.clip_layout);
        jobCompleteLayout = view.findViewById(R.id.job_complete_layout);
        msgReceiveLayout = view.findViewById(R.id.msg_received_layout);
        maintenanceCompleteLayout = view.findViewById(R.id.maintenance_complete_layout);
        noRecentLayout = view.findViewById(R.id.no_recent_layout);

        // Retail users start without the clip, job, message and maintenance rows; refreshpage
        // applies the same rule again for vehicles.
        if (Global.userInfo.getIsRetail()) {
            clipLayout.setVisibility(View.GONE);
            jobCompleteLayout.setVisibility(View.GONE);
            msgReceiveLayout.setVisibility(View.GONE);
            maintenanceCompleteLayout.setVisibility(View.GONE);
        } else {
            clipLayout.setVisibility(View.VISIBLE);
            jobCompleteLayout.setVisibility(View.VISIBLE);
            msgReceiveLayout.setVisibility(View.VISIBLE);
            maintenanceCompleteLayout.setVisibility(View.VISIBLE);
        }

        lastTripLayout.setOnClickListener(onClickListener);
        currentTripLayout.setOnClickListener(onClickListener);
        stopLayout.setOnClickListener(onClickListener);
        alertLayout.setOnClickListener(onClickListener);
        clipLayout.setOnClickListener(onClickListener);
        jobCompleteLayout.setOnClickListener(onClickListener);
        msgReceiveLayout.setOnClickListener(onClickListener);
        maintenanceCompleteLayout.setOnClickListener(onClickListener);
    }

    /**
     * Turns each row id into the keyword that callControl sends, and showResultUI uses the same
     * keyword to choose how to show the reply.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.last_trip_layout:
                    callControl("trip");
                    break;
                case R.id.current_trip_layout:
                    callControl("current_trip");
                    break;
                case R.id.stop_layout:
                    callControl("stop");
                    break;
                case R.id.alert_layout:
                    callControl("alert");
                    break;
                case R.id.clip_layout:
                    // When Clips is in Global.upShellLinks, the click goes to
                    // Global.callWebServiceForUpShellLinks with isPermissionAllow cleared, and no
                    // recents call is made; otherwise the ALL or Clips permission is needed.
                    if (Global.upShellLinks.contains("Clips")) {
                        Global.isPermissionAllow = false;
                        Global.callWebServiceForUpShellLinks("Clips", me);
                    } else if (Global.permissions.contains("ALL") || Global.permissions.contains("Clips")) {
                        callControl("clip");
                    } else {
                        Toast.makeText(me, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.job_complete_layout:
                    callControl("job");
                    break;
                case R.id.msg_received_layout:
                    callControl("message");
                    break;
                case R.id.maintenance_complete_layout:
                    callControl("maintenance");
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog and makes the request only when a selected item with an ID exists;
     * the keyword is placed on WebService before the thread invokes getSERecents.
     */
    private void callControl(final String control) {
        progressDialog = new ProgressDialog(me);
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Loading");
        progressDialog.show();
        if (Global.GLOBAL_SELECTED_ITEM != null && Global.GLOBAL_SELECTED_ITEM.getID() != null) {
            WebService.setExtra(control);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SoapObject response = WebService.InvokeMethod("getSERecents");
                    // A null reply, or an empty SoapObject that ksoap2 prints as anyType{}, goes
                    // to the generic error dialog below.
                    if (response != null && !response.toString().equalsIgnoreCase("anyType{}")) {
                        // The first property holds the pipe-separated reply text, whose leading
                        // field is the status, for example SUCCESS|A-B.
                        result = response.getProperty(0).toString();
                        // Only replies that begin with SUCCESS reach showResultUI; dialogs must be
                        // built on the UI thread, so the result is posted there.
                        if (result.startsWith("SUCCESS")) {
                            try {
                                me.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        showResultUI(control, result);
                                    }
                                });
                                System.out.println(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure, the text after the first pipe is shown as the message.
                            // For example, ERROR|No data shows "No data"; a reply without a pipe
                            // shows the error message.
                            result = result.split("[\\|]").length > 1 ? result.split("[\\|]")[1] : me.getString(R.string.error);
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    builder = new AlertDialog.Builder(me);
                                    builder.setMessage(result);
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }
                            });
                        }
                    } else {
                        // No usable reply at all: dismiss the progress dialog and show the generic
                        // error string.
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                builder = new AlertDialog.Builder(me);
                                builder.setMessage(R.string.error);
                                builder.setPositiveButton("OK", null);
                                builder.show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Splits the reply on pipes and reads fields by position for each keyword. Field 1 is always
     * read, and the stop, job and default branches also read field 2.
     */
    private void showResultUI(String control, String result) {
        String status = result.split("[\\|]")[0];
        switch (control) {
            case "trip":
                // The date pair is split on a hyphen, so a reply of SUCCESS|A-B gives startDate A
                // and endDate B.
                String trip = result.split("[\\|]")[1];
                String startDate = trip.split("[\\-]")[0];
                String endDate = trip.split("[\\-]")[1];
                // The host is told only when both halves are non-empty; without the History or ALL
                // permission, a no-permission dialog appears instead.
                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("History")) {
                        //Call to mainactivity fragment for history, unless the fragment has left its activity
                        if (mListener != null)
                            mListener.fragmentInteractionListenerHistoryRecent(startDate, endDate);
                    } else {
                        Global.showDialogNoPermission("History");
                    }
                }
                break;
            case "current_trip":
                // Current trip replies use the same A-B layout and follow the same permission rule
                // as the last trip.
                String c_trip = result.split("[\\|]")[1];
                String c_startDate = c_trip.split("[\\-]")[0];
                String c_endDate = c_trip.split("[\\-]")[1];
                if (!TextUtils.isEmpty(c_startDate) && !TextUtils.isEmpty(c_endDate)) {
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("History")) {
                        //Call to mainactivity fragment for history, unless the fragment has left its activity
                        if (mListener != null)
                            mListener.fragmentInteractionListenerHistoryRecent(c_startDate, c_endDate);
                    } else {
                        Global.showDialogNoPermission("History");
                    }
                }
                break;
            case "stop":
                // A stop reply is SUCCESS|message|dateTime. Each bracketed part of the message is
                // replaced by dateTime formatted with Global.getNewDateFormatRecent, or is removed
                // when dateTime is empty.
                String msg = result.split("[\\|]")[1];
                String dateTime = result.split("[\\|]")[2];
                Matcher matcher;
                if (!TextUtils.isEmpty(msg)) {
                    // The lazy .*? makes "[x] and [y]" give two matches rather than one span. The
                    // matcher walks the unchanged text while msg is rebuilt, so every bracket gets
                    // the same date.
                    matcher = Pattern.compile("\\[(.*?)\\]").matcher(msg);
                    if (msg.contains("[")) {
                        while (matcher.find()) {
                            String replaceDate = matcher.group(1);
                            String finalDate = "";
                            if (!TextUtils.isEmpty(dateTime)) {
                                finalDate = Global.getNewDateFormatRecent(dateTime);
                            }
                            msg = msg.replace("[" + replaceDate + "]", finalDate);
                        }
                    }
                }
                builder = new AlertDialog.Builder(me);
                // The dialog title is the selected item's name, and the message is the text after
                // the date replacement.
                builder.setTitle(Global.GLOBAL_SELECTED_ITEM.getName());
                builder.setMessage(msg);
                builder.setPositiveButton("OK", null);
                builder.show();
                break;
            case "alert":
                String alertTitle = "", alertMsg = "";
                // Uses the custom recent_stop_dialog layout. SUCCESS|T|M gives title T and body M,
                // while SUCCESS|M gives an empty title and body M.
                View dialogView = getLayoutInflater().inflate(R.layout.recent_stop_dialog, null);
                builder = new AlertDialog.Builder(me);
                // With a title part the message is the third field, otherwise the second
                if (result.split("[\\|]").length > 2) {
                    alertTitle = result.split("[\\|]")[1];
                    alertMsg = result.split("[\\|]")[2];
                } else {
                    alertMsg = result.split("[\\|]")[1];
                }

                TextView textStopMsg = dialogView.findViewById(R.id.textStopMsg_recentDialog);
                builder.setTitle(alertTitle);
                builder.setView(dialogView);
                // Not cancelable, so back or an outside tap does not close it; only the Ok button
                // does.
                builder.setCancelable(false);
                textStopMsg.setText(alertMsg);

                builder.setPositiveButton("Ok", null);
                builder.show();
                break;
            case "clip":
                // Field 1 is read as a URL and handed to any app that can view it through
                // ACTION_VIEW.
                String urlMessage = result.split("[\\|]")[1];
                Uri url = Uri.parse(urlMessage);
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
                break;
            case "job":
                // Job replies follow the stop layout: the message is field 1, the date field 2,
                // and each bracketed part becomes the formatted date.
                String jobMsg = result.split("[\\|]")[1];
                String date = result.split("[\\|]")[2];
                if (!TextUtils.isEmpty(jobMsg)) {
                    matcher = Pattern.compile("\\[(.*?)\\]").matcher(jobMsg);
                    if (jobMsg.contains("[")) {
                        while (matcher.find()) {
                            String replaceDate = matcher.group(1);
                            String finalDate = "";
                            if (!TextUtils.isEmpty(date)) {
                                finalDate = Global.getNewDateFormatRecent(date);
                            }
                            jobMsg = jobMsg.replace("[" + replaceDate + "]", finalDate);
                        }
                    }
                }
                builder = new AlertDialog.Builder(me);
                builder.setTitle(Global.GLOBAL_SELECTED_ITEM.getName());
                builder.setMessage(jobMsg);
                builder.setPositiveButton("OK", null);
                builder.show();
                break;
            // Covers the message and maintenance keywords with the same message, date and bracket
            // replacement as job.
            default:
                String recentMsg = result.split("[\\|]")[1];
                String recentDate = result.split("[\\|]")[2];
                if (!TextUtils.isEmpty(recentMsg)) {
                    matcher = Pattern.compile("\\[(.*?)\\]").matcher(recentMsg);
                    if (recentMsg.contains("[")) {
                        while (matcher.find()) {
                            String replaceDate = matcher.group(1);
                            String finalDate = "";
                            if (!TextUtils.isEmpty(recentDate)) {
                                finalDate = Global.getNewDateFormatRecent(recentDate);
                            }
                            recentMsg = recentMsg.replace("[" + replaceDate + "]", finalDate);
                        }
                    }

                }
                builder = new AlertDialog.Builder(me);
                builder.setTitle(Global.GLOBAL_SELECTED_ITEM.getName());
                builder.setMessage(recentMsg);
                builder.setPositiveButton("OK", null);
                builder.show();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other host makes attach fail with a
        // RuntimeException.
        if (context instanceof OnFragmentActivityIntegration) {
            mListener = (OnFragmentActivityIntegration) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a reply arriving after detach does not call into an activity that is
        // gone.
        mListener = null;
    }

    /**
     * Implemented by the host; it gets the start and end strings parsed from a trip or current
     * trip reply and shows them as history.
     */
    public interface OnFragmentActivityIntegration {
        void fragmentInteractionListenerHistoryRecent(String startDate, String endDate);
    }

    //Method will update visibility of views
    public void refreshpage() {
        // Does nothing without a selected item and icon. Icon types are compared
        // case-insensitively, and a type that matches none of the branches keeps the current
        // visibility.
        if (Global.GLOBAL_SELECTED_ITEM != null && Global.GLOBAL_SELECTED_ITEM.getCurrentIcon() != null) {
            String iconType = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
            if (iconType.equalsIgnoreCase(Global.LOCATION) || iconType.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                // Hide all recent items for location and scanned asset types
                noRecentLayout.setVisibility(View.VISIBLE);
                clipLayout.setVisibility(View.GONE);
                jobCompleteLayout.setVisibility(View.GONE);
                msgReceiveLayout.setVisibility(View.GONE);
                maintenanceCompleteLayout.setVisibility(View.GONE);
                lastTripLayout.setVisibility(View.GONE);
                currentTripLayout.setVisibility(View.GONE);
                stopLayout.setVisibility(View.GONE);
                alertLayout.setVisibility(View.GONE);
            } else if (iconType.equalsIgnoreCase(Global.VEHICLE)) {
                //For Vehicle type asset
                noRecentLayout.setVisibility(View.GONE);
                lastTripLayout.setVisibility(View.VISIBLE);
                currentTripLayout.setVisibility(View.VISIBLE);
                stopLayout.setVisibility(View.VISIBLE);
                alertLayout.setVisibility(View.VISIBLE);

                // For a vehicle, retail users still lose the four optional rows; for others, the
                // clip row depends on whether the item has a camera.
                if (Global.userInfo.getIsRetail()) {
                    clipLayout.setVisibility(View.GONE);
                    jobCompleteLayout.setVisibility(View.GONE);
                    msgReceiveLayout.setVisibility(View.GONE);
                    maintenanceCompleteLayout.setVisibility(View.GONE);
                } else {
                    if (Global.GLOBAL_SELECTED_ITEM.isHasCamera()) {
                        clipLayout.setVisibility(View.VISIBLE);
                    } else {
                        clipLayout.setVisibility(View.GONE);
                    }
                    jobCompleteLayout.setVisibility(View.VISIBLE);
                    msgReceiveLayout.setVisibility(View.VISIBLE);
                    maintenanceCompleteLayout.setVisibility(View.VISIBLE);
                }
            } else if (iconType.equalsIgnoreCase(Global.WORKER)) {
                // Workers get the same result as locations: every row is hidden and the no-recent
                // placeholder is shown.
                noRecentLayout.setVisibility(View.VISIBLE);
                clipLayout.setVisibility(View.GONE);
                jobCompleteLayout.setVisibility(View.GONE);
                msgReceiveLayout.setVisibility(View.GONE);
                maintenanceCompleteLayout.setVisibility(View.GONE);
                lastTripLayout.setVisibility(View.GONE);
                currentTripLayout.setVisibility(View.GONE);
                stopLayout.setVisibility(View.GONE);
                alertLayout.setVisibility(View.GONE);
            } else if (iconType.equalsIgnoreCase(Global.PULSED_ASSET)) {
                // Pulsed assets show only the trip, current trip, stop and alert rows, whatever
                // the retail flag.
                noRecentLayout.setVisibility(View.GONE);
                clipLayout.setVisibility(View.GONE);
                jobCompleteLayout.setVisibility(View.GONE);
                msgReceiveLayout.setVisibility(View.GONE);
                maintenanceCompleteLayout.setVisibility(View.GONE);
                lastTripLayout.setVisibility(View.VISIBLE);
                currentTripLayout.setVisibility(View.VISIBLE);
                stopLayout.setVisibility(View.VISIBLE);
                alertLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
