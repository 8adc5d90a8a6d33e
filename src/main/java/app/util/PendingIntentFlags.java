/*
 * Adds PendingIntent.FLAG_IMMUTABLE to a set of flags on API 23 and up, where the flag exists; on
 * older versions the flags come back unchanged.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.os.Build;

public class PendingIntentFlags {

    public static int addImmutableFlag(int flags) {
        if ((Build.VERSION.SDK_INT >= 23)) {
            flags |= getImmutableFlag();
        }
        return flags;
    }

    @SuppressLint("InlinedApi")
    public static int getImmutableFlag() {
        if ((Build.VERSION.SDK_INT >= 23)) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        return 0;
    }


}
