package dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import asynctask.AsyncTask;

import app.Theme;
import app.PopupActivity;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.AppSettings;
import app.settings.UserSession;

import app.util.DurationFormatter;
import app.util.Logger;
import app.util.PermissionUtils;
import app.util.ScreenUtils2;
import app.util.ToastManager;
import app.util.ViewUtils;

import app.vod.VodView;

import restriction.Restrictable;

import subscription.Subscriptions.PackageSubscription;

import vod.portal.CategoryReceiver;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgItemView;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.Package;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.StartupMessage;
import tv.perception.android.model.vod.VodCategory;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiException;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.PurchaseConfirmationType;
import tv.perception.android.packages.confirm.PackageConfirm;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.promotions.PromotionsActivity;
import tv.perception.android.pvr.details.RecordingDetailsActivity;
import tv.perception.android.restrictions.RestrictedService;
import tv.perception.android.views.FormattedTextView;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;
import tv.perception.clients.mobile.android.Harrow;

/**
 * A generic information dialog presented to the user that shows a textual message
 */
public class MessageDialog extends BaseDialogFragment {


	/**
	 * Shared by every instance. While a type is in this set, showDialogNow drops new requests of
	 * that type. Entries are added in onCreateDialog and removed again in onDismiss.
	 */
	private static Set<Integer> dismissedTypes = new HashSet<>();


	public interface DialogCallback {
		void onConfirm();
		void onAlternate();
		void onCancel();
	}

	/** The dialog result callback that is used when any button is clicked */
	private DialogCallback callback;
	/** The type of dialog */
	private int type;
	/** Any data needed to e.g. re-try an action on the fragment's context */
	private Serializable serializable;
	/** The title of the dialog */
	private String title;
	/** The message body of the dialog */
	private String message;
	/** The selected server in the server selection dialog */
	private String selectedServer;
	/** The request code that is returned on retry */
	private int retryAction;
	/** Used to hold user data */
	private Bundle extraBundle;

	private EditText inputField;
	private String inputData;


	/**
	 * Shows a message dialog with a custom string message
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular error message
	 * @param message the error's textual message string
	 */
	public static void showCodeMessage(FragmentManager fm, int errorType, String message) {
		showDialogInternal(fm, null, errorType, null, null, message, null, null, 0, 0);
	}

	/**
	 * Shows a message dialog with a string message and a custom title
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular message
	 * @param title a custom title
	 * @param message the message's textual string
	 */
	public static void showCodeTitle(FragmentManager fm, int errorType, String title, String message) {
		showDialogInternal(fm, null, errorType, null, title, message, null, null, 0, 0);
	}

	/**
	 * Shows a message dialog with a string message, a custom title and a callback
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular message
	 * @param title a custom title
	 * @param message the message's textual string
	 * @param callback a callback to handle dialog results
	 */
	public static void showMessage(FragmentManager fm, int errorType, String title, String message, DialogCallback callback) {
		showDialogInternal(fm, null, errorType, callback, title, message, null, null, 0, 0);
	}

	/**
	 * Shows a message dialog with a retry request code
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular error message
	 * @param message the error's textual message string
	 * @param retryRequestCode specify a request code for the retry action
	 */
	public static void showCodeRetry(FragmentManager fm, int errorType, String message, int retryRequestCode) {
		showDialogInternal(fm, null, errorType, null, null, message, null, null, retryRequestCode, 0);
	}

	/**
	 * Only shows the error type and relies on a pre-defined string message in the dialog
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular error
	 */
	public static void showCodeOnly(FragmentManager fm, int errorType) {
		showDialogInternal(fm, null, errorType, null, null, null, null, null, 0, 0);
	}

	/**
	 * Shows a message dialog with a string message and composed data holder object
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular message
	 * @param title a custom title
	 * @param message the message's textual string
	 * @param data owner-specific data
	 */
	public static void showCodeData(FragmentManager fm, int errorType, String title, String message, Serializable data) {
		showDialogInternal(fm, null, errorType, null, title, message, data, null, 0, 0);
	}

	/**
	 * Shows a dialog on the specified fragment for the given error type
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 */
	public static void showErrorCode(FragmentManager fm, Fragment fragment, int errorType) {
		showDialogInternal(fm, fragment, errorType, null, null, null, null, null, 0, 0);
	}

	/**
	 * Shows a dialog on the specified fragment for the given error type and custom message
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 * @param message a custom error message to be shown instead of the default one
	 */
	public static void showErrorText(FragmentManager fm, Fragment fragment, int errorType, String message) {
		showDialogInternal(fm, fragment, errorType, null, null, message, null, null, 0, 0);
	}

	/**
	 * Shows a dialog for the given API exception
	 * @param exception the exception that holds the error code and details
	 * @param fm the fragment manager
	 */
	public static void showApiException(ApiException exception, FragmentManager fm) {
		// Uses the server message when error details exist. Otherwise the per-type default text is
		// shown.
		if (exception.getErrorDetails() != null) {
			showErrorText(fm, null, exception.getErrorCode(), exception.getErrorDetails().getMessage());
		} else {
			showErrorCode(fm, null, exception.getErrorCode());
		}
	}

	/**
	 * Shows a dialog window with the API error from the server's response and a retry request code
	 * @param fm the fragment manager
	 * @param retryRequestCode specify a request code for the retry action
	 * @param response the response that holds the code
	 */
	public static void showResponseError(FragmentManager fm, int retryRequestCode, ApiResponse response) {
		// response.getError() is read unconditionally, so an error response must carry an error
		// object.
		showDialogInternal(fm, null, response.getErrorType(), null, null, response.getError().getMessage(), null, null, retryRequestCode, 0);
	}

	/**
	 * Shows a dialog window with the default API error depending on the error type from the server's response
	 * @param fm the fragment manager
	 * @param response the response that holds the code
	 */
	public static void showFragmentError(FragmentManager fm, Fragment fragment, ApiResponse response) {
		showDialogInternal(fm, fragment, response.getErrorType(), null, null, response.getError().getMessage(), null, null, 0, 0);
	}

	/**
	 * Shows a dialog window with the default API error depending on the error type from the server's response
	 * @param fm the fragment manager
	 * @param response the response that holds the code
	 */
	public static void showApiError(FragmentManager fm, ApiResponse response) {
		showDialogInternal(fm, null, response.getErrorType(), null, null, response.getError().getMessage(), null, null, 0, 0);
	}

