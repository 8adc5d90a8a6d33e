/*
 * Backs the platform random with a java.util.Random fetched from RandomStorage on each access.
 */
package random

import java.util.Random
import kotlin.random.AbstractPlatformRandom

class DefaultRandom : AbstractPlatformRandom() {
  private val implStorage = RandomStorage()
  override val impl: Random
    get() = implStorage.get()
}
