/*
 * Receives an error to display and a notice that loading has begun.
 */
package app.player.error;

import android.os.Bundle;

public interface PlaybackListener {

    void onPlaybackEvent(int type, String errorMessage, Bundle extras);

    void onLoadingChanged();
}
