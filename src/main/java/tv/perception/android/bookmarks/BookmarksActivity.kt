/*
 * Hosts the bookmark list screen: start builds an intent whose extras carry the fragment
 * arguments, a replace-fragment marker, the fragment's class name and the frame layout, while the
 * activity itself only sets up the toolbar, the status bar style and the title.
 */
package tv.perception.android.bookmarks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import tv.perception.android.FrameActivity
import tv.perception.android.elshasha.R
import tv.perception.android.model.Epg
import tv.perception.android.model.PvrRecording

class BookmarksActivity : FrameActivity() {

    override fun usesCustomTitle(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar(true)
        updateStatusBarStyle(true)
    }

    override fun onStart() {
        super.onStart()

        // Set in onStart rather than onCreate, so the title is applied again each time the
        // activity becomes visible.
        setTitleRes(R.string.Bookmarks, 0)
    }

    companion object launcher {
        fun start(context: Context, epg: Epg, recording: PvrRecording?) {
            val intent = Intent(context, BookmarksActivity::class.java)

            val args = BookmarksFragment.buildArgs(epg, recording)
            args.putString("replace_fragment_tag", "replace_fragment_value")
            args.putString("class", BookmarksFragment::class.java.name)

            intent.putExtras(args)
            intent.putExtra("tv.perception.android.EXTRA_CONTENT_VIEW", R.layout.activity_frame)

            context.startActivity(intent)
        }
    }
}
