/*
 * Turns incoming deep-link URLs into in-app navigation, opening EPG, search, VOD, PVR, player or
 * device-adding screens and recording analytics events along the way. handleDeepLink strips the
 * configured share base URL and an optional leading path prefix, then tests the URL against
 * substring checks and regular expressions in a fixed order, where the first matching branch wins.
 * Regex helpers read ids, times and search terms from fixed segment positions, and number-format
 * failures in the two entry methods are caught and logged, which ends handling early without
 * crashing. Details screens and playback go through openContentDetails and playContent, which
 * build content objects carrying only an id.
 */
package app;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.devices.DevicesFragment;
import app.search.SearchFragment;
import app.util.CalendarUtil;
import app.util.DeviceFlags;
import app.util.Logger;
import links.AppUri;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.player.PlayerController;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;
import vod.portal.VodPortalFragment;

    /*
    - Handles deep link urls and redirects to the app based on url details
     */
public class DeepLinkHandler {

    /**
     * Chooses which tracking action and which details or player call openContentDetails and
     * playContent use.
     */
    private enum ContentKind {EPG, VOD, PVR}

    /**
     * Given a particular pattern extract the first match of it in the path.
     * The path must end with a full match of the pattern, otherwise null is returned.
     */
    private static String findPathMatch(String fullPath, String regexPattern) {
        // The whole string must end with the pattern, preceded by at least one character and a
        // slash, so a match earlier in the URL with more segments after it is rejected here.
        Pattern pattern = Pattern.compile(".+/" + regexPattern);
        Matcher matcher = pattern.matcher(fullPath);
        if (matcher.matches()) {
            // The second search returns the leftmost match in the string, not the suffix checked
            // above; with greedy parts, "h/start/x/asset/5" yields "start/x/asset/5".
            pattern = Pattern.compile(regexPattern);
            matcher = pattern.matcher(fullPath);
            if (matcher.find()) {
                return matcher.group(0);
            }
        }
        return null;
    }

    /**
     * Returns the segment after the first occurrence of keyString in the whole URL, e.g.
     * ".../vod/asset/42/play" with key "asset" gives "42"; the +1 skips the slash after the key.
     */
    private static String extractSegmentAfter(String url, String keyString) {
        int startIndex = url.indexOf(keyString) + (keyString + "/").length();
        String cropped = url.substring(startIndex);
        if (cropped.contains("/")) {
            int endIndex = cropped.indexOf("/");
            cropped = cropped.substring(0, endIndex);
        }
        return cropped;
    }

    /**
     * Returns a start position for playback, or 0 when none can be read; with keyString "play",
     * ".../play/5000" gives 5000, and with an id as key, ".../pvr/9/5000" gives 5000.
     */
    private static long getPlayFromTimestamp(String url, String keyString) {
        try {
            // "play" is matched anywhere, so every "/player" URL passes this check as well.
            if (url.contains("play")) {
                String playSegment = url.substring(url.indexOf(keyString) + keyString.length());
                if (playSegment.contains("/")) {
                    String afterSlash = playSegment.substring(playSegment.indexOf("/") + 1);

                    if (afterSlash.contains("#")) { // {position}#{timestamp}: position advanced by the time elapsed since timestamp
                        long playFromEpochTime = Long.parseLong(afterSlash.split("#")[0]);
                        long timeWatchedTvp = Long.parseLong(afterSlash.split("#")[1]);
                        // Example: position 5000 with a timestamp T, read when the clock shows
                        // T+2000, gives 7000; the absolute value means a timestamp ahead of the
                        // clock also adds time.
                        return playFromEpochTime + Math.abs(System.currentTimeMillis() - timeWatchedTvp);
                    }

                    // If more segments follow, as in "5000/x", parseLong throws and the catch
                    // below makes the result 0.
                    return Long.parseLong(afterSlash);
                } else if (playSegment.contains("#")) { // {id}#{timestamp}: time elapsed since timestamp
                    long timeWatchedTvp = Long.parseLong(playSegment.split("#")[1]);
                    return Math.abs(System.currentTimeMillis() - timeWatchedTvp);
                }
            }
        } catch (NumberFormatException e) {
            Logger.log("[URL] :" + url + " error:" + e);
        }
        // Reached when there is no "play", no slash or '#' after the key, or a number fails to
        // parse.
        return 0;
    }

