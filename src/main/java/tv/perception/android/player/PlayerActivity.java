/*
 * Runs the full-screen player on top of the PlayerController singleton. The controller drives
 * playback and calls back into the PlayerListener, ThumbnailHost and bottom-bar listener methods
 * here, which update the app bar, the bottom bar pager, the centre controls, the throbber, masks,
 * errors and the end screen. Touches, remote keys and clicks are turned into controller calls such
 * as seekTo, seekRelative, switchChannel, pause and play. Several main-thread Handlers run
 * repeating or delayed jobs: auto-hiding the bars, refreshing the skip buttons, checking the end
 * screen and skip-intro, updating the record icon, and batching rewind/forward clicks. Lifecycle
 * order matters: onResumeFragments creates the playback-check handler and refresh runnable that
 * onPause discards, and release hands finishState to the controller when the activity is destroyed
 * or finishing.
 */
package tv.perception.android.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.sorted.SortedItemAdapter;
import android.animation.AnimatorListenerAdapter;
import base.BaseActivity;
import base.ShareTarget;
import app.bookmarks.BookmarksDialogFragment;
import app.cast.CastSession;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.UserSession;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import dialogs.MessageDialog;
import dialogs.PickerDialog;
import app.playerend.PlayerEndFragment;
import app.player.error.PlayerErrorView;
import org.greenrobot.eventbus.Subscribe;
import events.RestrictedEvent;
import app.model.TypedId;
import items.ListItem;
import app.pip.PipController;
import app.pip.PipControllerImpl;
import app.player.BasePlayer;
import playback.PlayerState;
import app.player.exo.ExoPlayerImpl;
import popups.AudioSessionHelper;
import popups.PlaybackReportDialog;
import popups.RecordDialog;
import recording.RecordingState;
import thumbnails.ThumbnailController;
import thumbnails.ThumbnailControllerImpl;
import thumbnails.ThumbnailHost;
import thumbnails.ThumbnailHoverPresenter;
import thumbnails.ThumbnailListItem;
import thumbnails.ThumbnailRowItem;
import thumbnails.ThumbnailSpacingDecoration;
import tracks.SubstreamHelper;
import tracks.TrackSelectionDialog;
import transitions.TransitionUtils;
import types.ContentSource;
import types.ContentType;
import types.Feature;
import settings.PlayerSettings;
import app.util.AnimationUtils;
import app.util.DateTimeFormatUtil;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.ScreenUtils2;
import util.TextFormatter;
import app.util.ToastManager;
import app.util.ViewUtils;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiThumbnail;
import tv.perception.android.model.Bookmark;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.model.Mask;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.player.preview.FreePreviewBannerView;
import tv.perception.clients.mobile.android.Harrow;

