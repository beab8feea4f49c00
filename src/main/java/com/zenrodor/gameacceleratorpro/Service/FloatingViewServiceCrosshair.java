/*
 * Builds the overlay in onCreate and takes it down in onDestroy, so the crosshair lasts as long as
 * the service instance. The window manager and the view are kept in fields because onDestroy needs
 * both to remove the same view. Starting an already running service does not run onCreate again,
 * so a second view is not added.
 */
package com.zenrodor.gameacceleratorpro.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zenrodor.gameacceleratorpro.R;

/**
 * Shows a crosshair in the middle of the screen, over other apps, while this service is alive. The
 * overlay takes no touch and no focus. It cannot be bound.
 */
public class FloatingViewServiceCrosshair extends Service {

    public WindowManager mWindowManager;
    public ImageView mCrosshair;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26, TYPE_PHONE is refused for app overlays and TYPE_APPLICATION_OVERLAY takes
        // its place; older levels lack that constant.
        int flagType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flagType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            flagType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // WRAP_CONTENT sizes the window to the drawable, and TRANSLUCENT keeps the image's
        // transparent pixels see-through over the app below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                flagType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        mCrosshair = new ImageView(this);
        mCrosshair.setImageResource(R.drawable.crosshair);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mCrosshair, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCrosshair != null) {
            mWindowManager.removeView(mCrosshair);
        }
    }
}
