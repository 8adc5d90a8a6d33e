package testing.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import app.selectprofile.ProfileRepository;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.ChannelSync;
import app.settings.UserSession;
import app.ui.favorites.ChannelType;
import tv.perception.android.net.ApiClient;
import tv.perception.android.restrictions.RestrictedService;
import types.Feature;

/** The rules app.settings carries, filled from the stand-in's answers as the app fills them. */
public class SettingsRulesTest extends RulesTest {

    @Test
    public void featuresAreWhatTheLastConfigurationEnabled() {
        assertEquals(0, ApiClient.initialize(false, false, false).getErrorType());
        assertTrue(AppConfig.isFeatureEnabled(Feature.VOD) && AccountUtils.isAvailable());
        assertFalse(AppConfig.isFeatureEnabled(Feature.DEBUG_FEATURES) || AppConfig.isFeatureEnabled(null));

        ArrayNode features = (ArrayNode) backend.getState().get("config").get("features");
        ArrayNode all = features.deepCopy();
        features.removeAll().add("TV").add("EPG");
        ApiClient.initialize(false, false, false);
        assertTrue(AppConfig.isFeatureEnabled(Feature.TV));
        assertFalse(AppConfig.isFeatureEnabled(Feature.VOD) || AccountUtils.isAvailable());
        features.removeAll().addAll(all);
        ApiClient.initialize(false, false, false);
    }

    @Test
    public void passwordsTheLocalChecksCompareWith() {
        login(3);
        assertEquals("demo1234", UserSession.getAccountPassword());
        assertEquals("4321", UserSession.getProfilePassword());
        assertTrue(UserSession.isRestrictedMode());
        RestrictedService.unlock("1234");
        assertTrue(UserSession.isRestrictedMode());
        RestrictedService.unlock("4321");
        assertFalse(UserSession.isRestrictedMode());

        new ProfileRepository().getProfile2(1);
        assertFalse(RestrictedService.isUnlocked());
        assertNull(UserSession.getProfilePassword());
        AccountUtils.clearSession();
        assertNull(UserSession.getAccountPassword());
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void favouritesAndOrderAreTheProfilesAndNextSkipsAndWraps() {
        login(1);
        ChannelRepository.setFavorite(2, true);
        assertTrue(waitFor(() -> backend.getState().get("profiles").get(0).path("favoriteChannels").path("TV").toString().equals("[2]")));
        ApiClient.setChannelsOrder(ChannelType.TV, Arrays.asList(3, 1, 2));
        ApiClient.setSkippedChannels(ChannelType.TV, Arrays.asList(1, 12));
        ApiClient.getAllChannels(ChannelType.TV, 0);
        assertEquals(Arrays.asList(3, 1, 2, 4), ChannelRepository.getAllChannelIds().subList(0, 4));
        assertEquals(Collections.singletonList(2), ChannelRepository.getFavoriteIds());

        assertEquals(2, ChannelRepository.getNextChannelId(3));
        assertEquals(3, ChannelRepository.getPreviousChannelId(2));
        assertEquals(11, ChannelRepository.getPreviousChannelId(3));
        assertEquals(3, ChannelRepository.getNextChannelId(11));

        AccountUtils.clearSession();
        ChannelRepository.setFavorite(5, true);
        assertEquals(Arrays.asList(2, 5), ChannelSync.getTvChannels());
    }
}
