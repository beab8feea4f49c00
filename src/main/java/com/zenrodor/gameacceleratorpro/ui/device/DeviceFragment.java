/*
 * Shows device facts (model, Android version, CPU, display, RAM, storage, battery) read once when
 * the view is built, plus two switches that start or stop floating crosshair and FPS overlay
 * services. Switch states are persisted through PreferencesManager and restored in init. Toggling
 * a switch reaches crosshairActive or fpsActive. If the overlay permission is missing, these open
 * the system settings screen, and onActivityResult finishes the job using request code 0 for the
 * crosshair and 1 for FPS. Rewarded ads are loaded in onCreateView; premiumDialog and loadVideo
 * show them and then call the same activation methods.
 */
package com.zenrodor.gameacceleratorpro.ui.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zenrodor.gameacceleratorpro.Preferences.PreferencesManager;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.Service.FloatingViewServiceCrosshair;
import com.zenrodor.gameacceleratorpro.Service.FloatingViewServiceFPS;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DeviceFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These three labels are written later by the battery receiver in getBatteryStats, so they are
     * assigned in init before that receiver is registered.
     */
    public TextView battery_health, battery_technology, battery_temperature;
    /**
     * The checked state of each switch is the source of truth that crosshairActive and fpsActive
     * read when deciding whether to start or stop a service.
     */
    public SwitchCompat crosshair, fps;
    public RewardedAd rewardedAdCrosshair, rewardedAdFps;
    public PreferencesManager pref;


    public DeviceFragment() {
    }

    /**
     * Storage and RAM selectors share the values 0, 1 and 2, so getStorage and getRAM each compare
     * only against their own set.
     */
    public static final int TOTAL_STORAGE = 0;
    public static final int USED_STORAGE = 1;
    public static final int FREE_STORAGE = 2;
    public static final int TOTAL_RAM = 0;
    public static final int USED_RAM = 1;
    public static final int FREE_RAM = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pageView = inflater.inflate(R.layout.fragment_device, container, false);
        // Ad loading starts as soon as the view is created; the load callbacks only call super, so
        // no readiness state is kept here.
        rewardedAdCrosshair = new RewardedAd(getContext(), "ca-app-pub");
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAdCrosshair.loadAd(adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
            }
        });
        rewardedAdFps = new RewardedAd(getContext(), "ca-app-pub-");
        AdRequest fpsRequest = new AdRequest.Builder().build();
        rewardedAdFps.loadAd(fpsRequest, new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
            }
        });
        // init runs after both ads have been created, then the inflated view is handed back to the
        // framework.
        init(pageView);
        return pageView;
    }

    private void init(View pageView) {

        pref = new PreferencesManager(getContext());

        //Overlay Crosshair
        ImageButton info_crosshair = pageView.findViewById(R.id.info_crosshair);
        info_crosshair.setOnClickListener(this);
        crosshair = pageView.findViewById(R.id.active_crosshair);
        // The saved state is applied before the listener is attached, so restoring it does not
        // fire onCheckedChanged and start or stop the service again.
        crosshair.setChecked(pref.getCrosshairState());
        crosshair.setOnCheckedChangeListener(this);

        //Overlay FPS
        ImageButton info_fps = pageView.findViewById(R.id.info_fps);
        info_fps.setOnClickListener(this);
        fps = pageView.findViewById(R.id.active_fps);
        // Same ordering as the crosshair switch: restore first, attach the listener after.
        fps.setChecked(pref.getFPSState());
        fps.setOnCheckedChangeListener(this);

        //Model
        TextView deviceModel = pageView.findViewById(R.id.device_model);
        deviceModel.setText(Build.MODEL);
        TextView deviceVersion = pageView.findViewById(R.id.device_version);
        // SDK_INT is turned into a version label by getAndroidName, for example 28 becomes "9".
        int i = Build.VERSION.SDK_INT;
        deviceVersion.setText(getAndroidName(i));
        TextView CPUModel = pageView.findViewById(R.id.cpu_model);
        try {
            // getCPUInfo parses /proc/cpuinfo into key/value pairs; if no line carries the key
            // "Hardware", get returns null.
            Map<String, String> cpuMap = getCPUInfo();
            CPUModel.setText(cpuMap.get("Hardware"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        TextView CPUCores = pageView.findViewById(R.id.cpu_cores);
        CPUCores.setText(getCPUCores());

        //Display
        TextView displayVersion = pageView.findViewById(R.id.display_version);
        displayVersion.setText(getOpenGLVersion());
        TextView displayResolution = pageView.findViewById(R.id.display_resolution);
        displayResolution.setText(getScreenSize());
        TextView displayDensity = pageView.findViewById(R.id.display_density);
        displayDensity.setText(getDisplayDensity());

        //RAM
        TextView ram_free = pageView.findViewById(R.id.ram_free);
        // Each RAM label queries ActivityManager again; the three values come from separate
        // snapshots.
        ram_free.setText(getRAM(FREE_RAM));
        TextView ram_usage = pageView.findViewById(R.id.ram_usage);
        ram_usage.setText(getRAM(USED_RAM));
        TextView ram_total = pageView.findViewById(R.id.ram_total);
        ram_total.setText(getRAM(TOTAL_RAM));

        //Storage
        TextView storage_free = pageView.findViewById(R.id.storage_free);
        storage_free.setText(getStorage(FREE_STORAGE));
        TextView storage_used = pageView.findViewById(R.id.storage_used);
        storage_used.setText(getStorage(USED_STORAGE));
        TextView storage_total = pageView.findViewById(R.id.storage_total);
        storage_total.setText(getStorage(TOTAL_STORAGE));

        //Battery
        TextView battery_level = pageView.findViewById(R.id.battery_level);
        // The level is read synchronously, while health, temperature and technology arrive through
        // the receiver set up in getBatteryStats.
        battery_level.setText(getBatteryPercentage());
        battery_health = pageView.findViewById(R.id.battery_health);
        battery_temperature = pageView.findViewById(R.id.battery_temperature);
        battery_technology = pageView.findViewById(R.id.battery_technology);
        getBatteryStats();

    }

    /**
     * Only API levels from Jelly Bean through Q are listed; any other level, lower or higher,
     * yields "-1".
     */
    private String getAndroidName(int i) {
        switch (i) {
            case Build.VERSION_CODES.Q:
                return "10";
            case Build.VERSION_CODES.P:
                return "9";
            case Build.VERSION_CODES.O_MR1:
                return "8.1.0";
            case Build.VERSION_CODES.O:
                return "8.0.0";
            case Build.VERSION_CODES.N_MR1:
                return "7.1";
            case Build.VERSION_CODES.N:
                return "7.0";
            case Build.VERSION_CODES.M:
                return "6.0";
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "5.1";
            case Build.VERSION_CODES.LOLLIPOP:
                return "5.0";
            case Build.VERSION_CODES.KITKAT:
                return "4.4";
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "4.3";
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return "4.2";
            case Build.VERSION_CODES.JELLY_BEAN:
                return "4.1";
            default:
                return "-1";
        }
    }

    private String getCPUCores() {
        // Concatenating with "" turns the processor count into text, for example 8 becomes "8".
        return "" + Runtime.getRuntime().availableProcessors();
    }

    private String getOpenGLVersion() {
        ActivityManager activityManager = (ActivityManager)
                Objects.requireNonNull(getContext()).getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // getGlEsVersion returns a string such as "3.2", shown here as "v3.2".
        return "v" + configurationInfo.getGlEsVersion();
    }

    private String getScreenSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports the area available to the app, which can leave out system decorations,
        // so the height may be smaller than the panel's full height.
        display.getSize(size);
        return size.x + "x" + size.y;
    }

    private String getDisplayDensity() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // densityDpi is an integer bucket, for example 440 becomes "440dpi".
        return displayMetrics.densityDpi + "dpi";
    }

    private String getRAM(int type) {
        ActivityManager activityManager =
                (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes are divided by 1,000,000 (decimal MB) and rounded by %.0f; for example totalMem
        // 3,758,096,384 gives "3758MB". Used is total minus available, and any other selector
        // returns "0".
        if (type == TOTAL_RAM)
            return String.format("%.0f", (float) memoryInfo.totalMem / 1000000f) + "MB";
        else if (type == USED_RAM)
            return String.format("%.0f", (float) (memoryInfo.totalMem - memoryInfo.availMem) / 1000000f) + "MB";
        else if (type == FREE_RAM)
            return String.format("%.0f", (float) memoryInfo.availMem / 1000000f) + "MB";
        else
            return "0";
    }

    private String getStorage(int type) {
        // Unlike getRAM, this divides by 1,048,576 and truncates with integer division. For
        // example, 64,000,000,000 total bytes gives 61035 and 20,000,000,000 free bytes gives
        // 19073, so used shows 41962. Any other selector returns "-1".
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (type == FREE_STORAGE)
            return (stats.getAvailableBytes() / 1048576L) + "MB";
        else if (type == TOTAL_STORAGE)
            return ((stats.getBlockCountLong() * stats.getBlockSizeLong()) / 1048576L) + "MB";
        else if (type == USED_STORAGE)
            return (((stats.getBlockCountLong() * stats.getBlockSizeLong()) / 1048576L) -
                    (stats.getAvailableBytes() / 1048576L)) + "MB";
        else
            return "-1";
    }

    // Creates a map that contains all the CPU info
    public static Map<String, String> getCPUInfo() throws IOException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reading goes line by line until readLine returns null; lines without a colon are
        // skipped.
        Map<String, String> output = new HashMap<String, String>();
        String line;
        while ((line = br.readLine()) != null) {
            // A line is split at every colon, but only the first two pieces are used. "Hardware\t:
            // Qualcomm" gives key "Hardware" and value "Qualcomm". "Features\t:" with nothing
            // after it splits into one piece, because trailing empty strings are dropped, and is
            // skipped.
            String[] data = line.split(":");
            if (data.length > 1) {
                // Spaces in keys become underscores, so "model name" becomes "model_name", which
                // is then renamed to "cpu_model" and has runs of whitespace in its value collapsed
                // to one space.
                String key = data[0].trim().replace(" ", "_");
                if (key.equals("model_name")) key = "cpu_model";
                String value = data[1].trim();
                if (key.equals("cpu_model")) value = value.replaceAll("\\s+", " ");
                // Keys repeat in each per-processor block, so put keeps the value from the last
                // block.
                output.put(key, value);
            }
        }
        br.close();
        return output;
    }

    // Battery Health Code
    private String getBatteryHealth(int health) {
        // A missing EXTRA_HEALTH arrives as the default 0, which matches none of the constants
        // (BATTERY_HEALTH_UNKNOWN is 1) and so gives "-1".
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                return "Unknown";
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Over heated";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Unspecified Failure";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            default:
                return "-1";
        }
    }
    // Battery Percentage
    private String getBatteryPercentage() {
        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percent, for example 76
        // becomes "76%".
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%";
    }
    // Battery Info
    private void getBatteryStats() {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31.5°C; a
                // missing extra shows 0.0°C.
                float temperature = (float) temp / 10f;
                battery_temperature.setText(temperature + "\u00B0C");
                battery_health.setText(getBatteryHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)));
                battery_technology.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
            }
        };
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // state at once and fills the labels without waiting for a change.
        Objects.requireNonNull(getActivity()).registerReceiver(batteryReceiver, batteryFilter);

        // The Handler posts to the current thread's looper. Unregistering 10 ms later leaves the
        // labels showing the sticky snapshot plus any change that lands in that window.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(getActivity()).unregisterReceiver(batteryReceiver);
            }
        }, 10);
    }

    @Override
    public void onClick(View v) {
        // Only the two info buttons register this fragment as their click listener; any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.info_crosshair:
                crosshairDialog();
                break;
            case R.id.info_fps:
                fpsDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is not passed on; crosshairActive and fpsActive read the switch's own state
        // instead.
        switch (buttonView.getId()) {
            case R.id.active_crosshair:
                crosshairActive();
                break;
            case R.id.active_fps:
                fpsActive();
                break;
            default:
                break;
        }
    }

    private void crosshairDialog() {
        // A purely informational dialog; the OK listener is empty because an AlertDialog button
        // dismisses the dialog on its own.
        new AlertDialog.Builder(getContext())
                .setTitle("Crosshair")
                .setMessage(R.string.crosshair_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    private void fpsDialog() {
        // Same informational pattern as crosshairDialog, using the FPS text.
        new AlertDialog.Builder(getContext())
                .setTitle("FPS")
                .setMessage(R.string.fps_dialog_text)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * viewId selects which switch and service the result applies to, and rewardedAd is the ad to
     * show for it.
     */
    private void premiumDialog(int viewId, RewardedAd rewardedAd) {
        new AlertDialog.Builder(getContext())
                .setTitle("Premium Feature?")
                .setMessage("Unlock premium feature for free!")
                .setPositiveButton("Claim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Claim hands off to loadVideo, whose callbacks decide when the feature
                        // turns on.
                        loadVideo(getActivity(), rewardedAd, viewId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is still attached here, so unchecking fires
                        // onCheckedChanged. That reaches the active method, which saves false and
                        // stops the service once the overlay permission is present.
                        if (viewId == R.id.active_crosshair)
                            crosshair.setChecked(false);
                        else if (viewId == R.id.active_fps)
                            fps.setChecked(false);
                    }
                }).show();

    }

    private void loadVideo(Activity activity, RewardedAd rewardedAd, int viewId) {
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Earning the reward, closing the ad and failing to show it all call the same
                // activation. A reward followed by a close runs it twice, and the second run
                // repeats the same branch because it re-reads the switch.
                if (viewId == R.id.active_crosshair)
                    crosshairActive();
                else if (viewId == R.id.active_fps)
                    fpsActive();
            }

            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onRewardedAdClosed() {
                if (viewId == R.id.active_crosshair)
                    crosshairActive();
                else if (viewId == R.id.active_fps)
                    fpsActive();
            }

            @Override
            public void onRewardedAdFailedToShow(int i) {
                if (viewId == R.id.active_crosshair)
                    crosshairActive();
                else if (viewId == R.id.active_fps)
                    fpsActive();
            }
        });
    }

    /**
     * Request code for the crosshair permission round trip; the FPS path passes the literal 1, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int PERMISSION_CODE = 0;

    private void crosshairActive() {
        //Check if the application has draw over other apps permission or not?
        //This permission is by default available for API<23. But for API >= 23
        //you have to ask for the permission in runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {

            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            // Nothing is saved here; the switch keeps the user's change until onActivityResult
            // re-checks the permission.
            startActivityForResult(intent, PERMISSION_CODE);
        } else if (!crosshair.isChecked()) {
            // Removing the listener around setChecked keeps this programmatic change from
            // re-entering onCheckedChanged and running this method again.
            crosshair.setOnCheckedChangeListener(null);
            crosshair.setChecked(false);
            // The preference is written before the service call, so the saved state already
            // matches the switch when the service starts or stops.
            pref.setCrosshairState(false);
            crosshair.setOnCheckedChangeListener(DeviceFragment.this);
            //Stop the crosshair overlay service
            overlayCrosshair(false);
        } else {
            crosshair.setOnCheckedChangeListener(null);
            crosshair.setChecked(true);
            pref.setCrosshairState(true);
            crosshair.setOnCheckedChangeListener(DeviceFragment.this);
            //Start the crosshair overlay service
            overlayCrosshair(true);
        }
    }

    /**
     * Mirrors crosshairActive for the FPS switch, with its own preference, service and request
     * code 1.
     */
    private void fpsActive() {
        //Check if the application has draw over other apps permission or not?
        //This permission is by default available for API<23. But for API >= 23
        //you have to ask for the permission in runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {

            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            // Request code 1 routes the result to the FPS branch of onActivityResult.
            startActivityForResult(intent, 1);
        } else if (!fps.isChecked()) {
            // Same detach, set, save, reattach order as the crosshair branch.
            fps.setOnCheckedChangeListener(null);
            fps.setChecked(false);
            pref.setFPSState(false);
            fps.setOnCheckedChangeListener(DeviceFragment.this);
            //Stop the FPS overlay service
            overlayFPS(false);

        } else {
            fps.setOnCheckedChangeListener(null);
            fps.setChecked(true);
            pref.setFPSState(true);
            fps.setOnCheckedChangeListener(DeviceFragment.this);
            //Start the FPS overlay service
            overlayFPS(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; the outcome rests only on re-checking canDrawOverlays after the
        // settings screen returns.
        super.onActivityResult(requestCode, resultCode, data);

        //Check if the permission is granted or not.
        if (requestCode == PERMISSION_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())) {
                // Granted: the switch is checked silently, the preference is saved and the overlay
                // starts, even if the switch had been turned off.
                crosshair.setOnCheckedChangeListener(null);
                crosshair.setChecked(true);
                crosshair.setOnCheckedChangeListener(DeviceFragment.this);
                //If permission granted start floating crosshair service
                pref.setCrosshairState(true);
                overlayCrosshair(true);
            } else { //Permission is not available
                // Denied: the switch is unchecked silently and the saved preference is left as it
                // was.
                crosshair.setOnCheckedChangeListener(null);
                crosshair.setChecked(false);
                crosshair.setOnCheckedChangeListener(DeviceFragment.this);
                Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 1) {
            // Same handling as request code 0, applied to the FPS switch, preference and service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getContext())) {
                fps.setOnCheckedChangeListener(null);
                fps.setChecked(true);
                fps.setOnCheckedChangeListener(DeviceFragment.this);
                //If permission granted start floating FPS service
                pref.setFPSState(true);
                overlayFPS(true);
            } else { //Permission is not available
                fps.setOnCheckedChangeListener(null);
                fps.setChecked(false);
                fps.setOnCheckedChangeListener(DeviceFragment.this);
                Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void overlayCrosshair(boolean enable) {
        if (enable) {
            // requireNonNull throws if the fragment is no longer attached to an activity. Starting
            // a service that is already running delivers another start to the same instance rather
            // than creating a second one.
            Objects.requireNonNull(getActivity()).startService(new Intent(getActivity(), FloatingViewServiceCrosshair.class));
        } else {
            Objects.requireNonNull(getActivity()).stopService(new Intent(getActivity(), FloatingViewServiceCrosshair.class));
        }
    }

    private void overlayFPS(boolean enable) {
        if (enable) {
            // Same start/stop pattern as overlayCrosshair, aimed at the FPS overlay service.
            Objects.requireNonNull(getActivity()).startService(new Intent(getActivity(), FloatingViewServiceFPS.class));
        } else {
            Objects.requireNonNull(getActivity()).stopService(new Intent(getActivity(), FloatingViewServiceFPS.class));

        }

    }
}
