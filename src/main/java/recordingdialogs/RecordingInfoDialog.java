package recordingdialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrRecording;

/**
 * Tells what sharing a recording means: shared recordings are seen by the other profiles.
 */
public class RecordingInfoDialog extends BaseDialogFragment {

    public static final String TAG = RecordingInfoDialog.class.getName();

    /** Implemented by the screen that shows this dialog when information is asked for. */
    public interface Listener {
        void onInfoRequested(PvrRecording recording);
    }

    public static RecordingInfoDialog newInstance() {
        return new RecordingInfoDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialogBuilder()
                .setTitle(R.string.Shared)
                .setMessage(R.string.SharedWithOtherProfiles)
                .setPositiveButton(R.string.Ok, null)
                .create();
    }
}
