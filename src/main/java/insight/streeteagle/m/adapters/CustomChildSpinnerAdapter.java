package insight.streeteagle.m.adapters;

import android.content.Context;

import insight.streeteagle.m.objects.MapObjectVehicle;

import java.util.ArrayList;

/**
 * Spinner adapter over the caller's objects, one row per object showing its name. The caller's list
 * itself is read, so position p is objectList.get(p) and notifyDataSetChanged shows its changes.
 */
public class CustomChildSpinnerAdapter extends CustomSpinnerStringsAdapter {

    public CustomChildSpinnerAdapter(Context context, ArrayList<MapObjectVehicle> list) {
        super(context, list);
    }

    @Override
    protected String name(int position) {
        return ((MapObjectVehicle) getItem(position)).getName();
    }
}
