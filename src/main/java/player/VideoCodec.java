/*
 * Maps each switchable video format to its MIME type and, on each supported() call, scans the
 * device's regular codecs for decoders that report one of those types.
 */
package player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.EnumSet;
import java.util.Set;

/**
 * The video formats the app can switch on or off, and which ones the device can decode.
 */
public enum VideoCodec {
    H264("video/avc"),
    H265("video/hevc"),
    MPEG2("video/mpeg2");

    private final String mimeType;

    VideoCodec(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<VideoCodec> supported() {
        Set<VideoCodec> result = EnumSet.noneOf(VideoCodec.class);
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Encoders are skipped, so only formats the device can decode end up in the result.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                for (VideoCodec codec : values()) {
                    // Types are compared without case; the EnumSet drops repeats when several
                    // decoders report the same type.
                    if (codec.mimeType.equalsIgnoreCase(type)) {
                        result.add(codec);
                    }
                }
            }
        }
        return result;
    }
}
