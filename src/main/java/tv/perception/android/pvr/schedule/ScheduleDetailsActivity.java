/*
 * Hosts the schedule edit fragment in a frame activity, as a popup on phones and as a regular
 * screen on tablets. createIntent and startWithSharedView build the launch, the latter with a
 * reveal animation when options are available. Back is routed through the fragment:
 * ScheduleEditFragment gets a callback that finishes via the superclass back handling, and any
 * other content finishes at once. onScheduleClosed dismisses the popup instead. The toolbar shadow
 * appears only while the scroll view is scrolled down.
 */
package tv.perception.android.pvr.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.PopupActivity;
import app.cast.CastSession;
import app.util.ScreenUtils2;

import tv.perception.android.FrameActivity;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.ScrollViewEvent;

public class ScheduleDetailsActivity extends FrameActivity implements ScheduleEditFragment.ScheduleEditListener {

    /**
     * Creates the intent that opens this activity hosting the schedule edit fragment.
     *
     * @param context Context to use for intent creation
     * @param bundle  Argument bundle with the underlying schedule-edit fragment's arguments
     * @return intent to pass to <code>startActivity(Intent)</code>
     */
    public static Intent createIntent(Context context, Bundle bundle) {
        // ScheduleDetailsActivity extras
        bundle.putString("replace_fragment_tag", "replace_fragment_value");
        // These keys are written into the caller's bundle itself, so that bundle is changed as a
        // side effect.
        bundle.putString("class", ScheduleEditFragment.class.getName());

        // Intent
        Intent intent = new Intent(context, ScheduleDetailsActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("tv.perception.android.EXTRA_CONTENT_VIEW", R.layout.activity_frame_scrollable);
        // Sliding up from the bottom applies only to phones, matching isPopup.
        intent.putExtra("tv.perception.android.EXTRA_SHOULD_POPUP_FROM_BOTTOM", !ScreenUtils2.isTablet(context));
        return intent;
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    @Override
    protected void setupMenu(Menu menu) {
        super.setupMenu(menu);
        CastSession.setupMenu(menu);
    }

    @Override
    protected boolean isPopup() {
        return !ScreenUtils2.isTablet(this);
    }

    private void updateToolbarElevation(ScrollViewEvent view, int x, int y, int oldX, int oldY) {
        // Elevation is 0 only at the very top of the scroll, so the shadow shows as soon as
        // content slides under the toolbar.
        toolbar.setElevation(y > 0 ? getDimen(R.dimen.elevation_toolbar) : 0.0F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the content layout to contain a ScrollViewEvent with this id.
        ScrollViewEvent v = (ScrollViewEvent)findViewById(R.id.ScrollView);

        // The page starts unscrolled, so the toolbar starts flat.
        toolbar.setElevation(0);
        initToolbar(true);

        updateStatusBarStyle(true);
        v.setOnScrollViewListener((view, x, y, oldx, oldy) -> updateToolbarElevation(view, x, y, oldx, oldy));
    }

    public static void startWithSharedView(Activity activity, Bundle bundle, View sharedView) {
        ActivityOptionsCompat options = PopupActivity.makeRevealOptions(sharedView);
        Intent intent = createIntent(activity, bundle);
        if (options != null) {
            // The shared-view flag is true only on tablets, but the reveal options are used on
            // every device.
            intent.putExtra("tv.perception.android.EXTRA_OPEN_FROM_SHARED_VIEW", ScreenUtils2.isTablet(activity));
            ContextCompat.startActivity(activity, intent, options.toBundle());
        }
        else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onScheduleClosed(Fragment frag) {
        dismissPopup();
    }

    private void handleBack(Fragment frag) {
        // Calls the superclass directly, because calling onBackPressed here would route back into
        // dispatchToFragment again.
        super.onBackPressed();
    }

    private void dispatchToFragment(ScheduleEditFragment.ScheduleEditListener listener) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment frag = manager.findFragmentById(R.id.content_frame);

        if (frag instanceof ScheduleEditFragment) {
            ((ScheduleEditFragment)frag).onCloseRequested(listener);
        }
        else {
            // Without an edit fragment, the listener runs immediately with a null fragment.
            listener.onScheduleClosed(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Closing is left to the fragment, which decides when or whether the callback runs.
        dispatchToFragment((fragment) -> handleBack(fragment));
    }
}
