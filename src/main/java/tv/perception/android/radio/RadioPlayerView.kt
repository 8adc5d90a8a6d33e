package tv.perception.android.radio

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import tv.perception.android.elshasha.R
import tv.perception.android.player.PlayerController

/**
 * The radio's player area. In the radio screen the playing backend attaches its view here. Above
 * the home screen's bottom bar it is the mini player: the playing radio channel's name and a
 * play/pause button; a tap elsewhere opens the radio screen through the listener.
 */
class RadioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface RadioPlayerListener {
        /** The mini player was tapped. */
        fun onRadioPlayerClicked()

        /** The content should be laid out above the mini player (true) or take its place. */
        fun layoutAboveRadioPlayer(isEnabled: Boolean)
    }

    private var listener: RadioPlayerListener? = null
    private var miniBar: LinearLayout? = null
    private var channelName: TextView? = null
    private var playPause: ImageButton? = null

    fun setListener(listener: RadioPlayerListener?) {
        this.listener = listener
    }

    /** Shows the mini player with the playing channel, or hides it. */
    fun setMiniPlayerEnabled(enabled: Boolean) {
        setMiniPlayerVisible(enabled, true)
    }

    fun setMiniPlayerVisible(visible: Boolean, animate: Boolean) {
        if (visible) {
            ensureMiniBar()
            refresh()
        }
        visibility = if (visible) View.VISIBLE else View.GONE
        if (animate && visible) {
            alpha = 0f
            animate().alpha(1f).setDuration(200L).start()
        }
        listener?.layoutAboveRadioPlayer(visible)
    }

    private fun ensureMiniBar() {
        if (miniBar != null) {
            return
        }
        val bar = LinearLayout(context)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.CENTER_VERTICAL
        val padding = resources.getDimensionPixelSize(R.dimen.space_list)
        bar.setPadding(padding, 0, padding, 0)
        val name = TextView(context)
        bar.addView(name, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val button = ImageButton(context)
        button.setBackgroundResource(0)
        button.setOnClickListener {
            val player = PlayerController.getInstance()
            if (player.isPlaying()) player.pause(true) else player.play()
            refresh()
        }
        bar.addView(button, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        bar.setOnClickListener { listener?.onRadioPlayerClicked() }
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        miniBar = bar
        channelName = name
        playPause = button
    }

    private fun refresh() {
        val player = PlayerController.getInstance()
        channelName?.text = player.getCurrentChannel()?.getName(true) ?: ""
        playPause?.setImageResource(
            if (player.isPlaying()) R.drawable.ic_notification_media_pause_dark
            else R.drawable.ic_notification_media_play_dark
        )
    }
}
