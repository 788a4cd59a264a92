/*
 * Tests the live map through the stub map. It covers selecting objects from spinners or by tapping
 * markers and checking the camera target, the layer panel and the preferences it saves, and group
 * filters set in Preferences. It also covers the current position, outside directions, place
 * search, Street View for a marker, and refresh. The map helper waits for at least 16 markers, the
 * count present when every object and its label are drawn, as the refresh test also checks. Titles
 * read as a name, "!S!" and a type, and visibleVehicles tells vehicle icons from their labels by
 * z-index. Location is driven through Robolectric shadows of the LocationManager and the
 * application's permissions.
 */
package insight.streeteagle.m.fragments;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.StreetViewPanoramaActivity;
import insight.streeteagle.m.global.Global;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5, 6, 7, 9 and 10 on the live map: pick and locate an object; show or hide types, traffic
 * and satellite view; filter objects by group; my position, place search and Google Maps; Street
 * View for a marker. Also the map's automatic and menu refresh.
 */
public class MapJobsTest extends JobTest {

    static Maps map() {
        waitFor("the objects on the map", () -> Maps.current() != null && Maps.current().markers().size() >= 16, 30);
        return Maps.current();
    }

    /** The vehicles the user sees (icons, not their labels). */
    static long visibleVehicles() {
        // Labels share the vehicle's title, so the ZIndex is what separates icons; the stored
        // value must be a Float equal to 2.5 for equals to match.
        return Maps.current().markers().stream().filter(s -> s.visible() && s.title() != null && s.title().contains("!S!vehicle!S!") && s.get("ZIndex").equals(2.5f)).count();
    }

    static long count(String title) {
        // Titles are matched whole, so "Current Location" counts only that marker.
        return Maps.current().markers().stream().filter(s -> title.equals(s.title())).count();
    }

    @Test
    public void picksAnObjectByTypeNameOrMarkerAndLocatesIt() {
        logIn("fleet", "fleet123");
        Maps map = map();
        Phone.click("navAvailableObjSpinner");
        Phone.click("Worker");
        Phone.click("navSpinner");
        // Crew 202 is chosen before Crew 201, so the camera target proves it follows the latest
        // selection.
        Phone.click("Crew 202");
        Phone.click("navSpinner");
        Phone.click("Crew 201");
        assertEquals(map.marker("Crew 201!S!worker").position(), map.camera().target);
        assertTrue(shows("TextView #infoSnippet \"On Duty near 1210 W Lake St, Chicago IL"));

        Phone.tap("Truck 102");
        assertTrue(shows("Spinner #navAvailableObjSpinner selected TextView #row_text_name_spinner \"Vehicle\""));
        assertTrue(shows("TextView #TxtVw_DisplayName \"Truck 102\""));
        // Show All centres the camera on the centre of the bounds of every marker, which the test
        // recomputes from the same markers.
        Phone.click("showAllMap");
        LatLngBounds.Builder all = LatLngBounds.builder();
        map.markers().forEach(s -> all.include(s.position()));
        assertEquals(all.build().getCenter(), map.camera().target);

        Phone.click("setting_map");
        // With quick follow switched on, selecting Van 103 both centres on it and zooms to 21.
        Phone.click("quick_follow_selected_switch");
        Phone.click("setting_map_close");
        Phone.click("navSpinner");
        Phone.click("Van 103");
        assertEquals(map.marker("Van 103!S!vehicle").position(), map.camera().target);
        assertEquals(21f, map.camera().zoom, 0);
    }

    @Test
    public void layerPanelShowsAndHidesTypesTrafficAndSatelliteView() {
        logIn("fleet", "fleet123");
        Maps map = map();
        Phone.click("layerMap");
        // The Worker row's checkbox shows both crew markers and stores the layer's state as JSON
        // under FILTERED_LAYERD.
        Phone.clickBeside("Worker", "chk_available_List");
        assertTrue(map.marker("Crew 201!S!worker").visible() && map.marker("Crew 202!S!worker").visible());
        assertTrue(Global.mApplication.myPrefs().getString("FILTERED_LAYERD", "").contains("{\"layerName\":\"Worker\",\"isChecked\":true}"));
        Phone.click("chk_taffic_layer_map");
        Phone.click("imgSatelliteMapType");
        // The dump starts with the map type and traffic flag: hybrid comes from the satellite
        // button, and the traffic switch is also saved under TRAFIC_ON_OFF.
        assertTrue(map.dump().startsWith("map hybrid traffic true") && Global.mApplication.myPrefs().getBoolean("TRAFIC_ON_OFF", false));
        map.click(new LatLng(41.9, -87.7));
        // A click on the map closes the layer panel.
        assertFalse(shows("ListView #layeredMapListView"));

        Phone.click("layerMap");
        Phone.clickBeside("Worker", "chk_available_List");
        // A second click on the same row hides both crews again.
        assertFalse(map.marker("Crew 201!S!worker").visible() || map.marker("Crew 202!S!worker").visible());
    }

