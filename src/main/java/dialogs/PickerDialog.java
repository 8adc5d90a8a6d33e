/*
 * Builds a list dialog from items held in its arguments, leaving out one optional hidden position
 * and mapping each dialog position back to its list position through the shown list. For ordinary
 * types a tap delivers the item with its list position and dismisses. For the favourites types the
 * checks start from the favourite ids of the TV or radio store and are tracked in a local array,
 * and OK writes only the differences back to that store. A real change sends a local broadcast and
 * calls the receiver with a null item and position -1.
 */
package dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.data.DayItem;
import app.settings.ChannelRepository;
import app.settings.RadioChannelStore;

import tv.perception.android.model.Channel;
import tv.perception.android.model.ContentLanguage;
import tv.perception.android.model.Package;

/**
 * A list to pick one item from. The picked item and its position in the given list go to the
 * creator fragment when it is a PickerListener, else to the hosting activity when it is one.
 * The favourites types show the channels with the favourites checked and store the changes.
 */
public class PickerDialog extends BaseDialogFragment {

    /**
     * Argument keys; keeping the list and indices in the arguments lets the dialog be rebuilt from
     * them alone.
     */
    private static final String ARG_TITLE = "picker_title";
    private static final String ARG_TYPE = "picker_type";
    private static final String ARG_ITEMS = "picker_items";
    private static final String ARG_CHECKED = "picker_checked";
    private static final String ARG_HIDDEN = "picker_hidden";

    /**
     * Receives the picked item and its position in the list the picker was given.
     */
    public interface PickerListener {
        void onItemAction(Object item, int position);
    }

    public static PickerDialog newInstance(String title, DialogTypes.DialogType type, ArrayList<?> items,
                                           int checkedIndex, Fragment creator) {
        // Hidden and selected both default to -1, so nothing is left out and only checkedIndex
        // marks the current choice.
        return newInstance(title, type, items, checkedIndex, -1, -1, creator);
    }

    /**
     * @param checkedIndex  the item shown as the current choice, or -1
     * @param hiddenIndex   an item left out of the list, or -1
     * @param selectedIndex the item shown as the current choice when checkedIndex is -1, or -1
     * @param creator       the fragment to tell, or null to tell the activity
     */
    public static PickerDialog newInstance(String title, DialogTypes.DialogType type, ArrayList<?> items,
                                           int checkedIndex, int hiddenIndex, int selectedIndex, Fragment creator) {
        PickerDialog dialog = new PickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_TYPE, type);
        // The copy gives putSerializable a Serializable ArrayList; its elements must themselves be
        // serializable when the bundle is written out.
        args.putSerializable(ARG_ITEMS, new ArrayList<Object>(items));
        // checkedIndex wins whenever it is non-negative: (2, 3) stores 2, while (-1, 3) stores 3.
        args.putInt(ARG_CHECKED, checkedIndex >= 0 ? checkedIndex : selectedIndex);
        args.putInt(ARG_HIDDEN, hiddenIndex);
        dialog.setArguments(args);
        if (creator != null) {
            dialog.setTargetFragment(creator, 0);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        DialogTypes.DialogType type = (DialogTypes.DialogType) args.getSerializable(ARG_TYPE);
        @SuppressWarnings("unchecked")
        List<Object> items = (List<Object>) args.getSerializable(ARG_ITEMS);
        // The default -1 equals no index, so an absent value hides nothing.
        int hidden = args.getInt(ARG_HIDDEN, -1);

        // Positions shown in the dialog, mapped back to positions in the given list.
        List<Integer> shown = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Example: four items with hidden 1 give shown [0, 2, 3] and three labels.
            if (i != hidden) {
                shown.add(i);
                labels.add(labelOf(items.get(i)));
            }
        }
        CharSequence[] labelArray = labels.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = createDialogBuilder();
        builder.setTitle(args.getString(ARG_TITLE));

        if (type != null && type.isFavorites()) {
            boolean radio = type == DialogTypes.DialogType.FAVORITES_RADIO_LIST;
            // Initial checks come from the store as it stands when the dialog is built.
            Collection<Integer> favorites = radio ? RadioChannelStore.getFavoriteIds() : ChannelRepository.getFavoriteIds();
            boolean[] checked = new boolean[shown.size()];
            for (int i = 0; i < shown.size(); i++) {
                Object item = items.get(shown.get(i));
                checked[i] = item instanceof Channel && favorites.contains(((Channel) item).getId());
            }
            // The listener writes into the same array the OK handler reads, so toggles accumulate
            // until OK; which indexes dialog positions, like shown.
            builder.setMultiChoiceItems(labelArray, checked, (d, which, isChecked) -> checked[which] = isChecked);
            // Cancel and dismissal store nothing.
            builder.setPositiveButton(android.R.string.ok, (d, which) -> saveFavorites(items, shown, checked, radio));
            builder.setNegativeButton(android.R.string.cancel, null);
        } else {
            // The stored index is a list position; indexOf turns it into a dialog position, e.g.
            // shown [0, 2, 3] and stored 2 give 1. A hidden or -1 index yields -1, so no row is
            // preselected.
            int checkedPosition = shown.indexOf(args.getInt(ARG_CHECKED, -1));
            builder.setSingleChoiceItems(labelArray, checkedPosition, (d, which) -> {
                // Dialog position back to list position, e.g. which 1 with shown [0, 2, 3] gives
                // 2.
                int position = shown.get(which);
                deliver(items.get(position), position);
                d.dismiss();
            });
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }

    private void deliver(Object item, int position) {
        Fragment target = getTargetFragment();
        // The target fragment is asked first, then the activity; if neither is a PickerListener
        // the result goes nowhere.
        if (target instanceof PickerListener) {
            ((PickerListener) target).onItemAction(item, position);
        } else if (getActivity() instanceof PickerListener) {
            ((PickerListener) getActivity()).onItemAction(item, position);
        }
    }

    private void saveFavorites(List<Object> items, List<Integer> shown, boolean[] checked, boolean radio) {
        // Favourites are read again at OK time and compared with the checks, so only channels
        // whose state differs are written.
        Collection<Integer> favorites = radio ? RadioChannelStore.getFavoriteIds() : ChannelRepository.getFavoriteIds();
        boolean changed = false;
        for (int i = 0; i < shown.size(); i++) {
            Object item = items.get(shown.get(i));
            // Non-channel rows started unchecked and are never stored.
            if (!(item instanceof Channel)) {
                continue;
            }
            int id = ((Channel) item).getId();
            if (favorites.contains(id) != checked[i]) {
                if (radio) {
                    RadioChannelStore.setFavorite(id, checked[i]);
                } else {
                    ChannelRepository.setFavorite(id, checked[i]);
                }
                changed = true;
            }
        }
        if (changed) {
            Intent intent = new Intent("update_channel_favorites");
            intent.putExtra("EXTRA_FAVORITED", true);
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            // A null item with position -1 tells the receiver the favourites changed rather than
            // that an item was picked.
            deliver(null, -1);
        }
    }

    /**
     * Known model types give their display text; anything else falls back to String.valueOf, which
     * turns null into "null".
     */
    private static CharSequence labelOf(Object item) {
        if (item instanceof Channel) {
            return ((Channel) item).getName(true);
        } else if (item instanceof Package) {
            return ((Package) item).getName();
        } else if (item instanceof ContentLanguage) {
            return ((ContentLanguage) item).getName();
        } else if (item instanceof DayItem) {
            return ((DayItem) item).getFormattedDate();
        }
        return String.valueOf(item);
    }
}
