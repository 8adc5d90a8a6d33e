/*
 * Animates one or two EPG list rows between a compact basic view and a taller full view inside a
 * ListView. The row passed as `collapsing` grows from cellHeight to its measured full height while
 * its full view fades in; the row passed as `expanding` shrinks the other way. create picks an
 * ExpandMode, start measures rows, captures their layout params and runs a ValueAnimator,
 * onAnimationUpdate interpolates heights, margins and alphas and scrolls the list, and
 * onAnimationEnd restores WRAP_CONTENT and final visibilities. start must run once after create,
 * since both callbacks use the fields it fills.
 */
package epg.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import android.animation.AnimatorListenerAdapter;

import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgItemView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class EpgExpandAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
  /**
   * EXPAND animates only collapsingItem, COLLAPSE only expandingItem; the two combined modes
   * animate both and differ only in how the list scroll is compensated.
   */
  private enum ExpandMode { EXPAND, COLLAPSE, EXPAND_AND_COLLAPSE_AT_BOTTOM, EXPAND_AND_COLLAPSE_AT_TOP }

  private Activity activity;
  private ListView listView;
  private EpgItemView expandingItem;
  private EpgItemView collapsingItem;
  private int animDuration;
  private int cellHeight;
  private ExpandMode mode;
  /**
   * Whole pixels already passed to scrollListBy; each update scrolls only the difference to the
   * new target.
   */
  private float scrolledOffset;

  /**
   * Stays Integer.MIN_VALUE unless start reads the row's position, so the neighbour checks against
   * it never match a real row when this item isn't animated.
   */
  private int collapsingPosition = Integer.MIN_VALUE;
  private AbsListView.LayoutParams collapsingLayoutParams;
  private ViewGroup.MarginLayoutParams collapsingBasicMargins;
  private ViewGroup.MarginLayoutParams collapsingFullMargins;
  private int collapsingFullHeight;
  private int collapsingImageHeight;

  private int expandingPosition = Integer.MIN_VALUE;
  private AbsListView.LayoutParams expandingLayoutParams;
  private ViewGroup.MarginLayoutParams expandingBasicMargins;
  private ViewGroup.MarginLayoutParams expandingFullMargins;
  private int expandingFullHeight;
  private int expandingImageHeight;

  private Resources getResources() {
    return activity.getResources();
  }

  /**
   * Casts the host to Activity, so every EpgListHost passed here must also be an Activity.
   */
  private EpgExpandAnimator(EpgListHost listHost, EpgItemView collapsing, EpgItemView expanding) {
    activity = (Activity)listHost;
    listView = listHost.getListView();
    collapsingItem = collapsing;
    expandingItem = expanding;
    animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    cellHeight = getResources().getDimensionPixelSize(R.dimen.cell_height_epg_list_with_divider);

    // Example: collapsing starting at 1000 and expanding at 2000 gives
    // EXPAND_AND_COLLAPSE_AT_BOTTOM; equal start times fall through to EXPAND_AND_COLLAPSE_AT_TOP.
    if (collapsing == null) {
      // only collapse
      mode = ExpandMode.COLLAPSE;
    }
    else if (expanding == null) {
      // only expand
      mode = ExpandMode.EXPAND;
    }
    else if (collapsing.getEpg().getStart() < expanding.getEpg().getStart()) {
      // expand an item at top and collapse an item at bottom
      mode = ExpandMode.EXPAND_AND_COLLAPSE_AT_BOTTOM;
    }
    else {
      // expand an item at bottom and collapse an item at top
      mode = ExpandMode.EXPAND_AND_COLLAPSE_AT_TOP;
    }

    if (expandingItem != null) {
      expandingItem.resetDetails();
    }
  }

  public static EpgExpandAnimator create(EpgListHost listHost, EpgItemView collapsing, EpgItemView expanding)
  {
    return new EpgExpandAnimator(listHost, collapsing, expanding);
  }

  public void start() {
    // Runs in every mode but COLLAPSE, which means exactly when collapsingItem is non-null.
    if (mode != ExpandMode.COLLAPSE) {
      // make fully visible, then calculate full height
      collapsingItem.getFullView().setVisibility(View.VISIBLE);
      collapsingItem.getBasicView().setVisibility(View.VISIBLE);
      collapsingPosition = collapsingItem.getPosition();

      // An AT_MOST width with an UNSPECIFIED height yields the row's natural height with both
      // views visible, which becomes the end height of the growth.
      final int wSpec = View.MeasureSpec.makeMeasureSpec(collapsingItem.getWidth(), View.MeasureSpec.AT_MOST);
      final int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      collapsingItem.measure(wSpec, hSpec);

      collapsingImageHeight = collapsingItem.getImageHeight();
      collapsingFullHeight = collapsingItem.getMeasuredHeight();
      // When getTrueImageHeight() is 0, getImageHeight() is added on top, so the target height
      // still reserves the image area.
      if (collapsingItem.getTrueImageHeight() == 0) {
        collapsingFullHeight += collapsingItem.getImageHeight();
      }
      collapsingLayoutParams = (AbsListView.LayoutParams)collapsingItem.getLayoutParams();
      collapsingBasicMargins = (ViewGroup.MarginLayoutParams)collapsingItem.getBasicView().getLayoutParams();
      collapsingFullMargins = (ViewGroup.MarginLayoutParams)collapsingItem.getFullView().getLayoutParams();
      // The full view starts transparent and fades in during onAnimationUpdate.
      collapsingItem.getFullView().setAlpha(0.0f);

      // hide line of the cell on top of the collapsing item
      EpgItemView topItem = ((EpgListHost)activity).getItemView(collapsingPosition - 1);
      if (topItem != null) {
        topItem.getBasicViewBottomLine().setVisibility(View.GONE);
      }
    }

    if (mode != ExpandMode.EXPAND) {
      expandingItem.getBasicView().setVisibility(View.VISIBLE);
      expandingItem.bindBasicView();
      expandingPosition = expandingItem.getPosition();

      final int wSpec = View.MeasureSpec.makeMeasureSpec(expandingItem.getWidth(), View.MeasureSpec.AT_MOST);
      final int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      expandingItem.measure(wSpec, hSpec);

      expandingImageHeight = expandingItem.getImageHeight();
      expandingFullHeight = expandingItem.getMeasuredHeight();
      expandingLayoutParams = (AbsListView.LayoutParams)expandingItem.getLayoutParams();
      expandingBasicMargins = (ViewGroup.MarginLayoutParams)expandingItem.getBasicView().getLayoutParams();
      expandingFullMargins = (ViewGroup.MarginLayoutParams)expandingItem.getFullView().getLayoutParams();
      // Pins the full view to the row's current height while the row shrinks; onAnimationEnd sets
      // WRAP_CONTENT back.
      expandingFullMargins.height = expandingItem.getHeight();
      // The basic view starts transparent and fades in as the row shrinks.
      expandingItem.getBasicView().setAlpha(0.0f);

      // show own bottom line unless the cell below is the one at collapsingPosition
      if (expandingPosition + 1 != collapsingPosition) {
        expandingItem.getBasicViewBottomLine().setVisibility(View.VISIBLE);
      }
      // show line of the cell above
      EpgItemView nextItem = ((EpgListHost)activity).getItemView(expandingPosition - 1);
      if (nextItem != null) {
        nextItem.getBasicViewBottomLine().setVisibility(View.VISIBLE);
      }
    }

    // The animated int values are never read; onAnimationUpdate uses getAnimatedFraction, which
    // already reflects the interpolator.
    ValueAnimator animator = ValueAnimator.ofInt(0, 1);
    animator.setInterpolator(new LinearOutSlowInInterpolator());
    animator.setDuration(animDuration);
    animator.addListener(this);
    animator.addUpdateListener(this);
    animator.start();
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // Leaves collapsingItem showing only its full view at natural height, with margins and alphas
    // reset.
    if (mode != ExpandMode.COLLAPSE) {
      collapsingLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      collapsingFullMargins.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      collapsingBasicMargins.topMargin = 0;
      collapsingFullMargins.topMargin = 0;
      collapsingItem.getBasicView().setAlpha(1.0f);
      collapsingItem.getFullView().setAlpha(1.0f);
      collapsingItem.getBasicView().setVisibility(View.GONE);
      collapsingItem.requestLayout();
    }

    if (mode != ExpandMode.EXPAND) {
      // reset margins and visibility of elements
      expandingLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      expandingFullMargins.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      expandingBasicMargins.topMargin = 0;
      expandingFullMargins.topMargin = 0;
      expandingItem.getBasicView().setAlpha(1.0f);
      expandingItem.getFullView().setAlpha(1.0f);
      expandingItem.getFullView().setVisibility(View.GONE);

      // show line of the cell above unless it is the one at collapsingPosition
      EpgItemView topItem = ((EpgListHost)activity).getItemView(expandingPosition - 1);
      if (topItem != null && (expandingPosition - 1 != collapsingPosition)) {
        topItem.getBasicViewBottomLine().setVisibility(View.VISIBLE);
      }

      // Only the single-row COLLAPSE mode notifies the host.
      if (mode == ExpandMode.COLLAPSE) {
        ((EpgListHost)activity).onItemCollapsed();
      }
    }
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    final float v = animation.getAnimatedFraction();
    float scrollOffset = 0.0f;

    if (mode != ExpandMode.COLLAPSE) {
      // Example: full height 400, cellHeight 100 and v 0.5 give 400*0.5 + 100*0.5 = 250 px. The
      // basic view slides down by the image height while the full view slides from -imageHeight to
      // 0.
      collapsingLayoutParams.height = (int)(collapsingFullHeight * v + cellHeight * (1.0f - v));
      collapsingBasicMargins.topMargin = (int)(collapsingImageHeight * v);
      collapsingFullMargins.topMargin = (int)(-collapsingImageHeight * (1.0f - v));
      collapsingItem.getBasicView().setAlpha(1.0f - v);
      collapsingItem.getFullView().setAlpha(v);
      collapsingItem.requestLayout();
      // Adds the revealed image height to the scroll target.
      scrollOffset += (collapsingImageHeight * v);
    }

    if (mode != ExpandMode.EXPAND) {
      expandingLayoutParams.height = (int)(cellHeight * v + expandingFullHeight * (1.0f - v));
      expandingBasicMargins.topMargin = (int)(expandingImageHeight * (1.0f - v));
      expandingFullMargins.topMargin = (int)(-expandingImageHeight * v);
      expandingItem.getBasicView().setAlpha(v);
      expandingItem.getFullView().setAlpha(1.0f - v);
      expandingItem.requestLayout();

      if (mode == ExpandMode.COLLAPSE) {
        scrollOffset -= (expandingImageHeight * v);
      }
      else if (mode == ExpandMode.EXPAND_AND_COLLAPSE_AT_TOP) {
        // Here the shrinking row starts later than the growing one, and the scroll target drops by
        // the height the shrinking row has lost, (expandingFullHeight - cellHeight) * v.
        scrollOffset -= ((expandingFullHeight - cellHeight) * v);
      }
    }

    // Truncating the difference and adding it to scrolledOffset keeps the total scroll equal to
    // the truncated target, so rounding does not pile up: targets 10.7 then 21.4 scroll by 10 then
    // 11.
    int diff = (int)(scrollOffset - scrolledOffset);

    scrolledOffset += diff;
    listView.scrollListBy(diff);
  }
}
