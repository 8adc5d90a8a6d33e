/*
 * Shows the screen that appears when playback ends, for either video-on-demand content or a
 * recording. The current item comes from PlayerController, and PlayerEndPresenter loads the
 * recommendations, the categories and the next item. Each loaded callback then rebuilds the shared
 * items list that EndScreenAdapter displays. The fragment lives under TAG in the activity's
 * fragment manager. Its loaded lists are saved to, and restored from, App's bundle bus under the
 * same key. A header shrinks and fades as the list scrolls. While the header is not fully opaque,
 * the toolbar menu shows the actions that the button bar otherwise offers, and category rows are
 * added only as far as their container's measured height allows.
 */
package app.playerend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.BaseFragment;
import app.cards.AdapterFactory;
import app.events.RatingChangedEvent;
import items.ContentItem;
import app.playerend.list.EndScreenAdapter;
import app.playerend.list.HeaderRow;
import app.playerend.list.NextContentRow;
import app.playerend.list.PlaybackCardView;
import app.playerend.mvp.PlayerEndPresenter;
import app.playerend.mvp.PlayerEndPresenterImpl;
import app.playerend.mvp.PlayerEndView;
import app.settings.ChannelRepository;
import app.settings.UserSession;
import app.ui.binding.PlayerEndScreenBinding;
import app.ui.binding.PlayerEndScreenButtonsBinding;
import app.ui.binding.PlayerEndScreenContentBinding;
import app.util.AnimationUtils;
import app.util.DurationFormatter;
import app.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import transform.BlurTransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiContentCategory;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Content;
import tv.perception.android.model.Profile;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.player.PlayerController;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.views.DrawableRatingBar;
import tv.perception.android.vod.content.details.mvp.details.RatingDialog;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;

import vod.portal.VodPortalFragment;

public class PlayerEndFragment extends BaseFragment implements PlayerEndView, View.OnClickListener {

    /**
     * Used both as the fragment-manager tag and as the bundle-bus key for saved lists.
     */
    public static final String TAG = "qg.l";
    /**
     * Keys of the saved-state bundle. LATEST stores pvrAllList and ALL stores pvrRecommendedList,
     * and onViewCreated reads them back under the same pairing.
     */
    private static final String RECOMMENDED = "vod_recommended";
    private static final String CATEGORIES = "vod_categories";
    private static final String LATEST = "pvr_recommended";
    private static final String ALL = "pvr_all";

    private View touchOverlay;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView subtitleText;
    private View headerView;
    private View detailsButton;
    private View deleteButton;
    private View watchLaterButton;
    private ImageView watchLaterIcon;
    private TextView watchLaterLabel;
    private View ratingView;
    private View rateButton;
    private DrawableRatingBar ratingBar;
    private TextView ratingLabel;
    private ImageView ratingIcon;
    private View categoriesContainerView;
    private ViewGroup categoryGroup;
    private RecyclerView recyclerView;
    private ImageView backgroundImage;
    private View scrim;
    /**
     * Set from PlayerController in onViewCreated, so it is still null during onCreateView.
     */
    private Content currentContent;
    private Content nextContent;
    private EndScreenAdapter adapter;
    /**
     * A single list instance shared with the adapter. The build methods clear and refill it in
     * place and then notify the adapter.
     */
    private List<ContentItem> items;
    /**
     * After onPvrListLoaded this and pvrAllList point to the same list object.
     */
    private List<PvrRecording> pvrRecommendedList;
    private List<PvrRecording> pvrAllList;
    private List<ApiContentCategory> vodRecommendedList;
    private Collection<PlayerEndView.Category> vodCategories;
    private PlayerEndPresenter presenter;
    /**
     * Holds the list's layout-manager state across the detach and reattach in
     * onConfigurationChanged. It is null when no restore is pending.
     */
    private Parcelable layoutState;
    /**
     * Set by EndScreenListener.lockPlayback and read back through isPlaybackLocked. Nothing in
     * this class clears it.
     */
    private boolean playbackLocked;
    /**
     * Full header height, captured once in setupScrollListener and used as the upper bound when
     * shrinking.
     */
    private int headerHeight;
    /**
     * headerHeight plus the current scroll offset, left unclamped, so it can go below zero.
     */
    private int currentHeaderHeight;
    /**
     * True while a header fade runs. It suppresses new fades in updateHeaderHeight.
     */
    private boolean animating;

