/*
 * Holds the receiver's status message as Jackson parses it. status and contentType are matched by
 * constant name, the other fields take plain values, and unlisted keys are ignored. Only Jackson
 * sets the fields, so a missing key leaves null or 0.
 */
package tv.perception.android.chromecast.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import tv.perception.android.chromecast.enums.ChromecastContentType;
import tv.perception.android.chromecast.enums.ChromecastStatus;

import java.io.Serializable;

/**
 * The state the cast receiver reports: what it plays, how, at what volume, and its error if any.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReceiverModel implements Serializable {

    @JsonProperty("status")
    private ChromecastStatus status;
    @JsonProperty("contentType")
    private ChromecastContentType contentType;
    @JsonProperty("volume")
    private int volume;
    /**
     * Has no fixed type; Jackson fills it with whatever JSON value arrives, such as a map, a list,
     * a string or a number.
     */
    @JsonProperty("pauseInfo")
    private Object pauseInfo;
    @JsonProperty("errorCode")
    private int errorCode;
    @JsonProperty("errorMessage")
    private String errorMessage;

    public ChromecastStatus getStatus() {
        return status;
    }

    public ChromecastContentType getContentType() {
        return contentType;
    }

    public int getVolume() {
        return volume;
    }

    public Object getPauseInfo() {
        return pauseInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
