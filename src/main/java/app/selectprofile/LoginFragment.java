/*
 * Drives the sign-in screen, which offers up to three ways in: a username and password form run
 * through a LoginLoader, an SSO button handed to SsoAuthManager, and a phone number plus one-time
 * code flow run by LoginPresenter. refreshLoginState picks the first form from the configured
 * authentication types, and the visibility of the account, SSO and OTP views then serves as shared
 * state for form switching and back handling. Results from the loader and from the LoginListener
 * callbacks all meet in handleLoginResponse. On success it opens profile selection, package
 * details or the Harrow activity; on failure it shows a dialog. EventBus is registered only
 * between onStart and onStop, which bounds when SMS codes and SSO redirects are received.
 */
package app.selectprofile;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.button.MaterialButton;

import analytics.AnalyticsTracker;

import android.animation.AnimatorListenerAdapter;

import app.BaseFragment;
import app.HomeActivity;
import app.PopupActivity;
import app.cast.CastSession;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.ui.binding.LoginOtpLayoutBinding;
import app.ui.binding.LoginSsoLayoutBinding;
import app.ui.binding.LoginStandardLayoutBinding;
import app.ui.binding.UserLoginBinding;
import app.util.DateTimeFormatUtil;
import app.util.DeviceFlags;
import app.util.DurationFormatter;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.ScreenUtils2;
import app.util.ToastManager;
import app.util.ToolbarTinter;
import app.util.ViewUtils;

import asynctask.Result2;

import dialogs.MessageDialog;

import android.text.method.LinkMovementMethod;

import login.LoginListener;
import login.LoginLoader;
import login.LoginType;

import events.SsoRedirectEvent;

import otp.LoginPresenter;

import android.preference.PreferenceManager;

import sms.SmsAnalytics;
import sms.SmsReceivedEvent;

import storage.SessionCleaner;

import types.BottomTab;
import types.Feature;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.devices.AuthenticationType;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.PurchaseConfirmationType;
import tv.perception.android.net.StartOtpLoginResponse;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.FrameActivity;
import tv.perception.android.user.login.sso.SsoAuthManager;
import tv.perception.android.views.OtpInputView;
import tv.perception.android.views.SimpleTextWatcher;
import tv.perception.clients.mobile.android.Harrow;

/**
 * Serves as the loader callback for credential login (always loader id 0), the click listener for
 * every button, and the LoginListener that receives OTP and SSO results.
 */
public class LoginFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ApiResponse>, OnClickListener, LoginListener {
	public static final String TAG = "ei.k";

	/**
	 * Read from the "action" argument in onViewCreated; it picks the subtitle, title and logo, and
	 * the value 103 also makes onStop strip the toolbar inside HomeActivity.
	 */
	private int loginAction;
	/**
	 * Read from the "skip" argument; when true the skip menu item shows and the toolbar back
	 * button is hidden.
	 */
	private boolean skipAllowed;
	private LoginPresenter loginPresenter;

	private ImageView logoView;
	private TextView subtitleView;

	private View progressView;
	private Toolbar toolbar;

	private View accountFormView;
	private EditText usernameField;
	private EditText passwordField;
	private MaterialButton loginButton;

	private View ssoOptionsView;
	private MaterialButton ssoButton;
	/**
	 * Counts how many of LOGIN and SSO are configured, set in refreshLoginState; it keeps its old
	 * value (0 at first) when OTP is configured or the list is null. Only the value 2 enables
	 * switching between the two forms, the phone option link and the toolbar back arrow.
	 */
	private int loginMethodCount;

	private View otpFormView;
	private View phoneLabelView;
	private EditText phoneNumberField;
	/**
	 * Subtitle text saved when the OTP prompt first appears, restored by showOtpForm when the user
	 * backs out.
	 */
	private String phoneNumberText;
	/**
	 * Kept so the previous formatter can be removed before a new one is added; otherwise
	 * formatters would stack on each showOtpForm call.
	 */
	private PhoneNumberFormattingTextWatcher phoneNumberFormatter;
	private View otpPromptView;
	private OtpInputView otpInputView;
	private MaterialButton otpSubmitButton;

