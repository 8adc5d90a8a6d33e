/*
 * Shows the screen where the user confirms a VOD purchase, and sends the purchase to a presenter.
 * show() packs the content, pricing option, password, purchase type and promotion into the
 * launching intent. readArguments unpacks them, and bindContent fills the header image, titles,
 * price, lease and terms views. A tap on the purchase button goes to VodConfirmPresenter.purchase.
 * The presenter answers through the VodConfirmView callbacks: onPurchaseConfirmed, onRequestError,
 * setVodContent and refreshPurchaseButton. The enter transition waits until the header image has
 * loaded or failed, and the screen stays registered on the EventBus from onCreate until onDestroy.
 */
package tv.perception.android.vod.content.details.mvp.confirm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import app.PopupActivity;
import app.settings.AppConfig;
import app.settings.UserSession;
import app.ui.binding.VodConfirmBinding;
import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.Terms;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiException;
import tv.perception.android.views.ScrollViewEvent;
import tv.perception.android.player.PlayerController;

import types.Feature;
import events.FavoriteEvent;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import transform.BlurTransformation;
import analytics.AnalyticsTracker;
import analytics.AnalyticsEvent;
import purchase.PurchaseType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.DateTimeFormatUtil;
import app.util.DurationFormatter;
import app.util.ViewUtils;
import app.util.ScreenUtils2;
import app.util.DeviceFlags;

import presenter.VodConfirmPresenter;
import presenter.VodConfirmView;
import presenter.VodConfirmPresenterImpl;

public class VodConfirm extends PopupActivity implements VodConfirmView, ScrollViewEvent.ScrollListener {

    /**
     * When set, the next onResumeFlow clears it and asks the presenter to check the purchase of
     * the current content once.
     */
    private boolean confirmPending;
    private VodConfirmBinding binding;
    private VodConfirmPresenter presenter;
    private VodContent vodContent;
    /**
     * Sent with every purchase request; onPopupResult retries a purchase only when this is
     * non-empty.
     */
    private String password;
    private VodPricingOption pricingOption;
    private PurchaseType purchaseType;

    @Override
    protected boolean isPopup() {
        return false;
    }

