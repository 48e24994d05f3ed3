/*
 * Reads and writes one boolean, the logged-in flag, in the app's default preferences file.
 */
package com.ixnolin.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import static com.ixnolin.myapplication.PreferencesUtility.LOGGED_IN_PREF;

public class SaveSharedPreference {

    /**
     * This is the default file, separate from the named "LoginDetails" and "apprater" files.
     */
    static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores whether a user is logged in; Login reads it to skip straight to the calculator.
     */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(LOGGED_IN_PREF, loggedIn);
        editor.apply();
    }

    public static boolean getLoggedStatus(Context context) {
        // Returns false when the flag was never written.
        return getPreferences(context).getBoolean(LOGGED_IN_PREF, false);
    }
}
