/*
 * Fetches the package list after a playback error, then hands the original error back to a
 * PlaybackListener. onErrorData stores the error, starts a request in BUFFER mode and subscribes
 * an observer. That observer signals loading when it subscribes. Whether the request delivers a
 * list or fails, it then replays the stored error through onPlaybackEvent.
 */
package app.player.error;

import app.model.ItemArgs;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import reactive.RequestBuilder;
import app.requests.HttpRequestBuilder;
import app.util.Logger;
import app.util.RxUtils;

import java.util.List;

public class PackageListLoader implements ErrorDataCallback {

    private final PlaybackListener callback;
    private final HttpRequestBuilder client;
    /**
     * The observer reads this field when results arrive, not when the request starts. So if a
     * second onErrorData comes before the first request finishes, both observers replay the newer
     * error.
     */
    private ItemArgs pendingError;

    public PackageListLoader(PlaybackListener callback) {
        this.callback = callback;
        this.client = new HttpRequestBuilder();
    }

    @Override
    public void onErrorData(ItemArgs args) {
        pendingError = args;
        client.build(RequestBuilder.Mode.BUFFER)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(createPackagesSubscriber(callback));
    }

    private Observer<List<tv.perception.android.model.Package>> createPackagesSubscriber(PlaybackListener callback) {
        return new Observer<List<tv.perception.android.model.Package>>() {

            @Override
            public void onError(Throwable e) {
                Logger.error("[error] onNext packages:2131362817");
                if (callback != null && pendingError != null) {
                    callback.onPlaybackEvent(pendingError.getId(), pendingError.getName(), pendingError.getExtras());
                }
            }

            // Runs as each request is subscribed, so the listener is told about loading before any
            // result or error arrives.
            @Override
            public void onSubscribe(Disposable d) {
                PlaybackListener listener = callback;

                if (listener != null) {
                    listener.onLoadingChanged();
                }
            }

            @Override
            public void onNext(List<tv.perception.android.model.Package> packages) {
                // The received list is not used; its arrival only triggers the replay. onError
                // also replays, so a failed request still delivers the error.
                if (callback != null && pendingError != null) {
                    callback.onPlaybackEvent(pendingError.getId(), pendingError.getName(), pendingError.getExtras());
                }
            }

            // Nothing happens on completion, because the replay is already done in onNext or
            // onError.
            @Override
            public void onComplete() {
            }
        };
    }
}
