/*
 * Holds one reported vehicle position and its status, and lets ksoap2 read and fill it as a SOAP
 * complex type through KvmSerializable. getProperty, getPropertyInfo and setProperty share one
 * numbering from 0 to 16, so a field's index must agree across all three or values land in the
 * wrong field. setProperty turns each incoming object into the field's type by parsing its string
 * form. The map-display fields, icon numbers, index and the GMT time pair are set only through
 * plain setters or direct access, and recordDate only through setDate.
 */
package insight.streeteagle.m.objects;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class VehicleHistory implements KvmSerializable {

    public String requestStatus;
    public String vehicleID, DirectionTxt, address, State, discreteLabel1, discreteLabel2, discreteLabel3;
    /**
     * Only setDate writes this and only getDate reads it; none of the index-based methods touch
     * it.
     */
    private Date recordDate;
    public Date reportDateTime, reportGMTDateTime, dateTOA;
    public Date gmtTime, gmtTime2;
    public double latitude, longitude, distance, mileage;
    public int speed, heading, discrete1, discrete2, IconNumber, direction, Index, DefaultIconNumber;
    /**
     * Null after the no-argument constructor but an empty string after the full constructor.
     */
    private String snippet;
    /**
     * This field, markerTitle and newPos are outside the SOAP property table and hold whatever
     * their setters last stored, null until then.
     */
    private String markerSnippet;
    private String markerTitle;
    private LatLng newPos;

    public void setNewPos(LatLng pos) {
        newPos = pos;
    }
    public LatLng getNewPos() {
        return newPos;
    }
    public void setMarkerSnippet(String snippet) {
        markerSnippet = snippet;
    }
    public String getMarkerSnippet() {return markerSnippet;}

    public void setMarkerTitle(String title) {
        markerTitle = title;
    }
    public String getMarkerTitle() {return markerTitle;}

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Used when the object starts empty and setProperty fills it, so every reference field,
     * snippet included, starts null and every number starts at zero.
     */
    public VehicleHistory() {
    }

    /**
     * Takes the 17 SOAP fields in the same order as their property indexes and sets snippet to an
     * empty string; marker fields, icon numbers, index, GMT times and recordDate keep their
     * defaults.
     */
    public VehicleHistory(String requestStatus,
                          String vehicleID,
                          double latitude,
                          double longitude,
                          int speed,
                          int heading,
                          int direction,
                          String strDirection,
                          int discrete1,
                          int discrete2,
                          double distance,
                          String address,
                          Date reportDateTime,
                          Date reportGMTDateTime,
                          double mileage,
                          String State,
                          Date dateTOA) {
        this.requestStatus = requestStatus;
        this.vehicleID = vehicleID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.heading = heading;
        this.direction = direction;
        // strDirection is stored under DirectionTxt, the name reported for index 7.
        this.DirectionTxt = strDirection;
        this.discrete1 = discrete1;
        this.discrete2 = discrete2;
        this.distance = distance;
        this.address = address;
        this.reportDateTime = reportDateTime;
        this.reportGMTDateTime = reportGMTDateTime;
        this.mileage = mileage;
        this.State = State;
        this.dateTOA = dateTOA;
        this.snippet = "";
    }

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return requestStatus;
            case 1:
                return vehicleID;
            case 2:
                return latitude;
            case 3:
                return longitude;
            case 4:
                return speed;
            case 5:
                return heading;
            case 6:
                return direction;
            case 7:
                return DirectionTxt;
            case 8:
                return discrete1;
            case 9:
                return discrete2;
            case 10:
                return distance;
            case 11:
                return address;
            case 12:
                return reportDateTime;
            case 13:
                return reportGMTDateTime;
            case 14:
                return mileage;
            case 15:
                return State;
            case 16:
                return dateTOA;
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return 20;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "requestStatus";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "vehicleID";
                break;
            case 2:
                info.type = Double.class;
                info.name = "latitude";
                break;
            case 3:
                info.type = Double.class;
                info.name = "longitude";
                break;
            case 4:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "speed";
                break;
            case 5:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "heading";
                break;
            case 6:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "direction";
                break;
            case 7:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "DirectionTxt";
                break;
            case 8:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "discrete1";
                break;
            case 9:
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "discrete2";
                break;
            case 10:
                info.type = Double.class;
                info.name = "distance";
                break;
            case 11:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "address";
                break;
            case 12:
                info.type = Date.class;
                info.name = "reportDateTime";
                break;
            case 13:
                info.type = Date.class;
                info.name = "reportGMTDateTime";
                break;
            case 14:
                info.type = Double.class;
                info.name = "mileage";
                break;
            case 15:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "State";
                break;
            case 16:
                info.type = Date.class;
                info.name = "dateTOA";
                break;
        }

    }

    @Override
    public void setProperty(int index, Object obj) {
        // A new formatter per call means no SimpleDateFormat instance, which keeps mutable parse
        // state, is shared; it reads the text in the device's default time zone, reportGMTDateTime
        // included.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Every value goes through obj.toString(), so a null obj throws NullPointerException, and
        // numeric text that fails to parse throws NumberFormatException out of this method.
        switch (index) {
            case 0:
                this.requestStatus = obj.toString();
                break;
            case 1:
                this.vehicleID = obj.toString();
                break;
            case 2:
                this.latitude = Double.parseDouble(obj.toString());
                break;
            case 3:
                this.longitude = Double.parseDouble(obj.toString());
                break;
            case 4:
                this.speed = Integer.parseInt(obj.toString());
                break;
            case 5:
                this.heading = Integer.parseInt(obj.toString());
                break;
            case 6:
                this.direction = Integer.parseInt(obj.toString());
                break;
            case 7:
                this.DirectionTxt = obj.toString();
                break;
            case 8:
                this.discrete1 = Integer.parseInt(obj.toString());
                break;
            case 9:
                this.discrete2 = Integer.parseInt(obj.toString());
                break;
            case 10:
                this.distance = Double.parseDouble(obj.toString());
                break;
            case 11:
                this.address = obj.toString();
                break;
            case 12:
                try {
                    // Replacing each T turns an ISO-style yyyy-MM-ddTHH:mm:ss value into the
                    // formatter's space-separated pattern; parse reads only the leading match, so
                    // a trailing fraction or zone suffix is ignored. On ParseException the trace
                    // is printed and the field keeps its previous value.
                    this.reportDateTime = format.parse(obj.toString().replace("T", " "));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    // Converted the same way as index 12, as is dateTOA at index 16.
                    this.reportGMTDateTime = format.parse(obj.toString().replace("T", " "));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                this.mileage = Double.parseDouble(obj.toString());
                break;
            case 15:
                this.State = obj.toString();
                break;
            case 16:
                try {
                    this.dateTOA = format.parse(obj.toString().replace("T", " "));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Uses the same pattern, but with no T replacement here; on failure recordDate becomes null
     * instead of keeping the old value, unlike the date fields in setProperty.
     */
    public void setDate(String recordDate) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            this.recordDate = format.parse(recordDate);
        } catch (ParseException e) {
            e.printStackTrace();
            this.recordDate = null;
        }
    }

    public Date getDate() {
        return recordDate;
    }

    /**
     * Icon number, default icon number and index are stored only for callers; nothing in this
     * class reads or derives them.
     */
    public int getIconNumber() {
        return IconNumber;
    }

    public void setIconNumber(int iconNumber) {
        IconNumber = iconNumber;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public int getDefaultIconNumber() {
        return DefaultIconNumber;
    }

    public void setDefaultIconNumber(int defaultIconNumber) {
        DefaultIconNumber = defaultIconNumber;
    }

    /**
     * gmtTime and gmtTime2 are not in the SOAP table, so only these accessors or direct field
     * access set them.
     */
    public Date getGmtTime() {
        return gmtTime;
    }

    public void setGmtTime(Date gmtTime) {
        this.gmtTime = gmtTime;
    }

	public Date getGmtTime2() {
		return gmtTime2;
	}

	public void setGmtTime2(Date gmtTime2) {
		this.gmtTime2 = gmtTime2;
	}

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

}
