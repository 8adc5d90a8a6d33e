package app.profiles;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dialogs.BaseDialogFragment;

import tv.perception.android.elshasha.R;

import app.util.ViewUtils;

public class NewProfileDialog extends BaseDialogFragment {

    /**
     * Used to find an instance already added, so a second call reuses it instead of stacking
     * another.
     */
    private static final String TAG = "e";

    private EditText nameField;
    private String enteredName;

    /**
     * Record the name being entered so it can be restored when the dialog is re-created due to
     * configuration changes.
     */
    private void saveName() {
        enteredName = nameField.getText().toString();
    }

    /**
     * Restore the entered name from the record in case the dialog was re-created due to configuration changes.
     */
    private void restoreName() {
        nameField.setText(enteredName);
        if (!TextUtils.isEmpty(enteredName)) {
            nameField.setSelection(enteredName.length());
        }
    }

    /**
     * The name is sent exactly as typed, even when empty. Checking it is left to whoever receives
     * result 303.
     */
    private void onAddClicked(DialogInterface dialog, int which) {
        // Add profile with entered name
        Bundle res = new Bundle();
        res.putString("new_name", nameField.getText().toString());
        sendResult(303, res);
        dismiss();
    }

    /**
     * Show the dialog to enter new profile's name
     *
     * @param fm    Fragment manager
     * @param target Target fragment
     */
    public static void showDialog(FragmentManager fm, Fragment target) {
        // A found instance is reused, keeping its field state.
        NewProfileDialog newProfileDialog = (NewProfileDialog) fm.findFragmentByTag(TAG);
        if (newProfileDialog == null) {
            newProfileDialog = new NewProfileDialog();
        }

        fm.executePendingTransactions();
        if (!newProfileDialog.isAdded()) {
            newProfileDialog.setTargetFragment(target, 0);
            fm.beginTransaction().add(newProfileDialog, TAG).commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Save the entered name so that it can be restored in the re-shown dialog
        saveName();
        FragmentManager fm = getParentFragmentManager();
        dismiss();
        showDialog(fm, getTargetFragment());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(R.string.NewProfile);
        builder.setMessage(R.string.EnterNewProfileName);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_text, null);

        nameField = (EditText) dialogView.findViewById(R.id.editText);
        nameField.setSingleLine();
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        nameField.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // At most 128 characters can be entered.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});

        restoreName();

        builder.setView(dialogView);
        // Unlike the password dialog, this keeps the default behaviour of dismissing on click.
        builder.setPositiveButton(R.string.Add, this::onAddClicked);
        builder.setNegativeButton(R.string.Cancel, null);

        return ViewUtils.createInputDialog(builder, nameField, requireActivity(), true);
    }

}