	/**
	 * Null until a StartOtpLoginResponse arrives; it then chooses the Login or Register label and
	 * which confirm event is tracked.
	 */
	private Boolean existingSubscriber;
	/**
	 * Captured in refreshLoginState after toolbar styling; showSsoForm clears the back arrow only
	 * when this is false.
	 */
	private boolean hasNavigationIcon;
	private View phoneOptionView;
	/**
	 * Time of the last multi-character insertion into each field, or 0 after any other edit; the
	 * pair is compared to detect autofill.
	 */
	private long usernameTypedTime;
	private long passwordTypedTime;

	/**
	 * The "action" value doubles as the request code, so the result comes back to the calling
	 * activity under that code. The given bundle is modified in place by adding the "class" entry.
	 */
	public static void start(FragmentActivity activity, Bundle bundle) {
		final Intent intent = new Intent(activity, FrameActivity.class);
		bundle.putString("class", LoginFragment.class.getName());
		intent.putExtras(bundle);

		ActivityCompat.startActivityForResult(activity, intent, bundle.getInt("action"), null);
	}

	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loginPresenter = new LoginPresenter();
	}

	/**
	 * Results of the message dialogs this screen opens need no handling: the form stays as it is.
	 */
	@Override
	public void setupContent(int action, Bundle bundle) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final UserLoginBinding binding = UserLoginBinding.inflate(inflater, container, false);
		final View rootView = binding.getRootView();

		logoView = binding.imageLogo;

		LoginStandardLayoutBinding standardLayoutBinding = binding.layoutLoginStandard;
		accountFormView = standardLayoutBinding.getRootView();
		subtitleView = binding.textInfo;
		usernameField = standardLayoutBinding.usernameInput;
		passwordField = standardLayoutBinding.passwordInput;
		loginButton = standardLayoutBinding.loginButton;

		LoginSsoLayoutBinding ssoLayoutBinding = binding.layoutLoginSso;
		ssoOptionsView = ssoLayoutBinding.getRootView();
		ssoButton = ssoLayoutBinding.ssoButton;

		LoginOtpLayoutBinding otpLayoutBinding = binding.layoutLoginOtp;
		otpFormView = otpLayoutBinding.getRootView();
		phoneLabelView = otpLayoutBinding.phoneLabel;
		phoneNumberField = otpLayoutBinding.phoneNumberInput;
		View otpRegisterButton = otpLayoutBinding.otpRegister;
		otpPromptView = otpLayoutBinding.otpPrompt;
		otpInputView = otpLayoutBinding.otpInput;
		otpSubmitButton = otpLayoutBinding.otpSubmit;
		View resendSmsButton = otpLayoutBinding.resendSms;

		phoneOptionView = ssoLayoutBinding.phoneOption;
		View loginOptionView = ssoLayoutBinding.loginOption;

		this.progressView = binding.progress;
		// The keyboard stays hidden when the screen opens; onResume later switches the window to
		// resize mode.
		this.requireActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.toolbar = this.requireActivity().findViewById(R.id.toolbar);

		// Only on API levels above O (26), where autofill hints are applied and the autofill
		// detection below is wired.
		if (VERSION.SDK_INT > VERSION_CODES.O) {
			usernameField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
			passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
			usernameField.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
			passwordField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);

			usernameField.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// A bulk insertion records the time. For example, autofill putting "alice"
					// into an empty field gives start 0 and after 5, so the time is recorded;
					// typing one letter gives after 1, so the value resets to 0.
					usernameTypedTime = start < after && after > 1 ? System.currentTimeMillis() : 0;
				}
			});

			// Start the login automatically when both fields get filled almost at once (autofill)
			passwordField.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					passwordTypedTime = start < after && after > 1 ? System.currentTimeMillis() : 0;
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Both fields must have received a bulk insertion since their last ordinary
					// edit.
					if (usernameTypedTime > 0 && passwordTypedTime > 0) {
						long timeSpan = Math.abs(usernameTypedTime - passwordTypedTime);

						// Example: username filled at t=1000 and password at t=1150 gives a span
						// of 150 ms, and this callback runs right after the password change, so
						// both checks under 200 pass and the login is scheduled.
						if (System.currentTimeMillis() - passwordTypedTime < 200 && timeSpan < 200) {
							Handler handler = new Handler();
							handler.postDelayed(() -> {
								// Rechecked after 200 ms because either field may have been
								// cleared in the meantime.
								if (!TextUtils.isEmpty(usernameField.getText()) && !TextUtils.isEmpty(passwordField.getText())) {
									startLoginLoader(0, null);
									// Inside the lambda, this is the watcher itself, so it
									// detaches after the first automatic login and autofill can
									// trigger it only once per view.
									passwordField.removeTextChangedListener(this);
								}
							}, 200);
						}
					}
				}
			});
		}

		// Keeps the keyboard from taking over the whole screen, for example in landscape.
		usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

		final TextView manageAccount = rootView.findViewById(R.id.text_manage_account);
		String registerUrl = getString(R.string.ManageAccountUrl);
		// The manage-account link is shown only when the ManageAccountUrl resource holds a valid
		// URL; otherwise the text is hidden.
		if (URLUtil.isValidUrl(registerUrl)) {
			SpannableString refundText = new SpannableString(getString(R.string.ManageYourAccount));
			// The link span covers the whole text, so a tap anywhere on it opens registerUrl
			// through openAccountManagement.
			refundText.setSpan(DurationFormatter.createLinkSpan(requireContext(), value -> openAccountManagement(registerUrl, value), getString(R.string.RegisterUrl)), 0,
					refundText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			manageAccount.setText(refundText, TextView.BufferType.SPANNABLE);
			manageAccount.setMovementMethod(LinkMovementMethod.getInstance());
			manageAccount.setVisibility(View.VISIBLE);
		} else {
			manageAccount.setVisibility(View.GONE);
		}

		// startLoginLoader removes this listener while a request runs, and handleLoginResponse
		// sets it again.
		this.loginButton.setOnClickListener(this);
		this.ssoButton.setOnClickListener(this);
		loginOptionView.setOnClickListener(this);
		resendSmsButton.setOnClickListener(this);
		otpSubmitButton.setOnClickListener(this);
		otpRegisterButton.setOnClickListener(this);

		ViewUtils.setupImeAction(getString(R.string.Login), passwordField, this, this.loginButton);
		this.passwordField.setOnFocusChangeListener(this::onPasswordFocusChanged);

		return rootView;
	}

	@Override
	public void onToolbarReady(Toolbar toolbar) {
		super.onToolbarReady(toolbar);

		final Menu menu = toolbar.getMenu();
		menu.clear();

		toolbar.inflateMenu(R.menu.options_login);

		MenuItem skipItem = menu.findItem(R.id.option_skip);
		skipItem.setVisible(this.skipAllowed);
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		// Skipping records the choice in settings. Inside HomeActivity it also moves to the home
		// tab and reports -1, the value of Activity.RESULT_OK, as the popup result.
		if (item.getItemId() == R.id.option_skip) {
			AppSettings.setLoginSkipped();

			if (getActivity() != null && getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).bottomNavigation.navigateToWithFlag(BottomTab.HOME, null, true);
				((HomeActivity) getActivity()).updateNavigationVisible(AppConfig.isNavigationVisible());
				((HomeActivity) getActivity()).onPopupResult(-1, null);
			}

			return true;
		}

		return super.onMenuItemSelected(item);
	}

	/**
	 * Returns true when back was consumed. The checks run in order: an open code prompt returns to
	 * phone entry; with two methods and the SSO options hidden (account form shown), it returns to
	 * the SSO options. Otherwise it only tracks leaving the OTP login when OTP is enabled. Both
	 * back paths use it.
	 */
	private boolean handleBackPress() {
		if (otpPromptView.getVisibility() == View.VISIBLE) {
			showOtpForm();
			App.trackEvent(R.string.GaOtpConfirmLeave);
			return true;
		} else if (loginMethodCount == 2 && ssoOptionsView.getVisibility() == View.GONE) {
			showSsoForm(true);
			return true;
		} else {
			if (AppConfig.isAuthenticationTypeEnabled(AuthenticationType.OTP)) {
				App.trackEvent(R.string.GaOtpLoginLeave);
			}
		}

		return false;
	}

	@Override
	public boolean onBackPressed() {
		if (handleBackPress()) {
			return true;
		}

		return super.onBackPressed();
	}

	@Override
	public boolean onBackPressedFromActivity() {
		if (handleBackPress()) {
			return true;
		}

		return super.onBackPressedFromActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshLoginState();

		this.requireActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onPause() {
		super.onPause();

		this.requireActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);

		if (this.getActivity() instanceof HomeActivity) {
			((HomeActivity) this.getActivity()).setToolbarElevated(true);
		}
	}

	/**
	 * Ignored when detached. The login button listener is removed to block repeated taps until
	 * handleLoginResponse restores it. restartLoader drops any existing loader with this id, so
	 * onCreateLoader reads the current field values.
	 */
	public void startLoginLoader(int id, Bundle args) {
		if (this.getActivity() != null && this.isAdded()) {
			this.loginButton.setOnClickListener(null);
			LoaderManager.getInstance(this).restartLoader(id, args, this);
		}
	}

	@Override
	public void refreshLoginState() {
		super.refreshLoginState();

		loginButton.setEnabled(true);
		resetNavigation();
		// When skipping is allowed this is the root screen, so the back button is hidden.
		setBackButtonVisible(!skipAllowed);
		registerWithHost();
		CastSession.setupMenu(getHostActivity().getToolbar().getMenu());

		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setToolbarElevated(false);
		}

		if (skipAllowed) {
			setTitleText(null, null);
			toolbar.setNavigationIcon(null);

			if (getActivity() instanceof HomeActivity) {
				((HomeActivity) getActivity()).applyNavigationVisible(false);
				((HomeActivity) getActivity()).setToolbarElevated(false);
			}
		} else {
			toolbar.setTitleTextColor(ViewUtils.getAttrColor(R.attr.colorFontPrimary, requireActivity()));
		}

		ToolbarTinter.styleToolbar(requireActivity(), toolbar, !ViewUtils.isDarkTheme(requireContext()));
		// Recorded after styling; showSsoForm later relies on it to decide whether to clear the
		// toolbar icon.
		hasNavigationIcon = toolbar.getNavigationIcon() != null;
		toolbar.setBackgroundColor(Color.TRANSPARENT);

		// Pick the initial form only when none is shown yet
		if (accountFormView.getVisibility() == View.GONE && ssoOptionsView.getVisibility() == View.GONE
				&& otpFormView.getVisibility() == View.GONE) {
			// OTP takes precedence: if it is listed, the phone form is shown whatever else is
			// configured, and loginMethodCount is left unchanged.
			List<AuthenticationType> authenticationTypes = AppConfig.getAuthenticationTypes();
			if (authenticationTypes != null) {
				if (authenticationTypes.contains(AuthenticationType.OTP)) {
					showOtpForm();
				} else {
					// Example: [LOGIN, SSO] gives a count of 2. The account form is shown, then
					// showSsoForm(false) hides it again, so the SSO options end up visible with
					// the phone option link. [SSO] alone gives 1, and the phone option is hidden.
					loginMethodCount = 0;

					if (authenticationTypes.contains(AuthenticationType.LOGIN)) {
						loginMethodCount++;
						showAccountForm(false);
					}

					if (authenticationTypes.contains(AuthenticationType.SSO)) {
						loginMethodCount++;
						showSsoForm(false);
						// Fills the ${ssoProvider} placeholder of the button label with the
						// configured provider name.
						ssoButton.setText(getString(R.string.ContinueWithService).replace("${ssoProvider}", getString(R.string.SsoProvider)));
					}

					phoneOptionView.setVisibility(loginMethodCount != 2 ? View.GONE : View.VISIBLE);
				}
			} else {
				// With no configured types, the plain account form is used.
				showAccountForm(false);
			}
		} else if (loginMethodCount == 2 && accountFormView.getVisibility() == View.VISIBLE) {
			setupToolbarBackNavigation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (AppConfig.getPurchaseConfirmationType() == PurchaseConfirmationType.OTP) {
			App.trackScreenName(getString(R.string.GaLoginWithPhone));
		} else {
			App.trackScreenName(getString(R.string.GaLogin));
		}

		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// For action 103 inside HomeActivity, the navigation icon and menu this screen put on the
		// shared toolbar are removed.
		if (this.getActivity() instanceof HomeActivity && this.loginAction == 103) {
			this.getToolbar().setNavigationIcon(null);
			this.getToolbar().getMenu().clear();
		}

		ViewUtils.hideKeyboard(this.getActivity(), null);
		// Pairs with the registration in onStart, so SMS and SSO events are handled only while
		// started.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.loginAction = requireArguments().getInt("action");
		this.skipAllowed = requireArguments().getBoolean("skip");

		int icon = ViewUtils.isDarkTheme(this.requireContext()) ? R.drawable.login_logo_dark : R.drawable.login_logo;
		String title = null;

		// Case 101 changes title and icon only inside HomeActivity, while 201 always does. Cases
		// 203 and 401 share the PVR texts.
		switch (this.loginAction) {
			case 101:
				subtitleView.setText(R.string.LoginSubtitleTv);

				if (this.getActivity() instanceof HomeActivity) {
					title = getString(R.string.Login);
					icon = R.drawable.ic_login_generic;
				}

				break;

			case 103:
				subtitleView.setText(R.string.LoginSubtitleAccount);

				if (this.getActivity() instanceof HomeActivity) {
					((HomeActivity) this.getActivity()).applyNavigationVisible(false);
				}

				break;

			case 201:
				subtitleView.setText(R.string.LoginSubtitleAccount);
				title = getString(R.string.Login);
				icon = R.drawable.ic_login_generic;
				break;
			case 202:
				subtitleView.setText(R.string.LoginSubtitleAccount);
				break;
			case 203:
			case 401:
				subtitleView.setText(R.string.LoginSubtitlePvr);
				title = getString(R.string.Pvr);
				icon = R.drawable.ic_login_pvr;
				break;
			case 204:
				subtitleView.setText(R.string.LoginSubtitleMyContent);
				title = getString(R.string.MyContent);
				icon = R.drawable.ic_login_my_content;
				break;
		}

		this.logoView.setImageResource(icon);

		((PopupActivity) this.requireActivity()).setTitleText(title, null);

		final LoaderManager loaderManager = LoaderManager.getInstance(this);
		final Loader<ApiResponse> loader = loaderManager.getLoader(0);
		// A loader is reattached only if one already exists, for example a login still running
		// across view recreation, so its result reaches this view. Calling initLoader without a
		// loader would create one and start a login with empty fields.
		if (loader != null) {
			loaderManager.initLoader(0, null, this);
		}

		// The form is chosen before the saved credentials below are filled in.
		this.refreshLoginState();

		// Pre-fill credentials handed over through shared preferences, then clear them.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
		if (sharedPreferences.getString("username", null) != null) {
			this.usernameField.setText(sharedPreferences.getString("username", null));
			this.passwordField.setText(sharedPreferences.getString("password", null));

			final Editor editor = sharedPreferences.edit();
			// Putting null removes the key, so the saved credentials are used only once.
			editor.putString("username", null);
			editor.putString("password", null);
			editor.apply();
		}

		// Reports to the loading listener, when present, that loading has ended.
		if (this.getLoadingListener() != null) {
			this.getLoadingListener().onLoading(false);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_login) {
			if (this.usernameField.length() != 0 && this.passwordField.length() != 0) {
				this.startLoginLoader(0, null);
			} else {
				MessageDialog.showMessage(this.getParentFragmentManager(), -100, getString(R.string.EmptyUsernameOrPasswordTitle),
						getString(R.string.EmptyUsernameOrPassword), null);
			}
		} else if (view.getId() == R.id.button_login_sso) {
			SsoAuthManager.Companion.getInstance().startLogin(this.requireActivity());
		} else if (view.getId() == R.id.text_login_option) {
			if (this.ssoOptionsView.getVisibility() == View.VISIBLE) {
				showAccountForm(true);
			} else {
				showSsoForm(true);
			}
		} else if (view.getId() == R.id.button_otp_register) {
			// The code entry button submits the entered code.
			submitOtpCode();
		} else if (view.getId() == R.id.button_login_phone_number) {
			// An empty phone number opens the code-only dialog 75. Otherwise the normalized number
			// is sent to request a code.
			if (TextUtils.isEmpty(phoneNumberField.getText())) {
				MessageDialog.showCodeOnly(getParentFragmentManager(), 75);
			} else {
				loginPresenter.requestOtp(DurationFormatter.normalizePhoneNumber(phoneNumberField.getText().toString()), this);
			}
		} else if (view.getId() == R.id.button_resend_sms) {
			// Clears the code already entered before asking for a new one. The toast shows right
			// away, before the request result is known.
			otpInputView.setText(null);
			loginPresenter.requestOtp(DurationFormatter.normalizePhoneNumber(phoneNumberField.getText().toString()), this);
			ToastManager.getInstance().show(R.string.NewCodeSentMessage, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
		ViewUtils.hideKeyboard(this.getActivity(), this.passwordField);
		this.progressView.setVisibility(View.VISIBLE);

		LoginLoader loginLoader = new LoginLoader(this.requireContext(), this.usernameField.getText().toString(), this.passwordField.getText().toString());
		loginLoader.forceLoad();

		return loginLoader;
	}

	@Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {
		this.handleLoginResponse(data);

		final LoaderManager loaderManager = LoaderManager.getInstance(this);
		loaderManager.destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {
		// Ignore
	}

	@Override
	public void onLoading(boolean loading) {
		this.progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSuccess(Result2.Success<? extends ApiResponse> apiResponseSuccess) {
		ApiResponse response = apiResponseSuccess.getValue();

		if (response instanceof StartOtpLoginResponse) {
			// OTP login started, ask for the code
			if (this.getContext() != null) {
				existingSubscriber = ((StartOtpLoginResponse) response).getExistingSubscriber();
				showOtpPrompt(existingSubscriber);

				App.trackEvent(R.string.GaOtpLoginContinue);
				SmsAnalytics.Otp.start(requireContext());
			}
		} else {
			// Login response
			this.handleLoginResponse(response);
		}
	}

	@Override
	public void onError(LoginType type, Result2.Error<?> error) {
		Object errorData = error.getValue();

		if (errorData instanceof ApiResponse) {
			Logger.log("[LOGIN] Login error: " + ((ApiResponse) errorData).getError().getMessage());
			this.handleLoginResponse((ApiResponse) error.getValue());
		} else {
			String message = "";
			if (errorData instanceof String) {
				message = (String) errorData;
			} else if (errorData instanceof SsoAuthManager.OAuthError) {
				message = ((SsoAuthManager.OAuthError) errorData).getDescription();
			}

			Logger.log("[LOGIN] Login error: " + message);
		}

	}

	private void handleLoginResponse(ApiResponse response) {
		// A null context means the fragment is detached, and the response is dropped entirely,
		// including hiding the progress view.
		final Context context = this.getContext();

		if (context != null) {
			this.progressView.setVisibility(View.GONE);

			// Restores the listener removed by startLoginLoader, for both success and error.
			this.loginButton.setOnClickListener(this);

			// Error type 0 counts as success.
			if (response.getErrorType() == 0) {
				CastSession.onLogin();

				AnalyticsTracker.reset();
				AnalyticsTracker.setLoginSource(LoginFragment.class.getSimpleName());

				// try-with-resources closes the cleaner after clearing.
				try (SessionCleaner sessionCleaner = new SessionCleaner(context)) {
					sessionCleaner.clear();
				}

				String initialPackageId = AppConfig.getInitialPackageId();
				// The initial package is offered only if it is missing or inactive. For example,
				// an id whose package is active becomes null, so show_package is false and
				// PackageDetails is not opened.
				if (!TextUtils.isEmpty(initialPackageId)) {
					tv.perception.android.model.Package initialPackage = AppConfig.getPackage(initialPackageId);
					if (initialPackage != null && initialPackage.isActive()) {
						initialPackageId = null;
					}
				}

				// With profiles enabled, profile selection replaces this screen in content_frame
				// and receives the original arguments plus show_package. The fields are cleared so
				// the credentials are not left on screen.
				if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
					Bundle data = new Bundle();
					if (this.getArguments() != null && this.getArguments().containsKey("action")) {
						data.putAll(this.getArguments());
						data.putInt("action", this.getArguments().getInt("action"));
					}
					data.putBoolean("show_package", !TextUtils.isEmpty(initialPackageId));

					SelectProfileFragment.Companion.showFragmentWithArgs(this.getHostActivity().getSupportFragmentManager(), R.id.content_frame, data);

					this.passwordField.setText("");
					this.usernameField.setText("");
					this.passwordField.clearFocus();
					this.usernameField.clearFocus();
				} else {
					if (!TextUtils.isEmpty(initialPackageId)) {
						PackageDetails.start(this.requireActivity(), null, initialPackageId, AppConfig.getInitialPackageOption(), null);
					} else {
						// Without profiles or an initial package, Harrow opens with this
						// fragment's own arguments, which gain Result=103, and with CLEAR_TOP set.
						final Intent intent = new Intent(context, Harrow.class);
						final Bundle data = this.requireArguments();
						data.putInt("Result", 103);
						intent.putExtras(data);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						this.startActivityForResult(intent, 0);
					}
				}
			} else {
				// Some error types, as decided by ScreenUtils.shouldClearPassword, empty the
				// password field.
				if (ScreenUtils.shouldClearPassword(response.getErrorType())) {
					this.passwordField.setText("");
				}

				// The dialog is posted to a later message-loop pass rather than shown inside this
				// callback.
				new Handler().post(() -> showLoginError(response));
			}
		}
	}

	private void showLoginError(ApiResponse response) {
		// Type 15 shows the wrong-credentials dialog with the server's message, or the local text
		// when that message is null. Every other error goes to the generic error dialog.
		if (response.getErrorType() == 15) {
			MessageDialog.showMessage(this.getParentFragmentManager(), -100, App.getAppContext().getString(R.string.WrongUsernameOrPasswordTitle),
					response.getError().getMessage() != null ? response.getError().getMessage() :
							App.getAppContext().getString(R.string.WrongUsernameOrPassword), null);
		} else {
			MessageDialog.showFragmentError(this.getParentFragmentManager(), this, response);
		}
	}

	private void openAccountManagement(String url, Object value) {
		// The value given by the link span is not used; the URL always comes from the caller.
		ScreenUtils2.openUrl(requireContext(), url, true);
	}

	private void onPasswordFocusChanged(View view, boolean hasFocus) {
		// Hides the keyboard when the password field loses focus.
		if (!hasFocus) {
			ViewUtils.hideKeyboard(getActivity(), view);
		}
	}

	private void showAccountForm(boolean animate) {
		// Without animation the switch is immediate. With it, all three alphas fade over 100 ms
		// from their current values, so an interrupted switch resumes smoothly. The other views
		// become GONE only at the end, when the back arrow is also added if both methods exist.
		accountFormView.setVisibility(View.VISIBLE);

		if (!animate) {
			accountFormView.setAlpha(1);

			this.phoneOptionView.setVisibility(View.GONE);
			this.phoneOptionView.setAlpha(0);
			ssoOptionsView.setVisibility(View.GONE);
			ssoOptionsView.setAlpha(0);

			return;
		}

		ObjectAnimator otherAnimator1 = ObjectAnimator.ofFloat(this.phoneOptionView, "alpha", this.phoneOptionView.getAlpha(), 0f);
		ObjectAnimator otherAnimator2 = ObjectAnimator.ofFloat(ssoOptionsView, "alpha", ssoOptionsView.getAlpha(), 0f);
		ObjectAnimator accountAnimator = ObjectAnimator.ofFloat(accountFormView, "alpha", accountFormView.getAlpha(), 1f);

		AnimatorSet animators = new AnimatorSet();
		animators.playTogether(otherAnimator1, otherAnimator2, accountAnimator);
		animators.setDuration(100L);
		animators.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				phoneOptionView.setVisibility(View.GONE);
				ssoOptionsView.setVisibility(View.GONE);

				if (loginMethodCount == 2) {
					setupToolbarBackNavigation();
				}
			}
		});
		animators.start();
	}

	private void showSsoForm(boolean animate) {
		// Clears the toolbar icon only when none was present at the last refresh.
		if (!hasNavigationIcon) {
			getHostActivity().getToolbar().setNavigationIcon(null);
		}

		this.phoneOptionView.setVisibility(View.VISIBLE);
		ssoOptionsView.setVisibility(View.VISIBLE);

		if (!animate) {
			this.phoneOptionView.setAlpha(1);
			ssoOptionsView.setAlpha(1);

			accountFormView.setVisibility(View.GONE);
			accountFormView.setAlpha(0);

			return;
		}

		ObjectAnimator phoneOptionAnimator = ObjectAnimator.ofFloat(this.phoneOptionView, "alpha", this.phoneOptionView.getAlpha(), 1f);
		ObjectAnimator ssoOptionsAnimator = ObjectAnimator.ofFloat(ssoOptionsView, "alpha", ssoOptionsView.getAlpha(), 1f);
		ObjectAnimator accountFormAnimator = ObjectAnimator.ofFloat(accountFormView, "alpha", accountFormView.getAlpha(), 0f);

		AnimatorSet animators = new AnimatorSet();
		animators.playTogether(phoneOptionAnimator, ssoOptionsAnimator, accountFormAnimator);
		animators.setDuration(100L);
		animators.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// Here the account form ends INVISIBLE and keeps its layout space, unlike the GONE
				// used on the immediate path.
				accountFormView.setVisibility(View.INVISIBLE);
			}
		});
		animators.start();
	}

	private void showOtpForm() {
		// If a code was already requested, it goes straight back to the code prompt with the
		// stored subscriber flag. Otherwise the phone entry is shown and the saved subtitle is
		// restored.
		if (loginPresenter.hasPendingOtp()) {
			showOtpPrompt(ScreenUtils2.isTrue(this.existingSubscriber));
		} else {
			App.trackScreenName(getString(R.string.GaLoginConfirmOtp));

			accountFormView.setVisibility(View.GONE);
			ssoOptionsView.setVisibility(View.GONE);
			otpFormView.setVisibility(View.VISIBLE);
			phoneLabelView.setVisibility(View.VISIBLE);
			otpPromptView.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(this.phoneNumberText)) {
				subtitleView.setText(this.phoneNumberText);
			}

			// The formatter is rebuilt for the current locale's country, and the old one is
			// removed first.
			phoneNumberField.removeTextChangedListener(phoneNumberFormatter);
			phoneNumberFormatter = new PhoneNumberFormattingTextWatcher(DeviceFlags.getLocale().getCountry());
			phoneNumberField.addTextChangedListener(phoneNumberFormatter);
		}
	}

	private void showOtpPrompt(boolean existingSubscriber) {
		// Checked before the prompt is made visible, so the subtitle is saved only on first
		// display.
		boolean promptShown = otpPromptView.getVisibility() == View.VISIBLE;
		phoneLabelView.setVisibility(View.GONE);
		otpFormView.setVisibility(View.VISIBLE);
		otpPromptView.setVisibility(View.VISIBLE);

		otpSubmitButton.setText(existingSubscriber ? R.string.Login : R.string.Register);

		// The number comes from AccountUtils, not from the input field.
		String phoneNumber = DateTimeFormatUtil.formatPhoneNumber(AccountUtils.getPhoneNumber());
		String message = getString(R.string.EnterAuthorizationCodeMessage);
		// The number is wrapped in U+202D and U+202C (left-to-right override and pop directional
		// formatting), so it reads left to right even in right-to-left text.
		SpannableString subtitle = new SpannableString(message.replace("${phone_number}",
				"\u202d" + phoneNumber + "\u202c"));
		// The +1 skips the U+202D mark. Example: "Code sent to ${phone_number}" has the
		// placeholder at index 13, the mark lands at 13, and bold starts at 14 and covers the
		// number's length.
		int startIndex = message.indexOf("${phone_number}") + 1;
		subtitle.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The current subtitle is saved before being replaced when the prompt first appears, so
		// backing out of the prompt can restore it.
		if (!promptShown) {
			phoneNumberText = subtitleView.getText().toString();
		}
		otpInputView.setText(null);
		subtitleView.setText(subtitle);
	}

	private void setupToolbarBackNavigation() {
		// Sets the back arrow and tints it white in dark theme, or the skin color otherwise.
		// Tapping it goes to the host activity's onBackPressed.
		getHostActivity().getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

		Drawable navigationIcon = toolbar.getNavigationIcon();
		if (navigationIcon != null) {
			DrawableCompat.setTint(navigationIcon, getResources().getColor(ViewUtils.isDarkTheme(requireContext()) ? R.color.white : R.color.skincolor));
		}

		toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);
	}

	/**
	 * Shows the toolbar's back arrow, or hides it when this screen is the root one (login that may
	 * be skipped).
	 */
	private void setBackButtonVisible(boolean visible) {
		// isRootScreen is the inverse of visible; updateNavigationIcon then applies it.
		isRootScreen = !visible;
		updateNavigationIcon();
	}

	private void onToolbarNavigationClick(View view) {
		getHostActivity().onBackPressed();
	}

	private void submitOtpCode() {
		// The confirm event is tracked only once the subscriber flag is known; when it is null,
		// nothing is tracked.
		if (this.existingSubscriber != null) {
			if (this.existingSubscriber) {
				App.trackEvent(R.string.GaOtpConfirmLogin);
			} else {
				App.trackEvent(R.string.GaOtpConfirmRegister);
			}
		}

		loginPresenter.confirmOtp(otpInputView.getText(), this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSmsReceivedEvent(SmsReceivedEvent event) {
		Logger.log("[LOGIN][SMS] onSmsReceivedEvent()");

		if (this.isResumed()) {
			otpInputView.setText(event.getCode());
			submitOtpCode();
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onNotifyEvent(SsoRedirectEvent event) {
		Logger.log("[LOGIN] Oauth notified with event=" + (event != null ? event.getData() : "null"));

		EventBus.getDefault().removeStickyEvent(SsoRedirectEvent.class);

		if (event != null) {
			SsoAuthManager.Companion.getInstance().handleRedirect(event.getData(), this);
		}
	}
}
