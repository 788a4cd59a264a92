/*
 * Carries one live route: vehicle, worker, completed and total stop counts as text, a GMT time,
 * id, title, snippet and the list of JobObject stops. As a Parcelable it writes the stop list
 * first with writeTypedList, then eight strings. The Parcel constructor reads them back in the
 * same order and uses JobObject.CREATOR for each stop.
 */
package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LiveRouteDTO implements Parcelable{

	private String Vehicle;
	private String Worker;
	private String Completed;
	private String TotalStops;
	private String GmtTime;
	private String ID;
	private String Title;
	private String Snippet;
	private ArrayList<JobObject> Job_list;
	
	public String getVehicle() {
		return Vehicle;
	}
	public void setVehicle(String vehicle) {
		Vehicle = vehicle;
	}
	public String getWorker() {
		return Worker;
	}
	public void setWorker(String worker) {
		Worker = worker;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes to it show up here.
	 */
	public ArrayList<JobObject> getJob_list() {
		return Job_list;
	}
	public void setJob_list(ArrayList<JobObject> job_list) {
		Job_list = job_list;
	}
	public String getCompleted() {
		return Completed;
	}
	public void setCompleted(String completed) {
		Completed = completed;
	}
	public String getTotalStops() {
		return TotalStops;
	}
	public void setTotalStops(String totalStops) {
		TotalStops = totalStops;
	}
	public String getGmtTime() {
		return GmtTime;
	}
	public void setGmtTime(String gmtTime) {
		GmtTime = gmtTime;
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
	
	public LiveRouteDTO(Parcel in) {
		// The list must be read first because writeToParcel writes it first. A null list written
		// with writeTypedList comes back as null, not as an empty list.
		Job_list = in.createTypedArrayList(JobObject.CREATOR);
		Completed = in.readString();
		Vehicle = in.readString();
		Worker = in.readString();
		TotalStops = in.readString();
		GmtTime = in.readString();
		ID = in.readString();
		Title = in.readString();
		Snippet = in.readString();
	    
	}

	public static final Creator<LiveRouteDTO> CREATOR = new Creator<LiveRouteDTO>() {
	    @Override
	    public LiveRouteDTO createFromParcel(Parcel in) {
	        return new LiveRouteDTO(in);
	    }

	    @Override
	    public LiveRouteDTO[] newArray(int size) {
	        return new LiveRouteDTO[size];
	    }
	};
		
	/**
	 * Leaves all fields null, including the stop list.
	 */
	public LiveRouteDTO() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(Job_list);
		dest.writeString(Completed);
		dest.writeString(Vehicle);
		dest.writeString(Worker);
		dest.writeString(TotalStops);
		dest.writeString(GmtTime);
		dest.writeString(ID);
		dest.writeString(Title);
		dest.writeString(Snippet);
	}
}
