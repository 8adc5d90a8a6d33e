/*
 * Shows a confirmation screen where the user subscribes to or unsubscribes from a package,
 * depending on whether the package is already billed. launch passes the package, password, action
 * and promotion to the activity and starts it for a result. onCreate builds the views, then reads
 * the extras and fills them through bindPackage. A subscribe click or a popup result sends
 * packageItem and password (in OTP mode, the typed code) to the presenter, which reports back
 * through onLoading, onSubscriptionChosen, onSubscriptionResult and onError. Scroll events fade
 * the toolbar background and show the package name as the toolbar title once the header title
 * slides under the toolbar.
 */
package tv.perception.android.packages.confirm;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import app.PopupActivity;
import app.cast.CastSession;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import binding.PackageConfirmBinding;
import app.util.DateTimeFormatUtil;
import app.util.DurationFormatter;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import dialogs.MessageDialog;

import transform.BlurTransformation;
import subscription.PackageChannels;
import subscription.Subscriptions;

import presenter.PackageConfirmPresenter;
import presenter.PackageConfirmPresenterImpl;
import presenter.PackageConfirmView;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Campaign;
import tv.perception.android.model.Package;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.Terms;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.PurchaseConfirmationType;
import tv.perception.android.views.ScrollViewEvent;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.Target;

import analytics.AnalyticsEvent;

/**
 * Implements the presenter's view callbacks, and is the only holder of the package and password
 * that each subscribe request sends.
 */
public class PackageConfirm extends PopupActivity implements PackageConfirmView {
    private PackageConfirmBinding binding;

    private PackageConfirmPresenter presenter;

    private ValueAnimator toolbarAnimator;

    private Package packageItem;
    /**
     * Comes from the launch extra; in OTP mode each confirm overwrites it with the typed code
     * before it is sent.
     */
    private String password;

    /**
     * Fades the toolbar between transparent (0) and the theme background colour over 200 ms. It
     * reads the current colour from the background, so the toolbar background must be a
     * ColorDrawable, as setBackgroundColor leaves it.
     */
    private void animateToolbarBackground(boolean toTransparent) {
        int oldColor = ((ColorDrawable) toolbar.getBackground()).getColor();
        int newColor = ViewUtils.resolveColor(R.attr.backgroundColor, this);

        // Returns early when the toolbar already has the target colour, so repeated scroll events
        // at the same position start no animation.
        if ((oldColor == 0 && toTransparent) || (oldColor == newColor && !toTransparent))
            return;

        if (toTransparent)
            newColor = 0;

        // While an animation is running, further requests are ignored rather than restarted. For
        // example, a scroll from 0 to 10 starts a fade from 0 to the theme colour, and events
        // during those 200 ms change nothing.
        if (toolbarAnimator == null || !toolbarAnimator.isStarted()) {
            toolbarAnimator = ValueAnimator.ofArgb(oldColor, newColor);
            toolbarAnimator.addUpdateListener(this::onToolbarColorChanged);
            toolbarAnimator.setDuration(200);
            toolbarAnimator.start();
        }
    }

