/*
 * Reads and writes single values in the default SharedPreferences, one key per call; reading a key
 * with a different type than it was stored with throws ClassCastException.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import tv.perception.android.App;

/**
 * Thin wrappers over the default SharedPreferences. Writes use apply, so later reads see the value at once while
 * the disk write completes in the background.
 */
public class PreferencesUtils {
    public static boolean getBooleanPref(String key,Context context) {
        // A missing key reads as false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanPref(String key,boolean defaultValue,Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static float getFloatPref(String key,Context context) {
        // A missing key reads as -1, the same as in getIntPrefOrMinusOne and getLongPref, so a
        // stored -1 cannot be told apart from an absent key.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, -1);
    }

    public static int getIntPref(String key, int defaultValue,Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static int getIntPrefOrMinusOne(String key,Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public static long getLongPref(String key,Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, -1);
    }

    public static String getStringPref(String key, String defaultValue,Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key,defaultValue);
    }

    public static void removePref(String key) {
        // Uses the app context, unlike the other methods, so no caller context is needed.
        SharedPreferences.Editor sharedPreferencesEditor= PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        sharedPreferencesEditor.remove(key);
        sharedPreferencesEditor.apply();
    }

    public static void putBooleanPref(String key,boolean value, Context context) {
        // Each setter opens its own editor for one value, so writing several keys this way means
        // several separate applies.
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.putBoolean(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putFloatPref(String key,float value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.putFloat(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putIntPref(String key,int value,Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.putInt(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putLongPref(String key,long value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferencesEditor.putLong(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putStringPref(String key,String value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null value removes the key, as Editor.putString does.
        sharedPreferencesEditor.putString(key,value);
        sharedPreferencesEditor.apply();
    }
}
