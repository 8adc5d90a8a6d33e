/*
 * Shows the PVR home screen as a list of sections built from an album response, and hosts
 * schedule, album and other-album screens in a child container above it. Loads go through a
 * PvrPortalPresenter that is given this fragment as its ResultCallback, so results come back to
 * onSuccess, onError and onLoading, which rebuild the adapter or show a status message. The
 * floating add button belongs to HomeActivity and is shown or hidden from quota and the child back
 * stack whenever these change. An album can arrive through the fragment arguments or through open,
 * which shows it inside a running portal or starts Harrow with the album in its extras.
 */
package pvr.portal

import app.settings.AccountUtils
import app.settings.UserSession
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.BaseFragment
import app.HomeActivity
import asynctask.Result2
import asynctask.ResultCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import content.ContentFragment
import app.ui.binding.PvrPortalBinding
import dialogs.MessageDialog
import enums.AlbumType
import types.BottomTab
import types.CategoryType
import events.ContentEvent
import items.ContentItem
import app.selectprofile.LoginFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pvralbums.PvrAlbumFragment
import pvralbums.PvrOtherAlbumsFragment
import pvralbums.PvrScheduleListFragment
import events.RestrictedEvent
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.PvrAlbum
import tv.perception.android.model.PvrRecording
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.PvrAlbumsResponse
import tv.perception.android.pvr.schedule.ScheduleEditFragment
import tv.perception.clients.mobile.android.Harrow
import app.util.ScreenUtils
import app.util.ViewUtils

/**
 * Portal listing PVR schedules and albums.
 */
