package random

import java.util.Random

/**
 * Delegates every call to the storage instead of keeping a Random here.
 */
class DefaultRandom : RandomBase() {
  private val implStorage = RandomStorage()
  override fun random(): Random = implStorage.get()
}
