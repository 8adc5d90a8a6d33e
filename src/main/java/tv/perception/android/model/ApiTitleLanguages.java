/*
 * Holds three long values read from the JSON keys epgLocal, epgForeign and vod, one for each kind
 * of content, and returns them unchanged through getters.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * How long the profile prefers original titles, per kind of content.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiTitleLanguages implements Serializable {

    /**
     * A key the server leaves out keeps its value at 0; unknown keys are skipped.
     */
    @JsonProperty("epgLocal")
    private long epgLocal;
    @JsonProperty("epgForeign")
    private long epgForeign;
    @JsonProperty("vod")
    private long vod;

    public long getEpgLocal() {
        return epgLocal;
    }

    public long getEpgForeign() {
        return epgForeign;
    }

    public long getVod() {
        return vod;
    }

}
