package app.player;

import android.os.Bundle;

import playback.PlayerState;
import tv.perception.android.chromecast.enums.ChromecastContentType;

/**
 * What a player backend reports back to the controller that drives it.
 */
public interface PlayerCallback {

    void setReady(boolean ready);

    void setPlaybackActive(boolean active);

    void setState(PlayerState state);

    void onPositionUpdate(long position);

    /**
     * pauseInfo is the receiver's pause note while casting, null for a local pause.
     */
    void onPlaybackPaused(Object pauseInfo);

    void onPlaybackCompleted();

    void onError(int code, String message, Bundle extras);

    void onCastStatusUpdate(int volume, ChromecastContentType contentType);

    void onStateChanged();
}
