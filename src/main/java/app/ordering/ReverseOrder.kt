package app.ordering

import java.util.Comparator

/**
 * A comparator that sorts comparable objects by their reverse natural order using [Comparable.compareTo] method.
 *
 * It supports a single [INSTANCE] of this class.
 */
internal object ReverseOrder : Comparator<Comparable<Any>> {
    /**
     * The arguments are swapped, so compare(1, 2) returns a positive value.
     */
    override public fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    override public fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
