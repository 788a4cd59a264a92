package insight.streeteagle.m.global;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import insight.streeteagle.m.webservice.WebService;

/**
 * Reloads the object list of every available type into Global.mapObjVehicleHashMap, then
 * broadcasts Global.ACTION_STRING to the screens that redraw from it.
 */
public class GetAVLSdata extends JobIntentService {

    private static final int JOB_ID = 1001;

    /* True while the data came from the map's refresh timer; the map consumes it. */
    public static boolean AUTO_REFRESH_INTENT = false;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GetAVLSdata.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AUTO_REFRESH_INTENT = intent.getBooleanExtra("AUTO_REFRESH", false);
        for (int i = 0; i < Global.availableObjectList.size(); i++) {
            String key = Global.availableObjectList.get(i).toLowerCase();
            WebService.setExtra(key);
            Global.callWebServiceSEObjectList(key);
        }
        Intent broadcast = new Intent(Global.ACTION_STRING);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
