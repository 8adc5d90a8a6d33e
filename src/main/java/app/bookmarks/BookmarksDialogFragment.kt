/*
 * Shows a dialog listing the bookmarks of a recording or, if it has none, of a programme, and
 * seeks the player when one is tapped. show stores the programme and recording as arguments.
 * onCreateDialog reads them back, fills the bookmarks list, wires it into an ItemAdapter through
 * one BookmarkAdapter delegate and requests the type graphics. A tap returns through onItemClick,
 * which seeks within the recording by timestamp or, for a programme, seeks back from live after
 * checking the pltv limits, then dismisses the dialog.
 */
package app.bookmarks

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import asynctask.EmptyResultCallback
import asynctask.Result2

import app.cards.ItemAdapter

import dialogs.BaseDialogFragment

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

import listeners.BookmarkClickListener

import app.settings.AppConfig
import app.settings.ChannelRepository

import tv.perception.android.App
import tv.perception.android.elshasha.R
import tv.perception.android.model.Bookmark
import tv.perception.android.model.Epg
import tv.perception.android.model.PvrRecording
import tv.perception.android.net.ApiClient
import tv.perception.android.net.GraphicsResponse
import tv.perception.android.player.PlayerController
import tv.perception.android.widgets.FORecyclerView

import app.util.ToastManager

class BookmarksDialogFragment : BaseDialogFragment(), BookmarkClickListener {
    /**
     * Filled once in onCreateDialog before the adapter is built; its size at that moment becomes
     * the row count given to BookmarkAdapter.
     */
    private val bookmarks = ArrayList<Bookmark>()
    /**
     * Set in onCreateDialog, so onItemClick depends on the dialog having been created first.
     */
    private lateinit var adapter: ItemAdapter<Bookmark>
    private var epg: Epg? = null
    private var recording: PvrRecording? = null

    companion object {
        private val TAG = BookmarksDialogFragment::class.java.name

        fun show(fragmentManager: FragmentManager, epg: Epg?, recording: PvrRecording?) {
            newFragment(epg, recording).show(fragmentManager, TAG)
        }

        /**
         * Each extra is stored only when non-null, so onCreateDialog reads back null for whichever
         * one was not passed.
         */
        private fun newFragment(epg: Epg?, recording: PvrRecording?): BookmarksDialogFragment {
            val bundle = Bundle()
            epg?.let {
                bundle.putSerializable("extra_epg", epg)
            }
            recording?.let {
                bundle.putSerializable("extra_recording", recording)
            }
            val dialogFragment = BookmarksDialogFragment()
            dialogFragment.setArguments(bundle)
            return dialogFragment
        }

    }

    /**
     * The item argument is not used; the bookmark is fetched again by position from the adapter,
     * and a null result does nothing.
     */
    override fun onItemClick(position: Int, item: Any?, view: View) {
        val bookmark = adapter.getItem(position)
        if (bookmark != null) {
            val playerController = PlayerController.getInstance()
            // prepareSeek runs before either branch, even when the programme branch then refuses
            // the seek with a toast.
            playerController.prepareSeek()
            // A recording takes precedence over the programme: its seek uses the bookmark
            // timestamp as stored, with no server offset and no limit checks.
            if (recording != null) {
                App.trackButtonPress(R.string.GaPvrBookmarkToStartPlayback, 0L)
                playerController.seekTo(bookmark.timestamp, true, true)
                var bookmarksDialog = getDialog()
                if (bookmarksDialog != null) {
                    bookmarksDialog.dismiss()
                }
            } else {
                App.trackButtonPress(R.string.GaEpgBookmarkToStartPlayback, 0L)
                // For a programme the timestamp is shifted by the player's server difference
                // before it is compared with the device clock.
                val bookmarkTimestamp = bookmark.getTimestampWithServerDiff(playerController.getServerDiff())
                val currentTimeMillis = System.currentTimeMillis()
                // Only bookmarks already in the past can be reached; one at or after now shows the
                // not-yet-available toast instead.
                if (bookmarkTimestamp < currentTimeMillis) {
                    val diff = currentTimeMillis - bookmarkTimestamp
                    // diff is how far behind now the bookmark lies, e.g. now 10:00:00 and a
                    // bookmark at 09:50:00 give 600000 ms, checked first against the app-wide
                    // limit and then against the channel's pltvTimespan.
                    if (diff > AppConfig.getPltvLimit()) {
                        ToastManager.getInstance().show(R.string.PltvNotAvailableAtDate, 0)
                        return
                    }
                    // Requires epg whenever recording is null, because the channel is looked up
                    // from epg.channelId.
                    if (diff > ChannelRepository.getChannel(epg!!.channelId).pltvTimespan) {
                        ToastManager.getInstance().show(R.string.PltvChannelNotEnabled, 0)
                        return
                    }
                    // Passes the offset back from live rather than the timestamp, taken from a
                    // fresh clock read, so it can be a little larger than diff.
                    playerController.seekTo(System.currentTimeMillis() - bookmarkTimestamp, true, true)
                    val bookmarksDialog = getDialog()
                    if (bookmarksDialog != null) {
                        bookmarksDialog.dismiss()
                    }
                } else {
                    ToastManager.getInstance().show(R.string.EventNotAvailableYet, 0)
                }
            }
        }
    }

    /**
     * Arguments are read here, so epg and recording are set only once the dialog has been built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = LayoutInflater.from(getContext()).inflate(R.layout.bookmarks_list, null)
        val padding = requireContext().getResources().getDimensionPixelSize(R.dimen.space_list_big)
        // Replaces only the horizontal padding with space_list_big, keeping the layout's own top
        // and bottom padding.
        contentView.setPadding(padding, contentView.getPaddingTop(), padding, contentView.getPaddingBottom())
        this.epg = getArguments()?.getSerializable("extra_epg") as Epg?
        this.recording = getArguments()?.getSerializable("extra_recording") as PvrRecording?
        this.recording?.let {
            // A recording whose bookmarks are null or empty leaves the list empty, which triggers
            // the programme fallback below.
            it.bookmarks?.let { recordingBookmarks ->
                bookmarks.addAll(recordingBookmarks)
            }
        }
        // fall back to the programme's bookmarks when the recording has none
        if (bookmarks.isEmpty()) {
            this.epg?.let {
                it.bookmarks?.let { epgBookmarks ->
                    bookmarks.addAll(epgBookmarks)
                }
            }
        }
        val recyclerView = contentView.requireViewById<FORecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        val adapterDelegatesManager = AdapterDelegatesManager<List<Bookmark>>()
        // The delegate receives the current size, which it uses to hide the last row's divider.
        adapterDelegatesManager.addDelegate(BookmarkAdapter(this, bookmarks.size))
        adapter = ItemAdapter(bookmarks, adapterDelegatesManager)
        recyclerView.adapter = adapter
        // One type id per bookmark, duplicates included, in list order.
        val typeIds = ArrayList<Int>()
        for (bookmark in bookmarks) {
            typeIds.add(bookmark.typeId)
        }
        // On success every row is rebound; the response itself is not read here.
        ApiClient.getBookmarkGraphics(typeIds, object : EmptyResultCallback<GraphicsResponse>() {
            override fun onSuccess(result: Result2.Success<out GraphicsResponse>) {
                adapter.notifyDataSetChanged()
            }
        })
        // The Close button is given no listener of its own.
        return createDialogBuilder()
                .setTitle(R.string.Bookmarks)
                .setView(contentView)
                .setPositiveButton(R.string.Close, null)
                .create()
    }

}
