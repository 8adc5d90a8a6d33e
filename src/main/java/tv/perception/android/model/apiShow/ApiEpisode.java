/*
 * Holds an episode's number and title read from JSON; a missing number stays 0, which
 * ApiShow.hasSeasonEpisodes treats as unknown because it requires a number above 0.
 */
package tv.perception.android.model.apiShow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiEpisode implements Serializable {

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

}
