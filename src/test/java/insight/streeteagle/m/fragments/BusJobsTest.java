/*
 * Tests the transit screen, where buses are moved between a list of all buses and a route's
 * selected list, then saved and read back after a reload. The rows helper collects the driverName
 * text of each child of a ListView in display order. A second test checks that a user who is not a
 * transit customer gets a refusal instead of the screen.
 */
package insight.streeteagle.m.fragments;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 31: assigning buses to transit routes. */
public class BusJobsTest extends JobTest {

    /**
     * Reads laid-out child views, not the adapter, so the result is what is on screen, in screen
     * order.
     */
    private static List<String> rows(int list) {
        ListView l = Phone.currentActivity().findViewById(list);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            r.add(((TextView) l.getChildAt(i).findViewById(R.id.driverName)).getText().toString());
        }
        return r;
    }

    private static void route(String name) {
        Phone.click("spinner_nav_transit");
        Phone.click(name);
    }

    @Test
    public void assignsBusesToARouteAndTheReloadShowsThem() {
        logIn("transit", "transit123");
        waitFor("the buses on the map", () -> Maps.current() != null && Maps.current().markers().stream().anyMatch(m -> m.title().startsWith("Bus 12")), 30);
        Phone.drawer("Transit");
        waitFor("the routes", () -> shows("Route 7 Downtown"), 10);
        route("Route 9 Night");
        assertEquals(Arrays.asList("Bus 12", "Bus 14", "Bus 21"), rows(R.id.lvAll));
        assertEquals(Arrays.asList(), rows(R.id.lvSelected));
        // Add All moves the three buses to the selected list, then picking Bus 12 and Remove sends
        // it back, leaving Bus 14 and Bus 21 selected.
        Phone.click("btnAddAll");
        Phone.click("Bus 12");
        Phone.click("btnRem");
        assertEquals(Arrays.asList("Bus 12"), rows(R.id.lvAll));
        assertEquals(Arrays.asList("Bus 14", "Bus 21"), rows(R.id.lvSelected));
        Phone.click("fab_save_transit");
        waitFor("the saved assignment", () -> shows("Successfully saved bus assignment"), 10);
        Phone.click("OK");
        // After the saved dialog the routes are loaded again, so Route 9 Night is picked once more
        // to read its assignment as it was stored.
        waitFor("the reloaded routes", () -> shows("Route 7 Downtown") && !shows("Please wait..."), 10);
        route("Route 9 Night");
        assertEquals(Arrays.asList("Bus 12"), rows(R.id.lvAll));
        assertEquals(Arrays.asList("Bus 14", "Bus 21"), rows(R.id.lvSelected));
        // Remove All returns all three buses to the first list; adding Bus 21 alone leaves Bus 12
        // and Bus 14 there in their first order.
        Phone.click("btnRemAll");
        Phone.click("Bus 21");
        Phone.click("btnAdd");
        assertEquals(Arrays.asList("Bus 12", "Bus 14"), rows(R.id.lvAll));
        assertEquals(Arrays.asList("Bus 21"), rows(R.id.lvSelected));
    }

    @Test
    public void refusesTransitToAUserWhoIsNotATransitCustomer() {
        logIn("fleet", "fleet123");
        Phone.drawer("Transit");
        assertTrue(shows("You are not allowed to use this feature."));
        // The fragment's name must be absent from the dump, so the transit screen itself is not
        // shown.
        assertFalse(shows("Bus_Fragment"));
    }
}
