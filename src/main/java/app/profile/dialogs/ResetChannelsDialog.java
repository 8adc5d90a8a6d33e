/*
 * Confirmation dialog that resets one channel setting, chosen by an integer type in its arguments:
 * 1 and 11 reset the TV and radio order, 2 and 12 locking, 3 and 13 skipping, and 4 and 14
 * favorites. Each radio type is its TV type plus ten. show() reuses a dialog already registered
 * under a tag made from the type and shows it only if it is not added and the state is not saved.
 * In onStart the confirm button gets its own handler so the dialog stays open; for the locking
 * types it first checks the entered password against the session. A ResetChannelsTask then sends
 * the reset, reloads the matching channel list, and either dismisses the dialog with a success
 * toast or shows a retry error.
 */
package app.profile.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import app.ui.favorites.ChannelType;
import app.settings.UserSession;
import app.util.ToastManager;
import app.util.ViewUtils;
import asynctask.AsyncTask;
import dialogs.BaseDialogFragment;
import dialogs.MessageDialog;

import tv.perception.android.elshasha.R;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

public class ResetChannelsDialog extends BaseDialogFragment
{
    /**
     * The type is appended to this tag, so each reset type is found and shown under its own
     * fragment tag.
     */
    private static final String TAG = "o";

    /**
     * At most one reset runs per dialog, because a new confirm cancels the active task.
     */
    private ResetChannelsTask resetTask;
    /**
     * Created only for types 2 and 12; the other types never read it.
     */
    private EditText passwordInput;
    /**
     * Filled from the arguments in onCreateDialog, before onStart installs the confirm handler
     * that reads it.
     */
    private int dialogType;

    /**
     * Creates a new instance of this dialog
     * @return A new instance of this dialog
     */
    private static ResetChannelsDialog newInstance()
    {
        return new ResetChannelsDialog();
    }

    public static void show(FragmentManager fragmentManager, int dialogType)
    {
        Bundle args = new Bundle();
        args.putInt("type", dialogType);

        String tag  = ResetChannelsDialog.TAG + dialogType;
        ResetChannelsDialog dialog = (ResetChannelsDialog) fragmentManager.findFragmentByTag(tag);
        if (dialog == null)
        {
            dialog = ResetChannelsDialog.newInstance();
            dialog.setArguments(args);
            // Only a newly created dialog gets arguments and this setting; one found by tag keeps
            // its own.
            dialog.setRetainInstance(false);
        }

        // Pending transactions run first so that isAdded sees a show of the same tag that was
        // committed but not yet executed, which prevents a duplicate.
        fragmentManager.executePendingTransactions();
        // Showing after the state was saved would commit a transaction that FragmentManager
        // rejects, so the call is skipped instead.
        if (!dialog.isAdded() && !fragmentManager.isStateSaved())
        {
            dialog.show(fragmentManager, tag);
        }
    }

    private void startReset()
    {
        // Cancels a reset still running from an earlier confirm, so only the latest one reports
        // back.
        if (resetTask != null && resetTask.isActive())
        {
            resetTask.cancel();
        }
        resetTask = new ResetChannelsTask(this, dialogType);
        resetTask.execute();
    }

    /**
     * Callback for pressing the positive button
     */
    private void onConfirmClicked(View v)
    {
        // The locking resets need the session password; a match starts the reset, otherwise the
        // field is cleared, a toast is shown and the dialog stays open for another try.
        if (dialogType == 2 || dialogType == 12)
        {
            // Check the entered password
            if (passwordInput.getText().toString().equals(UserSession.getPassword()))
            {
                startReset();
            }
            else
            {
                passwordInput.setText("");
                ToastManager.getInstance().show(R.string.IncorrectPasswordMessage, 0);
            }
        }
        else
        {
            startReset();
        }
    }

    /**
     * Replaces the positive button's handler so the dialog is not dismissed automatically
     */
    @Override
    public void onStart()
    {
        super.onStart();

        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null)
        {
            // The builder's confirm button has a null listener, which would dismiss the dialog on
            // click; replacing the button's listener after the dialog is shown keeps it open until
            // the task calls dismiss.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> onConfirmClicked(v));
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // show() always sets this argument, so it is present for dialogs created through show().
        dialogType = getArguments().getInt("type");

        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.ConfirmReset);
        // A null listener only dismisses the dialog.
        builder.setNegativeButton(R.string.Cancel,null);

        switch (dialogType)
        {
            case 1:
                builder.setMessage(R.string.ConfirmTvChannelsOrderReset);
                builder.setPositiveButton(R.string.Confirm, null);
                break;
            case 11:
                builder.setMessage(R.string.ConfirmRadioChannelsOrderReset);
                builder.setPositiveButton(R.string.Confirm, null);
                break;
            case 2:
                builder.setMessage(R.string.ConfirmTvChannelsLockingResetWithPassword);
                // Type 2 inflates the password layout, while type 12 uses the plain edit-text
                // layout with the same input settings.
                ViewGroup dialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_text_password, null);
                passwordInput = (EditText) dialogView.findViewById(R.id.editText);
                passwordInput.setSingleLine();
                // Numeric keypad, masked characters and at most 10 characters.
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

                builder.setView(dialogView);
                builder.setPositiveButton(R.string.Confirm, null);
                builder.setNegativeButton(R.string.Cancel, null);

                // Returns through ViewUtils.createInputDialog with the field instead of
                // builder.create().
                return ViewUtils.createInputDialog(builder, passwordInput, requireActivity(), true);

