/*
 * Drives the app through the Phone helpers, after logging in as one account, over four screens:
 * the work status list filtered by object type and by one entry, a tapped route's stops and their
 * map, and the score web page both online and offline. Most steps pick or click, then wait on a
 * condition until the fetch's progress text is gone or the expected text shows, and only then
 * assert. The assertions read the lists that the screens expose as static fields,
 * WorkStatusFragment.workStatusList and MapStopDetail.routeList, and the map that Maps.current()
 * returns.
 */
package insight.streeteagle.m.workstatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import insight.streeteagle.m.workstatus.activites.MapStopDetail;
import insight.streeteagle.m.workstatus.activites.RouteMap;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 35, 36 and 37: the work status of routes, a route's stops and map, the driver score portal. */
public class WorkJobsTest extends JobTest {

    /** Picks the item, then waits for the work status that the pick fetches. */
    private static void pick(String spinner, String item) {
        Phone.click(spinner);
        Phone.click(item);
        // Waiting for the progress text to go keeps the next pick or assertion from reading a list
        // that is still being refilled.
        waitFor("the work status after picking " + item, () -> !shows("Fetching work status"), 10);
    }

    private static View row(int i, int id) {
        // getChildAt gives null past the last row, so a missing row fails here with a
        // NullPointerException rather than an assertion message.
        return WorkStatusFragment.workStatusList.getChildAt(i).findViewById(id);
    }

    @Test
    public void followsTheWorkStatusOfARouteAndOfEveryWorker() {
        logIn("fleet", "fleet123");
        Phone.drawer("Work Status");
        pick("spinner_nav_available_obj_work_status", "Route");
        Spinner routes = Phone.currentActivity().findViewById(R.id.spinner_nav_work_status);
        // Waits until the spinner holds more than one entry, so picking North loop by name does
        // not race the refill that picking Route starts.
        waitFor("the routes to pick", () -> routes.getCount() > 1, 10);
        pick("spinner_nav_work_status", "North loop");
        waitFor("the route's row", () -> WorkStatusFragment.workStatusList.getChildCount() == 1, 10);
        assertEquals("North loop", ((TextView) row(0, R.id.StatusRow_Name)).getText().toString());
        ProgressBar stops = (ProgressBar) row(0, R.id.StatusRow_Prog);
        assertEquals(3, stops.getMax());
        assertEquals(1, stops.getProgress());
        Phone.click("fab_refresh_work_status");
        waitFor("the refreshed route", () -> !shows("Fetching work status"), 10);
        // Refreshing must keep the single picked route rather than fall back to a longer list.
        assertEquals(1, WorkStatusFragment.workStatusList.getChildCount());
        assertEquals("North loop", ((TextView) row(0, R.id.StatusRow_Name)).getText().toString());
        pick("spinner_nav_available_obj_work_status", "Worker");
        // Only the object type is picked here, so the list covers every worker: two routes must
        // show and West deliveries must not.
        waitFor("the routes of every worker", () -> shows("Depot run"), 10);
        assertTrue(shows("North loop"));
        assertFalse(shows("West deliveries"));
    }

    @Test
    public void saysNoDataAvailableWhenTheRefreshFindsNoRoute() {
        logIn("fleet", "fleet123");
        Phone.drawer("Work Status");
        pick("spinner_nav_available_obj_work_status", "Vehicle");
        pick("spinner_nav_work_status", "Van 104");
        Phone.click("fab_refresh_work_status");
        waitFor("the message", () -> shows("No data available"), 10);
        // With no route found, the message stands alone and the list holds no rows at all.
        assertEquals(0, WorkStatusFragment.workStatusList.getChildCount());
    }

    @Test
    public void showsTheStopsOfTheTappedRouteAndThemOnItsMap() {
        logIn("fleet", "fleet123");
        Phone.drawer("Work Status");
        // Nothing is picked here, so the wait is for the screen's first listing, recognised by
        // either of two routes it holds.
        waitFor("the routes of every vehicle", () -> shows("West deliveries") || shows("Depot run"), 10);
        Phone.click("North loop");
        waitFor("the stops", () -> Phone.currentActivity() instanceof MapStopDetail && shows("Ridge Deli"), 10);
        Phone.click("fab_refresh_job_list");
        waitFor("the refreshed stops", () -> !shows("Fetching Job List"), 10);
        assertTrue(shows("Lakeside Foods") && shows("Lakeview Market") && shows("Ridge Deli"));
        ImageView icon = MapStopDetail.routeList.getChildAt(0).findViewById(R.id.stop_Img);
        // The first stop row must have its icon set, not just an empty ImageView.
        assertNotNull(icon.getDrawable());
        Phone.menu("redirect_map_route");
        // Four markers are expected: the three stops and Truck 101, each looked up below.
        waitFor("the route map", () -> Phone.currentActivity() instanceof RouteMap && Maps.current().markers().size() == 4, 10);
        assertEquals(41.8966, Maps.current().marker("Lakeside Foods").position().latitude, 1e-6);
        // marker() throws NoSuchElementException when no marker has this title or a title starting
        // with it, so these bare calls act as checks.
        Maps.current().marker("Lakeview Market");
        Maps.current().marker("Ridge Deli");
        Maps.current().marker("Truck 101");
        Phone.menu("menu_refresh");
        // After the map's refresh the count must be four again, so markers are neither doubled nor
        // lost.
        waitFor("the refreshed map", () -> !shows("Fetching Job Stop") && Maps.current().markers().size() == 4, 10);
        Maps.current().marker("Ridge Deli");
    }

    @Test
    public void loadsTheDriverScorePortalTheServerNames() {
        logIn("fleet", "fleet123");
        Phone.drawer("My Score");
        WebView web = Phone.currentActivity().findViewById(R.id.webview_myscore);
        waitFor("the portal", () -> shadowOf(web).getLastLoadedUrl() != null, 10);
        // The whole URL is compared, so the query parameters must come in exactly this order.
        assertEquals("http://internal.service.example/portal/score?cust=1001&role=manager&user=fleet", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void saysThereIsNoConnectionWhenThePhoneIsOffline() {
        logIn("fleet", "fleet123");
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes ConnectivityManager report none before the score
        // screen opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Phone.drawer("My Score");
        assertTrue(shows(app.getString(R.string.net_connection)));
        // Offline, the web view must not have loaded any URL.
        assertNull(shadowOf((WebView) Phone.currentActivity().findViewById(R.id.webview_myscore)).getLastLoadedUrl());
    }
}
