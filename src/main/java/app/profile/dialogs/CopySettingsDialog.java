/*
 * Lets the user copy the current profile's settings onto one of the account's other profiles. The
 * user picks that profile in a spinner, and a background task then asks the server to make the
 * copy. show() keeps a second instance from opening and skips opening once state is saved.
 * onCreateDialog builds the list of target profiles from UserSession. The task reports success
 * with a toast, or on failure shows the API error through the parent fragment manager.
 */
package app.profile.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.profiles.ProfileAdapter;
import app.settings.UserSession;
import app.util.ToastManager;
import asynctask.AsyncTask;
import dialogs.BaseDialogFragment;
import dialogs.MessageDialog;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Copies the current profile's settings onto another profile picked in a spinner.
 */
public class CopySettingsDialog extends BaseDialogFragment {

    private static final String TAG = CopySettingsDialog.class.getName();

    public static void show(FragmentManager fm) {
        if (fm != null && !fm.isStateSaved() && fm.findFragmentByTag(TAG) == null) {
            new CopySettingsDialog().show(fm, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built, so the copy uses the profile that was current then,
        // even if it changes later.
        final long sourceGuid = UserSession.getCurrentProfileGuid();
        ArrayList<Profile> targets = new ArrayList<>();
        if (UserSession.getProfiles() != null) {
            for (Profile profile : UserSession.getProfiles()) {
                // Profiles with guids 5, 7 and 9 and current guid 7 give the targets 5 and 9.
                if (profile.getGuid() != sourceGuid) {
                    targets.add(profile);
                }
            }
        }

        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.CopySettings);
        builder.setNegativeButton(R.string.Cancel, null);

        // With no target the dialog has no spinner and no Copy button, so the click handler below
        // never reads an empty spinner.
        if (targets.isEmpty()) {
            builder.setMessage(R.string.NoOtherProfiles);
            return builder.create();
        }

        final Spinner spinner = new Spinner(requireContext());
        spinner.setAdapter(new ProfileAdapter(requireContext(), targets));
        prepareContentView(spinner);
        builder.setView(spinner);
        builder.setPositiveButton(R.string.Copy, (dialog, which) ->
                new CopySettingsTask(getParentFragmentManager(), sourceGuid, ((Profile) spinner.getSelectedItem()).getGuid()).execute());
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.CopySettings));
    }

    private static class CopySettingsTask extends AsyncTask<Void, ApiResponse> {

        /**
         * Taken from the parent because the task outlives the dialog.
         */
        private final FragmentManager fm;
        private final long sourceGuid;
        private final long targetGuid;

        CopySettingsTask(FragmentManager fm, long sourceGuid, long targetGuid) {
            this.fm = fm;
            this.sourceGuid = sourceGuid;
            this.targetGuid = targetGuid;
        }

        @Override
        public ApiResponse doInBackground(Void... params) {
            return ApiClient.copyProfileSettings(sourceGuid, targetGuid);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            if (response.getErrorType() == 0) {
                ToastManager.getInstance().show(R.string.ProfileSettingSaved, 0);
            } else if (!fm.isStateSaved()) {
                MessageDialog.showApiError(fm, response);
            }
        }
    }
}
