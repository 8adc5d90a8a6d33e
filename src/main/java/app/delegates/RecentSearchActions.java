package app.delegates;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.search.SearchContractView;
import app.search.SearchPresenter;
import dialogs.BaseDialogFragment;
import tv.perception.android.elshasha.R;

/**
 * Actions on the stored recent search terms.
 */
public class RecentSearchActions {

    /**
     * Told when the user removed a recent term from the list.
     */
    public interface Listener {
        void onRecentItemRemoved(String term, int position);
    }

    private static final String TAG = RecentSearchActions.class.getName();
    private static final String ARG_TERM = "recent_search_term";

    private RecentSearchActions() {
    }

    /**
     * Asks whether to delete a recent term, or all of them when term is null. Shown in a
     * fragment's child manager, the fragment's recent tab is refreshed afterwards when it is a
     * {@link SearchContractView}.
     */
    public static void showSearchDialog(FragmentManager manager, String term) {
        if (manager.isStateSaved() || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        DeleteDialog dialog = new DeleteDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TERM, term);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    public static class DeleteDialog extends BaseDialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String term = requireArguments().getString(ARG_TERM);
            return createDialogBuilder()
                    .setTitle(R.string.Delete)
                    .setMessage(term)
                    .setPositiveButton(R.string.Delete, (dialog, which) -> {
                        if (term == null) {
                            SearchPresenter.clearRecentTerms();
                        } else {
                            SearchPresenter.removeStoredTerm(term);
                        }
                        Fragment parent = getParentFragment();
                        if (parent instanceof SearchContractView) {
                            ((SearchContractView) parent).refreshRecentTab();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .create();
        }
    }
}
