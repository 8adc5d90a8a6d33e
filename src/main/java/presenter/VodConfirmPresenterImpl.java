/*
 * Drives the VOD purchase screen. purchase and checkPurchase go through VodRepository, while
 * fetchTerms calls the API directly, and each result reaches the view through ioToMainTransformer.
 * All three share handleError and one CompositeDisposable, which onDestroy disposes before
 * clearing the view. purchase keeps the option and password it used, and a successful purchase
 * keeps its type, so a later checkPurchase that finds the title bought can report those same
 * details.
 */
package presenter;

import app.repository.VodRepository;
import app.util.Logger;
import app.util.RxUtils;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import purchase.PurchaseType;
import reactive.RequestBuilder;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;

/**
 * Runs the purchase calls through VodRepository and reports to the view on the main thread. The
 * last purchase's option, password and type are kept so that checkPurchase can report a
 * purchase that went through.
 */
public class VodConfirmPresenterImpl implements VodConfirmPresenter {

    private VodConfirmView view;
    private final VodRepository repository = new VodRepository();
    private final CompositeDisposable requests = new CompositeDisposable();

    private VodPricingOption lastOption;
    private String lastPassword;
    private PurchaseType lastPurchaseType;

    public VodConfirmPresenterImpl(VodConfirmView view) {
        this.view = view;
    }

    /**
     * Shared error path: turns loading off and passes ApiExceptions to the view; any other error,
     * or any error once the view is gone, is only logged.
     */
    private void handleError(Throwable ex) {
        if (view != null) {
            view.onLoading(false);
            if (ex instanceof ApiException) {
                view.onRequestError((ApiException) ex);
                return;
            }
        }
        Logger.error(ex);
    }

    @Override
    public void purchase(VodContent content, VodPricingOption option, String password, boolean watch) {
        if (view == null) {
            return;
        }
        view.onLoading(true);
        // Stored before the request, so checkPurchase has them even when this purchase fails or
        // its result never arrives.
        lastOption = option;
        lastPassword = password;
        requests.add(repository.purchase(content, option, password, watch, RequestBuilder.Mode.BUFFER)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(data -> {
                    // Only a successful purchase updates the type; after a failed one,
                    // checkPurchase reports the previous type, or null if none succeeded.
                    lastPurchaseType = data.getPurchaseType();
                    if (view != null) {
                        view.onLoading(false);
                        view.onPurchaseConfirmed(data.getContent(), data.getPricingOption(), data.getUrl(),
                                data.getPurchaseType());
                    }
                }, this::handleError));
    }

    @Override
    public void fetchTerms(VodContent content) {
        // Unlike the other two calls, this one neither checks the view first nor shows loading; a
        // non-zero error type becomes an ApiException for handleError, and success only asks the
        // view to refresh its purchase button.
        requests.add(Observable.fromCallable(() -> {
                    ApiResponse response = ApiClient.getTerms();
                    if (response.getErrorType() != 0) {
                        throw new ApiException(response);
                    }
                    return response;
                })
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(response -> {
                    if (view != null) {
                        view.refreshPurchaseButton();
                    }
                }, this::handleError));
    }

    @Override
    public void checkPurchase(int contentId) {
        if (view == null) {
            return;
        }
        view.onLoading(true);
        requests.add(repository.loadVod(contentId, false, RequestBuilder.Mode.BUFFER)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(content -> {
                    if (view == null) {
                        return;
                    }
                    view.onLoading(false);
                    if (content.isPurchased()) {
                        // Prefers the option from this screen's last purchase call; with none, the
                        // content's own purchased option is used, and lastPassword and
                        // lastPurchaseType are then null.
                        VodPricingOption option = lastOption != null ? lastOption : content.getPurchasedPricingOption();
                        view.onPurchaseConfirmed(content, option, lastPassword, lastPurchaseType);
                    } else {
                        // Still not bought: the view gets the freshly loaded content to show
                        // again.
                        view.setVodContent(content);
                    }
                }, this::handleError));
    }

    @Override
    public void onDestroy() {
        requests.dispose();
        view = null;
    }
}
