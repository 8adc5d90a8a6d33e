package presenter;

import tv.perception.android.model.Package;

/**
 * Subscribes to a package or cancels it for the confirmation screen.
 */
public interface PackageConfirmPresenter {

    /**
     * @param password  the purchase PIN, password or one-time code that confirms the change
     * @param subscribe true to subscribe, false to cancel
     * @param confirmed the subscriber has confirmed; the server takes the change
     */
    void subscribe(Package pkg, String password, boolean subscribe, boolean confirmed);

    void onDestroy();
}
