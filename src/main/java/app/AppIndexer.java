/*
 * Builds the two EPG links each channel is indexed under and registers or ends a per-channel view
 * action through the Google App Indexing API. The GoogleApiClient and the current Activity are
 * held in static fields that initialize sets. updateChannelIndex reads those fields, copies them,
 * and hands the copies to a background thread. When asked to disconnect, it also nulls the fields
 * at once, so initialize must run again before the next indexing pass.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

import app.settings.ChannelRepository;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;

public class AppIndexer {

    /**
     * Built once, from the application context, and reused by later initialize calls until
     * updateChannelIndex(true) sets it to null.
     */
    private static GoogleApiClient indexClient;
    private static Activity activity;

    static GoogleApiClient getIndexClient() {
        return indexClient;
    }

    static Activity getActivity() {
        return activity;
    }

    static Uri buildEpgUri(Context context) {
        return buildShareEpgUri(context);
    }

    static String buildEpgUrl(Context context) {
        return buildEpgUrlString(context);
    }

    private static Uri buildShareEpgUri(Context context) {
        String scheme = getShareBaseScheme(context);
        String host = getShareBaseHost(context);
        return Uri.parse("android-app://" + context.getPackageName() + "/" + scheme + "/" + host + "/tv/epg/");
    }

    private static String getShareBaseHost(Context context) {
        String shareBaseUrl = context.getString(R.string.ShareBaseUrl);
        // Keeps everything after the first "//", so any path in the resource stays part of the
        // result. If there is no "//", indexOf returns -1 and only the first character is dropped.
        return shareBaseUrl.substring(shareBaseUrl.indexOf("//") + 2);
    }

    private static String getShareBaseScheme(Context context) {
        return Uri.parse(context.getString(R.string.ShareBaseUrl)).getScheme();
    }

    /**
     * Gives the web form of the same link: <scheme>://<host>/tv/epg/. Channel id and time segments
     * are appended to it later.
     */
    private static String buildEpgUrlString(Context context) {
        return getShareBaseScheme(context) + "://" + getShareBaseHost(context) + "/tv/epg/";
    }

    private static boolean isSupported() {
        // Returns true, so every branch guarded by it always runs.
        return true;
    }

    public static void initialize(Activity activity) {
        if (isSupported()) {
            // Only the first call creates the client. Later calls swap in the new activity and
            // call connect again on the existing client.
            if (indexClient == null)
                indexClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addApi(AppIndex.API).build();

            AppIndexer.activity = activity;
            indexClient.connect();
        }
    }

    /**
     * Passes true, so this ends every channel's action, disconnects the client and clears both
     * static fields.
     */
    public static void refreshChannelIndex() {
        updateChannelIndex(true);
    }

    /**
     * Runs the per-channel App Indexing calls on a minimum-priority background thread; when disconnect is
     * true it also clears both static fields on the calling thread right away, without waiting for
     * the worker.
     */
    public static void updateChannelIndex(final boolean disconnect) {
        if (isSupported()) {
            // With no client or no activity, no worker thread starts. The disconnect branch below
            // still clears the fields.
            if (indexClient != null && activity != null) {
                // Captured before the fields may be cleared below
                final Activity currentActivity = activity;
                // The worker uses these local copies, so clearing the static fields on the calling
                // thread does not affect the pass already running.
                final GoogleApiClient client = indexClient;
                Thread t = new Thread() {

                    @Override
                    public void run() {
                        try {
                            final String epgUrl = buildEpgUrlString(currentActivity);
                            final Uri epgUri = buildShareEpgUri(currentActivity);

                            List<Channel> channels = ChannelRepository.getChannels();
                            // A null or empty list sends no actions, but client.disconnect() still runs
                            // when disconnecting.
                            if (channels != null && !channels.isEmpty()) {

                                for (Channel channel : channels) {
                                    // For a channel with id 7, the web link is epgUrl + "7/time/0"
                                    // and the app link is epgUri + "7/time/0". The title comes
                                    // from getNameMedium(true).
                                    Action action = Action.newAction("http://schema.org/ViewAction",
                                            channel.getNameMedium(true),
                                            Uri.parse(epgUrl + channel.getId() + "/time/" + 0), // epg site-link
                                            Uri.parse(epgUri + String.valueOf(channel.getId()) + "/time/0")); // epg app link

                                    // The same loop serves both directions: end when
                                    // disconnecting, start otherwise.
                                    if (disconnect) {
                                        AppIndex.AppIndexApi.end(client, action);
                                    } else {
                                        AppIndex.AppIndexApi.start(client, action);
                                    }
                                }
                            }

                            // The client disconnects only after every end call has been issued.
                            if (disconnect)
                                client.disconnect();
                        } catch (NullPointerException ignored) {
                        }
                    }
                };
                // Indexing runs behind UI work in scheduling priority.
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }

            if (disconnect) {
                // Cleared right away on the calling thread, without waiting for the worker.
                activity = null;
                indexClient = null;
            }
        }
    }
}
