package app.settings;

import java.util.HashMap;
import java.util.Map;

import tv.perception.android.model.Content;
import tv.perception.android.model.PvrRecording;
import types.ContentType;

/**
 * Where playback stopped: per VOD title and recording the position in milliseconds (from
 * ApiClient.listPlaybackPositions and the content answers), per TV channel the time the viewer
 * was watching when leaving it (0 for live), and the last channel watched, which is kept in the
 * preferences so "watch TV" resumes it.
 */
public class PlaybackPositions {

    private static final String K_CURRENT_CHANNEL = "current_channel_id";

    private static final Map<Long, Long> vodPositions = new HashMap<>();
    private static final Map<Long, Long> recordingPositions = new HashMap<>();
    private static final Map<Integer, Long> channelPositions = new HashMap<>();

    /**
     * Keeps the content's last played position; completed content starts from the beginning.
     */
    public static synchronized void storePosition(Content content, boolean completed) {
        Map<Long, Long> positions = content instanceof PvrRecording ? recordingPositions : vodPositions;
        if (completed) {
            positions.remove((long) content.getId());
        } else {
            positions.put((long) content.getId(), content.getLastPlayedPosition());
        }
    }

    public static synchronized long getPosition(Content content) {
        Map<Long, Long> positions = content instanceof PvrRecording ? recordingPositions : vodPositions;
        Long position = positions.get((long) content.getId());
        return position != null ? position : 0L;
    }

    public static long getRecordingPosition(PvrRecording recording) {
        return getPosition(recording);
    }

    /**
     * Watched to the end: the next playback starts from the beginning.
     */
    public static synchronized void markComplete(ContentType type, long id) {
        if (type == ContentType.PVR) {
            recordingPositions.remove(id);
        } else if (type == ContentType.VOD) {
            vodPositions.remove(id);
        } else {
            channelPositions.remove((int) id);
        }
    }

    /**
     * The time the viewer was watching on the channel, or 0 for live.
     */
    public static synchronized long getPosition(int channelId) {
        Long position = channelPositions.get(channelId);
        return position != null ? position : 0L;
    }

    public static long getChannelPosition(int channelId) {
        return getPosition(channelId);
    }

    /**
     * Remembers the channel and the time watched on it (0 for live) as the last one watched.
     */
    public static synchronized void storeChannelPosition(int channelId, long time) {
        channelPositions.put(channelId, time);
        AppSettings.getDefaultPreferences().edit().putInt(K_CURRENT_CHANNEL, channelId).apply();
    }

    /**
     * The last channel watched, or -1.
     */
    public static int getCurrentChannelId() {
        return AppSettings.getDefaultPreferences().getInt(K_CURRENT_CHANNEL, -1);
    }
}
