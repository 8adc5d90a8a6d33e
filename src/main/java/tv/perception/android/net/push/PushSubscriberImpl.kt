/*
 * Receives push socket events. It keeps the socket from onOpen, parses text messages as JSON-RPC
 * responses, logs the result and any error, and closes the socket with the normal close code on
 * destroy. Failure events, close events and binary messages are ignored.
 */
package tv.perception.android.net.push

import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.WebSocket
import okio.ByteString
import tv.perception.android.net.push.model.RpcRequest
import tv.perception.android.net.push.model.RpcResponse
import app.util.Logger

class PushSubscriberImpl : PushSubscriber {

	private lateinit var mWebSocket: WebSocket
	private val mObjectMapper = ObjectMapper()

	override fun onOpen(webSocket: WebSocket) {
		// Replaced on each reconnect, so later sends and the close on destroy use the latest
		// socket.
		mWebSocket = webSocket
	}

	override fun onFailure(throwable: Throwable) {}

	override fun onClosed(code: Int, reason: String) {}

	override fun onMessageReceived(text: String) {
		// Jackson throws here if the text cannot be parsed as an RpcResponse.
		val rpcResponse = mObjectMapper.readValue(text, RpcResponse::class.java)
		Logger.log("[WEBSOCKET] parsed received message: ${rpcResponse.result}")
		rpcResponse.error?.let {
			Logger.log("[WEBSOCKET] error: code=${it.code} message=${it.message}")
		}
	}

	override fun onMessageReceived(bytes: ByteString) {}

	override fun onDestroy() {
		if (::mWebSocket.isInitialized) mWebSocket.close(CODE_CLOSE_NORMAL, "Service destroyed")
	}

	/**
	 * Builds a request for the given type and sends it as JSON; nothing is sent before the first
	 * onOpen.
	 */
	private fun sendMessage(type: MessageType) {
		if (!::mWebSocket.isInitialized) return
		val jsonRpc = when (type) {
			MessageType.TEST -> {
				RpcRequest().also {
					it.id = 123
					it.method = "hello"
					it.params = linkedMapOf(
						"name" to "Jack"
					)
				}
			}
			MessageType.SUBSCRIPTIONS_CHANGED -> {
				RpcRequest().also {
					it.method = "notification"
					it.params = linkedMapOf(
						"subscriptionsChanged" to true
					)
				}
			}
		}
		if (jsonRpc != null) {
			val messageJson = mObjectMapper.writeValueAsString(jsonRpc)
			Logger.log("[WEBSOCKET] sending message: jsonRpc=$messageJson")
			mWebSocket.send(messageJson)
		} else {
			Logger.log("[WEBSOCKET] sending message: jsonRpc=null")
		}
	}

	private enum class MessageType {
		TEST,
		SUBSCRIPTIONS_CHANGED
	}

	private companion object {
		private const val CODE_CLOSE_NORMAL = 1000
		private const val CODE_CLOSE_GOING_AWAY = 1001
	}
}
