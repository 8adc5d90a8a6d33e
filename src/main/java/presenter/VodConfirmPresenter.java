package presenter;

import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;

/**
 * Buys a VOD title for the confirmation screen.
 */
public interface VodConfirmPresenter {

    /**
     * Buys the title with the option, confirmed by the purchase PIN or password; watch marks a
     * purchase made to watch the title at once.
     */
    void purchase(VodContent content, VodPricingOption option, String password, boolean watch);

    /**
     * Loads the terms of the title's purchase.
     */
    void fetchTerms(VodContent content);

    /**
     * Loads the title again to learn whether a purchase went through after all.
     */
    void checkPurchase(int contentId);

    void onDestroy();
}
