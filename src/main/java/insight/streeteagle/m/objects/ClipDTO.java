/*
 * Carries one clip's type, event time, id, title, snippet and other text fields, and implements
 * Android's Parcelable so it can be passed between components. writeToParcel writes five fields
 * and the Parcel constructor reads them back in the same order; Android uses CREATOR to rebuild
 * instances. The other fields, including ClipURL, are set only through their setters and are not
 * written to the parcel.
 */
package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ClipDTO implements Parcelable {

	public String ClipType;
	public String EventDT;
	public String ID;
	public String Title;
	public String Snippet;
	public String VehicleID;
	public String DriverID;
	public String ClipStatus;
	
	/**
	 * Reads the five strings in exactly the order writeToParcel wrote them; changing the order in
	 * one method and not the other shifts every later field.
	 */
	protected ClipDTO(Parcel in){
		ClipType = in.readString();
		EventDT = in.readString();
		ID = in.readString();
		Title = in.readString();
		Snippet = in.readString();
	}
	
	public String getClipType() {
		return ClipType;
	}

	public void setClipType(String clipType) {
		ClipType = clipType;
	}

	public String getEventDT() {
		return EventDT;
	}

	public void setEventDT(String eventDT) {
		EventDT = eventDT;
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

	public String getVehicleID() {
		return VehicleID;
	}

	public void setVehicleID(String vehicleID) {
		VehicleID = vehicleID;
	}

	public String getDriverID() {
		return DriverID;
	}

	public void setDriverID(String driverID) {
		DriverID = driverID;
	}

	public String getClipStatus() {
		return ClipStatus;
	}

	public void setClipStatus(String clipStatus) {
		ClipStatus = clipStatus;
	}

	public String getClipURL() {
		return ClipURL;
	}

	public void setClipURL(String clipURL) {
		ClipURL = clipURL;
	}

	public String ClipURL;
	
	@Override
	public int describeContents() {

		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ClipType);
		dest.writeString(EventDT);
		dest.writeString(ID);
		dest.writeString(Title);
		dest.writeString(Snippet);
	}
	
	/**
	 * The parcel framework calls createFromParcel; newArray only makes an array of the given size
	 * filled with nulls.
	 */
	public static final Creator<ClipDTO> CREATOR = new Creator<ClipDTO>() {
		
		@Override
		public ClipDTO[] newArray(int size) {
			return new ClipDTO[size];
		}
		
		@Override
		public ClipDTO createFromParcel(Parcel source) {
			return new ClipDTO(source);
		}
	};
}
