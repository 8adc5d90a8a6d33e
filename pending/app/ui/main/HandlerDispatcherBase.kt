package app.ui.main

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Base class of the Handler-based dispatchers.
 */
sealed class HandlerDispatcherBase : MainCoroutineDispatcher(), Delay
