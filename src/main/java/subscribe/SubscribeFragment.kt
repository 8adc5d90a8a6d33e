/*
 * Shows the platform's packages as a checked list whose checks mirror each package's isActive
 * flag. A tap opens that package's details. The list view lives only between onCreateView and
 * onDestroyView, so every use goes through the nullable field. setupContent fills it once the view
 * exists.
 */
package subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.BaseFragment
import app.settings.AppConfig
import tv.perception.android.elshasha.R
import tv.perception.android.packages.details.PackageDetails

/**
 * The "Subscriptions" tab: the packages of the platform, the account's own marked; a pick opens
 * the package's details, where it can be subscribed.
 */
class SubscribeFragment : BaseFragment() {

    private var list: ListView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The ListView is the whole layout; keeping it in the field lets setupContent fill it
        // later.
        return ListView(requireContext()).also { list = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isRootScreen = true
        setupContent(0, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view reference avoids holding a destroyed view while the fragment itself
        // lives on.
        list = null
    }

    override fun setupContent(selectedIndex: Int, savedInstanceState: Bundle?) {
        setProgress(R.string.Subscriptions, 0)
        // A null package list gives an empty list rather than a crash.
        val packages = AppConfig.getPackages().orEmpty()
        list?.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_checked,
            packages.map { it.name })
        list?.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        // The indices match adapter positions because names and checks come from the same list in
        // the same order.
        packages.forEachIndexed { i, pkg -> list?.setItemChecked(i, pkg.isActive) }
        // In multiple-choice mode a tap toggles the check. The listener sets it back from
        // isActive, so taps never change the checks, then opens the details.
        list?.setOnItemClickListener { _, view, position, _ ->
            list?.setItemChecked(position, packages[position].isActive)
            PackageDetails.start(requireActivity(), view, packages[position].id, packages[position], null)
        }
    }

    companion object {
        fun newInstance() = SubscribeFragment()
    }
}
