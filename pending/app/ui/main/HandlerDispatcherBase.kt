package app.ui.main

import jd.h0_2
import jd.l1_2

/**
 * Base class of the Handler-based dispatchers.
 */
sealed class HandlerDispatcherBase : l1_2(), h0_2
