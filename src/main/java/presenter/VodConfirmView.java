package presenter;

import purchase.PurchaseType;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;

/**
 * The purchase confirmation screen as VodConfirmPresenter sees it.
 */
public interface VodConfirmView {

    void onLoading(boolean isLoading);

    void onProgressChanged(boolean isLoading);

    void onRequestError(ApiException ex);

    /**
     * The title is bought with the option; password is the confirmation that bought it.
     */
    void onPurchaseConfirmed(VodContent content, VodPricingOption pricingOption, String password, PurchaseType purchaseType);

    /**
     * The terms the purchase button names have been loaded.
     */
    void refreshPurchaseButton();

    /**
     * The title's current state, still not bought.
     */
    void setVodContent(VodContent content);
}
