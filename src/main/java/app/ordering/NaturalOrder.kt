package app.ordering

import java.util.Comparator

/**
 * A comparator that sorts comparable objects by their natural order using [Comparable.compareTo] method.
 *
 * It supports a single [INSTANCE] of this class.
 */
internal object NaturalOrder : Comparator<Comparable<Any>> {
    override public fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
    /**
     * Returns the shared ReverseOrder object, so no new comparator is created.
     */
    override public fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
