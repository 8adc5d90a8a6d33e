/*
 * Abstract int source; its companion is itself a source that delegates to a platform random
 * created once at companion initialization.
 */
package random

import platform.PlatformSupport
import java.io.Serializable

abstract class RandomSource {

    abstract fun nextRandomInt() : Int

    companion object Fallback : RandomSource(), Serializable {

        private val instance: RandomSource = PlatformSupport.implementation.defaultRandom()

        override fun nextRandomInt(): Int = instance.nextRandomInt()

    }

}
