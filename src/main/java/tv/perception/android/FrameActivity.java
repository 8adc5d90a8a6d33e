/*
 * Hosts a single fragment that is chosen at runtime from the launching Intent. onCreate reads the
 * "class" extra, creates that fragment through its public no-argument constructor and passes it
 * the whole extras bundle as its arguments. It then either adds the fragment or replaces the
 * content with it. Popup results go to every BaseFragment that is attached. Some activity results
 * are passed back up, and for ChannelEditFragment the back button first asks about unsaved
 * changes.
 */
package tv.perception.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import app.BaseFragment;
import app.PopupActivity;
import app.channels2.ChannelEditFragment;
import app.util.Logger;

import tv.perception.android.elshasha.R;

/**
 * Common class to run any fragment given by its class name.
 */
public class FrameActivity extends PopupActivity {

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug("[LIFECYCLE] FrameActivity onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Logger.debug("[LIFECYCLE] FrameActivity onActivityResult intentExtras:" + data.getExtras() + " getData:"
                    + data.getData());
        }
        // A successful result for request codes 101, 202 or 401 is handed on unchanged as this
        // activity's own result and closes it; other codes and failed results leave it open.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 101 || requestCode == 202 || requestCode == 401)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Reads the same "class" extra that onCreate used, so the back check only applies when
        // this activity was started for ChannelEditFragment.
        String beforeBackHandler = this.getIntent().getExtras().getString("class");
        if (ChannelEditFragment.class.getName().equals(beforeBackHandler)) {
            ChannelEditFragment fragment = (ChannelEditFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            // With pending changes, back is consumed and a dialog is shown instead; without a
            // fragment or changes, the activity closes normally.
            if (fragment != null && fragment.hasPendingChanges()) {
                fragment.showAfterActionDialog(null, 0);
                return;
            } else {
                super.onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The extras are read before super.onCreate and also give the fragment its arguments, so
        // the fragment can see "class" and every other extra.
        Bundle bundle = getIntent().getExtras();
        Logger.debug("[LIFECYCLE] FrameActivity onCreate bundle:" + bundle);
        super.onCreate(savedInstanceState);

        int contentViewResId = R.layout.activity_frame;
        if (getIntent() != null && getIntent().hasExtra("tv.perception.android.EXTRA_CONTENT_VIEW")) {
            contentViewResId = getIntent().getIntExtra("tv.perception.android.EXTRA_CONTENT_VIEW", R.layout.activity_frame);
        }

        // A bottom popup puts the inflated layout into the popup container and has no toolbar;
        // otherwise the layout becomes the content view and the toolbar is set up.
        if (getIntent() != null && getIntent().getBooleanExtra("tv.perception.android.EXTRA_SHOULD_POPUP_FROM_BOTTOM", false)) {
            View view = getLayoutInflater().inflate(contentViewResId, null);
            this.setPopupContent(view);
        } else {
            this.setContentView(contentViewResId);
            this.setupToolbar();
        }

        if (bundle != null) {
            BaseFragment fragment = null;

            try {
                String fragmentClass = bundle.getString("class");
                if (fragmentClass != null) {
                    final Class<?> clazz = Class.forName(fragmentClass);
                    // Needs a public no-argument BaseFragment subclass; any reflection failure is
                    // logged and leaves fragment null, so nothing is added.
                    fragment = (BaseFragment) clazz.getConstructor().newInstance();
                    fragment.setArguments(bundle);
                }
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException | ClassNotFoundException | NoSuchMethodException e) {
                Logger.error(e);
            }

            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

            if (fragment != null) {
                if (bundle.containsKey("replace_fragment_tag")
                        && "replace_fragment_value".equals(bundle.get("replace_fragment_tag"))) {
                    // On recreation the FragmentManager brings back the earlier fragment, so it is
                    // added only on a first start; otherwise it would appear twice.
                    if (savedInstanceState == null) {
                        transaction.replace(R.id.content_frame, fragment);
                        transaction.setTransition(0);
                        // The replace path commits even after state was saved, while the add path
                        // uses a normal commit.
                        transaction.commitAllowingStateLoss();
                    }
                } else if (savedInstanceState == null) {
                    transaction.add(R.id.content_frame, fragment);
                    transaction.setTransition(0);
                    transaction.commit();
                }
            }
        }

    }

    @Override
    public void onPopupResult(final int requestCode, final Bundle extras) {
        FragmentManager fm = this.getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Every attached BaseFragment gets the request code and extras, not only the one in
        // content_frame.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setupContent(requestCode, extras);
            }
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        updateStatusBarStyle(true);
    }
}
