/*
 * Holds one span read from JSON, from start to end, plus whether it is restricted; once read, the
 * values are only exposed through getters.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Extra keys in the input are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Mask implements Serializable {

    @JsonProperty("start")
    private long start;

    @JsonProperty("end")
    private long end;

    /** An age-restricted span: its preview images show a lock. */
    @JsonProperty("restricted")
    private boolean restricted;

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