            case 12:
                builder.setMessage(R.string.ConfirmRadioChannelsLockingResetWithPassword);
                ViewGroup radioDialogView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_text, null);
                passwordInput = (EditText) radioDialogView.findViewById(R.id.editText);
                passwordInput.setSingleLine();
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });

                builder.setView(radioDialogView);
                builder.setPositiveButton(R.string.Confirm, null);
                builder.setNegativeButton(R.string.Cancel, null);

                return ViewUtils.createInputDialog(builder, passwordInput, requireActivity(), true);

            case 14:
                builder.setMessage(R.string.ConfirmRadioChannelsFavoritesReset);
                builder.setPositiveButton(R.string.Confirm, null);
                break;
            case 4:
                builder.setMessage(R.string.ConfirmTvChannelsFavoritesReset);
                builder.setPositiveButton(R.string.Confirm, null);
                break;
            case 3:
                builder.setMessage(R.string.ConfirmTvChannelsSkippingReset);
                builder.setPositiveButton(R.string.Confirm, null);
                break;
            case 13:
                builder.setMessage(R.string.ConfirmRadioChannelsSkippingReset);
                builder.setPositiveButton(R.string.Confirm, null);
                break;
            // An unknown type gets only the title and the Cancel button.
            default:
                break;
        }

        return builder.create();
    }

    /**
     * Resets the selected channel setting and reloads the channel list
     */
    private static class ResetChannelsTask extends AsyncTask<Integer, ApiResponse>
    {
        /**
         * Weak so a finished task does not keep a closed dialog alive; onPostExecute skips all UI
         * work once it is gone.
         */
        private final WeakReference<ResetChannelsDialog> ownerRef;
        private final int                                channelType;

        ResetChannelsTask(ResetChannelsDialog owner, int channelType)
        {
            this.ownerRef = new WeakReference<>(owner);
            this.channelType = channelType;
        }

        @Override
        public ApiResponse doInBackground(Integer... params)
        {
            ApiResponse apiResponse = null;

            // Each case passes null as the channel list for its setting and kind; an unknown type
            // leaves the response null and sends nothing.
            switch (channelType)
            {
                case 1:
                    apiResponse = ApiClient.setChannelsOrder(ChannelType.TV, null);
                    break;
                case 11:
                    apiResponse = ApiClient.setChannelsOrder(ChannelType.RADIO, null);
                    break;
                case 2:
                    apiResponse = ApiClient.setLockedChannels(ChannelType.TV, null);
                    break;
                case 12:
                    apiResponse = ApiClient.setLockedChannels(ChannelType.RADIO, null);
                    break;
                case 3:
                    apiResponse = ApiClient.setSkippedChannels(ChannelType.TV, null);
                    break;
                case 13:
                    apiResponse = ApiClient.setSkippedChannels(ChannelType.RADIO, null);
                    break;
                case 14:
                    apiResponse = ApiClient.setFavoriteChannels(ChannelType.RADIO, null);
                    break;
                case 4:
                    apiResponse = ApiClient.setFavoriteChannels(ChannelType.TV, null);
                    break;
                default:
                    break;
            }

            // The reload runs only after a successful reset, and its response replaces the
            // reset's, so onPostExecute reports the reload. For example, type 13 sends the radio
            // skipping reset and then reloads all radio channels.
            if (apiResponse != null && apiResponse.getErrorType() == 0)
            {
                // Types 1 to 4 reload TV; every other type that got this far is a radio type from
                // 11 to 14.
                if (channelType == 1 || channelType == 2 || channelType == 3 || channelType == 4)
                {
                    apiResponse = ApiClient.getAllChannels(ChannelType.TV, 0L);
                }
                else
                {
                    apiResponse = ApiClient.getAllChannels(ChannelType.RADIO, 0L);
                }
            }

            return apiResponse;
        }

        @Override
        public void onPostExecute(ApiResponse result)
        {
            // A null result, as from an unknown type, ends the task without a message and leaves
            // the dialog open.
            if (result == null)
            {
                return;
            }
            if (ownerRef != null && ownerRef.get() != null)
            {
                ResetChannelsDialog owner = ownerRef.get();
                if (result.getErrorType() == 0)
                {
                    String message = null;
                    switch (channelType)
                    {
                        case 1:
                            message = owner.getString(R.string.TvChannelsOrderResetSuccessful);
                            break;
                        case 11:
                            message = owner.getString(R.string.RadioChannelsOrderResetSuccessful);
                            break;
                        case 3:
                            message = owner.getString(R.string.TvChannelsSkippingResetSuccessful);
                            break;
                        case 13:
                            message = owner.getString(R.string.RadioChannelsSkippingResetSuccessful);
                            break;
                        case 2:
                            message = owner.getString(R.string.TvChannelsLockingResetSuccessful);
                            break;
                        case 12:
                            message = owner.getString(R.string.RadioChannelsLockingResetSuccessful);
                            break;
                        case 14:
                            message = owner.getString(R.string.RadioChannelsFavoritesResetSuccessful);
                            break;
                        case 4:
                            message = owner.getString(R.string.TvChannelsFavoritesResetSuccessful);
                            break;
                        default:
                            break;
                    }
                    // The message is the one chosen for the type; the dialog closes only on
                    // success.
                    ToastManager.getInstance().showText(message, 0);
                    owner.dismiss();
                }
                else
                {
                    // On error the dialog stays open, and the retry dialog gets the error type,
                    // the error message and the reset type.
                    MessageDialog.showCodeRetry(owner.getParentFragmentManager(), result.getErrorType(), result.getError().getMessage(),
                            channelType);
                }
            }
        }
    }
}
