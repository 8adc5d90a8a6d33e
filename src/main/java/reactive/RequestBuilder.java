package reactive;

import io.reactivex.Observable;

/**
 * Base of the requests that are built into an Observable. The request runs when the Observable
 * is subscribed, on the subscriber's scheduler, and its one answer is emitted before completion.
 */
public abstract class RequestBuilder<T> {

    /**
     * How the answer is delivered. BUFFER: the whole answer is read first and emitted as one
     * item.
     */
    public enum Mode {
        BUFFER
    }

    /**
     * Runs the request and returns its answer; an Exception becomes the Observable's error.
     */
    protected abstract T execute() throws Exception;

    public Observable<T> build(Mode mode) {
        return Observable.fromCallable(this::execute);
    }
}
