/*
 * Draws a section title row in a device list: HeaderItem carries the text, and HeaderHolder builds
 * a header with no title once. Each bind calls the same factory again with that view and the
 * item's title.
 */
package deviceviews

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import items.ContentItem
import tv.perception.android.views.SectionViews

/**
 * The title row above a group of devices (smart TVs, set-top boxes).
 */
class DeviceHeaderDelegate : AbsListItemAdapterDelegate<DeviceHeaderDelegate.HeaderItem, ContentItem, DeviceHeaderDelegate.HeaderHolder>() {

    class HeaderItem(val title: String) : ContentItem

    /**
     * The header gets full-width, wrap-height params from DeviceRows.rowParams so that it spans
     * the list.
     */
    class HeaderHolder(val parent: ViewGroup) :
        RecyclerView.ViewHolder(SectionViews.createHeader(1, parent.context, false, null, parent, null).also { it.layoutParams = DeviceRows.rowParams() })

    /**
     * Claims only HeaderItem rows; position and the full list are not consulted.
     */
    override fun isForViewType(item: ContentItem, items: MutableList<ContentItem>, position: Int): Boolean = item is HeaderItem

    override fun onCreateViewHolder(parent: ViewGroup): HeaderHolder = HeaderHolder(parent)

    override fun onBindViewHolder(item: HeaderItem, holder: HeaderHolder, payloads: MutableList<Any>) {
        // The return value is dropped, so the title only shows if this call writes it into
        // holder.itemView.
        SectionViews.createHeader(1, holder.itemView.context, false, holder.itemView, holder.parent, item.title)
    }
}
