/*
 * Holds the account's profiles and pushes them into UserSession in afterProcess.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.UserSession;
import tv.perception.android.model.Profile;

/**
 * The account's profiles; they replace the ones UserSession holds.
 */
public class ProfilesResponse extends ApiResponse {

    @JsonProperty("profiles")
    private ArrayList<Profile> profiles;

    @Override
    public void afterProcess() {
        super.afterProcess();
        // A missing list becomes an empty one, so UserSession never receives null and the held
        // profiles are replaced by none.
        UserSession.setProfiles(profiles != null ? profiles : new ArrayList<>());
    }

    /**
     * Unlike what UserSession receives, this may return null.
     */
    public ArrayList<Profile> getProfiles() {
        return profiles;
    }
}
