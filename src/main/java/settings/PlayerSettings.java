package settings;

import java.util.Arrays;
import java.util.List;

import app.settings.AppSettings;

/**
 * The playback engine the app uses; ExoPlayer unless another one was chosen on the player test
 * screen (kept by AppSettings.setPlayer).
 */
public enum PlayerSettings {
    SYSTEM,
    EXO_PLAYER_2;

    public static PlayerSettings current() {
        PlayerSettings player = AppSettings.getPlayer();
        return player != null ? player : EXO_PLAYER_2;
    }

    public static PlayerSettings getPlayerType() {
        return current();
    }

    public static PlayerSettings getSelectedPlayer() {
        return current();
    }

    public static List<PlayerSettings> getPlayers() {
        return Arrays.asList(values());
    }

    public static int getPlayerIndex() {
        return current().ordinal();
    }

    public static void setPlayerIndex(int index) {
        AppSettings.setPlayer(values()[index]);
    }

    public static String serialize(PlayerSettings player) {
        return player != null ? player.name() : null;
    }

    /**
     * Null for a missing or unknown name.
     */
    public static PlayerSettings parse(String name) {
        for (PlayerSettings player : values()) {
            if (player.name().equals(name)) {
                return player;
            }
        }
        return null;
    }
}
