/*
 * Builds share text for a programme or a movie from string templates and fetches the item's image
 * into a local cache. It then sends an ACTION_SEND intent with the text and, when the image was
 * cached, a content URI for it. Sharing is asynchronous: the intent starts only from the fetch
 * callback, while the share event is tracked right away.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.helper.LibraryContentProvider;
import tv.perception.android.model.Epg;
import tv.perception.android.model.vod.VodContent;

public class ShareUtils {
    /**
     * localImageUri is a raw Pair whose second element is taken as the path after /content_image,
     * and a null result sends text only. When no app accepts the intent, only a log line is
     * written.
     */
    private static void sendShareIntent(Intent intent, Context context, Pair localImageUri) {
            if(localImageUri != null)
            {
                String streamPart = (String) localImageUri.second;
                Uri uri = Uri.parse("content://" + LibraryContentProvider.AUTHORITY + "/content_image" + streamPart);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            if  (ScreenUtils2.isIntentAvailable(context, intent)){
                context.startActivity(intent);
            } else {
                Logger.debug("[INTENT] No Intent available to handle action");
            }
    }

    private static void shareWithImage(Context context, String text, String url) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");


        // The intent is prepared first and finished in this callback, once the image is cached.
        ImageFetcher.fetchToCache(context, "content_image", url,
                bitmapResult -> sendShareIntent(intent,context,bitmapResult));

    }


    public static void shareEpg(Context context, Epg epg) {
        String message = context.getString(R.string.ShareShowTemplate);
        // Each ${...} placeholder is replaced as plain text, and a missing channel name becomes
        // empty.
        message = message.replace("${show}",epg.getNameSingleLine());
        message = message.replace("${channel}",epg.getChannelName()==null?"":epg.getChannelName());
        message = message.replace("${date}", DateTimeFormatUtil.formatLongDate(context,epg.getStart()));
        message = message.replace("${time}", DateTimeFormatUtil.formatTime(epg.getStart()));
        // The link has the form base + /tv/epg/<channelId>/time/<start>, with start as stored on
        // the Epg.
        message = message.replace("${link}", context.getString(R.string.ShareBaseUrl) + "/tv/epg/" + epg.getChannelId()+"/time/"+epg.getStart());
        String url =  epg.getImageUrl(false, true);
        shareWithImage(context, message, url);

        App.trackEvent(R.string.GaCategoryShare, R.string.GaActionShareShow, null);
    }

    public static void shareVod(Context context, VodContent vodContent) {
        // A null year selects the template without ${year}, so no placeholder is left in the text.
        String message = context.getString(vodContent.getYear(context)==null?R.string.ShareMovieTemplateNoYear:R.string.ShareMovieTemplate);
        message = message.replace("${title}",vodContent.getName());
        if (vodContent.getYear(context)!=null) {
            message = message.replace("${year}",vodContent.getYear(context));
        }
        message = message.replace("${link}", context.getString(R.string.ShareBaseUrl) + "/vod/asset/" + vodContent.getId());
        String url = vodContent.getImageUrl();
        shareWithImage(context, message, url);

        App.trackEvent(R.string.GaCategoryShare, R.string.GaActionShareMovie, null);
    }

}
