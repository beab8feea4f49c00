/*
 * Checks that the ping menu opens each ping screen, and how each screen turns a ping result into
 * text, colour, dialog or toast. The tests start DoPing tasks directly on localhost, for a fast
 * reply, or nothing.invalid, for a failure. host.await then lets each result reach the screen. The
 * continuous test swaps in its own runnable and calls onResultPing by hand to check the scheduling
 * on the screen's handler.
 */
package com.zenrodor.gameacceleratorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The ping menu and the default, custom and continuous pings. Only this machine is
 * pinged: the screens that ping google.com get their replies from pings of localhost.
 */
public class PingTest extends AppTest {

    @Test
    public void theMenuOpensTheThreePings() throws Exception {
        host.launch("ActivityMenu");
        String[][] entries = {{"b_default", "ActivityDefault"}, {"b_custom", "ActivityCustomDomain"},
                {"b_continuous", "ActivityContinuous"}};
        for (String[] entry : entries) {
            host.tap(entry[0]);
            assertEquals(entry[1], host.top().getClass().getSimpleName());
            host.back();
            assertTrue(host.top() instanceof ActivityMenu);
        }
    }

    @Test
    public void theDefaultPingShowsTheReplyTimeOrTheNetworkError() throws Exception {
        host.launch("ActivityMenu");
        host.tap("b_default");
        ActivityDefault screen = (ActivityDefault) host.top();
        // The task runs against localhost instead of the button's own ping, so the reply comes
        // from the loopback address.
        new ActivityDefault.DoPing(screen).execute("localhost");
        host.await(1000);
        // A loopback reply is expected well under 100 ms, which also lands in the green band.
        assertTrue(Double.parseDouble(text("tv_ping")) < 100);
        assertEquals(color(R.color.green), ((TextView) host.find("tv_ms")).getCurrentTextColor());

        // The name does not resolve, so the screen reports a network error in a dialog whose title
        // view is alertTitle.
        new ActivityDefault.DoPing(screen).execute("nothing.invalid");
        host.await(1000);
        assertEquals("Network error", text("alertTitle"));
    }

    @Test
    public void theCustomPingPingsTheTypedAddressOneAtATime() throws Exception {
        host.launch("ActivityMenu");
        host.tap("b_custom");
        TextView address = (TextView) host.find("et_address");
        View ping = host.find("b_ping");
        address.setText("localhost");
        ping.performClick();
        // The bar is checked before any await, while the first ping is still running.
        assertEquals(View.VISIBLE, host.find("pb_loading").getVisibility());
        // while the bar shows, a second tap starts nothing
        address.setText("nothing.invalid");
        ping.performClick();
        host.await(1000);
        // Had the second click pinged nothing.invalid, an error dialog would be showing, so its
        // absence proves the click was ignored.
        assertNull(host.dialog());
        assertTrue(Double.parseDouble(text("tv_ping")) < 100);
        assertEquals(color(R.color.green), ((TextView) host.find("tv_ping")).getCurrentTextColor());

        // The bar is gone now, so this tap pings the address still in the field, nothing.invalid,
        // and fails.
        host.tap("b_ping");
        host.await(1000);
        assertEquals("Could not ping that address. Check the address and your connection.", text("message"));
    }

    @Test
    public void theContinuousPingRepeatsEveryTwoSecondsUntilStop() throws Exception {
        host.launch("ActivityMenu");
        host.tap("b_continuous");
        ActivityContinuous screen = (ActivityContinuous) host.top();
        // as after START PING, with the repeat pinging localhost in place of google.com
        screen.setPinging(true);
        screen.setMRunnable(() -> {
            screen.setMDoPing(new ActivityContinuous.DoPing(screen));
            screen.getMDoPing().execute("localhost");
        });
        // A result while pinging shows the time and schedules the runnable again on the screen's
        // handler.
        screen.onResultPing("0.05");
        assertEquals("0.05", text("tv_ping"));
        assertTrue(screen.getMHandler().hasCallbacks(screen.getMRunnable()));
        // 2500 ms passes the two-second delay, so the runnable has run, a fresh localhost reply
        // has replaced 0.05, and the next repeat is queued.
        host.await(2500);
        assertFalse(text("tv_ping").equals("0.05"));
        assertTrue(screen.getMHandler().hasCallbacks(screen.getMRunnable()));

        // Tapping while pinging stops the run: the label returns to START PING, the queued repeat
        // is removed and the bar is hidden.
        host.tap("b_ping");
        assertEquals("START PING", text("b_ping"));
        assertFalse(screen.getMHandler().hasCallbacks(screen.getMRunnable()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.pb_loading).getVisibility());

        // a timeout goes on pinging; a network error ends the run
        screen.setPinging(true);
        screen.onResultPing("rto");
        assertTrue(screen.getMHandler().hasCallbacks(screen.getMRunnable()));
        // The rescheduled repeat is removed so that only the error ping below can change the
        // screen.
        screen.getMHandler().removeCallbacks(screen.getMRunnable());
        new ActivityContinuous.DoPing(screen).execute("nothing.invalid");
        host.await(1000);
        assertEquals("Network error", text("alertTitle"));
        assertFalse(screen.isPinging());
        assertEquals("START PING", ((TextView) screen.findViewById(R.id.b_ping)).getText().toString());
    }

    @Test
    public void pingOutputBecomesATimeRtoOrError() {
        // doInBackground is called on the test thread, so each result is returned at once. The
        // screen is only constructed, never launched.
        ActivityCustomDomain.DoPing ping = new ActivityCustomDomain.DoPing(new ActivityCustomDomain());
        assertTrue(Double.parseDouble(ping.doInBackground("localhost")) < 100);
        // quiet output has no reply line after the header
        assertEquals("rto", ping.doInBackground("-q localhost"));
        assertEquals("error", ping.doInBackground("nothing.invalid"));
    }

    @Test
    public void replyTimesAreColouredByBand() throws Exception {
        host.launch("ActivityMenu");
        host.tap("b_custom");
        ActivityCustomDomain screen = (ActivityCustomDomain) host.top();
        // Each reply time is paired with the colour resource name expected for its band.
        // Resources.getIdentifier turns the name into its resource id.
        String[][] bands = {{"42", "green"}, {"150", "yellow"}, {"250", "red"}};
        for (String[] band : bands) {
            screen.onResultPing(band[0]);
            int expected = color(host.app.getResources().getIdentifier(band[1], "color", host.app.getPackageName()));
            // The band's value is the assertion message, so a failure names which time got the
            // wrong colour.
            assertEquals(band[0], expected, ((TextView) host.find("tv_ping")).getCurrentTextColor());
        }
        // A timeout shows a toast instead of a coloured time.
        screen.onResultPing("rto");
        assertEquals("Request time out", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns a colour resource id into the ARGB int that getCurrentTextColor returns, so the two
     * can be compared.
     */
    private int color(int id) {
        return ContextCompat.getColor(host.app, id);
    }
}
