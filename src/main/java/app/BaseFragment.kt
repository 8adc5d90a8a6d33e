package app

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import app.selectprofile.LoginFragment
import app.selectprofile.SelectProfileFragment
import analytics.AnalyticsEvent
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.Promotion
import tv.perception.android.player.PlayerActivity
import app.util.ViewUtils

/**
 * Base for screens hosted by a PopupActivity, or nested in a parent fragment whose activity is a
 * PopupActivity. It drives toolbar, title, search icon, navigation icon and promotion tracking, and
 * watches its own view's layout to decide whether the HomeActivity toolbar may collapse.
 */
abstract class BaseFragment : Fragment(), View.OnLayoutChangeListener {


    val className: String
        get() = javaClass.name

    open val lifecycleScope: LifecycleCoroutineScope
        get() = (this as LifecycleOwner).lifecycleScope

    /**
     * @return Loading listener (as by implementing LoadingListener) Host-Activity.
     */
    protected var loadingListener: LoadingListener? = null
        private set

    @JvmField
    protected var isRootScreen = false

    /**
     * Set by a screen that keeps its view across view recreation.
     */
    @JvmField
    protected var retainView = false

    // true between onStop() and the next onStart()
    protected var isInBackground = false
        private set
    @JvmField
    protected var isBottomNavEnabled = false
    @JvmField
    protected var searchIconVisible = false
    protected var promotion: Promotion? = null

    abstract fun setupContent(selectedIndex: Int, savedInstanceState: Bundle?)
    open val scrollableView: View?
        get() = null

    open val hasSearch: Boolean
        get() = false
    open fun hasBottomNav(): Boolean = true

    /**
     * Prefers this fragment's own PopupActivity, then the parent fragment's activity, which covers
     * fragments nested in a popup. Null when neither is a PopupActivity.
     */
    open val toolbar: Toolbar?
        get() {
            var toolbar: Toolbar? = null
            if (hostActivity != null) {
                toolbar = hostActivity?.toolbar
            } else if (parentFragment != null && parentFragment!!.activity != null) {
                val popupActivity = parentFragment!!.activity as? PopupActivity
                if (popupActivity != null) {
                    toolbar = popupActivity.toolbar
                }
            }
            return toolbar
        }

    /**
     * Same host lookup as toolbar; the host's logo view serves as the search icon.
     */
    open fun getSearchIcon(): ImageView? {
        if (hostActivity != null) {
            return hostActivity?.logoView
        }
        if (parentFragment != null && parentFragment!!.activity != null) {
            val popupActivity = parentFragment!!.activity as? PopupActivity
            if (popupActivity != null) {
                return popupActivity.logoView
            }
        }
        return null
    }

    protected open fun resetNavigation() {
        if (hostActivity != null) {
            hostActivity?.refreshToolbar(false)
        } else if (parentFragment != null && parentFragment!!.activity != null) {
            val popupActivity = parentFragment!!.activity as? PopupActivity
            popupActivity?.refreshToolbar(false)
        }
        updateNavigationIcon()
    }

    open val isBackEnabled: Boolean
        get() = false

    open fun setupMenu(menu: Menu?) {}

    /**
     * @return true when the screen handled back itself
     */
    open fun onBackPressed(): Boolean = false

    /**
     * Back as the host activity passes it on; true when the screen handled it.
     */
    open fun onBackPressedFromActivity(): Boolean = false

    /**
     * False makes a popup host dismiss itself on back instead of the default back handling.
     */
    open fun allowsDefaultBack(): Boolean = true

    /**
     * Called by a screen when the login state may have changed.
     */
    open fun refreshLoginState() {}
    open fun onMenuItemSelected(item: MenuItem?): Boolean {
        return false
    }

