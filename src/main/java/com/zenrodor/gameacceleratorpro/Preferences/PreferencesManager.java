/*
 * Reads and writes the app's settings in the private SharedPreferences file named welcome. Each
 * key has a getter with a fixed default and a setter. One Editor is created in the constructor and
 * reused. Each setter puts a single value and calls commit, which writes to storage before it
 * returns.
 */
package com.zenrodor.gameacceleratorpro.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    // Shared Preferences
    public SharedPreferences pref;

    // Editor for Shared preferences
    public SharedPreferences.Editor editor;

    // Context
    public Context _context;

    // Shared pref mode
    public int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Sharedpref file name
    public static final String PREF_NAME = "welcome";

    // All Shared Preferences Keys
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * Stored as a String, not a number; getBoostTime returns "5" when nothing has been saved.
     */
    public static final String BOOSTTIME = "boost-time";
    public static final String AUTO_BOOST = "AutoBoost";
    public static final String CROSSHAIR_STATE = "crosshairState";
    public static final String FPS_STATE = "FPSState";

    public PreferencesManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Returns true until setFirstTimeLaunch(false) has been stored.
     */
    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public String getBoostTime(){
        return pref.getString(BOOSTTIME, "5");
    }

    public void setBoostTime(String minutes) {
        editor.putString(BOOSTTIME, minutes);
        editor.commit();
    }

    /**
     * Auto boost defaults to on, while the crosshair and FPS flags below default to off.
     */
    public boolean getAutoBoostState() {
        return pref.getBoolean(AUTO_BOOST, true);
    }

    public void setAutoBoostState(boolean state) {
        editor.putBoolean(AUTO_BOOST, state);
        editor.commit();
    }

    public boolean getCrosshairState() {
        return pref.getBoolean(CROSSHAIR_STATE, false);
    }

    public void setCrosshairState(boolean value) {
        editor.putBoolean(CROSSHAIR_STATE, value);
        editor.commit();
    }

    public boolean getFPSState() {
        return pref.getBoolean(FPS_STATE, false);
    }

    public void setFPSState(boolean value) {
        editor.putBoolean(FPS_STATE, value);
        editor.commit();
    }
}
