/*
 * Runs the package page's requests as Rx streams and reports on the main thread; every request is
 * held in one CompositeDisposable. onDestroy disposes them and drops the view, and each callback
 * checks the view first, so nothing reaches a page that is gone. Failures of both requests go
 * through handleError.
 */
package mvp;

import android.text.TextUtils;

import app.requests.HttpRequestBuilder;
import app.util.Logger;
import app.util.RxUtils;
import io.reactivex.disposables.CompositeDisposable;
import presenter.PackageConfirmPresenterImpl;
import reactive.RequestBuilder;
import subscription.PurchaseResponse;
import tv.perception.android.model.Package;
import tv.perception.android.net.ApiException;

/**
 * Loads a package from the account's package list and starts a subscription change; reports to
 * the view on the main thread.
 */
public class PackageDetailsPresenterImpl implements PackageDetailsPresenter {

    private PackageDetailsView view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public PackageDetailsPresenterImpl(PackageDetailsView view) {
        this.view = view;
    }

    /**
     * ApiExceptions go to the view as errors; any other failure, and any failure after onDestroy,
     * is only logged. The loading indicator is switched off either way when a view is there.
     */
    private void handleError(Throwable ex) {
        if (view != null) {
            view.onLoading(false);
            if (ex instanceof ApiException) {
                view.onError((ApiException) ex);
                return;
            }
        }
        Logger.error(ex);
    }

    @Override
    public void loadPackage(String packageId) {
        if (view == null) {
            return;
        }
        view.onLoading(true);
        requests.add(new HttpRequestBuilder().build(RequestBuilder.Mode.BUFFER)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(packages -> {
                    if (view == null) {
                        return;
                    }
                    view.onLoading(false);
                    // Picks the package whose id equals packageId out of the account's whole list;
                    // with no match the view only sees loading end, and the miss is logged.
                    for (Package pkg : packages) {
                        if (TextUtils.equals(pkg.getId(), packageId)) {
                            view.onPackageLoaded(pkg);
                            return;
                        }
                    }
                    Logger.log("[package] no package " + packageId);
                }, this::handleError));
    }

    @Override
    public void subscribe(Package pkg, String password, boolean subscribe, boolean confirmed, boolean otp) {
        if (view == null) {
            return;
        }
        // An unconfirmed change sends no request; for a one-time code the result carries null
        // instead of the password.
        if (!confirmed) {
            // The confirmation screen sends the change; a one-time code is typed there.
            view.onPurchaseConfirmed(new PurchaseResponse.PurchaseResult(otp ? null : password));
            return;
        }
        view.onLoading(true);
        // A confirmed change goes to the server at once; on success the view gets the same kind of
        // result, carrying the password.
        requests.add(PackageConfirmPresenterImpl.change(pkg, password, subscribe)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(subscription -> {
                    if (view != null) {
                        view.onLoading(false);
                        view.onPurchaseConfirmed(new PurchaseResponse.PurchaseResult(password));
                    }
                }, this::handleError));
    }

    @Override
    public void onDestroy() {
        requests.dispose();
        view = null;
    }
}