	/**
	 * Shows a dialog with a retry request code
	 * @param fm the fragment manager
	 * @param errorType the error type for this particular error message
	 * @param title the error's title
	 * @param retryRequestCode specify a request code for the retry action
	 */
	public static void showRetryDialog(FragmentManager fm, Fragment fragment, int errorType, String title, int retryRequestCode) {
		showDialogInternal(fm, fragment, errorType, null, title, null, null, null, retryRequestCode, 0);
	}

	/**
	 * Shows a dialog with owner-specific data and an empty callback
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 * @param title a custom title
	 * @param message a custom message
	 * @param data owner-specific data
	 */
	public static void showDialogWithData(FragmentManager fm, Fragment fragment, int errorType, String title, String message, Serializable data) {
		// A non-null empty callback changes behaviour. For example, leaveScreen then calls
		// onConfirm instead of finishing the activity.
		showDialogWithListener(fm, fragment, errorType, title, message, data, new DialogCallback() {
			@Override
			public void onConfirm() {}
			@Override
			public void onAlternate() {}
			@Override
			public void onCancel() {}
		});
	}

	/**
	 * Shows a dialog with listener
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 * @param title a custom title
	 * @param message a custom message
	 * @param data owner-specific data
	 * @param callback a callback to handle dialog results
	 */
	public static void showDialogWithListener(FragmentManager fm, Fragment fragment, int errorType, String title, String message, Serializable data, DialogCallback callback) {
		showDialogInternal(fm, fragment, errorType, callback, title, message, data, null, 0, 0);
	}

	/**
	 * Shows a dialog with listener
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 * @param title a custom title
	 * @param message a custom message
	 * @param data owner-specific data
	 * @param bundle a bundle that contains optional data
	 * @param callback a callback to handle dialog results
	 */
	public static void showDialogWithCallback(FragmentManager fm, Fragment fragment, int errorType, String title, String message, Serializable data, Bundle bundle, DialogCallback callback) {
		showDialogInternal(fm, fragment, errorType, callback, title, message, data, bundle, 0, 0);
	}

	/**
	 * Shows a dialog with data and a callback, targeting the given fragment with a request code
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 * @param title a custom title
	 * @param message a custom message
	 * @param data owner-specific data
	 * @param requestCode the request code for the target fragment
	 */
	public static void showDialogWithRetry(FragmentManager fm, Fragment fragment, int errorType, String title, String message, Serializable data, int requestCode, DialogCallback callback) {
		// The retry code is always 0 here. requestCode is used only for the target fragment.
		showDialogInternal(fm, fragment, errorType, callback, title, message, data, null, 0, requestCode);
	}

	/**
	 * Shows a dialog with owner-specific data and an additional bundle
	 * @param fm the fragment manager
	 * @param errorType the error type to be shown
	 * @param title a custom title
	 * @param message a custom message
	 * @param data owner-specific data
	 * @param bundle a bundle that contains optional data
	 */
	public static void showDialogWithBundle(FragmentManager fm, Fragment fragment, int errorType, String title, String message, Serializable data, Bundle bundle) {
		// Passes a null callback, so handlers that fall back when no callback exists use their
		// default behaviour.
		showDialogWithCallback(fm, fragment, errorType, title, message, data, bundle, null);
	}

	private static void showDialogInternal(FragmentManager fm, Fragment fragment, int errorType, DialogCallback callback, String title, String message, Serializable data, Bundle bundle, int retryRequestCode, int requestCode) {
		showDialogNow(fm, fragment, errorType, callback, title, message, data, bundle, retryRequestCode, requestCode, null);
	}

	/**
	 * Display a message dialog based on the passed parameters
	 * @param fm the fragment manager
	 * @param errorType the error type
	 * @param title the title
	 * @param message the message
	 * @param data any serializable data
	 * @param bundle any data
	 * @param retryRequestCode the request code returned on retry
	 * @param requestCode the request code for the target fragment
	 * @param inputData the text to restore in the input field
	 */
	private static void showDialogNow(FragmentManager fm, Fragment fragment, int errorType, DialogCallback callback, String title, String message, Serializable data, Bundle bundle, int retryRequestCode, int requestCode, String inputData) {

		// Types in dismissedTypes and the two fixed codes here return before any fragment or tag
		// is created, so callers get no dialog and no callback.
		if (dismissedTypes.contains(errorType) || errorType == 36 || errorType == 26) {
			return;
		}

		if (fm == null) {
			return;
		}

		// One dialog per type. For example, errorType 57 gives "dialog57", and a startup message
		// with id 4 gives "dialog-104StartupId4", so different startup messages can be shown side
		// by side.
		String tag = "dialog" + errorType;

		// make the tag unique per startup message
		if (data instanceof StartupMessage) {
			tag += "StartupId" + ((StartupMessage) data).getId();
		}

		FragmentTransaction ft = fm.beginTransaction();
		// The cast assumes any fragment under this tag is a MessageDialog. Any other class there
		// throws ClassCastException.
		MessageDialog fragmentPrev = (MessageDialog) fm.findFragmentByTag(tag);
		if (fragmentPrev != null) {
			ft.remove(fragmentPrev);
		}

		MessageDialog dialog = new MessageDialog();
		dialog.setCallback(callback);

		// Keys must match those read in onCreateDialog exactly, including the capital in "Title".
		Bundle args = new Bundle();
		args.putInt("type", errorType);
		args.putString("Title", title);
		args.putString("message", message);
		args.putInt("onRetryAction", retryRequestCode);
		// Null on every public entry point. Only onConfigurationChanged passes saved input text
		// here.
		args.putString("extra_input_data", inputData);

		if (data != null) {
			args.putSerializable("Serializable", data);
		}
		if (bundle != null) {
			args.putBundle("extra_bundle", bundle);
		}

		// The arguments are built even if the method returns here. In that case ft is never used
		// and nothing is shown.
		if (fm.isStateSaved() || fm.isDestroyed()) {
			return;
		}

		if (!dialog.isAdded()) {
			dialog.setArguments(args);
			dialog.setRetainInstance(false);
			dialog.setTargetFragment(fragment, requestCode);
			dialog.show(ft, tag);
		}

		fm.executePendingTransactions();
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Every handler null-checks callback, so later clicks after this only skip the callback.
		callback = null;
		dismissedTypes.remove(type);
	}

