/*
 * Holds one shared constant, the preference key for logged-in status.
 */
package com.ixnolin.myapplication;

public class PreferencesUtility {
    public static final String LOGGED_IN_PREF = "logged_in_status";
}
