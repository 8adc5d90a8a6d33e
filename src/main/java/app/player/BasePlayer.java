package app.player;

import android.view.View;

import java.util.List;

import tv.perception.android.library.model.AudioTrackInfo;
import tv.perception.android.library.model.SubtitleTrackInfo;
import tv.perception.android.model.PlaybackReport;

/**
 * A playback backend that PlayerFactory creates; it reports through its PlayerCallback.
 */
public abstract class BasePlayer {

    protected PlayerCallback callback;

    public abstract View createView();

    public abstract void onReady();

    public abstract boolean isLive();

    public abstract void pausePlayback();

    public abstract void stopPlayback();

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract int getAudioTrackCount();

    public abstract List<AudioTrackInfo> getAudioTracks();

    public abstract int getSubtitleTrackCount();

    public abstract List<SubtitleTrackInfo> getSubtitleTracks();

    public abstract int getTrackIndex(String id, long duration);

    public abstract void onPositionChanged(long position);

    public abstract void selectAudioTrack(int trackId);

    public abstract void selectSubtitleTrack(int trackId);

    public abstract long getPosition();

    public abstract void onVolumeChanged(int volume);

    /**
     * Returns true when the seek was done locally, false when it went elsewhere (a new cast).
     */
    public abstract boolean seekTo(long position);

    public abstract void onFinish();

    public abstract void onDestroy();

    public abstract PlaybackReport getPlaybackReport();

    /**
     * Opens a stream URL and starts it at the position in ms. Players that don't play URLs
     * themselves (the cast player) ignore it.
     */
    public void play(String url, long position) {
    }

    /** Continues after pausePlayback. */
    public void resume() {
    }

    public long getDuration() {
        return 0L;
    }

    public void setVolume(float volume) {
    }

    /** Puts the picture into the given view, or detaches it for null. */
    public void attachView(View view) {
    }

    /** 0 fits the picture, 4 fills the screen. */
    public void setScaleMode(int scaleMode) {
    }

    public int getSessionId() {
        return 0;
    }

    public void onErrorShown() {
        stopPlayback();
    }

    public void onStop() {
        pausePlayback();
    }

    protected void notifyStateChanged() {
        if (callback != null) {
            callback.onStateChanged();
        }
    }
}
