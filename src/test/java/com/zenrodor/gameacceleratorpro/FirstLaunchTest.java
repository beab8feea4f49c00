/*
 * Covers the splash and consent flow: the terms dialog when the box is not ticked, the privacy
 * link, and the exit dialog. It also checks the app scan into AllApps rows, later launches going
 * straight to MainActivity, and the preference defaults on a fresh install.
 */
package com.zenrodor.gameacceleratorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.View;

import com.orm.SugarRecord;
import com.zenrodor.gameacceleratorpro.Preferences.PreferencesManager;
import com.zenrodor.gameacceleratorpro.activities.MainActivity;
import com.zenrodor.gameacceleratorpro.activities.SplashActivity;
import com.zenrodor.gameacceleratorpro.model.AllApps;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** First launch and consent, the app scan, the main screen. */
public class FirstLaunchTest extends AppTest {

    @Test
    public void consentScansEachLaunchableUserAppOnceAndOpensTheTabs() throws Exception {
        // Two user apps and one app with FLAG_SYSTEM are installed. The system app is expected to
        // be left out of the scan, and Kart's styled label is expected to be stored as plain text.
        host.install("com.example.racer", "Racer", "03-07-2021");
        host.install("com.example.kart", Html.fromHtml("<b>Kart</b>", Html.FROM_HTML_MODE_LEGACY), "01-15-2022");
        host.install("com.android.dialer", "Phone", "01-01-2020", ApplicationInfo.FLAG_SYSTEM);
        consent();

        assertTrue(host.top() instanceof MainActivity);
        assertEquals("Temperature", text("\"Temperature\""));
        host.tap("\"Device\"");
        host.find("device_model");
        host.tap("\"Home\"");
        host.find("arc_progress");

        List<AllApps> racer = SugarRecord.find(AllApps.class, "packagename = ?", "com.example.racer");
        assertEquals(1, racer.size());
        assertEquals("Racer", racer.get(0).getName());
        // Host takes dates as MM-dd-yyyy, and the row stores yyyy-MM-dd, so 03-07-2021 becomes
        // 2021-03-07.
        assertEquals("2021-03-07", racer.get(0).getFirstinstalldate());
        // The icon is kept as a Base64 PNG, and decoding it gives back the 48-pixel bitmap that
        // Host installed.
        byte[] png = Base64.decode(racer.get(0).getImage(), Base64.DEFAULT);
        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(48, icon.getWidth());
        assertTrue(SugarRecord.find(AllApps.class, "packagename = ?", "com.android.dialer").isEmpty());
        assertEquals("Kart", SugarRecord.find(AllApps.class, "packagename = ?", "com.example.kart").get(0).getName());

        // a rescan adds no second row
        Robolectric.buildActivity(SplashActivity.class).create().get().GetAllInstalledApkInfo();
        // The rescan runs on a SplashActivity built outside Host, so nothing it starts is
        // followed; only the row count matters.
        assertEquals(1, SugarRecord.find(AllApps.class, "packagename = ?", "com.example.racer").size());
    }

    @Test
    public void withoutTheTickTheTermsDialogAsksAndCancelStays() throws Exception {
        host.launch("SplashActivity");
        host.tap("agree");
        // Tapping agree without the tick raises the terms dialog instead of proceeding.
        assertEquals("Terms of use", text("alertTitle"));
        host.tap("\"Cancel\"");
        assertTrue(host.top() instanceof SplashActivity);
        // After Cancel, first launch is still set and the privacy text still shows.
        assertTrue(new PreferencesManager(host.app).isFirstTimeLaunch());
        assertEquals(View.VISIBLE, host.find("privacy").getVisibility());

        host.tap("agree");
        // Agree in the dialog counts as consent without the tick: first launch clears and the
        // scan's progress text appears.
        host.tap("\"Agree\"");
        assertFalse(new PreferencesManager(host.app).isFirstTimeLaunch());
        assertEquals(View.VISIBLE, host.find("progressBarText").getVisibility());
        // With only this app installed, 1.5 s is enough for the background scan to hand over to
        // MainActivity.
        host.await(1500);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void theLinkOpensThePrivacyPageAndBackAsksExit() throws Exception {
        host.launch("SplashActivity");
        host.tap("link");
        // The browser intent leaves the app, so Host keeps it as an entry with no activity.
        Intent browse = host.stack.get(host.stack.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.privacy.example/pp/policy.html", browse.getDataString());

        // Back from the outside entry finishes it and restarts the splash screen below.
        host.back();
        assertTrue(host.top() instanceof SplashActivity);
        host.back();
        assertEquals("Exit", text("alertTitle"));
        host.tap("\"Yes\"");
        // Yes finishes the splash, and the empty stack makes top() null.
        assertNull(host.top());
    }

    @Test
    public void laterLaunchesGoStraightToTheMainScreen() throws Exception {
        new PreferencesManager(host.app).setFirstTimeLaunch(false);
        host.launch("SplashActivity");
        assertTrue(host.top() instanceof MainActivity);
        // The splash forwards and finishes itself, so only MainActivity remains on the stack.
        assertEquals(1, host.stack.size());
    }

    @Test
    public void preferencesDefaultToAFirstLaunchWithAutoBoostOnAndOverlaysOff() {
        PreferencesManager pref = new PreferencesManager(host.app);
        assertTrue(pref.isFirstTimeLaunch());
        assertTrue(pref.getAutoBoostState());
        assertFalse(pref.getCrosshairState());
        assertFalse(pref.getFPSState());
        // The boost time is kept as the string "5".
        assertEquals("5", pref.getBoostTime());
    }
}
