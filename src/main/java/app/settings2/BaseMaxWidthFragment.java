/*
 * Abstract base for settings fragments that caps a subclass-chosen content view at the settings
 * max-width dimension. Subclasses supply the title and the target view through getMaxWidthView.
 * Two one-shot listeners apply the cap: one before the next draw, one after the first layout that
 * follows a configuration change. Both go through applyMaxWidth, which ends by calling the
 * onMaxWidthApplied hook. The fragment also clears the toolbar menu when the toolbar is ready and,
 * on phones, again on stop, and adds the cast entry to the menu.
 */
package app.settings2;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;

import app.BaseFragment;
import app.cast.CastSession;
import app.channels2.ChannelEditFragment;
import app.util.ListLayoutHelper;
import app.util.ScreenUtils2;

import tv.perception.android.elshasha.R;

public abstract class BaseMaxWidthFragment extends BaseFragment {

  public abstract String getTitle();

  @Override
  public void onToolbarReady(Toolbar toolbar) {
    super.onToolbarReady(toolbar);
    toolbar.getMenu().clear();
  }

  @Override
  public void setupMenu(Menu menu) {
    super.setupMenu(menu);
    CastSession.setupMenu(menu);
  }

  /**
   * Callers use this once the view exists. The listener removes itself on first use, so the cap is
   * applied before one draw only.
   */
  protected void applyMaxWidthOnPreDraw(View v) {
    v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        if (v.getViewTreeObserver().isAlive()) {
          v.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        applyMaxWidth(getMaxWidthView());
        // Returning false cancels this drawing pass, so the first frame is not drawn at the old
        // width; the next pass draws with the cap applied.
        return false;
      }
    });
  }

  /**
   * Hook that runs after every applyMaxWidth call, including the one after a rotation; the base
   * version does nothing.
   */
  protected void onMaxWidthApplied() {

  }

  protected void applyMaxWidth(View view) {
    // The channel editor's view is a container; the width limit goes on each of its children
    if (this instanceof ChannelEditFragment) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListLayoutHelper.applyMaxWidth(((ViewGroup) view).getChildAt(i), R.dimen.max_width_settings, 0);
      }
    } else {
      ListLayoutHelper.applyMaxWidth(view, R.dimen.max_width_settings, 0);
    }

    onMaxWidthApplied();
  }

  protected abstract View getMaxWidthView();

  @Override
  public void onStop() {
    super.onStop();
    // Menu items are cleared on stop only in phone layout; on larger screens they are left in
    // place.
    if (ScreenUtils2.isPhone(requireContext()) && getToolbar() != null) {
      getToolbar().getMenu().clear();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (getView() != null) {
      // Re-apply the width once the new layout pass has happened
      getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
          if (getView() != null) {
            getView().removeOnLayoutChangeListener(this);
          }
          applyMaxWidth(getMaxWidthView());
        }
      });
    }
  }
}
