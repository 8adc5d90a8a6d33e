package mvp;

import tv.perception.android.model.Package;

/**
 * Loads a package and starts the change of its subscription.
 */
public interface PackageDetailsPresenter {

    void loadPackage(String packageId);

    /**
     * The first step of a subscription (subscribe true) or cancellation: hands the subscriber's
     * confirmation to the confirmation screen. confirmed: the server takes the change now; otp:
     * a one-time code confirms it instead of password.
     */
    void subscribe(Package pkg, String password, boolean subscribe, boolean confirmed, boolean otp);

    void onDestroy();
}
