package tv.perception.android.player;

import app.util.Logger;

/**
 * Counts how often content played to its end, for the end screen.
 */
public final class EndScreenTracker {

    private static int completedCount;

    private EndScreenTracker() {
    }

    public static void onPlaybackCompleted() {
        completedCount++;
        Logger.log("[EndScreen] playback completed, count:" + completedCount);
    }
}
