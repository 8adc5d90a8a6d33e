/*
 * Callbacks that PushService forwards from its WebSocket listener, plus onDestroy for when the
 * service shuts down.
 */
package tv.perception.android.net.push

import okhttp3.WebSocket
import okio.ByteString

interface PushSubscriber {
	fun onOpen(webSocket: WebSocket)
	fun onFailure(throwable: Throwable)
	fun onClosed(code: Int, reason: String)
	fun onMessageReceived(text: String)
	fun onMessageReceived(bytes: ByteString)
	fun onDestroy()
}
