/*
 * Asks for the current password and a new one typed twice, checks the input locally and sends the
 * change through ApiClient in a ChangePasswordTask. The Save handler is attached in onStart, so
 * the dialog stays open while input is refused or the request runs. On success the stored account
 * password is updated, a toast confirms it and the dialog closes. On failure the button is enabled
 * again and the API error appears in a child message dialog.
 */
package app.profile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import app.settings.UserSession;
import app.ui.binding.ProfilePasswordChangeBinding;
import app.util.ToastManager;
import asynctask.AsyncTask;
import dialogs.BaseDialogFragment;
import dialogs.MessageDialog;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Changes the account password: the old one, then the new one twice. The server checks the old
 * one; the dialog stays open until the change went through.
 */
public class ChangePasswordDialog extends BaseDialogFragment {

    private static final String TAG = ChangePasswordDialog.class.getName();

    private ProfilePasswordChangeBinding binding;

    public static void show(FragmentManager fm) {
        // Skips showing when there is no manager, when its state is already saved (committing then
        // would throw), or when a dialog with this tag is already present, so repeated taps open
        // only one.
        if (fm != null && !fm.isStateSaved() && fm.findFragmentByTag(TAG) == null) {
            new ChangePasswordDialog().show(fm, TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.ChangePassword));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.ChangePassword);

        binding = ProfilePasswordChangeBinding.inflate(getLayoutInflater());
        View content = binding.getRootView();
        prepareContentView(content);
        builder.setView(content);

        // A null listener still adds the button; its real handler is attached in onStart.
        builder.setPositiveButton(R.string.Save, null);
        builder.setNegativeButton(R.string.Cancel, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here, so a refused input does not close the dialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(this::onSaveClicked);
        }
    }

    private void onSaveClicked(View button) {
        String oldPassword = String.valueOf(binding.oldPasswordInput.getText());
        String newPassword = String.valueOf(binding.newPasswordInput.getText());
        String repeated = String.valueOf(binding.newPasswordRepeatInput.getText());

        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            ToastManager.getInstance().show(R.string.PleaseEnterPassword, 0);
        } else if (!newPassword.equals(repeated)) {
            // Only the repeat field is cleared on a mismatch, so the user retypes just that one.
            binding.newPasswordRepeatInput.setText("");
            ToastManager.getInstance().show(R.string.PasswordsDoNotMatch, 0);
        } else {
            // Disabling the button keeps a second tap from sending another request while this one
            // is pending; only the failure path in onPostExecute enables it again.
            button.setEnabled(false);
            new ChangePasswordTask(this, oldPassword, newPassword).execute();
        }
    }

    private static class ChangePasswordTask extends AsyncTask<Void, ApiResponse> {

        /**
         * Held weakly so the task does not keep a closed dialog alive.
         */
        private final WeakReference<ChangePasswordDialog> dialogRef;
        private final String oldPassword;
        private final String newPassword;

        ChangePasswordTask(ChangePasswordDialog dialog, String oldPassword, String newPassword) {
            this.dialogRef = new WeakReference<>(dialog);
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public ApiResponse doInBackground(Void... params) {
            return ApiClient.changePassword(oldPassword, newPassword);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            // The session password and the toast come before the dialog check, so a successful
            // change is stored even if the dialog was closed in the meantime.
            if (response.getErrorType() == 0) {
                UserSession.setAccountPassword(newPassword);
                ToastManager.getInstance().show(R.string.PasswordChanged, 0);
            }
            ChangePasswordDialog dialog = dialogRef.get();
            if (dialog == null || !dialog.isAdded()) {
                return;
            }
            if (response.getErrorType() == 0) {
                dialog.dismiss();
            } else {
                ((AlertDialog) dialog.getDialog()).getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);
                MessageDialog.showApiError(dialog.getChildFragmentManager(), response);
            }
        }
    }
}
