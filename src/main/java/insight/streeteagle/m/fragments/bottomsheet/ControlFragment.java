/*
 * Shows remote-command buttons for the selected map item and sends the chosen command to a web
 * service. Each control tap needs "ALL" or "Controls" in Global.permissions, then goes to
 * clickControl. clickControl checks that an item is selected and runs SendRemoteCommand on a
 * background thread. That thread writes the static status and posts to the handler, which replaces
 * the progress dialog with a "command: status" dialog. refreshpage, called by the tab host, shows
 * or hides the buttons by the selected item's icon type.
 */
package insight.streeteagle.m.fragments.bottomsheet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.GetAVLSdata;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.webservice.WebService;

import org.ksoap2.serialization.SoapObject;

public class ControlFragment extends Fragment {

    private LinearLayout pingVehicleSlideView, unlockVehicleSlideView, lockVehicleSlideView, enableVehicleSlideView,
            disableVehicleSlideView, recoveryModeSlideView;
    private RelativeLayout noControlLayout;
    /**
     * Static, so it holds the activity from the latest onCreateView; dialogs, the progress dialog
     * and the position-fetch work all use it.
     */
    private static AppCompatActivity me;
    /**
     * Shown while a command is in flight; the handler dismisses it.
     */
    private ProgressDialog progress;
    /**
     * The latest requested command; the worker thread and the handler both read it.
     */
    private String control;
    /**
     * Written by the worker thread and read by the handler on the handler's thread after the
     * message arrives.
     */
    static String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.controls_tab_layout, container, false);
        me = (AppCompatActivity) getActivity();

        pingVehicleSlideView = view.findViewById(R.id.ping_vehicle_slide_view);
        unlockVehicleSlideView = view.findViewById(R.id.un_lock_door_vehicle_slide_view);
        lockVehicleSlideView = view.findViewById(R.id.lock_door_vehicle_slide_view);
        enableVehicleSlideView = view.findViewById(R.id.enable_vehicle_slide_view);
        disableVehicleSlideView = view.findViewById(R.id.disable_vehicle_slide_view);
        recoveryModeSlideView = view.findViewById(R.id.recovery_mode_slide_view);
        noControlLayout = view.findViewById(R.id.no_control_layout);

        pingVehicleSlideView.setOnClickListener(onBottomLayoutSlideViewClickListener);
        unlockVehicleSlideView.setOnClickListener(onBottomLayoutSlideViewClickListener);
        lockVehicleSlideView.setOnClickListener(onBottomLayoutSlideViewClickListener);
        enableVehicleSlideView.setOnClickListener(onBottomLayoutSlideViewClickListener);
        disableVehicleSlideView.setOnClickListener(onBottomLayoutSlideViewClickListener);
        recoveryModeSlideView.setOnClickListener(onBottomLayoutSlideViewClickListener);

        return view;
    }

    /**
     * Each control button sends a fixed command text. For example, tapping the lock button when
     * Global.permissions contains "Controls" calls clickControl("LOCK"); without "ALL" or
     * "Controls", a no-permission dialog names "Controls" instead.
     */
    View.OnClickListener onBottomLayoutSlideViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ping_vehicle_slide_view:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Controls")) {
                        clickControl("PING");
                    } else {
                        Global.showDialogNoPermission("Controls");
                    }
                    break;
                case R.id.un_lock_door_vehicle_slide_view:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Controls")) {
                        clickControl("UNLOCK");
                    } else {
                        Global.showDialogNoPermission("Controls");
                    }
                    break;
                case R.id.lock_door_vehicle_slide_view:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Controls")) {
                        clickControl("LOCK");
                    } else {
                        Global.showDialogNoPermission("Controls");
                    }
                    break;
                case R.id.enable_vehicle_slide_view:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Controls")) {
                        clickControl("Enable Ignition");
                    } else {
                        Global.showDialogNoPermission("Controls");
                    }
                    break;
                case R.id.disable_vehicle_slide_view:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Controls")) {
                        clickControl("Disable Ignition");
                    } else {
                        Global.showDialogNoPermission("Controls");
                    }
                    break;
                case R.id.recovery_mode_slide_view:
                    // Recovery mode opens a dialog fragment tagged "MODE FRAGMENT" and does not go
                    // through the permission check or clickControl.
                    RecoveryModeFragment recoveryModeFragment = new RecoveryModeFragment();
                    recoveryModeFragment.show(getFragmentManager(), "MODE FRAGMENT");
                    break;
            }
        }
    };

    private void clickControl(String control) {
        // While Global.IsBottomShow is true, the same "select vehicle" dialog as for a missing
        // selection appears and no command is sent.
        if (Global.IsBottomShow) {
            AlertDialog.Builder dialog1 = new AlertDialog.Builder(me);
            dialog1.setTitle(getString(R.string.title_info));
            dialog1.setMessage(getString(R.string.select_vehicle));
            dialog1.setPositiveButton(R.string.ok, null);
            dialog1.show();
        } else {
            try {
                if (Global.GLOBAL_SELECTED_ITEM == null) {
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(me);
                    dialog1.setTitle(getString(R.string.title_info));
                    dialog1.setMessage(getString(R.string.select_vehicle));
                    dialog1.setPositiveButton(R.string.ok, null);
                    dialog1.show();
                } else {
                    // Kept in the field so the worker thread and the handler report the same
                    // command text.
                    this.control = control;
                    // Indeterminate and not cancelable (the true and false arguments), so the user
                    // waits for the handler to dismiss it.
                    progress = ProgressDialog.show(me, "Please wait....", "Sending Remote Command", true, false);
                    Thread tListRemoteCommand = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Global.commandName holds the command text while
                                // SendRemoteCommand is invoked.
                                Global.commandName = ControlFragment.this.control;
                                // A call that gives no reply shows as an error, not as the
                                // previous command's status.
                                status = me.getString(R.string.error);
                                SoapObject response = WebService.InvokeMethod("SendRemoteCommand");
                                if (response != null) {
                                    // The reply's SendRemoteCommandResult text becomes the status
                                    // shown to the user.
                                    status = response.getProperty("SendRemoteCommandResult")
                                            .toString();
                                    // A successful ping triggers a fresh position fetch
                                    if (ControlFragment.this.control.contains("PING") && status.contains("OK")) {
                                        Runnable run = new Runnable() {
                                            public void run() {
                                                Intent intentGetAVLSdata = new Intent(me, GetAVLSdata.class);
                                                GetAVLSdata.enqueueWork(me, intentGetAVLSdata);
                                            }
                                        };
                                        // run() runs inline on this worker thread, so the work is
                                        // enqueued before the handler message below.
                                        run.run();
                                    }

                                    // Both branches send message 0, and the handler ignores the
                                    // message contents; status alone carries the outcome.
                                    handler.sendEmptyMessage(0);
                                } else
                                    handler.sendEmptyMessage(0);
                            } catch (Exception ex) {
                                // Any exception in the request becomes "[Error] " plus its
                                // message, so the user still gets a dialog.
                                status = "[Error] " + ex.getMessage();
                                handler.sendEmptyMessage(0);
                            }

                        }
                    });
                    tListRemoteCommand.start();

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Handler is built without a Looper, so it uses the looper of the thread that constructs
     * the fragment; messages from the worker are handled there, where the dialogs are built.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                // Dismissed only while still showing, so a repeated message does not fail on a
                // closed dialog.
                if (progress != null && progress.isShowing())
                    progress.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle("Command Status");
                // For example, a lock command with a reply of "OK" shows "LOCK: OK".
                builder.setMessage(control + ": " + status);
                builder.setPositiveButton("OK", null);
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Touches the views directly, so it needs onCreateView to have run first; with no selected
     * item or icon it changes nothing.
     */
    public void refreshpage() {

        if (Global.GLOBAL_SELECTED_ITEM == null || Global.GLOBAL_SELECTED_ITEM.getCurrentIcon() == null)
            return;

        String runSelectTag = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
        // Locations and scanned assets get no controls, only the no-control notice.
        if (runSelectTag.equalsIgnoreCase(Global.LOCATION) || runSelectTag.equalsIgnoreCase(Global.SCANNED_ASSET)) {
            noControlLayout.setVisibility(View.VISIBLE);
            pingVehicleSlideView.setVisibility(View.GONE);
            unlockVehicleSlideView.setVisibility(View.GONE);
            lockVehicleSlideView.setVisibility(View.GONE);
            enableVehicleSlideView.setVisibility(View.GONE);
            disableVehicleSlideView.setVisibility(View.GONE);
            recoveryModeSlideView.setVisibility(View.GONE);
        } else if (runSelectTag.equalsIgnoreCase(Global.VEHICLE)) {
            noControlLayout.setVisibility(View.GONE);
            pingVehicleSlideView.setVisibility(View.VISIBLE);
            unlockVehicleSlideView.setVisibility(View.VISIBLE);
            lockVehicleSlideView.setVisibility(View.VISIBLE);
            enableVehicleSlideView.setVisibility(View.VISIBLE);
            disableVehicleSlideView.setVisibility(View.VISIBLE);

            // Retail users never see recovery mode; other users see it for a vehicle only when the
            // item is a TTU.
            if (Global.userInfo.getIsRetail()) {
                recoveryModeSlideView.setVisibility(View.GONE);
            } else if (Global.GLOBAL_SELECTED_ITEM.isTTU()) {
                recoveryModeSlideView.setVisibility(View.VISIBLE);
            }else{
                recoveryModeSlideView.setVisibility(View.GONE);
            }
        } else if (runSelectTag.equalsIgnoreCase(Global.WORKER)) {
            noControlLayout.setVisibility(View.VISIBLE);
            pingVehicleSlideView.setVisibility(View.GONE);
            unlockVehicleSlideView.setVisibility(View.GONE);
            lockVehicleSlideView.setVisibility(View.GONE);
            enableVehicleSlideView.setVisibility(View.GONE);
            disableVehicleSlideView.setVisibility(View.GONE);
            recoveryModeSlideView.setVisibility(View.GONE);

        } else if (runSelectTag.equalsIgnoreCase(Global.PULSED_ASSET)) {
            noControlLayout.setVisibility(View.GONE);
            pingVehicleSlideView.setVisibility(View.VISIBLE);
            unlockVehicleSlideView.setVisibility(View.VISIBLE);
            lockVehicleSlideView.setVisibility(View.VISIBLE);
            enableVehicleSlideView.setVisibility(View.VISIBLE);
            disableVehicleSlideView.setVisibility(View.VISIBLE);

            if (Global.userInfo.getIsRetail()) {
                recoveryModeSlideView.setVisibility(View.GONE);
            } else {
                recoveryModeSlideView.setVisibility(View.VISIBLE);
            }
        }

    }

}
