/*
 * Shows the user's devices in a swipe-to-refresh list grouped under headers, and lets the user
 * authorize a new device by code, rename one, or deauthorize one by swiping it away. Every network
 * action goes through a DevicesViewModel built with a DeviceRepository. The fragment itself
 * implements ResultCallback, and its onSuccess repopulates the list from any DeviceListResponse.
 * Authorization, the reload after authorization and deauthorization each pass their own callback
 * instead. The items list mirrors the rows on screen: populateDevices rebuilds it, while the swipe
 * and rename paths edit it in place.
 */
package app.devices

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.util.CollectionUtils
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import asynctask.Result2
import asynctask.ResultCallback
import app.cards.ItemAdapter
import items.ContentItem
import app.ui.binding.DeviceManagementFragmentBinding
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import deviceviews.DeviceHeaderDelegate
import deviceviews.PrimaryDeviceDelegate
import deviceviews.SecondaryDeviceDelegate
import app.recycler.SwipeActionCallback
import dialogs.MessageDialog
import app.settings2.BaseMaxWidthFragment
import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.devices.ApiDevice
import tv.perception.android.model.devices.DeviceType
import tv.perception.android.net.ApiResponse
import tv.perception.android.net.DeviceListResponse
import app.util.Logger
import app.util.ScreenUtils2
import app.util.ToastManager
import app.util.ViewUtils

