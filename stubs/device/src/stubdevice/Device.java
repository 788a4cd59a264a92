package stubdevice;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import static org.junit.Assert.assertEquals;

/**
 * Plays a steps file on the phone (Phone), as stubs/device/run FILE.steps does: starts the app's
 * launcher activity, then one step a line, printing each step and what the phone saw:
 * type ID TEXT, click ID-OR-TEXT, drawer TITLE, menu ID, back, wait SECONDS, push KEY=VALUE...,
 * tap MARKER-TITLE, dump, shot FILE.png. A line starting with # is a comment.
 * Without -Dsteps it does nothing; its name keeps it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    @Test
    public void play() throws Exception {
        String steps = System.getProperty("steps");
        Assume.assumeTrue("no steps file given", steps != null);
        File dir = new File(System.getProperty("steps.dir", "."));
        int failed = 0;
        System.out.println("> start");
        try {
            Phone.start();
            System.out.print(Phone.seen());
            for (String line : Files.readAllLines(Paths.get(steps))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    step(line, dir);
                } catch (NoSuchElementException e) {
                    failed++;
                    System.out.println("! " + e.getMessage());
                }
                System.out.print(Phone.seen());
            }
        } catch (RuntimeException | Error e) {
            System.out.print(Phone.seen());
            System.out.println("! the app stopped: " + e);
            throw e;
        }
        assertEquals("steps that could not be done", 0, failed);
    }

    static void step(String line, File dir) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "type":
                String[] t = arg.split("\\s+", 2);
                Phone.type(t[0], t.length > 1 ? t[1] : "");
                break;
            case "click":
                Phone.click(arg);
                break;
            case "drawer":
                Phone.drawer(arg);
                break;
            case "menu":
                Phone.menu(arg);
                break;
            case "back":
                Phone.back();
                break;
            case "wait":
                Phone.waitSeconds(Double.parseDouble(arg));
                break;
            case "push":
                Phone.push(data(arg));
                break;
            case "tap":
                Phone.tap(arg);
                break;
            case "locate":
                String[] at = arg.split("[\\s,]+");
                Phone.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                break;
            case "dump":
                System.out.print(Phone.dumpText());
                break;
            case "shot":
                File f = new File(arg);
                Phone.shot(f.isAbsolute() ? f : new File(dir, arg));
                break;
            default:
                throw new NoSuchElementException("no step " + w[0]);
        }
    }

    /** KEY=VALUE words; a word without = goes on with the value before it. */
    static Map<String, String> data(String arg) {
        Map<String, String> m = new LinkedHashMap<>();
        String key = null;
        for (String word : arg.split("\\s+")) {
            int eq = word.indexOf('=');
            if (eq > 0) {
                key = word.substring(0, eq);
                m.put(key, word.substring(eq + 1));
            } else if (key != null) {
                m.put(key, m.get(key) + " " + word);
            }
        }
        return m;
    }
}
