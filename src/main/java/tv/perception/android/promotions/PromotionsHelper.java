/*
 * Builds the action buttons and status messages shown for a promotion inside a PopupActivity, and
 * carries out the navigation, playback, recording and purchase actions those buttons trigger.
 * populateButtons switches on the promotion type. Simple types fill a list and pass it straight to
 * PromotionsView.showButtons. Package lookups, EPG loads and VOD loads set awaitingResult, append
 * to the same list in their callbacks and deliver it from there. The helper observes the host's
 * lifecycle: on destroy it releases the VOD presenter and drops host and view, which several
 * asynchronous paths check before use. Deleting a scheduled recording rebuilds the buttons through
 * RepopulateCallback.
 */
package tv.perception.android.promotions;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import app.PopupActivity;

import analytics.AnalyticsEvent;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;

import dialogs.DialogTypes;
import dialogs.MessageDialog;
import dialogs.PickerDialog;

import vod.portal.VodPortalFragment;

import presenters.VodCallback;
import app.vod.VodPresenter;

import pricing.PricingHelper;

import app.selectprofile.ProfileSelector;

import purchase.PurchaseType;

import io.reactivex.observers.DisposableObserver;
import reactive.RequestBuilder;

import recordings.RecordingManager;

import app.requests.HttpRequestBuilder;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.SubscribeButton;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodCategoryPathItem;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.player.PlayerController;
import tv.perception.android.pvr.schedule.ScheduleEditFragment;
import tv.perception.android.vod.content.details.mvp.confirm.VodConfirm;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;

import types.PromotionType;
import types.Feature;

import app.util.DateTimeFormatUtil;
import app.util.Logger;
import app.util.RxUtils;
import app.util.ScreenUtils;
import app.util.ScreenUtils2;
import app.util.ToastManager;

import app.vod.VodView;

public class PromotionsHelper implements LifecycleObserver {

    /**
     * Set to null in cleanUp; buildEpgButtons and createPackageButtons return early when it is
     * null, because their callbacks can arrive after destruction.
     */
    private PopupActivity host;
    /**
     * Receives the finished button list and any status text; set to null in cleanUp, so the
     * package request callbacks check it before calling it.
     */
    private PromotionsView view;
    // Set when the buttons are delivered asynchronously instead of at the end of populateButtons
    private boolean awaitingResult = false;
    /**
     * Created each time a VOD_CONTENT promotion is populated, and destroyed and cleared in
     * cleanUp; onPurchaseSuccess forwards purchases to it.
     */
    private VodPresenter loader;
    /**
     * Holds the content last delivered to onPlay and stays null until the VOD load succeeds;
     * getVodContent returns it.
     */
    private VodContent vodContent;
    /**
     * Kept so callers outside this class can reach the same callback through getVodCallback.
     */
    private VodCallback vodCallback;

    /**
     * Receiver for the helper's output: showMessage can be called before showButtons, and
     * showButtons gets the whole list in display order.
     */
    public interface PromotionsView {

        void showButtons(List<Button> buttons);

        void showMessage(String message);
    }

    /**
     * Registering as a lifecycle observer is what makes cleanUp run on ON_DESTROY; without it the
     * presenter and the host references would outlive the activity.
     */
    public PromotionsHelper(final PopupActivity host, PromotionsView view) {
        this.host = host;
        this.view = view;

        host.getLifecycle().addObserver(this);
    }

    private void openEpgForPromotion(Promotion promotion, View view) {
        EpgViewer.startPromotion(host, promotion, view);
    }

    private void playRadio(Promotion promotion, View view) {
        App.trackPromotion(AnalyticsEvent.PROMOTION_PLAY, promotion);

        PlayerController.getInstance().stopPlayback();
        PlayerController.getInstance().playChannel(host, promotion.getChannelId(), false, false, PlayerController.PlayerMode.FULLSCREEN);
    }

    private void openEpgEntry(Epg epg, Promotion promotion, View view) {
        EpgViewer.startEpgWithPromotion(host, epg, promotion, view);
    }

