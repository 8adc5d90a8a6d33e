/*
 * Shows one subscription package in a full-screen details screen and lets the user subscribe,
 * unsubscribe or follow an external subscribe link. The package comes from saved state, from the
 * launching intent, or from the presenter, which answers through onPackageLoaded, onLoading,
 * onError and onPurchaseConfirmed. showPackage fills every section from the current Package and
 * can run again after a reload. Scrolling drives the toolbar's colour, elevation and title.
 * Request code 110 ties startWithPromotion to onActivityResult, so a successful child result
 * closes this screen with RESULT_OK.
 */
package tv.perception.android.packages.details;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import analytics.AnalyticsEvent;
import app.PopupActivity;
import app.cast.CastSession;
import types.Feature;
import databinding.PackageDetailsBinding;
import dialogs.MessageDialog;
import mvp.PackageDetailsPresenter;
import mvp.PackageDetailsPresenterImpl;
import mvp.PackageDetailsView;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import subscription.PackageChannels;
import subscription.PurchaseResponse;
import transform.BlurTransformation;
import app.util.CalendarUtil;
import app.util.DateTimeFormatUtil;
import app.util.ScreenUtils;
import app.util.ScreenUtils2;
import util.StringUtil;
import app.util.ToastManager;
import app.util.ViewUtils;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Campaign;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Package;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.SubscribeButton;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.PurchaseConfirmationType;
import tv.perception.android.packages.confirm.PackageConfirm;
import tv.perception.android.views.ScrollViewEvent;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;

public class PackageDetails extends PopupActivity implements PackageDetailsView, ScrollViewEvent.ScrollListener {

    /**
     * View binding created in onCreate before any other member touches views; nearly every method
     * reads through it.
     */
    private PackageDetailsBinding binding;

    /**
     * Package on display; null until it is restored or loaded, and written to saved state so a
     * recreated activity can skip reloading.
     */
    private Package currentPackage;

    /**
     * Id read from the intent extra "packageId"; used to load the package when no object is at
     * hand and to reload after a popup result.
     */
    private String packageId;

    private PackageDetailsPresenter presenter;

    /**
     * Animator for the toolbar background; kept so a new colour change is skipped while one is
     * still running.
     */
    private ValueAnimator colorAnimator;

