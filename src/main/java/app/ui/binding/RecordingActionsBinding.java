/*
 * Binds a LinearLayout of recording actions: a section and a container layout, share, album and
 * keep MaterialButtons, and a text view for albums. The caller supplies an already inflated view,
 * since this class has no inflate method. bind resolves the six children in a fixed order and
 * throws NullPointerException naming the first absent id. After that the private constructor
 * stores them, so every field is non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the recording_actions layout, looked up once. bind throws if a view is missing.
 */
public final class RecordingActionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout section;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialButton buttonShare;

  @NonNull
  public final MaterialButton buttonAlbum;

  @NonNull
  public final MaterialButton buttonKeep;

  @NonNull
  public final TextView albums;

  private RecordingActionsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout section, @NonNull LinearLayout container, @NonNull MaterialButton buttonShare, @NonNull MaterialButton buttonAlbum, @NonNull MaterialButton buttonKeep, @NonNull TextView albums) {
    this.rootView = rootView;
    this.section = section;
    this.container = container;
    this.buttonShare = buttonShare;
    this.buttonAlbum = buttonAlbum;
    this.buttonKeep = buttonKeep;
    this.albums = albums;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingActionsBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The labeled block exits by return when all six views are found, or by break at the first
    // null, leaving id on that view's resource.
    missingId: {
      id = R.id.section;
      LinearLayout section = ViewBindings.findChildViewById(rootView, id);
      if (section == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The ids mix styles: button_share and button_keep use underscores, while buttonAlbum does
      // not. The fields are camelCase either way, so any change must match the id written in the
      // layout, not the field name.
      id = R.id.button_share;
      MaterialButton buttonShare = ViewBindings.findChildViewById(rootView, id);
      if (buttonShare == null) {
        break missingId;
      }

      id = R.id.buttonAlbum;
      MaterialButton buttonAlbum = ViewBindings.findChildViewById(rootView, id);
      if (buttonAlbum == null) {
        break missingId;
      }

      id = R.id.button_keep;
      MaterialButton buttonKeep = ViewBindings.findChildViewById(rootView, id);
      if (buttonKeep == null) {
        break missingId;
      }

      id = R.id.albums;
      TextView albums = ViewBindings.findChildViewById(rootView, id);
      if (albums == null) {
        break missingId;
      }

      // The cast requires the recording actions root to be a LinearLayout.
      return new RecordingActionsBinding((LinearLayout) rootView, section, container, buttonShare, buttonAlbum, buttonKeep, albums);
    }
    // Converts the failing id to its resource name so the exception shows which layout entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
