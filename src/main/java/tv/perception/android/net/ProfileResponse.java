package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import app.settings.UserSession;
import app.ui.favorites.ChannelType;
import tv.perception.android.model.Profile;

/**
 * The answer to getProfile: the profile the session now uses, which becomes the current one; its
 * TV channels then replace the previous ones (ChannelsResponse).
 */
public class ProfileResponse extends ApiResponse {

    @JsonProperty("profile")
    private Profile profile;

    @Override
    public void afterProcess() {
        super.afterProcess();
        UserSession.setCurrentProfile(profile);
        ApiClient.getAllChannels(ChannelType.TV, 0L);
    }

    public Profile getProfile() {
        return profile;
    }
}
