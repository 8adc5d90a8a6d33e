package app.selectprofile;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.HomeActivity;
import tv.perception.android.elshasha.R;
import types.BottomTab;

/**
 * Moves between the profile picker and home.
 */
public class ProfileNavigator {

    /**
     * Opens the profile picker (SelectProfileFragment) in the main content frame.
     */
    public static void show(FragmentManager fm) {
        if (!fm.isStateSaved()) {
            SelectProfileFragment.Companion.showFragment(fm, R.id.content_frame);
        }
    }

    /**
     * After a profile was chosen: in HomeActivity the back stack is cleared and a fresh home is
     * opened for the new profile; in any other activity (the login screen started for a result)
     * the caller's arguments go back as the result and the activity closes.
     */
    public static void openHome(FragmentManager fm, Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity instanceof HomeActivity) {
            if (!fm.isStateSaved()) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            ((HomeActivity) activity).bottomNavigation.navigateToWithFlag(BottomTab.HOME, null, false);
            ((HomeActivity) activity).onContentRefresh(0);
        } else if (activity != null) {
            Intent data = new Intent();
            if (fragment.getArguments() != null) {
                data.putExtras(fragment.getArguments());
            }
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
}
