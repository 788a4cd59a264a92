/*
 * Holds one tracked vehicle's map and list state (position, speed, driver, groups, marker data,
 * icon numbers and a block of status and event strings) as an Android Parcelable so it can be
 * passed between components. Most state is private behind getter and setter pairs, while the later
 * status fields are public and also reachable through accessors, so both paths touch the same
 * storage. The Parcel constructor and writeToParcel move the fields in one fixed sequence;
 * hasCamera, isTTU, gmtTime and dataDictionary are outside it, so after a round trip they hold
 * false or null.
 */
package insight.streeteagle.m.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.HashMap;

public class MapObjectVehicle implements Parcelable{

     // SET THE CAMERA FLAG TOGGLE
     public boolean hasCamera;
     // SET THE TTU FLAG TOGGLE
     public boolean isTTU;


    /**
     * Only the no-argument constructor keeps these initial values; the Parcel constructor
     * overwrites each of these fields with whatever was written.
     */
    private boolean isShowing = true;
    private boolean isListFiltered = false;
    private boolean isPlotMarker = true;
    /**
     * -1 is the starting insight ID before a real one is set.
     */
    private long   insightID = -1;
    private String vehicleName = "";
    /**
     * Position and speed are kept as strings, starting at "0.0", and the vehicle ID starts as the
     * string "-1".
     */
    private String vehicleID = "-1";
    private String latitude = "0.0";
    private String longitude = "0.0";
    /**
     * Not parcelled, so an unparceled copy always has a null gmtTime.
     */
    private Date   gmtTime;
    private String speed = "0.0";
    private String addressDate;
    private String driverID = "";
    private String driverName;
    private String driverStatus = "";
    /**
     * Group IDs and names are parallel arrays held by reference; the getters and setters hand out
     * and store the same array objects.
     */
    private long[] groupID;
    private String[] groupName;
    /**
     * Not parcelled, so an unparceled copy always has a null map.
     */
    private HashMap<String,String> dataDictionary;
    private String markerStatus;
    /**
     * Written as a nested Parcelable, so a null position is carried across as null.
     */
    private LatLng  markerPos;
    private String markerSnippet;
    private boolean isUpdating;
    private String unitMaxTime;


    private boolean isGroupIdMatched;

    private String currentIcon;
    private boolean isInactive;
     private String directionHeading;

    private String badVehicle;
     private String textToDisplay;
    private String markerID;
    /**
     * Boxed so that "no distance" can be null; the Parcel code writes a presence byte before the
     * value to keep that null.
     */
    private Double distanceFromObject;

    /**
     * Android looks up a public static field with exactly this name to rebuild vehicles from a
     * Parcel.
     */
    public static final Parcelable.Creator<MapObjectVehicle> CREATOR = new Parcelable.Creator<MapObjectVehicle>() {

        @SuppressWarnings("deprecation")
        @Override
        public MapObjectVehicle createFromParcel(Parcel source) {

            // Delegates to the Parcel constructor, which must consume the bytes in the same order
            // writeToParcel produced them.
            return new MapObjectVehicle(source);
        }

        @Override
        public MapObjectVehicle[] newArray(int size) {

            // Returns an array of the requested length whose slots are all null.
            return new MapObjectVehicle[size];
        }

    };

    /**
     * Leaves every field at its declared start value, for callers that fill the object through
     * setters.
     */
    public MapObjectVehicle()
      {

      }

