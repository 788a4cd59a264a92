/*
 * Covers the clips screen. It lists clips for a chosen object type and object, filters them by
 * clip type and status through the search menu, opens a ready clip in another app, and requests a
 * new clip. The helpers pick spinner items by clicking the spinner and then the item, count rows
 * as the RecyclerView's children, and refresh from the menu while waiting for the fetching text to
 * go. openClips logs in, waits for the vehicles on the map and selects the Vehicle type, and two
 * of the tests start with it.
 */
package insight.streeteagle.m.fragments;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 32 and 33: browsing, filtering and playing camera clips; requesting a clip. */
public class ClipJobsTest extends JobTest {

    private static void pick(String spinner, String item) {
        Phone.click(spinner);
        Phone.click(item);
    }

    /**
     * Counts laid-out children rather than adapter items, so it gives the rows actually on screen.
     */
    private static int rows() {
        return ((RecyclerView) Phone.currentActivity().findViewById(R.id.clip_recycler_view)).getChildCount();
    }

    /**
     * Both spinners are set on every call, so a filter applied earlier never carries over into the
     * next one.
     */
    private static void filter(String type, String status) {
        Phone.menu("menu_search");
        pick("clip_type_spinner", type);
        pick("clip_status_spinner", status);
        Phone.click("apply_filter_btn");
    }

    private static void refresh() {
        Phone.menu("menu_drawer_refresh");
        waitFor("the refreshed clips", () -> !shows("Fetching clips"), 10);
    }

    /** The clips of every vehicle, once the user's own objects are in. */
    private static void openClips() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles on the map", () -> Maps.current() != null && Maps.current().markers().stream().anyMatch(m -> m.title().startsWith("Truck 101")), 30);
        Phone.drawer("Clips");
        pick("spinner_nav_available_obj_clip", "Vehicle");
        waitFor("the vehicles' clips", () -> shows("Upload failed, camera offline"), 10);
    }

    @Test
    public void listsFiltersAndPlaysTheClipsOfEachCameraObject() {
        openClips();
        // Two of the vehicles' clips are ready to view, and play_clip on the first sends a VIEW
        // intent with the clip's address to another app instead of playing it in place.
        filter("ALL", "Ready to view");
        assertEquals(2, rows());
        Phone.click("play_clip");
        assertTrue(Phone.dumpText().contains("intent to another app: android.intent.action.VIEW http://internal.service.example/clips/9002.jpg"));
        pick("spinner_nav_available_obj_clip", "Worker");
        pick("spinner_nav_clip", "Crew 201");
        waitFor("Crew 201's clips", () -> shows("Phone use detected"), 10);
        assertEquals(3, rows());
        // The filter now applies to Crew 201's three clips and none is a snapshot with status
        // Other; the refresh still shows zero rows, so the filter survives the reload.
        filter("Snapshot", "Other");
        assertEquals(0, rows());
        refresh();
        assertEquals(0, rows());
    }

    @Test
    public void saysNoClipsForACameraWithoutClips() {
        logIn("transit", "transit123");
        Phone.drawer("Clips");
        waitFor("the message", () -> shows("No clips found."), 10);
    }

    @Test
    public void requestsAClipAndTheRefreshedListShowsIt() {
        openClips();
        Phone.click("add_clip_action");
        Phone.click("radio_clip_option");
        pick("spinner_duration", "30");
        Phone.click("txt_time");
        Phone.click("OK");
        // DOTALL lets the middle .* span the lines between the date and time fields; the groups
        // capture the date, hours and minutes without seconds, and AM or PM, the form the
        // requested clip's title is expected to take.
        Matcher at = Pattern.compile("#txt_date \"(.+)\"\\s+.*#txt_time \"(\\d\\d:\\d\\d):\\d\\d (AM|PM)\"", Pattern.DOTALL).matcher(Phone.dumpText());
        assertTrue(at.find());
        Phone.click("setting_clip_submit");
        waitFor("the server's answer", () -> shows("Clip requested for Truck 101 at"), 10);
        Phone.click("OK");
        // The title is built from the three groups, so a date followed by 09:15 and AM is expected
        // as that date, then "09:15 AM".
        waitFor("the requested clip in the list", () -> shows("TextView #clip_title \"" + at.group(1) + " " + at.group(2) + " " + at.group(3) + "\""), 10);
    }
}