    /**
     * Binds views only when a Package extra is present; without it the screen keeps the defaults
     * set in initViews.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            packageItem = (Package) getIntent().getExtras().getSerializable("Package");
            password = getIntent().getExtras().getString("password");
            if (packageItem != null) {
                bindPackage(packageItem);
            }
        }
    }


    private void bindPackage(Package p) {
        // An average colour of -1 leaves the root background unchanged.
        int color = p.getImageAverageColor();
        if (color != -1)
            binding.getRoot().setBackgroundColor(color);

        Glide.with(this)
                .load(p.getImageUrl()).asBitmap()
                .centerCrop()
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
                .into(binding.headerImage);

        Glide.with(this)
                .load(p.getImageUrl())
                .transform(new BlurTransformation(this, 100))
                .fitCenter()
                .into(binding.blurredImage);

        binding.headerImage.setBackgroundColor(p.getImageAverageColor());

        binding.headerContainer.setBackground(ViewUtils.getHeaderGradient(this));

        List<String> categories = PackageChannels.of(this, p);
        binding.titleText.setText(p.getName());
        binding.categoriesText.setText(DurationFormatter.join(categories, getString(R.string.Comma) + " "));

        boolean isBilled = p.isBilled();
        String intervalDescription = p.getIntervalStringDescription();
        String priceText;

        // Picks one of three price texts: an unsubscribe text for billed packages, a plain
        // subscribe text when there is no interval description, and otherwise a subscribe text
        // with both ${price} and ${interval} filled in.
        if (isBilled) {
            priceText = getString(R.string.ConfirmationPriceTextUnsubscribe).replace("${price}", p.getPriceString(false));
        } else if (TextUtils.isEmpty(intervalDescription)) {
            priceText = getString(R.string.ConfirmationPriceTextSubscribe).replace("${price}", p.getPriceString(false));
        } else {
            priceText = getString(R.string.ConfirmationPriceSubscribe).replace("${price}", p.getPriceString(false))
                    .replace("${interval}", intervalDescription);
        }

        binding.priceText.setText(priceText);
        binding.priceAmountText.setText(DateTimeFormatUtil.formatCurrencyHtml(p.getCurrency(), p.getUserPrice()));

        // The campaign badge is shown only for a package that has a campaign and is not active.
        if (p.hasCampaign() && !p.isActive()) {
            binding.campaignBadge.setVisibility(View.VISIBLE);
            Campaign c = p.getCampaign();

            if (p.getCampaign().getType() == Campaign.Type.PRICE || p.getCampaign().getType() == Campaign.Type.PERCENT) {
                CharSequence priceCampaign = c.getPrice(this, p.getCurrency());
                // A price label longer than five characters is replaced by the percent-sign
                // string. For example, "-10%" (four characters) is shown as is, while a longer
                // formatted amount falls back to the sign.
                if (priceCampaign.length() > 5)
                    priceCampaign = Html.fromHtml(getString(R.string.percentSign));

                binding.campaignPriceText.setText(priceCampaign);
                // Tilts the price label to 345 degrees, that is 15 degrees counter-clockwise.
                binding.campaignPriceText.setRotation(345);
                binding.campaignIcon.setVisibility(View.GONE);
                binding.campaignPriceText.setVisibility(View.VISIBLE);
            } else {
                binding.campaignPriceText.setVisibility(View.GONE);
                binding.campaignIcon.setVisibility(View.VISIBLE);
            }

            binding.campaignMessage.setText(c.getMessage());
        } else {
            binding.campaignBadge.setVisibility(View.GONE);
        }

        binding.sharedText.setText(isBilled ? R.string.UnsubscribeNotSharedText : R.string.SubscribeSharedText);
        binding.sharedIcon.setImageResource(R.drawable.ic_purchase_shared);

        binding.termsAgreeText.setText(isBilled ? R.string.Terms : R.string.TermsAgreeSubscribe);
        binding.subscribeButtonContainer.subscribeButton.setText(isBilled ? R.string.Unsubscribe : R.string.Subscribe);

        binding.subscribeButtonContainer.subscribeButton.setIconResource(isBilled ? R.drawable.ic_button_unsubscribe : R.drawable.ic_button_subscribe);

        if (AppConfig.getPurchaseConfirmationType() == PurchaseConfirmationType.OTP) {
            binding.otpContainer.setVisibility(View.VISIBLE);
            String phone = DateTimeFormatUtil.maskPhoneNumber(AccountUtils.getPhoneNumber());
            // The bold span covers the last phone.length() characters, so it marks the masked
            // number only when ${phone_number} ends the message text.
            SpannableString spannableString = new SpannableString(getString(R.string.EnterAuthorizationCodeMessage).replace("${phone_number}", phone));
            int start = spannableString.length() - phone.length();

            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            binding.otpMessage.setText(spannableString);
        } else {
            binding.otpContainer.setVisibility(View.GONE);
        }

        // With no terms id both terms views are hidden. Otherwise the description comes from
        // AppConfig and is null when no terms match the id.
        if (p.getTermsId() == null) {
            binding.termsLink.setVisibility(View.GONE);
            binding.termsDescription.setVisibility(View.GONE);
        } else {
            Terms terms = AppConfig.getTerms(p.getTermsId());
            binding.termsDescription.setText(terms != null ? terms.getDescription() : null);
            binding.termsLink.setVisibility(View.VISIBLE);
            binding.termsLink.setText(R.string.Terms);
        }
    }

    /**
     * Must run before readIntentExtras and anything else that uses toolbar, because the toolbar
     * field is assigned here and adjustContentPadding, through adjustImageHeight, reads its
     * height.
     */
    private void initViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);

        binding.subscribeButtonContainer.subscribeButton.setText(R.string.Subscribe);
        binding.subscribeButtonContainer.subscribeButton.setOnClickListener(this::onSubscribeClicked);
        // Only the single subscribe/unsubscribe action is offered on this screen.
        binding.secondaryAction.setVisibility(View.GONE);

        adjustContentPadding();

        binding.scrollView.setOnScrollViewListener(this::onScrollChanged);
    }

    private void onToolbarColorChanged(ValueAnimator valueAnimator) {
        toolbar.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
    }

    /**
     * Does nothing when there is no presenter or package, or when the password is empty (in OTP
     * mode, when nothing was typed). The third argument is true for subscribe, since an unbilled
     * package is being subscribed to.
     */
    private void onSubscribeClicked(View view) {
        if (presenter != null) {
            boolean isOTP = AppConfig.getPurchaseConfirmationType() == PurchaseConfirmationType.OTP;
            if (isOTP)
                password = binding.otpInput.getText();

            if (packageItem != null && !TextUtils.isEmpty(password)) {
                if (packageItem.isBilled())
                    App.trackEvent(R.string.GaPackageCancel);
                else
                    App.trackEvent(R.string.GaPackageSubscribe);

                presenter.subscribe(packageItem, password, !packageItem.isBilled(), true);
            }
        }
    }

    /**
     * A vertical position of 0 means the content is at the top, so the toolbar goes transparent
     * without elevation; any other position makes it opaque and raised.
     */
    private void onScrollChanged(ScrollViewEvent event, int dx, int dy, int oldDx, int oldDy) {
        animateToolbarBackground(dy == 0);
        toolbar.setElevation(dy > 0 ? getDimen(R.dimen.elevation_toolbar) : 0);

        int[] titleLocation = new int[2];
        binding.titleText.getLocationOnScreen(titleLocation);
        int[] toolbarLocation = new int[2];
        toolbar.getLocationOnScreen(toolbarLocation);

        // The title counts as hidden once its top edge on screen is above the toolbar's bottom
        // edge. The emptiness checks set or clear the toolbar title only on a change, not on every
        // scroll event.
        if (titleLocation[1] < toolbarLocation[1] + toolbar.getHeight()) {
            if (TextUtils.isEmpty(toolbar.getTitle()))
                setTitleText(packageItem.getName(), null);
        } else {
            if (!TextUtils.isEmpty(toolbar.getTitle()))
                toolbar.setTitle(null);
        }
    }

    /**
     * Starts the screen with request code 110, so the caller's result handler must match that
     * code. The popup flag records whether a popup was already showing when this screen was
     * opened.
     */
    public static void launch(Activity activity, Package p, String password, String action, Promotion promotion) {
        Intent intent = new Intent(activity, PackageConfirm.class);
        intent.setAction(action);
        intent.putExtra("Package", p);
        intent.putExtra("password", password);
        intent.putExtra("popup_opened_from_popupable_tag", PopupActivity.isPopupShowing(activity));
        intent.putExtra("extra_promotion", promotion);
        activity.startActivityForResult(intent, 110);
    }

    /**
     * Calculate the image height based on orientation
     */
    private void adjustImageHeight(int screenHeight) {
        // The width is derived from the height through the dimension ratio. For example, with a
        // 300 by 400 image the ratio is 0.75; if landscape caps the height at 180, the delta is
        // 120, the container becomes 180 by 240, and the blurred backdrop shrinks by the same 120.
        int image_height = (int) getDimen(R.dimen.vod_image_main_details_height);
        float image_ratio = (float) image_height / (int) getDimen(R.dimen.vod_image_main_details_width);
        int blurred_image_height = (int) getDimen(R.dimen.vod_image_main_blurred_height);
        int deltaHeight = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the image may take at most 45 percent of the screen height.
            // screenHeight is treated as dp and converted to pixels before the comparison.
            int maximumHeight = (int) ScreenUtils2.dpToPx(this, screenHeight * 0.45f);

            if (image_height > maximumHeight) {
                deltaHeight = image_height - maximumHeight;
                image_height = maximumHeight;
            }
        }

        binding.imageContainer.getLayoutParams().height = image_height;
        binding.imageContainer.getLayoutParams().width = (int) (image_height / image_ratio);
        // The toolbar height is added once the toolbar is laid out, so the blurred backdrop also
        // covers the area behind the toolbar.
        final int blurredHeight = blurred_image_height - deltaHeight;
        // The height is set right away so the first layout already has a value; before layout the
        // toolbar height may still be 0, so the posted block sets it again.
        binding.blurredImage.getLayoutParams().height = blurredHeight + toolbar.getHeight();
        toolbar.post(() -> {
            binding.blurredImage.getLayoutParams().height = blurredHeight + toolbar.getHeight();
            binding.blurredImage.requestLayout();
        });
    }

    /**
     * Widens the horizontal padding so the content does not exceed the maximum width
     */
    private void adjustContentPadding() {
        // The first size is compared against the maximum width converted with pxToDp, so it is
        // used as dp. The size fetched inside the branch is used against the pixel maximum.
        Pair<Float, Float> pair = ScreenUtils2.getScreenSize(this, true);
        adjustImageHeight(pair.second.intValue());

        float width = pair.first;
        int padding_horizontal = getResources().getDimensionPixelSize(R.dimen.space_list_big);
        float maximum_width = (int) getResources().getDimension(R.dimen.max_width_vod) - 2 * padding_horizontal;

        if (width > (int) ScreenUtils2.pxToDp(this, maximum_width)) {
            pair = ScreenUtils2.getScreenSize(this, false);
            width = pair.first;
            // Centres the content by splitting the extra width between the two sides, without
            // going below the base padding. For example, a width of 1200 against a maximum of 800
            // gives 200 on each side if the base is smaller.
            padding_horizontal = Math.max(padding_horizontal, (int) ((width - maximum_width) / 2f));
        }

        // Add horizontal padding to left and right sides
        binding.leftContent.setPadding(padding_horizontal, binding.leftContent.getPaddingTop(), padding_horizontal, binding.leftContent.getPaddingBottom());
        binding.rightContent.setPadding(padding_horizontal, binding.rightContent.getPaddingTop(), padding_horizontal, binding.rightContent.getPaddingBottom());
    }

    /**
     * Returns the launching intent with RESULT_OK, so the caller gets its own package extras back.
     */
    public void onSubscriptionResult(Subscriptions.PackageSubscription subscription) {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }


    @Override
    public void onSubscriptionChosen(Subscriptions.PackageSubscription subscription) {
        // The chosen subscription travels to the dialog in the bundle under
        // "package_subscription". The dialog id differs between subscribe and unsubscribe, and the
        // promotion is tracked only for a subscribe.
        Bundle bundle = new Bundle();
        bundle.putSerializable("package_subscription", subscription);

        MessageDialog.showDialogWithBundle(getSupportFragmentManager(), null,
                subscription.isSubscribe() ? 503 : 505, null, null, packageItem, bundle);

        if (subscription.isSubscribe()) {
            App.trackPromotion(AnalyticsEvent.PROMOTION_SUBSCRIPTION, promotion);
        }
    }

    @Override
    public void onError(ApiException e) {
        // The error dialog is shown only while the activity is resumed; errors that arrive at
        // other times are dropped.
        if (isResumed()) {
            MessageDialog.showApiException(e, getSupportFragmentManager());
        }
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);
        CastSession.setupMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PackageConfirmBinding.inflate(getLayoutInflater());
        View root = this.binding.getRoot();
        // The presenter is created before readIntentExtras, so it exists before any subscribe
        // action can be triggered.
        presenter = new PackageConfirmPresenterImpl(this);

        initViews(root);
        readIntentExtras();
        setContentView(root);
        setupToolbar();
        updateStatusBarStyle(true);
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release its work before the activity is torn down.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoading(boolean isLoading) {
        if (binding != null)
            binding.loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String address = getString(R.string.GaSubscribeOpenPackageTerms);
        App.trackScreenName(address);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Records a different screen name depending on whether confirmation uses OTP.
        if (AppConfig.getPurchaseConfirmationType() == PurchaseConfirmationType.OTP)
            App.trackScreenName(getString(R.string.GaSubscribeConfirmationOtp));
        else
            App.trackScreenName(getString(R.string.GaSubscribeConfirmation));

        setTitleRes(R.string.Confirmation, 0);
    }

    @Override
    public void onPopupResult(int requestCode, Bundle data) {
        if (presenter != null) {
            boolean isOTP = AppConfig.getPurchaseConfirmationType() == PurchaseConfirmationType.OTP;
            if (isOTP)
                password = binding.otpInput.getText();

            if (packageItem != null && !TextUtils.isEmpty(password)) {
                presenter.subscribe(packageItem, password, !packageItem.isBilled(), true);
            }
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected void onResumeFlow() {
        super.onResumeFlow();

        // Sets the toolbar colour to match the current scroll position, using the same two values
        // that animateToolbarBackground fades between.
        if (binding.scrollView.getScrollY() == 0) {
            toolbar.setBackgroundColor(0);
        } else {
            toolbar.setBackgroundColor(ViewUtils.resolveColor(R.attr.backgroundColor, this));
        }
    }
}
