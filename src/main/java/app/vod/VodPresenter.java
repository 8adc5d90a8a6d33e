/*
 * Turns VOD screen actions into VodRepository requests and reports the results to a VodView. Each
 * request gets its own DisposableObserver. Every callback checks view for null, because onDestroy
 * clears both view and vodService. Most failures go to handleError, which turns off the loading
 * indicator, passes API errors to the view and logs. The subscription field keeps only the most
 * recently stored request, so onDestroy disposes just that one. Loading a VOD compares each
 * pricing option's package state with the locally known packages. On a mismatch it reloads
 * packages once and retries before playing.
 */
package app.vod;

import android.text.TextUtils;
import android.util.Log;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import reactive.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.requests.HttpRequestBuilder;

import app.repository.VodRepository;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.util.Logger;
import app.util.RxUtils;

import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Content;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;

import io.reactivex.schedulers.Schedulers;

import types.Feature;
import app.types.ProductType;

public class VodPresenter implements VodListener {

    /**
     * Set to null by onDestroy. Observers that finish later then skip all view calls.
     */
    private VodView view;
    // repository
    private VodRepository vodService;
    // subscription
    private Disposable subscription;

    public VodPresenter(VodView view) {
        this.view = view;
        vodService = new VodRepository();
    }

    /**
     * Only an ApiException is forwarded to view.onError. Any other throwable just stops the
     * loading indicator and is logged. A null ex is tolerated: it is neither forwarded nor logged.
     */
    private void handleError(Throwable ex) {
        if (view != null) {
            view.onLoading(false);
            if (ex instanceof ApiException) {
                ApiException apiException = (ApiException) ex;
                view.onError(apiException);
            }
        }
        if (ex != null) {
            Logger.error(Log.getStackTraceString(ex));
        }
    }

    /**
     * The categories request is subscribed without being stored in subscription, so onDestroy does
     * not dispose it.
     */
    private DisposableObserver<List<ApiContentCategory>> categoriesCallback() {
        return new DisposableObserver<List<ApiContentCategory>>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(List<ApiContentCategory> categories) {
                if (view != null) {
                    view.onCategoriesLoaded(categories);
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger.log("[vod] onError e:" + ex.getMessage() + " -> " + ex);
                handleError(ex);
            }
        };
    }

    private DisposableObserver<ApiResponse> watchedCallback(final VodContent content, final boolean watched) {
        return new DisposableObserver<ApiResponse>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(ApiResponse response) {
                // The local model is marked only after the server has answered, so a failed
                // request leaves the watched state unchanged.
                content.setWatched(watched);
                if (view != null) {
                    view.onWatchedUpdated();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors here are only logged. They do not go through handleError, so neither the
                // loading state nor the view's error display is touched.
                Logger.log("[vod] onError e:" + throwable.getMessage() + " -> " + throwable);
            }
        };
    }

