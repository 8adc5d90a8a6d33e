package listeners;

/**
 * Actions a details table (DetailsBuilder) asks of its screen.
 */
public interface ActionListener {

    interface Callback {
        /**
         * Covers the screen while an action runs, or uncovers it.
         */
        void showOverlay(boolean show);

        void showMessage(String message);
    }
}
