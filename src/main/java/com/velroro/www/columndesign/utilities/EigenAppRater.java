/*
 * Keeps a launch count and a first-launch time in the apprater preferences; each call to
 * app_launched adds one launch and, once seven launches and three days since the first have both
 * passed, shows a dialog. Rate and Never set dontshowagain, which stops all later counting and
 * prompts; Later clears the count and date, so both thresholds must be met again.
 */
package com.velroro.www.columndesign.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Counts launches and, once enough launches and days have passed since the first one, asks the
 * user to rate the app on its store page.
 */
public class EigenAppRater {
    private final static String APP_PNAME = "com.velroro.www.columndesign";

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) { return; }

        // A missing count reads as 0, so the first call stores 1.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 marks an unset date; the first launch, or the first after Later, stores the current
        // time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launch_count).putLong("date_firstlaunch", date_firstLaunch).commit();

        // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; the 24L keeps the product in
        // long arithmetic, which an int would overflow from 25 days upward.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Dismissing without a button changes nothing, so the prompt returns on the next
            // launch.
            new AlertDialog.Builder(context)
                    .setTitle("Rate Column Design")
                    .setMessage("If you enjoy using Column Design, please take a moment to rate it. Thanks for your support!")
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean("dontshowagain", true).commit();
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        }
                    })
                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Counting starts again from this launch.
                            prefs.edit().remove("launch_count").remove("date_firstlaunch").commit();
                        }
                    })
                    .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            prefs.edit().putBoolean("dontshowagain", true).commit();
                        }
                    })
                    .show();
        }
    }
}
