/*
 * Gives typed access to the phone login layout: a phone-number entry area with label, input and
 * submit button, and an OTP area with prompt container, code input, submit button and resend
 * button. bind only accepts a view that is already inflated, finds the seven children by id in
 * order, and either builds the holder or throws naming the first id missing. Several field names
 * do not match their ids, so the id lookups below are the reference for which view each field
 * holds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.OtpInputView;

/**
 * Holds the views of the login_otp_layout layout, looked up once. bind throws if a view is missing.
 */
public final class LoginOtpLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView phoneLabel;

  @NonNull
  public final EditText phoneNumberInput;

  @NonNull
  public final Button otpRegister;

  @NonNull
  public final LinearLayout otpPrompt;

  @NonNull
  public final OtpInputView otpInput;

  @NonNull
  public final MaterialButton otpSubmit;

  @NonNull
  public final Button resendSms;

  private LoginOtpLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView phoneLabel, @NonNull EditText phoneNumberInput, @NonNull Button otpRegister, @NonNull LinearLayout otpPrompt, @NonNull OtpInputView otpInput, @NonNull MaterialButton otpSubmit, @NonNull Button resendSms) {
    this.rootView = rootView;
    this.phoneLabel = phoneLabel;
    this.phoneNumberInput = phoneNumberInput;
    this.otpRegister = otpRegister;
    this.otpPrompt = otpPrompt;
    this.otpInput = otpInput;
    this.otpSubmit = otpSubmit;
    this.resendSms = resendSms;
  }

  /**
   * This holder exposes its root through getRootView rather than getRoot.
   */
  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LoginOtpLayoutBinding bind(@NonNull View rootView) {
    // id names the lookup in progress, so after a break it names the missing view.
    int id;
    // Lookup order follows the fields. The first null result stops the block, so later ids are not
    // checked and are not reported.
    missingId: {
      id = R.id.phoneLabel;
      TextView phoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (phoneLabel == null) {
        break missingId;
      }

      id = R.id.phoneNumberInput;
      EditText phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      // The field otpRegister holds the view with id button_login_phone_number, not one named
      // otp_register.
      id = R.id.button_login_phone_number;
      Button otpRegister = ViewBindings.findChildViewById(rootView, id);
      if (otpRegister == null) {
        break missingId;
      }

      id = R.id.otpPrompt;
      LinearLayout otpPrompt = ViewBindings.findChildViewById(rootView, id);
      if (otpPrompt == null) {
        break missingId;
      }

      id = R.id.otpInput;
      OtpInputView otpInput = ViewBindings.findChildViewById(rootView, id);
      if (otpInput == null) {
        break missingId;
      }

      // The field otpSubmit holds the view with id button_otp_register.
      id = R.id.button_otp_register;
      MaterialButton otpSubmit = ViewBindings.findChildViewById(rootView, id);
      if (otpSubmit == null) {
        break missingId;
      }

      id = R.id.button_resend_sms;
      Button resendSms = ViewBindings.findChildViewById(rootView, id);
      if (resendSms == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new LoginOtpLayoutBinding((LinearLayout) rootView, phoneLabel, phoneNumberInput, otpRegister, otpPrompt, otpInput, otpSubmit, resendSms);
    }
    // getResourceName gives the readable package:type/entry name of the failed id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
