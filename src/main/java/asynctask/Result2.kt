/*
 * Two-case sealed result in which both cases carry the same value type.
 */
package asynctask

sealed class Result2<out R> {
    data class Success<out T>(val value: T) : Result2<T>()
    data class Error<out T>(val value: T) : Result2<T>()
}
