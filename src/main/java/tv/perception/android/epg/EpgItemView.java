/*
 * Renders one programme-guide entry as a list row that switches between a compact header row and
 * an expanded detail panel with image, info line, bookmarks, tags, related-content rows and action
 * buttons. setRecording must run first: it binds every child view, wires the click listeners and
 * creates the tag builder, image loader and recommended-item adapter manager that the later bind
 * steps use. update or bind then store the Epg and fill the basic or full views, and updateActions
 * derives which playback, resume, record and watch-later controls show from channel state, saved
 * positions and an optional PvrRecording. While attached, a repeating runnable refreshes those
 * actions and scrolls the list once to a requested selection, and onClick routes every button
 * press to playback, scheduling or content actions before refreshing the actions again.
 */
package tv.perception.android.epg;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import asynctask.EmptyResultCallback;
import asynctask.Result2;
import asynctask.ResultCallback;

import bg.ImageColors;
import images.ImageLoader;

import app.bookmarks.BookmarkAdapter;

import com.google.android.material.button.MaterialButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.cast.CastSession;
import app.cast.CastStateChangedEvent;

import app.selectprofile.ProfileSelector;

import recordings.RecordingActions;
import recordings.RecordingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.cards.AdapterFactory;
import app.cards.ItemAdapter;

import app.mycontent.MyContentManager;

import app.recycler.StackedViewFactory;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import analytics.AnalyticsEvent;

import app.util.LinkHandler;

import listeners.BookmarkClickListener;
import items.ContentItem;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.PlaybackPositions;

import app.ui.binding.EpgItemBinding;
import app.ui.binding.ProgramButtonsBinding;

import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.bookmarks.BookmarksActivity;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Bookmark;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.apiShow.ApiRating;
import tv.perception.android.model.apiShow.ApiShowMapper;
import tv.perception.android.net.ApiAddProfileContent;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.GraphicsResponse;
import tv.perception.android.player.PlayerController;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import tv.perception.android.restrictions.RestrictedService;
import tv.perception.android.views.expandable.ContentShowDetailTextView;
import tv.perception.android.views.expandable.MoreTextView;

import types.Feature;

import epg.widgets.EpgExpandAnimator;
import epg.widgets.EpgListHost;
import epg.widgets.ImageZoomHelper;

import app.PopupActivity;

import app.util.DateTimeFormatUtil;
import app.util.DeviceFlags;
import app.util.PermissionUtils;
import app.util.ScreenUtils2;
import app.util.ShareUtils;
import app.util.TagsBuilder;
import app.util.ToastManager;
import app.util.ViewUtils;

/**
 * List row view for one programme; it listens for its own button clicks, image loads, tag section
 * expansion and link clicks, and subscribes to cast state events on the default EventBus while
 * attached.
 */
public class EpgItemView extends FrameLayout implements View.OnClickListener, ImageLoader.Listener, ContentShowDetailTextView.ExpandListener, LinkHandler.Listener {

    /**
     * Created with the constructing thread's looper, so the scroll runnable and its 500 ms reposts
     * run on that thread.
     */
    private final Handler handler = new Handler();
    public View basicViewBottomLine;
    /**
     * Row index last passed to update, exposed through getPosition.
     */
    private int position;

    public enum DisplayMode {
        BASIC, FULL
    }

    /**
     * Used only to open recommended items; set through setActivity.
     */
    private FragmentActivity activity;
    private Epg epg;
    /**
     * When non-null the row describes this recording instead of the live channel, which switches
     * the bookmark, play, resume and highlights paths and the action layout in updateActions.
     */
    private PvrRecording pvrRecording;

    private EpgItemBinding binding;
    private View basicView;
    private View fullView;
    //basic
    private View infoButton;
    private TextView basicStartTimeText;
    private TextView basicTitleText;
    private TextView basicDescriptionText;
    private ImageView basicPlayButton;
    private View loadingView;
    private ImageView imageView;
    //full
    private ImageView channelLogoView;
    private View categoryButton;
    private MaterialButton startOverButton;

    private MaterialButton watchButton;
    private MaterialButton pvrPlayButton;

    private View resumeContainer;
    private MaterialButton resumeButton;
    private TextView watchLaterButton;
    private View watchLaterDivider;

    private MaterialButton recordButton;
    private TextView statusText;
    //bookmarks
    private ItemAdapter<Bookmark> bookmarksAdapter;
    //tags
    private TagsBuilder tagsAdapter;
    /**
     * Which tag sections are expanded; handed to TagsBuilder.populate and filled by
     * onSectionExpanded, and replaced with an empty map by setRecording and resetDetails.
     */
    private HashMap<ContentShowDetailTextView.Section, Boolean> detailsStates;

    private LinearLayout categoriesContainer;
    private ImageZoomHelper imageTarget;
    /**
     * Adapter position to scroll to on the next scrollRunnable tick; -1 after that scroll has been
     * done, so the scroll happens once per change made in update.
     */
    private int selection;
    private ImageLoader imageLoader;
    /**
     * URL currently shown in imageView; bindEpg compares against it so an unchanged image is not
     * cleared and reloaded on rebind.
     */
    private String imageUrl;

    /**
     * Static, so the last measured image height is shared by every row and reused while a row's
     * image view still has zero width.
     */
    private static int cachedImageHeight;

    public EpgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts playback from a bookmark. For a recording the absolute bookmark time is turned into
     * an offset from the recording start, clamped at 0, and playback starts only if that offset is
     * inside the recording; for a live channel the server-corrected time must be in the past and
     * within both the global and the channel's timeshift window, otherwise a toast explains which
     * limit blocked it.
     */
    private void onBookmarkClick(int position, Object data, View view) {
        final Bookmark bookmark = bookmarksAdapter.getItem(position);
        if (bookmark != null) {
            if (pvrRecording != null) {
                App.trackButtonPress(R.string.GaPvrBookmarkToStartPlayback, 0L);
                //correct timestamp with start offset
                long seekPos = Math.max(bookmark.getTimestamp() - pvrRecording.getStartTime(), 0);
                if (seekPos < pvrRecording.getDuration()) {
                    PlayerController.playContent((FragmentActivity) getContext(), pvrRecording, seekPos, bookmark, true, PlayerController.PlayerMode.FULLSCREEN, view);
                }
            } else {
                App.trackButtonPress(R.string.GaEpgBookmarkToStartPlayback, 0L);
                long timestampDiff = bookmark.getTimestampWithServerDiff(epg.isTvChannel());
                long now = System.currentTimeMillis();
                // Bookmarks whose corrected time is now or later are ignored without feedback.
                if (timestampDiff < now) {
                    long age = now - timestampDiff;
                    // The global maximum age is checked before the channel timespan, so an entry
                    // older than both gets the not-available-at-date toast.
                    if (age > AppConfig.getPltvMaxAge()) {
                        ToastManager.getInstance().show(R.string.PltvNotAvailableAtDate, Toast.LENGTH_SHORT);
                    } else if (age > ChannelRepository.getChannel(epg.getChannelId()).getPltvTimespan()) {
                        ToastManager.getInstance().show(R.string.PltvChannelNotEnabled, Toast.LENGTH_SHORT);
                    } else {
                        trackPromotion(AnalyticsEvent.PROMOTION_PLAY);
                        PlayerController.playChannel((FragmentActivity) getContext(), epg.getChannelId(), timestampDiff, bookmark, true, PlayerController.PlayerMode.FULLSCREEN, view);
                    }
                }
            }
        }
    }

