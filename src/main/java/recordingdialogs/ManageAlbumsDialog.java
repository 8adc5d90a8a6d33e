/*
 * Lets the user put a recording into albums and take it out of them. onCreateDialog builds a
 * multiple-choice list and a name field. update fills the list from UserSession, keeping only the
 * current profile's albums that are not RECENT, and checks those the recording belongs to. albums
 * and the adapter's names are filled in the same order, so a list position indexes both. Taps and
 * Add only report to the hosting activity through Listener; the list shows a change only after
 * update is called again.
 */
package recordingdialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.settings.UserSession;
import dialogs.BaseDialogFragment;
import enums.AlbumType;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;

/**
 * The current profile's own albums, each checked when the recording is in it: checking adds the
 * recording to the album, unchecking removes it. A name typed below and Add creates a new album
 * with the recording. Changes go to the hosting activity's Listener, which calls update when the
 * recording's albums changed.
 */
public class ManageAlbumsDialog extends BaseDialogFragment {

    public static final String TAG = ManageAlbumsDialog.class.getName();

    public interface Listener {
        void onAlbumCreated(PvrAlbum album);

        void onAlbumSelected(PvrAlbum album, PvrRecording recording);

        void onAlbumRemoved(PvrAlbum album, PvrRecording recording);
    }

    private PvrRecording recording;
    /**
     * Matches the adapter's rows position by position; update refills both together.
     */
    private final List<PvrAlbum> albums = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public static ManageAlbumsDialog newInstance(PvrRecording recording) {
        ManageAlbumsDialog dialog = new ManageAlbumsDialog();
        Bundle args = new Bundle();
        args.putSerializable("recording", recording);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Shows the recording's albums again, e.g. after an album was created or the recording left
     * one.
     */
    public void update(PvrRecording recording) {
        this.recording = recording;
        // Before onCreateDialog there is no adapter, so only the recording is stored;
        // onCreateDialog then reads the recording from the arguments again.
        if (adapter == null) {
            return;
        }
        albums.clear();
        List<String> names = new ArrayList<>();
        List<PvrAlbum> all = UserSession.getAlbums();
        // The profile id is compared as a string with the album's owner GUID, so profile 7 matches
        // only an owner of "7".
        String profileGuid = String.valueOf(UserSession.getCurrentProfileId());
        if (all != null) {
            for (PvrAlbum album : all) {
                // RECENT albums and other profiles' albums are left out, so the user can neither
                // check nor uncheck them here.
                if (album.getType() != AlbumType.RECENT && profileGuid.equals(album.getOwnerProfileGuid())) {
                    albums.add(album);
                    names.add(album.getName());
                }
            }
        }
        adapter.clear();
        adapter.addAll(names);
        // Each row's check is set explicitly to true or false, which overwrites any state left at
        // the same position by an earlier fill.
        for (int i = 0; i < albums.size(); i++) {
            listView.setItemChecked(i, isInAlbum(albums.get(i)));
        }
    }

    /**
     * Compares ids with TextUtils.equals, which also counts two null ids as equal; a recording
     * with a null album list is in no album.
     */
    private boolean isInAlbum(PvrAlbum album) {
        if (recording.getAlbums() != null) {
            for (PvrAlbum recordingAlbum : recording.getAlbums()) {
                if (TextUtils.equals(recordingAlbum.getId(), album.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Listener getListener() {
        // Null when there is no activity or it does not implement Listener; callers then report
        // nothing.
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        recording = (PvrRecording) requireArguments().getSerializable("recording");

        listView = new ListView(requireContext());
        // In multiple-choice mode the ListView toggles a row's check before the click listener
        // runs, so isItemChecked below reads the state after the tap.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Listener listener = getListener();
            PvrAlbum album = albums.get(position);
            if (listener != null) {
                // Checked after the tap means the album was added, unchecked means it was removed;
                // with no listener the row still toggles but nothing is reported.
                if (listView.isItemChecked(position)) {
                    listener.onAlbumSelected(album, recording);
                } else {
                    listener.onAlbumRemoved(album, recording);
                }
            }
        });

        EditText nameInput = new EditText(requireContext());
        nameInput.setSingleLine();
        nameInput.setHint(R.string.Add);
        // Typed names are capped at 128 characters.
        nameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});

        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(nameInput);
        prepareContentView(content);
        // Runs once the adapter and listView exist, so update fills the list instead of returning
        // early.
        update(recording);

        // The positive button gets no listener here; its handler is attached in the show listener,
        // because the button exists only once the dialog is shown.
        Dialog dialog = createDialogBuilder()
                .setTitle(R.string.ManageAlbums)
                .setView(content)
                .setPositiveButton(R.string.Add, null)
                .setNegativeButton(R.string.Close, null)
                .create();
        // Add keeps the dialog open, so the new album shows in the list once created.
        dialog.setOnShowListener(d -> ((androidx.appcompat.app.AlertDialog) dialog)
                .getButton(Dialog.BUTTON_POSITIVE).setOnClickListener((View v) -> {
                    // Trimming turns a name of only spaces into an empty one, and an empty name is
                    // ignored; so is Add when there is no listener.
                    String name = nameInput.getText().toString().trim();
                    Listener listener = getListener();
                    if (!TextUtils.isEmpty(name) && listener != null) {
                        // The new album gets no id here; it is typed USER and owned by the current
                        // profile, which passes the owner check in update.
                        PvrAlbum album = new PvrAlbum();
                        album.setName(name);
                        album.setType(AlbumType.USER);
                        album.setOwnerProfileGuid(String.valueOf(UserSession.getCurrentProfileId()));
                        // The field is cleared before the listener is told, so it is empty
                        // whatever the listener does next.
                        nameInput.setText(null);
                        listener.onAlbumCreated(album);
                    }
                }));
        return dialog;
    }
}
