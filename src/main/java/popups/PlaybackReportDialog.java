/*
 * Shows a one-button message with the audio session id given to show(), followed by the current
 * player's additional report text when there is one. The id is stored in the fragment arguments
 * and read back in onCreateDialog, so it is still there when the system recreates the dialog.
 */
package popups;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.player.BasePlayer;
import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PlaybackReport;
import tv.perception.android.player.PlayerController;

/**
 * Shows what the player reports about the stream that plays, with its audio session.
 */
public class PlaybackReportDialog extends BaseDialogFragment {

    private static final String TAG = "PlaybackReportDialog";
    private static final String EXTRA_SESSION_ID = "session_id";

    public static void show(FragmentManager fragmentManager, int sessionId) {
        PlaybackReportDialog dialog = new PlaybackReportDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_SESSION_ID, sessionId);
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BasePlayer player = PlayerController.getInstance().getPlayer();
        // With no current player, report stays null and only the session line is shown.
        PlaybackReport report = player != null ? player.getPlaybackReport() : null;
        // The extra line is added only when both the report and its info are non-null; for
        // example, session 7 with no info shows just "Audio session 7".
        String text = "Audio session " + requireArguments().getInt(EXTRA_SESSION_ID)
                + (report != null && report.getAdditionalInfo() != null ? "\n" + report.getAdditionalInfo() : "");
        return createDialogBuilder()
                .setMessage(text)
                .setPositiveButton(R.string.Ok, null)
                .create();
    }
}
