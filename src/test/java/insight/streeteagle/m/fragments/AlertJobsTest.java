/*
 * Drives the alert screens through the stub phone as two kinds of user. An owner gets a retail
 * alerts form with contacts, carrier and a geofence, and a fleet user gets a list of commercial
 * alert switches. Each test logs in and waits for the first load to end, which it knows by a known
 * phone number or alert name appearing and by the loading text being gone. Tests then change
 * controls, save, and check either the app's answer or the values shown after the reload that
 * follows it. The validation tests stop at the refusal message.
 */
package insight.streeteagle.m.fragments;

import android.app.Activity;
import android.app.Instrumentation;
import android.widget.Checkable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 21 and 22: set up the alerts of a retail vehicle; turn commercial alerts on or off. */
public class AlertJobsTest extends JobTest {

    /**
     * Reads the checked state straight from the view with this id in the current activity; the
     * cast fails if that view is not Checkable.
     */
    private static boolean checked(int id) {
        return ((Checkable) Phone.currentActivity().findViewById(id)).isChecked();
    }

    private static void openRetailAlerts() {
        logIn("owner", "owner123");
        Phone.drawer("Alerts");
        // Both conditions are needed: the phone number shows the data has arrived, and the absent
        // "Load Alert Records" text shows the loading indicator has closed.
        waitFor("the alerts of My Sedan", () -> shows("\"(555) 123-4567\"") && !shows("Load Alert Records"), 20);
    }

    @Test
    public void savesRetailAlertSettingsAndShowsThemOnReload() {
        openRetailAlerts();
        // The starting state is read rather than assumed, so the test holds whichever way the
        // speed alert was stored; after the click, save and reload it must be the opposite.
        boolean speed = checked(R.id.chkSpeedAlert);
        Phone.click("chkSpeedAlert");
        Phone.click("selectCarrier");
        Phone.click("AT&T");
        Phone.click("fab_save_alert");
        waitFor("the server's answer", () -> shows("Alert settings saved for My Sedan"), 20);
        Phone.click("OK");
        // Dismissing the saved message starts a reload, and waiting for the loading text to vanish
        // keeps the assertions from reading the form as it was before the reload.
        waitFor("the reload", () -> !shows("Load Alert Records"), 20);
        assertEquals(!speed, checked(R.id.chkSpeedAlert));
        assertTrue(shows("Button #selectCarrier \"AT&T\""));
        // Switching to the second vehicle checks that its own stored geofence, a latitude and the
        // entering direction, is shown, not the first vehicle's values.
        Phone.click("spinner_nav_alert");
        Phone.click("Family SUV");
        assertTrue(shows("EditText #txtLatitude \"40.7306\""));
        assertTrue(shows("RadioButton #rdEntering \"Entering\" [on]"));
    }

    @Test
    public void refusesRetailAlertsWithoutPhoneOrValidEmail() {
        openRetailAlerts();
        // Clearing the phone makes the contact check fail first; the phone is then restored so
        // that an address without a domain makes the e-mail check the one that refuses.
        Phone.type("txt_phone", "");
        Phone.click("fab_save_alert");
        waitFor("the contact check", () -> shows("You must enter at least one contact"), 10);
        Phone.click("OK");
        Phone.type("txt_phone", "5551234567");
        Phone.type("txtEmail", "owner@");
        Phone.click("fab_save_alert");
        waitFor("the e-mail check", () -> shows("You must enter a valid email address"), 10);
    }

    @Test
    public void refusesALatitudeThatIsNotANumber() {
        openRetailAlerts();
        // Choosing the latitude and longitude option brings the latitude field into the check, and
        // an empty latitude is not a number.
        Phone.click("rdLatLong");
        Phone.type("txtLatitude", "");
        Phone.click("fab_save_alert");
        waitFor("the position check", () -> shows("You must enter a valid latitude and longitude"), 10);
    }

    @Test
    public void loadsTheAlertsAgainWhenTheUserComesBackAfterARefusedSave() {
        openRetailAlerts();
        Phone.type("txt_phone", "");
        Phone.click("fab_save_alert");
        waitFor("the contact check", () -> shows("You must enter at least one contact"), 10);
        Phone.click("OK");
        // the user leaves the app and comes back to the same screen
        Activity screen = Phone.currentActivity();
        // The instrumentation calls pause, stop, restart, start and resume in the order the system
        // uses when the user returns, and the wait needs the alerts to be loaded again even though
        // the last save was refused.
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(screen);
        phone.callActivityOnStop(screen);
        phone.callActivityOnRestart(screen);
        phone.callActivityOnStart(screen);
        phone.callActivityOnResume(screen);
        waitFor("the reloaded alerts", () -> shows("\"(555) 123-4567\"") && !shows("Load Alert Records"), 20);
    }

    private static void openCommercialAlerts() {
        logIn("fleet", "fleet123");
        Phone.drawer("Alerts");
        waitFor("the commercial alerts", () -> shows("After hours use") && !shows("Load Alert Records"), 20);
    }

    @Test
    public void switchesACommercialAlertAndShowsItOnReload() {
        openCommercialAlerts();
        // Tapping the alert's name opens its details (threshold and scope), which must be
        // dismissed before the switch is read.
        Phone.click("Speeding");
        assertTrue(shows("Over 70 mph\nAll vehicles"));
        Phone.click("OK");
        boolean on = checked(R.id.btnFilterAlert);
        Phone.click("btnFilterAlert");
        Phone.menu("menu_save");
        // The expected message follows from the state read before the click: a switch that was on
        // becomes "disabled", and one that was off becomes "enabled".
        waitFor("the server's answer", () -> shows("Speeding is now " + (on ? "disabled" : "enabled")), 20);
        Phone.click("OK");
        waitFor("the reload", () -> !shows("Load Alert Records"), 20);
        assertEquals(!on, checked(R.id.btnFilterAlert));
    }

    @Test
    public void savesNothingWhenNoAlertChanged() {
        openCommercialAlerts();
        // With no switch touched, saving reports that nothing changed instead of sending anything.
        Phone.menu("menu_save");
        waitFor("the status", () -> shows("No Data Modified"), 10);
    }
}
