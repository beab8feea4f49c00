/*
 * Stand-in for the Takt frame-rate library, which Maven Central does not serve: a working meter
 * that counts the frames that Choreographer draws each second and shows the count over other apps.
 * See README.md.
 */
package jp.wasabeef.takt;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Choreographer;
import android.view.WindowManager;
import android.widget.TextView;

public final class Takt {
    private static Program program;

    private Takt() {
    }

    public static Program stock(Application application) {
        program = new Program(application);
        return program;
    }

    /** Stops counting and removes the overlay. */
    public static void finish() {
        program.stop();
    }

    public static final class Program implements Choreographer.FrameCallback {
        private final Application application;
        private final WindowManager windowManager;
        private int color = 0xFF000000;
        private Seat seat = Seat.TOP_RIGHT;
        private float size = 14f;
        private TextView meter;
        private long secondStartNanos;
        private int frames;

        Program(Application application) {
            this.application = application;
            this.windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        }

        public Program color(int color) {
            this.color = color;
            return this;
        }

        public Program seat(Seat seat) {
            this.seat = seat;
            return this;
        }

        public Program size(float size) {
            this.size = size;
            return this;
        }

        /** Shows the meter in an overlay window at the seat's corner and starts counting. */
        public void play() {
            meter = new TextView(application);
            meter.setTextColor(color);
            meter.setTextSize(size);
            meter.setShadowLayer(2f, 0f, 0f, 0xFF000000);
            meter.setText("-- fps");
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = seat.gravity;
            windowManager.addView(meter, params);
            secondStartNanos = 0;
            frames = 0;
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (secondStartNanos == 0) {
                secondStartNanos = frameTimeNanos;
            } else {
                frames++;
                if (frameTimeNanos - secondStartNanos >= 1_000_000_000L) {
                    meter.setText(frames + " fps");
                    frames = 0;
                    secondStartNanos = frameTimeNanos;
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }

        void stop() {
            Choreographer.getInstance().removeFrameCallback(this);
            if (meter != null) {
                windowManager.removeView(meter);
                meter = null;
            }
        }
    }
}
