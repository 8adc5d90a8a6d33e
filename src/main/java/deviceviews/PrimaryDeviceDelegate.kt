package deviceviews

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.devices.RenameDeviceDialog
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import items.ContentItem
import tv.perception.android.model.devices.ApiDevice

/**
 * A device included in the subscription (it has no price): its name and the address it was last
 * seen from.
 */
class PrimaryDeviceDelegate(
    private val fragmentManager: FragmentManager,
    private val listener: RenameDeviceDialog.RenameDeviceListener
) : AbsListItemAdapterDelegate<ApiDevice, ContentItem, DeviceHolder>() {

    override fun isForViewType(item: ContentItem, items: MutableList<ContentItem>, position: Int): Boolean =
        item is ApiDevice && item.getPriceText() == null

    override fun onCreateViewHolder(parent: ViewGroup): DeviceHolder = DeviceHolder(parent)

    override fun onBindViewHolder(item: ApiDevice, holder: DeviceHolder, payloads: MutableList<Any>) {
        holder.bind(item, item.lastIp, fragmentManager, listener)
    }
}
