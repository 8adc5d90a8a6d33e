package links;

import android.net.Uri;

/**
 * An android-app:// address, as a referrer gives it: android-app://{package}/{scheme}/{host}/{path}.
 */
public class AppUri {

    private final Uri uri;

    private AppUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * @throws IllegalArgumentException when the address is not an android-app:// one
     */
    public static AppUri parse(Uri uri) {
        if (!"android-app".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Not an android-app address: " + uri);
        }
        return new AppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }
}
