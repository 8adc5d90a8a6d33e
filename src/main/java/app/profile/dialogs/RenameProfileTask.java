/*
 * Sends a new name for one profile to the server in the background and, on success, reloads the
 * profile list in the same background step. Back on the main thread it renames the in-memory
 * profile, shows a toast and asks the host fragment to refresh its title, or shows the error
 * through the host's parent fragment manager. The host is held weakly, so UI updates are skipped
 * once it is gone.
 */
package app.profile.dialogs;

import java.lang.ref.WeakReference;

import app.BaseFragment;
import app.settings.UserSession;
import app.util.ToastManager;
import asynctask.AsyncTask;
import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

public class RenameProfileTask extends AsyncTask<Void, ApiResponse>
{
    private final WeakReference<BaseFragment> fragmentRef;
    private final long                       profileId;
    private final String                     newName;


    public RenameProfileTask(BaseFragment host, long profileId, String newName)
    {
        this.fragmentRef = new WeakReference<>(host);
        this.profileId = profileId;
        this.newName = newName;
    }

    @Override
    public ApiResponse doInBackground(Void... params)
    {
        ApiResponse response = ApiClient.setProfileName(profileId, newName);
        App.trackButtonPress(R.string.GaProfileRename, 0L);
        // The list is reloaded only after a successful rename, and its response is dropped, so the
        // caller always receives the rename result.
        if (response.getErrorType() == 0)
        {
            // Update the profile list
            ApiClient.listProfiles();
        }
        return response;
    }

    @Override
    public void onPostExecute(ApiResponse result)
    {
        if (result == null)
        {
            // A null result ends the task without a toast or an error dialog.
            return;
        }

        if (result.getErrorType() == 0)
        {
            ToastManager.getInstance().show(R.string.ProfileRenamed, 0);

            // Rename the profile in memory as well
            UserSession.getProfile(profileId).setName(newName);
            if (fragmentRef != null && fragmentRef.get() != null)
            {
                fragmentRef.get().showHome();
            }
        }
        else
        {
            if (fragmentRef != null && fragmentRef.get() != null)
            {
                MessageDialog.showFragmentError(fragmentRef.get().getParentFragmentManager(), null, result);
            }
        }
    }
}
