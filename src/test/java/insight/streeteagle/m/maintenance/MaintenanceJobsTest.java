/*
 * Tests of the maintenance screens run after a log-in: the list of all vehicles with its filters,
 * one vehicle's tabs, the service form in MaintenanceService, the history, and the odometer and
 * engine-hour readings. openMaintenance opens the page, resets the filter to all and can pick a
 * vehicle. counts reads a row's three numbers straight from the RecyclerView's child views.
 * Several tests save through the server and then depend on the answer text and on a fresh read
 * after it.
 */
package insight.streeteagle.m.maintenance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import insight.streeteagle.m.maintenance.view.MaintenanceService;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 27 to 30: maintenance status of all vehicles and of one, recording a service, its history, odometer and engine hours. */
public class MaintenanceJobsTest extends JobTest {

    private static void openMaintenance(String vehicle) {
        logIn("fleet", "fleet123");
        Phone.drawer("Maintenance");
        // Waits until rows are listed and no fetching text remains, so the following clicks reach
        // a loaded list.
        waitFor("the vehicles' rows", () -> shows("Items:") && !shows("Fetching"), 10);
        // the filter chosen last time stays: all of them again
        Phone.click("all_option");
        if (vehicle != null) {
            pick(vehicle);
        }
    }

    private static void pick(String vehicle) {
        Phone.click("spinner_nav_dispatch");
        Phone.click(vehicle);
        // Returns only after the Info tab shows and fetching has ended, so the caller can click a
        // tab at once.
        waitFor("the tabs of " + vehicle, () -> shows("Info") && !shows("Fetching"), 10);
    }