    // ------------------------------------------------------------------------
    // Android Lifecycle Methods
    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared-element transition waits here; the Glide listener in bindContent resumes it
        // whether the image loads or fails, so the screen never stays frozen.
        supportPostponeEnterTransition();
        binding = VodConfirmBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        // The presenter must exist before readArguments, because bindContent may call
        // presenter.fetchTerms.
        presenter = new VodConfirmPresenterImpl(this);
        // setupViews runs before readArguments so that the button icon and listener are set before
        // the button gets its pricing-option tag.
        setupViews(view);
        readArguments(savedInstanceState);
        setContentView(view);
        initToolbar(true);
        updateStatusBarStyle(true);
        // Balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Restores only the content from saved state; the password, purchase type and pricing option
     * are always re-read from the intent.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            vodContent = (VodContent) savedInstanceState.getSerializable("VodContent");
        }
        else {
            vodContent = (VodContent) getIntent().getExtras().getSerializable("VodContent");
        }

        // The pricing option and purchase type must be set before bindContent runs below, because
        // bindContent dereferences pricingOption.
        if (getIntent() != null && getIntent().getExtras() != null) {
            password = getIntent().getExtras().getString("password");
            purchaseType = (PurchaseType) getIntent().getExtras().getSerializable("purchase_type_tag");
            pricingOption = (VodPricingOption) getIntent().getExtras().getSerializable("pricint_option_tag");
            // The tag is the pricing option that onPurchaseClick submits; a null option fails its
            // instanceof check, so the click then does nothing.
            binding.purchaseLayout.purchaseButton.setTag(pricingOption);
        }

        if (vodContent != null) {
            bindContent(vodContent);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onFavoriteEvent(FavoriteEvent data) {
    }

    @Override
    public void onLoading(boolean isLoading) {
        if (binding != null && binding.progressView != null) {
            binding.progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the content survives recreation; the other arguments come back from the intent.
        outState.putSerializable("VodContent", vodContent);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaVodPurchaseConfirm));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the title is set again after returning
        // from another screen.
        setTitleRes(R.string.Confirmation, 0);

    }

    @Override
    protected void onResumeFlow() {
        super.onResumeFlow();
        // The flag is cleared before the check, so later resumes do not repeat it.
        if (confirmPending) {
            confirmPending = false;
            if (presenter != null && vodContent != null) {
                presenter.checkPurchase(vodContent.getId());
            }
        }
    }

    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------
    private void bindContent(final VodContent content) {
        // When the terms are not cached yet, updatePurchaseButton shows an empty description until
        // refreshPurchaseButton runs it again.
        Terms terms = AppConfig.getTerms(content.getTermsId());
        if (terms == null) { // Terms not loaded yet, fetch them
            presenter.fetchTerms(content);
        }
        int color = content.getImageAverageColor();
        // A white average color leaves the header's default background in place.
        if (color != Color.WHITE) {
            binding.headerBackground.setBackgroundColor(color);
        }

        Glide.with(this).load(content.getImageUrl()).into(binding.vodImage);
        // This second load carries the listener that restarts the postponed transition; returning
        // false in both callbacks leaves Glide's normal result and error handling in place.
        Glide.with(this)
                .load(content.getImageUrl())
                .asBitmap()
                .fitCenter()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }
                })
                .into(binding.vodImage);

        // A blurred copy of the same image fills the blurredImage background behind the header.
        Glide.with(this)
                .load(content.getImageUrl())
                .transform(new BlurTransformation(this, 100))
                .fitCenter()
                .into(binding.blurredImage);
        binding.vodImage.setBackgroundColor(content.getImageAverageColor());
        binding.imageOverlay.setBackground(ViewUtils.getRoundedBackground(this));

        // For an episode the show title replaces getShowTitle, and the episode title becomes the
        // subtitle, for example "Series" and "Pilot".
        String vodTitle = content.getShowTitle();
        String vodSubtitle = null;
        if (content.getShow() != null) {
            vodTitle = content.getShow().getTitle();

            if (content.getShow().getEpisode() != null) {
                vodSubtitle = content.getShow().getEpisode().getTitle();
            }
        }

        // A narrow layout splits them into two views, "Series:" over "Pilot"; a wide layout joins
        // them into one line, "Series: Pilot".
        if (!ScreenUtils2.isWideLayout(this)) {
            if (vodSubtitle != null) {
                binding.showTitleText.setVisibility(View.VISIBLE);
                binding.showTitleText.setText(String.format("%s:", vodTitle));
                binding.titleText.setText(vodSubtitle);

            }
            else {
                binding.showTitleText.setVisibility(View.GONE);
                binding.titleText.setText(vodTitle);
            }
        }
        else {
            String title = String.format("%s%s", vodTitle, (vodSubtitle != null) ? ": " + vodSubtitle : "");
            binding.titleText.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
            binding.titleText.setText(title);
        }
        // Compares against the title text just set, so a subtitle that repeats the title is
        // hidden.
        if (!binding.titleText.getText().equals(content.getSubTitle())) {
            binding.subtitleText.setText(content.getSubTitle());
            binding.subtitleText.setVisibility(View.VISIBLE);
        }
        else {
            binding.subtitleText.setVisibility(View.GONE);
        }

        if (content.hasCampaign()) {
            binding.defaultPriceLayout.getRoot().setVisibility(View.GONE);
            binding.campaignLayout.getRoot().setVisibility(View.VISIBLE);
            // A campaign requires a non-null pricingOption with a campaign; otherwise this line
            // throws.
            CharSequence discountPrice = pricingOption.getCampaign().getPrice(this, pricingOption.getCurrency());
            // Long prices don't fit the badge, show a percent sign instead
            if (discountPrice.length() > 5) {
                discountPrice = Html.fromHtml(getString(R.string.percentSign));
            }
            binding.campaignLayout.discountText.setText(discountPrice);
            // A rotation of 345 degrees tilts the badge text 15 degrees counter-clockwise.
            binding.campaignLayout.discountText.setRotation(345f);
            binding.campaignLayout.campaignMessage.setText(pricingOption.getCampaign().getMessage());
        }
        else {
            binding.defaultPriceLayout.getRoot().setVisibility(View.VISIBLE);
            binding.campaignLayout.getRoot().setVisibility(View.GONE);
        }

        String priceTextTerms = "";
        // The wallet check comes first, so a wallet purchase uses the wallet wording even when its
        // price is zero.
        if (purchaseType == PurchaseType.WALLET) {
            priceTextTerms = getString(R.string.PriceWalletText)
                    .replace("${price}", DateTimeFormatUtil.formatCurrency(pricingOption.getCurrency(), pricingOption.getPriceValue()));
        }
        else if (pricingOption.getPriceValue() == 0) {
            priceTextTerms = getString(R.string.FreeText);
        }
        else {
            priceTextTerms = getString(R.string.PriceText)
                    .replace("${price}", DateTimeFormatUtil.formatCurrency(pricingOption.getCurrency(), pricingOption.getPriceValue()));
        }
        binding.priceTermsText.setText(priceTextTerms);
        binding.priceText.setText(DateTimeFormatUtil.formatCurrencyHtml(pricingOption.getCurrency(), pricingOption.getPriceValue()));

        // The lease time in milliseconds becomes whole hours, cut down: 172,800,000 ms gives 48,
        // and 5,400,000 ms gives 1.
        int hours = ((int) (pricingOption.getLeaseTime() / (1000 * 60 * 60)));
        String phrase = getString(R.string.LeaseText)
                .replace("${time}", DeviceFlags.padNumber(String.valueOf(hours)) + " " +
                        DurationFormatter.formatDuration(
                                ScreenUtils2.getStringRes(this, tv.perception.android.elshasha.R.string.Hour), hours, true));
        binding.leaseText.setText(phrase);
        String padNum = DeviceFlags.padNumber(String.valueOf(hours));
        String num = getString(R.string.TimeH).replace("${h}", padNum);
        // If the TimeH template adds exactly two characters to the number, as "48" becoming "48
        // h", the whole value fits one view with spaces removed ("48h"). Otherwise the number and
        // the unit go into separate views.
        if (padNum.length() + 2 == num.length()) {
            binding.leaseHoursText.setText(num.replace(" ", ""));
        }
        else {
            binding.leaseHoursText.setText(padNum);
            binding.leaseHoursUnitText.setText(
                    DurationFormatter.formatDuration(ScreenUtils2
                            .getStringRes(this, tv.perception.android.elshasha.R.string.Hour), hours, true));
            binding.leaseHoursUnitText.setVisibility(View.VISIBLE);
        }

        // Sharing details appear only when profiles are enabled; the icon and text both follow
        // content.isShared().
        if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
            binding.sharedLayout.setVisibility(View.VISIBLE);
            binding.sharedText.setText(content.isShared() ? R.string.SharedText : R.string.NotSharedText);
            binding.sharedIcon.setImageResource(content.isShared() ? R.drawable.ic_purchase_shared : R.drawable.ic_purchase_not_shared);
        }
        else {
            binding.sharedLayout.setVisibility(View.GONE);
        }

        updatePurchaseButton();

        // Content that is not available yet states its lease length and the date from which it can
        // be watched.
        if (content.isAvailableInFuture()) {
            binding.availabilityText.setVisibility(View.VISIBLE);
            binding.availabilityText.setText(getString(R.string.ContentWillBeAvailableForStarting)
                    .replace("${leaseTime}", DateTimeFormatUtil.formatDurationHours(pricingOption.getLeaseTime()))
                    .replace("${from}", DateTimeFormatUtil.formatDateWithTime(this, content.getAvailableFrom())));
        }
        else {
            binding.availabilityText.setVisibility(View.GONE);
        }
    }

    private void setupViews(View view) {
        // toolbar is assigned before applyContentPadding, because adjustImageHeight reads its
        // height.
        toolbar = view.findViewById(R.id.toolbar);
        binding.scrollView.setOnScrollViewListener(this);
        applyContentPadding();
        binding.purchaseLayout.purchaseButton.setIconResource(R.drawable.ic_actionbar_play_dark);
        binding.purchaseLayout.purchaseButton.setOnClickListener(this::onPurchaseClick);
    }

    private void onPurchaseClick(View v) {
        if (presenter != null && vodContent != null) {
            if ((v.getTag() instanceof VodPricingOption)) {
                // Uses the option stored on the button tag, not the pricingOption field, and
                // always passes true.
                presenter.purchase(vodContent, (VodPricingOption) v.getTag(), password, true);
            }
        }
    }

    /**
     * Starts the screen with request code 1. The extra keys must match those read in readArguments
     * and onCreate, or the screen opens without them.
     */
    public static void show(Activity activity, View transitView, VodContent vodContent, String password,
                             VodPricingOption pricingOption, PurchaseType purchaseType, Promotion promotion) {
        ActivityOptionsCompat optionsCompat = PopupActivity.makeRevealOptions(transitView);
        Intent intent = new Intent(activity, VodConfirm.class);
        intent.putExtra("VodContent", vodContent);
        intent.putExtra("password", password);
        intent.putExtra("pricint_option_tag", pricingOption);
        intent.putExtra("purchase_type_tag", purchaseType);
        intent.putExtra("extra_promotion", promotion);
        // When no reveal animation options are available, the activity starts without one.
        if (optionsCompat != null) {
            ActivityCompat.startActivityForResult(activity, intent, 1, optionsCompat.toBundle());
        }
        else {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * In landscape the image height is capped at 45% of the screen height, after
     * ScreenUtils2.getScaledSize. The width follows the image's aspect ratio. For example, a
     * 300-high, 200-wide image (ratio 1.5) capped to 240 becomes 160 wide. The blurred background
     * then shrinks by the same 60 and grows by the toolbar height.
     */
    private void adjustImageHeight(int screenHeight) {
        final int maxScreenHeightScale = 45;
        int imageHeight = (int) getDimen(R.dimen.vod_image_main_details_height);
        int imgWidth = (int) getDimen(R.dimen.vod_image_main_details_width);
        float imageRatio = (float) imageHeight / imgWidth;
        int blurImgeHeight = (int) getDimen(R.dimen.vod_image_main_blurred_height);
        int portraitImageHeight;
        int diff = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portraitImageHeight = (int) ScreenUtils2.getScaledSize(this, (screenHeight * (maxScreenHeightScale / 100f)));
            if (imageHeight > portraitImageHeight) {
                diff = imageHeight - portraitImageHeight;
                imageHeight = portraitImageHeight;
            }
        }
        binding.imageContainer.getLayoutParams().height = imageHeight;
        binding.imageContainer.getLayoutParams().width = (int) (imageHeight / imageRatio);
        binding.blurredImage.getLayoutParams().height = blurImgeHeight - diff + toolbar.getHeight();
    }

    private void updatePurchaseButton() {
        // For content that is not available yet, the button shows the pricing text with no icon,
        // and the agreement text quotes that button label. Otherwise the button reads Play.
        if (vodContent.isAvailableInFuture()) {
            binding.purchaseLayout.purchaseButton.setText(pricingOption.getPricingText(this, binding.purchaseLayout.purchaseButton, true));
            binding.purchaseLayout.purchaseButton.setIcon(null);
            binding.termsAgreeText.setText(getString(R.string.TermsAgreeButtonText).replace("${button}", binding.purchaseLayout.purchaseButton.getText()));
        }
        else {
            binding.purchaseLayout.purchaseButton.setIconResource(R.drawable.ic_actionbar_play_dark);
            binding.purchaseLayout.purchaseButton.setText(R.string.Play);
            binding.termsAgreeText.setText(R.string.TermsAgreeText);
        }
        binding.termsTitle.setText(R.string.Terms);
        // Without a terms id the title and description are hidden; nothing in this method makes
        // them visible again.
        if (vodContent.getTermsId() == null) {
            binding.termsTitle.setVisibility(View.GONE);
            binding.termsDescription.setVisibility(View.GONE);
        }
        else {
            Terms terms = AppConfig.getTerms(vodContent.getTermsId());
            binding.termsDescription.setText(terms != null ? terms.getDescription() : "");
        }
    }

    private void applyContentPadding() {
        // Uses the landscape screen size, so the image limit and the padding decision do not
        // change with the current orientation.
        Pair<Float, Float> screenSizeLand = ScreenUtils2.getScreenSize(this, true);
        adjustImageHeight(screenSizeLand.second.intValue());
        float landscapeOrientationWidth = screenSizeLand.first;
        int spaceBig = getResources().getDimensionPixelSize(R.dimen.space_list_big);
        // The maximum content width is max_width_vod minus the default padding on both sides.
        float maxContentSize = (int) getResources().getDimension(R.dimen.max_width_vod) - spaceBig * 2;
        // On wide screens grow the side padding so the content keeps its maximum width
        if (landscapeOrientationWidth > (int) (ScreenUtils2.getDpValue(this, maxContentSize))) {
            float maxWidth = ScreenUtils2.getScreenSize(this, false).first;
            float diff = maxWidth - maxContentSize;

            // The padding is half the width left over beside the content, and never less than the
            // default. For example, a width of 1000 with content of 700 gives 150 on each side.
            spaceBig = Math.max(spaceBig, (int) (diff / 2));
        }

        // The same side padding is applied to all four sections, so their content lines up.
        binding.infoLayout.setPadding(spaceBig, binding.infoLayout.getPaddingTop(), spaceBig, binding.infoLayout.getPaddingBottom());
        binding.detailsLayout.setPadding(spaceBig, binding.detailsLayout.getPaddingTop(), spaceBig, binding.detailsLayout.getPaddingBottom());
        binding.termsTitle.setPadding(spaceBig, binding.termsTitle.getPaddingTop(), spaceBig, binding.termsTitle.getPaddingBottom());
        binding.termsDescription.setPadding(spaceBig, binding.termsDescription.getPaddingTop(), spaceBig, binding.termsDescription.getPaddingBottom());
    }

    // ------------------------------------------------------------------------
    // Overridden Methods
    // ------------------------------------------------------------------------
    @Override
    protected boolean isOpenedFromSharedView() {
        return true;
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    @Override
    public void onRequestError(ApiException ex) {
        // Errors that arrive while the screen is not resumed are dropped without a dialog.
        if (isResumed()) {
            // Error code 20 asks the presenter to check the purchase instead of showing the error.
            if (ex.getErrorCode() == 20) {
                if (presenter != null && vodContent != null) {
                    presenter.checkPurchase(vodContent.getId());
                }
            }
            else {
                MessageDialog.showApiException(ex, getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onPurchaseConfirmed(VodContent content, VodPricingOption pricingOption, String password, PurchaseType purchaseType) {
        // A null content leaves the screen open with no change.
        if (content != null) {
            App.trackPromotion(AnalyticsEvent.PROMOTION_PURCHASE, promotion);
            // Marks the lease locally: it lasts from now for the option's lease time, belongs to
            // the current profile, and is shared unless the content is protected. It is then saved
            // to the session.
            content.setAvailableUntil((System.currentTimeMillis() + pricingOption.getLeaseTime()));
            content.setOwnerProfileGuid(UserSession.getProfileGuid());
            content.setShared(!content.isProtected());

            UserSession.saveVodContent(content);
            AnalyticsTracker.trackView(this.getClass().getSimpleName());
            // Playback starts at once only when the content can already be watched; the caller
            // then gets RESULT_OK.
            if (!content.isAvailableInFuture()) {
                PlayerController.playContent(this, content, 0L, false, PlayerController.PlayerMode.FULLSCREEN);
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void refreshPurchaseButton() {
        updatePurchaseButton();
    }

    @Override
    public void handleNavigationUp() {
        super.handleNavigationUp();
        // The caller gets RESULT_CANCELED, and finishAfterTransition plays the reverse transition
        // before closing.
        setResult(Activity.RESULT_CANCELED);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onScrollChanged(ScrollViewEvent scrollView, int x, int y, int oldX, int oldY) {
        // The toolbar lifts only when the content is scrolled away from the top.
        toolbar.setElevation((y > 0) ? getDimen(R.dimen.elevation_toolbar) : 0);
    }

    @Override
    public void onPopupResult(int requestCode, Bundle bundle) {
        // Retries the purchase with the stored pricing option and password for any request code,
        // but only when a password is present.
        if (presenter != null && vodContent != null && pricingOption != null && !TextUtils.isEmpty(password)) {
            presenter.purchase(vodContent, pricingOption, password, true);
        }
    }

    @Override
    public void setVodContent(VodContent content) {
        // Replacing the content rebinds every view, which can also start another terms fetch.
        this.vodContent = content;
        bindContent(content);
    }

    @Override
    public void onProgressChanged(boolean isLoading) {

    }
}
