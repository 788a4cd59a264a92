/*
 * Runs as a queued background job. enqueueWork hands the intent to onHandleWork off the UI thread;
 * that method picks the LiveRoute extra from the current selection, calls the web service, and on
 * a SUCCESS reply decodes the routes into Global.workData. The broadcast goes out whether or not
 * the call worked.
 */
package insight.streeteagle.m.global;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import insight.streeteagle.m.objects.LiveRouteDTO;
import insight.streeteagle.m.webservice.WebService;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;

/**
 * Reloads the live routes of the work status selection (Global.AVAILABLE_OBJECT) into
 * Global.workData, then broadcasts Global.ACTION_STRING to the screens that redraw from it.
 */
public class GetWorkdata extends JobIntentService {

    private static final int JOB_ID = 1002;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GetWorkdata.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Vehicle and worker map to their own extras; any other selection asks for plain
        // live_route.
        if (Global.AVAILABLE_OBJECT.equalsIgnoreCase(Global.VEHICLE)) {
            WebService.setExtra("live_route-vehicle");
        } else if (Global.AVAILABLE_OBJECT.equalsIgnoreCase(Global.WORKER)) {
            WebService.setExtra("live_route-worker");
        } else {
            WebService.setExtra("live_route");
        }
        SoapObject soapObject = WebService.InvokeMethod("LiveRoute");
        if (soapObject != null) {
            String response = soapObject.getProperty(0).toString();
            if (response.startsWith("SUCCESS")) {
                // The reply has the form "SUCCESS|payload": splitting on the pipe gives
                // ["SUCCESS", payload], and index 1 is the part passed to Global.decompress.
                String routes = Global.decompress(response.split("[\\|]")[1]);
                Global.workData = new Gson().fromJson(Global.convertedResultJsonArrayWORK(routes),
                        new TypeToken<ArrayList<LiveRouteDTO>>() {
                        }.getType());
            }
        }
        // After a null or failed reply, workData keeps its old list, so listeners redraw the
        // previous routes.
        Intent broadcast = new Intent(Global.ACTION_STRING);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
