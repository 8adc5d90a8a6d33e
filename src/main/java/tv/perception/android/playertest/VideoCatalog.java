package tv.perception.android.playertest;

import android.net.Uri;

import app.settings.AppSettings;
import tv.perception.android.App;

/**
 * The sample videos of the player test screen, per protocol. They lie on the app's own server (the
 * custom server setting, else App.getServerUrl()) under /streams/test, so the test plays from the
 * same machine the app talks to. CUSTOM and IGMP have no samples: their address is typed in.
 */
public final class VideoCatalog {

    private VideoCatalog() {
    }

    public static VideoItem[] getVideos(PlayerTestOptions.Protocol protocol) {
        String base = getServerUrl() + "/streams/test/";
        switch (protocol) {
            case HLS:
                return new VideoItem[]{new VideoItem("HLS sample", base + "sample.m3u8")};
            case RTSP:
                return new VideoItem[]{new VideoItem("RTSP sample", "rtsp://" + Uri.parse(base).getAuthority()
                        + "/streams/test/sample")};
            case PROGRESSIVE:
            case EXTRACTOR:
                return new VideoItem[]{new VideoItem("MP4 sample", base + "sample.mp4")};
            case DASH:
                return new VideoItem[]{new VideoItem("DASH sample", base + "sample.mpd")};
            case SMOOTH:
                return new VideoItem[]{new VideoItem("Smooth sample", base + "sample.ism/Manifest")};
            default:
                return new VideoItem[0];
        }
    }

    private static String getServerUrl() {
        String url = AppSettings.getCustomUrl();
        if (url == null) {
            url = App.getServerUrl();
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
