/*
 * Holds the text, description and URL of a subscribe button read from JSON; Jackson sets the
 * private fields by their property names and ignores unknown properties, and the getters only read
 * them.
 */
package tv.perception.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscribeButton implements Serializable {

    @JsonProperty("buttonText")
    private String buttonText;
    @JsonProperty("description")
    private String description;
    @JsonProperty("url")
    private String url;

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

}
