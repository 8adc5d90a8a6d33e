package app.settings;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.types.ProductType;
import tv.perception.android.model.ContentLanguage;
import tv.perception.android.model.DefaultContentLanguage;
import tv.perception.android.model.ApiTitleLanguages;
import tv.perception.android.model.Package;
import tv.perception.android.model.QualityLevel;
import tv.perception.android.model.StartupMessage;
import tv.perception.android.model.Terms;
import tv.perception.android.model.devices.AuthenticationType;
import tv.perception.android.net.ApiDefaultQualityLevel;
import tv.perception.android.net.PurchaseConfirmationType;
import types.Feature;

/**
 * The client configuration the server returns from ApiClient.initialize: enabled features,
 * guide and timeshift limits, packages, terms and network quality levels. It lives in memory for
 * the process; ApiClient fills it through the setters after each successful initialize, and
 * needsInitialization stays true until then or after a reload or server change is requested.
 */
public class AppConfig {

    /**
     * Account settings sent with the configuration. firstDay is 0-based (0 = Sunday).
     */
    public static class Settings {
        private final int firstDay;

        public Settings(int firstDay) {
            this.firstDay = firstDay;
        }

        public int getFirstDay() {
            return firstDay;
        }
    }

    private static final Set<Feature> features = EnumSet.noneOf(Feature.class);
    private static boolean initialized;
    private static boolean reloadRequired;
    private static boolean serverChanged;

    private static int pastDays;
    private static int futureDays;
    private static long maxTimeshiftMs;
    private static long pltvMaxAgeMs;
    private static boolean adaptiveAllowed = true;
    private static boolean pushEnabled;
    private static boolean navigationVisible = true;
    private static boolean channelSortEnabled;
    private static boolean profileLockEnabled;
    private static boolean profileCreationRestricted;
    private static boolean passwordRequired;
    private static boolean termsPending;
    private static String imageBaseUrl;
    private static Settings settings;
    private static PurchaseConfirmationType purchaseConfirmationType;
    private static List<AuthenticationType> authenticationTypes = new ArrayList<>();
    private static List<Package> packages = new ArrayList<>();
    private static List<Terms> terms = new ArrayList<>();
    private static List<StartupMessage> startupMessages;
    private static String initialPackageId;
    private static final LinkedHashMap<Integer, ContentLanguage> contentLanguages = new LinkedHashMap<>();
    private static DefaultContentLanguage defaultContentLanguage;
    private static ApiTitleLanguages titleLanguages;
    private static ApiDefaultQualityLevel wifiLevel;
    private static ApiDefaultQualityLevel level3g;
    private static ApiDefaultQualityLevel roamingLevel;
    private static QualityLevel wifiQualityLevel;
    private static QualityLevel quality3gLevel;
    private static QualityLevel roamingQualityLevel;

    // ---- filled by ApiClient.initialize ----

    /**
     * Replaces the enabled features and marks the configuration as loaded.
     */
    public static synchronized void setFeatures(Collection<Feature> enabled) {
        features.clear();
        if (enabled != null) {
            features.addAll(enabled);
        }
        initialized = true;
        serverChanged = false;
    }

    public static void setGuideDays(int past, int future) {
        pastDays = past;
        futureDays = future;
    }

    /**
     * @param timeshiftMs the longest timeshift a live channel allows
     * @param pltvMs      how far back a bookmark or programme may lie for PLTV playback
     */
    public static void setTimeshiftLimits(long timeshiftMs, long pltvMs) {
        maxTimeshiftMs = timeshiftMs;
        pltvMaxAgeMs = pltvMs;
    }

    public static void setFlags(boolean adaptive, boolean push, boolean navigation, boolean channelSort,
                                boolean profileLock, boolean profileCreationRestrictedFlag,
                                boolean passwordRequiredFlag, boolean termsPendingFlag) {
        adaptiveAllowed = adaptive;
        pushEnabled = push;
        navigationVisible = navigation;
        channelSortEnabled = channelSort;
        profileLockEnabled = profileLock;
        profileCreationRestricted = profileCreationRestrictedFlag;
        passwordRequired = passwordRequiredFlag;
        termsPending = termsPendingFlag;
    }

    public static void setImageBaseUrl(String url) {
        imageBaseUrl = url;
    }

    public static void setSettings(Settings value) {
        settings = value;
    }

