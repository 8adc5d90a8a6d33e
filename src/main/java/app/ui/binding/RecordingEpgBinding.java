/*
 * Binds a RelativeLayout screen with three ListViews (days, EPG entries and a general list), a
 * placeholder text, a plain fade view and a loading ProgressBar. inflate takes no parent and
 * passes the new tree to bind. bind looks up each child in field order and throws
 * NullPointerException naming the first missing id. Only when all are found does it build the
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the recording_epg layout, looked up once. bind throws if a view is missing.
 */
public final class RecordingEpgBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView dayList;

  @NonNull
  public final ListView epgList;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView placeholder;

  /**
   * Typed as plain View, so a view of any class under this id passes the lookup.
   */
  @NonNull
  public final View fadeView;

  @NonNull
  public final ProgressBar loading;

  private RecordingEpgBinding(@NonNull RelativeLayout rootView, @NonNull ListView dayList, @NonNull ListView epgList, @NonNull ListView list, @NonNull TextView placeholder, @NonNull View fadeView, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.dayList = dayList;
    this.epgList = epgList;
    this.list = list;
    this.placeholder = placeholder;
    this.fadeView = fadeView;
    this.loading = loading;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root gets no parent LayoutParams, and the caller must add
   * getRoot() to a hierarchy itself.
   */
  @NonNull
  public static RecordingEpgBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.recording_epg, null, false));
  }

  @NonNull
  public static RecordingEpgBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // dayList is checked first and loading last, so when several views are missing the message
    // names the earliest one in this order.
    missingId: {
      id = R.id.dayList;
      ListView dayList = ViewBindings.findChildViewById(rootView, id);
      if (dayList == null) {
        break missingId;
      }

      id = R.id.epgList;
      ListView epgList = ViewBindings.findChildViewById(rootView, id);
      if (epgList == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.placeholder;
      TextView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.fadeView;
      View fadeView = ViewBindings.findChildViewById(rootView, id);
      if (fadeView == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // The cast requires the recording_epg root to be a RelativeLayout; any other root type
      // throws ClassCastException after all lookups succeeded.
      return new RecordingEpgBinding((RelativeLayout) rootView, dayList, epgList, list, placeholder, fadeView, loading);
    }
    // The id left by the failed step becomes its resource name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