    open fun onToolbarReady(toolbar: Toolbar?) {}
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoadingListener) {
            loadingListener = context
        }

        hostActivity?.setContentController(this)
        if (hostActivity is HomeActivity) {
            (hostActivity as HomeActivity).appBarLayout?.setExpanded(true, false)
        }
        // Login and profile selection keep the host's current title; every other screen starts
        // with an empty title.
        if (this !is LoginFragment && this !is SelectProfileFragment) {
            setTitleText(null, null)
        }
        val toolbar = toolbar
        if (toolbar != null) {
            val childCount = toolbar.childCount
            // The range includes childCount, where getChildAt returns null and the null check
            // skips it. Breaking right after removeViewAt stops iterating over shifted indexes, so
            // only the first search bar is removed.
            for (i in 0..childCount) {
                val child = toolbar.getChildAt(i)
                if (child != null && child.id == R.id.layoutSearchBar) {
                    toolbar.removeViewAt(i)
                    break
                }
            }
        }
    }

    open fun registerWithHost() {
        if (hostActivity != null) {
            hostActivity?.setContentController(this)
            hostActivity?.refreshToolbar(true)
        } else {
            val parentFragment = parentFragment
            // Only a PopupActivity can take the controller; otherwise nothing is registered.
            if (parentFragment != null && parentFragment.activity is PopupActivity) {
                val popupActivity = parentFragment.activity as? PopupActivity
                popupActivity?.setContentController(this)
                popupActivity?.refreshToolbar(true)
            }
        }
    }

    /**
     * Update the hosting activity's title and subtitle.
     *
     * @param titleRes    Resource identifier for the title
     * @param subtitleRes Resource identifier for the subtitle
     */
    open fun setProgress(titleRes: Int, subtitleRes: Int) {
        hostActivity?.setTitleRes(titleRes, subtitleRes)
    }

    /**
     * Update the hosting activity's title and subtitle.
     *
     * @param title    Proposed title
     * @param subtitle Proposed subtitle
     */
    open fun setTitleText(title: CharSequence?, subtitle: CharSequence?) {
        hostActivity?.setTitleText(title, subtitle)
    }

    /**
     * Update the hosting activity's loading status.
     *
     * @param isLoading True if associated data is being loaded
     */
    open fun setHostLoading(isLoading: Boolean) {
        hostActivity?.updateStatusBarStyle(isLoading)
    }

    /**
     * @return The hosting [Activity] as [PopupActivity], or null if it is not one.
     */
    protected val hostActivity: PopupActivity?
        get() {
            // Null before attach and after detach, when activity is null.
            return if (activity is PopupActivity) activity as PopupActivity? else null
        }
    protected val requiredActivity: PopupActivity
        get() = requireActivity() as PopupActivity

    /**
     * Update the hosting activity's action bar visibility.
     *
     * @param isVisible true if visible, false if hidden
     */
    open fun setActionBarVisible(isVisible: Boolean) {
        (hostActivity as? PopupActivity)?.initToolbar(isVisible)
    }

    open fun setSearchIconVisible(isVisible: Boolean) {
        val logoView = getSearchIcon()
        if (logoView != null) {
            logoView.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        if (isVisible) {
            // clear any rogue title
            setTitleText(null, null)
        }
    }

    open fun updateNavigationIcon() {
        // Root screens show no navigation icon. Other screens get a back arrow and pass !isTablet
        // to setHostLoading, so phones pass true and tablets pass false.
        if (isRootScreen) {
            toolbar?.navigationIcon = null
        } else {
            val icon = R.drawable.ic_arrow_back_white_24dp
            toolbar?.setNavigationIcon(icon)
            if (context !is PlayerActivity && context != null) {
                setHostLoading(!ViewUtils.isTablet(context as Context))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        view?.removeOnLayoutChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        view?.addOnLayoutChangeListener(this)
    }

    override fun onStart() {
        super.onStart()
        isInBackground = false
        // Restores the state kept in searchIconVisible. onStop hides the icon without changing that
        // field, so the next onStart shows it again.
        setSearchIconVisible(searchIconVisible)
        updateNavigationIcon()
    }

    override fun onStop() {
        super.onStop()
        isInBackground = true
        setSearchIconVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerWithHost()
        val activity: Activity? = activity
        // The intent extra is the fallback; a promotion in the fragment arguments replaces it.
        var promotion: Promotion? = null
        if (activity != null) {
            if (activity.intent != null) {
                promotion = activity.intent.getSerializableExtra("extra_promotion") as Promotion?
            }
            view.setBackgroundColor(ViewUtils.getThemeColor(R.attr.backgroundColor, activity))
        }
        val arguments = arguments
        if (arguments != null) {
            val extra: Serializable?
            extra = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getSerializable(
                    "extra_promotion",
                    Promotion::class.java
                )
            } else {
                @Suppress("DEPRECATION") arguments.getSerializable(
                    "extra_promotion"
                ) as? Promotion
            }
            val fromArguments = extra as Promotion?
            if (fromArguments != null) {
                promotion = fromArguments
            }
        }
        // Assigned even when null, so a screen opened without a promotion drops any earlier value.
        this.promotion = promotion
        App.trackPromotion(AnalyticsEvent.PROMOTION_LINK_OPEN, promotion)
    }

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Only a HomeActivity with the bottom nav enabled decides collapsing. A zero view height
        // means layout has not finished, so nothing changes yet.
        if (activity is HomeActivity && isBottomNavEnabled) {
            val view = view
            if (view != null && view.height > 0) {
                val scrollableView = scrollableView
                val isCollapsible = if (scrollableView is RecyclerView) {
                    val height =
                        (hostActivity as? HomeActivity)?.bottomNavigation?.bottomNavigationView?.height
                            ?: 0
                    // The content must overflow the space above the bottom nav. Example: range
                    // 1200, height 1000, nav 150 gives 1200 > 850, so the toolbar is collapsible.
                    // A collapsible toolbar lends the list its scroll range, which is left out.
                    scrollableView.computeVerticalScrollRange() > scrollableView.getHeight() - (activity as HomeActivity).appBarLayout.totalScrollRange - height
                } else {
                    // -1 never exceeds the positive view height, so with no scrollable view the
                    // toolbar is not collapsible.
                    val contentHeight = scrollableView?.height ?: -1
                    contentHeight > view.height
                }
                (activity as HomeActivity).setToolbarCollapsible(isCollapsible)
            }
        }
    }

    open fun showHome() {
        (activity as? HomeActivity)?.applyNavigationVisible(true)
    }
}
