/*
 * Maps each switchable audio format to its MIME type and asks the platform's regular codec list
 * which of them a decoder on this device can handle, returning a new set on each call.
 */
package player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.EnumSet;
import java.util.Set;

/**
 * The audio formats the app can switch on or off, and which ones the device can decode.
 */
public enum AudioCodec {
    AAC("audio/mp4a-latm"),
    AC3("audio/ac3"),
    MPEG2("audio/mpeg");

    private final String mimeType;

    AudioCodec(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<AudioCodec> supported() {
        Set<AudioCodec> result = EnumSet.noneOf(AudioCodec.class);
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Only decoders count: a device that can encode a type but not decode it does not get
            // that format.
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                for (AudioCodec codec : values()) {
                    // The match ignores case, and one codec can report several types, so a set
                    // keeps each format once.
                    if (codec.mimeType.equalsIgnoreCase(type)) {
                        result.add(codec);
                    }
                }
            }
        }
        return result;
    }
}
