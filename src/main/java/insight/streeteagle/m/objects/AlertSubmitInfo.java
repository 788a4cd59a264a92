/*
 * Groups the settings for submitting an alert: geofence position, radius, address and enter/leave
 * choice, on/off flags for security, tow, motion, speed and low-battery alerts with their
 * thresholds, and text and email targets.
 */
package insight.streeteagle.m.objects;

public class AlertSubmitInfo {
	
	private String 	insightID;
	private String 	alertType;
	private double 	gfLat;
	private double 	gfLon;
	private double 	gfRadius;
	private String 	gfAddress;
	private boolean driverSecurityAlert;
	private boolean vehicleSecurityAlert;
	private boolean towAlert;
	private boolean motionAlert;
	private 	int   speedThreshold;
	private boolean speedAlert;
	private double 	lowBatteryThreshold;
	private boolean lowBatteryAlert;
	private int 	gfEnterLeave;
	private int 	gfShowLatLon;
	private boolean gfAlert;
	private String 	textNumber;
	private String  textNetwork;
	private String 	emailAddress;

}
