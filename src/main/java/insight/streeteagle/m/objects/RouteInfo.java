/*
 * Carries one route's enabled flag, numeric ID, name, vehicle text and time-slot text, with a
 * get/set pair per field that stores or returns the value unchanged.
 */
package insight.streeteagle.m.objects;

public class RouteInfo {
	/**
	 * The fields are public, so callers may bypass the accessors. Until set, the flag is false,
	 * the ID is 0 and the strings are null.
	 */
	public boolean _routeEnabled;
	public long _routeID;
	public String _routeName;
	public String _routeVehicles;
	public String _timeSlotInfo;
	
	
	public void set_routeID(long routeID)
	{
		_routeID = routeID;
	}
	public long get_routeID()
	{
		return _routeID;
	}
	
	public void set_routeEnabled(boolean enabled)
	{
		_routeEnabled = enabled;
	}
	
	public boolean get_routeEnabled()
	{
		return _routeEnabled;
	}
	
	public void set_routeName(String routeName)
	{
		_routeName = routeName;
	}
	
	public String get_routeName()
	{
		return _routeName;
	}
	
	public void set_routeVehicles(String vehicles)
	{
		_routeVehicles = vehicles;
	}
	
	public String get_routeVehicles()
	{
		return _routeVehicles;
	}
	
	public void set_timeSlotInfo(String timeSlotInfo)
	{
		_timeSlotInfo = timeSlotInfo;
	}
	
	public String get_timeSlotInfo()
	{
		return _timeSlotInfo;
	}
}