    public static String extractAddSegment(String url) {
        // The +4 skips "add" and the single character after it, so "/add/tv/x" gives "tv"; a URL
        // ending in "add" throws StringIndexOutOfBoundsException, which handleDeepLink catches.
        String matchExtract = url.substring(url.indexOf("add") + 4);
        if (matchExtract.contains("/")) {
            int endIndex = matchExtract.indexOf("/");
            return matchExtract.substring(0, endIndex);
        }
        return matchExtract;
    }


    /**
     * Determine whether an incoming url belongs to the app's collection of deep links
     * and navigate to the appropriate fragment based on embedded content data
     *
     * @param originalUrl Deep link url
     * @param activity    Calling activity
     */
    public static void handleDeepLink(FragmentActivity activity, String originalUrl) {
        String url = originalUrl;

        String shareBaseUrl = activity.getString(R.string.ShareBaseUrl);
        // Drops the scheme and "//" so the host-relative base can be found with contains() checks
        // below.
        String baseUrl = shareBaseUrl.substring(shareBaseUrl.indexOf("//") + 2);

        // Skips the base plus its trailing slash; Math.min keeps the index in range when the URL
        // is no longer than the base, leaving an empty path.
        String path = originalUrl.substring(Math.min(originalUrl.length(), shareBaseUrl.length() + 1));

        // urlParts keeps any path prefix even after it is removed from url below; it is used only
        // for exact "play" segment checks.
        ArrayList<String> urlParts = new ArrayList<>(
                Arrays.asList(path.split("/")));

        Logger.log("[URL] handleUrl url:" + originalUrl + " baseUrl:" + baseUrl);
        App.trackParams(R.string.GaActionDeepLinkWebpageURL, originalUrl);

        if (!urlParts.isEmpty()) {
            String possibleTvpUrl = urlParts.get(0);
            if (DeviceFlags.isPathPrefix(possibleTvpUrl)) {
                // Removes the prefix segment so the "/start", "/tv" and similar checks below see
                // the base followed directly by the section name.
                url = originalUrl.replace("/" + possibleTvpUrl, "");
            }
        }

        // Any NumberFormatException ends handling, but navigation already started by an earlier
        // call in the same branch, such as opening the VOD portal, stays in place.
        try {
            // Stays null unless an EPG search or TV branch sets it; only then is the referrer
            // check at the end run.
            Integer analyticsId = null;
            if (url.contains(baseUrl + "/start")) {
                if (findPathMatch(url, "start/.+/asset/\\d+") != null) {
                    // Index 3 of "start/x/asset/123" split on "/" is 123; if the middle part spans
                    // several segments, index 3 is not a number and the parse throws.
                    int contentId = Integer.parseInt(findPathMatch(url, "start/.+/asset/\\d+").split("/")[3]);
                    openContentDetails(activity, ContentKind.VOD, urlParts.contains("play"), contentId, 0);
                } else if (findPathMatch(url, "start/.+/asset/\\d+/\\d+") != null) {
                    int contentId = Integer.parseInt(findPathMatch(url, "start/.+/asset/\\d+/\\d+").split("/")[3]);
                    openContentDetails(activity, ContentKind.VOD, urlParts.contains("play"), contentId, 0);
                } else if (findPathMatch(url, "start/.+/recording/\\d+") != null) {
                    int contentId = Integer.parseInt(findPathMatch(url, "start/.+/recording/\\d+").split("/")[3]);
                    openContentDetails(activity, ContentKind.PVR, urlParts.contains("play"), contentId, 0);
                } else if (findPathMatch(url, "start/.+/recording/\\d+/\\d+") != null) {
                    int contentId = Integer.parseInt(findPathMatch(url, "start/.+/recording/\\d+/\\d+").split("/")[3]);
                    openContentDetails(activity, ContentKind.PVR, urlParts.contains("play"), contentId, 0);
                } else if (url.contains("channel")) {
                    String[] subParts = null;
                    // -1 marks that no play segment was given, so playback is only started for the
                    // play form.
                    long playFromTimestamp = -1;
                    if (findPathMatch(url, "start/.+/channel/\\d+/\\d+") != null) {
                        subParts = findPathMatch(url, "start/.+/channel/\\d+/\\d+").split("/");
                    } else if (findPathMatch(url, "start/.+/channel/\\d+/\\d+/play/\\d+") != null) {
                        subParts = findPathMatch(url, "start/.+/channel/\\d+/\\d+/play/\\d+").split("/");
                        // For "start/x/channel/5/100/play/30" the parts are [start, x, channel, 5,
                        // 100, play, 30], so index 6 is 30 and index 4 is 100.
                        playFromTimestamp = Long.parseLong(subParts[6]);
                    }

                    if (subParts != null) {
                        long channelEpgWatchFrom = Long.parseLong(subParts[4]);
                        // A watch-from time of 0 means the present moment.
                        if (channelEpgWatchFrom == 0)
                            channelEpgWatchFrom = System.currentTimeMillis();

                        // The channel id is the segment after "channel", 5 in the example above.
                        int channelId = Integer.parseInt(extractSegmentAfter(url, "channel"));
                        EpgViewer.startEpg(activity, new Epg(0, channelId, channelEpgWatchFrom, channelEpgWatchFrom));

                        if (playFromTimestamp != -1) {
                            playContent(activity, ContentKind.EPG, channelId, playFromTimestamp, false);
                        }
                    }
                }
            } else if (url.contains("search")) {
                // The play forms are tested first because the shorter patterns also fully match
                // them, e.g. "epg-.+/\\d+" can absorb "epg-news/7/5000/play/30".
                if (findPathMatch(url, "search/.+/epg-.+/\\d+/play/\\d+") != null) {
                    // For "search/epg/epg-news/7/5000/play/30": type "epg", query "epg-news",
                    // analyticsId 7, watch-from 5000, seconds 30.
                    String[] subParts = findPathMatch(url, "search/.+/epg-.+/\\d+/play/\\d+").split("/");
                    String type = subParts[1];
                    String query = subParts[2];
                    analyticsId = Integer.parseInt(subParts[3]);
                    long lookForEpgWatchFrom = Long.parseLong(subParts[4]);
                    long secondsToPlayFrom = Long.parseLong(subParts[6]);

                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsEPG, String.valueOf(analyticsId));
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerTV, String.valueOf(analyticsId));
                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(type, query, analyticsId, lookForEpgWatchFrom, secondsToPlayFrom), false);

                } else if (findPathMatch(url, "search/.+/epg-.+/\\d+") != null) {
                    String[] subParts = findPathMatch(url, "search/.+/epg-.+/\\d+").split("/");
                    String type = subParts[1];
                    String query = subParts[2];
                    analyticsId = Integer.parseInt(subParts[3]);
                    long lookForEpgWatchFrom = Long.parseLong(subParts[4]);

                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsEPG, String.valueOf(analyticsId));
                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(type, query, analyticsId, lookForEpgWatchFrom), false);

                } else if (findPathMatch(url, "search/.+/.+/\\d+/play/\\d+") != null) {
                    // For "search/vod/news/42/play/90" the parts are [search, vod, news, 42, play,
                    // 90], so the offset is index 5.
                    String[] subParts = findPathMatch(url, "search/.+/.+/\\d+/play/\\d+").split("/");
                    String type = subParts[1];
                    String query = subParts[2];
                    int contentId = Integer.parseInt(subParts[3]);
                    long seconds = Long.parseLong(subParts[5]);

                    // The query segment, not the type, is what the tracker compares against "epg",
                    // "channel", "vod" and "pvr".
                    trackPlayerEvent(query, contentId);

                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(type, query, contentId, seconds), false);
                } else if (findPathMatch(url, "search/.+/.+/\\d+/play") != null) {
                    String[] subParts = findPathMatch(url, "search/.+/.+/\\d+/play").split("/");
                    String type = subParts[1];
                    String query = subParts[2];
                    int contentId = Integer.parseInt(subParts[3]);

                    trackPlayerEvent(query, contentId);
                    // A play link without a position starts from 0.
                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(type, query, contentId, 0L), false);

                } else if (findPathMatch(url, "search/.+/.+/\\d+") != null) {
                    // Any path ending in a number after at least two segments lands here, which is
                    // why the play and EPG forms come first.
                    String[] subParts = findPathMatch(url, "search/.+/.+/\\d+").split("/");
                    String type = subParts[1];
                    String query = subParts[2];
                    int contentId = Integer.parseInt(subParts[3]);

                    trackDetailsEvent(query, contentId);
                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(type, query, contentId), false);

                } else if (findPathMatch(url, "search/.+") != null) {
                    // Any remaining text after "search/" opens search filtered only by type; the
                    // search screen with no arguments is the last fallback.
                    String[] subParts = findPathMatch(url, "search/.+").split("/");
                    String type = subParts[1];
                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(type), false);

                } else {
                    BottomNavigationController.openFragmentDelayed(activity, SearchFragment.Companion.newInstance(), false);
                }
            } else if (url.contains(baseUrl + "/tv")) {
                // Matches only when the URL ends at the id; the day, time and play forms each fail
                // this suffix check and fall through.
                if (findPathMatch(url, "tv/epg/\\d+") != null) {
                    analyticsId = Integer.parseInt(findPathMatch(url, "tv/epg/\\d+").split("/")[2]);

                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDailyEPG, String.valueOf(analyticsId));
                    EpgViewer.start(activity, analyticsId, 0);
                } else if (findPathMatch(url, "tv/epg/\\d+/day/\\d{4}/\\d{2}/\\d{2}") != null) {
                    String[] subParts = findPathMatch(url, "tv/epg/\\d+/day/\\d{4}/\\d{2}/\\d{2}").split("/");
                    Calendar calendar = Calendar.getInstance();
                    // Clearing first leaves every time field at zero, so the date below is
                    // midnight local time rather than today's time of day.
                    calendar.clear();
                    // Calendar months start at 0, hence the minus one on the month segment of
                    // "tv/epg/7/day/YYYY/MM/DD".
                    calendar.set(Integer.parseInt(subParts[4]), Integer.parseInt(subParts[5]) - 1, Integer.parseInt(subParts[6]));


                    int id = Integer.parseInt(subParts[2]);
                    analyticsId = id;
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDailyEPG, String.valueOf(id));
                    EpgViewer.start(activity, id, CalendarUtil.getDayOffset(calendar.getTimeInMillis()));
                } else if (findPathMatch(url, "tv/epg/\\d+/time/\\d+") != null) {
                    String[] subParts = findPathMatch(url, "tv/epg/\\d+/time/\\d+").split("/");
                    long watchFromEpochTime = Long.parseLong(subParts[4]);
                    // As with channel links, 0 means now.
                    if (watchFromEpochTime == 0)
                        watchFromEpochTime = System.currentTimeMillis();

                    int id = Integer.parseInt(subParts[2]);
                    analyticsId = id;

                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsEPG, String.valueOf(id));
                    EpgViewer.startEpg(activity, new Epg(0, id, watchFromEpochTime, watchFromEpochTime));
                }
                // This runs even when none of the three patterns matched, e.g. "tv/epg/7/play/30"
                // plays channel 7 from 30.
                if (urlParts.contains("play")) {
                    // Takes the number after the first "epg" in the URL, the same value the
                    // branches above read at index 2.
                    int epgId = Integer.parseInt(extractSegmentAfter(url, "epg"));
                    long playFromTimestamp = getPlayFromTimestamp(url, "play");
                    playContent(activity, ContentKind.EPG, epgId, playFromTimestamp, false);

                }
            } else if (url.contains(baseUrl + "/vod")) {
                // The portal opens before any id parsing, so it stays visible if the asset id
                // turns out to be malformed.
                BottomNavigationController.openFragment(activity, VodPortalFragment.Companion.newInstance());
                if (url.contains("asset")) {
                    long playFromTimestamp = getPlayFromTimestamp(url, "play");
                    int assetId = Integer.parseInt(extractSegmentAfter(url, "asset"));
                    openContentDetails(activity, ContentKind.VOD, urlParts.contains("play"), assetId, playFromTimestamp);
                }
            } else if (url.contains(baseUrl + "/pvr")) {
                BottomNavigationController.openFragment(activity, BottomNavigationController.createPvrFragment());
                // Read once for all three PVR forms; it is 0 when the URL carries no usable
                // position.
                long playFromTimestamp = getPlayFromTimestamp(url, "play");
                if (url.contains("recent")) {
                    int recordingId = Integer.parseInt(extractSegmentAfter(url, "recent"));
                    openContentDetails(activity, ContentKind.PVR, urlParts.contains("play"), recordingId, playFromTimestamp);
                } else if (url.contains("recording")) {
                    int recordingId = Integer.parseInt(extractSegmentAfter(url, "recording"));
                    openContentDetails(activity, ContentKind.PVR, urlParts.contains("play"), recordingId, playFromTimestamp);
                } else if (containsPattern(url, "pvr/.+/.+/\\d+")) {
                    String cropUrl = url.substring(shareBaseUrl.length(), url.length());
                    // For base + "/pvr/a/b/42", cropping gives "/pvr/a/b/42", and dropping up to
                    // the first slash gives "pvr/a/b/42", so index 3 is 42.
                    String withTvpSelector = cropUrl.substring(cropUrl.indexOf("/") + 1);
                    String[] parts = withTvpSelector.split("/");
                    int recordingId = Integer.parseInt(parts[3]);
                    openContentDetails(activity, ContentKind.PVR, urlParts.contains("play"), recordingId, playFromTimestamp);
                }
            } else if (url.contains(baseUrl + "/player")) {
                if (url.contains("tv/")) {
                    int epgId = Integer.parseInt(extractSegmentAfter(url, "tv"));
                    // The id itself is the key, so ".../player/tv/7/5000" reads 5000 and
                    // ".../player/tv/7#T" reads the time elapsed since T.
                    long playFromTimestamp = getPlayFromTimestamp(url, String.valueOf(epgId));
                    playContent(activity, ContentKind.EPG, epgId, playFromTimestamp, true);
                } else if (url.contains("vod/")) {
                    int assetId = Integer.parseInt(extractSegmentAfter(url, "vod"));
                    long playFromTimestamp = getPlayFromTimestamp(url, String.valueOf(assetId));
                    playContent(activity, ContentKind.VOD, assetId, playFromTimestamp, true);
                } else if (url.contains("pvr/")) {
                    int recordingId = Integer.parseInt(extractSegmentAfter(url, "pvr"));
                    long playFromTimestamp = getPlayFromTimestamp(url, String.valueOf(recordingId));
                    playContent(activity, ContentKind.PVR, recordingId, playFromTimestamp, true);
                }
            } else if (url.contains("/add")) {
                // Stays empty when the "add" segment cannot be cut out, so the devices screen
                // still opens.
                String whichToAdd = "";
                try {
                    whichToAdd = extractAddSegment(url);
                } catch (StringIndexOutOfBoundsException ignore) {
                }
                BottomNavigationController.openFragmentDelayed(activity, DevicesFragment.Companion.newInstance(whichToAdd), false);
            }

            if (analyticsId != null) {
                Uri referrer = PopupActivity.getReferrerUri(activity);
                // Only an "android-app" referrer carries a package name; the system-search action
                // is recorded solely for the package compared below.
                if (referrer != null && referrer.getScheme().equals("android-app")) {
                    String referrerPackageId = AppUri.parse(referrer).getPackageName();
                    if ("com.google.android.googlequicksearchbox".equals(referrerPackageId)) {
                        App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionSystemSearchTV, String.valueOf(analyticsId));
                    }
                }
            }
        } catch (NumberFormatException e) {
            Logger.log("[URL] :" + url + " error:" + e);
        }
    }

    /**
     * Builds content holding only the id; with autoplay it opens details with a fullscreen player
     * at the given position, otherwise plain details where the position is not used. EPG kind does
     * nothing here.
     */
    private static void openContentDetails(FragmentActivity activity, ContentKind kind, boolean shouldAutoplay, int id, long playFromTimestamp) {
        if (kind == ContentKind.VOD) {
            VodContent content = new VodContent();
            content.setId(id);
            if (shouldAutoplay) {
                App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerVOD, String.valueOf(id));
                VodDetails.launchWithPlayer(activity, content, PlayerController.PlayerMode.FULLSCREEN, playFromTimestamp, 0);
            } else {
                App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsVOD, String.valueOf(id));
                VodDetails.launchFromFragment(activity, null, content, null, 0);
            }
        } else if (kind == ContentKind.PVR) {
            PvrRecording pvr = new PvrRecording();
            pvr.setId(id);
            if (shouldAutoplay) {
                App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerPVR, String.valueOf(id));
                RecordingDetailsActivity.startWithPlayer(activity, pvr, PlayerController.PlayerMode.FULLSCREEN, playFromTimestamp);
            } else {
                App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsPVR, String.valueOf(id));
                RecordingDetailsActivity.start(activity, pvr, null);
            }
        }
    }

    /**
     * EPG plays the channel directly and leaves content null, so only VOD and PVR reach the
     * generic playContent call below.
     */
    public static void playContent(FragmentActivity activity, ContentKind kind, int id, long playFromTimestamp, boolean showMinimizedPlayer) {
        Content content = null;
        if (kind == ContentKind.VOD) {
            App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerVOD, String.valueOf(id));
            content = new VodContent();
        } else if (kind == ContentKind.PVR) {
            App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerPVR, String.valueOf(id));
            content = new PvrRecording();
        } else if (kind == ContentKind.EPG) {
            App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerTV, String.valueOf(id));
            PlayerController.playChannel(activity, id, playFromTimestamp, null, false, showMinimizedPlayer ? PlayerController.PlayerMode.MINIMIZED : PlayerController.PlayerMode.FULLSCREEN);
        }

        if (content != null) {
            content.setId(id);
            PlayerController.playContent(activity, content, playFromTimestamp, false, showMinimizedPlayer ? PlayerController.PlayerMode.MINIMIZED : PlayerController.PlayerMode.FULLSCREEN);
        }


    }

    /**
     * Records a details-view action chosen by kind; null or an unknown kind records nothing.
     */
    private static void trackDetailsEvent(String type, int id) {
        if (type != null) {
            // Any value containing "epg-", such as "epg-news", is treated as "epg".
            if (type.contains("epg-"))
                type = "epg";

            switch (type) {
                case "epg":
                case "channel":
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsEPG, String.valueOf(id));
                    break;
                case "vod":
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsVOD, String.valueOf(id));
                    break;
                case "pvr":
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkDetailsPVR, String.valueOf(id));
                    break;
            }
        }
    }

    /**
     * Same mapping as trackDetailsEvent, but records the player actions instead.
     */
    private static void trackPlayerEvent(String type, int id) {
        if (type != null) {
            if (type.contains("epg-"))
                type = "epg";

            switch (type) {
                case "epg":
                case "channel":
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerTV, String.valueOf(id));
                    break;
                case "vod":
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerVOD, String.valueOf(id));
                    break;
                case "pvr":
                    App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerPVR, String.valueOf(id));
                    break;
            }
        }
    }

    /**
     * Determine whether an incoming url belongs to the app's collection of deep links
     * and navigate directly to the player
     *
     * @param url      Deep link url
     * @param activity Calling activity
     */
    public static void handleTvPlayLink(FragmentActivity activity, String url) {

        Logger.log("[URL] handleUrl url:" + url);

        App.trackParams(R.string.GaActionDeepLinkWebpageURL, url);
        try {
            if (url.contains("tv/")) {
                // Expects "tv/play/{channel}[/{position}]": "tv/play/7/5000" splits to [tv, play,
                // 7, 5000] and plays channel 7 from 5000.
                ArrayList<String> urlParts = new ArrayList<>(Arrays.asList(url.split("/")));

                if (urlParts.size() >= 3) {
                    // The channel is parsed before the "play" check, so a non-numeric third
                    // segment throws even when the second is not "play".
                    int channelId = Integer.parseInt(urlParts.get(2));

                    if ("play".equals(urlParts.get(1))) {
                        App.trackEvent(R.string.GaCategoryDeepLinking, R.string.GaActionDeepLinkPlayerTV, String.valueOf(channelId));

                        if (urlParts.size() >= 4) {
                            PlayerController.playChannel(activity, channelId,
                                    Long.parseLong(urlParts.get(3)),
                                    null, false,
                                    PlayerController.PlayerMode.FULLSCREEN);
                        } else {
                            // Without a position segment playback starts at 0.
                            PlayerController.playChannel(activity, channelId, 0, null, false,
                                    PlayerController.PlayerMode.FULLSCREEN);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Unlike handleDeepLink, the full exception is logged here rather than only the URL
            // and message.
            Logger.logException(e);
        }
    }


    /**
     * Unlike findPathMatch, the pattern may appear anywhere in the text, with anything before or
     * after it.
     */
    private static boolean containsPattern(String text, String stringPattern) {
        Pattern pattern = Pattern.compile(stringPattern);   //e.g. "pvr/.+/.+/\\d+"
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
}
