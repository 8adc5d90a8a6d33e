/*
 * Handles the subscribe or cancel step for a package. An unconfirmed call only hands the chosen
 * change back to the view. A confirmed call runs change() through ioToMainTransformer and delivers
 * either the result or an ApiException. The constructor sets the view, and onDestroy disposes
 * pending requests and clears it, so every callback checks it for null.
 */
package presenter;

import app.requests.HttpRequestBuilder;
import app.util.Logger;
import app.util.RxUtils;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import reactive.RequestBuilder;
import subscription.Subscriptions;
import tv.perception.android.model.Package;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;

/**
 * Sends a subscription change to the server and reports it to the view on the main thread.
 */
public class PackageConfirmPresenterImpl implements PackageConfirmPresenter {

    private PackageConfirmView view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public PackageConfirmPresenterImpl(PackageConfirmView view) {
        this.view = view;
    }

    /**
     * Subscribes to the package or cancels it, then loads the packages again so AppConfig holds
     * the new state.
     */
    public static Observable<Subscriptions.PackageSubscription> change(Package pkg, String password, boolean subscribe) {
        // The server call sits inside fromCallable, so nothing is sent until the observable is
        // subscribed. A non-zero error type throws an ApiException, which ends the chain before
        // the package list is reloaded.
        return Observable.fromCallable(() -> {
            ApiResponse response = subscribe ? ApiClient.subscribePackage(pkg.getId(), password)
                    : ApiClient.unsubscribePackage(pkg.getId(), password);
            if (response.getErrorType() != 0) {
                throw new ApiException(response);
            }
            return new Subscriptions.PackageSubscription(pkg, subscribe);
        }).concatMap(subscription -> new HttpRequestBuilder().build(RequestBuilder.Mode.BUFFER).map(packages -> subscription));
    }

    @Override
    public void subscribe(Package pkg, String password, boolean subscribe, boolean confirmed) {
        if (view == null) {
            return;
        }
        // Without confirmation nothing reaches the server; the view gets the chosen change at
        // once, and no loading state is shown.
        if (!confirmed) {
            view.onSubscriptionChosen(new Subscriptions.PackageSubscription(pkg, subscribe));
            return;
        }
        view.onLoading(true);
        requests.add(change(pkg, password, subscribe)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(subscription -> {
                    // The view may have been cleared by onDestroy after the request started.
                    if (view != null) {
                        view.onLoading(false);
                        view.onSubscriptionChosen(subscription);
                    }
                }, ex -> {
                    if (view != null) {
                        view.onLoading(false);
                        if (ex instanceof ApiException) {
                            view.onError((ApiException) ex);
                            return;
                        }
                    }
                    // Errors that are not ApiException, and any error arriving with no view, are
                    // only logged.
                    Logger.error(ex);
                }));
    }

    @Override
    public void onDestroy() {
        requests.dispose();
        view = null;
    }
}
