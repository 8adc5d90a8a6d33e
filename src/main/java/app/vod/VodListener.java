/*
 * Actions a VOD screen passes to its handler, from page changes, purchases and clicks to favorite,
 * progress and watch-state updates and teardown. VodPresenter implements it and answers through
 * VodView.
 */
package app.vod;

import tv.perception.android.model.Content;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;

public interface VodListener {
    void onPageSelected(int position);

    void onPurchase(VodContent vod, VodPricingOption option, String preferredProvider, boolean watch);

    void onContentClick(Content content);

    void onFavoriteChanged(int id, boolean isFavorite);

    void onProgress(int id, int secondsElapsed);

    void onWatchAction(VodContent content, int flags);

    void onDestroy();
}
