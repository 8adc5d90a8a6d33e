/*
 * Lists the account's profiles and drives profile selection, creation and the exit after login
 * through setupContent, a dispatcher keyed by integer step ids. Each step hands work to
 * SelectProfileViewModel with a ResultCallback. On success a step chains into another (309 to 308,
 * 301 and 303 to home or 308, 314 to 303) or ends the flow in finishWithResult. Steps without an
 * early return, including 100 from onViewCreated, also fall through to listing profiles, whose
 * success rebuilds the views in showHome. The binding exists only between onCreateView and
 * onDestroyView, while newProfileName and extraBundle persist across steps.
 */
package app.selectprofile

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.BaseFragment
import app.HomeActivity
import app.cast.CastSession
import app.profiles.LockedProfileDialog
import app.profiles.NewProfileDialog
import app.settings.AccountUtils
import app.settings.AppConfig
import app.settings.UserSession
import types.BottomTab
import app.ui.binding.ProfileListLayoutBinding
import app.util.ListLayoutHelper
import app.util.Logger
import app.util.ViewUtils
import asynctask.Result2
import asynctask.ResultCallback
import dialogs.MessageDialog
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.Profile
import tv.perception.android.net.ApiResponse
import tv.perception.android.packages.details.PackageDetails
import tv.perception.android.views.ProfileViews

class SelectProfileFragment : BaseFragment(), LockedProfileDialog.ProfileUnlockListener {

    companion object {

        /**
         * The class name serves as the fragment tag, so findFragmentByTag can locate this screen.
         */
        private val className: String = SelectProfileFragment::class.java.name

        fun newInstance(): SelectProfileFragment = SelectProfileFragment()

        fun getTag(): String = className

        fun showFragment(fragmentManager: FragmentManager, containerViewId: Int) {
            showFragmentWithArgs(fragmentManager, containerViewId, null)
        }
        
        /**
         * Replaces whatever is in the container with a new instance and fades in both directions.
         * The transaction goes on the back stack, so popBackStack restores the previous screen.
         * arguments may be null.
         */
        fun showFragmentWithArgs(fragmentManager: FragmentManager, containerViewId: Int, arguments: Bundle?) {
            val fragment = newInstance().apply {
                this.arguments = arguments
            }
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .replace(containerViewId, fragment, getTag())
                .commit()
        }
    }

    /**
     * Built at field initialization with the fragment's lifecycleScope, which is cancelled when
     * the fragment is destroyed. Callbacks can still arrive after the view is gone, which is why
     * view access below checks binding or context first.
     */
    private val viewModel = SelectProfileViewModel(repository = ProfileRepository(), scope = lifecycleScope)

    private var binding: ProfileListLayoutBinding? = null
    /**
     * Throws outside the onCreateView to onDestroyView window, when binding is null.
     */
    private fun requireBinding() = binding!!

    /**
     * Set only from bundles passed to setupContent. It is paired with extraBundle when step 303
     * creates a profile.
     */
    private var newProfileName: String? = null
    /**
     * Used as the password for addProfile and as input to ProfileCreateTask; it is cleared when
     * that task fails.
     */
    private var extraBundle: String? = null

