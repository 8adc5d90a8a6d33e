/*
 * Keeps one player state for the whole process: what is set to play, where playback stands, and
 * the backend that plays it. The static entry points call prepareChannel or prepareContent to
 * clear and set the target, then open PlayerActivity, or RadioPlayer for radio. The screen binds
 * itself as listener, gets a view from createPlayerView and calls startPlayback. startPlayback
 * resolves a stream URL on a single worker thread through ApiClient and posts the answer to the
 * main thread. There onStreamResolved drops stale answers by their request key, and playUrl starts
 * the backend, which reports back through the PlayerCallback methods that update the flags and
 * notify the listener. Channel positions are kept as an offset behind the device clock; content
 * positions are ms into the title.
 */
package tv.perception.android.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cast.CastSession;
import app.model.TypedId;
import app.lock.PasswordTarget;
import app.player.BasePlayer;
import app.player.PlayerCallback;
import app.player.cast.ChromecastPlayer;
import app.player.cast.PlayerFactory;
import app.player.error.PlayerErrorView;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;
import app.settings.UserSession;
import app.stream.StreamQuality;
import app.util.AppUtils;
import app.util.Logger;
import playback.PlaybackCallback;
import playback.PlayerState;
import player.audio.AudioFocusManager;
import tv.perception.android.App;
import tv.perception.android.chromecast.enums.ChromecastContentType;
import tv.perception.android.model.ApiStreamPlay;
import tv.perception.android.model.Bookmark;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.StreamPlayResponse;
import tv.perception.android.radio.RadioPlayer;
import types.ContentSource;
import types.ContentType;

/**
 * The one player of the app: what plays (a channel, live or in timeshift, a VOD title, a
 * recording, a radio channel or a custom URL), in which mode, on which backend, and the screen
 * that shows it. The static entry points resolve what to play and open PlayerActivity or
 * RadioPlayer; the screens read the state and drive playback through the instance.
 */
public class PlayerController implements PlayerCallback {

    /**
     * PlayerConfig.getPlayerMode hands the ordinal to a new backend, so reordering these constants
     * changes that number: FULLSCREEN is 0, MINIMIZED is 1.
     */
    public enum PlayerMode {
        FULLSCREEN,
        MINIMIZED
    }

    /**
     * PlayerActivity is started with one of these actions: ACTION_START_PLAYBACK for a target set
     * by prepareChannel or prepareContent, ACTION_START_CUSTOM_PLAYBACK for a raw URL from
     * play(Activity, String, long).
     */
    public static final String ACTION_START_PLAYBACK = "tv.perception.android.player.ACTION_START_PLAYBACK";
    public static final String ACTION_START_CUSTOM_PLAYBACK = "tv.perception.android.player.ACTION_START_CUSTOM_PLAYBACK";

    /** ExoPlayer's STATE_ENDED, which the screens compare getPlaybackState with. */
    private static final int STATE_IDLE = 1;
    /**
     * playbackState holds one of these four values. playUrl sets BUFFERING, setReady moves between
     * BUFFERING and READY, onPlaybackCompleted sets ENDED, and stopPlayback and onError fall back
     * to IDLE.
     */
    private static final int STATE_BUFFERING = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_ENDED = 4;

    /**
     * Step used by skips and by the live-edge check: isAtLiveEdge treats anything under 10 s
     * behind live as live, and canSkipBack needs 10 more seconds of timeshift behind the current
     * offset.
     */
    private static final long SKIP_MS = 10000L;

    /**
     * Created lazily by getInstance and kept for the process, so every screen shares the same
     * target and backend.
     */
    private static PlayerController instance;

    /**
     * Stream answers from the worker thread are posted here, so every state change runs on the
     * main thread; the EPG and highlight timers run on it too.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread runs stream requests one at a time, in order. An outdated answer is
     * not cancelled; pendingRequest filters it out when it arrives.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Error view state kept across screens; clearTarget, restartPlayback and resetErrorState reset
     * it.
     */
    private final PlayerErrorView errorView = new PlayerErrorView();
    /**
     * Built with this controller in the constructor. playUrl and play only start the backend when
     * requestFocusAndPlay grants focus.
     */
    private final AudioFocusManager audioFocusManager;

    /**
     * Null until createPlayerView or onCastAvailable creates a backend, and null again after
     * release.
     */
    private BasePlayer player;
    /**
     * listener and activity are set by attach or setActivity and cleared in finish. Every listener
     * call is null-checked because backend callbacks can arrive while no screen is bound.
     */
    private PlayerListener listener;
    private Activity activity;
    /**
     * clearTarget keeps this value. Outside the prepare methods, only reset and onPermissionResult
     * change it.
     */
    private PlayerMode mode = PlayerMode.FULLSCREEN;

    // what plays
    private int channelId;
    /**
     * clearTarget empties content, channelId, contentType and customUrl before each prepare method
     * sets its own target.
     */
    private Content content;
    private ContentType contentType;
    private ContentSource contentSource;
    private String customUrl;
    /**
     * True when the caller has already checked the password. isProtected then lets a restricted
     * channel play, and getCastOptions passes the flag to the receiver.
     */
    private boolean hasPassword;
    /**
     * highlightIndex is the last highlight the check loop reported; it is -1 before any is
     * reached.
     */
    private ArrayList<Bookmark> highlights;
    private int highlightIndex;
    /**
     * playUrl resets this flag, so announceHighlights tells the screen at most once per started
     * stream.
     */
    private boolean highlightsAnnounced;
    /**
     * Taken from every stream answer, refusals included, and read by the free-preview checks.
     */
    private StreamQuality streamQuality;
    /**
     * The type:id key of the request in flight. onStreamResolved ignores any answer whose key no
     * longer matches, and stopPlayback clears the key to drop the pending answer.
     */
    private String pendingRequest;
    /**
     * Updated only when an answer carries a positive server time; otherwise the last value stays.
     */
    private long serverDiff;

    // where it is
    private long startTime;
    /**
     * For a channel, ms behind live at the moment playback was positioned; for content, the
     * position set by prepareContent. Example: asking at 20:30 for timeshift from 20:00 stores 1
     * 800 000.
     */
    private long currentOffset;
    /**
     * Device time of the last pause, 0 when not paused. While paused, getCurrentOffset adds the
     * time since then; play folds it into currentOffset on resume.
     */
    private long pausedAt;
    /**
     * Position in content (ms) to start or restart from. onPositionUpdate keeps it current during
     * content playback, so a restart resumes where the stream was.
     */
    private long startPosition;
    /**
     * pendingSeekMs sums the key-seek steps; setSeekSpeed derives seekTarget from it without
     * actually seeking.
     */
    private long pendingSeekMs;
    private long seekTarget;
    /**
     * True only for a channel at the live edge. pause and a seek to a non-zero offset clear it;
     * setLive(true) and a seek to 0 set it.
     */
    private boolean live = true;
    private int playbackState = STATE_IDLE;
    private PlayerState stateType = PlayerState.IDLE;

