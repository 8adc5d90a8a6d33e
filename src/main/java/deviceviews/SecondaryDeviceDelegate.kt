/*
 * Adapter delegate for list rows of paid extra devices: it claims only ApiDevice items that report
 * a price text, creates a DeviceHolder per row, and binds each row with that price plus the
 * fragment manager and rename listener the delegate was built with.
 */
package deviceviews

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.devices.RenameDeviceDialog
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import items.ContentItem
import tv.perception.android.model.devices.ApiDevice

/**
 * An additional device the subscriber pays for: its name and its price.
 */
class SecondaryDeviceDelegate(
    private val fragmentManager: FragmentManager,
    private val listener: RenameDeviceDialog.RenameDeviceListener
) : AbsListItemAdapterDelegate<ApiDevice, ContentItem, DeviceHolder>() {

    /**
     * An ApiDevice without price text is not taken by this delegate.
     */
    override fun isForViewType(item: ContentItem, items: MutableList<ContentItem>, position: Int): Boolean =
        item is ApiDevice && item.getPriceText() != null

    override fun onCreateViewHolder(parent: ViewGroup): DeviceHolder = DeviceHolder(parent)

    override fun onBindViewHolder(item: ApiDevice, holder: DeviceHolder, payloads: MutableList<Any>) {
        holder.bind(item, item.getPriceText(), fragmentManager, listener)
    }
}
