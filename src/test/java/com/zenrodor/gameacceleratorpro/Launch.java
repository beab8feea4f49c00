/*
 * Runs the app under Robolectric from a steps file named by the steps system property. Each line
 * is split into words, with a double-quoted run kept as one word, and its first word picks a Host
 * call. Device actions may come before the app starts. Any other first action gets SplashActivity
 * launched and printed first. Once an activity is on the host's stack, each line is echoed after
 * it runs. A file with no screen action still ends with the first screen.
 */
package com.zenrodor.gameacceleratorpro;

import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as the launcher does and lets a user drive it from a file of actions, one a line:
 * mvn test -Dtest=Launch -Dsteps=FILE (README.md lists the actions). Without -Dsteps it starts the
 * app and prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {
    /**
     * Either a double-quoted run, which may hold spaces but no quote, or a run of non-space
     * characters. For example, type et_name "Big Race" yields three words, the last still quoted.
     */
    private static final Pattern WORD = Pattern.compile("\"[^\"]*\"|\\S+");

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        String steps = System.getProperty("steps", "");
        // An empty property means no lines, so the loop is skipped and the launch after it prints
        // the first screen.
        List<String> lines = steps.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(steps));
        boolean launched = false;
        for (String line : lines) {
            List<String> w = new ArrayList<>();
            Matcher m = WORD.matcher(line.trim());
            while (m.find()) w.add(m.group());
            // Blank lines and lines whose first word starts with # are skipped.
            if (w.isEmpty() || w.get(0).startsWith("#")) continue;
            String action = w.get(0);
            // Device actions change the simulated phone and need no running app, so they do not
            // force the automatic launch.
            if (!launched && !action.equals("launch") && !isDevice(action)) {
                host.launch("SplashActivity");
                host.print("launch SplashActivity");
                launched = true;
            }
            // A missing word throws IndexOutOfBoundsException, and a non-numeric count throws
            // NumberFormatException, which stops the run.
            switch (action) {
                case "launch": host.launch(w.get(1)); launched = true; break;
                case "tap": host.tap(w.get(1)); break;
                case "longtap": host.longTap(w.get(1)); break;
                case "type": host.type(w.get(1), unquote(w.get(2))); break;
                case "item": host.item(w.get(1), Integer.parseInt(w.get(2)), false); break;
                case "longitem": host.item(w.get(1), Integer.parseInt(w.get(2)), true); break;
                case "back": host.back(); break;
                case "wait": host.await(Long.parseLong(w.get(1))); break;
                case "install": host.install(w.get(1), label(unquote(w.get(2))), w.get(3)); break;
                case "uninstall": host.uninstall(w.get(1)); break;
                case "memory": host.memory(Long.parseLong(w.get(1)), Long.parseLong(w.get(2))); break;
                case "storage": host.storage(Integer.parseInt(w.get(1)), Integer.parseInt(w.get(2))); break;
                case "battery": host.battery(Integer.parseInt(w.get(1)), Integer.parseInt(w.get(2)),
                        Integer.parseInt(w.get(3)), w.get(4)); break;
                case "grant": host.grantOverlay(); break;
                case "broadcast": host.broadcast(w.get(1)); break;
                default: throw new IllegalArgumentException("unknown action: " + line);
            }
            // Device lines run before any activity exists stay unprinted, because launched stays
            // false until the stack holds something.
            launched |= !host.stack.isEmpty();
            if (launched) host.print(line.trim());
        }
        if (!launched) {
            host.launch("SplashActivity");
            host.print("launch SplashActivity");
        }
    }

    private static boolean isDevice(String action) {
        return List.of("install", "uninstall", "memory", "storage", "battery", "grant", "broadcast").contains(action);
    }

    /** A label with HTML tags, such as "<b>Racer</b>", is styled text, as an app's label can be. */
    private static CharSequence label(String text) {
        // Html.fromHtml returns a styled Spanned, so install receives a label carrying bold or
        // other spans.
        return text.contains("<") ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : text;
    }

    private static String unquote(String word) {
        // Drops the first and last characters, the quotes that WORD keeps around a quoted run.
        return word.startsWith("\"") ? word.substring(1, word.length() - 1) : word;
    }
}
