/*
 * Shows a bouncing icon while five timed stages run one after another, then ends background
 * processes and either opens the chosen app or returns an OK result. onCreate replaces each
 * placeholder Handler with its stage handler, then starts the chain with one message to stage C.
 * Each stage posts to itself and counts up; when it reaches its limit, it clears its queue and
 * sends a message to the next stage, in the order C, B, A, End, then the final stage. onStop
 * clears every handler's queue and finishes, so leaving the screen cancels the chain before the
 * final step runs.
 */
package com.zenrodor.gameacceleratorpro.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.gameacceleratorpro.R;

import java.util.List;

public class AnimatedActivity extends AppCompatActivity {

    public Handler handlerEnd = new Handler(), handlerEndbb = new Handler(), handlera= new Handler(), handlerb = new Handler(), handlerc = new Handler();
    /**
     * One counter per stage: C, B and A count from 5 up to 100, while End and the final stage
     * count from 0 up to 50.
     */
    public int probarStatusA = 5, probarStatusB = 5, probarStatusC = 5, probarStatusEnd = 0, probarStatusEndbb = 0;

    public ImageView imageView;

    public ActivityManager manager;
    public String image, packagename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated);

        imageView = findViewById(R.id.animated_logo);

        Toast.makeText(this, "Boosting...", Toast.LENGTH_SHORT).show();

        if(getIntent().getStringExtra("IMAGE") != null){
            image = getIntent().getStringExtra("IMAGE");
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.animation_bounce);

            // The exact string ic_ram picks a bundled drawable. Any other extra is treated as a
            // Base64 icon, and a failed decode leaves the view blank.
            if(image.equals("ic_ram") ){
                imageView.setImageResource(R.drawable.ic_ram);
            }else{
                imageView.setImageBitmap(stringToBitMap(image));
            }
            imageView.setAnimation(myAnim);
        }

        // These calls must come before the first message below, because the stage handlers post to
        // the fields these calls assign.
        probarC();
        probarB();
        probarA();
        probarEnd();
        probarEndbb();

        handlerc.sendEmptyMessage(0);
    }

    private void probarC() {
        handlerc = new StageCHandler();
    }

    private void probarB() {
        handlerb = new StageBHandler();
    }

    private void probarA() {
        handlera = new StageAHandler();
    }

    private void probarEnd() {
        handlerEnd = new EndStageHandler();
    }

    private void probarEndbb() {
        handlerEndbb = new FinalStageHandler();
    }

    @Override
    public void onStop() {
        super.onStop();
        handlerc.removeCallbacksAndMessages(null);
        handlerb.removeCallbacksAndMessages(null);
        handlera.removeCallbacksAndMessages(null);
        handlerEnd.removeCallbacksAndMessages(null);
        handlerEndbb.removeCallbacksAndMessages(null);
        finish();
    }

    public class StageBHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // At 99, this posts one more message and counts up to 100. The second check then
            // removes that message and hands off to stage A. 95 steps of 20 ms make this stage
            // about 1.9 s long.
            if( probarStatusB <100 ){
                handlerb.sendEmptyMessageDelayed(0, 20);
                probarStatusB++;
            }if( probarStatusB == 100){
                handlerb.removeCallbacksAndMessages(null);
                handlera.sendEmptyMessage(0);
            }
        }
    }

    public class StageAHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 95 steps of 10 ms, about 0.95 s, before stage End starts.
            if( probarStatusA <100 ){
                handlera.sendEmptyMessageDelayed(0, 10);
                probarStatusA++;
            }if( probarStatusA == 100){
                handlera.removeCallbacksAndMessages(null);
                handlerEnd.sendEmptyMessage(0);
            }
        }
    }

    public class StageCHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // First stage: 95 steps of 10 ms, about 0.95 s, then stage B starts.
            if( probarStatusC <100 ){
                handlerc.sendEmptyMessageDelayed(0, 10);
                probarStatusC++;
            }if( probarStatusC == 100){
                handlerc.removeCallbacksAndMessages(null);
                handlerb.sendEmptyMessage(0);
            }
        }
    }

    public class EndStageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 50 steps of 10 ms, about 0.5 s, then the final stage starts.
            if( probarStatusEnd <50 ){
                handlerEnd.sendEmptyMessageDelayed(0, 10);
                probarStatusEnd++;
            }if( probarStatusEnd == 50){
                handlerEnd.removeCallbacksAndMessages(null);
                handlerEndbb.sendEmptyMessage(0);
            }
        }
    }

    public class FinalStageHandler extends Handler {
        @Override
        @SuppressLint("SetTextI18n")
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void handleMessage(Message msg) {
            // 50 steps of 40 ms, about 2 s; at 50, background processes are ended and the boost
            // finishes.
            if( probarStatusEndbb <50 ){
                handlerEndbb.sendEmptyMessageDelayed(0, 40);
                probarStatusEndbb++;
            }if( probarStatusEndbb == 50){
                handlerEndbb.removeCallbacksAndMessages(null);
                killBackgroundApps();
                finishBoost();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void killBackgroundApps() {
        manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Each query asks for at most 70 entries. The package names from both lists are passed to
        // killBackgroundProcesses, so a package that appears in both lists is sent twice.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(70);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(70);
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            manager.killBackgroundProcesses(taskInfo.baseActivity.getPackageName());
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : services) {
            manager.killBackgroundProcesses(serviceInfo.service.getPackageName());
        }
    }

    private void finishBoost() {
        if (getIntent().getStringExtra("PACKAGE") != null) {
            packagename = getIntent().getStringExtra("PACKAGE");
        }
        // With a package extra, the task is removed and the app's launch intent is started.
        // Without one, the activity returns RESULT_OK with result set to OK.
        if(getIntent().getStringExtra("PACKAGE") !=null){
            finishAndRemoveTask();
            finish();
        }else{
            returnActivity();
        }
        if(getIntent().getStringExtra("PACKAGE") !=null){
            // getLaunchIntentForPackage returns null for a package that has no launcher activity,
            // such as one uninstalled since it was picked; then nothing is launched.
            Intent launch = getPackageManager().getLaunchIntentForPackage(packagename);
            if (launch != null) startActivity(launch);
        }else{
            returnActivity();
        }
    }

    public Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Sets RESULT_OK with a result extra of OK for the activity that started this one for a
     * result, then finishes.
     */
    public void returnActivity(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","OK");
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
