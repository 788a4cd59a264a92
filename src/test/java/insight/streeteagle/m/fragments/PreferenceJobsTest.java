/*
 * Robolectric tests that drive the app through the stub Phone after a fleet log-in, then check
 * what the screen shows and what ends up in the app's shared preferences, the Global fields and
 * the notification manager. Three static helpers give every test the same view: the preferences
 * read through Global.mApplication, the fragment placed in the drawer activity's content frame,
 * and a resource string. Later steps within a test rely on earlier ones. The map is checked only
 * after the preferences were changed, and the storage permission is denied only after the path
 * with the permission granted has been checked.
 */
package insight.streeteagle.m.fragments;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.activitys.LoginScreen;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.maintenance.view.MaintenanceFragment;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3, 8, 38, 39 and 40: choose the start page, change preferences, send feedback, help and
 * about with the debug log, push messages; and log-out from the drawer.
 */
public class PreferenceJobsTest extends JobTest {

    /**
     * Preferences taken from the application object, where the assertions below look up the keys
     * the screens saved.
     */
    static SharedPreferences prefs() {
        return Global.mApplication.myPrefs();
    }

    /**
     * Casts the current activity to DrawerActivity, so it throws ClassCastException while another
     * activity, such as the log-in screen, is in front; call it only while the drawer is shown.
     */
    static Fragment page() {
        return ((DrawerActivity) Phone.currentActivity()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Resolves a string resource so the assertions match the app's own text rather than a
     * hard-coded copy.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startPageIsSavedAndOpenedOnTheNextLaunchButOneWithoutAScreenIsRefused() {
        logIn("fleet", "fleet123");
        Phone.drawer("Start Page");
        Phone.click("ALL");
        // The refusal text is the not_accessible resource with $permission replaced by the chosen
        // page name, here "ALL".
        assertTrue(shows(text(R.string.not_accessible).replace("$permission", "ALL")));
        Phone.click("OK");
        // After OK the stored start page is still "Fleet Status", so the refused choice was not
        // saved.
        assertEquals("Fleet Status", prefs().getString("START_PAGE", ""));
        // Picking Maintenance opens that page at once and also stores its name.
        Phone.click("Maintenance");
        assertTrue(page() instanceof MaintenanceFragment);
        assertFalse(shows(text(R.string.not_accessible).replace("$permission", "Maintenance")));
        assertEquals("Maintenance", prefs().getString("START_PAGE", ""));
        // Launching again must resume straight into the drawer on the stored page; the wait fails
        // if the log-in screen or another fragment is shown instead.
        Phone.start();
        waitFor("the remembered session on its start page", () -> Phone.currentActivity() instanceof DrawerActivity && page() instanceof MaintenanceFragment, 30);
    }

    @Test
    public void preferencesAreSavedAndTheMapDrawsAsTheySay() {
        logIn("fleet", "fleet123");
        Phone.drawer("Preferences");
        // Each dialog stores its choice under its own key: Satellite sets mapType to true, and
        // Fast sets refereshRateTimer to 30 once its data usage warning is accepted.
        Phone.click("btnMapType");
        Phone.click("Satellite");
        Phone.click("btnRefreshRate");
        Phone.click("Fast");
        assertTrue(shows("Increasing the refresh rate causes higher data usage from your device"));
        Phone.click("OK");
        Phone.click("btn_night_mode");
        // ON is kept in Global.isNightMode rather than checked in the preferences.
        Phone.click("ON");
        Phone.click("btnStartScreen");
        Phone.click("Maintenance");
        assertTrue(prefs().getBoolean("mapType", false));
        assertEquals(30, prefs().getInt("refereshRateTimer", 0));
        assertTrue(Global.isNightMode);
        assertEquals("Maintenance", prefs().getString("START_PAGE", ""));

        Phone.drawer("Map");
        // The satellite choice shows in the map dump as "map hybrid", and four vehicle markers
        // must be visible at draw order 2.5.
        waitFor("the satellite map with its vehicles", () -> Maps.current().dump().startsWith("map hybrid") && vehicles(2.5f, true) == 4, 30);
        assertEquals(4, vehicles(3f, true));
        // Turning on "Cluster all" also switches the vehicle labels off, as the switch's dump
        // shows.
        Phone.click("setting_map");
        Phone.click("chk_all_cluster_map");
        assertTrue(shows("Switch #vehicle_label_mode_switch \"Vehicle labels\" [off]"));
        Phone.click("setting_map_close");
        // After closing, four markers at 2.5 are hidden and four are shown, while no label at 3
        // stays visible.
        waitFor("the vehicles drawn by the cluster manager without labels", () -> vehicles(2.5f, false) == 4 && vehicles(2.5f, true) == 4 && vehicles(3f, true) == 0, 30);
        Phone.drawer("Preferences");
        // Reopening Preferences must show every choice above, including the two map settings
        // changed on the map screen.
        for (String shown : new String[] {"#btnStartScreen \"Maintenance\"", "#btnMapType \"Satellite\"", "#btnRefreshRate \"Fast\"",
                "#btn_night_mode \"ON\"", "\"Vehicle labels\" [off]", "\"Cluster all\" [on]"}) {
            assertTrue(shown, shows(shown));
        }
    }

    /** The vehicle markers shown or hidden at that draw order: 2.5 the vehicles (the map's own or the cluster manager's), 3 their labels. */
    static long vehicles(float zIndex, boolean visible) {
        // A marker counts only when its visibility matches, its title is not null and contains the
        // vehicle tag, and its ZIndex equals the float; Float.equals is false for any other boxed
        // type, so a ZIndex stored as a Double would not be counted.
        return Maps.current().markers().stream().filter(s -> s.visible() == visible && s.title() != null
                && s.title().contains("!S!vehicle!S!") && Float.valueOf(zIndex).equals(s.get("ZIndex"))).count();
    }

    @Test
    public void feedbackGoesOutByMailOnceSomethingIsWritten() {
        logIn("fleet", "fleet123");
        Phone.drawer("Preferences");
        Phone.click("btnFeedback");
        // With the feedback box still empty, sending is refused with a toast.
        Phone.click("send_feed");
        assertEquals("Please enter some feedback first", ShadowToast.getTextOfLatestToast());
        Phone.type("feedback", "Labels overlap at low zoom");
        Phone.seen();
        Phone.click("send_feed");
        // The mail must carry the About3 address as mailto, the subject resource followed by the
        // version in brackets, and a body of the user name and the feedback joined by a newline
        // and a space.
        String sent = Phone.seen();
        assertTrue(sent, sent.contains("mailto:" + text(R.string.About3)));
        assertTrue(sent, sent.contains(text(R.string.subject) + "(10.0.10)"));
        assertTrue(sent, sent.contains("Username :fleet\n Feedback :Labels overlap at low zoom"));
    }

    @Test
    public void helpMailsSupportAndSendsTheDebugLogOnlyWithStorageAllowed() {
        logIn("fleet", "fleet123");
        Phone.drawer("Preferences");
        Phone.click("btnHelp");
        // Help shows the version, and its mail button opens a mailto to the same About3 address.
        assertTrue(shows("Version 10.0.10"));
        Phone.seen();
        Phone.click("btn_mail");
        assertTrue(Phone.seen().contains("mailto:" + text(R.string.About3)));
        // Picking the debug file from the sent_logs list sends a SEND intent with the file's
        // content URI.
        Phone.click("sent_logs");
        Phone.click("StreetEagle_DebugFile.txt");
        String sent = Phone.seen();
        assertTrue(sent, sent.contains("android.intent.action.SEND"));
        assertTrue(sent, sent.contains("content://insignt.streeteagle.m.provider/external/InsightDebug/StreetEagle_DebugFile.txt"));
        Phone.click("txt_close");
        // Back leaves the help screen before About is opened from the drawer.
        Phone.back();
        Phone.drawer("About");
        assertTrue(page() instanceof About_Fragment);
        assertTrue(shows("About Us"));

        // Denying WRITE_EXTERNAL_STORAGE through Robolectric's shadow application makes the same
        // steps leave the debug file out of the list.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Phone.drawer("Preferences");
        Phone.click("btnHelp");
        Phone.click("sent_logs");
        assertFalse(shows("StreetEagle_DebugFile.txt"));
    }

    @Test
    public void pushShowsANotificationInTheForegroundAndKillSessionEndsTheSession() throws Exception {
        logIn("fleet", "fleet123");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Phone.drawer("Preferences");
        Phone.click("btnFeedback");
        // The mobile entry is a pipe-separated string: its third field names the kind, MESSAGE or
        // KILL_SESSION, and its last field is the text shown.
        Phone.push(Map.of("mobile", "True|True|MESSAGE|0|Truck 101 entered North yard"));
        // While the feedback screen is open the push adds no notification; after Back the same
        // push posts one.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        Phone.back();
        Phone.push(Map.of("mobile", "True|True|MESSAGE|0|Truck 101 entered North yard"));
        // The first notification must use the app's channel and carry the message's last field as
        // its EXTRA_TEXT.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("STREETEAGLE_NOTIFICATION_CHANNEL", n.getChannelId());
        assertEquals("Truck 101 entered North yard", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A KILL_SESSION push shows its text in a dialog, and after OK no activity remains.
        Phone.push(Map.of("mobile", "True|True|KILL_SESSION|0|Your session was ended by the administrator"));
        assertTrue(shows("Your session was ended by the administrator"));
        Phone.click("OK");
        assertNull(Phone.currentActivity());
    }

    @Test
    public void pushWithoutTheMobileEntryIsLeftAlone() throws Exception {
        // No log-in is needed here, since only a payload without the "mobile" key is sent and it
        // must post nothing.
        Phone.start();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Phone.push(Map.of("other", "hello"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void logoutFromTheDrawerForgetsThePasswordAndShowsTheLogInScreen() {
        logIn("fleet", "fleet123");
        Phone.drawer("Logout");
        assertTrue(Phone.currentActivity() instanceof LoginScreen);
        // The defaults are chosen to make a missing key fail: true for autoLogin and null for
        // password, so the test passes only when logout wrote false and "".
        assertFalse(prefs().getBoolean("autoLogin", true));
        assertEquals("", prefs().getString("password", null));
        // The user name stays filled in on the log-in screen.
        assertTrue(shows("EditText #txtUsername \"fleet\""));
    }
}