    @Test
    public void filtersVehiclesByGroupAndReadsTheFilterBack() {
        logIn("fleet", "fleet123");
        map();
        Phone.drawer("Preferences");
        Phone.click("btnVehicleFilter");
        // Everyone is turned off so a single group can be chosen and North team is turned on;
        // Truck 101 is toggled twice and ends as it began, and the button then counts two
        // vehicles.
        Phone.clickBeside("Everyone", "btnFilter");
        Phone.clickBeside("North team", "btnFilter");
        Phone.clickBeside("Truck 101", "btnFilter");
        Phone.clickBeside("Truck 101", "btnFilter");
        Phone.click("Filter_Save");
        assertTrue(shows("Button #btnVehicleFilter \"2\""));
        Phone.drawer("Map");
        // Once the map has loaded again with the filter, only Truck 101 and Truck 102 remain
        // visible among the vehicle icons.
        waitFor("only the North team's vehicles", () -> visibleVehicles() == 2 && Maps.current().marker("Truck 101!S!vehicle").visible()
                && Maps.current().marker("Truck 102!S!vehicle").visible(), 30);
        Phone.tap("Truck 102");
        // The live stream action is offered for Truck 101 but not for Truck 102.
        assertFalse(shows("Live stream"));
        Phone.tap("Truck 101");
        assertTrue(shows("Live stream"));

        Phone.drawer("Preferences");
        Phone.click("btnVehicleFilter");
        // Reopening the dialog must show North team on and South team off, so the saved filter is
        // read back.
        assertTrue(shows("\"North team\"\n  CompoundButton #btnFilter [on]\n  TextView #selectVeh \"South team\"\n  CompoundButton #btnFilter [off]"));
        Phone.clickBeside("Everyone", "btnFilter");
        Phone.click("Filter_Save");
        assertTrue(shows("Button #btnVehicleFilter \"4\""));
    }

    @Test
    public void allSwitchTurnsEveryGroupOnAndAGroupNarrowsTheFilterAgain() {
        logIn("fleet", "fleet123");
        map();
        Phone.drawer("Preferences");
        Phone.click("btnVehicleFilter");
        Phone.clickBeside("North team", "btnFilter");
        // Turning All on after a single group switches every group on, and saving counts all four
        // vehicles; then Everyone off and North team on narrows the count to two again.
        Phone.clickBeside("All", "btnFilter");
        assertTrue(shows("\"All\"\n  CompoundButton #btnFilter [on]"));
        Phone.click("Filter_Save");
        assertTrue(shows("Button #btnVehicleFilter \"4\""));

        Phone.click("btnVehicleFilter");
        Phone.clickBeside("Everyone", "btnFilter");
        Phone.clickBeside("North team", "btnFilter");
        Phone.click("Filter_Save");
        assertTrue(shows("Button #btnVehicleFilter \"2\""));
        Phone.click("btnVehicleFilter");
        Phone.clickBeside("Everyone", "btnFilter");
        Phone.click("Filter_Save");
        assertTrue(shows("Button #btnVehicleFilter \"4\""));
    }

