package insight.streeteagle.m.adapters;

import android.content.Context;

import insight.streeteagle.m.objects.MapObjectVehicle;

import java.util.ArrayList;

/**
 * Child spinner adapter of the work status, clip, report and maintenance screens. Their lists hold
 * an "All" object at index 0, which shows as a row named All like any other object.
 */
public class CustomChildSpinnerAdapterForWorkStatus extends CustomChildSpinnerAdapter {

    public CustomChildSpinnerAdapterForWorkStatus(Context context, ArrayList<MapObjectVehicle> objectList) {
        super(context, objectList);
    }
}
