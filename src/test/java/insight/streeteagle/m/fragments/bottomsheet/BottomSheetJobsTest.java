/*
 * Tests one object's bottom sheet on the map and the drawer's Controls page through the stub
 * Phone, checking dialogs, toasts, intents and markers. Most tests start with openTab, which logs
 * in, waits for the markers and picks the object in navSpinner. It then checks that the sheet is
 * collapsed before the tab click and expanded after it. The log-in chosen decides the path: viewer
 * is expected to get a no-permission dialog, and guest is expected to get an upgrade offer. Text
 * is checked through shows and waitShows, and effects on the data through eventOf and hasMarker.
 */
package insight.streeteagle.m.fragments.bottomsheet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.MapObjectVehicle;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 12 to 18: one object's bottom sheet on the map (recent events, remote commands, recovery
 * mode, rename, share link, live camera, upgrade offer) and the Controls page of the drawer.
 */
public class BottomSheetJobsTest extends JobTest {

    /**
     * More than four markers is taken as the sign that the objects have loaded, which picking an
     * object needs first.
     */
    private static void logInToMap(String user, String password) {
        logIn(user, password);
        waitFor("the objects on the map", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
    }

    /** Logs in, picks the object in the toolbar's picker (the sheet shows collapsed) and opens the tab (it expands). */
    private static void openTab(String user, String password, String object, String tab) {
        logInToMap(user, password);
        pick(object);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet());
        Phone.click(tab);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
    }

    private static void pick(String object) {
        Phone.click("navSpinner");
        Phone.click(object);
    }

    /**
     * BottomSheetBehavior.from throws IllegalArgumentException when the bottom_sheet view has no
     * such behavior, so this is valid only while the map activity is current.
     */
    private static int sheet() {
        return BottomSheetBehavior.from(Phone.currentActivity().findViewById(R.id.bottom_sheet)).getState();
    }

    /**
     * The text serves both as the wait's description and as the searched text, polled for up to
     * 15.
     */
    private static void waitShows(String text) {
        waitFor(text, () -> shows(text), 15);
    }

    /**
     * Matches titles by prefix, so "Van 300!S!vehicle" finds the renamed vehicle's marker whatever
     * follows the tag.
     */
    private static boolean hasMarker(String title) {
        return Maps.current().markers().stream().anyMatch(m -> m.title() != null && m.title().startsWith(title));
    }

