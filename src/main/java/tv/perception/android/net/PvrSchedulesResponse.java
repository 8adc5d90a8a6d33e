/*
 * Holds the profile's schedules and pushes them into UserSession in afterProcess, after the base
 * class processing.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.UserSession;
import tv.perception.android.model.PvrSchedule;

/**
 * The profile's recording schedules; they replace the ones UserSession holds.
 */
public class PvrSchedulesResponse extends ApiResponse {

    @JsonProperty("schedules")
    private ArrayList<PvrSchedule> schedules;

    @Override
    public void afterProcess() {
        super.afterProcess();
        // A missing list becomes an empty one, so UserSession never gets null and the held
        // schedules are cleared.
        UserSession.setSchedules(schedules != null ? schedules : new ArrayList<>());
    }

    /**
     * Unlike the value passed to UserSession, this may return null.
     */
    public ArrayList<PvrSchedule> getSchedules() {
        return schedules;
    }
}
