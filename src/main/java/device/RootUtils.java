package device;

import android.os.Build;

/**
 * A second root check: a system image signed with test keys.
 */
public class RootUtils {

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }
}
