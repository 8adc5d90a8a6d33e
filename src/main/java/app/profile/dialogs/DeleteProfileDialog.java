/*
 * Lets the user delete a profile from a dialog. On creation, a background task asks the server how
 * much purchased, recorded and scheduled content the profile holds. The dialog then shows those
 * counts and, when there is any, a switch and spinner for choosing another profile to receive it.
 * Confirming passes up to two gates, an account password check and a profile lock dialog, before a
 * second task sends the delete with the chosen target and any password. Both tasks share one field
 * and report back through a weak reference, while updateView redraws from the selection, switch
 * and count fields each time.
 */
package app.profile.dialogs;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.selectprofile.ProfileCreateTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import app.settings.AppConfig;

import app.ui.binding.ProfileDeleteBinding;

import dialogs.BaseDialogFragment;

import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.ProfileDeleteResponse;

import app.util.DurationFormatter;
import app.util.ToastManager;
import app.util.DeviceFlags;

import app.profiles.LockedProfileDialog;
import app.profiles.ProfileAdapter;

import asynctask.AsyncTask;

import app.settings.UserSession;

public class DeleteProfileDialog extends BaseDialogFragment
        implements AdapterView.OnItemSelectedListener, LockedProfileDialog.ProfileUnlockListener {

    private static final String TAG = "g";

    /**
     * Action codes passed to DeleteProfileTask: 1 runs the content check and any other value sends
     * the delete. 305 is also the code handed to the password and lock dialogs.
     */
    private static final int ACTION_VALIDATE_DELETE = 1;
    private static final int ACTION_CONFIRM_DELETE = 305;

    /**
     * Argument keys for the password given to showWith and the guid of the profile to delete;
     * onCreate reads both back.
     */
    private static final String KEY_LOCK_PIN = "password";
    private static final String KEY_PROFILE_GUID = "delete_profile_guid";

    /**
     * Only one task is kept: startDelete cancels an active one before starting the next.
     */
    private DeleteProfileTask deleteTask;
    private ProfileDeleteBinding binding;
    /**
     * Spinner entries: an empty placeholder Profile at index 0, then every session profile except
     * the one being deleted.
     */
    private ArrayList<Profile> profiles;
    private LoadingListener callback;
    /**
     * Guid of the profile that content moves to. While the move switch is on, the OK button stays
     * disabled as long as this is 0.
     */
    private long selectedGuid;
    /**
     * Spinner position and switch state, copied by saveState and reapplied by restoreState.
     */
    private int selectedPosition;
    private boolean moveContent;

    /**
     * Account password or profile PIN. While it is null, onConfirmClicked may prompt for one; once
     * it is set, both prompts are skipped.
     */
    private String password;
    private long profileGuid;
    /**
     * Content counts from the validate response. All start at 0, and updateView hides the move
     * controls when all three are 0.
     */
    private int vodCount;
    private int recordingCount;
    private int scheduleCount;

    /**
     * Runs one server call off the main thread. It holds the dialog only weakly, so the dialog can
     * be collected while the call is in flight.
     */
    private static class DeleteProfileTask extends AsyncTask<Void, ApiResponse> {

        private final WeakReference<DeleteProfileDialog> ownerRef;
        private final long targetGuid;
        private final long profileGuid;
        private final long currentUserGuid;
        private final int actionType;
        private final String password;

        DeleteProfileTask(DeleteProfileDialog owner, int action, long guid, long target, String pass) {
            ownerRef = new WeakReference<>(owner);
            actionType = action;
            profileGuid = guid;
            targetGuid = target;
            // The current profile is captured at construction so onPostExecute can tell whether
            // the deleted profile was the active one.
            currentUserGuid = UserSession.getCurrentProfile().getGuid();
            password = pass;
        }

        @Override
        public ApiResponse doInBackground(Void... args) {
            // Action 1 only asks what content would be lost. Every other action deletes, with a
            // target of 0 when content is not being moved.
            if (actionType == ACTION_VALIDATE_DELETE) {
                return ApiClient.validateDeleteProfile(profileGuid);
            }

            return ApiClient.deleteProfile(profileGuid, targetGuid, password);
        }

        @Override
        public void onPreExecute() {
            // The positive button (-1, DialogInterface.BUTTON_POSITIVE) is disabled during a
            // delete to block a second submit. The validate call is started inside onCreateDialog,
            // before the AlertDialog's buttons exist, so it is left out.
            if (actionType != ACTION_VALIDATE_DELETE) {
                ((AlertDialog) ownerRef.get().getDialog()).getButton(-1).setEnabled(false);
            }

            // The content is hidden behind the throbber until onPostExecute restores it.
            ownerRef.get().binding.scrollView.setVisibility(View.GONE);
            ownerRef.get().binding.throbber.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(ApiResponse result) {
            // Once the dialog has been collected, the result is dropped without touching any view.
            if (ownerRef != null && ownerRef.get() != null) {
                DeleteProfileDialog owner = ownerRef.get();

                if (result != null) {
                    // A non-zero error type shows the server error and re-enables the positive
                    // button so the user can try again.
                    if (result.getErrorType() != 0) {
                        // error
                        MessageDialog.showApiError(owner.getChildFragmentManager(), result);
                        ((AlertDialog) ownerRef.get().getDialog()).getButton(-1).setEnabled(true);
                    } else if (actionType == ACTION_VALIDATE_DELETE) {
                        // response for validate delete
                        ProfileDeleteResponse profileDeleteResult = (ProfileDeleteResponse) result;
                        // Example: a response with 2 purchased titles, 0 recordings and 1 schedule
                        // makes updateView show the move controls and list two bullet lines.
                        owner.vodCount = profileDeleteResult.getVodPurchasedTitleCount();
                        owner.recordingCount = profileDeleteResult.getPvrRecordedContentCount();
                        owner.scheduleCount = profileDeleteResult.getPvrScheduleCount();
                        owner.updateView();
                    } else if (actionType == ACTION_CONFIRM_DELETE) {
                        // response for profile deletion
                        ToastManager.getInstance().show(R.string.ProfileDeleted, 0);

                        // Deleting the profile that was current when the task was built clears the
                        // session's current profile.
                        if (profileGuid == currentUserGuid) {
                            UserSession.setCurrentProfile(null);
                        }

                        // The listener gets the deleted guid and is then dropped before dismiss.
                        owner.notifyProfileDeleted(profileGuid);
                        owner.callback = null;
                        owner.dismiss();
                    }
                }

                // Runs for every outcome, including a null result, but only while the fragment
                // still has a context.
                if (owner.getContext() != null) {
                    owner.binding.scrollView.setVisibility(View.VISIBLE);
                    owner.binding.throbber.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Any switch change redraws, which shows or hides the spinner and changes whether OK is
     * enabled.
     */
    private void onMoveToggled(CompoundButton button, boolean isChecked) {
        updateView();
    }

    /**
     * Tapping anywhere on the row flips the switch, and that change then fires onMoveToggled.
     */
    private void onToggleClicked(View keepContentLayout) {
        binding.keepContentSwitch.toggle();
    }

    /**
     * Order matters: the account password check comes first, then the profile lock, otherwise
     * deletion starts directly. 314 is the code startDelete verifies through ProfileCreateTask.
     */
    private void onConfirmClicked(View button) {
        // The password prompt needs three things at once: the check enabled in config, no password
        // held, and profile mode 1.
        if (AppConfig.isPasswordCheckEnabled() && password == null && UserSession.getProfileMode() == 1) {
            MessageDialog.showRetryDialog(getChildFragmentManager(), null, 314,
                    getString(R.string.DeleteProfile), ACTION_CONFIRM_DELETE);
        } else if (UserSession.getProfile(profileGuid).isLocked() && password == null) {
            // The lock dialog answers through onUnlocked with 305, which leads to startDelete.
            LockedProfileDialog.showDialog(getChildFragmentManager(), null, ACTION_CONFIRM_DELETE, profileGuid);
        } else {
            startDelete(ACTION_CONFIRM_DELETE, null);
        }
    }

    /**
     * The listener is set on the instance rather than stored in the arguments, so it lasts only as
     * long as this object.
     */
    private static DeleteProfileDialog newInstance(LoadingListener callback) {
        DeleteProfileDialog fragment = new DeleteProfileDialog();
        fragment.setListener(callback);
        return fragment;
    }

    private void notifyProfileDeleted(long guid) {
        if (callback != null) {
            callback.onProfileSwitched(guid);
        }
    }

    /**
     * Handles three kinds of request: 314 verifies a password, 306 applies a target chosen after
     * unlocking, and any other value starts a DeleteProfileTask.
     */
    private void startDelete(int action, Bundle data) {
        // A password arriving under extra_bundle replaces any held one before the branches below
        // read it.
        if (data != null && data.containsKey("extra_bundle")) {
            password = data.getString("extra_bundle");
        }

        if (action == 314 && password != null) {
            // verify the entered password before continuing
            new ProfileCreateTask(password, new ProfileCreateTask.TaskListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        startDelete(ACTION_CONFIRM_DELETE, null);
                    }
                }

                @Override
                public void onError(String error) {
                    password = null;
                    MessageDialog.showCodeTitle(getChildFragmentManager(), -100, getString(R.string.Oops), error);
                }
            }).execute();
            return;
        }

        // A 306 request without data changes nothing and does not redraw.
        if (action == 306) {
            if (data != null) {
                long targetGuid = data.getLong("profileGuid", 0);

                // Moves the spinner to the row whose guid matches. If no row matches, selectedGuid
                // keeps its old value.
                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).getGuid() == targetGuid) {
                        selectedGuid = targetGuid;
                        binding.moveContentToSpinner.setSelection(i);
                    }
                }

                updateView();
            }
        } else {
            if (deleteTask != null && deleteTask.isActive()) {
                deleteTask.cancel();
            }

            // With the switch off, target 0 is sent whatever the spinner shows.
            deleteTask = new DeleteProfileTask(this, action, profileGuid,
                    binding.keepContentSwitch.isChecked() ? selectedGuid : 0, password);
            deleteTask.execute();
        }
    }

    /**
     * Redraws from the current fields. It does nothing until getDialog returns a dialog, so calls
     * made while onCreateDialog runs have no effect.
     */
    private void updateView() {
        AlertDialog alert = (AlertDialog) getDialog();

        if (alert != null) {
            binding.name.setText(UserSession.getProfile(profileGuid).getName());

            Button okButton = alert.getButton(-1);
            // Setting the listener on the button itself replaces the builder's null listener. A
            // tap then runs onConfirmClicked, and the dialog stays open instead of closing on its
            // own.
            okButton.setOnClickListener(this::onConfirmClicked);

            // With no content to lose, only the name and the no-content message stay visible, and
            // OK is always enabled.
            if (vodCount == 0 && recordingCount == 0 && scheduleCount == 0) {
                binding.moveContentDescription.setText(R.string.NoExistingContentMessage);
                binding.contentDivider.getRoot().setVisibility(View.GONE);
                binding.keepContentLayout.setVisibility(View.GONE);
                binding.keepContentSwitch.setVisibility(View.GONE);
                binding.moveContentToTitle.setVisibility(View.GONE);
                binding.moveContentToSpinner.setVisibility(View.GONE);
                okButton.setEnabled(true);
            } else {
                binding.contentDivider.getRoot().setVisibility(View.VISIBLE);
                binding.keepContentLayout.setVisibility(View.VISIBLE);
                binding.moveContentToTitle.setVisibility(View.VISIBLE);
                binding.moveContentToSpinner.setVisibility(View.VISIBLE);

                String msg;

                if (binding.keepContentSwitch.isChecked()) {
                    binding.moveContentToSpinner.setEnabled(true);
                    // With moving on, OK waits for a target: a selectedGuid of 0 keeps it
                    // disabled.
                    okButton.setEnabled(selectedGuid != 0);
                    msg = getString(R.string.ExistingContentWillBeMoved) + ":";
                    binding.moveContentToSpinner.setVisibility(View.VISIBLE);
                    binding.moveContentToTitle.setVisibility(View.VISIBLE);
                } else {
                    binding.moveContentToSpinner.setEnabled(false);
                    okButton.setEnabled(true);
                    msg = getString(R.string.ExistingContentWillBeRemoved) + ":";
                    binding.moveContentToSpinner.setVisibility(View.GONE);
                    binding.moveContentToTitle.setVisibility(View.GONE);
                }
                // Example: with vodCount 3 and the switch on, the text is the moved message and a
                // colon, a newline, then a bullet, the localized 3, the plural label for
                // RentedVodAsset and a newline. Counts of 0 add no line.
                msg += "\n";

                if (vodCount > 0) {
                    String label = DurationFormatter.getQuantityLabel("RentedVodAsset", vodCount, false);
                    msg += "• " + DeviceFlags.localizeNumber(String.valueOf(vodCount)) + " " + label + "\n";
                }
                if (recordingCount > 0) {
                    String label = DurationFormatter.getQuantityLabel("Recording", recordingCount, false);
                    msg += "• " + DeviceFlags.localizeNumber(String.valueOf(recordingCount)) + " " + label + "\n";
                }
                if (scheduleCount > 0) {
                    String label = DurationFormatter.getQuantityLabel("ScheduledRecording", scheduleCount, false);
                    msg += "• " + DeviceFlags.localizeNumber(String.valueOf(scheduleCount)) + " " + label + "\n";
                }

                binding.moveContentDescription.setText(msg);
                binding.moveContentDescription.applyFormatting();
            }
        }
    }

    private void restoreState() {
        // On a new instance both fields hold their defaults, so the spinner goes to the
        // placeholder row and the switch is set from false.
        binding.moveContentToSpinner.setSelection(selectedPosition);
        binding.keepContentSwitch.setChecked(moveContent);
    }

    private void saveState() {
        moveContent = binding.keepContentSwitch.isChecked();
        selectedPosition = binding.moveContentToSpinner.getSelectedItemPosition();
    }

    private void setListener(LoadingListener listener) {
        callback = listener;
    }

    /**
     * Deletes the current profile, with no password given in advance.
     */
    public static void show(FragmentManager fm, LoadingListener callback) {
        showWith(fm, callback, UserSession.getCurrentProfile().getGuid(), null);
    }

    public static void showWith(FragmentManager fm, LoadingListener callback, long guid, String pin) {
        // Skipped when the manager is null or has already saved its state, so no transaction is
        // committed after that point.
        if (fm != null && !fm.isStateSaved()) {
            // An existing fragment under TAG is reused, which prevents a second dialog; its
            // arguments are left unchanged.
            DeleteProfileDialog fragment = (DeleteProfileDialog) fm.findFragmentByTag(TAG);

            if (fragment == null) {
                fragment = newInstance(callback);
                Bundle data = new Bundle();
                data.putLong(KEY_PROFILE_GUID, guid);
                data.putString(KEY_LOCK_PIN, pin);
                fragment.setArguments(data);
                fragment.setRetainInstance(false);
            }

            // Pending transactions are flushed first so isAdded reflects any add or dismiss still
            // queued.
            fm.executePendingTransactions();
            if (!fragment.isAdded()) {
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            password = arguments.getString(KEY_LOCK_PIN);
            profileGuid = arguments.getLong(KEY_PROFILE_GUID);
        }
    }

    /**
     * Unlocking a locked profile picked in the spinner (306) makes it the target; any other unlock
     * leads to a confirmed delete with the current target.
     */
    @Override
    public void onUnlocked(int whatDialog, long targetId) {
        if (whatDialog == 306) {
            Bundle data = new Bundle();
            data.putLong("profileGuid", targetId);
            startDelete(306, data);
            return;
        }
        startDelete(ACTION_CONFIRM_DELETE, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaProfileDelete));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Before dismissing, the switch and spinner state are saved into fields. showWith then
        // gets the same profile guid and password, so an entered password is kept.
        saveState();
        FragmentManager fm = getParentFragmentManager();
        dismiss();
        showWith(fm, callback, profileGuid, password);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        final Profile profile = profiles.get(position);

        // Picking a locked profile other than the placeholder opens the lock dialog with 306 and
        // leaves selectedGuid unchanged until onUnlocked applies it.
        if (position != 0 && profile.isLocked()) {
            LockedProfileDialog.showDialog(getChildFragmentManager(), null, 306, profile.getGuid());
        } else {
            selectedGuid = profile.getGuid();
            updateView();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no row selected there is no target, so OK stays disabled while the move switch is
        // on.
        selectedGuid = 0;
        updateView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.DeleteProfile);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.ConfirmProfileDeletion, null);

        // While the dialog is being built, getDialog is null, so the switch listener's updateView
        // calls do nothing yet.
        binding = ProfileDeleteBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        binding.keepContentSwitch.setChecked(true);
        binding.keepContentSwitch.setOnCheckedChangeListener(this::onMoveToggled);
        binding.keepContentLayout.setOnClickListener(this::onToggleClicked);
        binding.keepContentSwitch.setTextOff(getString(R.string.No).toUpperCase(Locale.getDefault()));
        binding.keepContentSwitch.setTextOn(getString(R.string.Yes).toUpperCase(Locale.getDefault()));
        binding.keepContentSwitch.setTextColor(Color.WHITE);
        binding.moveContentToSpinner.setOnItemSelectedListener(this);
        binding.scrollView.setVisibility(View.GONE);
        binding.throbber.setVisibility(View.VISIBLE);

        // A guid of -1 is replaced with the active profile's guid before it is used to filter the
        // list below.
        if (profileGuid == -1) {
            profileGuid = UserSession.getActiveProfileGuid();
        }

        profiles = new ArrayList<>();
        // The placeholder at index 0 lets the spinner show no target; onItemSelected never checks
        // it for a lock.
        profiles.add(new Profile());
        if (UserSession.getProfiles() != null) {
            for (Profile profile : UserSession.getProfiles()) {
                if (profile.getGuid() != profileGuid) {
                    profiles.add(profile);
                }
            }
        }
        ProfileAdapter adapter = new ProfileAdapter(getContext(), profiles);
        adapter.setDropDownViewResource(R.layout.list_item_profile_spinner);
        binding.moveContentToSpinner.setAdapter(adapter);
        // On a new instance moveContent is false, so this leaves the switch unchecked in place of
        // the setChecked(true) above.
        restoreState();

        prepareContentView(view);
        builder.setView(view);
        // The content check starts before the dialog exists; its result calls updateView, which
        // fills in the name and counts.
        startDelete(ACTION_VALIDATE_DELETE, null);
        return builder.create();
    }

}
