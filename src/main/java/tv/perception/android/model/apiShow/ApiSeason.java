package tv.perception.android.model.apiShow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSeason implements Serializable {

    @JsonProperty("number")
    private int number;
    @JsonProperty("title")
    private String title;

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    /** The season key of episodes that belong to no season. */
    public static final int SEASON_EMPTY = -1;

    /**
     * The season's number as text, or its title when it has no number.
     */
    public String getNumberOrTitle() {
        return number > 0 ? String.valueOf(number) : title;
    }

}
