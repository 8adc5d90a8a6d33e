/*
 * Binds a LinearLayout that holds a Toolbar plus two text views for a channel number and a channel
 * name. RadioPlayerBinding.bind reaches it with the view found under id toolbarLayout. Lookups
 * here search only within that view, so the channelName id also used in the channel bar does not
 * clash. A missing child makes bind throw with that child's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the radio_toolbar layout, looked up once. bind throws if a view is missing.
 */
public final class RadioToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView channelNumber;

  @NonNull
  public final TextView channelName;

  private RadioToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView channelNumber, @NonNull TextView channelName) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.channelNumber = channelNumber;
    this.channelName = channelName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioToolbarBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The toolbar is checked first, so when several children are missing the message names
    // R.id.toolbar.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.channelNumber;
      TextView channelNumber = ViewBindings.findChildViewById(rootView, id);
      if (channelNumber == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      // The cast requires the toolbar layout's root to be a LinearLayout; RadioPlayerBinding keeps
      // the result as its toolbarLayout field.
      return new RadioToolbarBinding((LinearLayout) rootView, toolbar, channelNumber, channelName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
