/*
 * Settings screen for the current profile in UserSession: its switches show the profile's lock
 * state, whether it may watch age-restricted content, and whether spoilers (bookmarks) are shown,
 * and its rows open dialogs for renaming, copying, resetting, deleting and changing the password.
 * A change to the lock or content switch first shows LockedProfileDialog, and only after it is
 * unlocked does a LockSettingsTask send the switch state to ApiClient and copy it into the session
 * profile and the profile list. A failure or a cancelled dialog puts the switch back. The spoiler
 * switch skips the dialog and sends its value through a BookmarkVisibilityTask. Whenever code sets
 * a switch, its listener is removed first so the change does not start a dialog or request. The
 * binding exists only between onCreateView and onDestroyView, and async results check it before
 * touching views.
 */
package app.profile.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.profiles.LockedProfileDialog;
import app.settings.UserSession;
import app.settings2.BaseMaxWidthFragment;
import app.ui.binding.ProfileSettingsBinding;
import app.util.Logger;
import app.util.ScreenUtils2;
import app.util.ToastManager;
import asynctask.AsyncTask;
import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Profile settings fragment
 */
public class ProfileSettingsFragment extends BaseMaxWidthFragment implements
        CompoundButton.OnCheckedChangeListener, LoadingListener, View.OnClickListener
{
    /**
     * Used only in the warning logged by onAttach when the host does not implement
     * LoadingListener.
     */
    private static final String LOG_TAG = "k";

    // Views
    private ProfileSettingsBinding binding;

    // Tasks
    private RenameProfileTask      renameTask;
    /**
     * Holds the latest lock or content request; a new unlock cancels it if it is still active
     * before replacing it, as setupContent does with renameTask.
     */
    private LockSettingsTask       lockTask;

    // Set once the profile was switched; switch changes are ignored from then on
    private boolean skipCheckEvents;

    /**
     * Host listener, notified when the profile was switched
     */
    private LoadingListener listener;

    /**
     * Creates a new instance of this fragment
     * @return A new instance of this fragment
     */
    public static ProfileSettingsFragment newInstance()
    {
        // No arguments are set; every value shown is read from UserSession when the view is
        // created or refreshed.
        return new ProfileSettingsFragment();
    }

    /**
     * Update the switches to match the current profile in the UserSession
     */
    private void refreshSettings()
    {
        // Detach the listeners
        binding.showSpoilersSwitch.setOnCheckedChangeListener(null);
        // All three listeners are removed before setChecked so that loading the session values
        // does not reach onCheckedChanged and open the unlock dialog or send a request.
        binding.accessProfileSwitch.setOnCheckedChangeListener(null);
        binding.watchProtectedContentSwitch.setOnCheckedChangeListener(null);

        Profile currentProfile = UserSession.getCurrentProfile();
        // With no current profile the switches keep their current checked state and the spoiler
        // switch gets no listener, so toggling it starts no request.
        if (currentProfile != null)
        {
            // Set checked states
            binding.accessProfileSwitch.setChecked(currentProfile.isLocked());
            // Checked when UserSession.isRestrictedAge accepts the profile's restriction age.
            binding.watchProtectedContentSwitch.setChecked(UserSession.isRestrictedAge(currentProfile.getProfileContentRestrictionAge()));
            binding.showSpoilers.setVisibility(View.VISIBLE);
            // The switch means "show spoilers", so it is checked when bookmarks are not hidden.
            binding.showSpoilersSwitch.setChecked(!currentProfile.isBookmarksHidden());

            // Attach listener
            binding.showSpoilersSwitch.setOnCheckedChangeListener(this);
        }

        // Set UI
        binding.accessProfileSwitch.setTextOff(getString(R.string.No).toUpperCase(Locale.getDefault()));
        binding.accessProfileSwitch.setTextOn(getString(R.string.Yes).toUpperCase(Locale.getDefault()));
        binding.accessProfileSwitch.setTextColor(Color.WHITE);
        // The lock and content listeners are attached again even when there is no current profile,
        // unlike the spoiler listener.
        binding.accessProfileSwitch.setOnCheckedChangeListener(this);

        binding.watchProtectedContentSwitch.setTextOff(getString(R.string.No).toUpperCase(Locale.getDefault()));
        binding.watchProtectedContentSwitch.setTextOn(getString(R.string.Yes).toUpperCase(Locale.getDefault()));
        binding.watchProtectedContentSwitch.setTextColor(Color.WHITE);
        binding.watchProtectedContentSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onProfileSwitched(long guid)
    {
        // Set before the back stack is popped so that any later change to the lock or content
        // switch is ignored; nothing in this class clears it again, though the spoiler switch is
        // not guarded by it.
        skipCheckEvents = true;
        // Removes this screen first, then forwards the guid to the host if onAttach found a
        // LoadingListener.
        getParentFragmentManager().popBackStack();
        if (listener != null)
        {
            listener.onProfileSwitched(guid);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // If the host is not a LoadingListener, only a warning is logged and listener stays
            // null, so onProfileSwitched just pops the back stack.
            this.listener = (LoadingListener) context;

        }
        catch (ClassCastException e)
        {
            Logger.log("[WARN] " + LOG_TAG + " must implement " + LoadingListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // binding is set here and cleared again in onDestroyView. setupContent checks it for null before
        // refreshing.
        binding = ProfileSettingsBinding.inflate(getLayoutInflater(), container, false);
        FrameLayout root = binding.getRoot();

        // The row views toggle their switch in onClick; the other buttons open dialogs through the
        // parent fragment manager.
        binding.editName.setOnClickListener(this);
        binding.copySettings.setOnClickListener(this);
        binding.resetSettings.setOnClickListener(this);
        binding.deleteProfile.setOnClickListener(this);
        binding.changePassword.setOnClickListener(this);
        binding.accessProfile.setOnClickListener(this);
        binding.watchProtectedContent.setOnClickListener(this);
        binding.accessProfileSwitch.setOnClickListener(this);
        binding.watchProtectedContentSwitch.setOnClickListener(this);
        binding.showSpoilers.setOnClickListener(this);

        // Set max width on pre draw
        applyMaxWidthOnPreDraw(root);

        // Runs after inflation because refreshSettings needs the binding.
        refreshSettings();

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Cleared so that setupContent and the tasks, which check binding for null, skip view
        // updates once the view is gone.
        binding = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Dropped so no profile switch is forwarded to a host that is no longer attached.
        listener = null;
    }

    @Override
    public void setupContent(int action, Bundle bundle)
    {
        // Only the bundle's "action" value picks the branch, and the action parameter is not read:
        // no bundle, 0 or 315 just refresh the switches, while any other value, say 1, starts a
        // rename using the bundle's "new_name".
        if (bundle == null || bundle.getInt("action") == 0 || 315 == bundle.getInt("action"))
        {
            if (binding != null)
            {
                // Update the view as well
                refreshSettings();
            }
        }
        else
        {
            String newName = bundle.getString("new_name");
            if (renameTask != null && renameTask.isActive())
            {
                renameTask.cancel();
            }
            // The rename always targets the profile that is current when the result arrives, and
            // the task holds this fragment weakly.
            renameTask = new RenameProfileTask(this, UserSession.getCurrentProfileGuid(), newName);
            renameTask.execute(getLifecycleScope());
        }
    }

    @Override
    public void showHome()
    {
        // Rewrites the name from the session; callers must make sure the binding exists, as
        // onStart and both tasks do.
        binding.profileName.setText(UserSession.getCurrentProfileName());
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.ProfileSettings);
    }

    @Override
    protected View getMaxWidthView()
    {
        return binding.maxWidthContainer;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setProgress(R.string.ProfileSettings, 0);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        showHome();

        // The screen is reported under the same title getTitle returns, and only when
        // ScreenUtils2.shouldTrackScreen allows it for this context.
        if (ScreenUtils2.shouldTrackScreen(requireContext()))
        {
            App.trackScreenName(getTitle());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if(buttonView.getId() == R.id.accessProfileSwitch)
        {
            if (!skipCheckEvents)
            {
                // The switch has already changed when this runs; request code 304 asks for an
                // unlock. For example, turning lock on and unlocking leads to a LockSettingsTask
                // that reads the checked state, true, in onPreExecute and sends it.
                LockedProfileDialog.showDialogWithCallback(getParentFragmentManager(), this, 304, UserSession.getCurrentProfileGuid(), new LockedProfileDialog.LockListener()
                {
                    @Override
                    public void onUnlocked(int requestCode, long guid)
                    {
                        // Set the setting on the backend
                        if (lockTask != null && lockTask.isActive())
                        {
                            lockTask.cancel();
                        }
                        // The task records both switch states before it runs but sends only the
                        // one named by the type passed to execute.
                        lockTask = new LockSettingsTask();
                        lockTask.execute(LockSettingsTask.LOCK_ACCOUNT);
                    }

                    @Override
                    public void onCancel()
                    {
                        // Revert the toggle
                        binding.accessProfileSwitch.setOnCheckedChangeListener(null);
                        // Toggling with the listener removed restores the state from before the
                        // user's change without opening the dialog again.
                        binding.accessProfileSwitch.toggle();
                        binding.accessProfileSwitch.setOnCheckedChangeListener(ProfileSettingsFragment.this);
                    }
                });
            }
        }
        else if(buttonView.getId() == R.id.watchProtectedContentSwitch)
        {
            if (!skipCheckEvents)
            {
                // Same flow as the lock switch, with the same request code, but the unlocked
                // callback sends the content restriction instead.
                LockedProfileDialog.showDialogWithCallback(getParentFragmentManager(), this, 304, UserSession.getCurrentProfileGuid(), new LockedProfileDialog.LockListener()
                {
                    @Override
                    public void onUnlocked(int requestCode, long guid)
                    {
                        // Set the setting on the backend
                        if (lockTask != null && lockTask.isActive())
                        {
                            lockTask.cancel();
                        }
                        lockTask = new LockSettingsTask();
                        lockTask.execute(LockSettingsTask.RESTRICT_CONTENT);
                    }

                    @Override
                    public void onCancel()
                    {
                        // Revert the toggle
                        binding.watchProtectedContentSwitch.setOnCheckedChangeListener(null);
                        binding.watchProtectedContentSwitch.toggle();
                        binding.watchProtectedContentSwitch.setOnCheckedChangeListener(ProfileSettingsFragment.this);
                    }
                });
            }
        }
        else if(buttonView.getId() == R.id.showSpoilersSwitch)
        {
            // No unlock and no skipCheckEvents check here; each change starts its own task, and
            // the task disables the switch until its result arrives.
            new BookmarkVisibilityTask(this).execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.editName)
        {
            RenameProfileDialog.show(getParentFragmentManager(), this, UserSession.getCurrentProfileGuid());
        }
        else if (v.getId() == R.id.copySettings)
        {
            CopySettingsDialog.show(getParentFragmentManager());
        }
        else if (v.getId() == R.id.resetSettings)
        {
            ResetSettingsDialog.show(getParentFragmentManager());
        }
        else if (v.getId() == R.id.deleteProfile)
        {
            DeleteProfileDialog.show(getParentFragmentManager(), this);
        }
        else if (v.getId() == R.id.changePassword)
        {
            ChangePasswordDialog.show(getParentFragmentManager());
        }
        else if(v.getId() == R.id.accessProfile)
        {
            // Flipping the switch from the row goes through onCheckedChanged, so row clicks get
            // the same unlock dialog and requests as touching the switch.
            binding.accessProfileSwitch.setChecked(!binding.accessProfileSwitch.isChecked());
        }
        else if(v.getId() == R.id.watchProtectedContent)
        {
            binding.watchProtectedContentSwitch.setChecked(!binding.watchProtectedContentSwitch.isChecked());
        }
        else if(v.getId() == R.id.showSpoilers)
        {
            binding.showSpoilersSwitch.setChecked(!binding.showSpoilersSwitch.isChecked());
        }
    }

    /**
     * Sends the spoiler setting read from the switch when the task is built, stores it in the
     * session profile on success, and flips the switch back on failure.
     */
    private class BookmarkVisibilityTask extends AsyncTask<Void, ApiResponse>
    {
        private final WeakReference<ProfileSettingsFragment> activityRef;
        private final boolean bookmarksHidden;

        public BookmarkVisibilityTask(ProfileSettingsFragment host)
        {
            this.activityRef = new WeakReference<>(host);
            // Read on the main thread at construction while the binding exists, so later switch
            // changes do not alter this request.
            bookmarksHidden = !binding.showSpoilersSwitch.isChecked();
        }

        @Override
        public ApiResponse doInBackground(Void... params)
        {
            return ApiClient.setBookmarksHidden(bookmarksHidden);
        }

        @Override
        public void onPostExecute(ApiResponse result)
        {
            // A null result or any nonzero error type counts as a failure.
            if (result != null && result.getErrorType() == 0)
            {
                Profile user = UserSession.getCurrentProfile();
                if (user != null)
                {
                    user.setBookmarksHidden(bookmarksHidden);
                }
            }
            else
            {
                if (activityRef.get() != null && binding != null)
                {
                    // Revert to previous value without starting another request
                    binding.showSpoilersSwitch.setOnCheckedChangeListener(null);
                    // Flips the switch's current state with the listener removed, so undoing the
                    // change does not start another task.
                    binding.showSpoilersSwitch.setChecked(!binding.showSpoilersSwitch.isChecked());
                    binding.showSpoilersSwitch.setOnCheckedChangeListener(ProfileSettingsFragment.this);
                }
            }
            // The switch is enabled again after both success and failure, but only while the
            // fragment and its view still exist.
            if (activityRef.get() != null && binding != null)
            {
                binding.showSpoilersSwitch.setEnabled(true);
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            // Runs before the background call and needs the binding, so the task must be started
            // while the view exists.
            binding.showSpoilersSwitch.setEnabled(false);
        }
    }

    /**
     * Sends either the lock state or the content restriction of the current profile, chosen by the
     * single Integer passed to execute, then updates the session copies or reverts the switch and
     * shows the API error.
     */
    private class LockSettingsTask extends AsyncTask<Integer, ApiResponse>
    {
        /**
         * Passed as the execute parameter; any other value is treated as a content restriction
         * request.
         */
        public static final int LOCK_ACCOUNT = 1;
        private static final int RESTRICT_CONTENT = 2;

        /**
         * Set in doInBackground from params[0] and read again in onPostExecute and revertSwitch to
         * choose the session field and switch.
         */
        private int resultType;
        private boolean lockedValue;
        private boolean contentRestrictedValue;

        @Override
        public ApiResponse doInBackground(Integer... params)
        {
            ApiResponse apiResponse;

            // execute must be given at least one value, or this index fails.
            resultType = params[0];
            if (resultType == LOCK_ACCOUNT)
            {
                App.trackButtonPress(R.string.GaProfileSetLocked, 0L);
                // Sends the value captured in onPreExecute, not a fresh read of the switch.
                apiResponse = ApiClient.setProfileLocked(UserSession.getCurrentProfileGuid(), lockedValue);
            }
            else
            {
                App.trackButtonPress(R.string.GaProfileSetContentRestriction, 0L);
                apiResponse = ApiClient.setProfileContentRestriction(UserSession.getCurrentProfileGuid(), contentRestrictedValue);
            }

            return apiResponse;
        }

        @Override
        public void onPostExecute(ApiResponse result)
        {
            // A null result reverts the switch but shows no error dialog.
            if (result == null)
            {
                revertSwitch();
                return;
            }

            if (result.getErrorType() == 0)
            {
                if (resultType == LOCK_ACCOUNT)
                {
                    UserSession.getCurrentProfile().setLocked(lockedValue);
                    ToastManager.getInstance().show(R.string.ProfileSettingSaved, 0);
                }
                else
                {
                    UserSession.getCurrentProfile().setContentRestricted(contentRestrictedValue);
                    ToastManager.getInstance().show(R.string.ProfileSettingSaved, 0);
                }

                // Update the list
                for (Profile profile : UserSession.getProfiles())
                {
                    if (profile.getGuid() == UserSession.getCurrentProfileGuid())
                    {
                        profile.setLocked(lockedValue);
                        profile.setContentRestricted(contentRestrictedValue);
                    }
                }
            }
            else
            {
                // The switch is reverted first; the error dialog is shown only while the fragment
                // is still added.
                revertSwitch();
                if (isAdded())
                {
                    MessageDialog.showApiError(getParentFragmentManager(), result);
                }
            }

            // Refresh the displayed profile name
            if (binding != null)
            {
                // Only the profile name on screen is refreshed; the switches keep what the user or
                // revertSwitch set.
                showHome();
            }
        }

        /**
         * Sets the switch to the opposite of the value that was sent. For example, a failed
         * request with lockedValue true leaves the lock switch unchecked.
         */
        private void revertSwitch()
        {
            if (binding == null)
            {
                return;
            }
            CompoundButton button = resultType == LOCK_ACCOUNT ? binding.accessProfileSwitch : binding.watchProtectedContentSwitch;
            button.setOnCheckedChangeListener(null);
            button.setChecked(resultType == LOCK_ACCOUNT ? !lockedValue : !contentRestrictedValue);
            button.setOnCheckedChangeListener(ProfileSettingsFragment.this);
        }

        @Override
        public void onPreExecute()
        {
            // Both switch states are captured on the main thread before the request starts, so the
            // background thread never reads views.
            lockedValue = binding.accessProfileSwitch.isChecked();
            contentRestrictedValue = binding.watchProtectedContentSwitch.isChecked();
        }
    }
}
