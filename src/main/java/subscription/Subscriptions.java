package subscription;

import java.io.Serializable;

import tv.perception.android.model.Package;

/**
 * Subscription changes of the account.
 */
public class Subscriptions {

    /**
     * A subscription to a package, or its cancellation, that the server has taken.
     */
    public static class PackageSubscription implements Serializable {
        private final Package pkg;
        private final boolean subscribe;

        public PackageSubscription(Package pkg, boolean subscribe) {
            this.pkg = pkg;
            this.subscribe = subscribe;
        }

        public Package getPackage() {
            return pkg;
        }

        /**
         * @return true for a subscription, false for a cancellation
         */
        public boolean isSubscribe() {
            return subscribe;
        }
    }
}
