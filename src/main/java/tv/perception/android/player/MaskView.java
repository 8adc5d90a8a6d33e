package tv.perception.android.player;

/**
 * The masks the stream can lay over the picture, which the player screen shows as an error
 * state.
 */
public final class MaskView {

    public enum Type {
        BLACKOUT,
        RESTRICTED_CONTENT
    }

    private MaskView() {
    }
}
