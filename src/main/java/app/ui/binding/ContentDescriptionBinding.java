package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.expandable.MoreTextView;

/**
 * Holds the views of the content_description layout, looked up once. bind throws if a view is missing.
 */
public final class ContentDescriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MoreTextView descriptionView;

  @NonNull
  public final ContentTagsBinding tags;

  private ContentDescriptionBinding(@NonNull LinearLayout rootView, @NonNull MoreTextView descriptionView, @NonNull ContentTagsBinding tags) {
    this.rootView = rootView;
    this.descriptionView = descriptionView;
    this.tags = tags;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentDescriptionBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.descriptionView;
      MoreTextView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.tags;
      View tagsView = ViewBindings.findChildViewById(rootView, id);
      if (tagsView == null) {
        break missingId;
      }
      ContentTagsBinding tags = ContentTagsBinding.bind(tagsView);

      return new ContentDescriptionBinding((LinearLayout) rootView, descriptionView, tags);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
