/*
 * Shows TV and radio favorites in a ViewPager2 with tabs, both gated by the AppConfig TV and RADIO
 * feature flags. The views come from a binding inflated in onCreateView, and setupTabs then wires
 * the pager adapter, the tabs and the new-favorite button, so it needs onCreateView to have run
 * first. The pager adapter re-reads both flags each time, so the page count and the page types
 * follow the current config. While the screen is resumed, the HomeActivity toolbar elevation is
 * set to false, and onPause sets it back to true.
 */
package app.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.BaseFragment
import app.HomeActivity
import app.search.SearchFragment
import app.settings.AppConfig
import app.ui.binding.FavoritesFragmentBinding
import app.util.findCurrentFragment
import tv.perception.android.App
import tv.perception.android.elshasha.R
import types.Feature

/**
 * Shows the TV and radio favorites in tabs.
 */
class FavoritesFragment2 : BaseFragment() {

    private var _binding: FavoritesFragmentBinding? = null

    /**
     * Throws IllegalStateException outside the span from onCreateView to onDestroyView, while
     * _binding is null.
     */
    private val binding: FavoritesFragmentBinding
        get() = checkNotNull(_binding)
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    private fun setupTabs() {
        val isTvEnabled = AppConfig.isFeatureEnabled(Feature.TV)
        val isRadioEnabled = AppConfig.isFeatureEnabled(Feature.RADIO)
        val newFavoriteFab: FloatingActionButton = binding.newFavoriteFab
        newFavoriteFab.visibility = if (isTvEnabled || isRadioEnabled) View.VISIBLE else View.GONE
        // Acts on the page the pager currently shows; if that page is not a FavoritesFragment, the
        // click does nothing.
        newFavoriteFab.setOnClickListener { view ->
            val favoritesFragment =
                viewPager.findCurrentFragment(childFragmentManager) as? FavoritesFragment
            favoritesFragment?.showFavoritesPicker(favoritesFragment.parentFragmentManager)
        }
        viewPager.adapter = FavoritesPagerAdapter(this)
        tabLayout.removeAllTabs()
        if (isTvEnabled) {
            val tab = tabLayout.newTab()
            tab.setText(R.string.TvChannels)
            tabLayout.addTab(tab, true)
        }
        if (isRadioEnabled) {
            val tab = tabLayout.newTab()
            tab.setText(R.string.RadioChannels)
            // Selected only when there is no TV tab, so at most one tab is selected.
            tabLayout.addTab(tab, !isTvEnabled)
        }
        // A single tab stays hidden, since with one page there is nothing to switch between.
        tabLayout.visibility = if (isTvEnabled && isRadioEnabled) View.VISIBLE else View.GONE
        // attach() rebuilds the tabs from the adapter's item count and calls this block once for
        // each tab it builds. Position 0 gets the TV label and 1 the radio label, which matches
        // the adapter whenever the tabs are visible.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            when (position) {
                0 -> tab.setText(R.string.TvChannels)
                1 -> tab.setText(R.string.RadioChannels)
                else -> {}
            }
            App.trackScreenName(getString(R.string.GaFavorites))
        }.attach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FavoritesFragmentBinding.inflate(inflater, container, false)
        tabLayout = binding.tabLayout
        viewPager = binding.favoritesPager
        return binding.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view tree; binding access throws until the next onCreateView.
        _binding = null
    }

    private class FavoritesPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        override fun getItemCount(): Int {
            val isTvEnabled = AppConfig.isFeatureEnabled(Feature.TV)
            val isRadioEnabled = AppConfig.isFeatureEnabled(Feature.RADIO)
            // Example: TV on and radio off gives 1, both on gives 2, both off gives 0 and an empty
            // pager.
            return if (isTvEnabled && isRadioEnabled) 2 else if (!isTvEnabled && !isRadioEnabled) 0 else 1
        }

        private fun resolveTypeForPosition(position: Int): ChannelType {

            // Position 0 is TV when TV is enabled and radio otherwise. Position 1 exists only when
            // both are enabled, and is then radio.
            return if (position == 0) {
                if (AppConfig.isFeatureEnabled(Feature.TV)) ChannelType.TV else ChannelType.RADIO
            } else {
                ChannelType.RADIO
            }
        }

        override fun createFragment(position: Int): Fragment {
            return FavoritesFragment.newInstance(resolveTypeForPosition(position))
        }
    }

    override fun setupContent(selectedIndex: Int, savedInstanceState: Bundle?) {
        setupTabs()
    }

    override fun onPause() {
        super.onPause()
        if (activity is HomeActivity) {
            (activity as HomeActivity?)?.setToolbarElevated(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted to the view so it runs after pending view work. onPause sets the elevation back to
        // true.
        view?.post { enableBottomNav(this) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base class first registers with the host and reads the promotion; the tabs are built
        // after that.
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
    }

    companion object {
        val tag: String = FavoritesFragment2::class.java.name
        fun newInstance(): FavoritesFragment2 {
            // The arguments stay empty, so only the activity intent can supply a promotion to the
            // base class.
            val args = Bundle()
            val fragment = FavoritesFragment2()
            fragment.arguments = args
            return fragment
        }

        private fun enableBottomNav(favoritesFragment: FavoritesFragment2) {
            // Only a HomeActivity host is changed; any other host is left as it is.
            if (favoritesFragment.activity is HomeActivity) {
                (favoritesFragment.activity as HomeActivity).setToolbarElevated(false)
            }
        }
    }
}
