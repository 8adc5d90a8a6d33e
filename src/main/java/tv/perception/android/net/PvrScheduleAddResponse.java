package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to addSchedule: the id of the new schedule.
 */
public class PvrScheduleAddResponse extends ApiResponse {

    @JsonProperty("scheduleId")
    private int scheduleId;

    public int getScheduleId() {
        return scheduleId;
    }
}
