/*
 * Plays a staged boost animation, then kills the background processes of running tasks and
 * services before opening the AfterRBPro result screen. Five Handler subclasses form a chain, C
 * then B then A then End then Endbb. Each counts a shared int field up on delayed messages to
 * itself and updates its bar or images. When it reaches its target it sends the first message to
 * the next handler. onCreate must swap these subclasses into the handler fields before the chain
 * starts. Leaving the screen, or choosing Quit in the back dialog, clears every pending message so
 * the chain stops.
 */
package com.zenrodor.gameacceleratorpro.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.zenrodor.gameacceleratorpro.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RBProActi extends AppCompatActivity {


    public LinearLayout Lyrocket;
    public TextView txtprocess;
    public ProgressBar probarA, probarB, probarC, probarWaveBS;
    public TextView txRbAA, txRbBB, txRbCC;
    public ImageView imgRBa, imgRBb, imgRBc;
    public Animation RockAnim;
    public ActivityManager manager;
    public String availableMemory;

    /**
     * Placeholders that the probar* methods replace in onCreate. A plain Handler does nothing with
     * its messages, so a stage posting to one that was never replaced would end the chain there.
     */
    public Handler handlerEnd = new Handler();
    public Handler handlerEndbb = new Handler();
    public Handler handlera = new Handler();
    public Handler handlerb = new Handler();
    public Handler handlerc = new Handler();
    /**
     * Bar counters start at 5, so bars C, B and A each take 95 steps to reach 100; the two End
     * counters run 50 steps from 0.
     */
    public int probarStatusA = 5;
    public int probarStatusB = 5;
    public int probarStatusC = 5;
    public int probarStatusEnd = 0;
    public int probarStatusEndbb = 0;

    // animation progressBar C


    private void probarC() {
        handlerc = new ProgressCHandler();
    }

    // animation progressBar B

    private void probarB() {

        handlerb = new ProgressBHandler();
    }

    // animation progressBar A

    private void probarA() {
        handlera = new ProgressAHandler();
    }

    private void probarEnd() {

        handlerEnd = new EndHandler();
    }


    private void probarEndbb() {

        handlerEndbb = new EndBbHandler();
    }

    // Kill background processes of up to 70 running tasks and services

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void killBackgroundApps() {
        List<ActivityManager.RunningTaskInfo> taskInfos;
        List<ActivityManager.RunningServiceInfo> serviceInfos;
        manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // At most MAX_RUNNING tasks and services are read. Each package found is passed to
        // killBackgroundProcesses, so the same package can be passed more than once.
        taskInfos = manager.getRunningTasks(MAX_RUNNING);
        serviceInfos = manager.getRunningServices(MAX_RUNNING);


        for (ActivityManager.RunningTaskInfo info : taskInfos) {
            manager.killBackgroundProcesses(info.baseActivity.getPackageName());
        }

        for (ActivityManager.RunningServiceInfo info : serviceInfos) {
            manager.killBackgroundProcesses(info.service.getPackageName());
        }
    }

    /**
     * Passed as the maximum count to both getRunningTasks and getRunningServices.
     */
    public static final int MAX_RUNNING = 70;


    private void finishBoost() {
        // The Timer runs the task on its own background thread after 1000 ms. Cancelling it inside
        // run ends that thread once the one-shot task is done.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
             Intent intent = new Intent(RBProActi.this, AfterRBPro.class);
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               // After Quit, or once the screen has left, no result screen follows.
               if (!isFinishing()) startActivity(intent);
               finish();
                timer.cancel();
            }

        };
        timer.schedule(task, 1000);

    }

    public class EndBbHandler extends Handler {
        @RequiresApi(api = Build.VERSION_CODES.Q)
        @Override
        public void handleMessage(Message msg) {
            // Fifty steps 40 ms apart, so this stage lasts about 1960 ms while the rocket
            // animation plays.
            if (probarStatusEndbb < 50) {
                handlerEndbb.sendEmptyMessageDelayed(0, 40);
                probarStatusEndbb++;


            }
            // True in the same call that raises the counter to 50, so removeCallbacksAndMessages
            // also drops the message just queued above.
            if (probarStatusEndbb == 50) {
                handlerEndbb.removeCallbacksAndMessages(null);
                Lyrocket.clearAnimation();
                Lyrocket.setVisibility(View.INVISIBLE);
                txtprocess.setText(getString(R.string.successfully_done));
                // Processes are killed only here, after the whole animation, and finishBoost then
                // opens the result screen a second later.
                killBackgroundApps();
                finishBoost();
            }

        }
    }

    public class EndHandler extends Handler {
        public void handleMessage(Message msg) {
            if (probarStatusEnd < 50) {
                // Fifty steps 10 ms apart, about 490 ms in all.
                handlerEnd.sendEmptyMessageDelayed(0, 10);
                probarStatusEnd++;


            }
            if (probarStatusEnd == 50) {
                handlerEnd.removeCallbacksAndMessages(null);
                // Only the middle image stays, switched to the combined drawable, and the rocket
                // layout starts its animation before the last stage begins.
                imgRBc.setVisibility(View.GONE);
                imgRBa.setVisibility(View.GONE);
                imgRBb.setImageResource(R.drawable.ic_mix_jet);
                Lyrocket.startAnimation(RockAnim);
                handlerEndbb.sendEmptyMessage(0);


            }

        }
    }


    public class ProgressAHandler extends Handler {
        public void handleMessage(Message msg) {
            // Trace: at 99 this call queues a message, raises the counter to 100 and sets progress
            // 100, then the check below is true at once.
            if (probarStatusA < 100) {
                handlera.sendEmptyMessageDelayed(0, 10);
                probarStatusA++;
                probarA.setProgress(probarStatusA);


            }
            if (probarStatusA == 100) {
                handlera.removeCallbacksAndMessages(null);
                imgRBa.setImageResource(R.drawable.rocket_red);
                txRbAA.setVisibility(View.INVISIBLE);
                handlerEnd.sendEmptyMessage(0);


            }

        }
    }

    public class ProgressBHandler extends Handler {

        public void handleMessage(Message msg) {

            // The delay is 20 ms, twice that of stages C and A, so bar B takes about 1880 ms
            // against about 940 ms for each of them.
            if (probarStatusB < 100) {
                handlerb.sendEmptyMessageDelayed(0, 20);
                probarStatusB++;
                probarB.setProgress(probarStatusB);



            }

            if (probarStatusB == 100) {
                handlerb.removeCallbacksAndMessages(null);
                imgRBb.setImageResource(R.drawable.rocket_yellow);
                txRbBB.setVisibility(View.INVISIBLE);
                // Status text runs tx_obtaining, then closing_apps_and after C, refreshing_mem
                // after B, and successfully_done after Endbb.
                txtprocess.setText(getString(R.string.refreshing_mem));
                handlera.sendEmptyMessage(0);


            }

        }

    }

    public class ProgressCHandler extends Handler {

        public void handleMessage(Message msg) {

            if (probarStatusC < 100) {

                handlerc.sendEmptyMessageDelayed(0, 10);
                probarStatusC++;
                probarC.setProgress(probarStatusC);


            }
            if (probarStatusC == 100) {
                handlerc.removeCallbacksAndMessages(null);
                imgRBc.setImageResource(R.drawable.rocket_blue);
                txRbCC.setVisibility(View.INVISIBLE);
                txtprocess.setText(getString(R.string.closing_apps_and));
                // Each stage starts the next without delay, so the next bar begins on the
                // following pass of the main looper.
                handlerb.sendEmptyMessage(0);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ramboosterpro);

        // Keeping the display on stops a screen timeout from stopping the activity, since onStop
        // would cancel the chain partway.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        probarWaveBS = findViewById(R.id.probar_wave_rb);
        Sprite doubleBounce = new DoubleBounce();
        // The SpinKit DoubleBounce sprite replaces the bar's default indeterminate drawable.
        probarWaveBS.setIndeterminateDrawable(doubleBounce);

        probarA = findViewById(R.id.probar_rb_a);
        probarB = findViewById(R.id.probar_rb_b);
        probarC = findViewById(R.id.probar_rb_c);
        txRbAA = findViewById(R.id.tx_rb_aa);
        txRbBB = findViewById(R.id.tx_rb_bb);
        txRbCC = findViewById(R.id.tx_rb_cc);
        imgRBa = findViewById(R.id.img_rb_a);
        imgRBb = findViewById(R.id.img_rb_b);
        imgRBc = findViewById(R.id.img_rb_c);
        txtprocess = findViewById(R.id.tx_rb_pro);
        //AnimationProgress
        probarC();
        probarB();
        probarA();
        probarEnd();
        probarEndbb();
        // The chain starts even though Lyrocket and RockAnim are set a few lines later. The
        // message is handled on the main looper only after onCreate returns, and those fields are
        // first used in EndHandler.
        handlerc.sendEmptyMessage(0);
        txtprocess.setText(getString(R.string.tx_obtaining));
        Lyrocket = findViewById(R.id.ly_rb_aa);
        // bringToFront draws the rocket layout above its siblings in the same parent.
        Lyrocket.bringToFront();
        RockAnim = AnimationUtils.loadAnimation(this, R.anim.rb_anim);

        //Available memory
        ActivityManager activityManager = (ActivityManager)
                getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info;

        info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        // The formatted value is stored in availableMemory but is not shown on this screen.
        availableMemory = Formatter.formatFileSize(getBaseContext(), info.availMem);

    }

    @Override
    public void onBackPressed() {

            // super.onBackPressed is not called, so back only opens this dialog, and the animation
            // keeps running behind it.
            DialogInterface.OnClickListener dialogClickListener = new ExitDialogListener();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.are_you))
                    .setPositiveButton(getString(R.string.continue_a), dialogClickListener)
                    .setNegativeButton(getString(R.string.quit_a), dialogClickListener).show();


    }




    public class ExitDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only Quit, the negative button, has a case. Continue just dismisses the dialog, and
            // the chain, which never paused, goes on.
            switch (which) {

                case DialogInterface.BUTTON_NEGATIVE:
                    // Clearing every handler stops whichever stage is pending, so no later stage,
                    // process kill or result screen follows.
                    handlerc.removeCallbacksAndMessages(null);
                    handlerb.removeCallbacksAndMessages(null);
                    handlera.removeCallbacksAndMessages(null);
                    handlerEnd.removeCallbacksAndMessages(null);
                    handlerEndbb.removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    }


    @Override
    public void onStop(){
        super.onStop();
        // Leaving the screen in any way cancels all pending stages and finishes it. The chain does
        // not resume, so killBackgroundApps and finishBoost never run for that session.
        handlerc.removeCallbacksAndMessages(null);
        handlerb.removeCallbacksAndMessages(null);
        handlera.removeCallbacksAndMessages(null);
        handlerEnd.removeCallbacksAndMessages(null);
        handlerEndbb.removeCallbacksAndMessages(null);
        finish();

    }

}
