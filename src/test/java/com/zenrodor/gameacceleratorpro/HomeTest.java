/*
 * Tests Home's facts against memory, storage and battery set through Host, and the auto boost
 * switch with its receiver and repeating alarm. It also tests picking games from the installed
 * list into the grid, boosting and launching a picked game, removing games from the end, and the
 * ad slot staying hidden.
 */
package com.zenrodor.gameacceleratorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.orm.SugarRecord;
import com.zenrodor.gameacceleratorpro.Preferences.PreferencesManager;
import com.zenrodor.gameacceleratorpro.activities.AnimatedActivity;
import com.zenrodor.gameacceleratorpro.activities.AppListActivity;
import com.zenrodor.gameacceleratorpro.activities.MainActivity;
import com.zenrodor.gameacceleratorpro.model.AllApps;
import com.zenrodor.gameacceleratorpro.model.SelectedApps;
import com.zenrodor.gameacceleratorpro.receivers.AlarmReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Home's facts, the auto boost switch, adding and boosting games, the ad slot. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsRamStorageAndBatteryTemperature() throws Exception {
        // 1 GB free of 4 GB is 75% used.
        host.memory(4_000_000_000L, 1_000_000_000L);
        host.storage(61000, 20000);
        host.battery(80, 312, 2, "Li-ion");
        consent();
        int used = ((ArcProgress) host.find("arc_progress")).getProgress();
        // The assertion accepts 72 to 75, that is 75 less up to 3, as its message says.
        assertTrue("75% used less 0 to 3: " + used, used >= 72 && used <= 75);
        assertEquals("20000MB", text("storage_free"));
        assertEquals("41000MB", text("storage_used"));
        assertEquals("61000MB", text("storage_total"));
        assertEquals("31.2°C", text("temperature"));
    }

    @Test
    public void theRecommendedSlotStaysHiddenWithoutAnAd() throws Exception {
        consent();
        // The slot is found through the activity, not Host.find, because find only returns shown
        // views and a GONE one would not be found.
        assertEquals(View.GONE, host.top().findViewById(R.id.recommended).getVisibility());
    }

    @Test
    public void theAutoBoostSwitchIsSavedAndItsCardShowsWhileOff() throws Exception {
        consent();
        // Auto boost is on by default, so its card is hidden and the alarm is set.
        assertEquals(View.GONE, host.top().findViewById(R.id.auto_boost_card).getVisibility());
        assertAlarm(true);
        host.tap("active_auto_boost");
        assertFalse(new PreferencesManager(host.app).getAutoBoostState());
        assertEquals(View.VISIBLE, host.find("auto_boost_card").getVisibility());
        assertAlarm(false);
        // Two more taps turn it on and then off again, checking that the alarm follows both ways
        // and leaving the switch off.
        host.tap("active_auto_boost");
        assertAlarm(true);
        host.tap("active_auto_boost");

        host.tap("\"Device\"");
        // Home gets a fresh fragment on reselection, so the switch shows the saved off state.
        host.tap("\"Home\"");
        assertFalse(((android.widget.CompoundButton) host.find("active_auto_boost")).isChecked());

        // The card's button asks through a dialog. Enable turns auto boost back on, hides the card
        // and sets the alarm again.
        host.tap("active_now");
        assertEquals("Permission Request", text("alertTitle"));
        host.tap("\"Enable\"");
        assertTrue(((android.widget.CompoundButton) host.find("active_auto_boost")).isChecked());
        assertTrue(new PreferencesManager(host.app).getAutoBoostState());
        assertEquals(View.GONE, host.top().findViewById(R.id.auto_boost_card).getVisibility());
        assertAlarm(true);

        String[][] infos = {{"info_boost", "Boost Button"}, {"info_auto_boost", "What is Auto Boost?"},
                {"info_boost_apps", "Boost Games"}};
        // Each info button opens a dialog with its own title, and OK closes it before the next
        // tap.
        for (String[] info : infos) {
            host.tap(info[0]);
            assertEquals(info[1], text("alertTitle"));
            host.tap("\"OK\"");
        }
    }

    /** On, the receiver is enabled and the boost repeats every 5 minutes; off, neither. */
    private void assertAlarm(boolean on) {
        // The receiver's enabled setting and the next scheduled alarm both follow the switch.
        ComponentName receiver = new ComponentName(host.app, AlarmReceiver.class);
        assertEquals(on ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                host.app.getPackageManager().getComponentEnabledSetting(receiver));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 300,000 ms is 5 minutes, matching the default boost time "5". With no alarm, the
        // interval is taken as -1 so that off compares against it.
        assertEquals(on ? 300_000L : -1L, alarm == null ? -1L : alarm.getIntervalMs());
    }

    @Test
    public void tickedAppsMoveToTheGridAndTheUpArrowGoesBack() throws Exception {
        host.install("com.example.racer", "Racer", "03-07-2021");
        host.install("com.example.chess", "Chess", "11-20-2020");
        host.install("com.example.kart", "Kart", "01-15-2022");
        consent();
        host.tap("fab");
        // The first visit leaves by the toolbar's up arrow, found by its content description.
        host.tap("\"Navigate up\"");
        assertTrue(host.top() instanceof MainActivity);

        host.tap("fab");
        assertTrue(host.top() instanceof AppListActivity);
        assertEquals("Chess", rowName(0));
        // Row 0 is ticked before spinner choice 1 re-sorts the list by install date.
        host.item("install_apps_list", 0, false);
        host.item("spinner", 1, false);
        // in install order: 1970-01-01 (this app), 2020-11-20, 2021-03-07, 2022-01-15
        assertEquals("Chess", rowName(1));
        assertEquals("Racer", rowName(2));
        assertEquals("Kart", rowName(3));
        // Kart at row 3 is ticked and then unticked, and Racer at row 2 is ticked, so Kart ends up
        // not picked.
        host.item("install_apps_list", 3, false);
        host.item("install_apps_list", 2, false);
        host.item("install_apps_list", 3, false);
        // Chess, ticked before the re-sort, is ticked again
        host.item("install_apps_list", 1, false);
        host.tap("add_app");

        assertTrue(host.top() instanceof MainActivity);
        List<SelectedApps> selected = SugarRecord.listAll(SelectedApps.class);
        // Adding moves the picked apps from AllApps to SelectedApps in the order Chess, then
        // Racer. Racer's AllApps row is gone, while the unpicked Kart keeps its row.
        assertEquals(2, selected.size());
        assertEquals("com.example.chess", selected.get(0).getPackagename());
        assertEquals("Racer", selected.get(1).getName());
        assertEquals("com.example.racer", selected.get(1).getPackagename());
        assertEquals("2021-03-07", selected.get(1).getFirstinstalldate());
        assertTrue(SugarRecord.find(AllApps.class, "packagename = ?", "com.example.racer").isEmpty());
        assertEquals(1, SugarRecord.find(AllApps.class, "packagename = ?", "com.example.kart").size());
        // Back on Home, both picked names show in the grid.
        assertEquals("Racer", text("\"Racer\""));
        assertEquals("Chess", text("\"Chess\""));
    }

    private String rowName(int row) {
        // The name is read from the open AppListActivity's adapter, so it reflects the list's
        // order after any re-sort.
        return ((AppListActivity) host.top()).adapter.appList.get(row).getName();
    }

    @Test
    public void aTappedGameIsBoostedAndLaunchedAndOnlyTheLastIsRemoved() throws Exception {
        host.install("com.example.racer", "Racer", "03-07-2021");
        host.install("com.example.chess", "Chess", "11-20-2020");
        consent();
        host.tap("fab");
        host.item("install_apps_list", 0, false);
        host.item("install_apps_list", 2, false);
        host.tap("add_app");

        // Long-pressing the first of two grid entries is refused with a toast, and the screen
        // stays on Home.
        host.item("recycler", 0, true);
        assertEquals("Apps can only be removed from end", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        // Long-pressing the last entry removes it and puts Racer back among the AllApps rows.
        host.item("recycler", 1, true);
        assertEquals("Removed: Racer", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SugarRecord.listAll(SelectedApps.class).size());
        assertEquals(1, SugarRecord.find(AllApps.class, "packagename = ?", "com.example.racer").size());

        // Tapping the remaining game opens the boost animation with its logo drawn.
        host.item("recycler", 0, false);
        assertTrue(host.top() instanceof AnimatedActivity);
        assertTrue(((android.widget.ImageView) host.find("animated_logo")).getDrawable() != null);
        host.await(7500);
        // After 7.5 s the animation has finished and started the game's launch intent. That intent
        // leaves the app, so the top entry has no activity and top() is null.
        assertNull(host.top());
        Intent game = host.stack.get(host.stack.size() - 1).intent;
        assertEquals("com.example.chess", game.getComponent().getPackageName());
    }

    @Test
    public void aGameUninstalledSinceItWasPickedIsBoostedButNotLaunched() throws Exception {
        host.install("com.example.racer", "Racer", "03-07-2021");
        consent();
        host.tap("fab");
        host.item("install_apps_list", 1, false);
        host.tap("add_app");
        // The game is uninstalled after being picked, so its SelectedApps row remains but it has
        // no launch intent.
        host.uninstall("com.example.racer");

        host.item("recycler", 0, false);
        host.await(7500);
        // The boost finishes and nothing is started after it, so the stack empties.
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void theBoostWithoutAGameReturnsOk() throws Exception {
        // Started directly with only an image extra and no game, the animation is expected to
        // finish on its own.
        Intent intent = new Intent(host.app, AnimatedActivity.class).putExtra("IMAGE", "ic_ram");
        ActivityController<AnimatedActivity> boost = Robolectric.buildActivity(AnimatedActivity.class, intent).setup();
        host.await(7500);
        assertTrue(boost.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(boost.get()).getResultCode());
        // The result carries RESULT_OK and a "result" extra of "OK".
        assertEquals("OK", shadowOf(boost.get()).getResultIntent().getStringExtra("result"));
    }
}
