package app.random

import dd.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Each read returns the calling thread's own generator, so threads never share one Random
 * instance.
 */
class ThreadLocalRandomSource internal constructor() : RandomBase() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}