    /**
     * Opens a tapped recommended item through AdapterFactory using the activity from setActivity.
     */
    private void onRecommendedClick(int position, Object data, View view) {
        AdapterFactory.openItem(activity, data, view);
    }

    /**
     * Chooses the detail image type when the programme has its own image and the channel-logo type
     * otherwise, and requests a cropped bitmap sized to the current view width and the 2:1 height.
     */
    private void loadImage() {
        imageLoader.type((epg.getImage() != null) ? ImageLoader.ImageType.EPG_DETAIL : ImageLoader.ImageType.EPG_DETAIL_CHANNEL_LOGO)
                .channel(epg.getChannelId())
                .crop(true)
                .load(imageUrl, imageView.getWidth(), getImageHeight());
    }

    /**
     * Applies a decoded bitmap: for logo types the programme image is cleared so later loads ask
     * for the logo type, the logo sits in its own view and the image area is tinted with the
     * logo's dominant color; for real artwork the logo is hidden and tapping opens the zoom target
     * only when a bitmap arrived.
     */
    private void showLoadedImage(ImageLoader.ImageType type, Bitmap bitmap) {
        imageView.getLayoutParams().height = getImageHeight();
        imageView.requestLayout();
        if (type == ImageLoader.ImageType.CHANNEL || type == ImageLoader.ImageType.EPG_DETAIL_CHANNEL_LOGO) {
            epg.setImage(null);
            channelLogoView.setImageBitmap(bitmap);
            channelLogoView.setVisibility(VISIBLE);
            imageView.setImageResource(R.drawable.channel_item_background);
            imageView.setBackgroundColor(ImageColors.dominantColor(epg.getChannelId(), bitmap, 1.0f));
        } else {
            channelLogoView.setVisibility(GONE);
            imageView.setImageBitmap(bitmap);
            if (bitmap != null) {
                imageView.setOnClickListener(imageTarget);
            }
        }
    }

    private void updateDescription() {
        // Collapses the description to 4 lines, then reopens it if the Epg remembers it was
        // expanded, so expansion survives rebinding.
        descriptionView.setCollapsedText(epg.getFullDescription(), 4);
        if (epg.isDescriptionExpanded()) {
            descriptionView.setExpanded(true);
        }
    }

