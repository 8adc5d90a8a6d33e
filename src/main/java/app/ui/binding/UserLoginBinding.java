/*
 * Binds the user login screen, rooted in a RelativeLayout. It exposes a logo image, a content
 * container, the login form, a progress bar, a scroll view, an info text view and three included
 * login layouts. inflate builds the tree from R.layout.user_login and passes the root to bind.
 * bind requires every one of these views, including all three included layouts, and hands each
 * include to its own binding class before moving on.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.ScrollViewEvent;
import tv.perception.android.widgets.FOTextView;

public final class UserLoginBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final ConstraintLayout layoutContent;

  /**
   * The three included layouts are held as their own bindings, so their inner views are reached
   * through these fields.
   */
  @NonNull
  public final LoginOtpLayoutBinding layoutLoginOtp;

  @NonNull
  public final LoginSsoLayoutBinding layoutLoginSso;

  @NonNull
  public final LoginStandardLayoutBinding layoutLoginStandard;

  @NonNull
  public final RelativeLayout loginForm;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ScrollViewEvent scrollView;

  @NonNull
  public final FOTextView textInfo;

  private UserLoginBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageLogo,
      @NonNull ConstraintLayout layoutContent, @NonNull LoginOtpLayoutBinding layoutLoginOtp,
      @NonNull LoginSsoLayoutBinding layoutLoginSso, @NonNull LoginStandardLayoutBinding layoutLoginStandard,
      @NonNull RelativeLayout loginForm, @NonNull ProgressBar progress,
      @NonNull ScrollViewEvent scrollView, @NonNull FOTextView textInfo) {
    this.rootView = rootView;
    this.imageLogo = imageLogo;
    this.layoutContent = layoutContent;
    this.layoutLoginOtp = layoutLoginOtp;
    this.layoutLoginSso = layoutLoginSso;
    this.layoutLoginStandard = layoutLoginStandard;
    this.loginForm = loginForm;
    this.progress = progress;
    this.scrollView = scrollView;
    this.textInfo = textInfo;
  }

  /**
   * Returns the RelativeLayout passed to bind. Unlike View.getRootView, it does not walk up to the
   * topmost view.
   */
  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static UserLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs layout params during inflation. If attachToParent is true, the root is
    // added to parent before bind, so it stays attached even when binding throws.
    View root = inflater.inflate(R.layout.user_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserLoginBinding bind(@NonNull View rootView) {
    int id;
    // The ids in this layout use snake_case, for example image_logo feeds the imageLogo field. id
    // tracks each lookup so the error names the first one missing.
    missingId: {
      id = R.id.image_logo;
      ImageView imageLogo = ViewBindings.findChildViewById(rootView, R.id.image_logo);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.layout_content;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, R.id.layout_content);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_login_otp;
      View layoutLoginOtp = ViewBindings.findChildViewById(rootView, R.id.layout_login_otp);
      if (layoutLoginOtp == null) {
        break missingId;
      }
      // The include is bound as soon as it is found. An exception thrown while binding its
      // children therefore propagates from here, before later lookups such as login_form run.
      LoginOtpLayoutBinding layoutLoginOtp1 = LoginOtpLayoutBinding.bind(layoutLoginOtp);

      id = R.id.layout_login_sso;
      View layoutLoginSso = ViewBindings.findChildViewById(rootView, R.id.layout_login_sso);
      if (layoutLoginSso == null) {
        break missingId;
      }
      LoginSsoLayoutBinding layoutLoginSso1 = LoginSsoLayoutBinding.bind(layoutLoginSso);

      id = R.id.layout_login_standard;
      View layoutLoginStandard = ViewBindings.findChildViewById(rootView, R.id.layout_login_standard);
      if (layoutLoginStandard == null) {
        break missingId;
      }
      LoginStandardLayoutBinding layoutLoginStandard1 = LoginStandardLayoutBinding.bind(layoutLoginStandard);

      id = R.id.login_form;
      RelativeLayout loginForm = ViewBindings.findChildViewById(rootView, R.id.login_form);
      if (loginForm == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
      if (progress == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollViewEvent scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.text_info;
      FOTextView textInfo = ViewBindings.findChildViewById(rootView, R.id.text_info);
      if (textInfo == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, and another view type throws ClassCastException
      // after all nine lookups succeed.
      return new UserLoginBinding((RelativeLayout) rootView, imageLogo, layoutContent,
          layoutLoginOtp1, layoutLoginSso1, layoutLoginStandard1, loginForm, progress, scrollView,
          textInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
