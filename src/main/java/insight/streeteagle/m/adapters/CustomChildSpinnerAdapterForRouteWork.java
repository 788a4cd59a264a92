package insight.streeteagle.m.adapters;

import android.content.Context;

import insight.streeteagle.m.objects.LiveRouteDTO;

import java.util.ArrayList;

/**
 * Spinner adapter over the caller's routes (index 0 is the "All" entry), one row per route
 * showing its title. The caller's list itself is read, so position p is routeList.get(p).
 */
public class CustomChildSpinnerAdapterForRouteWork extends CustomSpinnerStringsAdapter {

    public CustomChildSpinnerAdapterForRouteWork(Context context, ArrayList<LiveRouteDTO> list) {
        super(context, list);
    }

    @Override
    protected String name(int position) {
        return ((LiveRouteDTO) getItem(position)).getTitle();
    }
}
