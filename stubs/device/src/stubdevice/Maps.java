/*
 * Builds Java proxies for the play-services-maps delegate interfaces, so a map fragment yields an
 * empty view and a GoogleMap that records shapes, camera and listeners in plain maps, and calls
 * the app's listeners from tasks posted to the main looper. Instances go into a static list that
 * is cleared when the application changes, and current() picks the one a test reads.
 */
package stubdevice;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the map engine that Google Play services lends play-services-maps. ShadowMapsCreator
 * hands it over where the library would load Play services: a map fragment gets a plain view and a
 * GoogleMap that keeps the markers, lines, circles, camera and listeners the app gives it; Street
 * View finds a panorama where StreetView has imagery. The map calls the app's listeners as the real
 * one would; what it keeps is read through current().
 */
public class Maps {

    static final List<Maps> all = new ArrayList<>();
    static Application app;
    static Object creator;

    final Activity activity;
    final Map<String, Object> props = new HashMap<>();
    final List<Shape> shapes = new ArrayList<>();
    final Object delegate = proxy(IGoogleMapDelegate.class, (p, m, a) -> onMap(m, a));
    View view;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    Shape infoMarker;
    View infoWindow;

    Maps(Activity activity) {
        this.activity = activity;
        all.add(this);
    }

    /** The newest map on screen, else the newest map of this application; null when there is none. */
    public static Maps current() {
        reset();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).view != null && all.get(i).view.isShown()) {
                return all.get(i);
            }
        }
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static List<Maps> of(Activity activity) {
        reset();
        List<Maps> l = new ArrayList<>();
        for (Maps m : all) {
            if (m.activity == activity && m.view != null && m.view.isShown()) {
                l.add(m);
            }
        }
        return l;
    }

    /** Maps belong to one application; a new one (the next test) starts with none. */
    static void reset() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            all.clear();
        }
    }

    public List<Shape> shapes(String kind) {
        List<Shape> l = new ArrayList<>();
        for (Shape s : shapes) {
            if (s.kind.equals(kind)) {
                l.add(s);
            }
        }
        return l;
    }

    public List<Shape> markers() {
        return shapes("marker");
    }

    public CameraPosition camera() {
        return camera;
    }

    /** The marker with this title, else the one whose title starts with it. */
    public Shape marker(String title) {
        for (Shape s : markers()) {
            if (title.equals(s.get("Title"))) {
                return s;
            }
        }
        for (Shape s : markers()) {
            if (s.get("Title") != null && ((String) s.get("Title")).startsWith(title)) {
                return s;
            }
        }
        throw new java.util.NoSuchElementException("no marker titled " + title + " on the map");
    }

    /** A tap on the marker: the app's listener, and unless it takes the tap, centring and the info window. */
    public void tap(String title) {
        tap(marker(title));
    }

    public void tap(Shape s) {
        Object l = props.get("OnMarkerClickListener");
        if (l != null && (Boolean) call(l, "zza", s.delegate)) {
            return;
        }
        camera = new CameraPosition(s.position(), camera.zoom, camera.tilt, camera.bearing);
        showInfoWindow(s);
    }

    public void click(LatLng at) {
        infoMarker = null;
        Object l = props.get("OnMapClickListener");
        if (l != null) {
            call(l, "onMapClick", at);
        }
    }

    public void longClick(LatLng at) {
        Object l = props.get("OnMapLongClickListener");
        if (l != null) {
            call(l, "onMapLongClick", at);
        }
    }

    void showInfoWindow(Shape s) {
        infoMarker = s;
        infoWindow = null;
        Object a = props.get("InfoWindowAdapter");
        if (a != null) {
            infoWindow = (View) ObjectWrapper.unwrap((IObjectWrapper) call(a, "zzh", s.delegate));
            if (infoWindow == null) {
                infoWindow = (View) ObjectWrapper.unwrap((IObjectWrapper) call(a, "zzi", s.delegate));
            }
        }
    }

    public String dump() {
        StringBuilder b = new StringBuilder();
        b.append(String.format(Locale.US, "map %s traffic %s camera %s zoom %.1f tilt %.0f bearing %.0f%n",
                new String[] {"none", "normal", "satellite", "terrain", "hybrid"}[(Integer) props.getOrDefault("MapType", 1)],
                props.getOrDefault("TrafficEnabled", false),
                at(camera.target), camera.zoom, camera.tilt, camera.bearing));
        for (Shape s : shapes) {
            b.append("  ").append(s).append('\n');
        }
        if (infoMarker != null && shapes.contains(infoMarker)) {
            b.append("  info window of ").append(infoMarker.get("Title")).append(':');
            if (infoWindow != null) {
                for (String t : Phone.texts(infoWindow)) {
                    b.append("\n    ").append(t);
                }
            } else {
                b.append(' ').append(infoMarker.get("Title")).append(" / ").append(infoMarker.get("Snippet"));
            }
            b.append('\n');
        }
        return b.toString();
    }

    static String at(LatLng l) {
        return l == null ? "-" : String.format(Locale.US, "%.5f,%.5f", l.latitude, l.longitude);
    }

    /** A marker, polyline, polygon, circle or ground overlay on the map, with what the app set on it. */
    public class Shape {
        public final String kind;
        final Map<String, Object> props = new HashMap<>();
        final Object delegate;

        Shape(String kind, Object options, Class<?> type) {
            this.kind = kind;
            for (Method g : options.getClass().getMethods()) {
                String n = g.getName();
                if (g.getParameterCount() == 0 && g.getDeclaringClass() == options.getClass() && (n.startsWith("get") || n.startsWith("is"))) {
                    Object v = invoke(g, options);
                    props.put(n.substring(n.startsWith("is") ? 2 : 3), v instanceof List ? new ArrayList<>((List<?>) v)
                            : v instanceof BitmapDescriptor ? ObjectWrapper.unwrap(((BitmapDescriptor) v).zzb()) : v);
                }
            }
            delegate = proxy(type, (p, m, a) -> on(p, m, a));
        }

        public Object get(String name) {
            return props.get(name);
        }

        public String title() {
            return (String) props.get("Title");
        }

        public LatLng position() {
            return (LatLng) props.get("Position");
        }

        public boolean visible() {
            return Boolean.TRUE.equals(props.get("Visible"));
        }

        // zzg, zze, zzk, zzj and zzb are play-services-maps 17.0.0's names for setIcon, setTag, getTag,
        // hashCode and equals.
        Object on(Object p, Method m, Object[] a) {
            switch (m.getName()) {
                case "remove":
                    shapes.remove(this);
                    return null;
                case "getId":
                    return kind.charAt(0) + "" + System.identityHashCode(this);
                case "zzj":
                case "zzb":
                    return a == null ? System.identityHashCode(p) : p == a[0];
                case "zzg":
                    props.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "zze":
                    props.put("Tag", a[0]);
                    return null;
                case "zzk":
                    return props.get("Tag");
                case "showInfoWindow":
                    showInfoWindow(this);
                    return null;
                case "hideInfoWindow":
                    infoMarker = null;
                    return null;
                case "isInfoWindowShown":
                    return infoMarker == this;
                default:
                    return bag(props, m, a);
            }
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder(kind);
            if (kind.equals("marker")) {
                b.append(" \"").append(props.get("Title")).append("\" snippet \"").append(props.get("Snippet"))
                        .append("\" at ").append(at(position())).append(" icon ").append(props.get("Icon") != null ? props.get("Icon") : "default");
            } else if (props.get("Points") != null) {
                List<?> pts = (List<?>) props.get("Points");
                b.append(' ').append(pts.size()).append(" points");
                if (!pts.isEmpty()) {
                    b.append(" from ").append(at((LatLng) pts.get(0))).append(" to ").append(at((LatLng) pts.get(pts.size() - 1)));
                }
                b.append(String.format(" color #%08x", props.getOrDefault("Color", props.getOrDefault("StrokeColor", 0))));
            } else if (props.get("Center") != null) {
                b.append(" at ").append(at((LatLng) props.get("Center"))).append(" radius ").append(props.get("Radius")).append(" m");
            }
            return b.append(visible() ? "" : " (hidden)").toString();
        }
    }

    // What the app calls on GoogleMap reaches the map here, by the delegate's method names.
    Object onMap(Method m, Object[] a) {
        String n = m.getName();
        switch (n) {
            case "getCameraPosition":
                return camera;
            case "getMaxZoomLevel":
                // Fixed at 21 here, whereas the real map's maximum depends on where the camera is
                // and on the map type.
                return 21f;
            case "getMinZoomLevel":
                return 2f;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                // The camera takes its new position at once for every one of these calls, where
                // animateCamera on the real map moves over time; the finish callback and the idle
                // listener still come later, from a posted task.
                camera = ((Move) ObjectWrapper.unwrap((IObjectWrapper) a[0])).to(this);
                Object done = a.length > 1 ? a[a.length - 1] : null;
                post(() -> {
                    if (done != null) {
                        call(done, "onFinish");
                    }
                    idle();
                });
                return null;
            case "addMarker":
            case "addPolyline":
            case "addPolygon":
            case "addCircle":
            case "addGroundOverlay":
                Shape s = new Shape(n.substring(3).toLowerCase(Locale.US), a[0], m.getReturnType());
                shapes.add(s);
                return s.delegate;
            case "clear":
                shapes.clear();
                infoMarker = null;
                return null;
            case "getUiSettings":
                Map<String, Object> ui = new HashMap<>();
                // Each call makes a fresh, empty settings bag, so a setting made through one
                // UiSettings is gone from the next one, and its getters give false or zero where
                // the real map has, for example, gestures on by default.
                return proxy(IUiSettingsDelegate.class, (p, x, y) -> bag(ui, x, y));
            case "getProjection":
                return proxy(IProjectionDelegate.class, (p, x, y) -> {
                    if (!x.getName().equals("getVisibleRegion")) {
                        // Only getVisibleRegion is served; the screen-point conversions that the
                        // real Projection offers throw here.
                        throw new UnsupportedOperationException("Projection." + x.getName() + " is not in this stand-in");
                    }
                    return region();
                });
            default:
                return bag(props, m, a);
        }
    }

    void idle() {
        Object l = props.get("OnCameraIdleListener");
        if (l != null) {
            call(l, "onCameraIdle");
        }
    }

    /** A camera update: made by CameraUpdateFactory, worked out against the map it is applied to. */
    interface Move {
        CameraPosition to(Maps map);
    }

    static Object camera(Method m, Object[] a) {
        Move move;
        switch (m.getName()) {
            case "newLatLng":
                move = map -> new CameraPosition((LatLng) a[0], map.camera.zoom, map.camera.tilt, map.camera.bearing);
                break;
            case "newLatLngZoom":
                move = map -> new CameraPosition((LatLng) a[0], (Float) a[1], map.camera.tilt, map.camera.bearing);
                break;
            case "zoomTo":
                move = map -> new CameraPosition(map.camera.target, (Float) a[0], map.camera.tilt, map.camera.bearing);
                break;
            case "newCameraPosition":
                move = map -> (CameraPosition) a[0];
                break;
            case "newLatLngBounds":
                move = map -> map.fit((LatLngBounds) a[0], (Integer) a[1]);
                break;
            default:
                // Only these five factory methods are served; others such as zoomIn or scrollBy
                // throw here, though CameraUpdateFactory has them.
                throw new UnsupportedOperationException("CameraUpdateFactory." + m.getName() + " is not in this stand-in");
        }
        return ObjectWrapper.wrap(move);
    }

    int[] size() {
        DisplayMetrics d = activity.getResources().getDisplayMetrics();
        return view != null && view.getWidth() > 0 ? new int[] {view.getWidth(), view.getHeight()} : new int[] {d.widthPixels, d.heightPixels};
    }

    /** The camera that shows the bounds inside the map less the padding (256 dp tiles, Mercator). */
    CameraPosition fit(LatLngBounds b, int pad) {
        float d = activity.getResources().getDisplayMetrics().density;
        int[] wh = size();
        double dx = b.northeast.longitude - b.southwest.longitude;
        dx = dx < 0 ? dx + 360 : dx;
        double dy = y(b.northeast.latitude) - y(b.southwest.latitude);
        double zx = Math.log((wh[0] - 2 * pad) / d / 256 * 360 / dx) / Math.log(2);
        double zy = Math.log((wh[1] - 2 * pad) / d / 256 * 2 * Math.PI / dy) / Math.log(2);
        return new CameraPosition(b.getCenter(), (float) Math.max(2, Math.min(21, Math.min(zx, zy))), 0, 0);
    }

    VisibleRegion region() {
        int[] wh = size();
        double world = 256 * Math.pow(2, camera.zoom) * activity.getResources().getDisplayMetrics().density;
        double hx = wh[0] / 2.0 / world * 360, cy = y(camera.target.latitude), hy = wh[1] / 2.0 / world * 2 * Math.PI;
        LatLng sw = new LatLng(lat(cy - hy), camera.target.longitude - hx);
        LatLng ne = new LatLng(lat(cy + hy), camera.target.longitude + hx);
        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne, new LatLngBounds(sw, ne));
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 * Math.log((1 + s) / (1 - s));
    }

    static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(y)));
    }

    static Object icon(Method m, Object[] a) {
        Object v = a == null || a.length == 0 ? null : a[0];
        return ObjectWrapper.wrap(v == null ? "default"
                : v instanceof Integer ? "resource " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName((Integer) v)
                : v instanceof Float ? "default hue " + v
                : v instanceof Bitmap ? "bitmap " + ((Bitmap) v).getWidth() + "x" + ((Bitmap) v).getHeight()
                : "file " + v);
    }

    /** What Play services gives play-services-maps: map and Street View fragments and the two factories. */
    static Object creator() {
        reset();
        StreetView.install();
        if (creator == null) {
            Object cameras = proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> camera(m, a));
            Object icons = proxy(com.google.android.gms.internal.maps.zze.class, (p, m, a) -> icon(m, a));
            creator = proxy(com.google.android.gms.maps.internal.zze.class, (p, m, a) -> {
                switch (m.getName()) {
                    case "zzc":
                        return new Maps((Activity) ObjectWrapper.unwrap((IObjectWrapper) a[0])).fragment();
                    case "zzd":
                        return streetView((Activity) ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    case "zze":
                        return cameras;
                    case "zzf":
                        return icons;
                    default:
                        return null;
                }
            });
        }
        return creator;
    }

    Object fragment() {
        return proxy(IMapFragmentDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "onCreateView":
                    // The view is an empty FrameLayout with nothing drawn in it, unlike the real
                    // map, which draws its tiles and shapes.
                    view = new FrameLayout(activity);
                    return ObjectWrapper.wrap(view);
                case "getMapAsync":
                    whenLaidOut(() -> {
                        call(a[0], "zza", delegate);
                        idle();
                    });
                    return null;
                case "getMap":
                    return delegate;
                case "isReady":
                    return true;
                default:
                    return null;
            }
        });
    }

    /**
     * A panorama asked for a position reports a location there, with links, where StreetView has
     * imagery, and no location elsewhere.
     */
    static Object streetView(Activity activity) {
        Map<String, Object> props = new HashMap<>();
        Object panorama = proxy(IStreetViewPanoramaDelegate.class, (p, m, a) -> {
            if (m.getName().startsWith("setPosition")) {
                LatLng at = a[0] instanceof LatLng ? (LatLng) a[0] : null;
                // Every covered position gets the same two links, north and south, and an id built
                // from the position, where the real service reports the panorama's own links.
                StreetViewPanoramaLocation location = at == null || !StreetView.covers(at.latitude, at.longitude) ? null
                        : new StreetViewPanoramaLocation(new StreetViewPanoramaLink[] {new StreetViewPanoramaLink("pano:north", 0),
                                new StreetViewPanoramaLink("pano:south", 180)}, at, "pano:" + at(at));
                post(() -> {
                    Object l = props.get("OnStreetViewPanoramaChangeListener");
                    if (l != null) {
                        call(l, "onStreetViewPanoramaChange", location);
                    }
                });
                return null;
            }
            return bag(props, m, a);
        });
        return proxy(IStreetViewPanoramaFragmentDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(activity));
                case "getStreetViewPanoramaAsync":
                    post(() -> call(a[0], "zza", panorama));
                    return null;
                default:
                    return zero(m.getReturnType());
            }
        });
    }

    /** Setters keep their value under the name after "set"; getters give it back, or the type's zero. */
    static Object bag(Map<String, Object> props, Method m, Object[] a) {
        String n = m.getName();
        int k = a == null ? 0 : a.length;
        if (n.startsWith("set") && k == 1) {
            props.put(n.substring(3), a[0]);
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }
        if (k == 0 && (n.startsWith("get") || n.startsWith("is")) && props.get(n.substring(n.startsWith("is") ? 2 : 3)) != null) {
            return props.get(n.substring(n.startsWith("is") ? 2 : 3));
        }
        // A getter for a value never set gives the return type's zero or null, whatever default
        // the real object has.
        return zero(m.getReturnType());
    }

    static Object zero(Class<?> t) {
        return t == boolean.class ? Boolean.FALSE : t == int.class ? (Object) 0 : t == float.class ? (Object) 0f
                : t == double.class ? (Object) 0d : t == long.class ? (Object) 0L : null;
    }

    static Object proxy(Class<?> type, InvocationHandler h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, h);
    }

    /** Calls the one method of that name and arity on the interfaces of a library's listener. */
    static Object call(Object o, String name, Object... args) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                for (Method m : i.getMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        return invoke(m, o, args);
                    }
                }
            }
        }
        throw new IllegalArgumentException(o.getClass() + " has no " + name);
    }

    static Object invoke(Method m, Object o, Object... args) {
        try {
            return m.invoke(o, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** As with Play services, a map is ready once its view has been laid out on the screen: a frame later. */
    void whenLaidOut(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (view != null && view.isLaidOut()) {
                r.run();
            } else {
                whenLaidOut(r);
            }
        }, 16);
    }
}