    /**
     * Created in the field initializer, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler handler = new Handler();
    private PlayerEndScreenBinding binding;

    private static Fragment newInstance() {
        return new PlayerEndFragment();
    }

    /**
     * Returns null when manager.isStateSaved() is true or no fragment with TAG is attached.
     */
    public static PlayerEndFragment findInstance(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (!manager.isStateSaved()) {
            return (PlayerEndFragment) manager.findFragmentByTag(TAG);
        }
        return null;
    }

    /**
     * Replaces whatever is in the layout container with a new end screen, fading in and out.
     * Returns false and does nothing when manager.isStateSaved() is true.
     */
    public static boolean show(FragmentActivity activity, int layout) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (!manager.isStateSaved()) {
            // commitNow runs the replace synchronously, so findInstance can find the new fragment
            // as soon as this returns true.
            manager.beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(layout, newInstance(), TAG)
                    .commitNow();
            return true;
        }
        return false;
    }

    public static boolean hide(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (!manager.isStateSaved()) {
            // Returns false when no end screen is attached, even if the state is not saved.
            Fragment fragment = manager.findFragmentByTag(TAG);
            if (fragment != null) {
                manager.beginTransaction()
                        .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                        .remove(fragment)
                        .commitNow();
                return true;
            }
        }
        return false;
    }

    /**
     * Package-level static accessors that let the listener classes in this package read and change
     * private state.
     */
    static boolean isPlaybackLocked(PlayerEndFragment fragment) {
        return fragment.playbackLocked;
    }

    static void setPlaybackLocked(PlayerEndFragment fragment, boolean locked) {
        fragment.playbackLocked = locked;
    }

    static EndScreenAdapter getAdapter(PlayerEndFragment fragment) {
        return fragment.adapter;
    }

    static void setAnimating(PlayerEndFragment fragment, boolean animating) {
        fragment.animating = animating;
    }

    static void updateMenuStatic(PlayerEndFragment fragment) {
        fragment.updateMenu();
    }

    static ViewGroup getCategoryGroup(PlayerEndFragment fragment) {
        return fragment.categoryGroup;
    }

    static void populateCategoriesStatic(PlayerEndFragment fragment, ViewGroup group, Collection categories) {
        fragment.populateCategories(group, categories);
    }

    @Override
    public List<PvrRecording> getPvrRecommendedList() {
        return pvrRecommendedList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter exists from attach to detach. Its callbacks use view fields, so they
        // assume a created view.
        presenter = new PlayerEndPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is released in onDestroyView. The view fields taken from it here are not
        // cleared.
        FrameLayout root = (binding = PlayerEndScreenBinding.inflate(inflater, container, false)).getRoot();
        touchOverlay = binding.touchOverlay;
        PlayerEndScreenContentBinding content = binding.content;
        Toolbar menuToolbar = toolbar = content.toolbarLayout.toolbar;
        titleText = content.titleText;
        subtitleText = content.subtitleText;
        headerView = content.header;
        PlayerEndScreenButtonsBinding buttons = content.buttons;
        // The button bar can be absent from the inflated layout. Every later use of these fields
        // checks for null.
        if (buttons != null) {
            detailsButton = buttons.detailsButton;
            deleteButton = buttons.deleteButton;
            watchLaterButton = buttons.watchLaterButton;
            watchLaterIcon = buttons.watchLaterIcon;
            watchLaterLabel = buttons.watchLaterLabel;
            ratingView = buttons.ratingView;
            rateButton = buttons.rateButton;
            ratingBar = buttons.ratingBar;
            ratingLabel = buttons.ratingLabel;
            ratingIcon = buttons.ratingIcon;
        }
        categoriesContainerView = content.categoriesContainer;
        categoryGroup = content.categoryGroup;
        recyclerView = content.recyclerView;
        backgroundImage = content.backgroundImage;
        scrim = content.scrim;
        // The menu must be inflated before updateMenu, which looks up each item by id.
        menuToolbar.inflateMenu(R.menu.options_player_end_screen);
        toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemClick);
        // currentContent is still null here, so the delete, rate and watch-later items stay hidden
        // until a later updateMenu call.
        updateMenu();
        return root;
    }

    @Override
    public void setupContent(int id, Bundle bundle) {

    }

    /**
     * Does nothing when no end screen is attached or the fragment state is already saved, because
     * findInstance then returns null.
     */
    public static void setCompleted(FragmentActivity activity, boolean visible) {
        PlayerEndFragment fragment = findInstance(activity);
        if (fragment != null) {
            fragment.animateButtons(visible);
        }
    }

    /**
     * Fades over 300 ms. When visible, the background goes to alpha 1 and the scrim to 0.54. When
     * hidden, the background goes to 0 and the scrim to 0.8.
     */
    private void animateButtons(boolean visible) {
        final float toAlpha = visible ? 1f : 0f;
        AnimationUtils.fadeAlpha(backgroundImage, backgroundImage.getAlpha(), toAlpha, 300L);
        AnimationUtils.fadeAlpha(scrim, scrim.getAlpha(), toAlpha == 1f ? 0.54f : 0.8f, 300L);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupView() {
        // items survives view recreation because the adapter keeps a reference to this same list.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Categories stay hidden until populateCategories actually adds a row.
        setViewVisibility(categoriesContainerView, View.INVISIBLE);
        setClickListener(detailsButton, this);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        if (headerView instanceof ViewGroup) {
            // An unmeasured header would give setupScrollListener a height of 0. The listener
            // waits one pre-draw, removes itself and then sets up scrolling.
            if (headerView.getHeight() == 0) {
                final ViewTreeObserver viewTreeObserver = headerView.getViewTreeObserver();
                viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.removeOnPreDrawListener(this);
                            setupScrollListener();
                        }
                        return true;
                    }
                });
            } else {
                setupScrollListener();
            }
        }
        // Video-on-demand layout: the delete action is hidden and the rating and watch-later
        // actions are shown and wired.
        if (currentContent instanceof VodContent) {
            VodContent vodContent = (VodContent) currentContent;
            titleText.setVisibility(vodContent.getName().isEmpty() ? View.GONE : View.VISIBLE);
            titleText.setText(vodContent.getName());
            subtitleText.setText(vodContent.getDescription());
            setViewVisibility(deleteButton, View.GONE);
            setViewVisibility(ratingView, View.VISIBLE);
            setViewVisibility(rateButton, View.VISIBLE);
            setViewVisibility(watchLaterButton, View.VISIBLE);
            setClickListener(rateButton, this);
            setClickListener(watchLaterButton, this);
            // Also refreshes the menu, so the menu icon copies the watch-later drawable chosen
            // here.
            updateWatchLaterState(vodContent);
            // One layout variant uses an interactive rating bar and the other a static icon and
            // label showing whether the content is rated.
            if (ratingBar != null) {
                ratingBar.setRating(vodContent.getRating());
                ratingBar.setOnTouchListener(this::onRatingTouch);
                ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);
            } else if (ratingIcon != null && ratingLabel != null) {
                ratingIcon.setImageResource(vodContent.getRating() > 0 ? R.drawable.ic_button_rated : R.drawable.ic_button_rate);
                ratingLabel.setText(vodContent.getRating() > 0 ? R.string.Rated : R.string.Rate);
            }
            // Categories are requested only when none were restored, so a recreated view reuses
            // the earlier result.
            if (vodCategories == null) {
                presenter.loadCategories((VodContent) currentContent);
            }
            // Builds from whatever is loaded so far, which may be null. onVodRecommendationsLoaded
            // and onNextContentLoaded rebuild the list later.
            buildVodItems(vodRecommendedList);
            showCategories(vodCategories);
        } else if (currentContent instanceof PvrRecording) {
            PvrRecording recording = (PvrRecording) currentContent;
            titleText.setText(recording.getName());
            subtitleText.setText(recording.getSubtitle(requireContext(), true));
            setViewVisibility(deleteButton, View.VISIBLE);
            setViewVisibility(ratingView, View.GONE);
            setViewVisibility(rateButton, View.GONE);
            setViewVisibility(watchLaterButton, View.GONE);
            setClickListener(deleteButton, this);
            buildPvrItems(pvrAllList);
        }

        // The delegates passed to the adapter. Generic playback-end cards open through
        // onPlaybackItemClicked, and the next-content row goes through EndScreenListener.
        AdapterDelegatesManager<List<ContentItem>> manager = AdapterFactory.buildAdapterManager(
                AdapterFactory.AdapterKind.PLAYBACK_END, this::onPlaybackItemClicked)
                .addDelegate(new HeaderRow()).addDelegate(new NextContentRow(new EndScreenListener(this)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // An adapter kept from an earlier view is reused, so its items list and state carry over.
        if (adapter == null) {
            adapter = new EndScreenAdapter(items, manager);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        PlayerController controller = PlayerController.getInstance();
        // The background shows when the controller is playing or its playback state equals 4.
        animateButtons(controller.isPlaying() || controller.getPlaybackState() == 4);
        // The content's average colour, blended 20% toward black, shows until the blurred image
        // loads over it.
        backgroundImage.setBackgroundColor(ColorUtils.blendARGB(currentContent.getImageAverageColor(), Color.BLACK, 0.2f));
        Glide.with(getContext()).load(currentContent.getImageUrl()).transform(new CenterCrop(getContext()), new BlurTransformation(requireContext(), 200)).into(backgroundImage);
        // The overlay only stops card animations. Returning false lets the touch go on to the
        // views below.
        touchOverlay.setOnTouchListener(this::onOverlayTouch);
    }

    /**
     * Stops animations on the first PlaybackCardView among the visible children, then stops
     * searching.
     */
    private void stopItemAnimations() {
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof PlaybackCardView) {
                    ((PlaybackCardView) view).stopAnimations();
                    break;
                }
            }
        }
    }

    private boolean onOverlayTouch(View view, MotionEvent motionEvent) {
        stopItemAnimations();
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Present only if onSaveInstanceState ran earlier. The casts assume the ArrayList copies
        // written there.
        Bundle savedState = App.getBundleBus().get(TAG);
        currentContent = PlayerController.getInstance().getContent();
        if (savedState != null) {
            vodRecommendedList = (List<ApiContentCategory>) savedState.getSerializable(RECOMMENDED);
            vodCategories = (Collection<PlayerEndView.Category>) savedState.getSerializable(CATEGORIES);
            pvrAllList = (List<PvrRecording>) savedState.getSerializable(LATEST);
            pvrRecommendedList = (List<PvrRecording>) savedState.getSerializable(ALL);
            // With restored lists the recommendation request is skipped and only the next item is
            // reloaded.
            setupView();
            presenter.loadNextContent();
        } else {
            setupView();
            // Fresh start: each recommendations-loaded callback below then asks the presenter for
            // the next item.
            presenter.loadRecommendations(currentContent);
        }
    }

    private void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopItemAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every card, for example after returning from a details screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        stopItemAnimations();
        // The fragment is detached and reattached so its view is inflated again for the new
        // configuration. The first commit must complete before the second starts, which commitNow
        // ensures.
        if (isResumed()) {
            backgroundImage.dispatchConfigurationChanged(newConfig);
            // An existing pending state is not overwritten, so a second change before restore
            // keeps the original scroll position.
            if (layoutState == null && recyclerView.getLayoutManager() != null) {
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            }
            getParentFragmentManager().beginTransaction()
                    .setReorderingAllowed(false)
                    .detach(PlayerEndFragment.this)
                    .commitNow();
            getParentFragmentManager().beginTransaction()
                    .attach(PlayerEndFragment.this)
                    .runOnCommit(PlayerEndFragment.this::restoreLayoutState)
                    .commitNow();
        }
        updateMenu();
    }

    /**
     * Runs after the reattach commit, once the new view has a layout manager. Clearing layoutState
     * lets the next configuration change capture fresh state.
     */
    private void restoreLayoutState() {
        if (recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        }
        layoutState = null;
    }

    @Override
    public void updateWatchLaterState(VodContent vodContent) {
        // Both views are absent in the layout without a button bar. The menu is still refreshed.
        if (watchLaterLabel != null && watchLaterIcon != null) {
            if (vodContent.isFavorite()) {
                watchLaterLabel.setText(R.string.RemoveFromWatchLaterShort);
                watchLaterIcon.setImageResource(R.drawable.ic_button_watch_later_active);
            } else {
                watchLaterLabel.setText(R.string.AddToWatchLaterShort);
                watchLaterIcon.setImageResource(R.drawable.ic_button_watch_later);
            }
        }
        updateMenu();
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return getParentFragmentManager();
    }

    @Override
    public void onVodRecommendationsLoaded(List<ApiContentCategory> categories) {
        vodRecommendedList = categories;
        presenter.loadNextContent();
    }

    @Override
    public void onVodCategoriesLoaded(Collection<PlayerEndView.Category> categories) {
        vodCategories = categories;
        // An empty result keeps the container hidden. Skipping showCategories avoids clearing and
        // re-measuring the group.
        if (categories.isEmpty()) {
            setViewVisibility(categoriesContainerView, View.INVISIBLE);
        } else {
            showCategories(categories);
        }
    }

    @Override
    public void onNextContentLoaded(Content nextContent) {
        this.nextContent = nextContent;
        if (currentContent instanceof PvrRecording) {
            buildPvrItems(pvrAllList);
        } else if (currentContent instanceof VodContent) {
            buildVodItems(vodRecommendedList);
        }
    }

    @Override
    public void onPvrListLoaded(List<PvrRecording> recordingList) {
        this.pvrRecommendedList = recordingList;
        // Finds the first recording whose id matches the content being ended, so the end screen
        // does not offer the same recording again.
        int index = -1;
        if (recordingList != null) {
            for (int i = 0; i < recordingList.size(); i++) {
                if (recordingList.get(i).getId() == currentContent.getId()) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            // Removes it from the given list in place, which also changes pvrRecommendedList
            // because both fields share that list.
            recordingList.remove(index);
        }
        this.pvrAllList = recordingList;
        presenter.loadNextContent();
    }

    @Override
    public void onDetach() {
        // Animations stop and the presenter is destroyed before detach completes, and the
        // presenter is nulled so later calls on it cannot reach a destroyed presenter.
        stopItemAnimations();
        presenter.onDestroy();
        presenter = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Each list is copied into an ArrayList so it can be stored as Serializable. Null lists
        // are left out and restore as null.
        Bundle savedState = new Bundle();
        if (vodRecommendedList != null) {
            savedState.putSerializable(RECOMMENDED, new ArrayList<>(vodRecommendedList));
        }
        if (vodCategories != null) {
            savedState.putSerializable(CATEGORIES, new ArrayList<>(vodCategories));
        }
        if (pvrAllList != null) {
            savedState.putSerializable(LATEST, new ArrayList<>(pvrAllList));
        }
        if (pvrRecommendedList != null) {
            savedState.putSerializable(ALL, new ArrayList<>(pvrRecommendedList));
        }
        // The bundle goes to App's bundle bus under TAG rather than into the framework bundle, and
        // onViewCreated reads it back from there.
        App.getBundleBus().put(TAG, savedState);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Views are matched by id. Each check guards against a null view in the layout without a
        // button bar.
        if (deleteButton != null && id == deleteButton.getId()) {
            deleteRecording();
        } else if (rateButton != null && id == rateButton.getId()) {
            rateContent();
        } else if (detailsButton != null && id == detailsButton.getId()) {
            openDetails(view);
        } else if (watchLaterButton != null && id == watchLaterButton.getId()) {
            toggleWatchLater();
        }
    }

    private void openDetails(View view) {
        if (currentContent instanceof VodContent) {
            VodDetails.open(getActivity(), view, null, (VodContent) currentContent, null, 0);
        } else if (currentContent instanceof PvrRecording) {
            RecordingDetailsActivity.startWithView(getActivity(), (PvrRecording) currentContent, null, view);
        }
    }

    private void rateContent() {
        if (currentContent instanceof VodContent) {
            RatingDialog.show(requireActivity().getSupportFragmentManager(), ((VodContent) currentContent).getRating(), this::setRating);
        }
    }

    private void toggleWatchLater() {
        if (currentContent instanceof VodContent) {
            presenter.toggleWatchLater((VodContent) currentContent);
        }
    }

    private void deleteRecording() {
        if (currentContent instanceof PvrRecording) {
            presenter.deleteRecording((PvrRecording) currentContent);
        }
    }

    private void openCategory(PlayerEndView.Category category) {
        // Opens the portal at the chosen category and then finishes the hosting activity, which
        // ends the player.
        VodPortalFragment.Companion.open(getActivity(), category.getCategoryId(), category.getCategoryType(), null);
        requireActivity().finish();
    }

    /**
     * The result is header rows each followed by their items. For example, a next episode plus two
     * categories with 3 and 0 items gives "next" header, next row, header, 3 items, and the empty
     * category is skipped.
     */
    private void buildVodItems(List<ApiContentCategory> categories) {
        items.clear();
        // Only a video-on-demand next item gets the next-episode section.
        if (nextContent instanceof VodContent) {
            items.add(new HeaderRow.Item(getString(R.string.NextEpisode)));
            items.add(new NextContentRow.Item(nextContent));
        }
        if (categories != null && !categories.isEmpty()) {
            for (ApiContentCategory category : categories) {
                if (category.getResponseData() != null && !category.getResponseData().isEmpty()) {
                    items.add(new HeaderRow.Item(category.getName()));
                    items.addAll(category.getResponseData());
                }
            }
        }
        notifyAdapter();
    }

    /**
     * Order: next-in-album section, then a live-channel section for the recording's channel if it
     * is playable, then the remaining recordings under one header.
     */
    private void buildPvrItems(List<PvrRecording> recordings) {
        items.clear();
        if (currentContent instanceof PvrRecording) {
            if (nextContent instanceof PvrRecording) {
                items.add(new HeaderRow.Item(getString(R.string.NextInAlbum)));
                items.add(new NextContentRow.Item(nextContent));
            }
            Channel channel = ChannelRepository.getChannel(((PvrRecording) currentContent).getChannelId());
            if (channel != null && channel.isPlayable()) {
                items.add(new HeaderRow.Item(getString(R.string.WatchTv)));
                items.add(channel);
            }
            if (recordings != null && !recordings.isEmpty()) {
                StringBuilder title = new StringBuilder(getString(R.string.AllRecordingsAlbum));
                // For recordings owned by another profile, the header is prefixed with that
                // profile's name and ": ", if the profile is found.
                if (!currentContent.isFromCurrentProfile()) {
                    Profile profile = UserSession.getProfile(currentContent.getOwnerProfileGuid());
                    if (profile != null) {
                        title.insert(0, profile.getName() + ": ");
                    }
                }
                items.add(new HeaderRow.Item(title.toString()));
                items.addAll(recordings);
            }
        }
        notifyAdapter();
    }

    private void onPlaybackItemClicked(int pos, Object item, View itemView) {
        AdapterFactory.openItem(requireActivity(), item, itemView);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An unmeasured group has height 0, and no row would fit. Filling waits for a post followed by
     * a pre-draw pass.
     */
    private void showCategories(Collection<PlayerEndView.Category> categories) {
        if (categoryGroup != null && categories != null) {
            if (categoryGroup.getHeight() == 0) {
                categoryGroup.post(() -> addCategoriesAfterLayout(categories));
            } else {
                populateCategories(categoryGroup, categories);
            }
        }
    }

    /**
     * Posted from showCategories. CategoryPreDrawListener then fills the group on the next
     * pre-draw, when its height is known.
     */
    private void addCategoriesAfterLayout(Collection categories) {
        if (categoryGroup != null) {
            ViewTreeObserver viewTreeObserver = categoryGroup.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new CategoryPreDrawListener(this, viewTreeObserver, categories));
        }
    }

    // Adds only as many category rows as fit into the container's height.
    private void populateCategories(ViewGroup container, Collection<PlayerEndView.Category> categories) {
        // Clearing first lets repeated calls rebuild the group instead of adding rows after old
        // ones.
        container.removeAllViews();
        for (PlayerEndView.Category category : categories) {
            int cellHeight = getResources().getDimensionPixelSize(R.dimen.cell_height);
            // Free height must hold one more cell. With height 250 and cell 100: 250 ≥ 100 adds a
            // row, 150 ≥ 100 adds a second, and 50 < 100 stops. The loop still visits the
            // remaining categories but adds nothing.
            if (container.getHeight() - (container.getChildCount() * cellHeight) >= cellHeight) {
                // The container becomes visible only when at least one row fits.
                setViewVisibility(categoriesContainerView, View.VISIBLE);
                ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                        R.layout.player_end_screen_category_item, container, false);
                TextView textView = view.findViewById(R.id.text_info_category);
                ImageView imageView = view.findViewById(R.id.image_info_category);
                textView.setText(category.getName());
                Glide.with(getContext())
                        .load(category.getImageUrl()).asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                // The loaded bitmap is tinted white before display. The row is
                                // already added, so the image appears when loading finishes.
                                imageView.setImageBitmap(ViewUtils.tintBitmap(resource, Color.WHITE));
                            }
                        });
                // The tag carries the category to onCategoryClicked.
                view.setTag(category);
                view.setOnClickListener(this::onCategoryClicked);
                container.addView(view);
            }
        }
    }

    private void onCategoryClicked(View view) {
        if (view.getTag() instanceof PlayerEndView.Category) {
            openCategory((PlayerEndView.Category) view.getTag());
        }
    }

    private boolean onToolbarMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.option_end_details) {
            openDetails(item.getActionView());
            return true;
        }
        if (id == R.id.option_end_delete) {
            deleteRecording();
            return true;
        }
        if (id == R.id.option_end_rate) {
            rateContent();
            return true;
        }
        if (id == R.id.option_end_watch_later) {
            toggleWatchLater();
            return true;
        }
        return false;
    }

    private void onNavigationClicked(View view) {
        // Closing the end screen is handled as a back press in the activity.
        requireActivity().onBackPressed();
    }

    private void updateMenu() {
        Menu menu = toolbar.getMenu();
        // Toolbar actions show only while the header is not fully opaque. The header fade
        // therefore switches actions between the header and the toolbar.
        final boolean flag = headerView != null && headerView.getAlpha() < 1;
        menu.findItem(R.id.option_end_details).setVisible(flag);
        menu.findItem(R.id.option_end_delete).setVisible(flag && currentContent instanceof PvrRecording);
        menu.findItem(R.id.option_end_rate).setVisible(flag && currentContent instanceof VodContent);
        if (currentContent instanceof VodContent) {
            menu.findItem(R.id.option_end_rate).setIcon(((VodContent) currentContent).getRating() > 0 ?
                    R.drawable.ic_button_rated : R.drawable.ic_button_rate);
        }
        menu.findItem(R.id.option_end_watch_later).setVisible(
                flag && currentContent instanceof VodContent);
        if (watchLaterIcon != null) {
            // Copies the watch-later icon's current drawable, so updateWatchLaterState must set
            // the icon before it calls this method.
            menu.findItem(R.id.option_end_watch_later).setIcon(watchLaterIcon.getDrawable());
        }
    }

    private boolean onRatingTouch(View view, MotionEvent motionEvent) {
        // While the finger drags over the bar, the label shows the formatted rating live.
        // Returning false leaves touch handling to the bar.
        if (ratingLabel != null && view.isPressed() && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            ratingLabel.setText(DurationFormatter.formatRating(ratingBar.getRating()));
        }
        return false;
    }

    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        setRating(rating);
    }

    /**
     * The rating is cast to int before storing and posting, so 3.5 becomes 3. currentContent must
     * be video-on-demand here.
     */
    private void setRating(float rating) {
        ((VodContent) currentContent).setRating((int) rating);
        EventBus.getDefault().post(new RatingChangedEvent((int) rating));
        // Only ratings of at least 1 go to the presenter. A value of 0 is stored and posted, but
        // only resets the bar to 1.
        if (rating >= 1) {
            presenter.setRating(currentContent.getId(), rating);
        } else if (ratingBar != null) {
            ratingBar.setRating(1);
        }
        if (ratingIcon != null && ratingLabel != null) {
            ratingIcon.setImageResource(rating > 0 ? R.drawable.ic_button_rated : R.drawable.ic_button_rate);
            ratingLabel.setText(rating > 0 ? R.string.Rated : R.string.Rate);
        }
        updateMenu();
    }

    private void setupScrollListener() {
        if (headerView != null) {
            // Takes the measured height as both the full and the current height, then applies the
            // initial scroll state before any scroll event.
            currentHeaderHeight = headerHeight = headerView.getHeight();
            updateHeaderHeight(headerView, recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    updateHeaderHeight(headerView, recyclerView);
                }
            });
        }
    }

    // Shrinks the header while the list scrolls and fades it in only when the list is at the top.
    private void updateHeaderHeight(final View headerView, final RecyclerView recyclerView) {
        // The scroll offset is the first visible child's top minus the top padding, so 0 means the
        // list is at its start or empty.
        View child = recyclerView.getChildAt(0);
        int scroll = child != null ? child.getTop() - recyclerView.getPaddingTop() : 0;
        final float fromAlpha = headerView.getAlpha();
        final float toAlpha = scroll == 0 ? 1f : 0f;

        // Drops any fade still queued from earlier scroll events, so only the latest target alpha
        // can run.
        handler.removeCallbacksAndMessages(null);
        // No fade starts while one is running or when the header already has the target alpha.
        if (!animating && fromAlpha != toAlpha) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animateHeaderAlpha(headerView, fromAlpha, toAlpha);
                }
            });
        }
        // Clamped to [0, headerHeight]. With headerHeight 200: scroll -50 gives 150, and scroll
        // -300 gives 0.
        final int height = Math.min(Math.max(headerHeight + scroll, 0), headerHeight);
        currentHeaderHeight = headerHeight + scroll;
        headerView.setLayoutParams(new LinearLayout.LayoutParams(headerView.getWidth(), height));
        // New layout params alone do not trigger a pass, so the parent is asked to lay out again.
        headerView.getParent().requestLayout();
    }

    private void animateHeaderAlpha(View headerView, float fromAlpha, float toAlpha) {
        // Fades over 100 ms. The listener sets the animating flag and refreshes the menu at the
        // end.
        AnimationUtils.fadeAlphaWithListener(headerView, fromAlpha, toAlpha, 100L, new FadeAnimationListener(this));
    }
}
