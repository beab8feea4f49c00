/*
 * Shows the Takt frame-rate meter as an overlay while this started service runs. onCreate shows
 * the meter in white at size 19 in the top-right corner and sets the shared isOn.isOn flag.
 * onDestroy stops the meter only when that flag is set, and if stopping fails it logs the error
 * instead of throwing.
 */
package com.zenrodor.gameacceleratorpro.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zenrodor.gameacceleratorpro.model.isOn;


import jp.wasabeef.takt.Seat;
import jp.wasabeef.takt.Takt;

public class FloatingViewServiceFPS extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        Takt.stock(getApplication())
                .color(Color.WHITE)
                .seat(Seat.TOP_RIGHT)
                .size(19f)
                .play();
        isOn.isOn = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isOn.isOn) {
            try {
                Takt.finish();
            }catch (Exception e){
                Log.e("Error_FPS", String.valueOf(e.getMessage()));
            }
        }
    }
}
