/*
 * Orders nullable comparables with null first and exposes the shared natural comparator.
 */
package app.ordering

import java.util.Comparator

@Suppress("UNCHECKED_CAST")
public infix fun <T : Comparable<*>> T?.compareNullable(other: T?): Int {
  return when {
    // Two nulls are the same reference, so they compare equal here.
    this === other -> 0
    this == null -> -1
    other == null -> 1
    else -> (this as Comparable<Any>).compareTo(other)
  }
}

@Suppress("UNCHECKED_CAST")
public fun <T : Comparable<T>> naturalOrder(): Comparator<T> =
    NaturalOrder as Comparator<T>
