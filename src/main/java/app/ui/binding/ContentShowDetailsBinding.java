package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the content_show_details layout, looked up once. bind throws if a view is missing.
 */
public final class ContentShowDetailsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TableLayout detailsTable;

  @NonNull
  public final ImageView providerLogo;

  private ContentShowDetailsBinding(@NonNull RelativeLayout rootView, @NonNull TableLayout detailsTable, @NonNull ImageView providerLogo) {
    this.rootView = rootView;
    this.detailsTable = detailsTable;
    this.providerLogo = providerLogo;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentShowDetailsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    missingId: {
      id = R.id.tableLayoutDetails1;
      TableLayout detailsTable = ViewBindings.findChildViewById(rootView, id);
      if (detailsTable == null) {
        break missingId;
      }

      id = R.id.providerLogo;
      ImageView providerLogo = ViewBindings.findChildViewById(rootView, id);
      if (providerLogo == null) {
        break missingId;
      }

      return new ContentShowDetailsBinding((RelativeLayout) rootView, detailsTable, providerLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
