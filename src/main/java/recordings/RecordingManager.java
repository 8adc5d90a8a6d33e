package recordings;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import app.settings.UserSession;
import asynctask.AsyncTask;
import tv.perception.android.App;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Answers whether a programme has a recording schedule, from the schedules UserSession holds, and
 * deletes that schedule.
 */
public class RecordingManager {

    /**
     * @return the first schedule of the programme's channel whose time span covers the programme,
     * or null.
     */
    public static PvrSchedule findSchedule(Epg epg) {
        List<PvrSchedule> schedules = UserSession.getSchedules();
        if (epg == null || schedules == null) {
            return null;
        }
        for (PvrSchedule schedule : new ArrayList<>(schedules)) {
            if (schedule.getChannelId() == epg.getChannelId()
                    && schedule.getStartTime() <= epg.getStart()
                    && schedule.getEndTime() >= epg.getEnd()) {
                return schedule;
            }
        }
        return null;
    }

    public static boolean isScheduled(Epg epg) {
        return findSchedule(epg) != null;
    }

    /**
     * Deletes the programme's schedule on the server. On success the schedule leaves UserSession
     * and an "update_pvr" local broadcast tells the recording screens. The callback gets the error
     * type; nothing happens when the programme has no schedule.
     */
    public static void deleteSchedule(Epg epg, RecordingActions.RecordingCallback callback) {
        final PvrSchedule schedule = findSchedule(epg);
        if (schedule == null) {
            return;
        }
        new AsyncTask<Void, ApiResponse>() {
            @Override
            public ApiResponse doInBackground(Void... params) {
                return ApiClient.deleteSchedule(schedule.getId());
            }

            @Override
            public void onPostExecute(ApiResponse response) {
                int code = response != null ? response.getErrorType() : -1;
                if (code == 0) {
                    List<PvrSchedule> schedules = new ArrayList<>();
                    if (UserSession.getSchedules() != null) {
                        schedules.addAll(UserSession.getSchedules());
                    }
                    schedules.remove(schedule);
                    UserSession.setSchedules(schedules);
                    LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(new Intent("update_pvr"));
                }
                if (callback != null) {
                    callback.onComplete(code);
                }
            }
        }.execute();
    }
}
