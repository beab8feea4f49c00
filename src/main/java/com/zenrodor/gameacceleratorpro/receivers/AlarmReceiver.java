/*
 * Starts the activity com.zenrodor.gameacceleratorpro.booster.RBProActi whenever any broadcast
 * reaches this receiver, setting FLAG_ACTIVITY_NEW_TASK because a receiver's Context has no
 * activity task to launch into.
 */
package com.zenrodor.gameacceleratorpro.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        Intent launch = new Intent();
        launch.setClassName("com.zenrodor.gameacceleratorpro", "com.zenrodor.gameacceleratorpro.booster.RBProActi");
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
