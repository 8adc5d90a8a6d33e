/*
 * Binds the vod_details layout into 57 public final fields, one for each required child of a
 * RelativeLayout root, plus the root itself. bind looks the children up by ID in a fixed order.
 * For 13 of them it passes the found view to that view's own binding class and stores the result
 * instead of the raw view. The object is built only when every lookup succeeded; the first missing
 * child stops the search and is reported as a NullPointerException with its resource name. The
 * inflate overloads inflate the layout, optionally attach it to a parent, then call bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.views.ScrollViewEvent;
import tv.perception.android.widgets.FOCardView;

public final class VodDetailsBinding {
    /**
     * Private and typed as RelativeLayout, and reached through getRoot. It is the view passed
     * to bind itself, not a child found inside it.
     */
    private final RelativeLayout rootView;

    /**
     * Built by ActionButtonsLayoutBinding.bind from the child with ID actionButtonsLayout. It is
     * the first lookup in bind, so a layout without it fails before any other child is checked.
     */
    public final ActionButtonsLayoutBinding actionButtons;

    /**
     * Child with ID action_layout. bind guarantees this is non-null, as it does for every plain
     * view field in this class.
     */
    public final LinearLayout actionLayout;

    /**
     * Taken from ID button_resume, so the field name and the ID differ; renaming either one means
     * keeping the lookup in bind in step.
     */
    public final MaterialButton resumeButton;

    /**
     * LinearLayout with ID buttons_layout, checked right after the resume button; buttonsContainer
     * is a different view from a different ID.
     */
    public final LinearLayout buttonsLayout;

    /**
     * Result of CampaignBinding.bind for the child with ID campaignBanner. It is a different class
     * and ID from campaignLayout further down.
     */
    public final CampaignBinding campaignBanner;

    /**
     * Child with ID campaignDivider, kept as a raw LinearLayout, whereas seasonsDivider is wrapped
     * in a DividerBinding.
     */
    public final LinearLayout campaignDivider;

    /**
     * ImageView with ID contentImage; posterImage and backgroundImage are other ImageViews from
     * their own IDs.
     */
    public final ImageView contentImage;

    /**
     * LinearLayout with ID contentLayout, guaranteed present once bind returns.
     */
    public final LinearLayout contentLayout;

    /**
     * ContentShowDetailsBinding over the child with ID content_show_details. detailsLayout has the
     * same type but wraps the view with ID details_layout, so the two refer to different views.
     */
    public final ContentShowDetailsBinding contentShowDetails;

    /**
     * Result of DescriptionLayoutBinding.bind for the child with ID descriptionLayout.
     */
    public final DescriptionLayoutBinding descriptionLayout;

    /**
     * The second ContentShowDetailsBinding, built from ID details_layout; it is not the same as
     * contentShowDetails.
     */
    public final ContentShowDetailsBinding detailsLayout;

    /**
     * TextView with ID errorText, checked before any of the overlay and background views.
     */
    public final TextView errorText;

    /**
     * Plain View with ID gradient_overlay; it is only typed as View, so any view class under that
     * ID is accepted.
     */
    public final View gradientOverlay;

    /**
     * Plain View with ID gradient_overlay_alpha, looked up right after gradient_overlay.
     */
    public final View gradientOverlayAlpha;

    /**
     * Plain View with ID image_background, unlike imageBlurredBackground and backgroundImage,
     * which must be ImageViews.
     */
    public final View imageBackground;

    /**
     * ImageView with ID imageBlurredBackground; the view under that ID must be an ImageView for
     * the assignment in bind to succeed.
     */
    public final ImageView imageBlurredBackground;

    /**
     * Child with ID imageContainer, typed FOCardView.
     */
    public final FOCardView imageContainer;

    /**
     * LinearLayout with ID infoLayout.
     */
    public final LinearLayout infoLayout;

    /**
     * RelativeLayout with ID layout_progress; progressContainer is a separate LinearLayout from ID
     * progressContainer.
     */
    public final RelativeLayout layoutProgress;

    /**
     * LinearLayout with ID layout_recommended; recommendedContainer comes from the different ID
     * recommendedContainer.
     */
    public final LinearLayout layoutRecommended;

    /**
     * SeasonsLayoutBinding built from the ID layoutSesaons, whose spelling differs from the field
     * name; the lookup must keep that exact ID.
     */
    public final SeasonsLayoutBinding seasonsLayout;

    /**
     * ProgressBar with ID progress_bar; loadingView is another ProgressBar, from ID loadingView.
     */
    public final ProgressBar progressBar;

    /**
     * RentedLayoutBinding over ID rentedLayout; expiryLayout has the same type but comes from ID
     * expiryLayout.
     */
    public final RentedLayoutBinding rentedLayout;

    /**
     * Child with ID rootLayout, which is a different view from the root passed to bind and
     * returned by getRoot.
     */
    public final LinearLayout rootLayout;

    /**
     * ScrollViewEvent with ID scrollView.
     */
    public final ScrollViewEvent scrollView;

    /**
     * Result of DividerBinding.bind for ID seasonsDivider, whereas campaignDivider is kept as a
     * raw LinearLayout.
     */
    public final DividerBinding seasonsDivider;

    /**
     * SharingLayoutBinding over ID sharingLayout; shareLayout holds another SharingLayoutBinding,
     * from ID shareLayout.
     */
    public final SharingLayoutBinding sharingLayout;

    /**
     * FormattedTextView with ID subtitle; subtitleText is a plain TextView from ID subtitleText.
     */
    public final FormattedTextView subtitle;

    /**
     * FormattedTextView with ID text_metadata; metaText comes from the separate ID metaText.
     */
    public final FormattedTextView textMetadata;

    /**
     * TextView with ID text_remaining; timeLeftText is bound from ID timeLeftText.
     */
    public final TextView textRemaining;

    /**
     * FrameLayout with ID throbber, checked after text_remaining and before title.
     */
    public final FrameLayout throbber;

    /**
     * FormattedTextView with ID title; titleText is a plain TextView from ID titleText.
     */
    public final FormattedTextView title;

    /**
     * FormattedTextView with ID titleSmall, the second-to-last nested check in bind.
     */
    public final FormattedTextView titleSmall;

    /**
     * LinearLayout with ID vodOptionsLayout, the last of the nested checks in bind; every field
     * after this one is checked in the flat sequence.
     */
    public final LinearLayout vodOptionsLayout;

    /**
     * TextView with ID availabilityMessage, the first view checked in the flat part of bind.
     */
    public final TextView availabilityMessage;

    /**
     * ImageView with ID backgroundImage.
     */
    public final ImageView backgroundImage;

    /**
     * LinearLayout with ID buttonsContainer, separate from buttonsLayout.
     */
    public final LinearLayout buttonsContainer;

    /**
     * Result of CampaignLayoutBinding.bind for ID campaignLayout; see campaignBanner for the other
     * campaign binding.
     */
    public final CampaignLayoutBinding campaignLayout;

    /**
     * LinearLayout with ID categoriesContainer.
     */
    public final LinearLayout categoriesContainer;

    /**
     * LinearLayout with ID detailsContainer, a different view from the one behind the
     * detailsLayout binding.
     */
    public final LinearLayout detailsContainer;

    /**
     * Result of EpisodesLayoutBinding.bind for ID episodesLayout.
     */
    public final EpisodesLayoutBinding episodesLayout;

    /**
     * RentedLayoutBinding over ID expiryLayout, separate from rentedLayout.
     */
    public final RentedLayoutBinding expiryLayout;

    /**
     * LinearLayout with ID heroContainer.
     */
    public final LinearLayout heroContainer;

    /**
     * Plain View with ID imageOverlay; no narrower type is required.
     */
    public final View imageOverlay;

    /**
     * ProgressBar with ID loadingView, checked long after progress_bar.
     */
    public final ProgressBar loadingView;

    /**
     * TextView with ID metaText.
     */
    public final TextView metaText;

    /**
     * Plain View with ID overlayView.
     */
    public final View overlayView;

    /**
     * ImageView with ID posterImage.
     */
    public final ImageView posterImage;

    /**
     * LinearLayout with ID priceRow.
     */
    public final LinearLayout priceRow;

    /**
     * LinearLayout with ID progressContainer.
     */
    public final LinearLayout progressContainer;

    /**
     * LinearLayout with ID recommendedContainer.
     */
    public final LinearLayout recommendedContainer;

    /**
     * Plain View with ID separator.
     */
    public final View separator;

    /**
     * SharingLayoutBinding over ID shareLayout, separate from sharingLayout.
     */
    public final SharingLayoutBinding shareLayout;

    /**
     * TextView with ID showTitleText.
     */
    public final TextView showTitleText;

    /**
     * TextView with ID subtitleText.
     */
    public final TextView subtitleText;

    /**
     * TextView with ID timeLeftText.
     */
    public final TextView timeLeftText;

    /**
     * TextView with ID titleText, the last lookup in bind; the object is built only after this one
     * is found.
     */
    public final TextView titleText;

    /**
     * Private, so instances come only from bind, which passes all 57 children in field order. The
     * arguments are positional: swapping two of the same type, such as contentShowDetails and
     * detailsLayout, would still compile and would cross the two fields.
     */
    private VodDetailsBinding(RelativeLayout rootView, ActionButtonsLayoutBinding actionButtons,
            LinearLayout actionLayout, MaterialButton resumeButton, LinearLayout buttonsLayout,
            CampaignBinding campaignBanner, LinearLayout campaignDivider, ImageView contentImage,
            LinearLayout contentLayout, ContentShowDetailsBinding contentShowDetails,
            DescriptionLayoutBinding descriptionLayout, ContentShowDetailsBinding detailsLayout,
            TextView errorText, View gradientOverlay, View gradientOverlayAlpha,
            View imageBackground, ImageView imageBlurredBackground, FOCardView imageContainer,
            LinearLayout infoLayout, RelativeLayout layoutProgress, LinearLayout layoutRecommended,
            SeasonsLayoutBinding seasonsLayout, ProgressBar progressBar,
            RentedLayoutBinding rentedLayout, LinearLayout rootLayout, ScrollViewEvent scrollView,
            DividerBinding seasonsDivider, SharingLayoutBinding sharingLayout,
            FormattedTextView subtitle, FormattedTextView textMetadata, TextView textRemaining,
            FrameLayout throbber, FormattedTextView title, FormattedTextView titleSmall,
            LinearLayout vodOptionsLayout, TextView availabilityMessage, ImageView backgroundImage, LinearLayout buttonsContainer, CampaignLayoutBinding campaignLayout, LinearLayout categoriesContainer, LinearLayout detailsContainer, EpisodesLayoutBinding episodesLayout, RentedLayoutBinding expiryLayout, LinearLayout heroContainer, View imageOverlay, ProgressBar loadingView, TextView metaText, View overlayView, ImageView posterImage, LinearLayout priceRow, LinearLayout progressContainer, LinearLayout recommendedContainer, View separator, SharingLayoutBinding shareLayout, TextView showTitleText, TextView subtitleText, TextView timeLeftText, TextView titleText) {
        this.rootView = rootView;
        this.actionButtons = actionButtons;
        this.actionLayout = actionLayout;
        this.resumeButton = resumeButton;
        this.buttonsLayout = buttonsLayout;
        this.campaignBanner = campaignBanner;
        this.campaignDivider = campaignDivider;
        this.contentImage = contentImage;
        this.contentLayout = contentLayout;
        this.contentShowDetails = contentShowDetails;
        this.descriptionLayout = descriptionLayout;
        this.detailsLayout = detailsLayout;
        this.errorText = errorText;
        this.gradientOverlay = gradientOverlay;
        this.gradientOverlayAlpha = gradientOverlayAlpha;
        this.imageBackground = imageBackground;
        this.imageBlurredBackground = imageBlurredBackground;
        this.imageContainer = imageContainer;
        this.infoLayout = infoLayout;
        this.layoutProgress = layoutProgress;
        this.layoutRecommended = layoutRecommended;
        this.seasonsLayout = seasonsLayout;
        this.progressBar = progressBar;
        this.rentedLayout = rentedLayout;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.seasonsDivider = seasonsDivider;
        this.sharingLayout = sharingLayout;
        this.subtitle = subtitle;
        this.textMetadata = textMetadata;
        this.textRemaining = textRemaining;
        this.throbber = throbber;
        this.title = title;
        this.titleSmall = titleSmall;
        this.vodOptionsLayout = vodOptionsLayout;
        this.availabilityMessage = availabilityMessage;
        this.backgroundImage = backgroundImage;
        this.buttonsContainer = buttonsContainer;
        this.campaignLayout = campaignLayout;
        this.categoriesContainer = categoriesContainer;
        this.detailsContainer = detailsContainer;
        this.episodesLayout = episodesLayout;
        this.expiryLayout = expiryLayout;
        this.heroContainer = heroContainer;
        this.imageOverlay = imageOverlay;
        this.loadingView = loadingView;
        this.metaText = metaText;
        this.overlayView = overlayView;
        this.posterImage = posterImage;
        this.priceRow = priceRow;
        this.progressContainer = progressContainer;
        this.recommendedContainer = recommendedContainer;
        this.separator = separator;
        this.shareLayout = shareLayout;
        this.showTitleText = showTitleText;
        this.subtitleText = subtitleText;
        this.timeLeftText = timeLeftText;
        this.titleText = titleText;
    }

    /**
     * Returns a binding only when all 57 lookups succeed. The first 34 checks are nested: each
     * found view opens the next check, and each else branch records the missing ID. The other 23
     * run flat, setting id before each lookup and breaking out of the labelled block on null.
     * Either way, control reaches the single throw after the block with id naming the first absent
     * view.
     */
    public static VodDetailsBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        // The labelled block serves as a break target; apart from a break, the only way out of it
        // is the return at the end of the flat sequence.
        missingId: {
            View actionButtons;
            actionButtons = ViewBindings.findChildViewById(rootView, R.id.actionButtonsLayout);
            if (actionButtons != null) {
                // Nested bindings are built as soon as their view is found, before later siblings
                // are checked, so anything this call throws surfaces ahead of a missing later ID.
                ActionButtonsLayoutBinding binding_actionButtonsLayout = ActionButtonsLayoutBinding.bind(actionButtons);
                // The lookup is generic on the declared type, so a view of another class under
                // this ID fails with a ClassCastException here rather than reaching the missing-ID
                // path.
                LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, R.id.action_layout);
                if (actionLayout != null) {
                    // The field is resumeButton but the ID checked is button_resume; if this is
                    // null, the matching else further down sets id to R.id.button_resume.
                    MaterialButton resumeButton = ViewBindings.findChildViewById(rootView, R.id.button_resume);
                    if (resumeButton != null) {
                        LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, R.id.buttons_layout);
                        if (buttonsLayout != null) {
                            View campaignBanner = ViewBindings.findChildViewById(rootView, R.id.campaignBanner);
                            if (campaignBanner != null) {
                                // campaignBanner goes through CampaignBinding.bind, while
                                // campaignLayout later goes through CampaignLayoutBinding.bind;
                                // the two are not interchangeable.
                                CampaignBinding binding_campaignBanner = CampaignBinding.bind(campaignBanner);
                                LinearLayout campaignDivider = ViewBindings.findChildViewById(rootView, R.id.campaignDivider);
                                if (campaignDivider != null) {
                                    ImageView contentImage = ViewBindings.findChildViewById(rootView, R.id.contentImage);
                                    if (contentImage != null) {
                                        LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.contentLayout);
                                        if (contentLayout != null) {
                                            View contentShowDetails = ViewBindings.findChildViewById(rootView, R.id.content_show_details);
                                            if (contentShowDetails != null) {
                                                // content_show_details here and details_layout a few
                                                // steps on are both passed to
                                                // ContentShowDetailsBinding.bind, giving two
                                                // independent nested bindings.
                                                ContentShowDetailsBinding binding_contentShowDetails = ContentShowDetailsBinding.bind(contentShowDetails);
                                                View descriptionLayout = ViewBindings.findChildViewById(rootView, R.id.descriptionLayout);
                                                if (descriptionLayout != null) {
                                                    DescriptionLayoutBinding binding_descriptionLayout = DescriptionLayoutBinding.bind(descriptionLayout);
                                                    View detailsLayout = ViewBindings.findChildViewById(rootView, R.id.details_layout);
                                                    if (detailsLayout != null) {
                                                        ContentShowDetailsBinding binding_detailsLayout = ContentShowDetailsBinding.bind(detailsLayout);
                                                        TextView errorText = ViewBindings.findChildViewById(rootView, R.id.errorText);
                                                        if (errorText != null) {
                                                            View gradientOverlay = ViewBindings.findChildViewById(rootView, R.id.gradient_overlay);
                                                            if (gradientOverlay != null) {
                                                                View gradientOverlayAlpha = ViewBindings.findChildViewById(rootView, R.id.gradient_overlay_alpha);
                                                                if (gradientOverlayAlpha != null) {
                                                                    View imageBackground = ViewBindings.findChildViewById(rootView, R.id.image_background);
                                                                    if (imageBackground != null) {
                                                                        ImageView imageBlurredBackground = ViewBindings.findChildViewById(rootView, R.id.imageBlurredBackground);
                                                                        if (imageBlurredBackground != null) {
                                                                            FOCardView imageContainer = ViewBindings.findChildViewById(rootView, R.id.imageContainer);
                                                                            if (imageContainer != null) {
                                                                                LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, R.id.infoLayout);
                                                                                if (infoLayout != null) {
                                                                                    RelativeLayout layoutProgress = ViewBindings.findChildViewById(rootView, R.id.layout_progress);
                                                                                    if (layoutProgress != null) {
                                                                                        LinearLayout layoutRecommended = ViewBindings.findChildViewById(rootView, R.id.layout_recommended);
                                                                                        if (layoutRecommended != null) {
                                                                                            // The ID, the local and its binding all keep the
                                                                                            // spelling layoutSesaons; the constructor stores the
                                                                                            // binding in the seasonsLayout field.
                                                                                            View layoutSesaons = ViewBindings.findChildViewById(rootView, R.id.layoutSesaons);
                                                                                            if (layoutSesaons != null) {
                                                                                                SeasonsLayoutBinding binding_layoutSesaons = SeasonsLayoutBinding.bind(layoutSesaons);
                                                                                                ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
                                                                                                if (progressBar != null) {
                                                                                                    View rentedLayout = ViewBindings.findChildViewById(rootView, R.id.rentedLayout);
                                                                                                    if (rentedLayout != null) {
                                                                                                        // rentedLayout here and expiryLayout in the flat
                                                                                                        // part both go through RentedLayoutBinding.bind.
                                                                                                        RentedLayoutBinding binding_rentedLayout = RentedLayoutBinding.bind(rentedLayout);
                                                                                                        LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, R.id.rootLayout);
                                                                                                        if (rootLayout != null) {
                                                                                                            ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
                                                                                                            if (scrollView != null) {
                                                                                                                View seasonsDivider = ViewBindings.findChildViewById(rootView, R.id.seasonsDivider);
                                                                                                                if (seasonsDivider != null) {
                                                                                                                    // seasonsDivider is stored as a DividerBinding
                                                                                                                    // rather than as a View.
                                                                                                                    DividerBinding binding_seasonsDivider = DividerBinding.bind(seasonsDivider);
                                                                                                                    View sharingLayout = ViewBindings.findChildViewById(rootView, R.id.sharingLayout);
                                                                                                                    if (sharingLayout != null) {
                                                                                                                        SharingLayoutBinding binding_sharingLayout = SharingLayoutBinding.bind(sharingLayout);
                                                                                                                        FormattedTextView subtitle = ViewBindings.findChildViewById(rootView, R.id.subtitle);
                                                                                                                        if (subtitle != null) {
                                                                                                                            FormattedTextView textMetadata = ViewBindings.findChildViewById(rootView, R.id.text_metadata);
                                                                                                                            if (textMetadata != null) {
                                                                                                                                TextView textRemaining = ViewBindings.findChildViewById(rootView, R.id.text_remaining);
                                                                                                                                if (textRemaining != null) {
                                                                                                                                    FrameLayout throbber = ViewBindings.findChildViewById(rootView, R.id.throbber);
                                                                                                                                    if (throbber != null) {
                                                                                                                                        FormattedTextView title = ViewBindings.findChildViewById(rootView, R.id.title);
                                                                                                                                        if (title != null) {
                                                                                                                                            FormattedTextView titleSmall = ViewBindings.findChildViewById(rootView, R.id.titleSmall);
                                                                                                                                            if (titleSmall != null) {
                                                                                                                                                LinearLayout vodOptionsLayout = ViewBindings.findChildViewById(rootView, R.id.vodOptionsLayout);
                                                                                                                                                // This check closes the nested chain. Its success
                                                                                                                                                // branch switches to the flat style below, and its
                                                                                                                                                // failure sets id in the branch that follows it.
                                                                                                                                                if (vodOptionsLayout != null) {
                                                                                                                                                    // From here on id is set before each lookup and
                                                                                                                                                    // reused as its argument, so a null result can break
                                                                                                                                                    // at once with id already naming the missing view.
                                                                                                                                                    // For example, with only metaText absent, id holds
                                                                                                                                                    // R.id.metaText when the break fires.
                                                                                                                                                    id = R.id.availabilityMessage;
                                                                                                                                                    TextView availabilityMessage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (availabilityMessage == null) {
                                                                                                                                                        // A break from this depth jumps past all the else
                                                                                                                                                        // branches below, straight to the resource-name
                                                                                                                                                        // lookup after the block.
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.backgroundImage;
                                                                                                                                                    ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (backgroundImage == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.buttonsContainer;
                                                                                                                                                    LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (buttonsContainer == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.campaignLayout;
                                                                                                                                                    View campaignLayoutView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (campaignLayoutView == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    // Only the raw view is null-checked;
                                                                                                                                                    // CampaignLayoutBinding.bind runs after the check,
                                                                                                                                                    // so it is never handed null.
                                                                                                                                                    CampaignLayoutBinding campaignLayout = CampaignLayoutBinding.bind(campaignLayoutView);
                                                                                                                                                    id = R.id.categoriesContainer;
                                                                                                                                                    LinearLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (categoriesContainer == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.detailsContainer;
                                                                                                                                                    LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (detailsContainer == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.episodesLayout;
                                                                                                                                                    View episodesLayoutView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (episodesLayoutView == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    // As with the other nested bindings, the raw view
                                                                                                                                                    // stays local and only its binding reaches the
                                                                                                                                                    // constructor.
                                                                                                                                                    EpisodesLayoutBinding episodesLayout = EpisodesLayoutBinding.bind(episodesLayoutView);
                                                                                                                                                    id = R.id.expiryLayout;
                                                                                                                                                    View expiryLayoutView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (expiryLayoutView == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    // The second RentedLayoutBinding; it is built from
                                                                                                                                                    // expiryLayout and kept apart from the one built
                                                                                                                                                    // from rentedLayout.
                                                                                                                                                    RentedLayoutBinding expiryLayout = RentedLayoutBinding.bind(expiryLayoutView);
                                                                                                                                                    id = R.id.heroContainer;
                                                                                                                                                    LinearLayout heroContainer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (heroContainer == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.imageOverlay;
                                                                                                                                                    View imageOverlay = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (imageOverlay == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.loadingView;
                                                                                                                                                    // The second ProgressBar lookup; progress_bar was
                                                                                                                                                    // already checked in the nested part.
                                                                                                                                                    ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (loadingView == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.metaText;
                                                                                                                                                    TextView metaText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (metaText == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.overlayView;
                                                                                                                                                    View overlayView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (overlayView == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.posterImage;
                                                                                                                                                    ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (posterImage == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.priceRow;
                                                                                                                                                    LinearLayout priceRow = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (priceRow == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.progressContainer;
                                                                                                                                                    LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (progressContainer == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.recommendedContainer;
                                                                                                                                                    LinearLayout recommendedContainer = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (recommendedContainer == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.separator;
                                                                                                                                                    View separator = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (separator == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.shareLayout;
                                                                                                                                                    View shareLayoutView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (shareLayoutView == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    // shareLayout gets its own SharingLayoutBinding,
                                                                                                                                                    // separate from the one built from sharingLayout.
                                                                                                                                                    SharingLayoutBinding shareLayout = SharingLayoutBinding.bind(shareLayoutView);
                                                                                                                                                    id = R.id.showTitleText;
                                                                                                                                                    TextView showTitleText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (showTitleText == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.subtitleText;
                                                                                                                                                    TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (subtitleText == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.timeLeftText;
                                                                                                                                                    TextView timeLeftText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (timeLeftText == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    id = R.id.titleText;
                                                                                                                                                    // The last required lookup. Once it passes, the only
                                                                                                                                                    // thing left that can fail before the constructor
                                                                                                                                                    // runs is the root cast.
                                                                                                                                                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (titleText == null) {
                                                                                                                                                        break missingId;
                                                                                                                                                    }
                                                                                                                                                    // The root is cast to RelativeLayout only here,
                                                                                                                                                    // after every child is found, so a root of another
                                                                                                                                                    // class raises a ClassCastException, and only once
                                                                                                                                                    // all children exist. The arguments follow the
                                                                                                                                                    // constructor's order, with the 13 nested bindings
                                                                                                                                                    // in place of their raw views.
                                                                                                                                                    return new VodDetailsBinding((RelativeLayout) rootView, binding_actionButtonsLayout, actionLayout, resumeButton, buttonsLayout, binding_campaignBanner, campaignDivider, contentImage, contentLayout, binding_contentShowDetails, binding_descriptionLayout, binding_detailsLayout, errorText, gradientOverlay, gradientOverlayAlpha, imageBackground, imageBlurredBackground, imageContainer, infoLayout, layoutProgress, layoutRecommended, binding_layoutSesaons, progressBar, binding_rentedLayout, rootLayout, scrollView, binding_seasonsDivider, binding_sharingLayout, subtitle, textMetadata, textRemaining, throbber, title, titleSmall, vodOptionsLayout, availabilityMessage, backgroundImage, buttonsContainer, campaignLayout, categoriesContainer, detailsContainer, episodesLayout, expiryLayout, heroContainer, imageOverlay, loadingView, metaText, overlayView, posterImage, priceRow, progressContainer, recommendedContainer, separator, shareLayout, showTitleText, subtitleText, timeLeftText, titleText);
                                                                                                                                                }
                                                                                                                                                // Reached only when vodOptionsLayout is null. This
                                                                                                                                                // and each else below records one ID while unwinding
                                                                                                                                                // outward to the break at the end of the block.
                                                                                                                                                id = R.id.vodOptionsLayout;
                                                                                                                                            } else {
                                                                                                                                                id = R.id.titleSmall;
                                                                                                                                            }
                                                                                                                                        } else {
                                                                                                                                            id = R.id.title;
                                                                                                                                        }
                                                                                                                                    } else {
                                                                                                                                        id = R.id.throbber;
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    id = R.id.text_remaining;
                                                                                                                                }
                                                                                                                            } else {
                                                                                                                                id = R.id.text_metadata;
                                                                                                                            }
                                                                                                                        } else {
                                                                                                                            id = R.id.subtitle;
                                                                                                                        }
                                                                                                                    } else {
                                                                                                                        id = R.id.sharingLayout;
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    id = R.id.seasonsDivider;
                                                                                                                }
                                                                                                            } else {
                                                                                                                id = R.id.scrollView;
                                                                                                            }
                                                                                                        } else {
                                                                                                            id = R.id.rootLayout;
                                                                                                        }
                                                                                                    } else {
                                                                                                        id = R.id.rentedLayout;
                                                                                                    }
                                                                                                } else {
                                                                                                    id = R.id.progress_bar;
                                                                                                }
                                                                                            } else {
                                                                                                id = R.id.layoutSesaons;
                                                                                            }
                                                                                        } else {
                                                                                            id = R.id.layout_recommended;
                                                                                        }
                                                                                    } else {
                                                                                        id = R.id.layout_progress;
                                                                                    }
                                                                                } else {
                                                                                    id = R.id.infoLayout;
                                                                                }
                                                                            } else {
                                                                                id = R.id.imageContainer;
                                                                            }
                                                                        } else {
                                                                            id = R.id.imageBlurredBackground;
                                                                        }
                                                                    } else {
                                                                        id = R.id.image_background;
                                                                    }
                                                                } else {
                                                                    id = R.id.gradient_overlay_alpha;
                                                                }
                                                            } else {
                                                                id = R.id.gradient_overlay;
                                                            }
                                                        } else {
                                                            id = R.id.errorText;
                                                        }
                                                    } else {
                                                        id = R.id.details_layout;
                                                    }
                                                } else {
                                                    id = R.id.descriptionLayout;
                                                }
                                            } else {
                                                id = R.id.content_show_details;
                                            }
                                        } else {
                                            id = R.id.contentLayout;
                                        }
                                    } else {
                                        id = R.id.contentImage;
                                    }
                                } else {
                                    id = R.id.campaignDivider;
                                }
                            } else {
                                // Example: with actionButtonsLayout through buttons_layout present
                                // but campaignBanner absent, control lands here, id becomes
                                // R.id.campaignBanner, and the break below leads to the throw;
                                // later IDs such as titleText are never looked up.
                                id = R.id.campaignBanner;
                            }
                        } else {
                            id = R.id.buttons_layout;
                        }
                    } else {
                        id = R.id.button_resume;
                    }
                } else {
                    id = R.id.action_layout;
                }
            } else {
                // The outermost failure: if actionButtonsLayout is absent, no other child is
                // inspected.
                id = R.id.actionButtonsLayout;
            }
            // Every nested else ends here with id set, which is why id is definitely assigned when
            // the throw below uses it.
            break missingId;
        }
        // getResourceName turns the numeric ID into a package:type/entry string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Every missing view raises the same exception type, so callers can tell one absent ID
        // from another only by the message text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a parent and is not
     * attached.
     */
    public static VodDetailsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VodDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating without attaching means the parent only supplies layout parameters; a true
        // attachToParent with a null parent fails in addView.
        View root = inflater.inflate(R.layout.vod_details, parent, false);
        // The root is attached before bind runs, so if bind throws, the root has already been
        // added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same object bind received, typed as RelativeLayout.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }
}
