/*
 * Runs the detail screen for one video-on-demand title as an activity. It shows artwork, titles, a
 * metadata line, description, details table, purchase or play buttons, resume progress, share and
 * expiry rows, season chips with an episode carousel, and carousels of recommended categories.
 * Content comes from the launch intent or the saved bundle and is first bound by a posted
 * runnable. After that, each presenter onPlay callback stores a fresh copy, stamps the load time
 * that onStart compares against four hours, and re-binds. bindContent fills every view from the
 * content field and calls the button, resume, watched and category builders. Static launch helpers
 * start the screen, or show a password dialog first when the content needs one.
 */
package tv.perception.android.vod.content.details.mvp.details;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import transform.BlurTransformation;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import analytics.AnalyticsTracker;
import app.PopupActivity;
import app.cards.AdapterFactory;
import app.cards.ItemAdapter;
import app.recycler.CardSizeDecoration;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StackedViewFactory;
import search.SearchTracker;
import app.selectprofile.ProfileSelector;
import app.settings.AppConfig;
import app.settings.PlaybackPositions;
import app.settings.UserSession;
import app.ui.binding.VodDetailsBinding;
import app.util.CenterSnapHelper;
import app.util.DateTimeFormatUtil;
import app.util.DetailsBuilder;
import app.util.DeviceFlags;
import app.util.GridLayoutUtils;
import app.util.ScreenUtils;
import app.util.ScreenUtils2;
import app.util.ShareUtils;
import app.util.ToastManager;
import app.util.ViewUtils;
import app.vod.EpisodeAdapter;
import app.vod.TitleHolder;
import app.vod.VodListener;
import app.vod.VodPresenter;
import app.vod.VodView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import base.BaseActivity;
import types.ContentSource;
import dialogs.MessageDialog;
import dialogs.PickerDialog;
import events.FavoriteEvent;
import events.RatingEvent;
import listeners.BookmarkClickListener;
import items.ContentItem;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;
import listeners.ActionListener;
import listeners.ItemListener;
import events.ContentEvent;
import pricing.PricingHelper;
import purchase.PurchaseType;
import analytics.AnalyticsEvent;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Campaign;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.apiShow.ApiRating;
import tv.perception.android.model.apiShow.ApiSeason;
import tv.perception.android.model.apiShow.ApiShowMapper;
import tv.perception.android.model.vod.EpisodeBasic;
import tv.perception.android.model.vod.VodCategoryPathItem;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;
import tv.perception.android.player.PlayerController;
import tv.perception.android.views.HorizontalScrollViewEvent;
import tv.perception.android.views.ScrollViewEvent;
import tv.perception.android.views.expandable.ContentShowDetailTextView;
import tv.perception.android.views.expandable.MoreTextView;
import tv.perception.android.vod.content.details.mvp.confirm.VodConfirm;
import types.CategoryType;
import types.ContentType;
import types.Feature;
import vod.portal.VodPortalFragment;

public class VodDetails extends BaseActivity implements VodView, View.OnClickListener, ContentShowDetailTextView.ExpandListener, ActionListener.Callback, ItemListener.Callback, PickerDialog.PickerListener, ScrollViewEvent.ScrollListener, WatchActions.Listener {

    /**
     * Intent-extra keys. CONTENT is also the key for the content in the saved bundle and in result
     * intents, and OPEN carries the player mode whose presence makes onCreate set
     * openPlayerOnStart.
     */
    private static final String CONTENT = "VodContent";
    private static final String OPEN = "OPEN_PLAYER_MODE";
    private static final String POS = "POSITION";

    /**
     * Request codes told apart in onActivityResult. REQUEST_CODE_OPEN_PLAYER is also passed as the
     * "action" argument to the profile selector when an anonymous user presses play.
     */
    private static final int REQUEST_CODE_PAYMENT = 110;
    protected static final int REQUEST_CODE_OPEN_PLAYER = 202;
    private static final int REQUEST_CODE_CONFIRM = 1;

    /**
     * Keys for the saved-instance bundle. SAVED_CONTENT has the same string as CONTENT, so a saved
     * content and an intent content share a key name.
     */
    private static final String SAVED_CONTENT = "VodContent";
    private static final String SAVED_DETAILS_STATES = "show_details_data_state_tag";
    private static final String SAVED_SELECTED_EPISODE = "selected_season_key";
    private static final String SAVED_CATEGORIES = "content_categories";
    private static final String SAVED_RECYCLERS_STATES = "recommended_recyclers_state";
    private static final String SAVED_EPISODE_LIST_SCROLLED = "scrolled_episodes";

