/*
 * Holds an id and a description read from JSON; unknown properties are ignored, and the id stays 0
 * when the JSON leaves it out.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Terms implements Serializable {

    @JsonProperty("id")
    private int id;
    @JsonProperty("description")
    private String description;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

}
