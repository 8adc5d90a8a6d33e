/*
 * Lists the user's content, either all of it or VOD only, as chosen by a serialized enum argument
 * that defaults to mixed. reload clears the shared items list and the adapter, then asks the view
 * model to load within the lifecycle scope. handleSuccess copies either
 * MyContentManager.vodContents or getContents into that same list and adapter. A sticky
 * ContentEvent forces a reload. A failure with a special key code, or a success while logged out,
 * sends the user to login.
 */
package app.mycontent

import analytics.AnalyticsTracker
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.cards.AdapterFactory
import app.cards.ItemAdapter
import app.list.BaseListFragment
import app.selectprofile.LoginFragment
import app.settings.AccountUtils
import app.util.GridLayoutUtils
import app.util.ScreenUtils
import asynctask.Result2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import events.ContentEvent
import home.ContentAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import org.greenrobot.eventbus.ThreadMode
import items.ContentItem
import tv.perception.android.elshasha.R
import tv.perception.android.net.ApiResponse
import tv.perception.android.views.bottomNavigation.BottomNavigationController

/**
 * Shows the user's content, either mixed or VOD only.
 */
class MyContentFragment : BaseListFragment<Any>() {

    private val vm = MyContentViewModel(this, MyContentApi())
    /**
     * One ArrayList is kept for the fragment's life; it is refilled in place and handed to the
     * adapter by createAdapter.
     */
    private var items: ArrayList<Any> = ArrayList()
    private var contentType = Factory.ContentType.MIXED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = getArguments()
        val contentType = if (arguments != null) {
            // From API 33 the typed getSerializable overload is used; older versions use the
            // untyped call with a safe cast, so a value of another type becomes null.
            if (Build.VERSION.SDK_INT >= 33) {
                arguments.getSerializable(Factory.KEY_CONTENT_TYPE, Factory.ContentType::class.java)
            } else {
                arguments.getSerializable(Factory.KEY_CONTENT_TYPE) as? Factory.ContentType
            }
        } else {
            null
        }
        // The elvis binds inside the else branch, so a missing or unreadable argument resolves to
        // MIXED.
        this.contentType = if (contentType is Factory.ContentType) contentType else null ?: Factory.ContentType.MIXED
    }

    override fun handleSuccess(result: Result2.Success<out ApiResponse>) {
        val items: List<Any> =
            if (contentType == Factory.ContentType.VOD) MyContentManager.vodContents else
                MyContentManager.getContents()
        // The list is refilled in place rather than reassigned, so the list returned by getItems
        // and passed to createAdapter remains the same object.
        this.items.clear()
        this.items.addAll(items)

        typedAdapter?.setItems(this.items as ArrayList<ContentItem>)

        // When logged out, the login screen opens with action 204 and the empty view is left
        // unchanged; the empty check below runs only for a logged-in user.
        if (!AccountUtils.isLoggedIn()) {
            // not logged in: open the login screen
            LoginFragment.newInstance().apply {
                val bundle = Bundle()
                bundle.putInt("action", 204)
                setArguments(bundle)
                BottomNavigationController.openFragment(this@MyContentFragment.requireActivity(), this)
            }
        } else {
            if (items.isEmpty()) {
                showEmptyView(getString(R.string.EmptyMyContent), R.drawable.ic_login_my_content)
            } else {
                hideEmptyView()
            }
        }
    }

    override fun getItems(): List<Any> {
        return items
    }

    override fun getLayoutMode(): GridLayoutUtils.ImageAspect {
        return if (contentType == Factory.ContentType.VOD) GridLayoutUtils.ImageAspect.NARROW
        else GridLayoutUtils.ImageAspect.WIDE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The items field outlives the view, so a view recreated while the fragment is kept shows
        // the loaded list without a new request.
        if (items.isEmpty()) {
            reload()
        }
    }

    override fun getRequestUrl(): String {
        return getString(R.string.MyContent)
    }

    override fun getCacheKey(): String {
        return getString(R.string.GaMyContent)
    }

    override fun onError(result: Result2.Error<out ApiResponse>) {
        // The login prompt appears only for error types accepted by isSpecialKeyCode and only when
        // getContext() is non-null; the base error handling runs in every case.
        if (getContext() != null && ScreenUtils.isSpecialKeyCode(result.value.errorType)) {
            showLoginPrompt()
        }
        super.onError(result)
    }

    private fun showLoginPrompt() {
        // Replaces the list with a login hint, then starts the login screen with the same action
        // value that handleSuccess passes.
        showEmptyView(getString(R.string.LoginSubtitleMyContent), R.drawable.ic_login_my_content)

        Bundle().let {
            it.putInt("action", 204)
            LoginFragment.start(requireActivity(), it)
        }
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered;
     * isConsumed filters out events that have already been processed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    override fun onNotifyEvent(contentEvent: ContentEvent?) {
        if (contentEvent != null && !contentEvent.isConsumed()) {
            // Removing the sticky copy keeps it from being delivered again on a later
            // registration, so one event leads to one tracked reload.
            EventBus.getDefault().removeStickyEvent(ContentEvent::class.java)
            AnalyticsTracker.track(contentEvent)

            reload()
        }
    }

    override fun reload() {
        // While a load is running, further reload calls are ignored.
        if (isLoading) {
            return
        }
        // Clearing items and the adapter first removes the old entries at once; the load then runs
        // in lifecycleScope, which cancels it when the fragment is destroyed.
        items.clear()

        typedAdapter?.clear()

        // load in this fragment's lifecycle scope
        vm.loadCategoriesWithScope(lifecycleScope)
    }

    override fun createAdapter(): ItemAdapter<ContentItem> {
        // The adapter is built over the fragment's own items list, with HOME delegates and the
        // current image aspect.
        val layoutType = getLayoutMode()
        return ContentAdapter(
            getItems() as? ArrayList<ContentItem> ?: ArrayList(),
            buildAdapterManager(), layoutType
        )
    }

    private fun onItemClick(position: Int, content: Any, itemView: View) {
        AdapterFactory.openItem(requireActivity(), getChildFragmentManager(), R.id.fragment_container, content, itemView)
    }

    fun buildAdapterManager(): AdapterDelegatesManager<List<ContentItem>> {
        // Clicks from the HOME delegates go to onItemClick, which opens the item through
        // AdapterFactory inside fragment_container using the child fragment manager.
        return AdapterFactory.buildAdapterManager(AdapterFactory.AdapterKind.HOME, ::onItemClick)
    }

    companion object Factory {
        private val TAG: String = MyContentFragment::class.java.name

        const val KEY_CONTENT_TYPE = "content_type"

        enum class ContentType {
            MIXED,
            VOD
        }

        fun getTag() = TAG

        fun newMixedInstance(): MyContentFragment {
            return newInstance(ContentType.MIXED)
        }

        fun newInstance(contentType: ContentType): MyContentFragment {
            val bundle = Bundle()
            // ContentType is an enum and therefore Serializable; onCreate reads it back under
            // KEY_CONTENT_TYPE.
            bundle.putSerializable(KEY_CONTENT_TYPE, contentType)
            val fragment = MyContentFragment()
            fragment.setArguments(bundle)
            return fragment
        }

        /**
         * Replaces content_frame with a VOD-only instance, using fades for both the forward and
         * the back animations. The change is added to the back stack, so Back returns to the
         * previous screen.
         */
        fun showVod(fragmentManager: FragmentManager) {
            val fragment = newInstance(ContentType.VOD)

            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out
            )

            transaction.addToBackStack(null).replace(R.id.content_frame, fragment).commit()
        }
    }
}