	@Override
	public void onStart() {
		// For these types the button views get their own click listeners. The builder's listeners
		// for the same buttons are null or differ, so only the handlers set here run on click.
		super.onStart();
		if (type == 501) {
			final AlertDialog dialog = (AlertDialog) getDialog();
			if (dialog != null) {
				View button = dialog.getButton(Dialog.BUTTON_POSITIVE);
				View buttonNegative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
				button.setOnClickListener(v -> submitPassword(v));
				buttonNegative.setOnClickListener(v -> cancelPassword(v));
			}
		} else if (type == 313 || type == 314) {
			final AlertDialog dialog = (AlertDialog) getDialog();
			if (dialog != null) {
				View button = dialog.getButton(Dialog.BUTTON_POSITIVE);
				View buttonNegative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
				button.setOnClickListener(v -> submitRetryAction(dialog, v));
				buttonNegative.setOnClickListener(v -> cancelRetryAction(dialog, v));
				dialog.setOnCancelListener(dialog1 -> onCancelRetry(dialog1));
			}
		} else if (type == 502) {
			final AlertDialog dialog = (AlertDialog) getDialog();
			if (dialog != null) {
				View button = dialog.getButton(Dialog.BUTTON_POSITIVE);
				View buttonNegative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
				button.setOnClickListener(v -> confirmPurchase(v));
				buttonNegative.setOnClickListener(v -> dismissPurchase(v));
			}
		} else if (type == 503 || type == 505) {
			final AlertDialog dialog = (AlertDialog) getDialog();
			// Requires a PackageSubscription under "package_subscription" in extraBundle. Without
			// it, the negative button keeps the builder's plain Close behaviour and message links
			// are not made clickable.
			if (dialog != null && extraBundle != null && extraBundle.getSerializable("package_subscription") instanceof PackageSubscription) {
				TextView textView = (TextView) dialog.findViewById(android.R.id.message);
				if (textView != null) {
					// Lets the links added by Linkify in onCreateDialog respond to taps.
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				PackageSubscription subscription = (PackageSubscription) extraBundle.getSerializable("package_subscription");
				View button = dialog.getButton(Dialog.BUTTON_NEGATIVE);
				button.setOnClickListener(v -> confirmPackage(subscription, v));
			}
		} else if (type == -22) {
			final Dialog dialog = (AlertDialog) getDialog();
			if (dialog != null) {
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		saveInput();
		FragmentManager fm = getParentFragmentManager();
		dismiss();
		// Goes through the same checks as a new request, so a type in dismissedTypes or a
		// duplicate tag is handled the same way.
		showDialogNow(fm, getTargetFragment(), type, callback, title, message, serializable, extraBundle, retryAction, getTargetRequestCode(), inputData);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Frees the type so the next request of it can be shown.
		dismissedTypes.remove(type);
		super.onDismiss(dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		type = getArguments().getInt("type");
		if (type == -36 || type == -26) {
			// Only these two types are registered. While one of them is in dismissedTypes, further
			// requests of the same type are dropped before any fragment is created.
			dismissedTypes.add(type);
		}
		title = getArguments().getString("Title");
		message = getArguments().getString("message");
		retryAction = getArguments().getInt("onRetryAction");
		serializable = getArguments().getSerializable("Serializable");
		extraBundle = getArguments().getBundle("extra_bundle");
		inputData = getArguments().getString("extra_input_data");

		Logger.log("[DIALOG] " + type + " message: " + message);


		AlertDialog.Builder builder = createDialogBuilder();

		switch (type) {

			case -22:

				builder.setTitle(R.string.Sorry);
				builder.setMessage(R.string.NoLongerSupportedApiVersion);
				builder.setCancelable(false);
				// Update appears only if at least one configured URL can be opened. openUpdateLink
				// prefers the primary URL.
				boolean upgradeButton = (Theme.updateUrl != null && ScreenUtils2.canOpenUrl(requireContext(), Theme.updateUrl));
				boolean openLinkButton = (Theme.alternateUpdateUrl != null && ScreenUtils2.canOpenUrl(requireContext(), Theme.alternateUpdateUrl));
				if (upgradeButton || openLinkButton) {
					builder.setPositiveButton(R.string.Update, (di, id) -> openUpdateLink(upgradeButton, openLinkButton, di, id));
				}
				builder.setNegativeButton(R.string.Close, (di, id) -> closeUpdate(di, id));

				break;

			case -36:

				title = getString(R.string.ProfileMissingTitle);
				message = getString(R.string.ProfileMissingMessage);
				builder.setTitle(title);
				builder.setMessage(message);
				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, (dialog, id) -> openHarrowService(dialog, id));

				break;

			case -200:

				builder.setTitle(R.string.UserAccountNeeded);

				break;

			case -201:

				builder.setTitle(R.string.LockedProfile);

				break;

			case -202:

				builder.setTitle(R.string.PasswordNeeded);

				break;

			case -203:

				builder.setTitle(R.string.NewProfile);

				break;

			case -101:

				builder.setTitle(R.string.Oops);
				builder.setMessage(R.string.ConnectionErrorMessage);
				setCancelable(true);
				builder.setPositiveButton(R.string.Retry, (di, id) -> retryLater(di, id));
				builder.setNegativeButton(R.string.Cancel, null);

				break;

			case -102: {

				builder.setTitle(R.string.SetServerIpMessage);

				View layout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_server_selection, null);

				inputField = (EditText) layout.findViewById(R.id.editText);
				inputField.setSingleLine();
				inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				inputField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
				inputField.setText(AppSettings.getCustomUrl());
				inputField.setSelection(inputField.getText().length());

				RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup);
				// The listener is registered before the loop below, so setChecked there also sets
				// the selectedServer field and the input visibility.
				radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> onServerSelected(layout, radioGroup1, checkedId));

				String baseServer = App.getServerUrl();
				// This local shadows the field. The field is set only through onServerSelected.
				String selectedServer = AppSettings.getCustomUrl();
				if (selectedServer == null || selectedServer.isEmpty()) {
					selectedServer = baseServer;
				}

				// Matching is checked before the fallback and breaks on the first hit. With four
				// children, index 0 shows the base URL and, with no match, index 2 is checked and
				// gets the stored URL as its text.
				for (int i = 0; i < radioGroup.getChildCount(); i++) {
					View optionView = radioGroup.getChildAt(i);
					if (optionView instanceof RadioButton) {
						if (i == 0) {
							((RadioButton) optionView).setText(baseServer);
						}
						RadioButton radioButton = (RadioButton) optionView;

						// select the button matching the current server
						if (radioButton.getText().toString().equalsIgnoreCase(selectedServer)) {
							radioButton.setChecked(true);
							break;
						}

						// otherwise, use the other option and set the provided url
						if (i == radioGroup.getChildCount() - 2) {
							radioButton.setChecked(true);
							inputField.setText(selectedServer);
						}
					}
				}

				// Runs after the loop, so any restored input text replaces what the loop put in
				// the field.
				restoreInput();

				builder.setView(layout);
				builder.setPositiveButton(R.string.Save, (dialog, id) -> saveServer(dialog, id));
				builder.setNegativeButton(R.string.Cancel, null);

				break;
			}

			case -100: {

				builder.setTitle(title);

				TextView textView = (FormattedTextView) LayoutInflater.from(requireContext()).inflate(R.layout.dialog_text, null);
				textView.setText(message);
				builder.setView(textView);

				setCancelable(true);
				builder.setPositiveButton(R.string.Ok, (dialog, id) -> onCallbackOk(dialog, id));

				break;
			}

			case -103:

				builder.setTitle(R.string.WrongTimeSetTitle);
				builder.setMessage(R.string.WrongTimeSetMessage);
				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, (dialog, id) -> openTimeSettings(dialog, id));

				break;

			case -104: {

				StartupMessage startupMessage = (StartupMessage) serializable;
				builder.setTitle(startupMessage.getTitle());
				builder.setMessage(startupMessage.getMessage());
				setCancelable(false);

				// add the missing text to the actions

				for (int i = 0; i < startupMessage.getActions().size(); i++) {
					String text = startupMessage.getActions().get(i).getLabel();
					if (text == null || text.isEmpty()) {
						switch (startupMessage.getActions().get(i).getType()) {
							case OK:
								startupMessage.getActions().get(i).setLabel(getString(R.string.Ok));
								break;
							case CLOSE:
								startupMessage.getActions().get(i).setLabel(getString(R.string.Close));
								break;
							case CANCEL:
								startupMessage.getActions().get(i).setLabel(getString(R.string.Cancel));
								break;
							case UPGRADE:
								startupMessage.getActions().get(i).setLabel(getString(R.string.Update));
								break;
							default:
								break;
						}
					}
				}

				String buttonPositiveLink = null;
				String buttonNegativeLink = null;
				String buttonNeutralLink = null;
				boolean buttonCloseAction = false;

				// Later actions of the same kind replace earlier ones. CLOSE and CANCEL share the
				// negative button, so the last of them decides both its label and closeAction.
				for (int i = 0; i < startupMessage.getActions().size(); i++) {

					switch (startupMessage.getActions().get(i).getType()) {
						case OK:
							builder.setPositiveButton(startupMessage.getActions().get(i).getLabel(), null);
							buttonPositiveLink = startupMessage.getActions().get(i).getLink();
							break;
						case CLOSE:
							builder.setNegativeButton(startupMessage.getActions().get(i).getLabel(), null);
							buttonNegativeLink = startupMessage.getActions().get(i).getLink();
							buttonCloseAction = true;
							break;
						case CANCEL:
							builder.setNegativeButton(startupMessage.getActions().get(i).getLabel(), null);
							buttonNegativeLink = startupMessage.getActions().get(i).getLink();
							buttonCloseAction = false;
							break;
						case UPGRADE:
							builder.setNeutralButton(startupMessage.getActions().get(i).getLabel(), null);
							buttonNeutralLink = startupMessage.getActions().get(i).getLink();
							break;
						default:
							break;
					}
				}

				final AlertDialog dialog = builder.create();
				// The loop locals are reassigned, so they cannot be captured by the lambda. These
				// effectively final copies exist only for that capture.
				final StartupMessage message = startupMessage;
				final String positiveLink = buttonPositiveLink;
				final String negativeLink = buttonNegativeLink;
				final String neutralLink = buttonNeutralLink;
				final boolean closeAction = buttonCloseAction;
				// AlertDialog.getButton only returns buttons once the dialog exists, so the real
				// handlers are bound on show. The builder buttons above get null listeners only to
				// make the buttons appear.
				dialog.setOnShowListener(dialog1 -> bindStartupButtons(dialog, positiveLink, message, neutralLink, negativeLink, closeAction, dialog1));

				// Returns early, so the shared restoreInput and builder.create at the end of the
				// method are skipped for this type.
				return dialog;
			}

			case -105:

				builder.setTitle(title);
				builder.setMessage(message);
				setCancelable(false);
				builder.setNegativeButton(R.string.Cancel, (dialog2, which) -> noOp(dialog2, which));
				builder.setPositiveButton(R.string.Ok, (dialog3, which) -> confirmPrivacy(dialog3, which));

				break;

			case -106:

				builder.setTitle(R.string.UnsavedChanges);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.Leave, (dialog, id) -> leaveScreen(dialog, id));
				builder.setNegativeButton(R.string.Cancel, null);

