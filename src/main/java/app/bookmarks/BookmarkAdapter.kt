/*
 * Turns each Bookmark in a list into a tappable row inside a RecyclerView built from adapter
 * delegates. onCreateViewHolder inflates the row layout and wraps it in a BookmarkViewHolder, and
 * onBindViewHolder hands it the bookmark at that position. A tap on a row goes back through the
 * listener with the holder's layout position and the bookmark it last bound. The row count given
 * at construction decides which row hides its divider, and isClickEnabled, shared by all holders,
 * gates every click.
 */
package app.bookmarks

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import listeners.BookmarkClickListener

import app.settings.AppConfig
import app.settings.UserSession

import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.Bookmark
import tv.perception.android.widgets.FOCardView

import com.bumptech.glide.Glide

import app.util.DateTimeFormatUtil
import app.util.ViewUtils

/**
 * listener may be null, in which case taps are ignored; itemCount is read only to place dividers
 * and is never updated from the list afterwards.
 */
class BookmarkAdapter(private val listener: BookmarkClickListener?, val itemCount: Int) : AdapterDelegate<@JvmSuppressWildcards List<Bookmark>>() {
    /**
     * Read by every holder at click time, so turning it off affects rows already on screen at
     * once, without any rebind.
     */
    var isClickEnabled = true

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_bookmark, parent, false)
        return BookmarkViewHolder(itemView, listener)
    }

    /**
     * payloads is ignored, so a partial update rebinds the whole row; the cast holds because
     * onCreateViewHolder only creates BookmarkViewHolder.
     */
    override fun onBindViewHolder(items: List<Bookmark>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as BookmarkViewHolder).bind(items[position], position)
    }

    /**
     * Claims every position inside the list, so this delegate serves all rows of the manager it is
     * added to.
     */
    override fun isForViewType(items: List<Bookmark>, position: Int): Boolean {
        return position < items.size
    }

    /**
     * Inner so onClick can read the adapter's isClickEnabled; the view lookups run once per holder
     * and are reused across binds.
     */
    inner class BookmarkViewHolder(itemView: View, private val listener: BookmarkClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val cardView: FOCardView = itemView.requireViewById(R.id.cardView)
        private val image: ImageView = itemView.requireViewById(R.id.image)
        private val bookmarkIcon: ImageView
        private val descriptionView: TextView
        private val timeView: TextView
        private val divider: View
        /**
         * The bookmark from the last bind, kept so a click can report it; null until the first
         * bind.
         */
        private var bookmark: Bookmark? = null

        init {
            bookmarkIcon = itemView.requireViewById(R.id.bookmarkIcon)
            descriptionView = itemView.requireViewById(R.id.bookmarkDescription)
            timeView = itemView.requireViewById(R.id.bookmarkTime)
            divider = itemView.requireViewById(R.id.divider)
            itemView.setOnClickListener(this)
        }

        /**
         * Reports getLayoutPosition, the row's current place in the layout, not the position
         * passed to bind.
         */
        override fun onClick(v: View) {
            if (!isClickEnabled) return
            if (listener != null) {
                listener.onItemClick(getLayoutPosition(), bookmark, itemView)
            }
        }

        /**
         * With a null bookmark only the divider is updated, and the row keeps whatever text and
         * images an earlier bind left in it.
         */
        fun bind(bookmark: Bookmark?, position: Int) {
            this.bookmark = bookmark
            if (bookmark != null) {
                // When logged in, every row gets the same tinted generic icon on the theme's
                // bookmark background, and the label falls back to the Event string plus the
                // 1-based position: position 2 with an empty descriptionHidden shows Event 3.
                if (UserSession.isLoggedIn()) {
                    descriptionView.text = if (TextUtils.isEmpty(bookmark.descriptionHidden)) App.getAppContext().getString(R.string.Event) + " " + (position + 1) else bookmark.descriptionHidden
                    image.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    bookmarkIcon.visibility = View.GONE
                    ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(image.context, R.color.color_tint_bookmark_icon)))
                    image.setImageResource(R.drawable.ic_list_bookmark_generic_large_light)
                    cardView.setBackgroundColor(ViewUtils.resolveThemeColor(R.attr.colorBackgroundBookmark, cardView.context))
                } else {
                    // When logged out, a first image switches the row to crop mode, paints the
                    // card with the image's average colour, loads the picture into the main view
                    // and moves the type icon into the badge; without one, the main view gets the
                    // tint and the theme background instead.
                    val apiImage = bookmark.firstImage
                    val showImage = apiImage != null
                    image.scaleType = if (showImage) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.CENTER_INSIDE
                    bookmarkIcon.visibility = if (showImage) View.VISIBLE else View.GONE
                    descriptionView.text = bookmark.description
                    if (showImage) {
                        image.imageTintList = null
                        if (apiImage != null) {
                            cardView.setBackgroundColor(apiImage.resolvedAverageColor)
                            Glide.with(App.getAppContext())
                                    .load(apiImage.url)
                                    .into(image)
                        }
                    } else {
                        ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(ContextCompat.getColor(image.context, R.color.color_tint_bookmark_icon)))
                        cardView.setBackgroundColor(ViewUtils.resolveThemeColor(R.attr.colorBackgroundBookmark, cardView.context))
                    }
                    // the type icon goes to the small badge when a picture is shown, else into the main image
                    Glide.with(App.getAppContext())
                            .load(AppConfig.getTypeImageUrl(bookmark.typeId, !showImage))
                            .asBitmap()
                            .into(if (showImage) bookmarkIcon else image)
                }
                // Runs in both branches, turning the bookmark timestamp into an hour string.
                timeView.text = DateTimeFormatUtil.formatHourHtml(bookmark.timestamp)
            }
            // no divider below the last item
            divider.visibility = if (layoutPosition >= itemCount - 1) View.GONE else View.VISIBLE
        }

    }

}
