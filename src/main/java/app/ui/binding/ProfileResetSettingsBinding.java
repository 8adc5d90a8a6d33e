/*
 * Binds the profile reset-settings screen, rooted in a LinearLayout. It exposes four radio text
 * views, four matching text views, a section title, a scroll view, a progress bar and two
 * dividers, with each divider wrapped in a DividerBinding. Either inflate overload builds the tree
 * from R.layout.profile_reset_settings and passes the root to bind. bind resolves all thirteen
 * children by id in a fixed order and returns a full binding or throws a NullPointerException
 * naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.ScrollViewEvent;

public final class ProfileResetSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DividerBinding bottomDivider;

  /**
   * These four, like their tv counterparts, are declared as TextView. Any TextView subclass in the
   * layout satisfies them, while a non-TextView view with the same id fails with
   * ClassCastException.
   */
  @NonNull
  public final TextView radioResetFavorites;

  @NonNull
  public final TextView radioResetLock;

  @NonNull
  public final TextView radioResetSkip;

  @NonNull
  public final TextView radioResetSort;

  @NonNull
  public final TextView radioSectionTitle;

  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final ProgressBar throbber;

  @NonNull
  public final DividerBinding topDivider;

  @NonNull
  public final TextView tvResetFavorites;

  @NonNull
  public final TextView tvResetLock;

  @NonNull
  public final TextView tvResetSkip;

  @NonNull
  public final TextView tvResetSort;

  private ProfileResetSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull DividerBinding bottomDivider, @NonNull TextView radioResetFavorites,
      @NonNull TextView radioResetLock, @NonNull TextView radioResetSkip,
      @NonNull TextView radioResetSort, @NonNull TextView radioSectionTitle,
      @NonNull ScrollViewEvent scrollView, @NonNull ProgressBar throbber,
      @NonNull DividerBinding topDivider, @NonNull TextView tvResetFavorites,
      @NonNull TextView tvResetLock, @NonNull TextView tvResetSkip, @NonNull TextView tvResetSort) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.radioResetFavorites = radioResetFavorites;
    this.radioResetLock = radioResetLock;
    this.radioResetSkip = radioResetSkip;
    this.radioResetSort = radioResetSort;
    this.radioSectionTitle = radioSectionTitle;
    this.scrollView = scrollView;
    this.throbber = throbber;
    this.topDivider = topDivider;
    this.tvResetFavorites = tvResetFavorites;
    this.tvResetLock = tvResetLock;
    this.tvResetSkip = tvResetSkip;
    this.tvResetSort = tvResetSort;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileResetSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileResetSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. When attachToParent is true, the root is added to
    // parent before bind runs, so a bind failure leaves it attached.
    View root = inflater.inflate(R.layout.profile_reset_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileResetSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, then breaks to the shared error path on null. For example,
    // with only tvResetSort absent, all twelve earlier lookups pass and the message is built from
    // R.id.tvResetSort.
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, R.id.bottomDivider);
      if (bottomDivider == null) {
        break missingId;
      }
      // The divider is wrapped immediately, and DividerBinding.bind only repeats the null check
      // already done here.
      DividerBinding bottomDivider1 = DividerBinding.bind(bottomDivider);

      id = R.id.radioResetFavorites;
      TextView radioResetFavorites = ViewBindings.findChildViewById(rootView, R.id.radioResetFavorites);
      if (radioResetFavorites == null) {
        break missingId;
      }

      id = R.id.radioResetLock;
      TextView radioResetLock = ViewBindings.findChildViewById(rootView, R.id.radioResetLock);
      if (radioResetLock == null) {
        break missingId;
      }

      id = R.id.radioResetSkip;
      TextView radioResetSkip = ViewBindings.findChildViewById(rootView, R.id.radioResetSkip);
      if (radioResetSkip == null) {
        break missingId;
      }

      id = R.id.radioResetSort;
      TextView radioResetSort = ViewBindings.findChildViewById(rootView, R.id.radioResetSort);
      if (radioResetSort == null) {
        break missingId;
      }

      id = R.id.radioSectionTitle;
      TextView radioSectionTitle = ViewBindings.findChildViewById(rootView, R.id.radioSectionTitle);
      if (radioSectionTitle == null) {
        break missingId;
      }

      // The scrollView field uses the id scroll_view, the same id that the other profile screens
      // here use.
      id = R.id.scroll_view;
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.throbber;
      ProgressBar throbber = ViewBindings.findChildViewById(rootView, R.id.throbber);
      if (throbber == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, R.id.topDivider);
      if (topDivider == null) {
        break missingId;
      }
      DividerBinding topDivider1 = DividerBinding.bind(topDivider);

      id = R.id.tvResetFavorites;
      TextView tvResetFavorites = ViewBindings.findChildViewById(rootView, R.id.tvResetFavorites);
      if (tvResetFavorites == null) {
        break missingId;
      }

      id = R.id.tvResetLock;
      TextView tvResetLock = ViewBindings.findChildViewById(rootView, R.id.tvResetLock);
      if (tvResetLock == null) {
        break missingId;
      }

      id = R.id.tvResetSkip;
      TextView tvResetSkip = ViewBindings.findChildViewById(rootView, R.id.tvResetSkip);
      if (tvResetSkip == null) {
        break missingId;
      }

      id = R.id.tvResetSort;
      TextView tvResetSort = ViewBindings.findChildViewById(rootView, R.id.tvResetSort);
      if (tvResetSort == null) {
        break missingId;
      }

      // The constructor arguments follow the lookup order, not a grouping of radio and tv views.
      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ProfileResetSettingsBinding((LinearLayout) rootView, bottomDivider1,
          radioResetFavorites, radioResetLock, radioResetSkip, radioResetSort, radioSectionTitle,
          scrollView, throbber, topDivider1, tvResetFavorites, tvResetLock, tvResetSkip,
          tvResetSort);
    }
    // getResourceName gives the id's package:type/entry name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
