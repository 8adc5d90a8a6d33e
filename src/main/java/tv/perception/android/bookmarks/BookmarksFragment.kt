/*
 * Shows the bookmarks of a recording, or of a programme when no recording was passed, in a
 * vertical list, and starts playback from the chosen bookmark. buildArgs packs the programme and
 * the optional recording into arguments that onViewCreated reads back. The list is dimmed and
 * clicks are disabled when neither the channel nor the recording is playable. A click plays the
 * recording at the bookmark's time or, for a programme, plays the channel from the bookmark's
 * server-adjusted time once both the global and the per-channel PLTV limits allow it. Width limits
 * are applied before the first draw and again after configuration changes.
 */
package tv.perception.android.bookmarks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.BaseFragment
import asynctask.EmptyResultCallback
import asynctask.Result2
import app.cards.ItemAdapter
import databinding.BookmarksBinding
import app.bookmarks.BookmarkAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import listeners.BookmarkClickListener
import app.settings.AppConfig
import app.settings.ChannelRepository
import tv.perception.android.elshasha.R
import tv.perception.android.model.Bookmark
import tv.perception.android.model.Epg
import tv.perception.android.model.PvrRecording
import tv.perception.android.net.ApiClient
import app.util.ListLayoutHelper
import app.util.ToastManager

class BookmarksFragment : BaseFragment(), BookmarkClickListener {

    private var binding: BookmarksBinding? = null

    private lateinit var adapter: ItemAdapter<Bookmark>

    private var epg: Epg? = null
    private var recording: PvrRecording? = null
    private var bookmarks = ArrayList<Bookmark>()

    /**
     * Throws if called before onCreateView has set binding.
     */
    private fun getBinding(): BookmarksBinding {
        return binding!!
    }

    /**
     * Left empty, because the content is inflated in onCreateView and filled in onViewCreated.
     */
    override fun setupContent(layoutResId: Int, savedInstanceState: Bundle?) {
    }

    private fun applyDimensionLimits() {
        ListLayoutHelper.applyLimits(
            requireView(),
            R.dimen.max_width_bookmarks,
            R.dimen.space_list
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BookmarksBinding.inflate(inflater, container, false)

        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener removes itself, so the limits are applied once, just before the first draw
        // when the view has its size; returning true lets that draw go ahead.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (view.viewTreeObserver.isAlive) view.viewTreeObserver.removeOnPreDrawListener(
                    this
                )
                applyDimensionLimits()
                return true
            }
        })

        // The cast to Epg is non-null, so arguments without "extra_epg" throw here, while a
        // missing recording simply reads as null.
        epg = arguments?.getSerializable("extra_epg") as Epg
        recording = arguments?.getSerializable("extra_recording") as PvrRecording?
        var enabled = ChannelRepository.getChannel(epg!!.channelId).isPlayable
        // A playable recording enables the list even when its channel is not playable, for example
        // a channel with isPlayable false and a recording with isPlayable true gives enabled true.
        if (recording != null && recording!!.isPlayable) {
            enabled = true
        }
        // A recording's bookmarks take precedence; without a recording the programme's bookmarks
        // must be non-null.
        val bookmarks = if (recording != null) recording!!.bookmarks else epg!!.bookmarks!!
        // Copied into the field list, which the adapter and the clicks read from.
        this.bookmarks.addAll(bookmarks)

        getBinding().recyclerView.layoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)

        val manager = AdapterDelegatesManager<List<Bookmark>>()

        // The delegate receives the item count as it stands at creation.
        val delegate = BookmarkAdapter(this, this.bookmarks.size)
        manager.addDelegate(delegate)
        adapter = ItemAdapter<Bookmark>(this.bookmarks, manager)

        getBinding().recyclerView.adapter = adapter

        val options = ArrayList<Int>()
        // One type id is collected per bookmark, repeats included.
        for (bookmark in this.bookmarks) {
            options.add(bookmark.typeId)
        }

        // Only success is handled here, and it redraws the whole list once the response arrives.
        ApiClient.getBookmarkGraphics(options, object :
            EmptyResultCallback<tv.perception.android.net.GraphicsResponse>() {
            override fun onSuccess(result: Result2.Success<tv.perception.android.net.GraphicsResponse>) {
                adapter.notifyDataSetChanged()
            }
        })

        // The reduced alpha marks the list as disabled, matching the click flag set below.
        getBinding().recyclerView.alpha = if (enabled) 1f else 0.54f

        delegate.isClickEnabled = enabled
    }

    override fun onItemClick(pos: Int, button: Any?, v: View?) {
        val bookmark = adapter.getItem(pos)
        if (bookmark != null) {
            if (recording != null) {
                tv.perception.android.App.trackButtonPress(
                    R.string.GaPvrBookmarkToStartPlayback,
                    0L
                )

                tv.perception.android.player.PlayerController.playContent(
                    (getContext() as FragmentActivity?)!!,
                    recording!!,
                    bookmark.timestamp,
                    bookmark,
                    true,
                    tv.perception.android.player.PlayerController.PlayerMode.FULLSCREEN,
                    v
                )
            } else {
                tv.perception.android.App.trackButtonPress(
                    R.string.GaEpgBookmarkToStartPlayback,
                    0L
                )

                // The bookmark time is shifted by the player's server difference before it is
                // compared with the device clock.
                val pltvTimestamp =
                    bookmark.getTimestampWithServerDiff(tv.perception.android.player.PlayerController.getInstance().serverDiff)
                val now = System.currentTimeMillis()
                // Only past times can be played; a bookmark at or after the current time does
                // nothing.
                if (pltvTimestamp < now) {
                    val timespan = now - pltvTimestamp
                    // For example, a bookmark three hours back with a maximum timespan of two
                    // hours shows the toast and stops before the channel limit is checked.
                    if (timespan > AppConfig.getMaxPltvTimespan()) {
                        ToastManager.getInstance()
                            .show(R.string.PltvNotAvailableAtDate, 0)
                        return
                    }

                    val channel = ChannelRepository.getChannel(epg!!.channelId)
                    // The per-channel limit can be shorter than the global one, so it is checked
                    // second.
                    if (timespan > channel.pltvTimespan) {
                        // this channel does not have PLTV enabled that far back
                        ToastManager.getInstance()
                            .show(R.string.PltvChannelNotEnabled, 0)
                        return
                    }

                    tv.perception.android.player.PlayerController.playChannel(
                        (getContext() as FragmentActivity?)!!,
                        epg!!.channelId,
                        pltvTimestamp,
                        bookmark,
                        true,
                        tv.perception.android.player.PlayerController.PlayerMode.FULLSCREEN,
                        v
                    )
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentView = view
        if (currentView != null) {
            // The one-shot listener reapplies the limits after the next layout, when the new
            // dimensions are known, in addition to the immediate call below.
            currentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, orr: Int, ob: Int) {
                    v.removeOnLayoutChangeListener(this)
                    applyDimensionLimits()
                }
            })
            applyDimensionLimits()
        }
    }

    companion object {
        private val TAG: String = BookmarksFragment::class.java.name

        /**
         * The recording key is left out when it is null, so the fragment reads it back as null.
         */
        fun buildArgs(epg: Epg, recording: PvrRecording?): Bundle {
            val result = Bundle()
            result.putSerializable("extra_epg", epg)
            if (recording != null) {
                result.putSerializable("extra_recording", recording)
            }
            return result
        }
    }
}
