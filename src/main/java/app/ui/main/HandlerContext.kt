/*
 * Implements a coroutine dispatcher on top of an Android Handler: dispatch posts blocks to the
 * handler, and delays use postDelayed, with removal on cancellation. The immediate variant shares
 * the same handler and skips posting when the caller already runs on the handler's looper.
 */
package app.ui.main

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Runs coroutines on the thread of the handler; the immediate form runs them at once when the
 * caller already is on that thread.
 */
@OptIn(InternalCoroutinesApi::class, ExperimentalCoroutinesApi::class)
class HandlerContext private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean
) : HandlerDispatcherBase() {

    constructor(handler: Handler) : this(handler, false)

    /**
     * Created on first access and cached; an immediate instance returns itself, so
     * immediate.immediate is the same object.
     */
    override val immediate: HandlerContext by lazy {
        if (invokeImmediately) this else HandlerContext(handler, true)
    }

    /**
     * The plain instance always reports true. The immediate one over a main-looper handler reports
     * false when called from the main thread, so the block runs inline.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        // resumeUndispatched resumes in place instead of posting again, since this runnable
        // already runs on the handler's thread.
        val block = Runnable { with(continuation) { this@HandlerContext.resumeUndispatched(Unit) } }
        handler.postDelayed(block, timeMillis)
        // Removing the callback on cancellation keeps a cancelled delay from resuming later.
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }
}
