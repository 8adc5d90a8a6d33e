/*
 * Binds the profile list screen, rooted in a RelativeLayout, and exposes a new-profile button, the
 * list container, a scroll view, a progress bar and an included toolbar. inflate builds the tree
 * from R.layout.profile_list_layout and hands the root to bind. bind finds each child by id in
 * order and returns a binding or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.ScrollViewEvent;

public final class ProfileListLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabNewProfile;

  @NonNull
  public final LinearLayout layoutProfileList;

  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final ProgressBar throbber;

  /**
   * Holds a ProfileToolbarBinding built from the included toolbar view, so the toolbar's children
   * are reached through it rather than through this class.
   */
  @NonNull
  public final ProfileToolbarBinding toolbar;

  private ProfileListLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabNewProfile, @NonNull LinearLayout layoutProfileList,
      @NonNull ScrollViewEvent scrollView, @NonNull ProgressBar throbber,
      @NonNull ProfileToolbarBinding toolbar) {
    this.rootView = rootView;
    this.fabNewProfile = fabNewProfile;
    this.layoutProfileList = layoutProfileList;
    this.scrollView = scrollView;
    this.throbber = throbber;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.profile_list_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileListLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fabNewProfile;
      FloatingActionButton fabNewProfile = ViewBindings.findChildViewById(rootView, R.id.fabNewProfile);
      if (fabNewProfile == null) {
        break missingId;
      }

      id = R.id.layoutProfileList;
      LinearLayout layoutProfileList = ViewBindings.findChildViewById(rootView, R.id.layoutProfileList);
      if (layoutProfileList == null) {
        break missingId;
      }

      // Unlike the other profile bindings here, this layout uses the id scrollView rather than
      // scroll_view.
      id = R.id.scrollView;
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.throbber;
      ProgressBar throbber = ViewBindings.findChildViewById(rootView, R.id.throbber);
      if (throbber == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is found as a plain View and only then passed to ProfileToolbarBinding.bind
      // for the include's own children. Any exception thrown by that call propagates directly, not
      // through the shared error path below.
      View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }
      ProfileToolbarBinding toolbar1 = ProfileToolbarBinding.bind(toolbar);

      // The root is cast to RelativeLayout, so binding a view of another type throws
      // ClassCastException.
      return new ProfileListLayoutBinding((RelativeLayout) rootView, fabNewProfile,
          layoutProfileList, scrollView, throbber, toolbar1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
