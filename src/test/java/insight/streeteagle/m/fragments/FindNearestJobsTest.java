/*
 * Exercises the find-nearest screen. A reference object is chosen, and the list of other vehicles
 * is read with distance in miles and a compass direction. The list is then narrowed by activity or
 * distance, or measured from the phone's own position. Location is driven through Robolectric's
 * shadow LocationManager: it is turned off to see the prompt, turned on, and fed a fix. Counting
 * the registered update listeners shows whether they are removed when the screen is left. The rows
 * helper reads each RecyclerView child as name, distance and direction joined by spaces.
 */
package insight.streeteagle.m.fragments;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the vehicles nearest to another object or to the current position, filtered and sorted. */
public class FindNearestJobsTest extends JobTest {

    @Test
    public void listsTheVehiclesNearestToTheSelectedOneAndKeepsTheFilter() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.drawer("Find Nearest");
        Phone.click("spinner_object_selection");
        Phone.click("Vehicle");
        Phone.click("spinner_nearest_object_selection");
        Phone.click("Truck 101");
        // Distances show three decimals, the list runs nearest first, and Truck 101 is not listed
        // against itself.
        assertEquals(Arrays.asList("Truck 102 2.502 mi S", "Van 103 2.905 mi NW", "Van 104 7.169 mi SE"), rows());
        Phone.click("find_nearest_action");
        Phone.click("vehicle_act_filter_spinner");
        Phone.click("Stopped");
        Phone.click("apply_filter_btn");
        // Of the three vehicles only Van 103 is stopped, so the Stopped filter leaves it alone.
        assertEquals(Arrays.asList("Van 103 2.905 mi NW"), rows());
        // Going to the map and back, then choosing Truck 101 again, still shows only Van 103, so
        // the activity filter outlives the screen.
        Phone.drawer("Map");
        Phone.drawer("Find Nearest");
        Phone.click("spinner_object_selection");
        Phone.click("Vehicle");
        Phone.click("spinner_nearest_object_selection");
        Phone.click("Truck 101");
        assertEquals(Arrays.asList("Van 103 2.905 mi NW"), rows());
    }

    @Test
    public void asksForLocationServicesThenMeasuresFromTheCurrentPosition() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.drawer("Find Nearest");
        Phone.click("spinner_object_selection");
        Phone.click("Address");
        Phone.click("find_nearest_action");
        Phone.click("distance_filter_spinner");
        Phone.click("5 mile");
        Phone.click("apply_filter_btn");
        Context app = RuntimeEnvironment.getApplication();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location services off, tapping current location must bring up the attention dialog
        // that asks to turn them on.
        shadowOf(gps).setLocationEnabled(false);
        Phone.click("current_location");
        assertTrue(shows(app.getString(R.string.attention)) && shows(app.getString(R.string.current_location_enable)));
        Phone.click(app.getString(R.string.ok));
        shadowOf(gps).setLocationEnabled(true);
        Phone.click("current_location");
        // The fix sits on Truck 102, which therefore measures 0.000 mi N, and Truck 101 appears at
        // the same 2.502 mi as in the first test with the direction reversed (N instead of S);
        // every expected row lies within the 5 mile filter.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.85);
        fix.setLongitude(-87.6466);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        List<String> nearest = Arrays.asList("Truck 102 0.000 mi N", "Truck 101 2.502 mi N", "Van 104 4.763 mi SE");
        // The comparison runs inside waitFor because the fix reaches the app through the location
        // callback, and the list may only update after it.
        waitFor("the vehicles nearest to the position " + nearest, () -> nearest.equals(rows()), 10);
    }

    @Test
    public void leavingBeforeAFixStopsTheLocationUpdates() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.drawer("Find Nearest");
        Phone.click("spinner_object_selection");
        Phone.click("Address");
        Phone.click("current_location");
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Exactly one listener is registered while the screen waits for a fix, and switching to
        // the map must remove it.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
        Phone.drawer("Map");
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners().size());
    }

    /**
     * Each row must contain all three text views; the parts are joined with single spaces, as in
     * "Van 103 2.905 mi NW".
     */
    private static List<String> rows() {
        ViewGroup list = Phone.currentActivity().findViewById(R.id.findNearestRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.nearest_vehicle_name) + " " + text(row, R.id.nearest_vehicle_distance) + " " + text(row, R.id.nearest_vehicle_direction));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
