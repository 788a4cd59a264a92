/*
 * Draws the location markers of a Google Maps ClusterManager. Each item becomes a marker with its
 * own title, snippet, icon and visibility. Groups of more than 15 are drawn as blue clusters,
 * above single markers by z-index. The library calls the onBefore hooks before adding each marker,
 * so the options set there are what the marker shows.
 */
package insight.streeteagle.m.fragments;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import insight.streeteagle.m.global.CustomClusterItem;

class LocationClusterRenderer extends DefaultClusterRenderer<CustomClusterItem> {

    public LocationClusterRenderer(Context context, GoogleMap map,
                                  ClusterManager<CustomClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(CustomClusterItem item,
                                               MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle());
        markerOptions.snippet(item.getSnippet());
        markerOptions.icon(item.getBitmapDescriptor());
        markerOptions.visible(item.isVisiable());
        // At 0.5, these markers sit under markers with a higher z-index, such as the 1.5 items of
        // PulsedAssetClusterRenderer and every 3.0 cluster.
        markerOptions.zIndex(.5f);
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<CustomClusterItem> cluster,
                                           MarkerOptions markerOptions) {
        markerOptions.zIndex(3.0f);
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Only groups of 16 or more become a cluster; 15 items are still drawn one by one.
        return cluster.getSize() > 15;
    }

    @Override
    protected int getColor(int clusterSize) {
        // Every cluster gets the same blue fill, whatever its size.
        return Color.BLUE;
    }

}
