/*
 * Finds the fragment tagged "f" plus the pager's current item index, such as "f2" for page 2, or
 * null if none matches.
 */
package app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

internal fun ViewPager2.findCurrentFragment(
  fragmentManager: FragmentManager
): Fragment? {

  return fragmentManager.findFragmentByTag("f$currentItem")

}
