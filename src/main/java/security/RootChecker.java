/*
 * Reports whether the device looks rooted. checkRoot tries each fixed su path with File.exists and
 * returns true at the first one found. Failing that, it asks the package manager for one fixed
 * root manager package.
 */
package security;

import android.content.Context;

import java.io.File;

/**
 * Looks for the files a rooted device usually has: an su binary or a root manager app.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    private final Context context;

    public RootChecker(Context context) {
        this.context = context;
    }

    public boolean checkRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // getPackageInfo throws when the package is not installed. The catch takes any exception,
        // so every lookup failure yields false.
        try {
            context.getPackageManager().getPackageInfo("eu.chainfire.supersu", 0);
            return true;
        } catch (Exception notInstalled) {
            return false;
        }
    }
}
