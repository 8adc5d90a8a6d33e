package app.settings;

import android.os.Bundle;

import app.BaseFragment;

import app.selectprofile.LoginFragment;
import purchase.PurchaseType;
import types.Feature;

/**
 * The logged-in account: its session token and subscriber details, set from the login answer and
 * kept in the encrypted profile store (AppSettings.getProfilePreferences), like the profile.
 */
public class AccountUtils {

    private static final String K_SESSION_TOKEN = "session_token";
    private static final String K_SUBSCRIBER_ID = "subscriber_id";
    private static final String K_SUBSCRIBER_NAME = "subscriber_name";
    private static final String K_PHONE_NUMBER = "phone_number";
    private static final String K_PURCHASE_TYPE = "purchase_type";

    /**
     * Stores the account after a successful login.
     */
    public static void setSession(String sessionToken, String subscriberId, String subscriberName, String phoneNumber) {
        AppSettings.getProfilePreferences().edit()
                .putString(K_SESSION_TOKEN, sessionToken)
                .putString(K_SUBSCRIBER_ID, subscriberId)
                .putString(K_SUBSCRIBER_NAME, subscriberName)
                .putString(K_PHONE_NUMBER, phoneNumber)
                .apply();
    }

    /**
     * Forgets the account, its password and its profile on logout or an expired session.
     */
    public static void clearSession() {
        AppSettings.getProfilePreferences().edit()
                .remove(K_SESSION_TOKEN)
                .remove(K_SUBSCRIBER_ID)
                .remove(K_SUBSCRIBER_NAME)
                .remove(K_PHONE_NUMBER)
                .remove(K_PURCHASE_TYPE)
                .apply();
        UserSession.clear();
    }

    public static String sessionToken() {
        return AppSettings.getProfilePreferences().getString(K_SESSION_TOKEN, null);
    }

    public static boolean isLoggedIn() {
        return sessionToken() != null;
    }

    /**
     * Whether accounts exist on this platform at all, i.e. whether logging in is offered.
     */
    public static boolean isAvailable() {
        return AppConfig.isFeatureEnabled(Feature.LOGIN);
    }

    public static String getSubscriberId() {
        return AppSettings.getProfilePreferences().getString(K_SUBSCRIBER_ID, null);
    }

    public static String getSubscriberName() {
        return AppSettings.getProfilePreferences().getString(K_SUBSCRIBER_NAME, null);
    }

    /**
     * The number a one-time login code was sent to, shown before the login finishes.
     */
    public static void setPhoneNumber(String phoneNumber) {
        AppSettings.getProfilePreferences().edit().putString(K_PHONE_NUMBER, phoneNumber).apply();
    }

    public static String getPhoneNumber() {
        return AppSettings.getProfilePreferences().getString(K_PHONE_NUMBER, null);
    }

    /**
     * How the account pays for purchases, as the login answer names it (BILL or WALLET).
     */
    public static void setPurchaseType(String purchaseType) {
        AppSettings.getProfilePreferences().edit().putString(K_PURCHASE_TYPE, purchaseType).apply();
    }

    /**
     * How the account pays for purchases: through the bill unless the login answer named another way.
     */
    public static PurchaseType getPurchaseType() {
        return PurchaseType.valueOf(AppSettings.getProfilePreferences().getString(K_PURCHASE_TYPE, PurchaseType.BILL.name()));
    }

    /**
     * The account's recording quota in bytes, or null before ApiClient.getPvrInformation answered.
     */
    public static Long getSpaceTotal() {
        return ClientInfo.hasQuota() ? ClientInfo.getSpaceTotal() : null;
    }

    public static BaseFragment createLoginFragment(Bundle arguments) {
        BaseFragment fragment = LoginFragment.newInstance();
        fragment.setArguments(arguments != null ? arguments : new Bundle());
        return fragment;
    }
}
