/*
 * Confirms deleting one recording. newInstance stores the recording in the arguments, and
 * onCreateDialog reads it back and builds a dialog with Delete and Cancel. Delete passes the
 * recording to the hosting activity if that activity implements Listener.
 */
package recordingdialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrRecording;

/**
 * Asks whether to delete the recording; Delete tells the hosting activity's Listener.
 */
public class DeleteRecordingDialog extends BaseDialogFragment {

    public static final String TAG = DeleteRecordingDialog.class.getName();

    public interface Listener {
        void onDeleteConfirmed(PvrRecording recording);
    }

    public static DeleteRecordingDialog newInstance(PvrRecording recording) {
        DeleteRecordingDialog dialog = new DeleteRecordingDialog();
        Bundle args = new Bundle();
        // Kept in the arguments so the recording survives recreation of the dialog.
        args.putSerializable("recording", recording);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PvrRecording recording = (PvrRecording) requireArguments().getSerializable("recording");
        return createDialogBuilder()
                .setTitle(R.string.DeleteRecordingTitle)
                .setMessage(R.string.DeleteRecordingMessage)
                .setPositiveButton(R.string.Delete, (dialog, which) -> {
                    // An activity that does not implement Listener is not told, so Delete then
                    // reports nothing.
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onDeleteConfirmed(recording);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