				break;

			case -107:

				App.trackScreenName(getString(R.string.GaLoginHelp));

				builder.setTitle(R.string.HowToRegister);
				builder.setMessage(R.string.LoginInstructions);
				setCancelable(true);
				builder.setNegativeButton(R.string.Close, null);
				builder.setPositiveButton(R.string.LoginMoreInfo, (dialog, id) -> openRegisterUrl(dialog, id));

				break;

			case -108:

				builder.setTitle(title);
				builder.setMessage(message);
				setCancelable(true);
				builder.setPositiveButton(R.string.Ok, (dialog, id) -> onConfirmClick(dialog, id));
				builder.setNegativeButton(R.string.Cancel, (dialog, id) -> onCancelClick(dialog, id));

				break;

			case -301:

				builder.setMessage(R.string.NoChannelsToPlayMessage);
				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, null);

				break;

			case -302:

				builder.setTitle(R.string.ReminderAlreadyExpiredTitle);
				builder.setMessage(R.string.ReminderAlreadyExpiredMessage);
				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, null);

				break;

			case -303:

				App.trackScreenName(getString(R.string.GaPvrQuotaInfo));

				builder.setTitle(R.string.QuotaHelpTitle);
				builder.setMessage(R.string.QuotaHelpMessage);
				builder.setPositiveButton(R.string.Close, null);

				break;

			case -401:

				builder.setTitle(R.string.Sorry);
				builder.setMessage(R.string.OpenGlNotCompatible);
				setCancelable(false);
				builder.setPositiveButton(R.string.Close, null);

				break;

			case -429:

				builder.setTitle(R.string.Oops);
				builder.setMessage(R.string.Generic);
				setCancelable(true);
				builder.setPositiveButton(R.string.Retry, (di, id) -> retryGeneric(di, id));
				builder.setNegativeButton(R.string.Cancel, null);

				break;

			case -1010:

				builder.setTitle(R.string.Oops);
				builder.setMessage(R.string.ConnectionErrorMessage);
				setCancelable(false);
				builder.setPositiveButton(R.string.Retry, (dialog1, which) -> retryConnection(dialog1, which));
				builder.setNegativeButton(R.string.Close, (dialog1, which) -> closeConnectionError(dialog1, which));

				break;

			case 0:

				builder.setMessage(message);
				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, (di, id) -> closeFinal(di, id));

				break;

			case 11: {

				FormattedTextView labelView = (FormattedTextView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_text, null);
				// A null message shows Unknown and also suppresses the service pages button below.
				labelView.setText(message != null ? Html.fromHtml(message + DurationFormatter.getHtmlSuffix(false)) : getString(R.string.Unknown));
				labelView.setMovementMethod(LinkMovementMethod.getInstance());

				builder.setTitle(title != null ? title : getString(R.string.Sorry));
				builder.setView(labelView);

				builder.setNegativeButton(R.string.Close, null);
				if (message != null) {
					String servicePagesUrl = getString(R.string.SubscribeUrl);
					// The button appears only when the resource string is a full web URL.
					if (Patterns.WEB_URL.matcher(servicePagesUrl).matches()) {
						builder.setPositiveButton(getString(R.string.ServicePages), (dialog, which) -> openSubscribeUrl(dialog, which));
					}
				}
				setCancelable(true);

				break;
			}

			case -26:
			case 15:
			case 40:
			case 48:

				// This type always replaces any caller title and message with the session texts.
				if (type == -26) {
					title = App.getAppContext().getString(R.string.InvalidSessionTitle);
					message = App.getAppContext().getString(R.string.InvalidSessionMessage);
				}

				if (title == null) {
					if (type == 40 || type == 48) {
						title = App.getAppContext().getString(R.string.Sorry);
					} else {
						title = App.getAppContext().getString(R.string.Oops);
					}
				}

				if (message == null) {
					// Type 48 without a message also replaces a caller-supplied title.
					if (type == 48) {
						title = App.getAppContext().getString(R.string.WrongUsernameOrPasswordTitle);
						message = App.getAppContext().getString(R.string.WrongUsernameOrPassword);
					} else if (type == 40) {
						message = App.getAppContext().getString(R.string.InvalidSessionMessagePopup);
					} else {
						message = App.getAppContext().getString(R.string.NotLoggedInMessage);
					}
				}

				builder.setTitle(title);
				builder.setMessage(message);
				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, (dialog, id) -> openHarrowSession(dialog, id));

				break;

			case 23:
			case 25:

				builder.setTitle(R.string.Sorry);
				if (!TextUtils.isEmpty(message)) {
					builder.setMessage(message);
				}
				builder.setPositiveButton(R.string.Settings, (di, id) -> openAppSettings(di, id));
				builder.setNegativeButton(R.string.Cancel, (di, id) -> closeSettings(di, id));

				setCancelable(true);

				break;

			case 52:

				builder.setTitle(R.string.ServiceUnavailableTitle);
				if (message != null) {
					builder.setMessage(message);
				} else {
					builder.setMessage(getString(R.string.ServiceUnavailableMessage));
				}
				builder.setNegativeButton(R.string.Cancel, (dialog, id) -> dismissDialog(dialog, id));

				break;

			case 57:

				builder.setTitle(R.string.InsufficientFundsTitle);
				if (message != null) {
					builder.setMessage(message);
				} else {
					builder.setMessage(getString(R.string.InsufficientFundsMessage));
				}
				builder.setPositiveButton(R.string.ManageWallet, (dialog, id) -> openWalletUrl(dialog, id));
				builder.setNegativeButton(R.string.Cancel, (dialog, id) -> dismissNeutral(dialog, id));

				break;

			case 75:

				if (!TextUtils.isEmpty(title)) {
					builder.setTitle(title);
				} else {
					builder.setTitle(R.string.InvalidPhoneNumberTitle);
				}

				if (!TextUtils.isEmpty(message)) {
					builder.setMessage(message);
				} else {
					builder.setMessage(getString(R.string.InvalidPhoneNumberMessage));
				}
				builder.setNegativeButton(R.string.Close, (dialog, id) -> dismissPhoneError(dialog, id));

				break;

			case 312:

				title = getString(R.string.DeleteRecordingTitle);
				message = getString(R.string.DeleteRecordingMessage);

				builder.setTitle(title);
				builder.setMessage(message);

				builder.setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						new AsyncTask<Void, ApiResponse>() {

							private FragmentActivity activity;
							private PvrRecording recording;

							@Override
							public ApiResponse doInBackground(Void... params) {
								return recording != null ? ApiClient.deleteRecording(recording.getId()) : null;
							}

							@Override
							public void onPostExecute(ApiResponse response) {
								if (activity != null && response != null) {
									// On success only a PlayerActivity host is told, through the
									// RECORDING_DELETED result. Other hosts get no feedback.
									if (response.getErrorType() == 0 /* success */) {
										if (activity instanceof PlayerActivity) {

											Intent resultIntent = new Intent();
											resultIntent.putExtra("tv.perception.android.player.RECORDING_DELETED", recording.getId());
											activity.setResult(PlayerActivity.RESULT_OK, resultIntent);
											activity.finish();

										}
									} else {
										MessageDialog.showApiError(activity.getSupportFragmentManager(), response);
									}
								}
							}

							@Override
							public void onPreExecute() {
								// Captured on the UI thread before the background step. A
								// non-recording serializable gives a null response, so
								// onPostExecute does nothing.
								activity = requireActivity();
								recording = serializable instanceof PvrRecording ? (PvrRecording) serializable : null;
							}

						}.execute();

					}
				});
				builder.setNegativeButton(R.string.Close, null);
				setCancelable(true);

				break;

			case 501: {

				String contentTile = null;
				if (serializable instanceof VodCategory) {
					contentTile = getString(R.string.ProtectedCategory);
				} else if (serializable instanceof VodContent) {
					contentTile = getString(R.string.ProtectedContent);
				} else if (serializable instanceof PvrRecording) {
					contentTile = getString(R.string.ProtectedRecording);
				} else if (serializable instanceof Channel) {
					contentTile = getString(R.string.ProtectedChannel);
				} else if (serializable instanceof Epg) {
					contentTile = getString(R.string.ProtectedShowMessage);
				}

				String passwordText;
				if (UserSession.getCurrentProfile() != null && UserSession.getCurrentProfile().getName() != null) {
					passwordText = getString(R.string.EnterPasswordForProfileName);
					// The profile name fills the "${name}" placeholder of the resource string.
					passwordText = passwordText.replace("${name}", UserSession.getCurrentProfile().getName());
				} else {
					passwordText = getString(R.string.PleaseEnterPassword);
				}

				// The content kind, when known, is put before the password prompt, separated by
				// one space.
				if (contentTile != null) {
					contentTile += " " + passwordText;
				} else {
					contentTile = passwordText;
				}

				builder.setMessage(contentTile);

				View layout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_text_password, null);

				inputField = (EditText) layout.findViewById(R.id.editText);
				inputField.setSingleLine();
				// Digits only, masked, and capped at 10 characters by the filter below.
				inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
				inputField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
				inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

				restoreInput();

				builder.setView(layout);

				builder.setPositiveButton(R.string.Ok, null);
				builder.setNegativeButton(R.string.Cancel, null);

				return ViewUtils.createInputDialog(builder, inputField, requireActivity(), true);
			}

			case 313:
			case 314:
			case 502: {

				// The configured confirmation type picks both the wording and the keyboard. A
				// password uses a text keyboard, and a PIN uses a numeric one.
				boolean shouldRequestPassword = AppConfig.getPurchaseConfirmationType() == PurchaseConfirmationType.PASSWORD;

				builder.setTitle(title != null ? title : getString(R.string.Purchase));
				builder.setMessage(getString(shouldRequestPassword ? R.string.SubscriberPasswordContinue : R.string.SubscriberPinContinue)
						.replace("${subscriber}", AccountUtils.getSubscriberName()));

				View layout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_text_password, null);

				inputField = (EditText) layout.findViewById(R.id.editText);
				inputField.setInputType(shouldRequestPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);

				restoreInput();

				builder.setView(layout);
				// Only retryAction 303 labels the confirm button Continue.
				builder.setPositiveButton(retryAction == 303 ? R.string.Continue : R.string.Ok, null);
				builder.setNegativeButton(R.string.Cancel, null);

				return ViewUtils.createInputDialog(builder, inputField, requireActivity(), true);
			}

			case 503:
			case 505: {

				// Any other serializable leaves this dialog with no title, message or buttons.
				if (serializable instanceof Package) {

					App.trackScreenName(getString(R.string.GaSubscribeConfirmation));

					Package packageInfo = (Package) serializable;
					builder.setTitle(packageInfo.getMediumName());

					String subscribeInfoMessage = getString(type == 503 ? R.string.InfoSubscribeText : R.string.InfoUnsubscribeText);
					subscribeInfoMessage = subscribeInfoMessage.replace("${package}", packageInfo.getMediumName());

					String subscribeInfoUrlText = getString(R.string.InfoSubscribeTermsTextMobile);
					subscribeInfoUrlText = subscribeInfoUrlText.replace("${termsUrl}", getString(R.string.TermsUrl));

					String additionalInfoText = getString(R.string.AdditionalInfo);

					// Built as three blocks split by blank lines: info text, terms text with the
					// terms URL filled in, and additional info. Linkify then makes every
					// recognisable link tappable.
					SpannableString url = new SpannableString(subscribeInfoMessage + "\n\n" + subscribeInfoUrlText + "\n\n" + additionalInfoText);
					Linkify.addLinks(url, Linkify.ALL);
					builder.setMessage(url);

					builder.setNegativeButton(R.string.Close, null);
				}

				break;
			}

			case 1010:

				builder.setTitle(R.string.Sorry);
				builder.setMessage(R.string.UpgradingServer);

				setCancelable(false);
				builder.setPositiveButton(R.string.Retry, (di, id) -> retryUpgrade(di, id));
				builder.setNegativeButton(R.string.Cancel, (di, id) -> exitApp(di, id));

				break;

			default:

				// A title is shown only together with a non-empty message. With an empty message
				// the generic Oops/Unknown pair is used even if a title was given.
				if (!TextUtils.isEmpty(message)) {
					if (!TextUtils.isEmpty(title)) {
						builder.setTitle(title);
					}
					builder.setMessage(message);
				} else {
					builder.setTitle(R.string.Oops);
					builder.setMessage(R.string.Unknown);
				}

				setCancelable(false);
				builder.setPositiveButton(R.string.Ok, (dialog, id) -> exitOnBack(dialog, id));

				break;
		}

		// Restores saved input for every type that reaches here, not just the input types.
		restoreInput();

		return builder.create();
	}

	private void closeFinal(DialogInterface dialog, int id) {
		requireActivity().finish();
	}

	private void onCallbackOk(DialogInterface dialog, int id) {
		if (callback != null) {
			callback.onConfirm();
		}
	}

	private void onConfirmClick(DialogInterface dialog, int id) {
		if (callback != null) {
			callback.onConfirm();
		}
	}

	private void onCancelClick(DialogInterface dialog, int id) {
		if (callback != null) {
			callback.onAlternate();
		}
	}

	private void openUpdateLink(boolean upgradePressed, boolean allowAlternate, DialogInterface di, int id) {
		String upgradeLink = null;

		if(upgradePressed) {
			upgradeLink = Theme.updateUrl;
		} else if(allowAlternate) {
			upgradeLink = Theme.alternateUpdateUrl;
		}
		if(upgradeLink != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(upgradeLink));
			startActivity(intent);
		}
		// The activity is finished even when no link was opened.
		requireActivity().finish();
	}

	private void closeUpdate(DialogInterface dialog, int id) {
		requireActivity().finish();
	}

	private void confirmPrivacy(DialogInterface dialog, int id) {
		dialog.dismiss();
		// serializable must hold an Integer permission code here. null would throw on unboxing.
		int permissionCode = (Integer) serializable;
		PermissionUtils.requestPermission((PopupActivity) requireActivity(), extraBundle, permissionCode, true);
	}

	private static void noOp(DialogInterface dialog, int id) {}

	private void openTimeSettings(DialogInterface dialog, int id) {
		notifyCompleted();
	}

	/** Opens the app's settings screen */
	private void openAppSettings(DialogInterface dialog, int id) {
		Intent intent = new Intent(getActivity(), Harrow.class);
		Bundle b = new Bundle();
		b.putInt("open_settings", 2);
		intent.putExtras(b);
		// Brings an existing instance to the front instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		getActivity().startActivity(intent);
	}

	private void openSubscribeUrl(DialogInterface dialog, int id) {
		ScreenUtils2.openUrl(requireContext(), getString(R.string.SubscribeUrl), false);
	}

	private void openRegisterUrl(DialogInterface dialog, int id) {
		ScreenUtils2.openUrl(requireContext(), getString(R.string.RegisterUrl), false);
	}

	private void openWalletUrl(DialogInterface dialog, int id) {
		ScreenUtils2.openUrl(requireContext(), getString(R.string.WalletUrl), false);
	}

	private void closeSettings(DialogInterface dialog, int id) {
		if (type == 17) {
			requireActivity().onBackPressed();
		}
	}

	private void dismissDialog(DialogInterface dialog, int id) {
		dismiss();
	}

	private void dismissPhoneError(DialogInterface dialog, int id) {
		dismiss();
	}

	private void dismissNeutral(DialogInterface dialog, int id) {
		dismiss();
	}


	private void exitOnBack(DialogInterface dialog, int id) {

		if (type == 17) {
			requireActivity().onBackPressed();
		}
	}

	private void retryUpgrade(DialogInterface dialog, int id) {
		sendResult(retryAction, extraBundle);
	}

	/**
	 * With no callback, leaving means finishing the host activity.
	 */
	private void leaveScreen(DialogInterface dialog, int id) {
		if (callback != null) {
			callback.onConfirm();
		} else {
			requireActivity().finish();
		}
	}

	private void exitApp(DialogInterface dialog, int id) {
		requireActivity().finish();
	}

	private void closeConnectionError(DialogInterface dialog, int id) {
		requireActivity().finish();
	}

	private void retryConnection(DialogInterface dialog, int id) {
		sendResult(retryAction, null);
	}

	private void openHarrowSession(DialogInterface dialog, int id) {
		Intent intent = new Intent(requireActivity(), Harrow.class);
		intent.putExtra("Result", 201);
		// CLEAR_TOP finishes the activities above an existing instance, while the service path
		// below only reorders it to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	private void openHarrowService(DialogInterface dialog, int id) {
		Intent intent = new Intent(requireActivity(), Harrow.class);
		intent.putExtra("Result", 301);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 0);
	}

	private void retryGeneric(DialogInterface dialog, int id) {
		sendResult(retryAction, null);
	}

	private void retryLater(DialogInterface dialog, int id) {
		sendResult(retryAction, null);
	}

	private void saveServer(DialogInterface dialog, int id) {
		// "other" is compared case-insensitively with the label of the chosen button. Only then is
		// the typed text used as the server.
		if (selectedServer.equalsIgnoreCase("other")) {
			selectedServer = inputField.getText().toString();
		}
		AppSettings.setCustomUrl(selectedServer);
		// The change is flagged before the result is sent with request code 0.
		AppConfig.setServerChanged(true);
		sendResult(0, null);
		dismiss();
	}

	/** Stores the selected server and shows the input field for a custom one */
	private void onServerSelected(View layout, RadioGroup radioGroup, int checkedId) {
		RadioButton radioButton = (RadioButton) layout.findViewById(checkedId);
		// Radio button labels must be plain Strings, because getText returns a CharSequence and a
		// styled label would fail this cast.
		selectedServer = (String) radioButton.getText();
		inputField.setVisibility(selectedServer.equalsIgnoreCase("other") ? View.VISIBLE : View.GONE);
	}


	/**
	 * Replaces the default button handlers of the startup message dialog
	 */
	private void bindStartupButtons(AlertDialog dialog, final String okLink, final StartupMessage startupMessage,
			final String upgradeLink, final String cancelLink, final boolean closeAction, DialogInterface view) {

		final View okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
		if (okButton != null) {
			okButton.setOnClickListener(view1 -> onStartupPositive(okLink, startupMessage, view1));
		}

		final View upgradeButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);
		if (upgradeButton != null) {
			upgradeButton.setOnClickListener(view1 -> onStartupUpgrade(upgradeLink, startupMessage, view1));
		}

		final View cancelButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(view1 -> onStartupCancel(cancelLink, startupMessage, closeAction, view1));
		}
	}

	private void onStartupPositive(String okLink, StartupMessage startupMessage, View view1) {
		if (okLink == null || okLink.isEmpty()) {
			// Without a link the message id is recorded in App.ids. With a link, it is recorded
			// only if no app can open the link.
			App.ids.add(startupMessage.getId());
		} else {
			openUrl(okLink, startupMessage.getId());
		}

		dismiss();
		notifyCompleted();
	}

	private void onStartupUpgrade(String upgradeLink, StartupMessage startupMessage, View view) {
		// Without its own link, the id is recorded and the theme update URL is opened. Unlike the
		// linked branch, neither dismiss() nor notifyCompleted() is called.
		if (upgradeLink == null || upgradeLink.isEmpty()) {
			App.ids.add(startupMessage.getId());
			openUrl(Theme.updateUrl, startupMessage.getId());
		} else {
			openUrl(upgradeLink, startupMessage.getId());
			dismiss();
			notifyCompleted();
		}
	}

	private void onStartupCancel(String cancelLink, StartupMessage startupMessage, boolean closeAction, View view) {
		if (cancelLink == null || cancelLink.isEmpty()) {
			dismiss();
			// CLOSE finishes the activity without recording the id. CANCEL records it and
			// continues.
			if (closeAction) {
				requireActivity().finish();
			} else {
				App.ids.add(startupMessage.getId());
				notifyCompleted();
			}
		} else {
			openUrl(cancelLink, startupMessage.getId());
			dismiss();
			notifyCompleted();
		}
	}

	private void cancelPassword(View view) {

		if (callback != null) {
			callback.onAlternate();
		}

		dismiss();
	}

	private void submitPassword(View view) {

		// The typed text must equal the profile password exactly. A null stored password never
		// matches.
		if (inputField.getText().toString().equals(UserSession.getProfilePassword())) {

			if (serializable instanceof Restrictable && ((Restrictable) serializable).isRestricted()) {
				// Unlocking uses the entered text and happens before any navigation below.
				RestrictedService.unlock(inputField.getText().toString());
			}

			if (serializable instanceof VodCategory) {

				VodCategory category = (VodCategory) serializable;
				showCategory(category);

			} else if (serializable instanceof VodContent) {

				if (getTargetFragment() == null) {
					VodDetails.launchFromFragment(requireActivity(), null, (VodContent) serializable, null, getTargetRequestCode());
				} else {
					VodDetails.launchFromFragment(null, getTargetFragment(), (VodContent) serializable, null, getTargetRequestCode());
				}

			} else if (serializable instanceof PvrRecording) {

				RecordingDetailsActivity.start(requireActivity(), (PvrRecording) serializable, null);

			} else if (serializable instanceof Channel) {

				// open the player or the EPG depending on the given bundle data

				if (extraBundle != null) {
					// With a null extraBundle a Channel opens nothing. A missing "daysFromToday"
					// reads as 0.
					if (extraBundle.getBoolean("channelOpenPlayer")) {
						PlayerController.playChannel(requireActivity(), ((Channel) serializable).getId(), 0L, null, true, PlayerController.PlayerMode.FULLSCREEN, view);
					} else {
						int daysToShow = extraBundle.getInt("daysFromToday");
						EpgViewer.startWithView(requireActivity(), ((Channel) serializable).getId(), daysToShow, view);
					}
				}

			} else if (serializable instanceof Epg) {

				// expand the item in place or open the EpgViewer at the show

				if (extraBundle != null && extraBundle.getBoolean("epgExpandItem")) {
					if (requireActivity() instanceof PopupActivity) {
						EpgItemView.showEpgDetails((PopupActivity) requireActivity(), (Epg) serializable);
					}
				} else {
					EpgViewer.startEpgWithView(requireActivity(), (Epg) serializable, view);
				}
			}

			dismiss();

		} else {

			// On a wrong entry the field is emptied and a toast is shown. Nothing is opened, but
			// the callback below still runs.
			inputField.setText("");
			ToastManager.getInstance().show(R.string.IncorrectPassword, Toast.LENGTH_SHORT);
		}

		// onConfirm fires after both a correct and a wrong password, so callers cannot tell the
		// outcome from this callback alone.
		if (callback != null) {
			callback.onConfirm();
		}
	}

	private void submitRetryAction(AlertDialog dialog, View view) {

		Bundle data = new Bundle();
		// The typed text goes under "extra_bundle" as a String, while Cancel sends an int under
		// the same key with code 315. Receivers must read the key by request code.
		data.putString("extra_bundle", inputField.getText().toString());
		sendResult(retryAction, data);
		dialog.dismiss();
	}

	private void cancelRetryAction(AlertDialog dialog, View view) {

		Bundle data = new Bundle();
		data.putInt("extra_bundle", retryAction);
		sendResult(315, data);
		dialog.dismiss();
	}

	/**
	 * Back or outside touch sends the same 315 result as the Cancel button.
	 */
	private void onCancelRetry(DialogInterface dialog) {

		Bundle data = new Bundle();
		data.putInt("extra_bundle", retryAction);
		sendResult(315, data);
	}

	private void confirmPurchase(View view) {

		// The host activity's type picks the route. VOD purchases also need a VodPricingOption
		// under "pricing_option_tag", or nothing is forwarded.
		if (requireActivity() instanceof VodView && serializable instanceof VodContent) {
			if (extraBundle != null && extraBundle.getSerializable("pricing_option_tag") instanceof VodPricingOption) {
				VodPricingOption pricingOption = (VodPricingOption) extraBundle.getSerializable("pricing_option_tag");
				((VodView) requireActivity()).onPurchaseSuccess((VodContent) serializable, pricingOption, inputField.getText().toString());
			}
		}

		if (requireActivity() instanceof PromotionsActivity && serializable instanceof VodContent) {
			if (extraBundle != null && extraBundle.getSerializable("pricing_option_tag") instanceof VodPricingOption) {
				VodPricingOption pricingOption = (VodPricingOption) extraBundle.getSerializable("pricing_option_tag");
				((PromotionsActivity) requireActivity()).forwardPurchase((VodContent) serializable, pricingOption, inputField.getText().toString());
			}
		}

		if (requireActivity() instanceof PackageDetails && serializable instanceof Package) {
			// Package subscriptions are toggled only when some text was entered.
			if (!TextUtils.isEmpty(inputField.getText().toString())) {
				((PackageDetails) requireActivity()).toggleSubscription((Package) serializable, inputField.getText().toString());
			}
		}

		dismiss();
	}

	private void dismissPurchase(View view) {
		dismiss();
	}

	private void confirmPackage(PackageSubscription subscription, View view) {

		// Does nothing unless the host is PackageConfirm.
		if (requireActivity() instanceof PackageConfirm && subscription != null) {
			((PackageConfirm) requireActivity()).onSubscriptionResult(subscription);
			dismiss();
		}
	}

	/**
	 * Notifies the fragment to show the category contents
	 * @param vodFragment the fragment that shows the category
	 * @param category the selected category
	 */
	private void notifyCategory(Fragment vodFragment, VodCategory category) {

		if (vodFragment instanceof CategoryReceiver) {
			((CategoryReceiver) vodFragment).onCategorySelected(category);
		}
	}

	/** Opens the link, remembering the startup message id if no app can handle it */
	private void openUrl(String link, int id) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			App.ids.add(id);
			Logger.logException(exception);
		}
	}

	private void showCategory(VodCategory category) {
		Fragment vodFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
		notifyCategory(vodFragment, category);
	}

	private void restoreInput() {

		// Sets the text only when inputData is not null. The cursor is moved to the end only for
		// non-empty text, so "1234" puts it at 4.
		if (inputField != null && inputData != null) {
			inputField.setText(inputData);
			if (!TextUtils.isEmpty(inputData)) {
				inputField.setSelection(inputData.length());
			}
		}
	}

	private void saveInput() {
		if (inputField != null) {
			inputData = inputField.getText().toString();
		}
	}

	private void setCallback(DialogCallback callback) {
		this.callback = callback;
	}


}
