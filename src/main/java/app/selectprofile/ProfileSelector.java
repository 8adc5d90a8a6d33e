package app.selectprofile;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import dialogs.BaseDialogFragment;

import tv.perception.android.elshasha.R;

/**
 * Asks a logged-out user to log in and pick a profile before an action (401 record, 202 play).
 * On Login the login screen opens for a result whose request code is the bundle's "action", so
 * the calling activity gets its bundle back in onActivityResult once a profile is selected.
 */
public class ProfileSelector extends BaseDialogFragment {

    private static final String TAG = ProfileSelector.class.getName();

    public static void show(FragmentManager fm, Bundle args) {
        if (fm.isStateSaved() || fm.findFragmentByTag(TAG) != null) {
            return;
        }
        ProfileSelector dialog = new ProfileSelector();
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int action = requireArguments().getInt("action");
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.Login);
        builder.setMessage(action == 401 || action == 203 ? R.string.LoginSubtitlePvr : R.string.LoginSubtitleAccount);
        builder.setPositiveButton(R.string.Login, (dialog, which) ->
                LoginFragment.start(requireActivity(), new Bundle(requireArguments())));
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
