/*
 * Gives every VodView callback an empty body except onError, which writes the error code and
 * message to the log. A subclass passed to VodPresenter overrides only what it handles; anything
 * not overridden is silently dropped.
 */
package presenters;

import java.util.List;

import app.util.Logger;
import app.vod.VodView;
import purchase.PurchaseType;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;

/**
 * A VodView that ignores every result; a user of VodPresenter overrides only the results it
 * needs. onError logs the error.
 */
public abstract class VodCallback implements VodView {

    @Override
    public void onPurchaseSuccess(VodContent vod, VodPricingOption pricingOption, String url) {
    }

    @Override
    public void onFavoriteLoaded(boolean isFavorite) {
    }

    @Override
    public void onCountLoaded(int progress) {
    }

    @Override
    public void onError(ApiException ex) {
        // Errors are logged, never shown; e.g. code 5 with message "x" logs "[vod] error 5: x". A
        // subclass must override this to show anything.
        Logger.log("[vod] error " + ex.getErrorCode() + ": " + ex.getMessage());
    }

    @Override
    public void onCategoriesLoaded(List<ApiContentCategory> categories) {
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
    }

    /**
     * Pricing results are dropped unless overridden, so a caller that shows purchases has to
     * override this as well as onPurchaseSuccess.
     */
    @Override
    public void onPricingLoaded(VodContent vod, VodPricingOption pricingOption, String url, PurchaseType packageType) {
    }

    @Override
    public void onLoading(boolean loading) {
    }

    @Override
    public void onPlay(VodContent content) {
    }

    @Override
    public void onWatchedUpdated() {
    }
}
