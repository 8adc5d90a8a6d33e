/*
 * Each play call discards the previous MediaPlayer and prepares a new one asynchronously.
 * onPrepared then seeks to the stored start position, starts playback and reports readiness and
 * the VIDEO or AUDIO state to the PlayerCallback. The prepared flag is set in onPrepared and
 * cleared by stop, error and release, and it guards the queries and controls that MediaPlayer only
 * allows after preparation. The SurfaceView comes from createView or attachView, and its holder
 * callbacks attach and detach the display as the surface is created and destroyed. Track ids are
 * indices into MediaPlayer's full track list.
 */
package app.player.cast;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.player.BasePlayer;
import app.player.PlayerCallback;
import app.util.Logger;
import playback.PlayerState;
import tv.perception.android.App;
import tv.perception.android.library.model.AudioTrackInfo;
import tv.perception.android.library.model.SubtitleTrackInfo;
import tv.perception.android.model.PlaybackReport;

/**
 * Plays a stream URL with the platform's android.media.MediaPlayer.
 */
public class SystemPlayer extends BasePlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private String url;
    /**
     * This is the position in ms applied once in onPrepared. seekTo also stores a position here
     * when it cannot seek yet, and getPosition reports it while the player is unprepared.
     */
    private long startPosition;
    /**
     * True from onPrepared until stopPlayback, an error or a release. MediaPlayer throws
     * IllegalStateException for most controls and track queries outside that window.
     */
    private boolean prepared;
    /**
     * Set in each onPrepared from the stream's duration; play does not reset it.
     */
    private boolean live;

    public SystemPlayer(PlayerCallback playerCallback) {
        callback = playerCallback;
    }

    /** The platform player behind this backend, null before the first play or after release. */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void play(String url, long position) {
        // The previous player is released before a new one is made, so its stream stops and its
        // listeners no longer call into this object.
        releaseMediaPlayer();
        this.url = url;
        this.startPosition = position;
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // The display is set now only if the surface already exists and is valid; otherwise
        // surfaceCreated sets it once the surface appears.
        if (surfaceView != null && surfaceView.getHolder().getSurface() != null
                && surfaceView.getHolder().getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
        }
        try {
            mediaPlayer.setDataSource(App.getAppContext(), android.net.Uri.parse(url));
            if (callback != null) {
                // setReady(false) goes out before prepareAsync, so the controller shows a loading
                // state until onPrepared reports true.
                callback.setReady(false);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            Logger.log("[SystemPlayer] play failed: " + e);
            if (callback != null) {
                callback.onError(-1, e.getMessage(), null);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A stream without a duration is a live stream.
        int duration = mp.getDuration();
        live = duration <= 0;
        // The start position is applied only to streams with a duration. For example, play(url,
        // 30000) on a two-hour file seeks to 30 s, while on a stream reporting -1 playback starts
        // wherever the stream is. The int cast limits positions to Integer.MAX_VALUE ms, about
        // 24.8 days.
        if (startPosition > 0 && !live) {
            mp.seekTo((int) startPosition);
        }
        mp.start();
        if (callback != null) {
            callback.setReady(true);
            callback.setPlaybackActive(true);
            // VIDEO is reported when the stream has a picture height or a SurfaceView exists, so
            // an audio stream also reports VIDEO once a view was created or attached.
            callback.setState(mp.getVideoHeight() > 0 || surfaceView != null ? PlayerState.VIDEO : PlayerState.AUDIO);
        }
        notifyStateChanged();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (callback != null) {
            callback.setPlaybackActive(false);
            callback.onPlaybackCompleted();
        }
        notifyStateChanged();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.log("[SystemPlayer] error what:" + what + " extra:" + extra);
        prepared = false;
        if (callback != null) {
            callback.setPlaybackActive(false);
            callback.onError(what, null, null);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public View createView() {
        surfaceView = new SurfaceView(App.getAppContext());
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Registering as the holder's callback lets surfaceCreated and surfaceDestroyed attach and
        // detach the display later.
        surfaceView.getHolder().addCallback(this);
        return surfaceView;
    }

    @Override
    public void attachView(View view) {
        // Only a SurfaceView is taken. Null and other view types change nothing, so the previous
        // surface stays in use.
        if (view instanceof SurfaceView) {
            surfaceView = (SurfaceView) view;
            // A surface that is not valid yet gets the display later, in surfaceCreated, through
            // this callback.
            surfaceView.getHolder().addCallback(this);
            if (mediaPlayer != null && surfaceView.getHolder().getSurface() != null
                    && surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // The display is cleared when the surface is destroyed, so the player no longer holds
            // a surface that is gone.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public void pausePlayback() {
        // isPlaying already requires a prepared player, so pause runs only while playback is
        // running, and a second call reports nothing.
        if (isPlaying()) {
            mediaPlayer.pause();
            if (callback != null) {
                callback.onPlaybackPaused(null);
            }
            notifyStateChanged();
        }
    }

    @Override
    public void resume() {
        // Only a prepared, paused player is resumed. After stopPlayback, prepared is false, so
        // playback needs a new play call.
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (callback != null) {
                callback.setPlaybackActive(true);
            }
            notifyStateChanged();
        }
    }

    @Override
    public void stopPlayback() {
        if (mediaPlayer != null && prepared) {
            // After MediaPlayer.stop the player must be prepared again before it can start, which
            // is why prepared is cleared.
            mediaPlayer.stop();
            prepared = false;
            if (callback != null) {
                callback.setPlaybackActive(false);
            }
            notifyStateChanged();
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        // With the callback dropped, no later event reaches the controller, even if play is called
        // on this object again.
        callback = null;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getAudioTrackCount() {
        return getAudioTracks().size();
    }

    @Override
    public List<AudioTrackInfo> getAudioTracks() {
        List<AudioTrackInfo> tracks = new ArrayList<>();
        if (mediaPlayer != null && prepared) {
            MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
            // getSelectedTrack returns an index into the same getTrackInfo array, or -1 when none
            // is selected, so comparing it with i marks the active track.
            int selected = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
            for (int i = 0; infos != null && i < infos.length; i++) {
                if (infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    AudioTrackInfo track = new AudioTrackInfo();
                    // The id is the index in the full track list, not among audio tracks only.
                    // With tracks [video, audio, audio] the ids are 1 and 2, and selectAudioTrack
                    // passes them straight to selectTrack.
                    track.setId(i);
                    track.setLanguageIso(infos[i].getLanguage());
                    track.setSelected(i == selected);
                    tracks.add(track);
                }
            }
        }
        return tracks;
    }

    @Override
    public int getSubtitleTrackCount() {
        return getSubtitleTracks().size();
    }

    @Override
    public List<SubtitleTrackInfo> getSubtitleTracks() {
        List<SubtitleTrackInfo> tracks = new ArrayList<>();
        if (mediaPlayer != null && prepared) {
            MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
            int selected = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
            for (int i = 0; infos != null && i < infos.length; i++) {
                int type = infos[i].getTrackType();
                // Both subtitle tracks and timed-text tracks are listed as subtitles.
                if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                        || type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    SubtitleTrackInfo track = new SubtitleTrackInfo();
                    track.setId(i);
                    track.setLanguageIso(infos[i].getLanguage());
                    track.setSelected(i == selected);
                    tracks.add(track);
                }
            }
        }
        return tracks;
    }

    @Override
    public int getTrackIndex(String id, long duration) {
        return 0;
    }

    @Override
    public void onPositionChanged(long position) {
    }

    @Override
    public void selectAudioTrack(int trackId) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.selectTrack(trackId);
        }
    }

    @Override
    public void selectSubtitleTrack(int trackId) {
        if (mediaPlayer != null && prepared) {
            // A negative id turns subtitles off by deselecting the selected subtitle track, if
            // there is one.
            if (trackId < 0) {
                int selected = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
                if (selected >= 0) {
                    mediaPlayer.deselectTrack(selected);
                }
            } else {
                mediaPlayer.selectTrack(trackId);
            }
        }
    }

    @Override
    public long getPosition() {
        // While the player is unprepared, the stored start position is reported, so a pending
        // position shows during loading.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : startPosition;
    }

    @Override
    public long getDuration() {
        // Math.max turns the -1 that MediaPlayer gives for an unknown duration into 0.
        return mediaPlayer != null && prepared ? Math.max(0, mediaPlayer.getDuration()) : 0L;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The volume is scaled by 1/100, so 75 becomes 0.75 on both channels.
        setVolume(volume / 100f);
    }

    @Override
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public boolean seekTo(long position) {
        // When the player is unprepared or the stream is live, the position is stored and false is
        // returned. If preparation is still pending, onPrepared will seek to it.
        if (mediaPlayer != null && prepared && !live) {
            mediaPlayer.seekTo((int) position);
            return true;
        }
        startPosition = position;
        return false;
    }

    @Override
    public int getSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void onFinish() {
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public PlaybackReport getPlaybackReport() {
        PlaybackReport report = new PlaybackReport();
        // The report carries only the backend name and the stream URL.
        report.setAdditionalInfo("MediaPlayer " + url);
        return report;
    }
}
