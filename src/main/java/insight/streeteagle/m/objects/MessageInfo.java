/*
 * Holds one message record and exposes its eight fields to kSOAP2 by position. getPropertyInfo
 * names and types each index, getProperty reads it, and setProperty writes it when a response is
 * parsed. The mapping of indexes 0 to 7 must match in all three methods, and getPropertyCount must
 * agree with it, so adding a field means changing all four.
 */
package insight.streeteagle.m.objects;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class MessageInfo implements KvmSerializable {

	public int insightID;
	public String sender;
	public String response; 
	public String msgText;
	public String msgStatus;
	public Date dateOfMsg;
	public Date dateStopReceived;
	public Date dateStopRead;
	
	public MessageInfo(){}
	
	public MessageInfo(int insightID, String sender, String response, String msgText, 
		    String msgStatus, Date dateOfMsg, Date dateStopReceived, Date dateStopRead){
		
		this.insightID = insightID;
		this.sender = sender;
		this.response = response;
		this.msgText = msgText;
		this.msgStatus = msgStatus;
		this.dateOfMsg = dateOfMsg;
		this.dateStopReceived = dateStopReceived;
		this.dateStopRead = dateStopRead;
		
	} 
	
	/**
	 * Returns the field for the index, with insightID boxed to an Integer; any index outside 0 to
	 * 7 yields null.
	 */
	@Override
	public Object getProperty(int index) {
		switch(index){
		
		case 0:
			return insightID;
		case 1:
			return sender;
		case 2:
			return response;
		case 3:
			return msgText;
		case 4:
			return msgStatus;
		case 5:
			return dateOfMsg;
		case 6:
			return dateStopReceived;
		case 7:
			return dateStopRead;			
			
		default:
			return null;
		}
	
	}

	/**
	 * Fixed at 8, which is the highest case index, 7, plus one.
	 */
	@Override
	public int getPropertyCount() {
		return 8;
	}

	/**
	 * Fills the caller's PropertyInfo in place and never reads the properties table; an
	 * out-of-range index leaves info untouched.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void getPropertyInfo(int propertyIndex, Hashtable properties,
			PropertyInfo info) {
		 
		switch(propertyIndex){
		
		case 0:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "insightID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "sender";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "response";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "msgText";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "msgStatus";
			break;
		case 5:
			info.type = Date.class;
			info.name = "dateOfMsg";
			break;
		case 6:
			info.type = Date.class;
			info.name = "dateStopReceived";
			break;
		case 7:
			info.type = Date.class;
			info.name = "dateStopRead";
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Each call builds its own formatter, so no SimpleDateFormat instance is shared between calls.
	 * A null value fails at toString, and an index outside 0 to 7 changes nothing.
	 */
	@Override
	public void setProperty(int index, Object value) {
	
	    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		 
		switch(index){
		
		case 0:
			// Throws NumberFormatException if the text is not a whole number, for example "12a".
			insightID = Integer.parseInt(value.toString());
			break;
		case 1:
			sender = value.toString();
			break;
		case 2:
			response = value.toString();
			break;
		case 3:
			msgText = value.toString();
			break;
		case 4:
			msgStatus = value.toString();
			break;
		case 5:
			try {
				// Replacing T turns a yyyy-MM-ddTHH:mm:ss value into the space-separated pattern.
				// The time is read in the device's default zone, and parse ignores any text after
				// the seconds, such as a fraction.
				dateOfMsg = inputFormat.parse(value.toString().replace("T", " "));
			} catch (ParseException e) {
				// On a parse failure the field keeps its previous value.
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				dateStopReceived = inputFormat.parse(value.toString().replace("T", " "));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				dateStopRead = inputFormat.parse(value.toString().replace("T", " "));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			 			
		}
		
	}
}
