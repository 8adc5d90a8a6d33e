package events;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import reactive.RequestBuilder;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.reporting.persistence.EventStore;

/**
 * Sends the events an EventStore holds to the server in one request; the sent events leave the
 * store only when the server accepted them, so a failed upload is tried again by the next job.
 */
public class EventSender extends RequestBuilder<ApiResponse> {

    private EventStore store;

    /**
     * @return the upload as an Observable: it runs when subscribed and emits the server's answer
     * (an empty success when nothing was stored).
     */
    public Observable<ApiResponse> sendEvents(EventStore store, RequestBuilder.Mode mode) {
        this.store = store;
        return build(mode);
    }

    @Override
    protected ApiResponse execute() {
        List<Map<String, Object>> events = store.getEvents();
        if (events.isEmpty()) {
            return new ApiResponse();
        }
        ApiResponse response = ApiClient.sendEvents(events);
        if (response.getErrorType() == 0) {
            store.remove(events.size());
        }
        return response;
    }
}
