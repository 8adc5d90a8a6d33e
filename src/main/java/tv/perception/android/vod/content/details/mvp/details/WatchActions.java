/*
 * show() stores the title's two states as booleans in the arguments, so onCreateDialog can rebuild
 * the same two-item list when the dialog is recreated. Each item offers the opposite of the
 * current state. The tap handler looks up the listener on the activity at click time and does not
 * hold one itself.
 */
package tv.perception.android.vod.content.details.mvp.details;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;

/**
 * The menu of a VOD title's watch button: add to or remove from watch later, mark watched or
 * unwatched. The chosen action goes to the hosting activity, a Listener.
 */
public class WatchActions extends BaseDialogFragment {

    /**
     * These are the codes passed to onWatchAction. The list shows one code from each pair: add or
     * remove, and watched or unwatched.
     */
    public static final int ACTION_ADD_WATCH_LATER = 1;
    public static final int ACTION_REMOVE_WATCH_LATER = 2;
    public static final int ACTION_UNWATCHED = 3;
    public static final int ACTION_WATCHED = 4;

    private static final String TAG = "watch_actions";
    private static final String ARG_FAVORITE = "favorite";
    private static final String ARG_WATCHED = "watched";

    public interface Listener {
        void onWatchAction(int action);
    }

    public static void show(FragmentManager fm, boolean isFavorite, boolean isWatched) {
        WatchActions dialog = new WatchActions();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FAVORITE, isFavorite);
        args.putBoolean(ARG_WATCHED, isWatched);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean favorite = requireArguments().getBoolean(ARG_FAVORITE);
        boolean watched = requireArguments().getBoolean(ARG_WATCHED);
        // actions and labels are parallel arrays, and the tapped index picks from both. With
        // favorite true and watched false they hold REMOVE_WATCH_LATER (2) and WATCHED (4), so a
        // tap on the second row (which is 1) sends 4.
        final int[] actions = {
                favorite ? ACTION_REMOVE_WATCH_LATER : ACTION_ADD_WATCH_LATER,
                watched ? ACTION_UNWATCHED : ACTION_WATCHED
        };
        CharSequence[] labels = {
                getString(favorite ? R.string.RemoveFromWatchLaterShort : R.string.AddToWatchLaterShort),
                getString(watched ? R.string.Unwatched : R.string.Watched)
        };
        return createDialogBuilder()
                .setItems(labels, (dialog, which) -> {
                    // An activity that does not implement Listener gets no action.
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onWatchAction(actions[which]);
                    }
                })
                .create();
    }
}
