package recordings;

/**
 * Callbacks of the recording actions RecordingManager runs.
 */
public class RecordingActions {

    /**
     * Told on the main thread when an action has finished, with the error type of the answer (0
     * for success).
     */
    public abstract static class RecordingCallback {
        public abstract void onComplete(int code);
    }
}
