package insight.streeteagle.m;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import insight.streeteagle.m.activitys.DrawerActivity;
import insight.streeteagle.m.global.Global;
import stubdevice.Phone;

import static org.junit.Assert.assertTrue;

/**
 * Runs a job as a user would: the launcher activity on the device stand-in, against the
 * replacement server started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @Before
    public void startServer() {
        stubserver.Server.start();
    }

    @After
    public void closeTheApp() {
        Phone.close();
    }

    /** Waits, letting the app run, until the condition holds; fails after the given seconds. */
    protected static void waitFor(String what, BooleanSupplier condition, int seconds) {
        boolean met;
        // asked once a round: a dump lists an intent for another app only once
        for (int i = 0; !(met = condition.getAsBoolean()) && i < seconds * 4; i++) {
            Phone.waitSeconds(0.25);
        }
        assertTrue("waited for " + what + "\n" + Phone.dumpText(), met);
    }

    /** From the launcher: the log-in screen, its form, the two permission prompts, then the main screen. */
    protected static DrawerActivity logIn(String user, String password) {
        // The app's memory (Global) outlives a test here but its preferences do not: the last user is put
        // back, so that a log-in as another user drops the previous user's objects as it does on a phone.
        if (Global.userInfo != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).edit()
                    .putString("LAST_USER_INFO", Global.userInfo.getUsername()).commit();
        }
        Phone.start();
        waitFor("the log-in screen", () -> Phone.currentActivity() instanceof insight.streeteagle.m.activitys.LoginScreen, 10);
        Phone.type("txtUsername", user);
        Phone.type("txtPassword", password);
        Phone.click("btnLogin");
        Phone.click("Allow");
        Phone.click("Allow");
        waitFor("the main screen", () -> Phone.currentActivity() instanceof DrawerActivity, 30);
        return (DrawerActivity) Phone.currentActivity();
    }

    protected static boolean shows(String text) {
        return Phone.dumpText().contains(text);
    }
}
