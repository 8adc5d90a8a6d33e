/*
 * Gives typed access to the reminder-time layout: a root FrameLayout, a LinearLayout container and
 * a RadioGroup. inflate creates the tree and hands its root to bind. bind finds the two children
 * by id, in order, and either builds the holder or throws naming the id that returned null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the fragment_reminders_time layout, looked up once. bind throws if a view is missing.
 */
public final class FragmentRemindersTimeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final RadioGroup radioGroup;

  private FragmentRemindersTimeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layoutContainer, @NonNull RadioGroup radioGroup) {
    this.rootView = rootView;
    this.layoutContainer = layoutContainer;
    this.radioGroup = radioGroup;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemindersTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params. addView then
    // attaches it, and only when asked, so the view handed to bind is always this layout's root.
    View root = inflater.inflate(R.layout.fragment_reminders_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemindersTimeBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Each break leaves id set to the lookup that failed, and the code after the block turns that
    // id into the exception message.
    missingId: {
      id = R.id.layoutContainer;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a FrameLayout.
      return new FragmentRemindersTimeBinding((FrameLayout) rootView, layoutContainer, radioGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