    /**
     * Searches only the vehicle list by exact name and returns that vehicle's event type, or null
     * when no vehicle has the name.
     */
    private static String eventOf(String name) {
        for (MapObjectVehicle v : Global.mapObjVehicleHashMap.get("vehicle")) {
            if (v.getName().equals(name)) {
                return v.getEventType();
            }
        }
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void recentEventsShowInDialogsAndTheLastClipOpens() {
        openTab("fleet", "fleet123", "Truck 101", "Recent");
        Phone.click("Last stop");
        // The recent-event messages are matched only up to where a time or place follows, because
        // the rest varies.
        waitShows("#message \"Last stop ended ");
        assertTrue(shows("#alertTitle \"Truck 101\""));
        Phone.click("OK");
        Phone.click("Last alert");
        waitShows("\"72 mph in a 55 mph zone on I-90 (");
        assertTrue(shows("#alertTitle \"Speeding\""));
        Phone.click("Ok");
        Phone.click("Last clip");
        waitShows("VIEW http://internal.service.example/clips/9002.jpg");
    }

    @Test
    public void recentShowsTheServersAnswerWhenThereIsNoEvent() {
        openTab("fleet", "fleet123", "Truck 102", "Recent");
        Phone.click("Current trip");
        // When the object has no such event, the server's own message is shown instead.
        waitShows("#message \"Truck 102 is not on a trip now\"");
    }

    @Test
    public void pingFromTheControlsTabRefreshesTheObjectAndLockIsSent() {
        openTab("fleet", "fleet123", "Truck 102", "Controls");
        Phone.click("Ping");
        waitShows("#message \"PING: OK - Truck 102 reported at ");
        // After the ping answer, the vehicle list must be refreshed so that Truck 102's event type
        // becomes "Ping", while the sheet stays expanded.
        waitFor("the refreshed object", () -> "Ping".equals(eventOf("Truck 102")), 15);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        Phone.click("OK");
        Phone.click("Lock doors");
        waitShows("#message \"LOCK: OK - doors ");
        assertTrue(shows("locked on Truck 102\""));
    }

    @Test
    public void commandsFromTheControlsPageGoToThePickedVehicle() {
        logInToMap("fleet", "fleet123");
        Phone.drawer("Controls");
        // On the Controls page the command goes to the vehicle picked in the toolbar, and its
        // event is checked right after the answer appears.
        pick("Van 103");
        Phone.click("Ping");
        waitShows("#message \"PING: OK - Van 103 reported at ");
        assertEquals("Ping", eventOf("Van 103"));
    }

    @Test
    public void controlsAndLiveStreamNeedTheirPermission() {
        // The viewer log-in gets a dialog titled after the feature, with the no_permission text,
        // for both Ping and Live stream.
        openTab("viewer", "viewer123", "Truck 101", "Controls");
        Phone.click("Ping");
        waitShows("#alertTitle \"Controls\"");
        assertTrue(shows(string(R.string.no_permission)));
        Phone.click("Close");
        Phone.click("Actions");
        Phone.click("Live stream");
        waitShows("#alertTitle \"LiveStream\"");
        assertTrue(shows(string(R.string.no_permission)));
    }

    @Test
    public void recoveryModeTurnsOnAndOffForATrackingUnitOnly() {
        openTab("fleet", "fleet123", "Truck 101", "Controls");
        // Truck 101 offers no Recovery mode entry; after Truck 102 is picked with the sheet open,
        // the entry is there.
        assertFalse(shows("\"Recovery mode\""));
        pick("Truck 102");
        Phone.click("Recovery mode");
        Phone.click("btn_mode_on");
        waitShows("on for Truck 102\"");
        Phone.click("OK");
        Phone.click("btn_mode_off");
        waitShows("#message \"Recovery mode turned off for Truck 102\"");
    }

    @Test
    public void renameShowsTheNewNameOnTheMap() {
        openTab("fleet", "fleet123", "Van 103", "Actions");
        Phone.click("Edit name");
        Phone.type("edt_edit_name", "Van 300");
        Phone.click("txt_save_edit_name");
        waitShows("latest toast \"Van 103 renamed to Van 300\"");
        // A rename must reach the toast, the marker title and the sheet's display name.
        waitFor("the new name on the map", () -> hasMarker("Van 300!S!vehicle"), 15);
        assertTrue(shows("#TxtVw_DisplayName \"Van 300\""));
        // The second rename sets the name back to "Van 103".
        Phone.click("Edit name");
        Phone.type("edt_edit_name", "Van 103");
        Phone.click("txt_save_edit_name");
        waitShows("latest toast \"Van 300 renamed to Van 103\"");
    }

    @Test
    public void emptyNameAndEmptyHoursAreRefused() {
        openTab("fleet", "fleet123", "Truck 101", "Actions");
        Phone.click("Edit name");
        Phone.type("edt_edit_name", "");
        Phone.click("txt_save_edit_name");
        // An empty name is refused with the empty_string_warning toast, and Cancel closes that
        // dialog before Share link is tried.
        assertTrue(shows("latest toast \"" + string(R.string.empty_string_warning) + "\""));
        Phone.click("txt_cancel");
        Phone.click("Share link");
        Phone.click("txt_share_link");
        // Share link without hours is refused with a toast.
        assertTrue(shows("latest toast \"Please enter hours\""));
    }

    @Test
    public void shareLinkSendsTheServersExpiringUrl() {
        openTab("fleet", "fleet123", "Truck 101", "Actions");
        Phone.click("Share link");
        Phone.type("edt_expire_hour", "4");
        Phone.click("txt_share_link");
        // The dump must show a chooser wrapping a SEND intent whose TEXT is a share URL with a
        // word-character token and the object's id; (?s) lets .* run across the dump's lines.
        waitFor("the link in the share intent", () -> Phone.dumpText().matches("(?s).*CHOOSER android.intent.extra.INTENT=\\[android.intent.action.SEND"
                + ".* android.intent.extra.TEXT=http://internal.service.example/share/\\w+\\?id=101.*"), 15);
    }

    @Test
    public void liveStreamOpensTheServersUrl() {
        openTab("fleet", "fleet123", "Truck 101", "Actions");
        Phone.click("Live stream");
        waitShows("VIEW http://internal.service.example/live/101");
    }

    @Test
    public void lockedFeaturesShowTheServersUpgradeOffer() {
        // The guest log-in gets an upgrade dialog for Live stream, whose Upgrade button opens a
        // VIEW intent, and a separate offer titled "Video clips" for Last clip.
        openTab("guest", "guest", "Truck 101", "Actions");
        Phone.click("Live stream");
        waitShows("#dialog_title \"Live camera\"");
        assertTrue(shows("#dialog_body \"Watch your vehicle's camera live from your phone.\""));
        Phone.click("Upgrade");
        waitShows("VIEW http://internal.service.example/upgrade/live");
        Phone.click("Close");
        Phone.click("Recent");
        Phone.click("Last clip");
        waitShows("#dialog_title \"Video clips\"");
    }
}
