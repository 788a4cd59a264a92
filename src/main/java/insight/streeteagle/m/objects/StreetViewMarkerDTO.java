package insight.streeteagle.m.objects;

import com.google.android.gms.maps.model.Marker;

/**
 * Pairs a Google Maps Marker with a flag. The two are set separately, so the flag can be true
 * while the marker is still null.
 */
public class StreetViewMarkerDTO {

	private boolean isStreetViewExist;
	/**
	 * This holds a reference to a marker that may already be on a map. Nothing here removes it
	 * from the map.
	 */
	private Marker markerStreetView;

	/**
	 * @return the isStreetViewExist
	 */
	public boolean isStreetViewExist() {
		return isStreetViewExist;
	}

	/**
	 * @param isStreetViewExist
	 *            the isStreetViewExist to set
	 */
	public void setStreetViewExist(boolean isStreetViewExist) {
		this.isStreetViewExist = isStreetViewExist;
	}

	/**
	 * @return the markerStreetView
	 */
	public Marker getMarkerStreetView() {
		return markerStreetView;
	}

	/**
	 * @param markerStreetView
	 *            the markerStreetView to set
	 */
	public void setMarkerStreetView(Marker markerStreetView) {
		this.markerStreetView = markerStreetView;
	}

}
