/*
 * Shows the bottom navigation's overflow tabs as a plain ListView built in code. onViewCreated
 * marks the screen as a root screen and fills the list through setupContent. setupContent reads
 * the tabs from HomeActivity, and a pick opens that tab there.
 */
package more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.BaseFragment
import app.HomeActivity
import tv.perception.android.elshasha.R

/**
 * The "More" tab: the tabs that do not fit in the bottom navigation, as a list; a pick opens
 * that tab.
 */
class MoreFragment : BaseFragment() {

    private var list: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ListView(requireContext()).also { list = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isRootScreen = true
        setupContent(0, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ListView belongs to the destroyed view; dropping it keeps setupContent from filling
        // a dead list.
        list = null
    }

    override fun setupContent(selectedIndex: Int, savedInstanceState: Bundle?) {
        val home = activity as? HomeActivity ?: return
        setProgress(R.string.More, 0)
        // One snapshot serves both the labels and the click handler, so a row's position picks the
        // same element whose name it shows.
        val elements = home.bottomNavigation.moreMenuElements.values.toList()
        list?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            elements.map { getString(it.resourceName) })
        list?.setOnItemClickListener { _, _, position, _ ->
            home.bottomNavigation.openTab(elements[position].resourceAction, null)
        }
    }

    companion object {
        fun newInstance() = MoreFragment()
    }
}
