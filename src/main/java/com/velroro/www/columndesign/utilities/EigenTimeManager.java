/*
 * Stores the current time in milliseconds under startTime in the timeManager preferences,
 * replacing any earlier value; commit writes it synchronously.
 */
package com.velroro.www.columndesign.utilities;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Records when the app was opened.
 */
public class EigenTimeManager {

    public static void startTimer(Activity activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("timeManager", Activity.MODE_PRIVATE).edit();
        editor.putLong("startTime", System.currentTimeMillis());
        editor.commit();
    }
}
