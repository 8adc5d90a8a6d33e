/*
 * Rx helpers: a transformer that subscribes upstream on the IO scheduler and delivers on the
 * Android main thread, plus a dispose that accepts null.
 */
package app.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
    public static <T> ObservableTransformer<T, T> ioToMainTransformer()
    {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream)
            {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

        /**
         * Null or already disposed handles are left alone, so repeated calls do no harm.
         */
        public static void unsubscribeIfActive(Disposable disposable) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
}
