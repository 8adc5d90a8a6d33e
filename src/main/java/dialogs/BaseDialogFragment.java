package dialogs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.BaseFragment;
import app.PopupActivity;

/**
 * Base of the app's dialogs: builds the AlertDialog and hands results to whoever opened the
 * dialog, the target fragment when there is one, otherwise the hosting PopupActivity.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * @return a builder for this dialog, themed from the hosting activity.
     */
    protected AlertDialog.Builder createDialogBuilder() {
        return new AlertDialog.Builder(requireActivity());
    }

    /**
     * Gives a custom content view the dialog's side and top insets, and takes it out of any parent
     * so it can be set on the builder.
     */
    protected void prepareContentView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        int side = dp(24);
        view.setPadding(side, dp(8), side, view.getPaddingBottom());
    }

    /**
     * Sends a result: the bundle (a new one when null) gets the action under "action" and goes to
     * the target fragment's setupContent when it is a BaseFragment, otherwise to the hosting
     * PopupActivity's onPopupResult.
     */
    protected void sendResult(int action, Bundle data) {
        Bundle result = data != null ? data : new Bundle();
        result.putInt("action", action);
        Fragment target = getTargetFragment();
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).setupContent(action, result);
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof PopupActivity) {
            ((PopupActivity) activity).onPopupResult(action, result);
        }
    }

    /**
     * Tells the hosting PopupActivity that this dialog is done, so it can go on with what it
     * deferred (e.g. the next startup message).
     */
    protected void notifyCompleted() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PopupActivity) {
            ((PopupActivity) activity).onContentReady();
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
