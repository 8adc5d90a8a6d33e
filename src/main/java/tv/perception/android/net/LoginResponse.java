package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.settings.AccountUtils;

/**
 * The answer to a login by password, one-time code or SSO: the new session and its subscriber.
 */
public class LoginResponse extends ApiResponse {

    @JsonProperty("sessionToken")
    private String sessionToken;
    @JsonProperty("subscriberId")
    private String subscriberId;
    @JsonProperty("subscriberName")
    private String subscriberName;
    @JsonProperty("phoneNumber")
    private String phoneNumber;
    @JsonProperty("purchaseType")
    private String purchaseType;

    @Override
    public void afterProcess() {
        super.afterProcess();
        AccountUtils.setSession(sessionToken, subscriberId, subscriberName, phoneNumber);
        AccountUtils.setPurchaseType(purchaseType);
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