    /** Items, warnings and dues of a vehicle's row in the list of all vehicles, or "" when it has none. */
    private static String counts(String vehicle) {
        // Only the RecyclerView's attached children are searched, so a row scrolled out of view
        // reads as "" just like a row that was filtered out.
        ViewGroup list = Phone.currentActivity().findViewById(R.id.recycler_view_all_maintenance);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.maintenance_name).equals(vehicle)) {
                // For example, a row showing 1, 0 and 1 gives "1/0/1".
                return text(row, R.id.maintenance_item) + "/" + text(row, R.id.maintenance_warn) + "/" + text(row, R.id.maintenance_due);
            }
        }
        return "";
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewsAllVehiclesWithTheDueAndWarnFiltersThenOneVehiclesItems() {
        openMaintenance(null);
        assertEquals("1/0/1", counts("Truck 102"));
        assertEquals("2/1/0", counts("Van 103"));
        // The due filter keeps Truck 102, which has a due, and drops Van 103, which has only a
        // warning; the warn filter does the reverse.
        Phone.click("due_option");
        assertEquals("1/0/1", counts("Truck 102"));
        assertEquals("", counts("Van 103"));
        Phone.click("warn_option");
        assertEquals("", counts("Truck 102"));
        assertEquals("2/1/0", counts("Van 103"));
        // Clicking a row opens that vehicle's status tab, where the warn filter also narrows the
        // items to the catalyst warning and hides the brake inspection.
        Phone.click("Van 103");
        waitFor("the status tab", () -> shows("Brake inspection"), 10);
        assertTrue(shows("Check engine P0420"));
        Phone.click("warn_option");
        assertTrue(shows("Catalyst efficiency below threshold"));
        assertFalse(shows("Brake inspection"));
    }

    @Test
    public void refusesMaintenanceToAUserWithoutThePermission() {
        logIn("viewer", "viewer123");
        Phone.drawer("Maintenance");
        // The viewer log-in gets the refusal, and none of the page's "Due" text appears.
        assertTrue(shows("You are not allowed to use this feature."));
        assertFalse(shows("Due"));
    }

    @Test
    public void servicesAnExistingItemAndTheStatusReReadShowsIt() {
        openMaintenance("Truck 101");
        Phone.click("all_option");
        Phone.click("save_service_maintenance_btn");
        waitFor("the service form", () -> Phone.currentActivity() instanceof MaintenanceService, 5);
        // The form opens filled with the existing item's name, and only the odometer and the
        // optional technician are typed.
        assertTrue(shows("EditText #edt_txt_maintenance_service_name \"Oil change\""));
        Phone.type("edt_txt_odometer", "48300");
        Phone.click("Optional");
        Phone.type("edt_txt_technician", "Shop 9");
        Phone.click("fab_save_service_maintenance");
        waitFor("the server's answer", () -> shows("Service Oil change saved for Truck 101"), 10);
        Phone.click("OK");
        // After OK the status is read again and must show the next reading.
        waitFor("the re-read status", () -> shows("next at 53300 mi"), 10);
    }

    @Test
    public void savesTheServiceFormAfterATurnInDaylightTime() {
        openMaintenance("Truck 101");
        Phone.click("all_option");
        // a zone that is in daylight time today: the form's own time is not in the future there
        TimeZone zone = TimeZone.getDefault();
        TimeZone sydney = TimeZone.getTimeZone("Australia/Sydney");
        TimeZone.setDefault(sydney.inDaylightTime(new Date()) ? sydney : TimeZone.getTimeZone("America/New_York"));
        try {
            Phone.click("save_service_maintenance_btn");
            waitFor("the service form", () -> Phone.currentActivity() instanceof MaintenanceService, 5);
            // a turn of the phone recreates the form, and its pager restores the tabs it had
            Activity form = Phone.currentActivity();
            // recreate builds a new activity instance, so the wait makes sure typing goes into the
            // new form rather than the old one.
            form.recreate();
            waitFor("the recreated form", () -> Phone.currentActivity() != form, 5);
            Phone.type("edt_txt_odometer", "48300");
            Phone.click("fab_save_service_maintenance");
            waitFor("the server's answer", () -> shows("Service Oil change saved for Truck 101"), 10);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void asksForTheMissingFieldsThenRecordsANewService() {
        openMaintenance("Van 104");
        // This button opens an empty form, and saving it with nothing filled shows the
        // required-fields message.
        Phone.click("fab_save_service_maintenance_status");
        Phone.click("fab_save_service_maintenance");
        assertTrue(shows("Please fill in all required fields."));
        Phone.type("edt_txt_maintenance_service_name", "Wiper blades");
        Phone.type("edt_txt_odometer", "120600");
        Phone.type("edit_operating_time", "4100");
        Phone.click("check_box_current_date_time");
        Phone.click("fab_save_service_maintenance");
        waitFor("the server's answer", () -> shows("Service Wiper blades saved for Van 104"), 10);
        Phone.click("OK");
        Phone.click("History");
        // The history tab needs its refresh button to fetch the new entry, which must show with
        // its odometer.
        Phone.click("fab_refresh_maintenance_history");
        waitFor("the new service in the history", () -> shows("Wiper blades"), 10);
        assertTrue(shows("Odometer: 120600 mi"));
    }

    @Test
    public void showsTheHistoryOfTheVehiclePickedOnTheInfoTab() {
        openMaintenance("Truck 102");
        Phone.click("Info");
        pick("Van 103");
        Phone.click("History");
        // The history follows the vehicle picked on the Info tab: Van 103's entry shows and the
        // "WO-2877" text does not.
        waitFor("Van 103's history", () -> shows("Code read, part ordered"), 10);
        assertTrue(shows("Technician: Shop 1"));
        assertFalse(shows("WO-2877"));
    }

    @Test
    public void readsAndCorrectsTheOdometerAndRefusesAnEmptyField() {
        openMaintenance("Van 104");
        Phone.click("Info");
        // Waits for the engine hours to be shown in a field before the odometer is edited.
        waitFor("the readings", () -> shows("\"4100\""), 10);
        Phone.type("edt_odo", "");
        Phone.click("fab_save_maintenance_info");
        // An empty odometer is refused before anything is saved.
        assertTrue(shows("Please fill field to save maintenance info"));
        Phone.type("edt_odo", "120900");
        Phone.click("fab_save_maintenance_info");
        // The answer names both readings, with the engine hours unchanged.
        waitFor("the server's answer", () -> shows("Odometer 120900 mi and engine hours 4100 saved for Van 104"), 10);
        Phone.click("OK");
        // Switching to another vehicle and back makes the tab read again, and the corrected
        // reading must come back.
        pick("Truck 102");
        pick("Van 104");
        waitFor("the corrected reading", () -> shows("EditText #edt_odo \"120900\""), 10);
    }
}
