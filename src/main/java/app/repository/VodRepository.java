package app.repository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.settings.AccountUtils;
import io.reactivex.Observable;
import purchase.PurchaseType;
import reactive.RequestBuilder;
import tv.perception.android.model.ApiContent;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.ContentCategoryResponse;
import tv.perception.android.net.VodResponse;
import tv.perception.android.net.request.ContentRequest;
import types.ContentType;

/**
 * The VOD server calls of the details screen, each as an Observable that runs the call when
 * subscribed and emits its one result. A failed answer is emitted as an ApiException.
 */
public class VodRepository {

    /**
     * A title with the pricing option a purchase step was made for. url carries on what the
     * caller gave as its confirmation (the purchase PIN or password).
     */
    public static class VodData {
        private final VodContent content;
        private final VodPricingOption pricingOption;
        private final String url;
        private final PurchaseType purchaseType;

        public VodData(VodContent content, VodPricingOption pricingOption, String url, PurchaseType purchaseType) {
            this.content = content;
            this.pricingOption = pricingOption;
            this.url = url;
            this.purchaseType = purchaseType;
        }

        public VodContent getContent() {
            return content;
        }

        public VodPricingOption getPricingOption() {
            return pricingOption;
        }

        public String getUrl() {
            return url;
        }

        public PurchaseType getPurchaseType() {
            return purchaseType;
        }
    }

    private static <T extends ApiResponse> T check(T response) throws ApiException {
        if (response.getErrorType() != 0) {
            throw new ApiException(response);
        }
        return response;
    }

    private static VodContent getContent(int id) throws ApiException {
        VodResponse response = check(ApiClient.getVodContent(Collections.singletonList(id)));
        if (response.getContents() == null || response.getContents().isEmpty()) {
            throw new ApiException(response);
        }
        return response.getContents().get(0);
    }

    /**
     * Loads a title; isRetry is stored on it, so the caller knows whether this load already
     * followed a package reload.
     */
    public Observable<VodContent> loadVod(int id, boolean isRetry, RequestBuilder.Mode mode) {
        return Observable.fromCallable(() -> {
            VodContent content = getContent(id);
            content.setRetry(isRetry);
            return content;
        });
    }

    /**
     * A purchase step for one pricing option. With watch false it only loads the title's current
     * state for the confirmation screen; with watch true it buys the option with the given
     * password, and then loads the bought title. Purchases are paid as the account pays them.
     */
    public Observable<VodData> purchase(VodContent vod, VodPricingOption option, String password, boolean watch,
                                        RequestBuilder.Mode mode) {
        return Observable.fromCallable(() -> {
            if (watch) {
                check(ApiClient.purchaseVod(vod.getId(), option.getId(), password));
            }
            return new VodData(getContent(vod.getId()), option, password, AccountUtils.getPurchaseType());
        });
    }

    /**
     * Shares a bought title with the other profiles of the account, or stops sharing it; emits the
     * new state.
     */
    public Observable<Boolean> setFavorite(int id, boolean isShared, RequestBuilder.Mode mode) {
        return Observable.fromCallable(() -> {
            check(ApiClient.setVodShared(id, isShared));
            return isShared;
        });
    }

    /**
     * Rates a title; emits the stored rating.
     */
    public Observable<Integer> setProgress(int id, int rating, RequestBuilder.Mode mode) {
        return Observable.fromCallable(() -> {
            check(ApiClient.rateVod(id, rating));
            return rating;
        });
    }

    public Observable<ApiResponse> setWatched(int id, boolean watched, RequestBuilder.Mode mode) {
        return Observable.fromCallable(() -> check(ApiClient.setVodWatched(id, watched)));
    }

    /**
     * Loads the contents of a title's related categories, as related to that title; categories
     * without contents are left out.
     */
    public Observable<List<ApiContentCategory>> loadCategories(List<ApiContentCategory> categories, int contentId,
                                                               boolean restricted) {
        return Observable.fromCallable(() -> {
            List<Integer> ids = new ArrayList<>();
            for (ApiContentCategory category : categories) {
                ids.add(category.getCategoryId());
            }
            ContentCategoryResponse response = check(ApiClient.getCategory(ids, new ContentRequest(ContentType.VOD, contentId), restricted));
            List<ApiContentCategory> result = new ArrayList<>();
            if (response.getContentCategories() != null) {
                for (ApiContentCategory category : response.getContentCategories()) {
                    category.setResponseData(ApiContent.getContentObjects(category.getContents()));
                    if (!category.getResponseData().isEmpty()) {
                        result.add(category);
                    }
                }
            }
            return result;
        });
    }
}
