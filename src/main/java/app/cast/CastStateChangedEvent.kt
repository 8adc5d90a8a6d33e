/*
 * Wraps an integer cast state as a value; equality and hashing compare that code.
 */
package app.cast

data class CastStateChangedEvent(private val castState: Int)
