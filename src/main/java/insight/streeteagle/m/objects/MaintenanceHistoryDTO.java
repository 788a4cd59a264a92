/*
 * Small Android Parcelable for one maintenance history entry holding an index, snippet text and a
 * time string, with getter and setter pairs. The three strings travel through a Parcel in the same
 * order in both directions, and CREATOR rebuilds entries from that data.
 */
package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class MaintenanceHistoryDTO implements Parcelable {
    private String Indx;
    private String Snippet;
    private String GmtTime;

    /**
     * The only constructor, so outside this package and its subclasses new objects come from
     * CREATOR; it must read in writeToParcel's order.
     */
    protected MaintenanceHistoryDTO(Parcel in) {
        Indx = in.readString();
        Snippet = in.readString();
        GmtTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Indx, Snippet, GmtTime: the order the Parcel constructor reads them back.
        dest.writeString(Indx);
        dest.writeString(Snippet);
        dest.writeString(GmtTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIndx() {
        return Indx;
    }

    public void setIndx(String indx) {
        Indx = indx;
    }

    public String getSnippet() {
        return Snippet;
    }

    public void setSnippet(String snippet) {
        Snippet = snippet;
    }

    public String getGmtTime() {
        return GmtTime;
    }

    public void setGmtTime(String gmtTime) {
        GmtTime = gmtTime;
    }

    public static final Parcelable.Creator<MaintenanceHistoryDTO> CREATOR = new Parcelable.Creator<MaintenanceHistoryDTO>() {
        @Override
        public MaintenanceHistoryDTO createFromParcel(Parcel in) {
            return new MaintenanceHistoryDTO(in);
        }

        @Override
        public MaintenanceHistoryDTO[] newArray(int size) {
            return new MaintenanceHistoryDTO[size];
        }
    };
}
