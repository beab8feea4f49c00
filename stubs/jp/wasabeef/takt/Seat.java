/*
 * Stand-in for the Takt frame-rate library, which Maven Central does not serve. See README.md.
 */
package jp.wasabeef.takt;

import android.view.Gravity;

/** Where on the screen the frame rate shows. */
public enum Seat {
    TOP_RIGHT(Gravity.TOP | Gravity.END);

    final int gravity;

    Seat(int gravity) {
        this.gravity = gravity;
    }
}
