package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to startOtpLogin: the code was sent, and whether the number belongs to a subscriber.
 */
public class StartOtpLoginResponse extends ApiResponse {

    @JsonProperty("existingSubscriber")
    private Boolean existingSubscriber;

    public Boolean getExistingSubscriber() {
        return existingSubscriber;
    }
}
