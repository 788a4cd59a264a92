/*
 * Tests the history screen for an object. Records are loaded for today, for its last trip and for
 * a picked date, drawn as markers or as a line, and stepped through with the start, end, next and
 * back buttons. Record markers are the visible ones whose title contains " - ", and a record's
 * time is the first line of its snippet. The loaded helper returns the list's adapter count, or -1
 * before a list with an adapter exists, so waits can tell "not loaded yet" from "loaded and
 * empty". DAY and TIME are US-locale patterns that match the label and snippet text.
 */
package insight.streeteagle.m.fragments;

import android.app.DatePickerDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 11: an object's history for today, a recent trip and a chosen date, from getSEHistoryList. */
public class HistoryJobsTest extends JobTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private static final SimpleDateFormat TIME = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);

    @Test
    public void showsTodaysRecordsAsMarkersListAndLineAndStepsThroughThem() {
        // The phone's zone puts its clock near noon: its "today" has hours of records at any time of day.
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour; at 18:00 UTC it is -6, so the phone's clock
        // reads noon, and hours 0 to 23 give offsets from +12 to -11, all valid for ZoneOffset.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        try {
            stepsThroughTodaysRecords();
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when the steps
            // fail.
            TimeZone.setDefault(zone);
        }
    }

    private static void stepsThroughTodaysRecords() {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.tap("Truck 101");
        Phone.click("Actions");
        Phone.click("History: today");
        // Requiring more than zero both waits for the list and demands at least one record for
        // today.
        waitFor("today's history", () -> loaded() > 0, 30);
        List<Maps.Shape> r = records();
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        assertTrue(shows(today + " 12:00 AM -11:59 PM"));
        // Each row of the list has one visible record marker, so the two counts must match.
        assertEquals(r.size(), loaded());
        for (Maps.Shape m : r) {
            assertTrue(m.title(), m.title().startsWith("Truck 101 - ") && time(m).startsWith(today));
        }
        // Start goes to the first record and Next to the second, and Back returns to the first;
        // End then Next stays on the last record, so Next does not wrap.
        Phone.click("btnStartHist");
        Phone.click("btnNext");
        assertTrue(infoWindow().contains(time(r.get(1))));
        Phone.click("btnBack");
        assertTrue(infoWindow().contains(time(r.get(0))));
        Phone.click("btnEndHist");
        Phone.click("btnNext");
        assertTrue(infoWindow().contains(time(r.get(r.size() - 1))));
        // In line mode a polyline is drawn for each record and the record markers are replaced:
        // their count stays the same, but the original first marker object is no longer among
        // them.
        Phone.menu("menu_hist_line");
        assertEquals(r.size(), Maps.current().shapes("polyline").size());
        assertEquals(r.size(), records().size());
        assertFalse(records().contains(r.get(0)));
        Phone.click("List");
        assertTrue(Phone.currentActivity().findViewById(R.id.VehList_history).isShown());
    }

    @Test
    public void showsTheLastTripFromTheRecentTab() throws Exception {
        logIn("fleet", "fleet123");
        waitFor("the vehicles", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        Phone.tap("Truck 101");
        Phone.click("Recent");
        Phone.click("Last trip");
        waitFor("the trip's history", () -> loaded() > 0, 30);
        // The label has the start and end separated by " - " with h:mm hours, while snippets use
        // hh:mm, so the start is formatted again with TIME before comparing.
        String[] range = ((TextView) Phone.currentActivity().findViewById(R.id.lbl_history_time)).getText().toString().split(" - ");
        SimpleDateFormat label = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
        Date start = label.parse(range[0]), end = label.parse(range[1]);
        List<Maps.Shape> r = records();
        assertEquals(TIME.format(start), time(r.get(0)));
        for (Maps.Shape m : r) {
            // Each record must be at or before the trip's end; the negated after allows a record
            // exactly at the end.
            assertTrue(time(m), !TIME.parse(time(m)).after(end));
        }
    }

    @Test
    public void saysThereIsNoHistoryForADateWithoutRecords() {
        logIn("fleet", "fleet123");
        Phone.drawer("History");
        // The first load may be empty, so this only waits until the list has an adapter, whatever
        // its count.
        waitFor("the first load", () -> loaded() >= 0, 30);
        Phone.click("spinner_nav_history");
        Phone.click("Van 104");
        Phone.menu("menu_hist_date");
        // The previous day is set on the latest dialog's date picker directly, and OK confirms it;
        // Van 104 is expected to have no records on that day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker()
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Phone.click("OK");
        waitFor("the message", () -> shows("No history data for selected date range"), 30);
        assertTrue(shows("Info") && shows(DAY.format(day.getTime()) + " 12:00 AM -11:59 PM"));
    }

    /** Rows of the record list once a load has ended; -1 before. */
    private static int loaded() {
        ListView list = Phone.currentActivity().findViewById(R.id.VehList_history);
        // Returns -1 both when the current activity has no such list and when the list has no
        // adapter yet.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The shown marker of each record, in order: its point, or in line mode its arrow or square. */
    private static List<Maps.Shape> records() {
        List<Maps.Shape> r = new ArrayList<>();
        for (Maps.Shape m : Maps.current().markers()) {
            // Hidden markers are skipped, so after a change of mode only the shown set is counted.
            if (m.visible() && m.title().contains(" - ")) {
                r.add(m);
            }
        }
        return r;
    }

    private static String time(Maps.Shape m) {
        // A snippet without a line break gives its whole text.
        return ((String) m.get("Snippet")).split("\n")[0];
    }

    /** The texts of the open info window (the end of the map's dump); fails when none is open. */
    private static String infoWindow() {
        String d = Maps.current().dump();
        // The failure message carries the whole dump, showing what the map held when no window was
        // open.
        assertTrue("no info window is open\n" + d, d.contains("info window of "));
        // Returns everything from the first "info window of " to the end of the dump.
        return d.substring(d.indexOf("info window of "));
    }
}
