package recording;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import app.settings.UserSession;
import tv.perception.android.model.PvrSchedule;

/**
 * Whether a channel is being recorded right now: by a schedule UserSession holds, or by a
 * recording started from the player (RecordDialog), which runs until its end time.
 */
public final class RecordingState {

    /** channel id -> end time in ms of a recording started now. */
    private static final SparseArray<Long> startedNow = new SparseArray<>();

    private RecordingState() {
    }

    public static synchronized void setRecording(int channelId, long endTime) {
        startedNow.put(channelId, endTime);
    }

    public static synchronized boolean isRecording(int channelId) {
        Long end = startedNow.get(channelId);
        if (end != null && end > System.currentTimeMillis()) {
            return true;
        }
        List<PvrSchedule> schedules = UserSession.getSchedules();
        if (schedules != null) {
            for (PvrSchedule schedule : new ArrayList<>(schedules)) {
                if (schedule.getChannelId() == channelId && schedule.isRecordingNow()) {
                    return true;
                }
            }
        }
        return false;
    }
}
