/*
 * Plays a timed boost sequence: three progress bars fill in the order C, B, A, then two counters
 * with no bar swap and animate a rocket, after which the background processes of running tasks and
 * services are killed and a result screen opens. Each stage is a Handler subclass that posts a
 * delayed empty message to itself until its counter reaches its limit, then posts the first
 * message of the next stage. All stages therefore run one after another on the main thread and
 * share the counter fields. Back opens a quit dialog; Quit or onStop clears all five queues and
 * finishes.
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

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.zenrodor.gameacceleratorpro.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RBProActiv extends AppCompatActivity {
    /**
     * Upper bound passed to getRunningTasks and getRunningServices, so killBackgroundApps walks at
     * most 70 entries of each list.
     */
    public static final int MAX_RUNNING = 70;
    public Animation RockAnim;
    public LinearLayout Lyrocket;
    public ActivityManager manager;
    public String availableMemory;
    public ProgressBar probarWaveBS;
    public TextView txRbBB;
    public TextView txRbCC;
    public TextView txtprocess;
    public Handler handlera = new Handler();
    public Handler handlerb = new Handler();
    public Handler handlerc = new Handler();
    public Handler handlerEnd = new Handler();
    public Handler handlerEndbb = new Handler();
    /**
     * Bar counters start at 5 and rise by one per message to 100, so each bar stage takes 95
     * messages: about 0.95 s for C and A at 10 ms, and about 1.9 s for B at 20 ms.
     */
    public int probarStatusA = 5;
    public int probarStatusB = 5;
    public int probarStatusC = 5;
    /**
     * The two closing stages count from 0 to 50: 50 × 10 ms ≈ 0.5 s for the rocket swap, then 50 ×
     * 40 ms ≈ 2 s while the rocket animates.
     */
    public int probarStatusEnd = 0;
    public int probarStatusEndbb = 0;
    public ProgressBar probarA;
    public ProgressBar probarB;
    public ProgressBar probarC;
    public ImageView imgRBa;
    public ImageView imgRBb;
    public ImageView imgRBc;
    public TextView txRbAA;

    private void finishBoost() {
        // A java.util.Timer runs its task on its own background thread, so the screen switch
        // happens 1000 ms after the last stage without blocking the main thread; cancel ends that
        // thread after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(RBProActiv.this, AfterRBPr.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // After Quit, or once the screen has left, no result screen follows.
                if (!isFinishing()) startActivity(intent);
                finish();
                timer.cancel();
            }
        }, 1000L);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void killBackgroundApps() {
        this.manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = this.manager.getRunningTasks(MAX_RUNNING);
        List<ActivityManager.RunningServiceInfo> runningServices = this.manager.getRunningServices(MAX_RUNNING);
        // Each task's base activity package and each service's package is passed to
        // killBackgroundProcesses, so a package found in both lists is passed twice.
        for (ActivityManager.RunningTaskInfo info : runningTasks) {
            this.manager.killBackgroundProcesses(info.baseActivity.getPackageName());
        }
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            this.manager.killBackgroundProcesses(info.service.getPackageName());
        }
    }

    private void probarA() {
        this.handlera = new ProgressAHandler();
    }

    private void probarB() {
        this.handlerb = new ProgressBHandler();
    }

    private void probarC() {
        this.handlerc = new ProgressCHandler();
    }

    private void probarEnd() {
        this.handlerEnd = new EndStepHandler();
    }

    private void probarEndbb() {
        this.handlerEndbb = new FinalStepHandler();
    }

    /**
     * Fourth stage, started by ProgressAHandler and driven by a counter alone. At 50 it hides the
     * red and blue rockets, turns the middle one into the jet image, starts the rocket animation
     * and starts FinalStepHandler.
     */
    public class EndStepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (probarStatusEnd < 50) {
                handlerEnd.sendEmptyMessageDelayed(0, 10L);
                probarStatusEnd++;
            }
            if (probarStatusEnd == 50) {
                handlerEnd.removeCallbacksAndMessages(null);
                imgRBc.setVisibility(View.GONE);
                imgRBa.setVisibility(View.GONE);
                imgRBb.setImageResource(R.drawable.ic_mix_jet);
                Lyrocket.startAnimation(RockAnim);
                handlerEndbb.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Last stage: 50 ticks of 40 ms while the rocket animation plays. It then hides the rocket,
     * shows the done text, kills background processes and hands off to finishBoost.
     */
    public class FinalStepHandler extends Handler {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void handleMessage(Message msg) {
            if (probarStatusEndbb < 50) {
                handlerEndbb.sendEmptyMessageDelayed(0, 40L);
                probarStatusEndbb++;
            }
            if (probarStatusEndbb == 50) {
                handlerEndbb.removeCallbacksAndMessages(null);
                Lyrocket.clearAnimation();
                Lyrocket.setVisibility(View.INVISIBLE);
                txtprocess.setText(getString(R.string.successfully_done));
                killBackgroundApps();
                finishBoost();
            }
        }
    }

    /**
     * Third bar stage, started by ProgressBHandler; when bar A fills, it turns its rocket red,
     * hides its label and starts EndStepHandler.
     */
    public class ProgressAHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (probarStatusA < 100) {
                handlera.sendEmptyMessageDelayed(0, 10L);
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

    /**
     * Second bar stage, started by ProgressCHandler; it ticks every 20 ms, so it takes twice as
     * long as the other bars, and at 100 it shows the refreshing text and starts bar A.
     */
    public class ProgressBHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (probarStatusB < 100) {
                handlerb.sendEmptyMessageDelayed(0, 20L);
                probarStatusB++;
                probarB.setProgress(probarStatusB);
            }
            if (probarStatusB == 100) {
                handlerb.removeCallbacksAndMessages(null);
                imgRBb.setImageResource(R.drawable.rocket_yellow);
                txRbBB.setVisibility(View.INVISIBLE);
                txtprocess.setText(getString(R.string.refreshing_mem));
                handlera.sendEmptyMessage(0);
            }
        }
    }

    /**
     * First bar stage, started from onCreate; at 100 it turns its rocket blue, hides its label,
     * shows the closing-apps text and starts bar B.
     */
    public class ProgressCHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (probarStatusC < 100) {
                handlerc.sendEmptyMessageDelayed(0, 10L);
                probarStatusC++;
                probarC.setProgress(probarStatusC);
            }
            if (probarStatusC == 100) {
                // The tick that raises the counter from 99 to 100 has already queued one more
                // message. Clearing the queue drops it; otherwise that message would find the
                // counter at 100 again and start handlerb a second time. The other stages clear
                // their queues for the same reason.
                handlerc.removeCallbacksAndMessages(null);
                imgRBc.setImageResource(R.drawable.rocket_blue);
                txRbCC.setVisibility(View.INVISIBLE);
                txtprocess.setText(getString(R.string.closing_apps_and));
                handlerb.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // One listener serves both buttons: only Quit stops the chain and finishes, while Continue
        // just closes the dialog and the stages keep running.
        QuitClickListener dialogClickListener = new QuitClickListener();
        new AlertDialog.Builder(this).setMessage(getString(R.string.are_you)).setPositiveButton(getString(R.string.continue_a), dialogClickListener).setNegativeButton(getString(R.string.quit_a), dialogClickListener).show();
    }

    public class QuitClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int choice) {
            switch (choice) {
                case DialogInterface.BUTTON_NEGATIVE:
                    // Clearing all five queues stops whichever stage is active, because a stage
                    // only advances when its own queued message arrives.
                    handlerc.removeCallbacksAndMessages(null);
                    handlerb.removeCallbacksAndMessages(null);
                    handlera.removeCallbacksAndMessages(null);
                    handlerEnd.removeCallbacksAndMessages(null);
                    handlerEndbb.removeCallbacksAndMessages(null);
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gfx);
        // Keeps the display on for the several seconds the stages take.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.probarWaveBS = findViewById(R.id.probar_wave_rb);
        this.probarWaveBS.setIndeterminateDrawable(new DoubleBounce());
        this.probarA = findViewById(R.id.probar_rb_a);
        this.probarB = findViewById(R.id.probar_rb_b);
        this.probarC = findViewById(R.id.probar_rb_c);
        this.txRbAA = findViewById(R.id.tx_rb_aa);
        this.txRbBB = findViewById(R.id.tx_rb_bb);
        this.txRbCC = findViewById(R.id.tx_rb_cc);
        this.imgRBa = findViewById(R.id.img_rb_a);
        this.imgRBb = findViewById(R.id.img_rb_b);
        this.imgRBc = findViewById(R.id.img_rb_c);
        this.txtprocess = findViewById(R.id.tx_rb_pro);
        // The field initializers are plain Handlers that ignore messages. These calls must replace
        // them before handlerc sends the first message, or the chain never starts.
        probarC();
        probarB();
        probarA();
        probarEnd();
        probarEndbb();
        // sendEmptyMessage only queues the message on the main looper, so the first tick runs
        // after onCreate returns, and by then Lyrocket and RockAnim below are set for the later
        // stages.
        this.handlerc.sendEmptyMessage(0);
        this.txtprocess.setText(getString(R.string.tx_obtaining));
        this.Lyrocket = findViewById(R.id.ly_rb_aa);
        this.Lyrocket.bringToFront();
        this.RockAnim = AnimationUtils.loadAnimation(this, R.anim.rb_anim);
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes; formatFileSize turns it into a readable size string in units such
        // as MB or GB.
        this.availableMemory = Formatter.formatFileSize(getBaseContext(), mi.availMem);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen, even just to the background, clears every pending tick and finishes,
        // so the boost never resumes; the one-second Timer in finishBoost is not a Handler and is
        // not cleared here.
        this.handlerc.removeCallbacksAndMessages(null);
        this.handlerb.removeCallbacksAndMessages(null);
        this.handlera.removeCallbacksAndMessages(null);
        this.handlerEnd.removeCallbacksAndMessages(null);
        this.handlerEndbb.removeCallbacksAndMessages(null);
        finish();
    }
}
