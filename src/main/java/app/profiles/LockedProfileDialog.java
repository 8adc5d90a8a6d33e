package app.profiles;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import dialogs.BaseDialogFragment;

import app.lock.PasswordTarget;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.player.PlayerController;
import tv.perception.android.restrictions.RestrictedService;

import app.ui.favorites.ChannelType;

import app.settings.UserSession;
import app.util.ToastManager;
import app.util.ViewUtils;

/**
 * Password prompt whose action code decides the expected password, the message and who receives
 * the result.
 */
public class LockedProfileDialog extends BaseDialogFragment {

    public interface ValueCallback {
        void onResult(int value);
    }

    public interface ProfileUnlockListener {
        void onUnlocked(int action, long profileId);
    }

    public interface LockListener {
        void onUnlocked(int action, long profileId);

        void onCancel();
    }

    private int action;
    private long profileGuid;
    private LockListener lockListener;
    private EditText passwordField;
    private String expectedPassword, enteredPassword;
    private ValueCallback valueCallback;
    private int callbackValue;

    /**
     * Returns null for any channel type other than TV or RADIO.
     */
    public static String getLockTitle(Context context, ChannelType channelType) {
        String s = null;
        if (channelType == ChannelType.TV) {
            s = context.getString(R.string.ProtectedLocking);
        } else if (channelType == ChannelType.RADIO) {
            s = context.getString(R.string.ProtectedLockingRadio);
        }
        return s;
    }

    /**
     * An instance found by tag is reused unchanged. Its arguments are written only on creation, so
     * a reused dialog keeps its earlier action, profile and data and ignores the new ones.
     */
    public static LockedProfileDialog getOrCreateInstance(LockedProfileDialog dialog, int action, long profileGuid, Serializable serializable) {
        if (dialog == null) {
            Bundle args = new Bundle();
            args.putInt("action", action);
            args.putLong("profileGuid", profileGuid);
            dialog = new LockedProfileDialog();
            if (serializable != null) {
                args.putSerializable("serializable_tag", serializable);
            }
            dialog.setArguments(args);
            dialog.setRetainInstance(false);
        }
        return dialog;
    }

    /**
     * Record the password being entered so it can be restored when the dialog is re-created due to
     * configuration changes.
     */
    private void savePassword() {
        // Must run while passwordField still holds the old view, before the dialog is rebuilt.
        enteredPassword = passwordField.getText().toString();
    }

    /**
     * Restore the entered password from the record in case the dialog was re-created due to configuration changes.
     */
    private void restorePassword() {
        // enteredPassword is null on first creation, which leaves the field empty. The cursor is
        // moved to the end only when there is text.
        passwordField.setText(enteredPassword);
        if (!TextUtils.isEmpty(enteredPassword)) {
            passwordField.setSelection(enteredPassword.length());
        }
    }

