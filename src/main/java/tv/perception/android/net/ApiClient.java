package tv.perception.android.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.settings.AccountUtils;
import app.settings.AppSettings;
import app.types.ProfileContentType;
import app.ui.favorites.ChannelType;
import app.util.Logger;
import asynctask.Result2;
import asynctask.ResultCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import tv.perception.android.App;
import tv.perception.android.model.EpgPosition;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.net.request.ContentRequest;
import types.ContentType;

/**
 * The client of the TV platform's server. Every call posts its arguments as a JSON object to
 * {server}/{call name} with the session token in the X-Session-Token header, and reads the JSON
 * answer into the response class of the call. The server is the custom address chosen in the
 * server dialog (AppSettings.getCustomUrl), else App.getServerUrl(). Calls block, so callers run
 * them in background tasks; only calls that take a callback return at once.
 */
public class ApiClient {

    /**
     * The error type of an answer that never came: no connection, a timeout, or no JSON.
     */
    private static final int ERROR_CONNECTION = -1010;

    private static final String SESSION_HEADER = "X-Session-Token";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient();
    private static final ObjectMapper reader = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
    // Arguments that are models are written from their fields, so helper getters stay out.
    private static final ObjectMapper writer = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * The server address without a trailing slash.
     */
    private static String getServerUrl() {
        String url = AppSettings.getCustomUrl();
        if (url == null) {
            url = App.getServerUrl();
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Posts one call and reads its answer. args are name, value pairs. A successful answer gets
     * afterProcess; a failed connection gives an answer of type ERROR_CONNECTION.
     */
    private static <T extends ApiResponse> T call(String name, Class<T> type, Object... args) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            body.put((String) args[i], args[i + 1]);
        }
        T response;
        try {
            Request.Builder request = new Request.Builder()
                    .url(getServerUrl() + "/" + name)
                    .post(RequestBody.create(writer.writeValueAsBytes(body), JSON));
            String session = AccountUtils.sessionToken();
            if (session != null) {
                request.header(SESSION_HEADER, session);
            }
            try (Response http = client.newCall(request.build()).execute()) {
                ResponseBody content = http.body();
                String text = content != null ? content.string() : "";
                if (!text.startsWith("{")) {
                    throw new IOException("HTTP " + http.code());
                }
                response = reader.readValue(text, type);
            }
        } catch (IOException e) {
            Logger.log("[API] " + name + " failed: " + e);
            response = newResponse(type);
            response.setError(ERROR_CONNECTION, e.getMessage());
            // A cancelled call needs no error shown.
            response.setSkipErrorHandling(e instanceof InterruptedIOException && Thread.currentThread().isInterrupted());
            return response;
        }
        if (response.getErrorType() == 0) {
            response.afterProcess();
        } else if (response.getErrorType() == 26 || response.getErrorType() == 36) {
            // MessageDialog shows no dialog for these two: the screen in front does, from a broadcast.
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(new Intent(response.getErrorType() == 26
                    ? "tv.perception.android.ACTION_USER_SESSION_EXPIRED" : "tv.perception.android.ACTION_USER_MUST_SELECT_PROFILE"));
        }
        return response;
    }

