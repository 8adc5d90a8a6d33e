/*
 * Shows one promotion's detail screen and turns its actions into buttons. onCreate reads the
 * Promotion from saved state or the launch intent, fills in title, summary, description and image,
 * and finishes when no promotion is found. Button building is left to PromotionsHelper: onResume
 * and each accepted activity result call onContentReady, and the helper answers through
 * showButtons and showMessage. Scrolling moves the title into the toolbar, and picker items lead
 * to purchase options or package details. Back and up both start Harrow when this screen is the
 * task root.
 */
package tv.perception.android.promotions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;
import base.ImmersionActivity;
import app.ui.binding.PromotionsActivityBinding;
import app.cast.CastSession;
import app.settings.AppConfig;
import dialogs.PickerDialog;
import images.ImageLoader;
import app.mycontent.MyContentManager;
import pricing.PricingHelper;
import types.PromotionType;
import types.Feature;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiImage;
import tv.perception.android.model.Promotion;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.views.ScrollViewEvent;
import tv.perception.clients.mobile.android.Harrow;
import app.util.ScreenUtils2;
import app.vod.VodView;

public class PromotionsActivity extends ImmersionActivity implements ScrollViewEvent.ScrollListener, PromotionsHelper.PromotionsView, PickerDialog.PickerListener {

    private PromotionsActivityBinding binding;

    private ScrollViewEvent scrollView;
    private View imageContainer;
    private TextView titleView;
    private TextView summaryView;
    private TextView descriptionView;
    private ImageView imageView;
    private LinearLayout buttonsLayout;
    private LinearLayout secondaryButtonsLayout;
    private TextView errorView;
    private Promotion promotion;

    private String title;

    private PromotionsHelper helper;

    /**
     * Stores the promotion under "extra_promotion", the same key that onCreate reads with
     * getSerializableExtra and that onSaveInstanceState writes.
     */
    public static Intent createIntent(Context context, Promotion promotion) {
        Intent intent = new Intent(context, PromotionsActivity.class);
        intent.putExtra("extra_promotion", promotion);
        return intent;
    }

