/*
 * Pairs an Epg entry with its Channel as one Serializable value whose equality, hash and text form
 * all cover both fields. The one-argument constructor looks the channel up by the entry's
 * channelId through ChannelRepository.
 */
package app.mycontent

import app.settings.ChannelRepository
import java.io.Serializable
import tv.perception.android.model.Channel
import tv.perception.android.model.Epg

class MyContentEpgPayload(val epg: Epg, val channel: Channel) : Serializable {
    constructor(epg: Epg) : this(epg, ChannelRepository.getById(epg.channelId))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyContentEpgPayload) return false

        if (epg != other.epg) return false
        if (channel != other.channel) return false

        return true
    }

    override fun hashCode(): Int {
        var result = epg.hashCode()
        // Multiplying by 31 before adding the channel hash makes field order matter.
        result = 31 * result + channel.hashCode()
        return result
    }

    override fun toString(): String {
        return "MyContentEpgPayload(epg=$epg, channel=$channel)"
    }
}
