package transitions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

/**
 * Shared-element transitions between activities.
 */
public final class TransitionUtils {

    private TransitionUtils() {
    }

    /**
     * @return options for a scene transition from the shared view, which needs a transition name
     * and an activity; null when there is none
     */
    public static ActivityOptionsCompat makeSceneTransition(View sharedView) {
        if (sharedView == null) {
            return null;
        }
        String name = ViewCompat.getTransitionName(sharedView);
        Activity activity = findActivity(sharedView.getContext());
        if (name == null || activity == null) {
            return null;
        }
        return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, name);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