    private static <T extends ApiResponse> T newResponse(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a call in the background and reports onLoading(true), the result and onLoading(false)
     * to the callback on the main thread.
     */
    private static <T extends ApiResponse> void callAsync(ResultCallback<T> callback, String name, Class<T> type, Object... args) {
        Handler main = new Handler(Looper.getMainLooper());
        callback.onLoading(true);
        client.dispatcher().executorService().execute(() -> {
            T response = call(name, type, args);
            main.post(() -> {
                if (response.getErrorType() == 0) {
                    callback.onSuccess(new Result2.Success<>(response));
                } else {
                    callback.onError(new Result2.Error<>(response));
                }
                callback.onLoading(false);
            });
        });
    }

    private static List<Map<String, Object>> toMaps(List<EpgPosition> positions) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (EpgPosition position : positions) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("channelIds", position.getChannelIds());
            map.put("start", position.getStart());
            map.put("end", position.getEnd());
            list.add(map);
        }
        return list;
    }

    // ---- login and start ----

    public static LoginResponse login(String username, String password) {
        return call("login", LoginResponse.class, "username", username, "password", password);
    }

    public static LoginResponse loginOtp(String otp) {
        return call("loginOtp", LoginResponse.class, "otp", otp);
    }

    public static LoginResponse loginSso(String oauthCode, String redirectUrl) {
        return call("loginSso", LoginResponse.class, "code", oauthCode, "redirectUrl", redirectUrl);
    }

    public static StartOtpLoginResponse startOtpLogin(String phoneNumber) {
        return call("startOtpLogin", StartOtpLoginResponse.class, "phoneNumber", phoneNumber);
    }

    /**
     * Ends the given session; when it succeeds the stored account is forgotten.
     */
    public static ApiResponse logout(String sessionToken) {
        ApiResponse response = call("logout", ApiResponse.class, "sessionToken", sessionToken);
        if (response.getErrorType() == 0) {
            AccountUtils.clearSession();
        }
        return response;
    }

    /**
     * Loads the client configuration into AppConfig.
     *
     * @param useSession   send the session, so the configuration is the account's
     * @param withProfile  include the profile the session uses
     * @param withMessages include the startup messages
     */
    public static InitializeResponse initialize(boolean useSession, boolean withProfile, boolean withMessages) {
        return call("initialize", InitializeResponse.class, "useSession", useSession,
                "withProfile", withProfile, "withMessages", withMessages);
    }

    // ---- channels and EPG ----

    /**
     * Loads the TV or radio channels of the profile into their store.
     */
    public static ChannelsResponse getAllChannels(ChannelType type, long lastUpdate) {
        return call("getAllChannels", ChannelsResponse.class, "channelType", type, "lastUpdate", lastUpdate);
    }

    /**
     * The channel settings below replace the whole list; null resets it to the default.
     */
    public static ApiResponse setFavoriteChannels(ChannelType type, List<Integer> channelIds) {
        return call("setFavoriteChannels", ApiResponse.class, "channelType", type, "channelIds", channelIds);
    }

    public static ApiResponse setLockedChannels(ChannelType type, List<Integer> channelIds) {
        return call("setLockedChannels", ApiResponse.class, "channelType", type, "channelIds", channelIds);
    }

    public static ApiResponse setSkippedChannels(ChannelType type, List<Integer> channelIds) {
        return call("setSkippedChannels", ApiResponse.class, "channelType", type, "channelIds", channelIds);
    }

    public static ApiResponse setChannelsOrder(ChannelType type, List<Integer> channelIds) {
        return call("setChannelsOrder", ApiResponse.class, "channelType", type, "channelIds", channelIds);
    }

    /**
     * The programmes of the positions' channels between their start and end.
     *
     * @param details 0 for the guide, otherwise the programmes come with their full details
     */
    public static EpgResponse getEpg(List<EpgPosition> positions, int details) {
        return call("getEpg", EpgResponse.class, "positions", toMaps(positions), "details", details);
    }

    public static EpgResponse getEpg(EpgPosition position, int details) {
        List<EpgPosition> positions = new ArrayList<>();
        positions.add(position);
        return getEpg(positions, details);
    }

    public static void getBookmarkGraphics(List<Integer> typeIds, ResultCallback<GraphicsResponse> callback) {
        callAsync(callback, "getBookmarkGraphics", GraphicsResponse.class, "typeIds", typeIds);
    }

    /**
     * The stream of a channel (live, or from the timestamp for timeshift), a title or a recording.
     */
    public static StreamPlayResponse getStreamPlay(ContentType type, int contentId, long timestamp) {
        return call("getStreamPlay", StreamPlayResponse.class, "contentType", type, "contentId", contentId,
                "timestamp", timestamp);
    }

    // ---- content categories and VOD ----

    public static CategoriesResponse getCategories(boolean useContentRestriction) {
        return call("getCategories", CategoriesResponse.class, "useContentRestriction", useContentRestriction);
    }

    public static ContentCategoryResponse getCategory(List<Integer> categoryIds, boolean useContentRestriction) {
        return getCategory(categoryIds, null, null, useContentRestriction);
    }

    public static ContentCategoryResponse getCategory(int categoryId, Integer from, Integer to, boolean useContentRestriction) {
        List<Integer> ids = new ArrayList<>();
        ids.add(categoryId);
        return getCategory(ids, from, to, useContentRestriction);
    }

    /**
     * @param from index of the first content, or null for the first
     * @param to   index after the last content, or null for all
     */
    public static ContentCategoryResponse getCategory(List<Integer> categoryIds, Integer from, Integer to, boolean useContentRestriction) {
        return call("getCategory", ContentCategoryResponse.class, "categoryIds", categoryIds, "from", from,
                "to", to, "useContentRestriction", useContentRestriction);
    }

    /**
     * The categories' contents related to one content, e.g. a programme.
     */
    public static ContentCategoryResponse getCategory(List<Integer> categoryIds, ContentRequest request, boolean useContentRestriction) {
        return call("getCategory", ContentCategoryResponse.class, "categoryIds", categoryIds, "contentRequest", request,
                "useContentRestriction", useContentRestriction);
    }

    public static PlayPositionsResponse listPlaybackPositions(long since) {
        return call("listPlaybackPositions", PlayPositionsResponse.class, "since", since);
    }

    public static VodResponse getPurchasedVodContent() {
        return call("getPurchasedVodContent", VodResponse.class);
    }

    /**
     * A VOD category (null for the root) with its subcategories, and its contents if asked.
     */
    public static VodResponse getVodCategory(String categoryId, boolean withContents, Integer from, Integer to) {
        return call("getVodCategory", VodResponse.class, "categoryId", categoryId, "withContents", withContents,
                "from", from, "to", to);
    }

    public static VodResponse getVodContent(Collection<Integer> contentIds) {
        return call("getVodContent", VodResponse.class, "contentIds", contentIds);
    }

    /**
     * Buys or rents a title with one of its pricing options; the purchase PIN confirms it.
     */
    public static ApiResponse purchaseVod(int contentId, String pricingOptionId, String password) {
        return call("purchaseVod", ApiResponse.class, "contentId", contentId, "pricingOptionId", pricingOptionId,
                "password", password);
    }

    public static ApiResponse subscribePackage(String packageId, String password) {
        return call("subscribePackage", ApiResponse.class, "packageId", packageId, "password", password);
    }

    public static ApiResponse unsubscribePackage(String packageId, String password) {
        return call("unsubscribePackage", ApiResponse.class, "packageId", packageId, "password", password);
    }

    public static PackagesResponse getPackages() {
        return call("getPackages", PackagesResponse.class);
    }

    public static TermsResponse getTerms() {
        return call("getTerms", TermsResponse.class);
    }

    /**
     * Shares a bought title with the account's other profiles, or stops sharing it.
     */
    public static ApiResponse setVodShared(int contentId, boolean shared) {
        return call("setVodShared", ApiResponse.class, "contentId", contentId, "shared", shared);
    }

    /**
     * The profile's own rating of a title, 1 to 5.
     */
    public static ApiResponse rateVod(int contentId, int rating) {
        return call("rateVod", ApiResponse.class, "contentId", contentId, "rating", rating);
    }

    public static ApiResponse setVodWatched(int contentId, boolean watched) {
        return call("setVodWatched", ApiResponse.class, "contentId", contentId, "watched", watched);
    }

    // ---- profiles and their settings ----

    public static ProfilesResponse listProfiles() {
        return call("listProfiles", ProfilesResponse.class);
    }

    /**
     * Makes the profile the one the session uses and the current one.
     */
    public static ProfileResponse getProfile(long profileGuid) {
        return call("getProfile", ProfileResponse.class, "profileGuid", profileGuid);
    }

    public static ProfileAddResponse addProfile(String name, String subscriberPassword) {
        return call("addProfile", ProfileAddResponse.class, "name", name, "password", subscriberPassword);
    }

    public static ApiResponse setProfileName(long profileGuid, String name) {
        return call("setProfileName", ApiResponse.class, "profileGuid", profileGuid, "name", name);
    }

    public static ApiResponse setProfileLocked(long profileGuid, boolean locked) {
        return call("setProfileLocked", ApiResponse.class, "profileGuid", profileGuid, "locked", locked);
    }

    public static ApiResponse setProfileContentRestriction(long profileGuid, boolean restricted) {
        return call("setProfileContentRestriction", ApiResponse.class, "profileGuid", profileGuid,
                "restricted", restricted);
    }

    public static ApiResponse setProtectedProfileManagement(boolean protectedFlag) {
        return call("setProtectedProfileManagement", ApiResponse.class, "protected", protectedFlag);
    }

    /**
     * What deleting the profile would move: purchased titles, recordings and schedules.
     */
    public static ProfileDeleteResponse validateDeleteProfile(long profileGuid) {
        return call("validateDeleteProfile", ProfileDeleteResponse.class, "profileGuid", profileGuid);
    }

    /**
     * Deletes the profile and moves what it owns to the target profile.
     */
    public static ApiResponse deleteProfile(long profileGuid, long targetGuid, String password) {
        return call("deleteProfile", ApiResponse.class, "profileGuid", profileGuid, "targetGuid", targetGuid,
                "password", password);
    }

    /**
     * Copies the settings of one profile (channel lists, languages, bookmarks) onto another.
     */
    public static ApiResponse copyProfileSettings(long sourceProfileGuid, long targetProfileGuid) {
        return call("copyProfileSettings", ApiResponse.class, "sourceGuid", sourceProfileGuid, "targetGuid", targetProfileGuid);
    }

    /**
     * Changes the account's password; the server checks the old one.
     */
    public static ApiResponse changePassword(String oldPassword, String newPassword) {
        return call("changePassword", ApiResponse.class, "oldPassword", oldPassword, "newPassword", newPassword);
    }

    /**
     * Checks the account's password on the server, for a login that gave the app none.
     */
    public static ApiResponse checkPassword(String password) {
        return call("checkPassword", ApiResponse.class, "password", password);
    }

    public static ApiResponse setBookmarksHidden(boolean hidden) {
        return call("setBookmarksHidden", ApiResponse.class, "hidden", hidden);
    }

    public static ApiResponse setSubtitleLanguage(int primaryId, int secondaryId, boolean disabled) {
        return call("setSubtitleLanguage", ApiResponse.class, "primaryId", primaryId, "secondaryId", secondaryId,
                "disabled", disabled);
    }

    public static ApiResponse setAudioLanguage(int primaryId, int secondaryId) {
        return call("setAudioLanguage", ApiResponse.class, "primaryId", primaryId, "secondaryId", secondaryId);
    }

    public static ApiResponse setPreferHearingImpaired(boolean prefer) {
        return call("setPreferHearingImpaired", ApiResponse.class, "prefer", prefer);
    }

    public static ApiResponse setPreferVisuallyImpaired(boolean prefer) {
        return call("setPreferVisuallyImpaired", ApiResponse.class, "prefer", prefer);
    }

    public static ApiResponse setPreferOriginalTitles(boolean local, boolean foreign, boolean vod) {
        return call("setPreferOriginalTitles", ApiResponse.class, "local", local, "foreign", foreign, "vod", vod);
    }

    public static ApiResponse setDefaultReminderTime(long timeMs) {
        return call("setDefaultReminderTime", ApiResponse.class, "time", timeMs);
    }

    // ---- My Content ----

    /**
     * Adds a programme (channel, start and end) or a title to My Content.
     */
    public static ApiAddProfileContent addProfileContent(ProfileContentType type, ChannelType channelType, int contentId,
                                                        Long start, Long end) {
        return call("addProfileContent", ApiAddProfileContent.class, "type", type, "channelType", channelType,
                "contentId", contentId, "start", start, "end", end);
    }

    public static ApiResponse removeProfileContent(int profileContentId) {
        return call("removeProfileContent", ApiResponse.class, "id", profileContentId);
    }

    public static ApiResponse updateProfileContent(int profileContentId, boolean dismissed) {
        return call("updateProfileContent", ApiResponse.class, "id", profileContentId, "dismissed", dismissed);
    }

    // ---- devices ----

    public static DeviceListResponse listDevices() {
        return call("listDevices", DeviceListResponse.class);
    }

    /**
     * Authorises the device that shows this code.
     */
    public static ApiResponse authorizeDevice(String code) {
        return call("authorizeDevice", ApiResponse.class, "code", code);
    }

    public static ApiResponse deauthorizeDevice(int deviceId) {
        return call("deauthorizeDevice", ApiResponse.class, "deviceId", deviceId);
    }

    public static ApiResponse logoutDevice(int deviceId) {
        return call("logoutDevice", ApiResponse.class, "deviceId", deviceId);
    }

    public static ApiResponse renameDevice(int deviceId, String name) {
        return call("renameDevice", ApiResponse.class, "deviceId", deviceId, "name", name);
    }

    // ---- recordings, albums and schedules ----

    public static PvrInformationResponse getPvrInformation() {
        return call("getPvrInformation", PvrInformationResponse.class);
    }

    /**
     * The albums under the parent album, or the root albums for null.
     */
    public static PvrAlbumsResponse listAlbums(String parentAlbumId) {
        return call("listAlbums", PvrAlbumsResponse.class, "parentAlbumId", parentAlbumId);
    }

    public static PvrAlbumAddResponse addAlbum(String name) {
        return call("addAlbum", PvrAlbumAddResponse.class, "name", name);
    }

    public static ApiResponse deleteAlbum(String albumId) {
        return call("deleteAlbum", ApiResponse.class, "albumId", albumId);
    }

    public static ApiResponse addRecordingToAlbum(String albumId, int recordingId) {
        return call("addRecordingToAlbum", ApiResponse.class, "albumId", albumId, "recordingId", recordingId);
    }

    public static ApiResponse removeRecordingFromAlbum(String albumId, int recordingId) {
        return call("removeRecordingFromAlbum", ApiResponse.class, "albumId", albumId, "recordingId", recordingId);
    }

    /**
     * Images come no larger than the given size in pixels, in all the recording calls.
     */
    public static PvrRecordingsResponse listRecentRecordings(int imageWidth, int imageHeight) {
        return call("listRecentRecordings", PvrRecordingsResponse.class, "imageWidth", imageWidth,
                "imageHeight", imageHeight);
    }

    public static PvrRecordingsResponse listRecordings(String albumId, String ownerProfileGuid, int imageWidth, int imageHeight) {
        return call("listRecordings", PvrRecordingsResponse.class, "albumId", albumId,
                "ownerProfileGuid", ownerProfileGuid, "imageWidth", imageWidth, "imageHeight", imageHeight);
    }

    public static PvrRecordingsResponse getRecordings(List<Integer> recordingIds, int imageWidth, int imageHeight) {
        return call("getRecordings", PvrRecordingsResponse.class, "recordingIds", recordingIds,
                "imageWidth", imageWidth, "imageHeight", imageHeight);
    }

    public static ApiResponse deleteRecording(int recordingId) {
        return call("deleteRecording", ApiResponse.class, "recordingId", recordingId);
    }

    /**
     * @param keep keep the recording until it is deleted, instead of its retention time
     */
    public static ApiResponse updateRecording(int recordingId, String name, boolean shared, boolean keep) {
        return call("updateRecording", ApiResponse.class, "recordingId", recordingId, "name", name,
                "shared", shared, "keep", keep);
    }

    /**
     * Loads the profile's schedules into UserSession.
     */
    public static PvrSchedulesResponse listSchedules() {
        return call("listSchedules", PvrSchedulesResponse.class);
    }

    public static PvrScheduleAddResponse addSchedule(PvrSchedule schedule) {
        return call("addSchedule", PvrScheduleAddResponse.class, "schedule", schedule);
    }

    public static ApiResponse updateSchedule(PvrSchedule schedule) {
        return call("updateSchedule", ApiResponse.class, "schedule", schedule);
    }

    public static ApiResponse deleteSchedule(int scheduleId) {
        return call("deleteSchedule", ApiResponse.class, "scheduleId", scheduleId);
    }

    /**
     * Records the channel from now on for the given time.
     */
    public static ApiResponse startRecordNow(int channelId, long durationMs, String name, boolean shared) {
        return call("startRecordNow", ApiResponse.class, "channelId", channelId, "duration", durationMs,
                "name", name, "shared", shared);
    }

    // ---- search ----

    /**
     * Searches one section for the term: 1 TV channels, 4 programmes, 8 recordings, 16 VOD titles,
     * 32 programmes on air, 64 future programmes, 128 past programmes, 256 radio channels.
     */
    public static SearchResponse search(String term, int connectionType) {
        return call("search", SearchResponse.class, "term", term, "type", connectionType);
    }

    public static SearchSuggestionsResponse getSearchSuggestions(String term) {
        return call("getSearchSuggestions", SearchSuggestionsResponse.class, "term", term);
    }

    public static SearchSuggestionsResponse getTrendingSearches() {
        return call("getTrendingSearches", SearchSuggestionsResponse.class);
    }

    // ---- analytics ----

    /**
     * Sends buffered analytics events, each a map of name, time and params.
     */
    public static ApiResponse sendEvents(List<Map<String, Object>> events) {
        return call("sendEvents", ApiResponse.class, "events", events);
    }

    // ---- push ----

    /**
     * Opens the push web socket at {server}/push with the session; events go to the listener.
     */
    public static WebSocket createWebSocket(WebSocketListener listener) {
        Request.Builder request = new Request.Builder().url(getServerUrl() + "/push");
        String session = AccountUtils.sessionToken();
        if (session != null) {
            request.header(SESSION_HEADER, session);
        }
        return client.newWebSocket(request.build(), listener);
    }
}