    @Override
    protected boolean isOpenedFromSharedView() {
        return true;
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    @Override
    public void handleNavigationUp() {
        super.handleNavigationUp();

        // Marks the screen as dismissed without a change before the shared-element return
        // transition finishes it.
        setResult(RESULT_CANCELED);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);

        CastSession.setupMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 110 is the request code that startWithPromotion uses; a successful child result is
        // passed up with the original intent, so the caller sees RESULT_OK too.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the enter transition until the main image loads or fails; showPackage's Glide
        // listener resumes it in both cases.
        supportPostponeEnterTransition();

        binding = PackageDetailsBinding.inflate(getLayoutInflater());
        final View view = binding.getRoot();

        // The presenter must exist before restorePackage, which may call presenter.loadPackage
        // right away.
        presenter = new PackageDetailsPresenterImpl(this);
        // bindViews assigns the toolbar, which updatePadding and updateImageSize read for its
        // height, so it must run before any layout sizing.
        bindViews(view);
        restorePackage(savedInstanceState);

        setContentView(view);
        initToolbar(true);
        updateStatusBarStyle(true);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onLoading(boolean loading) {
        if (binding != null) {
            binding.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(ApiException exception) {
        // Reports only while resumed, so no toast or dialog appears for a screen that is not in
        // the foreground.
        if (isResumed()) {
            // Error codes that ScreenUtils treats as special get a short incorrect-password toast.
            // Every other error gets a message dialog.
            if (ScreenUtils.isSpecialKeyCode(exception.getErrorCode())) {
                ToastManager.getInstance().show(R.string.IncorrectPassword, Toast.LENGTH_LONG);
            }
            else {
                final FragmentManager fm = getSupportFragmentManager();
                MessageDialog.showApiException(exception, fm);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPackage != null) {
            // Stored under the same "package_tag" key that the launching intent uses, so
            // restorePackage reads both sources the same way.
            outState.putSerializable("package_tag", currentPackage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.trackScreenName(getString(R.string.GaSubscribePackage));
    }

    @Override
    public void onScrollChanged(
            ScrollViewEvent event, int x, int y, int oldX, int oldY) {
        // The toolbar is transparent only at the very top, where y is 0; any scroll fades it to
        // the theme background.
        animateToolbarColor(y == 0);

        // show elevation
        toolbar.setElevation(y > 0 ? getDimen(R.dimen.elevation_toolbar) : 0);

        // once the package title scrolls under the toolbar, show it as the toolbar title
        final int[] titleLocation = new int[2];
        // Compares on-screen y coordinates. Once the title's top rises above the toolbar's bottom
        // edge, the package name moves into the toolbar, and it is cleared when the title scrolls
        // back into view.
        binding.titleText.getLocationOnScreen(titleLocation);
        final int[] toolbarLocation = new int[2];
        toolbar.getLocationOnScreen(toolbarLocation);

        if (titleLocation[1] < toolbarLocation[1] + toolbar.getHeight()) {
            // The emptiness checks keep the title from being set or cleared again on every scroll
            // event.
            if (TextUtils.isEmpty(toolbar.getTitle())) {
                setTitleText(currentPackage.getName(), null);
            }
        }
        else {
            if (!TextUtils.isEmpty(toolbar.getTitle())) {
                toolbar.setTitle(null);
            }
        }
    }

    @Override
    public void onPopupResult(int requestCode, Bundle extras) {
        if (presenter != null) {
            // Any popup result reloads the package by id, whatever the request code, so the status
            // and buttons reflect the latest subscription state.
            presenter.loadPackage(packageId);
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected void onResumeFlow() {
        super.onResumeFlow();

        // Sets the starting toolbar colour to match the current scroll position. It also ensures
        // the background is a ColorDrawable, which animateToolbarColor casts on.
        toolbar.setBackgroundColor(binding.scrollView.getScrollY() == 0 ? Color.TRANSPARENT : ViewUtils.getThemeColor(R.attr.backgroundColor, this));
    }

    private void animateToolbarColor(boolean transparent) {
        // Starts from the colour actually shown, which may be a midpoint of an earlier animation.
        final int startColor = ((ColorDrawable) toolbar.getBackground()).getColor();
        @ColorInt final int endColor =
                transparent ? Color.TRANSPARENT : ViewUtils.getThemeColor(R.attr.backgroundColor, this);

        // already there
        if ((startColor == Color.TRANSPARENT && transparent)
                || (startColor == endColor && !transparent)) {
            return;
        }

        // update new colors if previous change has already finished
        if (colorAnimator == null || !colorAnimator.isStarted()) {
            // ofArgb interpolates each ARGB channel over 200 ms.
            colorAnimator = ValueAnimator.ofArgb(startColor, endColor);
            colorAnimator.addUpdateListener(this::applyAnimatedColor);
            colorAnimator.setDuration(200);
            colorAnimator.start();
        }
    }

    private void applyAnimatedColor(ValueAnimator animator) {
        toolbar.setBackgroundColor((int) animator.getAnimatedValue());
    }

    private void restorePackage(Bundle savedInstanceState) {
        // Without intent extras nothing is shown or loaded.
        if (getIntent() != null && getIntent().getExtras() != null) {
            packageId = getIntent().getExtras().getString("packageId");

            // On a fresh start the package passed in the intent is used. After recreation the
            // saved copy wins, because it may come from a later load.
            if (savedInstanceState == null) {
                currentPackage =
                        (Package) getIntent().getExtras().getSerializable("package_tag");
            }
            else {
                currentPackage = (Package) savedInstanceState.getSerializable("package_tag");
            }

            // If no Package object is available, the presenter fetches it by id, and the result
            // comes back through onPackageLoaded.
            if (currentPackage != null) {
                showPackage(currentPackage);
            }
            else {
                presenter.loadPackage(packageId);
            }
        }
    }

    private void showPackage(Package pkg) {
        final int imageAverageColor = pkg.getImageAverageColor();
        // White is treated as having no usable average colour, so the layout's own background
        // stays in that case.
        if (imageAverageColor != Color.WHITE) {
            binding.backgroundView.setBackgroundColor(imageAverageColor);
        }

        // Both Glide listener methods return false, so Glide still handles the bitmap or the error
        // itself. Their only extra work is to resume the postponed transition.
        Glide.with(this)
                .load(pkg.getImageUrl())
                .asBitmap()
                .fitCenter()
                .listener(new RequestListener<String, Bitmap>() {

                    @Override
                    public boolean onException(Exception e, String model,
                            Target<Bitmap> target, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model,
                            Target<Bitmap> target, boolean isFromMemoryCache,
                            boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }
                })
                .into(binding.image);

        // Loads the same image a second time with a radius-100 blur for the backdrop behind the
        // header.
        Glide.with(this)
                .load(pkg.getImageUrl())
                .transform(new BlurTransformation(this, 100))
                .fitCenter()
                .into(binding.blurredImage);

        binding.image.setBackgroundColor(pkg.getImageAverageColor());

        binding.contentBackground.setBackground(ViewUtils.getThemeBackground(this));

        // The channel names fill both lines of text: comma-separated in the header and one per
        // line in the provider section.
        final List<String> packageChannels = PackageChannels.of(this, pkg);

        binding.titleText.setText(pkg.getName());
        binding.categoriesText.setText(
                StringUtil.join(packageChannels, getString(R.string.Comma) + " "));

        binding.providerSection.providerName.setText(pkg.getProvider());
        binding.providerSection.providerInfo.setText(StringUtil.join(packageChannels, "\n"));

        final SubscribeButton subscribeButton = pkg.getSubscribeButton();

        final String desc = pkg.getDescription();
        // When subscriptions are enabled and the subscribe button has its own non-empty
        // description, that text replaces the package description.
        String shownDesc =
                (AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS) && subscribeButton != null
                        && !TextUtils.isEmpty(subscribeButton.getDescription()))
                                ? subscribeButton.getDescription()
                                : desc;
        binding.descriptionSection.description.setCollapsedText(shownDesc, 4);
        binding.descriptionSection.description.setOnClickListener(this::onDescriptionClicked);
        // The whole description block is hidden when the resulting text is empty.
        binding.descriptionContainer.setVisibility(
                TextUtils.isEmpty(binding.descriptionSection.description.getText()) ? View.GONE
                        : View.VISIBLE);

        // Three mutually exclusive layouts. A modifiable subscription shows price and a subscribe
        // or unsubscribe button. A subscribe button with both text and URL shows only that button.
        // Otherwise no button is shown, and the hint appears only when the subscriptions feature
        // is off.
        if (pkg.canModifySubscription()) {
            binding.priceText.setVisibility(View.VISIBLE);
            binding.priceText.setText(pkg.getPricePerIntervalString());

            binding.subscribeSection.button.setVisibility(View.VISIBLE);
            binding.subscribeSection.button.setText(
                    pkg.isBilled() ? R.string.Unsubscribe : R.string.Subscribe);
            binding.subscribeSection.button.setIconResource(pkg.isBilled()
                    ? R.drawable.ic_button_unsubscribe
                    : R.drawable.ic_button_subscribe);

            binding.subscriptionHint.setVisibility(View.GONE);

            // A campaign is advertised only to users without an active subscription.
            if (pkg.hasCampaign() && !pkg.isActive()) {
                binding.campaignContainer.setVisibility(View.VISIBLE);

                final Campaign currentCampaign = pkg.getCampaign();

                if (pkg.getCampaign().getType() == Campaign.Type.PRICE
                        || pkg.getCampaign().getType() == Campaign.Type.PERCENT) {
                    CharSequence text =
                            currentCampaign.getPrice(this, pkg.getCurrency());
                    // A price label longer than five characters is swapped for the percentSign
                    // string resource, and the label is turned by 345 degrees, which tilts it 15
                    // degrees anticlockwise.
                    text = text.length() > 5 ? Html.fromHtml(getString(R.string.percentSign))
                            : text;
                    binding.campaignPriceText.setText(text);
                    binding.campaignPriceText.setRotation(345);

                    binding.campaignIcon.setVisibility(View.GONE);
                    binding.campaignPriceText.setVisibility(View.VISIBLE);
                }
                else {
                    binding.campaignPriceText.setVisibility(View.GONE);
                    binding.campaignIcon.setVisibility(View.VISIBLE);
                }

                binding.campaignMessage.setText(currentCampaign.getMessage());
            }
            else {
                binding.campaignContainer.setVisibility(View.GONE);
            }
        }
        else if (subscribeButton != null && !TextUtils.isEmpty(subscribeButton.getButtonText())
                && !TextUtils.isEmpty(subscribeButton.getUrl())) {
            binding.subscribeSection.button.setVisibility(View.VISIBLE);
            binding.subscribeSection.button.setText(subscribeButton.getButtonText());
            binding.priceText.setVisibility(View.GONE);
            binding.subscriptionHint.setVisibility(View.GONE);
        }
        else {
            binding.subscribeSection.button.setVisibility(View.GONE);
            binding.priceText.setVisibility(View.GONE);
            if (!AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS)) {
                binding.subscriptionHint.setVisibility(View.VISIBLE);
            }
        }

        if (pkg.isActive()) {
            binding.statusContainer.setVisibility(View.VISIBLE);

            StringBuilder message = new StringBuilder();
            // A canceled subscription is still active until its end date, so it gets the "off"
            // icon and the unsubscribe text. A live one gets the active icon if billed, otherwise
            // the theme's "available" icon.
            if (pkg.isCanceled()) {
                message.append(getString(R.string.InfoUnsubscribeText));

                binding.statusIcon.setImageResource(ViewUtils.isDarkTheme(this)
                        ? R.drawable.ic_list_status_off_dark_light
                        : R.drawable.ic_list_status_off_light);
            }
            else {
                message.append(getString(R.string.AlreadySubscribedToPackage));

                binding.statusIcon.setImageResource(pkg.isBilled()
                        ? R.drawable.ic_purchase_item_active
                        : ViewUtils.isDarkTheme(this)
                                ? R.drawable.ic_purchase_item_available_dark
                                : R.drawable.ic_purchase_item_available);
            }

            long billedUntil =
                    ScreenUtils2.parseDate(pkg.getSubscription().getBilledUntil());
            // The end date is added only if it lies in the future. For example, a billedUntil
            // later today says "until today", one on the next calendar day says "until tomorrow",
            // and any later date fills ${date} with the short date.
            if (billedUntil > System.currentTimeMillis()) {
                message.append(" ");

                if (CalendarUtil.isSameDay(billedUntil, System.currentTimeMillis())) {
                    message.append(getString(R.string.PackageAvailableUntilToday));
                }
                else if (CalendarUtil.isSameDay(billedUntil, CalendarUtil.getDayOffset(1))) {
                    message.append(getString(R.string.PackageAvailableUntilTomorrow));
                }
                else {
                    message.append(getString(R.string.PackageAvailableUntil).replace(
                            "${date}", DateTimeFormatUtil.formatShortDate(this, billedUntil)));
                }
            }

            binding.statusText.setText(message.toString());
        }
        else {
            binding.statusContainer.setVisibility(View.GONE);
        }

        // Lists channels only when the package includes more than one TV channel.
        if (pkg.getIncluded() != null && pkg.getIncluded().getTvChannels() > 1) {
            binding.channelsContainer.setVisibility(View.VISIBLE);

            final LayoutInflater inflater = LayoutInflater.from(this);
            // Clears earlier rows first, because showPackage runs again after every reload and
            // would otherwise duplicate them.
            binding.channelsContainer.removeAllViews();

            List<Channel> channels = ChannelRepository.getChannels();
            if (channels.size() > 1) {
                for (Channel channel : channels) {
                    // Keeps only the cached channels whose package list contains this package's
                    // id. Channels with no package list are skipped.
                    if (channel.getPackages() != null
                            && channel.getPackages().contains(pkg.getId())) {
                        TextView textView =
                                (TextView) inflater.inflate(R.layout.package_channel_item,
                                        binding.channelsContainer, false);
                        textView.setText(channel.getName(true));
                        binding.channelsContainer.addView(textView);
                    }
                }
            }
        }
    }

    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        binding.scrollView.setOnScrollViewListener(this);

        updatePadding();

        binding.subscribeSection.button.setOnClickListener(clickListener);
    }

    private void onDescriptionClicked(View v) {
        binding.descriptionSection.description.setExpanded(true);
    }

    /**
     * Convenience launcher with no promotion attached.
     */
    public static void start(FragmentActivity activity, View shared,
            String packageId, Package pkg,
            String packageTypeSubscribe) {

        startWithPromotion(activity, shared, packageId, pkg, packageTypeSubscribe, null);
    }

    public static void startWithPromotion(FragmentActivity activity, View shared,
            String packageId, Package pkg,
            String packageTypeSubscribe, Promotion promotion) {

        ActivityOptionsCompat activityOptions = PopupActivity.makeRevealOptions(shared);

        Intent intent = new Intent(activity, PackageDetails.class);
        // The action string is later handed to PackageConfirm by onPurchaseConfirmed.
        intent.setAction(packageTypeSubscribe);
        intent.putExtra("packageId", packageId);
        intent.putExtra("package_tag", pkg);
        intent.putExtra("extra_promotion", promotion);

        // Launches with request code 110 and the reveal animation from the shared view, or with no
        // animation when makeRevealOptions returns null.
        ActivityCompat.startActivityForResult(activity, intent, 110,
                activityOptions != null ? activityOptions.toBundle() : null);
    }

    private void updateImageSize(int screenHeight) {
        int width = (int) getDimen(R.dimen.vod_image_main_details_height);
        int height = (int) getDimen(R.dimen.vod_image_main_details_width);
        // The ratio between the two dimensions is kept when the size is reduced, so the frame's
        // shape stays the same.
        float ratio = (float) width / height;

        // initial blurred image height
        int blurHeight = (int) getDimen(R.dimen.vod_image_main_blurred_height);
        int blurShift = 0;

        // In landscape the image is capped at a share of 45 percent of the screen height, and the
        // cut is taken from the blurred backdrop as well. For example, a size of 600 with a cap of
        // 450 gives a blurShift of 150.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            int maxHeight = (int) ScreenUtils2.percentOf(this, 0.45f * screenHeight);
            if (width > maxHeight) {
                blurShift = width - maxHeight;
                width = maxHeight;
            }
        }

        binding.imageFrame.getLayoutParams().height = width;
        binding.imageFrame.getLayoutParams().width = (int) (width / ratio);

        // The blurred backdrop extends under the toolbar by the toolbar's height, once the
        // toolbar is laid out.
        final int blurredHeight = blurHeight - blurShift;
        binding.blurredImage.getLayoutParams().height = blurredHeight + toolbar.getHeight();
        // The toolbar may not be measured yet, so the height is applied now and again once the
        // toolbar has a real height.
        toolbar.post(() -> {
            binding.blurredImage.getLayoutParams().height = blurredHeight + toolbar.getHeight();
            binding.blurredImage.requestLayout();
        });
    }

    private void updatePadding() {
        final Pair<Float, Float> sizes = ScreenUtils2.getScreenSizes(this, true);
        updateImageSize(sizes.second.intValue());

        final float screenWidth = sizes.first;
        final int sideMargin = getResources().getDimensionPixelSize(R.dimen.space_list_big);
        final float contentWidth = (int) getResources().getDimension(R.dimen.max_width_vod) - 2 * sideMargin;

        // On screens wider than the fitted content width, the content is centred. For example, a
        // full width of 1600 and a content width of 1000 give (1600 − 1000) / 2 = 300 per side,
        // never less than sideMargin.
        if (screenWidth > (int) ScreenUtils2.getFittedWidth(this, contentWidth)) {
            final float width =
                    (ScreenUtils2.getScreenSizes(this, false).first - contentWidth) / 2;
            final int sideSpace = Math.max(sideMargin, (int) width);

            binding.leftPaddingView.setPadding(sideSpace,
                    binding.leftPaddingView.getPaddingTop(), sideSpace,
                    binding.leftPaddingView.getPaddingBottom());
            binding.rightPaddingView.setPadding(sideSpace,
                    binding.rightPaddingView.getPaddingTop(), sideSpace,
                    binding.rightPaddingView.getPaddingBottom());
        }
        else {
            // Narrower screens just use the standard side margin on both padding views.
            binding.leftPaddingView.setPadding(sideMargin,
                    binding.leftPaddingView.getPaddingTop(), sideMargin,
                    binding.leftPaddingView.getPaddingBottom());
            binding.rightPaddingView.setPadding(sideMargin,
                    binding.rightPaddingView.getPaddingTop(), sideMargin,
                    binding.rightPaddingView.getPaddingBottom());
        }
    }

    public void toggleSubscription(Package pkg, String description) {
        if (presenter != null) {
            // Asks the presenter to reverse the current billed state: a billed package is
            // unsubscribed, and any other is subscribed.
            presenter.subscribe(pkg, description, !pkg.isBilled(), false, false);
        }
    }

    @Override
    public void onPackageLoaded(Package pkg) {
        // Stored before display so onSaveInstanceState, the scroll title and the click listener
        // all see the newly loaded package.
        currentPackage = pkg;
        showPackage(currentPackage);
    }

    @Override
    public void onPurchaseConfirmed(PurchaseResponse.PurchaseResult result) {
        // The presenter's purchase result value is forwarded together with the launch action to
        // the confirmation screen.
        PackageConfirm.launch(this, currentPackage, result.getValue(),
                getIntent().getAction(), promotion);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks before the package is known are ignored.
            if (currentPackage != null) {
                if (currentPackage.canModifySubscription()) {
                    // With OTP confirmation the presenter call passes true as its last flag. Any
                    // other confirmation type first shows dialog 502 with the package attached.
                    if (AppConfig.getPurchaseConfirmationType()
                            == PurchaseConfirmationType.OTP) {
                        if (presenter != null) {
                            presenter.subscribe(currentPackage, null,
                                    !currentPackage.isBilled(), false, true);
                        }
                    }
                    else {
                        final FragmentManager fm = getSupportFragmentManager();
                        MessageDialog.showDialogWithData(fm, null,
                                502, null, null, currentPackage);
                    }
                }
                else if (currentPackage.getSubscribeButton() != null
                        && !TextUtils.isEmpty(
                                currentPackage.getSubscribeButton().getUrl())) {
                    App.trackPromotion(AnalyticsEvent.PROMOTION_LINK_OPEN, promotion);
                    ScreenUtils2.openUrl(PackageDetails.this,
                            currentPackage.getSubscribeButton().getUrl(), false);
                }
            }
        }
    };
}