    public static void start(Context context, Promotion promotion, View source) {
        // The reveal options may be null, in which case the screen opens with a plain start.
        ActivityOptionsCompat options = makeRevealOptions(source);

        // Called before the promotion is put into the intent.
        promotion.generateTransactionId();
        Intent intent = createIntent(context, promotion);
        if (options != null) {
            ContextCompat.startActivity(context, intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected boolean isOpenedFromSharedView() {
        return true;
    }

    @Override
    public void handleNavigationUp() {
        // As task root, nothing lies beneath this screen, so Harrow is started first and this
        // screen is finished rather than leaving the app.
        if (isTaskRoot()) {
            startActivity(new Intent(this, Harrow.class));
            finish();
        } else {
            super.handleNavigationUp();
        }
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);
        CastSession.setupMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request codes 202, 110 or 1 rebuilds the buttons. Other codes and
        // non-OK results change nothing here.
        if (requestCode == 202 || requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                onContentReady();
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onContentReady();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same task-root handling as navigation up, and this screen is then finished.
        if (isTaskRoot()) {
            startActivity(new Intent(this, Harrow.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PromotionsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        scrollView = binding.scrollView;
        imageContainer = binding.rootLayout;
        imageView = binding.layoutImage.imagePromo;
        titleView = binding.textTitle;
        summaryView = binding.textSummary;
        descriptionView = binding.textDescription;
        buttonsLayout = binding.layoutActions;
        secondaryButtonsLayout = binding.layoutActionsHorizontal;
        errorView = binding.textError;

        initToolbar(true);
        updateStatusBarStyle(true);
        scrollView.setOnScrollViewListener(this);

        helper = new PromotionsHelper(this, this);

        // Saved state takes priority over the intent, so a recreated screen uses the promotion
        // kept by onSaveInstanceState.
        if (savedInstanceState != null) {
            promotion = (Promotion) savedInstanceState.getSerializable("extra_promotion");
        } else {
            Intent intent = getIntent();
            promotion = (Promotion) intent.getSerializableExtra("extra_promotion");
        }

        // Without a promotion the screen closes at once and no views are filled.
        if (promotion == null) {
            finish();
        } else {
            title = promotion.getTitle();
            titleView.setText(promotion.getTitle());

            String summary = promotion.getSummary();
            // A null or empty summary hides its view entirely.
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(summary);
            } else {
                summaryView.setVisibility(View.GONE);
            }

            descriptionView.setText(promotion.getDescription());

            ApiImage image = promotion.getFirstImage();
            if (image != null) {
                // Refresh image view's height to make sure that it has right height (depending on image aspect ratio),
                // wait until image container (layout) is measured
                if (imageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    // Only LinearLayout params are handled, because the listener replaces them
                    // with a new LinearLayout.LayoutParams.
                    imageContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself on the first pass so the height is set
                            // only once. The alive check avoids calling remove on a dead observer,
                            // which would throw.
                            if (imageContainer.getViewTreeObserver().isAlive()) {
                                imageContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            // Height follows the image aspect ratio. A 1920 by 1080 image in a
                            // 1080 px wide view gives a ratio of 0.5625, and the int cast
                            // truncates 607.5 to a height of 607.
                            double ratio = (double) image.getHeight() / image.getWidth();
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (imageView.getWidth() * ratio)));

                            // Returning true lets this draw pass go ahead.
                            return true;
                        }
                    });
                }

                // Loading starts right away; the height fix above applies once the container is
                // about to draw.
                ImageLoader.of(null, imageView).crossFade(true).load(image.getUrl());
            }
        }

        App.trackPromotion(AnalyticsEvent.PROMOTION_OPEN, promotion);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts as granted only for request code 4 with a non-empty result whose first entry is
        // granted. An empty array, as from a cancelled request, counts as denied.
        MyContentManager.actions.onPermissionResult(requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaPromotionDetails));
        // Buttons are rebuilt on every resume, and this is also where they first appear, since
        // onCreate does not build them.
        onContentReady();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the promotion so that recreation does not depend on the launch intent.
        outState.putSerializable("extra_promotion", promotion);
    }

    @Override
    public void onScrollChanged(ScrollViewEvent view, int scrollX, int scrollY, int oldX, int oldY) {
        // The toolbar gets elevation only once the content has scrolled away from the top.
        toolbar.setElevation(scrollY > 0 ? getDimen(R.dimen.elevation_toolbar) : 0);

        int[] location = new int[2];
        titleView.getLocationOnScreen(location);

        int[] toolbarLocation = new int[2];
        toolbar.getLocationOnScreen(toolbarLocation);
        int toolbarPosY = toolbarLocation[1] + toolbar.getHeight();

        // The title moves into the toolbar once its bottom edge rises above the toolbar's bottom
        // edge. For example, with the toolbar bottom at 56 px and a 40 px title whose top is at
        // 10, 50 is less than 56, so the toolbar shows the title. The empty checks set or clear
        // the title only when its state changes, not on every scroll event.
        if (location[1] + titleView.getHeight() < toolbarPosY) {
            // show title in toolbar
            if (TextUtils.isEmpty(toolbar.getTitle())) {
                setTitleText(title, null);
            }
        } else {
            // hide title in toolbar
            if (!TextUtils.isEmpty(toolbar.getTitle())) {
                toolbar.setTitle(null);
            }
        }
    }

    @Override
    public void onPopupResult(int requestCode, Bundle data) {

    }