      /**
       * Reads fields in the exact order writeToParcel writes them, since a Parcel holds no field
       * names; one extra or missing read shifts every later value. Fields declared further down
       * the class can be assigned here because Java field order does not limit use inside
       * constructors.
       */
      public MapObjectVehicle(Parcel source) {
          this.currentIcon = source.readString();
          // Booleans travel as one byte each: any nonzero byte reads as true, and writeToParcel
          // writes 1 for true and 0 for false.
          this.isShowing = source.readByte() != 0;
          this.isGroupIdMatched = source.readByte() != 0;
          this.isInactive = source.readByte() !=0;
          this.isListFiltered =source.readByte() !=0;
          this.badVehicle = source.readString();
          this.textToDisplay = source.readString();
          this.markerID = source.readString();
          this.isPlotMarker = source.readByte() !=0;
          // Presence byte for the nullable distance: for 12.5, writeToParcel wrote 1 then the
          // double 12.5, so this reads 12.5; for null it wrote only 0, so no double is read and
          // the next read is directionHeading.
          if(source.readByte() == 0) {
              distanceFromObject = null;
          } else {
              distanceFromObject = source.readDouble();
          }



          this.directionHeading = source.readString();

          // Read as a long to match writeLong; reading an int here would misalign the rest of the
          // stream.
          this.insightID = source.readLong();
          this.vehicleName = source.readString();
          this.vehicleID = source.readString();
          this.latitude = source.readString();
          this.longitude = source.readString();
          this.speed = source.readString();
          this.addressDate = source.readString();
          this.driverID = source.readString();
          this.driverName = source.readString();
          this.driverStatus = source.readString();
          // createLongArray and createStringArray rebuild new arrays from the length-prefixed
          // data, giving null back when null was written.
          this.groupID = source.createLongArray();
          this.groupName = source.createStringArray();
          this.markerStatus = source.readString();
          // The LatLng class loader lets Android find the class named in the stream when it
          // rebuilds the nested marker position.
          this.markerPos = source.readParcelable(LatLng.class.getClassLoader());
          this.markerSnippet = source.readString();
          this.isUpdating = source.readByte() != 0;
          this.unitMaxTime = source.readString();
          // From here the public status and event strings follow in their declaration order,
          // ending with the two icon ints.
          this.vID = source.readString();
          this.direction = source.readString();
          this.vehicleStatus = source.readString();
          this.address = source.readString();
          this.eventType = source.readString();
          this.eventDate = source.readString();
          this.eventStartGMT = source.readString();
          this.driverLastLoginDT = source.readString();
          this.driverEventDT = source.readString();
          this.lastScannedGMT = source.readString();
          this.lastDriverID = source.readString();
          this.lastAction = source.readString();
          this.lastNotes = source.readString();
          this.lastStatus = source.readString();
          this.lastStatuspublic = source.readString();
          this.vehicleIDpublic = source.readString();
          this.vIDpublic = source.readString();
          this.lastEvent = source.readString();
          this.lastUpdateGMT = source.readString();
          this.elogsUpdated = source.readString();
          this.elogsNextBreakGMT = source.readString();
          this.elogsLogsheetDate = source.readString();
          this.elogsInspectionDate = source.readString();
          this.addresspublic = source.readString();
          this.ID = source.readString();
          this.name = source.readString();
          this.groupString = source.readString();
          this.snippet = source.readString();
          // Icon numbers come last as ints, matching the final two writeInt calls.
          this.IconNumber = source.readInt();
          this.DefaultIconNumber = source.readInt();

      }


    public String getDirectionHeading() {
        return directionHeading;
    }

    public void setDirectionHeading(String directionHeading) {
        this.directionHeading = directionHeading;
    }

    public Double getDistanceFromObject() {
        return distanceFromObject;
    }

    public void setDistanceFromObject(Double distanceFromObject) {
        this.distanceFromObject = distanceFromObject;
    }

    /**
     * Returns the same shared static CREATOR instance.
     */
    public static Parcelable.Creator<MapObjectVehicle> getCREATOR() {
        return CREATOR;
    }


    /**
     * Reads the public hasCamera flag; since the field is not parcelled, an unparceled copy always
     * reports false.
     */
    public boolean isHasCamera() {
        return hasCamera;
    }

    /**
     * Same for isTTU, which is also outside the Parcel sequence.
     */
    public boolean isTTU() {
        return isTTU;
    }

