package app.channels;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.List;

import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Category;

/**
 * Lets the user pick a group of channels (see {@link SelectorRequest}) and tells the fragment that
 * opened it.
 */
public class GroupSelector extends BaseDialogFragment {

    private static final String TAG = GroupSelector.class.getName();
    private static final String ARG_TYPE = "selector_type";

    /**
     * Receives the picked group: its id, its category when it is one, and its channel ids when the
     * id alone does not name them (null otherwise).
     */
    public interface Listener {
        void setGroup(int id, Category category, HashSet<Integer> channelIds);
    }

    /**
     * @param listener the fragment to tell
     */
    public static <T extends Fragment & Listener> void show(FragmentManager manager, T listener, SelectorRequest.RequestType type) {
        if (manager.isStateSaved() || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        GroupSelector selector = new GroupSelector();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        selector.setArguments(args);
        selector.setTargetFragment(listener, 0);
        selector.show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SelectorRequest.RequestType type = (SelectorRequest.RequestType) requireArguments().getSerializable(ARG_TYPE);
        List<SelectorRequest.Group> groups = SelectorRequest.load(requireContext(), type);
        CharSequence[] names = new CharSequence[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).name;
        }
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(type == SelectorRequest.RequestType.SELECT_RADIO_GROUP ? R.string.RadioChannels : R.string.TvChannels);
        builder.setItems(names, (dialog, which) -> {
            SelectorRequest.Group group = groups.get(which);
            if (getTargetFragment() instanceof Listener) {
                ((Listener) getTargetFragment()).setGroup(group.id, group.category, group.channelIds);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
