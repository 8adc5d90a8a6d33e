package app.ui.main

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadDispatcher {
    @Volatile
    private var choreographer: Choreographer? = null
    /**
     * runCatching leaves MAIN_DISPATCHER null instead of failing object initialisation when the
     * handler cannot be built, so callers must handle null.
     */
    val MAIN_DISPATCHER: HandlerDispatcherBase? = runCatching {
        HandlerContext(
            createHandler(Looper.getMainLooper(), true)
        )
    }.getOrNull()

    /**
     * Creates a new [Handler] instance. If [async] is `true` tries to create an asynchronous
     * Handler instance.
     */
    fun createHandler(looper: Looper, async: Boolean): Handler = if (async) {
        // API 28 and later expose Handler.createAsync; it is reached reflectively and invoked as a
        // static method, hence the null receiver.
        if (Build.VERSION.SDK_INT >= 28) {
            val clazz = Handler::class.java
            val createAsyncHandler = clazz.getDeclaredMethod("createAsync", Looper::class.java)
            createAsyncHandler.invoke(null, looper) as Handler
        } else {
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE
                )
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async handler.
                return Handler(looper)
            }
            // The null callback and true flag request an asynchronous handler.
            constructor.newInstance(looper, null, true)
        }
    } else {
        // Async handler not requested
        Handler(looper)
    }

}
