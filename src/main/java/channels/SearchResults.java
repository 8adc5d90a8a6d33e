/*
 * Shows a single-choice dialog of the PVR channels taken from ChannelRepository and forwards a tap
 * to the host. newInstance stores the mode and positions as arguments. onCreateDialog builds the
 * list afresh each time. It checks the row at child only when group is 0; on a tap it reports
 * group 0 and the row index, then dismisses. The host is the parent fragment if there is one, else
 * the activity, and it is notified only through the listener interfaces it implements.
 */
package channels;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.settings.ChannelRepository;
import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;

/**
 * Channel picker dialog. The channels form one group (position 0), for SELECT_PVR the channels
 * recordings can be scheduled on; the channel at the given positions is checked. The choice goes
 * to the parent fragment (or the activity) as ChannelListener and GroupPositionListener.
 */
public class SearchResults extends BaseDialogFragment {

    public interface ChannelListener {
        void onChannelChosen(Channel channel, int group, int child);
    }

    public interface GroupPositionListener {
        void setLastGroupPosition(int lastGroupPosition);
    }

    public static SearchResults newInstance(ChannelSelection.Mode mode, int groupPosition, int childPosition,
                                            int lastGroupPosition) {
        SearchResults dialog = new SearchResults();
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        args.putInt("group", groupPosition);
        args.putInt("child", childPosition);
        args.putInt("last_group", lastGroupPosition);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Ids with no channel in the repository are skipped. Row indices therefore count only found
     * channels, and can differ from an id's position in getPvrChannelIds.
     */
    private List<Channel> getChannels() {
        List<Channel> channels = new ArrayList<>();
        for (Integer id : ChannelRepository.getPvrChannelIds()) {
            Channel channel = ChannelRepository.getChannelOrNull(id);
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    private Object getListener() {
        Fragment parent = getParentFragment();
        return parent != null ? parent : getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Channel> channels = getChannels();
        CharSequence[] names = new CharSequence[channels.size()];
        for (int i = 0; i < channels.size(); i++) {
            names[i] = channels.get(i).getNameMedium(true);
        }
        // A group other than 0 gives -1, so no row is checked. child is read as a row index in
        // this list.
        int checked = requireArguments().getInt("group") == 0 ? requireArguments().getInt("child") : -1;
        return createDialogBuilder()
                .setTitle(R.string.Channel)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // The host is looked up at tap time, so it is the parent or activity current
                    // when the user chooses.
                    Object listener = getListener();
                    // Called before onChannelChosen, always with 0, since the list has one group.
                    if (listener instanceof GroupPositionListener) {
                        ((GroupPositionListener) listener).setLastGroupPosition(0);
                    }
                    if (listener instanceof ChannelListener) {
                        ((ChannelListener) listener).onChannelChosen(channels.get(which), 0, which);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
