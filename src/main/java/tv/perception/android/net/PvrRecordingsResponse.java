/*
 * Holds recordings deserialised by Jackson, with no post-processing. Callers read them through the
 * getter.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import tv.perception.android.model.PvrRecording;

/**
 * The asked recordings.
 */
public class PvrRecordingsResponse extends ApiResponse {

    @JsonProperty("recordings")
    private ArrayList<PvrRecording> recordings;

    /**
     * May return null when the key is absent. No empty-list default is applied here.
     */
    public ArrayList<PvrRecording> getRecordings() {
        return recordings;
    }
}
