package base;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import android.os.Bundle;
import android.transition.Transition;

import app.PopupActivity;
import items.ContentItem;

import tv.perception.android.elshasha.R;

/**
 * Base for the full screens (programme, player, recording and VOD details): a PopupActivity that
 * is not a popup unless it says so, with hooks to build and prepare its toolbar menu.
 */
public abstract class BaseActivity extends PopupActivity {

    /**
     * The layout holding R.id.toolbar, set in initToolbar.
     */
    protected View toolbarLayout;

    private ContentItem contentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Transition enter = getWindow().getSharedElementEnterTransition();
        if (enter != null && isOpenedFromSharedView()) {
            enter.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    BaseActivity.this.onTransitionEnd();
                }

                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        }
    }

    /**
     * Called when the shared-element enter transition of a screen opened from a shared view ends.
     */
    public void onTransitionEnd() {
    }

    /**
     * The content this screen shows.
     */
    public void setContentItem(ContentItem item) {
        contentItem = item;
    }

    public ContentItem getContentItem() {
        return contentItem;
    }

    /**
     * Lays the toolbar out again; supports tells whether it shows its action views.
     */
    public void updateToolbarLayout(boolean supports) {
        if (toolbarLayout != null) {
            toolbarLayout.requestLayout();
        }
    }

    @Override
    protected boolean isPopup() {
        return false;
    }

    @Override
    public void onPopupResult(int requestCode, Bundle data) {
    }

    /**
     * @return false if the layout may come without a toolbar; initToolbar then does nothing.
     */
    protected boolean isToolbarRequired() {
        return true;
    }

    /**
     * @return whether the toolbar is shown once it is set up.
     */
    protected boolean shouldShowToolbar() {
        return true;
    }

    /**
     * @return whether a navigation drawer may be opened on this screen.
     */
    protected boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Called with a cleared toolbar menu, to inflate this screen's items.
     */
    protected void onCreateToolbarMenu(Toolbar toolbar) {
    }

    /**
     * Called each time the menu is set up, to show, hide or check its items.
     */
    protected void onPrepareToolbarMenu(Menu menu) {
    }

    /**
     * @return what this screen shares, or null.
     */
    public ShareTarget getShareTarget() {
        return null;
    }

    /**
     * @return the view RestrictedService covers while the content is restricted.
     */
    public View getRestrictedView() {
        return findViewById(android.R.id.content);
    }

    public void closePopup() {
        dismissPopup();
    }

    /**
     * @return whether ads may be shown on this screen.
     */
    public boolean shouldShowAds() {
        return false;
    }

    @Override
    public void initToolbar(boolean navFromStart) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar == null && !isToolbarRequired()) {
            return;
        }
        super.initToolbar(navFromStart);
        getToolbar().setVisibility(shouldShowToolbar() ? View.VISIBLE : View.GONE);
        toolbarLayout = (View) getToolbar().getParent();
    }

    @Override
    public void refreshToolbar(boolean clear) {
        Toolbar toolbar = getToolbar();
        if (clear && toolbar != null) {
            clearToolbarMenu(toolbar);
            onCreateToolbarMenu(toolbar);
            setupMenu(toolbar.getMenu());
        } else {
            super.refreshToolbar(clear);
        }
    }

    @Override
    protected void setupMenu(Menu menu) {
        super.setupMenu(menu);
        onPrepareToolbarMenu(menu);
    }
}
