package app.vod;

import androidx.fragment.app.FragmentActivity;

import pricing.PricingHelper;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;

/**
 * Starts a VOD title straight away when nothing stands between the user and playback.
 */
public final class VodPlayback {

    private VodPlayback() {
    }

    /**
     * Plays the title from position (ms) when the option lets it be watched without a purchase step
     * (bought, free, bypassed or in an active package), it is available now and needs no password.
     *
     * @return false when it was not played, so the caller can open the details instead
     */
    public static boolean tryPlay(FragmentActivity activity, VodContent content, VodPricingOption option,
                                  long position) {
        if (activity == null || content == null || option == null || content.needsPassword()
                || content.isAvailableInFuture()) {
            return false;
        }
        boolean watchable = option.isPurchased() || option.isBypassPurchase() || option.getPriceValue() == 0
                || Boolean.TRUE.equals(option.isPackageActive()) || content.isPurchased();
        if (!watchable) {
            return false;
        }
        PricingHelper.playPurchased(activity, content, option, position);
        return true;
    }
}
