/*
 * Simulates a user on a phone by driving Robolectric controllers from static state that every
 * method shares: a stack of activity controllers whose last entry is the screen, a map from each
 * started activity to its caller and request code, the intents that resolved outside the app, and
 * a log buffer that seen() empties. start() clears that state, records the current toast and
 * dialog counts so that only later ones get logged, and launches the launcher activity. Each user
 * action looks for its view by id name and then by text, searching the top window first and
 * scrolling lists to reach rows. It then calls settle(), which advances the main looper ten times
 * by 100 ms, moving activities on and off the stack and drawing a frame while one is open, before
 * logging new toasts, dialogs and an unanswered permission prompt.
 */
package stubdevice;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that hosts the app under Robolectric, for tests and for the steps runner (Device).
 * start() starts the manifest's launcher activity; the other calls are what a user does on the
 * screen. After each the phone lets the app run as a phone would: it follows the activities the
 * app starts and finishes, runs the work the app gives the job scheduler (Jobs), asks the user
 * about permissions the app requests, and lends maps (Maps). seen() tells what it saw meanwhile.
 */
public class Phone {

    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    static final Map<Activity, Object[]> results = new HashMap<>();
    static final List<Intent> sent = new ArrayList<>();
    static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    static final StringBuilder seen = new StringBuilder();
    static Object prompted;
    static int toasts, dialogs;