    public static void setPurchaseConfirmationType(PurchaseConfirmationType type) {
        purchaseConfirmationType = type;
    }

    public static void setAuthenticationTypes(List<AuthenticationType> types) {
        authenticationTypes = types != null ? types : new ArrayList<>();
    }

    public static void setPackages(List<Package> list, String initialPackage) {
        packages = list != null ? list : new ArrayList<>();
        initialPackageId = initialPackage;
    }

    public static void setTerms(List<Terms> list) {
        terms = list != null ? list : new ArrayList<>();
    }

    public static void setStartupMessages(List<StartupMessage> messages) {
        startupMessages = messages;
    }

    public static void setLanguages(List<ContentLanguage> languages, DefaultContentLanguage defaultLanguage,
                                    ApiTitleLanguages titles) {
        contentLanguages.clear();
        if (languages != null) {
            for (ContentLanguage language : languages) {
                contentLanguages.put(language.getId(), language);
            }
        }
        defaultContentLanguage = defaultLanguage;
        titleLanguages = titles;
    }

    /**
     * The server's default quality per network type (Wi-Fi, 3G, roaming) and the level each maps to.
     */
    public static void setQualityLevels(ApiDefaultQualityLevel wifi, QualityLevel wifiQuality,
                                        ApiDefaultQualityLevel mobile, QualityLevel mobileQuality,
                                        ApiDefaultQualityLevel roaming, QualityLevel roamingQuality) {
        wifiLevel = wifi;
        wifiQualityLevel = wifiQuality;
        level3g = mobile;
        quality3gLevel = mobileQuality;
        roamingLevel = roaming;
        roamingQualityLevel = roamingQuality;
    }

    // ---- state ----

    public static boolean isReady() {
        return initialized;
    }

    /**
     * True before the first successful initialize, and again after the server was changed.
     */
    public static boolean needsInitialization() {
        return !initialized || serverChanged;
    }

    /**
     * Asks the home screen to reload its rows once, e.g. after the content languages changed.
     */
    public static void setReloadRequired(boolean required) {
        reloadRequired = required;
    }

    /**
     * Returns the reload request and clears it, so each request reloads once.
     */
    static synchronized boolean consumeReloadRequired() {
        boolean required = reloadRequired;
        reloadRequired = false;
        return required;
    }

    public static void setServerChanged(boolean changed) {
        serverChanged = changed;
    }

    // ---- features ----

    public static synchronized boolean isFeatureEnabled(Feature feature) {
        return feature != null && features.contains(feature);
    }

    public static boolean isEnabled(Feature feature) {
        return isFeatureEnabled(feature);
    }

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    public static boolean isNavigationVisible() {
        return navigationVisible;
    }

    public static boolean isAdaptiveAllowed() {
        return adaptiveAllowed;
    }

    public static boolean isChannelSortEnabled() {
        return channelSortEnabled;
    }

    public static boolean isProfileLockEnabled() {
        return profileLockEnabled;
    }

    public static boolean isProfileCreationRestricted() {
        return profileCreationRestricted;
    }

    /**
     * Creating or switching into a new profile asks for the account password.
     */
    public static boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * Deleting a profile checks the account password while profile management is protected.
     */
    public static boolean isPasswordCheckEnabled() {
        return profileLockEnabled;
    }

    public static void setProfileManagementProtected(boolean protectedFlag) {
        profileLockEnabled = protectedFlag;
    }

    public static List<AuthenticationType> getAuthenticationTypes() {
        return authenticationTypes;
    }

    public static boolean isAuthenticationTypeEnabled(AuthenticationType type) {
        return authenticationTypes.contains(type);
    }

    public static PurchaseConfirmationType getPurchaseConfirmationType() {
        return purchaseConfirmationType;
    }

    public static Settings getSettings() {
        return settings;
    }

    // ---- guide and timeshift limits ----

    public static int getPastDays() {
        return pastDays;
    }

    public static int getFutureDays() {
        return futureDays;
    }

    public static long getMaxTimeshiftMs() {
        return maxTimeshiftMs;
    }

    public static long getMaxTimeshiftDuration() {
        return maxTimeshiftMs;
    }

    /**
     * The configured timeshift in whole hours, rounded up when roundUp is set.
     */
    public static int getTimeshiftHours(boolean roundUp) {
        double hours = maxTimeshiftMs / 3600000d;
        return (int) (roundUp ? Math.ceil(hours) : Math.floor(hours));
    }

