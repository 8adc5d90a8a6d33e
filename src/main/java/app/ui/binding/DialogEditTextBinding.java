/*
 * Binds a dialog layout, rooted in a RelativeLayout, that holds a single
 * FormattedTextInputEditText with the id editText. inflate builds the tree from
 * R.layout.dialog_edit_text and passes its root to bind, which either finds the edit field or
 * throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedTextInputEditText;

public final class DialogEditTextBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FormattedTextInputEditText editText;

  private DialogEditTextBinding(@NonNull RelativeLayout rootView,
      @NonNull FormattedTextInputEditText editText) {
    this.rootView = rootView;
    this.editText = editText;
  }

  /**
   * Returns the RelativeLayout given to bind. Despite the name, it does not walk up the view
   * hierarchy as View.getRootView does.
   */
  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editText;
      FormattedTextInputEditText editText = ViewBindings.findChildViewById(rootView, R.id.editText);
      if (editText == null) {
        break missingId;
      }

      return new DialogEditTextBinding((RelativeLayout) rootView, editText);
    }
    // Reached only when the lookup returned null. getResourceName turns the id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