    @Override
    public void showMessage(String message) {
        // A null or empty message hides the error view, and nothing happens if that view was never
        // set.
        if (errorView != null) {
            if (!TextUtils.isEmpty(message)) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(message);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onContentReady() {
        // The helper builds the buttons and passes them back through showButtons.
        helper.populateButtons(promotion, buttonsLayout);
    }

    @Override
    public void showButtons(List<Button> buttons) {
        // Nothing is shown before onCreate has set up the layouts.
        if (buttonsLayout == null) {
            return;
        }

        // Only direct leaf children are removed, so nested groups stay in place while earlier
        // buttons and spacers are cleared before new ones go in.
        removeLeafViews(secondaryButtonsLayout);
        removeLeafViews(buttonsLayout);

        if (buttons.size() == 0) {
            // With no buttons, the only feedback is a notice for subscription-package promotions
            // when subscriptions are disabled. Other promotion types show nothing.
            if (promotion.getType() == PromotionType.SUBSCRIPTION_PACKAGE && !AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS)) {
                showMessage(getString(R.string.SubscriptionsNotAvailableOnDevice));
            }
        } else {
            // At most the first three buttons are used. With three or more, the first goes at the
            // top of the primary layout and the next two sit side by side in the secondary row.
            // With one or two, all go into the secondary row. For example, with four buttons,
            // button 0 goes to the primary layout, buttons 1 and 2 go into the row, and button 3
            // is left out.
            for (int i = 0; i < buttons.size() && i < 3; i++) {
                // Layouts without a secondary row simply stack the buttons in order.
                if (secondaryButtonsLayout == null) {
                    buttonsLayout.addView(buttons.get(i));
                    continue;
                }

                if (buttons.size() >= 3 && i == 0) {
                    buttonsLayout.addView(buttons.get(i), 0);
                } else {
                    // A spacer goes between buttons in the row, never before the first one.
                    if (secondaryButtonsLayout.getChildCount() > 0) {
                        int space = (int) getDimen(R.dimen.space_element);
                        View separator = new Space(this);
                        separator.setLayoutParams(new LinearLayout.LayoutParams(space, space));
                        secondaryButtonsLayout.addView(separator);
                    }

                    View button = buttons.get(i);
                    // Width 0 with weight 1 splits the row evenly. Each button must already have
                    // layout params so that its height can be kept.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, button.getLayoutParams().height);
                    params.weight = 1;
                    button.setLayoutParams(params);

                    secondaryButtonsLayout.addView(button);
                }
            }
        }
    }

    private void removeLeafViews(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        // Children are collected first and removed afterwards, because removing while looping by
        // index would shift the indexes and skip views.
        List<View> buttonsToRemove = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (!(viewGroup.getChildAt(i) instanceof ViewGroup)) {
                // child view is leaf - delete it
                buttonsToRemove.add(viewGroup.getChildAt(i));
            }
        }

        for (View button : buttonsToRemove) {
            viewGroup.removeView(button);
        }
    }

    public void forwardPurchase(VodContent vodContent, VodPricingOption price, String transactionId) {
        // Nothing is forwarded when there is no helper or no VOD callback.
        if (helper == null) {
            return;
        }

        VodView vodView = helper.getVodCallback();
        if (vodView != null) {
            vodView.onPurchaseSuccess(vodContent, price, transactionId);
        }
    }

    @Override
    public void onItemAction(Object item, int position) {
        // Pricing options open purchase choices for the helper's current VOD content. Packages
        // open their details when package descriptions are enabled; otherwise they open the
        // subscribe URL if one is set, and that opening is tracked. Any other item is ignored.
        if (item instanceof VodPricingOption) {
            PricingHelper.showPurchaseOptions(this, null, helper.getVodContent(), (VodPricingOption) item, null);
        } else if (item instanceof tv.perception.android.model.Package) {
            tv.perception.android.model.Package p = (tv.perception.android.model.Package) item;
            if (AppConfig.isFeatureEnabled(Feature.DISPLAY_PACKAGE_DESCRIPTIONS)) {
                PackageDetails.startWithPromotion(this, null, p.getId(), p, null, promotion);
            } else if (p.getSubscribeButton() != null && !TextUtils.isEmpty(p.getSubscribeButton().getUrl())) {
                ScreenUtils2.openUrl(PromotionsActivity.this, p.getSubscribeButton().getUrl(), true);
                App.trackPromotion(AnalyticsEvent.PROMOTION_LINK_OPEN, promotion);
            }
        }
    }
}
