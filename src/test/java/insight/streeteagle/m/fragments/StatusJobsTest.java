/*
 * Checks the Fleet Status page against the objects the app has loaded. Each test waits for more
 * than four markers on the map, reads the lists in Global.mapObjVehicleHashMap under "vehicle" and
 * "worker", counts them itself and expects the page's summary lines to show the same numbers. The
 * first test then picks the last worker and follows it back to the map. The second picks a worker
 * on the map before opening the page and checks that the vehicle counts still match.
 */
package insight.streeteagle.m.fragments;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 19: the fleet status report, counted from the loaded objects, and its way back to the map. */
public class StatusJobsTest extends JobTest {

    @Test
    public void countsAndListsTheLoadedObjectsAndMapsTheChosenOne() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.drawer("Fleet Status");
        Phone.click("navAvailableObjSpinner");
        Phone.click("Vehicle");
        int transit = 0, parked = 0, stopped = 0, inactive = 0;
        List<MapObjectVehicle> vehicles = Global.mapObjVehicleHashMap.get("vehicle");
        for (MapObjectVehicle v : vehicles) {
            String s = v.getVehicleStatus();
            transit += s.equals("In Transit") ? 1 : 0;
            parked += s.equals("Parked") ? 1 : 0;
            stopped += s.equals("Stopped") ? 1 : 0;
            // Any status other than the three named ones counts as inactive, so the four counts
            // add up to the list size.
            inactive += s.matches("In Transit|Parked|Stopped") ? 0 : 1;
        }
        // The list adapter must hold one row per loaded vehicle.
        assertEquals(vehicles.size(), ((RecyclerView) Phone.currentActivity().findViewById(R.id.recyclerViewList)).getAdapter().getItemCount());
        assertTrue(shows("In Transit: " + transit) && shows("Parked: " + parked) && shows("Stopped: " + stopped) && shows("Inactive: " + inactive));
        Phone.click("navAvailableObjSpinner");
        Phone.click("Worker");
        List<MapObjectVehicle> workers = Global.mapObjVehicleHashMap.get("worker");
        int active = 0;
        for (MapObjectVehicle w : workers) {
            active += w.isInactive() ? 0 : 1;
        }
        // Workers are split only by isInactive, and the inactive figure is the list size minus the
        // active count; for example, 5 workers with 3 active must show "Active: 3" and "In Active:
        // 2".
        assertTrue(shows("Active: " + active) && shows("In Active: " + (workers.size() - active)));
        // Clicking the last worker and then Map must open its info window, make that same object
        // GLOBAL_SELECTED_ITEM and centre the camera on its latitude, parsed from a string, within
        // 1e-6.
        MapObjectVehicle crew = workers.get(workers.size() - 1);
        Phone.click(crew.getName());
        Phone.click("Map");
        waitFor("the map on " + crew.getName(), () -> Maps.current() != null && Maps.current().dump().contains("info window of " + crew.getName()), 20);
        assertEquals(crew, Global.GLOBAL_SELECTED_ITEM);
        assertEquals(Double.parseDouble(crew.getLatitude()), Maps.current().camera().target.latitude, 1e-6);
    }

    @Test
    public void countsTheVehiclesWhenOpenedOnAWorker() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.click("navAvailableObjSpinner");
        Phone.click("Worker");
        Phone.click("navSpinner");
        Phone.click("Crew 201");
        Phone.drawer("Fleet Status");
        Phone.click("navAvailableObjSpinner");
        Phone.click("Vehicle");
        List<MapObjectVehicle> vehicles = Global.mapObjVehicleHashMap.get("vehicle");
        for (String status : new String[]{"In Transit", "Parked", "Stopped"}) {
            // The same counts as in the first test, computed with streams for each status in turn.
            assertTrue(status, shows(status + ": " + vehicles.stream().filter(v -> v.getVehicleStatus().equals(status)).count()));
        }
        assertTrue(shows("Inactive: " + vehicles.stream().filter(v -> !v.getVehicleStatus().matches("In Transit|Parked|Stopped")).count()));
    }
}
