/*
 * Holds a latitude, longitude and address text. The no-argument constructor starts at 0,0 with an
 * empty address; the four-argument constructor copies the latitude, longitude and address it is
 * given.
 */
package insight.streeteagle.m.objects;

import android.location.Address;

/*
 * DTO to pass location info
 */
public class LocationInfo 
{
	   public double latitude;
	   public double longitude;
	   public String address;
	   
	   public LocationInfo() 
	    {
	    	latitude = 0;
	    	longitude = 0;
	    	address = "";
	    }
	    
	    public LocationInfo(double latitude, double longitude, String address, Address addressObject)
	    {
	    	this.latitude = latitude;
	    	this.longitude = longitude;
	    	this.address = address;
	    }
}
