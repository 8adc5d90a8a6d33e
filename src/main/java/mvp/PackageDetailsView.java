package mvp;

import subscription.PurchaseResponse;
import tv.perception.android.model.Package;
import tv.perception.android.net.ApiException;

/**
 * The package page as PackageDetailsPresenter sees it.
 */
public interface PackageDetailsView {

    void onLoading(boolean loading);

    void onError(ApiException exception);

    void onPackageLoaded(Package pkg);

    /**
     * The subscriber confirmed the change; the confirmation screen goes on with result.
     */
    void onPurchaseConfirmed(PurchaseResponse.PurchaseResult result);
}
