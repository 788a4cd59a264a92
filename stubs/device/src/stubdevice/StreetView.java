package stubdevice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Plain stand-in for Google's Street View imagery service, which can't be had here. The phone's
 * HTTPS requests to maps.googleapis.com/maps/api/streetview (the metadata and the image) are
 * answered on the phone: there is imagery where a place of stubs/device/places.txt lies near
 * (Geocoding.near), and the image is a plain blue-grey picture of the asked size. Other hosts go to the
 * network. Maps' panorama uses the same rule.
 */
public class StreetView {

    static final String HOST = "maps.googleapis.com";
    static final String PATH = "/maps/api/streetview";

    static boolean installed;

    /** Puts the stand-in in the phone's way to HTTPS; once, as the first map starts. */
    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // made before the factory, so it keeps the platform's own HTTPS handler for other hosts
            URL network = new URL("https://" + HOST + "/");
            URLStreamHandler handler = new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, null);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    if (HOST.equals(u.getHost()) && u.getPath().startsWith(PATH)) {
                        return new Answer(u);
                    }
                    URL out = new URL(network, u.toExternalForm());
                    return p == null ? out.openConnection() : out.openConnection(p);
                }
            };
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Error e) {
            // another copy of this class (a new Robolectric sandbox in the same JVM) put it in place
        }
    }

    /** Whether there is imagery at the position. */
    static boolean covers(double latitude, double longitude) {
        return Geocoding.near(latitude, longitude) != null;
    }

    /** The answer to one request: the metadata as JSON, or the picture as PNG. */
    static class Answer extends HttpURLConnection {

        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;

        Answer(URL u) throws IOException {
            super(u);
            Map<String, String> q = new TreeMap<>();
            for (String kv : (u.getQuery() == null ? "" : u.getQuery()).split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], p.length > 1 ? p[1] : "");
            }
            String[] at = q.getOrDefault("location", "").split(",");
            boolean found = at.length == 2 && covers(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            String type;
            if (u.getPath().equals(PATH + "/metadata")) {
                type = "application/json; charset=UTF-8";
                body = (found ? String.format(Locale.US, "{\"status\":\"OK\",\"location\":{\"lat\":%s,\"lng\":%s},\"pano_id\":\"%s\"}",
                        at[0], at[1], "pano:" + at[0] + "," + at[1]) : "{\"status\":\"ZERO_RESULTS\"}").getBytes(StandardCharsets.UTF_8);
            } else {
                type = "image/png";
                String[] wh = q.getOrDefault("size", "100x100").split("x");
                int w = Integer.parseInt(wh[0]), h = Integer.parseInt(wh[1]);
                int[] grey = new int[w * h];
                Arrays.fill(grey, 0x607D8B);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                img.setRGB(0, 0, w, h, grey, 0, w);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                body = png.toByteArray();
            }
            headers.put("Content-Type", Collections.singletonList(type));
            headers.put("Content-Length", Collections.singletonList(String.valueOf(body.length)));
            responseCode = HTTP_OK;
            responseMessage = "OK";
        }

        @Override
        public void connect() {
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public InputStream getInputStream() {
            connected = true;
            return new ByteArrayInputStream(body);
        }

        @Override
        public String getHeaderField(String name) {
            List<String> v = headers.get(name);
            return v == null ? null : v.get(0);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return headers;
        }
    }
}