    // SET THE NUMBER OF THE ICON TO BE DISPLAYED
    private int IconNumber;
    /**
     * Both icon numbers start at 0 and are parcelled as ints at the very end of the sequence.
     */
    private int DefaultIconNumber;

    public int getIconNumber() {
        return IconNumber;
    }
    public void setIconNumber(int iconNumber) {
        this.IconNumber = iconNumber;
    }

    public int getDefaultIconNumber() {
        return DefaultIconNumber;
    }
    public void setDefaultIconNumber(int iconNumber) {
        this.DefaultIconNumber = iconNumber;
    }

    public boolean isListFiltered() {
        return isListFiltered;
    }

    public void setListFiltered(boolean listFiltered) {
        isListFiltered = listFiltered;
    }

    public boolean isInactive() {
        return isInactive;
    }

    public void setInactive(boolean inactive) {
        isInactive = inactive;
    }

    /**
     * Works on the public lastStatus field declared with the other status strings below, so direct
     * field writes and this setter share one value.
     */
    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public boolean isGroupIdMatched() {
        return isGroupIdMatched;
    }

    public void setGroupIdMatched(boolean groupIdMatched) {
        isGroupIdMatched = groupIdMatched;
    }


    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public String getCurrentIcon() {
        return currentIcon;
    }

    public void setCurrentIcon(String currentIcon) {
        this.currentIcon = currentIcon;
    }

