/*
 * Shows a profile-management list made of a protection switch row, a divider, a header, every
 * profile from UserSession and a trailing "create profile" entry, and lets the user toggle
 * protection, add, rename and delete profiles. Taps, icon clicks and context-menu picks open
 * dialogs that receive this fragment, and their results come back through setupContent, which
 * picks a background task by id. Each nested task calls ApiClient off the main thread, holds the
 * fragment only weakly, and on success rebuilds the rows through refreshProfiles and populateList.
 * The password from the arguments is passed along to the add and delete paths.
 */
package profilemanagement;

import app.profile.dialogs.RenameProfileTask;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.cast.CastSession;
import app.profile.dialogs.DeleteProfileDialog;
import app.profile.dialogs.LoadingListener;
import app.profile.dialogs.RenameProfileDialog;
import app.profiles.NewProfileDialog;
import app.settings.AppConfig;
import app.settings.UserSession;
import app.settings2.BaseMaxWidthFragment;
import app.settings2.ProfileListFragment;
import app.settings2.SettingsListAdapter;
import databinding.ProfileManagementBinding;
import app.util.Logger;
import app.util.ScreenUtils2;

import asynctask.AsyncTask;

import dialogs.MessageDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.views.SectionViews;

/**
 * The fragment is its own list item-click listener and the LoadingListener handed to
 * RenameProfileDialog, DeleteProfileDialog and NewProfileDialog.
 */
public class ProfileManagementFragment extends BaseMaxWidthFragment implements AdapterView.OnItemClickListener, LoadingListener {

    public static final String TAG = "d";
    /**
     * Created once in onViewCreated and kept when the view is recreated, since onDestroyView
     * clears only binding; while it is null, populateList does nothing.
     */
    private SettingsListAdapter adapter = null;
    /**
     * Read from the "password" argument in onViewCreated and forwarded to AddProfileTask and
     * DeleteProfileDialog.
     */
    private String password;
    /**
     * Kept so that a new rename request can cancel one that is still active.
     */
    private RenameProfileTask renameTask;
    private LoadingListener listener;

    private ProfileManagementBinding binding;

