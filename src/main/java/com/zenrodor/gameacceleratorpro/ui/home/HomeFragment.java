/*
 * Builds the home screen: a memory gauge, storage and battery-temperature readouts, an auto-boost
 * switch, buttons that open other screens, a grid of saved apps and a native ad slot. onCreateView
 * initialises the ORM context, starts the ad request, wires the views in init and fills the grid
 * from the SelectedApps table. The auto-boost switch, the enable dialog and the stored preference
 * all lead to setAlarm, which turns the alarm receiver component on or off and schedules or
 * cancels a repeating alarm. An OK result from the app picker, or a swipe refresh, rebuilds the
 * grid.
 */
package com.zenrodor.gameacceleratorpro.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.zenrodor.gameacceleratorpro.ActivityContinuous;
import com.zenrodor.gameacceleratorpro.ActivityCustomDomain;
import com.zenrodor.gameacceleratorpro.Adapters.PackageAdapter;
import com.zenrodor.gameacceleratorpro.Preferences.PreferencesManager;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.activities.AppListActivity;
import com.zenrodor.gameacceleratorpro.booster.RBProActi;
import com.zenrodor.gameacceleratorpro.booster.RBProActiv;
import com.zenrodor.gameacceleratorpro.model.SelectedApps;
import com.zenrodor.gameacceleratorpro.receivers.AlarmReceiver;

import java.util.Objects;
import java.util.Random;