    // flags
    private boolean released = true;
    private boolean paused;
    private boolean loading;
    /**
     * Set by the backend through setPlaybackActive; isActive needs it together with !released.
     */
    private boolean playbackActive;
    /**
     * ready mirrors the backend's setReady. readyPending marks a backend that was created but not
     * yet announced, so onResumed calls onPlaybackReady once for it.
     */
    private boolean ready;
    private boolean readyPending;
    private boolean seeking;
    /**
     * Exposed through isSeekBlocked for the screens to read.
     */
    private boolean seekAllowed = true;
    private boolean autoplayEnabled;
    /**
     * While true, a restart of ready content takes the backend's current position as its start, as
     * startPlayback shows.
     */
    private boolean bitrateRestart;
    private boolean playbackReport;
    private boolean uiHidden;
    private long lastInteraction;

    /**
     * Private, so getInstance is the only way to get a controller.
     */
    private PlayerController() {
        audioFocusManager = new AudioFocusManager(this);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls return the
     * same object.
     */
    public static synchronized PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // Static entry points
    // ---------------------------------------------------------------------------------------

    /**
     * Plays a channel. position is the programme time to start at (ms since the epoch), or 0 for
     * live; a bookmark given is shown over the picture. A radio channel opens RadioPlayer, any
     * other PlayerActivity.
     */
    public static void playChannel(FragmentActivity activity, int channelId, long position, Bookmark bookmark,
                                   boolean hasPassword, PlayerMode mode) {
        playChannel(activity, channelId, position, bookmark, hasPassword, mode, null);
    }

    public static void playChannel(FragmentActivity activity, int channelId, long position, Bookmark bookmark,
                                   boolean hasPassword, PlayerMode mode, View sharedView) {
        // prepareChannel decides between radio and video. For radio the controller state is set,
        // but PlayerActivity is not opened.
        PlayerController controller = getInstance();
        controller.prepareChannel(channelId, position, hasPassword, mode);
        if (controller.contentType == ContentType.RADIO) {
            RadioPlayer.Companion.startForChannel(activity, channelId, true);
        } else {
            controller.openPlayer(activity, bookmark, null, sharedView);
        }
    }

    /**
     * Plays a channel live, from the channel lists. startOver plays the current programme from
     * its start.
     */
    public void playChannel(FragmentActivity activity, int channelId, boolean hasPassword, boolean startOver,
                            PlayerMode mode) {
        // With startOver, the position is the start of the programme now on air, which makes
        // prepareChannel choose timeshift. Example: at 20:30, a programme from 20:00 gives an
        // offset of 30 min. With no programme found, the position stays 0, which plays live.
        long position = 0L;
        if (startOver) {
            Epg epg = CacheManager.getEpgAt(channelId, System.currentTimeMillis());
            position = epg != null ? epg.getStart() : 0L;
        }
        playChannel(activity, channelId, position, null, hasPassword, mode);
    }

    /**
     * Switches the radio player to another channel and plays it.
     */
    public void playChannel(int channelId) {
        // Unlike the static overloads, this goes through switchChannel: playback starts at once,
        // no screen is opened, and hasPassword is reset to false.
        switchChannel(channelId);
    }

    /**
     * Plays a VOD title or a recording from position (ms into it).
     */
    public static void playContent(FragmentActivity activity, Content content, long position, boolean hasPassword,
                                   PlayerMode mode) {
        playContent(activity, content, position, hasPassword, mode, null);
    }

    public static void playContent(FragmentActivity activity, Content content, long position, boolean hasPassword,
                                   PlayerMode mode, View sharedView) {
        playContent(activity, content, position, null, hasPassword, mode, sharedView);
    }

    /**
     * Plays a recording from one of its bookmarks, which is shown over the picture.
     */
    public static void playContent(FragmentActivity activity, Content content, long position, Bookmark bookmark,
                                   boolean hasPassword, PlayerMode mode, View sharedView) {
        // prepareContent stops any active stream before setting the new target; the bookmark only
        // goes into the screen's bundle.
        getInstance().prepareContent(content, position, hasPassword, mode);
        getInstance().openPlayer(activity, bookmark, null, sharedView);
    }

    /**
     * Plays a recording and runs through its highlights (autoplay of the bookmarks).
     */
    public static void playHighlights(FragmentActivity activity, Content content, long position,
                                      List<Bookmark> bookmarks, boolean hasPassword, PlayerMode mode,
                                      View sharedView) {
        // Only the screen's bundle receives the bookmarks here; the highlights field stays null
        // until startAutoplay fills it.
        getInstance().prepareContent(content, position, hasPassword, mode);
        getInstance().openPlayer(activity, null, bookmarks, sharedView);
    }

    /**
     * Plays a channel from position and runs through the programme's highlights.
     */
    public static void playHighlights(FragmentActivity activity, int channelId, long position,
                                      List<Bookmark> bookmarks, boolean hasPassword, PlayerMode mode,
                                      View sharedView) {
        getInstance().prepareChannel(channelId, position, hasPassword, mode);
        getInstance().openPlayer(activity, null, bookmarks, sharedView);
    }

    /**
     * Plays any URL in the player (the player test screen).
     */
    public void play(Activity activity, String url, long position) {
        // A null or empty URL leaves the current playback untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stops without releasing the backend, then clears any channel or content, so the URL is
        // the only target.
        stopPlayback();
        clearTarget();
        customUrl = url;
        released = false;
        Bundle bundle = new Bundle();
        // The screen reads the URL and the start position back under these keys.
        bundle.putString("CUSTOM_URL_TAG", url);
        bundle.putLong("CUSTOM_POSITION_TAG", position);
        PlayerActivity.start(activity, bundle, ACTION_START_CUSTOM_PLAYBACK);
    }

    /**
     * Resets the target and position to an empty, live-by-default state. mode, hasPassword, the
     * backend and released are kept; callers set those themselves.
     */
    private void clearTarget() {
        channelId = 0;
        content = null;
        contentType = null;
        contentSource = null;
        customUrl = null;
        stopAutoplay();
        streamQuality = null;
        currentOffset = 0L;
        startPosition = 0L;
        live = true;
        errorView.reset();
    }

    private void prepareChannel(int channelId, long position, boolean hasPassword, PlayerMode mode) {
        // Only an active stream is stopped here. A request still being resolved is replaced when
        // the next startPlayback writes a new key.
        if (isActive()) {
            stopPlayback();
        }
        clearTarget();
        this.channelId = channelId;
        this.hasPassword = hasPassword;
        this.mode = mode;
        // A channel counts as radio only when the TV channel list lacks it and the radio store has
        // it; an id found in both plays as TV.
        boolean radio = ChannelRepository.getChannelOrNull(channelId) == null
                && RadioChannelStore.getById(channelId) != null;
        long now = System.currentTimeMillis();
        if (radio) {
            contentType = ContentType.RADIO;
        } else if (position > 0L && position < now) {
            contentType = ContentType.PLTV;
            currentOffset = now - position;
            live = false;
        } else {
            contentType = ContentType.LIVE;
        }
        released = false;
    }

    private void prepareContent(Content content, long position, boolean hasPassword, PlayerMode mode) {
        if (isActive()) {
            stopPlayback();
        }
        clearTarget();
        this.content = content;
        this.hasPassword = hasPassword;
        this.mode = mode;
        // Any content that is not a PvrRecording plays as VOD.
        contentType = content instanceof PvrRecording ? ContentType.PVR : ContentType.VOD;
        // Negative positions are clamped to 0. For content, currentOffset mirrors startPosition.
        startPosition = Math.max(0L, position);
        currentOffset = startPosition;
        live = false;
        released = false;
    }

    private void openPlayer(FragmentActivity from, Bookmark bookmark, List<Bookmark> bookmarks, View sharedView) {
        Bundle bundle = new Bundle();
        if (bookmark != null) {
            bundle.putSerializable("Bookmark", bookmark);
        }
        // An empty list is left out, so the screen finds no highlights key.
        if (bookmarks != null && !bookmarks.isEmpty()) {
            // Copied into an ArrayList so the list can be stored as Serializable.
            bundle.putSerializable("highlights", new ArrayList<>(bookmarks));
        }
        PlayerActivity.startWithSharedView(from, bundle, ACTION_START_PLAYBACK, sharedView);
    }

    // ---------------------------------------------------------------------------------------
    // The screen
    // ---------------------------------------------------------------------------------------

    /** Binds the player screen: it becomes the activity and the listener. */
    public void attach(PlayerActivity playerActivity) {
        // Replaces the listener unconditionally, unlike setListener.
        activity = playerActivity;
        listener = playerActivity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // No activity means no screen is showing, so the controls count as hidden.
        if (activity == null) {
            uiHidden = true;
        } else {
            uiHidden = false;
            // The listener is replaced only when the activity implements PlayerListener; otherwise
            // the previous one stays.
            if (activity instanceof PlayerListener) {
                listener = (PlayerListener) activity;
            }
        }
    }

    /** replace is true when a listener already set may be replaced by another. */
    public void setListener(PlayerListener listener, boolean replace) {
        if (replace || this.listener == null) {
            this.listener = listener;
        }
    }

    /**
     * Creates the backend when there is none and returns the view it plays into; created is true
     * on the screen's first creation.
     */
    public View createPlayerView(Context context, boolean created) {
        // A backend, once created, is reused when the screen is recreated; readyPending makes
        // onResumed announce a new one.
        if (player == null) {
            player = PlayerFactory.createPlayer(context, this);
            readyPending = true;
        }
        // The factory may return null. Callers then get null, and playUrl reports error -1.
        if (player == null) {
            return null;
        }
        View view = player.createView();
        // On the screen's first creation the screen uses the returned view directly; after that it
        // is told through onPlayViewChanged.
        if (listener != null && !created) {
            listener.onPlayViewChanged(view);
        }
        return view;
    }

    public BasePlayer getPlayer() {
        return player;
    }

    public PlayerErrorView getErrorView() {
        return errorView;
    }

    public PlayerMode getPlayerMode() {
        return mode;
    }

    public boolean isFullscreen() {
        return mode == PlayerMode.FULLSCREEN;
    }

    /** The radio's mini player is offered while a radio channel plays outside its screen. */
    public boolean isMiniPlayerEnabled() {
        return contentType == ContentType.RADIO && !(activity instanceof RadioPlayer);
    }

    public boolean isUiHidden() {
        return uiHidden;
    }

    public void hideBottomControls() {
        // The bars are hidden only when the bound screen is PlayerActivity; the flag is set in
        // every case.
        uiHidden = true;
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).hideBars(false);
        }
    }

    /** Off keeps the bars up: the screen's pending auto-hide is cancelled. */
    public void setControlsAutoHide(boolean autoHide) {
        if (!autoHide && activity != null) {
            activity.onUserInteraction();
        }
    }

    public void onBarsHidden() {
        uiHidden = true;
    }

    public void refreshControls() {
        // Marks the controls as shown and makes the screen redraw them from the current state.
        uiHidden = false;
        if (listener != null) {
            listener.onPlaybackStateChanged();
        }
    }

    public boolean hasControls() {
        // True when something is set to play, whether or not a stream is running.
        return !released && (content != null || channelId != 0 || customUrl != null);
    }

    public void showMessage(int code, String message, long length) {
        if (listener != null) {
            listener.onToastError(code, message, length);
        }
    }

    public void resetIdleTimer() {
        lastInteraction = System.currentTimeMillis();
    }

    // ---------------------------------------------------------------------------------------
    // What plays
    // ---------------------------------------------------------------------------------------

    public boolean isActive() {
        // True only while the backend reports active playback and nothing has been released; a
        // stream still being resolved does not count.
        return !released && playbackActive;
    }

    /** Channel playback, live or in timeshift (not radio). */
    public boolean isChannel() {
        return contentType == ContentType.LIVE || contentType == ContentType.PLTV;
    }

    public boolean isRadio() {
        return contentType == ContentType.RADIO;
    }

    public boolean isVod() {
        return contentType == ContentType.VOD;
    }

    public boolean isPvr() {
        return contentType == ContentType.PVR;
    }

    public boolean hasCustomStream() {
        return customUrl != null;
    }

    /** Video (not radio) is being played or resolved. */
    public boolean isVideoPlaybackActive() {
        // The pending request counts too, so this turns true as soon as startPlayback sends a
        // request.
        return !released && contentType != null && contentType != ContentType.RADIO
                && (playbackActive || pendingRequest != null);
    }

    public int getChannelId() {
        // Content gives its own id. A custom URL with no channel gives -1; otherwise the channel
        // id is returned, which is 0 when none is set.
        if (content != null) {
            return content.getId();
        }
        return customUrl != null && channelId == 0 ? -1 : channelId;
    }

    public int getContentId() {
        return content != null ? content.getId() : channelId;
    }

    public Content getContent() {
        return content;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public ContentSource getContentSource() {
        return contentSource;
    }

    public Channel getCurrentChannel() {
        // Radio ids are looked up in the radio store and channel ids in the channel list; VOD,
        // recordings and custom URLs give null.
        if (contentType == ContentType.RADIO) {
            return RadioChannelStore.getById(channelId);
        }
        return isChannel() ? ChannelRepository.getChannelOrNull(channelId) : null;
    }

    public Epg getCurrentEpg() {
        // Looks up the programme at the position shown, so in timeshift this is the programme
        // being watched, not the one on air.
        return isChannel() ? CacheManager.getEpgAt(channelId, getPosition()) : null;
    }

    public boolean hasCurrentEpg() {
        return getCurrentEpg() != null;
    }

    /** What plays now, or null; "type:id". */
    public String getCurrentPlayback() {
        // Built the same way as the request key, so it can be compared with getPendingPlayback.
        return isActive() ? contentType + ":" + getContentId() : null;
    }

    /** A playback whose stream is still being resolved, or null. */
    public String getPendingPlayback() {
        return pendingRequest;
    }

    public StreamQuality getStreamQuality() {
        return streamQuality;
    }

    /** What plays is a free preview of something not bought. */
    public boolean isFreePreview() {
        // Needs a stream answer: before the first one, or after clearTarget, nothing counts as a
        // free preview.
        return streamQuality != null && !streamQuality.isPurchased()
                && AppUtils.isFreePreviewEligible(streamQuality.getPreviewInfo());
    }

    public boolean isFreePreviewExpired() {
        // An expiry time of 0 or less means no end is set, so such a preview never counts as
        // expired.
        return isFreePreview() && streamQuality.getExpiryTime() > 0L
                && streamQuality.getExpiryTime() <= System.currentTimeMillis();
    }

    public boolean isProtected() {
        Channel channel = getCurrentChannel();
        // Only channels can be protected, and only when hasPassword is false and the channel is
        // marked restricted.
        return isChannel() && !hasPassword && channel != null && channel.isRestricted();
    }

    public PasswordTarget getPlaybackPasswordTarget() {
        // Returns the content only when it can take a password; channels and custom URLs give
        // null.
        return content instanceof PasswordTarget ? (PasswordTarget) content : null;
    }

    /**
     * What the action button over the player does (watch the free preview): play again. Null
     * while nothing is set to play.
     */
    public PlaybackCallback getPlaybackCallback() {
        return released ? null : this::restartPlayback;
    }

    /** Custom data the cast receiver gets with a load: profile and language choices. */
    public JSONObject getCastOptions() {
        // A failing put is only logged; the object is returned with whatever was added before the
        // failure.
        JSONObject options = new JSONObject();
        try {
            options.put("profileId", UserSession.getCurrentProfileGuid());
            options.put("password", hasPassword);
        } catch (JSONException e) {
            Logger.log("[PlayerController] cast options: " + e);
        }
        return options;
    }

    // ---------------------------------------------------------------------------------------
    // Where it is
    // ---------------------------------------------------------------------------------------

    /**
     * For a channel the programme time now shown (ms since the epoch); for content the position
     * in it (ms).
     */
    public long getPosition() {
        // Example: at device time 20:30 with an offset of 30 min, the position is 20:00. Before
        // the backend is ready, content reports the last known startPosition.
        if (isChannel() || isRadio()) {
            return System.currentTimeMillis() - getCurrentOffset();
        }
        return player != null && ready ? player.getPosition() : startPosition;
    }

    /** For a channel how far behind live it plays (ms), 0 live; for content its position. */
    public long getCurrentOffset() {
        if (isChannel() || isRadio()) {
            // A live channel is always 0 behind live, whatever currentOffset still holds.
            if (live) {
                return 0L;
            }
            // While paused the picture falls further behind live.
            return paused && pausedAt > 0L ? currentOffset + System.currentTimeMillis() - pausedAt : currentOffset;
        }
        return getPosition();
    }

    public long getDurationMs() {
        // Once ready and positive, the backend's duration wins; before that the catalogue duration
        // is used. Channels and custom URLs give 0.
        if (content != null && player != null && ready && player.getDuration() > 0) {
            return player.getDuration();
        }
        return content != null ? content.getDuration() : 0L;
    }

    public long getStartTime() {
        return startTime;
    }

    /** Server clock minus device clock (ms), from the last stream answer. */
    public long getServerDiff() {
        return serverDiff;
    }

    /** How far back timeshift reaches on this channel (ms), 0 where it is off. */
    public long getTimeshiftBufferMs() {
        Channel channel = getCurrentChannel();
        if (channel == null || !isChannel()) {
            return 0L;
        }
        // Capped by the app-wide maximum: a channel offering 4 h under a 2 h maximum gives 2 h.
        return Math.min(channel.getPltvTimespan(), AppConfig.getMaxTimeshiftMs());
    }

    public long getPendingSeekMs() {
        return pendingSeekMs;
    }

    public long getSeekTargetPosition() {
        return seekTarget;
    }

    public boolean isAtLiveEdge() {
        // Anything under 10 s behind live counts as live here; content never does.
        return isChannel() && getCurrentOffset() < SKIP_MS;
    }

    public void setLive(boolean live) {
        this.live = live;
        // Setting live drops the offset and turns PLTV back into LIVE. Setting false leaves the
        // offset and the type as they are.
        if (live) {
            currentOffset = 0L;
            contentType = isChannel() ? ContentType.LIVE : contentType;
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public PlayerState getStateType() {
        return stateType;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isCompleted() {
        return playbackState == STATE_ENDED;
    }

    /** The stream is kept but not running: paused, or waiting for a password or a purchase. */
    public boolean isOnHold() {
        // Reads the paused flag only, so a stream held for a password or a purchase counts only if
        // it was paused.
        return paused && !released;
    }

    public boolean isCasting() {
        return player instanceof ChromecastPlayer;
    }

    public boolean isCastConnecting() {
        return CastSession.isConnecting();
    }

    public boolean isScrubbing() {
        return seeking;
    }

    public boolean isSeekEnabled() {
        // True if a 10 s skip in either direction is possible right now.
        return canSkipBack() || canSkipForward();
    }

    public boolean isSeekBlocked() {
        return !seekAllowed;
    }

    public void setSeekAllowed(boolean allowed) {
        seekAllowed = allowed;
    }

    public boolean isThumbnailSeekable() {
        // Thumbnail seeking is offered only on a local backend.
        return isSeekEnabled() && !isCasting();
    }

    /** A free preview plays without trick play. */
    public boolean isTrickPlayRestricted() {
        return isFreePreview();
    }

    public boolean isRestrictionActive() {
        return isFreePreview() && !isFreePreviewExpired();
    }

    public boolean canPause() {
        // Radio never pauses. A channel pauses only where timeshift exists, because pausing a
        // channel switches it to timeshift. Content can always pause.
        return !isRadio() && (!isChannel() || getTimeshiftBufferMs() > 0L);
    }

    public boolean canResume() {
        return paused && player != null && !released;
    }

    public boolean canGoBack() {
        // With no screen bound, going back is always allowed; on a screen, only in fullscreen.
        return activity == null || mode == PlayerMode.FULLSCREEN;
    }

    public boolean canSkipBack() {
        if (isChannel()) {
            // Example: with a 30 min buffer, an offset of 25 min allows a skip back, since 25 min
            // 10 s still fits; an offset of 29 min 55 s does not.
            return getCurrentOffset() + SKIP_MS <= getTimeshiftBufferMs();
        }
        return content != null && getPosition() > 0L;
    }

    public boolean canSkipForward() {
        if (isChannel()) {
            return getCurrentOffset() > 0L;
        }
        // Content needs more than 10 s left before its end.
        return content != null && getPosition() + SKIP_MS < getDurationMs();
    }

    public boolean isAudioFocusDisabled() {
        return isCasting();
    }

    public boolean isBackgroundPlaybackAllowed() {
        return AppSettings.isBackgroundPlayback();
    }

    // ---------------------------------------------------------------------------------------
    // Play, pause, seek, switch, restart, stop
    // ---------------------------------------------------------------------------------------

    /**
     * Resolves the stream of what is set through ApiClient and plays it; restart drops a
     * running stream first.
     */
    public void startPlayback(boolean restart) {
        // Does nothing while released or with no target.
        if (released || (contentType == null && customUrl == null)) {
            return;
        }
        if (customUrl != null) {
            // A custom URL skips stream resolution and the restart check.
            playCustomUrl(customUrl, startPosition);
            return;
        }
        // Without restart, a stream already playing is left alone.
        if (!restart && isPlaying()) {
            return;
        }
        if (isProtected()) {
            // a restricted channel waits for the account password (the error view's -300, its target the programme now)
            startTime = System.currentTimeMillis();
            // The mask appears only after the programme lookup, so the screen already has the
            // programme it refers to; no stream is requested.
            loadEpg(() -> {
                if (listener != null) {
                    listener.onMaskShow(MaskView.Type.RESTRICTED_CONTENT, null, false);
                }
            });
            return;
        }
        if (isChannel()) {
            // The programme is loaded alongside the stream request; the request does not wait for
            // it.
            loadEpg(null);
        }
        if (bitrateRestart && content != null && player != null && ready) {
            // A restart for another bitrate goes on where the stream was.
            startPosition = player.getPosition();
        }
        final ContentType type = contentType;
        final int id = getContentId();
        // A channel in timeshift sends the programme time, now minus the offset. Live channels,
        // radio and content send startPosition, which clearTarget leaves at 0 for channels.
        final long timestamp = isChannel() && !live ? System.currentTimeMillis() - currentOffset : startPosition;
        // The key identifies this request. A later startPlayback overwrites it, so the earlier
        // answer is dropped in onStreamResolved.
        final String request = type + ":" + id;
        pendingRequest = request;
        setLoading(true);
        executor.execute(() -> {
            // The network call runs on the worker thread and its answer is posted to the main
            // thread. A null response is handled there as error -1.
            StreamPlayResponse response = ApiClient.getStreamPlay(type, id, timestamp);
            handler.post(() -> onStreamResolved(request, response));
        });
    }

    /**
     * Loads the programme the channel shows now; the screen hears of it, and again when the next
     * one starts. then runs once it is known.
     */
    private void loadEpg(Runnable then) {
        // Any scheduled recheck is cancelled first, so at most one epgCheck is pending.
        handler.removeCallbacks(epgCheck);
        final int id = channelId;
        CacheManager.loadEpg(id, getPosition(), epgs -> {
            // Drops answers that arrive after release, after a switch to another channel, or once
            // the target is no longer a channel.
            if (released || id != channelId || !isChannel()) {
                return;
            }
            if (!epgs.isEmpty()) {
                if (listener != null) {
                    listener.onEpgLoaded(epgs.get(0));
                    listener.onEpgChanged(epgs.get(0));
                }
                // Rechecks when the programme ends. Example: at position 20:30 with an end at
                // 21:00, the next load runs in 30 min. In timeshift the delay is measured from the
                // position shown, not from live time.
                handler.postDelayed(epgCheck, epgs.get(0).getEnd() - getPosition());
            }
            // then runs even when no programme was found, so the restricted mask still shows.
            if (then != null) {
                then.run();
            }
        });
    }

    /**
     * Timer body for loadEpg; being a field, it can be removed from the handler before each new
     * schedule.
     */
    private final Runnable epgCheck = () -> loadEpg(null);

    private void onStreamResolved(String request, StreamPlayResponse response) {
        // Answers to superseded or stopped requests are ignored.
        if (!request.equals(pendingRequest)) {
            return;
        }
        pendingRequest = null;
        setLoading(false);
        // a refusal carries the free preview on offer
        streamQuality = response != null && response.getStreamPlay() != null ? response.getStreamPlay().getStreamQuality() : null;
        // Counts as a failure: no answer, a non-zero error type, no stream, or an empty URL.
        if (response == null || response.getErrorType() != 0 || response.getStreamPlay() == null
                || TextUtils.isEmpty(response.getStreamPlay().getUrl())) {
            // With no answer at all, the code is -1.
            int code = response != null ? response.getErrorType() : -1;
            String message = response != null && response.getError() != null
                    ? response.getError().getMessage() : null;
            // A message carried by the stream itself takes precedence over the general error
            // message.
            if (response != null && response.getStreamPlay() != null
                    && !TextUtils.isEmpty(response.getStreamPlay().getErrorMessage())) {
                message = response.getStreamPlay().getErrorMessage();
            }
            // The error view finds the package offers of the refused content under "extra_error_data".
            Bundle extras = new Bundle();
            extras.putSerializable("extra_error_data", new TypedId(getContentId(), contentType));
            onError(code, message, extras);
            return;
        }
        ApiStreamPlay streamPlay = response.getStreamPlay();
        if (streamPlay.getServerTime() > 0L) {
            // Example: a server time 2 000 ms ahead of the device clock stores 2 000.
            serverDiff = streamPlay.getServerTime() - System.currentTimeMillis();
        }
        // Channels and radio start at the stream's own point, because the programme time was
        // already sent with the request; content starts at startPosition.
        playUrl(streamPlay.getUrl(), isChannel() || isRadio() ? 0L : startPosition);
    }

    /** Plays a URL as it is, on the current backend. */
    public void playCustomUrl(String url, long position) {
        // Unlike play(Activity, ...), this clears nothing else that is set.
        customUrl = url;
        startPosition = position;
        released = false;
        playUrl(url, position);
    }

    private void playUrl(String url, long position) {
        if (player == null) {
            // With no screen bound, the backend is built on the application context.
            createPlayerView(activity != null ? activity : App.getAppContext(), false);
        }
        if (player == null) {
            onError(-1, null, null);
            return;
        }
        // When focus is refused nothing starts and no error is reported; the state stays as it
        // was.
        if (!audioFocusManager.requestFocusAndPlay()) {
            return;
        }
        // startTime marks the stream start. highlightsAnnounced is reset so the next
        // setReady(true) can announce highlights again.
        startTime = System.currentTimeMillis();
        highlightsAnnounced = false;
        paused = false;
        playbackState = STATE_BUFFERING;
        if (listener != null) {
            listener.onPlayContentChanged();
            listener.onContentDetailsChanged();
        }
        if (player instanceof ChromecastPlayer) {
            ((ChromecastPlayer) player).startCasting(false);
        } else {
            // The local backend receives the URL and start position.
            player.play(url, position);
        }
    }

    /** Continues paused playback, or starts what is set. */
    public void play() {
        if (released) {
            return;
        }
        // A live channel, no backend, or a stream neither resumable nor playing all go through
        // startPlayback instead of a resume; a stream already playing is left alone.
        if (isChannel() && live || player == null || !canResume() && !isPlaying()) {
            if (!isPlaying()) {
                startPlayback(true);
            }
            return;
        }
        if (isChannel() && pausedAt > 0L) {
            // The pause time is added to the offset so the picture resumes where it stopped.
            // Example: 5 min behind live, paused for 2 min, it resumes 7 min behind.
            currentOffset += System.currentTimeMillis() - pausedAt;
        }
        pausedAt = 0L;
        paused = false;
        // paused is cleared even when focus is refused, in which case the backend stays paused.
        if (audioFocusManager.requestFocusAndPlay()) {
            player.resume();
        }
    }

    /** fromUser is false when the app pauses on its own (focus, noise, errors). */
    public void pause(boolean fromUser) {
        // Without a backend, nothing changes.
        if (player == null) {
            return;
        }
        if (isChannel() && live) {
            // Pausing live TV starts timeshift at this moment.
            live = false;
            // The offset starts at 0 and grows while paused, through pausedAt.
            currentOffset = 0L;
            contentType = ContentType.PLTV;
        }
        paused = true;
        pausedAt = System.currentTimeMillis();
        player.pausePlayback();
    }

    /** Pauses while the user seeks with the keys, without leaving live. */
    public void pauseForSeek() {
        // Leaves live, paused and pausedAt untouched, so a key seek does not shift the offset.
        seeking = true;
        if (player != null && player.isPlaying()) {
            player.pausePlayback();
        }
    }

    public void prepareSeek() {
        // Highlight autoplay stops at the first manual seek.
        stopAutoplay();
        seeking = true;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setSeekSpeed(long speed) {
        // A speed of 0 ends the key seek. Otherwise steps add up. For a channel a positive step
        // moves toward live: two steps of 10 s from 60 s behind give a target of 40 s behind.
        if (speed == 0L) {
            pendingSeekMs = 0L;
        } else {
            pendingSeekMs += speed;
            seekTarget = (isChannel() ? getCurrentOffset() - pendingSeekMs : getPosition() + pendingSeekMs);
        }
    }

    /**
     * Seeks. For a channel position is how far behind live (ms, 0 is live); for content the
     * position in it. play starts playback after the seek; resetPending clears key seeking.
     * Returns false when the position is out of reach.
     */
    public boolean seekTo(long position, boolean play, boolean resetPending) {
        // Clearing is optional, so a seek can keep the key-seek distance built so far.
        if (resetPending) {
            pendingSeekMs = 0L;
        }
        // Scrubbing ends with every seek, even a refused one.
        seeking = false;
        if (released) {
            return false;
        }
        if (isChannel()) {
            // Accepts 0 (live) and anything up to the timeshift buffer; with no buffer, only 0
            // passes.
            if (position < 0L || position > getTimeshiftBufferMs() && position > 0L) {
                return false;
            }
            currentOffset = position;
            // setLive resets the offset only for 0; any other value keeps the offset just set.
            setLive(position == 0L);
            if (!live) {
                contentType = ContentType.PLTV;
            }
            // The cast backend seeks by offset. Other backends request a new stream for the new
            // programme time.
            if (player instanceof ChromecastPlayer) {
                player.seekTo(position);
            } else {
                startPlayback(true);
            }
            return true;
        }
        long duration = getDurationMs();
        // With an unknown duration of 0, only negative positions are refused.
        if (position < 0L || duration > 0L && position > duration) {
            return false;
        }
        startPosition = position;
        // The backend's own seek is tried first when ready. If the backend is not ready or the
        // seek fails, playback restarts from startPosition, but only when play is true; otherwise
        // the position is kept for the next start.
        if (player != null && ready && player.seekTo(position)) {
            if (play) {
                paused = false;
                player.resume();
            }
        } else if (play) {
            startPlayback(true);
        }
        return true;
    }

    public boolean seekRelative(long delta, boolean play, boolean resetPending) {
        // For a channel, a positive delta moves toward live, so the offset shrinks; targets before
        // 0 are clamped to 0, which for a channel means live. Example: 60 s behind live with a
        // delta of 10 s seeks to 50 s behind.
        long target = isChannel() ? getCurrentOffset() - delta : getPosition() + delta;
        return seekTo(Math.max(0L, target), play, resetPending);
    }

    /** Picture-in-picture skip: forward for a positive delta. */
    public void seekBy(long delta) {
        // Always starts playing and clears the key-seek distance.
        seekRelative(delta, true, true);
    }

    public void switchChannel(int toChannelId) {
        // The password is not carried over, so a restricted channel asks again; the mode stays.
        prepareChannel(toChannelId, 0L, false, mode);
        if (listener != null) {
            // The screen reloads its channel details before the stream request goes out.
            listener.reloadChannel();
        }
        startPlayback(true);
    }

    public void restartPlayback() {
        // Clears the shown error before asking for the stream again.
        errorView.reset();
        startPlayback(true);
    }

    public void setBitrateRestart(boolean bitrateRestart) {
        this.bitrateRestart = bitrateRestart;
    }

    /** Stops the stream; what was set stays, so play() starts it again. */
    public void stopPlayback() {
        // Clearing the key makes onStreamResolved drop the answer still on its way.
        pendingRequest = null;
        loading = false;
        if (player != null) {
            player.stopPlayback();
        }
        playbackActive = false;
        playbackState = STATE_IDLE;
        // The listener hears onStreamStopped only after the backend has stopped and focus has been
        // released.
        audioFocusManager.releaseAudioFocus();
        if (listener != null) {
            listener.onStreamStopped();
        }
    }

    /** Stops and drops the backend and what was set. */
    public void release() {
        // Stops first, so the listener hears onStreamStopped before onReleased.
        stopPlayback();
        if (player != null) {
            player.release();
            player = null;
        }
        audioFocusManager.abandonFocusAndUnregister();
        // From here on, most entry points return early until a prepare method, play(Activity, ...)
        // or playCustomUrl sets a target.
        released = true;
        ready = false;
        stopAutoplay();
        if (listener != null) {
            listener.onReleased();
        }
    }

    public void reset() {
        release();
        clearTarget();
        // The only place besides onPermissionResult where mode changes outside the prepare
        // methods.
        mode = PlayerMode.FULLSCREEN;
    }

    public void resetErrorState() {
        errorView.reset();
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void setPlaybackReport(boolean enabled) {
        // When on, onStateChanged logs the backend's report with each state change.
        playbackReport = enabled;
    }

    // ---------------------------------------------------------------------------------------
    // Highlights
    // ---------------------------------------------------------------------------------------

    public boolean isAutoplayEnabled() {
        return autoplayEnabled;
    }

    public boolean isHighlightsBadgeDisabled() {
        // The badge is off during autoplay and while casting.
        return autoplayEnabled || isCasting();
    }

    /**
     * Plays the highlights one after another, from the first; the screen hears of each highlight
     * as playback reaches it.
     */
    public void startAutoplay(ArrayList<Bookmark> bookmarks) {
        // Autoplay does not run while casting, or with no bookmarks.
        if (bookmarks == null || bookmarks.isEmpty() || isCasting()) {
            return;
        }
        highlights = bookmarks;
        // -1 so that the first check can report the first highlight.
        highlightIndex = -1;
        autoplayEnabled = true;
        Bookmark first = bookmarks.get(0);
        // For a channel the bookmark's time becomes an offset behind live: a bookmark at 20:00
        // with the clock at 20:30 seeks 30 min back. For content the bookmark's timestamp is the
        // position.
        seekTo(isChannel() ? System.currentTimeMillis() - first.getTimestampWithServerDiff(true)
                : first.getTimestamp(), true, true);
        // Removing before posting keeps a single check loop running.
        handler.removeCallbacks(highlightCheck);
        handler.post(highlightCheck);
    }

    public void stopAutoplay() {
        autoplayEnabled = false;
        highlights = null;
        handler.removeCallbacks(highlightCheck);
    }

    private final Runnable highlightCheck = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once autoplay stops or the list is dropped.
            if (!autoplayEnabled || highlights == null) {
                return;
            }
            long now = getPosition();
            int reached = highlightIndex;
            // Finds the last highlight at or before the position, scanning forward only. After a
            // seek back, an earlier highlight is not reported again; after a jump over several,
            // only the last one is.
            for (int i = highlightIndex + 1; i < highlights.size(); i++) {
                Bookmark bookmark = highlights.get(i);
                long at = isChannel() ? bookmark.getTimestampWithServerDiff(true) : bookmark.getTimestamp();
                if (at <= now) {
                    reached = i;
                }
            }
            if (reached != highlightIndex) {
                highlightIndex = reached;
                if (listener instanceof AutoplayController.Listener) {
                    ((AutoplayController.Listener) listener).onHighlightStarted(highlights.get(reached));
                }
            }
            // Reposts itself every second while autoplay runs.
            handler.postDelayed(this, 1000L);
        }
    };

    /** Tells the screen once per stream that what plays has highlights. */
    private void announceHighlights() {
        // Skipped once already announced, or when the screen cannot hear of highlights.
        if (highlightsAnnounced || !(listener instanceof AutoplayController.Listener)) {
            return;
        }
        // Recordings use their own bookmarks, channels those of the programme at the position; VOD
        // has none.
        List<Bookmark> bookmarks = content instanceof PvrRecording ? ((PvrRecording) content).getBookmarks()
                : getCurrentEpg() != null ? getCurrentEpg().getBookmarks() : null;
        if (bookmarks != null && Bookmark.hasHighlights(bookmarks)) {
            highlightsAnnounced = true;
            ((AutoplayController.Listener) listener).onHighlightsAvailable();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Screen life cycle
    // ---------------------------------------------------------------------------------------

    public void onActivityStarted() {
        uiHidden = false;
    }

    public void onActivityStopped() {
        uiHidden = true;
    }

    public void onResumed() {
        // Runs once per new backend, then only after createPlayerView creates another.
        if (readyPending && listener != null) {
            readyPending = false;
            listener.onPlaybackReady();
        }
    }

    /**
     * The screen went away: stop unless background playback is on or playback must go on.
     */
    public void onStopped(PlayerActivity.FinishState finishState) {
        // FORCE_STOP always pauses. IF_ENABLED pauses only when background playback is off and
        // nothing is casting. Any other state keeps playing.
        if (finishState == PlayerActivity.FinishState.FORCE_STOP
                || finishState == PlayerActivity.FinishState.IF_ENABLED && !isBackgroundPlaybackAllowed()
                && !isCasting()) {
            if (isPlaying()) {
                // pause(false) on a live channel switches it to timeshift, so coming back resumes
                // where it stopped.
                pause(false);
            }
        }
    }

    /** The screen is finishing. */
    public void finish(PlayerActivity.FinishState finishState) {
        // FORCE_STOP always releases; IF_ENABLED releases only when background playback is off.
        if (finishState == PlayerActivity.FinishState.FORCE_STOP
                || finishState == PlayerActivity.FinishState.IF_ENABLED && !isBackgroundPlaybackAllowed()) {
            release();
        }
        // The screen is unbound in every case; playback that goes on reports to no listener until
        // a screen attaches.
        listener = null;
        activity = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (listener != null) {
            listener.onBottomBarRefresh();
        }
    }

    public void onCastAvailable() {
        // Acts only once a session is connected, the backend is not already the cast one, and
        // something is set.
        if (CastSession.isConnected() && !(player instanceof ChromecastPlayer) && !released) {
            // The offset is read before the old backend goes away, so the cast stream picks up at
            // the same point.
            long offset = getCurrentOffset();
            if (player != null) {
                player.release();
            }
            // The factory chooses the backend; when it does not return a cast backend, the offset
            // is not restored.
            player = PlayerFactory.createPlayer(App.getAppContext(), this);
            if (player instanceof ChromecastPlayer) {
                ((ChromecastPlayer) player).startCasting(false);
                currentOffset = offset;
            }
            if (listener != null && player != null) {
                listener.onCastConnected();
                listener.onPlayViewChanged(player.createView());
            }
        }
    }

    public void onPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result counts; a null or empty result means not granted.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        Logger.log("[PlayerController] permission " + requestCode + " granted:" + granted);
        // Request code 1 granted on the player screen switches to minimized mode.
        if (granted && requestCode == 1 && activity instanceof PlayerActivity) {
            mode = PlayerMode.MINIMIZED;
        }
    }

    public void saveState(Bundle outState) {
        outState.putInt("PC_CHANNEL_ID", channelId);
        outState.putSerializable("PC_CONTENT", content);
        outState.putSerializable("PC_CONTENT_TYPE", contentType);
        // Through getCurrentOffset, the saved offset includes pause time for channels and is the
        // position for content.
        outState.putLong("PC_OFFSET", getCurrentOffset());
        outState.putSerializable("PC_MODE", mode);
        outState.putString("PC_CUSTOM_URL", customUrl);
    }

    /** Brings back what was set when the process was recreated. */
    public void restoreState(Bundle savedInstanceState) {
        // Restores only into an empty controller; a controller still holding a target is left as
        // it is.
        if (savedInstanceState == null || !released) {
            return;
        }
        channelId = savedInstanceState.getInt("PC_CHANNEL_ID");
        content = (Content) savedInstanceState.getSerializable("PC_CONTENT");
        contentType = (ContentType) savedInstanceState.getSerializable("PC_CONTENT_TYPE");
        currentOffset = savedInstanceState.getLong("PC_OFFSET");
        // A saved offset of 0 on a channel restores live; for content, the offset becomes the
        // position to restart from.
        live = isChannel() && currentOffset == 0L;
        startPosition = content != null ? currentOffset : 0L;
        PlayerMode savedMode = (PlayerMode) savedInstanceState.getSerializable("PC_MODE");
        mode = savedMode != null ? savedMode : PlayerMode.FULLSCREEN;
        customUrl = savedInstanceState.getString("PC_CUSTOM_URL");
        // released stays true when nothing usable was saved.
        released = contentType == null && customUrl == null;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        // Only the start of loading is forwarded; setReady(false) is what tells the screen
        // onLoading(false).
        if (listener != null && loading) {
            listener.onLoading(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // PlayerCallback: what the backend reports
    // ---------------------------------------------------------------------------------------

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
        // Any call with false moves back to buffering, including after a stream was ready.
        playbackState = ready ? STATE_READY : STATE_BUFFERING;
        if (listener != null) {
            if (ready) {
                listener.onBufferingEnd();
                listener.onStarted(false);
                // the duration is known now: the bar's timelines and bookmarks are laid out again
                listener.onBottomBarRefresh();
                // Runs once per stream, because playUrl reset the flag.
                announceHighlights();
            } else {
                listener.onBufferingStart();
                listener.onLoading(false);
            }
        }
    }

    @Override
    public void setPlaybackActive(boolean active) {
        // Only true clears paused and tells the screen; false is stored silently.
        playbackActive = active;
        if (active) {
            paused = false;
            if (listener != null) {
                listener.onPlayingChanged(true);
            }
        }
    }

    @Override
    public void setState(PlayerState state) {
        // Repeated states are ignored, so the screen hears of each change once.
        if (stateType != state) {
            stateType = state;
            if (listener != null) {
                listener.onTypeChanged(state);
                if (state == PlayerState.CASTING) {
                    listener.onCastSessionChanged(state);
                }
            }
        }
    }

    @Override
    public void onPositionUpdate(long position) {
        // Channel positions come from the offset, so only content tracks the backend's position.
        if (content != null) {
            startPosition = position;
        }
    }

    @Override
    public void onPlaybackPaused(Object pauseInfo) {
        // Sets the flag without touching pausedAt, so a pause the backend reports does not add to
        // a channel's offset.
        paused = true;
        if (listener != null) {
            listener.onPaused();
            listener.showPlayIcon();
        }
    }

    @Override
    public void onPlaybackCompleted() {
        // Marks playback inactive, so isActive turns false and isCompleted true.
        playbackState = STATE_ENDED;
        playbackActive = false;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onError(int code, String message, Bundle extras) {
        Logger.log("[PlayerController] error " + code + " " + message);
        // Ends loading and marks playback inactive and idle, so isActive turns false; released
        // stays as it was.
        setLoading(false);
        playbackActive = false;
        playbackState = STATE_IDLE;
        if (listener != null) {
            listener.onError(code, message, extras);
        }
    }

    @Override
    public void onCastStatusUpdate(int volume, ChromecastContentType contentType) {
        if (listener != null) {
            // Any cast status update only makes the screen redraw from the current state.
            listener.onPlaybackStateChanged();
        }
    }

    @Override
    public void onStateChanged() {
        // Logged only when reporting is on and the backend offers a report.
        if (playbackReport && player != null && player.getPlaybackReport() != null) {
            Logger.log("[PlaybackReport] " + player.getPlaybackReport().getAdditionalInfo());
        }
        if (listener != null) {
            listener.onPlaybackStateChanged();
        }
    }
}
