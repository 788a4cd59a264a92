/*
 * Shows the action tab for the item held in Global.GLOBAL_SELECTED_ITEM and runs whichever action
 * the user taps. onCreateView binds the action rows and gives them one click listener, and
 * refreshpage shows or hides rows by the item's icon type. Most clicks first check
 * Global.permissions, then either hand off to the host activity through
 * OnFragmentInteractionListener, start an activity, or open a dialog. The rename, share-link and
 * live-stream flows share one pattern: WebService.setExtra stores a pipe-separated request, a new
 * thread calls WebService.InvokeMethod, and results are posted back with me.runOnUiThread. All of
 * these flows reuse the progressDialog field.
 */
package insight.streeteagle.m.fragments.bottomsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.JobActivity;
import insight.streeteagle.m.activitys.MessageActivity;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.maintenance.view.MaintenanceService;
import insight.streeteagle.m.objects.MaintenanceDTO;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import org.ksoap2.serialization.SoapObject;

/**
 * The host must implement OnFragmentInteractionListener. The history, alert, service-maintenance
 * and find-nearest actions are handled by the host, not here.
 */
public class ActionFragment extends Fragment {

    private LinearLayout yesterdayHistoryView;
    private LinearLayout todayHistoryView;
    private LinearLayout actionSetupAlert;
    private LinearLayout actionDispatchJob;
    private LinearLayout actionDispatchMsg;
    private LinearLayout actionAddMaintenance;
    private LinearLayout actionServiceMaintananceItem;
    private LinearLayout actionLivStream;
    private LinearLayout actionShareLink;
    private LinearLayout actionFindNearest ;
    private LinearLayout actionDispatchTo;
    private LinearLayout actionEditName;
    /**
     * Host activity, cast once in onCreateView. It is the context for dialogs and intents, and the
     * worker threads post their results to the UI thread through it.
     */
    private AppCompatActivity me;
    /**
     * Set only once the edit-name dialog has been built. onPause checks it for null before hiding
     * the keyboard.
     */
    private  EditText   editName;
    /**
     * Created in onCreateView for live stream. The rename and share flows each replace it with a
     * new instance before starting their thread, and the worker callbacks dismiss whichever
     * instance the field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * The edit-name dialog is kept in a field so the rename success callback can close it. The
     * share dialog uses a local variable instead.
     */
    private Dialog dialog;
    /**
     * Assigned in onAttach and cleared in onDetach. Clicks that call it rely on the fragment being
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public ActionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs an AppCompatActivity host; any other host throws ClassCastException here.
        me = (AppCompatActivity) getActivity();
        final View view = inflater.inflate(R.layout.action_tab_layout, container, false);
        ApplicationLogs.appendLogInFile(this.toString(), "onCreate()");

        todayHistoryView = view.findViewById(R.id.today_history);
        yesterdayHistoryView = view.findViewById(R.id.yesterday_history);
        actionSetupAlert = view.findViewById(R.id.action_setup_alert);
        actionLivStream = view.findViewById(R.id.action_live_stream);
        actionDispatchJob = view.findViewById(R.id.action_dispatch_job);
        actionDispatchMsg = view.findViewById(R.id.action_dispatch_msg);
        actionAddMaintenance = view.findViewById(R.id.action_add_maintenance);
        actionServiceMaintananceItem = view.findViewById(R.id.action_service_maintenance_item);
        actionShareLink = view.findViewById(R.id.action_share_link);
        actionFindNearest = view.findViewById(R.id.action_find_nearest);
        actionDispatchTo = view.findViewById(R.id.action_dispatch_to);
        actionEditName = view.findViewById(R.id.action_edit_name);
        // All twelve rows share one listener, which picks the action by view id.
        yesterdayHistoryView.setOnClickListener(onClickListenerAction);
        todayHistoryView.setOnClickListener(onClickListenerAction);
        actionSetupAlert.setOnClickListener(onClickListenerAction);
        actionLivStream.setOnClickListener(onClickListenerAction);
        actionDispatchJob.setOnClickListener(onClickListenerAction);
        actionDispatchMsg.setOnClickListener(onClickListenerAction);
        actionAddMaintenance.setOnClickListener(onClickListenerAction);
        actionServiceMaintananceItem.setOnClickListener(onClickListenerAction);
        actionShareLink.setOnClickListener(onClickListenerAction);
        actionFindNearest.setOnClickListener(onClickListenerAction);
        actionDispatchTo.setOnClickListener(onClickListenerAction);
        actionEditName.setOnClickListener(onClickListenerAction);
        // Only the live-stream branch shows this instance, before it calls
        // callWebServiceLiveStream.
        progressDialog = new ProgressDialog(me);
        progressDialog.setTitle("Please wait...");
        progressDialog.setMessage("Loading");

        return view;
    }
    /**
     * The usual check grants an action when Global.permissions contains "ALL" or the action's own
     * name. Share link and find nearest skip the check entirely.
     */
    View.OnClickListener onClickListenerAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Both history rows use the same callback. Today passes false and yesterday passes
                // true.
                case R.id.today_history:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("History"))
                        mListener.fragmentInteractionListenerHistory(false);
                    else
                        Global.showDialogNoPermission("History");
                    break;
                case R.id.yesterday_history:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("History"))
                        mListener.fragmentInteractionListenerHistory(true);
                    else
                        Global.showDialogNoPermission("History");
                    break;

                case R.id.action_setup_alert:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Alert"))
                        mListener.fragmentInteractionListenerAlert();
                    else
                        Global.showDialogNoPermission("Alert");

                    break;
                case R.id.action_live_stream:

                    // The upsell list is checked before permissions. If "LiveStream" is listed
                    // there, the upsell call runs and the stream is never requested, whatever the
                    // permissions. Global.isPermissionAllow is reset to false first.
                    if(Global.upShellLinks.contains("LiveStream")){
                        Global.isPermissionAllow = false;
                        Global.callWebServiceForUpShellLinks("LiveStream",me);

                    }else if (Global.permissions.contains("ALL") || Global.permissions.contains("LiveStream")) {

                        // The dialog is shown before the thread starts. Every path in
                        // callWebServiceLiveStream dismisses it in its finally block.
                        progressDialog.show();
                        callWebServiceLiveStream();

                    } else
                        Global.showDialogNoPermission("LiveStream");

                    break;
                case R.id.action_dispatch_job:

                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Dispatch")) {
                        Intent jobIntent = new Intent(me, JobActivity.class);
                        Bundle b = new Bundle();
                        // The flag is written to Global and also copied into the extras under
                        // IS_DISPATCH_TO. false here means a plain job dispatch, while
                        // action_dispatch_to sets it true and adds the selected item.
                        Global.isDispatchTO = false;
                        b.putBoolean("IS_DISPATCH_TO", Global.isDispatchTO);
                        jobIntent.putExtras(b);
                         // The scene-transition animation needs API 21 (Lollipop) or later. Older
                         // devices get a plain startActivity.
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityCompat.startActivity(me, jobIntent, (ActivityOptionsCompat.makeSceneTransitionAnimation(me).toBundle()));
                        } else {
                            me.startActivity(jobIntent);
                        }

                    }else
                        Global.showDialogNoPermission("Dispatch");
                    break;
                case R.id.action_dispatch_msg:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Dispatch")) {
                        Intent messageIntent = new Intent(me, MessageActivity.class);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityCompat.startActivity(me, messageIntent, (ActivityOptionsCompat.makeSceneTransitionAnimation(me).toBundle()));
                        } else {
                            me.startActivity(messageIntent);
                        }

                    }else
                        Global.showDialogNoPermission("Dispatch");
                    break;
                case R.id.action_add_maintenance:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Maintenance")) {
                        Intent maintenanceIntent = new Intent(me, MaintenanceService.class);
                        // Before the maintenance screen opens, a fresh MaintenanceDTO with ID "-1"
                        // replaces whatever item sat in the global slot.
                        Global.SELECTED_MAINTENANCE_ITEM = new MaintenanceDTO();
                        Global.SELECTED_MAINTENANCE_ITEM.setID("-1");
                        // This uses the fragment's startActivity with no transition, unlike the
                        // dispatch branches.
                        startActivity(maintenanceIntent);
                    }else
                        Global.showDialogNoPermission("Maintenance");

                    break;
                case R.id.action_service_maintenance_item:

                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Maintenance")) {
                        // The flag is set true before the host callback runs.
                        Global.isActionMaintenaceBottom = true;
                        mListener.fragmentInteractionListenerMaintenance();
                    }else
                        Global.showDialogNoPermission("Maintenance");
                    break;
                case R.id.action_share_link:

                    showShareLinkExpireDialog();
                    break;
                case R.id.action_find_nearest:

                    mListener.fragmentInteractionFindNearest();

                    break;
                case R.id.action_dispatch_to:
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Dispatch")) {
                        Intent jobIntent = new Intent(me, JobActivity.class);
                        Bundle b = new Bundle();
                        Global.isDispatchTO = true ;
                        b.putBoolean("IS_DISPATCH_TO", Global.isDispatchTO);
                        // The selected item travels as a Parcelable under DISPATCH_TO, along with
                        // the true flag.
                        b.putParcelable("DISPATCH_TO", Global.GLOBAL_SELECTED_ITEM);
                        jobIntent.putExtras(b);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityCompat.startActivity(me, jobIntent, (ActivityOptionsCompat.makeSceneTransitionAnimation(me).toBundle()));
                        } else {
                            me.startActivity(jobIntent);
                        }
                    }else
                        Global.showDialogNoPermission("Dispatch");
                    break;
                case R.id.action_edit_name:
                    // The permission name here contains a space: "Edit Name".
                    if (Global.permissions.contains("ALL") || Global.permissions.contains("Edit Name"))
                        DialogForEditName();
                    else
                        Global.showDialogNoPermission("Edit Name");

                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Builds the rename dialog with the current name filled in and forces the soft keyboard open.
     * Save cleans and validates the text, then starts the rename request. Cancel hides the
     * keyboard and closes the dialog.
     */
    private void DialogForEditName() {


        dialog = new Dialog(me, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_name_dialog);
        // Not cancelable, so the dialog closes only through Cancel or a successful rename.
        dialog.setCancelable(false);

        editName = dialog.findViewById(R.id.edt_edit_name);
        editName.setSelection(editName.getText().length());
        editName.setText(Global.GLOBAL_SELECTED_ITEM.getName());
        // The second setSelection is the one that counts: it puts the cursor after the filled-in
        // name.
        editName.setSelection(editName.getText().length());
        InputMethodManager imm = (InputMethodManager) me.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard at once, without waiting for the field to take focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        final TextView saveEdit = dialog.findViewById(R.id.txt_save_edit_name);
        TextView textCancel = dialog.findViewById(R.id.txt_cancel);
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the activity window's soft-input mode, not
                // through InputMethodManager.
                me.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                dialog.dismiss();
            }
        });
        saveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Empty input shows a toast and leaves the dialog open.
                if (!TextUtils.isEmpty(editName.getText().toString())) {

                    // Removes backslash, apostrophe, underscore, slash, '<', '>' and '&' before
                    // validation. For example, "O'Brien_Van" becomes "OBrienVan", and that
                    // stripped form is both checked and sent.
                    String currentEditName = editName.getText().toString().replaceAll("[\\\\'_/<>&]*", "");
                    boolean isNameAllowed = checkValidationConstraint(currentEditName);
                    // When validation fails the dialog stays open. checkValidationConstraint has
                    // already shown any length alert; a worker item fails with no message.
                    if (isNameAllowed) {
                        // The request must be stored before callRenameWebServiceCall invokes
                        // setGenericMethod. Its fields are ACTION, RENAME, 1, customer id, icon
                        // type, item id and the new name, separated by '|'.
                        WebService.setExtra("ACTION|RENAME|1|" + Global.userInfo.getCustomerID() + "|" + Global.GLOBAL_SELECTED_ITEM.getCurrentIcon() + "|" + Global.GLOBAL_SELECTED_ITEM.getID() + "|" + currentEditName);
                        // A new progress dialog replaces the field, so the rename thread dismisses
                        // this instance.
                        progressDialog = new ProgressDialog(me);
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.show();
                        callRenameWebServiceCall(currentEditName);
                    }
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(me, getString(R.string.empty_string_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        });
        dialog.show();


    }

    // method to call setGeneric call
    private void callRenameWebServiceCall(final String currentEditName) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject response = WebService.InvokeMethod("setGenericMethod");
                    if (response != null) {
                        String result = response.getProperty("setGenericMethodResult").toString();
                        // Takes the second '|' field. A result with no '|' makes index 1 throw,
                        // which ends in the catch block and its generic error toast.
                        final String message = result.split("[\\|]")[1];

                        // Success is judged by the prefix of the whole result, not by an exact
                        // match on the first field.
                        if (result.startsWith("SUCCESS")) {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server text is passed through Uri.parse and toString,
                                    // and the toast shows that string.
                                    String parsedMessage = Uri.parse(message).toString();
                                    final Toast toast = Toast.makeText(me, parsedMessage, Toast.LENGTH_SHORT);
                                    toast.show();
                                    Global.IS_EDIT_NAME = true;
                                    // The refresh reads only the item's icon type, so starting it
                                    // before the cached name changes below does not alter its
                                    // request.
                                    callRefreshWebService();
                                    editName.setText(Global.GLOBAL_SELECTED_ITEM.getName());
                                    // The cached item takes the new name in both its name and its
                                    // bad-vehicle field.
                                    Global.GLOBAL_SELECTED_ITEM.setName(currentEditName);
                                    Global.GLOBAL_SELECTED_ITEM.setBadVehicle(currentEditName);
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });

                        } else {
                            // Removes '-', '+', '^', ';', '{' and '}' from the failure text. For
                            // example, "FAIL|Name {taken}" gives "Name {taken}", which becomes
                            // "Name taken".
                            final String errorMessage = message.replaceAll("[-+^;{}]*", "");

                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    // On failure the field goes back to the cached name and the
                                    // dialog stays open, so the user can try again.
                                    editName.setText(Global.GLOBAL_SELECTED_ITEM.getName());

                                    Toast.makeText(me, errorMessage, Toast.LENGTH_SHORT).show();
                                    Global.IS_EDIT_NAME = false;

                                }
                            });
                        }
                    } else {
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                editName.setText(Global.GLOBAL_SELECTED_ITEM.getName());
                                Global.IS_EDIT_NAME = false;
                                Toast.makeText(me, "Getting null from Response", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            Global.IS_EDIT_NAME = false;
                            Toast.makeText(me, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();

    }

    //REFRESH WEB SERVICE
    private void callRefreshWebService() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                WebService.setExtra(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon());
                Global.callWebServiceSEObjectList(Global.GLOBAL_SELECTED_ITEM.getCurrentIcon());
                // The broadcast is built only after callWebServiceSEObjectList has returned on
                // this thread.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Global.EDIT_NAME_ACTION);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                me.sendBroadcast(broadcastIntent);
            }
        });
        t.start();

    }

    /**
     * Returns whether the new name may be sent. For a location the limit is 128 characters, for
     * any type other than location or worker it is 50, and a worker item always gets false with no
     * alert. For example, a 60-character name fails for a vehicle with the 50-character alert but
     * passes for a location. Exactly 50 passes, because the test is > 50.
     */
    private boolean checkValidationConstraint(String currentEditName) {
       boolean isNameAllowed = true;
        if (Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().equalsIgnoreCase(Global.LOCATION)) {
            if (currentEditName.length() > 128) {
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle(getString(R.string.title_info));
                builder.setMessage(getString(R.string.address_length_128));
                builder.setPositiveButton("OK", null);
                builder.show();
                isNameAllowed = false;
            }
        } else if (!Global.GLOBAL_SELECTED_ITEM.getCurrentIcon().equalsIgnoreCase(Global.WORKER)) {
            if (currentEditName.length() > 50) {
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle(getString(R.string.title_info));
                builder.setMessage(getString(R.string.address_length_50));
                builder.setPositiveButton("OK", null);
                builder.show();
                isNameAllowed = false;
            }
        } else {
            // A worker rename is rejected silently. refreshpage already hides the edit-name row
            // for workers.
            isNameAllowed = false;
        }
        return isNameAllowed;
    }

    /**
     * Asks how many hours the share link should last, using a local non-cancelable dialog with the
     * selected item's name as its title.
     */
    private void showShareLinkExpireDialog() {

       final Dialog dialog = new Dialog(me, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.expire_link_dialog);
        dialog.setCancelable(false);

        TextView vehicle_title = dialog.findViewById(R.id.txt_vehicle_title);
        final  EditText expire_hour = dialog.findViewById(R.id.edt_expire_hour);
        expire_hour.setSelection(expire_hour.getText().length());
        // The flags are cleared so the EditText inside the Dialog can get the input method, and
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        TextView share_link = dialog.findViewById(R.id.txt_share_link);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        vehicle_title.setText(Global.GLOBAL_SELECTED_ITEM.getName());


        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.hideSoftKeyboard(me);
                dialog.dismiss();
            }
        });

        share_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.hideSoftKeyboard(me);
                String hours = expire_hour.getText().toString();
                System.out.println("SHARE "+hours);
                // The dialog closes before the hours are checked. Empty input therefore ends in a
                // toast with the dialog already gone, and the user must reopen it.
                dialog.dismiss();
                if (!TextUtils.isEmpty(hours)) {
                    // The request fields are SHARE, LINK, 1, item id and the hours exactly as
                    // typed. Nothing here checks that the hours are numeric.
                    WebService.setExtra("SHARE|LINK|1|" + Global.GLOBAL_SELECTED_ITEM.getID() + "|" + hours);
                    // A new progress dialog replaces the field, so callShareUrl dismisses this
                    // instance.
                    progressDialog = new ProgressDialog(me);
                    progressDialog.setTitle(R.string.please_wait);
                    progressDialog.setMessage("Share Vehicle Location");
                    progressDialog.show();
                    callShareUrl();
                }else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(me,"Please enter hours",Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
        // Focus is requested after show so the keyboard attaches to the hours field.
        expire_hour.requestFocus();

    }

    /**
     * Sends the share request stored by showShareLinkExpireDialog through getGenericMethod on a
     * new thread. Success offers the returned link through a share chooser; any other status shows
     * the cleaned text in an alert.
     */
    private void callShareUrl() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // No reply, or one that can't be read: the dialog closes and the error shows.
                Runnable failed = new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(me, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                };
                try {
                    SoapObject response = WebService.InvokeMethod("getGenericMethod");
                    if (response != null) {
                        String result = response.getProperty("getGenericMethodResult").toString();
                        // Same '|' parsing as the rename call. A result with no '|' throws and
                        // runs the failed runnable.
                        final String url = result.split("[\\|]")[1];

                        if (result.startsWith("SUCCESS")) {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    String parseURL = Uri.parse(url).toString();
                                    System.out.println("SHARE_LINK  "+parseURL);
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Share Vehicle Location");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, parseURL);
                                    // createChooser makes the system show the app picker every
                                    // time, with the link as plain-text EXTRA_TEXT.
                                    startActivity(Intent.createChooser(sendIntent, "Share Vehicle Location"));
                                }
                            });

                        } else {
                            // The same characters are stripped as in the rename failure, and the
                            // remaining text is the alert message.
                            final String finalUrl = url.replaceAll("[-+^;{}]*", "");

                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(me);
                                    builder.setTitle(getString(R.string.title_info));
                                    builder.setMessage(finalUrl);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });
                        }
                    } else {
                        me.runOnUiThread(failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    me.runOnUiThread(failed);
                }
            }
        });
        thread.start();
    }


    // Here we call live stream webservice
    private void callWebServiceLiveStream() {

        WebService.setExtra("LIVECAM|LIVESTREAM|1|" + Global.userInfo.getUsername() + "|" + Global.userInfo.getPassword() + "|" + Global.userInfo.getCustomerID() + "|" + Global.GLOBAL_SELECTED_ITEM.getID());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    SoapObject response = WebService.InvokeMethod("getGenericMethod");
                    if (response != null) {
                        String result = response.getProperty("getGenericMethodResult").toString();
                        // Index 1 of the '|' split is the URL on success or the message otherwise.
                        // Without a '|' the catch block runs.
                        final String url = result.split("[\\|]")[1];

                        if (result.startsWith("SUCCESS")) {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    // ACTION_VIEW lets the system choose an app for the URL's
                                    // scheme.
                                    Intent openURL = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(openURL);
                                }
                            });

                        } else {
                            final String finalUrl = url.replaceAll("[-+^;{}]*", "");

                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(me);
                                    builder.setTitle(getString(R.string.title_info));
                                    builder.setMessage(finalUrl);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    e.printStackTrace();
                } finally {
                    // The finally block dismisses progress on every path, including a null
                    // response, which has no branch of its own.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard that DialogForEditName forced open, but only if that dialog has been
        // built at least once.
        if (editName != null && me != null) {
            InputMethodManager imm = (InputMethodManager) me.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Attaching to a host that lacks the listener throws a RuntimeException at once, not later
        // on a click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so the fragment holds no reference to the detached host.
        mListener = null;
    }

    /**
     * Shows or hides each action row according to the selected item's icon type. It does nothing
     * if there is no selected item or icon, and an unknown type leaves the rows as they were. It
     * must run after onCreateView, because that is where the rows are bound.
     */
    public void refreshpage() {

        if (Global.GLOBAL_SELECTED_ITEM != null && Global.GLOBAL_SELECTED_ITEM.getCurrentIcon() != null) {
            String currentIcon = Global.GLOBAL_SELECTED_ITEM.getCurrentIcon();
            // Location and scanned asset show only find nearest, dispatch-to and edit name.
            if (currentIcon.equalsIgnoreCase(Global.LOCATION) || currentIcon.equalsIgnoreCase(Global.SCANNED_ASSET)) {
                todayHistoryView.setVisibility(View.GONE);
                yesterdayHistoryView.setVisibility(View.GONE);
                actionSetupAlert.setVisibility(View.GONE);
                actionLivStream.setVisibility(View.GONE);
                actionDispatchJob.setVisibility(View.GONE);
                actionDispatchMsg.setVisibility(View.GONE);
                actionAddMaintenance.setVisibility(View.GONE);
                actionServiceMaintananceItem.setVisibility(View.GONE);
                actionShareLink.setVisibility(View.GONE);
                actionFindNearest.setVisibility(View.VISIBLE);
                actionDispatchTo.setVisibility(View.VISIBLE);
                actionEditName.setVisibility(View.VISIBLE);
            } else if (currentIcon.equalsIgnoreCase(Global.VEHICLE)) {
                todayHistoryView.setVisibility(View.VISIBLE);
                yesterdayHistoryView.setVisibility(View.VISIBLE);
                actionShareLink.setVisibility(View.VISIBLE);
                actionFindNearest.setVisibility(View.GONE);
                actionDispatchTo.setVisibility(View.GONE);
                actionEditName.setVisibility(View.VISIBLE);

                // A retail user gets setup alert and no dispatch, maintenance or live stream.
                // Other users get dispatch and maintenance but not setup alert.
                if (Global.userInfo.getIsRetail()) {

                    actionSetupAlert.setVisibility(View.VISIBLE);
                    actionDispatchJob.setVisibility(View.GONE);
                    actionDispatchMsg.setVisibility(View.GONE);
                    actionAddMaintenance.setVisibility(View.GONE);
                    actionServiceMaintananceItem.setVisibility(View.GONE);

                    actionLivStream.setVisibility(View.GONE);

                } else {
                    actionSetupAlert.setVisibility(View.GONE);
                    actionDispatchJob.setVisibility(View.VISIBLE);
                    actionDispatchMsg.setVisibility(View.VISIBLE);
                    actionAddMaintenance.setVisibility(View.VISIBLE);
                    actionServiceMaintananceItem.setVisibility(View.VISIBLE);


                    // Live stream shows only when the item reports a camera.
                    if(Global.GLOBAL_SELECTED_ITEM.isHasCamera())
                        actionLivStream.setVisibility(View.VISIBLE);
                    else
                        actionLivStream.setVisibility(View.GONE);
                }
            } else if (currentIcon.equalsIgnoreCase(Global.WORKER)) {
                todayHistoryView.setVisibility(View.GONE);
                yesterdayHistoryView.setVisibility(View.GONE);
                actionSetupAlert.setVisibility(View.GONE);
                actionLivStream.setVisibility(View.GONE);
                actionDispatchJob.setVisibility(View.VISIBLE);
                actionDispatchMsg.setVisibility(View.VISIBLE);
                actionAddMaintenance.setVisibility(View.GONE);
                actionServiceMaintananceItem.setVisibility(View.GONE);
                actionShareLink.setVisibility(View.GONE);
                actionFindNearest.setVisibility(View.VISIBLE);
                actionDispatchTo.setVisibility(View.GONE);
                actionEditName.setVisibility(View.GONE);
            }else if (currentIcon.equalsIgnoreCase(Global.PULSED_ASSET)) {
                todayHistoryView.setVisibility(View.VISIBLE);
                yesterdayHistoryView.setVisibility(View.VISIBLE);
                actionSetupAlert.setVisibility(View.GONE);
                actionLivStream.setVisibility(View.GONE);
                actionDispatchJob.setVisibility(View.GONE);
                actionDispatchMsg.setVisibility(View.GONE);
                actionAddMaintenance.setVisibility(View.GONE);
                actionServiceMaintananceItem.setVisibility(View.GONE);
                actionShareLink.setVisibility(View.VISIBLE);
                actionFindNearest.setVisibility(View.VISIBLE);
                actionDispatchTo.setVisibility(View.VISIBLE);
                actionEditName.setVisibility(View.VISIBLE);
            }
        }
    }
}
