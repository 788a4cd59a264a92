/*
 * Holds the six constructor values of one map point unchanged; the position is built once as a
 * LatLng, and every getter returns the stored value. ClusterManager groups the items by
 * getPosition, and the renderers read the other getters when they build each marker.
 */
package insight.streeteagle.m.global;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One map object for the ClusterManagers. The title is "name!S!type!S!plotMarker", which the
 * click listeners split again; the renderers take icon and visibility from here.
 */
public class CustomClusterItem implements ClusterItem {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mBitmapDescriptor;
    private final boolean mVisible;

    public CustomClusterItem(double lat, double lng, String title, String snippet, BitmapDescriptor bitmapDescriptor, boolean visible) {
        mPosition = new LatLng(lat, lng);
        mTitle = title;
        mSnippet = snippet;
        mBitmapDescriptor = bitmapDescriptor;
        mVisible = visible;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmapDescriptor;
    }

    /**
     * Only the marker's visibility follows this flag; the item still takes part in clustering and
     * counts toward a bubble's size.
     */
    public boolean isVisiable() {
        return mVisible;
    }
}
