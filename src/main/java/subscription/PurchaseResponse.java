package subscription;

import java.io.Serializable;

/**
 * The outcome of the first step of a package subscription.
 */
public class PurchaseResponse {

    /**
     * The subscriber's confirmation (purchase PIN or password; null when a one-time code confirms
     * it), which the confirmation screen sends with the subscription.
     */
    public static class PurchaseResult implements Serializable {
        private final String value;

        public PurchaseResult(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