public class HomeFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Choice codes for getStorage. Any other value makes it return "-1".
     */
    public static final int TOTAL_STORAGE = 0;
    public static final int USED_STORAGE = 1;
    public static final int FREE_STORAGE = 2;

    public HomeFragment mFragment;
    public TextView temperature;
    /**
     * Created in init. The auto-boost state written here is what init reads to restore the switch
     * the next time the view is created.
     */
    public PreferencesManager pref;
    /**
     * The arc gauge. init fills it with used RAM as a percentage, and onActivityResult can
     * overwrite it.
     */
    public ArcProgress progress;
    public Button activeNow;
    public SwitchCompat autoBoost;
    /**
     * Promo card for auto boost. It is shown while auto boost is off and hidden once it is on.
     */
    public CardView cardView;

    public HomeFragment() {
        // Required empty public constructor
    }


    private void Raminfo() {

        ActivityManager activityManager = (ActivityManager) Objects.requireNonNull(getActivity()).getSystemService(Context.ACTIVITY_SERVICE);


        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalRam = memoryInfo.totalMem;

        int total = (int) (totalRam / 1048000);
        int usedMemory = (int)(totalRam / 1048000) - (int)(memoryInfo.availMem / 1020000);
        if (progress != null) {
            progress.setMax(total);
            progress.setProgress(usedMemory);
        }
    }

    /**
     * Opened by the "active now" button. Enable saves the state, checks the switch, hides the card
     * and schedules the alarm. If the switch was unchecked, checking it also fires
     * onCheckedChanged, which repeats the same steps; setAlarm cancels before it reschedules, so
     * no second alarm is added. There is no negative button, so dismissing the dialog changes
     * nothing.
     */
    private void autoBoostCardDialog() {

        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle("Permission Request")
                .setMessage(R.string.auto_boost_card_dialog_text)
                .setPositiveButton("Enable",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                pref.setAutoBoostState(true);
                                autoBoost.setChecked(true);
                                cardView.setVisibility(View.GONE);
                                setAlarm(true);
                            }
                        })
                .show();

    }

    /**
     * Help dialog for the auto-boost info button. OK only closes it.
     */
    private void autoBoostDialog() {

        new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle("What is Auto Boost?")
                .setMessage(R.string.auto_boost_dialog_text)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                .show();

    }

    /**
     * Help dialog for the saved-apps info button. OK only closes it.
     */
    private void boostAppsDialog() {
        new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle("Boost Games")
                .setMessage(R.string.boost_apps_dialog_text)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                .show();
    }

    /**
     * Help dialog for the boost info button. OK only closes it.
     */
    private void boostDialog() {

        new AlertDialog.Builder(Objects.requireNonNull(getContext()))
                .setTitle("Boost Button")
                .setMessage(R.string.boost_dialog_text)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                .show();

    }

    /**
     * Reads the filesystem that holds the external storage directory and formats sizes as whole
     * megabytes (1,048,576 bytes each); integer division drops the remainder. Example: 4,096-byte
     * blocks times 16,000,000 blocks is 65,536,000,000 bytes, which is shown as "62500MB".
     */
    private String getStorage(int choice) {

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (choice == FREE_STORAGE) {
            return statFs.getAvailableBytes() / (1024 * 1024) + "MB";
        } else if (choice == TOTAL_STORAGE) {
            long blockSize = statFs.getBlockSizeLong();
            long totalBlocks = statFs.getBlockCountLong();
            long total = (totalBlocks * blockSize);

            return total / (1024 * 1024) + "MB";
        } else if (choice == USED_STORAGE) {
            long blockSize = statFs.getBlockSizeLong();
            long totalBlocks = statFs.getBlockCountLong();
            // Available bytes count only the space apps may use, so any blocks reserved by the
            // filesystem end up in the used figure.
            long freeMegabytes = statFs.getAvailableBytes() / (1024 * 1024);

            // Used is total MB minus available MB, and each is rounded down on its own. The result
            // can therefore differ by one from a byte-exact subtraction.
            long total = ((totalBlocks * blockSize) / (1024 * 1024)) - freeMegabytes;

            return total + "MB";
        } else {
            return "-1";
        }
    }

    /**
     * The battery-changed broadcast is sticky, so registering the receiver delivers the latest
     * battery intent at once and the label gets the current reading. The receiver is removed 10 ms
     * later through a Handler on the calling thread's looper, which is the main thread when init
     * calls it.
     */
    private void getSystemTemperature() {

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        final BroadcastReceiver broadcastreceiver = new BroadcastReceiver() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 325 becomes 32.5, and the
                // label shows "32.5°C". A missing extra gives 0.0.
                float temperatureF = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0F;
                temperature.setText(temperatureF + "°C");

            }
        };
        Objects.requireNonNull(getActivity()).registerReceiver(broadcastreceiver, intentfilter);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastreceiver);
            }
        }, 10);

    }

    /**
     * Returns used RAM as a whole percentage. Example: 1,536 MB available of 4,096 MB total is
     * 37.5% free, which truncates to 37, so 63 is returned. Truncating the free share rounds the
     * used share up.
     */
    private int getUsedRAM() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long totalMemory = memoryInfo.totalMem;
        long availableMemory = memoryInfo.availMem;

        float freeMemoryInPercentage = (float) availableMemory / totalMemory * 100;
        return 100 - (int) freeMemoryInPercentage;
    }

    /**
     * The checked-change listener is attached before the saved state is restored below. Setting
     * the switch to checked therefore also runs onCheckedChanged, which hides the card and calls
     * setAlarm(true) a second time.
     */
    private void init(View v) {

        mFragment = this;
        pref = new PreferencesManager(getContext());

        FloatingActionButton fab = v.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        progress = v.findViewById(R.id.arc_progress);
        activeNow = v.findViewById(R.id.active_now);
        // This first value is overwritten further down by the same percentage less a random
        // amount.
        progress.setProgress(getUsedRAM());

        activeNow.setOnClickListener(this);

        temperature = v.findViewById(R.id.temperature);

        autoBoost = v.findViewById(R.id.active_auto_boost);
        // Every later setChecked call on this switch goes through onCheckedChanged, which saves
        // the preference and calls setAlarm.
        autoBoost.setOnCheckedChangeListener(this);

        Button gfx = v.findViewById(R.id.gfx);
        Button ultraboost = v.findViewById(R.id.ultraboost);
        Button b_continuous = v.findViewById(com.oneindia.gamebooster90x.R.id.b_continuous);
        Button b_custom = v.findViewById(com.oneindia.gamebooster90x.R.id.b_custom);

        gfx.setOnClickListener(this);
        ultraboost.setOnClickListener(this);
        b_continuous.setOnClickListener(this);
        b_custom.setOnClickListener(this);


        ImageButton info_boost = v.findViewById(R.id.info_boost);
        ImageButton info_auto_boost = v.findViewById(R.id.info_auto_boost);
        ImageButton info_boost_apps = v.findViewById(R.id.info_boost_apps);

        info_boost.setOnClickListener(this);
        info_auto_boost.setOnClickListener(this);
        info_boost_apps.setOnClickListener(this);

        cardView = v.findViewById(R.id.auto_boost_card);

        TextView storage_free = v.findViewById(R.id.storage_free);
        TextView storage_used = v.findViewById(R.id.storage_used);
        TextView storage_total = v.findViewById(R.id.storage_total);

        storage_free.setText(getStorage(FREE_STORAGE));
        storage_used.setText(getStorage(USED_STORAGE));
        storage_total.setText(getStorage(TOTAL_STORAGE));

        // Fills the temperature label once, from the sticky battery intent.
        getSystemTemperature();

        ActivityManager activityManager = (ActivityManager) Objects.requireNonNull(getContext()).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        long availableMemory = memoryInfo.availMem;

        float freeMemoryInPercentage = (float) availableMemory / totalMemory * 100;
        int usedRamPercentage = 100 - (int) freeMemoryInPercentage;

        // nextInt(4) gives 0 to 3, so a used share of 63 is shown as anywhere from 60 to 63.
        progress.setProgress(usedRamPercentage - new Random().nextInt(4));

        // When auto boost is on, the alarm is rescheduled on every view creation. When it is off,
        // the alarm is cancelled, the receiver is disabled and the promo card is shown.
        if (pref.getAutoBoostState()) {
            pref.setAutoBoostState(true);
            autoBoost.setChecked(true);
            setAlarm(true);
        } else {
            setAlarm(false);
            cardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays the grid out in four columns and fills it from every SelectedApps row. Each call sets a
     * new adapter, so the whole grid is replaced. SugarContext must already be initialised, which
     * onCreateView does before the first call.
     */
    private void initRecycler(View v) {

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        RecyclerView recyclerView = v.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new PackageAdapter(getActivity(),
                SugarRecord.listAll(SelectedApps.class)));
    }

    /**
     * Math.random() is in [0, 1); times 10 and truncated, that gives 0 to 9, so the result is
     * between 48 and 57.
     */
    public int getRandom(){
        return (int) (Math.random() * 10) + 48;
    }

    /**
     * Requests one unified native ad asynchronously; the callbacks use the root view captured
     * here. On success, the "recommended" header is shown, the ad layout is inflated with no
     * parent, its fields are filled and it replaces whatever the frame held, so repeated loads
     * never stack. On failure, the header is hidden.
     */
    public void loadAd(final View v) {

        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "ca-app-pub");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                v.findViewById(R.id.recommended).setVisibility(View.VISIBLE);
                // Inflating with a null root means the layout params come from the frame when
                // addView attaches the view.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);

                mapUnifiedNativeAdToLayout(unifiedNativeAd, adView);
                FrameLayout frameLayout = v.findViewById(R.id.id_native_ad);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                v.findViewById(R.id.recommended).setVisibility(View.GONE);
            }
        }).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Registers each asset view with the ad view first, then fills each asset or hides its view
     * when the ad has no value for it. setNativeAd comes last, after every view is registered. The
     * headline is always expected: requireNonNull throws if the layout has no headline view.
     */
    public void mapUnifiedNativeAdToLayout(UnifiedNativeAd ad, UnifiedNativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));


        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_rating));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(ad.getHeadline());


        if (ad.getBody() == null) {
            Objects.requireNonNull(adView.getBodyView()).setVisibility(View.GONE);
        } else {
            ((TextView) adView.getBodyView()).setText(ad.getBody());
        }

        if (ad.getCallToAction() == null) {
            Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.GONE);
        } else {
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(
                    ad.getIcon().getDrawable());
        }

        if (ad.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.GONE);
        } else {
            ((TextView) adView.getPriceView()).setText(ad.getPrice());
        }

        if (ad.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.GONE);
        } else {
            ((TextView) adView.getStoreView()).setText(ad.getStore());
        }

        if (ad.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.GONE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(ad.getStarRating().floatValue());
        }

        if (ad.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(ad.getAdvertiser());
        }


        adView.setNativeAd(ad);
    }



    /**
     * Request 101 comes from the fab's app picker. Only RESULT_OK rebuilds the grid, so a
     * cancelled picker leaves it as it was. For request 1235, the gauge is set to getRandom's
     * value, between 48 and 57.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                initRecycler(Objects.requireNonNull(getView()));
            }
        } else if (requestCode == 1235) {

            ActivityManager activityManager = (ActivityManager) Objects.requireNonNull(getContext()).getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            progress.setProgress(getRandom());
        }
    }

    /**
     * Reads the switch's current state rather than the isChecked argument. Both hold the same
     * value here. The preference and the card visibility follow the state, and then setAlarm
     * applies it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (compoundButton.getId() == R.id.active_auto_boost) {
            {
                if (autoBoost.isChecked()) {
                    pref.setAutoBoostState(true);
                    cardView.setVisibility(View.GONE);
                } else {
                    pref.setAutoBoostState(false);
                    cardView.setVisibility(View.VISIBLE);
                }
                setAlarm(autoBoost.isChecked());
            }
        }

    }

    /**
     * Routes every click wired in init. The fab starts the picker with request code 101, which
     * onActivityResult matches. The others either open a screen or show a help dialog.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fab:
                startActivityForResult(new Intent(getContext(),
                        AppListActivity.class), 101);
                break;

            case R.id.active_now:
                autoBoostCardDialog();
                break;

            case R.id.gfx:
                startActivity(new Intent(getActivity(), RBProActiv.class));
                break;

            case R.id.ultraboost:
                startActivity(new Intent(getActivity(), RBProActi.class));
                break;

            case com.oneindia.gamebooster90x.R.id.b_continuous:
                startActivity(new Intent(getActivity(), ActivityContinuous.class));
                break;

            case com.oneindia.gamebooster90x.R.id.b_custom:
                startActivity(new Intent(getActivity(), ActivityCustomDomain.class));
                break;

            case R.id.info_boost:
                boostDialog();
                break;

            case R.id.info_auto_boost:
                autoBoostDialog();
                break;

            case R.id.info_boost_apps:
                boostAppsDialog();
                break;

        }
    }

    /**
     * Order matters here. SugarContext.init must come before initRecycler, which queries the
     * table. loadAd returns at once, so its callbacks can arrive after init has finished.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        //loading sugar context
        SugarContext.init(Objects.requireNonNull(getActivity()));

        loadAd(v);


        init(v);
        initRecycler(v);

        return v;
    }

    /**
     * Swipe refresh reloads the grid from the database. getView is non-null only while the view
     * exists.
     */
    @Override
    public void onRefresh() {

        initRecycler(Objects.requireNonNull(getView()));
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * If enabled, the receiver component is enabled and a repeating inexact alarm is scheduled.
     * Otherwise the component is disabled and any pending alarm is cancelled.
     */
    public void setAlarm(boolean enabled) {

        Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
        PackageManager pm = Objects.requireNonNull(getContext()).getPackageManager();
        ComponentName compName = new ComponentName(getContext(),
                AlarmReceiver.class);
        // The same intent, request code 1 and flags 0 give a matching PendingIntent on every call,
        // so cancel here removes an alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) Objects.requireNonNull(getActivity()).getSystemService(Context.ALARM_SERVICE);
        PreferencesManager pref = new PreferencesManager(getActivity());
        // The boost time is stored as a string of minutes. A non-numeric value makes parseLong
        // throw NumberFormatException before either branch runs.
        long time = Long.parseLong(pref.getBoostTime());

        if (enabled) {

            // Enable the alarm receiver and schedule the repeating boost (time is in minutes).
            pm.setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            if (alarmManager != null && pendingIntent != null) {

                // Cancelling first makes a repeated enable replace the alarm rather than add one.
                // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
                // device. Example: "15" gives 900,000 ms, so the first alarm fires about 15
                // minutes from now and then roughly every 15 minutes, since inexact alarms may be
                // batched.
                alarmManager.cancel(pendingIntent);
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + time * 60 * 1000, time * 60 * 1000, pendingIntent);

            }


        } else {

            // Disabling the receiver component stops it from getting broadcasts even if an alarm
            // still fires. DONT_KILL_APP keeps the running process alive while the state changes.
            pm.setComponentEnabledSetting(compName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

}
