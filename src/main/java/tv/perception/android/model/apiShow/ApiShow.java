package tv.perception.android.model.apiShow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * What the guide and the store know of a show: its season and episode, ratings and spoken languages.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiShow implements Serializable {

    @JsonProperty("title")
    private String title;
    @JsonProperty("season")
    private ApiSeason season;
    @JsonProperty("episode")
    private ApiEpisode episode;
    @JsonProperty("ratings")
    private List<ApiRating> ratings;
    @JsonProperty("languages")
    private List<String> languages;

    public String getTitle() {
        return title;
    }

    public ApiSeason getSeason() {
        return season;
    }

    public ApiEpisode getEpisode() {
        return episode;
    }

    public List<ApiRating> getRatings() {
        return ratings;
    }

    public List<String> getLanguages() {
        return languages;
    }

    /**
     * True when both the season and the episode number are known.
     */
    public boolean hasSeasonEpisodes() {
        return season != null && season.getNumber() > 0 && episode != null && episode.getNumber() > 0;
    }

}
