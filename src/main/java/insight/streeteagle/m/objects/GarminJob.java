/*
 * Plain holder for one job: numeric id, name, notes, street address and latitude/longitude. The
 * no-argument constructor sets empty strings and zeros, so no field starts null; the other
 * constructor copies its arguments as given.
 */
package insight.streeteagle.m.objects;

public class GarminJob {

	public long insightID;
	public String jobName;
	public String jobNotes;
	public String jobAddress;	// Street address
	public double jobLat;		// Latitude coordinate
	public double jobLon;		// Longitude coordinate
	
	public GarminJob() {
		insightID = 0;
		jobName = "";
		jobNotes = "";
		jobAddress = "";
		jobLat = 0.0;
		jobLon = 0.0;
	}
	
	public GarminJob(long insID, String jName, String jNotes, String jAddress, double jLatitude, double jLongitude) 
	{
		insightID = insID;
		jobName = jName;
		jobNotes = jNotes;
		jobAddress = jAddress;
		jobLat = jLatitude;
		jobLon = jLongitude;
	}
}