class PvrPortalFragment : BaseFragment(), ResultCallback<ApiResponse>,
    ContentFragment, ScheduleEditFragment.ScheduleEditListener, PvrPortalAdapter.OnSeeAllClickListener,
    FragmentManager.OnBackStackChangedListener {

    /**
     * The presenter is built during construction with the fragment's lifecycleScope, so any work
     * it launches in that scope is cancelled when the fragment is destroyed.
     */
    private val presenter = PvrPortalPresenter(this, PvrPortalDataSource(), lifecycleScope)

    private var _binding: PvrPortalBinding? = null
    /**
     * Throws if read while no view exists, which is why the result callbacks check _binding for
     * null before using it.
     */
    private val binding get() = _binding!!
    private lateinit var floatingButton: FloatingActionButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: PvrPortalAdapter

    /** Album passed in the arguments when the portal was opened. */
    private var pendingAlbum: PvrAlbum? = null

    private fun hideContent() {
        binding.statusLayout.setVisibility(View.GONE)
        updateFabVisibility()
    }

    private fun onAddClick(view: View) {
        openScheduleScreen()
    }

    private fun onEmptyActionClick(view: View) {
        openScheduleScreen()
    }

    private fun onRefreshRequested() {
        loadData()
    }

    private fun openScheduleScreen() {
        ScheduleEditFragment.showNew(childFragmentManager, R.id.pvr_content_frame)
    }

    private fun loadData() {
        presenter.load()
    }

    private fun updateFabVisibility() {
        // A null total counts as no quota, so with null or 0L the button stays hidden, and with 5L
        // it depends on the screen checks below.
        val hasQuota = AccountUtils.getSpaceTotal()?.let { it > 0L } ?: false
        val isSchedulesFragment = childFragmentManager.findFragmentById(R.id.pvr_content_frame) is PvrScheduleListFragment
        val isRootScreen = childFragmentManager.backStackEntryCount == 0
        // With quota and one album screen on the back stack the button is hidden, and with the
        // schedule list in the content frame it is shown again.
        val showFab = hasQuota && (isRootScreen || isSchedulesFragment)
        floatingButton.setVisibility(if (showFab) View.VISIBLE else View.GONE)
    }

    /**
     * Also used for the empty and no-quota states, so it always refreshes the button visibility
     * after changing the layout.
     */
    private fun showStatus(message: String, actionText: String?, actionListener: View.OnClickListener?) {
        binding.statusLayout.setVisibility(View.VISIBLE)
        binding.statusText.setText(message)
        binding.statusButton.setText(actionText)
        binding.statusButton.setOnClickListener(actionListener)
        binding.statusButton.bringToFront()
        // A null listener hides the button entirely, whatever actionText is passed.
        binding.statusButton.setVisibility(if (actionListener == null) View.GONE else View.VISIBLE)
        updateFabVisibility()
    }

    override fun onScheduleClosed(fragment: Fragment) {
        // Pops the child back stack rather than removing the given fragment, so it relies on the
        // schedule screen being the top entry.
        childFragmentManager.popBackStack()
    }

    /**
     * Delegates to the child screen in the content frame when it is a BaseFragment, so scroll
     * handling follows whichever screen is on top.
     */
    override val scrollableView: View?
        get() {
            val fragment = childFragmentManager.findFragmentById(R.id.pvr_content_frame)
            return if (fragment is BaseFragment) {
                fragment.scrollableView
            } else {
                recyclerView
            }
        }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // True only when the host is a HomeActivity whose bottom navigation has a PVR tab; any
        // other host gives false.
        isRootScreen = (activity as? HomeActivity)?.bottomNavigation?.hasMenuItem(BottomTab.PVR) ?: false
        isBottomNavEnabled = true
    }

    override val hasSearch: Boolean
        get() {
            val fragment = childFragmentManager.findFragmentById(R.id.pvr_content_frame)
            return if (fragment is BaseFragment) {
                fragment.hasSearch
            } else {
                super.hasSearch
            }
        }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        _binding = PvrPortalBinding.inflate(inflater, group, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Undoes the listener added in onViewCreated, so re-creating the view does not register it
        // twice.
        childFragmentManager.removeOnBackStackChangedListener(this)
        super.onDestroyView()
        // Cleared last so that super.onDestroyView still runs with a valid binding.
        _binding = null
    }

    override fun setupContent(i: Int, bundle: Bundle?) {
        loadData()
    }

    override fun showHome() {
        super.showHome()
        setProgress(R.string.Pvr, 0)
        presenter.onHomeShown()
    }

    override fun onSeeAllClicked(sectionId: String, items: ArrayList<ContentItem>) {
        // Keys match the section ids added in onSuccess: any id other than the two fixed ones is
        // looked up as an album, and an unknown id opens nothing.
        when (sectionId) {
            "schedules" -> PvrScheduleListFragment.show(childFragmentManager, R.id.pvr_content_frame, items)
            "other_albums" -> PvrOtherAlbumsFragment.show(childFragmentManager, R.id.pvr_content_frame, items)
            else -> UserSession.findAlbum(sectionId)?.let {
                PvrAlbumFragment.show(childFragmentManager, R.id.pvr_content_frame, it)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The button is shared with the activity, so it is hidden and its listener dropped while
        // the portal is paused; onResume restores both.
        floatingButton.setVisibility(View.GONE)
        floatingButton.setOnClickListener(null)
    }

    override fun onBackPressed(): Boolean {
        // Only on the root screen: if the first attached row is not at the top, the list scrolls
        // up, the app bar expands, and the press is consumed.
        if (childFragmentManager.backStackEntryCount == 0) {
            val child = recyclerView.getChildAt(0)
            if (child != null && child.getTop() != 0) {
                recyclerView.smoothScrollToPosition(0)
                (activity as HomeActivity).getAppBarLayout()?.setExpanded(true, true)
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        showHome()
        updateFabVisibility()
        floatingButton.setOnClickListener { v -> onAddClick(v) }
        // The album argument is opened once and then removed, so later resumes do not reopen it;
        // onViewCreated has already copied it into pendingAlbum.
        val arguments = arguments
        if (arguments != null) {
            val album = arguments.getSerializable("EXTRA_PVR_ALBUM") as? PvrAlbum
            if (album != null) {
                showAlbumFragment(childFragmentManager, album)
            }
            arguments.remove("EXTRA_PVR_ALBUM")
        }
    }

    override fun onStart() {
        super.onStart()
        App.trackScreenName(getString(R.string.GaPvrPortal))
        // Registration is paired with unregistration in onStop; a sticky ContentEvent posted
        // earlier is delivered as soon as this registers.
        EventBus.getDefault().register(this)
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        presenter.stop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val arguments = arguments
        // Kept until the first onSuccess, which uses it to make sure the open album screen matches
        // the requested album.
        pendingAlbum = arguments?.getSerializable("EXTRA_PVR_ALBUM") as? PvrAlbum
        floatingButton = (activity as HomeActivity).getFloatingActionButton()
        childFragmentManager.addOnBackStackChangedListener(this)

        ViewUtils.setupRefreshLayout(binding.swipeRefresh)
        binding.swipeRefresh.setOnRefreshListener { onRefreshRequested() }

        // The adapter starts with no sections; onSuccess fills it, and the fragment acts as its
        // see-all listener.
        adapter = PvrPortalAdapter(requireActivity(), childFragmentManager, LinkedHashMap<String, ArrayList<ContentItem>>(), this)
        recyclerView = view.findViewById(R.id.sectionsRecyclerView)
        layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setItemViewCacheSize(4)
        recyclerView.setAdapter(this.adapter)

        loadData()
    }

    override fun onBackStackChanged() {
        // This local value shadows the inherited isRootScreen property and only describes the
        // child back stack.
        val isRootScreen = childFragmentManager.backStackEntryCount == 0
        if (isRootScreen) {
            setTitleText(getString(R.string.Pvr), null)
            updateNavigationIcon()
        }
        updateFabVisibility()
        (activity as? HomeActivity)?.getAppBarLayout()?.setExpanded(true, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The listener removes itself on the first layout after the change, so the re-attach below
        // runs once per configuration change.
        view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                this@PvrPortalFragment.view?.removeOnLayoutChangeListener(this)

                // Re-attach the adapter so rows are laid out for the new configuration, keeping the scroll position
                val recyclerViewState = layoutManager.onSaveInstanceState()
                recyclerView.setAdapter(adapter)
                layoutManager.onRestoreInstanceState(recyclerViewState)
            }
        })
    }

    override fun onError(errorResult: Result2.Error<ApiResponse>) {
        // Results can arrive after the view is destroyed or the fragment is detached, in which
        // case they are ignored.
        if (_binding == null || context == null) {
            return
        }

        val response = errorResult.value
        // For the special error types the portal shows a login prompt with no action button and
        // starts the login screen with action 203.
        if (ScreenUtils.isSpecialKeyCode(response.getErrorType())) {
            showStatus(getString(R.string.LoginSubtitlePvr), null, null)
            val loginArgs = Bundle()
            loginArgs.putInt("action", 203)
            LoginFragment.start(requireActivity(), loginArgs)
        } else if (response.getErrorType() == 28) {
            showStatus(getString(R.string.NoQuotaRented), null, null)
        } else {
            // For any other error type the status layout is hidden; the error dialog is shown only
            // while the fragment is added, since it needs the parent fragment manager.
            hideContent()
            if (isAdded()) {
                MessageDialog.showFragmentError(getParentFragmentManager(), this, response)
            }
        }
    }

    override fun onLoading(loading: Boolean) {
        if (_binding == null || context == null) {
            return
        }
        binding.swipeRefresh.setRefreshing(loading)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onNotifyEvent(event: ContentEvent?) {
        // Only recent-recordings events reload; the sticky copy is removed only when no child
        // screen is open, so otherwise it is delivered again on the next registration.
        if (event?.getCategoryType() == CategoryType.RECENT_RECORDINGS.toString()) {
            if (childFragmentManager.findFragmentById(R.id.pvr_content_frame) == null) {
                EventBus.getDefault().removeStickyEvent(ContentEvent::class.java)
            }
            loadData()
        }
    }

    @Subscribe
    fun onRestrictedEvent(event: RestrictedEvent?) {
        if (event != null && _binding != null) {
            // Rebinds every row in place without rebuilding sections.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount())
        }
    }

    override fun onSuccess(successResult: Result2.Success<ApiResponse>) {
        if (_binding == null || context == null) {
            return
        }

        // Sections are cleared on every success, so each load rebuilds the list from scratch.
        adapter.clearSections()
        // A null or zero total shows the no-quota status and adds no sections.
        if (AccountUtils.getSpaceTotal() == null || AccountUtils.getSpaceTotal() == 0L) {
            showStatus(getString(R.string.NoQuotaRented), null, null)
        } else {
            // The quota row is added first with no items.
            adapter.addSection("quota", ArrayList<ContentItem>())
            val response = successResult.value as PvrAlbumsResponse
            val schedules = UserSession.getSchedules() ?: ArrayList<ContentItem>()
            if (!schedules.isEmpty()) {
                adapter.addSection("schedules", ArrayList(schedules))
            }
            val albums = response.getAlbums()
            val userAlbums = ArrayList<PvrAlbum>()
            val otherAlbums = ArrayList<ContentItem>()
            var userRecordingsCount = 0

            for (album in albums) {
                // An album is the user's when its owner guid equals the current profile id as a
                // string.
                val isOwnedByUser = album.getOwnerProfileGuid().equals(UserSession.getCurrentProfileId().toString())
                // Owned RECENT albums are skipped, other owned albums are counted, and albums of
                // other profiles are grouped whatever their type. For example, an owned album with
                // 3 recordings, an owned RECENT album and another profile's album give one user
                // album, a count of 3 and one other album.
                if (isOwnedByUser && album.getType() != AlbumType.RECENT) {
                    userAlbums.add(album)
                    userRecordingsCount += album.getTotalRecordings()
                } else if (!isOwnedByUser) {
                    otherAlbums.add(album)
                }
            }

            // The empty state ignores presenter.recentRecordings, so it is shown even if that list
            // has items.
            if (schedules.isEmpty() && userRecordingsCount == 0 && otherAlbums.isEmpty()) {
                showStatus(
                    getString(R.string.NoRecordingsYet),
                    getString(R.string.NewSchedule)
                ) { v: View -> onEmptyActionClick(v) }
            } else {
                hideContent()
                // Section order is quota, schedules, recent_recordings, one section per user album
                // keyed by its id, then other_albums.
                if (!presenter.recentRecordings.isEmpty()) {
                    adapter.addSection("recent_recordings", ArrayList(presenter.recentRecordings))
                }
                for (album in userAlbums) {
                    var recordings = album.getRecordings()
                    // Recordings missing from the response count as empty, so an album gets no
                    // section even when its total count is above zero.
                    if (recordings == null) {
                        recordings = ArrayList<PvrRecording>()
                    }
                    if (!recordings.isEmpty()) {
                        adapter.addSection(album.getId(), ArrayList(recordings))
                    }
                }
                if (!otherAlbums.isEmpty()) {
                    adapter.addSection("other_albums", otherAlbums)
                }
            }
        }

        // The pending album is applied only when an album screen for a different album id is open;
        // in every case it is cleared after the first success.
        val pending = pendingAlbum
        if (pending != null) {
            val current = childFragmentManager.findFragmentById(R.id.pvr_content_frame)
            if (current is PvrAlbumFragment) {
                val args = current.arguments
                if (args != null) {
                    val albumExtra = args.getSerializable("extra_album")
                    if (albumExtra is PvrAlbum && albumExtra.getId() != pending.getId()) {
                        PvrAlbumFragment.show(childFragmentManager, R.id.pvr_content_frame, pending)
                    }
                }
            }
        }
        pendingAlbum = null
    }

    companion object {
        private val TAG: String = PvrPortalFragment::class.java.name

        fun getTag() = TAG

        fun newInstance(): PvrPortalFragment {
            return PvrPortalFragment()
        }

        /**
         * A null activity does nothing. If the portal already fills content_frame, the album opens
         * inside it; otherwise Harrow is started with the album.
         */
        fun open(activity: FragmentActivity?, album: PvrAlbum) {
            if (activity != null) {
                val portal = activity.supportFragmentManager.findFragmentById(R.id.content_frame)
                if (portal is PvrPortalFragment) {
                    showAlbumFragment(portal.childFragmentManager, album)
                } else {
                    openAlbumActivity(activity, album)
                }
            }
        }

        private fun createAlbumIntent(activity: FragmentActivity, album: PvrAlbum): Intent {
            val intent = Intent(activity, Harrow::class.java)
            val extras = Bundle()
            extras.putBoolean("EXTRA_OPEN_PVR_PORTAL", true)
            extras.putSerializable("EXTRA_PVR_ALBUM", album)
            intent.putExtras(extras)
            // Reordering brings an existing Harrow instance to the front instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            return intent
        }

        private fun openAlbumActivity(activity: FragmentActivity, album: PvrAlbum) {
            val intent = createAlbumIntent(activity, album)
            // The album is written to the extras again under the same key before the activity
            // starts.
            val extras = if (intent.extras != null) intent.extras!! else Bundle()
            extras.putSerializable("EXTRA_PVR_ALBUM", album)
            intent.putExtras(extras)
            activity.startActivity(intent)
        }

        private fun showAlbumFragment(fragmentManager: FragmentManager, album: PvrAlbum) {
            // Popping inclusively clears the whole child back stack. The loop then removes any
            // remaining schedule, album or schedule-list screens, and commitNow applies each
            // removal before the new album screen is shown.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            for (fragment in fragmentManager.fragments) {
                if (fragment is ScheduleEditFragment || fragment is PvrAlbumFragment || fragment is PvrScheduleListFragment) {
                    fragmentManager.beginTransaction().remove(fragment).commitNow()
                }
            }

            PvrAlbumFragment.show(fragmentManager, R.id.pvr_content_frame, album)
        }
    }
}
