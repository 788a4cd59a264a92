/*
 * Shows the driver-portal page for the logged-in user in a WebView. onCreateView takes over the
 * drawer's title, hides its map and spinner controls and configures the WebView. It stores a
 * pipe-separated request in WebService's extra field, then, if online, calls
 * callWebServiceDriverPortal behind a progress dialog that cannot be cancelled. That method runs
 * the generic web method on a worker thread and returns to the UI thread to either load the
 * returned URL or show the returned text, closing the dialog on each outcome.
 */
package insight.streeteagle.m.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import org.ksoap2.serialization.SoapObject;

public class MyScoreFragment extends Fragment {

    private View view;
    private AppCompatActivity me;
    private WebView webviewMyscore;
    private ProgressDialog progressDialog;
    private TextView titleMyScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        me = (AppCompatActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_my_score, container, false);
        ApplicationLogs.appendLogInFile(MyScoreFragment.class.toString(), "onCreate()");
        titleMyScore = ((DrawerActivity) me).history_title;
        titleMyScore.setVisibility(View.VISIBLE);
        titleMyScore.setText(R.string.title_my_score);
        ((DrawerActivity) me).navAvailableObjSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).navSpinner.setVisibility(View.GONE);
        ((DrawerActivity) me).showAllMap.setVisibility(View.GONE);
        ((DrawerActivity) me).navProgress.setVisibility(View.GONE);
        ((DrawerActivity) me).currentLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).directionLocationAction.setVisibility(View.GONE);
        ((DrawerActivity) me).imgStreetView.setVisibility(View.GONE);

        webviewMyscore = view.findViewById(R.id.webview_myscore);

        // KITKAT and newer draw the page with a hardware layer; older releases use a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webviewMyscore.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webviewMyscore.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webviewMyscore.getSettings().setJavaScriptEnabled(true);
        // Cached resources are used whenever present, even if stale, and the network only for what
        // is not cached.
        webviewMyscore.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webviewMyscore.getSettings().setAppCacheEnabled(true);
        webviewMyscore.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webviewMyscore.getSettings().setDomStorageEnabled(true);
        webviewMyscore.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // A wide viewport with overview mode lets the page's own viewport width apply and starts
        // zoomed out to fit the screen; built-in zoom lets the user pinch in.
        webviewMyscore.getSettings().setUseWideViewPort(true);
        webviewMyscore.getSettings().setSaveFormData(true);
        webviewMyscore.getSettings().setLoadWithOverviewMode(true);
        webviewMyscore.getSettings().setBuiltInZoomControls(true);

        // Returning false keeps every link inside this WebView instead of handing it to another
        // app.
        webviewMyscore.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Request fields joined by '|': two fixed tags, 1, the customer ID, -1, the word manager,
        // then the user's name and password. It is set before the web call below so the request
        // carries it.
        WebService.setExtra("DRIVER_PORTAL|GET_PORTAL_URL|1|" + Global.userInfo.getCustomerID() + "|-1|manager|" + Global.userInfo.getUsername() + "|" + Global.userInfo.getPassword());
        progressDialog = new ProgressDialog(me);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so only the code paths below close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // When offline, the dialog closes at once and a toast is shown; no request is made.
        if (Global.isOnline()) {
            callWebServiceDriverPortal();
        } else {
            progressDialog.dismiss();
            Toast.makeText(me, R.string.net_connection, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Runs the request on a new thread so the network call stays off the UI thread; every view
     * change is posted back through runOnUiThread.
     */
    private void callWebServiceDriverPortal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SoapObject ics = WebService.InvokeMethod("getGenericMethod");
                    if (ics != null) {
                        String res = ics.getProperty("getGenericMethodResult").toString();
                        // The reply is split on '|' and field 1 kept, so the reply "SUCCESS|page"
                        // gives "page". A reply without '|' makes index 1 throw, which ends in the
                        // catch below.
                        final String url = res.split("[\\|]")[1];
                        // Only a reply starting with SUCCESS is loaded; any other reply shows its
                        // field 1 as the message text.
                        if (res.startsWith("SUCCESS")) {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webviewMyscore.loadUrl(url);
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            me.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                    builder.setTitle(R.string.title_info);
                                    builder.setMessage(url);
                                    builder.setPositiveButton(R.string.ok, null);
                                    builder.show();
                                }
                            });
                        }
                    } else {
                        // No reply: the dialog is not cancelable, so it is closed here.
                        me.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(me, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures only close the dialog, show the user no message, and print the
                    // stack trace.
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
