/*
 * Holds the settings of one alert as plain values: its name, type and description, the vehicle and
 * workers, contact details, and flags and thresholds for security, speed, motion, towing, driver
 * security, low battery and the gf area fields. Each getter returns its field and each setter
 * overwrites it with no check or conversion, so ranges and consistency between related values are
 * left to callers. Implementing Serializable lets Java serialization write and read the whole
 * object, including the private fields declared below the accessors, since every field is a
 * primitive or a String.
 */
package insight.streeteagle.m.objects;

import java.io.Serializable;

public class SEAlertsDTO implements Serializable{
	
	/**
	 * These fields and the ones at the end of the class all form the serialized state; the strings
	 * stay null until set.
	 */
	private String description;
	private String workers;
	private String type;
	private String alertName;
	/**
	 * Nothing in this class assigns or reads it except its accessors.
	 */
	private int index;
	/**
	 * Starts false explicitly and changes only through setAlertModify.
	 */
	private boolean isAlertModify =false;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getWorkers() {
		return workers;
	}
	public void setWorkers(String workers) {
		this.workers = workers;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAlertName() {
		return alertName;
	}
	public void setAlertName(String alertName) {
		this.alertName = alertName;
	}
	/**
	 * The accessors from here on use fields declared at the bottom of the class, which Java allows
	 * regardless of order.
	 */
	public String getEmailContacts() {
		return emailContacts;
	}
	public void setEmailContacts(String emailContacts) {
		this.emailContacts = emailContacts;
	}
	public String getVehicleStr() {
		return vehicleStr;
	}
	public void setVehicleStr(String vehicleStr) {
		this.vehicleStr = vehicleStr;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getVehicleName() {
		return vehicleName;
	}
	public void setVehicleName(String vehicleName) {
		this.vehicleName = vehicleName;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getInsightID() {
		return insightID;
	}
	public void setInsightID(int insightID) {
		this.insightID = insightID;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getTextNumber() {
		return textNumber;
	}
	public void setTextNumber(String textNumber) {
		this.textNumber = textNumber;
	}
	public String getTextNetwork() {
		return textNetwork;
	}
	public void setTextNetwork(String textNetwork) {
		this.textNetwork = textNetwork;
	}
	public boolean isVehicleSecurityAllowed() {
		return vehicleSecurityAllowed;
	}
	public void setVehicleSecurityAllowed(boolean vehicleSecurityAllowed) {
		this.vehicleSecurityAllowed = vehicleSecurityAllowed;
	}
	public boolean isVehicleSecurityAlert() {
		return vehicleSecurityAlert;
	}
	public void setVehicleSecurityAlert(boolean vehicleSecurityAlert) {
		this.vehicleSecurityAlert = vehicleSecurityAlert;
	}
	public boolean isSpeedEnabled() {
		return speedEnabled;
	}
	public void setSpeedEnabled(boolean speedEnabled) {
		this.speedEnabled = speedEnabled;
	}
	public boolean isSpeedAlert() {
		return speedAlert;
	}
	public void setSpeedAlert(boolean speedAlert) {
		this.speedAlert = speedAlert;
	}
	/**
	 * Kept as an int, so it cannot hold a fractional value, unlike lowBatteryThreshold, which is a
	 * double.
	 */
	public int getSpeedAlertThreshold() {
		return speedAlertThreshold;
	}
	public void setSpeedAlertThreshold(int speedAlertThreshold) {
		this.speedAlertThreshold = speedAlertThreshold;
	}
	public boolean isMotionAllowed() {
		return motionAllowed;
	}
	public void setMotionAllowed(boolean motionAllowed) {
		this.motionAllowed = motionAllowed;
	}
	public boolean isMotionAlert() {
		return motionAlert;
	}
	public void setMotionAlert(boolean motionAlert) {
		this.motionAlert = motionAlert;
	}
	public boolean isTowAllowed() {
		return towAllowed;
	}
	public void setTowAllowed(boolean towAllowed) {
		this.towAllowed = towAllowed;
	}
	public boolean isTowAlert() {
		return towAlert;
	}
	public void setTowAlert(boolean towAlert) {
		this.towAlert = towAlert;
	}
	public boolean isDriverSecurityAllowed() {
		return driverSecurityAllowed;
	}
	public void setDriverSecurityAllowed(boolean driverSecurityAllowed) {
		this.driverSecurityAllowed = driverSecurityAllowed;
	}
	public boolean isDriverSecurityAlert() {
		return driverSecurityAlert;
	}
	public void setDriverSecurityAlert(boolean driverSecurityAlert) {
		this.driverSecurityAlert = driverSecurityAlert;
	}
	public boolean isLowBatteryAllowed() {
		return lowBatteryAllowed;
	}
	public void setLowBatteryAllowed(boolean lowBatteryAllowed) {
		this.lowBatteryAllowed = lowBatteryAllowed;
	}
	public boolean isLowBatteryAlert() {
		return lowBatteryAlert;
	}
	public void setLowBatteryAlert(boolean lowBatteryAlert) {
		this.lowBatteryAlert = lowBatteryAlert;
	}
	public double getLowBatteryThreshold() {
		return lowBatteryThreshold;
	}
	public void setLowBatteryThreshold(double lowBatteryThreshold) {
		this.lowBatteryThreshold = lowBatteryThreshold;
	}
	public boolean isGfEnabled() {
		return gfEnabled;
	}
	public void setGfEnabled(boolean gfEnabled) {
		this.gfEnabled = gfEnabled;
	}
	public boolean isGfAlert() {
		return gfAlert;
	}
	public void setGfAlert(boolean gfAlert) {
		this.gfAlert = gfAlert;
	}
	public double getGfLat() {
		return gfLat;
	}
	public void setGfLat(double gfLat) {
		this.gfLat = gfLat;
	}
	public double getGfLon() {
		return gfLon;
	}
	public void setGfLon(double gfLon) {
		this.gfLon = gfLon;
	}
	public String getGfAddress() {
		return gfAddress;
	}
	public void setGfAddress(String gfAddress) {
		this.gfAddress = gfAddress;
	}
	/**
	 * Accepts any double, including zero or a negative number; nothing here ties it to gfLat and
	 * gfLon.
	 */
	public double getGfRadius() {
		return gfRadius;
	}
	public void setGfRadius(double gfRadius) {
		this.gfRadius = gfRadius;
	}
	/**
	 * Stored as a raw int, with no constants or range check in this class.
	 */
	public int getGfEnterLeave() {
		return gfEnterLeave;
	}
	public void setGfEnterLeave(int gfEnterLeave) {
		this.gfEnterLeave = gfEnterLeave;
	}
	public boolean isGfShowLatLon() {
		return gfShowLatLon;
	}
	public void setGfShowLatLon(boolean gfShowLatLon) {
		this.gfShowLatLon = gfShowLatLon;
	}
	/**
	 * Bean-style naming maps this pair to a property called alertModify, not isAlertModify, which
	 * matters to tools that use reflection.
	 */
	public boolean isAlertModify() {
		return isAlertModify;
	}
	public void setAlertModify(boolean isAlertModify) {
		this.isAlertModify = isAlertModify;
	}
	/**
	 * Before any setter runs, the booleans are false, the numbers are 0 and the strings are null.
	 */
	private String emailContacts;
	private String vehicleStr;
	private String state;
	private String vehicleName;
	private String id;
	private int insightID;
	private String emailAddress;
	private String textNumber;
	private String textNetwork;
	/**
	 * Each Allowed or Enabled flag and its matching Alert flag are stored independently; setting
	 * one neither changes nor requires the other.
	 */
	private boolean vehicleSecurityAllowed;
	private boolean vehicleSecurityAlert;
	private boolean speedEnabled;
	private boolean speedAlert;
	private int speedAlertThreshold;
	private boolean motionAllowed;
	private boolean motionAlert;
	private boolean towAllowed;
	private boolean towAlert;
	private boolean driverSecurityAllowed;
	private boolean driverSecurityAlert;
	private boolean lowBatteryAllowed;
	private boolean lowBatteryAlert;
	private double lowBatteryThreshold;
	private boolean gfEnabled;
	private boolean gfAlert;
	private double gfLat;
	private double gfLon;
	private String gfAddress;
	private double gfRadius;
	private int gfEnterLeave;
	private boolean gfShowLatLon;
  
}
