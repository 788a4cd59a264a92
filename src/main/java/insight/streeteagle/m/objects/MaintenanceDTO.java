/*
 * Plain value holder for one maintenance record: text fields, odometer and engine readings,
 * work-order details, three counters and a latest flag, all read and written through getter and
 * setter pairs. It is an Android Parcelable, but the Parcel path carries only ID, Title, Snippet,
 * UnitType, InsightID, Status and GmtTime. An object rebuilt by CREATOR therefore has every other
 * field at its Java default: null strings, zero counts and isLatest false.
 */
package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class MaintenanceDTO implements Parcelable {
    /**
     * ID through GmtTime are the seven fields that writeToParcel sends and the Parcel constructor
     * restores.
     */
    private String ID;
    private String Title;
    private String Snippet;
    private String UnitType;
    private String InsightID;
    private String Status;
    private String GmtTime;

    /**
     * From Name down, fields live only in memory; they are not in the Parcel sequence and come
     * back null, 0 or false after unparceling.
     */
    private String Name;
    private String IsDTC;
    private String CurrentODO;
    private String CurrentEOT;
    private String workOder;
    private String serviceCost;
    private String additionalInfo;
    private String technician;
    private int countTotal;
    private int countDue;
    private int countWarn;
    /**
     * Starts false on both constructors, since the Parcel path never sets it.
     */
    private boolean isLatest = false;

    public String getIsDTC() {
        return IsDTC;
    }

    public void setIsDTC(String isDTC) {
        IsDTC = isDTC;
    }

    public String getCurrentODO() {
        return CurrentODO;
    }

    public void setCurrentODO(String currentODO) {
        CurrentODO = currentODO;
    }

    public String getCurrentEOT() {
        return CurrentEOT;
    }

    public void setCurrentEOT(String currentEOT) {
        CurrentEOT = currentEOT;
    }

    /**
     * Used when the caller fills the object through setters; every field starts null, 0 or false.
     */
    public MaintenanceDTO() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them; a Parcel holds no field names,
     * so swapping two lines here or there silently puts Title into ID and so on.
     */
    public MaintenanceDTO(Parcel in) {
        ID = in.readString();
        Title = in.readString();
        Snippet = in.readString();
        UnitType = in.readString();
        InsightID = in.readString();
        Status = in.readString();
        GmtTime = in.readString();
    }

    public boolean isLatest() {
        return isLatest;
    }

    public void setLatest(boolean latest) {
        isLatest = latest;
    }

    public String getTechnician() {
        return technician;
    }

    public void setTechnician(String technician) {
        this.technician = technician;
    }

    public String getWorkOder() {
        return workOder;
    }

    public void setWorkOder(String workOder) {
        this.workOder = workOder;
    }

    public String getServiceCost() {
        return serviceCost;
    }

    public void setServiceCost(String serviceCost) {
        this.serviceCost = serviceCost;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getCountTotal() {
        return countTotal;
    }

    public void setCountTotal(int countTotal) {
        this.countTotal = countTotal;
    }

    public int getCountWarn() {
        return countWarn;
    }

    public void setCountWarn(int countWarn) {
        this.countWarn = countWarn;
    }

    public int getCountDue() {
        return countDue;
    }

    public void setCountDue(int countDue) {
        this.countDue = countDue;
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

    public void setID(String ID) {
        this.ID = ID;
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

    public String getUnitType() {
        return UnitType;
    }

    public void setUnitType(String unitType) {
        UnitType = unitType;
    }

    public String getInsightID() {
        return InsightID;
    }

    public void setInsightID(String insightID) {
        InsightID = insightID;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }


    @Override
    public int describeContents() {
        // Zero tells Android the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sequence must stay identical to the Parcel constructor; adding a field means appending
        // it in both places at the same position.
        dest.writeString(ID);
        dest.writeString(Title);
        dest.writeString(Snippet);
        dest.writeString(UnitType);
        dest.writeString(InsightID);
        dest.writeString(Status);
        dest.writeString(GmtTime);
    }

    /**
     * Android looks up a public static field with exactly this name when it rebuilds the object
     * from a Parcel.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MaintenanceDTO> CREATOR = new Parcelable.Creator<MaintenanceDTO>() {
        @Override
        public MaintenanceDTO createFromParcel(Parcel in) {
            return new MaintenanceDTO(in);
        }

        @Override
        public MaintenanceDTO[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null.
            return new MaintenanceDTO[size];
        }
    };
}
