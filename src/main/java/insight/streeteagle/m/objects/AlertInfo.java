/*
 * Carries one alert's name, vehicle text, email contacts, state and an integer id to and from a
 * SOAP service through ksoap2's KvmSerializable. The serializer asks getPropertyCount for the
 * count of 5, then calls getPropertyInfo and getProperty for each index from 0 to 4. On the way
 * in, setProperty fills the fields by the same indexes, so all three switch blocks must map each
 * index to the same field.
 */
package insight.streeteagle.m.objects;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AlertInfo implements KvmSerializable{

	//Alert name
    public String alertName;
    
    public String vehicleStr;
    
    public String emailContacts;
    
    public String state;
    
    public int insight;
    
    public AlertInfo() {}
    
    public AlertInfo(String alertName, String vehicleStr, String emailContacts,
    			 String state, int insight)
    {
    	this.alertName = alertName;
    	this.vehicleStr = vehicleStr;
    	this.emailContacts = emailContacts;
    	this.state = state;
    	this.insight = insight;
    }
    
    @Override
    public Object getProperty(int index) {
    	// Index 4 returns the int boxed as an Integer; any index outside 0 to 4 falls through to
    	// null.
    	switch (index) {
    	case 0 :
    		return alertName;
    	case 1 :
    		return vehicleStr;
    	case 2 :
    		return emailContacts;
    	case 3 :
			return state;
    	case 4 :
			return insight;
    	}
    	return null;
    }

    @Override
    public int getPropertyCount() {
        return 5;
    }
    
    @SuppressWarnings("rawtypes")
	@Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Indexes outside 0 to 4 leave info as it was passed in.
		switch (index) {
		case 0 :
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "alertName";
        	break;	
		case 1 :
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "vehicleStr";
        	break;
		case 2 :
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "emailContacts";
        	break;	
		case 3 :
    		info.type = PropertyInfo.STRING_CLASS;
    		info.name = "state";
        	break;
		case 4 :
			info.type = PropertyInfo.INTEGER_CLASS;
	    	info.name = "insight";
    		break;
		}
	}
    
    @Override
    public void setProperty(int index, Object value) {
    	// Each value is turned into text first, so a null value throws NullPointerException. Index
    	// 4 throws NumberFormatException unless the text is a plain integer such as "42". Unknown
    	// indexes are ignored.
    	switch (index) {
    	case 0 :
    		alertName = value.toString();
        	break;	
    	case 1 :
    		vehicleStr = value.toString();
        	break;	
    	case 2 :
    		emailContacts = value.toString();
        	break;
    	case 3 :
			state = value.toString();
        	break;	
    	case 4 :
			insight = Integer.parseInt(value.toString());
        	break;	
    	}
    }
}