    /**
     * Deletes only when the EPG entry is actually scheduled; on completion RepopulateCallback
     * calls populateButtons again so the delete button can turn back into a schedule button.
     * Logged-out users get the profile selector instead, with the same action code and Epg bundle
     * that scheduleRecording uses.
     */
    private void deleteRecording(Epg epg, Promotion promotion, ViewGroup group, View view) {
        if (AccountUtils.isLoggedIn()) {
            if (RecordingManager.isScheduled(epg)) {
                RecordingManager.deleteSchedule(epg, new RepopulateCallback(this, promotion, group));
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 401);
            bundle.putSerializable("Epg", epg);

            ProfileSelector.show(host.getSupportFragmentManager(), bundle);
        }
    }

    /**
     * The analytics event is tracked before the login check, so it is counted even when the user
     * is sent to the profile selector instead of the schedule editor.
     */
    private void scheduleRecording(Promotion promotion, Epg epg, View view) {
        App.trackPromotion(AnalyticsEvent.PROMOTION_RECORD, promotion);

        if (AccountUtils.isLoggedIn()) {
            ScheduleEditFragment.openFromEpg(host, epg, view);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 401);
            bundle.putSerializable("Epg", epg);

            ProfileSelector.show(host.getSupportFragmentManager(), bundle);
        }
    }

    /**
     * Runs as the CacheManager callback for EPG_ENTRY promotions and uses only the first EPG
     * entry. Buttons are appended in a fixed order: go to show, recording, catch-up or start-over,
     * then watch live. After that, package buttons are loaded for a logged-in user on an
     * unsubscribed channel; otherwise the list is shown at once.
     */
    private void buildEpgButtons(Promotion promotion, ViewGroup group, List<Button> buttons, List<Epg> epgList) {
        if (host == null) return;

        Channel channel = ChannelRepository.getChannel(promotion.getChannelId());

        if (epgList != null && epgList.size() > 0) {
            final Epg epg = epgList.get(0);

            if (epg.hasName()) {
                MaterialButton view = createStringButton(group, R.string.GoToShow, R.drawable.ic_button_show_in_epg);
                view.setOnClickListener(v -> openEpgEntry(epg, promotion, v));

                buttons.add(view);
            }

            String errorMessage = null;
            if (AccountUtils.isLoggedIn()) {
                // Recording and playback buttons need a subscribed channel or one visible by
                // default; the error message below is worked out either way.
                if (channel.isSubscribed() || channel.isVisibleByDefault()) {
                    // Recording needs the PVR feature, PVR on the channel and an entry that can be
                    // recorded; the scheduled state picks delete or schedule.
                    if (epg.canBeRecorded(AppConfig.isFeatureEnabled(Feature.PVR) && channel.isPvrEnabled())) {
                        if (RecordingManager.isScheduled(epg)) {
                            MaterialButton view = createButton(group, host.getString(R.string.DeleteScheduleButton), R.drawable.ic_button_pvr_active_light);
                            view.setOnClickListener(v -> deleteRecording(epg, promotion, group, v));

                            buttons.add(view);
                        } else {
                            MaterialButton view = createButton(group, host.getString(R.string.ScheduleRecording), R.drawable.ic_button_pvr_light);
                            view.setOnClickListener(v -> scheduleRecording(promotion, epg, v));

                            buttons.add(view);
                        }
                    }

                    // Offered when the show has started and its start falls inside the channel's
                    // timeshift window. Example: with a timespan of 7,200,000 ms (2 h) at 20:00, a
                    // show starting at 18:30 qualifies and one starting at 17:30 does not. A show
                    // that has already ended is labelled CatchUp, otherwise StartOver; playback
                    // starts at the show's start time.
                    if (channel.isPlayable() && !epg.isShowInFuture() && epg.getStart() > System.currentTimeMillis() - channel.getPltvTimespan()) {
                        MaterialButton btn = createWatchLiveButton(group, promotion, epg.getStart());
                        btn.setText(epg.getEnd() < System.currentTimeMillis() ? R.string.CatchUp : R.string.StartOver);
                        btn.setIconResource(R.drawable.ic_button_timeshift_light);

                        buttons.add(btn);
                    }

                    // A show airing now also gets a plain live button; an onDate of 0 plays the
                    // live stream, not the start of the show.
                    if (epg.isCurrent() && channel.isPlayable()) {
                        buttons.add(createWatchLiveButton(group, promotion, 0));
                    }
                }

                // For past or current shows that cannot be watched, the message tells whether the
                // show fell outside the timeshift window or whether the channel has no timeshift
                // at all. In the second case the channel's own error text is preferred, with a
                // generic string as the fallback.
                if (!epg.isShowInFuture() && !epg.canBeWatched(channel.isPlayable())) {
                    if (channel.isPlayable() && channel.getPltvTimespan() > 0 && !epg.canBeCatchedUp(channel.isPlayable(), channel.getPltvTimespan()) && !epg.canBeWatched(channel.isPlayable())) {
                        errorMessage = host.getString(R.string.ShowUnavailableInTimeshift);
                    } else if (channel.isPlayable() && channel.getPltvTimespan() == 0) {
                        errorMessage = channel.getErrorMessage();
                        if (errorMessage == null) {
                            errorMessage = host.getString(R.string.PltvChannelNotEnabled);
                        }
                    }
                }

                // Overrides any message chosen above, since a channel that cannot play on the
                // device makes timeshift details irrelevant.
                if (!channel.isPlayable()) {
                    errorMessage = host.getString(R.string.UnavailableOnDeviceLiveTv);
                }

                if (!TextUtils.isEmpty(errorMessage)) {
                    view.showMessage(errorMessage);
                }
            }
        } else {
            // An empty or missing EPG list produces the timeshift message, but buttons are still
            // delivered below.
            view.showMessage(host.getString(R.string.ShowUnavailableInTimeshift));
        }

        // loadPackageButtons takes over delivery of the list; otherwise it is shown here, because
        // populateButtons skipped showing it while awaitingResult was set.
        if (AccountUtils.isLoggedIn() && !channel.isSubscribed()) {
            loadPackageButtons(group, promotion, buttons);
        } else {
            view.showButtons(buttons);
        }
    }

    private static void openPromotionUrlOnClick(PopupActivity host, Promotion promotion, View view) {
        openPromotionUrl(host, promotion);
    }

    /**
     * With package descriptions enabled, the details screen opens. Otherwise the package's
     * subscribe URL opens when it has one, and a message dialog says subscription is not available
     * on this device when it does not.
     */
    private void openPackage(final tv.perception.android.model.Package candidate, Promotion promotion, View view) {
        if (AppConfig.isFeatureEnabled(Feature.DISPLAY_PACKAGE_DESCRIPTIONS)) {
            PackageDetails.startWithPromotion(host, view, candidate.getId(), candidate, null, promotion);
        } else {
            if (candidate.getSubscribeButton() != null && !TextUtils.isEmpty(candidate.getSubscribeButton().getUrl())) {
                ScreenUtils2.openUrl(host, candidate.getSubscribeButton().getUrl(), true);

                App.trackPromotion(AnalyticsEvent.PROMOTION_LINK_OPEN, promotion);
            } else {
                MessageDialog.showDialogWithData(host.getSupportFragmentManager(), null, 504, candidate.getName(),
                        host.getString(R.string.SubscriptionsNotAvailableOnDevice), candidate);
            }
        }
    }

    private void showPackageOptions(ArrayList<tv.perception.android.model.Package> packages, View view) {
        PickerDialog.newInstance(host.getString(R.string.AvailableOptions), DialogTypes.DialogType.PACKAGES_LIST, packages, -1, null)
                .show(host.getSupportFragmentManager(), DialogTypes.DialogType.PACKAGES_LIST.toString());
    }

    private void watchLive(Promotion promotion, long onDate, View view) {
        App.trackPromotion(AnalyticsEvent.PROMOTION_PLAY, promotion);

        PlayerController.playChannel(host, promotion.getChannelId(), onDate, null, true, PlayerController.PlayerMode.FULLSCREEN, view);
    }

    /**
     * Takes a string resource id where createButton takes ready text.
     */
    private MaterialButton createStringButton(ViewGroup parent, int stringResId, int drawableResId) {
        return createButton(parent, host.getString(stringResId), drawableResId);
    }

    /**
     * Inflates without attaching, so the parent supplies only layout parameters and the view
     * receives the button through showButtons. An icon id of 0 gives a button with no icon.
     */
    private MaterialButton createButton(ViewGroup parent, String text, int drawableResId) {
        final MaterialButton btn = (MaterialButton) LayoutInflater.from(host).inflate(R.layout.promotions_button, parent, false);
        btn.setText(text);
        btn.setIconResource(drawableResId);

        return btn;
    }

    private MaterialButton createOpenUrlButton(PopupActivity host, ViewGroup parent, final Promotion promotion) {
        final MaterialButton btn = createStringButton(parent, R.string.OpenUrl, R.drawable.ic_button_open_url);
        btn.setOnClickListener(view -> openPromotionUrlOnClick(host, promotion, view));

        return btn;
    }

    /**
     * Turns the package list into buttons, skipping null entries. The first maxButtons buttons
     * open their own package. Every candidate past that limit gets its own More Options button,
     * which opens a picker over packageList. Example: with maxButtons 1 and packages A, B and C, A
     * gets a package button, and B and C each get More Options. packageList keeps growing during
     * the loop, so by the time a picker opens it holds every non-null package.
     */
    private List<Button> createPackageButtons(ViewGroup parent, final Promotion promotion, List<tv.perception.android.model.Package> packages, int maxButtons) {
        List<Button> buttons = new ArrayList<>();

        if (host == null || promotion == null || packages == null) return buttons;

        final ArrayList<tv.perception.android.model.Package> packageList = new ArrayList<>();

        for (final tv.perception.android.model.Package candidate : packages) {
            if (candidate == null) continue;

            SubscribeButton subscribeButton = candidate.getSubscribeButton();

            packageList.add(candidate);

            String buttonText;
            int buttonIcon = 0;

            if (buttons.size() >= maxButtons) {
                buttonText = host.getString(R.string.MoreOptions);
            } else {
                // Subscription promotions use the package's custom subscribe text when present and
                // the subscribe icon. Other promotions use the IncludedInPackage template with no
                // icon.
                if (promotion.getType() == PromotionType.SUBSCRIPTION_PACKAGE) {
                    if (subscribeButton != null && !TextUtils.isEmpty(subscribeButton.getButtonText())) {
                        buttonText = subscribeButton.getButtonText();
                    } else {
                        buttonText = host.getString(R.string.MoreAboutPackage);
                    }

                    buttonIcon = R.drawable.ic_button_subscribe;
                } else {
                    // Falls back from short name to medium name to full name, leaving an empty
                    // string in the template when all three are null.
                    String packageName = "";

                    if (candidate.getShortName() != null) {
                        packageName = candidate.getShortName();
                    } else if (candidate.getMediumName() != null) {
                        packageName = candidate.getMediumName();
                    } else if (candidate.getName() != null) {
                        packageName = candidate.getName();
                    }

                    buttonText = host.getString(R.string.IncludedInPackage).replace("${package}", packageName);
                }
            }

            final MaterialButton button = createButton(parent, buttonText, buttonIcon);
            // The tag lets code outside this method find the package behind a button.
            button.setTag(candidate);

            if (buttons.size() < maxButtons) {
                button.setOnClickListener(view -> openPackage(candidate, promotion, view));
            } else {
                button.setOnClickListener(view -> showPackageOptions(packageList, view));
            }

            buttons.add(button);
        }

        return buttons;
    }

    private MaterialButton createWatchLiveButton(ViewGroup parent, final Promotion promotion, final long onDate) {
        final MaterialButton btn = createButton(parent, host.getString(R.string.WatchLive), R.drawable.ic_button_tv_light);
        btn.setOnClickListener(view -> watchLive(promotion, onDate, view));

        return btn;
    }

    /**
     * Runs on ON_DESTROY. The presenter is destroyed first, then the observer is removed while
     * host is still set, and only then are host and view cleared. Later callbacks rely on these
     * nulls to stop early.
     */
    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    private void cleanUp() {
        if (loader != null) {
            loader.onDestroy();
            loader = null;
        }

        host.getLifecycle().removeObserver(this);
        host = null;
        view = null;
    }

    /**
     * Package results are collected in onNext and turned into buttons only in onComplete, appended
     * after the buttons already in the list. On error a log line is written and the buttons
     * already in the list are shown.
     */
    private void loadPackageButtons(ViewGroup parent, final Promotion promotion, final List<Button> buttons) {
        // The stream is composed with RxUtils.ioToMainTransformer before subscribing, so the
        // observer's callbacks, which touch views, are meant to run on the main thread. The
        // caller's list is mutated in place and then delivered, so buttons added earlier keep
        // their position.
        new HttpRequestBuilder()
                .build(RequestBuilder.Mode.BUFFER)
                .compose(RxUtils.ioToMainTransformer())
                .subscribe(new DisposableObserver<List<tv.perception.android.model.Package>>() {
                    private final List<tv.perception.android.model.Package> packages = new ArrayList<>();

                    @Override
                    public void onComplete() {
                        if (!packages.isEmpty()) {
                            // The cap is 3 minus the buttons already present, and never below 1.
                            // With one existing button, two packages get their own buttons; with
                            // three or more, only one does.
                            List<Button> packageButtons = createPackageButtons(parent, promotion, packages, Math.max(3 - buttons.size(), 1));
                            if (!packageButtons.isEmpty()) {
                                buttons.addAll(packageButtons);
                            }
                        }

                        if (view != null) {
                            view.showButtons(buttons);
                        }
                    }

                    @Override
                    public void onNext(List<tv.perception.android.model.Package> packages) {
                        // A promotion that lists package ids selects from the received packages.
                        // Without ids, the channel's unsubscribed packages are used instead.
                        if (promotion.getPackageIds() != null) {
                            // Only the first package listed in the promotion is considered
                            for (tv.perception.android.model.Package candidate : packages) {
                                if (promotion.getPackageIds().contains(candidate.getId())) {
                                    // A package that is already active is skipped but still ends
                                    // the search, so no button appears for it.
                                    if (!candidate.isActive()) {
                                        this.packages.add(candidate);
                                    }

                                    return;
                                }
                            }
                        } else {
                            // findChannel can return null here, which adds nothing and leaves only
                            // the earlier buttons.
                            Channel channel = ChannelRepository.findChannel(promotion.getChannelId());

                            if (channel != null) {
                                List<tv.perception.android.model.Package> notSubscribedPackages = channel.getNotSubscribedPackages(true, null);

                                if (notSubscribedPackages != null) {
                                    this.packages.addAll(notSubscribedPackages);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.log("[PROMO] error when generating buttons async: " + e.getMessage());

                        if (view != null) {
                            view.showButtons(buttons);
                        }
                    }
                });
    }

    /**
     * Opens the promotion URL and then records the link-open event; being static, it needs only an
     * activity and no helper instance.
     */
    public static void openPromotionUrl(FragmentActivity appCompatActivity, Promotion promotion) {
        ScreenUtils2.openUrl(appCompatActivity, promotion.getUrl(), true);

        App.trackPromotion(AnalyticsEvent.PROMOTION_LINK_OPEN, promotion);
    }

    /**
     * Passes the whole category path and its length as the depth, then finishes the popup so the
     * VOD portal replaces it.
     */
    private void openVodCategory(List<VodCategoryPathItem> categoryList, Promotion promotion, View view) {
        VodPortalFragment.Companion.start(host, categoryList, categoryList.size(), promotion);
        host.finish();
    }

    /**
     * Builds buttons for one promotion into a fresh list. A null promotion does nothing.
     * Asynchronous branches set awaitingResult so the final showButtons is skipped, and their
     * callbacks deliver the list instead.
     */
    public void populateButtons(final Promotion promotion, final ViewGroup parent) {
        if (promotion == null) return;

        final List<Button> buttons = new ArrayList<>();

        switch (promotion.getType()) {
            case SUBSCRIPTION_PACKAGE:
                awaitingResult = true;

                loadPackageButtons(parent, promotion, buttons);

                break;

            case TV_CHANNEL:
                final MaterialButton guideButton = createStringButton(parent, R.string.ShowTvGuide, R.drawable.ic_button_show_in_epg);
                guideButton.setOnClickListener(view -> openEpgForPromotion(promotion, view));

                buttons.add(guideButton);

                // A logged-in user gets a live button only for a playable channel that is
                // subscribed or visible by default; an unplayable channel also produces a device
                // message.
                if (AccountUtils.isLoggedIn()) {
                    Channel channel = ChannelRepository.getChannel(promotion.getChannelId());
                    if (channel.isPlayable() && (channel.isSubscribed() || channel.isVisibleByDefault())) {
                        buttons.add(createWatchLiveButton(parent, promotion, 0));
                    }
                    if (!channel.isPlayable()) {
                        view.showMessage(host.getString(R.string.UnavailableOnDeviceLiveTv));
                    }
                    // Unsubscribed channels also get package buttons, appended after the guide and
                    // live buttons.
                    if (!channel.isSubscribed()) {
                        awaitingResult = true;
                        loadPackageButtons(parent, promotion, buttons);
                    }
                }

                break;

            case EPG_ENTRY:
                awaitingResult = true;

                // The loaded EPG list may be empty or null; buildEpgButtons handles both by
                // showing the timeshift message.
                CacheManager.loadEpg(promotion.getChannelId(), promotion.getEpgTimestamp(), epgList -> buildEpgButtons(promotion, parent, buttons, epgList));

                break;

            case VOD_CATEGORY:
                if (promotion.getVodCategoryPath() != null) {
                    final List<VodCategoryPathItem> categoryPath = promotion.getVodCategoryPath().getCategoryPath();

                    if (categoryPath != null && !categoryPath.isEmpty()) {
                        // The last element of the path decides the label: a season or series gets
                        // its own wording, and anything else opens a category.
                        final VodCategory.Type type = categoryPath.get(categoryPath.size() - 1).getCategoryType();

                        int text = R.string.OpenCategory;

                        if (type == VodCategory.Type.SEASON) {
                            text = R.string.OpenSeason;
                        }

                        if (type == VodCategory.Type.SERIES) {
                            text = R.string.OpenSeries;
                        }

                        final MaterialButton categoryButton = createStringButton(parent, text, R.drawable.ic_button_vod);
                        categoryButton.setOnClickListener(view -> openVodCategory(categoryPath, promotion, view));

                        buttons.add(categoryButton);
                    }
                }

                // Package buttons are loaded only for logged-in users; for others the category
                // button, if any, is shown at the end of this method.
                if (AccountUtils.isLoggedIn()) {
                    awaitingResult = true;
                    loadPackageButtons(parent, promotion, buttons);
                }

                break;

            case VOD_CONTENT:
                awaitingResult = true;

                // Handles the presenter's results. onPlay builds and delivers the buttons, and the
                // other methods route errors, purchases and loaded pricing to dialogs or the
                // presenter.
                vodCallback = new VodCallback() {
                    private void openVodDetails(VodContent vodContent, Promotion promotion, View view) {
                        VodDetails.launch(host, view, null, vodContent, null, 0, null, promotion);
                    }

                    private void onPricingButtonClick(VodContent vodContent, Promotion promotion, View view) {
                        // The tag is a single pricing option for a one-option button, or the whole
                        // option list when the second button stands for several options.
                        if (view.getTag() instanceof VodPricingOption || view.getTag() instanceof List) {
                            PricingHelper.showPurchaseOptions(host, view, vodContent, view.getTag() instanceof VodPricingOption ?
                                    (VodPricingOption) view.getTag() : null, view.getTag() instanceof List ? (List<VodPricingOption>) view.getTag() : null);
                        }
                    }

                    @Override
                    public void onPurchaseSuccess(VodContent vodContent, VodPricingOption pricingOption, String seasonId) {
                        loader.onPurchase(vodContent, pricingOption, seasonId, false);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        // Dialogs and toasts appear only while the host activity is resumed;
                        // special error codes for a logged-in user show an incorrect-password
                        // toast instead of the API error dialog.
                        super.onError(exception);

                        if (host.isActivityResumed()) {
                            if (ScreenUtils.isSpecialKeyCode(exception.getErrorCode()) && AccountUtils.isLoggedIn()) {
                                ToastManager.getInstance().show(R.string.IncorrectPassword, Toast.LENGTH_LONG);
                            } else {
                                MessageDialog.showApiException(exception, host.getSupportFragmentManager());
                            }
                        }
                    }

                    @Override
                    public void onPlay(final VodContent vodContent) {
                        // Stored before the buttons are built, so getVodContent returns the
                        // content as soon as onPlay has run.
                        PromotionsHelper.this.vodContent = vodContent;

                        MaterialButton contentButton = createStringButton(parent, R.string.GoToContent, R.drawable.ic_button_vod);
                        contentButton.setOnClickListener((view) -> this.openVodDetails(vodContent, promotion, view));
                        buttons.add(contentButton);

                        if (AccountUtils.isLoggedIn()) {
                            final List<VodPricingOption> pricingOptions = vodContent.getPricingOptions();

                            if (pricingOptions != null && !pricingOptions.isEmpty()) {
                                // Iterates over a copy so that removing hidden options from
                                // pricingOptions does not disturb the loop.
                                for (VodPricingOption option : new ArrayList<>(pricingOptions)) {
                                    if (!PricingHelper.isOptionVisible(vodContent, option)) {
                                        pricingOptions.remove(option);
                                    }
                                }

                                // Both pricing buttons share this listener; what each one opens
                                // depends only on its tag.
                                View.OnClickListener onRentPricingReferenceClickedListener = (view) -> {
                                    this.onPricingButtonClick(vodContent, promotion, view);
                                };

                                MaterialButton playButton = createStringButton(parent, R.string.Play, 0);
                                playButton.setOnClickListener(onRentPricingReferenceClickedListener);

                                // Example: one visible option gives only the play button. Two give
                                // a second button with that option's own price text. Three give a
                                // second button tagged with the full list and bound to options two
                                // and three through subList(1, 3).
                                if (!pricingOptions.isEmpty()) {
                                    VodPricingOption pricingOption = pricingOptions.get(0);
                                    playButton.setTag(pricingOption);
                                    playButton.setText(pricingOption.getPricingText(host, playButton, vodContent.isAvailableInFuture()));

                                    buttons.add(playButton);

                                    MaterialButton rentButton2;
                                    if (pricingOptions.size() > 1) {
                                        VodPricingOption rentBtn2Option = pricingOptions.get(1);
                                        rentButton2 = createButton(parent, "", 0);
                                        rentButton2.setOnClickListener(onRentPricingReferenceClickedListener);

                                        if (pricingOptions.size() == 2) {
                                            rentButton2.setText(rentBtn2Option.getPricingText(host, rentButton2, vodContent.isAvailableInFuture()));
                                            rentButton2.setTag(rentBtn2Option);
                                        } else {
                                            rentButton2.setTag(pricingOptions);
                                            PricingHelper.bindPackageOption(host, pricingOptions.subList(1, pricingOptions.size()), rentButton2);
                                        }

                                        buttons.add(rentButton2);
                                    }
                                }

                                // For content not yet available, a purchased title hides the play
                                // button and shows its start date. When the purchase carries no
                                // package id, the lease length, available-until minus
                                // available-from, is shown as well. Unpurchased content shows the
                                // start date if renting is possible, or a renting-not-available
                                // message.
                                if (vodContent.isAvailableInFuture()) {
                                    long availableFrom = vodContent.getAvailableFrom();
                                    VodPricingOption purchasedOption = vodContent.getPurchasedPricingOption();

                                    if (vodContent.isPurchased()) {
                                        playButton.setVisibility(View.GONE);
                                        if (!TextUtils.isEmpty(purchasedOption.getPackageId())) {
                                            view.showMessage(host.getString(R.string.ContentWillBeAvailableStarting).replace("${from}", DateTimeFormatUtil.formatDate(host, vodContent.getAvailableFrom())));
                                        } else {
                                            view.showMessage(host.getString(R.string.ContentWillBeAvailableForStarting).replace("${leaseTime}",
                                                    DateTimeFormatUtil.formatDuration(vodContent.getAvailableUntil() - vodContent.getAvailableFrom()))
                                                    .replace("${from}", DateTimeFormatUtil.formatDate(host, vodContent.getAvailableFrom())));
                                        }
                                    } else if (vodContent.isRentingAvailable()) {
                                        playButton.setVisibility(View.VISIBLE);

                                        view.showMessage(String.format("%s %s", host.getString(R.string.AvailableFrom),
                                                host.getString(R.string.OnDate).replace("${date}", DateTimeFormatUtil.formatDate(host, availableFrom).toString())));
                                    } else {
                                        view.showMessage(host.getString(R.string.RentingNotAvailable));
                                    }
                                }
                            } else {
                                // With no visible pricing options, the message depends on whether
                                // renting exists for the content, whether it plays on the device
                                // and whether VOD purchase is enabled.
                                if (vodContent.isRentingAvailable()) {
                                    if (vodContent.isPlayable()) {
                                        view.showMessage(host.getString(R.string.RentingNotAvailableOnDevice));
                                    } else {
                                        view.showMessage(host.getString(R.string.UnavailableOnDeviceVod));
                                    }
                                } else {
                                    if (!AppConfig.isFeatureEnabled(Feature.VOD_PURCHASE)) {
                                        view.showMessage(host.getString(R.string.RentingNotAvailableOnDevice));
                                    } else {
                                        view.showMessage(host.getString(R.string.RentingNotAvailable));
                                    }
                                }
                            }
                        }

                        // Delivered here because awaitingResult suppressed the delivery at the end
                        // of populateButtons.
                        view.showButtons(buttons);
                    }

                    @Override
                    public void onPricingLoaded(VodContent vodContent, VodPricingOption pricingOption, String reference, PurchaseType purchaseType) {
                        // Opens the purchase confirmation with the loaded reference and purchase
                        // type, passing the promotion along.
                        VodConfirm.show(host, null, vodContent, reference, pricingOption, purchaseType, promotion);
                    }
                };

                // A new presenter is created each time; the second argument to loadVod is passed
                // as false.
                loader = new VodPresenter(vodCallback);
                loader.loadVod(promotion.getVodContentId(), false);

                break;

            case RADIO_CHANNEL:
                Channel channel = RadioChannelStore.getChannel(promotion.getChannelId());

                // An unplayable radio channel gets only a message, and no buttons.
                if (channel.isPlayable()) {
                    final MaterialButton playRadioButton = createStringButton(parent, R.string.PlayRadio, R.drawable.ic_action_button_play);
                    playRadioButton.setOnClickListener(view -> playRadio(promotion, view));

                    buttons.add(playRadioButton);
                } else {
                    view.showMessage(host.getString(R.string.UnavailableOnDeviceLiveRadio));
                }

                break;

            case GENERIC:
                // The open-URL button is added only for a URL that URLUtil accepts as valid;
                // otherwise a generic promotion shows an empty list.
                if (URLUtil.isValidUrl(promotion.getUrl())) {
                    buttons.add(createOpenUrlButton(host, parent, promotion));
                }

                break;

            default:
                break;
        }

        // Synchronous branches deliver their buttons here, an empty list included.
        if (!awaitingResult) {
            view.showButtons(buttons);
        }
    }

    public VodContent getVodContent() {
        return vodContent;
    }

    public VodCallback getVodCallback() {
        return vodCallback;
    }
}
