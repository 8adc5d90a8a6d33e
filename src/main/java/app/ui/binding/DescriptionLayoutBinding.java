/*
 * Wraps a description_layout hierarchy rooted in a LinearLayout. bind finds a MoreTextView and the
 * root of an included layout, then wraps that included view in its own MoreLayoutBinding. If
 * either id is absent, it throws a NullPointerException naming the id, and the root is cast only
 * after both lookups succeed.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.expandable.MoreTextView;

/**
 * Holds the views of the description_layout layout, looked up once. bind throws if a view is missing.
 */
public final class DescriptionLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MoreTextView descriptionText;

  /**
   * A nested binding for an included layout, not a plain view. Its own views are reached through
   * its fields.
   */
  @NonNull
  public final MoreLayoutBinding moreLayout;

  private DescriptionLayoutBinding(@NonNull LinearLayout rootView, @NonNull MoreTextView descriptionText, @NonNull MoreLayoutBinding moreLayout) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.moreLayout = moreLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DescriptionLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.descriptionText;
      MoreTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.moreLayout;
      // The include is fetched as a plain View because the binding for it is built separately on
      // the next step.
      View moreLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (moreLayoutView == null) {
        break missingId;
      }
      // The found view becomes the nested binding's root. Any exception from that call is not
      // caught by this block and reaches the caller unchanged.
      MoreLayoutBinding moreLayout = MoreLayoutBinding.bind(moreLayoutView);

      return new DescriptionLayoutBinding((LinearLayout) rootView, descriptionText, moreLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
