package insight.streeteagle.m.objects;

/**
 * One history point of getSEHistoryList, filled by Gson from the JSON records. Field names are the
 * JSON keys: title, snippet, latitude, longitude, heading, IconNumber and DefaultIconNumber.
 */
public class VehicleHistoryDTO {

    public String title;
    public String snippet;
    private double latitude;
    private double longitude;
    private int heading;
    private int IconNumber;
    private int DefaultIconNumber;

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getHeading() {
        return heading;
    }

    public int getIconNumber() {
        return IconNumber;
    }

    public int getDefaultIconNumber() {
        return DefaultIconNumber;
    }
}
