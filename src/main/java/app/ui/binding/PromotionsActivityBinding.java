/*
 * Binds the promotions_activity layout into typed fields. bind looks up each required child of the
 * RelativeLayout root in a fixed order and hands the layout_image child to PromoImageBinding.bind
 * so its image is resolved too. It builds an instance only once every required view is present,
 * and otherwise throws a NullPointerException naming the first missing ID. Both inflate overloads
 * build the view tree from the layout and then call bind; the one-argument form passes no parent
 * and never attaches.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.views.ScrollViewEvent;

public final class PromotionsActivityBinding {
    private final RelativeLayout rootView;

    public final LinearLayout layoutActions;

    /**
     * Can be null, because bind stores whatever the lookup returns without checking it, so callers
     * must test it before use.
     */
    public final LinearLayout layoutActionsHorizontal;

    /**
     * A nested binding over the layout_image child rather than a view, so its image is reached as
     * layoutImage.imagePromo.
     */
    public final PromoImageBinding layoutImage;

    /**
     * Child with ID root_layout, not the private rootView passed to bind.
     */
    public final LinearLayout rootLayout;

    public final ScrollViewEvent scrollView;

    public final TextView textDescription;

    public final TextView textError;

    public final FormattedTextView textSummary;

    public final FormattedTextView textTitle;

    public final FrameLayout throbber;

    private PromotionsActivityBinding(RelativeLayout rootView, LinearLayout layoutActions,
            LinearLayout layoutActionsHorizontal, PromoImageBinding layoutImage,
            LinearLayout rootLayout, ScrollViewEvent scrollView, TextView textDescription,
            TextView textError, FormattedTextView textSummary, FormattedTextView textTitle,
            FrameLayout throbber) {
        this.rootView = rootView;
        this.layoutActions = layoutActions;
        this.layoutActionsHorizontal = layoutActionsHorizontal;
        this.layoutImage = layoutImage;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.textDescription = textDescription;
        this.textError = textError;
        this.textSummary = textSummary;
        this.textTitle = textTitle;
        this.throbber = throbber;
    }

    /**
     * Each lookup sits inside the previous check, so order decides what gets reported: with both
     * text_error and throbber absent, the exception names text_error and throbber is never looked
     * up.
     */
    public static PromotionsActivityBinding bind(View rootView) {
        int id;
        missingId: {
            LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, R.id.layout_actions);
            if (layoutActions != null) {
                // Optional: only present in some layout variants
                LinearLayout layoutActionsHorizontal = ViewBindings.findChildViewById(rootView, R.id.layout_actions_horizontal);
                View layoutImage = ViewBindings.findChildViewById(rootView, R.id.layout_image);
                if (layoutImage != null) {
                    // This runs before root_layout is checked. If image_promo is missing under
                    // layout_image, the exception comes from PromoImageBinding and names
                    // image_promo, not any later view here.
                    PromoImageBinding binding_layoutImage = PromoImageBinding.bind(layoutImage);
                    LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, R.id.root_layout);
                    if (rootLayout != null) {
                        ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                        if (scrollView != null) {
                            TextView textDescription = ViewBindings.findChildViewById(rootView, R.id.text_description);
                            if (textDescription != null) {
                                TextView textError = ViewBindings.findChildViewById(rootView, R.id.text_error);
                                if (textError != null) {
                                    FormattedTextView textSummary = ViewBindings.findChildViewById(rootView, R.id.text_summary);
                                    if (textSummary != null) {
                                        FormattedTextView textTitle = ViewBindings.findChildViewById(rootView, R.id.text_title);
                                        if (textTitle != null) {
                                            FrameLayout throbber = ViewBindings.findChildViewById(rootView, R.id.throbber);
                                            if (throbber != null) {
                                                return new PromotionsActivityBinding((RelativeLayout) rootView, layoutActions, layoutActionsHorizontal, binding_layoutImage, rootLayout, scrollView, textDescription, textError, textSummary, textTitle, throbber);
                                            }
                                            id = R.id.throbber;
                                        } else {
                                            id = R.id.text_title;
                                        }
                                    } else {
                                        id = R.id.text_summary;
                                    }
                                } else {
                                    id = R.id.text_error;
                                }
                            } else {
                                id = R.id.text_description;
                            }
                        } else {
                            id = R.id.scroll_view;
                        }
                    } else {
                        id = R.id.root_layout;
                    }
                } else {
                    id = R.id.layout_image;
                }
            } else {
                id = R.id.layout_actions;
            }
            // Every else branch above reaches this point with id already set, so the throw below
            // always has an ID to resolve.
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * With no parent, no parent layout parameters are applied and nothing is attached; the caller
     * places the root itself.
     */
    public static PromotionsActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PromotionsActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching lets the inflater use the parent's layout
        // parameters. Attaching, when asked, happens explicitly before bind and needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.promotions_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRootView() {
        return rootView;
    }
}
