package app.util;

import reactive.Disposable;
import reactive.Observable;

import rxandroid.AndroidSchedulers;
import schedulers.IoSchedulers;

public class RxUtils {
    /**
     * Use with compose: the upstream subscribes on the IO scheduler and delivers results on the
     * Android main thread.
     */
    public static <T> Observable.ObservableTransformer<T, T> ioToMainTransformer()
    {
        return new Observable.ObservableTransformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream)
            {
                return upstream.subscribeOn(IoSchedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

        /**
         * Accepts null and already disposed values, so it can be called repeatedly.
         */
        public static void unsubscribeIfActive(Disposable disposable) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
}
