/*
 * Callbacks VodPresenter uses to update the screen: loading and button state, content ready to
 * play, pricing, favorite, progress, categories, watched-state refresh and API errors. The
 * annotations mark which pricing and purchase arguments may be null, while onPlay always receives
 * content.
 */
package app.vod;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import purchase.PurchaseType;

import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;

public interface VodView {
    // success
    void onPurchaseSuccess(@Nullable VodContent vod, @Nullable VodPricingOption pricingOption, @Nullable String url);

    void onFavoriteLoaded(boolean isFavorite);

    /**
     * Receives the value emitted after the presenter sends a watch-progress update.
     */
    void onCountLoaded(int progress);

    void onError(@NonNull ApiException ex);

    void onCategoriesLoaded(List<ApiContentCategory> categories);

    void setButtonsEnabled(boolean enabled);

    void onPricingLoaded(@Nullable VodContent vod, @Nullable VodPricingOption pricingOption,
                         @Nullable String url, @Nullable PurchaseType packageType);

    void onLoading(boolean loading);

    void onPlay(@NonNull VodContent content);

    void onWatchedUpdated();
}
