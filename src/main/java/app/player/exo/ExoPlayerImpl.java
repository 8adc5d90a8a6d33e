/*
 * Creates the ExoPlayer lazily on the first play and wires it to a DefaultTrackSelector that is
 * built once per instance and survives release. ExoPlayer's state, is-playing and error callbacks
 * are translated into PlayerCallback calls. The SurfaceView from createView or attachView is
 * handed to the player whenever both exist. Audio and text tracks are exposed with ids that pack
 * the group index and the index inside the group, and selecting one becomes an override on the
 * track selector.
 */
package app.player.exo;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;

import java.util.ArrayList;
import java.util.List;

import app.player.BasePlayer;
import app.player.PlayerCallback;
import app.util.Logger;
import playback.PlayerState;
import tv.perception.android.library.model.AudioTrackInfo;
import tv.perception.android.library.model.SubtitleTrackInfo;
import tv.perception.android.model.PlaybackReport;

/**
 * Plays a stream URL with ExoPlayer 2. PlayerFactory creates it by reflection with the context,
 * the callback and the player mode (PlayerConfig.getPlayerMode: 1 is the minimized player, which
 * needs no more than SD video).
 */
public class ExoPlayerImpl extends BasePlayer implements Player.Listener {

    /** A track id is its group's index times this plus its index in the group. */
    private static final int GROUP_FACTOR = 1000;

    /**
     * The application context keeps no Activity reachable from a player that outlives a screen.
     */
    private final Context context;
    /**
     * This selector is kept across release. Its parameters, such as the SD cap or a disabled track
     * type, apply to every player that obtainPlayer builds.
     */
    private final DefaultTrackSelector trackSelector;
    private ExoPlayer player;
    private SurfaceView surfaceView;
    private String url;