    @Test
    public void findsMyPositionOpensItInGoogleMapsAndSearchesAPlace() {
        logIn("fleet", "fleet123");
        Maps map = map();
        Phone.click("currentLocationAction");
        // With no last known fix there is only a toast, and no Current Location marker is added.
        assertEquals("Trying to obtain GPS coordinates. Make sure you have location services on.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("Current Location"));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8781);
        fix.setLongitude(-87.6298);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With a last known GPS fix the marker is placed at it, its snippet holds the address of
        // that point, and the camera centres on it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Phone.click("currentLocationAction");
        assertEquals(new LatLng(41.8781, -87.6298), map.marker("Current Location").position());
        assertEquals("230 S Dearborn St, Chicago IL", map.marker("Current Location").get("Snippet"));
        assertEquals(map.marker("Current Location").position(), map.camera().target);

        // After location permissions are denied, a further tap must not add a second marker, and
        // the first one stays.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Phone.click("currentLocationAction");
        assertEquals(1, count("Current Location"));

        Phone.click("navAvailableObjSpinner");
        Phone.click("Vehicle");
        Phone.click("navSpinner");
        Phone.click("Van 103");
        Phone.seen();
        Phone.click("directionLocationAction");
        String point = "41.91,-87.701";
        // The geo URI carries Van 103's point twice, once as the centre and once as the query
        // labelled Selected Location, along with the map's current zoom.
        assertTrue(Phone.seen().contains("intent to another app: android.intent.action.VIEW geo:" + point + "?z=" + map.camera().zoom + "&q=" + point + "(Selected Location)"));

        Phone.click("search_operation");
        Phone.type("edit", "Navy Pier");
        Phone.click("Search");
        // The search can leave the drawer activity, so the wait needs it back as well as exactly
        // one searched marker.
        waitFor("the found place on the map", () -> Phone.currentActivity() instanceof DrawerActivity && count("Searched Location") == 1, 10);
        assertEquals(new LatLng(41.8917, -87.6086), map.marker("Searched Location").position());
    }

    @Test
    public void myPositionKeepsOneLocationListenerUntilTheMapIsLeft() {
        logIn("fleet", "fleet123");
        map();
        Phone.click("currentLocationAction");
        // Tapping twice still leaves a single listener, and moving to Fleet Status removes it.
        Phone.click("currentLocationAction");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        Phone.drawer("Fleet Status");
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void tappedMarkerShowsStreetViewWhereThereIsImageryAndOpensThePanorama() {
        logIn("fleet", "fleet123");
        map();
        Phone.locate(41.8, -87.75);
        Phone.click("currentLocationAction");
        // The list size is read before the tap so the wait can see the answer for this marker
        // being added.
        int asked = Global.streetViewMarkerList.size();
        Phone.tap("Current Location");
        waitFor("the Street View answer", () -> Global.streetViewMarkerList.size() > asked, 20);
        // The answer has arrived but no thumbnail is shown, so at this position there is no
        // imagery to offer.
        assertFalse(shows("ImageView #streetViewEnable"));

        Phone.tap("Van 103");
        waitFor("the Street View thumbnail", () -> shows("ImageView #streetViewEnable"), 20);
        Phone.click("streetViewEnable");
        assertTrue(Phone.currentActivity() instanceof StreetViewPanoramaActivity);
        // After two more seconds the panorama must still be open and not finishing.
        Phone.waitSeconds(2);
        assertTrue(Phone.currentActivity() instanceof StreetViewPanoramaActivity && !Phone.currentActivity().isFinishing());
    }

    @Test
    public void refreshesOnTheChosenRateAndFromTheMenuDrawingEachObjectOnce() {
        logIn("fleet", "fleet123");
        Phone.drawer("Preferences");
        Phone.click("btnRefreshRate");
        // The Fast rate makes the automatic refresh, announced by a "Refresh" toast, fall within
        // the wait's limit of 45.
        Phone.click("Fast");
        Phone.click("OK");
        Phone.drawer("Map");
        // The marker object is kept so the test can tell it was replaced, because redrawn markers
        // are new objects.
        Maps.Shape truck = map().marker("Truck 101!S!vehicle");
        waitFor("the automatic refresh", () -> "Refresh".equals(ShadowToast.getTextOfLatestToast()), 45);
        // Four vehicle icons and 16 markers in all after the refresh show each object drawn once,
        // with no duplicates left over.
        waitFor("the vehicles drawn again with their labels", () -> !Maps.current().markers().contains(truck) && visibleVehicles() == 4
                && Maps.current().markers().size() == 16, 30);
        // The redrawn snippet carries the address from the refreshed data.
        assertTrue(Maps.current().marker("Truck 101!S!vehicle").get("Snippet").toString().contains("1200 W Lake St, Chicago IL"));

        Maps.Shape depot = Maps.current().marker("Main depot!S!location");
        Phone.menu("menu_refresh");
        // The menu refresh replaces location markers such as the depot too, and the total stays at
        // 16.
        waitFor("every object drawn again", () -> !Maps.current().markers().contains(depot) && Maps.current().markers().size() == 16, 30);
    }
}
