package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose rows all come from one layout, each bound to one item of [items] by the
 * [ItemViewHolder] that [createViewHolder] makes.
 */
abstract class ListItemAdapter<T>(val layoutId: Int, val items: MutableList<T>) :
    RecyclerView.Adapter<ItemViewHolder<T>>() {

    abstract fun createViewHolder(itemView: View): ItemViewHolder<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<T> =
        createViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder<T>, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = layoutId

    fun addItem(item: T) {
        items.add(item)
    }

    /**
     * Drops all rows; subclasses free what they built for them first.
     */
    open fun release() {
        items.clear()
    }
}
