/*
 * Binds the profile-deletion screen, rooted in a LinearLayout, and exposes its switch, spinner,
 * text views, scroll view, progress bar and three dividers. Either inflate overload builds the
 * tree from R.layout.profile_delete and passes the root to bind. bind looks up every child by id
 * in a fixed order and wraps each divider view in a DividerBinding as soon as it is found. It
 * either returns a complete binding or throws a NullPointerException naming the first id it could
 * not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.views.ScrollViewEvent;

public final class ProfileDeleteBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Divider fields hold DividerBinding wrappers rather than raw views, so call getRoot on them to
   * reach the view itself.
   */
  @NonNull
  public final DividerBinding bottomDivider;

  @NonNull
  public final DividerBinding contentDivider;

  @NonNull
  public final RelativeLayout keepContentLayout;

  @NonNull
  public final SwitchMaterial keepContentSwitch;

  @NonNull
  public final FormattedTextView moveContentDescription;

  @NonNull
  public final Spinner moveContentToSpinner;

  @NonNull
  public final TextView moveContentToTitle;

  @NonNull
  public final TextView name;

  /**
   * This field and titleKeep are looked up under the ids scroll_view and title_keep, so a search
   * by field name will not match the id.
   */
  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final ProgressBar throbber;

  @NonNull
  public final TextView titleKeep;

  @NonNull
  public final DividerBinding topDivider;

  private ProfileDeleteBinding(@NonNull LinearLayout rootView,
      @NonNull DividerBinding bottomDivider, @NonNull DividerBinding contentDivider,
      @NonNull RelativeLayout keepContentLayout, @NonNull SwitchMaterial keepContentSwitch,
      @NonNull FormattedTextView moveContentDescription, @NonNull Spinner moveContentToSpinner,
      @NonNull TextView moveContentToTitle, @NonNull TextView name,
      @NonNull ScrollViewEvent scrollView, @NonNull ProgressBar throbber,
      @NonNull TextView titleKeep, @NonNull DividerBinding topDivider) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.contentDivider = contentDivider;
    this.keepContentLayout = keepContentLayout;
    this.keepContentSwitch = keepContentSwitch;
    this.moveContentDescription = moveContentDescription;
    this.moveContentToSpinner = moveContentToSpinner;
    this.moveContentToTitle = moveContentToTitle;
    this.name = name;
    this.scrollView = scrollView;
    this.throbber = throbber;
    this.titleKeep = titleKeep;
    this.topDivider = topDivider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching, so the inflated root gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only informs layout params. When
    // attachToParent is true, the root is added below before bind runs.
    View root = inflater.inflate(R.layout.profile_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileDeleteBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so at the shared error path it still holds the id that
    // failed. For example, if only name is absent, every earlier lookup has succeeded and id
    // equals R.id.name when the block is left.
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, R.id.bottomDivider);
      if (bottomDivider == null) {
        break missingId;
      }
      // Each divider is wrapped right after it is found, before later lookups run.
      // DividerBinding.bind only rejects null, which the check above already excludes.
      DividerBinding bottomDivider1 = DividerBinding.bind(bottomDivider);

      id = R.id.contentDivider;
      View contentDivider = ViewBindings.findChildViewById(rootView, R.id.contentDivider);
      if (contentDivider == null) {
        break missingId;
      }
      DividerBinding contentDivider1 = DividerBinding.bind(contentDivider);

      id = R.id.keepContentLayout;
      RelativeLayout keepContentLayout = ViewBindings.findChildViewById(rootView, R.id.keepContentLayout);
      if (keepContentLayout == null) {
        break missingId;
      }

      id = R.id.keepContentSwitch;
      SwitchMaterial keepContentSwitch = ViewBindings.findChildViewById(rootView, R.id.keepContentSwitch);
      if (keepContentSwitch == null) {
        break missingId;
      }

      id = R.id.moveContentDescription;
      FormattedTextView moveContentDescription = ViewBindings.findChildViewById(rootView, R.id.moveContentDescription);
      if (moveContentDescription == null) {
        break missingId;
      }

      id = R.id.moveContentToSpinner;
      Spinner moveContentToSpinner = ViewBindings.findChildViewById(rootView, R.id.moveContentToSpinner);
      if (moveContentToSpinner == null) {
        break missingId;
      }

      id = R.id.moveContentToTitle;
      TextView moveContentToTitle = ViewBindings.findChildViewById(rootView, R.id.moveContentToTitle);
      if (moveContentToTitle == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, R.id.name);
      if (name == null) {
        break missingId;
      }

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

      id = R.id.title_keep;
      TextView titleKeep = ViewBindings.findChildViewById(rootView, R.id.title_keep);
      if (titleKeep == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, R.id.topDivider);
      if (topDivider == null) {
        break missingId;
      }
      DividerBinding topDivider1 = DividerBinding.bind(topDivider);

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
      // twelve lookups have succeeded.
      return new ProfileDeleteBinding((LinearLayout) rootView, bottomDivider1, contentDivider1,
          keepContentLayout, keepContentSwitch, moveContentDescription, moveContentToSpinner,
          moveContentToTitle, name, scrollView, throbber, titleKeep, topDivider1);
    }
    // getResourceName resolves the failing id to its package:type/entry name, so the exception
    // text identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
