/*
 * Shows a splash screen and, on first launch, asks the user to accept the privacy terms. It then
 * scans launchable non-system apps into the AllApps table before opening MainActivity. Later
 * launches skip the scan and open MainActivity after a 10 ms delay. The scan runs in the
 * GetPackages background task, and its completion opens MainActivity unless the user has already
 * chosen Exit. Each stored row holds the app's label, package name, install date as text and its
 * icon as a Base64 PNG string. Packages that are already stored are skipped, so a repeated scan
 * adds no duplicates.
 */
package com.zenrodor.gameacceleratorpro.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.zenrodor.gameacceleratorpro.Preferences.PreferencesManager;
import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.customfonts.Button_Roboto_Medium;
import com.zenrodor.gameacceleratorpro.model.AllApps;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

/**
 * Sugar ORM is initialised in onCreate so that the background scan can save rows.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    public CardView card;
    public CheckBox chk;
    public TextView text;
    public ProgressBar simpleProgressBar;
    public PreferencesManager pref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SugarContext.init(this);
        simpleProgressBar = findViewById(R.id.progressBar);
        text = findViewById(R.id.progressBarText);
        pref = new PreferencesManager(this);
        TextView link = findViewById(R.id.link);
        link.setOnClickListener(this);
        ImageView imageView = findViewById(R.id.splash_logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_bounce);
        imageView.setAnimation(animation);

        // card and chk are assigned only in this branch, and the agree button is wired only here,
        // so onClick never reads them while they are unset.
        if (pref.isFirstTimeLaunch()){
            card = findViewById(R.id.privacy);
            card.setVisibility(View.VISIBLE);
            chk = findViewById(R.id.checkbox);
            Button_Roboto_Medium btnAgree = findViewById(R.id.agree);
            btnAgree.setOnClickListener(this);
        }else{
            // The handler posts to the main thread; the short delay lets onCreate return before
            // the next screen starts.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 10);
        }
    }

    /**
     * The class is inner and non-static so the task can call the activity's scan and navigation
     * methods; the private constructor keeps creation inside this activity.
     */
    public class GetPackages extends AsyncTask<String, Void, Void> {
        private GetPackages() {}
        @Override
        public void onPreExecute() {}
        @Override
        public Void doInBackground(String... strings) {
            GetAllInstalledApkInfo();
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            // After the user chose Exit, the app stays closed.
            if (!isFinishing()) startActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agree) {
            // Ticking the box starts the scan directly; otherwise the policy dialog's Agree button
            // runs the same four steps.
            if (chk.isChecked()) {
                new GetPackages().execute();
                // The flag is cleared as soon as the scan starts, so if the app closes mid-scan
                // the next launch goes straight to MainActivity without rescanning.
                pref.setFirstTimeLaunch(false);
                card.setVisibility(View.GONE);
                simpleProgressBar.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Terms of use")
                        .setMessage(R.string.policy)
                        .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new GetPackages().execute();
                                pref.setFirstTimeLaunch(false);
                                card.setVisibility(View.GONE);
                                simpleProgressBar.setVisibility(View.VISIBLE);
                                text.setVisibility(View.VISIBLE);
                            }
                        })
                        .setNegativeButton("Cancel", null).show();
            }
        } else if (id == R.id.link) {
            // Opens the policy page in whatever app handles web links.
            Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://www.privacy.example/pp/policy.html" ) );
            startActivity( browse );
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; Yes finishes the activity, which GetPackages later detects
        // through isFinishing.
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }})
                .setNegativeButton("No", null).show();
    }

    /**
     * This no-argument overload is separate from the framework's startActivity(Intent), which it
     * calls.
     */
    public void startActivity(){
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * PNG is lossless, so the quality argument has no effect; the DEFAULT flag wraps the Base64
     * text across lines.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        // Some drawables report an intrinsic size of -1, for example a plain colour; Math.max
        // turns that into a 1×1 bitmap, because createBitmap rejects sizes below 1.
        final Bitmap bmp = Bitmap
                .createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        // Setting the bounds to the whole canvas makes the icon fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    public void GetAllInstalledApkInfo() {

        PackageManager pm = getPackageManager();

        // Only apps with a launcher entry match this intent.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // The query returns one entry per launcher activity, so an app with two entries is seen
        // twice; the package check below stores it once.
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(mainIntent, 0);

        ActivityManager myActivityManager = (ActivityManager) SplashActivity.this
                .getSystemService(Activity.ACTIVITY_SERVICE);

        for (ResolveInfo ri : resolveInfoList) {
            ActivityInfo activityInfo = ri.activityInfo;

            if (isSystemPackage(ri)) {
                //Skip if System Application
            } else {

                    try {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(activityInfo.applicationInfo.packageName,
                                0);
                        if (applicationInfo != null) {
                            // A label may be styled text, so it is stored as its plain string.
                            String appName = pm.getApplicationLabel(applicationInfo).toString();
                            Drawable drawable = getPackageManager().getApplicationIcon(activityInfo.applicationInfo.packageName);
                            String pkgName = activityInfo.applicationInfo.packageName;
                            PackageInfo packageInfo = getPackageManager().getPackageInfo
                                    (activityInfo.applicationInfo.packageName,
                                    0);
                            long firstInstallTime = packageInfo.firstInstallTime;
                            // Install time is stored as text, e.g. "2021-03-07". AppListActivity
                            // sorts this column as a string, which is date order.
                            String dateString = DateFormat.format("yyyy-MM-dd", new Date(firstInstallTime)).toString();
                            Bitmap logo = getBitmapFromDrawable(drawable);
                            // Asks the system to end each scanned package's background processes
                            // while its details are read.
                            myActivityManager.killBackgroundProcesses(pkgName);
                            String encoded = BitMapToString(logo);
                            // The package name acts as the unique key, so rows for apps stored by
                            // an earlier scan are left as they are.
                            if (SugarRecord.find(AllApps.class, "packagename = ?", pkgName).size() == 0) {
                                AllApps allapp = new AllApps(appName, pkgName, dateString, encoded);
                                allapp.save();
                            }
                        }

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    public boolean isSystemPackage(ResolveInfo resolveInfo) {
        // Tests the FLAG_SYSTEM bit; apps installed on the system image are treated as system
        // apps.
        return ((resolveInfo.activityInfo.applicationInfo.flags &
                ApplicationInfo.FLAG_SYSTEM) != 0);
    }
}
