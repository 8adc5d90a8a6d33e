/*
 * Keeps a push WebSocket open while the service runs and forwards its events to a
 * PushSubscriberImpl, which onCreate builds before the first socket because every listener
 * callback uses it. Failures raise the retry count and reconnect after a back-off. An open resets
 * the count, and a close resets it and reconnects at once. onDestroy sets the destroyed flag and
 * drops pending reconnects.
 */
package tv.perception.android.net.push

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import tv.perception.android.net.ApiClient
import app.util.Logger
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class PushService : Service() {

	private lateinit var mPushSubscriber: PushSubscriber

	private var mRetryCount = 0

	/**
	 * Volatile because listener callbacks may run off the main thread; createWebSocket checks it
	 * so no socket is opened after destroy.
	 */
	@Volatile
	private var mDestroyed = false

	private val mHandler = Handler(Looper.getMainLooper())

	private val mWebSocketListener = object : WebSocketListener() {
		override fun onOpen(webSocket: WebSocket, response: Response) {
			Logger.log("[WEBSOCKET] onOpen")
			mRetryCount = 0
			mPushSubscriber.onOpen(webSocket)
		}

		override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
			Logger.log("[WEBSOCKET] onFailure")
			++mRetryCount
			mPushSubscriber.onFailure(t)
			createWebSocketDelayed()
		}

		override fun onMessage(webSocket: WebSocket, text: String) {
			Logger.log("[WEBSOCKET] onMessage: $text")
			mPushSubscriber.onMessageReceived(text)
		}

		override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
			Logger.log("[WEBSOCKET] onMessage: ${bytes.hex()}")
			mPushSubscriber.onMessageReceived(bytes)
		}

		override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
			Logger.log("[WEBSOCKET] onClosing")
		}

		override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
			Logger.log("[WEBSOCKET] onClosed")
			mPushSubscriber.onClosed(code, reason)
			// Reset before reconnecting so a later failure starts its back-off from one second.
			mRetryCount = 0
			createWebSocket()
		}
	}

	override fun onBind(intent: Intent): IBinder? = null

	override fun onCreate() {
		super.onCreate()
		mPushSubscriber = PushSubscriberImpl()
		createWebSocket()
	}

	override fun onDestroy() {
		mDestroyed = true
		// Clearing all handler callbacks cancels any delayed reconnect still waiting.
		mHandler.removeCallbacksAndMessages(null)
		if (::mPushSubscriber.isInitialized) mPushSubscriber.onDestroy()
		super.onDestroy()
	}

	private fun createWebSocket() {
		if (mDestroyed) return
		Logger.log("[WEBSOCKET] createWebSocket...")
		ApiClient.createWebSocket(mWebSocketListener)
	}

	// Quadratic back-off in seconds, capped at 30 minutes
	private fun createWebSocketDelayed() {
		// The delay is 1000 ms times the retry count squared (1 s, 4 s, 9 s), and it stays at the
		// 1,800,000 ms cap from the 43rd retry on.
		val delay = min((1000 * mRetryCount.toDouble().pow(2)).toLong(), TimeUnit.MINUTES.toMillis(30))
		Logger.log("[WEBSOCKET] createWebSocketDelayed: delay = $delay")
		mHandler.postDelayed({
			createWebSocket()
		}, delay)
	}

	companion object {
		fun startService(context: Context) {
			context.startService(Intent(context, PushService::class.java))
		}

		fun stopService(context: Context) {
			context.stopService(Intent(context, PushService::class.java))
		}
	}
}
