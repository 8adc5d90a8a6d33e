/*
 * Presents playback running on a cast receiver as a BasePlayer. It shows a static casting screen
 * instead of video and sends commands through CastControls. It mirrors the receiver's reported
 * state back to the PlayerCallback. startCasting and seekTo pick a cast command from
 * PlayerController's current content type, and onReceiverStatus then stores status and content
 * type and sets castActive, which gates position updates. Track lists are pushed in through
 * setters and converted to the app's track info types on request, and release cancels the pending
 * startup request and drops the callback.
 */
package app.player.cast;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cast.CastControls;
import app.cast.CastSession;
import types.ContentType;
import app.model.TypedId;
import app.player.BasePlayer;
import app.player.PlayerCallback;
import playback.PlayerState;
import app.util.Logger;
import app.widget.TextAutoSizer;

import java.util.ArrayList;
import java.util.List;

import tv.perception.android.App;
import tv.perception.android.chromecast.enums.ChromecastContentType;
import tv.perception.android.chromecast.enums.ChromecastStatus;
import tv.perception.android.chromecast.models.AudioModel;
import tv.perception.android.chromecast.models.ReceiverModel;
import tv.perception.android.chromecast.models.StreamModel;
import tv.perception.android.chromecast.models.SubtitlesModel;
import tv.perception.android.elshasha.R;
import tv.perception.android.library.model.AudioTrackInfo;
import tv.perception.android.library.model.SubtitleTrackInfo;
import tv.perception.android.model.PlaybackReport;
import tv.perception.android.player.PlayerController;

public class ChromecastPlayer extends BasePlayer
{
    /**
     * Holds the delayed StartupTask; release removes everything still pending on it and nulls the
     * field.
     */
    private Handler handler;

    /**
     * Last status reported by the receiver, null until the first onReceiverStatus or setStatus;
     * isPlaying compares it with PLAYING, so null counts as not playing.
     */
    private ChromecastStatus status;
    private ChromecastContentType contentType;

    private List<AudioModel> audioTracks;
    private List<SubtitlesModel> subtitleTracks;

    /**
     * True only after the receiver reported PLAYING or PAUSED; startCasting, seekTo, onStop and
     * the BUFFERING, IDLE and ERROR statuses clear it, so updatePosition forwards positions only
     * once the receiver has settled on the current media.
     */
    private boolean castActive;

    /**
     * Set by createView; stays null until then, which setCastScreenVisible tolerates.
     */
    private LinearLayout rootLayout;

    /**
     * Asks the receiver for its status shortly after the player is created, if a cast session exists.
     */
    private static class StartupTask implements Runnable
    {
        @Override
        public void run()
        {
            // The session is checked when the task runs, not when it is posted, so a session that
            // ends within the delay sends no request.
            if (CastSession.isConnected())
            {
                CastControls.requestStatus();
            }
        }
    }

