package presenter;

import subscription.Subscriptions;
import tv.perception.android.net.ApiException;

/**
 * The subscription confirmation screen as PackageConfirmPresenter sees it.
 */
public interface PackageConfirmView {

    void onLoading(boolean isLoading);

    void onError(ApiException e);

    /**
     * The server has taken the subscription or cancellation.
     */
    void onSubscriptionChosen(Subscriptions.PackageSubscription subscription);
}