class DevicesFragment :
    BaseMaxWidthFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    ResultCallback<ApiResponse>,
    AddDeviceDialog.AddDeviceListener,
    RenameDeviceDialog.RenameDeviceListener {

    /**
     * Holds a value from onCreateView until onDestroyView sets it to null. requireBinding throws outside that
     * window.
     */
    private var binding: DeviceManagementFragmentBinding? = null
    /**
     * Throws through !! when read before onCreateView or after onDestroyView. The callbacks below
     * use binding?. instead, so a result that arrives with no view does nothing rather than throw.
     */
    private val requireBinding: DeviceManagementFragmentBinding
        get() = binding!!

    /**
     * Built with the fragment itself, a fresh DeviceRepository and the fragment's lifecycleScope.
     * It is created once per fragment instance, so it lives across separate views of the same
     * fragment.
     */
    private val presenter = DevicesViewModel(
        this,
        DeviceRepository(),
        lifecycleScope
    )
    /**
     * Null until onViewCreated. Every use goes through ?., so calls made before then do nothing.
     */
    private var adapter: ItemAdapter<ContentItem>? = null
    /**
     * Working copy of the rows, holding header items and ApiDevice objects in display order. The
     * adapter gets a separate list copy but the same ApiDevice instances, so edits to a device
     * object show in both.
     */
    private val items = mutableListOf<ContentItem>()

    companion object {
        fun newInstance(): DevicesFragment {
            return newInstance(null)
        }

        // A non-null code becomes a "code" argument, which onViewCreated uses to open
        // AddDeviceDialog at once. With null, no arguments Bundle is set at all.
        fun newInstance(code: String?): DevicesFragment {
            val fragment = DevicesFragment()
            if (code != null) {
                val args = Bundle()
                args.putString("code", code)
                fragment.arguments = args
            }

            return fragment
        }
    }

    /**
     * This is cleared after an error, so one fragment instance sends a given code at most once
     * unless that attempt failed.
     */
    private var lastAuthCode: String? = null

    /**
     * Called when the user clicks the "Add Device" button
     */
    private fun onAddDeviceClicked(view: View) = AddDeviceDialog.show(null, parentFragmentManager, this)

    /**
     * Rebuilds items from a fresh device list. Anything typed SETTOP_BOX goes to the set-top
     * group, and every other type, including none, goes to the smart-TV group. A null list gives
     * an empty screen.
     */
    private fun populateDevices(devices: List<ApiDevice>?, showNotifications: Boolean) {
        val smartTvs = mutableListOf<ApiDevice>()
        val settopBoxes = mutableListOf<ApiDevice>()

        devices?.forEach {
            if (it.type == DeviceType.SETTOP_BOX) {
                settopBoxes.add(it)
            } else {
                smartTvs.add(it)
            }

            // The duplicate check runs against the previous items, which is why items is only
            // cleared afterwards. Example: items held devices 3 and 5 and the new list is 3, 5, 7,
            // so only device 7 produces a toast.
            if (showNotifications) {
                var accept = true
                for (existingItem in items) {
                    if (existingItem is ApiDevice && it.id == existingItem.id) {
                        accept = false
                    }
                }
                if (accept) {
                    // The literal ${deviceName} in the string resource is replaced by the device
                    // name, or by nothing when the name is null.
                    ToastManager.getInstance().show(
                        getString(R.string.DeviceAddedNotification).replace(
                            "\${deviceName}",
                            it.name ?: "", false
                        ), Toast.LENGTH_SHORT
                    )
                }
            }
        }

        // Smart TVs are always listed before set-top boxes, and a group with no devices gets no
        // header. So items ends up empty only when there are no devices at all.
        items.clear()
        if (smartTvs.isNotEmpty()) {
            items.add(
                DeviceHeaderDelegate.HeaderItem(
                    getString(R.string.SmartTvsAndDevices)
                )
            )
            items.addAll(smartTvs)
        }
        if (settopBoxes.isNotEmpty()) {
            items.add(
                DeviceHeaderDelegate.HeaderItem(
                    getString(R.string.SetTopBoxes)
                )
            )
            items.addAll(settopBoxes)
        }
        // toList hands the adapter a snapshot. Later edits to items reach the screen only through
        // another setItems call or through the adapter's own methods.
        adapter?.setItems(items.toList())

        binding?.noDevicesLayout?.visibility =
            if (CollectionUtils.isEmpty(items)) View.VISIBLE else View.GONE
    }

    /**
     * Used only after a successful authorization. It repopulates with notifications on, so the
     * newly authorized device is announced, and it ignores loading state, errors and non-list
     * responses.
     */
    private class ReloadDevicesCallback(private val m: DevicesFragment) : ResultCallback<ApiResponse> {
        override fun onSuccess(result: Result2.Success<ApiResponse>) {
            if (result.value is DeviceListResponse) {
                m.populateDevices(result.value.devices, true)
            }
        }

        override fun onLoading(isLoading: Boolean) {

        }

        override fun onError(error: Result2.Error<ApiResponse>) {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DeviceManagementFragmentBinding.inflate(inflater, container, false)
        applyMaxWidthOnPreDraw(requireBinding.root)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The initial content setup and a pull-to-refresh both request a full reload from the view
     * model.
     */
    override fun setupContent(pagerPosition: Int, savedInstanceState: Bundle?) {
        presenter.loadDevices()
    }

    override fun onRefresh() {
        presenter.loadDevices()
    }

    /**
     * A null or empty code is ignored, and so is a repeat of lastAuthCode. The code is remembered
     * before the request starts, so submitting the same code again while the request is in flight
     * is dropped.
     */
    override fun onCodeEntered(code: String?) {
        if (!TextUtils.isEmpty(code)) {
            if (lastAuthCode == code) return
            lastAuthCode = code
            presenter.authorizeDevice(
                code!!,
                object : ResultCallback<ApiResponse> {
                    override fun onSuccess(result: Result2.Success<ApiResponse>) {
                        Logger.log("[DEVICES] auth successful")
                        // The reload uses ReloadDevicesCallback rather than this fragment, so the
                        // new device triggers a toast.
                        presenter.reloadDevices(ReloadDevicesCallback(this@DevicesFragment))
                        // AddDeviceDialog is shown on parentFragmentManager, so it is looked up
                        // there by the same tag. If it is already gone, nothing is dismissed.
                        val dialog = parentFragmentManager.findFragmentByTag(AddDeviceDialog.getTag()) as? DialogFragment
                        dialog?.dismiss()
                    }

                    override fun onLoading(isLoading: Boolean) {
                        binding?.swipeRefresh?.isRefreshing = isLoading
                    }

                    override fun onError(error: Result2.Error<ApiResponse>) {
                        Logger.log("[DEVICES] auth error: " + error.value.error)
                        lastAuthCode = null
                        // An errorType of 64 gets the wrong-code message; every other error gets
                        // the generic one.
                        if (error.value.errorType == 64) {
                            MessageDialog.showMessage(
                                childFragmentManager, -100,
                                getString(R.string.WrongCode),
                                getString(R.string.InvalidCode),
                                null
                            )
                        } else {
                            MessageDialog.showMessage(
                                childFragmentManager, -100,
                                getString(R.string.Oops),
                                getString(R.string.Unknown),
                                null
                            )
                        }
                    }
                })
        }
    }

    override fun getTitle(): String? {
        return null
    }

    /**
     * Reads the binding, so it may only be called while the view exists.
     */
    override fun getMaxWidthView(): View? {
        return requireBinding.devicesList
    }

    override fun onResume() {
        super.onResume()
        setTitleText(getString(R.string.MyDevices), "")
    }

    override fun onStart() {
        super.onStart()
        if (ScreenUtils2.shouldTrackScreen(requireContext())) {
            App.trackScreenName(title)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.styleSwipeRefresh(requireBinding.swipeRefresh)
        requireBinding.swipeRefresh.setOnRefreshListener(this)

        // A "code" argument set by newInstance opens AddDeviceDialog with that code before the
        // list is built.
        val address = if (arguments != null) arguments!!.getString("code", null) else null
        if (address != null) {
            AddDeviceDialog.show(address, parentFragmentManager, this)
        }

        requireBinding.addDeviceButton.setOnClickListener { v: View ->
            onAddDeviceClicked(
                v
            )
        }

        requireBinding.devicesList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // The swipe helper is only attached when a context is available. The swipe background
        // color comes from the colorFontError theme attribute.
        var helper: ItemTouchHelper? = null
        context?.let {
            helper = ItemTouchHelper(
                DeviceSwipeCallback(it, this,
                    ViewUtils.resolveColor(R.attr.colorFontError, it)
                )
            )
        }
        helper?.attachToRecyclerView(
            requireBinding.devicesList
        )

        // Primary device rows, secondary device rows and header rows each have their own delegate.
        // The adapter starts empty and is filled by populateDevices.
        val delegatesManager = AdapterDelegatesManager<List<ContentItem>>()
        delegatesManager.addDelegate(PrimaryDeviceDelegate(childFragmentManager, this))
        delegatesManager.addDelegate(SecondaryDeviceDelegate(childFragmentManager, this))
        delegatesManager.addDelegate(DeviceHeaderDelegate())
        adapter = ItemAdapter(ArrayList(), delegatesManager)

        requireBinding.devicesList.adapter = adapter

        presenter.loadDevices()
    }

    override fun onError(error: Result2.Error<ApiResponse>) {
        Logger.log("[DEVICES] onError: " + error.value.error)
        MessageDialog.showApiError(childFragmentManager, error.value)
    }

    override fun onLoading(isLoading: Boolean) {
        binding?.swipeRefresh?.isRefreshing = isLoading
    }

    /**
     * A device list replaces the rows without toasts. Any other successful response only rechecks
     * whether the empty layout should show.
     */
    override fun onSuccess(result: Result2.Success<ApiResponse>) {
        if (result.value is DeviceListResponse) {
            populateDevices(result.value.devices, false)
        } else {
            binding?.noDevicesLayout?.visibility =
                if (CollectionUtils.isEmpty(items)) View.VISIBLE else View.GONE
        }
    }

    private class DeviceSwipeCallback(context: Context, private val m: DevicesFragment, i: Int) : SwipeActionCallback(context, i, R.drawable.ic_button_delete,
        R.dimen.listview_material__padding
    ) {
        /**
         * Every row can be swiped, header rows included; onSwiped decides what a swipe actually
         * does.
         */
        override fun isItemViewSwipeEnabled(): Boolean {
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // Only an ApiDevice row with a non-null, non-zero id starts a deauthorization. Its
            // authenticationType must be non-null there, or the !! throws.
            val location: Int = viewHolder.getAdapterPosition()

            val adapterItem = m.adapter?.getItem(location)
            if (adapterItem is ApiDevice) {
                val id: Int = adapterItem.id ?: 0
                if (id != 0) {
                    m.presenter.deauthorizeDevice(
                        id,
                        adapterItem.authenticationType!!,
                        DeauthCallback(m, adapterItem)
                    )
                }
            }
        }

        /**
         * Keeps the swiped device n, so the same object can be removed from both the adapter and
         * items once the server confirms.
         */
        private class DeauthCallback(private val m: DevicesFragment, private val n: ApiDevice) : ResultCallback<ApiResponse> {
            override fun onSuccess(result: Result2.Success<ApiResponse>) {
                m.adapter?.removeItem(
                    n
                )
                m.items.remove(n)

                // If no device is left, only headers remain, so both lists are cleared and the
                // empty layout shows. Example: [header, TV A] becomes [header] after TV A is
                // removed; it holds no device, so it is cleared. A header whose own group empties
                // stays in place while the other group still has devices.
                var anyDeviceExists: ApiDevice? = null
                for (existingItem in m.items) {
                    if (existingItem is ApiDevice) {
                        anyDeviceExists = existingItem
                        break
                    }
                }
                if (anyDeviceExists == null) {
                    m.adapter?.clear()
                    m.items.clear()
                }

                m.binding?.noDevicesLayout?.visibility =
                    if (CollectionUtils.isEmpty(m.items)) View.VISIBLE else View.GONE
            }

            override fun onLoading(isLoading: Boolean) {
                m.binding?.swipeRefresh?.isRefreshing = isLoading
            }

            override fun onError(error: Result2.Error<ApiResponse>) {
                Logger.log("[DEVICES] deauth error: " + error.value.error)
                // The item was never removed, so redrawing the whole list brings the swiped row
                // back into place.
                m.adapter?.notifyDataSetChanged()
                MessageDialog.showMessage(
                    m.childFragmentManager, -100,
                    m.getString(R.string.Oops), m.getString(R.string.Unknown), null
                )
            }
        }
    }

    /**
     * The rename request is sent and the local name is changed at once, without waiting for the
     * result.
     */
    override fun onRenameDevice(id: Int, newName: String) {
        presenter.renameDevice(id, newName)

        var positionOfUpdatedDevice: Int? = null
        for (i in items.indices) {
            if (items[i] is ApiDevice && (items[i] as ApiDevice).id == id) {
                positionOfUpdatedDevice = i
                break
            }
        }
        if (positionOfUpdatedDevice != null) {
            val device = items[positionOfUpdatedDevice] as ApiDevice
            // The same ApiDevice instance sits in the adapter's list, so setting the name here is
            // enough. Only the row position has to be found again there, because that list is a
            // separate copy and its index may differ.
            device.name = newName
            adapter?.let {
                val filteredList = it.items
                if (filteredList != null) {
                    var filteredPosition: Int? = null
                    for (j in filteredList.indices) {
                        if (filteredList[j] is ApiDevice && (filteredList[j] as ApiDevice).id == id) {
                            filteredPosition = j
                            break
                        }
                    }
                    if (filteredPosition != null) {
                        it.notifyItemChanged(filteredPosition)
                    }
                }
            }
        }
    }
}
