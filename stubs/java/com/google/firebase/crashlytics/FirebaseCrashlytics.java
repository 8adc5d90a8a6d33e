package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics under Robolectric. The real FirebaseCrashlytics.getInstance()
 * needs a FirebaseApp, which only a Google services file configures, so it throws
 * IllegalStateException here. This class comes first on the test class path and takes its place:
 * reported exceptions are written to the log instead of being sent. Only the members the app
 * calls exist.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.e("Crashlytics", "recorded exception", throwable);
        }
    }
}
