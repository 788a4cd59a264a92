package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable form of one report. The parcel is a plain sequence of strings, so the write order and
 * the read order are the whole format.
 */
public class ReportDto implements Parcelable {
    
    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ReportDto> CREATOR = new Parcelable.Creator<ReportDto>() {
        @Override public ReportDto createFromParcel(Parcel source) {
            return new ReportDto(source);
        }
        @Override public ReportDto[] newArray(int size) {
            return new ReportDto[size];
        }
    };

	public String Type;
	public String Category;
	public String Vehicles;
	public String Workers;
	public String Scanned;
	public String Pulsed;
	public String ID;
	public String Title;
	public String Snippet;
	
	
	/**
	 * Fields are read in exactly the order writeToParcel writes them. Reordering either side
	 * silently shifts every later value into the wrong field. This is the only constructor.
	 */
	protected ReportDto(Parcel in) {
        this.Type = in.readString();
        this.Category = in.readString();
        this.Vehicles = in.readString();
        this.Workers = in.readString();
        this.Scanned = in.readString();
        this.Pulsed = in.readString();
        this.ID = in.readString();
        this.Title = in.readString();
        this.Snippet = in.readString();
    }
	
	/**
	 * @return the type
	 */
	public String getType() {
		return Type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		Type = type;
	}
	/**
	 * @return the category
	 */
	public String getCategory() {
		return Category;
	}
	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		Category = category;
	}
	/**
	 * @return the vehicles
	 */
	public String getVehicles() {
		return Vehicles;
	}
	/**
	 * @param vehicles the vehicles to set
	 */
	public void setVehicles(String vehicles) {
		Vehicles = vehicles;
	}
	/**
	 * @return the workers
	 */
	public String getWorkers() {
		return Workers;
	}
	/**
	 * @param workers the workers to set
	 */
	public void setWorkers(String workers) {
		Workers = workers;
	}
	/**
	 * @return the scanned
	 */
	public String getScanned() {
		return Scanned;
	}
	/**
	 * @param scanned the scanned to set
	 */
	public void setScanned(String scanned) {
		Scanned = scanned;
	}
	/**
	 * @return the pulsed
	 */
	public String getPulsed() {
		return Pulsed;
	}
	/**
	 * @param pulsed the pulsed to set
	 */
	public void setPulsed(String pulsed) {
		Pulsed = pulsed;
	}
	/**
	 * @return the iD
	 */
	public String getID() {
		return ID;
	}
	/**
	 * @param iD the iD to set
	 */
	public void setID(String iD) {
		ID = iD;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}
	/**
	 * @return the snippet
	 */
	public String getSnippet() {
		return Snippet;
	}
	/**
	 * @param snippet the snippet to set
	 */
	public void setSnippet(String snippet) {
		Snippet = snippet;
	}
	

		/**
		 * Zero because only strings are written and there are no file descriptors.
		 */
		@Override
	    public int describeContents() {
	        return 0;
	    }

	    @Override
		public void writeToParcel(Parcel dest, int flags) {
			// A null field is written as null and read back as null. Any new field must be added
			// at the same position in the Parcel constructor.
			dest.writeString(Type);
			dest.writeString(Category);
            dest.writeString(Vehicles);
            dest.writeString(Workers);
            dest.writeString(Scanned);
            dest.writeString(Pulsed);
            dest.writeString(ID);
            dest.writeString(Title);
            dest.writeString(Snippet);
	    }
}