    /**
     * Resets the image area before a new load: clears bitmap, click and logo, sets the 2:1 height,
     * and uses the programme's average color as placeholder or transparent when it has no image.
     */
    private void bindImage() {
        imageView.setImageBitmap(null);
        imageView.setOnClickListener(null);
        channelLogoView.setVisibility(GONE);

        imageView.getLayoutParams().height = getImageHeight();
        imageView.requestLayout();

        if (epg.getImage() != null) {
            imageView.setBackgroundColor(epg.getImageAverageColor());
        } else {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
        // Posted so loadImage reads imageView.getWidth after the layout pass that the height
        // change requested.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                loadImage();
            }
        });
        // Rebuilds the zoom click target for the new URL; showLoadedImage attaches it to the image
        // only after a bitmap is loaded.
        imageTarget = ImageZoomHelper.show((Activity) getContext(), imageUrl, imageView);
    }


    /**
     * Method reference kept in a field so the bookmark adapter created in bindEpg receives the
     * same listener each time.
     */
    private final BookmarkClickListener bookmarkClickListener = this::onBookmarkClick;

    private void trackPromotion(AnalyticsEvent event) {
        ((EpgListHost) getContext()).setItemListener(event);
    }

    /**
     * Repeats every 500 ms from onAttachedToWindow until onDetachedFromWindow removes it.
     */
    private final Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            // Actions are refreshed only for the expanded panel and only while the list is idle,
            // so time-based buttons change without work during scrolling.
            if (fullView.getVisibility() == VISIBLE && EpgViewer.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                updateActions();
            }
            if (selection >= 0) {
                // Positions the selected row so that its action buttons are visible: the height
                // from the top of the actions' parent to the bottom of the actions container is
                // measured in window coordinates.
                ListView listView = ((EpgListHost) getContext()).getListView();
                int separatorHeight = getResources().getDimensionPixelOffset(R.dimen.epg_expanded_separator_height);
                int actionsButtonsHeight = 0;
                if (actionsContainer.getVisibility() != GONE) {
                    int[] paramArgs = new int[2];
                    ((View) actionsContainer.getParent()).getLocationInWindow(paramArgs);
                    int listTop = paramArgs[1];
                    actionsContainer.getLocationInWindow(paramArgs);
                    actionsButtonsHeight = paramArgs[1] + actionsContainer.getHeight() - listTop;
                }
                // If the buttons reach lower than the list's visible height, the row is shifted up
                // so their bottom meets the list bottom; otherwise it is shifted up only by the
                // separator. Example: list height 1000, no padding, separator 10, actions bottom
                // at 1200 gives offset -200; actions bottom at 500 gives -10.
                int itemOffsetFromTop = (actionsButtonsHeight - separatorHeight > listView.getHeight() - listView.getPaddingTop()) ? (actionsButtonsHeight * -1) + listView.getHeight() - listView.getPaddingTop() : separatorHeight * -1;
                listView.setSelectionFromTop(selection, itemOffsetFromTop);
                // Marks the scroll as done so later ticks do not jump the list back.
                selection = -1;
            }
            handler.postDelayed(this, 500);
        }
    };


    /**
     * Fills the expanded panel from the current Epg: image, times, title, info line, bookmarks,
     * favourite star, tags, description, related categories and finally the actions.
     */
    private void bindEpg() {
        if (imageUrl == null || !imageUrl.equals(epg.getImageUrl(true, true))) {
            imageUrl = epg.getImageUrl(true, true);

            // An unmeasured image view cannot size the request, so the load waits for the first
            // pre-draw; the listener removes itself, and returning false skips that one frame so
            // it is drawn after the new layout.
            if (imageView.getWidth() <= 0 && imageView.getHeight() <= 0) {
                imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (imageView.getViewTreeObserver().isAlive()) {
                            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        bindImage(); //load the image once the view has been measured
                        return false;
                    }
                });
            } else {
                bindImage();
            }
        }
        startTimeText.setText(DateTimeFormatUtil.formatTime(epg.getStart()));
        nameText.setText(epg.getName());
        descriptionText.setText(epg.getDescription());
        descriptionText.setVisibility((epg.getDescription() == null) ? View.GONE : View.VISIBLE);

        endTimeText.setText(DateTimeFormatUtil.formatTime(epg.getEnd()));

        //info line, append information
        infoText.setTextColor(descriptionView.getCurrentTextColor());
        // The info line joins year, duration and languages with a bullet separator only between
        // parts that are present. Example: year "2020" and duration "1h 30m" give "2020 • 1h 30m".
        boolean first;
        StringBuilder info = new StringBuilder();

        String year = epg.getYear(getContext());
        first = false;
        if (!TextUtils.isEmpty(year)) {
            info.append(year);
            first = true;
        }
        String duration = DeviceFlags.trimDuration(DateTimeFormatUtil.formatDuration(epg.getDuration()));
        if (!TextUtils.isEmpty(duration)) {
            if (first) info.append(" \u2022 ");
            info.append(duration);
            first = true;
        }

        String languages = ApiShowMapper.getLanguagesString(epg.getShow());
        if (!languages.isEmpty()) {
            if (first) info.append(" \u2022 ");
            info.append(languages);
        }

        // Only the first rating is shown; its text is formatted with an "@@ " prefix and the whole
        // line goes to ViewUtils.styleText together with a small star drawable and the primary
        // font color.
        List<ApiRating> ratings = ApiShowMapper.getAllRatings(epg.getShow());
        if (ratings != null && !ratings.isEmpty()) {
            ApiRating topRating = ratings.get(0);
            String ratingLabel = String.format("@@ %s", ApiRating.getRatingShort(getContext(), topRating));
            info.append(" \u2022 ");
            info.append(ratingLabel);
        }
        infoText.setText(
                ViewUtils.styleText(
                        getContext(),
                        null,
                        info.toString(),
                        R.drawable.ic_list_star_rating_small_light,
                        ViewUtils.getAttrColor(R.attr.colorFontPrimary, getContext()),
                        1
                )
        );

        //bookmarks
        if (epg.isContainsBookmarks()) {
            // At most 3 bookmarks are listed inline; the full list is still used for the graphics
            // request, the see-all link and the highlights check.
            List<Bookmark> bookmarks = epg.getBookmarks(3);
            AdapterDelegatesManager<List<Bookmark>> delegatesManager = new AdapterDelegatesManager<>();
            BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(bookmarkClickListener, bookmarks.size());
            delegatesManager.addDelegate(bookmarkAdapter);
            bookmarksAdapter = new ItemAdapter<>(bookmarks, delegatesManager);
            binding.bookmarksList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            binding.bookmarksList.setAdapter(bookmarksAdapter);

            List<Integer> bookmarkIds = new ArrayList<>();
            for (Bookmark bookmark : epg.getBookmarks()) {
                bookmarkIds.add(bookmark.getTypeId());
            }
            // Bookmark graphics are fetched for every bookmark type id, and the inline list is
            // refreshed on success so new images appear.
            ApiClient.getBookmarkGraphics(bookmarkIds, new EmptyResultCallback<GraphicsResponse>() {
                @Override
                public void onSuccess(Result2.Success<? extends GraphicsResponse> result) {
                    bookmarksAdapter.refreshItems();
                }
            });
            bookmarksContainer.setVisibility(VISIBLE);
            // The see-all link appears only when there are more than the 3 shown.
            binding.highlights.setVisibility(epg.getBookmarks().size() > 3 ? VISIBLE : GONE);
            binding.buttons.highlights.icon.setVisibility(Bookmark.hasHighlights(epg.getBookmarks()) && !CastSession.isConnected() ? VISIBLE : GONE);

            // Bookmarks are dimmed to 0.54 alpha and made non-clickable when neither the channel
            // nor the recording can be played.
            final boolean enabled = ChannelRepository.getChannel(epg.getChannelId()).isPlayable() || (pvrRecording != null && pvrRecording.isPlayable());
            binding.bookmarksList.setAlpha(enabled ? 1f : 0.54f);
            bookmarkAdapter.setClickEnabled(enabled);
        } else {
            bookmarksContainer.setVisibility(GONE);
            binding.buttons.highlights.icon.setVisibility(GONE);
        }

        channelNameText.setText(epg.getChannelNameMedium(true));

        // getChannelOrNull is checked first so a channel missing from the repository falls back to
        // the empty star instead of calling getChannel.
        if (ChannelRepository.getChannelOrNull(epg.getChannelId()) != null && ChannelRepository.getChannel(epg.getChannelId()).isFavorite()) {
            styleTextWithIcon(channelNameText, R.drawable.ic_star_white_24dp);
        } else {
            styleTextWithIcon(channelNameText, R.drawable.ic_star_border_white_24dp);
        }

        // Tags are rebuilt from scratch on each bind; TagsBuilder adds rows to tagTable and
        // receives this view as its expand and link listener.
        tagTable.removeAllViews();
        if (tagsAdapter != null) {
            tagsAdapter.populate(getContext(), this, this, null, null, epg, detailsStates, true);
            boolean tagsVisible = tagTable.getChildCount() > 0;

            tagsContainer.setVisibility(tagsVisible ? View.VISIBLE : View.GONE);
            // The whole details block is hidden only when there are no tags and no full
            // description.
            if (!tagsVisible && (epg.getFullDescription() == null || epg.getFullDescription().isEmpty())) {
                detailsContainer.setVisibility(View.GONE);
            } else {
                detailsContainer.setVisibility(VISIBLE);
            }
            descriptionView.setForceMoreButton(tagsVisible); //ensure to show more button if tags are visible even when the description is short

        }

        // The description is re-laid out only when its text changed, posted so the view has its
        // width when it counts lines.
        if (!TextUtils.equals(descriptionView.getExpandedText(), epg.getFullDescription())) {
            descriptionView.post(this::updateDescription);
        }

        if (TextUtils.isEmpty(epg.getFullDescription())) {
            descriptionView.setVisibility(View.GONE);
            tagsContainer.setVisibility(tagTable.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            // With a description, tags show only while the more button is visible; the
            // more-visibility callback set in setRecording keeps this in step.
            tagsContainer.setVisibility(tagTable.getChildCount() > 0 && descriptionView.isMoreVisible() ? View.VISIBLE : View.GONE);
        }

        updateCategories();
        updateActions();
    }

    /**
     * Decides which actions and status text show; the recording branch works on recording offsets,
     * the channel branch on channel playability, timeshift window and an absolute saved channel
     * position.
     */
    private void updateActions() {
        // Live-only controls are hidden for recordings, whose playback goes through pvrPlayButton
        // and the resume button.
        if (pvrRecording != null) { //recording returned
            watchButton.setVisibility(View.GONE);
            startOverButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            watchLaterButton.setVisibility(View.GONE);
            watchLaterDivider.setVisibility(View.GONE);

            watchButton.setText(R.string.Watch);

            if (pvrRecording.isPlayable()) {
                pvrPlayButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);

                long seekPos = PlaybackPositions.getRecordingPosition(pvrRecording);
                if (AppConfig.isFeatureEnabled(Feature.PLAYBACK_POSITIONS) && !pvrRecording.needsPassword()) {
                    // The saved recording position is an offset from the recording start; adding
                    // the start gives an absolute time to compare with the programme. Example:
                    // recording start 1000, offset 500 gives 1500; with programme 1200 to 2000 the
                    // bar shows 300 of 800 and 500 left.
                    long mSeekPos = pvrRecording.getStartTime() + seekPos;
                    // Resume is offered only for a position greater than 0 that lies inside this
                    // programme's start to end range.
                    if (seekPos > 0 && (epg.getStart() <= mSeekPos) && (epg.getEnd() > mSeekPos)) {
                        if (mSeekPos > epg.getStart()) {
                            long timeLeft = epg.getEnd() - mSeekPos;
                            progressContainer.setVisibility(View.VISIBLE);
                            progressBar.setMax((int) epg.getDuration());
                            progressBar.setProgress((int) (mSeekPos - epg.getStart()));
                            timeLeftText.setText(getContext().getString(R.string.TimeLeft).replace("${time}", DateTimeFormatUtil.formatDurationShort(timeLeft)));
                        } else {
                            progressContainer.setVisibility(View.GONE);
                        }

                        String label = String.format("%s (%s)", getContext().getString(R.string.Resume), DateTimeFormatUtil.formatClock(mSeekPos, getContext()));
                        resumeButton.setText(label);
                        resumeContainer.setVisibility(VISIBLE);
                    } else {
                        resumeContainer.setVisibility(GONE);
                        progressContainer.setVisibility(GONE);
                    }
                } else { //positions are disabled or the recording needs a password
                    resumeContainer.setVisibility(GONE);
                    progressContainer.setVisibility(GONE);
                }
            } else {
                //pvr recording is not playable

                resumeContainer.setVisibility(GONE);
                progressContainer.setVisibility(GONE);
                pvrPlayButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);

                // The recording's own error message wins; otherwise the text says whether the
                // channel is unplayable or the recording is unavailable in general.
                if (pvrRecording.getErrorMessage() != null && !pvrRecording.getErrorMessage().isEmpty()) {
                    statusText.setText(pvrRecording.getErrorMessage());
                } else if (!ChannelRepository.getChannel(pvrRecording.getChannelId()).isPlayable()) {
                    statusText.setText(R.string.UnavailableOnDevicePvrReasonChannelNotPlayable);
                } else {
                    statusText.setText(R.string.UnavailableOnDevicePvr);
                }
            }
        } else {
            //channel and program stream returned
            final Channel channel = ChannelRepository.getChannel(epg.getChannelId());
            final boolean channelIsPlayable = channel.isPlayable();
            final long pltvTimespan = channel.getPltvTimespan();
            final boolean isPvrEnabled = (AppConfig.isFeatureEnabled(Feature.PVR) && channel.isPvrEnabled());

            // Watch and start-over/catch-up visibility come from the Epg's own rules given channel
            // playability and the timeshift window; start over is checked first, so it wins when
            // both apply.
            if (epg.canBeWatched(channelIsPlayable)) {
                watchButton.setVisibility(View.VISIBLE);
            } else {
                watchButton.setVisibility(View.GONE);
            }
            if (epg.canBeStartedOver(channelIsPlayable, pltvTimespan)) {
                startOverButton.setText(R.string.StartOver);
                startOverButton.setVisibility(View.VISIBLE);
            } else if (epg.canBeCatchedUp(channelIsPlayable, pltvTimespan)) {
                startOverButton.setText(R.string.CatchUp);
                startOverButton.setVisibility(View.VISIBLE);
            } else {
                startOverButton.setVisibility(View.GONE);
            }

            String message = null;
            // Only for past programmes that cannot be watched: a timeshift-enabled channel that
            // cannot catch this show up gets the timeshift message, and a channel without
            // timeshift gets its own error or the not-enabled text.
            if (!(epg.isShowInFuture() || epg.canBeWatched(channelIsPlayable))) {
                if (channelIsPlayable && (channel.getPltvTimespan() > 0) && !epg.canBeCatchedUp(channelIsPlayable, pltvTimespan) && !epg.canBeWatched(channelIsPlayable)) {
                    message = getContext().getString(R.string.ShowUnavailableInTimeshift);
                } else if (channelIsPlayable && channel.getPltvTimespan() == 0) {
                    message = channel.getErrorMessage();
                    if (message == null) {
                        message = getContext().getString(R.string.PltvChannelNotEnabled);
                    }
                }
            }

            // An unplayable channel overrides any earlier message for current or past programmes.
            if (!channelIsPlayable && epg.isCurrentOrPast()) {
                message = getContext().getString(R.string.UnavailableOnDeviceLiveTv);
            }

            // The channel position is an absolute timestamp, compared directly with the programme
            // bounds below.
            long seekPos = PlaybackPositions.getChannelPosition(epg.getChannelId());

            // Resume is shown for a current programme even if the saved time is before its start;
            // in that case the progress bar is hidden but the button keeps the saved time.
            if (AppConfig.isFeatureEnabled(Feature.PLAYBACK_POSITIONS) && channelIsPlayable && seekPos > 0 && ((epg.isCurrent()) || ((epg.getStart() <= seekPos) && (epg.getEnd() > seekPos)))) {
                if (seekPos >= epg.getStart()) {
                    long timeLeft = epg.getEnd() - seekPos;
                    progressBar.setMax((int) epg.getDuration());
                    progressBar.setProgress((int) (seekPos - epg.getStart()));
                    timeLeftText.setText(getContext().getString(R.string.TimeLeft).replace("${time}", DateTimeFormatUtil.formatDurationShort(timeLeft)));
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    progressContainer.setVisibility(View.GONE);
                }

                String label = String.format("%s (%s)", getContext().getString(R.string.Resume), DateTimeFormatUtil.formatTime(seekPos));
                resumeButton.setText(label);
                resumeContainer.setVisibility(VISIBLE);
            } else {
                //positions are disabled or no watched position is available
                resumeContainer.setVisibility(GONE);
                progressContainer.setVisibility(GONE);
            }

            //my content button
            if (epg.canBeAddedToMyContent()) {
                if (epg.isMyContent()) {
                    styleTextWithIcon(watchLaterButton, R.drawable.ic_button_watch_later_active);
                    watchLaterButton.setText(R.string.Saved);
                } else {
                    styleTextWithIcon(watchLaterButton, R.drawable.ic_button_watch_later);
                    watchLaterButton.setText(R.string.WatchLater);
                }
                watchLaterButton.setVisibility(View.VISIBLE);
                watchLaterDivider.setVisibility(View.VISIBLE);
            } else {
                watchLaterButton.setVisibility(View.GONE);
                watchLaterDivider.setVisibility(View.GONE);
            }

            recordButton.setVisibility(epg.canBeRecorded(isPvrEnabled) ? View.VISIBLE : View.GONE);
            // The record button toggles between delete-schedule and schedule labels by whether
            // RecordingManager has this programme scheduled, even while the button itself is
            // hidden.
            if (RecordingManager.isScheduled(epg)) {
                recordButton.setIconResource(R.drawable.ic_button_pvr_active_light);
                recordButton.setText(R.string.DeleteScheduleButton);
            } else {
                recordButton.setIconResource(R.drawable.ic_button_pvr_light);
                recordButton.setText(R.string.ScheduleRecording);
            }

            // The actions row is hidden when none of watch, start over, resume or record is
            // visible; watch later does not count toward this.
            if (watchButton.getVisibility() != View.VISIBLE && startOverButton.getVisibility() != View.VISIBLE && resumeContainer.getVisibility() != View.VISIBLE && recordButton.getVisibility() != View.VISIBLE) {
                actionsContainer.setVisibility(GONE);
            } else {
                actionsContainer.setVisibility(View.VISIBLE);
            }

            if (message != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(message);
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Margins are set as start/end, so they flip with layout direction.
     */
    private void setHorizontalMargins(View view, int marginLeft, int marginRight) {
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart(marginLeft);
        params.setMarginEnd(marginRight);
        view.setLayoutParams(params);
    }


    /**
     * On tablets or in landscape the icon sits beside the text on the leading side, choosing the
     * right slot in RTL because these slots are absolute; on phones in portrait it sits above
     * centered text. The icon is tinted with the skin color in both cases.
     */
    private void styleTextWithIcon(TextView textView, int drawable) {
        if (ScreenUtils2.isTablet(textView.getContext()) || ScreenUtils2.isLandscape(getContext())) {
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (ViewUtils.isRtl()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            }
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        }
        ViewUtils.setTintColor(textView, R.color.skincolor);
    }

    private MoreTextView descriptionView;
    private ViewGroup tagsContainer;
    private TableLayout tagTable;

    private View separator;

    private ViewGroup detailsContainer;

    private View bottomSpacer;
    private View bottomDivider;

    private LinearLayout bookmarksContainer;

    private TextView channelNameText;

    private View actionsContainer;

    private TextView infoText;
    private TextView descriptionText;
    private TextView endTimeText;
    private TextView startTimeText;
    private TextView nameText;
    private View progressContainer;
    private ProgressBar progressBar;
    private TextView timeLeftText;
    private AdapterDelegatesManager<List<ContentItem>> recommendedData;

    /**
     * Builds one stacked row per related content category, all sharing the recommended adapter
     * manager and the top margin from setContentMargins; every row but the last is asked for a
     * divider.
     */
    private void updateCategories() {
        if (epg == null || epg.getContentCategories() == null || epg.getContentCategories().isEmpty()) {
            categoriesContainer.setVisibility(View.GONE);
        } else {
            categoriesContainer.setVisibility(View.VISIBLE);
            categoriesContainer.removeAllViews();

            int index = 0;
            for (ApiContentCategory category : epg.getContentCategories()) {
                ItemAdapter<ContentItem> adapter = new ItemAdapter<>(category.getResponseData(), recommendedData);
                StackedViewFactory.createStackedView(getContext(), ((EpgListHost) getContext()).getListView().getWidth(), null, categoriesContainer, category.getName(), adapter, topMargin, index < epg.getContentCategories().size() - 1);
                index++;
            }
        }
        // The bottom divider follows the categories container, so it shows only when related
        // content does.
        bottomDivider.setVisibility(categoriesContainer.getVisibility());
    }

    private Integer topMargin;

    /**
     * Resets the details and starts an EPG expand animation for this item.
     */
    private void onCategoryClick(EpgListHost epgListHost, EpgItemView epgItemView) {
        resetDetails();
        EpgExpandAnimator.create(epgListHost, null, epgItemView).start();
        App.trackEvent(R.string.GaCategoryEpgView, (int) 2131952134L, null);
    }

    /**
     * Shows the EPG details in the popup, asking for unlocking first when the show is restricted.
     */
    public static void showEpgDetails(PopupActivity popup, Epg epg) {
        if (epg != null) {
            if (epg.isRestricted()) {
                Bundle bundle = new Bundle();
                // For restricted shows a message dialog is shown carrying the Epg and an
                // epgExpandItem flag instead of opening the details.
                bundle.putBoolean("epgExpandItem", true);
                MessageDialog.showDialogWithBundle(popup.getSupportFragmentManager(), null, 501, null, null, epg, bundle);
            } else {
                RestrictedService.ensureUnlocked(popup, epg, true);
                Bundle bundle = new Bundle();
                // For other shows the popup receives a result with day set to Integer.MIN_VALUE
                // and the programme start as openTimestamp.
                bundle.putInt("day", Integer.MIN_VALUE);
                bundle.putLong("openTimestamp", epg.getStart());
                popup.onPopupResult(0, bundle);
                App.trackEvent(R.string.GaCategoryEpgView, (int) 2131952133L, null);
            }
        }
    }

    private void onDescriptionClick(View view) {
        descriptionView.toggle();
    }

    /**
     * Fills the compact header; restricted shows get a protected title and no description.
     */
    public void bindBasicView() {
        basicStartTimeText.setText(DateTimeFormatUtil.formatTime(epg.getStart()));
        if (epg.isRestricted()) {
            basicTitleText.setText(getContext().getString(R.string.ProtectedShowTitle));
            basicDescriptionText.setVisibility(View.GONE);
        } else {
            basicTitleText.setText(epg.getName());
            if (epg.getDescription() == null) {
                basicDescriptionText.setVisibility(View.GONE);
            } else {
                basicDescriptionText.setText(epg.getDescription());
                basicDescriptionText.setVisibility(View.VISIBLE);
            }
        }
        loadingView.setVisibility(View.GONE);
        // The play button appears only for a currently airing live programme, tinted and enabled
        // according to channel playability; it is hidden for recordings and for non-current
        // programmes.
        if (pvrRecording == null && epg.isCurrent()) {
            boolean playable = ChannelRepository.getChannel(epg.getChannelId()).isPlayable();
            basicPlayButton.setClickable(playable);
            ImageViewCompat.setImageTintList(basicPlayButton,
                    ColorStateList.valueOf(ViewUtils.getThemeColor(playable ? R.attr.colorPrimary : R.attr.colorFontSecondaryLightDisabled, getContext())));
            basicPlayButton.setEnabled(playable);
            basicPlayButton.setVisibility(View.VISIBLE);
        } else {
            basicPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSectionExpanded(ContentShowDetailTextView.Section section) {
        // Records the expanded section so a later TagsBuilder.populate can restore it.
        detailsStates.put(section, Boolean.TRUE);
    }

    /**
     * Stores the top margin for related rows and sets horizontal margins. When both margins are
     * given, content is inset 64 dp past the start and 8 dp past the end, header views use the raw
     * margins, and negatives become 0; otherwise every view uses the space_list dimension and the
     * image, logo and header keep their current margins.
     */
    public void setContentMargins(int topMargin, Integer marginStart, Integer marginEnd) {
        this.topMargin = topMargin;
        int contentStart;
        int contentEnd;
        int headerStart;
        int headerEnd;
        if (marginStart != null && marginEnd != null) {
            // Example: marginStart 16 px at density 2 gives 16 + 128 = 144 px; marginStart -1
            // gives 0.
            contentStart = marginStart >= 0 ? (int) (marginStart + ScreenUtils2.dpToPx(getContext(), 64.0f)) : 0;
            contentEnd = marginEnd >= 0 ? (int) (marginEnd + ScreenUtils2.dpToPx(getContext(), 8.0f)) : 0;
            headerStart = marginStart >= 0 ? marginStart : 0;
            headerEnd = marginEnd >= 0 ? marginEnd : 0;
            setHorizontalMargins(imageView, contentStart, contentEnd);
            setHorizontalMargins(channelLogoView, contentStart, contentEnd);
            setHorizontalMargins(basicView, headerStart, headerEnd);
            setHorizontalMargins(infoButton, 0, 0);
        } else {
            contentStart = (int) getResources().getDimension(R.dimen.space_list);
            contentEnd = (int) getResources().getDimension(R.dimen.space_list);
            headerStart = (int) getResources().getDimension(R.dimen.space_list);
            headerEnd = (int) getResources().getDimension(R.dimen.space_list);
            setHorizontalMargins(infoButton, headerStart, headerEnd);
        }
        setHorizontalMargins(categoryButton, headerStart, headerEnd);
        setHorizontalMargins(statusText, contentStart, contentEnd);
        setHorizontalMargins(actionsContainer, contentStart, contentEnd);
        setHorizontalMargins(bookmarksContainer, contentStart, contentEnd);
        setHorizontalMargins(infoText, contentStart, contentEnd);
        setHorizontalMargins(detailsContainer, contentStart, contentEnd);
        setHorizontalMargins(separator, contentStart, contentEnd);
        setHorizontalMargins(bottomDivider, contentStart, contentEnd);
        setHorizontalMargins(bottomSpacer, contentStart, contentEnd);
    }

    /**
     * Binds both the compact and the expanded views without changing which one is visible;
     * setRecording must already have run.
     */
    public void bind(Epg epg) {
        this.epg = epg;

        bindBasicView();
        bindEpg();
    }

    /**
     * Shows the loading indicator in the compact row and hides the play button; bindBasicView
     * hides the indicator again.
     */
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        basicPlayButton.setVisibility(View.GONE);
    }

    /**
     * Clears remembered description expansion and tag section states on both the Epg and this row,
     * and re-collapses the description to 4 lines.
     */
    public void resetDetails() {
        this.epg.setDescriptionExpanded(false);
        this.epg.setDetailsState(new HashMap<>());
        detailsStates = new HashMap<>();
        descriptionView.setCollapsedText(epg.getFullDescription(), 4);
    }

    @Override
    public void onLinkClick(String url) {
        ScreenUtils2.openLink(getContext(), url, false);
    }

    @Override
    public void onImageLoaded(final Bitmap bitmap, final ImageLoader.ImageType type) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                showLoadedImage(type, bitmap);
            }
        });
    }

    public View getBasicView() {
        return basicView;
    }

    public View getBasicViewBottomLine() {
        return basicViewBottomLine;
    }

    public Epg getEpg() {
        return epg;
    }

    public View getFullView() {
        return fullView;
    }

    /**
     * Height for a 2:1 image from the current width; integer division drops the remainder, e.g.
     * width 1080 gives 1080 / 18 * 9 = 540, and width 1090 also gives 540.
     */
    public int getImageHeight() {
        // 2:1 aspect ratio, the last known height is kept while the view is not measured
        if (imageView.getWidth() != 0) {
            cachedImageHeight = imageView.getWidth() / 18 * 9;
        }
        return cachedImageHeight;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Actual laid-out height, which can differ from getImageHeight before layout applies the new
     * size.
     */
    public int getTrueImageHeight() {
        return imageView.getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the repeating scroll and refresh loop and the cast event subscription; both are
        // undone in onDetachedFromWindow.
        handler.postDelayed(scrollRunnable, 0);
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onCastStateChangedEvent(CastStateChangedEvent event) {
        // Hides the highlights button when the programme has no highlights or while casting is
        // connected or remote playback runs.
        binding.buttons.highlights.icon.setVisibility(Bookmark.hasHighlights(epg.getBookmarks()) && !CastSession.isConnected() && !CastSession.isRemotePlaying() ? VISIBLE : GONE);
    }

    /**
     * Routes clicks by view id; every branch falls through to updateActions so button states
     * reflect the action just taken.
     */
    @Override
    public void onClick(final View v) {
        // Assumes the hosting context is a PopupActivity; the category and scroll paths also cast
        // it to EpgListHost.
        final PopupActivity popup = (PopupActivity) getContext();
        if (v.getId() == infoButton.getId()) {
            showEpgDetails(popup, epg);
        } else if (v.getId() == basicPlayButton.getId()) {
            trackPromotion(AnalyticsEvent.PROMOTION_PLAY);
            // Live playback from the compact row stops the current player before starting the
            // channel.
            PlayerController.getInstance().stopPlayback();
            PlayerController.playChannel(popup, epg.getChannelId(), 0, null, true, PlayerController.PlayerMode.FULLSCREEN, v);
        } else if (v.getId() == categoryButton.getId()) {
            onCategoryClick((EpgListHost) popup, this);
        } else if (v.getId() == watchButton.getId()) {
            trackPromotion(AnalyticsEvent.PROMOTION_PLAY);
            PlayerController.playChannel(popup, epg.getChannelId(), 0, null, true, PlayerController.PlayerMode.FULLSCREEN, v);
            App.trackButtonPress(R.string.GaEpgWatch, 0L);
        } else if (v.getId() == pvrPlayButton.getId()) {
            if (pvrRecording != null) {
                //correct timestamp with start offset
                long seekPos = Math.max(epg.getStart() - pvrRecording.getStartTime(), 0);
                PlayerController.playContent(popup, pvrRecording, seekPos, false, PlayerController.PlayerMode.FULLSCREEN, v);
            }
        } else if (v.getId() == startOverButton.getId()) {
            // Tracks the press as catch-up while the programme is airing and as start over
            // otherwise; both paths play the channel from the programme start.
            if (System.currentTimeMillis() >= epg.getStart() && System.currentTimeMillis() < epg.getEnd()) {
                trackPromotion(AnalyticsEvent.PROMOTION_PLAY);
                App.trackButtonPress(R.string.GaEpgCatchUp, 0L);
            } else {
                trackPromotion(AnalyticsEvent.PROMOTION_PLAY);
                App.trackButtonPress(R.string.GaEpgStartOver, 0L);
            }
            PlayerController.playChannel(popup, epg.getChannelId(), epg.getStart(), null, true, PlayerController.PlayerMode.FULLSCREEN, v);
        } else if (v.getId() == resumeButton.getId()) {
            if (pvrRecording != null) {
                long seekPos = PlaybackPositions.getRecordingPosition(pvrRecording);
                PlayerController.playContent(popup, pvrRecording, seekPos, false, PlayerController.PlayerMode.FULLSCREEN, v);
                App.trackButtonPress(R.string.GaPvrResumePlayback, 0L);
            } else {
                trackPromotion(AnalyticsEvent.PROMOTION_PLAY);
                PlayerController.playChannel(popup, epg.getChannelId(), PlaybackPositions.getChannelPosition(epg.getChannelId()), null, true, PlayerController.PlayerMode.FULLSCREEN, v);
                App.trackButtonPress(R.string.GaEpgResumePlayback, 0L);
            }
        } else if (v.getId() == watchLaterButton.getId()) {
            ResultCallback<ApiResponse> callback = new ResultCallback<ApiResponse>() {
                @Override
                public void onError(Result2.Error<? extends ApiResponse> result) {

                }

                @Override
                public void onLoading(boolean loading) {

                }

                @Override
                public void onSuccess(Result2.Success<? extends ApiResponse> result) {
                    // An add-content response means the item was saved and its id is stored on the
                    // Epg; any other response is treated as removal and clears the id to 0.
                    if (result.getValue() instanceof ApiAddProfileContent) {
                        epg.setProfileContentId(((ApiAddProfileContent) result.getValue()).getId());
                        trackPromotion(AnalyticsEvent.PROMOTION_REMIND);
                        // Saving a future programme counts as a reminder and requests a permission
                        // from the popup.
                        if (epg.isShowInFuture()) {
                            App.trackButtonPress(R.string.GaReminderAdd, 0L);
                            PermissionUtils.requestPermission(popup, null, 4, false);
                        } else {
                            App.trackButtonPress(R.string.GaEpgMyContentAdd, 0L);
                        }
                    } else {
                        epg.setProfileContentId(0);
                        App.trackButtonPress(R.string.GaEpgMyContentRemove, 0L);
                    }
                }
            };
            MyContentManager.actions.toggleMyContent(epg, callback);

        } else if (v.getId() == recordButton.getId()) {
            // Logged-out users get the profile selector with the Epg and an action code so the
            // request can continue after selection.
            if (AccountUtils.isLoggedIn()) {
                // An existing schedule is deleted directly, with a toast only when the result code
                // is 0; otherwise the schedule editor opens for this programme.
                if (RecordingManager.isScheduled(epg)) {
                    RecordingManager.deleteSchedule(
                            epg,
                            new RecordingActions.RecordingCallback() {
                                @Override
                                public void onComplete(int code) {
                                    if (code == 0) ToastManager.getInstance().show(R.string.ScheduleDeleted, Toast.LENGTH_SHORT);
                                }
                            }

                    );
                } else {
                    trackPromotion(AnalyticsEvent.PROMOTION_RECORD);
                    App.trackButtonPress(R.string.GaEpgRecord, 0L);
                    ScheduleEditFragment.openFromEpg(popup, epg, v);
                }
            } else {
                Bundle args = new Bundle();
                args.putInt("action", 401);
                args.putSerializable("Epg", epg);
                ProfileSelector.show(popup.getSupportFragmentManager(), args);
            }
        } else if (v.getId() == R.id.button_favourite) {
            // Toggles the channel's favourite flag, then rebinds the full panel so the star icon
            // updates.
            boolean favorite = ChannelRepository.getChannel(epg.getChannelId()).isFavorite();
            ChannelRepository.setFavorite(epg.getChannelId(), !favorite);
            App.trackButtonPress(favorite ? R.string.GaChannelFavoriteRemove : R.string.GaChannelFavoriteAdd, 0L);
            bindEpg();
        } else if (v.getId() == R.id.button_share) {
            ShareUtils.shareEpg(getContext(), epg);
        } else if (v.getId() == R.id.buttonBookmarksSeeAll) {
            BookmarksActivity.launcher.start(getContext(), epg, pvrRecording);
        } else if (v.getId() == R.id.button_highlights) {
            // Highlights play from the programme start inside the recording, clamped at 0, using
            // the recording's bookmarks; for live channels the programme's own bookmarks and start
            // time are used.
            if (pvrRecording != null) {
                long seekPos = Math.max(epg.getStart() - pvrRecording.getStartTime(), 0);
                PlayerController.playHighlights(popup, pvrRecording, seekPos, pvrRecording.getBookmarks(), false, PlayerController.PlayerMode.FULLSCREEN, v);
            } else {
                PlayerController.playHighlights(popup, epg.getChannelId(), epg.getStart(), epg.getBookmarks(), true, PlayerController.PlayerMode.FULLSCREEN, v);
            }
        }
        updateActions();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeating runnable and the subscription so a detached row does no work.
        handler.removeCallbacks(scrollRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the super state that onSaveInstanceState stored under the bundle key; any other
        // state is passed on unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable("save_instance_state_tag");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("save_instance_state_tag", super.onSaveInstanceState());
        return bundle;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before bind or update: it stores the recording, resets tag states and binds
     * all child views to fields from the layout binding.
     */
    public void setRecording(PvrRecording recording) {
        detailsStates = new HashMap<>();

        this.pvrRecording = recording;
        binding = EpgItemBinding.bind(this);
        basicView = binding.basicView;
        fullView = binding.fullView;
        infoButton = binding.infoButton;
        basicStartTimeText = binding.basicStartTimeText;
        basicTitleText = binding.basicTitleText;
        basicDescriptionText = binding.basicDescriptionText;
        basicPlayButton = binding.basicPlayButton;
        loadingView = binding.loadingView;
        basicViewBottomLine = binding.basicViewBottomLine;
        infoText = binding.infoText;
        imageView = binding.imageView;
        channelLogoView = binding.channelLogoView;
        categoryButton = binding.categoryButton;
        startTimeText = binding.startTimeText;
        nameText = binding.nameText;
        descriptionText = binding.descriptionText;
        endTimeText = binding.endTimeText;
        statusText = binding.statusText;
        progressContainer = binding.progressContainer;
        progressBar = binding.progressBar;
        timeLeftText = binding.timeLeftText;
        actionsContainer = binding.actionsContainer;
        ProgramButtonsBinding buttonsBinding = binding.buttons;
        pvrPlayButton = buttonsBinding.buttonPlay;
        startOverButton = buttonsBinding.buttonCatchUp;
        watchButton = buttonsBinding.buttonWatch;
        recordButton = buttonsBinding.buttonRecord;
        resumeContainer = buttonsBinding.resume.getRoot();
        resumeButton = binding.buttons.resume.button;
        bookmarksContainer = binding.bookmarksContainer;
        TextView shareText = binding.shareText;
        channelNameText = binding.channelNameText;
        watchLaterButton = binding.watchLaterButton;
        watchLaterDivider = binding.watchLaterDivider;
        // The extra tag row is hidden below, so only rows added by TagsBuilder appear in the tag
        // area.
        View tagRow = binding.description.tags.extraView;
        detailsContainer = binding.description.getRoot();
        separator = binding.separator;
        descriptionView = binding.description.descriptionView;
        tagsContainer = binding.description.tags.getRoot();
        tagTable = binding.description.tags.tagTable;
        bottomSpacer = binding.bottomSpacer;
        categoriesContainer = binding.categoriesContainer;
        bottomDivider = binding.bottomDivider.getRoot();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        tagsAdapter = new TagsBuilder(tagTable, mInflater);

        resumeButton.setIconResource(R.drawable.ic_button_timeshift_resume_light);
        tagRow.setVisibility(GONE);
        infoButton.setOnClickListener(this);
        basicPlayButton.setOnClickListener(this);

        // Tints the play icon with the theme primary color; bindBasicView retints it per channel
        // playability.
        DrawableCompat.setTint(basicPlayButton.getDrawable(), ViewUtils.getThemeColor(R.attr.colorPrimary, this.getContext()));

        categoryButton.setOnClickListener(this);
        startOverButton.setOnClickListener(this);
        watchButton.setOnClickListener(this);
        pvrPlayButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        watchLaterButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        shareText.setOnClickListener(this);
        channelNameText.setOnClickListener(this);

        binding.highlights.setOnClickListener(this);
        binding.buttons.highlights.button.setOnClickListener(this);

        tagsContainer.setVisibility(tagTable.getChildCount() > 0 && descriptionView.isMoreVisible() ? VISIBLE : GONE);
        descriptionView.setOnClickListener(this::onDescriptionClick);
        // Tapping more marks the description expanded on the Epg, and changes in more-button
        // visibility re-evaluate whether tags are shown.
        descriptionView.setOnMoreClickListener(new MoreTextView.MoreListener() {
            @Override
            public void onMoreClicked(int moreButtonHeight) {
                epg.setDescriptionExpanded(true);
            }

            @Override
            public void onMoreVisibilityChanged(boolean visible) {
                tagsContainer.setVisibility(tagTable.getChildCount() > 0 && descriptionView.isMoreVisible() ? VISIBLE : GONE);
            }
        });

        // Loaded bitmaps come back to this view through onImageLoaded.
        imageLoader = new ImageLoader(EpgItemView.this);

        styleTextWithIcon(shareText, R.drawable.ic_share_white_24dp);
        styleTextWithIcon(channelNameText, R.drawable.ic_star_border_white_24dp);
        // The recommended adapter manager is built once here and reused by every category row in
        // updateCategories.
        recommendedData = AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.EPG_RECOMMENDED, this::onRecommendedClick);
    }

    /**
     * Rebinds only when needed: a protected programme, a different Epg, a new selection, or the
     * requested mode's view currently hidden. Basic mode binds only the header and full mode only
     * the panel.
     */
    public void update(Epg epg, DisplayMode displayMode, int index, int selectedChannel) {
        position = index;
        if (epg.isProtected() || !epg.equals(this.epg) || selection != selectedChannel || (displayMode == DisplayMode.BASIC && basicView.getVisibility() == GONE) || (displayMode == DisplayMode.FULL && fullView.getVisibility() == GONE)) {
            //update epg if changed
            this.epg = epg;
            // A selection of 0 or more makes the next scrollRunnable tick scroll the list to that
            // position once.
            selection = selectedChannel;

            if (displayMode == DisplayMode.BASIC) {
                basicView.setVisibility(View.VISIBLE);
                fullView.setVisibility(GONE);
                bindBasicView();
            } else {
                basicView.setVisibility(GONE);
                fullView.setVisibility(View.VISIBLE);
                bindEpg();
            }
        }
    }

}
