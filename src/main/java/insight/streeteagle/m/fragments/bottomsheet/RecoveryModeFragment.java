/*
 * Shows a full-screen dialog that turns recovery mode on or off for the item in
 * Global.GLOBAL_SELECTED_ITEM. A mode button builds a pipe-separated ACTION|RECOVER request,
 * places it on WebService, and shows a progress dialog. It then calls setGenericMethod on a worker
 * thread. The reply's second field, or a generic error, is shown in an AlertDialog on the UI
 * thread. The progressDialog field links the click handler with the worker callbacks, which
 * dismiss it.
 */
package insight.streeteagle.m.fragments.bottomsheet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.utlity.ApplicationLogs;
import insight.streeteagle.m.webservice.WebService;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts as the single click listener for the on, off and close buttons, and tells them apart by
 * view id.
 */
public class RecoveryModeFragment extends DialogFragment implements View.OnClickListener {

    private Dialog dialog;
    private ProgressDialog progressDialog;

    public RecoveryModeFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationLogs.appendLogInFile(this.toString(),"onCreate()");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The AppCompat theme overlay together with FEATURE_NO_TITLE makes the dialog fill its
        // window without a system title bar.
        dialog = new Dialog(getActivity(), R.style.ThemeOverlay_AppCompat);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.recovery_mode_fragment);

        //Initialize dialog views
        dialog.findViewById(R.id.btn_mode_on).setOnClickListener(this);
        dialog.findViewById(R.id.btn_mode_off).setOnClickListener(this);

        TextView titleOrderView = dialog.findViewById(R.id.title_order_view_dialog);
        if (Global.GLOBAL_SELECTED_ITEM != null)
            titleOrderView.setText(Global.GLOBAL_SELECTED_ITEM.getName());
        dialog.findViewById(R.id.recovery_mode_view_close).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mode_on:
                callModeSelectionMethod("on");
                break;

            case R.id.btn_mode_off:
                callModeSelectionMethod("off");
                break;

            case R.id.recovery_mode_view_close:
                dialog.dismiss();
                break;
        }
    }

    private void callModeSelectionMethod(String mode) {
        final String request = "ACTION|RECOVER|1|" + Global.userInfo.getCustomerID() + "|" + Global.GLOBAL_SELECTED_ITEM.getID() + "|" + mode;
        WebService.setExtra(request);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        callWebServiceCall();
    }

    private void callWebServiceCall() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SoapObject resultobj = WebService.InvokeMethod("setGenericMethod");
                    if (resultobj != null) {
                        // The reply text is in the setGenericMethodResult property. Field 1 is
                        // taken before the status check, so both branches show the same part of
                        // the reply.
                        String result = resultobj.getProperty("setGenericMethodResult").toString();
                        final String message = result.split("[\\|]")[1];
                        if (result.startsWith("SUCCESS")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The success text is shown after a round trip through
                                    // Uri.parse and toString.
                                    String parsedMessage = Uri.parse(message).toString();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(parsedMessage);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The pattern removes each of the characters - + ^ ; { and }
                                    // from the error, so "Failed; {x}" shows as "Failed x".
                                    String errorForReplace = message.replaceAll("[-+^;{}]*", "");
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage(errorForReplace);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });
                        }
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    // An exception on the worker thread, such as a reply without a pipe, is
                    // printed and shown as an error.
                    e.printStackTrace();
                    showError();
                }
            }
        }).start();
    }

    // Dismisses the progress dialog and shows the error message when no reply can be read.
    private void showError() {
        // Returns without doing anything once the fragment has no activity, since there is nothing
        // to post the dialog to.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.error);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        });
    }

}
