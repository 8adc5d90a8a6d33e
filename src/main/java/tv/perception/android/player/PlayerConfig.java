package tv.perception.android.player;

/**
 * The player configuration handed to a new backend.
 */
public final class PlayerConfig {

    private PlayerConfig() {
    }

    /**
     * The display mode of the current playback as a number: 0 fullscreen, 1 minimized.
     */
    public static int getPlayerMode() {
        return PlayerController.getInstance().getPlayerMode().ordinal();
    }
}
