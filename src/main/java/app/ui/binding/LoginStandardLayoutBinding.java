/*
 * Gives typed access to the username-and-password login layout: two text inputs and a login button
 * under a LinearLayout root. bind takes an inflated root, resolves the three ids in order, and
 * either builds the holder or throws naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the login_standard_layout layout, looked up once. bind throws if a view is missing.
 */
public final class LoginStandardLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText usernameInput;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final MaterialButton loginButton;

  private LoginStandardLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText usernameInput, @NonNull EditText passwordInput, @NonNull MaterialButton loginButton) {
    this.rootView = rootView;
    this.usernameInput = usernameInput;
    this.passwordInput = passwordInput;
    this.loginButton = loginButton;
  }

  /**
   * The root is exposed as getRootView in this holder.
   */
  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LoginStandardLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // If usernameInput is present but passwordInput is not, id holds R.id.passwordInput when the
    // break runs, and the message names passwordInput. button_login is never checked in that case.
    missingId: {
      id = R.id.usernameInput;
      EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The field loginButton holds the view with id button_login.
      id = R.id.button_login;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new LoginStandardLayoutBinding((LinearLayout) rootView, usernameInput, passwordInput, loginButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
