/*
 * Copies the initialize payload into the static AppConfig store and, when present, the profile
 * into UserSession. afterProcess is the only reader of these fields, since none has a getter. The
 * base class processing runs first. Then each group of settings is handed to AppConfig in one
 * setter call, and features are set last. Until afterProcess runs, nothing reaches AppConfig, so
 * code that reads AppConfig sees the earlier configuration.
 */
package tv.perception.android.net;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

import app.settings.AppConfig;
import app.settings.UserSession;
import tv.perception.android.model.ApiTitleLanguages;
import tv.perception.android.model.ContentLanguage;
import tv.perception.android.model.DefaultContentLanguage;
import tv.perception.android.model.Package;
import tv.perception.android.model.Profile;
import tv.perception.android.model.QualityLevel;
import tv.perception.android.model.StartupMessage;
import tv.perception.android.model.Terms;
import tv.perception.android.model.devices.AuthenticationType;
import types.Feature;

/**
 * The client configuration the server sends on initialize; it goes into AppConfig, and the
 * profile the session uses (if any) into UserSession.
 */
public class InitializeResponse extends ApiResponse {

    @JsonProperty("features") private ArrayList<Feature> features;
    /**
     * Primitive fields default to 0 or false when their key is absent. A missing value therefore
     * still reaches AppConfig as zero or false rather than being skipped.
     */
    @JsonProperty("pastDays") private int pastDays;
    @JsonProperty("futureDays") private int futureDays;
    /**
     * Both limits are longs in milliseconds, so values beyond the int range (about 24.8 days)
     * still fit.
     */
    @JsonProperty("maxTimeshiftMs") private long maxTimeshiftMs;
    @JsonProperty("pltvMaxAgeMs") private long pltvMaxAgeMs;
    @JsonProperty("adaptiveAllowed") private boolean adaptiveAllowed;
    @JsonProperty("pushEnabled") private boolean pushEnabled;
    @JsonProperty("navigationVisible") private boolean navigationVisible;
    @JsonProperty("channelSortEnabled") private boolean channelSortEnabled;
    @JsonProperty("profileLockEnabled") private boolean profileLockEnabled;
    @JsonProperty("profileCreationRestricted") private boolean profileCreationRestricted;
    @JsonProperty("passwordRequired") private boolean passwordRequired;
    @JsonProperty("termsPending") private boolean termsPending;
    @JsonProperty("imageBaseUrl") private String imageBaseUrl;
    /**
     * Wrapped into a new AppConfig.Settings object in afterProcess rather than set on its own.
     */
    @JsonProperty("firstDayOfWeek") private int firstDayOfWeek;
    @JsonProperty("purchaseConfirmationType") private PurchaseConfirmationType purchaseConfirmationType;
    @JsonProperty("authenticationTypes") private ArrayList<AuthenticationType> authenticationTypes;
    @JsonProperty("packages") private ArrayList<Package> packages;
    /**
     * Passed together with packages. PackagesResponse later passes AppConfig.getInitialPackageId
     * back in when it replaces the packages.
     */
    @JsonProperty("initialPackageId") private String initialPackageId;
    @JsonProperty("terms") private ArrayList<Terms> terms;
    @JsonProperty("startupMessages") private ArrayList<StartupMessage> startupMessages;
    @JsonProperty("contentLanguages") private ArrayList<ContentLanguage> contentLanguages;
    @JsonProperty("defaultContentLanguage") private DefaultContentLanguage defaultContentLanguage;
    @JsonProperty("titleLanguages") private ApiTitleLanguages titleLanguages;
    /**
     * Each network type comes as a pair, a default level and a quality level. The wifi, mobile and
     * roaming pairs go to AppConfig in one call, in that order.
     */
    @JsonProperty("wifiLevel") private ApiDefaultQualityLevel wifiLevel;
    @JsonProperty("wifiQualityLevel") private QualityLevel wifiQualityLevel;
    @JsonProperty("mobileLevel") private ApiDefaultQualityLevel mobileLevel;
    @JsonProperty("mobileQualityLevel") private QualityLevel mobileQualityLevel;
    @JsonProperty("roamingLevel") private ApiDefaultQualityLevel roamingLevel;
    @JsonProperty("roamingQualityLevel") private QualityLevel roamingQualityLevel;
    @JsonProperty("profile") private Profile profile;

    @Override
    public void afterProcess() {
        // Runs the base class processing before any AppConfig write.
        super.afterProcess();
        AppConfig.setGuideDays(pastDays, futureDays);
        AppConfig.setTimeshiftLimits(maxTimeshiftMs, pltvMaxAgeMs);
        AppConfig.setFlags(adaptiveAllowed, pushEnabled, navigationVisible, channelSortEnabled,
                profileLockEnabled, profileCreationRestricted, passwordRequired, termsPending);
        AppConfig.setImageBaseUrl(imageBaseUrl);
        AppConfig.setSettings(new AppConfig.Settings(firstDayOfWeek));
        AppConfig.setPurchaseConfirmationType(purchaseConfirmationType);
        AppConfig.setAuthenticationTypes(authenticationTypes);
        AppConfig.setPackages(packages, initialPackageId);
        AppConfig.setTerms(terms);
        AppConfig.setStartupMessages(startupMessages);
        AppConfig.setLanguages(contentLanguages, defaultContentLanguage, titleLanguages);
        AppConfig.setQualityLevels(wifiLevel, wifiQualityLevel, mobileLevel, mobileQualityLevel,
                roamingLevel, roamingQualityLevel);
        // A missing profile leaves the session's current profile as it was. Unlike
        // ProfileResponse, null is never passed to setCurrentProfile.
        if (profile != null) {
            UserSession.setCurrentProfile(profile);
        }
        // Last, since it marks the configuration as loaded.
        AppConfig.setFeatures(features);
    }
}
