/*
 * Answers Geocoder's position and name lookups from a list of places read once from a file, giving
 * at most one place for a position.
 */
package stubdevice;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the phone's geocoding service (Google's server behind android.location.Geocoder):
 * it looks addresses up in stubs/device/places.txt. A name finds the places whose address holds
 * every word typed; a position finds the nearest place within NEAR metres, if there is one.
 */
@Implements(Geocoder.class)
public class Geocoding {

    /** How far a position may lie from a place and still be at it, in metres. */
    static final double NEAR = 300;

    static List<Address> places;

    static synchronized List<Address> places() {
        if (places == null) {
            places = new ArrayList<>();
            try {
                for (String line : Files.readAllLines(Paths.get("stubs/device/places.txt"))) {
                    String[] w = line.trim().split("\\s+", 3);
                    if (w.length == 3 && !line.startsWith("#")) {
                        Address a = new Address(Locale.getDefault());
                        a.setLatitude(Double.parseDouble(w[0]));
                        a.setLongitude(Double.parseDouble(w[1]));
                        a.setAddressLine(0, w[2]);
                        a.setFeatureName(w[2].split(",")[0]);
                        places.add(a);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return places;
    }

    /** The nearest place within NEAR metres of the position, else null. */
    static Address near(double latitude, double longitude) {
        Address best = null;
        double least = NEAR;
        for (Address a : places()) {
            double d = metres(latitude, longitude, a.getLatitude(), a.getLongitude());
            if (d <= least) {
                least = d;
                best = a;
            }
        }
        return best;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        Address a = near(latitude, longitude);
        if (a != null && maxResults > 0) {
            found.add(a);
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        String[] words = locationName.toLowerCase(Locale.US).trim().split("\\s+");
        for (Address a : places()) {
            String address = a.getAddressLine(0).toLowerCase(Locale.US);
            boolean all = found.size() < maxResults;
            for (String w : words) {
                all &= address.contains(w);
            }
            if (all) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation(minSdk = 33)
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) throws IOException {
        listener.onGeocode(getFromLocationName(locationName, maxResults));
    }
}