/**
 * Player screen for LIVE, PLTV, VOD and PVR playback.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener, PlayerListener, ThumbnailHost, BottomBarView.SeekListener,
        BottomBarAdapter.Listener, PipControllerImpl.PipHost, CastStateListener, PickerDialog
        .PickerListener, AutoplayController.Listener {
    private static final String TAG = "PlayerActivity";

    /**
     * Flags for the shown state. Content is laid out under the status and navigation bars
     * (layout-stable plus the hide-navigation and fullscreen layout flags), so showing or hiding
     * those bars does not resize the player. IMMERSIVE keeps a later hidden state until the user
     * swipes from an edge.
     */
    private static final int UI_FLAGS_VISIBLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    /**
     * Flags for the hidden state: the visible flags plus low-profile, with the navigation and
     * status bars actually hidden. hideBarsAnimated and hideNavigationBar apply them to
     * bottomBarLayout, and onSystemUiVisibilityChanged reacts when the navigation bit is cleared
     * again.
     */
    private static final int UI_FLAGS_HIDDEN = UI_FLAGS_VISIBLE | View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /**
     * Tells the controller how to end playback. release passes the current value to
     * playerController.finish, and onPause and onStop pass it to onStopped. finishPlayer switches
     * it to FORCE_STOP, setFinishState lets other code pick a value, and IF_ENABLED is the
     * starting value.
     */
    public enum FinishState {
        FORCE_STOP,
        FORCE_PLAY,
        IF_ENABLED
    }

    private FinishState finishState = FinishState.IF_ENABLED;

    /**
     * Adapter of the bottom bar pager. It is null until setupBottomBar runs in onCreate, so
     * getBookmarks, onBottomBarRefresh and release check it before use.
     */
    private BottomBarAdapter bottomBarAdapter;

    // bottom bar
    private FrameLayout bottomBarLayout;
    private BottomBarViewPager bottomBar;
    private ViewGroup thumbnailContainer;
    private RecyclerView thumbnailRecycler;
    private LinearLayoutManager thumbnailLayoutManager;
    private ViewGroup thumbnailHoverContainer;
    private ImageView thumbnailHoverImage;
    private View thumbnailHoverMask;
    private View thumbnailHoverShadow;
    private ImageView thumbnailHoverLocked;
    private TextView thumbnailHoverTime;
    private SortedItemAdapter thumbnailAdapter;
    private ThumbnailHoverPresenter thumbnailHoverPresenter;
    private ThumbnailController thumbnailController;

    // top bar
    private RelativeLayout playerRootLayout;
    private View appBar;
    private View toolbarActions;
    private ImageView titleIcon;
    private TextView titleNumber;
    private TextView titleText;
    private TextView textBadgeHighlights;
    private View highlightsDim;
    private FreePreviewBannerView freePreviewBanner;
    private TextView highlightDescription;

    // controls
    private View throbber;
    private View playerControls;
    private ImageView playPauseButton;
    private ImageView rewButton;
    private ImageView ffButton;
    private TextView seekDescription;
    private View skipIntroButton;
    private View channelsButton;
    private ImageView recordButton;
    private View languageButton;
    private SwitchCompat autoplaySwitch;
    private View bookmarksButton;
    private View leaveTimeshiftButton;
    private MediaRouteButton mediaRouteButton;
    private MenuItem recordNowItem;

    // controllers
    private CastContext castContext;
    private PlayerController playerController;
    private KeyController keyController;
    private Handler playbackCheckHandler;
    /**
     * Listeners that applyTimeshiftOffset refreshes after a channel or offset change. Using a
     * CopyOnWriteArrayList lets a listener add or remove listeners during that loop without a
     * ConcurrentModificationException. The list is null before onCreate, so addControlListener and
     * removeControlListener ignore calls made earlier.
     */
    private List<PeriodicUpdate> controlListeners;
    /**
     * Player mode captured in onCompletion and cleared to null in onError and onStarted;
     * getPlayerMode exposes it.
     */
    private PlayerController.PlayerMode playerMode;

    // state
    private ContentSource lastContentSource;
    /**
     * Channel id (and, on the line above, the content source) recorded at the end of
     * onPlayContentChanged. The next call compares against them and resets the free-preview banner
     * only when the source or the channel actually changed.
     */
    private int lastChannelId;
    private long playbackStartTime;

    private View soundOnlyLayout;
    private TextView soundOnlyDescription;

    // counts onKeyDown events while rewind/fast forward is held
    private int keyPressCount;

    /**
     * Milliseconds added by rewind/forward clicks since the last applySeek. Three forward clicks
     * give 30000; applySeek reports the total in seconds and resets it to 0.
     */
    private int seekAccumulator;
    /**
     * Wall-clock time of the previous channel rewind/forward click, or 0 when no batch is pending.
     * onClick subtracts the time elapsed since then from the next step.
     */
    private long lastSeekTime;
    /**
     * True while the thumbnail strip is being used to seek; set in onScrubMove and cleared in
     * onScrubFinished. While it is true, onStarted keeps the centre controls hidden and
     * loadThumbnails skips reloading when an EPG programme is current.
     */
    private boolean thumbnailsShown;
    /**
     * True from the first onScrubMove until onScrubEnd or onScrubCancel. While it is set, the
     * auto-hide timeout and checkEndScreen do nothing.
     */
    private boolean scrubInProgress;
    /**
     * Last flags seen by onSystemUiVisibilityChanged. They are XORed with each new value to find
     * which bits changed.
     */
    private int systemUiVisibility;

    /**
     * Read in onPause. When true, pausing the activity neither stops the controller nor records a
     * multi-window pause. onResumeFragments resets it to false.
     */
    boolean popupOpenedBackgroundPlayback;

    private PipController pipController;
    /**
     * Last value reported to onPictureInPictureModeChanged; isPipActive ORs it with the system's
     * own picture-in-picture flag.
     */
    private boolean inPipMode;
    private TextView toastErrorText;

    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetectorCompat gestureDetector;
    /**
     * Time the last pinch ended. onTouch ignores tap and fling detection for 500 ms after it, so
     * lifting the fingers of a pinch does not toggle the bars or change the channel.
     */
    private long lastScaleTime;
    /**
     * Time of the last accepted single tap. Taps less than 300 ms after it are dropped.
     */
    private long lastTapTime;

    /**
     * Set by onHighlightsAvailable and cleared by onHighlightStarted. While it is set, the next
     * highlight description appears in place at normal size instead of growing from the centre.
     */
    private boolean highlightsAvailablePending;

    /**
     * True only when the activity was first created with the custom-playback action.
     * onPlaybackReady then plays the URL and position taken from the intent extras.
     */
    private boolean customUrlPlayback;
    /**
     * Recreated in onResumeFragments and set to null in onPause, so the one-second refresh loop
     * exists only while the activity is resumed.
     */
    private Runnable refreshRunnable;

    /**
     * Whether the last PlayerEndFragment.show succeeded. Unlike isEndScreenShown, it does not need
     * the fragment to be resumed. checkEndScreen uses it to avoid asking again, and
     * onPlayContentChanged resets it for the next item.
     */
    private boolean endScreenShown;

    /**
     * One animator for the skip-intro button's alpha. Both showing and hiding cancel a running
     * fade first, so two fades never act on the button at once.
     */
    private ObjectAnimator introAnimator;
    /**
     * While true, the skip-intro button is not shown. It is set when the button starts fading out,
     * on pause clicks and during scrubbing. It is recomputed from the position after
     * rewind/forward clicks and at scrub end.
     */
    private boolean introSkipped;

    /**
     * Set by onPause when the activity pauses in multi-window mode instead of stopping playback.
     * onStop then calls onStopped unless picture-in-picture is active.
     */
    private boolean pausedInMultiWindow;

    /**
     * Gates rewind/forward clicks in onClick; applySeek sets it back to true.
     */
    private boolean seekAllowed = true;

    /**
     * Each Handler created here with no looper argument binds to the thread that builds the
     * activity, the main thread, so its runnables may touch views.
     */
    private final Handler navBarHandler = new Handler();

    private final Handler toastHandler = new Handler();

    /**
     * Fades the error toast out. onToastError posts it after each toast's length, and
     * hideToastErrorNow posts it at once.
     */
    private final Runnable hideToastRunnable = this::hideToastError;

    private final Handler recordIconHandler = new Handler();

    /**
     * Repeats once per second after onPrepareToolbarMenu or onResumeFragments posts it, until
     * onPause removes it. Each run sets both the menu item and the toolbar button to the recording
     * or the idle icon for the current channel. With no current channel, only the repost happens.
     */
    private final Runnable recordIconRunnable = new Runnable() {
        @Override
        public void run() {
            Channel channel = PlayerController.getInstance().getCurrentChannel();
            if (channel != null) {
                int icon;
                if (RecordingState.isRecording(channel.getId())) {
                    icon = R.drawable.ic_actionbar_recnow_selected_dark;
                } else {
                    icon = R.drawable.ic_actionbar_recnow_dark;
                }
                recordNowItem.setIcon(icon);
                recordButton.setImageResource(icon);
            }
            // Reposting keeps the loop alive. Only removeCallbacksAndMessages on recordIconHandler
            // stops it.
            recordIconHandler.postDelayed(this, 1000L);
        }
    };

    private Handler playbackCheckRunnableHandlerUnusedGuard;

    /**
     * Runs every 500 ms while playbackCheckHandler exists. Each run may show the end screen and
     * shows or hides the skip-intro button for the current position.
     */
    private final Runnable playbackCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkEndScreen();
            updateSkipIntro();
            // The handler is null between onPause and onResumeFragments. The check keeps a run in
            // that window from reposting or throwing.
            if (playbackCheckHandler != null) {
                playbackCheckHandler.postDelayed(this, 500L);
            }
        }
    };

    private final Runnable hideNavBarRunnable = this::hideNavigationBar;

    /**
     * Reacts to the user toggling autoplay. Checking starts autoplay over a copy of getBookmarks;
     * when there are none, nothing happens and the switch stays checked. Unchecking stops
     * autoplay. Code that sets the switch itself detaches this listener first, so those changes do
     * not start or stop autoplay.
     */
    private final CompoundButton.OnCheckedChangeListener autoplayCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                ArrayList<Bookmark> bookmarks = getBookmarks();
                if (bookmarks != null) {
                    playerController.startAutoplay(new ArrayList<>(bookmarks));
                }
            } else {
                playerController.stopAutoplay();
            }
        }
    };

    /**
     * Catches swipes for changing channel or showing the channel list.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Returning true makes onTouch report the down event as handled. The root view then keeps
        // receiving the rest of the gesture, so flings and taps can be detected.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Swipes act only during channel playback. A fling with a missing start or end event
            // is ignored.
            if (playerController.isChannel() && e1 != null && e2 != null) {
                // The dominant axis decides the action. A mostly horizontal fling can only open
                // the channel list, and a mostly vertical one can only change the channel. For
                // example, velocityX 900 with velocityY -300 counts as horizontal.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // A backward horizontal swipe (rightward in left-to-right layouts, leftward in
                    // right-to-left ones) opens the channel list. The bars are hidden but the
                    // system bars stay visible.
                    if (isHorizontalSwipe(e1, e2, velocityX, true)) {
                        App.trackGesture(R.string.GaActionSwipePlayerChannelList, 1L);
                        keyController.show();
                        hideBars(false);
                        return true;
                    }
                } else {
                    // A downward fling counts as backward and goes to the previous channel; an
                    // upward one goes to the next. The tracked value is -1 for previous and 1 for
                    // next.
                    if (isVerticalSwipe(e1, e2, velocityY, true)) {
                        seekChannel(true);
                        App.trackGesture(R.string.GaActionSwipeChannelChange, -1L);
                        return true;
                    }
                    if (isVerticalSwipe(e1, e2, velocityY, false)) {
                        seekChannel(false);
                        App.trackGesture(R.string.GaActionSwipeChannelChange, 1L);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // ignores taps that follow each other too quickly
            if (System.currentTimeMillis() - lastTapTime > 300L) {
                // Toggles the bars. Showing them also shows the controls and schedules the
                // auto-hide.
                if (isAppBarShown()) {
                    hideBars(true);
                } else {
                    showBars(true, true);
                }
                // Only accepted taps restart the 300 ms window. With taps at 0, 200 and 400 ms,
                // the tap at 200 is dropped and the tap at 400 is accepted, because 400 - 0 > 300.
                lastTapTime = System.currentTimeMillis();
            }
            return true;
        }
    };

    /**
     * Runs onHideBarsTimeout 3.5 s after showBars with auto-hide, onStarted or
     * restartHideBarsTimer. onUserInteraction and onCompletion cancel it.
     */
    private final Handler autoHideHandler = new Handler();
    private final Runnable hideBarsRunnable = this::onHideBarsTimeout;

    private final Handler refreshHandler = new Handler();

    /**
     * Runs applySeek 1 s after a rewind/forward click. Each click removes the pending run first,
     * so the seek is committed 1 s after the last click of a burst.
     */
    private final Handler seekHandler = new Handler();
    private final Runnable seekStreamRunnable = this::applySeek;

    /**
     * Used for the delayed text shrink of highlight descriptions and for posting
     * hideHighlightsDim.
     */
    private Handler highlightsHandler = new Handler();

    /**
     * Teardown, called from onDestroy and, when finishing, from onStop. Each part is null-checked.
     * The controller is told to finish with the current finishState, for example FORCE_STOP after
     * finishPlayer. pipController is set to null after it is destroyed, and the cast state
     * listener added in onCreate is removed.
     */
    private void release() {
        if (toastHandler != null) {
            toastHandler.removeCallbacksAndMessages(null);
        }
        if (keyController != null) {
            keyController.release();
        }
        if (thumbnailController != null) {
            thumbnailController.onDestroy();
        }
        if (playerController != null) {
            playerController.finish(finishState);
        }
        if (pipController != null) {
            pipController.onDestroy();
            pipController = null;
        }
        if (bottomBarAdapter != null) {
            bottomBarAdapter.release();
        }
        if (castContext != null) {
            castContext.removeCastStateListener(this);
        }
    }

    /**
     * Reveals the app bar, preview banner, highlights badge, bottom bar and skip-intro button
     * together in 200 ms, each moving from its hidden offset to 0. The highlight description moves
     * down to sit below the app bar. Nothing happens in picture-in-picture mode. The visible flags
     * are applied first, so the system bars come back with the app bar.
     */
    private void showBars(boolean hideAfterDelay, boolean showControls) {
        if (isPipActive()) {
            Logger.log("[LISTENER] showBars PiP is active, skip!");
            return;
        }
        Logger.log("[LISTENER] showBars hideAfterDelay:" + hideAfterDelay + " showControls:" + showControls);
        bottomBarLayout.setSystemUiVisibility(UI_FLAGS_VISIBLE);
        // While the end screen is shown, the bar animation, paging and controls are skipped; only
        // the auto-hide timer can still be scheduled below.
        if (!isEndScreenShown() && !isEndScreenShown()) {
            // Animates only when the app bar is not resting at translation 0. The start values
            // assume each view sits at its fully hidden offset.
            if (!isAppBarShown()) {
                ObjectAnimator appBarAnimator = ObjectAnimator.ofFloat(appBar, "translationY",
                        -appBar.getHeight(), 0.0F);
                ObjectAnimator bannerAnimator = ObjectAnimator.ofFloat(freePreviewBanner, "translationY",
                        -appBar.getHeight(), 0.0F);
                ObjectAnimator badgeAnimator = ObjectAnimator.ofFloat(textBadgeHighlights, "translationY",
                        -appBar.getHeight(), 0.0F);
                ObjectAnimator descriptionAnimator = ObjectAnimator.ofFloat(highlightDescription,
                        "translationY", highlightDescription.getTranslationY(), appBar.getHeight());
                ObjectAnimator bottomBarAnimator = ObjectAnimator.ofFloat(bottomBarLayout, "translationY",
                        bottomBar.getHeight(), 0.0F);
                ObjectAnimator skipIntroAnimator = ObjectAnimator.ofFloat(skipIntroButton, "translationY",
                        skipIntroButton.getTranslationY(), 0.0F);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(appBarAnimator, bannerAnimator, badgeAnimator, descriptionAnimator,
                        bottomBarAnimator, skipIntroAnimator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(200L);
                set.start();
            }

            // For channels, the pager jumps without animation to the page that holds the
            // controller's position.
            if (playerController.isChannel()) {
                bottomBar.setCurrentItem(bottomBar.getPageFor(playerController), false);
            }

            playerController.refreshControls();

            // Controls appear only when requested, when the content has controls, and when the
            // error view is hidden or playback is on hold.
            if (showControls && playerController.hasControls() && (playerController.getErrorView().isHidden()
                    || playerController.isOnHold())) {
                setControlsVisible(true, true);
            }
        }

        // Removing the pending run first means only the latest showBars sets the 3.5 s deadline.
        if (hideAfterDelay) {
            autoHideHandler.removeCallbacks(hideBarsRunnable);
            autoHideHandler.postDelayed(hideBarsRunnable, 3500L);
        }
    }

    /**
     * Posts the dim fade instead of calling it, so it starts after the current callback returns.
     */
    private void scheduleHideHighlightsDim() {
        highlightsHandler.post(this::hideHighlightsDim);
    }

    /**
     * Tries the end screen only when none is resumed and the player is not minimized.
     * endScreenShown gets the result of PlayerEndFragment.show only when those checks pass. On
     * success, the bars are hidden and the controls disappear without animation.
     */
    private void showEndScreen() {
        if (!isEndScreenShown() && playerController.getPlayerMode() != PlayerController.PlayerMode.MINIMIZED
                && (endScreenShown = PlayerEndFragment.show(this, R.id.end_screen_container))) {
            hideBars(false);
            setControlsVisible(false, false);
        }
    }

    /**
     * Shows the current highlight's text over a dim layer and disables the bottom bar until
     * hideHighlightsDim enables it again. With fromCenter, the text starts vertically centred at
     * 27 sp. One second after the fade-in starts, it shrinks to 18 sp while moving below the app
     * bar, or to the top when the bars are hidden. Without fromCenter, it appears directly in that
     * final place.
     */
    private void showHighlightDescription(boolean fromCenter) {
        bottomBarAdapter.setEnabled(false);

        AnimationUtils.fadeAlpha(highlightsDim, highlightsDim.getAlpha(), 1.0F, 250L);

        // position in the middle of the player
        float centerY = playerRootLayout.getHeight() / 2.0F - highlightDescription.getHeight() / 2.0F
                - ((ViewGroup.MarginLayoutParams) highlightDescription.getLayoutParams()).topMargin;

        // For example, a 1080 px root, an 80 px description and a 20 px top margin give centerY =
        // 540 - 40 - 20 = 480. With the margin added back, the text spans 500 to 580, so its
        // centre sits at 540.
        if (fromCenter) {
            highlightDescription.setTranslationY(centerY);
            highlightDescription.setTextSize(27.0F);
        } else {
            highlightDescription.setTranslationY(isAppBarShown() ? appBar.getHeight() : 0.0F);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(highlightDescription, "alpha",
                highlightDescription.getAlpha(), 1.0F);
        animator.setDuration(200L);
        animator.addListener(new AnimatorListenerAdapter() {
            // Animates size and vertical position together over 200 ms. The end position is taken
            // when the animation is built: below the app bar if the bar is shown then, else the
            // top.
            private void animateTextSize(float from, float to) {
                ObjectAnimator size = ObjectAnimator.ofFloat(highlightDescription, "textSize", from, to);
                ObjectAnimator pos = ObjectAnimator.ofFloat(highlightDescription, "translationY",
                        highlightDescription.getTranslationY(),
                        isAppBarShown() ? appBar.getHeight() : 0.0F);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(pos, size);
                set.setDuration(200L);
                set.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                highlightDescription.setVisibility(View.VISIBLE);
                if (fromCenter) {
                    highlightsHandler.postDelayed(() -> animateTextSize(27.0F, 18.0F), 1000L);
                }
            }
        });
        animator.start();
    }

    /**
     * Shows highlights badge.
     */
    private void showHighlightsBadge() {
        // The badge becomes visible when the fade starts, so it fades in from its current alpha
        // instead of appearing at once.
        AnimationUtils.fadeAlphaWithListener(textBadgeHighlights, textBadgeHighlights.getAlpha(),
                1.0F, 250L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                textBadgeHighlights.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Collects the bookmarks for the playing item. A PVR recording's own bookmarks take priority.
     * The EPG bookmarks of the bottom bar are used only when the content is not a recording or the
     * recording has none. Without a bottom bar adapter, nothing is found.
     */
    private ArrayList<Bookmark> getBookmarks() {
        Epg epg;
        Content content;
        if (bottomBarAdapter != null) {
            epg = bottomBarAdapter.getEpg();
            content = playerController.getContent();
        } else {
            epg = null;
            content = null;
        }

        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        if (content instanceof PvrRecording) {
            ArrayList<Bookmark> recordingBookmarks = ((PvrRecording) content).getBookmarks();
            if (recordingBookmarks != null) {
                bookmarks.addAll(recordingBookmarks);
            }
        }
        if (bookmarks.isEmpty() && epg != null) {
            ArrayList<Bookmark> epgBookmarks = epg.getBookmarks();
            if (epgBookmarks != null) {
                bookmarks.addAll(epgBookmarks);
            }
        }

        // Returns null instead of an empty list, so callers test for null only.
        return !bookmarks.isEmpty() ? bookmarks : null;
    }

    /**
     * Fades the skip-intro button in over 300 ms, unless picture-in-picture is active, the button
     * is already visible, or the intro is marked skipped. When the fade ends, it schedules a hide
     * 10 s later. That hide marks the intro skipped, so the button does not come back on its own.
     */
    private void showSkipIntro() {
        if (isPipActive()) {
            return;
        }

        if (skipIntroButton.getVisibility() != View.VISIBLE && !introSkipped) {
            Logger.log("[LISTENER] skip intro: show");

            if (introAnimator != null && introAnimator.isStarted()) {
                introAnimator.cancel();
            }

            // With the bars shown, the button rests at 0. With them hidden, it moves down by the
            // VOD bar height, the same offset hideBarsAnimated animates it to.
            skipIntroButton.setTranslationY(isAppBarShown()
                    ? 0.0F
                    : getResources().getDimension(R.dimen.player_bar_bottom_vod_bar_height));
            introAnimator = ObjectAnimator.ofFloat(skipIntroButton, "alpha", skipIntroButton.getAlpha(), 1.0F)
                    .setDuration(300L);
            introAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    hideSkipIntro(10000L);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    skipIntroButton.setVisibility(View.VISIBLE);
                }
            });
            introAnimator.start();
        }
    }

    /**
     * Uses a shared-element scene transition only below API 33 and only when TransitionUtils
     * returned options; otherwise it starts the activity plainly. The request code is 0 either
     * way.
     */
    private static void startPlayer(Activity activity, Intent intent, View sharedView) {
        ActivityOptionsCompat options = TransitionUtils.makeSceneTransition(sharedView);
        if (Build.VERSION.SDK_INT < 33 && options != null) {
            ActivityCompat.startActivityForResult(activity, intent, 0, options.toBundle());
        } else {
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * The flags start the player in a new task and clear any existing task for it first.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Shared by onScrubEnd and onScrubCancel. It hides the thumbnail hover and brings the controls
     * back, except while the end screen is shown, where they stay hidden. Without a hover
     * presenter, only scrubInProgress is cleared.
     */
    private void onScrubFinished() {
        scrubInProgress = false;
        if (thumbnailHoverPresenter != null) {
            thumbnailsShown = false;
            if (isEndScreenShown()) {
                setControlsVisible(false, false);
            } else {
                setControlsVisible(true, true);
            }
            thumbnailHoverPresenter.setHoverVisible(thumbnailRecycler, thumbnailHoverContainer, false);
        }
    }

    /**
     * Returns a channel to live. Autoplay stops, live mode is set, and the offset is sought to 0,
     * which onClick reports as live playback. The toolbar is then refreshed so the leave-timeshift
     * actions can disappear.
     */
    private void leaveTimeshift() {
        playerController.stopAutoplay();
        playerController.setLive(true);
        playerController.seekTo(0L, true, true);
        App.trackValue(R.string.GaCancelTimeshift, 0L);
        updateToolbarLayout(false);
    }

    /**
     * Called every 500 ms from playbackCheckRunnable, and only VOD content is affected. With an
     * intro from 10 s to 90 s and the position at 30 s, 60 s remain (more than 1 s), so the button
     * is shown unless a scrub is running. Within the last second of the intro, after it, once it
     * is marked skipped, or with the end screen shown (remaining forced to 0), the button is
     * hidden at once.
     */
    private void updateSkipIntro() {
        Content content = playerController.getContent();
        if (content instanceof VodContent) {
            VodContent vodContent = (VodContent) content;
            long position = playerController.getPosition();
            if ((isEndScreenShown() ? 0L : vodContent.getIntroEndPosition() - position) > 1000L && !introSkipped) {
                if (!playerController.isScrubbing() && position < vodContent.getIntroEndPosition()
                        && position >= vodContent.getIntroStartPosition()) {
                    showSkipIntro();
                }
            } else {
                hideSkipIntro(0L);
            }
        }
    }

    /**
     * Refreshes the title and rebuilds the bottom bar for what is playing. It does nothing while
     * loading, or when there is neither content nor a custom stream. Channels show a 1-based
     * number (index 0 shows "1") and the channel name; VOD and PVR show a type icon instead. Bar
     * height and skip buttons follow, and the autoplay switch is refreshed last.
     */
    private void updateTitle() {
        if (playerController.getContent() == null && !playerController.hasCustomStream()
                || playerController.isLoading()) {
            return;
        }
        if (playerController.isChannel()) {
            titleIcon.setVisibility(View.GONE);
            titleNumber.setVisibility(View.VISIBLE);
            titleNumber.setText(TextFormatter.localizeDigits(
                    String.valueOf(ChannelRepository.getChannelIndex(playerController.getChannelId()) + 1)));
            Channel channel = ChannelRepository.getChannel(playerController.getChannelId());
            titleText.setText(channel.getName(false));
            ViewUtils.setTextIcon(titleText, channel.getBestStreamResolutionIcon(), android.R.color.white);
        } else {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageResource(playerController.getContentType() == ContentType.VOD
                    ? R.drawable.ic_player_vod
                    : R.drawable.ic_player_pvr);
            titleNumber.setVisibility(View.GONE);
            // A custom stream (the player test screen) has no content: its title stays empty.
            titleText.setText(playerController.getContent() != null ? playerController.getContent().getName() : "");
            if (playerController.getContent() != null) ViewUtils.setTextIcon(titleText, playerController.getContent().getBestStreamResolutionIcon(),
                    android.R.color.white);
        }
        // Scrubbers are reset and the adapter rebuilt before the pager moves to the controller's
        // page. The bar then stays disabled until hideBarsAnimated or hideHighlightsDim enables
        // it.
        BottomBarView.resetScrubbers();
        bottomBarAdapter.rebuild();
        bottomBar.setCurrentItem(bottomBar.getPageFor(playerController), false);
        bottomBarAdapter.setEnabled(false);
        ((RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams()).height = getResources()
                .getDimensionPixelSize(playerController.isChannel()
                        ? R.dimen.player_bar_bottom_tv_total_height
                        : R.dimen.player_bar_bottom_vod_total_height);
        bottomBarLayout.requestLayout();
        rewButton.setVisibility(playerController.canSkipBack() ? View.VISIBLE : View.INVISIBLE);
        ffButton.setVisibility(playerController.canSkipForward() ? View.VISIBLE : View.INVISIBLE);
        updateAutoplaySwitch();
    }

    /**
     * The badge fades first and becomes GONE only at the end, so it keeps its layout space until
     * it is invisible.
     */
    private void hideHighlightsBadge() {
        AnimationUtils.fadeAlphaWithListener(textBadgeHighlights, textBadgeHighlights.getAlpha(),
                0.0F, 250L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textBadgeHighlights.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades the button out over 300 ms after the given delay, and does nothing if the button is
     * not visible. introSkipped becomes true when the fade's start listener fires, so the playback
     * check does not bring the button back.
     */
    private void hideSkipIntro(long delay) {
        if (skipIntroButton.getVisibility() == View.VISIBLE) {
            Logger.log("[LISTENER] skip intro: hide (after: " + delay + ")");

            if (introAnimator != null && introAnimator.isStarted()) {
                introAnimator.cancel();
            }

            introAnimator = ObjectAnimator.ofFloat(skipIntroButton, "alpha", skipIntroButton.getAlpha(), 0.0F)
                    .setDuration(300L);
            introAnimator.setStartDelay(delay);
            introAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    skipIntroButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    introSkipped = true;
                }
            });
            introAnimator.start();
        }
    }

    /**
     * Connects the pager adapter to this activity for seek and EPG callbacks. onCreate calls this
     * before adding the adapter as the pager's page-change listener.
     */
    private void setupBottomBar() {
        bottomBarAdapter = new BottomBarAdapter(this);
        bottomBarAdapter.setSeekListener(this);
        bottomBarAdapter.setEpgListener(this);
        bottomBar.setAdapter(bottomBarAdapter);
    }

    /**
     * Shown means the app bar rests exactly at translation 0. Any other value, including
     * mid-animation, counts as hidden.
     */
    private boolean isAppBarShown() {
        return appBar.getTranslationY() == 0.0F;
    }

    /**
     * Recording needs the PVR feature, LIVE content and a channel with PVR enabled. PLTV content
     * does not qualify.
     */
    private boolean canRecord() {
        return AppConfig.isFeatureEnabled(Feature.PVR) && playerController.getContentType() == ContentType.LIVE
                && ChannelRepository.getChannel(playerController.getChannelId()).isPvrEnabled();
    }

    /**
     * Counts only a PlayerEndFragment that exists and is resumed.
     */
    private boolean isEndScreenShown() {
        Fragment fragment = PlayerEndFragment.findInstance(this);
        return fragment != null && fragment.isResumed();
    }

    /**
     * Decides whether a thumbnail seek may go to target. Non-channel content always may. For
     * channels with a current EPG, the target must not be before the programme start. Otherwise,
     * it must lie within the server's maximum delay before position: with position 1,000,000 and a
     * maximum delay of 300,000, any target from 700,000 up is allowed, and a maximum delay of 0
     * allows none.
     */
    private boolean isThumbnailSeekAllowed(long position, long target) {
        if (!playerController.isChannel()) {
            return true;
        }
        if (playerController.hasCurrentEpg()) {
            return target - playerController.getCurrentEpg().getStart() >= 0L;
        }
        long serverMaxDelay = thumbnailController.getStreamConfig().getServerMaxDelay();
        return serverMaxDelay > 0L && position - serverMaxDelay <= target;
    }

    /**
     * Wide means at least 640 dp, for example 1280 px at a density of 2. Wide toolbars show the
     * actions as menu items and hide the button strip.
     */
    private boolean isWideToolbar() {
        return appBar.getWidth() >= ScreenUtils2.dpToPx(this, 640.0F);
    }

    /**
     * Fades the dim out. At the end, the description is removed and the bottom bar is enabled
     * again, undoing showHighlightDescription.
     */
    private void hideHighlightsDim() {
        AnimationUtils.fadeAlphaWithListener(highlightsDim, highlightsDim.getAlpha(), 0.0F, 250L,
                new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                highlightDescription.setVisibility(View.GONE);
                bottomBarAdapter.setEnabled(true);
            }
        });
    }

    private void hideToastError() {
        Logger.log("[LISTENER] hideToastErrorRunnable");
        if (toastErrorText != null) {
            AnimationUtils.fadeWithVisibility(toastErrorText, 200, new DecelerateInterpolator(), true, false,
                    1.0F, 0.0F);
        }
    }

    private void onHideBarsTimeout() {
        Logger.log("[LISTENER] hideBarsRunnable");
        // The bars never auto-hide on TV devices or during a scrub.
        if (!ScreenUtils2.isTvDevice(this) && !scrubInProgress) {
            hideBars(true);
        }
    }

    private void hideSeekDescriptionAfterSeek() {
        seekDescription.setVisibility(View.GONE);
    }

    /**
     * Applies the accumulated seek of the rewind/fast forward buttons.
     */
    private void applySeek() {
        Logger.log("[LISTENER] seekStreamRunnable");
        // Reported in whole seconds, so -20000 ms from two rewind clicks becomes -20. The batch
        // state is then reset so the next click starts a new batch.
        App.trackValue(R.string.GaSkip, seekAccumulator / 1000);
        seekAccumulator = 0;
        seekAllowed = true;
        lastSeekTime = 0L;
        // Channels were paused by pauseForSeek in onClick and resume here. Other content is sought
        // once more to its current position.
        if (playerController.isChannel()) {
            playerController.play();
        } else {
            playerController.seekTo(playerController.getPosition(), true, true);
        }
        rewButton.setVisibility(playerController.canSkipBack() ? View.VISIBLE : View.INVISIBLE);
        ffButton.setVisibility(playerController.canSkipForward() ? View.VISIBLE : View.INVISIBLE);

        // A view animation changes neither visibility nor the final alpha, so seekDescription is
        // set to GONE once the 300 ms fade is over; otherwise the text would show again.
        Animation fade = new AlphaAnimation(1.0F, 0.0F);
        fade.setDuration(300L);
        seekDescription.startAnimation(fade);
        new Handler().postDelayed(this::hideSeekDescriptionAfterSeek, fade.getDuration());

        updateToolbarLayout(false);
    }

    /**
     * Hides the navigation bar again only while the app bar is hidden and the channel list is not
     * shown.
     */
    private void hideNavigationBar() {
        Logger.log("[LISTENER] hideNavBar");
        if (!isAppBarShown() && !keyController.isShown()) {
            bottomBarLayout.setSystemUiVisibility(UI_FLAGS_HIDDEN);
        }
    }

    private void hideSeekDescriptionAfterToggle() {
        seekDescription.setVisibility(View.GONE);
    }

    /**
     * Reapplied after a configuration change. A hidden bar moves to minus its current height, for
     * example from -56 to -48 px when the bar shrank, so it stays fully off screen; a shown bar
     * stays at 0.
     */
    private void resetAppBarTranslation() {
        appBar.setTranslationY(isAppBarShown() ? 0.0F : -appBar.getHeight());
    }

    private void resetBannerTranslation() {
        freePreviewBanner.setTranslationY(isAppBarShown() ? 0.0F : -appBar.getHeight());
    }

    private void resetBadgeTranslation() {
        textBadgeHighlights.setTranslationY(isAppBarShown() ? 0.0F : -appBar.getHeight());
    }

    /**
     * The description sits below a shown app bar and at the top when the bar is hidden, matching
     * where showBars and hideBarsAnimated put it.
     */
    private void resetHighlightDescriptionTranslation() {
        highlightDescription.setTranslationY(isAppBarShown() ? appBar.getHeight() : 0.0F);
    }

    private void onTitleNumberClick(View view) {
        showChannelList();
    }

    /**
     * Called when the system UI visibility changes.
     */
    private void onSystemUiVisibilityChanged(int visibility) {
        // While the error view shows the completed state, any system UI change hides the bars
        // again.
        if (!playerController.getErrorView().isHidden()
                && playerController.getErrorView().getState() == PlayerErrorView.ErrorState.COMPLETED) {
            hideBars(false);
        }

        // XOR keeps only the bits that changed. Old flags with HIDE_NAVIGATION and new flags
        // without it give a diff with that bit set.
        int diff = this.systemUiVisibility ^ visibility;
        this.systemUiVisibility = visibility;

        // True only when the hide-navigation bit changed and is now clear, meaning the navigation
        // bar has just been revealed.
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // An app bar moved up by its own height or more counts as hidden, so the bars are shown
            // again, with auto-hide only while playing. Otherwise only the navigation bar is hidden
            // again after 3.5 s.
            if (appBar.getTranslationY() <= -appBar.getHeight()) {
                showBars(playerController.isPlaying(), true);
            } else {
                navBarHandler.removeCallbacks(hideNavBarRunnable);
                navBarHandler.postDelayed(hideNavBarRunnable, 3500L);
            }
        }
        // An exact comparison, not a bit test: any extra flag makes it false, and only this exact
        // value gets the shorter 1 s re-hide.
        if (visibility == 5) {
            navBarHandler.removeCallbacks(hideNavBarRunnable);
            navBarHandler.postDelayed(hideNavBarRunnable, 1000L);
        }
    }

    private void onTitleLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft,
                                      int oldTop, int oldRight, int oldBottom) {
        updateToolbarLayout(false);
    }

    /**
     * Brings the main task to front or rebuilds it from the parent activity.
     */
    private void navigateToMainTask(boolean closeTask) {
        // In multi-window mode, the whole task is finished and no other task is brought forward.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 24 && isInMultiWindowMode()) {
            finishAndRemoveTask();
            return;
        }

        // From API 23, the app's tasks are scanned. With closeTask, any task rooted at this
        // activity is finished and removed, and the first task rooted at Harrow is moved to the
        // front, which ends the method. If no such task exists, or below API 23 (where closeTask
        // finishes the current task first), a new stack is built from this activity's declared
        // parent.
        if (sdk >= 23) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : manager.getAppTasks()) {
                ComponentName baseActivity = task.getTaskInfo().baseActivity;
                if (closeTask && baseActivity != null
                        && baseActivity.getClassName().equals(PlayerActivity.class.getCanonicalName())) {
                    task.finishAndRemoveTask();
                }
                if (baseActivity != null && baseActivity.getClassName().equals(Harrow.class.getCanonicalName())) {
                    task.moveToFront();
                    return;
                }
            }
        } else if (closeTask) {
            finishAndRemoveTask();
        }

        Intent parentActivityIntent = NavUtils.getParentActivityIntent(this);
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(parentActivityIntent)
                .startActivities();
    }

    /**
     * Runs every 500 ms from playbackCheckRunnable and is skipped while minimized. The end screen
     * is requested once the position reaches a VOD outro position, or when the player reports the
     * ended state, but not during a scrub or after a successful show. With an outro at 3,300,000
     * ms and the position at 3,305,000, it shows.
     */
    private void checkEndScreen() {
        if (playerController.getPlayerMode() == PlayerController.PlayerMode.MINIMIZED) {
            return;
        }

        Content content = playerController.getContent();
        if (content != null) {
            Long outroPosition;
            if (content instanceof VodContent) {
                outroPosition = ((VodContent) content).getOutroPosition();
            } else {
                outroPosition = null;
            }
            // While the end screen is shown, the position is taken as the full duration, so it
            // stays past any outro.
            long position = isEndScreenShown() ? content.getDuration() : playerController.getPosition();
            // playback state 4 means the stream has ended
            if (!scrubInProgress && !endScreenShown && (outroPosition != null && position >= outroPosition
                    || playerController.getPlaybackState() == 4)) {
                showEndScreen();
            }
        }
    }

    /**
     * Cancels a pending timed hide and hides the toast on the next pass of the main loop;
     * hideBarsAnimated uses it when the bars go away.
     */
    private void hideToastErrorNow() {
        if (toastErrorText != null) {
            toastHandler.removeCallbacksAndMessages(null);
            toastHandler.post(hideToastRunnable);
        }
    }

    private void restartHideBarsTimer() {
        autoHideHandler.removeCallbacks(hideBarsRunnable);
        autoHideHandler.postDelayed(hideBarsRunnable, 3500L);
    }

    /**
     * Copies only the extras of the given intent into a new player intent. Its action and flags
     * are not copied, and no shared-view transition is used.
     */
    public static void startPlayer(Activity activity, Intent intent) {
        Intent playerIntent = createIntent(activity);
        playerIntent.putExtras(intent);
        startPlayer(activity, playerIntent, null);
    }

    public static void start(Activity activity, Bundle bundle, String action) {
        startWithSharedView(activity, bundle, action, null);
    }

    /**
     * The bundle becomes the extras, and the action decides what onCreate does.
     * ACTION_START_PLAYBACK starts playback unless the controller is paused; the custom-playback
     * action defers to onPlaybackReady.
     */
    public static void startWithSharedView(Activity activity, Bundle bundle, String action, View sharedView) {
        Intent intent = createIntent(activity);
        intent.putExtras(bundle);
        intent.setAction(action);
        startPlayer(activity, intent, sharedView);
    }

    /**
     * Opens the key controller's channel list and hides the bars, keeping the system bars visible.
     */
    private void showChannelList() {
        keyController.show();
        hideBars(false);
        App.trackValue(R.string.GaPlayerChannelListOpen, 0L);
    }

    /**
     * Handles a pause request from the button or the pause key, with three outcomes. A channel
     * while logged out shows an error view and pauses. A channel whose timeshift buffer is 0 is
     * not paused; a dialog shows the channel's PLTV-disabled message instead. Anything else pauses
     * and shows the bars without auto-hide. In every case, the intro counts as skipped afterwards.
     */
    private void onPauseClicked() {
        Logger.log("[LISTENER] pauseClicked");
        hideSkipIntro(0L);
        if (playerController.isChannel() && !AccountUtils.isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_error_data",
                    new TypedId(playerController.getChannelId(), playerController.getContentType()));
            refreshHandler.removeCallbacks(refreshRunnable);
            setThrobberVisible(false, false);
            setFullBlackBackground(true);
            setControlsVisible(false, false);
            soundOnlyLayout.setVisibility(View.GONE);
            playerController.getErrorView().show(PlayerErrorView.ErrorState.ERROR, 10, null, bundle);
            playerController.pause(false);
        } else if (playerController.isChannel() && playerController.getTimeshiftBufferMs() == 0L) {
            Channel channel = ChannelRepository.getChannel(playerController.getChannelId());
            MessageDialog.showDialogWithData(getSupportFragmentManager(), null, -100, getString(R.string.Sorry),
                    channel.getPltvDisabledMessage(), null);
        } else {
            playerController.pause(false);
            showBars(false, true);
        }
        updateToolbarLayout(false);
        introSkipped = true;
    }

    /**
     * Shows the autoplay switch only when there are bookmarks with highlights and no cast session
     * is connected or playing remotely. Its checked state is copied from the controller with the
     * listener detached, so no autoplay change is triggered.
     */
    private void updateAutoplaySwitch() {
        ArrayList<Bookmark> bookmarks = getBookmarks();
        boolean hasHighlights = bookmarks != null && !bookmarks.isEmpty() && Bookmark.hasHighlights(bookmarks);
        boolean visible = !CastSession.isConnected() && !CastSession.isRemotePlaying() && hasHighlights;
        autoplaySwitch.setVisibility(visible ? View.VISIBLE : View.GONE);

        // update the state without notifying the listener
        autoplaySwitch.setOnCheckedChangeListener(null);
        autoplaySwitch.setChecked(playerController.isAutoplayEnabled());
        autoplaySwitch.setOnCheckedChangeListener(autoplayCheckedListener);

        updateToolbarLayout(false);
    }

    /**
     * Sets whether controls are visible or not.
     *
     * @param visible When <code>true</code> controls will be shown, otherwise hidden.
     * @param animate When <code>true</code> animation will be played.
     */
    private void setControlsVisible(boolean visible, boolean animate) {
        // Visible means VISIBLE with alpha above 0. Controls that are VISIBLE but fully faded
        // count as hidden.
        boolean isVisible = playerControls.getVisibility() == View.VISIBLE && playerControls.getAlpha() > 0.0F;
        Logger.log("[LISTENER] setControlsVisibility visible:" + visible + " animate:" + animate
                + " nowVisible:" + isVisible);
        // The animated path runs only when the state changes. The view is made VISIBLE first (or
        // INVISIBLE when a shown error view blocks controls) and then fades from 0 to 1 or from 1
        // to 0.
        if (animate && visible != isVisible) {
            Logger.log("[LISTENER] setControlsVisibility animate");
            playerControls.setVisibility(!playerController.getErrorView().isHidden()
                    && playerController.getErrorView().blocksControls() ? View.INVISIBLE : View.VISIBLE);
            if (visible) {
                playPauseButton.setVisibility(playerController.canPause() ? View.VISIBLE : View.INVISIBLE);
            }
            AnimationUtils.fadeWithVisibility(playerControls, 200, new AccelerateInterpolator(), false, true,
                    visible ? 0.0F : 1.0F, visible ? 1.0F : 0.0F);
        } else {
            // Without animation, showing controls that are VISIBLE but at alpha 0 makes this
            // method call itself with animation. That call takes the fade path, because such
            // controls count as hidden.
            playerControls.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            if (visible && playerControls.getAlpha() == 0.0F) {
                setControlsVisible(true, true);
            }
        }

        // Clickability follows the requested state, so controls being hidden cannot be tapped
        // while their fade-out runs.
        playPauseButton.setClickable(visible);
        rewButton.setClickable(visible);
        ffButton.setClickable(visible);
    }

    /**
     * The thumbnail strip uses a sorted adapter with one delegate for thumbnail rows. Item
     * animations are off, so added and removed thumbnails appear without transitions.
     */
    private void setupThumbnailAdapter() {
        AdapterDelegatesManager<SortedList<ListItem>> delegatesManager = new AdapterDelegatesManager<>();
        delegatesManager.addDelegate(new ThumbnailRowItem());
        thumbnailAdapter = new SortedItemAdapter(delegatesManager);
        thumbnailRecycler.setAdapter(thumbnailAdapter);
        thumbnailRecycler.setItemAnimator(null);
    }

    /**
     * The bottom margin differs between channel playback and other content. The list scrolls
     * horizontally with spacing between items.
     */
    private void setupThumbnailList() {
        thumbnailHoverPresenter = new ThumbnailHoverPresenter();
        int bottomMargin = getResources().getDimensionPixelSize(playerController.isChannel()
                ? R.dimen.player_thumbnail_container_bottom_margin_channel
                : R.dimen.player_thumbnail_container_bottom_margin_content);
        ((RelativeLayout.LayoutParams) thumbnailContainer.getLayoutParams()).setMargins(0, 0, 0, bottomMargin);
        ThumbnailSpacingDecoration decoration = new ThumbnailSpacingDecoration();
        thumbnailRecycler.addItemDecoration(decoration);
        thumbnailLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailRecycler.setLayoutManager(thumbnailLayoutManager);
    }

    private void setFullBlackBackground(boolean black) {
        Logger.log("[LISTENER] setFullBlackBackground visible:" + black);
        playerRootLayout.setBackgroundColor(ContextCompat.getColor(this,
                black ? R.color.black : R.color.transparent));
    }

    /**
     * Checks for a horizontal swipe.
     *
     * @param e1       First motion event.
     * @param e2       Second motion event.
     * @param velocity X velocity.
     * @param backward Whether to detect the backward direction.
     * @return <code>true</code> when the swipe was made, <code>false</code> otherwise.
     */
    public static boolean isHorizontalSwipe(MotionEvent e1, MotionEvent e2, float velocity, boolean backward) {
        // The direction that counts as backward flips in right-to-left layouts. Either direction
        // needs a move of more than 120 px and a speed over 200 px/s: 150 px at 300 px/s
        // qualifies, and 100 px never does.
        if (ViewUtils.isRtl() ? !backward : backward) {
            if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocity) > 200.0F) {
                return true;
            }
        } else if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocity) > 200.0F) {
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the throbber.
     *
     * @param visible When <code>true</code> throbber will be shown.
     */
    private void setThrobberVisible(boolean visible, boolean hasNewStream) {
        Logger.log("[LISTENER] setThrobberVisible visible:" + visible + " hasNewStream:" + hasNewStream);
        if (visible) {
            // For a new stream, the throbber gets a black background and the whole screen goes
            // black. Otherwise, the current frame stays visible behind the spinner.
            throbber.setBackgroundColor(hasNewStream ? Color.BLACK : Color.TRANSPARENT);
            throbber.setVisibility(View.VISIBLE);
        } else {
            throbber.setVisibility(View.GONE);
        }
        // Hiding always makes the root transparent, which is why onError, onMaskShow and
        // onPauseClicked call setFullBlackBackground after this.
        setFullBlackBackground(visible && hasNewStream);
    }

    /**
     * Checks for a vertical swipe.
     *
     * @param e1       First motion event.
     * @param e2       Second motion event.
     * @param velocity Y velocity.
     * @param backward Whether to detect the backward direction.
     * @return <code>true</code> when the swipe was made, <code>false</code> otherwise.
     */
    public static boolean isVerticalSwipe(MotionEvent e1, MotionEvent e2, float velocity, boolean backward) {
        // Backward means the finger moved down more than 120 px, and forward means it moved up
        // more than 120 px. Both need a speed over 200 px/s.
        if (backward) {
            if (e2.getY() - e1.getY() > 120.0F && Math.abs(velocity) > 200.0F) {
                return true;
            }
        } else if (e1.getY() - e2.getY() > 120.0F && Math.abs(velocity) > 200.0F) {
            return true;
        }
        return false;
    }

    private void updateToolbarActionsVisibility() {
        // The strip is hidden when none of its six buttons is visible, or when the toolbar is wide
        // and the same actions appear as menu items.
        boolean hide = channelsButton.getVisibility() != View.VISIBLE
                && mediaRouteButton.getVisibility() != View.VISIBLE
                && recordButton.getVisibility() != View.VISIBLE
                && leaveTimeshiftButton.getVisibility() != View.VISIBLE
                && languageButton.getVisibility() != View.VISIBLE
                && bookmarksButton.getVisibility() != View.VISIBLE;
        toolbarActions.setVisibility(hide || isWideToolbar() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlaybackReady() {
        // Custom playback starts only once the controller reports it is ready, using the URL and
        // position from the launching intent's extras.
        if (customUrlPlayback) {
            Bundle extras = getIntent().getExtras();
            playerController.playCustomUrl(extras.getString("CUSTOM_URL_TAG"), extras.getLong("CUSTOM_POSITION_TAG"));
        }
    }

    /**
     * Marks the finish as FORCE_STOP, so release later asks the controller for a forced stop. As
     * its task's root, the activity closes its task and returns to the main task; otherwise it
     * only finishes and removes its task.
     */
    public void finishPlayer() {
        finishState = FinishState.FORCE_STOP;
        if (isTaskRoot()) {
            navigateToMainTask(true);
        } else {
            finishAndRemoveTask();
        }
    }

    @Override
    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    @Override
    public void pausePlayback() {
        playerController.pause(false);
    }

    /**
     * Stops autoplay and hides the bars, then enters picture-in-picture when supported. Otherwise,
     * a permission request is made instead.
     */
    public void minimize() {
        playerController.stopAutoplay();
        hideBars(false);
        if (pipController.isSupported()) {
            pipController.enterPip();
        } else {
            PermissionUtils.requestPermission(this, null, 1, false);
        }
    }

    @Override
    public void onEpgChanged(Epg programme) {
        if (thumbnailController != null) {
            thumbnailController.setEpg(programme);
        }
    }

    @Override
    public void onEpgLoaded(Epg programme) {
        updateAutoplaySwitch();
    }

    public BottomBarViewPager getBottomBar() {
        return bottomBar;
    }

    public PlayerController.PlayerMode getPlayerMode() {
        return playerMode;
    }

    /**
     * Stops autoplay and resets the thumbnails, switches channel only for an id above 0, then
     * tells every control listener to update. A call with 0 still resets and notifies.
     */
    public void applyTimeshiftOffset(int toChannelId) {
        playerController.stopAutoplay();
        if (thumbnailController != null) {
            thumbnailController.reset();
        }
        if (toChannelId > 0) {
            playerController.switchChannel(toChannelId);
        }
        if (controlListeners != null) {
            for (PeriodicUpdate listener : controlListeners) {
                listener.update();
            }
        }
    }

    /**
     * The previous or next id comes from ChannelRepository. The bars are then shown with auto-hide
     * but without the centre controls.
     */
    public void seekChannel(boolean previous) {
        applyTimeshiftOffset(previous
                ? ChannelRepository.getPreviousChannelId(playerController.getChannelId())
                : ChannelRepository.getNextChannelId(playerController.getChannelId()));
        showBars(true, false);
    }

    @Override
    public void onMaskHide() {
        Logger.log("[LISTENER] onMaskHide");
        setFullBlackBackground(false);
        // The screen may sleep while a mask is shown; keep-screen-on returns once it hides.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerController.getErrorView().reset();
    }

    /**
     * Stops the refresh and playback-check loops and shows the play icon. Picture-in-picture
     * actions are refreshed to match the paused state.
     */
    @Override
    public void onPaused() {
        Logger.log("[LISTENER] onPaused");
        refreshHandler.removeCallbacks(refreshRunnable);
        if (playbackCheckHandler != null) {
            playbackCheckHandler.removeCallbacks(playbackCheckRunnable);
        }
        playPauseButton.setImageResource(R.drawable.button_player_play);
        playPauseButton.setVisibility(playerController.canPause() ? View.VISIBLE : View.INVISIBLE);
        setThrobberVisible(false, false);
        if (pipController != null) {
            pipController.updatePipActions();
        }
    }

    @Override
    public void onPlayContentChanged() {
        Logger.log("[LISTENER] onPlayContentChanged error hidden:" + playerController.getErrorView().isHidden()
                + " isChannel:" + playerController.isChannel());
        // The banner resets only when the content source or channel id differs from the previous
        // call.
        if (freePreviewBanner != null && (lastContentSource != playerController.getContentSource()
                || lastChannelId != playerController.getChannelId())) {
            freePreviewBanner.setShowing(false);
        }
        // Any end screen is hidden and endScreenShown is cleared, so checkEndScreen can show the
        // end screen again for the new item.
        PlayerEndFragment.hide(this);
        endScreenShown = false;
        updateTitle();
        if (pipController != null) {
            pipController.updatePipActions();
        }
        lastChannelId = playerController.getChannelId();
        lastContentSource = playerController.getContentSource();
    }

    public void hideBars(boolean hideSystemUi) {
        hideBarsAnimated(hideSystemUi, 200L);
    }

    @Override
    public void updateThumbnailHover(long maxDuration, ThumbnailListItem hoverThumbnail, int targetWidth,
                                     int targetHeight, boolean isTv, ContentType type, ThumbnailListItem.Kind kind) {
        if (thumbnailHoverPresenter != null) {
            thumbnailHoverPresenter.updateHover(thumbnailRecycler, thumbnailHoverContainer, thumbnailHoverImage,
                    thumbnailHoverMask, thumbnailHoverShadow, thumbnailHoverLocked, thumbnailHoverTime,
                    maxDuration, hoverThumbnail, targetWidth, targetHeight, isTv, type, kind);
        }
    }

    /**
     * Hides bars with the given animation duration.
     *
     * @param hideSystemUi {@code true} if the system UI should be hidden as well.
     * @param duration     Duration of the animation.
     */
    public void hideBarsAnimated(boolean hideSystemUi, long duration) {
        Logger.log("[LISTENER] hideBars skip=" + (!isEndScreenShown()
                && thumbnailRecycler.getVisibility() == View.VISIBLE));
        // While the thumbnail strip is visible for seeking, the bars stay up, unless the end
        // screen is shown.
        if (isEndScreenShown() || thumbnailRecycler.getVisibility() != View.VISIBLE) {
            Logger.log("[LISTENER] hideBars hideSystemUI:" + hideSystemUi);
            // If the app bar is already hidden, only the system UI flags are applied. Otherwise,
            // every bar view animates to its hidden offset: the app bar to minus its height, and
            // the skip-intro button down by the VOD bar height.
            if (isAppBarShown()) {
                float hiddenY = -appBar.getHeight();
                ObjectAnimator appBarAnimator = ObjectAnimator.ofFloat(appBar, "translationY", 0.0F, hiddenY);
                appBarAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The flags change after the slide, so the system bars react once the app
                        // bar is off screen.
                        bottomBarLayout.setSystemUiVisibility(hideSystemUi ? UI_FLAGS_HIDDEN : UI_FLAGS_VISIBLE);
                    }
                });
                ObjectAnimator bannerAnimator = ObjectAnimator.ofFloat(freePreviewBanner, "translationY",
                        0.0F, hiddenY);
                ObjectAnimator badgeAnimator = ObjectAnimator.ofFloat(textBadgeHighlights, "translationY",
                        0.0F, hiddenY);
                ObjectAnimator descriptionAnimator = ObjectAnimator.ofFloat(highlightDescription, "translationY",
                        highlightDescription.getTranslationY(), 0.0F);
                ObjectAnimator bottomBarAnimator = ObjectAnimator.ofFloat(bottomBarLayout, "translationY",
                        0.0F, bottomBar.getHeight());
                ObjectAnimator skipIntroAnimator = ObjectAnimator.ofFloat(skipIntroButton, "translationY", 0.0F,
                        getResources().getDimension(R.dimen.player_bar_bottom_vod_bar_height));

                AnimatorSet set = new AnimatorSet();
                set.playTogether(appBarAnimator, bannerAnimator, badgeAnimator, descriptionAnimator,
                        bottomBarAnimator, skipIntroAnimator);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.setDuration(duration);
                // After the slide, the controller is told the bars are hidden and the bottom bar
                // is enabled again.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playerController.onBarsHidden();
                        bottomBarAdapter.setEnabled(true);
                    }
                });
                set.start();

                // Controls fade out and any error toast goes away together with the bars.
                setControlsVisible(false, true);
                hideToastErrorNow();
            } else {
                bottomBarLayout.setSystemUiVisibility(hideSystemUi ? UI_FLAGS_HIDDEN : UI_FLAGS_VISIBLE);
            }
        }
    }

    @Override
    public void showThumbnails(ThumbnailListItem item, ContentType type, int parentPosition, int currentWidth,
                               long dataTime, long position, double multiplier) {
        if (thumbnailHoverPresenter != null) {
            thumbnailHoverPresenter.showThumbnails(thumbnailAdapter, thumbnailRecycler, thumbnailLayoutManager,
                    playerController, item, type, parentPosition, currentWidth, dataTime, position, multiplier);
        }
    }

    /**
     * Each toast replaces the previous text and restarts the timer. With a length of 3000, the
     * toast hides 3 s after the latest call, whatever earlier calls asked for.
     */
    @Override
    public void onToastError(int errorCode, String errorMessage, long length) {
        Logger.log("[LISTENER] onToastError errorCode:" + errorCode);
        if (toastErrorText != null) {
            toastErrorText.setAlpha(1.0F);
            toastErrorText.setVisibility(View.VISIBLE);
            toastErrorText.setText(errorMessage);
            toastHandler.removeCallbacksAndMessages(null);
            toastHandler.postDelayed(hideToastRunnable, length);
        }
    }

    @Override
    public void onScrubEnd() {
        onScrubFinished();
        // The intro counts as skipped unless VOD content was scrubbed back to or before the intro
        // start. With an intro start of 10 s and a scrub to 5 s, the button becomes available
        // again.
        introSkipped = !(playerController.getContent() instanceof VodContent)
                || playerController.getPosition() > ((VodContent) playerController.getContent())
                .getIntroStartPosition();
        // A channel scrubbed to the live edge switches back to live mode.
        if (playerController.isChannel() && playerController.isAtLiveEdge()) {
            playerController.setLive(true);
        }
    }

    @Override
    public void onBottomBarRefresh() {
        Logger.log("[LISTENER] onBottomBarRefresh");
        if (bottomBarAdapter != null) {
            bottomBarAdapter.refresh();
        }
    }

    @Override
    public void addThumbnailItem(ThumbnailListItem newItem) {
        if (thumbnailAdapter != null) {
            // Thumbnails reach the strip through this callback; before setupThumbnailAdapter they
            // are dropped.
            thumbnailAdapter.add(newItem);
        }
    }

    public boolean isToolbarActionsHidden() {
        return toolbarActions.getVisibility() != View.VISIBLE;
    }

    public boolean isPipSupported() {
        return pipController != null && pipController.isSupported();
    }

    /**
     * Marks highlights as pending and shows the badge unless the controller disables it. The
     * autoplay switch is checked with its listener detached, so this does not call startAutoplay.
     */
    @Override
    public void onHighlightsAvailable() {
        highlightsAvailablePending = true;
        if (!playerController.isHighlightsBadgeDisabled()) {
            showHighlightsBadge();
        }
        autoplaySwitch.setOnCheckedChangeListener(null);
        autoplaySwitch.setChecked(true);
        autoplaySwitch.setOnCheckedChangeListener(autoplayCheckedListener);
        updateToolbarLayout(false);
    }

    @Override
    public void onMaskShow(MaskView.Type type, String extra, boolean fromStart) {
        Logger.log("[LISTENER] onMaskShow fromStart:" + fromStart + " type:" + type);
        // A mask that arrives as playback starts runs onStarted first. The common steps below then
        // hide the throbber, black the screen and dim the controls.
        if (fromStart) {
            onStarted(true);
        }
        setThrobberVisible(false, false);
        setFullBlackBackground(true);
        playerControls.setBackgroundColor(ViewUtils.getThemeColor(R.attr.colorBackgroundDimmPlayer, this));
        soundOnlyLayout.setVisibility(View.GONE);
        // Blackout shows the error view in its BLACKOUT state with the extra text. Restricted
        // content also lets the screen sleep, stops the refresh loop and controls, and shows an
        // error with bars that do not auto-hide. Other mask types end after the common steps.
        if (type == MaskView.Type.BLACKOUT) {
            playerController.getErrorView().show(PlayerErrorView.ErrorState.BLACKOUT, 0, extra, null);
        } else if (type == MaskView.Type.RESTRICTED_CONTENT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            refreshHandler.removeCallbacks(refreshRunnable);
            setThrobberVisible(false, false);
            setFullBlackBackground(true);
            setControlsVisible(false, false);
            soundOnlyLayout.setVisibility(View.GONE);
            playerController.getErrorView().show(PlayerErrorView.ErrorState.ERROR, -300, null, null);
            showBars(false, false);
        }
    }

    @Override
    public void onCastStateChanged(int state) {
        // Each cast state is handled. With no devices, the route button hides. With devices but no
        // connection, it shows and the controller hears that cast is available. While connecting
        // or connected, autoplay also stops. The button strip and the autoplay switch are
        // refreshed afterwards.
        if (state != CastState.NO_DEVICES_AVAILABLE) {
            if (state != CastState.NOT_CONNECTED) {
                if (state == CastState.CONNECTING || state == CastState.CONNECTED) {
                    playerController.stopAutoplay();
                    mediaRouteButton.setVisibility(View.VISIBLE);
                    playerController.onCastAvailable();
                }
            } else {
                mediaRouteButton.setVisibility(View.VISIBLE);
                playerController.onCastAvailable();
            }
        } else {
            mediaRouteButton.setVisibility(View.GONE);
        }
        updateToolbarActionsVisibility();
        updateAutoplaySwitch();
    }

    @Override
    public void onBannerHide() {
        if (freePreviewBanner != null) {
            freePreviewBanner.show();
        }
        hideHighlightsBadge();
    }

    @Override
    public void onBannerRefresh() {
        if (freePreviewBanner != null) {
            freePreviewBanner.refresh();
        }
    }

    @Override
    public void onScrubCancel() {
        onScrubFinished();
    }

    @Override
    public void onTypeChanged(PlayerState type) {
        Logger.log("[LISTENER] onTypeChanged:" + type);
        // Video keeps the screen on with transparent controls. Any other state lets the screen
        // sleep and dims the controls. Audio-only also shows the sound-only message on a black
        // background, with the text chosen by whether video is disabled in settings.
        if (type == PlayerState.VIDEO) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playerControls.setBackgroundColor(Color.TRANSPARENT);
            soundOnlyLayout.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playerControls.setBackgroundColor(ViewUtils.getThemeColor(R.attr.colorBackgroundDimmPlayer, this));
            if (type == PlayerState.AUDIO) {
                soundOnlyLayout.setVisibility(View.VISIBLE);
                soundOnlyDescription.setText(PlaybackSettings.isVideoDisabled()
                        ? R.string.SoundOnlyVideoDisabledMessage
                        : R.string.SoundOnlyBadConnectionMessage);
                setFullBlackBackground(true);
            }
        }
    }

    @Override
    public void onItemAction(Object data, int flags) {
        // Seeks to a tapped bookmark. For channels, the bookmark time becomes a timeshift offset:
        // a bookmark 30 minutes old gives 1,800,000 ms. The offset is refused with a toast when it
        // exceeds the app's maximum timeshift or the channel's PLTV timespan, and bookmarks in the
        // future are ignored. Other content seeks straight to the bookmark timestamp.
        if (data instanceof Bookmark) {
            Bookmark bookmark = (Bookmark) data;
            if (playerController.isChannel()) {
                long currentMs = System.currentTimeMillis();
                long timestamp = bookmark.getTimestampWithServerDiff(playerController.isChannel());
                if (timestamp < currentMs) {
                    long timeshiftMs = currentMs - timestamp;
                    if (timeshiftMs > AppConfig.getMaxTimeshiftDuration()) {
                        ToastManager.getInstance().showToast(R.string.PltvNotAvailableAtDate, 0);
                    } else if (timeshiftMs > ChannelRepository.getChannel(playerController.getChannelId())
                            .getPltvTimespan()) {
                        ToastManager.getInstance().showToast(R.string.PltvChannelNotEnabled, 0);
                    } else {
                        playerController.seekTo(timeshiftMs, true, true);
                    }
                }
            } else {
                playerController.seekTo(bookmark.getTimestamp(), true, true);
            }
        }
    }

    @Override
    public void updateToolbarLayout(boolean supports) {
        // Keeps the button strip in step whenever the base class refreshes the toolbar layout.
        super.updateToolbarLayout(supports);
        updateToolbarActionsVisibility();
    }

    @Override
    public void onBannerReset() {
        if (freePreviewBanner != null) {
            freePreviewBanner.refresh();
        }
    }

    @Override
    public void onBannerPause() {
        if (freePreviewBanner != null) {
            freePreviewBanner.pause();
        }
    }

    @Override
    public void loadThumbnails(ApiThumbnail thumbnail, ArrayList<Mask> masks, Long time, ContentType type) {
        // Reloading is skipped while thumbnails are shown and an EPG programme is current, so a
        // strip being scrubbed is not reloaded.
        if (thumbnailController != null && (!playerController.hasCurrentEpg() || !thumbnailsShown)) {
            Content content = PlayerController.getInstance().getContent();
            thumbnailController.loadThumbnails(thumbnail, masks, time, type, content);
        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public void onCompletion() {
        Logger.log("[LISTENER] onCompletion");
        // Remembers the player mode, lets the screen sleep and stops the refresh and auto-hide
        // timers. It then shows the completed error state, requests the end screen, marks it
        // completed and hides the bars.
        playerMode = playerController.getPlayerMode();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        refreshHandler.removeCallbacks(refreshRunnable);
        autoHideHandler.removeCallbacks(hideBarsRunnable);
        setFullBlackBackground(true);
        setControlsVisible(false, true);
        playerController.getErrorView().show(PlayerErrorView.ErrorState.COMPLETED, 0, null, null);
        showEndScreen();
        PlayerEndFragment.setCompleted(this, true);
        hideBars(false);
        if (pipController != null) {
            pipController.updatePipActions();
        }
        // The tracker is told only when the end screen actually ended up resumed.
        if (isEndScreenShown()) {
            EndScreenTracker.onPlaybackCompleted();
        }
    }

    @Override
    public void onPlaybackStateChanged() {
        if (thumbnailController != null) {
            thumbnailController.pause();
        }
    }

    @Override
    public void onContentDetailsChanged() {
        hideHighlightsBadge();
        updateAutoplaySwitch();
        scheduleHideHighlightsDim();
    }

    @Override
    public void onReleased() {
        Logger.log("[LISTENER] onReleased");
        finishAndRemoveTask();
    }

    @Override
    public void removeLastThumbnail() {
        if (thumbnailAdapter != null) {
            thumbnailAdapter.getItems().removeItemAt(thumbnailAdapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Toolbar toolbar) {
        // Clearing before inflating keeps repeated calls from duplicating the player's menu items.
        if (toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        toolbar.inflateMenu(R.menu.options_player);
    }

    @Override
    public void onError(int errorCode, String message, Bundle bundle) {
        Logger.log("[LISTENER] onError errorCode:" + errorCode);
        // Stops keep-screen-on, the timers and the controls, then shows the error with bars that
        // do not auto-hide.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerMode = null;
        refreshHandler.removeCallbacks(refreshRunnable);
        if (playbackCheckHandler != null) {
            playbackCheckHandler.removeCallbacks(playbackCheckRunnable);
        }
        setThrobberVisible(false, false);
        // The screen stays transparent when the bundle carries a free_preview key, and turns black
        // for any other error or a null bundle.
        setFullBlackBackground(bundle == null || !bundle.containsKey("free_preview"));
        setControlsVisible(false, false);
        soundOnlyLayout.setVisibility(View.GONE);
        if (playerController.getPlayer() != null) {
            playerController.getPlayer().onErrorShown();
        }
        playerController.getErrorView().show(PlayerErrorView.ErrorState.ERROR, errorCode, message, bundle);
        showBars(false, false);
        if (freePreviewBanner != null) {
            // Only this code combined with a true free_preview flag expires the preview in the
            // banner; any other error just refreshes it.
            if (errorCode == 11 && bundle != null && bundle.getBoolean("free_preview")) {
                freePreviewBanner.onPreviewExpired(true);
            } else {
                freePreviewBanner.refresh();
            }
        }
        playerController.stopAutoplay();
        highlightDescription.setVisibility(View.GONE);
    }

    @Override
    public void onHighlightStarted(Bookmark bookmark) {
        // The animation style is chosen from the pending flag before the flag is cleared. The
        // first highlight after onHighlightsAvailable appears in place, and later ones grow from
        // the centre.
        showHighlightDescription(!highlightsAvailablePending);
        highlightDescription.setText(UserSession.isDescriptionHidden()
                ? bookmark.getDescriptionHidden()
                : bookmark.getDescription());
        highlightsAvailablePending = false;
    }

    /**
     * Called when playback has really started.
     */
    @Override
    public void onStarted(boolean fromBuffer) {
        Logger.log("[LISTENER] onStarted fromBuffer:" + fromBuffer + " getPlayerMode:"
                + playerController.getPlayerMode());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playerMode = null;
        playerController.getErrorView().reset();
        // Only a start from buffering hides the throbber and shows the pause icon. Play/pause is
        // offered when the content has controls, and for channels only if they can pause.
        if (fromBuffer) {
            setThrobberVisible(false, false);
            playPauseButton.setVisibility(playerController.hasControls()
                    && (!playerController.isChannel() || playerController.canPause()) ? View.VISIBLE : View.INVISIBLE);
            playPauseButton.setImageResource(R.drawable.button_player_pause);
        }
        rewButton.setVisibility(playerController.canSkipBack() ? View.VISIBLE : View.INVISIBLE);
        ffButton.setVisibility(playerController.canSkipForward() ? View.VISIBLE : View.INVISIBLE);
        // Controls show without animation only when the app bar is shown and the thumbnails are
        // not.
        setControlsVisible(isAppBarShown() && !thumbnailsShown, false);
        autoHideHandler.removeCallbacks(hideBarsRunnable);
        autoHideHandler.postDelayed(hideBarsRunnable, 3500L);
        // The one-second refresh loop runs only for content with controls. Clearing all messages
        // first keeps two loops from running at once.
        if (playerController.hasControls()) {
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler.postDelayed(refreshRunnable, 1000L);
        }
        updateToolbarLayout(false);
        // The playback-check loop restarts immediately. The handler is null while paused, so
        // nothing starts then.
        if (playbackCheckHandler != null) {
            playbackCheckHandler.removeCallbacksAndMessages(null);
            playbackCheckHandler.post(playbackCheckRunnable);
        }
        if (pipController != null) {
            pipController.updatePipActions();
        }
        scheduleHideHighlightsDim();
        playbackStartTime = playerController.getStartTime();
    }

    @Override
    protected void onPrepareToolbarMenu(Menu menu) {
        Logger.logTagged(TAG, "[listener] onPrepareToolbarMenu contentType:" + playerController.getContentType());

        // Wide toolbars show each action as a menu item and hide the button strip. Narrow ones
        // show the buttons instead, so each action appears in one place. For example, record
        // appears as a menu item only when wide and recording is possible, while recordButton
        // follows canRecord alone.
        boolean wide = isWideToolbar();

        MenuItem channelList = menu.findItem(R.id.option_channelList);
        MenuItem timeshiftStop = menu.findItem(R.id.option_timeshiftStop);
        recordNowItem = menu.findItem(R.id.option_recordNow);
        MenuItem substreamSelection = menu.findItem(R.id.option_substreamSelection);
        MenuItem bookmarks = menu.findItem(R.id.option_bookmarks);
        MenuItem autoplay = menu.findItem(R.id.option_highlights_autoplay);

        // The playback report item exists only with DEBUG_FEATURES enabled, and is checkable only
        // when EXO_PLAYER_2 is the selected player.
        if (!AppConfig.isFeatureEnabled(Feature.DEBUG_FEATURES)) {
            menu.removeItem(R.id.option_playback_report);
        } else {
            menu.findItem(R.id.option_playback_report)
                    .setCheckable(PlayerSettings.getSelectedPlayer() == PlayerSettings.EXO_PLAYER_2);
        }

        // Timeshift means channel playback of PLTV content.
        boolean timeshift = playerController.isChannel() && playerController.getContentType() == ContentType.PLTV;

        timeshiftStop.setVisible(wide && timeshift);
        leaveTimeshiftButton.setVisibility(timeshift ? View.VISIBLE : View.GONE);
        recordNowItem.setVisible(wide && canRecord());
        recordButton.setVisibility(canRecord() ? View.VISIBLE : View.GONE);
        // The record icon loop restarts so the freshly looked-up recordNowItem gets its icon
        // within a second.
        recordIconHandler.removeCallbacksAndMessages(null);
        recordIconHandler.post(recordIconRunnable);

        channelList.setVisible(wide && playerController.isChannel());
        channelsButton.setVisibility(playerController.isChannel() ? View.VISIBLE : View.GONE);

        substreamSelection.setVisible(wide && SubstreamHelper.isAvailable());
        languageButton.setVisibility(SubstreamHelper.isAvailable() ? View.VISIBLE : View.GONE);

        ArrayList<Bookmark> bookmarkList = getBookmarks();
        boolean showBookmarks = bookmarkList != null && !bookmarkList.isEmpty();

        bookmarks.setVisible(wide && showBookmarks);
        bookmarksButton.setVisibility(showBookmarks ? View.VISIBLE : View.GONE);

        boolean hasHighlights = showBookmarks && Bookmark.hasHighlights(bookmarkList);
        // A connected or remotely playing cast session hides the autoplay controls.
        if (CastSession.isConnected() || CastSession.isRemotePlaying()) {
            hasHighlights = false;
        }
        autoplay.setVisible(wide && hasHighlights);

        // When the menu item's action view is a switch, it is synced like autoplaySwitch, with its
        // listener detached while its state is set.
        if (autoplay.getActionView() instanceof SwitchCompat) {
            SwitchCompat highlightsSwitch = (SwitchCompat) autoplay.getActionView();
            highlightsSwitch.setThumbResource(R.drawable.switch_thumb_play_control);
            highlightsSwitch.setOnCheckedChangeListener(null);
            highlightsSwitch.setChecked(playerController.isAutoplayEnabled());
            highlightsSwitch.refreshDrawableState();
            highlightsSwitch.setOnCheckedChangeListener(autoplayCheckedListener);
        }

        autoplaySwitch.setVisibility(hasHighlights ? View.VISIBLE : View.GONE);
        autoplaySwitch.setOnCheckedChangeListener(null);
        autoplaySwitch.setChecked(playerController.isAutoplayEnabled());
        autoplaySwitch.setOnCheckedChangeListener(autoplayCheckedListener);

        updateToolbarActionsVisibility();
        toolbarActions.requestLayout();

        super.onPrepareToolbarMenu(menu);

        // Cast entries go into the menu only on narrow toolbars.
        if (!wide) {
            CastSession.setupMenu(menu);
        }
    }

    @Override
    public void onBackPressed() {
        // playback state 4 means the stream has ended
        if (isEndScreenShown() && playerController.getPlaybackState() != 4) {
            PlayerEndFragment.hide(this);
        } else if (keyController.isShown()) {
            keyController.dismiss();
        } else if (playerController.canGoBack() && playerController.getPlaybackState() != 4) {
            minimize();
            // When minimizing started picture-in-picture and this activity is the task root, the
            // main task is brought forward without closing this one.
            if (isPipActive() && isTaskRoot()) {
                navigateToMainTask(false);
            }
        } else {
            finishPlayer();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == playPauseButton.getId()) {
            // A playing stream takes the pause path. Otherwise, channels resume with play and
            // other content is sought to its current offset. The message then waits 500 ms, fades
            // for 300 ms and is set GONE at 800 ms.
            if (playerController.isPlaying()) {
                seekDescription.setText(R.string.Pause);
                onPauseClicked();
                App.trackValue(R.string.GaPause, 0L);
            } else {
                if (playerController.isChannel()) {
                    playerController.play();
                } else {
                    playerController.seekTo(playerController.getCurrentOffset(), true, false);
                }
                CharSequence currentTime = playerController.isChannel()
                        ? DateTimeFormatUtil.formatTimeWithSeconds(playerController.getPosition())
                        : DateTimeFormatUtil.formatClock(playerController.getPosition(), this);
                seekDescription.setText(getString(R.string.PlayingFromTime).replace("${time}", currentTime));
                App.trackValue(R.string.GaPlay, 0L);
            }
            seekDescription.setVisibility(View.VISIBLE);
            Animation fade = new AlphaAnimation(1.0F, 0.0F);
            fade.setStartOffset(500L);
            fade.setDuration(300L);
            seekDescription.startAnimation(fade);
            new Handler().postDelayed(this::hideSeekDescriptionAfterToggle,
                    fade.getStartOffset() + fade.getDuration());
        } else if (v.getId() != rewButton.getId() && v.getId() != ffButton.getId()) {
            // Skip intro hides the button, shows the bars if they were hidden, and seeks VOD
            // content to the intro end.
            if (v.getId() == skipIntroButton.getId()) {
                hideSkipIntro(0L);
                Content content = playerController.getContent();
                if (content instanceof VodContent) {
                    if (!isAppBarShown()) {
                        showBars(true, true);
                    }
                    playerController.seekTo(((VodContent) content).getIntroEndPosition(), true, true);
                }
            } else if (v.getId() == R.id.button_channels) {
                showChannelList();
            } else if (v.getId() == R.id.button_record) {
                if (canRecord()) {
                    RecordDialog.show(getSupportFragmentManager(), playerController.getChannelId());
                }
            } else if (v.getId() == R.id.button_leave_timeshift) {
                leaveTimeshift();
            } else if (v.getId() == R.id.button_language) {
                TrackSelectionDialog.show(getSupportFragmentManager());
                App.trackScreenName(getString(R.string.GaPlayerTrackSelection));
            } else if (v.getId() == R.id.button_bookmarks && getBookmarks() != null) {
                BookmarksDialogFragment.Companion.show(getSupportFragmentManager(),
                        playerController.getCurrentEpg(), playerController.getContent() instanceof PvrRecording
                                ? (PvrRecording) playerController.getContent() : null);
            }
        } else {
            // Each rewind/forward click adds -10 s or +10 s to seekAccumulator and moves at once.
            // The 1 s apply timer is removed here and posted again at the end, so applySeek runs
            // after the last click.
            playerController.setSeeking(false);
            hideSkipIntro(0L);
            if (seekAllowed) {
                seekHandler.removeCallbacks(seekStreamRunnable);
                long delta = v.getId() == rewButton.getId() ? -10000L : 10000L;
                seekAccumulator = (int) (seekAccumulator + delta);
                if (playerController.isChannel()) {
                    playerController.pauseForSeek();
                    // For channels, the step is shortened by the time since the previous click.
                    // Forward clicks 400 ms apart give 10000 and then 9600; rewind clicks give
                    // -10000 and then -10400.
                    long relative = lastSeekTime != 0L ? delta - (System.currentTimeMillis() - lastSeekTime) : delta;
                    lastSeekTime = System.currentTimeMillis();
                    playerController.seekRelative(relative, false, false);
                } else {
                    if (playerController.canGoBack()) {
                        playerController.pauseForSeek();
                    }
                    // If the controller refuses the seek, the batch is dropped and the message
                    // hidden. The apply timer removed above is not posted again.
                    if (!playerController.seekTo(playerController.getPosition() + delta, true, true)) {
                        seekAccumulator = 0;
                        seekDescription.setVisibility(View.GONE);
                        return;
                    }
                }

                String format = getString(R.string.SkippingToTime);
                String output;
                if (playerController.isChannel()) {
                    // An offset of 0 on a channel is shown as live playback; any other offset
                    // shows the target time with seconds.
                    if (playerController.getCurrentOffset() == 0L) {
                        output = getString(R.string.LivePlayback);
                    } else {
                        output = format.replace("${time}",
                                DateTimeFormatUtil.formatTimeWithSeconds(playerController.getPosition()));
                    }
                } else {
                    output = format.replace("${time}",
                            DateTimeFormatUtil.formatClock(playerController.getPosition(), this));
                }

                seekDescription.setVisibility(View.VISIBLE);
                seekDescription.setText(output);
                rewButton.setVisibility(playerController.canSkipBack() ? View.VISIBLE : View.INVISIBLE);
                ffButton.setVisibility(playerController.canSkipForward() ? View.VISIBLE : View.INVISIBLE);

                // the seek is applied after a delay, so repeated clicks accumulate
                seekHandler.postDelayed(seekStreamRunnable, 1000L);

                // Recomputed after every click, so rewinding VOD to or before the intro start
                // makes the skip-intro button available again.
                introSkipped = !(playerController.getContent() instanceof VodContent)
                        || playerController.getPosition() > ((VodContent) playerController.getContent())
                        .getIntroStartPosition();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log("[LISTENER] onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The error view, channel list, bottom bar margin and controller adapt to the new
        // configuration. Hidden bars keep every control invisible, and the toolbar layout is
        // refreshed.
        playerController.getErrorView().onConfigurationChanged(newConfig);
        keyController.onConfigurationChanged(newConfig);
        ((RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        bottomBarLayout.requestLayout();
        playerController.onConfigurationChanged(newConfig);
        if (!isAppBarShown()) {
            playerControls.setVisibility(View.INVISIBLE);
            rewButton.setVisibility(View.INVISIBLE);
            ffButton.setVisibility(View.INVISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);
        }
        updateToolbarLayout(false);
        // The translations are reapplied in posted runnables, which run on a later pass of the
        // message queue and read the sizes the views have by then.
        toolbarLayout.post(this::resetAppBarTranslation);
        freePreviewBanner.post(this::resetBannerTranslation);
        textBadgeHighlights.post(this::resetBadgeTranslation);
        highlightDescription.post(this::resetHighlightDescriptionTranslation);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle icicle) {
        // The controller is a process-wide singleton. attach links it to this instance before any
        // of its state is read.
        playerController = PlayerController.getInstance();
        playerController.attach(this);
        // A channel id of 0 from the controller leads to finishPlayer; the rest of onCreate still
        // runs.
        if (playerController.getChannelId() == 0) {
            Logger.log("[LISTENER] onCreate - finish activity, playback has ended in background!");
            finishPlayer();
        }
        Logger.log("[LISTENER] onCreate isPlaying:" + playerController.isPlaying());

        Bundle data = getIntent().getExtras();
        String action = getIntent().getAction();

        // The CORNER extra picks an enter animation that scales in from one corner: 1 top-left, 2
        // top-right, 3 bottom-left, 4 bottom-right. Other values keep the default transition.
        if (data != null && data.getInt("CORNER") != 0) {
            int corner = data.getInt("CORNER");
            switch (corner) {
                case 1:
                    overridePendingTransition(R.anim.scale_corner_top_left_in, 0);
                    break;
                case 2:
                    overridePendingTransition(R.anim.scale_corner_top_right_in, 0);
                    break;
                case 3:
                    overridePendingTransition(R.anim.scale_corner_bottom_left_in, 0);
                    break;
                case 4:
                    overridePendingTransition(R.anim.scale_corner_bottom_right_in, 0);
                    break;
                default:
                    break;
            }
        }

        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView. The overlay lets the action bar sit over the player.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(icicle);

        pipController = new PipControllerImpl(this);

        // setStatusBarColor only takes effect when the window draws system bar backgrounds. Volume
        // keys control the music stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.BLACK);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.player);

        playerRootLayout = (RelativeLayout) findViewById(R.id.playerRootLayout);
        titleIcon = (ImageView) findViewById(R.id.titleIcon);
        titleNumber = (TextView) findViewById(R.id.titleNumber);
        titleText = (TextView) findViewById(R.id.titleText);
        freePreviewBanner = (FreePreviewBannerView) findViewById(R.id.freePreviewBanner);
        highlightsDim = findViewById(R.id.highlightsDim);
        textBadgeHighlights = (TextView) findViewById(R.id.textBadgeHighlights);
        highlightDescription = (TextView) findViewById(R.id.highlightDescription);
        throbber = findViewById(R.id.throbber);
        playerControls = findViewById(R.id.playerControls);
        playPauseButton = (ImageView) findViewById(R.id.playPauseButton);
        rewButton = (ImageView) findViewById(R.id.rewButton);
        ffButton = (ImageView) findViewById(R.id.ffButton);
        seekDescription = (TextView) findViewById(R.id.seekDescription);
        skipIntroButton = findViewById(R.id.button_skip_intro);
        bottomBarLayout = (FrameLayout) findViewById(R.id.bottomBarLayout);
        bottomBar = (BottomBarViewPager) findViewById(R.id.bottomBar);
        thumbnailContainer = (ViewGroup) findViewById(R.id.thumbnail_container);
        thumbnailRecycler = (RecyclerView) findViewById(R.id.thumbnail_recycler_view);
        thumbnailHoverContainer = (ViewGroup) findViewById(R.id.thumbnail_hover_container);
        thumbnailHoverImage = (ImageView) findViewById(R.id.thumbnail_hover_image);
        thumbnailHoverMask = findViewById(R.id.thumbnail_hover_mask);
        thumbnailHoverShadow = findViewById(R.id.thumbnail_hover_shadow);
        thumbnailHoverLocked = (ImageView) findViewById(R.id.thumbnail_hover_locked);
        thumbnailHoverTime = (TextView) findViewById(R.id.thumbnail_hover_time);
        appBar = findViewById(R.id.appbar);
        toolbarActions = findViewById(R.id.layout_toolbar_actions);
        channelsButton = findViewById(R.id.button_channels);
        recordButton = (ImageView) findViewById(R.id.button_record);
        languageButton = findViewById(R.id.button_language);
        leaveTimeshiftButton = findViewById(R.id.button_leave_timeshift);
        mediaRouteButton = (MediaRouteButton) findViewById(R.id.mediaRouteButton);
        bookmarksButton = findViewById(R.id.button_bookmarks);
        autoplaySwitch = (SwitchCompat) findViewById(R.id.switch_autoplay);
        // This runs before setupBottomBar, so getBookmarks finds no adapter and the switch starts
        // hidden.
        updateAutoplaySwitch();
        toastErrorText = (TextView) findViewById(R.id.toast_error_text);
        soundOnlyLayout = findViewById(R.id.soundOnlyLayout);
        soundOnlyDescription = (TextView) findViewById(R.id.soundOnlyDescription);

        // The cast button starts hidden. It shows only when a route selector and a cast context
        // exist and devices are available, and the activity then follows cast state changes until
        // release.
        mediaRouteButton.setVisibility(View.GONE);
        if (CastSession.getRouteSelector() != null) {
            mediaRouteButton.setRouteSelector(CastSession.getRouteSelector());
            castContext = CastSession.getCastContext();
            if (castContext != null) {
                castContext.addCastStateListener(this);
                mediaRouteButton.setVisibility(castContext.getCastState() != CastState.NO_DEVICES_AVAILABLE
                        ? View.VISIBLE : View.GONE);
            }
        }

        setupToolbar();
        getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        controlListeners = new CopyOnWriteArrayList<>();

        // Pages of the bottom bar may draw outside the pager's bounds and padding.
        bottomBar.setClipChildren(false);
        bottomBar.setClipToPadding(false);
        setupBottomBar();
        BottomBarView.resetScrubbers();
        // the middle page of the bottom bar
        bottomBar.setCurrentItem(BottomBarViewPager.CENTER_PAGE, false);
        bottomBar.addOnPageChangeListener(bottomBarAdapter);
        ((RelativeLayout.LayoutParams) bottomBarLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
        thumbnailController = new ThumbnailControllerImpl(this);
        setupThumbnailList();
        setupThumbnailAdapter();

        // A bookmark passed in the extras that is not a highlight is stored on
        // BookmarkViewOverlay, with an expiry 5 s from now.
        if (data != null && data.getSerializable("Bookmark") != null) {
            Bookmark bookmark = (Bookmark) data.getSerializable("Bookmark");
            if (!bookmark.isHighlight()) {
                BookmarkViewOverlay.selectedBookmark = bookmark;
                BookmarkViewOverlay.bookmarkExpiry = System.currentTimeMillis() + 5000L;
            }
            data.remove("Bookmark");
        }

        keyController = new KeyController(this);
        keyController.restore(icicle);

        titleNumber.setOnClickListener(this::onTitleNumberClick);

        // The controller's player view is placed in the root layout right away through
        // onPlayViewChanged.
        onPlayViewChanged(playerController.createPlayerView(this, true));

        // When bind returns true, the refresh loop is stopped and the controls stay hidden.
        if (playerController.getErrorView().bind(ViewUtils.getRootView(this), this)) {
            refreshHandler.removeCallbacks(refreshRunnable);
            setControlsVisible(false, false);
        }

        // A stream already known to be video or audio gets its screen-on, background and
        // sound-only setup now.
        if (playerController.getStateType() == PlayerState.VIDEO
                || playerController.getStateType() == PlayerState.AUDIO) {
            onTypeChanged(playerController.getStateType());
        }

        // Both detectors are fed from onTouch on the root view. A pinch's final scale factor picks
        // the player's scale mode, and the change is skipped when there is no player.
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                super.onScaleEnd(detector);
                lastScaleTime = System.currentTimeMillis();
                int scaleMode = detector.getScaleFactor() > 1.0F ? 4 : 0;
                BasePlayer player = playerController.getPlayer();
                if (player != null) {
                    player.setScaleMode(scaleMode);
                }
            }
        });

        ViewUtils.getRootView(this).setOnTouchListener(this);

        playPauseButton.setOnClickListener(this);
        rewButton.setOnClickListener(this);
        ffButton.setOnClickListener(this);
        skipIntroButton.setOnClickListener(this);
        channelsButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        languageButton.setOnClickListener(this);
        leaveTimeshiftButton.setOnClickListener(this);
        bookmarksButton.setOnClickListener(this);
        autoplaySwitch.setOnCheckedChangeListener(autoplayCheckedListener);

        ViewUtils.getRootView(this).setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);

        // The activity starts with the visible flags. An error already showing hides the bars
        // together with the system UI.
        bottomBarLayout.setSystemUiVisibility(UI_FLAGS_VISIBLE);
        if (!playerController.getErrorView().isHidden()) {
            hideBars(true);
        }

        // The action decides startup, and both actions apply only to a first creation with no
        // saved state. Custom playback waits for onPlaybackReady, and ACTION_START_PLAYBACK starts
        // playback unless the controller is paused. Otherwise, a controller that is not playing
        // only has its throbber hidden.
        if ("tv.perception.android.player.ACTION_START_CUSTOM_PLAYBACK".equals(action) && icicle == null) {
            customUrlPlayback = true;
        } else if ("tv.perception.android.player.ACTION_START_PLAYBACK".equals(action) && icicle == null
                && !playerController.isPaused()) {
            playerController.startPlayback(!playerController.isPlaying());
        } else if (!playerController.isPlaying()) {
            setThrobberVisible(false, false);
        }

        if (data != null && data.getBoolean("PLAYER_RESTART_BITRATE_TAG")) {
            playerController.setBitrateRestart(false);
        }

        // Any layout change of the title re-runs the toolbar layout, which can change whether the
        // button strip shows.
        titleText.addOnLayoutChangeListener(this::onTitleLayoutChanged);

        PermissionUtils.requestPermission(this, null, 4, false);
    }

    @Override
    protected void onDestroy() {
        Logger.log("[LISTENER] onDestroy finishState:" + finishState);
        release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key controller gets each key first. Keys it consumes never reach the cases below.
        if (keyController.onKeyDown(keyCode)) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                showBars(false, true);
                keyPressCount++;
                // Holding the key speeds the seek up after six repeats: speed = step * ((min(60,
                // count / 2) - 3) * 0.1 + 1). A count of 10 gives 10000 * 1.2 = 12000 (or -12000
                // for rewind), and from a count of 120 the speed is capped at 67000.
                long step = (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND ? -1 : 1) * 10000L;
                // speeds up while the key is held
                long speed = keyPressCount > 6
                        ? Math.round(step * ((Math.min(60, keyPressCount / 2) - 3) * 0.1 + 1.0))
                        : step;
                playerController.setSeekSpeed(speed);
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                showBars(false, true);
                // Play while playing restarts the programme. Channels seek to the start of the EPG
                // on the bottom bar's current page, if it began before now and ended less than the
                // maximum timeshift ago. A programme that started 20 minutes ago gives an offset
                // of 1,200,000 ms. Other content seeks to 0.
                if (playerController.isPlaying()) {
                    if (playerController.isChannel()) {
                        // The page offset from CENTER_PAGE picks the programme: the page left of
                        // centre gives -1.
                        Epg epg = CacheManager.getEpg(playerController.getChannelId(),
                                bottomBar.getCurrentItem() - BottomBarViewPager.CENTER_PAGE, playerController.getPosition());
                        if (System.currentTimeMillis() > epg.getStart()
                                && System.currentTimeMillis() - epg.getEnd() < AppConfig.getMaxTimeshiftDuration()) {
                            playerController.seekTo(System.currentTimeMillis() - epg.getStart(), true, true);
                        }
                    } else {
                        playerController.seekTo(0L, true, true);
                    }
                } else {
                    playerController.play();
                }
                return true;
            }
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                onPauseClicked();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (playerController.isChannel()) {
                    seekChannel(true);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (playerController.isChannel()) {
                    seekChannel(false);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                showBars(false, true);
                // Left and right page the bottom bar by one with animation.
                bottomBar.setCurrentItem(bottomBar.getCurrentItem() - 1, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                showBars(false, true);
                bottomBar.setCurrentItem(bottomBar.getCurrentItem() + 1, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Only while no error view is shown does centre toggle the bars; otherwise the key
                // falls through to the base class.
                if (playerController.getErrorView().isHidden()) {
                    if (isAppBarShown()) {
                        hideBars(true);
                    } else {
                        showBars(true, true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys restart the auto-hide timer.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            restartHideBarsTimer();
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            // Releasing rewind or forward resets the repeat count, commits the seek at the
            // controller's target position and sets the seek speed back to 0.
            keyPressCount = 0;
            playerController.seekTo(playerController.getSeekTargetPosition(), true, true);
            playerController.setSeekSpeed(0L);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLoading(boolean hasNewStream) {
        Logger.log("[LISTENER] onLoading hasNewStream:" + hasNewStream);
        // Loading keeps the screen on and shows the throbber, with a black screen for a new
        // stream. The sound-only layout, error view and play/pause button are cleared until
        // playback starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setThrobberVisible(true, hasNewStream);
        soundOnlyLayout.setVisibility(View.GONE);
        playerController.getErrorView().reset();
        playerControls.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.option_minimize) {
            App.trackValue(R.string.GaPlayerMinimize, 0L);
            App.trackEvent(R.string.GaCategoryPlayerMinimizeMaximize, (int) 2131952155L, null);
            minimize();
            return true;
        }
        if (item.getItemId() == R.id.option_channelList) {
            showChannelList();
            return true;
        }
        if (item.getItemId() == R.id.option_timeshiftStop) {
            leaveTimeshift();
            return true;
        }
        if (item.getItemId() == R.id.option_recordNow) {
            if (canRecord()) {
                RecordDialog.show(getSupportFragmentManager(), playerController.getChannelId());
            }
            return true;
        }
        if (item.getItemId() == R.id.option_substreamSelection) {
            TrackSelectionDialog.show(getSupportFragmentManager());
            App.trackScreenName(getString(R.string.GaPlayerTrackSelection));
            return true;
        }
        if (item.getItemId() == R.id.option_playback_report) {
            // The item toggles playback reporting. Players other than ExoPlayerImpl also open a
            // report dialog for their session id.
            item.setChecked(!item.isChecked());
            playerController.setPlaybackReport(item.isChecked());
            BasePlayer player = playerController.getPlayer();
            if (!(player instanceof ExoPlayerImpl)) {
                PlaybackReportDialog.show(getSupportFragmentManager(), player.getSessionId());
            }
            return true;
        }
        if (item.getItemId() == R.id.option_bookmarks) {
            if (getBookmarks() != null) {
                BookmarksDialogFragment.Companion.show(getSupportFragmentManager(),
                        playerController.getCurrentEpg(), playerController.getContent() instanceof PvrRecording
                                ? (PvrRecording) playerController.getContent() : null);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with the start-playback action resumes playback through play.
        if ("tv.perception.android.player.ACTION_START_PLAYBACK".equals(intent.getAction())) {
            playerController.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("[LISTENER] onPause finishState:" + finishState + " getCurrentOffset:"
                + playerController.getCurrentOffset() + " Prefs.isBackgroundPlaybackEnabled():"
                + AppSettings.isBackgroundPlayback() + " activityPopupOpenedBackgroundPlayback:"
                + popupOpenedBackgroundPlayback);
        // Nulling the handler ends the playback-check chain; onResumeFragments creates a new one.
        playbackCheckHandler.removeCallbacksAndMessages(null);
        playbackCheckHandler = null;
        refreshHandler.removeCallbacksAndMessages(null);
        refreshRunnable = null;
        keyController.pause();
        recordIconHandler.removeCallbacksAndMessages(null);
        // Unless a popup asked to keep playing, multi-window pauses are deferred to onStop. Full
        // pauses stop the controller, except in picture-in-picture.
        if (!popupOpenedBackgroundPlayback) {
            if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) {
                pausedInMultiWindow = true;
            } else {
                if (!isPipActive()) {
                    playerController.onStopped(finishState);
                }
                pausedInMultiWindow = false;
            }
        }
        // The controller is unlinked from the activity last; onResume links it again.
        playerController.setActivity(null);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode, Configuration newConfig) {
        Logger.log("[LISTENER] onPictureInPictureModeChanged isInPictureInPictureMode=" + isInPipMode);
        // The base method is only called from API 26.
        if (Build.VERSION.SDK_INT >= 26) {
            super.onPictureInPictureModeChanged(isInPipMode, newConfig);
        }
        inPipMode = isInPipMode;
        if (pipController != null) {
            pipController.onPipModeChanged(isInPipMode, newConfig);
        }
        if (!isFinishing()) {
            PlayerErrorView errorView = playerController.getErrorView();
            // Leaving picture-in-picture with an error shown refreshes the error view and shows
            // the bars without auto-hide.
            if (!isInPipMode && errorView != null && !errorView.isHidden()) {
                playerController.getErrorView().refresh();
                showBars(false, false);
            }
        }
    }

    @Override
    public void onPlayViewChanged(View surface) {
        Logger.log("[LISTENER] onPlayViewChanged surface:" + surface);
        // The surface is moved into a new FrameLayout with the play_view id, added at index 0 so
        // it is drawn beneath every other child. Any earlier wrapper is removed first, so only one
        // remains.
        if (surface != null) {
            ViewUtils.detachFromParent(surface);
            ViewGroup container = ViewUtils.getRootView(this);
            if (container.findViewById(R.id.play_view) != null) {
                container.removeView(container.findViewById(R.id.play_view));
            }
            FrameLayout wrapper = new FrameLayout(this);
            wrapper.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            wrapper.setId(R.id.play_view);
            container.addView(wrapper, 0);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The controller restores its own state after the base class has restored the views.
        PlayerController.getInstance().restoreState(savedInstanceState);
    }

    @Subscribe
    public void onRestrictedEvent(RestrictedEvent event) {
        // Setting the same adapter again makes the RecyclerView drop its views and bind every
        // visible thumbnail anew.
        if (event != null && thumbnailAdapter != null) {
            if (thumbnailRecycler != null) {
                thumbnailRecycler.destroyDrawingCache();
                thumbnailRecycler.setAdapter(thumbnailAdapter);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A released controller gets no screen tracking and no activity link. Otherwise, the
        // screen is tracked by content type and the activity is linked again.
        if (!playerController.isReleased()) {
            if (playerController.isChannel()) {
                App.trackScreenName(getString(R.string.GaTvPlayer));
            } else if (playerController.getContentType() == ContentType.VOD) {
                App.trackScreenName(getString(R.string.GaVodPlayer));
            } else if (playerController.getContentType() == ContentType.PVR) {
                App.trackScreenName(getString(R.string.GaPvrPlayer));
            }
            playerController.setActivity(this);
            Bundle data = getIntent().getExtras();
            // A highlights list in the extras starts autoplay when it is not empty.
            if (data != null && data.getSerializable("highlights") != null) {
                @SuppressWarnings("unchecked")
                ArrayList<Bookmark> highlights = (ArrayList<Bookmark>) data.getSerializable("highlights");
                if (highlights != null && !highlights.isEmpty()) {
                    playerController.startAutoplay(highlights);
                }
                data.remove("highlights");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller's state goes into the bundle before the base class saves the views.
        playerController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The controller is attached again on every start. A released controller sends the
        // activity down the back path, which can finish it.
        playerController.attach(this);
        if (playerController.isReleased()) {
            onBackPressed();
        } else {
            Logger.log("[LISTENER] onStart isPlaying:" + playerController.isPlaying());
            playerController.onActivityStarted();
            playerController.createPlayerView(this, false);
            updateTitle();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("[LISTENER] onStop activityPopupOpenedBackgroundPlayback:" + popupOpenedBackgroundPlayback
                + " finishState:" + finishState);
        setThrobberVisible(false, false);
        // A pause deferred in multi-window mode stops the controller now, unless
        // picture-in-picture is active.
        if (pausedInMultiWindow && !isPipActive()) {
            playerController.onStopped(finishState);
        }
        // In picture-in-picture, when not fullscreen and the controller cannot go back, playback
        // is paused and stopped here.
        if (!playerController.isFullscreen() && isPipActive() && !playerController.canGoBack()) {
            playerController.pause(false);
            playerController.onStopped(finishState);
        }
        playerController.onActivityStopped();
        // When finishing, release runs now as well as in onDestroy.
        if (isFinishing()) {
            release();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        boolean gestureHandled;
        // Tap and fling detection is skipped within 500 ms of a pinch ending.
        if (System.currentTimeMillis() - lastScaleTime > 500L) {
            gestureHandled = gestureDetector.onTouchEvent(event);
        } else {
            gestureHandled = false;
        }
        // The scale detector only sees events the gesture detector did not handle. The activity's
        // own onTouchEvent is consulted too, and either result marks the event handled.
        boolean handled = !gestureHandled ? scaleGestureDetector.onTouchEvent(event) : gestureHandled;
        return super.onTouchEvent(event) || handled;
    }

    @Override
    public void onUserInteraction() {
        Logger.log("[LISTENER] onUserInteraction");
        // Any touch or key cancels the auto-hide without rescheduling it. The bars then stay until
        // something calls showBars, onStarted or restartHideBarsTimer.
        autoHideHandler.removeCallbacks(hideBarsRunnable);
        AudioSessionHelper.notifyInteraction();
    }

    @Override
    public void onPauseBanner() {
        if (freePreviewBanner != null) {
            freePreviewBanner.stop();
        }
    }

    @Override
    public void onPopupResult(int requestCode, Bundle result) {
    }

    @Override
    public void onScrubMove(long position, boolean backwards, ContentType contentType, Content content) {
        // Scrubbing shows the thumbnail hover only when the strip has items and the controller
        // allows thumbnail seeking. The resolved thumbnail position is checked against
        // isThumbnailSeekAllowed, and the hover shows only when the seek is allowed. Every move
        // marks the intro skipped and stops autoplay.
        scrubInProgress = true;
        if (thumbnailController != null && thumbnailHoverPresenter != null) {
            if (thumbnailAdapter != null && thumbnailAdapter.getItems() != null
                    && thumbnailAdapter.getItems().size() > 0 && playerController.isThumbnailSeekable()) {
                thumbnailsShown = true;
                setControlsVisible(false, true);
                boolean allowed = isThumbnailSeekAllowed(thumbnailController.resolveThumbnailPosition(
                        thumbnailAdapter.getItems(), position, backwards, contentType, content), position);
                playerController.setSeekAllowed(allowed);
                thumbnailHoverPresenter.setHoverVisible(thumbnailRecycler, thumbnailHoverContainer, allowed);
                thumbnailHoverContainer.setVisibility(allowed ? View.VISIBLE : View.INVISIBLE);
            }
        }
        introSkipped = true;
        playerController.stopAutoplay();
    }

    @TargetApi(24)
    public boolean isPipActive() {
        // Active needs a supported controller and either the recorded mode or the system's own
        // picture-in-picture flag.
        return pipController != null && pipController.isSupported()
                && (inPipMode || super.isInPictureInPictureMode());
    }

    @Override
    public void onThumbnailClear() {
        if (thumbnailAdapter != null) {
            thumbnailAdapter.clear();
        }
        if (thumbnailHoverContainer != null) {
            thumbnailHoverContainer.setVisibility(View.GONE);
            thumbnailHoverImage.setImageBitmap(null);
        }
        if (thumbnailRecycler != null) {
            thumbnailRecycler.setX(0.0F);
        }
    }

    @Override
    public ThumbnailController getThumbnailController() {
        return thumbnailController;
    }

    @Override
    public void updateThumbnailMasks(ArrayList<Mask> masks) {
        if (thumbnailAdapter != null) {
            SortedList<ListItem> thumbnails = thumbnailAdapter.getItems();
            if (thumbnails != null) {
                int count = thumbnails.size();
                for (int i = 0; i < count; i++) {
                    ListItem thumbnail = thumbnails.get(i);
                    if (thumbnail instanceof ThumbnailListItem) {
                        ((ThumbnailListItem) thumbnail).updateMasks(masks);
                    }
                }
            }
        }
    }

    @Override
    public void onTransitionEnd() {
        // Bars hide at once, with a duration of 0, together with the system UI, and the skip-intro
        // button hides without delay.
        hideBarsAnimated(true, 0L);
        hideSkipIntro(0L);
    }

    /**
     * Ignored before onCreate creates the list.
     */
    public void removeControlListener(PeriodicUpdate listener) {
        if (controlListeners != null) {
            controlListeners.remove(listener);
        }
    }

    public void addControlListener(PeriodicUpdate listener) {
        if (controlListeners != null) {
            controlListeners.add(listener);
        }
    }

    public void setFinishState(FinishState finishState) {
        this.finishState = finishState;
    }

    @Override
    public void onEpgSelected(Epg programme) {
        if (thumbnailController != null) {
            thumbnailController.setEpg(programme);
        }
    }

    @Override
    public void onSeek(long position, boolean backwards, ContentType contentType, Content content) {
        if (thumbnailController != null) {
            if (thumbnailAdapter != null && thumbnailAdapter.getItems() != null
                    && playerController.isThumbnailSeekable()) {
                boolean allowed = isThumbnailSeekAllowed(thumbnailController.resolveThumbnailPosition(
                        thumbnailAdapter.getItems(), position, backwards, contentType, content), position);
                playerController.setSeekAllowed(allowed);
                thumbnailHoverPresenter.setHoverVisible(thumbnailRecycler, thumbnailHoverContainer, allowed);
                thumbnailHoverContainer.setVisibility(allowed ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The cast button is set up again on each resume, and the player view is reattached.
        CastButtonFactory.setUpMediaRouteButton(this, mediaRouteButton);
        mediaRouteButton.refreshDrawableState();
        playerController.createPlayerView(this, false);
        popupOpenedBackgroundPlayback = false;
        Logger.log("[LISTENER] onResumeFragments isPlaying:" + playerController.isPlaying()
                + " getCurrentOffset:" + playerController.getCurrentOffset()
                + " isPaused():" + playerController.isPaused());
        // A new handler and refresh runnable replace those onPause nulled. This must happen before
        // onStarted, which posts to both.
        playbackCheckHandler = new Handler();
        refreshRunnable = new RefreshRunnable(this);
        if (playerController.isPlaying()) {
            onStarted(true);
        } else if (playerController.canResume()) {
            onStarted(true);
            playerController.seekTo(playerController.getCurrentOffset(), true, true);
        }
        playerController.onResumed();
        if (playbackCheckHandler != null) {
            playbackCheckHandler.removeCallbacksAndMessages(null);
            playbackCheckHandler.post(playbackCheckRunnable);
        }
        recordIconHandler.removeCallbacksAndMessages(null);
        recordIconHandler.post(recordIconRunnable);
        // The banner shows only for an unexpired free preview with no error showing; otherwise it
        // is GONE.
        if (playerController.isFreePreview() && !playerController.isFreePreviewExpired()
                && playerController.getErrorView().isHidden()) {
            freePreviewBanner.show();
        } else {
            freePreviewBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public ShareTarget getShareTarget() {
        // Channels share the EPG programme at the current position, and other content shares
        // itself.
        if (playerController != null) {
            if (playerController.isChannel()) {
                return CacheManager.getEpgAt(playerController.getChannelId(), playerController.getPosition());
            }
            return playerController.getContent();
        }
        return null;
    }

    /**
     * One-second refresh loop for the skip buttons. The activity is held weakly, so the pending
     * callback does not keep it reachable, and once it is collected the loop stops reposting.
     */
    private static final class RefreshRunnable implements Runnable {
        private final WeakReference<PlayerActivity> activityRef;

        RefreshRunnable(PlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            PlayerActivity activity = activityRef.get();
            if (activity != null) {
                // The buttons change only while the controls are visible; the loop keeps running
                // either way.
                if (activity.playerControls.getVisibility() == View.VISIBLE) {
                    Logger.log("[LISTENER] refreshRunnable skipBack:" + activity.playerController.canSkipBack());
                    activity.rewButton.setVisibility(activity.playerController.canSkipBack()
                            ? View.VISIBLE : View.INVISIBLE);
                    activity.ffButton.setVisibility(activity.playerController.canSkipForward()
                            ? View.VISIBLE : View.INVISIBLE);
                }
                activity.refreshHandler.postDelayed(this, 1000L);
            }
        }
    }

    /**
     * Implemented by objects that need refreshing after a channel or timeshift change. They
     * register through addControlListener and are called from applyTimeshiftOffset.
     */
    public interface PeriodicUpdate {
        void update();
    }
}
