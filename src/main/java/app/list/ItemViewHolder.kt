package app.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a [ListItemAdapter], bound to one item.
 */
abstract class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T, position: Int)
}
