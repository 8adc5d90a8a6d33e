/*
 * Adapts the calling thread's ThreadLocalRandom to Kotlin's Random, fetching it fresh on each
 * access.
 */
package app.random

import kotlin.random.AbstractPlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource internal constructor() : AbstractPlatformRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
