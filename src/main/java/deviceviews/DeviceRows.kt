/*
 * Holds a device row's view holder plus the row layout params that DeviceHolder and
 * DeviceHeaderDelegate both apply.
 */
package deviceviews

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.devices.RenameDeviceDialog
import tv.perception.android.model.devices.ApiDevice
import tv.perception.android.views.RowViews

/**
 * A device row: its name, and a value at the end; a tap opens the rename dialog.
 */
class DeviceHolder(val parent: ViewGroup) :
    RecyclerView.ViewHolder(RowViews.createRow(parent.context, null, parent, null).also { it.layoutParams = DeviceRows.rowParams() }) {

    fun bind(device: ApiDevice, value: String?, fragmentManager: FragmentManager, listener: RenameDeviceDialog.RenameDeviceListener) {
        // Fills the holder's existing row with the name and the caller-chosen value;
        // PrimaryDeviceDelegate passes lastIp.
        RowViews.createRowWithValue(itemView.context, itemView, parent, device.name, value)
        // The click listener is replaced on every bind, so a recycled row opens the dialog for the
        // device it now shows.
        itemView.setOnClickListener { _: View ->
            val id = device.id ?: 0
            if (id != 0) {
                RenameDeviceDialog.show(id, device.name ?: "", fragmentManager, listener)
            }
        }
    }
}

internal object DeviceRows {
    /**
     * Returns a new params object on each call, so no two views share one instance.
     */
    fun rowParams() = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
}