    public ExoPlayerImpl(Context context, PlayerCallback playerCallback, int playerMode) {
        this.context = context.getApplicationContext();
        callback = playerCallback;
        trackSelector = new DefaultTrackSelector(this.context);
        if (playerMode == 1) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
        }
    }

    private ExoPlayer obtainPlayer() {
        // The player is built only when missing, so after release the next play makes a fresh one
        // with the same selector and the current surface.
        if (player == null) {
            player = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
            player.addListener(this);
            if (surfaceView != null) {
                player.setVideoSurfaceView(surfaceView);
            }
        }
        return player;
    }

    @Override
    public void play(String url, long position) {
        this.url = url;
        ExoPlayer exoPlayer = obtainPlayer();
        try {
            // Negative start positions are clamped to 0. setMediaItem replaces whatever was
            // loaded, so no stop is needed before it.
            exoPlayer.setMediaItem(MediaItem.fromUri(url), Math.max(0L, position));
        } catch (IllegalStateException e) {
            Logger.log("[ExoPlayerImpl] play failed: " + e);
            if (callback != null) {
                callback.onError(-1, e.getMessage(), null);
            }
            return;
        }
        // Playback starts once enough is buffered; readiness is reported later through
        // onPlaybackStateChanged, not here.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // With no callback there is nothing to report, and notifyStateChanged would do nothing
        // either.
        if (callback == null) {
            return;
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                callback.setReady(false);
                break;
            case Player.STATE_READY:
                callback.setReady(true);
                // VIDEO is reported only when a video format is selected, so audio-only streams
                // report AUDIO.
                callback.setState(player.getVideoFormat() != null ? PlayerState.VIDEO : PlayerState.AUDIO);
                break;
            case Player.STATE_ENDED:
                callback.setPlaybackActive(false);
                callback.onPlaybackCompleted();
                break;
            // STATE_IDLE reports nothing but still reaches notifyStateChanged below.
            default:
                break;
        }
        notifyStateChanged();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Only the start of playing is reported here. The end of playing reaches the callback
        // through pausePlayback, stopPlayback, the ended state or an error.
        if (callback != null && isPlaying) {
            callback.setPlaybackActive(true);
        }
        notifyStateChanged();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Logger.log("[ExoPlayerImpl] error " + error.getErrorCodeName());
        if (callback != null) {
            callback.setPlaybackActive(false);
            // ExoPlayer's own error code is passed through, so the codes differ from
            // SystemPlayer's, which uses MediaPlayer's what value or -1.
            callback.onError(error.errorCode, error.getMessage(), null);
        }
    }

    @Override
    public View createView() {
        surfaceView = new SurfaceView(context);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // An existing player gets the new surface at once; otherwise obtainPlayer attaches it when
        // the player is built.
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
        }
        return surfaceView;
    }

    @Override
    public void attachView(View view) {
        if (view instanceof SurfaceView) {
            surfaceView = (SurfaceView) view;
            if (player != null) {
                player.setVideoSurfaceView(surfaceView);
            }
        }
    }

    @Override
    public void setScaleMode(int scaleMode) {
        if (player != null) {
            // Only mode 4 crops to fill; every other value fits the whole picture. Before the
            // first play this changes nothing, because no mode is kept for later.
            player.setVideoScalingMode(scaleMode == 4 ? C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    : C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public boolean isLive() {
        return player != null && player.isCurrentMediaItemLive();
    }

    @Override
    public void pausePlayback() {
        // getPlayWhenReady is checked rather than isPlaying, so a pause during buffering still
        // counts and is reported.
        if (player != null && player.getPlayWhenReady()) {
            player.pause();
            if (callback != null) {
                callback.onPlaybackPaused(null);
            }
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            // play only sets playWhenReady. After stopPlayback the player is idle and stays silent
            // until play(url, position) prepares it again.
            player.play();
        }
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            if (callback != null) {
                callback.setPlaybackActive(false);
            }
        }
    }

    @Override
    public void release() {
        if (player != null) {
            // The listener is removed before release so no callbacks arrive during teardown. The
            // track selector and surface stay for the next obtainPlayer.
            player.removeListener(this);
            player.release();
            player = null;
        }
        callback = null;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Returns {group index, track index} pairs for every track of the type in the current tracks,
     * whether selected or not. The list is empty before the first play.
     */
    private List<int[]> tracksOfType(int type) {
        List<int[]> found = new ArrayList<>();
        if (player == null) {
            return found;
        }
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        for (int g = 0; g < groups.size(); g++) {
            if (groups.get(g).getType() == type) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    found.add(new int[]{g, t});
                }
            }
        }
        return found;
    }

    @Override
    public int getAudioTrackCount() {
        return tracksOfType(C.TRACK_TYPE_AUDIO).size();
    }

    @Override
    public List<AudioTrackInfo> getAudioTracks() {
        List<AudioTrackInfo> tracks = new ArrayList<>();
        for (int[] index : tracksOfType(C.TRACK_TYPE_AUDIO)) {
            // When player is null, tracksOfType returns an empty list, so this loop never
            // dereferences it.
            Tracks.Group group = player.getCurrentTracks().getGroups().get(index[0]);
            Format format = group.getTrackFormat(index[1]);
            AudioTrackInfo track = new AudioTrackInfo();
            // For example, the track at index 1 of group 3 gets id 3001.
            track.setId(index[0] * GROUP_FACTOR + index[1]);
            track.setLanguageIso(format.language);
            track.setSelected(group.isTrackSelected(index[1]));
            // More than two channels counts as surround; an unknown channel count, Format.NO_VALUE
            // (-1), does not.
            track.setSurround(format.channelCount > 2);
            tracks.add(track);
        }
        return tracks;
    }

    @Override
    public int getSubtitleTrackCount() {
        return tracksOfType(C.TRACK_TYPE_TEXT).size();
    }

    @Override
    public List<SubtitleTrackInfo> getSubtitleTracks() {
        List<SubtitleTrackInfo> tracks = new ArrayList<>();
        for (int[] index : tracksOfType(C.TRACK_TYPE_TEXT)) {
            Tracks.Group group = player.getCurrentTracks().getGroups().get(index[0]);
            Format format = group.getTrackFormat(index[1]);
            SubtitleTrackInfo track = new SubtitleTrackInfo();
            track.setId(index[0] * GROUP_FACTOR + index[1]);
            track.setLanguageIso(format.language);
            track.setSelected(group.isTrackSelected(index[1]));
            tracks.add(track);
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

    private void selectTrack(int type, int trackId) {
        if (player == null) {
            return;
        }
        // A negative id disables the whole track type, so -1 turns subtitles off. A later valid id
        // enables the type again.
        if (trackId < 0) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(type, true));
            return;
        }
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        // The id is split back into its parts: 3001 gives group 3 and track 1. An id whose group
        // no longer exists or holds another type is ignored without error.
        int g = trackId / GROUP_FACTOR;
        if (g < groups.size() && groups.get(g).getType() == type) {
            // setOverrideForType replaces any earlier override of the same type, so only one
            // forced track per type is in effect.
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(type, false)
                    .setOverrideForType(new TrackSelectionOverride(groups.get(g).getMediaTrackGroup(),
                            trackId % GROUP_FACTOR)));
        }
    }

    @Override
    public void selectAudioTrack(int trackId) {
        selectTrack(C.TRACK_TYPE_AUDIO, trackId);
    }

    @Override
    public void selectSubtitleTrack(int trackId) {
        selectTrack(C.TRACK_TYPE_TEXT, trackId);
    }

    @Override
    public long getPosition() {
        // This is 0 before the first play and after release.
        return player != null ? player.getCurrentPosition() : 0L;
    }

    @Override
    public long getDuration() {
        long duration = player != null ? player.getDuration() : C.TIME_UNSET;
        // C.TIME_UNSET, which ExoPlayer returns while the duration is unknown, is reported as 0.
        return duration == C.TIME_UNSET ? 0L : duration;
    }

    @Override
    public void onVolumeChanged(int volume) {
        // The volume is scaled by 1/100, so 50 becomes 0.5.
        setVolume(volume / 100f);
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public boolean seekTo(long position) {
        // Only a seekable item takes the seek. Otherwise false is returned and, unlike in
        // SystemPlayer, the position is not kept for later.
        if (player != null && player.isCurrentMediaItemSeekable()) {
            player.seekTo(position);
            return true;
        }
        return false;
    }

    @Override
    public int getSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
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
        // The video's width, height and bitrate are appended when a video format exists, giving
        // for example "ExoPlayer <url> 1280x720 2500000 bps".
        Format video = player != null ? player.getVideoFormat() : null;
        report.setAdditionalInfo("ExoPlayer " + url
                + (video != null ? " " + video.width + "x" + video.height + " " + video.bitrate + " bps" : ""));
        return report;
    }
}
