/*
 * Keeps two values in the private "apprater" preferences, a launch count and a stop flag. Each
 * call to app_launched checks the flag first, then bumps and stores the count, then decides
 * whether to build the dialog. Both dialog buttons write the same flag, so either one ends the
 * counting for good; only Rate also starts an activity.
 */
package com.ixnolin.myapplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, from LAUNCHES_UNTIL_PROMPT on, asks the user to rate the app until they
 * rate it or decline; dismissing the dialog asks again on a later launch.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // This is checked before the count, so once the flag is set the count stops growing.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The count is saved before the threshold test, so every call counts: calls one and two
        // store 1 and 2 and return, and call three stores 3, where 3 < 3 fails and the dialog
        // shows.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).apply();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }
}
