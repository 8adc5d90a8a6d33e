/*
 * Gives typed access to the single sign-on login layout: an SSO button, a phone-number option
 * button and an option text, all under a LinearLayout root. bind takes an already inflated root,
 * finds the three views by id, and either returns the holder or throws naming the first id not
 * found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;

/**
 * Holds the views of the login_sso_layout layout, looked up once. bind throws if a view is missing.
 */
public final class LoginSsoLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton ssoButton;

  @NonNull
  public final Button phoneOption;

  @NonNull
  public final TextView loginOption;

  private LoginSsoLayoutBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton ssoButton, @NonNull Button phoneOption, @NonNull TextView loginOption) {
    this.rootView = rootView;
    this.ssoButton = ssoButton;
    this.phoneOption = phoneOption;
    this.loginOption = loginOption;
  }

  /**
   * The root is exposed as getRootView in this holder.
   */
  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LoginSsoLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // The break target is this block, and the return inside it is the only way to skip the throw
    // below.
    missingId: {
      id = R.id.button_login_sso;
      MaterialButton ssoButton = ViewBindings.findChildViewById(rootView, id);
      if (ssoButton == null) {
        break missingId;
      }

      // The field phoneOption is bound from id button_login_phone_number.
      id = R.id.button_login_phone_number;
      Button phoneOption = ViewBindings.findChildViewById(rootView, id);
      if (phoneOption == null) {
        break missingId;
      }

      id = R.id.text_login_option;
      TextView loginOption = ViewBindings.findChildViewById(rootView, id);
      if (loginOption == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new LoginSsoLayoutBinding((LinearLayout) rootView, ssoButton, phoneOption, loginOption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
