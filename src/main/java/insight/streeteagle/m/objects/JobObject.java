/*
 * Carries one route stop as text: stop order, color, latitude and longitude, GMT times for GPS and
 * dispatch arrival and departure, an SVG path, id, title and snippet. It implements Parcelable, so
 * a stop can travel in a parcel on its own or inside LiveRouteDTO's typed list. writeToParcel and
 * the Parcel constructor handle all thirteen fields in one fixed order, and CREATOR rebuilds
 * instances for Android and for LiveRouteDTO.
 */
package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class JobObject implements Parcelable{

	public String StopOrder;
	public String StopColor;
	/**
	 * Coordinates are stored as text, not numbers; nothing here checks or parses them.
	 */
	public String Latitude;
	public String Longitude;
	public String GmtTime;  
	public String GmtGPSArrival;
	public String GmtGPSDeparture;
	public String GmtDispatchArrival;
	public String GmtDispatchDeparture;
	public String SvgPath;
	public String ID;
	public String Title;
	public String Snippet;
	
	public String getStopOrder() {
		return StopOrder;
	}

	public void setStopOrder(String stopOrder) {
		StopOrder = stopOrder;
	}

	public String getStopColor() {
		return StopColor;
	}

	public void setStopColor(String stopColor) {
		StopColor = stopColor;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}

	public String getGmtTime() {
		return GmtTime;
	}

	public void setGmtTime(String gmtTime) {
		GmtTime = gmtTime;
	}

	public String getGmtGPSArrival() {
		return GmtGPSArrival;
	}

	public void setGmtGPSArrival(String gmtGPSArrival) {
		GmtGPSArrival = gmtGPSArrival;
	}

	public String getGmtGPSDeparture() {
		return GmtGPSDeparture;
	}

	public void setGmtGPSDeparture(String gmtGPSDeparture) {
		GmtGPSDeparture = gmtGPSDeparture;
	}

	public String getGmtDispatchArrival() {
		return GmtDispatchArrival;
	}

	public void setGmtDispatchArrival(String gmtDispatchArrival) {
		GmtDispatchArrival = gmtDispatchArrival;
	}

	public String getGmtDispatchDeparture() {
		return GmtDispatchDeparture;
	}

	public void setGmtDispatchDeparture(String gmtDispatchDeparture) {
		GmtDispatchDeparture = gmtDispatchDeparture;
	}

	public String getSvgPath() {
		return SvgPath;
	}

	public void setSvgPath(String svgPath) {
		SvgPath = svgPath;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSnippet() {
		return Snippet;
	}

	public void setSnippet(String snippet) {
		Snippet = snippet;
	}

	/**
	 * Reads the thirteen strings in exactly the order writeToParcel writes them. A new field must
	 * go at the same place in both methods, or every later field shifts.
	 */
	protected JobObject(Parcel in) {
		StopOrder = in.readString();
		StopColor = in.readString();
		Latitude = in.readString();
		Longitude = in.readString();
		GmtTime = in.readString();
		GmtGPSArrival = in.readString();
		GmtGPSDeparture = in.readString();
		GmtDispatchArrival = in.readString();
		GmtDispatchDeparture = in.readString();
		SvgPath = in.readString();
		ID = in.readString();
		Title = in.readString();
		Snippet = in.readString();
	    
	}

	/**
	 * LiveRouteDTO passes this CREATOR to createTypedArrayList to rebuild its list of stops.
	 */
	public static final Creator<JobObject> CREATOR = new Creator<JobObject>() {
	    @Override
	    public JobObject createFromParcel(Parcel in) {
	        return new JobObject(in);
	    }

	    @Override
	    public JobObject[] newArray(int size) {
	        return new JobObject[size];
	    }
	};
		
	/**
	 * Leaves every field null until it is set.
	 */
	public JobObject() {
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null strings are allowed: writeString records null and readString returns null for it.
		dest.writeString(StopOrder);
		dest.writeString(StopColor);
		dest.writeString(Latitude);
		dest.writeString(Longitude);
		dest.writeString(GmtTime);
		dest.writeString(GmtGPSArrival);
		dest.writeString(GmtGPSDeparture);
		dest.writeString(GmtDispatchArrival);
		dest.writeString(GmtDispatchDeparture);
		dest.writeString(SvgPath);
		dest.writeString(ID);
		dest.writeString(Title);
		dest.writeString(Snippet);
	}
}