    /**
     * Handler on the thread that creates the activity. It runs refreshRunnable and also holds the
     * empty marker message 0 that bindContent checks before it schedules an expiry re-bind.
     */
    private final Handler handler = new Handler();
    /**
     * Re-binds the current content with categories rebuilt. It is posted once from restoreState,
     * posted again with a delay at the expiry time by bindContent, and removed in onDestroy.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            bindContent(content, false);
        }
    };
    private ViewGroup descriptionContainer;
    private MoreTextView descriptionText;
    private TextView metaText;
    private ImageView backgroundImage;
    private CenterSnapHelper mainHelper;
    private VodDetailsBinding binding;
    private View heroContainer;
    private HorizontalScrollViewEvent seasonsScroll;
    /**
     * Becomes true once the season row reports a scroll. After that, bindContent no longer records
     * the selected chip's index, so the posted auto-scroll uses index 0.
     */
    boolean seasonsScrolled;
    private TextView sectionTitle;
    private View episodesContainer;
    /**
     * Set by episodesScrollListener and kept across recreation. While true, bindContent does not
     * jump the episode list to the episode being shown.
     */
    boolean scrolledEpisodes;
    /**
     * Layout-manager states of the recommended carousels, keyed by each RecyclerView's String tag.
     * Filled in onSaveInstanceState, read back in restoreState and applied in onCategoriesLoaded.
     */
    private HashMap<String, Parcelable> recyclerStates;
    /**
     * The first RecyclerView of each category row built in onCategoriesLoaded. It is cleared on
     * each rebuild and is the source of the states saved in onSaveInstanceState.
     */
    private List<RecyclerView> recyclerViews;
    private TextView watchedButton;
    private MaterialButton shareButton;
    private View shareContainer;
    private View expiryContainer;
    private TextView expiryText;
    private View episodesHeader;
    private ScrollViewEvent scrollView;
    private TextView campaignPrice;
    private TextView campaignMessage;
    private View campaignBanner;
    private LinearLayout buttonsContainer;
    private View priceRow;
    private View detailsContainer;
    private DetailsBuilder detailsBuilder;
    private View loadingView;
    private View overlayView;
    private ImageView posterImage;
    private ImageView providerLogo;
    private TextView showTitleText;
    private TextView titleText;
    private TextView subtitleText;
    private TextView availabilityMessage;
    private TextView rateButton;
    private LinearLayout categoriesContainer;
    private ViewGroup recommendedContainer;
    private View separator;
    private VodListener presenter;
    private TableLayout detailsTable;
    private RecyclerView episodesList;
    private ItemAdapter<EpisodeBasic> episodesAdapter;
    private AdapterDelegatesManager<List<ContentItem>> recommendedSource;
    /**
     * Snap helpers taken from the category rows' tags. Snapped after layout in onCategoriesLoaded
     * and detached in onDestroy.
     */
    private ArrayList<CenterSnapHelper> carouselHelpers;
    private List<ApiContentCategory> categories;
    private TextView timeLeftText;
    private ProgressBar progressBar;
    private View progressContainer;
    private MaterialButton resumeButton;
    /**
     * Episodes grouped by season key. It is a LinkedHashMap, so chips appear in the order in which
     * each season first occurs in the show's episode list.
     */
    private Map<String, ArrayList<EpisodeBasic>> episodesBySeason;
    private ChipGroup seasonChips;
    private VodContent content;
    private View imageOverlay;
    /**
     * Detail sections the user has expanded. Passed to the details builder on each bind so they
     * stay open, and saved with the instance state.
     */
    private HashMap<ContentShowDetailTextView.Section, Boolean> expandedStates;
    /**
     * Key of the season whose episodes fill the carousel. It survives recreation through the
     * bundle and takes priority over the content's own season when chips are rebuilt.
     */
    private String selectedSeasonKey;
    private TextView shareTextView;
    private ValueAnimator toolbarAnimator;
    private String headerTitle;
    /**
     * Created lazily by scheduleAvailabilityRefresh and cleared in onPause, so a pending
     * "available now" refresh only fires while the screen is resumed.
     */
    private Handler availabilityHandler;
    private View watchLaterContainer;
    /**
     * Set when a category or rating event arrives while the screen is not resumed. onResumeFlow
     * consumes it and re-binds.
     */
    private boolean pendingRefresh;
    /**
     * Starts at 0, so the first onStart always finds the data older than four hours and asks the
     * presenter to load it.
     */
    private long lastRefreshTimeMillis = 0L;
    private final View.OnClickListener seasonClickListener = this::onSeasonChipClick;
    /**
     * Marks that the episode carousel has scrolled. bindContent removes it before adding it, so
     * repeated binds leave a single registration.
     */
    private final RecyclerView.OnScrollListener episodesScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledEpisodes = true;
        }
    };
    private boolean openPlayerOnStart = false;
    /**
     * Clicking the episode already shown animates the page scroll back to the top over 200 ms.
     * Clicking any other episode opens a new details screen for it with request code 0 and the
     * current promotion.
     */
    private final BookmarkClickListener episodeListener = new BookmarkClickListener() {
        @Override
        public void onItemClick(int position, Object item, View view) {
            if (item instanceof EpisodeBasic) {
                EpisodeBasic episode = (EpisodeBasic) item;
                if (episode.getContentId() == content.getId()) {
                    ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", 0);
                    animation.setDuration(200);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    animation.start();
                } else {
                    VodContent content = new VodContent(episode);
                    launchWithPromotion(
                            VodDetails.this,
                            view,
                            null,
                            content,
                            null,
                            0,
                            promotion
                    );
                }
            }
        }
    };
    /**
     * Chooses the action from the button's tag, which bindPurchaseButtons sets: a single pricing
     * option opens purchase choices for that option, a list opens choices for the whole list, and
     * with no tag the content's favorite flag is flipped.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() instanceof VodPricingOption) {
                PricingHelper.showPurchaseOptions(
                        VodDetails.this,
                        view,
                        content,
                        (VodPricingOption) view.getTag(),
                        null
                );
            } else if (view.getTag() instanceof List) {
                PricingHelper.showPurchaseOptions(
                        VodDetails.this,
                        view,
                        content,
                        null,
                        (List<VodPricingOption>) view.getTag()
                );
            } else if (content != null) {
                content.setFavoriteAndNotify(!content.isFavorite());
            }
        }
    };

    /**
     * Each option whose campaign has a message shows the campaign banner in place of the price
     * row. When several qualify, the last one's price and message remain. A price text longer than
     * five characters is replaced by the percent-sign string; for example a seven-character price
     * such as "12.99 €" is replaced.
     */
    private void showCampaigns(List<VodPricingOption> prices) {
        for (VodPricingOption price : prices) {
            Campaign campaign = price.getCampaign();
            if (campaign != null && !TextUtils.isEmpty(campaign.getMessage())) {
                VodDetails.this.campaignBanner.setVisibility(View.VISIBLE);
                VodDetails.this.priceRow.setVisibility(View.GONE);
                CharSequence price_text = campaign.getPrice(VodDetails.this, price.getCurrency());
                if (price_text.length() > 5) {
                    price_text = Html.fromHtml(getString(R.string.percentSign));
                }
                VodDetails.this.campaignPrice.setText(price_text);
                // Tilts the price badge to 345 degrees, which is 15 degrees counter-clockwise.
                VodDetails.this.campaignPrice.setRotation(345);
                VodDetails.this.campaignMessage.setText(campaign.getMessage());
            }
        }
    }

    /**
     * Used when the content has no pricing options at all. The play button is hidden and the
     * message says why: renting exists but not here (text depends on isPlayable), or renting does
     * not exist, with the VOD_PURCHASE feature choosing between the two texts.
     */
    private void showRentingStatus(MaterialButton playButton) {
        playButton.setVisibility(View.GONE);

        if (content.isRentingAvailable()) {
            availabilityMessage.setText(content.isPlayable() ? R.string.RentingNotAvailableOnDevice : R.string.UnavailableOnDeviceVod);
        } else {
            if (AppConfig.isFeatureEnabled(Feature.VOD_PURCHASE)) {
                availabilityMessage.setText(R.string.RentingNotAvailable);
            } else {
                availabilityMessage.setText(R.string.RentingNotAvailableOnDevice);
            }
        }
        availabilityMessage.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
    }

    /**
     * Runs after bindPurchaseButtons for content with an availableFrom time and may override it.
     * Future content that is purchased gets a start message, future content with purchasing
     * disabled gets a device message, and future content that can be rented keeps the play button
     * and shows "available from". Past or present content is hidden or shown by the feature and
     * rent checks. The purchased option is only read on the purchased path.
     */
    private void showAvailableFromStatus(MaterialButton playButton) {
        long availableFrom = content.getAvailableFrom();
        VodPricingOption purchasedOption = content.getPurchasedPricingOption();
        if (content.isAvailableInFuture()) {
            availabilityMessage.setVisibility(View.VISIBLE);

            if (content.isPurchased()) {
                playButton.setVisibility(View.GONE);
                // A lease-length message is used when the purchase is not from a package and
                // either it is not a bypass or it has an end time. The lease length is
                // availableUntil minus availableFrom; for example, a window of 172,800,000 ms is
                // formatted as 48 hours.
                if (TextUtils.isEmpty(purchasedOption.getPackageId())
                        && (!purchasedOption.isBypassPurchase() || purchasedOption.getAvailableUntil() != 0)) {
                    availabilityMessage.setText(getString(R.string.ContentWillBeAvailableForStarting)
                            .replace("${leaseTime}", DateTimeFormatUtil.formatDurationHours(content.getAvailableUntil() - content.getAvailableFrom()))
                            .replace("${from}", DateTimeFormatUtil.formatDate(this, content.getAvailableFrom())));
                } else {
                    availabilityMessage.setText(getString(R.string.ContentWillBeAvailableStarting)
                            .replace("${from}", DateTimeFormatUtil.formatDate(this, content.getAvailableFrom())));
                }
            } else if (!AppConfig.isFeatureEnabled(Feature.VOD_PURCHASE)) {
                playButton.setVisibility(View.GONE);
                availabilityMessage.setText(R.string.RentingNotAvailableOnDevice);
            } else {
                playButton.setVisibility(content.isRentingAvailable() ? View.VISIBLE : View.GONE);
                availabilityMessage.setText(String.format("%s %s", getString(R.string.AvailableFrom),
                        getString(R.string.OnDate).replace("${date}",
                                DateTimeFormatUtil.formatDate(this, availableFrom).toString())));
            }
        } else if (!AppConfig.isFeatureEnabled(Feature.VOD_PURCHASE)) {
            playButton.setVisibility(View.GONE);
            availabilityMessage.setText(R.string.RentingNotAvailableOnDevice);
        } else if (!content.isRentingAvailable()) {
            playButton.setVisibility(View.GONE);
            availabilityMessage.setText(R.string.RentingNotAvailable);
        } else {
            // Available now and rentable: the message is cleared and hidden, and the play button
            // is left as bindPurchaseButtons set it.
            availabilityMessage.setText(null);
            availabilityMessage.setVisibility(View.GONE);
        }
        // These two lines run on every path, so for registered users with an availableFrom time
        // they hide the resume row that updateResumeButton showed earlier in bindContent.
        progressContainer.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
    }

    /**
     * Keeps the hero image at the designed height-to-width ratio. In landscape the height is
     * percentOf(winWidth × 0.45), capped at the default height. For example, with a default of 300
     * by 200 the ratio is 1.5, so a computed height of 240 gives a width of 160. The blurred
     * background also gets the toolbar's current height added, which is 0 before the toolbar is
     * laid out.
     */
    private void resizeHeroImage(int winWidth) {
        int heightDef = (int) getDimen(R.dimen.vod_image_main_details_height);
        int widthDef = (int) getDimen(R.dimen.vod_image_main_details_width);
        float ratio = (float) heightDef / widthDef;

        int blurredDef = (int) getDimen(R.dimen.vod_image_main_blurred_height);
        int height;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = (int) ScreenUtils2.percentOf(this, winWidth * 0.45f);
            height = heightDef > height ? height : heightDef;
        } else {
            height = heightDef;
        }

        heroContainer.getLayoutParams().height = height;
        heroContainer.getLayoutParams().width = (int) (height / ratio);

        backgroundImage.getLayoutParams().height = blurredDef + toolbar.getHeight();
    }

    /**
     * The resume button and progress row appear only when PricingHelper allows a resume from the
     * stored position and the content is playable. The listener captures the position read now, so
     * a later change of the stored position is not seen until the next update. For example, a
     * duration of 5400 and a position of 1800 leave 3600 to show as time left.
     */
    private void updateResumeButton() {
        long position = PlaybackPositions.getPosition(content);
        final long startPosition = position;
        boolean canResume = PricingHelper.canResume(content, position);
        if (canResume) {
            if (!content.isPlayable()) {
                resumeButton.setOnClickListener(null);
                resumeButton.setVisibility(View.GONE);
                progressContainer.setVisibility(View.GONE);
            } else {
                resumeButton.setVisibility(View.VISIBLE);
                String text = String.format("%s (%s)", getString(R.string.Resume),
                        DateTimeFormatUtil.formatClock(position, this));
                resumeButton.setText(text);
                resumeButton.setOnClickListener(v -> onResumeClicked(startPosition, v));

                progressContainer.setVisibility(View.VISIBLE);
                // The progress bar works in int, so the duration and position are narrowed with a
                // cast.
                progressBar.setMax((int) content.getDuration());
                progressBar.setProgress((int) position);
                timeLeftText.setText(getString(R.string.TimeLeft)
                        .replace("${time}", DateTimeFormatUtil.formatDurationShort(content.getDuration() - position)));
            }
        } else {
            resumeButton.setOnClickListener(null);
            resumeButton.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With MY_CONTENT enabled the single button shows three states: watched wins over saved
     * (favorite), and neither gives "Mark". Without the feature it only toggles watched or
     * unwatched. Logged-out users lose the button, but its container stays visible.
     */
    private void updateWatchedButtons() {
        if (UserSession.isLoggedIn()) {
            if (AppConfig.isFeatureEnabled(Feature.MY_CONTENT)) {
                watchedButton.setVisibility(View.VISIBLE);
                watchLaterContainer.setVisibility(View.VISIBLE);
                int iconResId;
                if (content.isWatched()) {
                    watchedButton.setText(R.string.Watched);
                    iconResId = R.drawable.ic_button_watched_active;
                } else if (content.isFavorite()) {
                    watchedButton.setText(R.string.Saved);
                    iconResId = R.drawable.ic_action_button_watch_later_active;
                } else {
                    watchedButton.setText(R.string.Mark);
                    iconResId = R.drawable.ic_button_more;
                }
                setTextViewIcon(watchedButton, iconResId);
            } else {
                watchedButton.setVisibility(View.VISIBLE);
                int iconResId;
                if (content.isWatched()) {
                    watchedButton.setText(R.string.Watched);
                    iconResId = R.drawable.ic_button_watched_active;
                } else {
                    watchedButton.setText(R.string.Unwatched);
                    iconResId = R.drawable.ic_button_watched;
                }
                setTextViewIcon(watchedButton, iconResId);
            }
        } else {
            watchedButton.setVisibility(View.GONE);
            watchLaterContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Centers the content on wide screens. The usable width is max_width_vod minus two default
     * paddings. If the measured width exceeds what ScreenUtils2 reports as available for that
     * width, the side padding grows to half the leftover root width. For example, with a padding
     * of 16 and a maximum of 800, the usable width is 768; a root width of 1200 then gives max(16,
     * 216) = 216 on each side.
     */
    private void applyContentPadding() {
        Pair<Float, Float> sizes = ScreenUtils2.getScreenSizes(VodDetails.this, true);
        resizeHeroImage(sizes.second.intValue());

        int padding = getResources().getDimensionPixelSize(R.dimen.space_list_big);
        float maxAvailableWidth = (int) getResources().getDimension(R.dimen.max_width_vod) - padding * 2;
        float actualWidth = sizes.first;
        if (actualWidth > (int) ScreenUtils2.getAvailableWidth(this, maxAvailableWidth)) {
            Pair<Float, Float> rootScreenSizes = ScreenUtils2.getScreenSizes(this, false);
            padding = Math.max(padding, (int) ((rootScreenSizes.first - maxAvailableWidth) / 2));
        }
        detailsContainer.setPadding(padding, detailsContainer.getPaddingTop(), padding, detailsContainer.getPaddingBottom());
        episodesList.setPadding(padding, episodesList.getPaddingTop(), padding, episodesList.getPaddingBottom());
        sectionTitle.setPadding(padding, sectionTitle.getPaddingTop(), padding, sectionTitle.getPaddingBottom());
        seasonChips.setPadding(padding, seasonChips.getPaddingTop(), padding, seasonChips.getPaddingBottom());
        recommendedContainer.setPadding(padding, recommendedContainer.getPaddingTop(), padding, recommendedContainer.getPaddingBottom());
        // Category rows are built with their own padding. Divider children get margins instead, so
        // the divider line itself shortens, while other children are padded.
        for (int i = 0; i < categoriesContainer.getChildCount(); i++) {
            View v = categoriesContainer.getChildAt(i);
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    View child = ((ViewGroup) v).getChildAt(j);
                    if (child.getId() == R.id.divider) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                        lp.leftMargin = padding;
                        lp.rightMargin = padding;
                        child.setLayoutParams(lp);
                    } else {
                        child.setPadding(padding, child.getPaddingTop(), padding, child.getPaddingBottom());
                    }
                }
            }
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) episodesContainer.getLayoutParams();
        lp.leftMargin = padding;
        lp.rightMargin = padding;
    }

    /**
     * Only a horizontal button row gets a square gap of space_element between buttons. A vertical
     * row relies on the buttons' own layout.
     */
    private void addSpaceToButtons() {
        if (buttonsContainer.getOrientation() == LinearLayout.HORIZONTAL) {
            int space = (int) getDimen(R.dimen.space_element);
            Space spaceView = new Space(this);
            spaceView.setLayoutParams(new LinearLayout.LayoutParams(space, space));
            buttonsContainer.addView(spaceView);
        }
    }

    /**
     * Animates the toolbar between transparent at the top of the scroll and the theme background
     * color elsewhere. It returns early when the color already matches the target. A new animation
     * starts only when none is running, so a reversal during the 200 ms animation waits for the
     * next scroll event. The toolbar background must be a ColorDrawable for the casts to work.
     */
    private void updateToolbarBackground(boolean transparent) {
        int currentColor = ((ColorDrawable) toolbar.getBackground()).getColor();
        int bgColor = ViewUtils.getThemeColor(R.attr.backgroundColor, this);
        if (currentColor == Color.TRANSPARENT && transparent || currentColor == bgColor && !transparent) {
            return;
        }
        int start = ((ColorDrawable) toolbar.getBackground()).getColor();
        int end = transparent ? Color.TRANSPARENT : bgColor;
        if (toolbarAnimator == null || !toolbarAnimator.isStarted()) {
            toolbarAnimator = ValueAnimator.ofArgb(start, end);
            toolbarAnimator.addUpdateListener(this::applyToolbarColor);
            toolbarAnimator.setDuration(200L);
            toolbarAnimator.start();
        }
    }

    /**
     * Needs detailsTable from bindViews before it can build the DetailsBuilder. A saved bundle
     * restores content, expanded sections, season key, categories, carousel states and the scroll
     * flag. A fresh start reads the content from the intent extras, which must be present.
     */
    private void restoreState(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(this);
        detailsBuilder = new DetailsBuilder(detailsTable, inflater);

        carouselHelpers = new ArrayList<>();
        if (savedInstanceState != null) {
            content = (VodContent) savedInstanceState.getSerializable(SAVED_CONTENT);
            expandedStates = (HashMap) savedInstanceState.getSerializable(SAVED_DETAILS_STATES);
            selectedSeasonKey = savedInstanceState.getString(SAVED_SELECTED_EPISODE, null);
            categories = (List<ApiContentCategory>) savedInstanceState.getSerializable(SAVED_CATEGORIES);
            recyclerStates = (HashMap<String, Parcelable>) savedInstanceState.getSerializable(SAVED_RECYCLERS_STATES);
            scrolledEpisodes = savedInstanceState.getBoolean(SAVED_EPISODE_LIST_SCROLLED);
        } else {
            content = (VodContent) getIntent().getExtras().getSerializable(CONTENT);
            expandedStates = new HashMap<>();
        }
        // Bound once onCreate has set the content view.
        handler.post(refreshRunnable);
    }

    /**
     * Copies the views out of the view binding, sets the inherited toolbar, and configures the
     * episode carousel. Content padding is first applied here, before layout, and again after
     * categories load. The episode card decoration sizes cards from the screen width minus twice
     * the list's left padding, with the remaining arguments passed as they stand.
     */
    private void bindViews(View contentView) {
        toolbar = contentView.findViewById(R.id.toolbar);

        loadingView = binding.loadingView;
        overlayView = binding.overlayView;
        backgroundImage = binding.backgroundImage;
        detailsContainer = binding.detailsContainer;
        scrollView = binding.scrollView;
        buttonsContainer = binding.buttonsContainer;
        availabilityMessage = binding.availabilityMessage;

        expiryContainer = binding.expiryLayout.getRoot();
        expiryText = binding.expiryLayout.expiryText;
        imageOverlay = binding.imageOverlay;
        heroContainer = binding.heroContainer;
        posterImage = binding.posterImage;
        showTitleText = binding.showTitleText;
        titleText = binding.titleText;
        subtitleText = binding.subtitleText;
        descriptionContainer = binding.descriptionLayout.getRoot();
        binding.descriptionLayout.moreLayout.getRoot().setVisibility(View.GONE);
        descriptionText = binding.descriptionLayout.descriptionText;
        detailsTable = binding.detailsLayout.detailsTable;
        recommendedContainer = binding.recommendedContainer;
        separator = binding.separator;
        resumeButton = binding.resumeButton;
        episodesHeader = binding.seasonsLayout.getRoot();
        episodesContainer = binding.episodesLayout.getRoot();
        seasonChips = binding.seasonsLayout.seasonChips;
        seasonsScroll = binding.seasonsLayout.seasonsScroll;
        episodesList = binding.seasonsLayout.episodesList;
        sectionTitle = binding.seasonsLayout.sectionTitle;
        providerLogo = binding.detailsLayout.providerLogo;
        shareContainer = binding.shareLayout.getRoot();
        shareButton = binding.shareLayout.shareButton;
        campaignBanner = binding.campaignLayout.getRoot();
        campaignPrice = binding.campaignLayout.campaignPrice;
        campaignMessage = binding.campaignLayout.campaignMessage;
        priceRow = binding.priceRow;
        watchedButton = binding.actionButtons.buttonWatchLater;
        watchLaterContainer = binding.actionButtons.watchLaterContainer;
        rateButton = binding.actionButtons.buttonRate;
        shareTextView = binding.actionButtons.buttonShare;
        categoriesContainer = binding.categoriesContainer;

        metaText = binding.metaText;

        progressContainer = binding.progressContainer;
        progressBar = binding.progressBar;
        timeLeftText = binding.timeLeftText;

        scrollView.setOnScrollViewListener(this);
        campaignBanner.setVisibility(View.GONE);
        priceRow.setVisibility(View.VISIBLE);
        applyContentPadding();

        AdapterDelegatesManager delegates = new AdapterDelegatesManager<>();
        delegates.addDelegate(new EpisodeAdapter(episodeListener));
        episodesList.setHasFixedSize(true);
        episodesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodesList.addItemDecoration(new CardSizeDecoration(this,
                (int) (ScreenUtils2.getScreenSizes(this, false).first - episodesList.getPaddingLeft() * 2),
                GridLayoutUtils.ImageAspect.NARROW,
                0,
                0,
                R.dimen.grid_item_spacing,
                4));
        episodesList.addItemDecoration(new EdgeSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.grid_item_spacing)));

        // The main snap helper is snapped 200 ms after each bind and detached in onDestroy.
        mainHelper = GridLayoutUtils.createStartLayout(episodesList);
        episodesAdapter = new ItemAdapter<>(new ArrayList<>(), delegates);
        episodesList.setAdapter(episodesAdapter);

        // One adapter-delegate manager is shared by every recommended carousel. Clicks open the
        // item through AdapterFactory.
        recommendedSource = AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.VOD_RECOMMENDED, this::onRecommendedItemClick);

        descriptionText.setOnClickListener(this::onDescriptionClick);
    }

    /**
     * While resumed, only the watched button is refreshed. Otherwise the refresh waits for
     * onResumeFlow through pendingRefresh.
     */
    private void refreshCategoriesIfReady() {
        if (isResumed()) {
            if (content != null) {
                updateWatchedButtons();
            }
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onWatchAction(int action) {
        if (presenter != null) {
            presenter.onWatchAction(content, action);
        }
    }

    private void applyToolbarColor(ValueAnimator animator) {
        toolbar.setBackgroundColor((Integer) animator.getAnimatedValue());
    }

    /**
     * The share button's tag holds its current Boolean state from updateShareButton; the click
     * flips it and redraws the button at once. The presenter is only told when the new state
     * differs from the content's shared flag. For example, shared content with tag true gives
     * isChecked false and sends onFavoriteChanged(id, false).
     */
    private void onShareClicked(VodContent content, View v) {
        boolean isChecked = !(Boolean) v.getTag();
        updateShareButton(isChecked);
        if (presenter != null) {
            if (content.isShared() && !isChecked)
                presenter.onFavoriteChanged(content.getId(), false);
            else if (!content.isShared() && isChecked)
                presenter.onFavoriteChanged(content.getId(), true);
        }
    }

    /**
     * Scrolls the season row so the chip's left edge lines up with the row's start padding.
     */
    private void scrollToSeason(int index) {
        seasonsScroll.scrollTo(seasonChips.getChildAt(index).getLeft() - seasonChips.getPaddingLeft(), 0);
    }

    private void onSeasonsScrolled(HorizontalScrollViewEvent view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        seasonsScrolled = true;
    }

    private void setupSeasonsScrollListener() {
        seasonsScroll.setOnScrollViewListener(this::onSeasonsScrolled);
    }

    private void onRecommendedItemClick(int index, Object item, View view) {
        AdapterFactory.openItem(this, item, view);
    }

    private void onDescriptionClick(View v) {
        descriptionText.toggle();
    }

    /**
     * Clicking the already selected season does nothing. Otherwise the carousel gets a copy of
     * that season's list and returns to the first card. The tag is the TitleHolder set when the
     * chip was built.
     */
    private void onSeasonChipClick(View v) {
        Object tag = v.getTag();

        if (!((TitleHolder) tag).getTitle().equals(selectedSeasonKey)) {
            selectedSeasonKey = ((TitleHolder) tag).getTitle();
            ArrayList<EpisodeBasic> list = new ArrayList<>(episodesBySeason.get(selectedSeasonKey));
            episodesAdapter.setItems(list);
            episodesList.scrollToPosition(0);
        }
    }

    /**
     * A rating of zero or less is ignored. Others are rounded half up, so 3.5 is sent as 4,
     * through the presenter's onProgress.
     */
    private void submitRating(float rating) {
        if (rating > 0) {
            presenter.onProgress(content.getId(), Math.round(rating));
        }
    }

    @Override
    public boolean shouldShowAds() {
        return true;
    }

    private static void applyCarouselState(CenterSnapHelper helper) {
        helper.snapToNearestView(false, true);
    }

    /**
     * Reuses onPopupResult, which asks the presenter to reload this content, so a title that has
     * just become available gets fresh data.
     */
    private void refreshAvailability() {
        onPopupResult(0, null);
    }

    /**
     * Anonymous play goes through the profile selector. The arguments carry the player request
     * code as "action" and the content.
     */
    private void onPlayClicked(VodContent content, View view) {
        Bundle args = new Bundle();
        args.putInt("action", REQUEST_CODE_OPEN_PLAYER);
        args.putSerializable(CONTENT, content);
        ProfileSelector.show(getSupportFragmentManager(), args);
    }

    /**
     * Resume starts fullscreen playback from the position captured in updateResumeButton and
     * records a promotion play plus a resume event.
     */
    private void onResumeClicked(long position, View view) {
        App.trackPromotion(AnalyticsEvent.PROMOTION_PLAY, promotion);
        PlayerController.playContent(VodDetails.this, content, position, false, PlayerController.PlayerMode.FULLSCREEN, view);
        App.trackValue(R.string.GaVodResumePlayback, 0L);
    }

    public static void launchWithPlayer(FragmentActivity activity, VodContent content,
                                        PlayerController.PlayerMode playerMode, long startPosition, int requestCode) {
        // onCreate reads OPEN and onPlay reads POS, so the player opens once the content
        // has loaded.
        Bundle args = new Bundle();
        args.putSerializable(OPEN, playerMode);
        args.putLong(POS, startPosition);
        // Passes a null fragment with the activity, so launch takes the activity path and no
        // shared view is used for the reveal options.
        VodDetails.launchFromFragment(activity, null, content, args, requestCode);
    }

    /**
     * Same as launch with neither a password listener nor a promotion.
     */
    public static void open(FragmentActivity activity, View shared, Fragment fragment, VodContent content, Bundle bundle, int requestCode) {
        launch(activity, shared, fragment, content, bundle, requestCode, null, null);
    }

    /**
     * Content that needs a password shows a dialog instead of opening the screen, preferring the
     * activity's fragment manager over the fragment's, and request code 501 is passed to it as it
     * stands. Otherwise an intent with the content and promotion is started for a result, with
     * reveal options when a view gave them. The extra bundle is merged last, so its keys win over
     * CONTENT. Only the activity path records whether a popup is showing. Both paths set the
     * search source.
     */
    public static void launch(FragmentActivity context, View view, Fragment fragment, VodContent content, Bundle bundle, int requestCode, MessageDialog.DialogCallback passwordListener, Promotion promotion) {
        if (content != null && content.needsPassword()) {
            if (context != null) {
                MessageDialog.showDialogWithListener(context.getSupportFragmentManager(), null, 501, null, null, content, passwordListener);
            } else if (fragment != null) {
                MessageDialog.showDialogWithRetry(fragment.getParentFragmentManager(), fragment, 501, null, null, content, requestCode, passwordListener);
            }
        } else {
            ActivityOptionsCompat options = PopupActivity.makeRevealOptions(view);
            if (context != null) {
                Intent intent = new Intent(context, VodDetails.class);
                intent.putExtra(CONTENT, content);
                intent.putExtra("popup_opened_from_popupable_tag", PopupActivity.isPopupShowing(context));
                intent.putExtra("extra_promotion", promotion);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                if (options != null) {
                    ActivityCompat.startActivityForResult(context, intent, requestCode, options.toBundle());
                } else {
                    context.startActivityForResult(intent, requestCode);
                }
            } else if (fragment != null) {
                Intent intent = new Intent(fragment.getContext(), VodDetails.class);
                intent.putExtra(CONTENT, content);
                intent.putExtra("extra_promotion", promotion);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                if (options != null) {
                    fragment.startActivityForResult(intent, requestCode, options.toBundle());
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        }
        SearchTracker.setSource(SearchTracker.Source.Kind.CONTENT);
    }

    public static void launchWithPromotion(
            FragmentActivity context,
            View view,
            Fragment fragment,
            VodContent content,
            Bundle bundle,
            int requestCode,
            Promotion promotion
    ) {
        launch(context, view, fragment, content, bundle, requestCode, null, promotion);
    }

    public static void launchFromFragment(FragmentActivity context, Fragment fragment, VodContent content, Bundle bundle, int requestCode) {
        launch(context, null, fragment, content, bundle, requestCode, null, null);
    }

    /**
     * Clears the shared availability message as well as the button's text and icon, so a later
     * status method starts from a blank message.
     */
    private void resetButton(MaterialButton button) {
        availabilityMessage.setText("");
        availabilityMessage.setVisibility(View.GONE);
        if (button != null) {
            button.setText("");
            button.setIconResource(0);
        }
    }

    /**
     * For content that starts later, schedules one reload one second after the start time. For
     * example, a start 60,000 ms away fires after 61,000 ms, when isAvailableInFuture has turned
     * false. For other content, any pending reload is dropped. Each call while the content is
     * still in the future posts another reload.
     */
    private void scheduleAvailabilityRefresh() {
        if (content.isAvailableInFuture()) {
            if (availabilityHandler == null) availabilityHandler = new Handler();
            availabilityHandler.postDelayed(() -> refreshAvailability(), content.getAvailableFrom() - System.currentTimeMillis() + 1000);
        } else {
            if (availabilityHandler != null) {
                availabilityHandler.removeCallbacksAndMessages(null);
                availabilityHandler = null;
            }
        }
    }

    /**
     * Only Button children get new params, so Space gaps keep their fixed size. A horizontal row
     * shares width equally through weight 1 on zero-width buttons, and a vertical row gives each
     * button full width.
     */
    private void updateButtonWeights() {
        int count = buttonsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = buttonsContainer.getChildAt(i);
            if (child instanceof Button) {
                LinearLayout.LayoutParams params;
                if (buttonsContainer.getOrientation() == LinearLayout.HORIZONTAL) {
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                } else {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 0;
                }
                child.setLayoutParams(params);
            }
        }
    }

    private void updateShareButton(boolean isShared) {
        shareButton.setText(isShared ? R.string.Shared : R.string.NotShared);
        shareButton.setIconResource(isShared ? R.drawable.ic_purchase_shared : R.drawable.ic_purchase_not_shared);
        // The tag stores the state that onShareClicked reads and flips.
        shareButton.setTag(isShared);
    }

    /**
     * Rebuilds the button row on each bind. Anonymous users get a single play button that leads to
     * profile selection in place of playClickListener. Registered users see the first visible
     * pricing option on the play button. A second option goes on a package button; with three or
     * more, that button is tagged with the whole list while bindPackageOption gets only options 2
     * onward.
     */
    private void bindPurchaseButtons(VodContent content, List<VodPricingOption> options) {
        buttonsContainer.removeAllViews();

        MaterialButton playButton = (MaterialButton) getLayoutInflater()
                .inflate(R.layout.vod_play_button, buttonsContainer, false);

        playButton.setOnClickListener(playClickListener);

        buttonsContainer.addView(playButton);
        if (!UserSession.isLoggedIn()) {    //Anonymous
            playButton.setText(R.string.Play);
            playButton.setIconResource(R.drawable.ic_actionbar_play_dark);
            playButton.setOnClickListener(v -> onPlayClicked(content, v));
        } else {    //Registered
            if (options != null && !options.isEmpty()) {
                // Drop options that cannot be offered for this content
                for (VodPricingOption option : new ArrayList<>(options)) {
                    if (!PricingHelper.isOptionVisible(content, option)) {
                        options.remove(option);
                    }
                }

                if (!options.isEmpty()) {
                    VodPricingOption selectedPricingOption = options.get(0);
                    resetButton(playButton);
                    playButton.setTag(selectedPricingOption);
                    playButton.setText(selectedPricingOption.getPricingText(this, playButton, content.isAvailableInFuture()));
                    if (options.size() > 1) {
                        VodPricingOption advanceSelectedOption = options.get(1);
                        MaterialButton packageButton = (MaterialButton) getLayoutInflater()
                                .inflate(R.layout.vod_package_button, buttonsContainer, false);
                        packageButton.setOnClickListener(playClickListener);
                        if (options.size() == 2) {
                            resetButton(packageButton);
                            packageButton.setText(advanceSelectedOption.getPricingText(this, null, content.isAvailableInFuture()));
                            packageButton.setTag(advanceSelectedOption);
                        } else {
                            packageButton.setTag(options);
                            PricingHelper.bindPackageOption(this, options.subList(1, options.size()), packageButton);
                        }

                        addSpaceToButtons();
                        buttonsContainer.addView(packageButton);
                        updateButtonWeights();
                    }
                }
            } else {
                // A null or empty option list hides the play button and explains why through
                // showRentingStatus. A list that is empty only after filtering does not reach this
                // branch.
                showRentingStatus(playButton);
            }

            // For content with a start time, the availability status runs last and may hide the
            // play button or replace the message set above.
            if (content.getAvailableFrom() > 0) {
                showAvailableFromStatus(playButton);
            }
        }

        updateButtonWeights();
    }

    /**
     * Tablets and TV devices show the icon beside the text at the start side, and the absolute
     * left and right slots are swapped for right-to-left layouts. Phones put the icon above
     * centered text. The icon tint is applied on every call.
     */
    private void setTextViewIcon(TextView view, int resId) {
        if (ScreenUtils2.isTablet(this) || ScreenUtils2.isTvDevice(this)) {
            view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            if (ViewUtils.isRtl()) {
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            }
        } else {
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
        ViewUtils.applyIconTint(view, R.color.skincolor);
    }

    @Override
    public void onPurchaseSuccess(VodContent content, VodPricingOption pricing, String packageId) {
        if (presenter != null) {
            // The purchase is forwarded with false as the last presenter argument.
            presenter.onPurchase(content, pricing, packageId, false);
        }
    }

    @Override
    public void onSectionExpanded(ContentShowDetailTextView.Section dataState) {
        // Only expansions are recorded. A collapsed section is never stored as false, so it
        // reopens on the next bind.
        expandedStates.put(dataState, true);
    }

    /**
     * Updates the content's shared flag from the presenter's result and confirms it with a short
     * toast.
     */
    @Override
    public void onFavoriteLoaded(boolean isChecked) {
        if (isChecked) {
            content.setShared(true);
            ToastManager.get().show(R.string.SharingOnDescriptionVod, Toast.LENGTH_SHORT);
        } else {
            content.setShared(false);
            ToastManager.get().show(R.string.SharingOffDescriptionVod, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onCountLoaded(int rating) {
        // A rating of 0 counts as not rated and sets both the label and the icon.
        content.setRating(rating);

        rateButton.setText(content.getRating() == 0 ? R.string.Rate : R.string.Rated);
        setTextViewIcon(rateButton, content.getRating() == 0 ? R.drawable.ic_button_rate
                : R.drawable.ic_button_rated);
    }

    @Override
    public void showMessage(String message) {
        ScreenUtils2.showToast(this, message, false);
    }

    @Override
    public void onCategoryPathSelected(List<VodCategoryPathItem> path, int index) {
        // Opens the portal at the chosen depth: index 1 passes the first two path items and depth
        // 2. This screen then finishes.
        VodPortalFragment.Companion.start(this, path.subList(0, index + 1), index + 1, promotion);
        finish();
    }

    /**
     * Returns the current content, including any local changes, to the caller as an OK result
     * before closing.
     */
    @Override
    protected void dismissPopup() {
        Intent data = new Intent();
        data.putExtra(CONTENT, content);
        setResult(Activity.RESULT_OK, data);
        super.dismissPopup();
    }

    /**
     * Fills every view from the given content. checkingData is true only from onResumeFlow and
     * skips rebuilding the category rows. Re-binding is designed to be repeated, so every section
     * is cleared or overwritten rather than appended to.
     */
    public void bindContent(VodContent content, boolean checkingData) {
        if (content == null) return;

        // Content whose end time has passed has it reset to 0, which hides the expiry row and the
        // share row. Content with no end time (0) takes this branch too.
        if (content.getAvailableUntil() < System.currentTimeMillis()) {
            content.setAvailableUntil(0L);
        } else {
            if (!handler.hasMessages(0)) {
                // Message 0 marks that a re-bind at expiry time is already scheduled
                handler.postDelayed(refreshRunnable, Math.abs(System.currentTimeMillis() - content.getAvailableUntil()));
                handler.sendEmptyMessage(0);
            }
        }

        int imageBackColor = content.getImageAverageColor();

        // -1 means no average color was given, and the overlay keeps its layout color.
        if (imageBackColor != -1) {
            imageOverlay.setBackgroundColor(imageBackColor);
        }
        // Both callbacks resume the enter transition postponed in onCreate, so the screen appears
        // whether the poster loads or fails. Returning false lets Glide set the result or error on
        // the view itself.
        Glide.with(this).load(content.getImageUrl()).asBitmap().fitCenter().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                supportStartPostponedEnterTransition();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache,
                    boolean isFirstResource) {
                supportStartPostponedEnterTransition();
                return false;
            }
        }).into(posterImage);
        // The same image, blurred with 100 passed to BlurTransformation, fills the background
        // behind the toolbar.
        Glide.with(this).load(content.getImageUrl())
                .transform(new BlurTransformation(this, 100))
                .fitCenter().into(backgroundImage);

        findViewById(R.id.gradient_overlay).setBackground(ViewUtils.getOverlayGradient(this));

        // The show object's title takes the place of the content's show title. With an episode
        // title present, the show appears as a "Show:" label above the episode title.
        String showTitle = content.getShowTitle();
        String episodeTitle = null;
        if (content.getShow() != null) {
            showTitle = content.getShow().getTitle();
            if (content.getShow().getEpisode() != null) {
                episodeTitle = content.getShow().getEpisode().getTitle();
            }
        }
        if (episodeTitle != null) {
            showTitleText.setVisibility(View.VISIBLE);
            showTitleText.setText(String.format("%s:", showTitle));
            titleText.setText(episodeTitle);
        } else {
            showTitleText.setVisibility(View.GONE);

            titleText.setText(showTitle);
        }

        // Example: "Show: Episode", or just "Show" without an episode. It appears in the toolbar
        // once the title scrolls under it.
        headerTitle = String.format("%s%s", showTitle, episodeTitle != null ? ": " + episodeTitle : "");

        // A subtitle identical to the title text is hidden.
        if (!titleText.getText().equals(content.getSubTitle())) {
            subtitleText.setText(content.getSubTitle());
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        String showDescription = content.getShowDescription();
        boolean descriptionNotAvailable = TextUtils.isEmpty(showDescription);

        descriptionContainer.setVisibility(descriptionNotAvailable ? View.GONE : View.VISIBLE);
        metaText.setTextColor(descriptionText.getCurrentTextColor());

        // Builds the metadata line. The stream-resolution icon is set as a drawable, not text, but
        // still puts a bullet before the year. Duration is always appended, so genres and rating
        // always get a leading bullet. For example, with the icon, 2020, "1h 30m" and "Drama" the
        // text is " • 2020 • 1h 30m • Drama".
        StringBuilder textBuilder = new StringBuilder();
        boolean hasItem = false;

        if (content.getBestStreamResolutionIcon() != 0) {
            ViewUtils.setStreamIcon(metaText, 0, content.getBestStreamResolutionIcon(), false);
            hasItem = true;
        }

        if (content.getYear(this) != null && !content.getYear(this).isEmpty()) {
            if (hasItem) {
                textBuilder.append(" \u2022 ");
            }
            textBuilder.append(content.getYear(this));
            hasItem = true;
        }

        final String duration;
        // Live content shows its formatted start date where other content shows its duration.
        if (content.isLive()) {
            duration = DateTimeFormatUtil.formatDate(this, content.getAvailableFrom()).toString();
        } else {
            duration = DateTimeFormatUtil.formatDuration(content.getDuration()).toString();
        }
        if (hasItem) {
            textBuilder.append(" \u2022 ");
        }
        textBuilder.append(DeviceFlags.normalize(duration));

        // Genre text is taken with 2 passed to getGenresString.
        String genres = content.getGenresString(2);

        if (!genres.isEmpty()) {
            textBuilder.append(" \u2022 ");
            textBuilder.append(genres);
        }

        List<ApiRating> ratings = ApiShowMapper.getAllRatings(content.getShow());
        if ((ratings != null) && !ratings.isEmpty()) {
            String rating = ApiRating.getRatingShort(this, ratings.get(0));

            // The first rating's short text is appended after the "@@" marker and handed with the
            // star drawable to buildRatingText.
            String androidString = String.format("@@ %s", rating);
            textBuilder.append(" \u2022 ");

            textBuilder.append(androidString);
        }

        metaText.setText(ViewUtils.buildRatingText(this, null, textBuilder.toString(),
                R.drawable.ic_list_star_rating_small_light,
                ViewUtils.resolveColor(R.attr.colorFontPrimary, this), 1));

        // The description is only replaced when its text changed, so a description the user
        // expanded stays expanded across re-binds; otherwise it is just redrawn.
        if (!TextUtils.equals(showDescription, descriptionText.getExpandedText())) {
            descriptionText.setCollapsedText(showDescription, 4);
        } else {
            descriptionText.refreshText();
        }

        String channelName = content.getProviderAbbreviatedName();
        // The logo appears only with a graphics URL. The provider's short name becomes its content
        // description when present.
        if (providerLogo != null) {
            String url = content.getProviderGraphics();
            if (url != null && !url.isEmpty()) {
                if (channelName != null && !channelName.isEmpty()) {
                    providerLogo.setContentDescription(channelName);
                }
                providerLogo.setVisibility(View.VISIBLE);
                Glide.with(this).load(url).asBitmap().into(providerLogo);
            } else {
                providerLogo.setVisibility(View.GONE);
            }
        }

        // Details rows are rebuilt from scratch on each bind, and the expanded sections are kept.
        detailsTable.removeAllViews();
        if (detailsBuilder != null) {
            detailsBuilder.build(this, this, this,
                    this, content, null, expandedStates);

            // Runs only when the layout places the logo below the details table. After the next
            // layout the logo's start margin is set to the first row's width minus its second
            // cell; a 600-wide row with a 450-wide value cell gives 150, lining the logo up with
            // the value column. The first row must have at least two cells.
            int[] rules = ((RelativeLayout.LayoutParams) providerLogo.getLayoutParams()).getRules();
            if (rules[RelativeLayout.BELOW] == R.id.tableLayoutDetails1) {
                final ViewTreeObserver observer = detailsTable.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // An observer taken before the view was attached is merged into the
                        // window's and dies, so the listener is removed from the live one.
                        if (detailsTable.getViewTreeObserver().isAlive()) {
                            detailsTable.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        TableRow row = (TableRow) detailsTable.getChildAt(0);
                        int width = (row != null ? row.getWidth() : 0) -
                                (row != null ? row.getChildAt(1).getWidth() : 0);
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) providerLogo.getLayoutParams();
                        params.setMarginStart(width);
                        providerLogo.setLayoutParams(params);
                        providerLogo.requestLayout();
                        // The details table and the recommended container are shown or hidden by
                        // whether any detail rows were built.
                        boolean visible = detailsTable.getChildCount() > 0;
                        recommendedContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                        detailsTable.setVisibility(visible ? View.VISIBLE : View.GONE);

                        // Returning true lets the pending frame draw.
                        return true;
                    }
                });
            }
        }

        updateResumeButton();

        // The share row appears only when all these hold: purchasing is on, the content is
        // available now with an end time, it belongs to the current profile, and profiles are
        // enabled with more than one profile.
        if (AppConfig.isFeatureEnabled(Feature.VOD_PURCHASE)
                && !content.isAvailableInFuture()
                && content.getAvailableUntil() != 0
                && content.isFromCurrentProfile()
                && AppConfig.isFeatureEnabled(Feature.PROFILES)
                && UserSession.getProfiles() != null && UserSession.getProfiles().size() > 1) {
            shareContainer.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(v -> onShareClicked(content, v));
            updateShareButton(content.isShared());
        } else {
            shareContainer.setVisibility(View.GONE);
        }

        long availableUntil = content.getAvailableUntil();
        // The expiry row shows the end date and time only for playable content that is available
        // now and has an end time.
        if (content.isPlayable() && availableUntil > 0 && !content.isAvailableInFuture()) {
            expiryContainer.setVisibility(View.VISIBLE);
            expiryText.setText(DateTimeFormatUtil.formatDateWithTime(this, availableUntil));
        } else {
            expiryContainer.setVisibility(View.GONE);
        }

        // The separator shows when either the share row or the expiry row is visible.
        separator.setVisibility(shareContainer.getVisibility() == View.VISIBLE
                || expiryContainer.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);

        List<VodPricingOption> pricingOptions = content.getPricingOptions();
        // Buttons are built before campaigns, so showCampaigns sees the options list after it was
        // filtered.
        bindPurchaseButtons(content, pricingOptions);

        if (pricingOptions != null) {
            showCampaigns(pricingOptions);

        }

        // These three buttons share onClick, which tells them apart by view id.
        watchedButton.setOnClickListener(this);
        shareTextView.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        updateWatchedButtons();


        setTextViewIcon(shareTextView, R.drawable.ic_share_white_24dp);
        setTextViewIcon(rateButton, content.getRating() == 0 ? R.drawable.ic_button_rate
                : R.drawable.ic_button_rated);

        rateButton.setText(content.getRating() == 0 ? R.string.Rate : R.string.Rated);

        // Groups the show's episodes by season key and stamps each with the show title. For
        // example, seasons "1", "1", "2" give {"1": [e1, e2], "2": [e3]} and two chips. An empty
        // list still shows the section, but with no chips.
        List<EpisodeBasic> episodes = content.getShowEpisodes();
        if (episodes != null) {
            episodesHeader.setVisibility(View.VISIBLE);
            episodesContainer.setVisibility(View.VISIBLE);
            episodesBySeason = new LinkedHashMap<>();
            for (EpisodeBasic episode : episodes) {
                String seasonNumber = episode.getSeasonNumberOrTitle();
                episode.setShowTitle(showTitle);
                if (!episodesBySeason.containsKey(seasonNumber)) {
                    ArrayList<EpisodeBasic> items = new ArrayList<>();
                    items.add(episode);
                    episodesBySeason.put(seasonNumber, items);
                } else {
                    episodesBySeason.get(seasonNumber).add(episode);
                }
            }
            // With one season the chips are hidden and the heading names the season. The
            // empty-season key gives "Episodes", and otherwise the first episode's season title is
            // used, falling back to the SeasonNumber template with the key put in.
            if (episodesBySeason.keySet().size() == 1) {
                seasonChips.setVisibility(View.GONE);
                // We only have one season
                String key = (String) episodesBySeason.keySet().toArray()[0];
                if (String.valueOf(ApiSeason.SEASON_EMPTY).equals(key)) {
                    sectionTitle.setText(R.string.Episodes);
                } else {
                    ArrayList<EpisodeBasic> list = episodesBySeason.get(key);
                    String seasonTitle = list != null && !list.isEmpty() ? list.get(0).getSeasonTitle() : null;
                    if (TextUtils.isEmpty(seasonTitle)) {
                        seasonTitle = getString(R.string.SeasonNumber)
                                .replace("${season}", key);
                    }

                    sectionTitle.setText(seasonTitle);
                }
            } else if (episodesBySeason.keySet().size() > 1) {
                seasonChips.setVisibility(View.VISIBLE);
                sectionTitle.setText(R.string.Seasons);
            }
            // Chips are rebuilt on each bind. A chip is checked when it matches the saved key or,
            // with no key yet, the content's season (the empty-season key when the season is
            // null). The first match then becomes the key. getShow() must be non-null whenever
            // episodes exist.
            seasonChips.removeAllViews();
            int selectedIndex = 0;
            int index = 0;
            for (String chipText : episodesBySeason.keySet()) {
                TitleHolder holder = new TitleHolder(chipText);
                Chip chip = (Chip) getLayoutInflater()
                        .inflate(R.layout.seasons_chip, seasonChips, false);
                chip.setText(chipText);
                chip.setOnClickListener(seasonClickListener);
                chip.setTag(holder);
                seasonChips.addView(chip);
                ApiSeason season = content.getShow().getSeason();
                if ((((selectedSeasonKey == null) && (chipText.equals(season == null ? Integer.toString(ApiSeason.SEASON_EMPTY) : season.getNumberOrTitle())))) || (chipText.equals(selectedSeasonKey))) {
                    chip.setChecked(true);
                    selectedSeasonKey = chipText;
                    if (!seasonsScrolled) selectedIndex = index;
                }
                index++;
            }

            // The scroll is posted so chip positions are laid out first; a single chip needs no
            // scroll.
            if (seasonChips.getChildCount() > 1) {
                int scrollIndex = selectedIndex;
                seasonsScroll.post(() -> scrollToSeason(scrollIndex));
            }

            // The listener is attached after 500 ms, after the posted scrollToSeason has normally
            // run, so mainly later scrolls set seasonsScrolled.
            new Handler().postDelayed(this::setupSeasonsScrollListener, 500);

            // Falls back to the first season in insertion order. A season key that matches no
            // chip, such as one kept from older data, is used as it stands.
            if (selectedSeasonKey == null) {
                selectedSeasonKey = episodesBySeason.entrySet().iterator().next().getKey();
            }
            List<EpisodeBasic> list = episodesBySeason.get(selectedSeasonKey);
            episodesAdapter.setItems(list);
            // Jumps to the shown episode unless the user has already scrolled the carousel.
            if (!scrolledEpisodes) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getContentId() == content.getId()) {
                        episodesList.scrollToPosition(i);
                        break;
                    }
                }
            }
            // After 200 ms the carousel is snapped, and the scroll listener is registered exactly
            // once by removing it first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyCarouselState(mainHelper);
                    episodesList.removeOnScrollListener(episodesScrollListener);
                    episodesList.addOnScrollListener(episodesScrollListener);
                }
            }, 200);
        } else {
            episodesHeader.setVisibility(View.GONE);
            episodesContainer.setVisibility(View.GONE);
        }
        // Category rows are rebuilt from the cached list, which may be null on a first bind and is
        // then handled as empty.
        if (!checkingData) {
            onCategoriesLoaded(categories);
        }
    }

    @Override
    public void onError(ApiException apiException) {
        // The loading view is hidden even when the screen is not resumed, but the error is only
        // shown while resumed. Special error codes for a logged-in user become an
        // incorrect-password toast; the rest go to an error dialog.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (isResumed()) {
            if (ScreenUtils.isSpecialKeyCode(apiException.getErrorCode()) && UserSession.isLoggedIn()) {
                ToastManager.get().show(R.string.IncorrectPassword, Toast.LENGTH_LONG);
            } else {
                MessageDialog.showApiException(apiException, getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onItemAction(Object data, int position) {
        // Only pricing-option actions are handled; they open purchase choices anchored to the
        // button row.
        if (data instanceof VodPricingOption) {
            PricingHelper.showPurchaseOptions(this, buttonsContainer, content, (VodPricingOption) data, null);
        }
    }

    /**
     * Caches the categories for later binds and rebuilds every row, skipping categories with no
     * items. Each row's first RecyclerView is collected and given back its saved scroll state by
     * tag. Each snap helper snaps once its carousel has laid out. Padding is applied again at the
     * end because the new rows arrived with default padding.
     */
    @Override
    public void onCategoriesLoaded(List<ApiContentCategory> data) {
        categories = data;
        categoriesContainer.removeAllViews();
        carouselHelpers.clear();
        if (recyclerViews != null) recyclerViews.clear();
        if (data != null && !data.isEmpty()) {
            for (ApiContentCategory category : data) {

                if (category.getResponseData() == null || category.getResponseData().isEmpty()) {
                    continue;
                }
                ItemAdapter<ContentItem> adapter = new ItemAdapter<>(category.getResponseData(), recommendedSource);
                // Carousel width is the root screen width minus twice the recommended container's
                // left padding.
                int width = (int) (ScreenUtils2.getScreenSizes(this, false).first - recommendedContainer.getPaddingLeft() * 2);
                ViewGroup view = StackedViewFactory.createStackedView(this, width,
                        String.valueOf(category.getCategoryId()), categoriesContainer,
                        category.getName(), adapter,
                        recommendedContainer.getPaddingLeft(), true);
                // The snap helper attached to each carousel is collected so it can be reset once
                // the row is laid out, and detached in onDestroy.
                if (view.getTag() instanceof CenterSnapHelper) {
                    carouselHelpers.add((CenterSnapHelper) view.getTag());
                }

                if (recyclerViews == null) recyclerViews = new ArrayList<>();
                for (int j = 0; j < view.getChildCount(); j++) {
                    if (view.getChildAt(j) instanceof RecyclerView) {
                        recyclerViews.add((RecyclerView) view.getChildAt(j));
                        break;
                    }
                }
                // The container becomes visible after the first category with items. If every
                // category is empty, its visibility is left as it was.
                categoriesContainer.setVisibility(View.VISIBLE);
            }
            if (recyclerViews != null) {
                for (RecyclerView recycler : recyclerViews) {
                    // States exist only after a recreation; otherwise the rows keep their fresh
                    // scroll position.
                    if (recyclerStates == null || recyclerStates.isEmpty())
                        continue;

                    RecyclerView.LayoutManager manager = recycler.getLayoutManager();
                    if (manager != null) {
                        if (recycler.getTag() instanceof String) {
                            manager.onRestoreInstanceState(recyclerStates.get(recycler.getTag()));
                        }
                    }
                }
            }
            for (final CenterSnapHelper helper : carouselHelpers) {
                View rv = helper.getRecyclerView();
                if (rv != null) {
                    rv.post(() -> applyCarouselState(helper));
                }
            }
        } else {
            categoriesContainer.setVisibility(View.GONE);
        }
        applyContentPadding();
    }

    @Override
    protected boolean isOpenedFromSharedView() {
        return true;
    }

    @Override
    public void onPricingLoaded(VodContent content, VodPricingOption option, String packageId, PurchaseType purchaseType) {
        // Loaded pricing opens the confirmation step with the current promotion.
        VodConfirm.show(this, null, content, packageId, option, purchaseType, promotion);
    }

    @Override
    public void showOverlay(boolean show) {
        if (overlayView != null) {
            overlayView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void closePopup() {
        // The result is set to canceled after the base close, and the activity finishes with its
        // exit transition.
        super.closePopup();
        setResult(Activity.RESULT_CANCELED);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonShare) {
            ShareUtils.shareVod(this, content);
        } else if (v.getId() == R.id.buttonWatchLater) {
            if (AppConfig.isFeatureEnabled(Feature.MY_CONTENT)) {
                // With MY_CONTENT on, a chooser opens with the current favorite and watched flags.
                // Otherwise the button toggles directly by passing 8 when watched and 4 when not.
                WatchActions.show(getSupportFragmentManager(), content.isFavorite(), content.isWatched());
            } else {
                onWatchAction(content.isWatched() ? 8 : 4);
            }
        } else if (v.getId() == R.id.buttonRate) {
            // The rating dialog starts from the current rating and reports back through
            // submitRating.
            RatingDialog.show(getSupportFragmentManager(),
                    content.getRating(),
                    this::submitRating);
        }
    }

    /**
     * The enter transition is postponed until the poster's Glide callback. bindViews must run
     * before restoreState, which needs detailsTable, and the refresh posted by restoreState runs
     * after setContentView has attached the views. An OPEN extra makes the first onPlay start
     * playback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        binding = VodDetailsBinding.inflate(getLayoutInflater());

        RelativeLayout contentView = binding.getRoot();
        presenter = new VodPresenter(this);
        bindViews(contentView);
        restoreState(savedInstanceState);
        setContentView(contentView);
        initToolbar(true);
        updateStatusBarStyle(true);
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getSerializable(OPEN) != null) {
            openPlayerOnStart = true;
        }
    }

    @Override
    public void onDestroy() {
        // The pending expiry re-bind is removed so it cannot run after destruction.
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        // Detaches every snap helper from its RecyclerView and releases the presenter.
        for (final CenterSnapHelper helper : carouselHelpers) {
            helper.attachToRecyclerView(null);
        }
        // The helper list is cleared here.
        carouselHelpers.clear();
        mainHelper.attachToRecyclerView(null);
        if (presenter != null) {
            presenter.onDestroy();
        }
        // The search source is reset only when the screen is really closing, not when it is
        // recreated.
        if (isFinishing()) {
            SearchTracker.reset();
        }
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onFavoriteEvent(FavoriteEvent event) {
    }

    @Override
    public void onLoading(final boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        // Every child of the button row is toggled, including Space gaps.
        for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
            buttonsContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onNotifyEvent(ContentEvent event) {
        // Only content-category events lead to a refresh.
        if (event != null && CategoryType.CONTENT_CATEGORY.toString().equals(event.getCategoryType())) {
            refreshCategoriesIfReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the pending availability reload; onResume schedules it again.
        if (availabilityHandler != null) {
            availabilityHandler.removeCallbacksAndMessages(null);
            availabilityHandler = null;
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onRatedEvent(final RatingEvent event) {
        // Applies the new rating at once when resumed, otherwise defers a re-bind to onResumeFlow.
        if (event != null) {
            if (isResumed()) {
                onCountLoaded(event.getRating());
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaVodContentDetails));
        // Re-schedules the availability reload dropped in onPause.
        scheduleAvailabilityRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable(SAVED_CONTENT, content);
        bundle.putSerializable(SAVED_DETAILS_STATES, expandedStates);
        bundle.putString(SAVED_SELECTED_EPISODE, selectedSeasonKey);
        bundle.putSerializable(SAVED_CATEGORIES, (Serializable) categories);
        bundle.putBoolean(SAVED_EPISODE_LIST_SCROLLED, scrolledEpisodes);
        // Each collected carousel's scroll state is stored under its tag, which must be a String.
        // No states are written when no carousels were built.
        if (recyclerViews != null && !recyclerViews.isEmpty()) {
            recyclerStates = new HashMap<>();
            for (RecyclerView recycler : recyclerViews) {
                recyclerStates.put((String) recycler.getTag(), recycler.getLayoutManager().onSaveInstanceState());
            }
            bundle.putSerializable(SAVED_RECYCLERS_STATES, recyclerStates);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reload the content when the last load is older than four hours
        long refreshTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(4);
        if (lastRefreshTimeMillis < refreshTime && presenter != null && content != null) {
            presenter.onPageSelected(content.getId());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onScrollChanged(ScrollViewEvent scrollView, int x, int y, int oldX, int oldY) {
        // The toolbar is transparent and flat only at scroll 0.
        updateToolbarBackground(y == 0);
        toolbar.setElevation(y > 0 ? getDimen(R.dimen.elevation_toolbar) : 0F);
        int[] titleLocation = new int[2];
        titleText.getLocationOnScreen(titleLocation);
        int[] toolbarLocation = new int[2];
        toolbar.getLocationOnScreen(toolbarLocation);
        // Once the title's bottom edge passes above the toolbar's bottom edge, the header title is
        // shown in the toolbar. For example, a title bottom at y 150 under a toolbar bottom at 200
        // sets it; scrolling back clears it.
        if (titleLocation[1] + titleText.getHeight() < toolbarLocation[1] + toolbar.getHeight()) {
            if (TextUtils.isEmpty(toolbar.getTitle())) {
                setTitleText(headerTitle, null);
            }
        } else if (!TextUtils.isEmpty(toolbar.getTitle())) {
            toolbar.setTitle(null);
        }
    }

    @Override
    public void onPopupResult(int requestCode, Bundle data) {
        // Any popup result reloads this content through the presenter.
        if (presenter != null && content != null) {
            presenter.onPageSelected(content.getId());
        }
    }

    /**
     * Called with freshly loaded content. It stamps the load time for onStart's check, stores and
     * binds the content, and requests categories only while none are cached. When opened with
     * OPEN, playback starts once, from the POS offset with the first pricing option, and only if
     * options exist. The availability reload is then scheduled for the new data.
     */
    @Override
    public void onPlay(VodContent content) {
        lastRefreshTimeMillis = System.currentTimeMillis();
        this.content = content;
        bindContent(content, false);

        if (presenter != null && categories == null) {
            presenter.onContentClick(content);
        }

        if (openPlayerOnStart) {
            openPlayerOnStart = false;
            Intent intent = getIntent();
            long position = intent.getExtras().getLong(POS, 0);
            List<VodPricingOption> options = this.content.getPricingOptions();
            if (options != null && !options.isEmpty()) {
                App.trackPromotion(AnalyticsEvent.PROMOTION_PLAY, promotion);
                PricingHelper.playPurchased(this, this.content, options.get(0), position);
            }
        }
        scheduleAvailabilityRefresh();
    }


    @Override
    public void onWatchedUpdated() {
        // Copies the content's new play progress onto the matching episode card and redraws the
        // carousel. A progress of exactly 1.0 marks the title as complete, and the resume row is
        // then recomputed.
        updateWatchedButtons();
        if (episodesAdapter.getItems() != null) {
            for (EpisodeBasic episodeBasic : episodesAdapter.getItems()) {
                if (episodeBasic.getContentId() == content.getId()) {
                    episodeBasic.setPlayProgress(this.content.getPlayProgress());
                    break;
                }
            }
            episodesAdapter.refreshItems();
        }
        AnalyticsTracker.logScreen(VodDetails.class.getName());
        if (this.content.getPlayProgress() == 1.0) {
            PlaybackPositions.markComplete(ContentType.VOD, this.content.getId());
        }
        updateResumeButton();
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Player and payment results reload the content only on OK.
        if ((requestCode == REQUEST_CODE_OPEN_PLAYER) || (requestCode == REQUEST_CODE_PAYMENT)) {
            if (resultCode == Activity.RESULT_OK) {
                if (presenter != null && content != null) {
                    presenter.onPageSelected(content.getId());
                }
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM) {
            // An OK confirmation with extras carries updated content that is bound at once;
            // without extras the content is reloaded instead. Other request codes go to the base
            // class.
            if (resultCode == Activity.RESULT_OK) {
                if ((data != null) && (data.getExtras() != null)) {
                    VodContent content = (VodContent) data.getExtras().getSerializable(CONTENT);
                    this.content = content;
                    bindContent(this.content, false);
                } else {
                    if (presenter != null && content != null) {
                        presenter.onPageSelected(content.getId());
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResumeFlow() {
        super.onResumeFlow();
        // Restores the toolbar color for the current scroll position; 0 equals Color.TRANSPARENT.
        toolbar.setBackgroundColor(scrollView.getScrollY() == 0 ? 0
                : ViewUtils.getThemeColor(R.attr.backgroundColor, this));
        // When pricing is known or a refresh is pending, the rental end time, owner profile and
        // shared flag are copied from the session's rented list into the content, and the content
        // is re-bound without rebuilding categories. content must be non-null when only
        // pendingRefresh is set.
        if ((content != null && content.getPricingOptions() != null) || pendingRefresh) {
            if (UserSession.getRentedContents() != null) {
                for (VodContent vodContent : UserSession.getRentedContents()) {
                    if (vodContent.getId() == content.getId()) {
                        content.setAvailableUntil(vodContent.getAvailableUntil());
                        content.setOwnerProfileGuid(vodContent.getOwnerProfileGuid());
                        content.setShared(vodContent.isShared());
                    }
                }
            }
            pendingRefresh = false;
            bindContent(content, true);
        }
    }

    @Override
    public ContentSource getContentSource() {
        // The VodContent itself serves as this screen's content source.
        return content;
    }

}
