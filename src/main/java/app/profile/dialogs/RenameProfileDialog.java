/*
 * Shows a text prompt, prefilled with a profile's current name, and passes the new name to the
 * fragment that opened it. show stores that target fragment and the guid. onCreateDialog reads the
 * guid back and builds the field, and the positive button packs action 3012, the typed text and
 * the guid into a bundle for the target's setupContent.
 */
package app.profile.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.BaseFragment;

import dialogs.BaseDialogFragment;

import app.settings.UserSession;

import app.util.ViewUtils;

import tv.perception.android.elshasha.R;

public class RenameProfileDialog extends BaseDialogFragment {

    private static final String TAG = "i";

    /**
     * The text is sent exactly as typed, with no trimming or empty check here. The target fragment
     * must be a BaseFragment for the cast to succeed.
     */
    private void onRenameConfirmed(EditText editText, long guid, DialogInterface dialog, int which) {
        Bundle arguments = new Bundle();
        arguments.putInt("action", 3012);
        arguments.putString("new_name", editText.getText().toString());
        arguments.putLong("guid", guid);
        ((BaseFragment) getTargetFragment()).setupContent(0, arguments);
        dismiss();
    }

    public static void show(FragmentManager fm, Fragment fragment, long guid) {
        // An existing dialog under TAG is reused, keeping its original target fragment and guid.
        RenameProfileDialog dialog = (RenameProfileDialog) fm.findFragmentByTag(RenameProfileDialog.TAG);
        if (dialog == null) {
            dialog = new RenameProfileDialog();
            dialog.setTargetFragment(fragment, 0);

            Bundle newState = new Bundle();
            newState.putLong("guid", guid);
            dialog.setArguments(newState);
        }

        // Pending transactions are flushed so isAdded reflects any show still queued, preventing a
        // duplicate dialog.
        fm.executePendingTransactions();
        if (!dialog.isAdded()) {
            dialog.show(fm, RenameProfileDialog.TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a guid argument, the active profile is the one renamed.
        long guid = getArguments().getLong("guid", UserSession.getActiveProfileGuid());

        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.ProfileEnterNewName);

        ViewGroup content = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) content.findViewById(R.id.editText);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Input is capped at 128 characters, and the cursor is placed after the prefilled name.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(128) });
        editText.setText(UserSession.getProfile(guid).getName());
        editText.setSelection(editText.getText().length());

        builder.setView(content);
        builder.setPositiveButton(R.string.Rename,
                (dialog, which) -> onRenameConfirmed(editText, guid, dialog, which));
        builder.setNegativeButton(R.string.Cancel, null);

        return ViewUtils.createDialog(builder, editText, getActivity(), true);
    }

}
