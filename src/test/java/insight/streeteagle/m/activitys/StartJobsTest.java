/*
 * Each test starts the app from the launcher on Phone with the test server running, drives the
 * screens by view id or visible text, then checks Global state, the saved preferences or the map
 * markers.
 */
package insight.streeteagle.m.activitys;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import insight.streeteagle.m.JobTest;
import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;
import insight.streeteagle.m.objects.UserInfo;
import stubdevice.Maps;
import stubdevice.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2 and 4: resume a session, log in, see every object on the live map. */
public class StartJobsTest extends JobTest {

    @Test
    public void resumesTheRememberedSessionOnLaunch() {
        // The app's memory outlives a test: the user an earlier log-in left there must not count.
        UserInfo before = Global.userInfo;
        // autoLogin with saved credentials lets the launch skip the log-in form, so only the two
        // permission prompts need an answer.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", true).putString("username", "fleet").putString("password", "fleet123").commit();
        Phone.start();
        Phone.click("Allow");
        Phone.click("Allow");
        waitFor("the main screen", () -> Phone.currentActivity() instanceof DrawerActivity, 30);
        // assertNotSame proves that this launch built the user object, rather than an earlier test
        // leaving it behind.
        assertNotSame(before, Global.userInfo);
        assertEquals("fleet", Global.userInfo.getUsername());
        // The fleet account is expected to come back with ALL among its permissions.
        assertTrue(Global.permissions.contains("ALL"));
    }

    @Test
    public void goesOnFromTheLaunchWhenAPermissionIsRefused() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", true).putString("username", "fleet").putString("password", "fleet123").commit();
        Phone.start();
        // Refusing the first prompt must not leave the app stuck on the splash screen.
        Phone.click("Don't allow");
        waitFor("a screen past the launch", () -> !(Phone.currentActivity() instanceof SplashScreen), 10);
    }

    @Test
    public void logsInAndRemembersTheUser() {
        logIn("fleet", "fleet123");
        assertEquals(1001, Global.userInfo.getCustomerID());
        assertTrue(Global.mApplication.myPrefs().getBoolean("autoLogin", false));
        assertEquals("fleet", Global.mApplication.myPrefs().getString("username", ""));
    }

    @Test
    public void refusesAWrongPasswordWithTheServersMessageAndAnEmptyField() {
        Phone.start();
        waitFor("the log-in screen", () -> Phone.currentActivity() instanceof LoginScreen, 10);
        // An empty password is refused with the myResult message while the app stays on the log-in
        // screen.
        Phone.type("txtPassword", "");
        Phone.click("btnLogin");
        assertTrue(shows(RuntimeEnvironment.getApplication().getString(R.string.myResult)));
        Phone.click("OK");
        Phone.type("txtUsername", "fleet");
        Phone.type("txtPassword", "wrong");
        Phone.click("btnLogin");
        Phone.click("Allow");
        Phone.click("Allow");
        // "Invalid" comes from the server's refusal, and the app must stay on LoginScreen.
        waitFor("the server's refusal", () -> shows("Invalid"), 20);
        assertTrue(Phone.currentActivity() instanceof LoginScreen);
    }

    @Test
    public void showsEveryObjectOfTheCustomerOnTheMap() {
        logIn("fleet", "fleet123");
        // More than four markers means that at least the four vehicles plus one other object have
        // been drawn.
        waitFor("the vehicles on the map", () -> Maps.current() != null && Maps.current().markers().size() > 4, 30);
        for (String vehicle : new String[]{"Truck 101", "Truck 102", "Van 103", "Van 104"}) {
            // Markers are looked up by the "name!S!type" form of the item title, and each
            // vehicle's marker must be visible.
            assertEquals(Boolean.TRUE, Maps.current().marker(vehicle + "!S!vehicle").get("Visible"));
        }
        // These lookups only have to succeed, which shows that a worker marker and a location
        // marker exist.
        Maps.current().marker("Crew 201!S!worker");
        Maps.current().marker("Main depot!S!location");
    }
}
