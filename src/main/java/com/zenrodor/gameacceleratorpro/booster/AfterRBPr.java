/*
 * Reads the available memory once when the screen is created and prints it in gigabytes, with two
 * decimals and a resource suffix, on the gfxpowerfullram layout beside a prompt text. The back
 * control's BackClickListener and the hardware back key both call backToMain, which starts
 * MainActivity and finishes this screen.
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

public class AfterRBPr extends AppCompatActivity {


    public LinearLayout BtnBack;
    public TextView TxMore;
    public TextView junk;
    public String availableMemory;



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
        // Long division keeps whole mebibytes only: 2684354560 bytes gives 2560, and 2560 / 1024.0
        // prints as 2.50.
        double freeMegabytes = info.availMem / 1048576L;




        // The resource text becomes part of the pattern, so it prints after the number; any
        // DecimalFormat pattern characters in it are interpreted rather than copied.
        DecimalFormat decimalFormat = new DecimalFormat("0.00" + getString(R.string.fix_gfx));


        // findViewById yields null when the layout lacks this id, and the label is then left
        // unset.
        if (junk != null) {
            junk.setText(decimalFormat.format(freeMegabytes / 1024.0));

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gfxpowerfullram);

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
        // After backToMain the event still reaches super.onKeyDown, so default back handling runs
        // as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            backToMain();
        }
        return super.onKeyDown(keyCode, event);
    }

}
