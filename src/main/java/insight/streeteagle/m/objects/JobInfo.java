/*
 * Maps one job message record to ksoap2 properties 0 to 9: integer id, job name, job id, job text
 * and message status, then five GMT times for the message and for the stop being received, read,
 * in transit and arrived. getPropertyCount returns 10, and getPropertyInfo, getProperty and
 * setProperty use the same index order, so adding a field means updating all four methods.
 * setProperty turns the service's date text into Dates read in GMT.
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

public class JobInfo implements KvmSerializable
{
	public int insightID;	
	
	public String jobName;
	
	public String jobID;
	
	public String jobInfo;
	
	public String msgStatus;
	
	public Date dateOfMsg;
	
	public Date dateStopReceived;
	
	public Date dateStopRead;
	
	public Date dateStopInTransit;
	
	public Date dateStopArrival;
	
	public JobInfo() {}
	
	public JobInfo(int insightID, String jobName, String jobID, 
			String jobInfo, String msgStatus, Date dateOfMsg,
			Date dateStopReceived, Date dateStopRead, Date dateStopInTransit,
			Date dateStopArrival) 
	{
		this.insightID = insightID;
		this.jobName = jobName;
		this.jobID = jobID;
		this.jobInfo = jobInfo;
		this.msgStatus = msgStatus;
		this.dateOfMsg = dateOfMsg;
		this.dateStopReceived = dateStopReceived;
		this.dateStopRead = dateStopRead;
		this.dateStopInTransit = dateStopInTransit;
		this.dateStopArrival = dateStopArrival;
	}
	
	@Override
    public Object getProperty(int index) {
    	// Index 0 returns the int boxed as an Integer. Dates are returned as Date objects and may
    	// be null if never set or not parsed. Indexes beyond 9 give null.
    	switch (index) {
    	case 0 :
    		return insightID;
    	case 1 :
    		return jobName;
    	case 2 :
    		return jobID;
    	case 3 :
			return jobInfo;
    	case 4 :
			return msgStatus;
    	case 5 :
			return dateOfMsg;
    	case 6 :
			return dateStopReceived;
    	case 7 :
			return dateStopRead;
    	case 8 :
			return dateStopInTransit;
    	case 9 :
    		return dateStopArrival;
    	}
    	return null;
    }
    
    @Override
    public int getPropertyCount() {
        return 10;
    }
    
    @SuppressWarnings("rawtypes")
    @Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Indexes 5 to 9 declare Date.class as their type; indexes outside 0 to 9 leave info as it
		// was passed in.
		switch (index) {
		case 0 :
    		info.type = PropertyInfo.INTEGER_CLASS;
    		info.name = "insightID";
    		break;
    	case 1 :
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "jobName";
    		break;
    	case 2 :
			info.type = PropertyInfo.STRING_CLASS;
    		info.name = "jobID";
    		break;
    	case 3 :
			info.type = PropertyInfo.STRING_CLASS;
    		info.name = "jobInfo";
    		break;
    	case 4 :
			info.type = PropertyInfo.STRING_CLASS;
    		info.name = "msgStatus";
    		break;
    	case 5 :	
			info.type = Date.class;
    		info.name = "dateOfMsg";
    		break;
    	case 6 :
			info.type = Date.class;
    		info.name = "dateStopReceived";
    		break;
    	case 7 :
			info.type = Date.class;
    		info.name = "dateStopRead";
    		break;
    	case 8 :
			info.type = Date.class;
    		info.name = "dateStopInTransit";
    		break;
    	case 9 :
			info.type = Date.class;
    		info.name = "dateStopArrival";
			break;
		}
	}
    
    @Override
	public void setProperty(int index, Object value) {
    	// A new format is made on every call. The dates are GMT, so the format reads them in GMT.
    	DateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
    	sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    	switch (index) {
    	case 0 :
    		// Throws NumberFormatException unless the text is a plain integer; a null value throws
    		// NullPointerException in every branch, because each one calls toString.
    		insightID = Integer.parseInt(value.toString());
        	break;
    	case 1 :
    		jobName = value.toString();
        	break;
    	case 2 :
    		jobID = value.toString();
        	break;
    	case 3 :
    		jobInfo = value.toString();
        	break;
    	case 4 :
    		msgStatus = value.toString();
        	break;
    	case 5 :
			try {
				// The T between date and time is replaced by a space to match the pattern, so
				// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss. parse ignores text after the
				// seconds, such as fractions or a zone suffix. Cases 6 to 9 repeat this step for
				// their own fields.
				String strGMTDate = value.toString().replace("T", " ");
				dateOfMsg = sdfGMT.parse(strGMTDate);
			} catch (ParseException e) {
				// TODO Improve error handling
				e.printStackTrace();
			}
			break;
    	case 6 :
			try {
				String strGMTDate = value.toString().replace("T", " ");
				dateStopReceived = sdfGMT.parse(strGMTDate);
			} catch (ParseException e) {
				// TODO Improve error handling
				e.printStackTrace();
			}
			break;
    	case 7 :
			try {
				String strGMTDate = value.toString().replace("T", " ");
				dateStopRead = sdfGMT.parse(strGMTDate);
			} catch (ParseException e) {
				// TODO Improve error handling
				e.printStackTrace();
			}
			break;
    	case 8 :
			try {
				String strGMTDate = value.toString().replace("T", " ");
				dateStopInTransit = sdfGMT.parse(strGMTDate);
			} catch (ParseException e) {
				// TODO Improve error handling
				e.printStackTrace();
			}
			break;
    	case 9 :
			try {
				String strGMTDate = value.toString().replace("T", " ");
				dateStopArrival = sdfGMT.parse(strGMTDate);
			} catch (ParseException e) {
				// TODO Improve error handling
				e.printStackTrace();
			}
    		break;
    	}
    }
}
