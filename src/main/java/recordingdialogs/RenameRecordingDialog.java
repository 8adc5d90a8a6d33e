/*
 * Lets the user rename one recording. newInstance stores the recording in the arguments, and
 * onCreateDialog puts its current name into a single-line field with the cursor at the end. Save
 * trims the text and passes only the new name, not the recording, to the hosting activity's
 * Listener.
 */
package recordingdialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import app.ui.binding.DialogEditTextBinding;
import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrRecording;

/**
 * Edits the recording's name; Save with a non-blank name tells the hosting activity's Listener.
 */
public class RenameRecordingDialog extends BaseDialogFragment {

    public static final String TAG = RenameRecordingDialog.class.getName();

    public interface Listener {
        void onRenameConfirmed(String newName);
    }

    public static RenameRecordingDialog newInstance(PvrRecording recording) {
        RenameRecordingDialog dialog = new RenameRecordingDialog();
        Bundle args = new Bundle();
        args.putSerializable("recording", recording);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PvrRecording recording = (PvrRecording) requireArguments().getSerializable("recording");
        DialogEditTextBinding binding = DialogEditTextBinding.inflate(LayoutInflater.from(requireContext()), null, false);
        binding.editText.setSingleLine();
        // Plain text, with the keyboard capitalising the first letter of each sentence.
        binding.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        binding.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        // A null recording or name leaves the field empty, and the cursor is placed only when
        // there is text to put it after.
        if (recording != null && recording.getName() != null) {
            binding.editText.setText(recording.getName());
            // A selection at the name's length puts the cursor after the last character, e.g.
            // position 5 for "Match".
            binding.editText.setSelection(recording.getName().length());
        }
        prepareContentView(binding.getRootView());
        return createDialogBuilder()
                .setTitle(R.string.Rename)
                .setView(binding.getRootView())
                .setPositiveButton(R.string.Save, (dialog, which) -> {
                    // Null text counts as empty, and trimming empties a name of only spaces, so
                    // Save then reports nothing; the same happens when the activity does not
                    // implement Listener.
                    String name = binding.editText.getText() != null ? binding.editText.getText().toString().trim() : "";
                    if (!TextUtils.isEmpty(name) && getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onRenameConfirmed(name);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
