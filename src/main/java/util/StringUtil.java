/*
 * Puts the arguments in TextUtils.join's separator-first order, joining each item's toString().
 */
package util;

import android.text.TextUtils;

public class StringUtil {

    public static String join(Iterable<?> items, String separator) {
        return TextUtils.join(separator, items);
    }
}
