/*
 * Shows the result screen that RBProActi opens once its boost finishes. It reads the available
 * memory once in onCreate and prints it in gigabytes, with two decimals and a resource suffix,
 * beside a prompt text. The back control and the hardware back key both lead through backToMain to
 * MainActivity and close this screen.
 */
package com.zenrodor.gameacceleratorpro.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrodor.gameacceleratorpro.R;
import com.zenrodor.gameacceleratorpro.activities.MainActivity;

import java.text.DecimalFormat;

public class AfterRBPro extends AppCompatActivity {


    public LinearLayout BtnBack;
    public TextView TxMore;
    public TextView junk;
    public String availableMemory;



    /**
     * NEW_TASK with CLEAR_TOP brings up MainActivity and drops the activities above it if it is
     * already in the task; finish() then closes this screen.
     */
    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    //memory
    private void showFreeMemory() {

        //Declare activity manager
        ActivityManager activityManager = (ActivityManager)
                getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info;

        //Get Current available memory
        info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);

        //Format available memory
        availableMemory = Formatter.formatFileSize(getBaseContext(), info.availMem);
        // This is integer division, so the fraction is lost before the later division by 1024.0.
        // For example, 3175728 gives 3.0.
        double freeMegabytes = info.availMem / 1048576L;




        // The suffix string is part of the DecimalFormat pattern, so any pattern characters in it
        // are interpreted. With the 3.0 above, 3.0 / 1024.0 is about 0.0029, so the output starts
        // with 0.00.
        DecimalFormat decimalFormat = new DecimalFormat("0.00" + getString(R.string.tx_ram_free_now));


        // Skipped when the layout has no view with this id.
        if (junk != null) {
            junk.setText(decimalFormat.format(freeMegabytes / 1024.0));

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultpowerfullram);

        TxMore = findViewById(R.id.tx_more_afterrbpro);
        junk = findViewById(R.id.tx_junk_afterrbpro);
        BtnBack = findViewById(R.id.btn_back_afterrbpro);
        BtnBack.setOnClickListener(new BackClickListener());
        showFreeMemory();

        TxMore.setText(getString(R.string.tx_more_to_do));


    }

    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            backToMain();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After backToMain the key event still reaches super.onKeyDown for default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            backToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

}
