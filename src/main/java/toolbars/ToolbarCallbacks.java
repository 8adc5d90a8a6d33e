/*
 * Supplies a root screen's toolbar actions to ToolbarHelper. The only action is search, and its
 * title and icon come from MenuAction. Choosing it opens the search screen through the bottom
 * navigation of the fragment's activity.
 */
package toolbars;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;

import app.search.SearchFragment;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;

/**
 * The toolbar actions of a root screen: search opens the search screen.
 */
public class ToolbarCallbacks implements ToolbarHelper.Callbacks<MenuAction> {

    private final Fragment fragment;

    public ToolbarCallbacks(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<MenuAction> getActions() {
        return Collections.singletonList(MenuAction.SEARCH);
    }

    @Override
    public int getTitleRes(MenuAction action) {
        return action.getTitleRes();
    }

    @Override
    public int getIconRes(MenuAction action) {
        return action.getIconRes();
    }

    @Override
    public void onAction(MenuAction action) {
        // A fragment that is no longer attached has no activity when the click arrives, so
        // getActivity returns null and nothing opens.
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && action == MenuAction.SEARCH) {
            BottomNavigationController.openFragment(activity, SearchFragment.Companion.newInstance());
        }
    }
}