    static {
        // a spinner tells its listener of a new selection once, when it is laid out, as on a phone
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Starts the app as the launcher does: the activity with MAIN and LAUNCHER in the manifest. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo a = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        close();
        results.clear();
        sent.clear();
        answered.clear();
        seen.setLength(0);
        prompted = null;
        toasts = ShadowToast.shownToastCount();
        dialogs = ShadowDialog.getShownDialogs().size();
        installMaps(app);
        launch(main.setClassName(a.packageName, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return currentActivity();
    }

    /** The user leaves the app: the activity on top pauses and stops, and every activity ends, so none of its timers runs on. */
    public static void close() {
        for (int k = stack.size() - 1; k >= 0; k--) {
            if (k == stack.size() - 1 && !stack.get(k).get().isFinishing()) {
                stack.get(k).pause().stop();
            }
            stack.get(k).destroy();
        }
        stack.clear();
    }

    /** The phone has the Google Maps app, which opens geo: points; what it is sent shows as an intent to another app. */
    static void installMaps(Application app) {
        android.content.ComponentName maps = new android.content.ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        android.content.IntentFilter geo = new android.content.IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
    }

    /** The activity on top, or null once the app has closed. */
    public static Activity currentActivity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** What the phone saw since the last call: actions, activities, dialogs, toasts, prompts. */
    public static String seen() {
        String s = seen.toString();
        seen.setLength(0);
        return s;
    }

    public static void type(String id, String text) {
        View v = byId(id);
        if (!(v instanceof TextView)) {
            throw new NoSuchElementException(describe(v) + " takes no text");
        }
        v.requestFocus();
        ((TextView) v).setText(text);
        saw("typed into " + describe(v));
        settle();
    }

    /** Taps the view with that id name, else the one showing that text; also answers a permission prompt. */
    public static void click(String idOrText) {
        ShadowActivity.PermissionsRequest r = pending();
        if (r != null && (idOrText.equalsIgnoreCase("Allow") || idOrText.equalsIgnoreCase("Don't allow"))) {
            boolean allow = idOrText.equalsIgnoreCase("Allow");
            answered.add(r);
            int[] granted = new int[r.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) {
                granted[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
            }
            saw((allow ? "allowed " : "did not allow ") + String.join(", ", r.requestedPermissions));
            // as the system's answer does, the request ends before the activity hears of it
            org.robolectric.util.ReflectionHelpers.setField(Activity.class, currentActivity(), "mHasCurrentPermissionsRequest", false);
            currentActivity().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        } else {
            View v = find(idOrText);
            saw("clicked " + describe(v));
            tap(v);
        }
        settle();
    }

    /** Taps the view with that id name in the row showing that text, as a finger on the box beside a name. */
    public static void clickBeside(String text, String id) {
        View label = find(text);
        for (View p = label; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View v = p.findViewById(id(id));
            if (v != null && id(id) != 0) {
                saw("clicked " + describe(v) + " beside " + describe(label));
                tap(v);
                settle();
                return;
            }
        }
        throw new NoSuchElementException("nothing with the id " + id + " beside " + text);
    }

    /** Opens the navigation drawer of the screen and taps its row with that title. */
    public static void drawer(String title) {
        DrawerLayout d = (DrawerLayout) first(decor(), v -> v instanceof DrawerLayout);
        View drawer = null;
        for (int i = 0; d != null && i < d.getChildCount(); i++) {
            if (((DrawerLayout.LayoutParams) d.getChildAt(i).getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                drawer = d.getChildAt(i);
            }
        }
        if (drawer == null) {
            throw new NoSuchElementException("no navigation drawer on this screen");
        }
        d.openDrawer(drawer, false);
        settle();
        View row = first(drawer, v -> shows(v, title));
        // a row off the screen: the user scrolls the drawer's list to it
        AbsListView list = (AbsListView) first(drawer, v -> v instanceof AbsListView);
        for (int i = 0; row == null && list != null && i < list.getCount(); i++) {
            list.setSelection(i);
            settle();
            row = first(drawer, v -> shows(v, title));
        }
        if (row == null) {
            throw new NoSuchElementException("no row " + title + " in the drawer");
        }
        saw("drawer: clicked " + describe(row));
        tap(row);
        settle();
    }

    /** Picks the options menu item with that id name. */
    public static void menu(String id) {
        int res = id(id);
        if (res == 0) {
            throw new NoSuchElementException("no id " + id);
        }
        Toolbar bar = (Toolbar) first(decor(), v -> v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(res) != null);
        boolean done = bar != null ? bar.getMenu().performIdentifierAction(res, 0) : shadowOf(currentActivity()).clickMenuItem(res);
        saw("menu " + (bar != null ? describe(bar.getMenu().findItem(res)) : id) + (done ? "" : " (nothing took it)"));
        settle();
    }

    /** The back key, to the window on top: a dialog, a popup or the activity. */
    public static void back() {
        List<View> w = windows();
        View top = w.isEmpty() ? decor() : w.get(w.size() - 1);
        long t = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        saw("back");
        settle();
    }

    /** Lets the app run for that long in real time: the main looper, its clock, background work and jobs. */
    public static void waitSeconds(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9), last = System.nanoTime();
        int frames = 0;
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            follow();
            Jobs.run();
            if (currentActivity() != null && ++frames % 5 == 0) {
                frame();
            }
        }
        settle();
    }

    /** Delivers a push message with that data to the manifest's messaging service, on a worker thread as the push service does. */
    public static void push(Map<String, String> data) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo r = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        if (r == null) {
            throw new NoSuchElementException("no messaging service in the manifest");
        }
        Bundle b = new Bundle();
        data.forEach(b::putString);
        ServiceController<? extends Service> c = Robolectric.buildService(load(r.serviceInfo.name, Service.class)).create();
        Throwable[] failed = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                ((FirebaseMessagingService) c.get()).onMessageReceived(new RemoteMessage(b));
            } catch (Throwable e) {
                failed[0] = e;
            }
        }, "push");
        t.start();
        t.join();
        saw("pushed " + data + " to " + r.serviceInfo.name);
        c.destroy();
        if (failed[0] instanceof RuntimeException) {
            throw (RuntimeException) failed[0];
        } else if (failed[0] != null) {
            throw new RuntimeException(failed[0]);
        }
        settle();
    }

    /** Puts the phone at that position: its enabled GPS and network providers report a fix there. */
    public static void locate(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                Location l = new Location(provider);
                l.setLatitude(latitude);
                l.setLongitude(longitude);
                l.setAccuracy(10);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(l);
            }
        }
        saw("the phone is at " + latitude + "," + longitude);
        settle();
    }

    /** Taps the marker with that title on the map on screen. */
    public static void tap(String markerTitle) {
        Maps m = Maps.current();
        if (m == null) {
            throw new NoSuchElementException("no map on screen");
        }
        saw("tapped marker " + markerTitle);
        m.tap(markerTitle);
        settle();
    }

    /** Renders the windows on screen to a PNG file (needs @GraphicsMode(NATIVE)). */
    public static void shot(File png) throws IOException {
        Bitmap b = frame();
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        saw("shot " + png + " " + b.getWidth() + "x" + b.getHeight());
    }

    /** What is on screen: activity, fragments, texts of every window, prompts, toast, notifications, intents, maps. */
    public static String dumpText() {
        StringBuilder b = new StringBuilder();
        Activity a = currentActivity();
        if (a == null) {
            return "no activity: the app is closed\n";
        }
        b.append("activity ").append(a.getClass().getName()).append('\n');
        if (a instanceof FragmentActivity) {
            fragments(((FragmentActivity) a).getSupportFragmentManager(), "  ", b);
        }
        for (View w : windows()) {
            Dialog d = dialogOf(w);
            b.append(w == decor() ? "screen" : d != null ? "dialog " + d.getClass().getName() : "popup").append(":\n");
            for (String t : texts(w)) {
                b.append("  ").append(t).append('\n');
            }
        }
        ShadowActivity.PermissionsRequest r = pending();
        if (r != null) {
            b.append("permission prompt for ").append(String.join(", ", r.requestedPermissions)).append(": [Allow] [Don't allow]\n");
        }
        if (ShadowToast.getLatestToast() != null) {
            b.append("latest toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            b.append("notification \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        for (Intent i : sent) {
            b.append("intent to another app: ").append(describe(i)).append('\n');
        }
        sent.clear();
        for (Maps m : Maps.of(a)) {
            b.append(m.dump());
        }
        return b.toString();
    }

    static void fragments(FragmentManager fm, String indent, StringBuilder b) {
        for (Fragment f : fm.getFragments()) {
            if (f.isVisible()) {
                b.append(indent).append("fragment ").append(f.getClass().getName()).append(f.getTag() == null ? "" : " tag " + f.getTag()).append('\n');
                fragments(f.getChildFragmentManager(), indent + "  ", b);
            }
        }
    }

    // The device's part between the user's actions.

    /** About a second of the phone's time, as between two taps. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            Jobs.run();
            if (currentActivity() != null) {
                frame();
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            saw("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            if (d.isShowing()) {
                saw("dialog " + d.getClass().getSimpleName() + ": " + String.join(" | ", texts(d.getWindow().getDecorView())));
            }
        }
        if (pending() != null && pending() != prompted) {
            prompted = pending();
            saw("permission prompt for " + String.join(", ", pending().requestedPermissions) + ": [Allow] [Don't allow]");
        }
    }

    /** A screen refresh: the windows draw, bottom first (what scrolls by itself, like a closing drawer, moves on). */
    static Bitmap frame() {
        View d = decor();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View w : windows()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            int[] xy = new int[2];
            w.getLocationOnScreen(xy);
            c.save();
            c.translate(xy[0], xy[1]);
            w.draw(c);
            c.restore();
        }
        return b;
    }

    /** Starts the activities the app asked for, hands other apps' intents out, and closes finished activities. */
    static void follow() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication sa = shadowOf(app);
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = sa.getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        List<ShadowActivity.IntentForResult> forResult = new ArrayList<>();
        for (ShadowActivity.IntentForResult f; (f = sa.getNextStartedActivityForResult()) != null; ) {
            forResult.add(f);
        }
        for (Intent i : started) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                continue;
            }
            Activity from = currentActivity();
            ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
            if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) {
                sent.add(i);
                saw("intent to another app: " + describe(i));
                continue;
            }
            launch(new Intent(i).setClassName(r.activityInfo.packageName, r.activityInfo.name));
            for (ShadowActivity.IntentForResult f : forResult) {
                if (f.requestCode >= 0 && f.intent.filterEquals(i)) {
                    results.put(currentActivity(), new Object[] {from, f.requestCode});
                    forResult.remove(f);
                    break;
                }
            }
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k);
            Activity a = c.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean top = k == stack.size() - 1;
            stack.remove(k);
            saw("finished " + a.getClass().getSimpleName());
            if (top) {
                c.pause();
            }
            Object[] res = results.remove(a);
            if (res != null) {
                shadowOf((Activity) res[0]).callOnActivityResult((Integer) res[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (top && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
                saw("back to " + currentActivity().getClass().getSimpleName());
            }
            if (top) {
                c.stop();
            }
            c.destroy();
        }
    }

    static void launch(Intent i) {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            top.pause();
        }
        Class<? extends Activity> c = load(i.getComponent().getClassName(), Activity.class);
        saw("started " + c.getSimpleName());
        stack.add(Robolectric.buildActivity(c, i).setup());
        if (top != null) {
            top.stop();
        }
    }

    static ShadowActivity.PermissionsRequest pending() {
        Activity a = currentActivity();
        ShadowActivity.PermissionsRequest r = a == null ? null : shadowOf(a).getLastRequestedPermission();
        return r == null || answered.contains(r) ? null : r;
    }

    // Views on screen.

    static View decor() {
        if (currentActivity() == null) {
            throw new NoSuchElementException("the app is closed");
        }
        return currentActivity().getWindow().getDecorView();
    }

    /** The windows of the activity on top, bottom first: the activity, its dialogs and popups. */
    static List<View> windows() {
        List<View> l = new ArrayList<>();
        Activity a = currentActivity();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (a != null && v.getVisibility() == View.VISIBLE && (v == a.getWindow().getDecorView() || activityOf(v.getContext()) == a)) {
                l.add(v);
            }
        }
        return l;
    }

    static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    static Dialog dialogOf(View window) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().peekDecorView() == window) {
                return d;
            }
        }
        return null;
    }

    static int id(String name) {
        Context c = RuntimeEnvironment.getApplication();
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        return id != 0 ? id : c.getResources().getIdentifier(name, "id", "android");
    }

    static View byId(String name) {
        int id = id(name);
        List<View> w = windows();
        for (int i = w.size() - 1; i >= 0 && id != 0; i--) {
            View v = first(w.get(i), x -> x.getId() == id);
            if (v != null) {
                return v;
            }
        }
        throw new NoSuchElementException("nothing on screen has the id " + name);
    }

    static View find(String idOrText) {
        List<View> w = windows();
        try {
            return byId(idOrText);
        } catch (NoSuchElementException e) {
            for (int i = w.size() - 1; i >= 0; i--) {
                View v = first(w.get(i), x -> shows(x, idOrText));
                if (v != null) {
                    return v;
                }
                // a row further down a list: the finger scrolls it into view first
                AbsListView l = (AbsListView) first(w.get(i), x -> x instanceof AbsListView && row((AbsListView) x, idOrText) >= 0);
                if (l != null) {
                    l.setSelection(row(l, idOrText));
                    settle();
                    v = first(w.get(i), x -> shows(x, idOrText));
                    if (v != null) {
                        return v;
                    }
                }
            }
            // the user scrolls the lists on screen to the row
            List<View> views = new ArrayList<>();
            if (!w.isEmpty()) {
                collect(w.get(w.size() - 1), views);
            }
            for (View l : views) {
                for (int i = 0; l instanceof android.widget.AbsListView && i < ((android.widget.AbsListView) l).getCount(); i++) {
                    ((android.widget.AbsListView) l).setSelection(i);
                    settle();
                    View v = first(l, x -> shows(x, idOrText));
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        throw new NoSuchElementException("nothing on screen has the id or text " + idOrText);
    }

    /** The position of the list's row that shows that text, or -1. */
    static int row(AbsListView l, String text) {
        for (int p = 0; l.getAdapter() != null && p < l.getAdapter().getCount(); p++) {
            View r = l.getAdapter().getView(p, null, l);
            List<View> views = new ArrayList<>();
            collect(r, views);
            for (View v : views) {
                if (shows(v, text)) {
                    return p;
                }
            }
        }
        return -1;
    }

    static boolean shows(View v, String text) {
        return v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)
                || v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(text);
    }

    /** The first view shown under root that matches. */
    static View first(View root, Predicate<View> p) {
        if (!onScreen(root)) {
            return null;
        }
        if (p.test(root) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = first(((ViewGroup) root).getChildAt(i), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Visible, and not slid off the side of its window (a closed drawer, another page); below the fold counts. */
    static boolean onScreen(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        int w = v.getRootView().getWidth();
        return v.getVisibility() == View.VISIBLE && (w == 0 || xy[0] + v.getWidth() > 0 && xy[0] < w);
    }

    /** A finger on the view: the first clickable view from it up takes it; a list row goes to its list. */
    static void tap(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            ViewParent p = c.getParent();
            if (!c.isEnabled()) {
                saw(describe(c) + " is disabled");
                return;
            }
            if (p instanceof AbsSpinner) {
                ((View) p).performClick();
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> l = (AdapterView<?>) p;
                int pos = l.getPositionForView(c);
                l.performItemClick(c, pos, l.getItemIdAtPosition(pos));
                return;
            }
        }
        v.performClick();
    }

    /** One line per view that shows something, in screen order (top to bottom, left to right). */
    static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        Map<View, int[]> at = new HashMap<>();
        for (View v : views) {
            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            at.put(v, xy);
        }
        views.sort(Comparator.<View>comparingInt(v -> at.get(v)[1]).thenComparingInt(v -> at.get(v)[0]));
        List<String> l = new ArrayList<>();
        for (View v : views) {
            String s = line(v);
            if (s != null) {
                l.add(s);
            }
        }
        return l;
    }

    static void collect(View v, List<View> out) {
        if (!onScreen(v)) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof AbsSpinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static String line(View v) {
        if (v instanceof AbsSpinner) {
            View s = ((AbsSpinner) v).getSelectedView();
            return describe(v) + " selected " + (s != null ? String.join(" ", texts(s)) : "\"" + ((AbsSpinner) v).getSelectedItem() + "\"");
        }
        String s = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence hint = t.getHint();
            if (t.getText().length() > 0 || hint != null && hint.length() > 0 || v instanceof Checkable) {
                s = describe(v) + (hint != null && (v instanceof EditText || t.getText().length() == 0) ? " hint \"" + hint + "\"" : "");
            }
        } else if (v instanceof Checkable || v.isClickable() && v.getId() != View.NO_ID) {
            s = describe(v);
        }
        return s == null || !(v instanceof Checkable) ? s : s + (((Checkable) v).isChecked() ? " [on]" : " [off]");
    }

    /** Widget kind, #id name and text as the user sees it (a password as dots). */
    static String describe(View v) {
        Class<?> k = v.getClass();
        while (!k.getName().startsWith("android.")) {
            k = k.getSuperclass();
        }
        StringBuilder b = new StringBuilder(k.getSimpleName());
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                b.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                // an id made at run time has no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            String text = t.getTransformationMethod() instanceof PasswordTransformationMethod
                    ? t.getText().toString().replaceAll(".", "\u2022") : t.getText().toString();
            b.append(" \"").append(text).append('"');
        } else if (v.getContentDescription() != null) {
            b.append(" (").append(v.getContentDescription()).append(')');
        }
        return b.toString();
    }

    static String describe(MenuItem m) {
        return "item #" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(m.getItemId()) + " \"" + m.getTitle() + "\"";
    }

    static String describe(Intent i) {
        StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) {
            b.append(' ').append(i.getData());
        }
        if (i.getComponent() != null) {
            b.append(' ').append(i.getComponent().getClassName());
        }
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                Object v = i.getExtras().get(k);
                // the intent a chooser offers is shown as the user's pick would get it
                b.append(' ').append(k).append('=').append(v instanceof Intent ? "[" + describe((Intent) v) + "]" : v);
            }
        }
        return b.toString();
    }

    static void saw(String s) {
        seen.append(s).append('\n');
    }

    static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
