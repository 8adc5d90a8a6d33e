package vod.portal

import android.view.View

/**
 * A screen that follows the layout of its own view while it shows its root list (BaseFragment's
 * onLayoutChange decides the toolbar's collapsing from it).
 */
interface LayoutChangeListener : View.OnLayoutChangeListener
