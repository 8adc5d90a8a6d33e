/*
 * Binds a LinearLayout bar holding previous and next MaterialButtons around a channel name text.
 * It has no inflate method, so the caller passes in an existing view, as RadioPlayerBinding.bind
 * does with its channelBar child. bind checks the three children in order and throws with the
 * resource name of the first one that is absent.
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
 * Holds the views of the radio_channel_bar layout, looked up once. bind throws if a view is missing.
 */
public final class RadioChannelBarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton previousButton;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final MaterialButton nextButton;

  private RadioChannelBarBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton previousButton, @NonNull TextView channelName, @NonNull MaterialButton nextButton) {
    this.rootView = rootView;
    this.previousButton = previousButton;
    this.channelName = channelName;
    this.nextButton = nextButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioChannelBarBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Lookups search only under the view given here, so channelName resolves inside this bar even
    // when another nested layout of the same screen uses that id.
    missingId: {
      id = R.id.previousButton;
      MaterialButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The cast requires the bar's root to be a LinearLayout.
      return new RadioChannelBarBinding((LinearLayout) rootView, previousButton, channelName, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