    private fun popBackStack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * Inside HomeActivity, pops the whole back stack and switches tab by the "action" argument:
     * 203 gives PVR, 204 gives MY_CONTENT, and anything else gives HOME. Missing arguments also
     * give HOME, because getInt returns 0 for an absent key. In any other activity,
     * requireArguments throws when the fragment has no arguments; otherwise they become the result
     * extras before the activity finishes.
     */
    private fun finishWithResult() {
        if (activity is HomeActivity) {
            activity?.supportFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val action = arguments?.getInt("action")
            val tab = when (action) {
                203 -> BottomTab.PVR
                204 -> BottomTab.MY_CONTENT
                else -> BottomTab.HOME
            }
            (activity as HomeActivity).bottomNavigation.navigateToWithFlag(tab, null, false)
            (activity as HomeActivity).onContentRefresh(0)
        } else {
            val data = Intent()
            data.putExtras(requireArguments())
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

    /**
     * Logs out with the current session token. Both outcomes pop the back stack, so leaving does
     * not depend on the server answering successfully.
     */
    private fun skipProfileSelection() {
        viewModel.logout(AccountUtils.sessionToken(), object : ResultCallback<ApiResponse> {
            override fun onLoading(loading: Boolean) {}
            override fun onError(error: Result2.Error<ApiResponse>) {
                popBackStack()
            }
            override fun onSuccess(success: Result2.Success<ApiResponse>) {
                popBackStack()
            }
        })
    }

    /**
     * Checking context and using binding?. lets callbacks that arrive after detach or view
     * destruction do nothing instead of crashing.
     */
    private fun setProgressVisible(visible: Boolean) {
        if (context != null) {
            binding?.throbber?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override val hasSearch get() = true.also {
        skipProfileSelection()
    }

    override val isBackEnabled get() = true.also {
        skipProfileSelection()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = ProfileListLayoutBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; later callbacks must test binding before touching views.
        binding = null
    }

    /**
     * Step ids handled here: 309 transfers data, 301 selects a profile, 303 creates one, 314 runs
     * ProfileCreateTask, and 308 closes. Only 303 without a password, 314 with a password and 308
     * return early. Every other path, including 301 and 309, also requests the profile list at the
     * end.
     */
    override fun setupContent(id: Int, bundle: Bundle?) {
        Logger.log("[SELECT_PROFILE] onRetryConnection id=$id")
        // Only keys that are present overwrite the fields, so a call with null or an empty bundle
        // keeps earlier values.
        bundle?.let {
            if (it.containsKey("new_name"))
                newProfileName = it.getString("new_name")
            if (it.containsKey("extra_bundle"))
                extraBundle = it.getString("extra_bundle")
        }

        if (id == 309) {
            viewModel.transferExistingDataToServer(object : ResultCallback<ApiResponse> {
                    override fun onLoading(loading: Boolean) {
                        setProgressVisible(loading)
                    }

                    override fun onError(error: Result2.Error<ApiResponse>) {
                        Logger.log("[SELECT_PROFILE] transferExistingDataToServer error")
                        MessageDialog.showApiError(childFragmentManager, error.value)
                    }

                    override fun onSuccess(success: Result2.Success<ApiResponse>) {
                        Logger.log("[SELECT_PROFILE] transferExistingDataToServer success")
                        // After a successful transfer the flow closes through step 308.
                        setupContent(308, null)
                    }
                })
        }

        // A 301 without a bundle does nothing here; a bundle without profileGuid yields guid 0,
        // because getLong defaults to 0.
        if (id == 301 || id == 303) {

            if (id == 301) {
                if (bundle != null) {
                    val guid = bundle.getLong("profileGuid")
                    viewModel.selectProfile(guid, object : ResultCallback<ApiResponse> {
                        override fun onLoading(loading: Boolean) {
                            setProgressVisible(loading)
                        }

                        override fun onError(error: Result2.Error<ApiResponse>) {
                            Logger.log("[SELECT_PROFILE] selectProfile error")
                            MessageDialog.showApiError(childFragmentManager, error.value)
                        }

                        override fun onSuccess(success: Result2.Success<ApiResponse>) {
                            Logger.log("[SELECT_PROFILE] selectProfile success")
                            // Channels decide the exit: with channels, home opens through
                            // ProfileNavigator; without them, step 308 finishes with a result.
                            if (viewModel.hasChannels()) {
                                ProfileNavigator.openHome(parentFragmentManager, this@SelectProfileFragment)
                            } else {
                                setupContent(308, null)
                            }
                        }
                    })
                }

            } else if (newProfileName != null && (!AppConfig.isPasswordRequired() || extraBundle != null)) {

                // Creation runs only when a name is pending and either no password is required or
                // extraBundle holds one. For example, with name "Kids", a password required and
                // extraBundle null, this is skipped and the check below shows the retry dialog.
                // extraBundle falls back to "" when no password is required.
                viewModel.addProfile(newProfileName?:"", extraBundle?:"", object : ResultCallback<ApiResponse> {
                    override fun onLoading(loading: Boolean) {
                        setProgressVisible(loading)
                    }

                    override fun onError(error: Result2.Error<ApiResponse>) {
                        Logger.log("[SELECT_PROFILE] addProfile error")
                        MessageDialog.showApiError(childFragmentManager, error.value)
                    }

                    override fun onSuccess(success: Result2.Success<ApiResponse>) {
                        Logger.log("[SELECT_PROFILE] addProfile success")
                        if (viewModel.hasChannels()) {
                            ProfileNavigator.openHome(parentFragmentManager, this@SelectProfileFragment)
                        } else {
                            setupContent(308, null)
                        }
                    }
                })
            }
        }

        // A pending 303 that still lacks the required password opens a retry dialog and stops
        // here, skipping the profile list.
        if (id == 303 && extraBundle == null && AppConfig.isPasswordRequired()) {
            val retryMessage = getString(R.string.ProfileManagement)
            MessageDialog.showRetryDialog(parentFragmentManager, this@SelectProfileFragment, 314, retryMessage, 314)
            return
        }

        // Step 314 only acts once extraBundle is set; with it null, execution reaches the profile
        // list.
        if (id == 314 && extraBundle != null) {
            // Empty, so the 303 rerun on success keeps the stored newProfileName and extraBundle.
            val replaceBundle = Bundle()
            val profileCreateTask = ProfileCreateTask(extraBundle!!,
                object : ProfileCreateTask.TaskListener {
                    override fun onError(error: String) {
                        // Clearing extraBundle means RetryCallback's 303 rerun meets the password
                        // check again instead of reusing the failed value.
                        extraBundle = null
                        val title = getString(R.string.Oops)
                        MessageDialog.showMessage(childFragmentManager, -100, title, error, RetryCallback(this@SelectProfileFragment))
                    }

                    // A false result takes no action and shows no message.
                    override fun onResult(success: Boolean) {
                        if (success)
                            setupContent(303, replaceBundle)
                    }

                })
            profileCreateTask.execute()
            return
        }

        if (id == 308) {
            Logger.log("[SELECT_PROFILE] close with login")
            // finishWithResult runs first, and the optional package screen is then started from
            // the same activity.
            finishWithResult()
            arguments?.let {
                // When "show_package" is true, pendingPackageId() must be non-null, because !!
                // throws otherwise.
                val showPackage = it.getBoolean("show_package", false)
                if (showPackage) {
                    PackageDetails.startWithPromotion(
                        requireActivity(),
                        null,
                        AppConfig.pendingPackageId()!!,
                        AppConfig.pendingPackage(),
                        null,
                        null)
                }
            }
            return
        }

        // Loading state is ignored on this path, so the throbber stays hidden while the list
        // loads.
        viewModel.listProfiles(object : ResultCallback<ApiResponse> {
            override fun onLoading(loading: Boolean) {}

            override fun onError(error: Result2.Error<ApiResponse>) {
                Logger.log("[SELECT_PROFILE] list profiles error")
                MessageDialog.showApiError(childFragmentManager, error.value)
            }

            override fun onSuccess(success: Result2.Success<ApiResponse>) {
                Logger.log("[SELECT_PROFILE] list profiles success")
                showHome()
            }
        })
    }

    /**
     * Rebuilds the list as one header plus one view per profile, in UserSession order. Nothing
     * changes when UserSession has no profiles or the fragment has no context.
     */
    override fun showHome() {
        // A profile list that arrives after the view is gone has nothing to fill.
        if (binding == null) return
        UserSession.getProfiles()?.let { profiles ->
            context?.let { context ->
                val profilesList = ArrayList<Profile>()
                // Clearing first keeps repeated list loads from stacking duplicate views.
                requireBinding().layoutProfileList.removeAllViews()
                requireBinding().layoutProfileList.addView(
                    ProfileViews.createHeader(context, null, requireBinding().layoutProfileList, getString(R.string.SelectYourProfile))
                )
                profiles.let { users ->
                    var index = 0
                    // profilesList receives each profile right after its view is added, so entry i
                    // matches the view created with index i.
                    for (profile in users) {
                        val view = ProfileViews.createProfileView(profile, index, context, null, requireBinding().layoutProfileList)
                        view.setOnClickListener {
                            val holder = it.tag as ProfileViews.ProfileHolder
                            // The click resolves the profile through the holder's position rather
                            // than capturing the loop variable.
                            val item = profilesList[holder.position]
                            if (item.isLocked) {
                                // Locked profiles go through LockedProfileDialog with step 301 and
                                // the guid; unlocked ones select directly.
                                LockedProfileDialog.showDialog(parentFragmentManager, this, 301, item.guid)
                            } else {
                                val bundle = Bundle().apply {
                                    putLong("profileGuid", item.guid)
                                }
                                setupContent(301, bundle)
                            }
                        }
                        requireBinding().layoutProfileList.addView(view)
                        profilesList.add(profile)
                        index++
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the profileGuid bundle and reruns whichever step the unlock dialog was given,
     * normally 301 from showHome.
     */
    override fun onUnlocked(nextStep: Int, profileGuid: Long) {
        val bundle = Bundle().apply {
            putLong("profileGuid", profileGuid)
        }
        setupContent(nextStep, bundle)
    }

    override fun onResume() {
        super.onResume()
        // Registers with the host and makes this fragment the content controller each time it
        // resumes, so returning from another screen restores both.
        registerWithHost()
        ViewUtils.hideKeyboard(activity, null)
        hostActivity?.setContentController(this)

        val toolbar = hostActivity?.toolbar
        if (toolbar != null) {
            val menu = toolbar.menu
            if (menu != null) {
                // Adds the cast entries only when the host toolbar and its menu exist.
                CastSession.setupMenu(menu)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        App.trackScreenName(getString(R.string.GaProfileSelection))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding().fabNewProfile.setOnClickListener {
            NewProfileDialog.showDialog(parentFragmentManager, this@SelectProfileFragment)
        }
        // Step 100 matches no branch, so this call just requests the profile list.
        setupContent(100, null)

        // A one-time pre-draw hook caps the list width after the first layout, once measured sizes
        // exist.
        requireBinding().layoutProfileList.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // removeOnPreDrawListener throws on an observer that is no longer alive, hence the
                // check.
                if (requireBinding().layoutProfileList.viewTreeObserver.isAlive) {
                    requireBinding().layoutProfileList.viewTreeObserver.removeOnPreDrawListener(this)
                }
                ListLayoutHelper.setMaxWidth(requireBinding().layoutProfileList, R.dimen.login_frame_max_width, 0)
                // Returning true lets the current frame draw with the updated width.
                return true
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the width cap after the new configuration's first layout, then unregisters
        // itself so it runs only once per change.
        view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view?.removeOnLayoutChangeListener(this)
                ListLayoutHelper.setMaxWidth(requireBinding().layoutProfileList, R.dimen.login_frame_max_width, 0)
            }
        })
    }
}
