/*
 * Plain holder for one message: numeric id, vehicle display name, sender, body and a reply, all
 * set by the constructor.
 */
package insight.streeteagle.m.objects;

public class GarminMsg {

	public long insightID;
	public String vehName;		// Display name
	public String msgFrom;
	public String body;			// Body of Garmin message
	public String myResponse;
	
	public GarminMsg(long insID, String vName, String from, String bdy, String resp) 
	{
		insightID = insID;
		vehName = vName;
		msgFrom = from;
		body = bdy;
		myResponse = resp;
	}
}
