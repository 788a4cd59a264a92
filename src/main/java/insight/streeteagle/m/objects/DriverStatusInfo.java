/*
 * Maps a driver status record (integer id, driver id, status text, GMT time and job id) to ksoap2
 * properties 0 to 4, so it can be sent to or read from a SOAP service. getPropertyCount,
 * getPropertyInfo, getProperty and setProperty must agree on that index order. Incoming time text
 * is parsed as GMT into a Date.
 */
package insight.streeteagle.m.objects;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class DriverStatusInfo implements KvmSerializable {
	
	public int insightID;	
	
	public String driverID;
	
	public String driverStatus;
	
	public Date gmtTime;
	
	public String jobID;
	
	public DriverStatusInfo() {}
	
	public DriverStatusInfo(int insightID, String driverID, String driverStatus,
			Date gmtTime, String jobID) 
	{
		this.insightID = insightID;
		this.driverID = driverID;
		this.driverStatus = driverStatus;
		this.gmtTime = gmtTime;
		this.jobID = jobID;
	}
	
	@Override
    public Object getProperty(int index) {
    	switch (index) {
    	case 0 :
    		return insightID;
    	case 1 :
    		return driverID;
    	case 2 :
			return driverStatus;
    	case 3 :
			return gmtTime;
    	case 4 :
			return jobID;
    	}
    	// Indexes beyond 4 give null.
    	return null;
    }
    
    @Override
    public int getPropertyCount() {
        return 5;
    }
    
    @SuppressWarnings("rawtypes")
    @Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		switch (index) {
		case 0 :
    		info.type = PropertyInfo.INTEGER_CLASS;
    		info.name = "insightID";
        	break;
		case 1 :
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "driverID";
        	break;
		case 2 :
			info.type = PropertyInfo.STRING_CLASS;
    		info.name = "driverStatus";
    		break;
		case 3 :
			info.type = Date.class;
    		info.name = "gmtTime";
    		break;
		case 4 :
	    	info.type = PropertyInfo.STRING_CLASS;
			info.name = "jobID";
			break;
		}
	}
    
    @Override
	public void setProperty(int index, Object value) {
    	// The text is GMT, so the format reads it in GMT.
    	DateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
    	sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    	switch (index) {
    	case 0 :
    		// Throws NumberFormatException unless the text is a plain integer; a null value throws
    		// NullPointerException in every branch, because each one calls toString.
    		insightID = Integer.parseInt(value.toString());
        	break;	
    	case 1 :
    		driverID = value.toString();
    		break;
    	case 2 :
			driverStatus = value.toString();	
			break;
    	case 3 :
			try {
				// Text with a T between date and time, as in yyyy-MM-ddTHH:mm:ss, becomes the
				// yyyy-MM-dd HH:mm:ss form the pattern expects. replace changes every T, and parse
				// ignores any text after the seconds.
				String strGMTDate = value.toString().replace("T", " ");
				gmtTime = sdfGMT.parse(strGMTDate);
			} catch (ParseException e) {
				// TODO Improve error handling
				e.printStackTrace();
			}
			break;
    	case 4 :
			jobID = value.toString();
    		break;
    	}
    }
}