    public long getInsightID() {
        return insightID;
    }
    public void setInsightID(long insightID) {
        this.insightID = insightID;
    }
    public String getVehicleName() {
        return vehicleName;
    }
    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }
    public String getVehicleID() {
        return vehicleID;
    }
    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public Date getGmtTime() {
        return gmtTime;
    }
    public void setGmtTime(Date gmtTime) {
        this.gmtTime = gmtTime;
    }
    public String getSpeed() {
        return speed;
    }
    public void setSpeed(String speed) {
        this.speed = speed;
    }
    public String getAddressDate() {
        return addressDate;
    }
    public void setAddressDate(String addressDate) {
        this. addressDate = addressDate;
    }
    public String getDriverID() {
        return driverID;
    }
    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }
    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    public String getDriverStatus() {
        return driverStatus;
    }
    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }
    public long[] getGroupID() {
        return groupID;
    }
    public void setGroupID(long[] groupID) {
        this.groupID = groupID;
    }
    public String[] getGroupName() {
        return groupName;
    }
    public void setGroupName(String[] groupName) {
        this.groupName = groupName;
    }

    /**
     * Returns the map itself, so changes made by the caller show up in this object.
     */
    public HashMap<String, String> getDataDictionary() {
        return dataDictionary;
    }

    public void setDataDictionary(HashMap<String, String> dataDictionary) {
        this.dataDictionary = dataDictionary;
    }

    public String getMarkerStatus() {
        return markerStatus;
    }

    public void setMarkerStatus(String markerStatus) {
        this.markerStatus = markerStatus;
    }

    public LatLng getMarkerPos() {
        return markerPos;
    }

    public void setMarkerPos(LatLng markerPos) {
        this.markerPos = markerPos;
    }

    public String getMarkerSnippet() {
        return markerSnippet;
    }

    public void setMarkerSnippet(String markerSnippet) {
        this.markerSnippet = markerSnippet;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean updating) {
        isUpdating = updating;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the object carries no file descriptors.
        return 0;
    }

    public String getUnitMaxTime() {
        return unitMaxTime;
    }

    public void setUnitMaxTime(String unitMaxTime) {
        this.unitMaxTime = unitMaxTime;
    }
   // ADDITIONAL VALIDATION FIELDS
    public String vID;
    /**
     * These fields are public and also wrapped by getters and setters; all of them except none are
     * parcelled, in declaration order from vID to snippet.
     */
    public String vehicleStatus;
    /**
     * Only direction and address start as empty strings; the others here start null.
     */
    public String direction = "";
    public String address = "";
    public String eventType;
    public String eventDate;
    public String eventStartGMT;
    public String driverLastLoginDT;
    public String driverEventDT;
    public String lastScannedGMT;
    public String lastDriverID;
    public String lastAction;
    public String lastNotes;
    public String lastStatus;
    public String lastStatuspublic;
    public String vehicleIDpublic;
    public String vIDpublic;
    public String lastEvent;
    public String lastUpdateGMT;
    public String elogsUpdated;
    public String elogsNextBreakGMT;
    public String elogsLogsheetDate;
    public String elogsInspectionDate;
    public String addresspublic;
    public String ID;
    public String name;
    public String groupString;
    public String snippet;

    public String getvID() {
        return vID;
    }

    public void setvID(String vID) {
        this.vID = vID;
    }

    public String getLastUpdateGMT() {
        return lastUpdateGMT;
    }

    public void setLastUpdateGMT(String lastUpdateGMT) {
        this.lastUpdateGMT = lastUpdateGMT;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventStartGMT() {
        return eventStartGMT;
    }

    public void setEventStartGMT(String eventStartGMT) {
        this.eventStartGMT = eventStartGMT;
    }

    public String getDriverLastLoginDT() {
        return driverLastLoginDT;
    }

    public void setDriverLastLoginDT(String driverLastLoginDT) {
        this.driverLastLoginDT = driverLastLoginDT;
    }

    public String getLastScannedGMT() {
        return lastScannedGMT;
    }

    public void setLastScannedGMT(String lastScannedGMT) {
        this.lastScannedGMT = lastScannedGMT;
    }

    public String getLastDriverID() {
        return lastDriverID;
    }

    public void setLastDriverID(String lastDriverID) {
        this.lastDriverID = lastDriverID;
    }

    public String getLastAction() {
        return lastAction;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public String getLastNotes() {
        return lastNotes;
    }

    public void setLastNotes(String lastNotes) {
        this.lastNotes = lastNotes;
    }

    public String getLastStatuspublic() {
        return lastStatuspublic;
    }

    public void setLastStatuspublic(String lastStatuspublic) {
        this.lastStatuspublic = lastStatuspublic;
    }

    public String getVehicleIDpublic() {
        return vehicleIDpublic;
    }

    public void setVehicleIDpublic(String vehicleIDpublic) {
        this.vehicleIDpublic = vehicleIDpublic;
    }

    public String getvIDpublic() {
        return vIDpublic;
    }

    public void setvIDpublic(String vIDpublic) {
        this.vIDpublic = vIDpublic;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(String lastEvent) {
        this.lastEvent = lastEvent;
    }

    public String getAddresspublic() {
        return addresspublic;
    }

    public void setAddresspublic(String addresspublic) {
        this.addresspublic = addresspublic;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupString() {
        return groupString;
    }

    public void setGroupString(String groupString) {
        this.groupString = groupString;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getBadVehicle() {
        return badVehicle;
    }

    public void setBadVehicle(String badVehicle) {
        this.badVehicle = badVehicle;
    }

    public String getTextToDisplay() {
        return textToDisplay;
    }

    public void setTextToDisplay(String textToDisplay) {
        this.textToDisplay = textToDisplay;
    }

    public boolean isPlotMarker() {
        return isPlotMarker;
    }

    public void setPlotMarker(boolean plotMarker) {
        isPlotMarker = plotMarker;
    }

    public String getMarkerID() {
        return markerID;
    }

    public void setMarkerID(String markerID) {
        this.markerID = markerID;
    }




    public String getDriverEventDT() {
        return driverEventDT;
    }

    public void setDriverEventDT(String driverEventDT) {
        this.driverEventDT = driverEventDT;
    }

    public String getElogsUpdated() {
        return elogsUpdated;
    }
    public void setElogsUpdated(String elogsUpdated) {
        this.elogsUpdated = elogsUpdated;
    }

    public String getElogsNextBreakGMT() {
        return elogsNextBreakGMT;
    }
    public void setElogsNextBreakGMT(String elogsNextBreakGMT) {
        this.elogsNextBreakGMT = elogsNextBreakGMT;
    }
    public String getElogsLogsheetDate() {
        return elogsLogsheetDate;
    }

    public void setElogsLogsheetDate(String elogsLogsheetDate) {
        this.elogsLogsheetDate = elogsLogsheetDate;
    }

    public String getElogsInspectionDate() {
        return elogsInspectionDate;
    }

    public void setElogsInspectionDate(String elogsInspectionDate) {
        this.elogsInspectionDate = elogsInspectionDate;
    }

    /**
     * Writes fields in the one fixed order the Parcel constructor reads; adding a field means
     * inserting it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.currentIcon);
        // True becomes byte 1 and false byte 0, read back as nonzero versus zero.
        dest.writeByte(this.isShowing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGroupIdMatched ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isInactive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isListFiltered ? (byte) 1 : (byte) 0);
        dest.writeString(this.badVehicle);
        dest.writeString(this.textToDisplay);
        dest.writeString(this.markerID);
        dest.writeByte(this.isPlotMarker ? (byte) 1 : (byte) 0);
        // Writes 0 alone for null, or 1 followed by the double, so the reader knows whether a
        // double follows.
        if(distanceFromObject == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(distanceFromObject);
        }
        dest.writeString(this.directionHeading);
        // Written as a long, matching readLong in the constructor.
        dest.writeLong(this.insightID);
        dest.writeString(this.vehicleName);
        dest.writeString(this.vehicleID);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.speed);
        dest.writeString(this.addressDate);
        dest.writeString(this.driverID);
        dest.writeString(this.driverName);
        dest.writeString(this.driverStatus);
        // Arrays are written with their length first, which lets createLongArray and
        // createStringArray size the new arrays.
        dest.writeLongArray(this.groupID);
        dest.writeStringArray(this.groupName);
        dest.writeString(this.markerStatus);
        // Writes the position as a nested Parcelable, passing the caller's flags through.
        dest.writeParcelable(this.markerPos, flags);
        dest.writeString(this.markerSnippet);
        dest.writeByte(this.isUpdating ? (byte) 1 : (byte) 0);
        dest.writeString(this.unitMaxTime);
        dest.writeString(this.vID);
        dest.writeString(this.direction);
        dest.writeString(this.vehicleStatus);
        dest.writeString(this.address);
        dest.writeString(this.eventType);
        dest.writeString(this.eventDate);
        dest.writeString(this.eventStartGMT);
        dest.writeString(this.driverLastLoginDT);
        dest.writeString(this.driverEventDT);
        dest.writeString(this.lastScannedGMT);
        dest.writeString(this.lastDriverID);
        dest.writeString(this.lastAction);
        dest.writeString(this.lastNotes);
        dest.writeString(this.lastStatus);
        dest.writeString(this.lastStatuspublic);
        dest.writeString(this.vehicleIDpublic);
        dest.writeString(this.vIDpublic);
        dest.writeString(this.lastEvent);
        dest.writeString(this.lastUpdateGMT);
        dest.writeString(this.elogsUpdated);
        dest.writeString(this.elogsNextBreakGMT);
        dest.writeString(this.elogsLogsheetDate);
        dest.writeString(this.elogsInspectionDate);
        dest.writeString(this.addresspublic);
        dest.writeString(this.ID);
        dest.writeString(this.name);
        dest.writeString(this.groupString);
        dest.writeString(this.snippet);
        // The two icon ints close the stream, mirroring the constructor's last two reads.
        dest.writeInt(this.IconNumber);
        dest.writeInt(this.DefaultIconNumber);
    }


}
