package channels

import androidx.appcompat.app.AlertDialog
import app.settings.RadioChannelStore
import tv.perception.android.elshasha.R
import tv.perception.android.radio.RadioPlayer

/**
 * The radio player's channel list: a dialog of the radio channels with the current one checked,
 * and stepping to the previous or next channel (wrapping at both ends). A chosen channel is
 * played through RadioPlayer.setChannelId.
 */
class ChannelListHandler(private val player: RadioPlayer, private var position: Int) {

    private var dialog: AlertDialog? = null

    fun openChannelList() {
        val channels = RadioChannelStore.getChannels()
        if (channels.isEmpty() || dialog?.isShowing == true) {
            return
        }
        val names = channels.map { it.getName(true) as CharSequence }.toTypedArray()
        dialog = AlertDialog.Builder(player)
            .setTitle(R.string.AllRadioChannels)
            .setSingleChoiceItems(names, position) { d, which ->
                d.dismiss()
                select(which)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun toggleChannelList() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        } else {
            openChannelList()
        }
    }

    fun selectPreviousChannel() {
        step(-1)
    }

    fun selectNextChannel() {
        step(1)
    }

    /** Marks the channel as the current one without playing it. */
    fun setSelectedChannel(channelId: Int) {
        position = RadioChannelStore.getPosition(channelId) ?: position
    }

    private fun step(delta: Int) {
        val count = RadioChannelStore.getRadioChannelCount()
        if (count > 0) {
            select(((position + delta) % count + count) % count)
        }
    }

    private fun select(index: Int) {
        val channel = RadioChannelStore.radioChannelAt(index) ?: return
        position = index
        player.setChannelId(channel.id)
    }
}
