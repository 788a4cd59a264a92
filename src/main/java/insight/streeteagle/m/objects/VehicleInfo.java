/*
 * Holds the current state of one tracked vehicle, meaning identity, position, speed, driver,
 * groups and address, together with values a map display stores on it such as marker status,
 * marker position and marker snippet. Beyond the constructor's defaults it has only paired getters
 * and setters, so any consistency between fields is up to callers.
 */
package insight.streeteagle.m.objects;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.HashMap;

public class VehicleInfo {
    private long insightID;
    private String vehicleName;
    private long vehicleID;
    private double latitude;
    private double longitude;
    /**
     * Speed is a double here, unlike the int speed in VehicleHistory.
     */
    private double speed;
    private Date gmtTime;
    private String direction;
    private String vehicleStatus;
    private String address;
    private Date addressDate;
    private long driverID;
    private String driverName;
    private String driverStatus;
    /**
     * Both group arrays are stored and returned as the caller's own references with no copy, so
     * later changes to either array show through, and nothing here keeps their lengths equal.
     */
    private long[] groupID;
    private String[] groupName;
    private String snippet;
    /**
     * Stored and returned by reference like the group arrays, and null until setDataDictionary is
     * called.
     */
    private HashMap<String, String> dataDictionary;
    private String markerStatus;
    private LatLng markerPos;
    private String markerSnippet;
    private long unitMaxTime;

    /**
     * Defaults to false and changes only through setIsUpdating.
     */
    private boolean isUpdating;
    /**
     * IDs start at -1 and the name, direction, driver status, address and driver name fields start
     * as empty strings; vehicleStatus, snippet, times, arrays, dictionary and marker fields stay
     * null and unitMaxTime starts at 0.
     */
    public VehicleInfo() {
        insightID = -1;
        vehicleName = "";
        vehicleID = -1;
        latitude = 0;
        longitude = 0;
        speed = 0;
        direction = "";
        driverStatus = "";
        address = "";
        driverID = -1;
        driverName = "";
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setDataDictionary(HashMap<String, String> dictionary) {
        dataDictionary = dictionary;
    }

    public HashMap<String, String> getDataDictionary() {
        return dataDictionary;
    }

    public void setInsightID(long id) {insightID = id;}
    public long getInsightID() {return insightID;}

    public void setVehicleName(String name) {vehicleName = name;}
    public String getVehicleName() {return vehicleName;}

    public void setVehicleID(long id) {vehicleID = id;}
    public long getVehicleID() {return  vehicleID;}

    public void setLatitude(double latitude) {this.latitude = latitude;}
    public double getLatitude() {return  latitude;}

    public void setLongitude(double longitude) {this.longitude = longitude;}
    public double getLongitude() {return  longitude;}

    public void setGmtTime(Date time) {gmtTime = time;}
    public Date getGmtTime() {return gmtTime;}

    public void setSpeed(double speed) {this.speed = speed;}
    public double getSpeed() {return  speed;}

    public void setDirection(String direction) {this.direction = direction;}
    public String getDirection() {return direction;}

    public void setVehicleStatus(String status) {this.vehicleStatus = status;}
    public String getVehicleStatus() {return vehicleStatus;}

    public void setAddress(String address) {this.address = address;}
    public String getAddress() {return address;}

    public void setAddressDate(Date addressDate) {this.addressDate = addressDate;}
    public Date getAddressDate() {return addressDate;}

    public void setDriverID(long id) {this.driverID = id;}
    public long getDriverID() {return driverID;}

    public void setDriverName(String name) {this.driverName = name;}
    public String getDriverName() {return driverName;}

    public void setDriverStatus(String status) {this.driverStatus = status;}
    public String getDriverStatus() {return driverStatus;}

    public void setGroupID(long[] groupIDs) {groupID = groupIDs;}
    public long[] getGroupID() {return groupID;}

    public void setGroupName(String[] groupNames) {groupName = groupNames;}
    public String[] getGroupName() {return groupName;}

    public void setMarkerStatus(String markerStatus) {this.markerStatus = markerStatus;}
    public String getMarkerStatus() {return markerStatus;}

    public void setMarkerPos(LatLng pos) {markerPos = pos;}
    public LatLng getMarkerPos() {return markerPos;}

    public void setMarkerSnippet(String snippet) {markerSnippet = snippet;}
    public String getMarkerSnippet() {return markerSnippet;}

    public void setIsUpdating(boolean isUpdating) {this.isUpdating = isUpdating;}
    public boolean getIsUpdating() {return  isUpdating;}

    public void setUnitMaxTime(long max) {this.unitMaxTime = max;}
    public long getUnitMaxTime() {return unitMaxTime;}
}