    private void setCastScreenVisible(boolean showCastScreen)
    {
        Logger.debug("[CAST] [ChromecastPlayer] castStatusChanged showCastScreen:" + showCastScreen + " rootLayout:" + rootLayout);

        if (rootLayout != null)
        {
            // INVISIBLE rather than GONE keeps the casting screen's layout space while it is
            // hidden.
            rootLayout.setVisibility(showCastScreen ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public ChromecastPlayer(PlayerCallback playerCallback)
    {
        handler = new Handler();
        // The no-argument Handler binds to the Looper of the constructing thread, so the status
        // request runs there about one second later.
        handler.postDelayed(new StartupTask(), 1000);

        callback = playerCallback;
    }

    @Override
    public View createView()
    {
        // Wrapping the application context in the player theme lets the inflated views resolve the
        // player style's attributes.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(App.getAppContext(), R.style.ThemeFora_Player));

        // Inflated with no parent; the caller attaches the returned view.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.player_casting, null, false);

        TextView titleTextView = (TextView) rootLayout.findViewById(R.id.castingTitle);
        TextView descriptionTextView = (TextView) rootLayout.findViewById(R.id.castingDescription);
        String description;

        // Only audio casts get their own title, and other kinds keep the layout's title text; both
        // descriptions replace the "${device}" placeholder with the session's device name.
        if (CastSession.getMediaKind() == CastSession.CastMediaKind.AUDIO)
        {
            titleTextView.setText(R.string.CastingAudio);
            description = App.getAppContext().getString(R.string.ExternalAudioPlaybackActiveOnDevice).replace("${device}", CastSession.getDeviceName());
        }
        else
        {
            description = App.getAppContext().getString(R.string.ExternalPlaybackActiveOnDevice).replace("${device}", CastSession.getDeviceName());
        }

        descriptionTextView.setText(description);

        // The title shrinks in steps of 2 down to font_minimum to fit one line, and the
        // description does the same to fit two lines.
        TextAutoSizer titleTextAutosizer = TextAutoSizer.create(titleTextView);
        titleTextAutosizer.setMaxLines(1);
        titleTextAutosizer.setMinTextSize(App.getAppContext().getResources().getDimension(R.dimen.font_minimum));
        titleTextAutosizer.setStepGranularity(2.0f);
        titleTextAutosizer.setEnabled(true);

        TextAutoSizer descriptionTextAutosizer = TextAutoSizer.create(descriptionTextView);
        descriptionTextAutosizer.setMaxLines(2);
        descriptionTextAutosizer.setMinTextSize(App.getAppContext().getResources().getDimension(R.dimen.font_minimum));
        descriptionTextAutosizer.setStepGranularity(2.0f);
        descriptionTextAutosizer.setEnabled(true);

        return rootLayout;
    }

    @Override
    public void onReady()
    {
    }

    @Override
    public boolean isLive()
    {
        return false;
    }

    @Override
    public void pausePlayback()
    {
        // Acts only while the receiver reports PLAYING; the callback hears of the pause at once,
        // while the receiver's new status arrives later through onReceiverStatus.
        if (isPlaying())
        {
            callback.onPlaybackPaused(null);
            CastControls.pause();
        }
    }

    @Override
    public void stopPlayback()
    {
        if (isPlaying())
        {
            // Stop is reported to the callback through onPlaybackPaused, like pause, and is sent
            // only while playing.
            callback.onPlaybackPaused(null);
            CastControls.stop();
        }
    }

    public void startCasting(boolean isLive)
    {
        // Cleared so positions reported for the previous media are ignored until the receiver
        // reports PLAYING or PAUSED again.
        castActive = false;

        PlayerController playerController = PlayerController.getInstance();

        if (isLive)
        {
            // Live resumes the receiver's current session instead of casting new media.
            CastControls.resume();
        }
        else if (playerController.getContentType() == ContentType.VOD)
        {
            long currentPosition = playerController.getPosition();
            // Completed VOD restarts at 0, and otherwise the local position is capped at the
            // duration; e.g. position 125000 with duration 120000 casts at 120000.
            long position = Math.min(playerController.isCompleted() ? 0 : currentPosition, playerController.getDurationMs());

            CastControls.castVod(playerController.getContentId(), position, playerController.getCastOptions());
        }
        else if (playerController.getContentType() == ContentType.PVR)
        {
            // PVR uses the local position without capping, while radio and every remaining type
            // cast the channel id at the current offset.
            CastControls.castPvr(playerController.getContentId(), playerController.getPosition(), playerController.getCastOptions());
        }
        else if (playerController.getContentType() == ContentType.RADIO)
        {
            CastControls.castRadio(playerController.getChannelId(), playerController.getCurrentOffset(), playerController.getCastOptions());
        }
        else
        {
            CastControls.castLive(playerController.getChannelId(), playerController.getCurrentOffset(), playerController.getCastOptions());
        }

        // Null-checked because release may already have cleared the callback.
        if (callback != null)
        {
            callback.setPlaybackActive(true);
            callback.setState(PlayerState.CASTING);
        }

        notifyStateChanged();
    }

    public void updatePosition(long position)
    {
        // Positions are dropped while castActive is false, e.g. right after a seek or while
        // buffering.
        if (castActive)
        {
            callback.onPositionUpdate(position);
        }
    }

    public void onReceiverStatus(ReceiverModel receiverStatus)
    {
        // Status and content type are stored first because the visibility check and the switch
        // read them through the getters.
        setStatus(receiverStatus.getStatus());
        int volume = receiverStatus.getVolume();
        setContentType(receiverStatus.getContentType());

        Logger.debug("[CAST] [ChromecastPlayer] castStatusChanged status:" + status);

        // Only PLAYING shows the casting screen; paused, buffering and error states hide it.
        setCastScreenVisible(getStatus() == ChromecastStatus.PLAYING);

        switch (getStatus())
        {
            case PLAYING:
                callback.setPlaybackActive(true);
                callback.onCastStatusUpdate(volume, getContentType());
                callback.setState(PlayerState.CASTING);
                castActive = true;
                break;

            case PAUSED:
                // Paused keeps castActive true, so position updates keep flowing while paused.
                callback.onPlaybackPaused(receiverStatus.getPauseInfo());
                callback.onCastStatusUpdate(volume, getContentType());
                castActive = true;
                break;

            case BUFFERING:
                castActive = false;
                // Buffering marks the player not ready and stops forwarding positions until
                // PLAYING or PAUSED is reported.
                callback.setReady(false);
                callback.onCastStatusUpdate(volume, getContentType());
                break;

            case IDLE:
                castActive = false;
                break;

            case ERROR:
                Logger.debug("[CAST] [ChromecastPlayer] castStatusChanged ERROR code:" + receiverStatus.getErrorCode() + " msg:" + receiverStatus.getErrorMessage());

                castActive = false;

                // Receiver code -100 reaches the callback as -300 with the receiver's message, and
                // -404 passes through without a message; both also push a cast status update.
                if (receiverStatus.getErrorCode() == -100)
                {
                    callback.onError(-300, receiverStatus.getErrorMessage(), null);
                    callback.onCastStatusUpdate(volume, getContentType());
                }
                else if (receiverStatus.getErrorCode() == -404)
                {
                    callback.onError(-404, null, null);
                    callback.onCastStatusUpdate(volume, getContentType());
                }
                else
                {
                    // Any other code is forwarded unchanged with a Bundle whose "extra_error_data"
                    // holds the current channel id and content type, and no status update is sent.
                    PlayerController playerController = PlayerController.getInstance();
                    Bundle errorData = new Bundle();

                    errorData.putSerializable("extra_error_data", new TypedId(playerController.getChannelId(), playerController.getContentType()));

                    callback.onError(receiverStatus.getErrorCode(), receiverStatus.getErrorMessage(), errorData);
                }
                break;
        }

        notifyStateChanged();
    }

    @Override
    public void release()
    {
        if (handler != null)
        {
            // A null token removes every pending callback and message, including the StartupTask
            // if it has not run yet.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        callback = null;
    }

    @Override
    public boolean isPlaying()
    {
        return getStatus() == ChromecastStatus.PLAYING;
    }

    @Override
    public int getAudioTrackCount()
    {
        // Zero when no list has been set.
        return (audioTracks != null ? audioTracks.size() : 0);
    }

    @Override
    public List<AudioTrackInfo> getAudioTracks()
    {
        // A new list is built on each call, copying language, accessibility flag, id, selection
        // and surround from each receiver model.
        List<AudioTrackInfo> tvChannelStreams = new ArrayList<>();

        if (audioTracks != null)
        {
            for (AudioModel audioTrack : audioTracks)
            {
                AudioTrackInfo tvChannelStream = new AudioTrackInfo();

                tvChannelStream.setLanguageIso(audioTrack.getLanguageIso());
                tvChannelStream.setVisuallyImpaired(audioTrack.isVisuallyImpaired());
                tvChannelStream.setId(audioTrack.getId());
                tvChannelStream.setSelected(audioTrack.isSelected());
                tvChannelStream.setSurround(audioTrack.isSurround());

                tvChannelStreams.add(tvChannelStream);
            }
        }

        return tvChannelStreams;
    }

    @Override
    public int getSubtitleTrackCount()
    {
        return (subtitleTracks != null ? subtitleTracks.size() : 0);
    }

    @Override
    public List<SubtitleTrackInfo> getSubtitleTracks()
    {
        // A new list is built on each call, copying language, hearing-impaired flag, id and
        // selection from each receiver model.
        List<SubtitleTrackInfo> tvChannelSubtitles = new ArrayList<>();

        if (subtitleTracks != null)
        {
            for (SubtitlesModel subtitlesTrack : subtitleTracks)
            {
                SubtitleTrackInfo tvChannelSubtitle = new SubtitleTrackInfo();

                tvChannelSubtitle.setLanguageIso(subtitlesTrack.getLanguageIso());
                tvChannelSubtitle.setHearingImpaired(subtitlesTrack.isHearingImpaired());
                tvChannelSubtitle.setId(subtitlesTrack.getId());
                tvChannelSubtitle.setSelected(subtitlesTrack.isSelected());

                tvChannelSubtitles.add(tvChannelSubtitle);
            }
        }

        return tvChannelSubtitles;
    }

    @Override
    public int getTrackIndex(String id, long duration)
    {
        return 0;
    }

    @Override
    public void onPositionChanged(long position)
    {
    }

    @Override
    public void selectAudioTrack(int trackId)
    {
        String iso = null;

        // A linear search finds the track's language; if no id matches, iso stays null and the
        // selection is still sent.
        for (StreamModel audioTrack : audioTracks)
        {
            if (audioTrack.getId() == trackId)
            {
                iso = audioTrack.getLanguageIso();
                break;
            }
        }

        CastControls.selectAudioTrack(trackId, iso);
    }

    @Override
    public void selectSubtitleTrack(int trackId)
    {
        String iso = null;

        // Same lookup as for audio; an unmatched id sends a null language.
        for (StreamModel subtitleTrack : subtitleTracks)
        {
            if (subtitleTrack.getId() == trackId)
            {
                iso = subtitleTrack.getLanguageIso();
                break;
            }
        }

        CastControls.selectSubtitleTrack(trackId, iso);
    }

    @Override
    public long getPosition()
    {
        return 0;
    }

    @Override
    public void onVolumeChanged(int volume)
    {
    }

    @Override
    public boolean seekTo(long position)
    {
        Logger.debug("[CAST] [ChromecastPlayer] seek");

        // Cleared before the command so positions from the old playback point are ignored until
        // the receiver reports again.
        castActive = false;

        // When not playing (paused, buffering, idle, error or no status yet), the media is recast
        // at the new position instead of seeking; every path returns false.
        if (!isPlaying())
        {
            PlayerController playerController = PlayerController.getInstance();

            switch (playerController.getContentType())
            {
                case VOD:
                    CastControls.castVod(playerController.getContentId(), position, playerController.getCastOptions());
                    return false;
                case RADIO:
                    CastControls.castRadio(playerController.getChannelId(), position, playerController.getCastOptions());
                    return false;
                case PVR:
                    // Only PVR leaves the switch and reaches the castPvr call below.
                    break;
                case LIVE:
                    CastControls.castLive(playerController.getChannelId(), position, playerController.getCastOptions());
                    return false;
                default:
                    return false;
            }

            CastControls.castPvr(playerController.getContentId(), position, playerController.getCastOptions());
        }
        else
        {
            // While playing, a plain seek on the receiver is enough.
            CastControls.seek(position);
        }

        return false;
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Cleared after the base class stop so no further positions are forwarded.
        castActive = false;
    }

    @Override
    public void onFinish()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    public ChromecastStatus getStatus()
    {
        return status;
    }

    public void setStatus(ChromecastStatus status)
    {
        this.status = status;
    }

    public ChromecastContentType getContentType()
    {
        return contentType;
    }

    public void setContentType(ChromecastContentType contentType)
    {
        this.contentType = contentType;
    }

    public void setAudioTracks(List<AudioModel> audioTracks)
    {
        this.audioTracks = audioTracks;
    }

    public void setSubtitleTracks(List<SubtitlesModel> subtitleTracks)
    {
        this.subtitleTracks = subtitleTracks;
    }

    @Override
    public PlaybackReport getPlaybackReport()
    {
        PlaybackReport playbackReport = new PlaybackReport();
        String deviceName = CastSession.getDeviceName();

        // The report carries only the "active on device" text with the device name filled in.
        playbackReport.setAdditionalInfo(App.getAppContext().getString(R.string.ExternalPlaybackActiveOnDevice).replace("${device}", deviceName));

        return playbackReport;
    }
}
