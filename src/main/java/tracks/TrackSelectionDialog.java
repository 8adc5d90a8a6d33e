/*
 * Shows a list dialog of the current player's audio and subtitle tracks and applies the tapped row
 * to the player. The track lists are read once in onCreateDialog and captured by the click
 * listener. Because of that, a row's index always maps back to the same lists the rows were built
 * from, even if the player's tracks change while the dialog is open.
 */
package tracks;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.player.BasePlayer;
import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.library.model.AudioTrackInfo;
import tv.perception.android.library.model.SubtitleTrackInfo;
import tv.perception.android.player.PlayerController;

/**
 * Picks the audio track and the subtitles of the stream that plays.
 */
public class TrackSelectionDialog extends BaseDialogFragment {

    private static final String TAG = "TrackSelectionDialog";

    public static void show(FragmentManager fragmentManager) {
        new TrackSelectionDialog().show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BasePlayer player = PlayerController.getInstance().getPlayer();
        // With no player both lists are empty, so the dialog shows only the "disabled" subtitle
        // row, and tapping it does nothing.
        final List<AudioTrackInfo> audioTracks = player != null ? player.getAudioTracks() : new ArrayList<>();
        final List<SubtitleTrackInfo> subtitleTracks = player != null ? player.getSubtitleTracks() : new ArrayList<>();

        // Rows: the audio tracks, "subtitles disabled", then the subtitle tracks.
        final List<String> rows = new ArrayList<>();
        for (AudioTrackInfo track : audioTracks) {
            rows.add(getString(R.string.Language) + ": " + languageName(track.getLanguageIso()));
        }
        rows.add(getString(R.string.Subtitle) + ": " + getString(R.string.Disabled));
        for (SubtitleTrackInfo track : subtitleTracks) {
            rows.add(getString(R.string.Subtitle) + ": " + languageName(track.getLanguageIso()));
        }

        return createDialogBuilder()
                .setTitle(R.string.Languages)
                .setItems(rows.toArray(new String[0]), (dialog, which) -> {
                    if (player == null) {
                        return;
                    }
                    // The row index maps back through the layout built above. For example, with 2
                    // audio and 3 subtitle tracks, rows 0 and 1 select audio, row 2 disables
                    // subtitles, and row 4 selects subtitle 4 - 2 - 1 = 1.
                    if (which < audioTracks.size()) {
                        player.selectAudioTrack(audioTracks.get(which).getId());
                    } else if (which == audioTracks.size()) {
                        // The disabled row passes -1 instead of a track id.
                        player.selectSubtitleTrack(-1);
                    } else {
                        player.selectSubtitleTrack(subtitleTracks.get(which - audioTracks.size() - 1).getId());
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    /**
     * Turns an ISO language code into its display name in the device's default locale; a null or
     * empty code shows as "?".
     */
    private static String languageName(String iso) {
        if (iso == null || iso.isEmpty()) {
            return "?";
        }
        return new Locale(iso).getDisplayLanguage();
    }
}
