/*
 * Binds the profile password change form, rooted in a LinearLayout, which holds three password
 * inputs, a scroll view and two dividers. Either inflate overload builds the tree from
 * R.layout.profile_password_change and passes the root to bind. bind resolves the views in a fixed
 * order and wraps each divider in a DividerBinding. It returns a full binding or throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextInputEditText;
import tv.perception.android.views.ScrollViewEvent;

public final class ProfilePasswordChangeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DividerBinding bottomDivider;

  /**
   * The three inputs are separate views. This binding only exposes them and does no comparison
   * between the new and repeated values.
   */
  @NonNull
  public final FormattedTextInputEditText newPasswordInput;

  @NonNull
  public final FormattedTextInputEditText newPasswordRepeatInput;

  @NonNull
  public final FormattedTextInputEditText oldPasswordInput;

  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final DividerBinding topDivider;

  private ProfilePasswordChangeBinding(@NonNull LinearLayout rootView,
      @NonNull DividerBinding bottomDivider,
      @NonNull FormattedTextInputEditText newPasswordInput,
      @NonNull FormattedTextInputEditText newPasswordRepeatInput,
      @NonNull FormattedTextInputEditText oldPasswordInput, @NonNull ScrollViewEvent scrollView,
      @NonNull DividerBinding topDivider) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.newPasswordInput = newPasswordInput;
    this.newPasswordRepeatInput = newPasswordRepeatInput;
    this.oldPasswordInput = oldPasswordInput;
    this.scrollView = scrollView;
    this.topDivider = topDivider;
  }

  /**
   * Returns the LinearLayout passed to bind, not the topmost view as View.getRootView would.
   */
  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ProfilePasswordChangeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, which leaves the caller to add the
    // returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfilePasswordChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_password_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfilePasswordChangeBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is bottomDivider, then the new, repeat and old password inputs, then
    // scroll_view, then topDivider. id follows along, so if both dividers are missing the message
    // names bottomDivider because it is checked first.
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, R.id.bottomDivider);
      if (bottomDivider == null) {
        break missingId;
      }
      DividerBinding bottomDivider1 = DividerBinding.bind(bottomDivider);

      id = R.id.newPasswordInput;
      FormattedTextInputEditText newPasswordInput = ViewBindings.findChildViewById(rootView, R.id.newPasswordInput);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.newPasswordRepeatInput;
      FormattedTextInputEditText newPasswordRepeatInput = ViewBindings.findChildViewById(rootView, R.id.newPasswordRepeatInput);
      if (newPasswordRepeatInput == null) {
        break missingId;
      }

      id = R.id.oldPasswordInput;
      FormattedTextInputEditText oldPasswordInput = ViewBindings.findChildViewById(rootView, R.id.oldPasswordInput);
      if (oldPasswordInput == null) {
        break missingId;
      }

      // The field scrollView is backed by the id scroll_view.
      id = R.id.scroll_view;
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topDivider;
      View topDivider = ViewBindings.findChildViewById(rootView, R.id.topDivider);
      if (topDivider == null) {
        break missingId;
      }
      DividerBinding topDivider1 = DividerBinding.bind(topDivider);

      // The cast requires a LinearLayout root, and any other type throws ClassCastException.
      return new ProfilePasswordChangeBinding((LinearLayout) rootView, bottomDivider1,
          newPasswordInput, newPasswordRepeatInput, oldPasswordInput, scrollView, topDivider1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
