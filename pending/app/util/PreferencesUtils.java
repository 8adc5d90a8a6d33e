package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import preferences.PreferenceStore;

import tv.perception.android.App;

/**
 * Thin wrappers over PreferenceStore. Writes use apply, so later reads see the value at once while
 * the disk write completes in the background.
 */
public class PreferencesUtils {
    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPref(String key,Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(key, false);
    }

    public static boolean getBooleanPrefWithDefault(String key,boolean defaultValue,Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as -1, so a stored -1 cannot be told apart from absence; the same holds
     * for the int and long readers below.
     */
    public static float getFloatPref(String key,Context context) {
        return PreferenceStore.getPreferences(context).getFloat(key, -1);
    }

    public static int getIntPref(String key, int defaultValue,Context context) {
        return PreferenceStore.getPreferences(context).getInt(key, defaultValue);
    }

    public static int getIntPrefOrMinusOne(String key,Context context) {
        return PreferenceStore.getPreferences(context).getInt(key, -1);
    }

    public static long getLongPref(String key,Context context) {
        return PreferenceStore.getPreferences(context).getLong(key, -1);
    }

    public static String getStringPref(String key, String defaultValue,Context context) {
        return PreferenceStore.getPreferences(context).getString(key,defaultValue);
    }

    /**
     * Always uses the application context, unlike the other methods.
     */
    public static void removePref(String key) {
        SharedPreferences.Editor sharedPreferencesEditor= PreferenceStore.getPreferences(App.getAppContext()).edit();
        sharedPreferencesEditor.remove(key);
        sharedPreferencesEditor.apply();
    }

    public static void putBooleanPref(String key,boolean value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceStore.getPreferences(context).edit();
        sharedPreferencesEditor.putBoolean(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putFloatPref(String key,float value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceStore.getPreferences(context).edit();
        sharedPreferencesEditor.putFloat(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putIntPref(String key,int value,Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceStore.getPreferences(context).edit();
        sharedPreferencesEditor.putInt(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putLongPref(String key,long value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceStore.getPreferences(context).edit();
        sharedPreferencesEditor.putLong(key,value);
        sharedPreferencesEditor.apply();
    }

    public static void putStringPref(String key,String value, Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceStore.getPreferences(context).edit();
        sharedPreferencesEditor.putString(key,value);
        sharedPreferencesEditor.apply();
    }
}
