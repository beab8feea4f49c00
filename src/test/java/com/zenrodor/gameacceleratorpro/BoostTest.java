/*
 * Drives the ultra and GFX boost screens and the auto boost receiver through Host. The tests check
 * the status texts at timed points and the free-memory figure on the result screens. They also
 * check that quitting, or leaving the screen, freezes the stage counters and finishes the
 * activity.
 */
package com.zenrodor.gameacceleratorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrodor.gameacceleratorpro.activities.MainActivity;
import com.zenrodor.gameacceleratorpro.booster.AfterRBPr;
import com.zenrodor.gameacceleratorpro.booster.AfterRBPro;
import com.zenrodor.gameacceleratorpro.booster.RBProActi;
import com.zenrodor.gameacceleratorpro.booster.RBProActiv;

import org.junit.Test;

/** Ultra boost, GFX boost, the auto boost receiver. */
public class BoostTest extends AppTest {
    /** 1080 whole MiB and most of another: 1080 / 1024 is 1.0547 GiB, not 1.0557. */
    private static final long AVAILABLE = 1048576L * 1080 + 1_000_000;

    @Test
    public void ultraBoostRunsItsStagesAndShowsTheFreeMemory() throws Exception {
        // Both bytes together give 1.0556 GiB, which would round to 1.06, so the expected 1.05
        // requires the part MiB to be dropped.
        host.memory(4_000_000_000L, AVAILABLE);
        consent();
        host.tap("ultraboost");
        assertTrue(host.top() instanceof RBProActi);
        assertEquals("Obtaining memory information…", text("tx_rb_pro"));
        // After 1.5 s the first stage's text has given way to the second.
        host.await(1500);
        assertEquals("Closing apps and services…", text("tx_rb_pro"));
        // Back raises a dialog instead of leaving, and Continue lets the stages run on to the
        // result screen.
        host.back();
        host.tap("\"Continue\"");
        host.await(9000);
        assertTrue(host.top() instanceof AfterRBPro);
        assertEquals("1.05 GB free now", text("tx_junk_afterrbpro"));
        assertEquals("Your phone is ready. Open Home to boost a game.", text("tx_more_afterrbpro"));
        host.tap("btn_back_afterrbpro");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void gfxBoostHasItsOwnScreensAndBackKeyReturns() throws Exception {
        host.memory(4_000_000_000L, AVAILABLE);
        consent();
        host.tap("gfx");
        assertTrue(host.top() instanceof RBProActiv);
        assertEquals("Tuning graphics", text("tx_rb_aa"));
        host.await(10000);
        assertTrue(host.top() instanceof AfterRBPr);
        assertEquals("1.05 GB free for smoother graphics", text("tx_junk_afterrbpro"));
        host.back();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theAutoBoostReceiverOpensUltraBoost() throws Exception {
        // No consent is given first: the broadcast alone puts the boost screen on top.
        host.broadcast("AlarmReceiver");
        assertTrue(host.top() instanceof RBProActi);
    }

    @Test
    public void quitStopsEveryStageAndNoResultFollows() throws Exception {
        consent();
        host.tap("ultraboost");
        RBProActi boost = (RBProActi) host.top();
        host.await(1500);
        host.back();
        host.tap("\"Quit\"");
        // The counters are read after Quit, so the later checks show that they stopped moving, not
        // merely that they were zero.
        int[] before = {boost.probarStatusA, boost.probarStatusB, boost.probarStatusC};
        host.await(8000);
        assertTrue(boost.isFinishing());
        assertEquals(before[1], boost.probarStatusB);
        assertEquals(before[0], boost.probarStatusA);
        // probarStatusEnd staying 0 shows the last stage never began.
        assertEquals(0, boost.probarStatusEnd);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void leavingTheScreenCancelsTheChain() throws Exception {
        host.broadcast("AlarmReceiver");
        Host.Entry entry = host.stack.get(0);
        RBProActi boost = (RBProActi) entry.activity();
        host.await(500);
        // The controller is stopped directly, as when the user switches away. Setting stopped
        // keeps Host's finish from pausing and stopping it a second time.
        entry.controller.pause().stop();
        entry.stopped = true;
        int c = boost.probarStatusC;
        host.await(8000);
        assertTrue(boost.isFinishing());
        assertEquals(c, boost.probarStatusC);
        assertEquals(5, boost.probarStatusB);
        // Host's follow destroys the finishing activity, and nothing replaces it, so the stack
        // ends empty.
        assertTrue(host.stack.isEmpty());
    }
}
