package events;

import android.net.Uri;

/**
 * Posted (sticky) by WebViewActivity when the SSO page redirects to the app's redirect URI. The
 * login screen takes it and hands the URI to SsoAuthManager.handleRedirect.
 */
public class SsoRedirectEvent {

    private final Uri data;

    public SsoRedirectEvent(Uri data) {
        this.data = data;
    }

    /**
     * @return the redirect URI with the code (or error) the sign-in service added
     */
    public Uri getData() {
        return data;
    }
}