    public static long getPltvMaxAge() {
        return pltvMaxAgeMs;
    }

    public static long getPltvLimit() {
        return pltvMaxAgeMs;
    }

    public static long getMaxPltvTimespan() {
        return pltvMaxAgeMs;
    }

    public static long getMaxPltvOffset() {
        return pltvMaxAgeMs;
    }

    // ---- images ----

    /**
     * The icon of a bookmark type; the light variant is used on dark backgrounds.
     */
    public static String getBookmarkIconUrl(int typeId, boolean light) {
        if (imageBaseUrl == null) {
            return null;
        }
        return imageBaseUrl + "/bookmarks/" + typeId + (light ? "_light" : "") + ".png";
    }

    public static String getTypeImageUrl(int typeId, boolean light) {
        return getBookmarkIconUrl(typeId, light);
    }

    // ---- packages and terms ----

    @Nullable
    public static List<Package> getPackages() {
        return new ArrayList<>(packages);
    }

    public static Package getPackage(String packageId) {
        for (Package p : packages) {
            if (TextUtils.equals(p.getId(), packageId)) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    public static Package findPackage(String packageId, ProductType type) {
        Package p = getPackage(packageId);
        return p != null && p.getProductType() == type ? p : null;
    }

    /**
     * @param notSubscribed  leave out the packages the account already has
     * @param subscribedOnly keep only the packages the account already has
     */
    public static List<Package> getPackagesByProduct(ProductType type, boolean notSubscribed, boolean subscribedOnly) {
        List<Package> result = new ArrayList<>();
        for (Package p : packages) {
            if (p.getProductType() == type && !(notSubscribed && p.isActive()) && !(subscribedOnly && !p.isActive())) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * Packages of the type whose timeshift covers at least minHours.
     */
    public static List<Package> getTimeshiftPackages(ProductType type, boolean notSubscribed, int minHours, boolean subscribedOnly) {
        List<Package> result = new ArrayList<>();
        for (Package p : getPackagesByProduct(type, notSubscribed, subscribedOnly)) {
            if (p.getTimeshiftHours() >= minHours) {
                result.add(p);
            }
        }
        return result;
    }

    public static String getInitialPackageId() {
        return initialPackageId;
    }

    public static Package getInitialPackageOption() {
        return getPackage(initialPackageId);
    }

    public static String pendingPackageId() {
        return initialPackageId;
    }

    public static Package pendingPackage() {
        return getPackage(initialPackageId);
    }

    @Nullable
    public static Terms getTerms(String termsId) {
        for (Terms t : terms) {
            if (TextUtils.equals(String.valueOf(t.getId()), termsId)) {
                return t;
            }
        }
        return null;
    }

    public static boolean isTermsPending() {
        return termsPending;
    }

    public static List<StartupMessage> getStartupMessages() {
        return startupMessages;
    }

    // ---- languages ----

    /**
     * The languages content can be offered in, by language id, in the server's order.
     */
    public static LinkedHashMap<Integer, ContentLanguage> getContentLanguages() {
        return contentLanguages;
    }

    public static DefaultContentLanguage getDefaultContentLanguage() {
        return defaultContentLanguage;
    }

    public static ApiTitleLanguages getTitleLanguages() {
        return titleLanguages;
    }

    // ---- stream quality ----

    public static ApiDefaultQualityLevel getWifiLevel() {
        return wifiLevel;
    }

    public static QualityLevel getWifiQualityLevel() {
        return wifiQualityLevel;
    }

    public static ApiDefaultQualityLevel get3gLevel() {
        return level3g;
    }

    public static QualityLevel get3gQualityLevel() {
        return quality3gLevel;
    }

    public static ApiDefaultQualityLevel getRoamingLevel() {
        return roamingLevel;
    }

    public static QualityLevel getRoamingQualityLevel() {
        return roamingQualityLevel;
    }

    /**
     * The index of the highest bitrate not above the limit, or 0 when every bitrate is above it.
     * For bitrates {500, 1000, 2000} and a limit of 1500 this is 1.
     */
    public static int findBitrateIndex(long[] bitrates, long limit) {
        int index = 0;
        long best = -1;
        for (int i = 0; i < bitrates.length; i++) {
            if (bitrates[i] <= limit && bitrates[i] > best) {
                best = bitrates[i];
                index = i;
            }
        }
        return index;
    }
}
