/*
 * Checks the Device tab's texts against facts set through Host, and the crosshair and FPS switches
 * through the overlay permission round trip. It also covers the fragment's handling of a granted
 * permission result, two private name lookups called by reflection, and the CPU info parser. The
 * parser is checked against the /proc/cpuinfo of the machine that runs the tests.
 */
package com.zenrodor.gameacceleratorpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrodor.gameacceleratorpro.Preferences.PreferencesManager;
import com.zenrodor.gameacceleratorpro.ui.device.DeviceFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** The device's facts, the crosshair overlay, the FPS overlay. */
public class DeviceTest extends AppTest {

    /**
     * The qualifiers give a 360x640 dp screen at mdpi, that is 160 dpi, where one dp is one pixel,
     * so the resolution reads 360x640.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theDeviceTabShowsTheDevicesFacts() throws Exception {
        // Going by the expected texts, MB here is 10^6 bytes and usage is total less free: 4000 MB
        // - 1500 MB = 2500 MB; storage likewise gives 61000 - 20000 = 41000 MB used.
        host.memory(4_000_000_000L, 1_500_000_000L);
        host.storage(61000, 20000);
        // 312 tenths of a degree reads as 31.2°C, and health 2 is BatteryManager's
        // BATTERY_HEALTH_GOOD.
        host.battery(80, 312, 2, "Li-ion");
        consent();
        host.tap("\"Device\"");
        assertEquals(Build.MODEL, text("device_model"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text("cpu_cores"));
        assertTrue(text("display_version").startsWith("v"));
        assertEquals("360x640", text("display_resolution"));
        assertEquals("160dpi", text("display_density"));
        String[][] facts = {{"ram_free", "1500MB"}, {"ram_usage", "2500MB"}, {"ram_total", "4000MB"},
                {"storage_free", "20000MB"}, {"storage_used", "41000MB"}, {"storage_total", "61000MB"},
                {"battery_level", "80%"}, {"battery_health", "Good"}, {"battery_temperature", "31.2°C"},
                {"battery_technology", "Li-ion"}};
        // The fact's id is the assertion message, so a failure names which fact differs.
        for (String[] fact : facts) assertEquals(fact[0], fact[1], text(fact[0]));
    }

    @Test
    public void theCrosshairAsksForTheOverlayPermissionThenShowsInTheMiddle() throws Exception {
        consent();
        host.tap("\"Device\"");
        host.tap("active_crosshair");
        // Host records the settings intent as an entry outside the app, on top of the stack.
        Intent settings = host.stack.get(host.stack.size() - 1).intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + host.app.getPackageName(), settings.getDataString());
        // Back returns from the outside entry with RESULT_CANCELED. The permission is still
        // missing, so the fragment toasts and the switch stays off with no overlay.
        host.back();
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(checked("active_crosshair"));
        assertTrue(host.overlays().isEmpty());

        host.tap("active_crosshair");
        // This time the permission is granted while the settings screen is open, so the result on
        // back starts the crosshair service.
        host.grantOverlay();
        host.back();
        assertTrue(checked("active_crosshair"));
        assertTrue(new PreferencesManager(host.app).getCrosshairState());
        View crosshair = host.overlays().get(0);
        assertTrue(crosshair instanceof ImageView);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) crosshair.getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        int untouchable = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Masking limits the check to these two flags, whatever other flags are set.
        assertEquals(untouchable, params.flags & untouchable);

        host.tap("\"Home\"");
        // MainActivity builds a new DeviceFragment on each tab selection, so the switch being on
        // here comes from the saved preference.
        host.tap("\"Device\"");
        assertTrue(checked("active_crosshair"));
        host.tap("active_crosshair");
        assertFalse(new PreferencesManager(host.app).getCrosshairState());
        assertTrue(host.overlays().isEmpty());
        // Turning the switch off stops the service. Host then destroys it and drops it from
        // services, and onDestroy removes the view.
        assertTrue(host.services.isEmpty());

        host.tap("info_crosshair");
        assertEquals("Crosshair", text("alertTitle"));
    }

    @Test
    public void theFpsMeterShowsTheFrameRateUntilSwitchedOff() throws Exception {
        consent();
        host.tap("\"Device\"");
        host.tap("active_fps");
        // No permission was granted yet, so back from the settings screen ends in the same denial
        // as for the crosshair.
        host.back();
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertFalse(checked("active_fps"));

        // Granted before the tap, the switch is expected to start the meter at once, with no
        // settings screen in between.
        host.grantOverlay();
        host.tap("active_fps");
        assertTrue(new PreferencesManager(host.app).getFPSState());
        View meter = host.overlays().get(0);
        assertEquals(Gravity.TOP | Gravity.END, ((WindowManager.LayoutParams) meter.getLayoutParams()).gravity);
        // Over a second of frames passes, long enough for the meter to show a count of digits
        // followed by fps.
        host.await(1200);
        assertTrue(((TextView) meter).getText().toString().matches("\\d+ fps"));

        host.back();
        // The second launch skips consent, since first launch is already cleared, and the saved
        // FPS state shows the switch on.
        host.launch("SplashActivity");
        host.tap("\"Device\"");
        assertTrue(checked("active_fps"));
        host.tap("active_fps");
        assertFalse(checked("active_fps"));
        assertTrue(host.overlays().isEmpty());
        host.tap("info_fps");
        assertEquals("FPS", text("alertTitle"));
    }

    @Test
    public void aGrantedPermissionResultStartsTheOverlayOfItsRequestCode() throws Exception {
        consent();
        host.tap("\"Device\"");
        host.grantOverlay();
        // The fragment is taken as the first in the support fragment manager, the one the
        // activity's container holds.
        DeviceFragment device = (DeviceFragment) ((androidx.fragment.app.FragmentActivity) host.top())
                .getSupportFragmentManager().getFragments().get(0);
        // Request code 1 is expected to start the FPS service and code 0 the crosshair, each
        // setting its own switch.
        device.onActivityResult(1, 0, null);
        host.settle();
        assertTrue(checked("active_fps"));
        assertFalse(checked("active_crosshair"));
        assertTrue(host.services.containsKey("com.zenrodor.gameacceleratorpro.Service.FloatingViewServiceFPS"));
        device.onActivityResult(0, 0, null);
        host.settle();
        assertTrue(checked("active_crosshair"));
        // Both services are running, so two overlay windows are up.
        assertEquals(2, host.overlays().size());
    }

    @Test
    public void androidVersionsAndBatteryHealthsHaveTheirNames() throws Exception {
        // Both lookups are private, so they are reached through reflection with access turned on.
        Method version = DeviceFragment.class.getDeclaredMethod("getAndroidName", int.class);
        Method health = DeviceFragment.class.getDeclaredMethod("getBatteryHealth", int.class);
        version.setAccessible(true);
        health.setAccessible(true);
        DeviceFragment device = new DeviceFragment();
        // Levels outside the lookup's table, 20 and 30 here, give "-1".
        Object[][] versions = {{29, "10"}, {28, "9"}, {26, "8.0.0"}, {21, "5.0"}, {16, "4.1"}, {20, "-1"}, {30, "-1"}};
        for (Object[] v : versions) assertEquals(v[1], version.invoke(device, v[0]));
        // Index i is the health code passed in; 1 to 7 have names, while 0 and 8 give "-1".
        String[] healths = {"-1", "Unknown", "Good", "Over heated", "Dead", "Over voltage", "Unspecified Failure", "Cold", "-1"};
        for (int i = 0; i < healths.length; i++) assertEquals(healths[i], health.invoke(device, i));
    }

    @Test
    public void cpuInfoKeysLoseTheirSpacesAndModelNameIsCpuModel() throws Exception {
        // getCPUInfo is static and reads the running machine's file, so which keys exist depends
        // on where the tests run.
        Map<String, String> cpu = DeviceFragment.getCPUInfo();
        assertTrue(cpu.containsKey("processor"));
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            String[] parts = line.split(":");
            if (parts.length < 2) continue;
            String label = parts[0].trim();
            // Each label with a value must appear under the parser's key: "model name" becomes
            // cpu_model, and any other label has its spaces turned into underscores, e.g. "cpu
            // MHz" becomes cpu_MHz.
            String key = label.equals("model name") ? "cpu_model" : label.replace(" ", "_");
            assertTrue(key, cpu.containsKey(key));
        }
        // A model text with no double spaces shows that runs of spaces are collapsed.
        if (cpu.containsKey("cpu_model")) assertFalse(cpu.get("cpu_model").contains("  "));
    }

    private boolean checked(String id) {
        return ((CompoundButton) host.find(id)).isChecked();
    }
}