    private DisposableObserver<Boolean> favoriteCallback() {
        return new DisposableObserver<Boolean>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Boolean isFavoriteResponse) {
                if (view != null) {
                    view.onFavoriteLoaded(isFavoriteResponse);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.log("[vod] onError e:" + throwable.getMessage() + " -> " + throwable);
                handleError(throwable);
            }
        };
    }

    private DisposableObserver<VodRepository.VodData> pricingCallback() {
        return new DisposableObserver<VodRepository.VodData>() {
            @Override
            public void onComplete() {
                // Loading is turned off on completion, not in onNext, so it stays on until the
                // purchase stream ends.
                if (view != null) {
                    view.onLoading(false);
                }
            }

            @Override
            public void onNext(VodRepository.VodData vodData) {
                if (view != null) {
                    view.onPricingLoaded(vodData.getContent(), vodData.getPricingOption(), vodData.getUrl(),
                            vodData.getPurchaseType());
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger.log("[vod] onError e:" + ex.getMessage() + " -> " + ex);
                handleError(ex);
            }
        };
    }

    private DisposableObserver<Integer> progressCallback() {
        return new DisposableObserver<Integer>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Integer progress) {
                if (view != null) {
                    view.onCountLoaded(progress);
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger.log("[vod] onError e:" + ex.getMessage() + " -> " + ex);
                handleError(ex);
            }
        };
    }

    /**
     * Drives a VOD load. onStart disables the buttons and shows loading. onNext decides whether to
     * play or to reload packages and retry. onComplete undoes onStart unless a retry is pending.
     */
    private DisposableObserver<VodContent> vodCallback() {
        return new DisposableObserver<VodContent>() {
            // Set while packages are reloaded, so this load's onComplete leaves the loading
            // indicator on until the retried load finishes.
            private boolean pendingPackages;

            @Override
            public void onComplete() {
                if (view != null && !pendingPackages) {
                    view.onLoading(false);
                    view.setButtonsEnabled(true);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (view != null) {
                    view.setButtonsEnabled(false);
                    view.onLoading(true);
                }
            }

            @Override
            public void onNext(final VodContent content) {
                if (view != null) {
                    // check if user is allowed to watch
                    final List<VodPricingOption> pricingOptions = content.getPricingOptions();
                    boolean missingSubscriptions = false;
                    if (pricingOptions != null && !pricingOptions.isEmpty()) {
                        // The loop walks over a copy of the list.
                        List<VodPricingOption> pricingOptions2 = new ArrayList<>(pricingOptions);
                        for (VodPricingOption pricing : pricingOptions2) {
                            String packageId = pricing.getPackageId();
                            // A missing active flag from the server counts as the user not being
                            // in the package.
                            boolean isUserIn = pricing.isPackageActive() != null ? pricing.isPackageActive() : false;
                            // Options without a package id have no effect on the result.
                            if (TextUtils.isEmpty(packageId)) {
                                continue;
                            }
                            // get user subscription
                            tv.perception.android.model.Package pkg = AppConfig.findPackage(packageId, ProductType.SVOD);
                            // When the package is unknown locally, that counts as missing if login
                            // is turned off or the user is logged in. Only a guest on a
                            // login-enabled setup is skipped.
                            if (pkg == null) {
                                if (!AppConfig.isFeatureEnabled(Feature.LOGIN) || AccountUtils.isLoggedIn()) {
                                    // content requires a specific package, but user hasn't one
                                    missingSubscriptions = true;
                                    break;
                                } else {
                                    // user isn't logged in and can't have any packages -> skip
                                    continue;
                                }
                            }
                            boolean isUserActive = pkg.isActive();
                            // Any disagreement counts as a mismatch. For example, the option says
                            // the user is in but the local package is inactive, or the other way
                            // round. The first mismatch stops the loop.
                            missingSubscriptions = (isUserActive != isUserIn);
                            if (missingSubscriptions) {
                                break;
                            }
                        }
                    }
                    // track loading
                    pendingPackages = false;
                    // After a mismatch, the first load reloads packages. A load where
                    // content.isRetry() is already true plays anyway, so there is at most one
                    // extra round trip.
                    if (missingSubscriptions) {
                        // if first call, attempt to reload packages
                        if (!content.isRetry()) {
                            // Set before the request starts, so this observer's onComplete, which
                            // follows onNext, keeps loading shown and the buttons disabled.
                            pendingPackages = true;
                            // The package list itself is ignored in onNext. Only completion of the
                            // request triggers the retry.
                            new HttpRequestBuilder()
                                    .build(RequestBuilder.Mode.BUFFER)
                                    .compose(RxUtils.ioToMainTransformer())
                                    .subscribe(new DisposableObserver<List<tv.perception.android.model.Package>>() {
                                        @Override
                                        public void onComplete() {
                                            // Starts a new load of the same id with isRetry true.
                                            // Its own vodCallback shows loading again and
                                            // re-enables the buttons when it completes.
                                            loadVod(content.getId(), true);
                                        }

                                        @Override
                                        public void onNext(List<tv.perception.android.model.Package> result) {

                                        }

                                        @Override
                                        public void onError(Throwable ex) {
                                            handleError(ex);
                                        }
                                    });
                        } else {
                            // retry and still no packages
                            view.onPlay(content);
                        }
                    } else {
                        // Either no pricing option needs a package, or every package matches, so
                        // playback starts straight away.
                        view.onPlay(content);
                    }
                }
            }

            @Override
            public void onError(Throwable ex) {
                Logger.log("[vod] onError e:" + ex.getMessage() + " -> " + ex);
                handleError(ex);
            }
        };
    }

    @Override
    public void onPageSelected(int position) {
        // The page position is passed through as the id for a first, non-retry load.
        loadVod(position, false);
    }

    @Override
    public void onPurchase(VodContent vod, VodPricingOption option, String preferredProvider, boolean watch) {
        // vodService is null after onDestroy, so actions that arrive after teardown do nothing.
        if (vodService != null) {
            // Each stored request replaces the previous subscription reference without disposing
            // the older request.
            subscription = vodService.purchase(vod, option, preferredProvider, watch, RequestBuilder.Mode.BUFFER)
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribeWith(pricingCallback());
        }
    }

    @Override
    public void onContentClick(Content content) {
        // Content that is not VOD is ignored.
        if (!(content instanceof VodContent)) {
            return;
        }
        VodContent vodItem = (VodContent) content;
        List<ApiContentCategory> categories = vodItem.getDescriptionContentCategories();
        // Categories are requested only when the item has description categories.
        if (categories != null && vodService != null) {
            vodService.loadCategories(categories, vodItem.getId(), content.isRestricted())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(categoriesCallback());
        }
    }

    @Override
    public void onFavoriteChanged(int id, boolean isFavorite) {
        if (vodService != null) {
            subscription = vodService.setFavorite(id, isFavorite, RequestBuilder.Mode.BUFFER)
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribeWith(favoriteCallback());
        }
    }

    @Override
    public void onProgress(int id, int secondsElapsed) {
        if (vodService != null) {
            subscription = vodService.setProgress(id, secondsElapsed, RequestBuilder.Mode.BUFFER)
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribeWith(progressCallback());
        }
    }

    @Override
    public void onWatchAction(VodContent content, int flags) {
        boolean watched;
        // Flags 1 and 2 toggle the favorite (watch later in My Content); any other value sets the watched state on the
        // server, true only for 4, so 3 marks it unwatched.
        if (flags == 2 || flags == 1) {
            // The favorite is toggled on the content object here, with no repository call from
            // this presenter.
            content.setFavoriteAndNotify(!content.isFavorite());
        } else {
            if (vodService != null) {
                // Worked values: flags 4 gives true, and 3 (or any value other than 1, 2 and 4)
                // gives false.
                watched = (flags == 4);
                subscription = vodService.setWatched(content.getId(), watched, RequestBuilder.Mode.BUFFER)
                        .compose(RxUtils.ioToMainTransformer())
                        .subscribeWith(watchedCallback(content, watched));
            }
        }
    }

    /**
     * Public so that the package-reload path in vodCallback can call it again with isRetry true.
     */
    public void loadVod(int episodeId, boolean isRetry) {
        if (vodService != null) {
            subscription = vodService.loadVod(episodeId, isRetry, RequestBuilder.Mode.BUFFER)
                    .compose(RxUtils.ioToMainTransformer())
                    .subscribeWith(vodCallback());
        }
    }

    @Override
    public void onDestroy() {
        // dispose subscription
        RxUtils.unsubscribeIfActive(subscription);
        // free references
        view = null;
        // Together with the null checks in each action, this makes later calls do nothing instead
        // of starting new requests.
        vodService = null;
    }
}
