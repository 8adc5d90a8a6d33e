package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the content_tags layout, looked up once. bind throws if a view is missing.
 */
public final class ContentTagsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View extraView;

  @NonNull
  public final TableLayout tagTable;

  private ContentTagsBinding(@NonNull LinearLayout rootView, @NonNull View extraView, @NonNull TableLayout tagTable) {
    this.rootView = rootView;
    this.extraView = extraView;
    this.tagTable = tagTable;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTagsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.extraView;
      View extraView = ViewBindings.findChildViewById(rootView, id);
      if (extraView == null) {
        break missingId;
      }

      id = R.id.tagTable;
      TableLayout tagTable = ViewBindings.findChildViewById(rootView, id);
      if (tagTable == null) {
        break missingId;
      }

      return new ContentTagsBinding((LinearLayout) rootView, extraView, tagTable);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