    /**
     * The switch has already moved when this runs, so the server call confirms the change after
     * the fact and SetProtectedTask flips the switch back if the call fails.
     */
    private void onProtectedCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        new SetProtectedTask(this, compoundButton, isChecked).execute();
    }

    /**
     * Held in a field so SetProtectedTask can reattach this same instance after reverting the
     * switch.
     */
    private final CompoundButton.OnCheckedChangeListener protectedCheckedListener = this::onProtectedCheckedChanged;

    /**
     * Only views whose tag is a Profile react: Icon1 opens rename through the parent fragment
     * manager, Icon2 opens delete through the activity's manager, and any other view id is
     * ignored.
     */
    private void onIconClick(View view) {
        Object obj = view.getTag();
        if (obj instanceof Profile) {
            if (view.getId() == R.id.Icon1)
                RenameProfileDialog.show(getParentFragmentManager(), this, ((Profile) obj).getGuid());
            else if (view.getId() == R.id.Icon2) {
                DeleteProfileDialog.showWith(requireActivity().getSupportFragmentManager(), this, ((Profile) obj).getGuid(), password);
            }
        }
    }

    /**
     * The password goes into the arguments under "password", the key onViewCreated reads back.
     */
    public static ProfileManagementFragment newInstance(String password) {
        ProfileManagementFragment fragment = new ProfileManagementFragment();
        Bundle args = new Bundle();
        args.putString("password", password);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Row order is fixed: switch, divider, header, profiles in UserSession order, create entry.
     * With two profiles that gives six rows; with a null profile list it gives four.
     */
    private void populateList() {
        if (adapter != null) {
            ArrayList<Object> items = new ArrayList<>();
            items.add(ProfileListFragment.ItemType.PROFILE_MANAGEMENT_LOCK);
            items.add(ProfileListFragment.ItemType.DIVIDER_NAV);
            items.add(new SectionViews.HeaderItem(getString(R.string.YourProfiles)));

            if (UserSession.getProfiles() != null) {
                for (Profile profile : UserSession.getProfiles())
                    items.add(profile);
            }

            // The create entry is a fresh Profile with only its name set; onItemClick and
            // onCreateContextMenu tell it apart from real profiles by a guid of 0.
            Profile emptyHeader = new Profile();
            emptyHeader.setName(getString(R.string.CreateProfile));
            items.add(emptyHeader);

            adapter.setItems(items);
        }
    }

    /**
     * 305 is one of the ids setupContent maps to a fresh LoadProfilesTask.
     */
    @Override
    public void onProfileSwitched(long pendingAction) {
        // With a current profile the list is reloaded; without one, getParentFragmentManager().popBackStack() runs and the host
        // listener, if any, gets the action.
        if (UserSession.getCurrentProfile() != null)
            setupContent(305, null);
        else {
            getParentFragmentManager().popBackStack();
            if (listener != null)
                listener.onProfileSwitched(pendingAction);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host does not have to implement LoadingListener; if it doesn't, listener stays
            // null, and onProfileSwitched checks for that.
            listener = (LoadingListener) context;
        } catch (final ClassCastException e) {
            Logger.log("[WARN] " + TAG + " must implement " + LoadingListener.class.getSimpleName());
        }
    }

    /**
     * Only Profile rows with the delete or rename item are handled here; any other row or item id
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (adapter.getItem(info.position) instanceof Profile) {
            Profile profile = (Profile) adapter.getItem(info.position);
            if (item.getItemId() == R.id.option_delete_profile) {
                if (profile != null)
                    DeleteProfileDialog.showWith(requireActivity().getSupportFragmentManager(), this, profile.getGuid(), password);
                return true;
            } else if (item.getItemId() == R.id.option_rename_profile) {
                if (profile != null)
                    RenameProfileDialog.show(getParentFragmentManager(), this, profile.getGuid());
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding stays valid only until onDestroyView, so code that uses it must run while
        // the view exists.
        binding = ProfileManagementBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();
        applyMaxWidthOnPreDraw(root);
        return root;
    }

    @Override
    public void onToolbarReady(Toolbar toolbar) {
        super.onToolbarReady(toolbar);
        // Clearing the toolbar menu removes any items left there by other screens.
        toolbar.getMenu().clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the views; getMaxWidthView and applyMaxWidth read binding
        // and must not run after this.
        binding = null;
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);

        CastSession.setupMenu(menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onProfileSwitched stops calling back into a host the fragment has left.
        listener = null;
    }

    /**
     * Dispatch by id: 0 with null args loads; 303 adds a profile named by "new_name"; 305 or 100
     * reloads; any other id renames the profile in "guid" to "new_name". Id 0 loads only when args
     * is null, and with args it takes the rename branch, which needs args to be non-null.
     */
    @Override
    public void setupContent(int id, Bundle args) {
        String name;
        if (id == 0 && args == null)
            new LoadProfilesTask(this).execute();
        else {
            if (id == 303) {
                name = args.getString("new_name");
                new AddProfileTask(this, name, password).execute();
            } else if (id == 305 || id == 100) {
                new LoadProfilesTask(this).execute();
            } else {
                // Cancelling an active rename first leaves at most one rename running, the latest
                // one.
                if (renameTask != null && renameTask.isActive())
                    renameTask.cancel();

                long guid = args.getLong("guid");
                name = args.getString("new_name");
                renameTask = new RenameProfileTask(this, guid, name);
                renameTask.execute();
            }
        }
    }

    /**
     * The fragment is held weakly so a pending request does not keep it alive, and results are
     * dropped if it is gone.
     */
    private static class LoadProfilesTask extends AsyncTask<Void, ApiResponse> {

        private final WeakReference<ProfileManagementFragment> activityRef;

        private LoadProfilesTask(ProfileManagementFragment context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public ApiResponse doInBackground(Void... args) {
            return ApiClient.listProfiles();
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            // A null response is ignored with no message to the user.
            if (response == null)
                return;

            if (activityRef != null && activityRef.get() != null) {
                ProfileManagementFragment activity = activityRef.get();

                // An error type of 0 counts as success; any other value shows an error dialog
                // through the parent fragment manager.
                if (response.getErrorType() == 0)
                    refreshProfiles(activity);
                else
                    MessageDialog.showFragmentError(activity.getParentFragmentManager(), null, response);
            }
        }
    }

    /**
     * Creates a profile with the given name and password.
     */
    private static class AddProfileTask extends AsyncTask<Void, ApiResponse> {

        private final WeakReference<ProfileManagementFragment> activityRef;
        private final String name;
        private final String password;

        private AddProfileTask(ProfileManagementFragment context, String name, String password) {
            activityRef = new WeakReference<>(context);
            this.name = name;
            this.password = password;
        }

        @Override
        public ApiResponse doInBackground(Void... args) {
            ApiResponse response = ApiClient.addProfile(name, password);

            // After a successful add, profiles are listed again on the background thread and that
            // response is discarded, so onPostExecute only has to rebuild the rows.
            if (response.getErrorType() == 0)
                ApiClient.listProfiles();

            return response;
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            if (response == null)
                return;

            if (response.getErrorType() == 0) {
                if (activityRef != null && activityRef.get() != null) {
                    refreshProfiles(activityRef.get());
                }
            } else {
                if (activityRef != null && activityRef.get() != null) {
                    MessageDialog.showFragmentError(activityRef.get().getParentFragmentManager(), null, response);
                }
            }
        }
    }

    /**
     * Sends the new protection state to the server, saves it locally on success and reverts the
     * switch on failure.
     */
    private static class SetProtectedTask extends AsyncTask<Void, ApiResponse> {

        private final boolean protectedFlag;
        private final WeakReference<ProfileManagementFragment> fragmentRef;
        private final WeakReference<CompoundButton> buttonRef;

        public SetProtectedTask(ProfileManagementFragment fragment, CompoundButton button, boolean isProtected) {
            protectedFlag = isProtected;
            fragmentRef = new WeakReference<>(fragment);
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public ApiResponse doInBackground(Void... args) {
            return ApiClient.setProtectedProfileManagement(protectedFlag);
        }

        @Override
        public void onPostExecute(ApiResponse response) {
            if (response == null) return;

            if (response.getErrorType() == 0) {
                // The local config is updated only after the server accepts the change.
                AppConfig.setProfileManagementProtected(protectedFlag);
            } else {
                if (buttonRef.get() != null && fragmentRef != null && fragmentRef.get() != null) {
                    // Revert the switch without triggering the listener again
                    CompoundButton compoundButton = buttonRef.get();
                    compoundButton.setOnCheckedChangeListener(null);
                    // Flipping the current state undoes the user's toggle: if the user turned
                    // protection on and the call fails, isChecked is true and the switch goes back
                    // to false.
                    compoundButton.setChecked(!compoundButton.isChecked());
                    compoundButton.setOnCheckedChangeListener(getCheckedChangeListener(fragmentRef.get()));
                }
            }
        }
    }

    /**
     * Lets the static task reach the fragment's shared listener instance.
     */
    private static CompoundButton.OnCheckedChangeListener getCheckedChangeListener(ProfileManagementFragment fragment) {
        return fragment.protectedCheckedListener;
    }

    /**
     * The single rebuild path the tasks use after a successful request.
     */
    static void refreshProfiles(ProfileManagementFragment fragment) {
        fragment.populateList();
    }

    @Override
    public void showHome() {
        super.showHome();
        // Returning to the home view rebuilds the rows from the current UserSession profiles.
        populateList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When this screen is nested in a ProfileListFragment, leaving it clears that parent's
        // pending name.
        if (getParentFragment() != null && getParentFragment() instanceof ProfileListFragment)
            ((ProfileListFragment) getParentFragment()).clearPendingName();
    }

    @Override
    public String getTitle() {
        return getString(R.string.GaProfileManagement);
    }

    @Override
    protected View getMaxWidthView() {
        return binding.listView;
    }

    @Override
    protected void applyMaxWidth(View rootView) {
        super.applyMaxWidth(rootView);

        // Setting the current adapter again makes the ListView lay its rows out afresh at the new
        // width.
        binding.listView.setAdapter(binding.listView.getAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        setProgress(R.string.ProfileManagement, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen name is reported only when tracking is enabled for this context.
        if (ScreenUtils2.isTrackingEnabled(requireContext())) {
            App.trackScreenName(getTitle());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null)
            password = getArguments().getString("password");

        // Pull-to-refresh is switched off; reloads happen only through setupContent.
        binding.refreshLayout.setEnabled(false);

        // The adapter and its listeners are set up only on the first view creation; later views
        // reuse the same adapter.
        if (adapter == null) {
            adapter = new SettingsListAdapter(requireActivity(), 32);
            adapter.setCheckedChangeListener(protectedCheckedListener);
            adapter.setClickListener(this::onIconClick);
        }

        binding.listView.setDividerHeight(0);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(this);
        // Registering is what lets a long press, or showContextMenuForChild from onItemClick,
        // reach onCreateContextMenu.
        registerForContextMenu(binding.listView);

        populateList();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Object obj = adapter.getItem(info.position);
        // Only real profiles (guid not 0) get a menu; the switch, divider, header and create rows
        // get none.
        if (obj instanceof Profile) {
            Profile profile = (Profile) obj;
            if (profile.getGuid() != 0) {
                requireActivity().getMenuInflater().inflate(R.menu.context_profile_management, menu);
                // Locked profiles keep the delete option but have rename hidden.
                menu.findItem(R.id.option_rename_profile).setVisible(!profile.isLocked());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The create entry (guid 0) opens the new-profile dialog; a tap on any other profile opens
        // the same rename/delete menu as a long press.
        Profile profile = (Profile) adapter.getItem(position);
        if (profile != null && profile.getGuid() == 0)
            NewProfileDialog.showDialog(getParentFragmentManager(), this);
        else {
            binding.listView.showContextMenuForChild(view);
        }
    }
}