    /**
     * expectedPassword stays null for an unknown action, so no input ever matches. On a match,
     * exactly one receiver is told, in this priority: action 311 resumes playback, then
     * lockListener, then getTargetFragment(), then getParentFragment(), and otherwise valueCallback plus sendResult.
     */
    private void onConfirmPassword(View v) {
        // Confirm
        if (passwordField.getText().toString().equals(expectedPassword)) {
            if (action == 311) {
                // The restriction is lifted only when the stored data is a PasswordTarget.
                // Playback resumes for any 311.
                if (getArguments().getSerializable("serializable_tag") instanceof PasswordTarget) {
                    RestrictedService.unlock(passwordField.getText().toString());
                }
                PlayerController pc = PlayerController.getInstance();
                pc.resetIdleTimer();
                pc.play();
            } else if (lockListener != null) {
                lockListener.onUnlocked(action, profileGuid);
            } else if (getTargetFragment() != null && getTargetFragment() instanceof ProfileUnlockListener) {
                ((ProfileUnlockListener) getTargetFragment()).onUnlocked(action, profileGuid);
            } else if (getParentFragment() != null && getParentFragment() instanceof ProfileUnlockListener) {
                ((ProfileUnlockListener) getParentFragment()).onUnlocked(action, profileGuid);
            } else {
                if (valueCallback != null) {
                    valueCallback.onResult(callbackValue);
                }
                Bundle res = new Bundle();
                res.putLong("profileGuid", profileGuid);
                sendResult(action, res);
            }
            dismiss();
        } else {
            // Clear text
            passwordField.setText("");
            ToastManager.getInstance().show(R.string.IncorrectPasswordMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Action 306 sends an empty result and does not call lockListener. Every other action calls
     * lockListener only.
     */
    private void onCancelPassword(View v) {
        if (action == 306) {
            Bundle res = new Bundle();
            sendResult(action, res);
        } else if (lockListener != null) {
            lockListener.onCancel();
        }
        dismiss();
    }

    /**
     * Show the dialog to enter profile's password
     *
     * @param fm          Fragment manager
     * @param target      Target fragment
     * @param actionFlag  Action flag
     * @param profileGuid Profile ID
     */
    public static void showDialog(FragmentManager fm, Fragment target, int actionFlag, long profileGuid) {
        showDialogWithListener(fm, target, actionFlag, profileGuid, null, null);
    }

    /**
     * Show the dialog to enter profile's password
     *
     * @param fm           Fragment manager
     * @param target       Target fragment
     * @param actionFlag   Action flag
     * @param profileGuid  Profile ID
     * @param serializable Custom data class
     */
    public static void showDialogWithData(FragmentManager fm, Fragment target, int actionFlag, long profileGuid, Serializable serializable) {
        showDialogWithListener(fm, target, actionFlag, profileGuid, serializable, null);
    }

    /**
     * Show the dialog to enter profile's password and listen to the result
     *
     * @param fm           Fragment manager
     * @param target       Target fragment
     * @param actionFlag   Action flag
     * @param profileGuid  Profile ID
     * @param serializable Custom data class
     * @param lockListener Result listener
     */
    public static void showDialogWithListener(FragmentManager fm, Fragment target, int actionFlag, long profileGuid, Serializable serializable, LockListener lockListener) {
        String tag = "dialogLockedProfile";

        // This tag must match the one used in attachAndShow.
        LockedProfileDialog lockedProfileDialog = (LockedProfileDialog) fm.findFragmentByTag(tag);
        lockedProfileDialog = getOrCreateInstance(lockedProfileDialog, actionFlag, profileGuid, serializable);
        // The listener is replaced on every call, even with null and even on a reused instance. It
        // is kept only in this field, not in the arguments.
        lockedProfileDialog.setLockListener(lockListener);
        attachAndShow(fm, target, lockedProfileDialog);
    }

    /**
     * Show the dialog to enter profile's password and set up listener interface to recieve the result
     *
     * @param fm           Fragment manager
     * @param target       Target fragment
     * @param actionFlag   Action flag
     * @param profileGuid  Profile ID
     * @param lockListener Result listener
     */
    public static void showDialogWithCallback(FragmentManager fm, Fragment target, int actionFlag, long profileGuid, LockListener lockListener) {
        showDialogWithListener(fm, target, actionFlag, profileGuid, null, lockListener);
    }

    public static void attachAndShow(FragmentManager fm, Fragment target, LockedProfileDialog lockedProfileDialog) {
        fm.executePendingTransactions();
        if (!lockedProfileDialog.isAdded()) {
            lockedProfileDialog.setTargetFragment(target, 0);
            fm.beginTransaction().add(lockedProfileDialog, "dialogLockedProfile").commitAllowingStateLoss();
        }
    }

    /**
     * Sets the listener interface that will receive the lock result.
     */
    public void setLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Modifies alert dialog message according to lock type.
     *
     * @param dialogBuilder The dialog builder.
     * @param channelType   TV or RADIO
     */
    public void configureLockedMessage(AlertDialog.Builder dialogBuilder, ChannelType channelType) {
        // Also sets expectedPassword, so it must run before any confirmation. The password is the
        // one for profileGuid, while the name shown is the current profile's.
        expectedPassword = UserSession.getProfile(profileGuid).getPassword();
        dialogBuilder.setTitle(R.string.PasswordNeeded);
        String checkType = getLockTitle(requireContext(), channelType);
        dialogBuilder.setMessage(checkType + " " + getString(R.string.EnterPasswordForProfileName).replace("${name}", UserSession.getCurrentProfileName()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replace the button handlers so the dialog is not dismissed automatically
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
            // These handlers call dismiss() themselves, so a wrong password no longer closes the
            // dialog.
            positiveButton.setOnClickListener(this::onConfirmPassword);

            Button negativeButton = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(this::onCancelPassword);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (lockListener != null) {
            lockListener.onCancel();
        }
        if (action == 306) {
            Bundle res = new Bundle();
            sendResult(action, res);
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Save the entered password so that it can be restored in the re-shown dialog
        savePassword();
        FragmentManager fm = getParentFragmentManager();
        dismiss();
        attachAndShow(fm, getTargetFragment(), this);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // action and profileGuid are read back from the arguments stored by getOrCreateInstance
        // each time the dialog is built.
        action = getArguments().getInt("action");
        profileGuid = getArguments().getLong("profileGuid");
        AlertDialog.Builder builder = createDialogBuilder();
        // Actions 301 and 306 show the same text. 304, 3021 and 3022 name the current profile. 311
        // checks the account password instead of a profile password.
        if (action == 301) {
            Profile profile = UserSession.getProfile(profileGuid);
            expectedPassword = profile.getPassword();
            builder.setTitle(profile.getName());
            builder.setMessage(getString(R.string.ProtectedProfile) + " " +
                    getString(R.string.EnterPasswordForProfileName).replace("${name}", profile.getName()));
        } else if (action == 306) {
            Profile profile = UserSession.getProfile(profileGuid);
            expectedPassword = profile.getPassword();
            builder.setTitle(UserSession.getProfile(profileGuid).getName());
            builder.setMessage(getString(R.string.ProtectedProfile) + " " +
                    getString(R.string.EnterPasswordForProfileName).replace("${name}", profile.getName()));
        } else if (action == 304) {
            expectedPassword = UserSession.getProfile(profileGuid).getPassword();
            builder.setTitle(R.string.PasswordNeeded);
            builder.setMessage(getString(R.string.ProtectedSettings) + " " +
                    getString(R.string.EnterPasswordForProfileName).replace("${name}", UserSession.getCurrentProfileName()));
        } else if (action == 3021) {
            configureLockedMessage(builder, ChannelType.TV);
        } else if (action == 3022) {
            configureLockedMessage(builder, ChannelType.RADIO);
        } else if (action == 305) {
            expectedPassword = UserSession.getProfile(profileGuid).getPassword();
            builder.setTitle(R.string.LockedProfile);
            builder.setMessage(R.string.DeleteProfilePassword);
        } else if (action == 311) {
            expectedPassword = UserSession.getAccountPassword();
            builder.setTitle(R.string.PasswordNeeded);
            builder.setMessage(R.string.PleaseEnterPassword);
        }

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_text_password, null);

        passwordField = (EditText) dialogView.findViewById(R.id.editText);
        passwordField.setGravity(Gravity.LEFT);
        passwordField.setSingleLine();
        // Only digits, at most 10, can be typed, so a stored password that is longer or not
        // numeric can never be matched.
        passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // Must follow the creation of passwordField, since it writes into that field.
        restorePassword();

        builder.setView(dialogView);
        // null listeners here; onStart replaces both so that clicks do not dismiss the dialog
        // automatically.
        builder.setPositiveButton(R.string.Ok, null);
        builder.setNegativeButton(R.string.Cancel, null);

        return ViewUtils.createInputDialog(builder, passwordField, requireActivity(), true);
    }
}
